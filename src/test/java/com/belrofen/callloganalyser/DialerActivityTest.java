/*
 * Tests of the dialer screen: its twelve-key pad, the number field, the filtered contact list and
 * the call and SMS intents, plus permission handling in DialerActivity_backup and
 * DialerActivity_copy. setUp grants permissions and loads four contacts. open() builds a new
 * activity and repoints the activity, field and list fields at it, so later helpers act on the
 * newest screen. tap() turns characters into pad positions through KEYS, and assertRows polls the
 * list because filtering finishes off the main thread.
 */
package com.belrofen.callloganalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class DialerActivityTest {
    /**
     * Pad keys in adapter order; tap() maps a character to its position by indexOf, for example
     * '*' to 9, '0' to 10 and '#' to 11.
     */
    private static final String KEYS = "123456789*0#";
    private DialerActivity activity;
    private EditText field;
    private ListView list;

    @Before
    public void setUp() {
        // Granted first, so DialerActivity can read contacts and place calls without a dialog.
        TestHost.grantPermissions();
        // Zed's number is Ada's without separators: the list keeps one row per number.
        Device.load("number,date,duration,type\n", "name,number,numberType,starred,email\n"
                + "Ada King,+91 98765-43210,2,0,\nBob Stone,(022) 555-1234,1,0,\n"
                + "Cara Lee,555 777,2,0,\nZed,919876543210,2,0,\n");
    }

    /**
     * A null number leaves the "number" extra off, as when the dialer is opened plainly.
     */
    private void open(String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialerActivity.class);
        if (number != null) intent.putExtra("number", number);
        activity = Robolectric.buildActivity(DialerActivity.class, intent).setup().get();
        // Lets work posted during setup run before the views are looked up.
        TestHost.idle(0);
        field = activity.findViewById(R.id.dialerText);
        list = activity.findViewById(R.id.list_contact_dialer);
    }

    private void tap(String keys) {
        // Relies on every key's view holder being bound once setup has laid out the pad.
        RecyclerView pad = activity.findViewById(R.id.dialerAttendance);
        for (char c : keys.toCharArray())
            pad.findViewHolderForAdapterPosition(KEYS.indexOf(c)).itemView.performClick();
    }

    /** Waits for the filter's background work, then compares the names the list's rows show. */
    private void assertRows(String... names) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        // Up to 100 tries 20 ms apart, about 2 s, for the filter's results to reach the adapter;
        // after a match the loop stops, and otherwise the final assert reports the last rows seen.
        for (int tries = 0; tries < 100; tries++) {
            TestHost.idle(0);
            shown.clear();
            // Each row is built fresh with a null convertView, so reused views cannot show stale
            // titles.
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
            if (shown.equals(Arrays.asList(names))) break;
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList(names), shown);
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // Null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void dialsSearchesCallsAndTexts() throws Exception {
        open(null);
        RecyclerView pad = activity.findViewById(R.id.dialerAttendance);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < pad.getAdapter().getItemCount(); i++)
            labels.append(((TextView) pad.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.number)).getText());
        // The labels read back in adapter order must equal KEYS, which keeps tap()'s indexOf
        // mapping valid.
        assertEquals(KEYS, labels.toString());
        // Zed is missing: his number matches Ada's once separators are dropped.
        assertRows("Ada King", "Bob Stone", "Cara Lee");

        tap("555");
        assertEquals("555", field.getText().toString());
        // "555" matches the digits of Bob's "(022) 555-1234" and Cara's "555 777", but not Ada's
        // 919876543210.
        assertRows("Bob Stone", "Cara Lee");
        // A click drops the last digit, and a long click clears the whole field.
        activity.findViewById(R.id.removeNumber).performClick();
        assertEquals("55", field.getText().toString());
        activity.findViewById(R.id.removeNumber).performLongClick();
        assertEquals("", field.getText().toString());
        // Clearing the field lifts the filter again.
        assertRows("Ada King", "Bob Stone", "Cara Lee");

        tap("9876");
        // "9876" appears only in Ada's number.
        assertRows("Ada King");
        list.performItemClick(null, 0, 0);
        // Choosing a row copies that contact's number into the field without separators: "+91
        // 98765-43210" becomes "+919876543210".
        assertEquals("+919876543210", field.getText().toString());
        assertEquals("tel:+919876543210", click(R.id.call).getData().toString());

        activity.findViewById(R.id.removeNumber).performLongClick();
        tap("*1#");
        Intent call = click(R.id.call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // '#' is percent-encoded in the tel URI as %23, while '*' stays as typed.
        assertEquals("tel:*1%23", call.getData().toString());
        Intent sms = click(R.id.sms);
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        // The SMS intent carries the field's raw text, '#' unencoded, in its "address" extra.
        assertEquals("*1#", sms.getStringExtra("address"));

        // A "number" extra prefills the field and filters at once: "555777" matches Cara's "555
        // 777".
        open("555777");
        assertEquals("555777", field.getText().toString());
        assertRows("Cara Lee");
    }

    @Test
    public void filterMatchesNameCaseFreeAndNumberWithoutSeparators() throws Exception {
        open(null);
        // The list's adapter is driven directly through its Filter, bypassing the pad.
        Filterable adapter = (Filterable) list.getAdapter();
        // Name matching ignores case: "KING" finds "Ada King".
        adapter.getFilter().filter("KING");
        assertRows("Ada King");
        // Separators in stored numbers are ignored: "022555" finds "(022) 555-1234".
        adapter.getFilter().filter("022555");
        assertRows("Bob Stone");
        // A leading '+' in the query still matches Ada's "+91 98765-43210".
        adapter.getFilter().filter("+9198");
        assertRows("Ada King");
        adapter.getFilter().filter("xyz");
        assertRows();
        // An empty query shows every row again.
        adapter.getFilter().filter("");
        assertRows("Ada King", "Bob Stone", "Cara Lee");
    }

    @Test
    public void emptyFieldStartsNothing() throws Exception {
        open(null);
        // Deleting from an empty field is harmless.
        activity.findViewById(R.id.removeNumber).performClick();
        assertEquals("", field.getText().toString());
        // With nothing typed, neither button starts an activity and the screen stays open.
        assertNull(click(R.id.call));
        assertNull(click(R.id.sms));
        assertFalse(activity.isFinishing());
        assertRows("Ada King", "Bob Stone", "Cara Lee");
    }

    @Test
    public void callAsksForCallPermissionBeforeCalling() {
        // With CALL_PHONE denied, each form must request it instead of calling.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        for (Class<? extends Activity> form : new Class[]{DialerActivity.class, DialerActivity_backup.class, DialerActivity_copy.class}) {
            Activity dialer = Robolectric.buildActivity(form, new Intent(RuntimeEnvironment.getApplication(), form)).setup().get();
            TestHost.idle(0);
            ((EditText) dialer.findViewById(R.id.dialerText)).setText("5551234");
            dialer.findViewById(R.id.call).performClick();
            Intent asked = shadowOf(dialer).getNextStartedActivity();
            // The form's simple name is the failure message, so a failing form can be identified.
            assertEquals(form.getSimpleName(), PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
            assertEquals(form.getSimpleName(), Arrays.asList(Manifest.permission.CALL_PHONE),
                    Arrays.asList(asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        }
    }

    @Test
    public void backupFormListsContactsOnceTheirPermissionIsGranted() throws Exception {
        // Only contact reading is denied, so the backup form has to wait for the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<DialerActivity_backup> controller = Robolectric.buildActivity(DialerActivity_backup.class,
                new Intent(RuntimeEnvironment.getApplication(), DialerActivity_backup.class)).setup();
        TestHost.answerPermissionDialog(controller.get(), true);
        TestHost.idle(0);
        // Repointing the list field lets assertRows read this form's list.
        list = controller.get().findViewById(R.id.list_contact_dialer);
        RecyclerView pad = controller.get().findViewById(R.id.dialerAttendance);
        // Three taps on the '5' key, found through KEYS.
        for (int i = 0; i < 3; i++)
            pad.findViewHolderForAdapterPosition(KEYS.indexOf('5')).itemView.performClick();
        assertEquals("555", ((EditText) controller.get().findViewById(R.id.dialerText)).getText().toString());
        assertRows("Bob Stone", "Cara Lee");
    }
}
