package com.belrofen.callloganalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrofen.callloganalyser.FragmentedView.Specific_Contact_PDF;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ViewContactLogTest {
    static final String CALLS = "number,date,duration,type\n"
            + "+15550100001,2024-03-01 09:15,65,1\n5550100001,2024-03-02 10:00,3725,2\n5550100001,2024-03-03 11:00,0,3\n"
            + "+15550100001,2024-03-04 12:00,0,5\n5550100001,2024-03-05 13:00,30,2\n5550100009,2024-03-06 14:00,10,1\n"
            + "121,2024-03-07 15:00,5,2\n5121,2024-03-07 16:00,5,2\n";

    @Before
    public void device() {
        Device.load(CALLS, "name,number,numberType,starred,email\nAnn Lee,+1 555 010 0001,2,1,\n");
        TestHost.grantPermissions();
    }

    /** Opens the screen with the extras the grid (contact id and name) or the call log (contact id, colour) passes, and waits for the load. */
    static ViewContactLog open(String number, String id, String key, String value) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewContactLog.class)
                .putExtra("incommingNumber", number).putExtra("contactPhoneID", id).putExtra(key, value);
        ViewContactLog activity = Robolectric.buildActivity(ViewContactLog.class, intent).setup().get();
        awaitLoad(activity, null);
        return activity;
    }

    /** Waits for the loader to hand the list a new adapter. */
    static void awaitLoad(ViewContactLog activity, ListAdapter previous) throws InterruptedException {
        ListView list = activity.findViewById(R.id.ViewContact_Messages_CallLog_logs_listView);
        for (int i = 0; i < 500 && list.getAdapter() == previous; i++) {
            Thread.sleep(10);
            TestHost.idle(0);
        }
    }

    static List<String> rows(ViewContactLog activity) {
        ListView list = activity.findViewById(R.id.ViewContact_Messages_CallLog_logs_listView);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            int icon = shadowOf(((ImageView) row.findViewById(R.id.ViewContact_Messages_CallLog_logs_listView_LogIcon)).getDrawable()).getCreatedFromResId();
            rows.add(activity.getResources().getResourceEntryName(icon) + " "
                    + ((TextView) row.findViewById(R.id.ViewContact_Messages_CallLog_logs_listView_LogNumber)).getText() + " "
                    + ((TextView) row.findViewById(R.id.ViewContact_Messages_CallLog_logs_listView_logTime)).getText() + " "
                    + ((TextView) row.findViewById(R.id.ViewContact_Messages_CallLog_logs_listView_Duration)).getText());
        }
        return rows;
    }

    /** Each slice as label=count@xIndex. */
    static String pie(ViewContactLog activity) {
        PieData data = ((PieChart) activity.findViewById(R.id.pieChart_viewContact)).getData();
        StringBuilder s = new StringBuilder();
        for (Entry e : data.getDataSet().getYVals()) {
            s.append(data.getXVals().get(e.getXIndex())).append('=').append((int) e.getVal()).append('@').append(e.getXIndex()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void contactLogListsItsCallsAndPieCountsTheirTypes() throws Exception {
        ViewContactLog activity = open("+1 555 010 0001", "1", "contactName", "Ann Lee");
        assertEquals("Ann Lee", ((Toolbar) activity.findViewById(R.id.toolBar1)).getTitle().toString());
        assertEquals(Arrays.asList("sym_call_outgoing_default 5550100001 13:00 05-Mar-2024 00:00:30",
                "rejected_call +15550100001 12:00 04-Mar-2024 00:00:00",
                "sym_call_missed_default 5550100001 11:00 03-Mar-2024 00:00:00",
                "sym_call_outgoing_default 5550100001 10:00 02-Mar-2024 01:02:05",
                "sym_call_incoming_default +15550100001 09:15 01-Mar-2024 00:01:05"), rows(activity));
        assertEquals("Dialed=2@0 Received=1@1 Missed=1@2 Rejected=1@3", pie(activity));

        // A tap on the number reloads its calls: the pie counts them once.
        ListAdapter shown = ((ListView) activity.findViewById(R.id.ViewContact_Messages_CallLog_logs_listView)).getAdapter();
        activity.findViewById(R.id.RelativeLayout_ViewContact_1_Number).performClick();
        awaitLoad(activity, shown);
        assertEquals("Dialed=2@0 Received=1@1 Missed=1@2 Rejected=1@3", pie(activity));

        shadowOf(activity).clickMenuItem(R.id.exportToPdf);
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(Specific_Contact_PDF.class.getName(), pdf.getComponent().getClassName());
        assertEquals("+1 555 010 0001", pdf.getStringExtra("incommingNumber"));
        assertEquals("Ann Lee", pdf.getStringExtra("contactName"));
    }

    @Test
    public void smsAndCallIconsFireTheirIntents() throws Exception {
        ViewContactLog activity = open("+1 555 010 0001", "1", "contactName", "Ann Lee");
        activity.findViewById(R.id.RelativeLayout_ViewContact_1_MessageIcon).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals("+1 555 010 0001", sms.getStringExtra("address"));
        assertTrue(activity.isFinishing());

        activity = open("+1 555 010 0001", "1", "contactName", "Ann Lee");
        activity.findViewById(R.id.RelativeLayout_ViewContact_1_callIcon).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5550100001", call.getDataString());
    }

    @Test
    public void numbersMatchByTheirEndingAndShortOnesExactly() throws Exception {
        // From the call log: no contact, the number as stored, with the row's colour.
        assertEquals(5, rows(open("5550100001", null, "color", "#FF0000")).size());
        assertEquals(Arrays.asList("sym_call_outgoing_default 121 15:00 07-Mar-2024 00:00:05"), rows(open("121", null, "color", "#FF0000")));
    }

    @Test
    public void numberWithoutCallsShowsEmptyListAndNoRecordPie() throws Exception {
        ViewContactLog activity = open("5550109999", null, "color", "#FF0000");
        assertEquals(0, rows(activity).size());
        assertEquals("=1@0", pie(activity));
        assertEquals(activity.getString(R.string.no_record), ((PieChart) activity.findViewById(R.id.pieChart_viewContact)).getCenterText().toString());
    }
}
