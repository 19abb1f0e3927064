/*
 * Reads the device call log through the content resolver, groups the rows by calendar day and
 * shows them in a swipeable expandable list whose headers carry each day's total talk time and row
 * count. onCreateView wires the views, decides between a delayed interstitial and a banner ad,
 * registers a call-state listener and calls getCallLogData. getCallLogData checks permissions,
 * queries, fills listDataHeader, listDataChild and dateDuration, and hands them to a fresh
 * AppAdapter on the UI thread. The row dialog and the swipe menu act on those same collections by
 * group and child position, and delete edits them in place. The static ring flag and the
 * application's contact-updated flag make onResume reload with the current filter, and contact
 * names and photos are cached in a multimap shared with the application object.
 */
package com.belrofen.callloganalyser.FragmentedView;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.belrofen.callloganalyser.CallLog_PDF;
import com.belrofen.callloganalyser.CircleTransform;
import com.belrofen.callloganalyser.DialerActivity;
import com.belrofen.callloganalyser.GlobalVariables;
import com.belrofen.callloganalyser.Pojo.CallLog_Detail_Pojo;
import com.belrofen.callloganalyser.R;
import com.belrofen.callloganalyser.ViewContactLog;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CallLog_Fragment extends Fragment {

    /**
     * Creates the fragment with no arguments; all of its state is set up in onCreateView.
     */
    public static CallLog_Fragment newInstance(){

        return new CallLog_Fragment();
    }

    /**
     * Request codes for requestPermissions. onRequestPermissionsResult acts only on the write call
     * log, read call log, phone state and contacts codes, so a result under the delete code, which
     * deleteContactLogByID uses, or the call code causes no action.
     */
    private static final int PERMISSIONS_REQUEST_READ_CALL_LOG = 1;
    private static final int PERMISSIONS_REQUEST__READ_CONTACT = 2;
    private static final int PERMISSIONS_REQUEST_WRITE_CALL_LOG = 3;
    private static final int PERMISSIONS_REQUEST__READ_PHONE_STATE = 4;
    private static final int PERMISSIONS_REQUEST_DELETE_CALL_LOG = 5;
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 6;

    /**
     * Root view kept so requestForAds can find the banner after onCreateView has inflated it.
     */
    private View mView;
    private Menu menu;

    private Toolbar mActionBarToolbar;
    private FloatingActionButton dialer,pdfPrint,contacts,analyser;
    private FloatingActionMenu floatingButtonMenu;

    /**
     * The list is replaced by a new adapter on every load, so expCallLogAdapter always names the
     * adapter built by the most recent getCallLogData.
     */
    private SwipeMenuExpandableListView expCallLogListView;
    private AppAdapter expCallLogAdapter;

    private Context context;
    private int themeType = 0;

    /**
     * Request code for the change-default-dialer activity; onActivityResult reloads only when this
     * code comes back with RESULT_OK.
     */
    int DEFAULT_DIALER_APP = 10;
    /**
     * Static so that the static TeleListener can set it. makeCall and every call state change set
     * ring, and onResume reloads the list when it is set.
     */
    private static boolean ring = false,callReceived;
    /**
     * ringCheck is cleared at the start of each onResume and set by the delayed reload; once
     * showMore is true, loads use the larger row limit and the show-more link stays hidden.
     */
    private Boolean ringCheck = false,showMore = false;
    /**
     * Filter index: 0 all calls, 1 received, 2 dialed, 3 missed. Show-more and both onResume
     * reloads turn it back into the filter string that getCallLogData expects.
     */
    private int selectedState = 0;
    /**
     * Avatar colors read from resources; getCallLogData walks through them with a counter that
     * wraps at 35.
     */
    private String [] colorArray;
    private TextView show_moreTextView;
    /**
     * Dismissed and cleared by CallLogGenerator when its background load finishes.
     */
    private ProgressDialog pDialog;

    /**
     * Day keys in "dd-MMM-yyyy" form, in the order the query returns them, which is newest day
     * first.
     */
    private List<String> listDataHeader;
    /**
     * Day key to that day's rows. Every header must have an entry here, since the adapter looks
     * the child list up by header without a null check.
     */
    private HashMap<String, List<CallLog_Detail_Pojo>> listDataChild;
    /**
     * Day key to the sum of that day's call durations in seconds, formatted into the group header.
     */
    private HashMap<String, Long> dateDuration;
    /**
     * The group being filled while getCallLogData scans; it is stored under its day when the day
     * changes or the scan ends, and then replaced by a new list.
     */
    private List<CallLog_Detail_Pojo> callLog_Detail_PojoList_Child = new ArrayList<>();
    SharedPreferences sharedPreference;

    /**
     * Phone number to two values in insertion order: the display name first, then the photo URI,
     * which may be null. Only a number that has both entries can be read back by getCallLogData.
     */
    private Multimap<String, String> numberDetailsMultiMap_Local = ArrayListMultimap.create();
    /**
     * Name (or the bare number when no contact matches) to its color string. It lives across
     * loads, so a name keeps its avatar color after every reload.
     */
    private HashMap <String,String> contactColor = new HashMap<>();

    private InterstitialAd mInterstitialAd;
    /**
     * Replaced in onCreateView by the application object cast to GlobalVariables, so the app's
     * Application class must be that type.
     */
    private GlobalVariables globalVaribale = new GlobalVariables();
    private FloatingActionButton tryPremiumVersion;
    /**
     * Set when an interstitial is scheduled or the banner is requested, so each view creation
     * shows only one kind of ad.
     */
    private boolean adDisplayed = false;
    /**
     * A single final instance so the listener registered in onCreateView is the one onDestroyView
     * unregisters.
     */
    private final TeleListener teleListener = new TeleListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.calllog_calllog_expendable_s_fragment, container, false);
        mView =view;

        show_moreTextView = (TextView) view.findViewById(R.id.show_moreTextView);

        sharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Counts view creations across launches through the "showInterstitial" preference,
        // starting at 0 when the key is absent.
        Integer showCount = sharedPreference.getInt("showInterstitial",0);
        SharedPreferences.Editor editor = sharedPreference.edit();

            // Every fourth creation from the fourth on shows an interstitial: stored counts 4, 8
            // and 12 pass, while 0 to 3 and 5 to 7 do not.
            if (showCount % 4 == 0 && showCount>3) {
                try{
                    // Posted on the main looper with a two-second delay, so the ad loads after the
                    // list has been set up.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may be gone by then, e.g. another drawer entry was chosen.
                            if (isAdded())
                                showFullScreenAdd();
                        }
                    }, 2000);
                }catch (Exception e){
                }
                // Set at once, before the delayed ad runs, so requestForAds further down is
                // skipped for this creation.
                adDisplayed = true;
            }

            // Stores the next count; apply writes in the background, so the new value is already
            // visible to later reads through the same preferences object.
            editor.putInt("showInterstitial",showCount+1).apply();

        // Lets onCreateOptionsMenu add the export menu for this fragment.
        setHasOptionsMenu(true);
        mActionBarToolbar = (Toolbar)view.findViewById(R.id.toolBar1);

        contacts = (FloatingActionButton)view.findViewById(R.id.contacts);
        analyser = (FloatingActionButton)view.findViewById(R.id.Analyser);
        dialer = (FloatingActionButton)view.findViewById(R.id.dialer);
        pdfPrint = (FloatingActionButton)view.findViewById(R.id.pdfPrint);

        dialer.setOnClickListener(new View.OnClickListener(
        ) {
            @Override
            public void onClick(View v) {
                // Opens DialerActivity after a 400 ms delay. The Handler is bound to the thread
                // running the click, which is the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), DialerActivity.class);
                        startActivity(intent);
                    }
                }, 400);
            }
        });

        // Switches to the larger row limit, hides the link and reloads with the current filter. A
        // selectedState outside 0 to 3 reloads nothing.
        show_moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showMore = true;
                show_moreTextView.setVisibility(View.GONE);


                if (selectedState==0)
                    getCallLogData("null");

                else if (selectedState==1)
                    getCallLogData("receivedCall");

                else if (selectedState==2)
                    getCallLogData("dailedCall");

                else if (selectedState==3)
                    getCallLogData("missedCall");

            }


        });

        // A missing toolbar throws here; the exception is swallowed and the title stays unstyled.
        try {
            mActionBarToolbar.setTitleTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            mActionBarToolbar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

        // The application context, not the activity, is kept here and cast on the next lines to
        // the app's GlobalVariables object.
        context = getActivity().getApplicationContext();
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        globalVaribale = (GlobalVariables)context;
        selectedState = 0;
        colorArray = getResources().getStringArray(R.array.colorRangeArray);
        // Starts call-state callbacks into the static listener; onDestroyView stops them with
        // LISTEN_NONE.
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE);
        // The contact cache is taken from the application object here, and getCallLogData hands it
        // back after each load so other screens share the lookups.
        numberDetailsMultiMap_Local = globalVaribale.getNumberDetailsMultiMap_Global();


        expCallLogListView = (SwipeMenuExpandableListView)view.findViewById(R.id.callLog_CallLogDetailsExp);

        // Empty collections and an adapter that has not been set on the list yet; getCallLogData
        // replaces all of them with fresh ones.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<CallLog_Detail_Pojo>>();
        dateDuration = new HashMap<>();
        expCallLogAdapter = new AppAdapter(getActivity(),listDataHeader,listDataChild,dateDuration);

        // The banner is requested only when no interstitial was scheduled above.
        if(!adDisplayed)
        requestForAds();

        // Returns false so the list still performs its own click handling after the dialog is
        // opened.
        expCallLogListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                alertBox(groupPosition,childPosition);
                return false;
            }
        });

        // checkDefaultDialer returns true in this class, so the list loads directly and the
        // default-dialer dialog is not shown.
        if (!checkDefaultDialer())
            alertDialogueBoxPostAsyncTask("Default Dialer App","In order to use this app, you must select this as default dialer app as per Google Latest Policy",false);
        else
            getCallLogData("null");


    // Builds the swipe buttons by view type. The adapter reports group type 0 and does not let
    // groups swipe, so rows get their buttons from createChild, and the order in createMenu1 gives
    // the indices that onMenuItemClick switches on.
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
                createMenu1(menu);
            }

            // Index 0 is the delete button and index 1 the call button, each 90 dp wide; swapping
            // the two additions would swap what the swipe menu does.
            private void createMenu1(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(
                        getActivity());
                item1.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                item1.setWidth(dp2px(90));

                item1.setIcon(R.drawable.delete_swipe);
                menu.addMenuItem(item1);
                SwipeMenuItem item2 = new SwipeMenuItem(
                        getActivity());
                item2.setBackground(new ColorDrawable(Color.rgb(0x30,
                        0xB1, 0xF5)));
                item2.setWidth(dp2px(90));
                item2.setIcon(R.drawable.call_slide);
                menu.addMenuItem(item2);
            }

            // Two 90 dp buttons without icons, for group view type 1.
            private void createMenu2(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(
                        getActivity());
                item1.setBackground(new ColorDrawable(Color.rgb(0xE5,
                        0xE0, 0x3F)));
                item1.setWidth(dp2px(90));
                menu.addMenuItem(item1);
                SwipeMenuItem item2 = new SwipeMenuItem(
                        getActivity());
                item2.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                item2.setWidth(dp2px(90));
                menu.addMenuItem(item2);
            }

            // Menu for group view type 2; only its second button has an icon.
            private void createMenu3(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(
                        getActivity());
                item1.setBackground(new ColorDrawable(Color.rgb(0x30,
                        0xB1, 0xF5)));
                item1.setWidth(dp2px(90));
                menu.addMenuItem(item1);
                SwipeMenuItem item2 = new SwipeMenuItem(
                        getActivity());
                item2.setBackground(new ColorDrawable(Color.rgb(0xC9,
                        0xC9, 0xCE)));
                item2.setIcon(R.drawable.ic_action_good);
                menu.addMenuItem(item2);
            }
        };

        // set creator
        expCallLogListView.setMenuCreator(creator);

        // set OnMenuItemClickListener
        expCallLogListView.setOnMenuItemClickListener(new SwipeMenuExpandableListView.OnMenuItemClickListenerForExpandable() {
                                                          // Reads the row before the switch, so the positions
                                                          // must still be valid. Index 0 deletes through
                                                          // deleteLogByIDGroup, which also updates the header
                                                          // totals, and index 1 opens the dialer.
                                                          @Override
                                                          public boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, int index) {
                                                              // false : close the menu; true : not close the menu

                                                              CallLog_Detail_Pojo callLog_Detail_Pojo = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);

                                                              switch (index) {
                                                                  case 0:
                                                                      deleteLogByIDGroup(groupPosition,childPosition);
                                                                      break;
                                                                  case 1:
                                                                      makeCall(callLog_Detail_Pojo.getPhoneNumber());
                                                                      break;
                                                              }
                                                              return false;
                                                          }
                                                      }

        );


        return view;

    }

    /**
     * Converts density-independent pixels to pixels for this screen and truncates; at a density of
     * 2.0, 90 dp gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty result array means the request was cancelled and nothing happens; any exception
        // while handling the result retries the unfiltered load.
        try {
            if (grantResults.length < 1) {
                return;
            }

            // A grant under the write call log, read call log, phone state or contacts code
            // reloads the unfiltered list, which asks for the next missing permission, and a
            // denial under those codes shows a toast. Other codes do nothing.
            if (requestCode == PERMISSIONS_REQUEST_WRITE_CALL_LOG || requestCode == PERMISSIONS_REQUEST_READ_CALL_LOG || requestCode ==PERMISSIONS_REQUEST__READ_PHONE_STATE
                    || requestCode == PERMISSIONS_REQUEST__READ_CONTACT) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // We can now safely use the API we requested access to
                    getCallLogData("null");
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.permission_generic), Toast.LENGTH_SHORT).show();

                }
            }

        }
        catch (Exception e){

            // Falls back to a reload, which asks for the next missing permission if there is one.
            getCallLogData("null");

        }
    }


    /**
     * Shows the call log info dialog. Tapping OK stores the "callLog_info_analyser" flag with
     * commit, which writes to disk before returning.
     */
    public void uperMenuAlert(){



        AlertDialog.Builder builder1 = new AlertDialog.Builder(
                getActivity(),R.style.AlertDialogStyleBlue);
        builder1.setTitle(getResources().getString(R.string.calllogInfo));
        builder1.setIcon(R.drawable.info);
        builder1.setMessage(getResources().getString(R.string.calllogInfo_message));
        builder1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                sharedPreference.edit().putString("callLog_info_analyser","notNUll").commit();

            }

        });

        builder1.show();
    }

    /**
     * Adds the export entry that onOptionsItemSelected handles.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.calllog_export_to_pdf, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Builds a six-entry dialog whose order matches the which values 0 to 5 in the click handler,
     * so adding or reordering an entry means changing both places.
     */
    public void alertBox(final int groupPosition, final int childPosition) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

        final CallLog_Detail_Pojo callLog_Detail_Pojo = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
        String contactNameFirst = callLog_Detail_Pojo.getName();

        try {

            // Keeps only the first word of the name, for example "Ana Maria Lopez" becomes "Ana".
            // A null name throws, the exception is ignored, and the value read above is used.
            contactNameFirst = callLog_Detail_Pojo.getName().split("\\s+")[0];

        } catch (Exception e) {

        }


        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);

        // The second entry reads "view contact" when a contact matches the number and "add
        // contact" when none does.
        String contactPhoneID = getContactID(getActivity(), callLog_Detail_Pojo.getPhoneNumber());
        String addUpdateString = getResources().getString(R.string.view_contact);
        if (contactPhoneID == null) {

            addUpdateString = getResources().getString(R.string.add_contact);
        }
        arrayAdapter.add("Export " + contactNameFirst + " Call log to PDF");
        arrayAdapter.add(addUpdateString);
        arrayAdapter.add(getResources().getString(R.string.complete_log) + " " + contactNameFirst);
        arrayAdapter.add(getResources().getString(R.string.make_call));
        arrayAdapter.add(getResources().getString(R.string.send_sms));
        arrayAdapter.add(getResources().getString(R.string.delete_log));

        builder.setTitle(callLog_Detail_Pojo.getName());
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The row is looked up again at click time using the same positions, because the
                // collections may have been rebuilt while the dialog was open.
                CallLog_Detail_Pojo callLog_Detail_PojoOnClick = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);

                if (which == 0) {
                    // Opens Specific_Contact_PDF with the row's number and name as extras.
                    Intent intentSpecific = new Intent(getActivity(), Specific_Contact_PDF.class);


                    Bundle mBundle = new Bundle();
                    mBundle.putString("incommingNumber", callLog_Detail_PojoOnClick.getPhoneNumber());
                    mBundle.putString("contactName", callLog_Detail_PojoOnClick.getName());
                    intentSpecific.putExtras(mBundle);
                    startActivity(intentSpecific);

                } else if (which == 1) {

                    // Marks contacts as changed before the contacts app opens, so onResume clears
                    // the name cache and reloads on return.
                    globalVaribale.setContactUpdated(true);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String contactID = getContactID(getActivity(), callLog_Detail_PojoOnClick.getPhoneNumber());
                    if (contactID != null) {
                        try {
                            // Opens the matching contact by appending its id to the contacts URI;
                            // if that start fails, a generic contact-type intent is tried instead.
                            Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactID);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(lookupUri);
                            startActivity(intent);
                        } catch (Exception e) {
                            intent.setType("vnd.android.cursor.item/contact");
                            startActivity(intent);
                        }


                    } else {

                        // When no contact matches, opens the insert screen with the number filled
                        // in, and falls back to a typed intent if the start fails.
                        Intent pickContactIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                        try {
                            pickContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, callLog_Detail_PojoOnClick.getPhoneNumber()); // Sets the phone number
                            startActivity(pickContactIntent);
                        } catch (Exception e) {
                            pickContactIntent.setType("vnd.android.cursor.item/contact");
                            startActivity(pickContactIntent);
                        }


                    }
                } else if (which == 2) {
                    viewContact(callLog_Detail_PojoOnClick.getPhoneNumber(), callLog_Detail_PojoOnClick.getColorCode());
                } else if (which == 3) {

                    makeCall(callLog_Detail_PojoOnClick.getPhoneNumber());

                } else if (which == 4) {

                    sendSMS(callLog_Detail_PojoOnClick.getPhoneNumber());

                } else if (which == 5) {

                    deleteLogByIDGroup(groupPosition, childPosition);

                }

            }
        });


        builder.show();
    }

    /**
     * Looks the number up through PhoneLookup and returns the first match's _ID. It returns null
     * for a null cursor, no match, or a failed column read, and closes the cursor in every case.
     * Being static, it can be used with any Context.
     */
    public static String getContactID(Context context, String incommingNumber) {
        String contactPhoneID = null;
        Cursor cursorContacts = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incommingNumber)),
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursorContacts == null) {
            return null;
        }
        try {
            if (cursorContacts.moveToFirst()) {
                contactPhoneID = cursorContacts.getString(cursorContacts.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }

        } catch (Exception e) {

        } finally {

            if (cursorContacts != null && cursorContacts.isClosed() == false) {
                cursorContacts.close();
            }

        }

        return contactPhoneID;
    }

    /**
     * Opens ViewContactLog with the contact id, which is null when no contact matches, together
     * with the number and the avatar color, so that screen can reuse the color.
     */
    public void viewContact(String incommingNumber, String colorCode) {
        String contactPhoneID;
        contactPhoneID = getContactID(getActivity(), incommingNumber);
        Intent intentViewContact = new Intent(getActivity(), ViewContactLog.class);
        Bundle intentViewContactBundle = new Bundle();

        intentViewContactBundle.putString("contactPhoneID", contactPhoneID);
        intentViewContactBundle.putString("incommingNumber", incommingNumber);
        intentViewContactBundle.putString("color", colorCode);
        intentViewContact.putExtras(intentViewContactBundle);
        startActivity(intentViewContact);

    }

    /**
     * Sets ring so the list reloads when the user comes back. ACTION_DIAL only fills the number
     * into a dialer, so no call starts without the user.
     */
    public void makeCall(String incommingNumber) {
        ring = true;
        String url = "tel:"+incommingNumber;
        Intent intent=new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(url));
        startActivity(intent);

    }

    public void sendSMS(String incommingNumber) {

        openMessageMenu(incommingNumber);
    }

    /**
     * On KitKat and later, sends a text/plain ACTION_SEND aimed at the default SMS app when one is
     * set, then finishes the host activity. Older versions, or any exception during that start,
     * use the mms-sms VIEW intent instead.
     */
    public void openMessageMenu(String incommingNumber) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // At least KitKat

                String defaultApplication = Telephony.Sms.getDefaultSmsPackage(getActivity());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra("address", incommingNumber);
                if (defaultApplication != null) {
                    intent.setPackage(defaultApplication);
                }

                startActivity(intent);
                // Only runs after startActivity returned normally; if the start threw, the catch
                // opens the fallback and the activity stays.
                getActivity().finish();
            } else { // For early versions, do what worked for you before.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.putExtra("address", incommingNumber);
                startActivity(sendIntent);
            }

        }
        catch (Exception e)
        {

            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setType("vnd.android-dir/mms-sms");
            sendIntent.putExtra("address", incommingNumber);
            startActivity(sendIntent);
        }

    }


    /**
     * Drops the first three characters, so "abcdef" gives "def" and "abc" gives "". Shorter input
     * throws and is returned unchanged, and null input returns null.
     */
    public String threeCharacterSubStringFunction(final String incommingNumber) {
        try {
            return incommingNumber.substring(3);
        } catch (Exception e) {

            return incommingNumber;
        }
    }


    /**
     * Takes a group position as text, deletes each of that day's rows from the provider without
     * checking the results, then empties the list from the end, notifying after each removal. The
     * header and its total stay in place, and the result is always true.
     */
    public Boolean deleteContactLogByDate(String group) {

        List<CallLog_Detail_Pojo> list = listDataChild.get(listDataHeader.get((Integer.parseInt(group))));
        int listSize = list.size();

        for (CallLog_Detail_Pojo callLog_Detail_Pojo : list) {
            deleteContactLogByID(callLog_Detail_Pojo.getLogID());
        }

        for (int loop = listSize - 1; loop >= 0; loop--) {

            list.remove(loop);
            expCallLogAdapter.notifyDataSetChanged();

        }



        return true;
    }


    /**
     * Deletes one row and then updates its day. If the provider reports anything other than one
     * deleted row, the list is left as it was.
     */
    public void deleteLogByIDGroup(int groupPosition, int childPosition) {

        try {
            final CallLog_Detail_Pojo callLog_Detail_Pojo = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
            String dateString = callLog_Detail_Pojo.getCallDuration();


            // The duration text must parse as HH:mm:ss; a value that does not parse throws here,
            // before anything is deleted, and is handled by the catch below.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            Time timeValue = java.sql.Time.valueOf(dateString);
            long milliseconds = timeValue.getTime();
            Date d = simpleDateFormat.parse(dateString);

            // Removes the row from the list only when the provider delete succeeds, so a pending
            // permission request leaves the list unchanged.
            if (deleteContactLogByID(callLog_Detail_Pojo.getLogID())) {

                List<CallLog_Detail_Pojo> list = listDataChild.get(listDataHeader.get(groupPosition));
                int listSize = list.size();
                list.remove(childPosition);
                String groupDate = listDataHeader.get(groupPosition);


                // listSize was taken before the removal, so 1 means the day is now empty. Its
                // header is removed and its total set to 0, while the empty list stays under its
                // key in listDataChild.
                if (listSize == 1) {

                    listDataHeader.remove(groupPosition);
                    dateDuration.put(groupDate, (long) 0);

                } else {

                    // Otherwise the day's total is summed again from the remaining rows; rows of
                    // 30 s and 95 s give 125, shown as 00:02:05.
                    List<CallLog_Detail_Pojo> remainingLogs = listDataChild.get(listDataHeader.get(groupPosition));
                    Long remainingTotal = (long) 0;

                    for (CallLog_Detail_Pojo remainingLog : remainingLogs) {
                        remainingTotal = remainingTotal + remainingLog.getDuration();
                    }

                    dateDuration.remove(groupDate);
                    dateDuration.put(groupDate, remainingTotal);

                }

                expCallLogAdapter.notifyDataSetChanged();

            }
        }
        catch (Exception e)
        {

            // Any failure is printed and the list is redrawn from the current collections.
            e.printStackTrace();
            expCallLogAdapter.notifyDataSetChanged();
        }

    }

    /**
     * On Android M and later without WRITE_CALL_LOG, asks for it and returns false, so the user
     * has to delete again after granting. Otherwise deletes by _ID with a bound argument and
     * returns true only when exactly one row was removed.
     */
    public Boolean deleteContactLogByID(String callLogID) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(android.Manifest.permission.WRITE_CALL_LOG )!= PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_CALL_LOG},
                        PERMISSIONS_REQUEST_DELETE_CALL_LOG);
                return false;

            }
        }

        final String where = "_ID = ?";
        int count = getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI,
                where, new String[]{callLogID});
        if (count == 1)
            return true;
        else
            return false;

    }



    /**
     * Always returns true, so the default-dialer branches in onCreateView and getCallLogData are
     * never taken.
     */
    private Boolean checkDefaultDialer() {

        return true;

    }


    /**
     * Reloads only for the default-dialer code with RESULT_OK; any other combination, including
     * other request codes, finishes the host activity.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (reqCode == DEFAULT_DIALER_APP && resultCode == Activity.RESULT_OK)
            getCallLogData("null");
        else
            getActivity().finish();
    }

    /**
     * Warning dialog whose OK button dismisses it and loads the unfiltered list.
     */
    private void alertDialogueBoxPostAsyncTask(String headName, String messageBox, Boolean buttonCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);
        builder.setTitle(headName);
        builder.setIcon(R.drawable.ic_warning);
        builder.setMessage(messageBox);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getCallLogData("null");

            }
        });

        builder.show();
    }


    /**
     * typeofCall is the literal string "null" for no filter, or "missedCall", "dailedCall" or
     * "receivedCall". Any other string loads unfiltered. The method asks for contacts access first
     * and call log access second, and returns after each request, so the permission callback calls
     * it again and works through the chain one permission at a time.
     */
    public void getCallLogData(String typeofCall) {


        if (!checkDefaultDialer()) {
            Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                    .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, getActivity().getPackageName());

                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(intent, DEFAULT_DIALER_APP);
                    ring = false;
                    return;
                }


        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST__READ_CONTACT);
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(android.Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.READ_CALL_LOG},
                        PERMISSIONS_REQUEST_READ_CALL_LOG);
                return;
            }
        }


        // The limit is added to the sort order, giving for example "date DESC Limit 60", so only
        // the newest 60 rows load until show-more switches to 10000.
        String limits = "Limit 60";
        if (showMore)
            limits = "Limit 10000";

        // New collections are made each time; the list keeps showing the previous adapter and its
        // collections until the swap on the UI thread below.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<CallLog_Detail_Pojo>>();
        dateDuration = new HashMap<>();

        String order = android.provider.CallLog.Calls.DATE + " DESC " + limits;
        Cursor managedCursor = null;
        final Uri calls = Uri.parse("content://call_log/calls");

        String where = null;

        // Missed also matches rejected calls; received and dialed each match one type. The
        // constants are inserted straight into the selection text.
        if (!typeofCall.equalsIgnoreCase("null")) {
            if (typeofCall.equalsIgnoreCase("missedCall")) {
                where = android.provider.CallLog.Calls.TYPE + "= " + CallLog.Calls.MISSED_TYPE + " OR " + android.provider.CallLog.Calls.TYPE + "= " + CallLog.Calls.REJECTED_TYPE;

            } else if (typeofCall.equalsIgnoreCase("dailedCall")) {
                where = android.provider.CallLog.Calls.TYPE + "= " + CallLog.Calls.OUTGOING_TYPE + " ";

            } else if (typeofCall.equalsIgnoreCase("receivedCall")) {
                where = android.provider.CallLog.Calls.TYPE + "= " + CallLog.Calls.INCOMING_TYPE + " ";

            }


        }

        // The activity title follows the filter; the unfiltered string and any unknown value both
        // give the plain call log title.
        if (typeofCall.equalsIgnoreCase("missedCall")) {
            getActivity().setTitle(R.string.missed);
        } else if (typeofCall.equalsIgnoreCase("receivedCall")) {
            getActivity().setTitle(R.string.received);
        } else if (typeofCall.equalsIgnoreCase("dailedCall")) {
            getActivity().setTitle(R.string.dialed);
        } else {
            getActivity().setTitle(R.string.call_log);
        }


        managedCursor = getActivity().getContentResolver().query(calls, null, where, null, order);
        // colorCount restarts at 0 on each load, so names not yet in contactColor are given colors
        // from the start of the array again.
        int colorCount = 0;
        // groupDate is the day being filled, groupDateLocal is the current row's day, and
        // groupCounter counts closed groups, which is the index of the next header.
        int groupCounter = 0;
        String groupDate = null;
        String groupDateLocal = null;

        // A failing row ends the scan; the rows read so far are still shown
        try {

            while (managedCursor.moveToNext()) {
                String id = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls._ID));
                String phNumber = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.NUMBER));
                String callDate = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.DATE));
                // Two formatters in the default locale: the hour-and-date text shown on the row,
                // and the day-only text used as the group key.
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm dd-MMM-yyyy", Locale.getDefault());
                Date datehHMMdMMMyyyy = new Date(Long.parseLong(callDate));
                String dateString = formatter.format(datehHMMdMMMyyyy);
                SimpleDateFormat formatterDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                Date dateddMMMyyyy = new Date(Long.parseLong(callDate));
                groupDateLocal = formatterDate.format(dateddMMMyyyy);

                // The first row opens the first group.
                if (groupDate == null) {

                    groupDate = groupDateLocal;
                }

                String callType = managedCursor.getString(managedCursor
                        .getColumnIndex(CallLog.Calls.TYPE));
                String callDuration = managedCursor.getString(managedCursor
                        .getColumnIndex(CallLog.Calls.DURATION));
                // Formats seconds as hours, minutes and seconds; 3725 s gives 1 hour, 62 % 60 = 2
                // minutes and 3725 % 60 = 5 seconds, so "01:02:05". Hours do not wrap, so 100
                // hours prints as "100".
                Long durationSeconds = Long.valueOf(callDuration);
                String dur = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        TimeUnit.SECONDS.toHours(durationSeconds),
                        TimeUnit.SECONDS.toMinutes(durationSeconds) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.SECONDS.toSeconds(durationSeconds) % TimeUnit.MINUTES.toSeconds(1));


                CallLog_Detail_Pojo callLog_Detail_Pojo = new CallLog_Detail_Pojo();
                callLog_Detail_Pojo.setLogType(Integer.parseInt(callType));

                // Find if it is a managed contact
                Boolean isManagedContact = false;
                String contactNameToSetColor = "";
                // A cached number supplies the name from the first value and the photo URI from
                // the second, the same order in which they are stored below.
                if(numberDetailsMultiMap_Local.containsKey(phNumber)) {
                    List<String> contactNameDetail = (List<String>) numberDetailsMultiMap_Local.get(phNumber);

                    if (contactNameDetail.size() > 0) {
                        isManagedContact = true;
                        contactNameToSetColor = contactNameDetail.get(0);
                        callLog_Detail_Pojo.setName(contactNameDetail.get(0));
                        callLog_Detail_Pojo.setContactImageUri(contactNameDetail.get(1));

                    }

                }

                if(!isManagedContact) {

                    // A cache miss queries the contacts provider and stores the name and then the
                    // photo URI under the number; ArrayListMultimap accepts the null photo value.
                    List<String> contactNameDetailTemp = getContactNameFromNumberTemp(phNumber);
                    contactNameToSetColor = contactNameDetailTemp.get(0);
                    callLog_Detail_Pojo.setName(contactNameDetailTemp.get(0));
                    callLog_Detail_Pojo.setContactImageUri(contactNameDetailTemp.get(1));
                    numberDetailsMultiMap_Local.put(phNumber, contactNameDetailTemp.get(0));
                    numberDetailsMultiMap_Local.put(phNumber, contactNameDetailTemp.get(1));

                }



                callLog_Detail_Pojo.setDuration(durationSeconds);
                callLog_Detail_Pojo.setPhoneNumber(phNumber);
                callLog_Detail_Pojo.setLogID(id);
                callLog_Detail_Pojo.setTime(dateString);
                callLog_Detail_Pojo.setCallDuration(dur);


                // Colors are keyed by name, or by number for unknown callers, so every row of one
                // caller gets the same color. After 35 new names the counter wraps and colors
                // repeat.
                try {
                    String colorCode = contactColor.get(contactNameToSetColor);
                    if (colorCode != null) {
                        callLog_Detail_Pojo.setColorCode(colorCode);
                    } else {
                        if (colorCount == 35)
                            colorCount = 0;
                        colorCode = colorArray[colorCount];
                        contactColor.put(contactNameToSetColor, colorCode);
                        callLog_Detail_Pojo.setColorCode(colorArray[colorCount]);
                        colorCount++;
                    }


                } catch (Exception e) {
                    System.out.print("");
                }

                // Rows of the open day are added to it and their seconds added to its total. For
                // rows of day A with 60 s and 40 s, followed by a row of day B, A's total reaches
                // 100 before B's row closes A.
                if (groupDateLocal.equalsIgnoreCase(groupDate)) {
                    callLog_Detail_PojoList_Child.add(callLog_Detail_Pojo);
                    Long existDuration = dateDuration.get(groupDateLocal);
                    if (existDuration == null)
                        existDuration = (long) 0;
                    Long addDuration = existDuration + durationSeconds;
                    dateDuration.put(groupDateLocal, addDuration);

                } else {
                    // A day change closes the previous group: its header is added and the filled
                    // list is stored under it, then a new list starts with the current row.
                    listDataHeader.add(groupDate);
                    // The new day's total starts at this row's seconds, because the row goes into
                    // the new list rather than through the branch above.
                    dateDuration.put(groupDateLocal, durationSeconds);
                    // The header added just before sits at index groupCounter, because each closed
                    // group adds exactly one header.
                    listDataChild.put(listDataHeader.get((groupCounter)), callLog_Detail_PojoList_Child);
                    callLog_Detail_PojoList_Child = new ArrayList<CallLog_Detail_Pojo>();
                    callLog_Detail_PojoList_Child.add(callLog_Detail_Pojo);
                    groupCounter++;
                    groupDate = groupDateLocal;
                }
            }

        } catch (Exception e) {

            System.out.println("");

        } finally {
            if (managedCursor != null && managedCursor.isClosed() == false) {
                managedCursor.close();
            }
        }

        // The loop never closes the last group, so it is added here under the last row's day. An
        // empty result leaves the list empty and adds no header.
        if(callLog_Detail_PojoList_Child.size() > 0){
            listDataHeader.add(groupDateLocal);
            listDataChild.put(listDataHeader.get((listDataHeader.size()-1)), callLog_Detail_PojoList_Child);
            callLog_Detail_PojoList_Child = new ArrayList<CallLog_Detail_Pojo>();
        }

        // The adapter is given the new collections, which the delete and reload paths later change
        // in place and notify through this field.
        expCallLogAdapter = new AppAdapter(getActivity(),listDataHeader,listDataChild,dateDuration);

        // runOnUiThread runs at once when called on the main thread and posts otherwise, which
        // lets CallLogGenerator call this load from a background thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                expCallLogListView.setAdapter(expCallLogAdapter);
                expCallLogAdapter.notifyDataSetChanged();

                // Every day is expanded after each load, so all rows are visible without tapping
                // the headers.
                for(int i=0; i < expCallLogAdapter.getGroupCount(); i++)
                    expCallLogListView.expandGroup(i);

                // Hands the updated cache back to the application object so other screens can
                // reuse the lookups.
                globalVaribale.setNumberDetailsMultiMap_Global(numberDetailsMultiMap_Local);

            }
        });



    }



    /**
     * The banner stays hidden until an ad arrives; the listener shows it only on a successful
     * load, so a failed request leaves no empty space.
     */
    private void requestForAds() {
        final AdView mAdView;

        mAdView = (AdView) mView.findViewById(R.id.add_callLogAd);
        mAdView.setVisibility(View.GONE);
        adDisplayed = true;
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                try {
                    if(mAdView.getVisibility() == View.GONE)
                        mAdView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Serves the three collections it is given, which it holds by reference. A group position
     * picks a day from the header list, and that day picks its rows from the child map.
     */
    public class AppAdapter extends BaseSwipeMenuExpandableListAdapter {


        private List<String> _listDataHeader; // header titles
        private Context _context;
        private HashMap<String, List<CallLog_Detail_Pojo>> _listDataChild_CallLog;
        private HashMap <String,Long> dateDuration;

        public AppAdapter(Context context, List<String> listDataHeader,
                          HashMap<String, List<CallLog_Detail_Pojo>> listChildData, HashMap <String,Long> dateDuration) {
            this._context = context;
            this._listDataHeader = listDataHeader;
            this._listDataChild_CallLog = listChildData;
            this.dateDuration = dateDuration;

        }


        @Override
        public int getGroupCount() {
            return this._listDataHeader.size();
        }

        /**
         * Each header must have an entry in the child map, or this lookup throws.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return this._listDataChild_CallLog.get(this._listDataHeader.get(groupPosition))
                    .size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this._listDataHeader.get(groupPosition);
        }

        /**
         * Returns the row and also switches the show-more link: it is visible when showMore is
         * false and the group is among the last four. With 10 days, groups 6 to 9 show it (10 <= 6
         * + 4) and group 5 hides it, so the link follows the most recently drawn row.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {



            if (!(showMore) && (_listDataHeader.size()<=(groupPosition+4))){
                show_moreTextView.setVisibility(View.VISIBLE);

            }
            else {
                show_moreTextView.setVisibility(View.GONE);
            }
            return this._listDataChild_CallLog.get(this._listDataHeader.get(groupPosition)).get(childPosition);


        }

        /**
         * Inflates the header only when there is no view to recycle; the reuse flag tells the
         * swipe library whether the view was recycled.
         */
        @Override
        public ContentViewWrapper getGroupViewAndReUsable(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String headerTitle = (String) getGroup(groupPosition);
            int childCount = getChildrenCount(groupPosition);

            boolean reuseble = false;
            if (convertView == null) {
                convertView = ((LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.calllog_header, null);
                // view holder pattern
                CallLogs_Header holder = new CallLogs_Header(convertView);
                convertView.setTag(holder);
            } else {
                reuseble = true;
            }

            CallLogs_Header holder = (CallLogs_Header) convertView.getTag();

            holder.headertitle.setBackgroundResource(R.drawable.drawable_primary_dark);

            Long durationCal = (long)0;
            String hms = "";

            // A day without a total throws while unboxing, the exception is ignored, and the time
            // part stays empty; 125 s gives "00:02:05".
            try {
                durationCal = dateDuration.get(headerTitle);
                hms = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        TimeUnit.SECONDS.toHours(durationCal),
                        TimeUnit.SECONDS.toMinutes(durationCal) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.SECONDS.toSeconds(durationCal) % TimeUnit.MINUTES.toSeconds(1));
            }
            catch (Exception exception){

            }

            // The header shows the day, its total time in brackets and the number of rows after
            // the dash.
            holder.headertitle.setText(headerTitle + " ( "+hms+" ) - " + childCount );

            return new ContentViewWrapper(convertView, reuseble);
        }


        /**
         * Fills a row view with the call type icon, name, time, duration, number, log id and
         * avatar.
         */
        @Override
        public ContentViewWrapper getChildViewAndReUsable(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            CallLog_Detail_Pojo child = (CallLog_Detail_Pojo) getChild(groupPosition, childPosition);

            boolean reuseable = false;

            if (convertView == null) {
                convertView = ((LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.calllog_child, null);
                CallLogs_Child holder = new CallLogs_Child(convertView);
                convertView.setTag(holder);
            } else {
                reuseable = true;
            }

            CallLogs_Child holder = (CallLogs_Child) convertView.getTag();
            // A recycled view without a holder gets a new one, whose constructor also stores
            // itself as the tag.
            if(holder==null)
                holder = new CallLogs_Child(convertView);
            // Only these four call types set an icon; any other type keeps the icon already on the
            // view.
            if (child.getLogType() == CallLog.Calls.MISSED_TYPE) {
                holder.callLogType.setImageResource(R.drawable.sym_call_missed_default);
            }
            if (child.getLogType() == CallLog.Calls.INCOMING_TYPE) {
                holder.callLogType.setImageResource(R.drawable.sym_call_incoming_default);
            }
            if (child.getLogType() == CallLog.Calls.OUTGOING_TYPE) {
                holder.callLogType.setImageResource(R.drawable.sym_call_outgoing_default);
            }

            if (child.getLogType() == CallLog.Calls.REJECTED_TYPE) {
                holder.callLogType.setImageResource(R.drawable.rejected_call);
            }

            holder.contactName.setText(String.valueOf(child.getName()));

            holder.time.setText(String.valueOf(child.getTime()));


            holder.callDuration.setText(child.getCallDuration());
            holder.phoneNumber.setText(child.getPhoneNumber());

            holder.callLogID.setText(child.getLogID());


            // A contact photo is loaded through Picasso with a placeholder and a circle crop.
            // Without a photo, the first letter of the name is drawn on the row's color, which
            // must be a color string that Color.parseColor accepts; an empty name gives a blank
            // circle.
            if (child.getContactImageUri() != null) {
                Picasso.with(_context).load(child.getContactImageUri()).placeholder(R.drawable.default_avatar_contact_icon_1).transform(new CircleTransform()).into(holder.contactImage);
            } else {
                String firstLetter = "";
                if (child.getName().length()>0)
                    firstLetter = String.valueOf(child.getName().charAt(0));

                TextDrawable textDrawable = TextDrawable.builder().buildRound(firstLetter.toUpperCase(), Color.parseColor(child.getColorCode()));
                holder.contactImage.setImageDrawable(textDrawable);

            }

            return new ContentViewWrapper(convertView, reuseable);
        }

        /**
         * Holds the header text view; the constructor stores itself as the view's tag.
         */
        public class CallLogs_Header {
            TextView headertitle;

            public CallLogs_Header(View convertView) {

                headertitle = (TextView) convertView.findViewById(R.id.calllog_callLogHeader);
                convertView.setTag(this);
            }
        }

        /**
         * Holds the row's views, found once when the view is inflated and reused for every later
         * bind.
         */
        class CallLogs_Child {
            ImageView callLogType;
            TextView callLogID;
            TextView contactName;
            TextView callDuration;
            TextView phoneNumber;
            TextView time;
            ImageView contactImage;

            public CallLogs_Child(View convertView) {


                callLogType = (ImageView) convertView.findViewById(R.id.calllog_missed_received_dialed__logTypeImage);
                contactImage = (ImageView) convertView.findViewById(R.id.calllog_missed_received_dialed_contactImage);
                callLogID = (TextView) convertView.findViewById(R.id.calllog_missed_received_dialed__callLogID);
                contactName = (TextView) convertView.findViewById(R.id.calllog_missed_received_dialed_ContactName);
                callDuration = (TextView) convertView.findViewById(R.id.calllog_missed_received_dialed__Duration);
                phoneNumber = (TextView) convertView.findViewById(R.id.calllog_missed_received_dialed__PhoneNumber);
                time = (TextView) convertView.findViewById(R.id.calllog_missed_received_dialed__logTime);
                convertView.setTag(this);


            }

        }

        /**
         * Ids are positions and hasStableIds returns false, so the list does not keep selection
         * across data changes by id.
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

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Groups cannot be swiped, so only rows show the menu built in createChild.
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
         * A single group type, 0, which would pick createMenu1 in the creator.
         */
        @Override
        public int getGroupType(int groupPosition) {
            return 0;
        }

        @Override
        public int getGroupTypeCount() {
            return 1;
        }

        @Override
        public int getChildTypeCount() {
            return 1;
        }
    }

    /**
     * Runs the unfiltered load on a background thread and dismisses pDialog afterwards; the list
     * itself is set through runOnUiThread inside getCallLogData.
     */
    private class CallLogGenerator extends AsyncTask<Void, Void, Void> {

        private Context mContext;

        public CallLogGenerator(Context c) {
            mContext = c;
        }

        @Override
        protected Void doInBackground(Void... params) {

            getCallLogData("null");

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Void result) {

            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }


        }
    }

    /**
     * Static, so it keeps no reference to the fragment and only touches the static flags. ring is
     * set for every state, idle included, so any call activity makes the next onResume reload.
     */
    static class TeleListener extends PhoneStateListener {


        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            ring = true;

            switch (state) {

                case TelephonyManager.CALL_STATE_RINGING:

                    ring = true;
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:

                    // Records that a call went off-hook.
                    callReceived = true;

                    break;
            }

        }

    }

    /**
     * Returns the name and the photo URI in that order. A null cursor or no match gives the number
     * itself with a null photo, so unknown callers are listed by number; a failing read returns
     * whatever was added before it.
     */
    public List<String> getContactNameFromNumberTemp(String UnknownPhoneNumber) {

        List<String> list = new ArrayList<>();

        Cursor phones = getActivity().getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(UnknownPhoneNumber)), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);

        if (phones == null) {
            list.add(UnknownPhoneNumber);
            list.add(null);
            return list;
        }

        try {
            if (phones.moveToFirst()) {
                list.add(phones.getString(phones.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));

                String photoUri = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.PhoneLookup.PHOTO_URI));

                if (photoUri != null)
                    list.add(photoUri);
                else
                    list.add(null);
            } else {
                list.add(UnknownPhoneNumber);
                list.add(null);
            }

        } catch (Exception e) {

        } finally {

            if (phones != null && phones.isClosed() == false) {
                phones.close();
            }

        }

        return list;
    }


    /**
     * After a call, waits 500 ms and then reloads with the current filter and clears ring.
     * Separately, when contacts have been edited, the name cache is emptied and the list reloaded
     * straight away.
     */
    @Override
    public void onResume() {
        super.onResume();


        ringCheck = false;
        if (ring) {

            final int reloadDelay = 500;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Gone by then (another drawer entry was chosen): ring stays set for the next resume.
                    if (!isAdded())
                        return;
                    ringCheck = true;

                    // Tells the current list its data is invalid before the rebuild swaps in a new
                    // adapter.
                    expCallLogAdapter.notifyDataSetInvalidated();

                    if (selectedState == 0)
                        getCallLogData("null");

                    else if (selectedState == 1)
                        getCallLogData("receivedCall");

                    else if (selectedState == 2)
                        getCallLogData("dailedCall");

                    else if (selectedState == 3)
                        getCallLogData("missedCall");

                    ring = false;
                }
            }, reloadDelay);

        }


        if (!ringCheck) {

            // The flag is null until another screen sets it, in which case nothing else is done.
            if (globalVaribale.getContactUpdated() == null)
                return;

            if (globalVaribale.getContactUpdated()) {

                // Cleared first so that this reload happens once for each contact edit.
                globalVaribale.setContactUpdated(false);
                // Names and photos may have changed, so they are looked up again.
                numberDetailsMultiMap_Local.clear();
                if (selectedState == 0)
                    getCallLogData("null");

                else if (selectedState == 1)
                    getCallLogData("receivedCall");

                else if (selectedState == 2)
                    getCallLogData("dailedCall");

                else if (selectedState == 3)
                    getCallLogData("missedCall");

                ringCheck = false;

            }
        }
    }


    @Override
    public void onDestroyView() {
        // The view registered the call-state listener in onCreateView.
        ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(teleListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroyView();
    }

    /**
     * The export entry opens CallLog_PDF; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case R.id.exportToPdf:
                Intent pdfIntent = new Intent(getActivity(),CallLog_PDF.class);
                startActivity(pdfIntent);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the selected icon on the filter item whose index matches and the default icon on the
     * other three; with selected = 2 only the dialed item shows as selected. The menu field and
     * its four items must exist when this is called.
     */
    public void setIconSelection(int selected) {

        int countTotal = 3;
        for (int countNeed = 0; countNeed <= countTotal; countNeed++) {

            if (countNeed == 0) {

                if (countNeed == selected) {
                    menu.findItem(R.id.completeLog).setIcon(R.drawable.call_log_selected_menu);
                } else {

                    menu.findItem(R.id.completeLog).setIcon(R.drawable.call_log_selected_menu_un);

                }

            } else if (countNeed == 1) {
                if (countNeed == selected) {
                    menu.findItem(R.id.receivedCallLog).setIcon(R.drawable.sym_call_incoming_selected);
                } else {

                    menu.findItem(R.id.receivedCallLog).setIcon(R.drawable.sym_call_incoming_default);

                }
            } else if (countNeed == 2) {

                if (countNeed == selected) {
                    menu.findItem(R.id.dialedCallLog).setIcon(R.drawable.sym_call_outgoing_selected);
                } else {

                    menu.findItem(R.id.dialedCallLog).setIcon(R.drawable.sym_call_outgoing_default);

                }

            } else if (countNeed == 3) {

                if (countNeed == selected) {
                    menu.findItem(R.id.missedCallLog).setIcon(R.drawable.sym_call_missed_selected);
                } else {

                    menu.findItem(R.id.missedCallLog).setIcon(R.drawable.sym_call_missed_default_menu);

                }
            }

        }
    }

    /**
     * Requests an interstitial with the unit id from resources and shows it from the listener once
     * it has loaded.
     */
    private void showFullScreenAdd() {

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.app_Interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    /**
     * Shows the ad only when it has finished loading; otherwise nothing happens.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
