/*
 * Robolectric tests for the analysis screen. setUp loads a call log dated relative to today and
 * shows the fragment with AsyncTasks run inline. The tests then read the pie chart, line chart and
 * duration texts, drive the date pickers, and follow the drawer and export menu. daysBack, call
 * and day build both the input rows and the expected labels from the same date arithmetic, so the
 * expectations follow the current date.
 */
package com.belrofen.callloganalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.belrofen.callloganalyser.FragmentedView.AnalysisGraph_Fragment;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AnalysisGraphTest {
    private AppCompatActivity activity;

    /**
     * Returns a moment the given number of days before now, at hour:00. Seconds and milliseconds
     * keep the clock's current values, which neither formatter prints.
     */
    private static Calendar daysBack(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    /**
     * Builds one CSV row matching the header in setUp. For example, call("111", 0, 9, 3600, 1)
     * gives "111,<today> 09:00,3600,1".
     */
    private static String call(String number, int days, int hour, int seconds, int type) {
        return number + "," + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(daysBack(days, hour).getTime())
                + "," + seconds + "," + type + "\n";
    }

    /**
     * Formats the day in the default locale's dd-MMM-yyyy form, the form the line chart's x values
     * are compared against.
     */
    private static String day(int days) {
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(daysBack(days, 0).getTime());
    }

    @Before
    public void setUp() {
        // Runs every AsyncTask body on the calling thread, so the call log load has finished by
        // the time the fragment is shown.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestHost.grantPermissions();
        // Today: two received (3600 s + 125 s), one dialed (45 s); two days back: missed, dialed (120 s),
        // rejected; forty days back (before the default range): one received.
        device.Device.load("number,date,duration,type\n" + call("111", 0, 9, 3600, 1) + call("111", 0, 10, 125, 1)
                        + call("222", 0, 11, 45, 2) + call("333", 2, 9, 0, 3) + call("222", 2, 10, 120, 2)
                        + call("444", 2, 11, 0, 5) + call("555", 40, 9, 30, 1),
                "name,number,numberType,starred,email\n");
        activity = TestHost.show(AnalysisGraph_Fragment.newInstance());
    }

    /**
     * Collects the y values in entry order, so comparisons check order as well as counts.
     */
    private static List<Float> values(DataSet set) {
        List<Float> values = new ArrayList<>();
        for (Entry e : set.getYVals()) {
            values.add(e.getVal());
        }
        return values;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the date dialog for the given button, finds the picker under tag "1", selects the day
     * that many days back and confirms with Done. idle(0) lets the posted dialog and its result
     * run.
     */
    private void pick(int field, int days) {
        activity.findViewById(field).performClick();
        TestHost.idle(0);
        CalendarDatePickerDialogFragment picker =
                (CalendarDatePickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("1");
        Calendar c = daysBack(days, 0);
        picker.onDayOfMonthSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        TestHost.idle(0);
    }

    /**
     * Labels and counts are compared slice by slice, so slice order is part of what is checked.
     */
    private void assertPie(List<String> labels, Float... counts) {
        PieData pie = ((PieChart) activity.findViewById(R.id.pieChart)).getData();
        assertEquals(labels, pie.getXVals());
        assertEquals(Arrays.asList(counts), values(pie.getDataSet()));
    }

    @Test
    public void defaultRangeChartsTheLastMonthsCalls() {
        // Rejected 1 (444, type 5), missed 1 (333, type 3), received 2 (both 111 calls today),
        // dialed 2 (222 today and two days back). The forty-day call is left out.
        assertPie(Arrays.asList(activity.getString(R.string.rejected), activity.getString(R.string.missed),
                activity.getString(R.string.received), activity.getString(R.string.dialed)), 1f, 1f, 2f, 2f);
        LineData line = ((LineChart) activity.findViewById(R.id.lineChart)).getData();
        // Only days with calls become points, today first, so the days in between get no x value.
        assertEquals(Arrays.asList(day(0), day(2)), line.getXVals());
        assertEquals(3, line.getDataSets().size());
        // One set per line. Set 0 has one call on each day, set 1 has two today and none two days
        // back, and set 2 has one call two days back only.
        assertEquals(Arrays.asList(1f, 1f), values(line.getDataSets().get(0)));
        assertEquals(Arrays.asList(2f, 0f), values(line.getDataSets().get(1)));
        assertEquals(Arrays.asList(0f, 1f), values(line.getDataSets().get(2)));
        // Received today: 3600 + 125 = 3725 s = 1 h 2 min 5 s. The forty-day received call does
        // not count.
        assertEquals("01:02:05", text(R.id.incomingDuration));
        // Dialed in range: 45 + 120 = 165 s = 2 min 45 s.
        assertEquals("00:02:45", text(R.id.outgoingDuration));
        for (DataSet set : line.getDataSets()) {
            // Every line's labels round to whole numbers, with .5 going up: 2.5 gives "3" and 2.4
            // gives "2".
            assertEquals("3", set.getValueFormatter().getFormattedValue(2.5f, null, 0, null));
            assertEquals("2", set.getValueFormatter().getFormattedValue(2.4f, null, 0, null));
        }
    }

    @Test
    public void chosenRangeReloadsWithOnlyItsCalls() {
        // A range from two days back to two days back keeps that day's missed, dialed (120 s) and
        // rejected calls. No received slice remains and incoming shows 00:00:00.
        pick(R.id.btn_startdate, 2);
        pick(R.id.btn_endDate, 2);
        activity.findViewById(R.id.calanderSelection).performClick();
        TestHost.idle(0);
        assertPie(Arrays.asList(activity.getString(R.string.rejected), activity.getString(R.string.missed),
                activity.getString(R.string.dialed)), 1f, 1f, 1f);
        assertEquals(Arrays.asList(day(2)), ((LineChart) activity.findViewById(R.id.lineChart)).getData().getXVals());
        assertEquals("00:00:00", text(R.id.incomingDuration));
        assertEquals("00:02:00", text(R.id.outgoingDuration));

        // The selection button is tapped again before a new range is picked.
        activity.findViewById(R.id.calanderSelection).performClick();
        // Ten to five days back holds no calls. The pie falls back to one unlabelled slice of 1
        // with its values hidden and no_record as centre text, and the line chart has no x values.
        pick(R.id.btn_startdate, 10);
        pick(R.id.btn_endDate, 5);
        activity.findViewById(R.id.calanderSelection).performClick();
        TestHost.idle(0);
        PieChart pieChart = activity.findViewById(R.id.pieChart);
        assertPie(Arrays.asList(""), 1f);
        assertFalse(pieChart.getData().getDataSet().isDrawValuesEnabled());
        assertEquals(activity.getString(R.string.no_record), pieChart.getCenterText());
        assertEquals(0, ((LineChart) activity.findViewById(R.id.lineChart)).getData().getXVals().size());
    }

    /**
     * This test has no assertion and passes when neither the late load nor the delayed ad throws
     * against the fragment that has already left.
     */
    @Test
    public void leavingTheScreenWhileItLoadsLeavesTheDetachedFragmentAlone() {
        // The fourth opening schedules the full-screen ad 2 s on; the call log load is still running.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("showInterstitialAnalysis", 3).commit();
        List<Runnable> loads = new ArrayList<>();
        // From here on, loads are queued instead of run, so they are still pending when the screen
        // is left.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ListView drawer = activity.findViewById(R.id.list_drawer_menu);
        drawer.performItemClick(null, 3, 3);
        TestHost.idle(0);
        // Back closes the loading dialog, then the drawer opens the call log within the 2 s.
        ShadowDialog.getLatestDialog().cancel();
        drawer.performItemClick(null, 2, 2);
        TestHost.idle(0);
        // Iterates over a copy, because running a load may queue further tasks into the list.
        for (Runnable load : new ArrayList<>(loads)) {
            load.run();
        }
        // Advancing 2000 ms lets the ad scheduled for 2 s after opening run.
        TestHost.idle(2000);
    }

    /**
     * Both the export menu item and the pdfPrint button start CallLog_PDF. The button's start is
     * delayed, so 400 ms are idled before checking.
     */
    @Test
    public void exportOpensTheCallLogReport() {
        shadowOf(activity).clickMenuItem(R.id.exportToPdf);
        assertEquals(CallLog_PDF.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.pdfPrint).performClick();
        TestHost.idle(400);
        assertEquals(CallLog_PDF.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
