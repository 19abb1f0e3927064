/*
 * Shows the device call log as an expandable list with one group per calendar day, newest first,
 * and lets the user act on any entry. getCallLogData checks the runtime permissions, queries the
 * call-log provider with an optional type filter, and resolves each number to a contact name and
 * photo. Lookups go through a number cache that is shared with the GlobalVariables application
 * object. It then builds three parallel structures (day headers, calls per day, and total seconds
 * per day) and hands them to a CallLogAdapter. Tapping a call opens an action dialog whose delete
 * option removes the row from the provider and then patches those structures in place. onResume
 * reloads with the current filter after a call, or after a contact edit.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.belrofen.callloganalyser.Adapter.CallLogAdapter;
import com.belrofen.callloganalyser.Pojo.CallLog_Detail_Pojo;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The activity holds the list state that getCallLogData rebuilds on every load and that the delete
 * methods edit in place.
 */
public class CallLog_Date extends AppCompatActivity {

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_CALL_LOG = 1;
    private static final int PERMISSIONS_REQUEST__READ_CONTACT = 2;
    private static final int PERMISSIONS_REQUEST_WRITE_CALL_LOG = 3;
    private static final int PERMISSIONS_REQUEST__READ_PHONE_STATE = 4;
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 6;
    /**
     * Its adapter is replaced on every load, not kept from onCreate.
     */
    private ExpandableListView expCallLogListView;
    CallLogAdapter expCallLogAdapter;
    Context context;
    SharedPreferences sharedPreference;
    /**
     * Day headers in "dd-MMM-yyyy" form, in the order the groups appear, so a group position
     * indexes this list.
     */
    List<String> listDataHeader;
    /**
     * Maps a day header to the summed duration, in seconds, of that day's calls.
     */
    HashMap<String, Long> dateDuration;
    /**
     * Maps a day header to that day's calls, in provider order (newest first).
     */
    HashMap<String, List<CallLog_Detail_Pojo>> listDataChild;
    /**
     * The group being filled while getCallLogData walks the cursor; it is stored under its header
     * once the date changes and then replaced by a fresh list.
     */
    List<CallLog_Detail_Pojo> callLog_Detail_PojoList_Child = new ArrayList<>();
    ProgressDialog pDialog;
    int themeType = 0;
    /**
     * Number to cached contact details; each key holds two values in insertion order, the display
     * name and then the photo URI (possibly null).
     */
    Multimap<String, String> numberDetailsMultiMap_Local = ArrayListMultimap.create();
    /**
     * Static, so the flags are shared by every instance and survive while the class is loaded;
     * TeleListener and makeCall set them and onResume reads ring.
     */
    static boolean callReceived;
    static boolean ring;
    /**
     * Only set to true inside the delayed reload that onResume posts.
     */
    Boolean ringCheck = false;
    Menu menu;
    /**
     * Current filter: 0 all calls, 1 received, 2 dialed, 3 missed; onResume uses it to reload the
     * same view.
     */
    int selectedState = 0;
    /**
     * Contact name to palette color, kept across reloads so a name keeps its color when the list
     * is rebuilt.
     */
    HashMap<String, String> contactColor = new HashMap<>();
    private GlobalVariables globalVaribale = new GlobalVariables();
    private Toolbar mActionBarToolbar;
    private FloatingActionMenu floatingButtonMenu;
    private FloatingActionButton contacts, dialer, analyser;
    private String colorArray[];
    /**
     * Set when the first-run info dialog is shown; it stops getCallLogData from calling
     * requestForAds.
     */
    private boolean adDisplayed = false;
    private final TeleListener callStateListener = new TeleListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The preferences must be ready before the first-run check further down.
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.calllog_calllog_expendable);

        mActionBarToolbar = (Toolbar) findViewById(R.id.toolBar1);
        floatingButtonMenu = (FloatingActionMenu) findViewById(R.id.menu_red);
        contacts = (FloatingActionButton) findViewById(R.id.contacts);
        analyser = (FloatingActionButton) findViewById(R.id.Analyser);
        dialer = (FloatingActionButton) findViewById(R.id.dialer);
        // Each FAB closes the menu with animation, then starts its screen 500 ms later so the
        // close animation can play first.
        dialer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatingButtonMenu.toggle(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intentDialer = new Intent(CallLog_Date.this, DialerActivity.class);
                        startActivity(intentDialer);
                    }
                }, 500);
            }
        });
        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatingButtonMenu.toggle(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intentContacts = new Intent(CallLog_Date.this, Contacts_Grid.class);
                        startActivity(intentContacts);
                    }
                }, 500);
            }
        });

        analyser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatingButtonMenu.toggle(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intentAnalyser = new Intent(CallLog_Date.this, AnalysisGraph.class);
                        // finish() removes this screen, so Back from the analysis screen does not
                        // return here.
                        finish();
                        startActivity(intentAnalyser);
                    }
                }, 500);
            }
        });

        // A failure while styling the toolbar is ignored and leaves the default action bar.
        try {
            mActionBarToolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

            setSupportActionBar(mActionBarToolbar);

        } catch (Exception ex) {

        }
        context = getApplicationContext();
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        // The cast requires the app's Application class to be GlobalVariables; otherwise it throws
        // ClassCastException.
        globalVaribale = (GlobalVariables) context;
        selectedState = 0;

        colorArray = getResources().getStringArray(R.array.colorRangeArray);

        // Listen for call state changes so the log can be refreshed after a call
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // The local cache now refers to the app-wide multimap, so lookups made here are visible to
        // other screens.
        numberDetailsMultiMap_Local = globalVaribale.getNumberDetailsMultiMap_Global();

        expCallLogListView = (ExpandableListView) findViewById(R.id.callLog_CallLogDetailsExp);
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<CallLog_Detail_Pojo>>();
        dateDuration = new HashMap<String, Long>();

        // This adapter holds empty lists until getCallLogData replaces it with one built from
        // loaded data.
        expCallLogAdapter = new CallLogAdapter(getApplicationContext(), listDataHeader, listDataChild, dateDuration);
        // The key is absent until the user presses OK in the info dialog, so dismissing the dialog
        // any other way shows it again next time.
        if (sharedPreference.getString("callLog_info", null) == null) {
            adDisplayed = true;
            uperMenuAlert();
        }

        // Returning false leaves the default child-click handling in place after the dialog opens.
        expCallLogListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                alertBox(groupPosition, childPosition);
                return false;
            }
        });

        // The string "null" asks getCallLogData for the unfiltered log; below Android M
        // permissions are granted at install, so loading starts at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST__READ_CONTACT);
            } else {
                getCallLogData("null");
            }
        } else {
            getCallLogData("null");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For these four codes a grant re-enters getCallLogData, which then asks for the next
        // missing permission or loads the log.
        switch (requestCode) {
            // If permissions are missing, getCallLogData asks for them one at a time, so this
            // chain can run up to four times before the log loads. A denial shows a toast and
            // loads nothing.
            case PERMISSIONS_REQUEST__READ_CONTACT:
            case PERMISSIONS_REQUEST_WRITE_CALL_LOG:
            case PERMISSIONS_REQUEST_READ_CALL_LOG:
            case PERMISSIONS_REQUEST__READ_PHONE_STATE:
                try {
                    // An empty grantResults (the request was interrupted) throws here, and the
                    // catch calls getCallLogData again, which asks again for whatever is still
                    // missing. PERMISSIONS_REQUEST_CALL_PHONE has no case, so after that grant the
                    // user must choose Make call again.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        getCallLogData("null");
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.permission_generic), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    getCallLogData("null");
                }
        }
    }

    /**
     * Shows the one-time explanation dialog; OK stores a non-null marker under "callLog_info" so
     * onCreate skips it from then on.
     */
    public void uperMenuAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(CallLog_Date.this, R.style.AlertDialogStyleBlue);

        builder.setTitle(getResources().getString(R.string.calllogInfo));
        builder.setIcon(R.drawable.info);
        builder.setMessage(getResources().getString(R.string.calllogInfo_message));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sharedPreference.edit().putString("callLog_info", "notNUll").commit();
            }
        });
        builder.show();
    }

    /**
     * While the FAB menu is open, a tap on a call only closes the menu. Otherwise it shows a list
     * whose item positions 0 to 5 are matched by number in the click handler, so the order of the
     * add calls below must not change.
     */
    public void alertBox(final int groupposition, final int childPosition) {
        if (floatingButtonMenu.isOpened()) {
            floatingButtonMenu.toggle(true);
        } else {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

            // groupposition and childPosition index listDataHeader and the list stored under that
            // header, which is the same order the adapter shows.
            final CallLog_Detail_Pojo cLPojo = listDataChild.get(listDataHeader.get(groupposition)).get(childPosition);

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
            String contactID = getContactID(getApplicationContext(), cLPojo.getPhoneNumber());

            // The first item reads "add" or "view" depending on whether the number already matches
            // a contact.
            if (contactID == null) {
                arrayAdapter.add(getResources().getString(R.string.add_contact));
            } else {
                arrayAdapter.add(getResources().getString(R.string.view_contact));
            }

            arrayAdapter.add(getResources().getString(R.string.complete_log));
            arrayAdapter.add(getResources().getString(R.string.open_in_dialer));
            arrayAdapter.add(getResources().getString(R.string.make_call));
            arrayAdapter.add(getResources().getString(R.string.send_sms));
            arrayAdapter.add(getResources().getString(R.string.delete_log));

            builder.setTitle(cLPojo.getName());
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The entry is read again when an item is clicked, from the same positions.
                    CallLog_Detail_Pojo cLPojoNew = listDataChild.get(listDataHeader.get(groupposition)).get(childPosition);
                    if (which == 0) {
                        // Marks contacts as changed so onResume clears the name cache and reloads,
                        // picking up an added or edited contact.
                        globalVaribale.setContactUpdated(true);
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        String contactID = getContactID(getApplicationContext(), cLPojoNew.getPhoneNumber());
                        if (contactID != null) {
                            try {
                                // Opens the matched contact by appending its PhoneLookup _ID to
                                // the contacts URI; if that fails, setType clears the data URI and
                                // the generic contact type is tried instead.
                                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactID);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(uri);
                                startActivity(intent);
                            } catch (Exception ex) {
                                intent.setType("vnd.android.cursor.item/contact");
                                startActivity(intent);
                            }
                        } else {
                            // For an unknown number, opens the insert-contact screen with the
                            // number already filled in.
                            Intent insertIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                            try {
                                insertIntent.putExtra(ContactsContract.Intents.Insert.PHONE, cLPojoNew.getPhoneNumber());
                                startActivity(insertIntent);
                            } catch (Exception ex1) {
                                insertIntent.setType("vnd.android.cursor.item/contact");
                                startActivity(insertIntent);
                            }
                        }
                    }
                    if (which == 1) {
                        viewContact(cLPojoNew.getPhoneNumber(), cLPojoNew.getColorCode());
                    } else if (which == 2) {
                        try {
                            Intent intentDialer = new Intent(CallLog_Date.this, DialerActivity.class);
                            intentDialer.putExtra("number", cLPojoNew.getPhoneNumber());
                            startActivity(intentDialer);
                        } catch (Exception ex) {

                        }
                    } else if (which == 3) {
                        makeCall(cLPojoNew.getPhoneNumber());

                    } else if (which == 4) {
                        sendSMS(cLPojoNew.getPhoneNumber());
                    } else if (which == 5) {
                        // Deletion works by position, so it must run before anything else shifts
                        // the groups.
                        deleteLogByIDGroup(groupposition,childPosition);
                    }
                }
            });

            //By using AlertDialog.Builder.setAdapter()
            builder.show();
        }
    }

    /**
     * Resolves a phone number to the _ID of its first PhoneLookup match. It returns null when the
     * query gives no cursor, no row matches, or reading the row fails; the cursor is always closed
     * in finally.
     */
    public static String getContactID(Context context, String number) {

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {ContactsContract.PhoneLookup._ID};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);

        if (cursor == null) {
            return null;
        }

        String contactID = null;
        try {
            if (cursor.moveToFirst()) {
                contactID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        return contactID;
    }

    /**
     * Opens ViewContactLog for one number; "contactPhoneID" is null when the number has no
     * contact, and the bundle keys are read as spelled here.
     */
    public void viewContact(String incomingNumber, String color) {
        String contactID = getContactID(getApplicationContext(), incomingNumber);
        Intent intent = new Intent(getApplicationContext(), ViewContactLog.class);
        Bundle bundle = new Bundle();
        bundle.putString("contactPhoneID", contactID);
        bundle.putString("incommingNumber", incomingNumber);
        bundle.putString("color", color);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void makeCall(String incomingNumber) {
        // Setting ring makes onResume reload the log when the user comes back after the call, so
        // the new entry shows.
        ring = true;
        String phoneNumber = "tel:" + incomingNumber;
        // ACTION_CALL dials at once without showing the dialer, and it needs the CALL_PHONE
        // permission. When it has to be requested, no call is placed.
        Intent dialIntent = new Intent(Intent.ACTION_CALL);
        dialIntent.setData(Uri.parse(phoneNumber));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            startActivity(dialIntent);
        }
    }

    public void sendSMS(String incomingNumber) {
        openMessageMenu(incomingNumber);
    }

    public void openMessageMenu(String incomingNumber) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("vnd.android-dir/mms-sms");
        intent.putExtra("address", incomingNumber);
        startActivity(intent);
    }

    /**
     * Drops the first three characters, for example "01:02:05" becomes "02:05". A shorter or null
     * input throws, and the catch returns the input unchanged.
     */
    public String threeCharacterSubStringFunction(String callDuration) {
        try {
            return callDuration.substring(3);
        } catch (Exception ex) {
            return callDuration;
        }
    }

    /**
     * logDateIndex is a group position written as a decimal string; a non-numeric value makes
     * parseInt throw NumberFormatException. Each call is deleted from the provider, whatever the
     * result, then the group's list is emptied while its header stays, and the method returns true
     * in every case that does not throw.
     */
    public Boolean deleteContactLogByDate(String logDateIndex) {
        List<CallLog_Detail_Pojo> dayLogs = listDataChild.get(listDataHeader.get(Integer.parseInt(logDateIndex)));

        for (CallLog_Detail_Pojo pojo : dayLogs) {
            deleteContactLogByID(pojo.getLogID());
        }

        // remove every child of the group
        while (!dayLogs.isEmpty()) {
            dayLogs.remove(0);
            expCallLogAdapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Deletes one call by its group and child position. The in-memory lists change only if the
     * provider reports exactly one deleted row, so a failed delete leaves the screen as it was.
     */
    public void deleteLogByIDGroup(int groupId, int childId) {

        try {
            CallLog_Detail_Pojo pojo = listDataChild.get(listDataHeader.get(groupId)).get(childId);
            String durationTime = pojo.getCallDuration();
            SimpleDateFormat SDF = new SimpleDateFormat("HH:mm:ss");

            // A duration string that Time.valueOf or the parse cannot read throws before anything
            // is deleted; the catch then only refreshes the list.
            Time sqlTime = Time.valueOf(durationTime);
            long milliseconds = sqlTime.getTime();

            Date thisDate = SDF.parse(durationTime);
            if (deleteContactLogByID(pojo.getLogID())) {
                List<CallLog_Detail_Pojo> dayLogs = listDataChild.get(listDataHeader.get(groupId));
                // The size is taken before removal: a count of 1 means the day is now empty, so
                // its header is dropped and its total set to 0. Its child entry, now an empty
                // list, stays in listDataChild.
                int numberOfChild = dayLogs.size();
                dayLogs.remove(childId);

                String header = listDataHeader.get(groupId);
                if (numberOfChild == 1) {
                    listDataHeader.remove(groupId);
                    dateDuration.put(header, 0L);
                } else {
                    // The header has not moved, so this is the same list with the call removed,
                    // and its remaining durations are summed again. Example: a day with calls of
                    // 30 s and 90 s drops to 90 after the 30 s call is deleted.
                    List<CallLog_Detail_Pojo> remainingLogs = listDataChild.get(listDataHeader.get(groupId));
                    Long callDurationNew = 0L;
                    for (CallLog_Detail_Pojo cLPojoNew : remainingLogs) {
                        callDurationNew = callDurationNew + (cLPojoNew.getDuration());
                    }
                    dateDuration.remove(header);
                    dateDuration.put(header, callDurationNew);

                }
                expCallLogAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            expCallLogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The provider delete needs WRITE_CALL_LOG. The result is true only when exactly one row with
     * this _ID was removed.
     */
    public Boolean deleteContactLogByID(String ID) {
        ContentResolver mResolver = getContentResolver();
        return mResolver.delete(CallLog.Calls.CONTENT_URI, "_ID = ?", new String[]{ID}) == 1;
    }

    /**
     * query selects the filter: "null" for all calls, "missedCall", "dailedCall" or "receivedCall"
     * for one kind. The permission checks run in a fixed order (contacts, read call log, write
     * call log, phone state); the first missing one is requested and the method returns, and
     * onRequestPermissionsResult calls back in after a grant.
     */
    public void getCallLogData(String query) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST__READ_CONTACT);
                return;
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, PERMISSIONS_REQUEST_READ_CALL_LOG);
                return;
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_CALL_LOG}, PERMISSIONS_REQUEST_WRITE_CALL_LOG);
                return;
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST__READ_PHONE_STATE);
                return;
            }
        }

        // Fresh collections on every load; the adapter built at the end receives these new
        // instances.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<CallLog_Detail_Pojo>>();
        dateDuration = new HashMap<String, Long>();

        // Newest first, so all calls from one day come one after another, which the grouping below
        // depends on.
        String sortOrder = "date DESC";

        Uri allCalls = Uri.parse("content://call_log/calls");

        String searchString = null;

        // The selections use the provider's type codes: 1 incoming, 2 outgoing, 3 missed and 5
        // rejected, so the missed view also shows rejected calls.
        if (!(query.equalsIgnoreCase("null"))) {
            if (query.equalsIgnoreCase("missedCall")) {
                searchString = "type= 3 OR type= 5";
            } else if (query.equalsIgnoreCase("dailedCall")) {
                searchString = "type= 2 ";
            } else if (query.equalsIgnoreCase("receivedCall")) {
                searchString = "type= 1 ";
            }
        }
        if (query.equalsIgnoreCase("missedCall")) {
            mActionBarToolbar.setTitle(R.string.missed);
        } else if (query.equalsIgnoreCase("receivedCall")) {
            mActionBarToolbar.setTitle(R.string.received);
        } else if (query.equalsIgnoreCase("dailedCall")) {
            mActionBarToolbar.setTitle(R.string.dialed);
        } else {
            mActionBarToolbar.setTitle(R.string.call_log);
        }
        Cursor callLogs = null;
        // Runs on the calling thread; when called from CallLogGenerator the query happens off the
        // UI thread, which is why the adapter is attached through runOnUiThread below.
        callLogs = getApplicationContext().getContentResolver().query(allCalls, null, searchString, null, sortOrder);

        int numberOfGroup = 0;
        String contactName = "";
        String groupDate = null;
        String callDate = null;
        SimpleDateFormat dateFormat = null;
        int colorNumber = 0;
        try {
            // Any exception while reading a row ends the scan; the rows grouped before it are
            // still shown. A null cursor also ends it on the first moveToNext with no rows.
            while (true) {
                try {
                    if (!callLogs.moveToNext()) {
                        break;
                    }
                    String logID = callLogs.getString(callLogs.getColumnIndex(CallLog.Calls._ID));
                    String phNumber = callLogs.getString(callLogs.getColumnIndex(CallLog.Calls.NUMBER));
                    String callTimeInstance = callLogs.getString(callLogs.getColumnIndex(CallLog.Calls.DATE));
                    // DATE is epoch milliseconds; callTimeDate gives hour and minute plus the day
                    // for the row, while callDate (the day only) is the grouping key.
                    dateFormat = new SimpleDateFormat("HH:mm dd-MMM-yyyy", Locale.getDefault());
                    String callTimeDate = dateFormat.format(new Date(Long.parseLong(callTimeInstance)));
                    dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    callDate = dateFormat.format(new Date(Long.parseLong(callTimeInstance)));

                    // The first row opens the first group, so it goes through the same-day branch
                    // below.
                    if (groupDate == null) {
                        groupDate = callDate;
                    }

                    String callType = callLogs.getString(callLogs.getColumnIndex(CallLog.Calls.TYPE));
                    String callDuration = callLogs.getString(callLogs.getColumnIndex(CallLog.Calls.DURATION));
                    Long timeinsecond = Long.valueOf(callDuration);
                    // Seconds become HH:mm:ss. Example: 3725 s gives 1 hour, 62 % 60 = 2 minutes
                    // and 3725 % 60 = 5 seconds, so "01:02:05".
                    callDuration = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                            TimeUnit.SECONDS.toHours(timeinsecond),
                            TimeUnit.SECONDS.toMinutes(timeinsecond) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.SECONDS.toSeconds(timeinsecond) % TimeUnit.MINUTES.toSeconds(1));

                    CallLog_Detail_Pojo pojo = new CallLog_Detail_Pojo();
                    pojo.setLogType(Integer.parseInt(callType));

                    boolean isCachedContact = false;
                    try {
                        // use the cached name and photo for the number, otherwise look it up
                        if (numberDetailsMultiMap_Local.containsKey(phNumber)) {
                            // The multimap stores name then photo URI for each number, so index 0
                            // is the name and index 1 the photo.
                            List<String> nameContain = (List<String>) numberDetailsMultiMap_Local.get(phNumber);
                            if (nameContain.size() > 0) {
                                contactName = nameContain.get(0);
                                isCachedContact = true;
                                pojo.setName(nameContain.get(0));
                                pojo.setContactImageUri(nameContain.get(1));
                            }
                        }

                        if (isCachedContact == false) {
                            List<String> contactPojoList = new ArrayList<>();
                            // For a number with no contact the name is the number itself and the
                            // photo is null; both values are cached so the next row with this
                            // number skips the lookup.
                            contactPojoList = getContactNameFromNumberTemp(phNumber);
                            contactName = contactPojoList.get(0);
                            pojo.setName(contactPojoList.get(0));
                            pojo.setContactImageUri(contactPojoList.get(1));

                            numberDetailsMultiMap_Local.put(phNumber, contactPojoList.get(0));
                            numberDetailsMultiMap_Local.put(phNumber, contactPojoList.get(1));
                        }

                        pojo.setDuration(timeinsecond);
                        pojo.setPhoneNumber(phNumber);
                        pojo.setLogID(logID);
                        pojo.setTime(callTimeDate);
                        pojo.setCallDuration(callDuration);

                        // one color per contact name, cycling through the palette
                        try {
                            // The palette index starts at 0 on each load, but names already in
                            // contactColor keep their earlier color. The index wraps at 35, so
                            // palette entries 0 to 34 are used and the 36th new name gets the same
                            // color as the first.
                            String colorSet = contactColor.get(contactName);
                            if (colorSet != null) {
                                pojo.setColorCode(colorSet);
                            } else {
                                if (colorNumber == 35) {
                                    colorNumber = 0;
                                }
                                contactColor.put(contactName, colorArray[colorNumber]);
                                pojo.setColorCode(colorArray[colorNumber]);
                                colorNumber++;
                            }
                        } catch (Exception ex) {
                            System.out.print("");
                        }

                        // a new date closes the current group and starts the next one
                        if (!callDate.equalsIgnoreCase(groupDate)) {
                            listDataHeader.add(groupDate);
                            dateDuration.put(callDate, timeinsecond);

                            // numberOfGroup equals the index of the header just added, since
                            // headers are only added here and once after the loop.
                            listDataChild.put(listDataHeader.get(numberOfGroup), callLog_Detail_PojoList_Child);
                            callLog_Detail_PojoList_Child = new ArrayList<CallLog_Detail_Pojo>();
                            callLog_Detail_PojoList_Child.add(pojo);
                            numberOfGroup++;
                            groupDate = callDate;
                        } else {
                            callLog_Detail_PojoList_Child.add(pojo);
                            Long totalDuration = dateDuration.get(callDate);

                            // The first call of the first day finds no total yet and starts from
                            // 0.
                            if (totalDuration == null) {
                                totalDuration = 0L;
                            }
                            // accumulate the total call duration of the day

                            totalDuration = totalDuration + timeinsecond;
                            dateDuration.put(callDate, totalDuration);
                        }

                    } catch (Exception ex) {
                        System.out.println("");
                        break;
                    }
                } catch (Exception ex) {

                    System.out.println("");
                    break;
                }
            }
        } finally {
            // The cursor is closed whether the scan finished or broke out on an exception.
            if (callLogs != null && !callLogs.isClosed()) {
                callLogs.close();
                callLogs = null;
            }
        }
        // add the last group
        if (callLog_Detail_PojoList_Child.size() > 0) {
            listDataHeader.add(callDate);
            listDataChild.put(listDataHeader.get(numberOfGroup), callLog_Detail_PojoList_Child);
            callLog_Detail_PojoList_Child = new ArrayList<CallLog_Detail_Pojo>();
        }

        expCallLogAdapter = new CallLogAdapter(CallLog_Date.this, listDataHeader, listDataChild, dateDuration);

        // Runs at once when already on the UI thread, and is posted to it otherwise. Every group
        // is expanded, and the cache, now holding any new lookups, is written back to the
        // application object.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                expCallLogListView.setAdapter(expCallLogAdapter);
                expCallLogAdapter.notifyDataSetChanged();
                for (int i = 0; i < expCallLogAdapter.getGroupCount(); i++) {
                    expCallLogListView.expandGroup(i);
                }

                globalVaribale.setNumberDetailsMultiMap_Global(numberDetailsMultiMap_Local);
            }
        });

        if (callLogs != null && !callLogs.isClosed()) {
            callLogs.close();
            callLogs = null;
        }

        // Skipped while the first-run info dialog is showing.
        if (!adDisplayed) {
            requestForAds();
        }
    }

    /**
     * Returns a two-item list: the display name and photo URI of the first contact matching the
     * number, or the number itself and null when there is no match or no cursor. The cursor is
     * closed in finally.
     */
    public List<String> getContactNameFromNumberTemp(String phoneNumber) {
        List<String> contactDetails = new ArrayList<>();
        ContentResolver cr = getApplicationContext().getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI};
        Cursor cursor = cr.query(uri, projection, null, null, null);

        if (cursor == null) {
            contactDetails.add(phoneNumber);
            contactDetails.add(null);
            return contactDetails;
        }

        try {
            if (cursor.moveToFirst()) {
                contactDetails.add(cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));

                String imageUri = null;
                imageUri = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.PHOTO_URI));
                if (imageUri != null) {
                    contactDetails.add(imageUri);
                } else {
                    contactDetails.add(null);
                }
            } else {
                contactDetails.add(phoneNumber);
                contactDetails.add(null);
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        return contactDetails;
    }

    /**
     * Reloads the list with the current filter in two cases: 500 ms after a call (ring set by
     * makeCall or TeleListener), or at once when another screen flagged a contact change.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The delayed task has not run by the time the check further down is reached, so ringCheck
        // is still false there and the contact-change check runs on every resume.
        ringCheck = false;
        if (ring) {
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
        if (!ringCheck) {

            // A null flag means no screen has set it yet, so nothing needs reloading.
            if (globalVaribale.getContactUpdated() == null) {
                return;
            }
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calllog_menu, menu);
        // Kept so setIconSelection can change the filter icons later; it stays null until the menu
        // is created.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the FAB menu is open, any toolbar item only closes the menu and its action is
        // skipped.
        if (floatingButtonMenu.isOpened()) {
            floatingButtonMenu.toggle(true);
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case R.id.completeLog:
                // Picking the filter already shown does nothing, which avoids a needless reload.
                if (selectedState != 0) {
                    selectedState = 0;
                    setIconSelection(0);
                    getCallLogData("null");
                }
                return true;
            case R.id.receivedCallLog:
                if (selectedState != 1) {
                    selectedState = 1;
                    setIconSelection(1);
                    getCallLogData("receivedCall");
                }
                return true;
            case R.id.dialedCallLog:
                if (selectedState != 2) {
                    selectedState = 2;
                    setIconSelection(2);
                    getCallLogData("dailedCall");
                }
                return true;
            case R.id.missedCallLog:
                if (selectedState != 3) {
                    selectedState = 3;
                    setIconSelection(3);
                    getCallLogData("missedCall");
                }
                return true;

            case R.id.share_preferences:
                // Shares a plain-text message about the app through a system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "ContactLog (Call and SMS Log)");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.belrofen.callloganalyser");

                startActivity(Intent.createChooser(share, getResources().getString(R.string.share_via)));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Gives the item at position value (0 all, 1 received, 2 dialed, 3 missed) its selected icon
     * and every other filter item its default icon. It needs onCreateOptionsMenu to have run so
     * menu is set.
     */
    public void setIconSelection(int value) {
        for (int i = 0; i <= 3; i++) {
            if (i == 0) {
                if (i == value) {
                    menu.findItem(R.id.completeLog).setIcon(R.drawable.call_log_selected_menu);
                } else {
                    menu.findItem(R.id.completeLog).setIcon(R.drawable.call_log_selected_menu_unselected);
                }
            } else if (i == 1) {
                if (i == value) {
                    menu.findItem(R.id.receivedCallLog).setIcon(R.drawable.sym_call_incoming_selected);
                } else {
                    menu.findItem(R.id.receivedCallLog).setIcon(R.drawable.sym_call_incoming_default);
                }
            } else if (i == 2) {
                if (i == value) {
                    menu.findItem(R.id.dialedCallLog).setIcon(R.drawable.sym_call_outgoing_selected);
                } else {
                    menu.findItem(R.id.dialedCallLog).setIcon(R.drawable.sym_call_outgoing_default);
                }
            } else if (i == 3) {
                if (i == value) {
                    menu.findItem(R.id.missedCallLog).setIcon(R.drawable.sym_call_missed_selected);
                } else {
                    menu.findItem(R.id.missedCallLog).setIcon(R.drawable.sym_call_missed_default);
                }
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

    private void requestForAds() {
    }

    /**
     * Sets ring on every call-state change, including the return to idle, so onResume reloads the
     * log after any call. Off-hook also sets callReceived.
     */
    class TeleListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            ring = true;
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    ring = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callReceived = true;
                    break;
            }
        }
    }

    /**
     * Loads the unfiltered log on a background thread, then dismisses pDialog if one was set.
     */
    private class CallLogGenerator extends AsyncTask<Void, Void, Void> {

        private Context mContext;

        public CallLogGenerator(Context context) {
            this.mContext = context;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            getCallLogData("null");

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Void result) {
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
        }

    }


}
