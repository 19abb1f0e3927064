/*
 * Runs a dialer screen: a three-column keypad grid appends characters to a number field, a contact
 * list below narrows as the field changes, and call and SMS buttons send the typed number out.
 * fetchAllContacts loads deduplicated phone rows into contactDetail_List, which
 * ContactsDashboardAdapterLocal shows and filters. Every edit of the field, whether from a key,
 * the delete icon or a contact tap, goes through customEditTextListner, which feeds the stripped
 * text to the adapter's filter. The floating buttons are tinted blue while the field is empty and
 * orange once it holds a number. The list is built only after READ_CONTACTS is granted, and a
 * later grant rebuilds the screen through recreate.
 */
package com.belrofen.callloganalyser;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrofen.callloganalyser.Adapter.DialerAdapter;
import com.belrofen.callloganalyser.Pojo.ContactDetail_Grid;
import com.belrofen.callloganalyser.Pojo.DialerPojo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DialerActivity_backup extends AppCompatActivity implements DialerAdapter.OnClickListener {
    private DialerAdapter adapter;
    private List<DialerPojo> dialerList;
    private GridLayoutManager lLayout;
    private AppCompatEditText editTextNumber;
    private RecyclerView recyclerView;
    /**
     * Tinted together by the two colour helpers below; startCallSMS tells them apart by view id.
     */
    private FloatingActionButton call, SMS;
    private static final int PERMISSIONS_REQUEST_READ_CALL_LOG = 1;
    /**
     * Same value as PERMISSIONS_REQUEST_READ_CALL_LOG; onRequestPermissionsResult does not read
     * the request code and checks the permission state instead.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 6;
    private Context context;
    private ListView listView;
    /**
     * Colour strings from a resource array; fetchAllContacts hands them out in turn, one per kept
     * contact.
     */
    private String[] colorArray;
    private Animation shake;
    private ContactsDashboardAdapterLocal contactsDashboardAdapter;
    private ImageView removeNumber;

    /**
     * Also the backing list of contactsDashboardAdapter, so the filter rewrites it and onItemClick
     * positions index the rows on screen.
     */
    private ArrayList<ContactDetail_Grid> contactDetail_List = new ArrayList<ContactDetail_Grid>();

    private void setFloatingButoonOrangeColor() {
        // A failed tint lookup is swallowed and the buttons keep their current tint.
        try {
            call.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.actionbarBackground_orange));
            SMS.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.actionbarBackground_orange));
        } catch (Exception e) {
            // Do nothing if setting failed
        }
    }

    private void setFloatingButoonBlueColor() {
        try {
            call.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.blueShade_FB));
            SMS.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.blueShade_FB));
        } catch (Exception e) {
            // Do nothing if setting failed
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer);
        View view = findViewById(R.id.dialerAttendance);
        context = getApplicationContext();

        colorArray = getResources().getStringArray(R.array.colorRangeArray);

        listView = (ListView) findViewById(R.id.list_contact_dialer);

        shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);

        editTextNumber = (AppCompatEditText) findViewById(R.id.dialerText);
        call = (FloatingActionButton) findViewById(R.id.call);
        SMS = (FloatingActionButton) findViewById(R.id.sms);

        removeNumber = (ImageView) findViewById(R.id.removeNumber);

        // Delete icon: drops the last character and refilters the list, and when the field becomes
        // empty turns the buttons blue and the icon blank; pressing it on an empty field shakes
        // the field instead.
        removeNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String editTextValue = editTextNumber.getText().toString();

                if ((editTextValue != null) && (editTextValue.length()>0)) {
                    //  trim the last letter of editText
                    String newValue = editTextValue.substring(0, editTextValue.length() - 1);

                    // set the new values
                    editTextNumber.setText(newValue);

                    // even after updating fire the custom listener to update the adapter
                    customEditTextListner();

                    if (newValue.length() <= 0) {
                        // floating button set to blue
                        setFloatingButoonBlueColor();
                        // set remove digit as blank
                        removeNumber.setImageResource(R.drawable.cancel_digit_blank);
                    }

                } else {
                    // editText being empty change it to blank
                    removeNumber.setImageResource(R.drawable.cancel_digit_blank);

                    // animate edit text
                    editTextNumber.startAnimation(shake);
                }


            }
        });

        // An extra "number" pre-fills the field and starts in the orange, filled-icon state;
        // without extras the screen starts empty and blue.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String number = bundle.getString("number");
            removeNumber.setImageResource(R.drawable.cancel_digit_fill);
            editTextNumber.setText(number);

            setFloatingButoonOrangeColor();
        } else {
            setFloatingButoonBlueColor();
        }
        // Twelve keys in three columns give four rows: 1 2 3, 4 5 6, 7 8 9, * 0 #.
        lLayout = new GridLayoutManager(this, 3);

        // Key taps come back to onListItemClick, since this activity is passed as the adapter's
        // OnClickListener.
        if(view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(lLayout);
            List<DialerPojo> keys = prepareDialerPad();
            DialerAdapter adapter = new DialerAdapter(keys,this);
            recyclerView.setAdapter(adapter);
        }

        // Without READ_CONTACTS on M and above, onCreate returns before the adapter and list click
        // handler exist, so contactsDashboardAdapter stays null. customEditTextListner checks the
        // same permission before using it, and onRequestPermissionsResult builds the screen again
        // once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.READ_CONTACTS);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);

                return;
            }else {
                contactDetail_List = fetchAllContacts(getApplicationContext(), null);

                contactsDashboardAdapter = new ContactsDashboardAdapterLocal(getApplicationContext(), R.layout.contact_list_dialer, contactDetail_List);

                listView.setAdapter(contactsDashboardAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // Positions map onto contactDetail_List, which publishResults keeps equal
                        // to the filtered rows on screen.
                        String numberClicked = contactDetail_List.get(position).getPhoneNumber();

                        // Trimming the number
                        numberClicked = trimNumberFucntion(numberClicked);

                        // Setting the trimmed number
                        editTextNumber.setText(numberClicked);

                        // Calling the custom edit text listener
                        customEditTextListner();

                        setFloatingButoonOrangeColor();
                    }
                });
            }
        } else {
            // Before M the permission is granted at install, so the list is built unconditionally.
            contactDetail_List = fetchAllContacts(getApplicationContext(), null);

            contactsDashboardAdapter = new ContactsDashboardAdapterLocal(getApplicationContext(), R.layout.contact_list_dialer, contactDetail_List);

            listView.setAdapter(contactsDashboardAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    String numberClicked = contactDetail_List.get(position).getPhoneNumber();

                    // Trimming the number
                    numberClicked = trimNumberFucntion(numberClicked);

                    // Setting the trimmed number
                    editTextNumber.setText(numberClicked);

                    // Calling the custom edit text listener
                    customEditTextListner();

                    setFloatingButoonOrangeColor();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The contact list that onCreate skipped is built by running onCreate again.
        if (contactsDashboardAdapter == null && checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // Only reached while the list is missing and contacts are readable; the request code
            // is not read, so a grant for any of the three requests can trigger this.
            recreate();
        }
    }

    /**
     * Array adapter for the contact list that filters by name or digits. It keeps two private
     * lists: contactDetailOriginalList, the full set copied at construction and not modified
     * afterwards, which every filter pass searches; and contactDetailTempList, the current result,
     * which getView reads.
     */
    public class ContactsDashboardAdapterLocal extends ArrayAdapter<ContactDetail_Grid>  {

        // Declare Variables
        Context context;
        private LayoutInflater inflater;

        private List<ContactDetail_Grid> contactDetailOriginalList = new ArrayList<ContactDetail_Grid>();

        private List<ContactDetail_Grid> contactDetailTempList;

        private ContactFilterLocal filter;

        /**
         * The incoming list becomes ArrayAdapter's backing list, while the two private lists are
         * separate lists holding the same contacts.
         */
        public ContactsDashboardAdapterLocal(Context context, int resource, ArrayList<ContactDetail_Grid> objects) {
            super(context, resource, objects);
            contactDetailOriginalList.addAll(objects);

            contactDetailTempList = new ArrayList<ContactDetail_Grid>();
            contactDetailTempList.addAll(objects);

            this.context = context;
        }

        @Override
        public Filter getFilter() {
            // One filter instance is created lazily and reused for every query.
            if (filter == null) {
                filter = new ContactFilterLocal();
            }
            return filter;
        }

        private class ContactFilterLocal extends Filter {

            /**
             * Same stripping as trimNumberFucntion, so a typed "12345" matches a stored "(12)
             * 3-4.5".
             */
            public String trimNumberFucntionFilter(String contactNumber) {
                // removing brackets, separators and whitespace
                String trimmedValue = contactNumber.replaceAll("[\\[\\](){}]","");
                trimmedValue = trimmedValue.replaceAll("[-.^:,]","");
                trimmedValue = trimmedValue.replaceAll("\\s+","");

                return trimmedValue;
            }

            /**
             * Runs off the main thread. The query is lowercased once, and a contact matches when
             * its lowercased name or its stripped number contains it: query "ann" matches
             * "Joanna", and query "345" matches "(12) 3-4.5". An empty query returns the original
             * list itself rather than a copy.
             */
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                Locale defaultLocale = Locale.getDefault();
                charSequence = charSequence.toString().toLowerCase(defaultLocale);
                FilterResults filterResults = new FilterResults();

                if ((charSequence != null) && (charSequence.toString().length() > 0)) {
                    ArrayList<ContactDetail_Grid> filterList = new ArrayList<ContactDetail_Grid>();
                    for (int i = 0, l = contactDetailOriginalList.size(); i < l; i++) {

                        String contactName = contactDetailOriginalList.get(i).getContactName();

                        String contactNumber = contactDetailOriginalList.get(i).getPhoneNumber();

                        contactNumber = trimNumberFucntionFilter(contactNumber);

                        if (contactName.toLowerCase(defaultLocale).contains(charSequence)
                                || contactNumber.contains(charSequence) ) {
                            filterList.add(contactDetailOriginalList.get(i));
                        }
                    }
                    filterResults.count = filterList.size();
                    filterResults.values = filterList;
                } else {
                    synchronized (this) {
                        filterResults.values = contactDetailOriginalList;
                        filterResults.count = contactDetailOriginalList.size();
                    }
                }
                return filterResults;

            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence,
                                          FilterResults filterResults) {
                // Runs on the main thread. clear and add act on ArrayAdapter's backing list, the
                // activity's contactDetail_List, so afterwards it holds exactly the filtered rows;
                // the original list stays untouched for the next query.
                contactDetailTempList = (ArrayList<ContactDetail_Grid>) filterResults.values;
                notifyDataSetChanged();
                clear();

                for (int i = 0, l = contactDetailTempList.size(); i < l; i++){

                    add(contactDetailTempList.get(i));


                }
                notifyDataSetInvalidated();
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ViewHolderDashBoard viewHolderDashBoard;
            // The inflater is fetched on first use and kept.
            if (inflater == null) {
                inflater = (LayoutInflater) DialerActivity_backup.this.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            // Recycled rows reuse the holder stored in their tag, so findViewById runs once per
            // inflated row.
            if (view == null) {
                view = inflater.inflate(R.layout.contact_list_dialer,
                        parent, false);


                viewHolderDashBoard = new ViewHolderDashBoard();

                viewHolderDashBoard.contactName = (TextView) view.findViewById(R.id.title);

                viewHolderDashBoard.phoneNumber = (TextView) view.findViewById(R.id.phoneNumber);

                view.setTag(viewHolderDashBoard);

            }
            else {

                viewHolderDashBoard = (ViewHolderDashBoard) view.getTag();
            }

            // Capture position

            ContactDetail_Grid contact = contactDetailTempList.get(position);

            // Rows come from contactDetailTempList, which after publishResults holds the same rows
            // as the backing list that sets the count.
            viewHolderDashBoard.contactName.setText(contact.getContactName());

            viewHolderDashBoard.phoneNumber.setText(String.valueOf(contact.getPhoneNumber()));
            return view;

        }

        class ViewHolderDashBoard {

            TextView contactName;

            TextView phoneNumber;
        }

    }


    /**
     * Shakes the field whenever it holds exactly one character, then refilters the contact list.
     * Without READ_CONTACTS it stops before reaching the adapter, which is not built in that case.
     * Non-word characters are removed first, so "+12#" filters by "12" and "*" or "#" are not
     * passed to the filter; an empty field resets the list to all contacts.
     */
    private void customEditTextListner() {
        String str = editTextNumber.getText().toString();

        if(str.length() == 1){
            editTextNumber.startAnimation(shake);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.READ_CONTACTS);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                return;

            }
        }

        if (TextUtils.isEmpty(str)) {
            contactsDashboardAdapter.getFilter().filter("");
        } else {
            String tempStr = str.replaceAll("\\W","");
            contactsDashboardAdapter.getFilter().filter(tempStr);
            listView.setAdapter(contactsDashboardAdapter);
        }
    }

    /**
     * Fades the field background from red to white over 250 ms; ArgbEvaluator blends each colour
     * channel, and each frame sets the blended value as the background.
     */
    private void animateEditText() {
        // Animate EditText background from red to white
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


    /**
     * Keypad callback: appends the tapped key's label to the trimmed field text, so field "12"
     * plus key "#" gives "12#", then refilters and switches to the filled icon and orange buttons.
     */
    @Override
    public void onListItemClick(View clickedItemView) {
        // gets the clicked TextView

        TextView clickedButton = (TextView) clickedItemView.findViewById(R.id.number);

        // Getting the existing number
        String existingNumber = editTextNumber.getText().toString().trim();

        // Setting the editText after concatinating the existing number
        editTextNumber.setText(existingNumber.concat(clickedButton.getText().toString()));

        // Calling the custom edit text listener
        customEditTextListner();

        //change the icon of trim icon
        removeNumber.setImageResource(R.drawable.cancel_digit_fill);
        // Change the color of floating action button to orange
        setFloatingButoonOrangeColor();

    }

    /**
     * Builds the twelve keypad entries in grid order, each with its digit or symbol and the
     * letters shown under it; "0" carries "+" as its secondary label.
     */
    List<DialerPojo> prepareDialerPad() {
        List<DialerPojo> dialer = new ArrayList<DialerPojo>();
        DialerPojo number = new DialerPojo();
        number.setNumber("1");
        number.setAlphabetic("");
        dialer.add(number);
        number = new DialerPojo();
        number.setNumber("2");
        number.setAlphabetic("abc");
        dialer.add(number);
        number = new DialerPojo();
        number.setNumber("3");
        number.setAlphabetic("def");
        dialer.add(number);
        number = new DialerPojo();
        number.setNumber("4");
        number.setAlphabetic("ghi");
        dialer.add(number);
        number = new DialerPojo();
        number.setNumber("5");
        number.setAlphabetic("jkl");
        dialer.add(number);
        number = new DialerPojo();
        number.setNumber("6");
        number.setAlphabetic("mno");
        dialer.add(number);
        number = new DialerPojo();
        number.setNumber("7");
        number.setAlphabetic("pqrs");
        dialer.add(number);
        number = new DialerPojo();
        number.setNumber("8");
        number.setAlphabetic("tuv");
        dialer.add(number);
        number = new DialerPojo();
        number.setNumber("9");
        number.setAlphabetic("wxyz");
        dialer.add(number);
        number = new DialerPojo();
        number.setNumber("*");
        number.setAlphabetic("");
        dialer.add(number);
        number = new DialerPojo();
        number.setNumber("0");
        number.setAlphabetic("+");
        dialer.add(number);
        number = new DialerPojo();
        number.setNumber("#");
        number.setAlphabetic("");
        dialer.add(number);

        return dialer;
    }


    /**
     * Returns one ContactDetail_Grid per distinct phone number, sorted by upper-cased display name
     * and then contact id, so when two rows share a number, the one that sorts first is kept.
     * Without READ_CONTACTS on M and above it requests that permission and returns an empty list.
     * Rows that throw while being read, such as those with an empty name or a non-numeric id, are
     * skipped without stopping the loop.
     */
    public ArrayList<ContactDetail_Grid> fetchAllContacts(Context ctx, String groupName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.READ_CONTACTS);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);

                return  new ArrayList<ContactDetail_Grid>();

            }
        }

        ArrayList<ContactDetail_Grid> contactList = new ArrayList<ContactDetail_Grid>();
        ContactDetail_Grid contact;

        List<String> duplicateHandler = new ArrayList<String>();

        int sdk = Build.VERSION.SDK_INT;

        // querying contact data store

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        // any group name restricts the query to starred contacts
        String selection = null;

        // Both calls in this class pass null, so they load every phone row.
        if (groupName != null) {
            selection = ContactsContract.Contacts.STARRED + "= 1";
        }

        Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, selection, null, "UPPER(" + ContactsContract.Data.DISPLAY_NAME
                + ") ASC,"
                + ContactsContract.Data.CONTACT_ID
                + " ASC");

        int rowIndex = 0;
        int colorPosition = 0;
        String mColorCode;
        while (cursor.moveToNext())

        {
            try {

                // rowIndex counts every row read, skipped ones included; it is only printed.
                System.out.println("temp " + rowIndex++);

                contact = new ContactDetail_Grid();
                // get the contact's information
                String id = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String name = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                String phone = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                // Numbers are compared after removing whitespace, "+" and "-", so "+12 34-56" and
                // "123456" count as the same number.
                String normalizedNumber = phone.replaceAll("\\s+","");
                normalizedNumber = normalizedNumber.replaceAll("\\+","");
                normalizedNumber = normalizedNumber.replaceAll("-", "");

                // The number is recorded before the rest of the row is read, so a row that later
                // throws still blocks later rows with that number.
                if (!duplicateHandler.contains(normalizedNumber)) {
                    duplicateHandler.add(normalizedNumber);
                } else {
                    continue;
                }

                String starred = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));

                String contactType = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                // taking first letter of the first two words
                String[] words = name.split("\\s+");
                String firstLastCharacter = "";
                // A name with an empty first word, such as "" or one with leading spaces, makes
                // charAt throw, and the catch drops the row; "Ann Lee Smith" gives "AL".
                firstLastCharacter = String.valueOf(words[0].charAt(0));

                if (words.length > 1) {
                    firstLastCharacter += String.valueOf(words[1].charAt(0));
                }

                contact.setFirstLastCharacter(firstLastCharacter);
                contact.setStarredContact(starred);
                contact.setContactName(name);
                contact.setEmailAddress("");
                contact.setcontactID(Integer.parseInt(id));
                contact.setPhoneNumber(phone);
                // The raw phone string, with its original separators, is stored as both the shown
                // and the hidden number.
                contact.setPhoneNumber_Hidden(phone);
                contact.setContactType(contactType);

                // The index wraps after 35 steps, so colorArray needs at least 35 entries; the
                // 36th kept contact reuses colour 0. Skipped rows do not advance it.
                if (colorPosition == 35)
                    colorPosition = 0;
                mColorCode = colorArray[colorPosition];
                contact.setColorCode(mColorCode);

                colorPosition++;

                contactList.add(contact);


            } catch (Exception e) {

                System.out.print(e.getMessage());
                System.out.print(" ");


            }

        }
        // Because each row's exception is caught inside the loop, a bad row does not skip this
        // close.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return contactList;
    }

    /**
     * Handles both floating buttons by view id. On M and above it first requires READ_CALL_LOG;
     * without it the tap only requests that permission and does nothing else.
     */
    public void startCallSMS(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck_callLog = checkSelfPermission(Manifest.permission.READ_CALL_LOG);

            if (permissionCheck_callLog != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, PERMISSIONS_REQUEST_READ_CALL_LOG);

                return;

            }
        }

        if (view.getId() == R.id.call) {

            String number = editTextNumber.getText().toString();

            // contact number's containing special character is managed here
            if (number.contains("#")) {
                // In a tel: URI "#" would start a fragment and cut the number short, so it is
                // percent-encoded: "*12#" becomes "tel:*12%23".
                number = number.replace("#", "%23");
            }

            // contacts number is managed here

            if (number.length() > 0) {

                number = "tel:" + number;
                // ACTION_CALL dials immediately, without the dialer's confirmation. It needs
                // CALL_PHONE: without it the tap only asks for it, and the user taps again.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(number));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    startActivity(callIntent);
                }

            }

        }

        if (view.getId() == R.id.sms) {

            try {

                // Trimmed, so a field holding only spaces sends nothing.
                String number = editTextNumber.getText().toString().trim();

                if (number.length() < 1) {
                    return;
                }

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        // On KitKat and later, the default SMS app, when one is set, is targeted
                        // directly with a plain-text send carrying the number as "address", and
                        // the activity then finishes. Before KitKat, or if any step throws, the
                        // older mms-sms view intent is used instead; a failure there is swallowed
                        // by the outer catch.
                        String defaultSMSPackage = Telephony.Sms.getDefaultSmsPackage(this);

                        Intent smsIntent = new Intent(Intent.ACTION_SEND);

                        smsIntent.setType("text/plain");

                        smsIntent.putExtra("address", number);

                        if (defaultSMSPackage != null) {
                            smsIntent.setPackage(defaultSMSPackage);
                        }

                        startActivity(smsIntent);

                        finish();
                    } else {
                        Intent SMSIntent = new Intent(Intent.ACTION_VIEW);
                        SMSIntent.setType("vnd.android-dir/mms-sms");
                        SMSIntent.putExtra("address", number);
                        startActivity(SMSIntent);
                    }
                } catch (Exception e) {

                    Intent SMSIntent = new Intent(Intent.ACTION_VIEW);
                    SMSIntent.setType("vnd.android-dir/mms-sms");
                    SMSIntent.putExtra("address", number);
                    startActivity(SMSIntent);

                }
            } catch (Exception e) {


            }

        }
    }

    /**
     * Strips brackets, the separators - . ^ : and commas, and whitespace, leaving other characters
     * such as "+" in place: "(12) 3-4.5" becomes "12345". Used on a tapped contact's number before
     * it goes into the field.
     */
    public String trimNumberFucntion(String contactNumber) {
        // removing brackets, separators and whitespace
        String trimmedValue = contactNumber.replaceAll("[\\[\\](){}]","");
        trimmedValue = trimmedValue.replaceAll("[-.^:,]","");
        trimmedValue = trimmedValue.replaceAll("\\s+","");

        return trimmedValue;
    }

}
