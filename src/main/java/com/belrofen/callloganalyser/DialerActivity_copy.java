/*
 * Runs a phone dialer screen: a three-column keypad builds a number, a contact list below it
 * filters as the number is typed, and two buttons call or text that number. Keypad taps, contact
 * taps and the delete key all write into editTextNumber and then call customEditTextListner, which
 * passes the text to the list adapter's filter. Contacts are read from the contacts provider once
 * in onCreate, and only when READ_CONTACTS is already granted. Scrolling the list hides the keypad
 * and shows drag_layout, and tapping drag_layout brings the keypad back. The button tints switch
 * between orange and blue to track whether a number has been entered.
 */
package com.belrofen.callloganalyser;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

import com.belrofen.callloganalyser.Adapter.DialerAdapter;
import com.belrofen.callloganalyser.Pojo.ContactDetail_Grid;
import com.belrofen.callloganalyser.Pojo.DialerPojo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Receives keypad taps through DialerAdapter.OnClickListener, which adapter calls with the tapped
 * key view.
 */
public class DialerActivity_copy extends AppCompatActivity implements DialerAdapter.OnClickListener {

    /**
     * Both this code and PERMISSIONS_REQUEST_READ_CALL_LOG are 1, so a single request code value
     * covers the two permissions.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    private static final int PERMISSIONS_REQUEST_READ_CALL_LOG = 1;
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 6;
    private Context context;
    private AppCompatEditText editTextNumber;
    private FloatingActionButton call, SMS;
    private DialerAdapter adapter;
    private ImageView removeNumber;

    private GridLayoutManager lLayout;
    /**
     * This list is handed to the ArrayAdapter superclass, which keeps it as its backing list, so
     * filtering clears and refills it in place; after a filter, positions in it match the rows on
     * screen.
     */
    private ArrayList<ContactDetail_Grid> contactDetail_List = new ArrayList<>();
    private ListView listView;
    /**
     * Background colours for contact rows, picked in turn by fetchAllContacts; that method uses
     * indexes 0 to 34, so the array needs at least 35 entries.
     */
    private String[] colorArray;
    private RelativeLayout buttonslayout;
    private ImageView drag_layout;
    private ContactsDashboardAdapterLocal contactsDashboardAdapter;
    private RecyclerView recyclerView;
    private Animation shake;
    private List<DialerPojo> dialerList;



    /**
     * Orange tint marks that a number is present; any exception while tinting is swallowed and the
     * old tint stays.
     */
    private void setFloatingButoonOrangeColor() {
        try {
            call.setBackgroundTintList(ContextCompat.getColorStateList(context,
                    R.color.actionbarBackground_orange));
            SMS.setBackgroundTintList(ContextCompat.getColorStateList(context,
                    R.color.actionbarBackground_orange));
        } catch (Exception e) {
        }
    }

    /**
     * Blue tint marks an empty number, the state set after clearing or deleting the last digit.
     */
    private void setFloatingButoonBlueColor() {
        try {
            call.setBackgroundTintList(ContextCompat.getColorStateList(context,
                    R.color.blueShade_FB));
            SMS.setBackgroundTintList(ContextCompat.getColorStateList(context,
                    R.color.blueShade_FB));
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer);
        findViewById(R.id.dialerAttendance);
        buttonslayout = (RelativeLayout) findViewById(R.id.buttonslayout);
        // The application context is stored for the tint helpers, which only need colour
        // resources.
        context = getApplicationContext();
        colorArray = getResources().getStringArray(R.array.colorRangeArray);

        listView = (ListView) findViewById(R.id.list_contact_dialer);
        recyclerView = (RecyclerView) findViewById(R.id.dialerAttendance);


        //animation
        shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);


        editTextNumber = (AppCompatEditText) findViewById(R.id.dialerText);
        call = (FloatingActionButton) findViewById(R.id.call);
        SMS = (FloatingActionButton) findViewById(R.id.sms);
        removeNumber = (ImageView) findViewById(R.id.removeNumber);
        drag_layout = (ImageView) findViewById(R.id.drag_layout);

        // A long press clears the whole number, resets the icon and tint, and refilters with empty
        // text so every contact shows again.
        removeNumber.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                editTextNumber.setText("");
                removeNumber.setImageResource(R.drawable.cancel_digit_blank);
                customEditTextListner();
                setFloatingButoonBlueColor();
                return false;
            }
        });
        // One tap deletes the last character, for example "98765" becomes "9876"; when nothing is
        // left the icon and tint return to the empty state, and tapping an empty field only shakes
        // it.
        removeNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = editTextNumber.getText().toString();
                if (number != null && number.length() > 0) {
                    number = number.substring(0, (number.length() - 1));
                    editTextNumber.setText(number);
                    customEditTextListner();
                    if (number.length() <= 0) {
                        setFloatingButoonBlueColor();
                        removeNumber.setImageResource(R.drawable.cancel_digit_blank);
                    }
                } else {
                    removeNumber.setImageResource(R.drawable.cancel_digit_blank);
                    editTextNumber.startAnimation(shake);
                }
            }
        });

        // The grey strip shown while the keypad is hidden; tapping it shows the keypad again.
        drag_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recyclerView.getVisibility() == recyclerView.GONE) {
                    recyclerView.setVisibility(RecyclerView.VISIBLE);
                    drag_layout.setVisibility(ImageView.GONE);
                }
            }
        });

        //set editText with the value
        Bundle extras = getIntent().getExtras();
        // A caller can prefill the number through the "number" extra; any extras at all, even
        // without that key, switch to the filled icon and orange tint.
        if (extras != null) {
            String phoneNumber = extras.getString("number");
            removeNumber.setImageResource(R.drawable.cancel_digit_fill);
            editTextNumber.setText(phoneNumber);
            setFloatingButoonOrangeColor();
        } else {
            setFloatingButoonBlueColor();
        }
        // Three columns lay the twelve keys from prepareDialerPad out as four rows, 1 2 3 / 4 5 6
        // / 7 8 9 / * 0 #.
        lLayout = new GridLayoutManager(DialerActivity_copy.this, 3);
        recyclerView.setLayoutManager(lLayout);
        dialerList = prepareDialerPad();

        adapter = new DialerAdapter(dialerList, DialerActivity_copy.this);
        recyclerView.setAdapter(adapter);
        // Without READ_CONTACTS the permission is requested and onCreate returns here, so
        // contactsDashboardAdapter stays null and no list listeners are set until the activity is
        // created again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadContactPermission = checkSelfPermission(android.Manifest.permission.READ_CONTACTS);
            if (hasReadContactPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS);
                return;
            } else {
                //set the contacts to listview
                contactDetail_List = fetchAllContacts(getApplicationContext(), null);
            }
        } else {
            contactDetail_List = fetchAllContacts(getApplicationContext(), null);
        }

        contactsDashboardAdapter = new ContactsDashboardAdapterLocal(getApplicationContext(),
                R.layout.contact_list_dialer, contactDetail_List);
        listView.setAdapter(contactsDashboardAdapter);
        // Picking a contact replaces the typed text with that contact's number, with brackets,
        // dashes, dots, colons, commas and spaces removed, and shows the keypad again.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                removeNumber.setImageResource(R.drawable.cancel_digit_fill);
                if (recyclerView.getVisibility() == recyclerView.GONE) {
                    recyclerView.setVisibility(RecyclerView.VISIBLE);
                    drag_layout.setVisibility(ImageView.GONE);
                }
                // position indexes contactDetail_List, which the filter keeps equal to the visible
                // rows, so the tapped row and the read entry agree.
                ContactDetail_Grid contact = contactDetail_List.get(position);
                String phoneNumber = contact.getPhoneNumber();
                phoneNumber = trimNumberFucntion(phoneNumber);
                editTextNumber.setText(phoneNumber);
                customEditTextListner();
                setFloatingButoonOrangeColor();
            }

        });

        // A rise in the first visible index counts as scrolling down and hides the keypad; when
        // the first visible index equals 1 the keypad is shown again.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;
            private int mFirstVisibleItem = 1;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    Toast.makeText(getApplicationContext(), "DOwn",
                            Toast.LENGTH_LONG);
                    if (recyclerView.getVisibility() == recyclerView.VISIBLE) {
                        recyclerView.setVisibility(RecyclerView.GONE);
                        drag_layout.setVisibility(ImageView.VISIBLE);
                        drag_layout.bringToFront();
                    }
                    Log.i("SCROLLING DOWN", "TRUE");
                }
                if (mFirstVisibleItem == firstVisibleItem) {
                    Toast.makeText(getApplicationContext(), "Up",
                            Toast.LENGTH_LONG);
                    if (recyclerView.getVisibility() == recyclerView.GONE) {
                        recyclerView.setVisibility(RecyclerView.VISIBLE);
                        drag_layout.setVisibility(ImageView.GONE);
                    }
                    Log.i("SCROLLING UP", "TRUE");
                }
                // Stored after both checks so the next call compares against this scroll position.
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });
    }



    /**
     * Strips brackets, the characters - . ^ : , and whitespace, for example "(555) 123-4567"
     * becomes "5551234567"; a plus sign is kept, and a null number throws.
     */
    public String trimNumberFucntion(String number) {
        number = number.replaceAll("[\\[\\](){}]", "");
        number = number.replaceAll("[-.^:,]", "");
        number = number.replaceAll("\\s+", "");
        return number;
    }

    /**
     * Listener for the edit text: filters the contact list by the typed text
     */
    private void customEditTextListner() {
        // Run after every change to the text, since the field has no text watcher of its own.
        String currentText = editTextNumber.getText().toString();

        // A single character triggers the shake animation, so the first digit typed gets a visual
        // cue.
        if (currentText.length() == 1) {
            editTextNumber.startAnimation(shake);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadContactPermission = checkSelfPermission(android.Manifest.permission.READ_CONTACTS);
            if (hasReadContactPermission != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // The contact adapter is not set up when the permission was granted after onCreate
        if (contactsDashboardAdapter == null) {
            return;
        }
        if (TextUtils.isEmpty(currentText)) {
            contactsDashboardAdapter.getFilter().filter("");
        } else {
            // \W removes every non-word character before filtering, so "+91#" searches for "91";
            // text made only of such characters, like "*#", becomes empty and shows the whole
            // list.
            contactsDashboardAdapter.getFilter().filter(
                    currentText.replaceAll("\\W", ""));
            listView.setAdapter(contactsDashboardAdapter);
        }
    }

    /**
     * Fades the number field background from red to white over 250 ms by feeding each interpolated
     * ARGB value to setBackgroundColor.
     */
    private void animateEditText() {
        final int red = getResources().getColor(R.color.bpDarker_red);
        final int white = getResources().getColor(R.color.white);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(
                new ArgbEvaluator(), red, white);
        colorAnimation.setDuration(250);
        colorAnimation
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        editTextNumber.setBackgroundColor((Integer) animator
                                .getAnimatedValue());
                    }

                });
        colorAnimation.start();
    }

    @Override
    public void onListItemClick(View v) {
        // R.id.number inside the key view holds the key's digit or symbol, which is appended to
        // the trimmed current text.
        TextView numberTextView = (TextView) v.findViewById(R.id.number);
        String number = editTextNumber.getText().toString().trim();
        editTextNumber.setText(number.concat(numberTextView.getText()
                .toString()));
        customEditTextListner();
        removeNumber.setImageResource(R.drawable.cancel_digit_fill);
        setFloatingButoonOrangeColor();
    }

    /**
     * Builds the twelve keys in row order for the three-column grid; each key pairs a symbol with
     * its letters, and keys with no letters get an empty string.
     */
    List<DialerPojo> prepareDialerPad() {
        List<DialerPojo> list = new ArrayList<DialerPojo>();
        DialerPojo key = new DialerPojo();
        key.setNumber("1");
        key.setAlphabetic("");
        list.add(key);
        key = new DialerPojo();
        key.setNumber("2");
        key.setAlphabetic("abc");
        list.add(key);

        key = new DialerPojo();
        key.setNumber("3");
        key.setAlphabetic("def");
        list.add(key);
        key = new DialerPojo();
        key.setNumber("4");
        key.setAlphabetic("ghi");
        list.add(key);

        key = new DialerPojo();
        key.setNumber("5");
        key.setAlphabetic("jkl");
        list.add(key);
        key = new DialerPojo();
        key.setNumber("6");
        key.setAlphabetic("mno");
        list.add(key);

        key = new DialerPojo();
        key.setNumber("7");
        key.setAlphabetic("pqrs");
        list.add(key);
        key = new DialerPojo();

        key.setNumber("8");
        key.setAlphabetic("tuv");
        list.add(key);
        key = new DialerPojo();

        key.setNumber("9");
        key.setAlphabetic("wxyz");
        list.add(key);
        key = new DialerPojo();

        key.setNumber("*");
        key.setAlphabetic("");
        list.add(key);
        key = new DialerPojo();

        key.setNumber("0");
        key.setAlphabetic("+");
        list.add(key);
        key = new DialerPojo();
        key.setNumber("#");
        key.setAlphabetic("");
        list.add(key);

        return list;
    }

    /**
     * Method to fetch the phone contacts
     *
     * @param context
     * @param starredContacts when not null, only starred contacts are fetched
     */
    public ArrayList<ContactDetail_Grid> fetchAllContacts(Context context,
                                                          String starredContacts) {
        // Asks for READ_CONTACTS and returns an empty list when it is missing, so callers always
        // get a non-null list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadContactPermission = checkSelfPermission(android.Manifest.permission.READ_CONTACTS);
            if (hasReadContactPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS);
                return new ArrayList<ContactDetail_Grid>();
            }
        }
        ArrayList<ContactDetail_Grid> listOfContactsList = new ArrayList<ContactDetail_Grid>();
        List<String> contactPhoneNumber = new ArrayList<String>();

        String[] projection = null;
        // The context argument is not read; the query goes through the application context, and
        // starredContacts only toggles the STARRED = 1 selection.
        String select = starredContacts != null ? Phone.STARRED + "= 1" : null;
        // Sorts by case-insensitive display name, then by contact id, so entries for one contact
        // stay together.
        String sortOrder = "UPPER(" + Phone.DISPLAY_NAME + ") ASC" + ","
                + Phone.CONTACT_ID + " ASC";

        Cursor phones = getApplicationContext().getContentResolver().query(
                Phone.CONTENT_URI, projection, select, null, sortOrder);
        int rowIndex = 0;
        int colorIndex = 0;
        // Each row is one phone number, so a contact with several numbers yields several entries
        // unless they collapse to the same stripped number.
        while (phones.moveToNext()) {
            try {
                System.out.println("temp " + rowIndex++);

                ContactDetail_Grid contactDetail = new ContactDetail_Grid();

                String contact_id = phones.getString(phones
                        .getColumnIndex(Phone.CONTACT_ID));
                String name = phones.getString(phones
                        .getColumnIndex(Phone.DISPLAY_NAME));
                String phoneNumber = phones.getString(phones
                        .getColumnIndex(Phone.NUMBER));
                // Duplicate avoidance
                String strippedNumber = phoneNumber.replaceAll("\\s+", "");

                // Spaces, plus signs and dashes are removed only to compare numbers; "+1 555-0100"
                // and "1555 0100" both become "15550100", and only the first row with that key is
                // kept. The stored number keeps its original form.
                strippedNumber = strippedNumber.replaceAll("\\+", "");
                strippedNumber = strippedNumber.replaceAll("-", "");

                // List.contains scans every earlier number, so this check grows linearly with the
                // number of contacts read.
                if (contactPhoneNumber.contains(strippedNumber)) {
                    continue;
                } else {
                    contactPhoneNumber.add(strippedNumber);
                }
                String starredContact = phones.getString(phones
                        .getColumnIndex(Phone.STARRED));
                String contactType = phones.getString(phones
                        .getColumnIndex(Phone.TYPE));

                // Initials come from the first letters of the first two words, e.g. "Ada Lovelace
                // King" gives "AL"; an empty name makes charAt throw, and the catch below skips
                // that row after its number was already recorded as seen.
                String[] words = name.split("\\s+");
                String initials = String.valueOf(words[0].charAt(0));
                if (words.length > 1) {
                    initials = initials + String.valueOf(words[1].charAt(0));
                }

                // Setting all values in list
                contactDetail.setFirstLastCharacter(initials);
                contactDetail.setStarredContact(starredContact);
                contactDetail.setContactName(name);
                contactDetail.setEmailAddress("");
                // A contact id that does not parse as an int throws here, and the catch skips the
                // row.
                contactDetail.setcontactID(Integer.parseInt(contact_id));
                contactDetail.setPhoneNumber(phoneNumber);
                contactDetail.setPhoneNumber_Hidden(phoneNumber);
                contactDetail.setContactType(contactType);
                // Colours cycle through indexes 0 to 34, so the 36th kept contact reuses the first
                // colour.
                if (colorIndex == 35) {
                    colorIndex = 0;
                }
                contactDetail.setColorCode(colorArray[colorIndex]);
                colorIndex++;
                listOfContactsList.add(contactDetail);
            } catch (Exception e) {
                System.out.print(e.getMessage());
                System.out.print(" ");
            }
        }
        /**** Method to close the cursor ****/
        if (phones != null && !phones.isClosed()) {
            phones.close();
        }
        return listOfContactsList;
    }

    /**
     * Shows contacts with name and number and filters them by the typed text, matching either the
     * name or the cleaned number.
     */
    public class ContactsDashboardAdapterLocal extends
            ArrayAdapter<ContactDetail_Grid> {
        private List<ContactDetail_Grid> contactDetailTempList;
        /**
         * A private copy of the full list, kept apart from the superclass backing list, so each
         * filter searches every contact even after earlier filters emptied the visible list.
         */
        private List<ContactDetail_Grid> contactDetailOriginalList = new ArrayList<>();
        private LayoutInflater inflater;
        Context context;
        private ContactFilterLocal filter;

        /**
         * Creates the filter once and hands back the same one on later calls.
         */
        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new ContactFilterLocal();
            }
            return filter;
        }

        public ContactsDashboardAdapterLocal(Context context,
                                             int resourceId, ArrayList<ContactDetail_Grid> contactDetail) {
            super(context, resourceId, contactDetail);
            // Both lists start with the same contacts; contactDetailTempList is then replaced by
            // each filter result.
            contactDetailOriginalList.addAll(contactDetail);
            this.contactDetailTempList = new ArrayList<>();
            contactDetailTempList.addAll(contactDetail);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflater is fetched on the first getView call and reused for every later row.
            if (inflater == null) {
                inflater = (LayoutInflater) getApplication()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            ViewHolderDashBoard holder = null;
            // Reuses the recycled row and the holder in its tag, so findViewById runs only for
            // newly inflated rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contact_list_dialer,
                        parent, false);
                holder = new ViewHolderDashBoard();
                holder.contactName = (TextView) convertView
                        .findViewById(R.id.title);
                holder.phoneNumber = (TextView) convertView
                        .findViewById(R.id.phoneNumber);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderDashBoard) convertView.getTag();
            }
            // Rows come from contactDetailTempList, the latest filter result, while the row count
            // comes from the superclass list that publishResults refills with the same items.
            ContactDetail_Grid contactDetail = contactDetailTempList
                    .get(position);
            holder.contactName.setText(contactDetail.getContactName());
            holder.phoneNumber.setText(String.valueOf(contactDetail
                    .getPhoneNumber()));

            return convertView;
        }

        class ViewHolderDashBoard {

            TextView contactName;
            TextView phoneNumber;
        }

        private class ContactFilterLocal extends android.widget.Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                Locale locale = Locale.getDefault();
                constraint = constraint.toString().toLowerCase(locale);
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.toString().length() > 0) {
                    ArrayList<ContactDetail_Grid> filteredItems = new ArrayList<ContactDetail_Grid>();
                    for (int i = 0, l = contactDetailOriginalList
                            .size(); i < l; i++) {

                        ContactDetail_Grid contactDetail = contactDetailOriginalList
                                .get(i);
                        String name = contactDetail.getContactName();
                        String phone = trimNumberFucntionFilter(contactDetail.getPhoneNumber());

                        // Substring match: typing "an" matches "Daniel"; typing "5512" matches a
                        // number stored as "+1 (555) 1234", since cleaning leaves "+15551234".
                        if (name.toLowerCase(locale)
                                .contains(constraint)
                                || phone.contains(constraint)) {

                            filteredItems.add(contactDetail);
                        }
                    }
                    results.count = filteredItems.size();

                    results.values = filteredItems;

                } else {
                    // An empty constraint returns the full original list itself rather than a
                    // copy.
                    synchronized (this) {
                        results.values = contactDetailOriginalList;
                        results.count = contactDetailOriginalList.size();

                    }
                }
                return results;
            }

            /**
             * Repeats trimNumberFucntion inside the filter so numbers are cleaned the same way for
             * matching.
             */
            public String trimNumberFucntionFilter(String number) {
                number = number.replaceAll("[\\[\\](){}]", "");
                number = number.replaceAll("[-.^:,]", "");
                number = number.replaceAll("\\s+", "");
                return number;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs on the main thread; the result list becomes the source for getView.
                contactDetailTempList = (ArrayList<ContactDetail_Grid>) results.values;
                ContactsDashboardAdapterLocal.this.notifyDataSetChanged();
                // clear and add change the superclass list, which is also contactDetail_List in
                // the activity, so the list tapped in onItemClick matches the filtered rows.
                clear();
                int l = contactDetailTempList.size();
                for (int i = 0; i < l; i++) {
                    add(contactDetailTempList.get(i));
                }
                // Called after the refill so the list view rebuilds its rows from the new
                // contents.
                ContactsDashboardAdapterLocal.this.notifyDataSetInvalidated();
            }
        }
    }


    /**
     * Function to call or sms from the dialer
     */
    public void startCallSMS(View view) {
        // Both buttons first need READ_CALL_LOG; without it the tap only asks for it and does
        // nothing else.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadCallLogPermission = checkSelfPermission(android.Manifest.permission.READ_CALL_LOG);
            if (hasReadCallLogPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.READ_CALL_LOG},
                        PERMISSIONS_REQUEST_READ_CALL_LOG);
                return;
            }
        }
        if (view.getId() == R.id.call) {
            String number = editTextNumber.getText().toString();
            // In a tel URI a raw '#' would begin the fragment and cut off the rest, so it is
            // percent-encoded, e.g. "*123#" becomes "tel:*123%23".
            if (number.contains("#")) {
                number = number.replace("#", "%23");
            }
            if (number.length() > 0) {
                String uri = "tel:" + number;
                // ACTION_CALL places the call at once, without a confirmation screen. It needs
                // CALL_PHONE: without it the tap only asks for it, and the user taps again.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE},
                            PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    startActivity(intent);
                }
            }
        }
        // The SMS button opens the default SMS app with the trimmed number as the "address" extra;
        // any failure here is swallowed.
        if (view.getId() == R.id.sms) {
            try {
                String smsNumber = editTextNumber.getText().toString().trim();
                if (smsNumber.length() < 1) {
                    return;
                }
                try {
                    // From KitKat, ACTION_SEND is sent straight to the default SMS package when
                    // one is set, and the dialer then closes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String smsPackageName = null;
                        smsPackageName = Telephony.Sms.getDefaultSmsPackage(this);
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra("address", smsNumber);
                        if (smsPackageName != null) {
                            sendIntent.setPackage(smsPackageName);
                        }
                        startActivity(sendIntent);
                        finish();
                    } else { // For early versions, open the SMS app by its MIME type
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.setType("vnd.android-dir/mms-sms");
                        smsIntent.putExtra("address", smsNumber);
                        startActivity(smsIntent);
                    }
                } catch (Exception e) {
                    // If the send intent fails, for example when no activity can take it, this
                    // falls back to the older SMS view intent.
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    smsIntent.putExtra("address", smsNumber);
                    startActivity(smsIntent);
                }

            } catch (Exception e) {
            }
        }
    }


}
