/*
 * Supplies rows for a plain list of one contact's call-log entries, each row showing a type icon,
 * number, time, duration and log id. Entries come from the list passed to the constructor, which
 * is stored without copying. getView fills either a newly inflated row or a recycled one through
 * the CallLogs holder kept in the view's tag.
 */
package com.belrofen.callloganalyser.Adapter;

import android.content.Context;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrofen.callloganalyser.Pojo.ViewContact_Log;
import com.belrofen.callloganalyser.R;

import java.util.List;

public class ViewContactCallLogAdapter extends BaseAdapter {

    private Context mcontext;
    /**
     * Not set by the constructor; getView obtains it from the context on its first call and reuses
     * it afterwards.
     */
    private LayoutInflater inflater;
    private List<ViewContact_Log> viewContact_CallLogList;


    public ViewContactCallLogAdapter(Context mcontext, List<ViewContact_Log> viewContact_CallLogList) {
        this.mcontext = mcontext;
        this.viewContact_CallLogList = viewContact_CallLogList;
    }


    @Override
    public int getCount() {
        return viewContact_CallLogList.size();
    }

    @Override
    public Object getItem(int i) {
        return viewContact_CallLogList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions in the list.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        if (inflater == null) {
            inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        CallLogs callLogs;
        // Views are looked up only when a row is first inflated; recycled rows reuse the cached
        // holder, so each field below is rewritten on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.viewcontact_calllogs, parent, false);

            callLogs = new CallLogs();
            callLogs.callLogType = (ImageView) convertView.findViewById(R.id.ViewContact_Messages_CallLog_logs_listView_LogIcon);
            callLogs.callLogID = (TextView) convertView.findViewById(R.id.ViewContact_Messages_CallLog_logs_listView_callLogID);
            callLogs.phoneNumber = (TextView) convertView.findViewById(R.id.ViewContact_Messages_CallLog_logs_listView_LogNumber);
            callLogs.callDuration = (TextView) convertView.findViewById(R.id.ViewContact_Messages_CallLog_logs_listView_Duration);
            callLogs.time = (TextView) convertView.findViewById(R.id.ViewContact_Messages_CallLog_logs_listView_logTime);

            convertView.setTag(callLogs);
        } else {
            callLogs = (CallLogs) convertView.getTag();
        }

        // The entry is read after the holder is ready; an index past the end of the list makes get
        // throw IndexOutOfBoundsException.
        ViewContact_Log log  = viewContact_CallLogList.get(i);

        // Log type codes map to icons: 3 missed, 1 incoming, 2 outgoing, 5 rejected. Any other
        // code shows no icon.
        callLogs.callLogType.setImageDrawable(null);
        if(log.getLogType()==CallLog.Calls.MISSED_TYPE){
            callLogs.callLogType.setImageResource(R.drawable.sym_call_missed_default);
        }
        if(log.getLogType()==CallLog.Calls.INCOMING_TYPE){
            callLogs.callLogType.setImageResource(R.drawable.sym_call_incoming_default);

        }
        if(log.getLogType()==CallLog.Calls.OUTGOING_TYPE){
            callLogs.callLogType.setImageResource(R.drawable.sym_call_outgoing_default);

        }
        if(log.getLogType()==CallLog.Calls.REJECTED_TYPE){

            callLogs.callLogType.setImageResource(R.drawable.rejected_call);

        }



        // Number and time go through String.valueOf before setText, while duration and id are
        // passed to setText directly.
        callLogs.phoneNumber.setText(String.valueOf(log.getPhoneNumber()));
        callLogs.time.setText(String.valueOf(log.getTime()));
        callLogs.callDuration.setText(log.getCallDuration());
        callLogs.callLogID.setText(log.getLogID());

        return convertView;
    }
    /**
     * Holder for one row; unlike the grouped adapters it has no name or photo view.
     */
    class CallLogs{

        ImageView callLogType;
        TextView callLogID;
        TextView callDuration;
        TextView phoneNumber;
        TextView time;
    }
}
