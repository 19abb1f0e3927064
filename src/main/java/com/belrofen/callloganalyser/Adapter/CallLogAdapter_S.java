/*
 * Binds call-log entries to an expandable list grouped under header strings, drawing each header's
 * entries and total seconds from two caller-owned maps keyed by the same strings. The header list
 * and both maps are stored as passed, not copied. Group rows show the header, its total duration
 * as hh:mm:ss and the number of entries. Child rows reuse a CallLogs holder from the view tag and
 * show the type icon, text fields and either a photo loaded by Picasso or a letter avatar.
 */
package com.belrofen.callloganalyser.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.squareup.picasso.Picasso;
import com.belrofen.callloganalyser.CircleTransform;
import com.belrofen.callloganalyser.Pojo.CallLog_Detail_Pojo;
import com.belrofen.callloganalyser.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CallLogAdapter_S extends BaseExpandableListAdapter {

    private Context _context;
    private List<String> _listDataHeader; // header titles

    /**
     * Seconds per header key; only getGroupView reads it, and a missing key just leaves the
     * duration text empty.
     */
    private HashMap<String, Long> dateDuration;
    /**
     * Entries per header key; each header in _listDataHeader must map to a list, because getChild
     * and getChildrenCount dereference the result of get and would throw NullPointerException
     * otherwise.
     */
    private HashMap<String, List<CallLog_Detail_Pojo>> _listDataChild_CallLog;


    public CallLogAdapter_S(Context context, List<String> listDataHeader,
                          HashMap<String, List<CallLog_Detail_Pojo>> listChildData_CallLog, HashMap<String, Long> dateDuration) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild_CallLog = listChildData_CallLog;
        this.dateDuration = dateDuration;
    }


    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The position is mapped to a header string and then into that header's list, so the
        // header list alone decides group order.
        return this._listDataChild_CallLog.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the child's position, matching hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final CallLog_Detail_Pojo child = (CallLog_Detail_Pojo) getChild(groupPosition, childPosition);

        CallLogs callLogs;


        // Views are found only when a row is first inflated and are cached in the tag; recycled
        // rows take the cached holder, so each field below must be reset on every bind.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.calllog_child, parent, false);

            callLogs = new CallLogs();
            callLogs.callLogType = (ImageView) convertView.findViewById(R.id.calllog_missed_received_dialed__logTypeImage);
            callLogs.contactImage = (ImageView) convertView.findViewById(R.id.calllog_missed_received_dialed_contactImage);
            callLogs.callLogID = (TextView) convertView.findViewById(R.id.calllog_missed_received_dialed__callLogID);
            callLogs.contactName = (TextView) convertView.findViewById(R.id.calllog_missed_received_dialed_ContactName);
            callLogs.callDuration = (TextView) convertView.findViewById(R.id.calllog_missed_received_dialed__Duration);
            callLogs.phoneNumber = (TextView) convertView.findViewById(R.id.calllog_missed_received_dialed__PhoneNumber);
            callLogs.time = (TextView) convertView.findViewById(R.id.calllog_missed_received_dialed__logTime);

            convertView.setTag(callLogs);
        } else {
            callLogs = (CallLogs) convertView.getTag();
        }



        // Log type codes map to icons: 3 missed, 1 incoming, 2 outgoing, 5 rejected. Any other
        // code shows no icon, as in a new row.
        callLogs.callLogType.setImageDrawable(null);
        if(child.getLogType()==CallLog.Calls.MISSED_TYPE){
            callLogs.callLogType.setImageResource(R.drawable.sym_call_missed_default);
        }
        if(child.getLogType()==CallLog.Calls.INCOMING_TYPE){
            callLogs.callLogType.setImageResource(R.drawable.sym_call_incoming_default);

        }
        if(child.getLogType()==CallLog.Calls.OUTGOING_TYPE){
            callLogs.callLogType.setImageResource(R.drawable.sym_call_outgoing_default);

        }
        if(child.getLogType()==CallLog.Calls.REJECTED_TYPE){

            callLogs.callLogType.setImageResource(R.drawable.rejected_call);

        }

        callLogs.contactName.setText(String.valueOf(child.getName()));
        callLogs.time.setText(String.valueOf(child.getTime()));
        callLogs.callDuration.setText(child.getCallDuration());
        callLogs.phoneNumber.setText(child.getPhoneNumber());
        callLogs.callLogID.setText(child.getLogID());


        // Picasso shows the placeholder while the photo loads. Without a photo URI, a round letter
        // avatar is drawn instead, and a load still pending for the recycled row is cancelled.
        if(child.getContactImageUri()!=null)
        {
            Picasso.with(_context).load(child.getContactImageUri()).
                    placeholder(R.drawable.default_avatar_contact_icon_1).
                    transform(new CircleTransform()).into(callLogs.contactImage);
        }
        else
        {
            String firstLetter = "";
            // Both a null and an empty name leave firstLetter empty, giving an avatar with no
            // letter; a name such as "Ben" gives "B".
            if(child.getName()!=null) {
                if (child.getName().length() > 0) {
                    firstLetter = String.valueOf(child.getName().charAt(0));
                }
            }
            // Color.parseColor throws IllegalArgumentException if the stored colour code is not a
            // form it understands, such as "#RRGGBB".
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(firstLetter, Color.parseColor(child.getColorCode()));

            Picasso.with(_context).cancelRequest(callLogs.contactImage);
            callLogs.contactImage.setImageDrawable(drawable);


        }


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild_CallLog.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        int childrenCount = getChildrenCount(groupPosition);
        View v = convertView;

        // Header rows have no holder, so the label lookup runs on each call.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = infalInflater.inflate(R.layout.calllog_header, parent, false);
        }

        TextView lblListHeader = (TextView) v.findViewById(R.id.calllog_callLogHeader);

        lblListHeader.setBackgroundResource(R.drawable.drawable_blue);

        Long timeSpend =0L;
        String hms="";

        try {
            // When the header has no total, get returns null and unboxing it in the TimeUnit calls
            // throws NullPointerException; the catch absorbs it and hms stays empty.
            timeSpend  = dateDuration.get(headerTitle);

            // Hours keep growing past a day: 3725 seconds is 1 hour, 62 % 60 = 2 minutes and 3725
            // % 60 = 5 seconds, giving "01:02:05", and 90000 seconds gives "25:00:00".
            hms = String.format(Locale.getDefault(),
                    "%02d:%02d:%02d",
                    TimeUnit.SECONDS.toHours(timeSpend),
                    TimeUnit.SECONDS.toMinutes(timeSpend) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.SECONDS.toSeconds(timeSpend) % TimeUnit.MINUTES.toSeconds(1));


        }catch (Exception e){
            timeSpend=0L;

        }




        // Text reads as the header followed by " ( 01:02:05 ) - 4", or " (  ) - 4" after a failed
        // duration lookup.
        lblListHeader.setText(headerTitle+" ( "+hms+" ) - "+childrenCount);

        return v;
    }
    public void deleteGroup(){


    }
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holder placed in each child row's tag, filled once when that row is inflated.
     */
    class CallLogs{
        ImageView callLogType;
        ImageView contactImage;
        TextView callLogID;
        TextView contactName;
        TextView callDuration;
        TextView phoneNumber;
        TextView time;
    }
}
