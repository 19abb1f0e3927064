/*
 * Shows the device call log as an expandable list grouped by calendar day, newest day first, with
 * each day's header showing the summed talk time and the number of calls. getCallLogData is the
 * loader: it checks the contacts and call-log permissions, queries the call-log provider with an
 * optional type filter and row limit, and resolves names and photos through a number cache shared
 * with the application object. It then rebuilds listDataHeader, listDataChild and dateDuration and
 * hands them to a fresh AppAdapter. The toolbar menu, the show-more link and onResume reload with
 * the filter matching selectedState, while permission results reload the unfiltered log. Row taps
 * and swipe menus lead to contact, dialer, call, SMS and delete actions, and deletions edit the
 * same three collections in place before notifying the adapter.
 */
package com.belrofen.callloganalyser;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allen.expandablelistview.BaseSwipeMenuExpandableListAdapter;
import com.allen.expandablelistview.SwipeMenuExpandableCreator;
import com.allen.expandablelistview.SwipeMenuExpandableListView;
import com.amulyakhare.textdrawable.TextDrawable;
import com.baoyz.swipemenulistview.ContentViewWrapper;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.squareup.picasso.Picasso;
import com.belrofen.callloganalyser.Pojo.CallLog_Detail_Pojo;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CallLog_Date_S extends AppCompatActivity{
    private FloatingActionMenu floatingButtonMenu;
    private FloatingActionButton analyser, contacts, dialer, pdfPrint;
    private SwipeMenuExpandableListView expCallLogListView;
    private AppAdapter expCallLogAdapter;
    /**
     * List of call rows for the day currently being assembled by getCallLogData; it is handed to
     * listDataChild when the date changes and replaced by a new list, so each day owns its own
     * list.
     */
    private List<CallLog_Detail_Pojo> callLog_Detail_PojoList_Child = new ArrayList<CallLog_Detail_Pojo>();
    private int themeType = 0;
    private Context context;
    private ProgressDialog pDialog;
    /**
     * Date keys in "dd-MMM-yyyy" form, in the order the groups are shown; because rows arrive
     * newest first, index 0 is the most recent day.
     */
    private List<String> listDataHeader;
    /**
     * Date key to that day's calls, newest first; adapter positions are resolved as
     * listDataChild.get(listDataHeader.get(group)).get(child).
     */
    private HashMap<String, List<CallLog_Detail_Pojo>> listDataChild;
    /**
     * Date key to total call seconds for that day; AppAdapter formats this into the header's
     * HH:mm:ss total.
     */
    private HashMap<String, Long> dateDuration;
    /**
     * showMore switches the query limit from 60 to 10000 rows and is only ever set to true here,
     * so once chosen it holds for the life of the activity; ringCheck marks that a call-triggered
     * reload has been scheduled.
     */
    private Boolean ringCheck = false, showMore = false;
    /**
     * Current filter: 0 all calls, 1 received, 2 dialed, 3 missed; the menu handler, show-more
     * link and onResume translate it into the filter string for getCallLogData.
     */
    private int selectedState = 0;
    private Toolbar mActionBarToolbar;
    /**
     * Phone number to [display name, photo URI] in insertion order, so get(0) is the name and
     * get(1) the URI (possibly null); onCreate swaps in the application-wide map and
     * getCallLogData writes it back.
     */
    private Multimap<String, String> numberDetailsMultiMap_Local = ArrayListMultimap.create();
    /**
     * Display name (or raw number when no contact matches) to a color string from colorArray, so
     * one person keeps the same avatar color across reloads of this activity.
     */
    private HashMap<String, String> contactColor = new HashMap<>();
    private String[] colorArray;
    private Menu menu;
    private InterstitialAd mInterstitialAd;
    SharedPreferences sharedPreference;
    private GlobalVariables globalVaribale = new GlobalVariables();
    /**
     * Set when an interstitial is scheduled or the first-run dialog is shown, so the banner
     * request in onCreate is skipped on those starts.
     */
    private boolean adDisplayed = false;
    /**
     * Registered for call-state changes in onCreate and unregistered in onDestroy; its callbacks
     * set the static ring flag that onResume reads.
     */
    private final TeleListener callStateListener = new TeleListener();
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult tells the requests
     * apart by these values.
     */
    private static final int PERMISSIONS_REQUEST_READ_CALL_LOG = 1;
    private static final int PERMISSIONS_REQUEST__READ_CONTACT = 2;

    private static final int PERMISSIONS_REQUEST_WRITE_CALL_LOG = 3;
    private static final int PERMISSIONS_REQUEST__READ_PHONE_STATE = 4;
    private static final int PERMISSIONS_REQUEST_DELETE_CALL_LOG = 5;
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 6;
    private TextView show_moreTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calllog_calllog_expendable_s);
        show_moreTextView = (TextView) findViewById(R.id.show_moreTextView);
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);

        // Interstitial: shown on every fourth start, from the fourth on

        Integer showInterstitialCount = sharedPreference.getInt("showInterstitial", 0);
        SharedPreferences.Editor editor = sharedPreference.edit();

        // The stored value counts earlier starts, so an interstitial is scheduled when it reads 4,
        // 8, 12 and so on; for example, the fifth start reads 4, passes both tests, and the ninth
        // start reads 8.
        if (showInterstitialCount % 4 == 0 && showInterstitialCount > 3) {
            try {
                // The ad is requested two seconds after onCreate on the main looper, letting the
                // list screen come up first.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFullScreenAdd();

                    }
                }, 2000);
            } catch (Exception e) {
            }

            adDisplayed = true;
        }
        // The counter is raised on every start, whether or not an ad was scheduled, so the modulo
        // test above advances one step per launch.
        editor.putInt("showInterstitial", showInterstitialCount  + 1).apply();

        mActionBarToolbar = (Toolbar) findViewById(R.id.toolBar1);
        floatingButtonMenu = (FloatingActionMenu) findViewById(R.id.menu_red);
        contacts = (FloatingActionButton) findViewById(R.id.contacts);
        analyser = (FloatingActionButton) findViewById(R.id.Analyser);
        dialer = (FloatingActionButton) findViewById(R.id.dialer);
        pdfPrint = (FloatingActionButton) findViewById(R.id.pdfPrint);

        // Each floating button first closes the floating menu with its animation, then acts 400 ms
        // later so the close animation can run before the next screen appears.
        pdfPrint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                floatingButtonMenu.toggle(true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            // Opens a store listing through the market scheme; when no app handles
                            // that scheme, the ActivityNotFoundException path opens the same
                            // listing as a web address.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.greenchills.superbackup")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.greenchills.superbackup")));
                        }
                    }
                }, 400);

            }
        });

        dialer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                floatingButtonMenu.toggle(true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent in_dialer = new Intent(CallLog_Date_S.this, DialerActivity.class);
                        startActivity(in_dialer);
                    }
                }, 400);

            }
        });

        contacts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                floatingButtonMenu.toggle(true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent in_contacts = new Intent(CallLog_Date_S.this, Contacts_Grid.class);
                        startActivity(in_contacts);
                    }
                }, 400);

            }
        });
        analyser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                floatingButtonMenu.toggle(true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        final Intent intent = new Intent(CallLog_Date_S.this, AnalysisGraph.class);
                        // This activity is finished before the graph screen starts, so back from
                        // the graph does not return here.
                        finish();
                        startActivity(intent);
                    }
                }, 400);

            }
        });

        show_moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the full history: showMore lifts the row limit to 10000 for this and
                // every later load, and the reload keeps the current filter.
                showMore = true;
                show_moreTextView.setVisibility(View.GONE);
                if (selectedState == 0) {
                    getCallLogData("null");
                } else if (selectedState == 1) {
                    getCallLogData("receivedCall");
                } else if (selectedState == 2) {
                    getCallLogData("dailedCall");
                } else if (selectedState == 3) {
                    getCallLogData("missedCall");
                }
            }

        });


        // Toolbar setup failures are swallowed, leaving the screen without a custom action bar
        // rather than stopping onCreate.
        try {
            mActionBarToolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            setSupportActionBar(mActionBarToolbar);
        } catch (Exception e) {

        }

        context = getApplicationContext();
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        // The application object is cast to GlobalVariables, replacing the instance created in the
        // field initializer, so the number cache and the contact-updated flag are shared with
        // other screens.
        globalVaribale = ((GlobalVariables) context);
        selectedState = 0;


        colorArray = getResources().getStringArray(R.array.colorRangeArray);
        TelephonyManager mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTM.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Reuses names and photos already looked up elsewhere in the app, so getCallLogData only
        // queries contacts for numbers not yet in this map.
        numberDetailsMultiMap_Local = globalVaribale.getNumberDetailsMultiMap_Global();

        expCallLogListView = (SwipeMenuExpandableListView) findViewById(R.id.callLog_CallLogDetailsExp);
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<CallLog_Detail_Pojo>>();
        dateDuration = new HashMap<String, Long>();

        // Placeholder adapter; getCallLogData builds and installs the one the list actually shows.
        expCallLogAdapter = new AppAdapter(getApplicationContext(), listDataHeader, listDataChild, dateDuration);
        // The info dialog appears until its OK button stores the preference; while it shows,
        // adDisplayed is set so no banner is requested on that start.
        if (sharedPreference.getString("callLog_info_analyser", null) == null) {
            adDisplayed = true;
            uperMenuAlert();
        } else {
            if (!adDisplayed) {
                requestForAds();
            }
        }


        expCallLogListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                alertBox(groupPosition, childPosition);
                return false;
            }
        });


        // On Android 6.0 and later without contacts permission the load is deferred to
        // onRequestPermissionsResult; getCallLogData repeats this check and also asks for call-log
        // access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(
                            new String[]{Manifest.permission.READ_CONTACTS},PERMISSIONS_REQUEST__READ_CONTACT);
            } else {
                getCallLogData("null");
            }
        }else{
            getCallLogData("null");
        }

        // Builds the swipe menus per row; group swipes are turned off in AppAdapter, so the child
        // menu from createMenu1 is the one users see.
        SwipeMenuExpandableCreator creator = new SwipeMenuExpandableCreator() {

            @Override
            public void createGroup(SwipeMenu menu) {
                switch (menu.getViewType()) {
                    case 0:
                        createMenu1(menu);
                        break;
                    case 1:
                        createMenu2(menu);
                        break;
                    case 2:
                        createMenu3(menu);
                        break;
                }
            }

            @Override
            public void createChild(SwipeMenu menu) {
                // Every child gets the delete-then-call menu, which fixes the indexes the
                // item-click listener below relies on: 0 delete, 1 call.
                createMenu1(menu);
            }

            // Item order is the index order reported to onMenuItemClick: the red delete item is
            // index 0 and the blue call item is index 1, each 90 dp wide.
            private void createMenu1(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                        0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.delete_swipe);
                // add to menu
                menu.addMenuItem(deleteItem);

                // create "call" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0x30, 0xB1,
                        0xF5)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set a icon
                openItem.setIcon(R.drawable.call_slide);
                // add to menu
                menu.addMenuItem(openItem);
            }

            private void createMenu2(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
                item1.setBackground(new ColorDrawable(Color.rgb(0xE5, 0xE0, 0x3F)));
                item1.setWidth(dp2px(90));
                menu.addMenuItem(item1);

                SwipeMenuItem item2 = new SwipeMenuItem(getApplicationContext());
                item2.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                item2.setWidth(dp2px(90));
                menu.addMenuItem(item2);

            }

            private void createMenu3(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
                item1.setBackground(new ColorDrawable(Color.rgb(0x30, 0xB1, 0xF5)));
                item1.setWidth(dp2px(90));
                menu.addMenuItem(item1);

                SwipeMenuItem item2 = new SwipeMenuItem(getApplicationContext());
                item2.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                item2.setIcon(R.drawable.ic_action_good);
                menu.addMenuItem(item2);


            }
        };
        // set creator
        expCallLogListView.setMenuCreator(creator);

        // listener for swipe menu item clicks
        expCallLogListView.setOnMenuItemClickListener(new SwipeMenuExpandableListView.OnMenuItemClickListenerForExpandable() {
            @Override
            public boolean onMenuItemClick(int groupPosition, int childPosition,
                                           SwipeMenu menu, int index) {

                // Resolves the swiped row through the current collections; getCallLogData replaces
                // them on each load, so positions refer to the latest data.
                CallLog_Detail_Pojo item = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
                switch (index) {
                    case 0:
                        deleteLogByIDGroup(groupPosition, childPosition);
                        break;
                    case 1:
                        makeCall(item.getPhoneNumber());
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Converts density-independent pixels to pixels for the display; for example 90 dp on a screen
     * with density 2.0 gives 180 px, truncated to int.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the write-log, read-log, phone-state and contacts request codes reload the list,
        // which asks for the next missing permission. Other request codes fall through with no
        // action.
        if(requestCode == PERMISSIONS_REQUEST_WRITE_CALL_LOG || requestCode == PERMISSIONS_REQUEST_READ_CALL_LOG || requestCode == PERMISSIONS_REQUEST__READ_PHONE_STATE
                || requestCode == PERMISSIONS_REQUEST__READ_CONTACT){

            // A missing first grant result makes grantResults[0] throw, and the catch then
            // attempts the load anyway, so getCallLogData's own checks decide what happens next.
            try{
                // Granting contacts access calls getCallLogData, which then asks for call-log
                // access if still missing; that second grant arrives here too and finally loads
                // the list.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getCallLogData("null");
                } else {
                    Toast.makeText(CallLog_Date_S.this, getResources().getString(R.string.permission_generic),Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){getCallLogData("null");
            }

        }

    }


    /**
     * One-time info dialog; only the OK button stores the flag, so dismissing it another way
     * leaves it to appear on the next start.
     */
    public void uperMenuAlert() {
        AlertDialog.Builder bld = new AlertDialog.Builder(this, R.style.AlertDialogStyleBlue);
        bld.setTitle(getResources().getString(R.string.calllogInfo));
        bld.setIcon(R.drawable.info);
        bld.setMessage(getResources().getString(R.string.calllogInfo_message));
        bld.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                // commit writes synchronously, so the flag is stored before the dialog closes.
                sharedPreference.edit().putString("callLog_info_analyser", "notNUll").commit();
            }
        });
        bld.show();
    }

    /**
     * Shows the action list for one call row; while the floating menu is open a tap only closes
     * it, so no dialog appears on that tap.
     */
    public void alertBox(final int groupPosition, final int childPosition) {
        if (floatingButtonMenu.isOpened()) {
            floatingButtonMenu.toggle(true);
        } else {
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
            final CallLog_Detail_Pojo item = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1);
            // The contact lookup decides whether entry 0 reads "add contact" or "view contact";
            // the click handler repeats the lookup to choose the matching intent.
            String contact_ID = getContactID(getApplicationContext(), item.getPhoneNumber());
            if (contact_ID == null) {
                arrayAdapter.add(getResources().getString(R.string.add_contact));
            } else {
                arrayAdapter.add(getResources().getString(R.string.view_contact));

            }
            // The remaining entries' order must match the which values in the click handler: 1
            // complete log, 2 dialer, 3 call, 4 SMS, 5 delete.
            arrayAdapter.add(getResources().getString(R.string.complete_log));
            arrayAdapter.add(getResources().getString(R.string.open_in_dialer));
            arrayAdapter.add(getResources().getString(R.string.make_call));
            arrayAdapter.add(getResources().getString(R.string.send_sms));
            arrayAdapter.add(getResources().getString(R.string.delete_log));

            alert.setTitle(item.getName());

            alert.setAdapter(arrayAdapter, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The row is re-read when the choice is made, using the positions captured
                    // when the dialog opened.
                    CallLog_Detail_Pojo item = listDataChild.get(listDataHeader.get(groupPosition))
                            .get(childPosition);

                    if (which == 0) {
                        // Marks contacts as possibly changed, so onResume clears the number cache
                        // and reloads names and photos after the contacts app returns.
                        globalVaribale.setContactUpdated(true);
                        Intent in_contact = new Intent(Intent.ACTION_VIEW);
                        String contact_ID = getContactID(getApplicationContext(), item.getPhoneNumber());
                        if (contact_ID != null) {
                            try {
                                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact_ID);
                                in_contact.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                in_contact.setData(uri);
                                startActivity(in_contact);
                            } catch (Exception e) {
                                // Intent.setType clears the data URI set above, so this retry
                                // opens the generic contact type without a specific contact.
                                in_contact.setType("vnd.android.cursor.item/contact");
                                startActivity(in_contact);
                            }
                        } else {
                            // No matching contact: opens the contacts insert screen with the
                            // call's number pre-filled as the phone field.
                            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                            try {
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE, item.getPhoneNumber());
                                startActivity(intent);
                            } catch (Exception e) {
                                intent.setType("vnd.android.cursor.item/contact");
                                startActivity(intent);
                            }
                        }
                    }

                    // The colour code travels with the number so ViewContactLog can reuse the
                    // avatar colour shown in this list.
                    if (which == 1) {
                        viewContact(item.getPhoneNumber(), item.getColorCode());
                    } else if (which == 2) {
                        try {
                            Intent inDial = new Intent(CallLog_Date_S.this, DialerActivity.class);
                            inDial.putExtra("number", item.getPhoneNumber());
                            startActivity(inDial);
                        } catch (Exception e) {

                        }
                    } else if (which == 3) {
                        makeCall(item.getPhoneNumber());
                    } else if (which == 4) {
                        sendSMS(item.getPhoneNumber());
                    } else if (which == 5) {
                        deleteLogByIDGroup(groupPosition, childPosition);
                    }
                }

            });


            alert.show();
        }
    }

    /**
     * Looks the number up through the PhoneLookup filter URI, which matches on phone number rather
     * than exact text, and returns the first match's contact _ID; it returns null when the query
     * gives no cursor, no rows, or the read throws.
     */
    public static String getContactID(Context context, String number) {
        ContentResolver cr = context.getContentResolver();
        // Uri.encode keeps characters such as '+' or '#' in the number from being taken as URI
        // syntax.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactID = null;
        try {
            if (cursor.moveToFirst()) {
                contactID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contactID;
    }

    /**
     * Opens the per-contact log screen; contactPhoneID is null for numbers with no contact, and
     * the raw number and colour are passed in either case.
     */
    public void viewContact(String incommingNumber, String color) {
        String contactPhoneID = getContactID(getApplicationContext(), incommingNumber);
        Intent in_viewContact = new Intent(getApplicationContext(), ViewContactLog.class);
        Bundle bundle = new Bundle();
        bundle.putString("contactPhoneID", contactPhoneID);
        bundle.putString("incommingNumber", incommingNumber);
        bundle.putString("color", color);
        in_viewContact.putExtras(bundle);
        startActivity(in_viewContact);
    }

    /**
     * Places a call directly with ACTION_CALL; on Android 6.0 and later without CALL_PHONE it only
     * requests the permission, and the call is not placed in this pass.
     */
    public void makeCall(String phoneNumber) {
        // Setting the static ring flag makes the next onResume reload the log after the call
        // screen returns, so the new call appears.
        ring = true;
        String uri = "tel:" + phoneNumber;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{Manifest.permission.CALL_PHONE},
                            PERMISSIONS_REQUEST_CALL_PHONE);

            } else {
                startActivity(intent);
            }
        }else{
            startActivity(intent);
        }
    }

    public void sendSMS(String phoneNumber) {
        openMessageMenu(phoneNumber);
    }

    /**
     * From KitKat on, the number goes in an "address" extra on a plain-text share intent, aimed at
     * the default SMS app when one is set; without a default the system picks a handler.
     */
    public void openMessageMenu(String phoneNumber) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);
                Intent smsIntent = new Intent(Intent.ACTION_SEND);
                smsIntent.setType("text/plain");
                smsIntent.putExtra("address", phoneNumber);
                if (defaultSmsPackageName != null) {
                    smsIntent.setPackage(defaultSmsPackageName);
                }
                startActivity(smsIntent);
                // This activity is finished after the SMS app opens, so returning does not land on
                // the call list.
                finish();
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setType("vnd.android-dir/mms-sms");
                i.putExtra("address", phoneNumber);
                startActivity(i);
            }
        } catch (Exception e) {
            // Any failure above, such as no activity for the share intent, falls back to the older
            // mms-sms view intent with the same address extra.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setType("vnd.android-dir/mms-sms");
            i.putExtra("address", phoneNumber);
            startActivity(i);
        }
    }

    /**
     * Drops the first three characters: "abcdef" gives "def" and "abc" gives ""; a text shorter
     * than three makes substring throw and is returned unchanged, and null falls into the catch
     * and is returned as null.
     */
    public String threeCharacterSubStringFunction(String text) {
        try {
            return text.substring(3);
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Deletes every call of one day: groupPos is the group index as a string, each row is deleted
     * from the provider with its result ignored, and then the in-memory list is emptied; the date
     * header stays and the method always returns true.
     */
    public Boolean deleteContactLogByDate(String groupPos) {

        List<CallLog_Detail_Pojo> itemList = listDataChild.get(listDataHeader.get(Integer.parseInt(groupPos)));
        int len = itemList.size();
        for (CallLog_Detail_Pojo log : itemList) {
            deleteContactLogByID(log.getLogID());

        }

        // Removes from the end, so earlier indexes stay valid while the list shrinks; the adapter
        // is notified after each removal.
        for (int i = len - 1; i >= 0; i--) {
            itemList.remove(i);
            expCallLogAdapter.notifyDataSetChanged();
        }

        return true;
    }

    /**
     * Deletes one call from the provider and, only when exactly one row was removed, updates the
     * day's list, header and total; any exception is printed and the adapter is refreshed anyway.
     */
    public void deleteLogByIDGroup(final int groupPosition, final int childPosition) {
        try {
            CallLog_Detail_Pojo item = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
            String timeString = item.getCallDuration();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            // throws when the stored duration is not in HH:mm:ss form
            Time.valueOf(timeString).getTime();
            sdf.parse(timeString);
            // A missing WRITE_CALL_LOG permission makes deleteContactLogByID return false after
            // requesting it, so the list is left unchanged until the user deletes again.
            if (deleteContactLogByID(item.getLogID())) {

                List<CallLog_Detail_Pojo> itemList = listDataChild.get(listDataHeader.get(groupPosition));
                int len = itemList.size();
                itemList.remove(childPosition);
                // if the item is only one
                String date = listDataHeader.get(groupPosition);
                // len is the size before removal, so len == 1 means the day is now empty: its
                // header is removed and its total set to 0, while listDataChild keeps an empty
                // list under that date.
                if (len == 1) {
                    listDataHeader.remove(groupPosition);
                    dateDuration.put(date, 0L);
                } else {

                    // The day's total is rebuilt by summing the remaining calls rather than
                    // subtracting; for example, remaining calls of 60 s and 30 s give 90.
                    Iterator<CallLog_Detail_Pojo> iterate = listDataChild.get(listDataHeader.get(groupPosition)).iterator();
                    Long totalTime = 0L;
                    while (iterate.hasNext()) {
                        CallLog_Detail_Pojo remainingLog = iterate.next();
                        totalTime = totalTime + remainingLog.getDuration();
                    }
                    dateDuration.remove(date);
                    dateDuration.put(date, totalTime);

                }


                expCallLogAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
            expCallLogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes the call-log row whose _ID matches and returns true only when exactly one row was
     * removed; on Android 6.0 and later without WRITE_CALL_LOG it requests the permission and
     * returns false.
     */
    public Boolean deleteContactLogByID(String callLogID) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.WRITE_CALL_LOG)
                    != PackageManager.PERMISSION_GRANTED) {

                // This request code is not one of those onRequestPermissionsResult reloads on, so
                // a grant here does not repeat the deletion.
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_CALL_LOG}, PERMISSIONS_REQUEST_DELETE_CALL_LOG);


            } else {
                int result = getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_ID = ?", new String[]{callLogID});
                if(result==1){
                    return true;
                }else{
                    return false;
                }
            }
        }else{
            int result = getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_ID = ?", new String[]{callLogID});
            if(result==1){
                return true;
            }else{
                return false;
            }
        }
        return false;


    }

    /**
     * Rebuilds the whole list from the call-log provider; filter is "null" for all calls, or
     * "missedCall", "dailedCall" or "receivedCall", and any other value loads all calls under the
     * generic title.
     */
    public void getCallLogData(String filter) {
        // Permissions are requested one at a time, contacts first, and the method returns after
        // each request; onRequestPermissionsResult calls back in, so loading resumes only once
        // both are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.READ_CONTACTS},PERMISSIONS_REQUEST__READ_CONTACT);
                return;

            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (checkSelfPermission(Manifest.permission.READ_CALL_LOG)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{Manifest.permission.READ_CALL_LOG},PERMISSIONS_REQUEST_READ_CALL_LOG);
                    return;
                }
            }
        }


        // The limit clause is appended to the sort order string, so the provider returns at most
        // 60 rows, or 10000 after show more.
        String loadByLimit = "";
        if (showMore) {
            loadByLimit = "Limit 10000";
        } else {
            loadByLimit = "Limit 60";
        }
        // Fresh collections are created on each load, so the new AppAdapter never shares lists
        // with the previous one, and the field references now point to the new data for the click
        // handlers.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<CallLog_Detail_Pojo>>();
        dateDuration = new HashMap<String, Long>();
        String strOrder = android.provider.CallLog.Calls.DATE + " DESC " + loadByLimit;
        int groupIndex = 0;
        String previousDate = null, dates = null;
        int colorCounter = 0;
        Cursor managedcursor = null;
        Uri calllogs = Uri.parse("content://call_log/calls");
        String whereClause = null;
        if (!filter.equalsIgnoreCase("null")) {
            if (filter.equalsIgnoreCase("missedCall")) {
                // Missed view includes types 3 and 5, CallLog.Calls.MISSED_TYPE and REJECTED_TYPE;
                // dialed uses 2 (OUTGOING_TYPE) and received uses 1 (INCOMING_TYPE).
                whereClause = android.provider.CallLog.Calls.TYPE + "= 3 OR " + android.provider.CallLog.Calls.TYPE + "= 5";
            } else if (filter.equalsIgnoreCase("dailedCall")) {
                whereClause = android.provider.CallLog.Calls.TYPE + "= 2 ";
            } else if (filter.equalsIgnoreCase("receivedCall")) {
                whereClause = android.provider.CallLog.Calls.TYPE + "= 1 ";
            }
        }

        if (filter.equalsIgnoreCase("missedCall")) {
            mActionBarToolbar.setTitle(R.string.missed);
        } else if (filter.equalsIgnoreCase("receivedCall")) {
            mActionBarToolbar.setTitle(R.string.received);
        } else if (filter.equalsIgnoreCase("dailedCall")) {
            mActionBarToolbar.setTitle(R.string.dialed);
        } else {
            mActionBarToolbar.setTitle(R.string.call_log);
        }


        try {
            // A null projection returns every column; rows come newest first, which the day
            // grouping below relies on, since each date's rows arrive together.
            managedcursor = getApplicationContext().getContentResolver().query(calllogs, null, whereClause, null, strOrder);
            while (managedcursor.moveToNext()) {
                CallLog_Detail_Pojo callLog_Detail_Pojo;
                String id = managedcursor.getString(managedcursor.getColumnIndex(CallLog.Calls._ID));
                String phNumber = managedcursor.getString(managedcursor.getColumnIndex(CallLog.Calls.NUMBER));
                String date = managedcursor.getString(managedcursor.getColumnIndex(android.provider.CallLog.Calls.DATE));
                // DATE holds epoch milliseconds; it is formatted twice in the default time zone,
                // once as the row's time-and-date label and once as the day key used for grouping.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd-MMM-yyyy", Locale.getDefault());
                String callTime = sdf.format(new Date(Long.parseLong(date)));
                sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                dates = sdf.format(new Date(Long.parseLong(date)));

                if (previousDate == null) {
                    previousDate = dates;
                }


                String callType = managedcursor.getString(managedcursor.getColumnIndex(android.provider.CallLog.Calls.TYPE));
                // Duration is in seconds; it is stored raw for totals and also as an HH:mm:ss
                // label.
                Long duration = Long.valueOf(managedcursor.getString(managedcursor.getColumnIndex(android.provider.CallLog.Calls.DURATION)));
                // Hours are not wrapped, minutes and seconds are taken modulo 60; for example,
                // 3725 s gives 1 h, 62 % 60 = 2 min and 3725 % 60 = 5 s, shown as "01:02:05".
                String callDuration = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        TimeUnit.SECONDS.toHours(duration),
                        TimeUnit.SECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.SECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
                callLog_Detail_Pojo = new CallLog_Detail_Pojo();


                callLog_Detail_Pojo.setLogType(Integer.parseInt(callType));

                Boolean available = false;
                List<String> contactDetails = new ArrayList<>();
                String uniqueKey = "";
                // A cached entry supplies the name as get(0) and the photo URI as get(1); only a
                // missing or empty entry triggers a contacts query.
                if (numberDetailsMultiMap_Local.containsKey(phNumber)) {
                    contactDetails = (List<String>) numberDetailsMultiMap_Local.get(phNumber);
                    if (contactDetails.size() > 0) {
                        available = true;
                        uniqueKey = contactDetails.get(0);
                        callLog_Detail_Pojo.setName(contactDetails.get(0));
                        callLog_Detail_Pojo.setContactImageUri(contactDetails.get(1));
                    }
                }

                // Unknown numbers are looked up in contacts; with no match the number itself
                // becomes the name, and the result is cached for later rows and later loads.
                if (!available) {
                    contactDetails = getContactNameFromNumberTemp(phNumber);
                    uniqueKey = contactDetails.get(0);
                    callLog_Detail_Pojo.setName(contactDetails.get(0));
                    callLog_Detail_Pojo.setContactImageUri(contactDetails.get(1));

                    // Name first, then URI, so get(0) and get(1) return them in that order on
                    // later hits; a null URI is stored as a value too.
                    numberDetailsMultiMap_Local.put(phNumber, contactDetails.get(0));
                    numberDetailsMultiMap_Local.put(phNumber, contactDetails.get(1));
                }

                callLog_Detail_Pojo.setDuration(duration);
                callLog_Detail_Pojo.setPhoneNumber(phNumber);
                callLog_Detail_Pojo.setLogID(id);
                callLog_Detail_Pojo.setTime(callTime);
                callLog_Detail_Pojo.setCallDuration(callDuration);
                String colorCode = null;
                try {
                    // Colours are keyed by name, so all calls from one contact share a colour; a
                    // new key takes the next entry of colorArray.
                    colorCode = contactColor.get(uniqueKey);
                    if (colorCode != null) {
                        callLog_Detail_Pojo.setColorCode(colorCode);
                    } else {
                        // The counter restarts at 0 on every load and wraps after index 34, so
                        // only the first 35 entries of colorArray are used.
                        if (colorCounter == 35) {
                            colorCounter = 0;
                        }
                        colorCode = colorArray[colorCounter];
                        contactColor.put(uniqueKey, colorCode);
                        callLog_Detail_Pojo.setColorCode(colorArray[colorCounter]);

                        colorCounter++;
                    }
                } catch (Exception e) {

                    System.out.print("");
                }

                // a new day closes the group of the previous day
                if (!dates.equalsIgnoreCase(previousDate)) {

                    // On a date change the finished group is filed under previousDate; the header
                    // at groupIndex is that same date, and the new day's total starts with this
                    // row's duration.
                    listDataHeader.add(previousDate);
                    dateDuration.put(dates, duration);
                    listDataChild.put(listDataHeader.get(groupIndex), callLog_Detail_PojoList_Child);
                    previousDate = dates;
                    groupIndex++;
                    callLog_Detail_PojoList_Child = new ArrayList<CallLog_Detail_Pojo>();
                    callLog_Detail_PojoList_Child.add(callLog_Detail_Pojo);

                } else {
                    // Same day as the previous row: the row joins the current list and its seconds
                    // are added to the day's total, which starts from 0 for the first row of a
                    // load.
                    callLog_Detail_PojoList_Child.add(callLog_Detail_Pojo);
                    Long presentTotalDuration = dateDuration.get(dates);
                    if (presentTotalDuration == null) presentTotalDuration = 0L;
                    Long total = presentTotalDuration + duration;
                    dateDuration.put(dates, total);

                }
            }

        } catch (Exception ex) {
            // a failing row ends the scan; the rows read so far are kept
            System.out.println("");
        } finally {
            if (managedcursor != null && !managedcursor.isClosed()) {
                managedcursor.close();
            }
        }

        // The last day is still open when the loop ends, so it is filed here; for example, rows on
        // day A of 60 s and 30 s then day B of 10 s give A with two calls totalling 90 and B with
        // one call of 10.
        if (callLog_Detail_PojoList_Child.size() > 0) {
            listDataHeader.add(dates);
            listDataChild.put(listDataHeader.get(groupIndex), callLog_Detail_PojoList_Child);
            callLog_Detail_PojoList_Child = new ArrayList<CallLog_Detail_Pojo>();
        }

        // A new adapter is bound to the rebuilt collections; the previous adapter still points at
        // the old ones.
        expCallLogAdapter = new AppAdapter(CallLog_Date_S.this, listDataHeader, listDataChild, dateDuration);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                expCallLogListView.setAdapter(expCallLogAdapter);
                expCallLogAdapter.notifyDataSetChanged();
                // Every day group is expanded so all calls are visible without tapping headers.
                for (int i = 0; i < expCallLogAdapter.getGroupCount(); i++) {
                    expCallLogListView.expandGroup(i);
                }
                // Stores the cache back on the application object, so other screens and later
                // loads reuse the names and photos resolved here.
                globalVaribale.setNumberDetailsMultiMap_Global(numberDetailsMultiMap_Local);
            }
        });
    }

    /**
     * Sets the static ring flag on every call-state callback, whichever state arrives; onResume
     * uses it to reload the log after calls.
     */
    class TeleListener extends PhoneStateListener {

        @Override

        public void onCallStateChanged(int state, String incomingNumber) {

            super.onCallStateChanged(state, incomingNumber);

            ring = true;

            switch (state) {

                case TelephonyManager.CALL_STATE_IDLE:

                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callReceived = true;
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    ring = true;
                    break;

            }
        }
    }

    /**
     * Static, so the flags are shared by every instance of this activity in the process; makeCall
     * and TeleListener set ring, and onResume clears it after reloading.
     */
    private static boolean ring = false, callReceived = false;

    /**
     * Loads the banner in the layout while keeping it hidden; it is shown only when onAdLoaded
     * fires, so a failed load leaves no empty banner space.
     */
    private void requestForAds() {

        final AdView mAdView = (AdView) findViewById(R.id.add_callLogAd);
        mAdView.setVisibility(View.GONE);
        adDisplayed = true;
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int error) {
            }

            @Override
            public void onAdLeftApplication() {
                // Called when an ad leaves the app (like when the user clicks
                // on an ad).
            }

            @Override
            public void onAdOpened() {
                // Called when an ad opens an overlay that covers the screen.
            }

            @Override
            public void onAdLoaded() {

                try {
                    if (mAdView.getVisibility() == View.GONE) {
                        mAdView.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {

                }

            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Returns [display name, photo URI], the URI null when the contact has no photo; with no
     * cursor or no matching row it returns [number, null], so callers can use get(0) as a label
     * either way.
     */
    public List<String> getContactNameFromNumberTemp(String number) {
        List<String> contactDetails = new ArrayList<String>();
        ContentResolver cr = getApplicationContext().getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);
        if (cursor == null) {
            contactDetails.add(number);
            contactDetails.add(null);
            return contactDetails;
        }
        String name = "";
        String image_uri = "";
        try {
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                contactDetails.add(name);
                image_uri = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.PHOTO_URI));
                if (image_uri != null) {
                    contactDetails.add(image_uri);
                } else {
                    contactDetails.add(null);

                }
            } else {
                contactDetails.add(number);
                contactDetails.add(null);

            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contactDetails;
    }

    /**
     * Reloads when a call may have happened or contacts were edited, using the filter that matches
     * selectedState.
     */
    @Override
    public void onResume() {
        super.onResume();
        ringCheck = false;
        if (ring) {
            // The reload waits 500 ms after resume; ring is cleared only after it runs, so a
            // second resume within that window schedules another reload.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ringCheck = true;
                    expCallLogAdapter.notifyDataSetInvalidated();
                    if (selectedState == 0) {
                        getCallLogData("null");
                    } else if (selectedState == 1) {
                        getCallLogData("receivedCall");
                    } else if (selectedState == 2) {
                        getCallLogData("dailedCall");
                    } else if (selectedState == 3) {
                        getCallLogData("missedCall");
                    }
                    ring = false;
                }
            }, 500);
        }

        // ringCheck was just set to false above and the delayed task has not run yet, so this
        // contact-updated check runs on every resume.
        if (!ringCheck) {
            if (globalVaribale.getContactUpdated() == null) {

            } else {
                // getContactUpdated can return null, which the branch above tests first; only true
                // triggers the cache clear and reload, and the flag is reset so it happens once
                // per edit.
                if (globalVaribale.getContactUpdated()) {
                    globalVaribale.setContactUpdated(false);
                    // Names and photos may have changed, so they are looked up again.
                    numberDetailsMultiMap_Local.clear();
                    if (selectedState == 0) {
                        getCallLogData("null");
                    } else if (selectedState == 1) {
                        getCallLogData("receivedCall");
                    } else if (selectedState == 2) {
                        getCallLogData("dailedCall");
                    } else if (selectedState == 3) {
                        getCallLogData("missedCall");
                    }

                    ringCheck = false;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calllog_menu, menu);
        // Kept for setIconSelection, which changes the filter icons on this menu and so needs it
        // to be set first.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the floating menu is open, a toolbar tap only closes it and is passed to the
        // superclass; the item's action does not run.
        if (floatingButtonMenu.isOpened()) {
            floatingButtonMenu.toggle(true);
            return super.onOptionsItemSelected(item);

        } else {
            switch (item.getItemId()) {

                case R.id.receivedCallLog:
                    // Choosing the filter already shown does nothing; otherwise the icons are
                    // updated and the list reloads with that filter.
                    if (selectedState != 1) {
                        selectedState = 1;
                        setIconSelection(selectedState);
                        getCallLogData("receivedCall");
                    }
                    return true;

                case R.id.dialedCallLog:
                    if (selectedState != 2) {
                        selectedState = 2;
                        setIconSelection(selectedState);
                        getCallLogData("dailedCall");
                    }
                    return true;

                case R.id.completeLog:
                    if (selectedState != 0) {
                        selectedState = 0;
                        setIconSelection(selectedState);
                        getCallLogData("null");
                    }
                    return true;

                case R.id.missedCallLog:
                    if (selectedState != 3) {
                        selectedState = 3;
                        setIconSelection(selectedState);
                        getCallLogData("missedCall");
                    }
                    return true;

                // Shares the app's store listing address as plain text through the system chooser.
                case R.id.share_preferences:
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.belrofen.callloganalyser");
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_via)));
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * The chosen item shows its selected drawable, the others their default or unselected one.
     */
    public void setIconSelection(int selectedIcon) {
        // Sets all four filter icons each time, so exactly one shows its selected form: 0 complete
        // log, 1 received, 2 dialed, 3 missed.
        for (int i = 0; i <= 3; i++) {

            if (i == 0) {
                if (i == selectedIcon) {
                    menu.findItem(R.id.completeLog).setIcon(R.drawable.call_log_selected_menu);
                } else {
                    menu.findItem(R.id.completeLog).setIcon(R.drawable.call_log_selected_menu_un);
                }
            } else if (i == 1) {
                if (i == selectedIcon) {
                    menu.findItem(R.id.receivedCallLog).setIcon(R.drawable.sym_call_incoming_selected);
                } else {
                    menu.findItem(R.id.receivedCallLog).setIcon(R.drawable.sym_call_incoming_default);
                }
            } else if (i == 2) {

                if (i == selectedIcon) {
                    menu.findItem(R.id.dialedCallLog).setIcon(R.drawable.sym_call_outgoing_selected);
                } else {
                    menu.findItem(R.id.dialedCallLog).setIcon(R.drawable.sym_call_outgoing_default);
                }
            } else if (i == 3) {
                if (i == selectedIcon) {
                    menu.findItem(R.id.missedCallLog).setIcon(R.drawable.sym_call_missed_selected);
                } else {
                    menu.findItem(R.id.missedCallLog).setIcon(R.drawable.sym_call_missed_default_menu);
                }
            }
        }
    }


    /**
     * Adapter for the swipe-enabled expandable list: groups are the date keys and children the
     * call rows, both read from the maps passed in, which getCallLogData and the delete methods
     * change in place.
     */
    class AppAdapter extends BaseSwipeMenuExpandableListAdapter {
        private Context _context;
        private List<String> _listDataHeader; // header titles
        // child data in format of header title, child title
        private HashMap<String, List<CallLog_Detail_Pojo>> _listDataChild_CallLog;
        /**
         * Date key to total seconds; the header shows it as HH:mm:ss, and an empty string when the
         * key is missing.
         */
        private HashMap<String, Long> dateDuration;

        public AppAdapter(Context context, List<String> listDataHeader,
                          HashMap<String, List<CallLog_Detail_Pojo>> listChildData, HashMap<String, Long> dateDuration) {
            this._context = context;
            this._listDataHeader = listDataHeader;
            this._listDataChild_CallLog = listChildData;
            this.dateDuration = dateDuration;
        }

        @Override
        public int getGroupTypeCount() {
            // One group view type and one child view type, so every header and row view can be
            // recycled for any other.
            return 1;
        }

        // group type, below getGroupTypeCount(); the list numbers child types after the group types
        @Override
        public int getGroupType(int groupPosition) {
            return 0;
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
         * Children can be swiped and groups cannot, so date headers never open a swipe menu.
         */
        @Override
        public boolean isChildSwipable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean isGroupSwipable(int groupPosition) {
            return false;
        }


        @Override
        public int getChildTypeCount() {
            return 1;
        }


        public int getGroupCount() {
            return this._listDataHeader.size();
        }

        /**
         * Looks up the day's list by its date key; every header needs a list in the child map,
         * which getCallLogData's grouping ensures.
         */
        public int getChildrenCount(int groupPosition) {

            return this._listDataChild_CallLog.get(this._listDataHeader.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this._listDataHeader.get(groupPosition);

        }

        /**
         * View holder for a date header; it attaches itself as the view's tag so recycled views
         * skip the lookup.
         */
        class CallLogs_Header {
            TextView headertitle;

            public CallLogs_Header(View view) {
                this.headertitle = (TextView) view.findViewById(R.id.calllog_callLogHeader);
                view.setTag(this);
            }
        }

        /**
         * View holder for a call row, caching the row's text and image views; it too is stored as
         * the view's tag.
         */
        class CallLogs_Child {
            TextView phoneNumber;
            TextView callLogID;
            ImageView contactImage;
            ImageView callLogType;
            TextView contactName;
            TextView callDuration;
            TextView time;

            public CallLogs_Child(View view) {
                this.callLogType = (ImageView) view.findViewById(R.id.calllog_missed_received_dialed__logTypeImage);
                this.contactImage = (ImageView) view.findViewById(R.id.calllog_missed_received_dialed_contactImage);
                this.callLogID = (TextView) view.findViewById(R.id.calllog_missed_received_dialed__callLogID);
                this.contactName = (TextView) view.findViewById(R.id.calllog_missed_received_dialed_ContactName);
                this.callDuration = (TextView) view.findViewById(R.id.calllog_missed_received_dialed__Duration);
                this.phoneNumber = (TextView) view.findViewById(R.id.calllog_missed_received_dialed__PhoneNumber);
                this.time = (TextView) view.findViewById(R.id.calllog_missed_received_dialed__logTime);
                view.setTag(this);
            }
        }

        /**
         * Apart from returning the row, this toggles the show-more link: with 10 groups, reading
         * group 6 gives 10 <= 10 and shows it, while group 5 gives 10 <= 9 and hides it.
         */
        public Object getChild(int groupPosition, int childPosition) {

            // offer "show more" once the list is scrolled near its last groups
            if (!showMore && _listDataHeader.size() <= groupPosition + 4) {
                show_moreTextView.setVisibility(View.VISIBLE);
            } else {
                show_moreTextView.setVisibility(View.GONE);
            }
            return this._listDataChild_CallLog.get(this._listDataHeader.get(groupPosition)).get(childPosition);
        }

        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }


        /**
         * Builds or recycles a header; the returned wrapper tells the swipe list whether
         * convertView was reused, true when one was passed in.
         */
        @Override
        public ContentViewWrapper getGroupViewAndReUsable(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {


            String headerTitle = (String) getGroup(groupPosition);
            int contactCount = getChildrenCount(groupPosition);

            CallLogs_Header callLogs_Header;
            boolean reusable;
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) _context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.calllog_header, null);
                callLogs_Header = new CallLogs_Header(convertView);
                convertView.setTag(callLogs_Header);
                reusable = false;
            } else {
                reusable = true;
            }

            callLogs_Header = (CallLogs_Header) convertView.getTag();
            callLogs_Header.headertitle.setBackgroundResource(R.drawable.drawable_blue);
            Long totalDuration = 0L;
            String totalTime;
            try {
                // A date with no total gives null, and unboxing it in the time format throws; the
                // catch then shows an empty time instead.
                totalDuration = dateDuration.get(headerTitle);
                totalTime = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        TimeUnit.SECONDS.toHours(totalDuration),
                        TimeUnit.SECONDS.toMinutes(totalDuration) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.SECONDS.toSeconds(totalDuration) % TimeUnit.MINUTES.toSeconds(1));
            } catch (Exception e) {

                totalDuration = 0L;
                totalTime = "";
            }

            // Header text reads as the date, the total in brackets, then the call count, for
            // example "dd-MMM-yyyy ( 00:12:30 ) - 4" for a day of four calls.
            callLogs_Header.headertitle.setText(headerTitle + " ( " + totalTime + " ) - " + contactCount);
            return new ContentViewWrapper(convertView, reusable);

        }

        @Override
        public ContentViewWrapper getChildViewAndReUsable(int groupPosition, int childPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // getChild is used here for the row, so rendering a row also updates the show-more
            // link visibility.
            CallLog_Detail_Pojo item = (CallLog_Detail_Pojo) getChild(groupPosition, childPosition);


            CallLogs_Child callLogs_Child;
            boolean reusable;
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) _context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.calllog_child, null);
                callLogs_Child = new CallLogs_Child(convertView);
                convertView.setTag(callLogs_Child);
                reusable = false;
            } else {
                reusable = true;
            }
            callLogs_Child = (CallLogs_Child) convertView.getTag();
            // A recycled view whose tag is not a holder gets a new holder built from its own child
            // views.
            if (callLogs_Child == null) {
                callLogs_Child = new CallLogs_Child(convertView);
            }
            // Only types 3, 1, 2 and 5, missed, incoming, outgoing and rejected, set an icon here;
            // any other type sets no icon.
            if (item.getLogType() == CallLog.Calls.MISSED_TYPE) {
                callLogs_Child.callLogType.setImageResource(R.drawable.sym_call_missed_default);
            }
            if (item.getLogType() == CallLog.Calls.INCOMING_TYPE) {
                callLogs_Child.callLogType.setImageResource(R.drawable.sym_call_incoming_default);
            }
            if (item.getLogType() == CallLog.Calls.OUTGOING_TYPE) {
                callLogs_Child.callLogType.setImageResource(R.drawable.sym_call_outgoing_default);
            }

            if (item.getLogType() == CallLog.Calls.REJECTED_TYPE) {
                callLogs_Child.callLogType.setImageResource(R.drawable.rejected_call);
            }


            callLogs_Child.contactName.setText(String.valueOf(item.getName()));
            callLogs_Child.time.setText(String.valueOf(item.getTime()));

            callLogs_Child.callDuration.setText(item.getCallDuration());

            callLogs_Child.phoneNumber.setText(item.getPhoneNumber());
            callLogs_Child.callLogID.setText(item.getLogID());
            // With a photo URI, Picasso loads it through CircleTransform and shows the default
            // avatar until it arrives.
            if (item.getContactImageUri() != null) {
                Picasso.with(_context).load(item.getContactImageUri()).placeholder(R.drawable.default_avatar_contact_icon_1)
                        .transform(new CircleTransform()).into(callLogs_Child.contactImage);

            } else {
                String nameTextDrawable = "";
                // Without a photo, the avatar is a round letter tile using the first character of
                // the name, upper-cased, on the row's colour; an empty name gives a blank tile.
                if (item.getName().length() > 0) {
                    nameTextDrawable = String.valueOf(item.getName().charAt(0));
                } else {
                    nameTextDrawable = "";
                }
                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(nameTextDrawable.toUpperCase(), Color.parseColor(item.getColorCode()));
                callLogs_Child.contactImage.setImageDrawable(drawable);
            }
            return new ContentViewWrapper(convertView, reusable);
        }

    }


    /**
     * Runs getCallLogData for the unfiltered log on a background thread and dismisses the progress
     * dialog, if one is showing, when it finishes.
     */
    private class CallLogGenerator extends AsyncTask<Void, Void, Void> {
        private Context mContext;

        public CallLogGenerator(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {

            getCallLogData("null");


            return null;
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * The dialog is also cleared, so a later call sees null and skips dismissing it again.
         */
        protected void onPostExecute(Void result) {
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }

        }


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // onCreate registered the call-state listener.
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }


    /**
     * Creates and loads an interstitial and shows it as soon as it reports loaded; the listener is
     * attached after loadAd is called.
     */
    private void showFullScreenAdd() {

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getString(R.string.app_Interstitial));
        AdRequest ar = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(ar);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });

    }

    /**
     * Shows the interstitial only when it has finished loading; otherwise it does nothing.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {

        }
    }



}
