/*
 * Main activity that hosts a navigation drawer and a content frame showing one fragment at a time.
 * When launched with intent data, onCreate forwards the number to DialerActivity and finishes
 * before any drawer setup. Otherwise it wires the drawer toggle, builds the menu list and adapter,
 * and shows the call log fragment. A click on a drawer row maps the item's Enums.DrawerMenu ID to
 * a fragment swap, an external activity or a dialog. Back closes an open drawer before leaving the
 * activity.
 */
package com.belrofen.callloganalyser.FragmentedView;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrofen.callloganalyser.DialerActivity;
import com.belrofen.callloganalyser.R;

import java.util.ArrayList;

public class LandingScreen extends AppCompatActivity {

    private DrawerLayout drawer;
    private ListView drawerMenuList;
    private DrawerItemAdapter adapter;
    /**
     * The click listener reads this field, so it must hold the same list the adapter displays;
     * setDrawerMenuListView reassigns both together.
     */
    private ArrayList<DrawerItem> drawerItemsList = new ArrayList<DrawerItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Drawer Toggle Object Made
        try {
            // Sets the toolbar title to white, resolving the colour through ContextCompat so it
            // also works on older API levels.
            toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));

            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            Intent intent = getIntent();
            // A launch with data, such as a tel: link, forwards to the dialer and finishes, so no
            // empty screen without drawer or content is left behind.
            if (intent.getData() != null) {
                // Strip the "tel:" scheme and open the dialer with the number
                String number = intent.getData().toString().substring(4);
                // The trimmed value goes to DialerActivity under the extra key "number"; for data
                // "tel:12345" that is "12345".
                Intent i = new Intent(LandingScreen.this, DialerActivity.class);
                i.putExtra("number", number);
                startActivity(i);
                finish();
                // Returning here skips the list and fragment setup below for an activity that is
                // already finishing.
                return;
            } else {
                // The toggle links the toolbar's navigation icon to the drawer; syncState matches
                // the icon to the drawer's current open or closed state.
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        LandingScreen.this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.addDrawerListener(toggle);
                toggle.syncState();
            }
        } catch (Exception e) {

        }

        drawerMenuList = (ListView) findViewById(R.id.list_drawer_menu);
        drawerItemsList = getDrawerMenuItems();
        adapter = new DrawerItemAdapter(this, drawerItemsList);
        drawerMenuList.setAdapter(adapter);
        // This rebuilds the list and adapter once more and attaches the click listener, so the
        // field and the adapter end up sharing one list.
        setDrawerMenuListView();

        // Row index 2 in the built list is the call log entry, which matches the fragment shown by
        // default below.
        drawerMenuList.setSelection(2);
        // Without a back stack entry, this first fragment becomes the content that back leaves
        // from.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                CallLog_Fragment.newInstance())
                .commit();
    }

    private void setDrawerMenuListView() {
        drawerMenuList = (ListView) findViewById(R.id.list_drawer_menu);
        drawerItemsList = getDrawerMenuItems();
        adapter = new DrawerItemAdapter(this, drawerItemsList);
        drawerMenuList.setAdapter(adapter);

        drawerMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The switch uses the item's own ID, not the row position; for example position 0
                // is backup/restore, whose ID is 6.
                Integer itemID = drawerItemsList.get(position).getItemID();
                // The drawer closes for every choice, including those that open a dialog or
                // another activity.
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                }

                // The fragment stays null for actions that do not change the content frame, so the
                // transaction at the end is skipped for them.
                Fragment fragment = null;
                // Switching on the Integer unboxes it, so a null ID would throw
                // NullPointerException; every item built in getDrawerMenuSuperAdmin has an int
                // constant.
                switch (itemID) {
                    case Enums.DrawerMenu.contacts:
                        fragment = Contacts_Grid_Fragment.newInstance();
                        break;

                    case Enums.DrawerMenu.graph:
                        fragment = AnalysisGraph_Fragment.newInstance();
                        break;

                    case Enums.DrawerMenu.callLog:
                        fragment = CallLog_Fragment.newInstance();
                        break;

                    case Enums.DrawerMenu.contactDeveloper:
                        alertToContactDeveloper();
                        break;

                    case Enums.DrawerMenu.rate:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.belrofen.callloganalyser")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.belrofen.callloganalyser")));
                        }
                        break;

                    case Enums.DrawerMenu.backupRestore:
                        fragment = Backup_restore_xml_Fragment.newInstance();
                        break;

                    case Enums.DrawerMenu.backupToPDF:
                        fragment = CallLog_PDF_Fragment.newInstance();
                        break;

                    case Enums.DrawerMenu.ourApps:
                        // Other_Apps is started as a separate activity, so the content frame keeps
                        // its current fragment.
                        Intent ourApps = new Intent(getApplicationContext(), Other_Apps.class);
                        startActivity(ourApps);
                        break;

                    // IDs without a case here, such as smsbackup, do nothing except close the
                    // drawer.
                    default:
                        break;
                }

                if (fragment != null) {
                    drawer.closeDrawer(Gravity.START);
                    // The replacement is not added to the back stack, so back finishes the
                    // activity instead of returning to the previous fragment.
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only a second press leaves the activity.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns a newly built list on each call, so earlier lists and adapters are not updated by
     * it.
     */
    private ArrayList<DrawerItem> getDrawerMenuItems() {
        ArrayList<DrawerItem> drawerItemList;
        {
            drawerItemList = getDrawerMenuSuperAdmin();
        }
        return drawerItemList;
    }

    /**
     * Builds seven items; their insertion order is the on-screen order and decides which position
     * maps to which ID, for example callLog at index 2.
     */
    private ArrayList<DrawerItem> getDrawerMenuSuperAdmin() {
        ArrayList<DrawerItem> drawerItemList;
        {
            drawerItemList = new ArrayList<DrawerItem>();
            drawerItemList.add(new DrawerItem(getString(R.string.backupRestore), getString(R.string.backupRestoreDescription), R.drawable.backup_menu, Enums.DrawerMenu.backupRestore));
            drawerItemList.add(new DrawerItem(getString(R.string.backupToPDF), getString(R.string.backupToPDFDescription), R.drawable.pdf_backup_menu, Enums.DrawerMenu.backupToPDF));
            drawerItemList.add(new DrawerItem(getString(R.string.callLog), getString(R.string.callLogDescription), R.drawable.ic_phone, Enums.DrawerMenu.callLog));
            drawerItemList.add(new DrawerItem(getString(R.string.analyseGraph), getString(R.string.analyseGraphDescription), R.drawable.ic_statistics, Enums.DrawerMenu.graph));
            drawerItemList.add(new DrawerItem(getString(R.string.openContacts), getString(R.string.manageContacts), R.drawable.ic_contactbook, Enums.DrawerMenu.contacts));
            drawerItemList.add(new DrawerItem(getString(R.string.ourApps), getString(R.string.OurBestApplication), R.drawable.ic_rate, Enums.DrawerMenu.ourApps));
            drawerItemList.add(new DrawerItem(getString(R.string.rateUS), getString(R.string.five_start_ratingHalf), R.drawable.ic_rating_app, Enums.DrawerMenu.rate));
        }

        return drawerItemList;
    }

    /**
     * The positive button opens an email chooser with a preset recipient and subject, and the
     * negative button only dismisses the dialog.
     */
    private void alertToContactDeveloper() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LandingScreen.this, R.style.AppCompatAlertDialogStyleCustom);
        builder.setTitle(R.string.wakeUpTitle);
        builder.setIcon(R.drawable.ic_wakeup);
        builder.setMessage(R.string.wakeUpDescription);
        builder.setPositiveButton(R.string.sendHimEmail, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The MIME type decides which apps the chooser lists for this ACTION_SEND intent.
                emailIntent.setType("application/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Wake Up Developer, I have question for you ");
                // Wrapping the intent in a chooser asks the user to pick an app on every send
                // instead of using a saved default.
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });
        builder.setNegativeButton(R.string.letHimSleep, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
