/*
 * Provides a dialer screen: a three-column keypad grid above a contact list, with call and SMS
 * buttons. Keypad taps, deletions and contact picks all rewrite the number field and then call
 * customEditTextListner. That method passes the stripped text to the inner adapter's filter, so
 * the list narrows to contacts whose name or number contains it. fetchAllContacts loads
 * deduplicated phone rows once in onCreate into contactDetail_List, which is both the list the
 * adapter shows and the list the row-click handler indexes. Scrolling the list down swaps the
 * keypad for drag_layout, and startCallSMS turns the field into a call or messaging intent after
 * runtime permission checks.
 */
package com.belrofen.callloganalyser;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belrofen.callloganalyser.Adapter.DialerAdapter;
import com.belrofen.callloganalyser.Pojo.ContactDetail_Grid;
import com.belrofen.callloganalyser.Pojo.DialerPojo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Passed to DialerAdapter as its click listener; keypad cell taps arrive in onListItemClick, the
 * interface method overridden below.
 */
public class DialerActivity extends AppCompatActivity implements DialerAdapter.OnClickListener {

    SharedPreferences sharedPreference;
    private AppCompatEditText editTextNumber;
    private FloatingActionButton call;
    private FloatingActionButton SMS;
    private ImageView removeNumber;
    /**
     * Created only once contacts can be read. On M and later it stays null while READ_CONTACTS is
     * denied, which customEditTextListner checks before filtering.
     */
    private ContactsDashboardAdapterLocal contactsDashboardAdapter;
    private ListView listView;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Holds the loaded contacts and is the same list given to the adapter's ArrayAdapter super
     * constructor, so the adapter's clear and add calls in publishResults rewrite it in place;
     * onItemClick relies on this when it reads the row at the tapped position.
     */
    private ArrayList<ContactDetail_Grid> contactDetail_List = new ArrayList<>();
    private List<DialerPojo> dialerList;
    private DialerAdapter adapter;
    private GridLayoutManager lLayout;
    InterstitialAd mInterstitialAd;
    private Animation shake;
    private ImageView drag_layout;
    /**
     * Color strings cycled by fetchAllContacts, which uses indexes 0 to 34.
     */
    private String[] colorArray;
    private static final int PERMISSIONS_REQUEST_READ_CALL_LOG = 1;
    /**
     * Shares the value 1 with the call-log request code.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 6;
    private RelativeLayout buttonslayout;

    /**
     * Tints both action buttons orange, the state used while the field holds a number; any
     * exception is swallowed and the previous tint stays.
     */
    private void setFloatingButoonOrangeColor() {
        try {
            call.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.actionbarBackground_orange));
            SMS.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.actionbarBackground_orange));
        } catch (Exception e) {
        }
    }


    /**
     * Cyan counterpart, used whenever the field becomes empty.
     */
    private void setFloatingButoonBlueColor() {
        try {
            call.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.cyan));
            SMS.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.cyan));
        } catch (Exception e) {
        }
    }

    /**
     * Wires the views and listeners and builds the keypad, then loads contacts only if they can be
     * read. On M and later without READ_CONTACTS only the permission request is made, so this
     * instance gets no list adapter, row-click or scroll listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialer);
        findViewById(R.id.dialerAttendance);
        buttonslayout = (RelativeLayout) findViewById(R.id.buttonslayout);
        context = getApplicationContext();
        // Must run before fetchAllContacts, which reads colorArray for every kept row.
        colorArray = getResources().getStringArray(R.array.colorRangeArray);
        listView = (ListView) findViewById(R.id.list_contact_dialer);
        recyclerView = (RecyclerView) findViewById(R.id.dialerAttendance);

        // Played when the first character is entered and when delete is tapped on an empty field.
        shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);

        editTextNumber = (AppCompatEditText) findViewById(R.id.dialerText);

        call = (FloatingActionButton) findViewById(R.id.call);

        SMS = (FloatingActionButton) findViewById(R.id.sms);

        removeNumber = (ImageView) findViewById(R.id.removeNumber);
        drag_layout = (ImageView) findViewById(R.id.drag_layout);


        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        Integer showInterstitialCount = sharedPreference.getInt("showInterstitial", 0);
        sharedPreference.edit();


        // Clears the whole number, resets the list filter and button color, and brings the keypad
        // back; returning false leaves the long press unconsumed.
        removeNumber.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                editTextNumber.setText("");
                removeNumber.setImageResource(R.drawable.cancel_digit_blank);
                customEditTextListner();
                setFloatingButoonBlueColor();
                recyclerView.setVisibility(View.VISIBLE);
                drag_layout.setVisibility(View.GONE);
                return false;
            }
        });


        // Deletes one trailing character, e.g. "9876" becomes "987", and re-filters the list. When
        // that empties the field the buttons turn cyan and the blank icon shows.
        removeNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = editTextNumber.getText().toString();

                if (s != null && s.length() > 0) {
                    String chopedValue = s.substring(0, s.length() - 1);
                    editTextNumber.setText(chopedValue);
                    customEditTextListner();
                    if (chopedValue.length() <= 0) {
                        setFloatingButoonBlueColor();
                        removeNumber.setImageResource(R.drawable.cancel_digit_blank);
                    }

                } else {
                    removeNumber.setImageResource(R.drawable.cancel_digit_blank);
                    editTextNumber.startAnimation(shake);
                }
                // Any delete tap, even on an empty field, restores the keypad.
                recyclerView.setVisibility(View.VISIBLE);
                drag_layout.setVisibility(View.GONE);
            }
        });

        // The handle is only visible while the keypad is hidden; tapping it restores the keypad.
        drag_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView.getVisibility() == View.GONE) {
                    recyclerView.setVisibility(View.VISIBLE);
                    drag_layout.setVisibility(View.GONE);
                }
            }
        });

        // Three columns turn the twelve pad entries into four rows.
        lLayout = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(lLayout);

        List<DialerPojo> rowListItem = prepareDialerPad();

        recyclerView.setAdapter(new DialerAdapter(rowListItem, this));

        // Runtime permissions exist only from M on; earlier versions go straight to loading
        // contacts in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            int hasReadContactsPermission = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS);
            } else {
                Boolean isStarredContact = false;
                // isStarredContact is always false here, so null is passed and every phone row is
                // loaded, not just starred ones.
                contactDetail_List = fetchAllContacts(getApplicationContext(), isStarredContact ? "1" : null);
                // The empty search string starts the adapter with no digits highlighted until the
                // first filter run sets it.
                contactsDashboardAdapter = new ContactsDashboardAdapterLocal(getApplicationContext(), R.layout.contact_list_dialer, contactDetail_List, "");
                listView.setAdapter(contactsDashboardAdapter);

                // A caller can pass a number in the "number" extra; it is shown as given, the
                // buttons go orange and the list is filtered to it.
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    String phoneNumber = bundle.getString("number");
                    removeNumber.setImageResource(R.drawable.cancel_digit_fill);
                    editTextNumber.setText(phoneNumber);
                    setFloatingButoonOrangeColor();
                    customEditTextListner();
                } else {
                    setFloatingButoonBlueColor();
                }
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Puts the tapped contact's number, stripped of brackets, separators and
                        // spaces, into the field and filters by it. The position indexes
                        // contactDetail_List, which publishResults keeps equal to the rows shown.
                        removeNumber.setImageResource(R.drawable.cancel_digit_fill);
                        String phoneNumber = contactDetail_List.get(position).getPhoneNumber();
                        String trimmedNumber = trimNumberFucntion(phoneNumber);
                        editTextNumber.setText(trimmedNumber);
                        customEditTextListner();
                        setFloatingButoonOrangeColor();
                        if (recyclerView.getVisibility() == View.GONE) {
                            recyclerView.setVisibility(View.VISIBLE);
                            drag_layout.setVisibility(View.GONE);
                        }
                    }
                });
                // Hides the keypad while the list scrolls down and restores it near the top.
                // mLastFirstVisibleItem starts at 0 and is updated on every callback, so moving
                // the first visible row from 2 to 5 hides the keypad. Scrolling back restores it
                // only when the first visible row is exactly 1, as mFirstVisibleItem never
                // changes.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    private int mLastFirstVisibleItem;
                    private int mFirstVisibleItem = 1;

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        if (mLastFirstVisibleItem < firstVisibleItem) {
                            Toast.makeText(getApplicationContext(), "DOwn", Toast.LENGTH_LONG);
                            if (recyclerView.getVisibility() == View.VISIBLE) {
                                recyclerView.setVisibility(View.GONE);
                            }

                            drag_layout.setVisibility(View.VISIBLE);
                            // Raises the handle above its siblings in the parent's drawing order.
                            drag_layout.bringToFront();
                            Log.i("SCROLLING DOWN", "TRUE");
                        } else {
                            if (mFirstVisibleItem == firstVisibleItem) {
                                Toast.makeText(getApplicationContext(), "Up", Toast.LENGTH_LONG);
                                if (recyclerView.getVisibility() == View.GONE) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    drag_layout.setVisibility(View.GONE);
                                }
                                Log.i("SCROLLING UP", "TRUE");
                            }
                        }
                        mLastFirstVisibleItem = firstVisibleItem;
                    }
                });

            }
        } else {
            // Same setup as the granted branch above; before M the contacts permission is granted
            // at install time.
            Boolean isStarredContact = false;
            contactDetail_List = fetchAllContacts(getApplicationContext(), isStarredContact ? "1" : null);
            contactsDashboardAdapter = new ContactsDashboardAdapterLocal(getApplicationContext(), R.layout.contact_list_dialer, contactDetail_List, "");
            listView.setAdapter(contactsDashboardAdapter);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String phoneNumber = bundle.getString("number");
                removeNumber.setImageResource(R.drawable.cancel_digit_fill);
                editTextNumber.setText(phoneNumber);
                setFloatingButoonOrangeColor();
                customEditTextListner();
            } else {
                setFloatingButoonBlueColor();
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    removeNumber.setImageResource(R.drawable.cancel_digit_fill);
                    String phoneNumber = contactDetail_List.get(position).getPhoneNumber();
                    String trimmedNumber = trimNumberFucntion(phoneNumber);
                    editTextNumber.setText(trimmedNumber);
                    customEditTextListner();
                    setFloatingButoonOrangeColor();
                    if (recyclerView.getVisibility() == View.GONE) {
                        recyclerView.setVisibility(View.VISIBLE);
                        drag_layout.setVisibility(View.GONE);
                    }
                }
            });

            // Same direction logic as the listener in the M branch.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private int mLastFirstVisibleItem;
                private int mFirstVisibleItem = 1;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    if (mLastFirstVisibleItem < firstVisibleItem) {
                        Toast.makeText(getApplicationContext(), "DOwn", Toast.LENGTH_LONG);
                        if (recyclerView.getVisibility() == View.VISIBLE) {
                            recyclerView.setVisibility(View.GONE);

                        }
                        drag_layout.setVisibility(View.VISIBLE);
                        drag_layout.bringToFront();
                        Log.i("SCROLLING DOWN", "TRUE");
                    } else {
                        if (mFirstVisibleItem == firstVisibleItem) {
                            Toast.makeText(getApplicationContext(), "Up", Toast.LENGTH_LONG);
                            if (recyclerView.getVisibility() == View.GONE) {
                                recyclerView.setVisibility(View.VISIBLE);
                                drag_layout.setVisibility(View.GONE);
                            }
                            Log.i("SCROLLING UP", "TRUE");
                        }
                    }
                    mLastFirstVisibleItem = firstVisibleItem;
                }
            });

        }
    }


    /**
     * Removes brackets of every kind, the characters - . ^ : and comma, and all whitespace, while
     * digits and a leading + stay; e.g. "+1 (555) 123-4567" becomes "+15551234567". A null number
     * throws.
     */
    public String trimNumberFucntion(String phoneNumber) {
        String trimmedNumber = null;

        trimmedNumber = phoneNumber.replaceAll("[\\[\\](){}]", "");
        trimmedNumber = trimmedNumber.replaceAll("[-.^:,]", "");
        trimmedNumber = trimmedNumber.replaceAll("\\s+", "");

        return trimmedNumber;
    }

    /**
     * Runs after every change to the field: it shakes the field when the first character appears,
     * then filters the contact list. Filter.filter is asynchronous, so the list updates only after
     * performFiltering finishes on a worker thread and publishResults runs on the UI thread.
     */
    private void customEditTextListner() {
        String verifyNumber = editTextNumber.getText().toString();
        if (verifyNumber.length() == 1) {
            editTextNumber.startAnimation(shake);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            int hasReadContactsPermission = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            // The adapter is only created in onCreate when the permission was already granted
            if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED || contactsDashboardAdapter == null) {
                return;
            } else {
                if (TextUtils.isEmpty(verifyNumber)) {
                    // An empty constraint makes performFiltering return the full original list.
                    contactsDashboardAdapter.getFilter().filter(""); // <-- filter
                } else {
                    // \W strips everything but letters, digits and underscore, so *, #, + and
                    // spaces never reach the filter; e.g. "+91 98#" filters by "9198".
                    contactsDashboardAdapter.getFilter().filter(verifyNumber.replaceAll("\\W", "")); // <-- filter
                    listView.setAdapter(contactsDashboardAdapter);
                }
            }
        } else {
            // No null check is needed before M because onCreate always creates the adapter on that
            // path.
            if (TextUtils.isEmpty(verifyNumber)) {
                contactsDashboardAdapter.getFilter().filter(""); // <-- filter
            } else {
                contactsDashboardAdapter.getFilter().filter(verifyNumber.replaceAll("\\W", "")); // <-- filter
                listView.setAdapter(contactsDashboardAdapter);
            }

        }
    }

    /**
     * Fades the field background from bpDarker_red to white over 250 ms; ArgbEvaluator
     * interpolates each channel and every frame applies the current color.
     */
    private void animateEditText() {
        int colorFrom = getResources().getColor(R.color.bpDarker_red);
        int colorTo = getResources().getColor(R.color.white);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(250); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                editTextNumber.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    //attach itemClick Listener to each item
    @Override
    public void onListItemClick(View v) {
        // get the clicked item label
        TextView itemLabel = (TextView) v.findViewById(R.id.number);
        // Appends the tapped cell's label to the current text with outer spaces trimmed, e.g. "98"
        // plus "7" gives "987", then re-filters and switches to the orange state.
        String selectedItem = editTextNumber.getText().toString().trim();
        editTextNumber.setText(selectedItem.concat(itemLabel.getText().toString()));
        customEditTextListner();
        removeNumber.setImageResource(R.drawable.cancel_digit_fill);
        setFloatingButoonOrangeColor();
    }

    /**
     * Builds the twelve keypad entries in phone-pad order, each a digit or symbol with its letter
     * group. List order is grid order, because the three-column GridLayoutManager fills the grid
     * row by row.
     */
    List<DialerPojo> prepareDialerPad() {
        List<DialerPojo> rowListItem = new ArrayList<>();

        DialerPojo pojo = new DialerPojo();
        pojo.setNumber("1");
        pojo.setAlphabetic("");
        rowListItem.add(pojo);

        pojo = new DialerPojo();
        pojo.setNumber("2");
        pojo.setAlphabetic("abc");
        rowListItem.add(pojo);

        pojo = new DialerPojo();
        pojo.setNumber("3");
        pojo.setAlphabetic("def");
        rowListItem.add(pojo);

        pojo = new DialerPojo();
        pojo.setNumber("4");
        pojo.setAlphabetic("ghi");
        rowListItem.add(pojo);

        pojo = new DialerPojo();
        pojo.setNumber("5");
        pojo.setAlphabetic("jkl");
        rowListItem.add(pojo);

        pojo = new DialerPojo();
        pojo.setNumber("6");
        pojo.setAlphabetic("mno");
        rowListItem.add(pojo);

        pojo = new DialerPojo();
        pojo.setNumber("7");
        pojo.setAlphabetic("pqrs");
        rowListItem.add(pojo);

        pojo = new DialerPojo();
        pojo.setNumber("8");
        pojo.setAlphabetic("tuv");
        rowListItem.add(pojo);

        pojo = new DialerPojo();
        pojo.setNumber("9");
        pojo.setAlphabetic("wxyz");
        rowListItem.add(pojo);

        pojo = new DialerPojo();
        pojo.setNumber("*");
        pojo.setAlphabetic("");
        rowListItem.add(pojo);

        pojo = new DialerPojo();
        pojo.setNumber("0");
        pojo.setAlphabetic("+");
        rowListItem.add(pojo);

        pojo = new DialerPojo();
        pojo.setNumber("#");
        pojo.setAlphabetic("");
        rowListItem.add(pojo);

        return rowListItem;
    }


    /**
     * Loads phone rows from the contacts provider into ContactDetail_Grid objects, sorted by
     * upper-cased display name and then contact id. Any non-null isStarredContact, whatever its
     * value, limits the rows to starred contacts. On M and later without READ_CONTACTS it requests
     * the permission and returns an empty list.
     */
    public ArrayList<ContactDetail_Grid> fetchAllContacts(Context context, String isStarredContact) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadContactsPermission = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS);
                return new ArrayList<ContactDetail_Grid>();
            }
        }

        ArrayList<ContactDetail_Grid> contactDetailList = new ArrayList<ContactDetail_Grid>();
        String starredContactNumber = null;
        String phoneUnique = null;
        // Dedup keys of numbers already taken, checked by a linear contains for every row.
        List<String> phoneList = new ArrayList<String>();
        int noOfContacts = 0;
        int colorCounter = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String selection = isStarredContact != null ? ContactsContract.CommonDataKinds.Phone.STARRED
                    + "= 1" : null;
            Cursor cr = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, selection, null, "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC," + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " ASC");
            while (cr.moveToNext()) {
                try {
                    System.out.println("temp " + noOfContacts++);
                    ContactDetail_Grid contactDetail = new ContactDetail_Grid();
                    String contact_Id = cr.getString(cr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String name = cr.getString(cr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNumber = cr.getString(cr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Normalised form, only used to skip duplicate numbers
                    phoneUnique = phoneNumber.replaceAll("\\s+", "");
                    phoneUnique = phoneUnique.replaceAll("\\+", "");
                    phoneUnique = phoneUnique.replaceAll("-", "");
                    // Only the first row in sort order keeps a shared number: "+91 98765-43210"
                    // and "9198765 43210" both give the key "919876543210", so the later row is
                    // dropped.
                    if (!phoneList.contains(phoneUnique)) {
                        phoneList.add(phoneUnique);
                    } else {
                        continue;
                    }
                    starredContactNumber = cr.getString(cr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
                    String type = cr.getString(cr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    // Initials come from the first two whitespace-separated words: "Ada Byron
                    // King" gives "AB" and "Ada" gives "A". A name that is empty or starts with
                    // whitespace makes charAt(0) throw, and the catch drops the row after its
                    // number key was already recorded.
                    String[] nameArray = name.split("\\s+");
                    String firstLastCharacter = String.valueOf(nameArray[0].charAt(0));
                    if (nameArray.length > 1) {
                        firstLastCharacter = firstLastCharacter + String.valueOf(nameArray[1].charAt(0));
                    }
                    contactDetail.setFirstLastCharacter(firstLastCharacter);
                    contactDetail.setStarredContact(starredContactNumber);
                    contactDetail.setContactName(name);
                    contactDetail.setEmailAddress("");
                    contactDetail.setcontactID(Integer.parseInt(contact_Id));
                    // The shown and filtered number drops only whitespace; the raw provider value
                    // is kept as the hidden number.
                    contactDetail.setPhoneNumber(phoneNumber.replaceAll("\\s", ""));
                    contactDetail.setPhoneNumber_Hidden(phoneNumber);
                    contactDetail.setContactType(type);

                    // Cycles colors 0 to 34, so the 36th kept contact reuses the first color.
                    // colorArray needs at least 35 entries, otherwise the lookup throws and the
                    // row is dropped.
                    if (colorCounter == 35) {
                        colorCounter = 0;
                    }
                    contactDetail.setColorCode(colorArray[colorCounter]);
                    colorCounter++;
                    contactDetailList.add(contactDetail);
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                    System.out.print(" ");
                }
            }
            // The cursor is closed once every row has been read.
            if (cr != null && !cr.isClosed()) {
                cr.close();
            }
            return contactDetailList;
        } else {
            // Identical to the M branch; before M no runtime permission check is needed.
            String selection = isStarredContact != null ? ContactsContract.CommonDataKinds.Phone.STARRED
                    + "= 1" : null;
            Cursor cr = getApplicationContext().getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, selection, null, "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC," +
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " ASC");

            while (cr.moveToNext()) {
                try {
                    System.out.println("temp " + noOfContacts++);
                    ContactDetail_Grid contactDetail = new ContactDetail_Grid();
                    String contact_Id = cr.getString(cr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String name = cr.getString(cr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNumber = cr.getString(cr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Normalised form, only used to skip duplicate numbers
                    phoneUnique = phoneNumber.replaceAll("\\s+", "");
                    phoneUnique = phoneUnique.replaceAll("\\+", "");
                    phoneUnique = phoneUnique.replaceAll("-", "");
                    if (!phoneList.contains(phoneUnique)) {
                        phoneList.add(phoneUnique);
                    } else {
                        continue;
                    }

                    starredContactNumber = cr.getString(cr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
                    String type = cr.getString(cr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String[] nameArray = name.split("\\s+");
                    String firstLastCharacter = String.valueOf(nameArray[0].charAt(0));
                    if (nameArray.length > 1) {
                        firstLastCharacter = firstLastCharacter + String.valueOf(nameArray[1].charAt(0));
                    }
                    contactDetail.setFirstLastCharacter(firstLastCharacter);
                    contactDetail.setStarredContact(starredContactNumber);
                    contactDetail.setContactName(name);
                    contactDetail.setEmailAddress("");
                    contactDetail.setcontactID(Integer.parseInt(contact_Id));
                    contactDetail.setPhoneNumber(phoneNumber.replaceAll("\\s", ""));
                    contactDetail.setPhoneNumber_Hidden(phoneNumber);
                    contactDetail.setContactType(type);

                    if (colorCounter == 35) {
                        colorCounter = 0;
                    }
                    contactDetail.setColorCode(colorArray[colorCounter]);
                    colorCounter++;
                    contactDetailList.add(contactDetail);
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                    System.out.print(" ");
                }
            }
            if (cr != null && !cr.isClosed()) {
                cr.close();
            }
            return contactDetailList;

        }
    }

    /**
     * Handles both action buttons and tells them apart by view id. It first restores the keypad;
     * on M and later it then needs READ_CALL_LOG before either action, and without it a tap only
     * requests that permission.
     */
    public void startCallSMS(View view) {
        if (recyclerView.getVisibility() == View.GONE) {
            recyclerView.setVisibility(View.VISIBLE);
            drag_layout.setVisibility(View.GONE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadCallLogPermission = checkSelfPermission(Manifest.permission.READ_CALL_LOG);
            if (hasReadCallLogPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG},
                        PERMISSIONS_REQUEST_READ_CALL_LOG);
            } else {
                if (view.getId() == R.id.call) {
                    Intent callIntent;
                    String no = null;
                    String number = editTextNumber.getText().toString();
                    // # is escaped as %23 because Uri.parse treats # as the start of a fragment;
                    // e.g. "*123#" becomes "tel:*123%23".
                    number = number.contains("#") ? number.replace("#", "%23") : number;
                    no = number;
                    // An empty field starts no call. Without CALL_PHONE the tap only asks for
                    // it, and the user taps call again after granting.
                    if (no.length() > 0) {
                        no = "tel:" + no;
                        // ACTION_CALL places the call directly instead of opening a dialer, which
                        // is why CALL_PHONE is checked next.
                        callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse(no));
                        if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                    PERMISSIONS_REQUEST_CALL_PHONE);
                        } else {
                            startActivity(callIntent);
                        }
                    }
                }
                if (view.getId() == R.id.sms) {
                    try {
                        // The SMS target is the field text with outer spaces trimmed; an empty
                        // field does nothing.
                        String destinationNumber = editTextNumber.getText().toString().trim();
                        if (destinationNumber != null && destinationNumber.length() >= 1) {
                            try {
                                // From KitKat on, a text/plain ACTION_SEND with an "address" extra
                                // goes to the default SMS app when one is set, and this activity
                                // then finishes. Earlier versions open the messaging view with
                                // ACTION_VIEW instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    String defaultSms = Telephony.Sms.getDefaultSmsPackage(this);
                                    Intent smsToIntent = new Intent(Intent.ACTION_SEND);
                                    smsToIntent.setType("text/plain");
                                    smsToIntent.putExtra("address", destinationNumber);
                                    if (defaultSms != null)
                                        smsToIntent.setPackage(defaultSms);
                                    startActivity(smsToIntent);
                                    finish();
                                } else {
                                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                                    smsIntent.setType("vnd.android-dir/mms-sms");
                                    smsIntent.putExtra("address", destinationNumber);
                                    startActivity(smsIntent);
                                }
                            } catch (Exception e) {
                                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                                smsIntent.setType("vnd.android-dir/mms-sms");
                                smsIntent.putExtra("address", destinationNumber);
                                startActivity(smsIntent);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        } else {

            // Before M, permissions are granted at install time, so the call starts without a
            // CALL_PHONE check; the SMS path matches the M branch.
            Intent callIntent;
            String no = null;

            if (view.getId() == R.id.call) {
                String number = editTextNumber.getText().toString();
                number = number.contains("#") ? number.replace("#", "%23") : number;
                no = number;
                if (no.length() > 0) {
                    no = "tel:" + no;
                    callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse(no));
                    startActivity(callIntent);
                }
            }
            if (view.getId() == R.id.sms) {
                try {
                    String destinationNumber = editTextNumber.getText().toString().trim();
                    if (destinationNumber != null && destinationNumber.length() >= 1) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                String defaultSms = Telephony.Sms.getDefaultSmsPackage(this);
                                Intent smsToIntent = new Intent(Intent.ACTION_SEND);
                                smsToIntent.setType("text/plain");
                                smsToIntent.putExtra("address", destinationNumber);
                                if (defaultSms != null)
                                    smsToIntent.setPackage(defaultSms);
                                startActivity(smsToIntent);
                                finish();
                            } else {
                                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                                smsIntent.setType("vnd.android-dir/mms-sms");
                                smsIntent.putExtra("address", destinationNumber);
                                startActivity(smsIntent);
                            }
                        } catch (Exception e) {
                            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                            smsIntent.setType("vnd.android-dir/mms-sms");
                            smsIntent.putExtra("address", destinationNumber);
                            startActivity(smsIntent);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

    }


    /**
     * Creates an interstitial for the app_Interstitial unit, starts loading it and shows it from
     * the listener once it reports the ad loaded.
     */
    private void showFullScreenAdd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.app_Interstitial));

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    /**
     * Shows the ad only after loading has finished; otherwise nothing happens.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    /**
     * ArrayAdapter that shows contacts with a first-letter avatar, filters them by name or number
     * and highlights the matched digits. The list passed to the constructor becomes the
     * ArrayAdapter's backing list. A separate copy of every contact is kept, so each filter run
     * starts from the full set even after earlier runs shrank the backing list.
     */
    public class ContactsDashboardAdapterLocal extends ArrayAdapter<ContactDetail_Grid> {
        private Context context;
        private ContactFilterLocal filter;
        /**
         * Full contact set copied at construction; only performFiltering reads it afterwards.
         */
        private List<ContactDetail_Grid> contactDetailOriginalList = new ArrayList<>();
        /**
         * Rows currently shown; getView indexes it by position, and publishResults keeps it the
         * same length as the backing list that getCount reports.
         */
        private List<ContactDetail_Grid> contactDetailTempList;
        private LayoutInflater inflater = null;
        /**
         * The last constraint before lower-casing, e.g. "98"; getView colors its first occurrence
         * in each number.
         */
        private String searchedEnter;
        private Spannable spanText;

        public ContactsDashboardAdapterLocal(Context context, int resource, ArrayList<ContactDetail_Grid> contacts, String searchedEnter) {
            super(context, resource, contacts);
            contactDetailOriginalList.addAll(contacts);
            contactDetailTempList = new ArrayList<>();
            contactDetailTempList.addAll(contacts);
            this.searchedEnter = searchedEnter;
            this.context = context;
        }

        /**
         * Reuses row views through a tag holder and inflates contact_list_dialer only when no view
         * is recycled.
         */
        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            if (inflater == null)
                inflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolderDashBoard dashBoardHolder;
            if (v == null) {
                v = inflater.inflate(R.layout.contact_list_dialer, parent, false);
                dashBoardHolder = new ViewHolderDashBoard();
                dashBoardHolder.contactName = (TextView) v.findViewById(R.id.title);
                dashBoardHolder.phoneNumber = (TextView) v.findViewById(R.id.phoneNumber);
                dashBoardHolder.circularImageView = (ImageView) v.findViewById(R.id.circularImageView);
                v.setTag(dashBoardHolder);
            } else {
                dashBoardHolder = (ViewHolderDashBoard) v.getTag();
            }

            ContactDetail_Grid listDetail = contactDetailTempList.get(position);
            String contactName = listDetail.getContactName();
            dashBoardHolder.contactName.setText(contactName);
            String phoneNumber = String.valueOf(listDetail.getPhoneNumber());

            // The first occurrence of the search is colored, e.g. number "+919876543210" with
            // search "98" gets a span from index 3 to 5.
            if (phoneNumber.contains(searchedEnter)) {
                int indexPositionSearchedEnter = phoneNumber.indexOf(searchedEnter);
                spanText = Spannable.Factory.getInstance().newSpannable(phoneNumber);
                spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#00bace")), indexPositionSearchedEnter, (indexPositionSearchedEnter + searchedEnter.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                dashBoardHolder.phoneNumber.setText(spanText, TextView.BufferType.SPANNABLE);
            } else {
                dashBoardHolder.phoneNumber.setText(phoneNumber);
            }
            int color = Color.parseColor("#00BCD4");
            // Round avatar showing the name's first character in cyan on white, 45 px bold
            // sans-serif. fetchAllContacts keeps only names whose first character is not
            // whitespace, so charAt(0) has a character to read.
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(color)
                    .useFont(Typeface.SANS_SERIF)
                    .fontSize(45) /* size in px */
                    .bold()
                    .endConfig()
                    .buildRound(String.valueOf(contactName.charAt(0)), Color.parseColor("#ffffff"));
            dashBoardHolder.circularImageView.setImageDrawable(drawable);
            return v;
        }

        /**
         * Creates the filter on first use and reuses it after that.
         */
        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new ContactFilterLocal();
            }
            return filter;
        }

        private class ContactFilterLocal extends Filter {

            /**
             * Runs on the filter's worker thread. A contact matches when its lower-cased name
             * contains the lower-cased constraint, or when its number, stripped as in
             * trimNumberFucntionFilter, contains it; e.g. "555" matches "(555) 123-4567". An empty
             * constraint returns the original list object itself.
             */
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // Stored before lower-casing, for getView's highlight.
                searchedEnter = constraint.toString();
                FilterResults results = new Filter.FilterResults();
                Locale locale = Locale.getDefault();
                constraint = constraint.toString().toLowerCase(locale);
                if (constraint != null && constraint.toString().length() > 0) {
                    ArrayList<ContactDetail_Grid> filterList = new ArrayList<ContactDetail_Grid>();
                    for (int i = 0, l = contactDetailOriginalList.size(); i < l; i++) {
                        ContactDetail_Grid contactDetail = contactDetailOriginalList.get(i);
                        String searchedValue = contactDetail.getContactName();
                        String numberValue = trimNumberFucntionFilter(contactDetail.getPhoneNumber());
                        if (searchedValue.toLowerCase(locale).contains(constraint) || (numberValue).contains(constraint))
                            filterList.add(contactDetail);
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    synchronized (this) {
                        results.values = contactDetailOriginalList;
                        results.count = contactDetailOriginalList.size();
                    }
                }
                return results;
            }


            /**
             * Same stripping as the activity's trimNumberFucntion: brackets, the characters - . ^
             * : and comma, and whitespace are removed.
             */
            public String trimNumberFucntionFilter(String phoneNumber) {
                String trimmedNumber = phoneNumber.replaceAll("[\\[\\](){}]", "");
                trimmedNumber = trimmedNumber.replaceAll("[-.^:,]", "");
                trimmedNumber = trimmedNumber.replaceAll("\\s+", "");

                return trimmedNumber;
            }


            /**
             * Runs on the UI thread. Swaps in the result list, then rebuilds the ArrayAdapter's
             * backing list with clear and add so getCount matches contactDetailTempList. Because
             * that backing list is contactDetail_List, the activity's row-click handler sees the
             * same rows.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                contactDetailTempList = (ArrayList<ContactDetail_Grid>) results.values;
                notifyDataSetChanged();
                clear();
                for (int i = 0, l = contactDetailTempList.size(); i < l; i++)
                    add(contactDetailTempList.get(i));
                notifyDataSetInvalidated();
            }
        }

        /**
         * Caches a row's views in its tag so getView skips the lookups when the row is reused.
         */
        class ViewHolderDashBoard {
            TextView contactName, phoneNumber;
            ImageView circularImageView;
        }
    }

}
