/*
 * Shows the device call log as an expandable list grouped by calendar day, newest first, with each
 * day header showing that day's summed talk time and number of calls. getCallLogData queries the
 * call-log provider with an optional type filter and resolves names and photos through a multimap
 * cache held in the GlobalVariables application object. It fills the three parallel collections
 * listDataHeader, listDataChild and dateDuration, then binds them to a new AppAdapter. Swipe
 * buttons and the tap dialog address entries by group and child position in those same
 * collections, so the delete methods edit them in place. onResume reloads with the filter in
 * selectedState after phone activity or a contact change.
 */
package com.belrofen.callloganalyser;

import android.Manifest;
import android.app.ProgressDialog;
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
import com.google.android.gms.ads.AdRequest;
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
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CallLog_Date_S_original extends AppCompatActivity {
    /**
     * Request codes for requestPermissions; onRequestPermissionsResult reloads the log for codes 1
     * to 4 but has no branch for PERMISSIONS_REQUEST_CALL_PHONE.
     */
    private static final int PERMISSIONS_REQUEST__READ_CONTACT = 2;
    private static final int PERMISSIONS_REQUEST_READ_CALL_LOG = 1;
    private static final int PERMISSIONS_REQUEST_WRITE_CALL_LOG = 3;
    private static final int PERMISSIONS_REQUEST__READ_PHONE_STATE = 4;
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 6;
    /**
     * Static, so the values outlive any one activity instance; ring is set by makeCall and by
     * every call-state change, and the delayed reload in onResume sets it back to false, while
     * callReceived is set when the line goes off-hook.
     */
    static boolean ring, callReceived;
    SharedPreferences sharedPreference;
    ProgressDialog pDialog;
    Context context;
    Menu menu;
    /**
     * Working list for the day group that getCallLogData is filling; once a group is stored in
     * listDataChild this field gets a new list, so a stored list is never appended to by the next
     * day.
     */
    List<CallLog_Detail_Pojo> callLog_Detail_PojoList_Child = new ArrayList<>();
    int themeType = 0;
    /**
     * onResume sets this to false on entry and its delayed reload sets it to true.
     */
    Boolean ringCheck = false;
    /**
     * Current filter: 0 all calls, 1 received, 2 dialed, 3 missed; onResume and
     * onOptionsItemSelected turn it into the string passed to getCallLogData, and setIconSelection
     * highlights the matching menu icon.
     */
    int selectedState = 0;
    /**
     * listDataHeader holds day strings in display order, listDataChild maps each day to its calls,
     * and dateDuration maps each day to summed seconds; getCallLogData replaces all three, while
     * the delete methods change them in place.
     */
    HashMap<String, List<CallLog_Detail_Pojo>> listDataChild;
    List<String> listDataHeader;
    HashMap<String, Long> dateDuration;
    InterstitialAd mInterstitialAd;
    //NumberDetailsMultiMap------------------------------------------------------------------------>
    Multimap<String, String> numberDetailsMultiMap_Local = ArrayListMultimap.create();
    /**
     * Colour strings from a resource array, indexed by a counter in getCallLogData that wraps
     * after 35 entries.
     */
    private String[] colorArray;
    /**
     * Display name to colour string; it is not cleared between reloads, so a name keeps the colour
     * it got first for the life of the activity.
     */
    HashMap<String, String> contactColor = new HashMap<>();
    private Toolbar mActionBarToolbar;
    private FloatingActionMenu floatingButtonMenu;
    private FloatingActionButton pdfPrint, dialer, contacts, analyser;
    private SwipeMenuExpandableListView expCallLogListView;
    private AppAdapter expCallLogAdapter;
    /**
     * onCreate replaces this instance with the application context cast to GlobalVariables, and
     * every later use goes through that object.
     */
    private GlobalVariables globalVaribale = new GlobalVariables();
    /**
     * Prevents the banner request when an interstitial is scheduled or the info dialog is shown on
     * this launch.
     */
    private boolean adDisplayed = false;
    /**
     * A single final instance, so onDestroy can unregister the same listener object that onCreate
     * registered.
     */
    private final TeleListener callStateListener = new TeleListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        // Counts onCreate calls across launches in default shared preferences; the value read here
        // decides whether an interstitial is scheduled.
        int totalShowInterstitialCount= sharedPreference.getInt("showInterstitial", 0);
        SharedPreferences.Editor intertitialEditor = sharedPreference.edit();
        // The counter is read before it is incremented below, so the interstitial is scheduled
        // when the stored count is 5, 10, 15 and so on. The first launch reads 0, so the sixth,
        // eleventh and later such launches show it.
        if (totalShowInterstitialCount % 5 == 0&&totalShowInterstitialCount>4) {
            // Posting to the main looper delays the interstitial request by 2000 ms; any exception
            // while posting is swallowed and adDisplayed is still set.
            try {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                showFullScreenAdd();
                            }
                        },
                        2000);
            } catch (Exception e) {

            }
            // Set whenever an interstitial is scheduled, so the banner branch further down is
            // skipped on this launch.
            adDisplayed=true;
        }
        // apply writes the incremented count asynchronously; the count rises on every onCreate,
        // including recreations of the activity.
        intertitialEditor.putInt("showInterstitial", totalShowInterstitialCount + 1).apply();

        setContentView(R.layout.calllog_calllog_expendable_s);
        mActionBarToolbar = (Toolbar) findViewById(R.id.toolBar1);
        floatingButtonMenu = (FloatingActionMenu) findViewById(R.id.menu_red);
        contacts = (FloatingActionButton) findViewById(R.id.contacts);
        analyser = (FloatingActionButton) findViewById(R.id.Analyser);
        dialer = (FloatingActionButton) findViewById(R.id.dialer);
        // Each floating button first closes the menu with animation, then starts its screen 400 ms
        // later so the menu has closed before the new screen appears.
        dialer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                floatingButtonMenu.toggle(true);

                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mIntent = new Intent(CallLog_Date_S_original.this, DialerActivity.class);
                        startActivity(mIntent);
                    }
                }, 400);


            }
        });
        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                floatingButtonMenu.toggle(true);

                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mIntent = new Intent(CallLog_Date_S_original.this, Contacts_Grid.class);
                        startActivity(mIntent);
                    }
                }, 400);
            }
        });
        analyser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatingButtonMenu.toggle(true);

                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mIntent = new Intent(CallLog_Date_S_original.this, AnalysisGraph.class);
                        // Unlike the dialer and contacts buttons, this one finishes this activity
                        // before opening the analysis screen, so pressing back there does not come
                        // back to this list.
                        finish();
                        startActivity(mIntent);
                    }
                }, 400);
            }
        });
        try {
            mActionBarToolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            setSupportActionBar(mActionBarToolbar);
        } catch (Exception e) {

        }

        // context is the application context, used by the adapter and by the contact lookups
        // further down.
        context = getApplicationContext();
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        // This cast needs GlobalVariables to be the app's Application class; otherwise it throws
        // ClassCastException and onCreate stops here.
        globalVaribale = (GlobalVariables) context;
        selectedState = 0;


        colorArray = getResources().getStringArray(R.array.colorRangeArray);

        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The listener keeps updating the static flags for as long as it is registered, until
        // onDestroy.
        telephony.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // The local cache starts as the shared one from the application object, so names resolved
        // on another screen need no new lookup here.
        numberDetailsMultiMap_Local = globalVaribale.getNumberDetailsMultiMap_Global();


        expCallLogListView = (SwipeMenuExpandableListView) findViewById(R.id.callLog_CallLogDetailsExp);

        // Empty collections and an adapter are created so expCallLogAdapter is non-null before the
        // first load; getCallLogData later replaces the collections and the adapter with new ones.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        dateDuration = new HashMap<>();
        expCallLogAdapter = new AppAdapter(getApplicationContext(), listDataHeader, listDataChild, dateDuration);


        // On the first launch the info dialog is shown and the banner is skipped; once its OK
        // button has stored the flag, later launches request the banner unless an interstitial was
        // scheduled above.
        if (sharedPreference.getString("callLog_info_analyser", null) == null) {
            adDisplayed = true;
            uperMenuAlert();
        } else {
            if (adDisplayed == false) {
                requestForAds();
            }
        }

        expCallLogListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // alertBox looks up the entry by the group and child positions the list reports.
                alertBox(groupPosition, childPosition);

                // Returning false leaves the click unconsumed for the list view.
                return false;
            }
        });

        // Without contacts permission the load waits for onRequestPermissionsResult;
        // getCallLogData itself asks for the call-log permission next if that one is also missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST__READ_CONTACT);
        } else {

            // The string "null" is the value getCallLogData treats as no type filter.
            getCallLogData("null");

        }

        // Builds the swipe buttons; child rows always get createMenu1, whose button order sets the
        // index that onMenuItemClick switches on.
        SwipeMenuExpandableCreator creator = new SwipeMenuExpandableCreator() {

            @Override
            public void createGroup(SwipeMenu menu) {

                // getGroupType in AppAdapter always returns 0, so groups from this adapter only
                // match case 0.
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
                // Every child row gets the same two buttons: index 0 delete and index 1 call.
                createMenu1(menu);
            }

            // Two buttons of 90 dp each, delete icon first and call icon second; swapping them
            // would swap the actions in the click listener below.
            private void createMenu1(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(
                        getApplicationContext());
                item1.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                item1.setWidth(dp2px(90));
                item1.setIcon(R.drawable.delete_swipe);
                menu.addMenuItem(item1);
                SwipeMenuItem item2 = new SwipeMenuItem(
                        getApplicationContext());
                item2.setBackground(new ColorDrawable(Color.rgb(0x30, 0xB1,
                        0xF5)));
                item2.setWidth(dp2px(90));
                item2.setIcon(R.drawable.call_slide);
                menu.addMenuItem(item2);
            }

            // Two 90 dp buttons with fixed background colours and no icons.
            private void createMenu2(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(
                        getApplicationContext());
                item1.setBackground(new ColorDrawable(Color.rgb(0xE5,
                        0xE0, 0x3F)));
                item1.setWidth(dp2px(90));
                menu.addMenuItem(item1);
                SwipeMenuItem item2 = new SwipeMenuItem(
                        getApplicationContext());
                item2.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                item2.setWidth(dp2px(90));
                menu.addMenuItem(item2);
            }

            // The first button is 90 dp wide; the second has an icon and no width set.
            private void createMenu3(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(
                        getApplicationContext());
                item1.setBackground(new ColorDrawable(Color.rgb(0x30, 0xB1,
                        0xF5)));
                item1.setWidth(dp2px(90));
                menu.addMenuItem(item1);
                SwipeMenuItem item2 = new SwipeMenuItem(
                        getApplicationContext());
                item2.setBackground(new ColorDrawable(Color.rgb(0xC9,
                        0xC9, 0xCE)));
                item2.setIcon(R.drawable.ic_action_good);
                menu.addMenuItem(item2);
            }

        };
        // set creator
        expCallLogListView.setMenuCreator(creator);

        // Handles taps on swipe buttons for child rows: index 0 deletes the entry, index 1 calls
        // its number.
        expCallLogListView
                .setOnMenuItemClickListener(new SwipeMenuExpandableListView.OnMenuItemClickListenerForExpandable() {

                    @Override
                    public boolean onMenuItemClick(int groupPosition,
                                                   int childPosition, SwipeMenu menu, int index) {

                        // Read before the switch, so the toast below still has the entry after a
                        // delete has removed it from the list.
                        CallLog_Detail_Pojo selectedCallLogPojo = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
                        switch (index) {
                            case 0:

                                deleteLogByIDGroup(groupPosition, childPosition);

                                break;
                            case 1:

                                makeCall(selectedCallLogPojo.getPhoneNumber());
                                break;
                        }
                        // Shown for every button index, and it shows the call's raw duration in
                        // seconds.
                        Toast.makeText(
                                CallLog_Date_S_original.this,
                                selectedCallLogPojo.getDuration().toString(),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                });


    }


    /**
     * Converts density-independent pixels to whole pixels for this screen; for example 90 dp at
     * density 2.0 gives 180, and fractional results are truncated by the cast.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Any grant reloads the unfiltered log, and getCallLogData then asks for the next missing
     * permission, so contacts and call log are requested one after the other; a denial only shows
     * a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_WRITE_CALL_LOG || requestCode == PERMISSIONS_REQUEST_READ_CALL_LOG || requestCode == PERMISSIONS_REQUEST__READ_PHONE_STATE
                || requestCode == PERMISSIONS_REQUEST__READ_CONTACT) {
            try {
                // An empty grantResults makes this index throw, and the catch then calls
                // getCallLogData, which asks again for whatever is still missing.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getCallLogData("null");
                } else {
                    Toast.makeText(this, getResources().getString(R.string.permission_generic), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                getCallLogData("null");
            }
        }
    }

    /**
     * Info dialog shown while the preference flag is absent; only the OK button stores the flag,
     * so closing the dialog another way shows it again on the next onCreate.
     */
    public void uperMenuAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyleBlue);
        builder.setTitle(getResources().getString(R.string.calllogInfo));
        builder.setIcon(R.drawable.info);

        builder.setMessage(getResources().getString(R.string.calllogInfo_message));

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // commit writes the flag synchronously before the dialog closes.
                sharedPreference.edit().putString("callLog_info_analyser", "notNUll").commit();

            }
        });
        builder.show();

    }


    /**
     * If the floating menu is open, a tap only closes it. Otherwise a six-entry list dialog opens,
     * and the position it reports maps as 0 add or view contact, 1 complete log, 2 dialer, 3 call,
     * 4 SMS, 5 delete, so the add order below and the if chain in onClick must change together.
     */
    public void alertBox(final int groupPosition, final int childPosition) {
        if (floatingButtonMenu.isOpened()) {
            floatingButtonMenu.toggle(true);
        } else {

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            final CallLog_Detail_Pojo callDetailPojo = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
            // The first entry's label depends on whether the number matches a contact; onClick
            // looks the number up again rather than reusing this result.
            String contactId = getContactID(getApplicationContext(), callDetailPojo.getPhoneNumber());

            if (contactId == null) {
                arrayAdapter.add(getResources().getString(R.string.add_contact));
            } else {
                arrayAdapter.add(getResources().getString(R.string.view_contact));
            }
            arrayAdapter.add(getResources().getString(R.string.complete_log));
            arrayAdapter.add(getResources().getString(R.string.open_in_dialer));
            arrayAdapter.add(getResources().getString(R.string.make_call));
            arrayAdapter.add(getResources().getString(R.string.send_sms));
            arrayAdapter.add(getResources().getString(R.string.delete_log));


            builder.setTitle(callDetailPojo.getName());
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Fetched again by the positions captured when the row was tapped, so the
                    // entry is read from the current collections.
                    final CallLog_Detail_Pojo callDetailPojo = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);


                    if (which == 0) {
                        // Makes onResume clear the name cache and reload the list when the user
                        // returns from the contacts screen.
                        globalVaribale.setContactUpdated(true);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri;
                        String contactId = getContactID(getApplicationContext(), callDetailPojo.getPhoneNumber());
                        if (contactId != null) {
                            try {
                                uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(uri);
                                startActivity(intent);
                            } catch (Exception e) {
                                // If starting the view fails, it is retried with only a MIME type;
                                // setType clears the data URI set above.
                                intent.setType("vnd.android.cursor.item/contact");
                                startActivity(intent);

                            }
                        } else {
                            Intent addContact = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                            try {
                                addContact.putExtra(ContactsContract.Intents.Insert.PHONE, callDetailPojo.getPhoneNumber());
                                startActivity(addContact);
                            } catch (Exception e) {
                                // setType clears the URI given in the constructor, so the retry
                                // carries only the MIME type and the phone extra.
                                addContact.setType("vnd.android.cursor.item/contact");
                                startActivity(addContact);
                            }

                        }
                    }

                    // The values of which are exclusive, so only one of the branches runs.
                    if (which == 1) {
                        viewContact(callDetailPojo.getPhoneNumber(), callDetailPojo.getColorCode());
                    } else if (which == 2) {
                        try {
                            Intent mIntent = new Intent(CallLog_Date_S_original.this, DialerActivity.class);
                            mIntent.putExtra("number", callDetailPojo.getPhoneNumber());
                            startActivity(mIntent);
                        } catch (Exception e) {

                        }
                    } else if (which == 3) {

                        makeCall(callDetailPojo.getPhoneNumber());
                    } else if (which == 4) {
                        sendSMS(callDetailPojo.getPhoneNumber());
                    } else if (which == 5) {
                        deleteLogByIDGroup(groupPosition, childPosition);
                    }

                }

            });
            builder.show();
        }
    }

    /**
     * Looks up the number through the PhoneLookup filter URI and returns the _ID of the first
     * matching row. It returns null when the cursor is null, there is no match, or reading the row
     * fails. Static, so it takes the context to query with.
     */
    public static String getContactID(Context context, String number) {

        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(lookupUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactId = null;

        try {
            // Only the first match is used when several contacts share the number.
            if (cursor.moveToFirst()) {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contactId;

    }

    /**
     * Opens ViewContactLog for the number; for an unknown number the contact ID extra is null, and
     * the colour lets that screen match this row's tile.
     */
    public void viewContact(String unknowNumber, String colorCode) {
        String contactId = getContactID(getApplicationContext(), unknowNumber);


        Intent intent = new Intent(getApplicationContext(), ViewContactLog.class);
        Bundle tBundle = new Bundle();
        tBundle.putString("contactPhoneID", contactId);
        tBundle.putString("incommingNumber", unknowNumber);

        tBundle.putString("color", colorCode);

        intent.putExtras(tBundle);
        startActivity(intent);

    }

    /**
     * ACTION_CALL dials straight away. Setting ring makes the list reload when the user returns.
     * When CALL_PHONE has to be requested, no call is placed.
     */
    public void makeCall(String phoneNumber) {

        // Set before the permission check, so the reload in the next onResume also happens when a
        // permission request is shown instead of a call.
        ring = true;
        String uri = "tel:" + phoneNumber;
        Intent mIntent = new Intent(Intent.ACTION_CALL);
        mIntent.setData(Uri.parse(uri));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            startActivity(mIntent);
        }

    }

    public void sendSMS(String phoneNumber) {
        openMessageMenu(phoneNumber);
    }

    /**
     * On KitKat and later it sends an ACTION_SEND text intent to the default SMS app, if one is
     * set, and finishes this activity. Older versions, and any exception on the first path, use
     * ACTION_VIEW with the mms-sms type and keep the activity open.
     */
    public void openMessageMenu(String phoneNumber) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra("address", phoneNumber);

                if (defaultSmsPackageName != null)// Can be null in case that there is no default, then the user would be able to choose
                // any app that support this intent.
                {
                    sendIntent.setPackage(defaultSmsPackageName);

                }
                startActivity(sendIntent);
                // Only the KitKat-and-later path closes this screen after handing over to the SMS
                // app.
                finish();
            } else // For early versions
            {
                // Before KitKat there is no default-SMS-app lookup, so the SMS screen is opened by
                // its MIME type with the address as an extra.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.putExtra("address", phoneNumber);
                startActivity(smsIntent);
            }
        } catch (Exception e) {
            // If starting the first intent throws, the older ACTION_VIEW form is tried instead.
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("address", phoneNumber);
            startActivity(smsIntent);
        }

    }

    /**
     * Drops the first three characters, so "abcdef" gives "def"; a string shorter than three
     * characters throws, and the catch returns it unchanged, as with "ab".
     */
    public String threeCharacterSubStringFunction(String subStrinInput) {
        String completeNumberVal = "";
        try {
            completeNumberVal = subStrinInput.substring(3);
        } catch (Exception e) {
            // A null input also ends up here and comes back as null.
            completeNumberVal = subStrinInput;
        }
        return completeNumberVal;
    }

    /**
     * groupIndex is a decimal position into listDataHeader. Every log of that day is deleted from
     * the provider, ignoring each boolean result. The day's list is then emptied in place, and the
     * header and the dateDuration entry stay, so the group remains with zero children.
     */
    public Boolean deleteContactLogByDate(String groupIndex) {
        List<CallLog_Detail_Pojo> callLogPojoList = listDataChild.get(listDataHeader.get(Integer.parseInt(groupIndex)));
        int size = callLogPojoList.size();
        for (CallLog_Detail_Pojo callLog_detail_pojo : callLogPojoList) {
            deleteContactLogByID(callLog_detail_pojo.getLogID());
        }
        // Removes from the end so indexes still to be removed stay valid, notifying the adapter
        // after each removal.
        for (int i = size - 1; i >= 0; i--) {
            callLogPojoList.remove(i);
            size = callLogPojoList.size();
            expCallLogAdapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Deletes one call from the provider and then from the in-memory day group, keeping the day
     * total and header in step. The HH:mm:ss text is parsed first, so a string that cannot be
     * parsed throws into the catch before anything is deleted.
     */
    public void deleteLogByIDGroup(int groupPosition, int childPosition) {
        try {

            CallLog_Detail_Pojo callLog_detail_pojo = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
            String timeAsString = callLog_detail_pojo.getCallDuration();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Time time = Time.valueOf(timeAsString);
            long ms = time.getTime();
            Date d = sdf.parse(timeAsString);

            // The lists change only when the provider reports exactly one deleted row, so the
            // screen and the provider stay in step.
            if (deleteContactLogByID(callLog_detail_pojo.getLogID())) {

                List<CallLog_Detail_Pojo> callLogPojoList = listDataChild.get(listDataHeader.get(groupPosition));
                int size = callLogPojoList.size();
                callLogPojoList.remove(childPosition);
                String key = listDataHeader.get(groupPosition);
                // size was taken before the removal, so 1 means the day is now empty: its header
                // is removed and its total set to 0, while its empty list stays in listDataChild
                // under that key.
                if (size == 1) {

                    listDataHeader.remove(groupPosition);
                    dateDuration.put(key, Long.valueOf(0));
                } else {
                    //editDuration

                    List<CallLog_Detail_Pojo> dateWiseList = listDataChild.get(listDataHeader.get(groupPosition));

                    // The day total is recomputed from the remaining calls instead of being
                    // reduced; for example, remaining calls of 30 s and 45 s give 75.
                    Long remainingTotal = Long.valueOf(0);
                    for (CallLog_Detail_Pojo remainingLog : dateWiseList) {
                        remainingTotal = remainingTotal + remainingLog.getDuration();
                    }

                    dateDuration.remove(key);
                    dateDuration.put(key, remainingTotal);
                }
                expCallLogAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            expCallLogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes one row of the system call log by its _ID and returns true only if exactly one row
     * was removed.
     */
    public Boolean deleteContactLogByID(String id) {
        ContentResolver resolver = getContentResolver();

        // The ID is passed as a selection argument, so it is bound as a value rather than pasted
        // into the clause.
        int deletedRowNo = resolver.delete(CallLog.Calls.CONTENT_URI, "_ID = ?", new String[]{id});
        if (deletedRowNo == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * callType is compared ignoring case against "null" (no filter), "missedCall", "dailedCall"
     * and "receivedCall"; any other value loads every call under the generic title. When contacts
     * or call-log permission is missing, the first missing one is requested and nothing loads.
     * Otherwise it rebuilds the three collections from a newest-first query and binds a new
     * AppAdapter.
     */
    public void getCallLogData(String callType) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST__READ_CONTACT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.checkSelfPermission(Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, PERMISSIONS_REQUEST_READ_CALL_LOG);
        } else {

            // New objects each time, so later deletes do not touch lists from a previous load; the
            // old adapter keeps its references until it is replaced below.
            listDataHeader = new ArrayList<>();
            listDataChild = new HashMap<>();
            dateDuration = new HashMap<>();

            Cursor managedCursor;
            Uri myUri = Uri.parse("content://call_log/calls");
            String where = null;
            // The missed filter also matches rejected calls, and the rejected icon in the adapter
            // can appear only in this view or the full list.
            if (!callType.equalsIgnoreCase("null")) {
                if (callType.equalsIgnoreCase("missedCall")) {
                    where = "type= " + CallLog.Calls.MISSED_TYPE + " OR type= " + CallLog.Calls.REJECTED_TYPE;
                } else if (callType.equalsIgnoreCase("dailedCall")) {
                    where = "type= " + CallLog.Calls.OUTGOING_TYPE + " ";
                } else if (callType.equalsIgnoreCase("receivedCall")) {
                    where = "type= " + CallLog.Calls.INCOMING_TYPE + " ";
                }
            }

            // The title follows the same filter strings, so it matches the rows shown.
            if (callType.equalsIgnoreCase("missedCall")) {
                mActionBarToolbar.setTitle(R.string.missed);
            } else if (callType.equalsIgnoreCase("receivedCall")) {
                mActionBarToolbar.setTitle(R.string.received);
            } else if (callType.equalsIgnoreCase("dailedCall")) {
                mActionBarToolbar.setTitle(R.string.dialed);
            } else {
                mActionBarToolbar.setTitle(R.string.call_log);
            }


            // Sorting by DATE descending keeps every call of one day next to each other, which the
            // single-pass grouping below needs.
            managedCursor = getApplicationContext().getContentResolver().query(myUri, null, where, null, android.provider.CallLog.Calls.DATE + " DESC");
            // Declared outside the loop so the last group can be stored after it; dateGroup counts
            // stored headers and is the index of the next header in listDataHeader.
            String currentDate = null;
            int dateGroup = 0;
            try {
                String prevDate = null;

                int colorIndex = 0;
                // Column indexes are looked up again for each row.
                while (managedCursor.moveToNext()) {
                    int id = managedCursor.getColumnIndex(CallLog.Calls._ID);
                    int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
                    int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
                    int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
                    int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);

                    String phNumber = managedCursor.getString(number);
                    String callLogID = managedCursor.getString(id);
                    String callDate = managedCursor.getString(date);


                    // Two formats in the default locale and time zone: HH:mm dd-MMM-yyyy is the
                    // time shown on the row, and dd-MMM-yyyy is the group key, so days split at
                    // the device's local midnight.
                    Locale mLocale = Locale.getDefault();
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm dd-MMM-yyyy", mLocale);
                    long millisecond = Long.parseLong(callDate);
                    String timeDetail = timeFormat.format(new Date(millisecond));

                    Locale mLocal = Locale.getDefault();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", mLocal);
                    long milliSeconds = Long.parseLong(callDate);
                    currentDate = dateFormat.format(new Date(milliSeconds));

                    // The first row opens the first group without storing anything.
                    if (prevDate == null)
                        prevDate = currentDate;

                    String callTypeValue = managedCursor.getString(type);
                    String logDuration = managedCursor.getString(duration);
                    Long duration_Long = Long.valueOf(logDuration);

                    // Seconds become zero-padded hours, minutes and seconds; for example 3725 s
                    // gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, so 01:02:05.
                    String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(duration_Long),
                            TimeUnit.SECONDS.toMinutes(duration_Long) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.SECONDS.toSeconds(duration_Long) % TimeUnit.MINUTES.toSeconds(1));


                    CallLog_Detail_Pojo callDetailPojo_extract = new CallLog_Detail_Pojo();
                    callDetailPojo_extract.setLogType(Integer.parseInt(callTypeValue));
                    String contactName = "";

                    Boolean globalContactAlreadyFetchedCheck = false;
                    // A cached entry is used only when it has values; otherwise the contact
                    // provider is queried and the result is appended to the cache.
                    if (numberDetailsMultiMap_Local.containsKey(phNumber)) {
                        List<String> contactDetails = (List<String>) numberDetailsMultiMap_Local.get(phNumber);
                        if (contactDetails.size() > 0) {
                            contactName = contactDetails.get(0);
                            callDetailPojo_extract.setName(contactDetails.get(0));
                            callDetailPojo_extract.setContactImageUri(contactDetails.get(1));
                            globalContactAlreadyFetchedCheck = true;
                        } else {
                            globalContactAlreadyFetchedCheck = false;
                        }
                    }
                    if (!globalContactAlreadyFetchedCheck) {
                        // The lookup returns the name, or the number itself when there is no
                        // match, followed by a photo URI or null; an empty result makes get(0)
                        // throw into the outer catch, which ends the row loop.
                        List<String> contactDetails = getContactNameFromNumberTemp(phNumber);
                        contactName = contactDetails.get(0);
                        callDetailPojo_extract.setName(contactDetails.get(0));
                        callDetailPojo_extract.setContactImageUri(contactDetails.get(1));

                        // ArrayListMultimap keeps both values in order, so index 0 is the name and
                        // index 1 the photo URI, and a null photo is stored as a null value.
                        numberDetailsMultiMap_Local.put(phNumber, contactDetails.get(0));
                        numberDetailsMultiMap_Local.put(phNumber, contactDetails.get(1));
                    }

                    callDetailPojo_extract.setDuration(duration_Long);
                    callDetailPojo_extract.setPhoneNumber(phNumber);
                    callDetailPojo_extract.setLogID(callLogID);
                    callDetailPojo_extract.setTime(timeDetail);
                    callDetailPojo_extract.setCallDuration(hms);
                    try {
                        // Colours are keyed by display name, so numbers without a contact, whose
                        // name is the number, each get their own colour, and two contacts with the
                        // same name share one.
                        String colorCodecontactColor = contactColor.get(contactName);
                        if (colorCodecontactColor != null) {
                            callDetailPojo_extract.setColorCode(colorCodecontactColor);
                        } else {
                            // The palette index wraps after 35 entries: index 34 is used and the
                            // next new name gets index 0. colorIndex restarts at 0 on each reload,
                            // but names seen before keep their colours.
                            if (colorIndex == 35) {
                                colorIndex = 0;
                            }
                            contactColor.put(contactName, colorArray[colorIndex]);
                            callDetailPojo_extract.setColorCode(colorArray[colorIndex]);
                            colorIndex++;
                        }
                    } catch (Exception e) {
                        System.out.print("");
                    }

                    // The day has changed: the list built so far belongs to prevDate, so it is
                    // stored under that header at index dateGroup and a new list is started with
                    // this row. For rows on day A, day A, day B, the third row stores A with two
                    // calls and starts B with one. The new day's total starts with this row's
                    // duration.
                    if (!currentDate.equalsIgnoreCase(prevDate)) {
                        listDataHeader.add(prevDate);
                        dateDuration.put(currentDate, duration_Long);

                        listDataChild.put(listDataHeader.get(dateGroup), callLog_Detail_PojoList_Child); // Header, Child data
                        callLog_Detail_PojoList_Child = new ArrayList<>();
                        callLog_Detail_PojoList_Child.add(callDetailPojo_extract);

                        dateGroup++;
                        prevDate = currentDate;
                    } else {
                        callLog_Detail_PojoList_Child.add(callDetailPojo_extract);
                        // Null only for the first day, whose total was never started by the branch
                        // above; it is treated as 0 before this row is added.
                        Long oldDuration = dateDuration.get(currentDate);
                        if (oldDuration == null) {
                            oldDuration = Long.valueOf(0);
                        }

                        oldDuration = (oldDuration + duration_Long);

                        dateDuration.put(currentDate, oldDuration);
                    }
                }
            } catch (Exception e) {
                // Any exception while reading ends the loop, and the groups gathered so far are
                // still stored below; a null cursor also ends here.
                System.out.println("");
            } finally {
                if (managedCursor != null && !managedCursor.isClosed()) {
                    managedCursor.close();
                }
            }


            // Stores the last day, which the loop never closes because no later date follows it;
            // with no rows the list is empty and no header is added.
            if (callLog_Detail_PojoList_Child.size() > 0) {
                listDataHeader.add(currentDate); // Header
                listDataChild.put(listDataHeader.get(dateGroup), callLog_Detail_PojoList_Child); // Header, Child data
                callLog_Detail_PojoList_Child = new ArrayList<>();
            }


            // A new adapter bound to the new collections; the one from onCreate or the previous
            // load is no longer used.
            expCallLogAdapter = new AppAdapter(this, listDataHeader, listDataChild, dateDuration);

            // The adapter swap, group expansion and cache write-back run on the UI thread; when
            // already on it, runOnUiThread runs them at once.
            runOnUiThread(new Runnable() {
                public void run() {
                    expCallLogListView.setAdapter(expCallLogAdapter);
                    expCallLogAdapter.notifyDataSetChanged();
                    for (int i = 0; i < expCallLogAdapter.getGroupCount(); i++)
                        expCallLogListView.expandGroup(i);
                    // Stores the grown cache in the application object so other screens and later
                    // loads reuse the lookups.
                    globalVaribale.setNumberDetailsMultiMap_Global(numberDetailsMultiMap_Local);
                }
            });

        }
    }


    /**
     * Holds the three collections by reference without copying, so in-place edits followed by
     * notifyDataSetChanged show up, while new collections need a new adapter. Rows are plain day
     * headers and call entries, and only children can be swiped.
     */
    class AppAdapter extends BaseSwipeMenuExpandableListAdapter {

        private Context _context;
        private List<String> _listDataHeader; // header titles
        // child data in format of header title, child call log entries
        private HashMap<String, List<CallLog_Detail_Pojo>> _listDataChild_CallLog;
        private HashMap<String, Long> dateDuration;

        /**
         * The collections must stay parallel: every header needs a list in listChildData, and a
         * missing dateDuration entry only blanks the header's time.
         */
        public AppAdapter(Context context, List<String> listDataHeader, HashMap<String, List<CallLog_Detail_Pojo>> listChildData, HashMap<String, Long> dateDuration) {
            this._context = context;
            this._listDataHeader = listDataHeader;
            this._listDataChild_CallLog = listChildData;
            this.dateDuration = dateDuration;
        }

        /**
         * One child layout and one group layout, so every recycled view can be reused for any row
         * of its kind.
         */
        @Override
        public int getChildTypeCount() {
            return 1;
        }

        @Override
        public int getGroupTypeCount() {
            return 1;
        }

        // Below getGroupTypeCount(); the list numbers child types after the group types.
        @Override
        public int getGroupType(int groupPosition) {
            return 0;
        }

        /**
         * Groups are counted from the header list, so a header removed by a delete disappears even
         * though its child list remains in the map.
         */
        @Override
        public int getGroupCount() {
            return this._listDataHeader.size();
        }

        /**
         * Throws if a header has no list in the child map, which is why both are always updated
         * together.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return this._listDataChild_CallLog.get(this._listDataHeader.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this._listDataHeader.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this._listDataChild_CallLog.get(this._listDataHeader.get(groupPosition)).get(childPosition);
        }

        /**
         * IDs are plain positions, so they change when rows are deleted; hasStableIds reports
         * false to match.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * A header view is inflated only when none is recycled, and its holder is kept in the
         * view's tag. The reusable flag goes to the swipe library with the view.
         */
        @Override
        public ContentViewWrapper getGroupViewAndReUsable(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String headerTitle = (String) getGroup(groupPosition);
            final int itemSize = getChildrenCount(groupPosition);


            final boolean reusable;
            if (convertView == null) {

                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(
                        R.layout.calllog_header, null);

                CallLogs_Header h = new CallLogs_Header(convertView);
                convertView.setTag(h);
                reusable = false;
            } else {
                reusable = true;
            }

            // Read from the tag for both new and recycled views, so the code below sets every
            // field each time.
            CallLogs_Header headerV = (CallLogs_Header) convertView.getTag();


            headerV.headertitle.setBackgroundResource(R.drawable.drawable_blue);

            Long currentDateDuration = Long.valueOf(0);

            String hms = "";
            try {
                // A missing day total gives null, whose unboxing throws; the catch then shows an
                // empty time instead of failing the row.
                currentDateDuration = dateDuration.get(headerTitle);
                hms = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(currentDateDuration),
                        TimeUnit.SECONDS.toMinutes(currentDateDuration) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.SECONDS.toSeconds(currentDateDuration) % TimeUnit.MINUTES.toSeconds(1));
            } catch (Exception e) {
                currentDateDuration = Long.valueOf(0);
                hms = "";
            }
            // For example a day with two calls totalling 75 s shows its day string followed by " (
            // 00:01:15 ) - 2".
            headerV.headertitle.setText(headerTitle + " ( " + hms + " ) " + "- " + itemSize);
            return new ContentViewWrapper(convertView, reusable);
        }


        /**
         * Fills a child row from one call entry; recycled rows get new text, but the type icon
         * changes only for the four known call types.
         */
        @Override
        public ContentViewWrapper getChildViewAndReUsable(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            CallLog_Detail_Pojo child = (CallLog_Detail_Pojo) getChild(groupPosition, childPosition);
            final boolean reusable;
            if (convertView == null) {
                LayoutInflater childInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = childInflater.inflate(R.layout.calllog_child, null);

                CallLogs_Child callLogs_child = new CallLogs_Child(convertView);
                convertView.setTag(callLogs_child);
                reusable = false;
            } else {
                reusable = true;
            }


            CallLogs_Child childV = (CallLogs_Child) convertView.getTag();
            // A recycled view without a holder gets one here, and its constructor stores it in the
            // tag.
            if (childV == null)
                childV = new CallLogs_Child(convertView);

            // Four separate checks map the provider's call type to an icon; any other type keeps
            // the icon the recycled view already had.
            if (child.getLogType() == CallLog.Calls.MISSED_TYPE) {
                childV.callLogType.setImageResource(R.drawable.sym_call_missed_default);
            }

            if (child.getLogType() == CallLog.Calls.INCOMING_TYPE) {
                childV.callLogType.setImageResource(R.drawable.sym_call_incoming_default);
            }

            if (child.getLogType() == CallLog.Calls.OUTGOING_TYPE) {
                childV.callLogType.setImageResource(R.drawable.sym_call_outgoing_default);
            }

            if (child.getLogType() == CallLog.Calls.REJECTED_TYPE) {
                childV.callLogType.setImageResource(R.drawable.rejected_call);
            }

            // String.valueOf shows the text "null" when a name or time is missing.
            childV.contactName.setText(String.valueOf(child.getName()));
            childV.time.setText(String.valueOf(child.getTime()));
            childV.callDuration.setText(child.getCallDuration());
            childV.phoneNumber.setText(child.getPhoneNumber());

            childV.callLogID.setText(child.getLogID());


            // With a photo URI, Picasso loads it as a circle over a placeholder; otherwise a round
            // tile shows the name's first letter in the row's colour.
            if (child.getContactImageUri() != null) {

                Picasso.with(_context)
                        .load(child.getContactImageUri())
                        .placeholder(R.drawable.default_avatar_contact_icon_1)
                        .transform(new CircleTransform())
                        .into(childV.contactImage);

            } else {


                String contactNameInital;
                // An empty name gives a tile with no letter.
                if (child.getName().length() > 0) {
                    contactNameInital = String.valueOf(child.getName().charAt(0));
                } else {

                    contactNameInital = "";
                }


                // The colour string from colorArray must be in a format Color.parseColor accepts,
                // or this throws while the row is built.
                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(contactNameInital.toUpperCase(), Color.parseColor(child.getColorCode()));
                childV.contactImage.setImageDrawable(drawable);
            }


            return new ContentViewWrapper(convertView, reusable);
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Groups cannot be swiped; only call entries get the delete and call buttons.
         */
        @Override
        public boolean isGroupSwipable(int groupPosition) {
            return false;
        }

        @Override
        public boolean isChildSwipable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Holder for the header's text view; its constructor also stores itself in the view's tag.
         */
        class CallLogs_Header {
            TextView headertitle;

            public CallLogs_Header(View base) {
                this.headertitle = (TextView) base.findViewById(R.id.calllog_callLogHeader);
                base.setTag(this);
            }
        }

        class CallLogs_Child {
            ImageView callLogType, contactImage;
            TextView contactName, callDuration, phoneNumber, time, callLogID;

            public CallLogs_Child(View base) {
                this.callLogType = (ImageView) base.findViewById(R.id.calllog_missed_received_dialed__logTypeImage);
                this.contactImage = (ImageView) base.findViewById(R.id.calllog_missed_received_dialed_contactImage);
                this.callLogID = (TextView) base.findViewById(R.id.calllog_missed_received_dialed__callLogID);
                this.contactName = (TextView) base.findViewById(R.id.calllog_missed_received_dialed_ContactName);
                this.callDuration = (TextView) base.findViewById(R.id.calllog_missed_received_dialed__Duration);
                this.phoneNumber = (TextView) base.findViewById(R.id.calllog_missed_received_dialed__PhoneNumber);
                this.time = (TextView) base.findViewById(R.id.calllog_missed_received_dialed__logTime);

                base.setTag(this);
            }

        }
    }

    /**
     * Task that loads the unfiltered log on a worker thread and dismisses pDialog, if one is set,
     * once it has finished.
     */
    private class CallLogGenerator extends AsyncTask<Void, Void, Void> {
        private Context mContext;

        public CallLogGenerator(Context context) {
            this.mContext = context;
        }

        /**
         * getCallLogData posts its list-view updates to the UI thread itself; the provider queries
         * run on this worker thread.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            getCallLogData("null");
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread after the load; clearing pDialog lets a later task see that no
         * dialog is open.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
        }
    }

    /**
     * Listener for phone call-state changes, registered in onCreate and removed in onDestroy.
     */
    class TeleListener extends PhoneStateListener {

        public void onCallStateChanged(int state, String incomingNumber) {

            super.onCallStateChanged(state, incomingNumber);

            // Set for every state, including idle, so any call activity while registered leads to
            // a reload on the next onResume.
            ring = true;

            switch (state) {

                case TelephonyManager.CALL_STATE_RINGING:
                    ring = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //Device call state: Off-hook. At least one call exists that is dialing, active, or on hold, 
                    //and no calls are ringing or waiting.
                    callReceived = true;
                    break;
            }

        }
    }

    /**
     * Returns a list of the display name and then the photo URI or null; with a null cursor or no
     * match it returns the number followed by null. If reading the row throws, the list can hold
     * fewer than two items.
     */
    public List<String> getContactNameFromNumberTemp(String number) {

        List<String> temporaryContactDetail = new ArrayList<>();
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI};


        Cursor cursor = getApplicationContext().getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
        // A null cursor gives the same fallback as no match, so callers still get two items.
        if (cursor == null) {
            temporaryContactDetail.add(number);
            temporaryContactDetail.add(null);
            return temporaryContactDetail;
        }
        try {
            // Only the first match is read when several contacts share the number.
            if (cursor.moveToFirst()) {
                temporaryContactDetail.add(cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));
                String photo_uri = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.PHOTO_URI));
                if (photo_uri != null) {
                    temporaryContactDetail.add(photo_uri);
                } else {
                    temporaryContactDetail.add(null);
                }
            } else {
                temporaryContactDetail.add(number);
                temporaryContactDetail.add(null);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return temporaryContactDetail;
    }

    /**
     * Two reload paths run after returning to this screen, both using the filter in selectedState
     * to choose the query.
     */
    @Override
    public void onResume() {
        super.onResume();

        ringCheck = false;
        // After a call, the reload waits 500 ms, then invalidates the old list, reloads and clears
        // ring.
        if (ring) {


            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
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
        // ringCheck is always false here, because the delayed task cannot have run yet, so a
        // pending contact change also reloads straight away.
        if (!ringCheck) {
            // getContactUpdated returns a Boolean; null means it was never set, and onResume stops
            // here.
            if (globalVaribale.getContactUpdated() == null) {
                return;
            } else if (globalVaribale.getContactUpdated() == true) {
                globalVaribale.setContactUpdated(false);
                // Names and photos may have changed, so they are looked up again.
                numberDetailsMultiMap_Local.clear();
                // Same mapping from selectedState to filter string as the delayed reload above.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calllog_menu, menu);
        // Kept for setIconSelection, which needs the menu to have been created first.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // While the floating menu is open, any toolbar item only closes it and falls through to
        // the super call at the end.
        if (floatingButtonMenu.isOpened()) {
            floatingButtonMenu.toggle(true);
        } else {

            switch (item.getItemId()) {
                case R.id.completeLog: {
                    // Choosing the filter that is already active does nothing, so the list is not
                    // reloaded.
                    if (selectedState != 0) {
                        selectedState = 0;
                        setIconSelection(0);
                        getCallLogData("null");
                    }
                    return true;
                }
                case R.id.receivedCallLog: {
                    if (selectedState != 1) {
                        selectedState = 1;
                        setIconSelection(1);
                        getCallLogData("receivedCall");
                    }
                    return true;
                }
                case R.id.dialedCallLog: {
                    if (selectedState != 2) {
                        selectedState = 2;
                        setIconSelection(2);
                        getCallLogData("dailedCall");
                    }
                    return true;
                }
                case R.id.missedCallLog: {
                    if (selectedState != 3) {
                        selectedState = 3;
                        setIconSelection(3);
                        getCallLogData("missedCall");
                    }
                    return true;
                }
                // Opens a chooser to share a fixed subject and text as plain text.
                case R.id.share_preferences: {

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, "ContactLog (Call and SMS Log)");
                    share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.belrofen.callloganalyser");

                    startActivity(Intent.createChooser(share, getResources().getString(R.string.share_via)));
                    return true;

                }

                default:
                    // If we got here, the user's action was not recognized.
                    // Invoke the superclass to handle it.
                    return super.onOptionsItemSelected(item);

            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the selected icon for positionSelected, 0 to 3 in the same order as selectedState, and
     * the unselected icon for the other three; a value outside that range leaves all four
     * unselected.
     */
    public void setIconSelection(int positionSelected) {
        for (int i = 0; i <= 3; i++) {
            if (i == 0) {
                if (i == positionSelected) {
                    menu.findItem(R.id.completeLog).setIcon(R.drawable.call_log_selected_menu);
                } else {
                    menu.findItem(R.id.completeLog).setIcon(R.drawable.call_log_selected_menu_un);
                }
            } else if (i == 1) {
                if (i == positionSelected) {
                    menu.findItem(R.id.receivedCallLog).setIcon(R.drawable.sym_call_incoming_selected);
                } else {
                    menu.findItem(R.id.receivedCallLog).setIcon(R.drawable.sym_call_incoming_default);
                }


            } else if (i == 2) {
                if (i == positionSelected) {
                    menu.findItem(R.id.dialedCallLog).setIcon(R.drawable.sym_call_outgoing_selected);
                } else {
                    menu.findItem(R.id.dialedCallLog).setIcon(R.drawable.sym_call_outgoing_default);
                }

            } else if (i == 3) {
                if (i == positionSelected) {
                    menu.findItem(R.id.missedCallLog).setIcon(R.drawable.sym_call_missed_selected);
                } else {
                    menu.findItem(R.id.missedCallLog).setIcon(R.drawable.sym_call_missed_default_menu);
                }


            }


        }


    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Registering with LISTEN_NONE stops callbacks; the listener is an inner class holding this
     * activity, so it must be removed when the activity goes.
     */
    @Override
    protected void onDestroy() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }


    /**
     * Each call builds a new interstitial, starts loading it, and shows it from onAdLoaded.
     */
    private void showFullScreenAdd() {
        mInterstitialAd = new InterstitialAd(CallLog_Date_S_original.this);
        mInterstitialAd.setAdUnitId(getString(R.string.app_Interstitial));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    private void showInterstitial() {
        // Shows the ad only once it has finished loading.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * The banner starts hidden and becomes visible only after an ad loads; if loading fails it
     * stays hidden.
     */
    private void requestForAds() {
        final com.google.android.gms.ads.AdView mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.add_callLogAd);
        // Hidden before the request, so no empty ad space shows while loading or after a failure.
        mAdView.setVisibility(View.GONE);
        adDisplayed = true;
        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                try {
                    if (mAdView.getVisibility() == View.GONE) {
                        mAdView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
