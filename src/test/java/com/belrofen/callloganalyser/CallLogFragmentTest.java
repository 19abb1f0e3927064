/*
 * Robolectric tests for the call log screen. open loads calls plus one contact and shows the
 * fragment; headers and row read back what the expandable list's adapter renders, as "day ( total
 * ) - count" and "name/number/time/duration/icon". The tests drive rows through the tap dialog and
 * through synthetic swipe touches, then check the started intents, provider counts, view types,
 * the name shown after a contact is added, and that leaving drops the delayed work and the
 * call-state listener.
 */
package com.belrofen.callloganalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belrofen.callloganalyser.FragmentedView.CallLog_Fragment;
import com.belrofen.callloganalyser.FragmentedView.Contacts_Grid_Fragment;
import com.belrofen.callloganalyser.FragmentedView.LandingScreen;
import com.belrofen.callloganalyser.FragmentedView.Specific_Contact_PDF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CallLogFragmentTest {
    /**
     * The only contact's number matches several test calls, so those rows show "Alice Smith" while
     * other numbers show the number in the name field.
     */
    private static final String CONTACTS = "name,number,numberType,starred,email\nAlice Smith,+15551230001,2,0,\n";
    private AppCompatActivity activity;
    private ExpandableListView list;

    /**
     * Must run before any other helper, since it sets activity and list.
     */
    private void open(String calls) {
        TestHost.grantPermissions();
        device.Device.load("number,date,duration,type\n" + calls, CONTACTS);
        activity = TestHost.show(CallLog_Fragment.newInstance());
        TestHost.idle(600); // the call-state listener asks for a reload 500 ms after resume
        list = activity.findViewById(R.id.callLog_CallLogDetailsExp);
    }

    private ExpandableListAdapter adapter() {
        return list.getExpandableListAdapter();
    }

    /**
     * Each group's header text followed by '|', in adapter order.
     */
    private String headers() {
        StringBuilder s = new StringBuilder();
        for (int g = 0; g < adapter().getGroupCount(); g++)
            s.append(((TextView) adapter().getGroupView(g, true, null, list).findViewById(R.id.calllog_callLogHeader)).getText()).append('|');
        return s.toString();
    }

    /** Name, number, time and duration of a row as shown, and its type icon's resource. */
    private String row(int g, int c) {
        // The last field is the resource entry name the type icon was created from, for example
        // sym_call_incoming_default.
        View v = adapter().getChildView(g, c, false, null, list);
        ImageView type = v.findViewById(R.id.calllog_missed_received_dialed__logTypeImage);
        return text(v, R.id.calllog_missed_received_dialed_ContactName) + "/" + text(v, R.id.calllog_missed_received_dialed__PhoneNumber)
                + "/" + text(v, R.id.calllog_missed_received_dialed__logTime) + "/" + text(v, R.id.calllog_missed_received_dialed__Duration)
                + "/" + activity.getResources().getResourceEntryName(shadowOf(type.getDrawable()).getCreatedFromResId());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** At phone size the list has height and rows laid out in it, with the ad view and "Show more" shown or gone. */
    private void assertRowsLaidOut() {
        TestHost.layOut(activity);
        assertTrue(list.getHeight() > 0);
        assertTrue(list.getChildCount() > 0);
    }

    private AlertDialog tapRow(int g, int c) {
        // performItemClick takes a flat list position, so the group and child pair is packed and
        // then flattened first.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
        TestHost.idle(0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Dialog item indexes as these tests use them: 0 contact PDF, 1 view or add contact, 2 contact
     * log, 3 dial, 4 SMS, 5 delete.
     */
    private Intent chooseInRow(int g, int c, int item) {
        shadowOf(tapRow(g, c)).clickOnItem(item);
        TestHost.idle(0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Swipes the row to the left through the swipe-menu list, then taps its menu item (0 delete, 1 call). */
    private Intent swipeAndTap(int g, int c, int index) {
        // Scrolls the row to the top so that getChildAt(0) is that row.
        list.setSelectionFromTop(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
        TestHost.idle(100);
        View rowView = list.getChildAt(0);
        float y = rowView.getTop() + rowView.getHeight() / 2f, right = list.getWidth() - 5;
        // One menu item is 90 dp wide, in pixels. Ten moves of a quarter item each drag the row
        // 2.5 items left, far enough to reveal both items at the right.
        float item = activity.getResources().getDisplayMetrics().density * 90;
        touch(MotionEvent.ACTION_DOWN, right, y);
        for (int i = 1; i <= 10; i++) touch(MotionEvent.ACTION_MOVE, right - i * item * 0.25f, y);
        touch(MotionEvent.ACTION_UP, right - 2.5f * item, y);
        TestHost.idle(500);
        // Aims at the centre of the chosen item: index 0 is width − 1.5 items and index 1 is width
        // − 0.5 items.
        float x = list.getWidth() - (2 - index) * item + item / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        TestHost.idle(500);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void touch(int action, float x, float y) {
        // Each event is stamped with the current uptime and recycled after dispatch. idle(10)
        // moves the clock on, so consecutive events are 10 ms apart.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
        TestHost.idle(10);
    }

    /** How many call-state listeners the screen's TelephonyManager holds. */
    static int callStateListeners(Activity screen) {
        // Reads the TelephonyManager shadow's registration map by reflection, since listeners
        // cannot be counted through the public API.
        return ReflectionHelpers.<Map<?, ?>>getField(shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)),
                "phoneStateRegistrations").size();
    }

    private static int callCount() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void callLogByDay() {
        StringBuilder calls = new StringBuilder("+15551230001,2024-03-12 09:30,65,1\n+15559990000,2024-03-12 08:00,30,2\n"
                + "+15551230002,2024-03-12 07:00,10,1\n+15551230001,2024-03-11 20:00,0,3\n");
        for (int i = 0; i < 60; i++) calls.append("+1555000").append(1000 + i).append(",2024-03-01 10:").append(10 + i / 2).append(",1,5\n");
        open(calls.toString());

        // Days run newest first. 12 March totals 65 + 30 + 10 = 105 s. Only 56 of the 60 calls on
        // 1 March load at first, hence 56 s and a count of 56.
        assertEquals("12-Mar-2024 ( 00:01:45 ) - 3|11-Mar-2024 ( 00:00:00 ) - 1|01-Mar-2024 ( 00:00:56 ) - 56|", headers());
        assertEquals("Alice Smith/+15551230001/09:30 12-Mar-2024/00:01:05/sym_call_incoming_default", row(0, 0));
        assertEquals("+15559990000/+15559990000/08:00 12-Mar-2024/00:00:30/sym_call_outgoing_default", row(0, 1));
        assertEquals("Alice Smith/+15551230001/20:00 11-Mar-2024/00:00:00/sym_call_missed_default", row(1, 0));
        assertEquals("rejected_call", row(2, 0).replaceAll(".*/", ""));

        TextView showMore = activity.findViewById(R.id.show_moreTextView);
        assertEquals(View.VISIBLE, showMore.getVisibility());
        assertRowsLaidOut();
        // "Show more" loads the remaining four calls, giving 60 calls and 60 s, and then hides
        // itself.
        showMore.performClick();
        TestHost.idle(0);
        assertEquals("12-Mar-2024 ( 00:01:45 ) - 3|11-Mar-2024 ( 00:00:00 ) - 1|01-Mar-2024 ( 00:01:00 ) - 60|", headers());
        assertEquals(View.GONE, showMore.getVisibility());
        assertRowsLaidOut();

        shadowOf(activity).clickMenuItem(R.id.exportToPdf);
        assertEquals(CallLog_PDF.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The dialer button starts its activity after a delay, so 400 ms are idled before
        // checking.
        activity.findViewById(R.id.dialer).performClick();
        TestHost.idle(400);
        assertEquals(DialerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AlertDialog dialog = tapRow(0, 0);
        assertEquals("Alice Smith", shadowOf(dialog).getTitle());
        assertEquals(6, dialog.getListView().getAdapter().getCount());
        Intent pdf = chooseInRow(0, 0, 0);
        assertEquals(Specific_Contact_PDF.class.getName(), pdf.getComponent().getClassName());
        assertEquals("+15551230001", pdf.getStringExtra("incommingNumber"));
        assertEquals("Alice Smith", pdf.getStringExtra("contactName"));
        Intent view = chooseInRow(0, 0, 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A known contact opens its entry in the contacts provider; the regex strips the trailing
        // contact id before comparing.
        assertEquals(ContactsContract.Contacts.CONTENT_URI.toString(), view.getData().toString().replaceAll("/\\d+$", ""));
        // For a number with no contact, item 1 becomes an insert intent carrying the number.
        Intent add = chooseInRow(0, 1, 1);
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("+15559990000", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        Intent log = chooseInRow(1, 0, 2);
        assertEquals(ViewContactLog.class.getName(), log.getComponent().getClassName());
        assertEquals("+15551230001", log.getStringExtra("incommingNumber"));
        Intent dial = chooseInRow(0, 1, 3);
        assertEquals(Intent.ACTION_DIAL + " tel:+15559990000", dial.getAction() + " " + dial.getDataString());

        // Deleting the 10 s call from the dialog leaves 63 calls and 12 March at 95 s over two
        // calls. Only the first header is compared.
        chooseInRow(0, 2, 5); // delete from the dialog
        assertEquals(63, callCount());
        assertEquals("12-Mar-2024 ( 00:01:35 ) - 2|", headers().substring(0, 29));

        // Swiping exposes the same dial and delete actions. Deleting the 30 s call leaves 62 calls
        // and 65 s on one call.
        assertEquals("tel:+15559990000", swipeAndTap(0, 1, 1).getDataString());
        swipeAndTap(0, 1, 0);
        assertEquals(62, callCount());
        assertEquals("12-Mar-2024 ( 00:01:05 ) - 1|", headers().substring(0, 29));

        Intent sms = chooseInRow(0, 0, 4);
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals("+15551230001", sms.getStringExtra("address"));
    }

    @Test
    public void daysSplitAtMidnightAndTotalsSumEachDay() {
        open("+15550000001,2024-03-13 00:01,1,1\n+15550000002,2024-03-12 23:59,3600,2\n+15550000003,2024-03-12 00:00,125,1\n"
                + "+15550000004,2024-03-10 12:00,90000,2\n");
        assertEquals("13-Mar-2024 ( 00:00:01 ) - 1|12-Mar-2024 ( 01:02:05 ) - 2|10-Mar-2024 ( 25:00:00 ) - 1|", headers());
        // Inside a day the later call comes first, so the 00:00 call is the second child.
        assertEquals("+15550000003/+15550000003/00:00 12-Mar-2024/00:02:05/sym_call_incoming_default", row(1, 1));
    }

    @Test
    public void deletingADaysLastCallDropsTheDay() {
        open("+15550000001,2024-03-13 10:00,5,1\n+15550000002,2024-03-12 10:00,7,2\n+15550000003,2024-03-11 10:00,9,1\n");
        // Deleting the only call on 12 March removes that day, so index 1 now points at the call
        // on 11 March.
        chooseInRow(1, 0, 5);
        assertEquals("13-Mar-2024 ( 00:00:05 ) - 1|11-Mar-2024 ( 00:00:09 ) - 1|", headers());
        assertEquals(2, callCount());
        assertEquals("+15550000003", chooseInRow(1, 0, 3).getData().getSchemeSpecificPart());
    }

    @Test
    public void firstStartAsksForContactsThenTheCallLogAndLoads() {
        // Permissions are not granted in advance, so the landing screen asks for contacts and then
        // the call log, and the list fills once both are accepted.
        device.Device.load("number,date,duration,type\n+15551230001,2024-03-12 09:30,65,1\n", CONTACTS);
        activity = Robolectric.buildActivity(LandingScreen.class).setup().get();
        TestHost.answerPermissionDialog(activity, true); // contacts
        TestHost.answerPermissionDialog(activity, true); // call log
        list = activity.findViewById(R.id.callLog_CallLogDetailsExp);
        assertEquals("12-Mar-2024 ( 00:01:05 ) - 1|", headers());
    }

    @Test
    public void dayAndCallRowsAreNotRecycledForEachOther() {
        open("+15551230001,2024-03-12 09:30,65,1\n");
        ListAdapter rows = list.getAdapter();
        // Flat positions 0 and 1 are a day header and a call row, and they must report different
        // view types.
        assertNotEquals(rows.getItemViewType(0), rows.getItemViewType(1));
    }

    @Test
    public void returningFromAddingAContactShowsItsName() {
        TestHost.grantPermissions();
        device.Device.load("number,date,duration,type\n+15559990000,2024-03-12 08:00,30,2\n", CONTACTS);
        ActivityController<LandingScreen> screen = Robolectric.buildActivity(LandingScreen.class).setup();
        activity = screen.get();
        TestHost.idle(600);
        list = activity.findViewById(R.id.callLog_CallLogDetailsExp);
        assertEquals(Intent.ACTION_INSERT, chooseInRow(0, 0, 1).getAction());
        // Swaps in a contacts provider that also holds the new contact, standing in for the
        // contact saved during the insert intent.
        Robolectric.setupContentProvider(device.ContactsProvider.class, "com.android.contacts").load(CONTACTS + "Bob Jones,+15559990000,2,0,\n");
        // Running the full pause-to-resume cycle triggers the reload, after which the row shows
        // the new name.
        screen.pause().stop().restart().start().resume();
        TestHost.idle(600);
        assertEquals("Bob Jones", row(0, 0).split("/")[0]);
    }

    @Test
    public void leavingTheCallLogAtOnceDropsItsDelayedWorkAndCallListener() {
        TestHost.grantPermissions();
        device.Device.load("number,date,duration,type\n+15551230001,2024-03-12 09:30,65,1\n", CONTACTS);
        // a launch that shows the interstitial 2 s after the call log is created
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("showInterstitial", 4).commit();
        activity = Robolectric.buildActivity(LandingScreen.class).setup().get();
        // A single listener is registered while the call log screen is shown.
        assertEquals(1, callStateListeners(activity));
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, Contacts_Grid_Fragment.newInstance()).commit();
        // Idling 2500 ms runs past the 2 s ad delay after the fragment was replaced. The listener
        // count drops to 0, and the test passes only if the delayed work does not throw.
        TestHost.idle(2500);
        assertEquals(0, callStateListeners(activity));
    }
}
