/*
 * Tests of the older call-log, contacts-grid and analysis screens, mostly run once per form of
 * CallLog_Date, CallLog_Date_S and CallLog_Date_S_original. setUp runs AsyncTask work inline,
 * grants permissions and loads sample data. The helpers open a screen and idle 2 s, collect the
 * call types shown in the expandable list, tap the newest call and pick a dialog item, and check
 * that the Analyser button opens AnalysisGraph. A test that denies permissions does so afresh
 * inside its loop.
 */
package com.belrofen.callloganalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.belrofen.callloganalyser.FragmentedView.AnalysisGraph_Fragment;
import com.belrofen.callloganalyser.FragmentedView.LandingScreen;
import com.belrofen.callloganalyser.Pojo.CallLog_Detail_Pojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import device.ContactsProvider;
import device.Device;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @Before
    public void setUp() {
        // AsyncTask bodies run at once on the submitting thread, so a screen's data is in its
        // adapter after idling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestHost.grantPermissions();
        Device.loadSamples();
    }

    @Test
    public void olderScreensOpenShowTheirDataFilterByTypeAndOpenTheAnalysis() {
        // The app's first screen, CallLog_Fragment, counts its openings under "showInterstitial" before the older forms read it.
        Robolectric.buildActivity(LandingScreen.class).setup();
        // Lets the landing screen's delayed work finish before the older forms open.
        TestHost.idle(2000);
        for (Class<? extends Activity> form : new Class[]{CallLog_Date.class, CallLog_Date_S.class, CallLog_Date_S_original.class}) {
            Activity screen = open(form);
            // The samples hold types 1, 2, 3 and 5: received, dialled, missed and, in Android's
            // CallLog, rejected.
            assertEquals(form.getSimpleName(), new HashSet<>(Arrays.asList(1, 2, 3, 5)), types(screen));
            int[] items = {R.id.receivedCallLog, R.id.dialedCallLog, R.id.missedCallLog};
            // The missed filter shows rejected calls (5) along with missed ones (3).
            Integer[][] shown = {{1}, {2}, {3, 5}};
            for (int i = 0; i < items.length; i++) {
                shadowOf(screen).clickMenuItem(items[i]);
                TestHost.idle(2000);
                assertEquals(form.getSimpleName(), new HashSet<>(Arrays.asList(shown[i])), types(screen));
            }
            assertAnalyserOpensAnalysis(screen);
        }
        Activity grid = open(Contacts_Grid.class);
        // The older grid fills from the sample contacts.
        assertTrue(((GridView) grid.findViewById(R.id.list_contact)).getAdapter().getCount() > 0);
        assertAnalyserOpensAnalysis(grid);

        AnalysisGraph analysis = Robolectric.buildActivity(AnalysisGraph.class).setup().get();
        TestHost.idle(0);
        // AnalysisGraph hosts AnalysisGraph_Fragment as its first fragment.
        assertTrue(analysis.getSupportFragmentManager().getFragments().get(0) instanceof AnalysisGraph_Fragment);
    }

    @Test
    public void olderScreensAskForEachPermissionInTurnThenLoad() {
        for (Class<? extends Activity> form : new Class[]{CallLog_Date.class, CallLog_Date_S.class, CallLog_Date_S_original.class}) {
            // Denied again for each form, since answering the dialogs for the previous form
            // granted them.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
            Activity screen = Robolectric.buildActivity(form, new Intent(RuntimeEnvironment.getApplication(), form)).setup().get();
            Intent asked;
            // Peeking leaves the request in place; each pass answers one pending request, and the
            // loop ends once the next started activity is not a permission request.
            while ((asked = shadowOf(screen).peekNextStartedActivity()) != null
                    && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
                TestHost.answerPermissionDialog(screen, true);
            }
            TestHost.idle(2000);
            assertEquals(form.getSimpleName(), new HashSet<>(Arrays.asList(1, 2, 3, 5)), types(screen));
        }
    }

    @Test
    public void callFromAnEntryAsksForTheCallPermissionFirst() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        for (Class<? extends Activity> form : new Class[]{CallLog_Date.class, CallLog_Date_S.class, CallLog_Date_S_original.class}) {
            Activity screen = open(form);
            // Item 3 of the entry's dialog is the call action.
            chooseInFirstEntry(screen, 3); // make call
            assertEquals(form.getSimpleName(), PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void olderScreensKeepDayAndCallRowsApartShowANewContactsNameAndDropTheCallListener() {
        Class<? extends Activity>[] forms = new Class[]{CallLog_Date.class, CallLog_Date_S.class, CallLog_Date_S_original.class};
        for (int i = 0; i < forms.length; i++) {
            // A separate number per form keeps each form's call apart; the contact list starts
            // empty, so the call first shows without a name.
            String name = forms[i].getSimpleName(), number = "+155599900" + i, contacts = "name,number,numberType,starred,email\n";
            // One dialled call gives the list a day header at flat row 0 and the call at row 1.
            Device.load("number,date,duration,type\n" + number + ",2024-03-12 08:00,30,2\n", contacts);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(forms[i],
                    new Intent(RuntimeEnvironment.getApplication(), forms[i])).setup();
            Activity screen = controller.get();
            TestHost.idle(2000);
            ExpandableListView list = screen.findViewById(R.id.callLog_CallLogDetailsExp);
            // Header and call rows must use different view types so their views are not reused for
            // each other.
            assertNotEquals(name, list.getAdapter().getItemViewType(0), list.getAdapter().getItemViewType(1));

            // Item 0 opens the add-contact flow; the provider is then reloaded with a contact for
            // that number.
            chooseInFirstEntry(screen, 0); // add contact
            Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts").load(contacts + "Bob Jones," + number + ",2,0,\n");
            // Restarting the activity makes the screen read contacts again.
            controller.pause().stop().restart().start().resume();
            TestHost.idle(2000);
            assertEquals(name, "Bob Jones", ((CallLog_Detail_Pojo) list.getExpandableListAdapter().getChild(0, 0)).getName());

            // One phone-state listener is registered while the screen lives, and destroying it
            // must remove that listener.
            assertEquals(name, 1, CallLogFragmentTest.callStateListeners(screen));
            controller.pause().stop().destroy();
            assertEquals(name, 0, CallLogFragmentTest.callStateListeners(screen));
        }
    }

    /** Taps the newest call and picks an item of its dialog. */
    private static void chooseInFirstEntry(Activity screen, int item) {
        ((ExpandableListView) screen.findViewById(R.id.callLog_CallLogDetailsExp)).performItemClick(null, 1, 0);
        // The click above uses flat position 1, the first call under the first day header; idling
        // lets its dialog appear before an item is picked.
        TestHost.idle(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        TestHost.idle(0);
    }

    private static Activity open(Class<? extends Activity> form) {
        Activity screen = Robolectric.buildActivity(form, new Intent(RuntimeEnvironment.getApplication(), form)).setup().get();
        TestHost.idle(2000);
        return screen;
    }

    private static Set<Integer> types(Activity screen) {
        // Every child of every day group is visited; an empty list gives an empty set.
        ExpandableListAdapter adapter = ((ExpandableListView) screen.findViewById(R.id.callLog_CallLogDetailsExp)).getExpandableListAdapter();
        Set<Integer> types = new HashSet<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                types.add(((CallLog_Detail_Pojo) adapter.getChild(g, c)).getLogType());
            }
        }
        return types;
    }

    private static void assertAnalyserOpensAnalysis(Activity screen) {
        screen.findViewById(R.id.Analyser).performClick();
        // The analysis screen is checked only after idling 500 ms.
        TestHost.idle(500);
        assertEquals(AnalysisGraph.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
