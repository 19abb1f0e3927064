/*
 * Robolectric tests of the contacts grid, both as Contacts_Grid_Fragment and as the older
 * Contacts_Grid activity. Each test first gives Device a header-only call log and the same
 * contacts file, so only contacts feed the grid. It then shows the screen through TestHost and
 * checks cells, started intents, toasts or the stored "showInterstitial" counter. Whether
 * permissions are granted before the screen is shown decides whether the grid fills at once or
 * waits for the dialog's answer.
 */
package com.belrofen.callloganalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.belrofen.callloganalyser.FragmentedView.Contacts_Grid_Fragment;
import com.belrofen.callloganalyser.FragmentedView.Contacts_PDF;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import device.Device;

/**
 * The four contact rows become two cells: the tests expect Ann's two spellings of one number to
 * collapse and Carl's numberless row to be dropped. Ann's cell comes before Bob's even though
 * Bob's row is first in the file.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsGridTest {
    // Ann's second row is the same number written otherwise; Carl has no number.
    static final String CONTACTS = "name,number,numberType,starred,email\n"
            + "Bob,5550100002,1,0,\nAnn Lee,+1 555 010 0001,2,1,ann@example.com\nAnn Lee,+1-555-010-0001,2,1,\nCarl,,2,0,\n";

    /**
     * Reads the text of a TextView inside a cell; a view of another kind under that id fails with
     * ClassCastException.
     */
    static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void gridShowsOneCellPerNumberAndOpensThatLog() {
        Device.load("number,date,duration,type\n", CONTACTS);
        TestHost.grantPermissions();
        Activity activity = TestHost.show(Contacts_Grid_Fragment.newInstance());
        GridView grid = activity.findViewById(R.id.list_contact);

        // Four rows minus Carl minus Ann's duplicate leaves 2.
        assertEquals(2, grid.getAdapter().getCount());
        // Passing a null convertView makes the adapter build a fresh cell for each position, so
        // the two views are independent.
        View ann = grid.getAdapter().getView(0, null, grid), bob = grid.getAdapter().getView(1, null, grid);
        // The thumbnail is a TextDrawable of initials: "Ann Lee" gives "AL", and the single word
        // "Bob" gives "B".
        assertEquals("AL", ((TextDrawable) ((ImageView) ann.findViewById(R.id.thumbnail)).getDrawable()).getText());
        assertEquals("Ann Lee", text(ann, R.id.title));
        // The cell keeps the first written form of Ann's number, not the later dashed one.
        assertEquals("+1 555 010 0001", text(ann, R.id.phoneNumber));
        // The starred column drives the star icon: Ann's 1 shows it, Bob's 0 hides it with GONE.
        assertEquals(View.VISIBLE, ann.findViewById(R.id.starredContact).getVisibility());
        assertEquals("B", ((TextDrawable) ((ImageView) bob.findViewById(R.id.thumbnail)).getDrawable()).getText());
        assertEquals("Bob", text(bob, R.id.title));
        assertEquals(View.GONE, bob.findViewById(R.id.starredContact).getVisibility());
        // Laid out at phone size, the starred cell is as tall as the other cell of its row.
        TestHost.layOut(activity);
        // Child 0 is Ann's starred cell and child 1 is Bob's, on the same row.
        assertEquals(grid.getChildAt(1).getHeight(), grid.getChildAt(0).getHeight());

        // Clicking Bob's cell should start ViewContactLog with his number, hidden ID and name as
        // extras; the extra key is spelled as the app reads it.
        grid.performItemClick(bob, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewContactLog.class.getName(), intent.getComponent().getClassName());
        assertEquals("5550100002", intent.getStringExtra("incommingNumber"));
        // The ID is compared with the hidden text of the cell itself, so the test does not depend
        // on how the provider numbers contacts.
        assertEquals(text(bob, R.id.hiddenDetails_ID), intent.getStringExtra("contactPhoneID"));
        assertEquals("Bob", intent.getStringExtra("contactName"));

        // While the floating menu is open a tap only closes it.
        FloatingActionMenu menu = activity.findViewById(R.id.menu_red);
        menu.open(false);
        // The idles let the menu settle before the tap and let the tap's work run before the
        // checks.
        TestHost.idle(1000);
        grid.performItemClick(ann, 0, 0);
        TestHost.idle(1000);
        assertFalse(menu.isOpened());
        // Null means the tap started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pdfButtonOpensContactsPdf() {
        Device.load("number,date,duration,type\n", CONTACTS);
        TestHost.grantPermissions();
        Activity activity = TestHost.show(Contacts_Grid_Fragment.newInstance());
        activity.findViewById(R.id.pdfPrint).performClick();
        // The start is checked only after idling 400 ms.
        TestHost.idle(400);
        assertEquals(Contacts_PDF.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridFillsOnceContactsPermissionIsGranted() {
        Device.load("number,date,duration,type\n", CONTACTS);
        // No grantPermissions here, so the fragment must ask before reading contacts.
        Contacts_Grid_Fragment fragment = Contacts_Grid_Fragment.newInstance();
        Activity activity = TestHost.show(fragment);
        GridView grid = activity.findViewById(R.id.list_contact);
        // Before an answer the grid has no adapter at all, not an empty one.
        assertNull(grid.getAdapter());

        TestHost.answerPermissionDialog(activity, true);
        // Granting fills the same GridView in place, with no new fragment.
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void olderGridSearchesAfterContactsPermissionIsDenied() {
        Device.load("number,date,duration,type\n", CONTACTS);
        // setup() drives the activity through create, start and resume before the dialog is
        // answered.
        Contacts_Grid grid = Robolectric.buildActivity(Contacts_Grid.class,
                new Intent(RuntimeEnvironment.getApplication(), Contacts_Grid.class)).setup().get();
        TestHost.idle(0);
        TestHost.answerPermissionDialog(grid, false);
        // The search view comes from the toolbar's menu item, which setup() has already inflated.
        SearchView search = (SearchView) ((Toolbar) grid.findViewById(R.id.toolBar)).getMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("Ann", false);
        TestHost.idle(0);
        // Typing into the search after a denial shows the permission message as a toast.
        assertEquals(grid.getString(R.string.permission_readContact), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheGridBeforeItsAdIsDueKeepsTheApp() {
        Device.load("number,date,duration,type\n", CONTACTS);
        // Permissions are granted so the grid loads and its counter logic runs.
        TestHost.grantPermissions();
        // The call log shown first reads 3; the grid then reads 4, which schedules an ad 2 s later.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("showInterstitial", 3).commit();
        AppCompatActivity activity = TestHost.show(Contacts_Grid_Fragment.newInstance());
        // Replacing the grid with a blank fragment leaves it before the 2 s delay has passed.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new Fragment()).commit();
        // Idling past the delay runs the scheduled work after the grid is gone; the test needs
        // that work to throw nothing, and the stored counter then reads 5.
        TestHost.idle(2000);
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(activity).getInt("showInterstitial", 0));
    }
}
