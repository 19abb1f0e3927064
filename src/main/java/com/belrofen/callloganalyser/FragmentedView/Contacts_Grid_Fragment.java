/*
 * Shows the phone's contacts in a grid, with a colored initials badge for each entry, lets the
 * user narrow the grid by name or digits, and opens a contact's call log on tap. Creating the view
 * counts visits in shared preferences to schedule a delayed interstitial ad, stores the SIM
 * country code and wires the floating menu buttons. It then either loads contacts or asks for the
 * contacts permission, in which case the permission callback does the load. fetchAllContacts reads
 * the phone-number rows, drops repeated numbers and builds the initials and color. The inner
 * adapter keeps that full list, and its filter publishes a narrowed copy for display.
 */
package com.belrofen.callloganalyser.FragmentedView;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belrofen.callloganalyser.DialerActivity;
import com.belrofen.callloganalyser.Pojo.ContactDetail_Grid;
import com.belrofen.callloganalyser.R;
import com.belrofen.callloganalyser.ViewContactLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Contacts_Grid_Fragment extends Fragment {


    //contacts_grid Grid var
    GridView gridView;
    /**
     * Replaced by a new instance on each showFullScreenAdd call; showInterstitial reads whichever
     * instance was created last.
     */
    InterstitialAd mInterstitialAd;
    // Variables
    private HorizontalBarChart barChart;
    private FloatingActionMenu floatingButtonMenu;
    private FloatingActionButton analyser, callLog, dialer, tryPremium, pdfPrint;
    Activity _activity;
    private View mView;

    /**
     * Color strings from R.array.colorRangeArray; fetchAllContacts indexes into it from 0 up to
     * 34.
     */
    String colorArray[];

    /**
     * Maps a name's first character to the color it was given, so every contact starting with the
     * same letter shares a badge color; being a field, it keeps its entries across repeated
     * fetches in this fragment.
     */
    HashMap<Character, String> contactColor = new HashMap<>();
    SharedPreferences sharedPreference;
    /**
     * Replaced, not appended to, by each fetch; the grid click handler looks up tapped positions
     * in this list.
     */
    ArrayList<ContactDetail_Grid> contactDetail_List = new ArrayList<ContactDetail_Grid>();
    /**
     * Created only once contacts are readable, so it stays null until the permission has been
     * granted.
     */
    ContactsDashboardAdapterLocal contactsDashboardAdapter;
    SearchView searchView;
    private Menu menu;
    Boolean starredSelection = false;


    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to this request.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;

    /**
     * Converts density-independent pixels to pixels with the display density and truncates the
     * result; at density 2.0, 16 dp gives 32 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Takes no arguments, so no bundle is attached to the new fragment.
     */
    public static Contacts_Grid_Fragment newInstance() {
        return (new Contacts_Grid_Fragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.contact_grid_fragment, container, false);


        this.mView = v;

        // Remove settings menu item from the toolbaar
        setHasOptionsMenu(false);

        _activity = getActivity();
        // Loaded before any fetch below, because the color step in fetchAllContacts indexes this
        // array.
        colorArray = getResources().getStringArray(R.array.colorRangeArray);


        sharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());

        gridView = (GridView) v.findViewById(R.id.list_contact);

        // Show an interstitial on every fourth view
        Integer totalviews = sharedPreference.getInt("showInterstitial", 0);
        SharedPreferences.Editor editor = sharedPreference.edit();

        // The stored count is read before it is incremented, so with a count starting at 0 the ad
        // is scheduled on the fifth, ninth, thirteenth view and so on (stored values 4, 8, 12);
        // the totalviews>3 check keeps the first view, where 0 % 4 is also 0, from showing one.
        if ((totalviews % 4 == 0)&&(totalviews>3)) {
            try {
                // Posting to the main looper with a 2000 ms delay lets the grid appear first; any
                // exception thrown while scheduling is swallowed so the screen still loads.
                android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The user may have left the screen within the 2 s.
                        if (isAdded()) {
                            showFullScreenAdd();
                        }
                    }
                }, 2000);
            } catch (Exception e) {
            }

        }
        // apply writes asynchronously; the incremented count is what the next view creation reads.
        editor.putInt("showInterstitial", totalviews + 1).apply();



        getActivity().setTitle(getString(R.string.contacts));


        // Floating action menu items
        floatingButtonMenu = (FloatingActionMenu) v.findViewById(R.id.menu_red);
        analyser = (FloatingActionButton) v.findViewById(R.id.Analyser);
        callLog = (FloatingActionButton) v.findViewById(R.id.callLog);
        dialer = (FloatingActionButton) v.findViewById(R.id.dialer);
        tryPremium = (FloatingActionButton) v.findViewById(R.id.tryPremiumVersion);
        pdfPrint = (FloatingActionButton) v.findViewById(R.id.pdfPrint);


        // The PDF action collapses an expanded search field, closes the floating menu with
        // animation, and opens Contacts_PDF 400 ms later, the same screen the exportToPdf menu
        // item opens.
        pdfPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing searchview
                if (searchView != null && !searchView.isIconified()) {

                    searchView.setIconified(true);
                }

                // Hiding menu
                floatingButtonMenu.toggle(true);

                // new Handler() binds to the current thread's looper, which inside a click
                // callback is the main thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        Intent contactsPdf = new Intent((getActivity()), Contacts_PDF.class);
                        startActivity(contactsPdf);

                    }
                }, 400);
            }
        });

        tryPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hiding menu
                floatingButtonMenu.toggle(true);
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        // Tries the store app's market URI first; if no app can handle it, the
                        // ActivityNotFoundException branch opens the same listing over HTTP
                        // instead.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.premium")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.premium")));
                        }

                    }
                }, 100);


            }
        });

        // Opens DialerActivity after the same 400 ms pause the PDF button uses.
        dialer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding menu
                floatingButtonMenu.toggle(true);
                new Handler().postDelayed(new Runnable() {
                    public void run() {


                        Intent dialerIntent = new Intent((getActivity()), DialerActivity.class);
                        startActivity(dialerIntent);
                    }
                }, 400);

            }
        });





        // Normalizes typed text before filtering: an empty query resets to the full list,
        // otherwise every non-word character is removed, so "+1 (555) 01" becomes "155501"; it
        // relies on contactsDashboardAdapter already existing.
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                if (TextUtils.isEmpty(charSequence)) {
                    contactsDashboardAdapter.getFilter().filter("");

                } else {
                    contactsDashboardAdapter.getFilter().filter(charSequence.toString().replaceAll("\\W", ""));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };



        // Importing the countryCode from the sim

        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        SharedPreferences.Editor countryCodeEditor = sharedPreference.edit();
        // An empty ISO code leaves any previously stored value untouched; otherwise the code is
        // upper-cased, e.g. "gb" becomes "GB", and written synchronously with commit.
        String countryISO = tm.getSimCountryIso();
        if (!countryISO.equals("")) {
            countryCodeEditor.putString("2digitCountryCode", countryISO.toUpperCase()).commit();
        }


        // A tap while the floating menu is open only closes the menu; otherwise the contact at
        // that position in contactDetail_List is passed to ViewContactLog as its number, its
        // contact id as a string, and its name.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                if (floatingButtonMenu.isOpened()) {

                    floatingButtonMenu.toggle(true);
                } else {
                    ContactDetail_Grid contactDetail = contactDetail_List.get(position);
                    Intent intent = new Intent(getActivity(), ViewContactLog.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("incommingNumber", contactDetail.getPhoneNumber_Hidden());
                    bundle.putString("contactPhoneID", Integer.toString(contactDetail.getcontactID()));
                    bundle.putString("contactName", contactDetail.getContactName());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }


            }
        });

        // Null means no starred restriction, so the full contact list is loaded.
        String starred = null;


        // Runtime permission exists only from API 23; below that, or once granted, contacts load
        // and the adapter is attached right away, otherwise the grid has no adapter until
        // onRequestPermissionsResult loads it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSIONS_REQUEST_READ_CONTACTS);


        } else {
            contactDetail_List = fetchAllContacts(getActivity(), starred);
            contactsDashboardAdapter = new ContactsDashboardAdapterLocal(getActivity(), R.layout.contact_info_grid_child, contactDetail_List);
            gridView.setAdapter(contactsDashboardAdapter);

        }


        return v;


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {

                // Reads only the first result, matching the single permission requested; on grant
                // it repeats the load from onCreateView and resets the starred icon, on denial it
                // only shows a toast.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Here Fetch the content
                    contactDetail_List = fetchAllContacts(getActivity(), null);
                    contactsDashboardAdapter = new ContactsDashboardAdapterLocal(getActivity(), R.layout.contact_info_grid_child, contactDetail_List);
                    gridView.setAdapter(contactsDashboardAdapter);
                    setStatusIcon(1);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.permission_readContact), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact_to__pdf, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // exportToPdf opens Contacts_PDF and consumes the event; any other item is passed to the
        // superclass.
        switch (item.getItemId()) {


            case R.id.exportToPdf:

                Intent contactsPdf = new Intent((getActivity()), Contacts_PDF.class);
                startActivity(contactsPdf);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Switches the starred-filter icon: 0 shows the checked icon, 1 the unchecked one, and any
     * other value leaves it as it is.
     */
    public void setStatusIcon(Integer status) {

        // The options menu may not exist
        if (menu == null) {
            return;
        }

        if (status == 0) {

            menu.findItem(R.id.CallLog_starredContact).setIcon(R.drawable.fav_contact_checked);
        } else if (status == 1) {

            menu.findItem(R.id.CallLog_starredContact).setIcon(R.drawable.fav_contact_unchecked);

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }


    // trim number
    public String trimNumberFucntionSpace(String incommingNumber) {
        // Removes every run of whitespace, e.g. "555 010 0100" becomes "5550100100"; a null
        // argument throws.
        incommingNumber = incommingNumber.replaceAll("\\s+", "");
        return incommingNumber;
    }


    /**
     * Reads every phone-number row, or only starred ones when selectionArgument is non-null, and
     * returns one ContactDetail_Grid per distinct trimmed number, in name order. Without the
     * contacts permission it asks for it and returns an empty list, leaving the permission
     * callback to load again.
     */
    public ArrayList<ContactDetail_Grid> fetchAllContacts(Context context, String selectionArgument) {

        // Checking the runtime permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSIONS_REQUEST_READ_CONTACTS);

            return new ArrayList<>();
        }

        Cursor phones;
        ArrayList<ContactDetail_Grid> al_contactList = new ArrayList<>();
        Set<ContactDetail_Grid> hs = new HashSet<>();
        List<String> phoneNumbers = new ArrayList<>();


        int vrs_number = Build.VERSION.SDK_INT;

        String selection = null;

        // Any selection argument restricts the query to starred contacts
        if (selectionArgument != null) {

            selection = "starred= 1";
        }

        // Sorting by upper-cased display name, then by contact id, gives a case-insensitive
        // alphabetical grid and decides which row wins when the same number appears twice: the
        // first one in this order is kept.
        phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, null, "UPPER(display_name) ASC,contact_id ASC");

        // rowIndex only feeds the debug print; counter walks colorArray and restarts at 0 on every
        // fetch.
        int rowIndex = 0;
        int counter = 0;
        while (phones.moveToNext()) {
            try {
                System.out.println("temp " + rowIndex++);
                ContactDetail_Grid contactDetail = new ContactDetail_Grid();
                String contactid = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                String fullName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phoneNumber = (phones
                        .getString(phones
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

                // Special trimming of the number string
                String trimmedNumber = phoneNumber.replaceAll("\\s+", "").replaceAll("\\+", "").replaceAll("-", "");

                // skip numbers that are already listed
                if (phoneNumbers.contains(trimmedNumber)) {

                    // Duplicates are found after removing spaces, "+" and "-", so "+1 555-0100"
                    // and "1 5550100" both become "15550100" and the later row is skipped; the
                    // lookup scans the list, so the cost grows with each kept number.
                    continue;
                } else {
                    phoneNumbers.add(trimmedNumber);
                }

                String starredContact = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
                String contactType = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                String contactThumbnail = null;

                // PHOTO_URI is read only from API 11 up; on older devices the thumbnail stays
                // null.
                if (vrs_number >= Build.VERSION_CODES.HONEYCOMB) {

                    contactThumbnail = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                }

                //creating first and last word
                String firstLast;
                // Initials come from the first two whitespace-separated words: "Mary Jane Watson"
                // gives "MJ", "Cher" gives "C". A null or empty name throws here, and the outer
                // catch drops the row.
                String[] name = fullName.split("\\s+");
                char first = name[0].charAt(0);

                firstLast = String.valueOf(first);
                if (name.length > 1) {
                    char last = name[1].charAt(0);
                    firstLast += String.valueOf(last);
                }

                // The TYPE column is parsed as an integer, and every type, work mobile and
                // assistant included, falls through to the same default branch, so the type is
                // only stored on the item.
                switch (Integer.parseInt(contactType)) {


                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:

                    case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:


                    default:
                        contactDetail.setFirstLastCharacter(firstLast);
                        contactDetail.setThumbnailUrl(contactThumbnail);
                        contactDetail.setStarredContact(starredContact);
                        contactDetail.setContactName(fullName);
                        contactDetail.setEmailAddress("");
                        contactDetail.setcontactID(Integer.parseInt(contactid));
                        contactDetail.setPhoneNumber(phoneNumber);
                        // The visible and hidden numbers both keep the untrimmed text; the hidden
                        // one is what a tap sends to ViewContactLog.
                        contactDetail.setPhoneNumber_Hidden(phoneNumber);
                        contactDetail.setBitmap(null);
                        contactDetail.setContactType(contactType);
                        //color selection
                        try {
                            // The color is keyed on the first initial: the first contact starting
                            // with "A" takes colorArray[counter] and later "A" names reuse it; the
                            // index wraps from 35 back to 0, so at most 35 colors are used. A
                            // failure here is swallowed and the item is still added.
                            String temp_Color = contactColor.get(firstLast.charAt(0));
                            if (temp_Color != null) {
                                //this means already selected
                                contactDetail.setColorCode(temp_Color);
                            } else {

                                if (counter == 35) {
                                    counter = 0;

                                }
                                String color = colorArray[counter];

                                contactColor.put(firstLast.charAt(0), color);
                                // The post-increment gives this letter the index just stored in
                                // the map, then moves on for the next new letter.
                                contactDetail.setColorCode(colorArray[counter++]);
                            }


                        } catch (Exception e) {
                            System.out.print("");
                        }


                        al_contactList.add(contactDetail);


                }
            } catch (Exception em) {

                // Any failure on a row, such as a missing column value, drops only that row and
                // the loop goes on.
                System.out.print(em.getMessage());
                System.out.print(" ");
            }
        }

        // Closing here releases the cursor once every row has been read.
        if (phones != null && phones.isClosed() == false) {
            phones.close();
        }

        return al_contactList;
    }


    /**
     * Backs the grid with two lists: contactDetailOriginalList, a copy of the fetched contacts
     * that every search runs against, and contactDetailTempList, the current matches that getView
     * draws. Keeping the original apart lets a shorter query widen the results again.
     */
    public class ContactsDashboardAdapterLocal extends ArrayAdapter<ContactDetail_Grid> {

        private List<ContactDetail_Grid> contactDetailTempList;
        private ContactFilterLocal filter;
        private LayoutInflater inflater;

        ColorGenerator generator = ColorGenerator.MATERIAL;

        int counter = 0;
        Context context;
        private List<ContactDetail_Grid> contactDetailOriginalList = new ArrayList<>();

        public ContactsDashboardAdapterLocal(Context context, int textViewResourceId, ArrayList<ContactDetail_Grid> objects) {
            super(context, textViewResourceId, objects);

            // The original list is a separate copy, so clearing and re-adding the adapter's items
            // during filtering leaves the full set available for the next search.
            contactDetailOriginalList.addAll(objects);
            this.contactDetailTempList = new ArrayList<>();
            this.contactDetailTempList.addAll(objects);
            this.context = context;
            this.counter = 0;

        }

        @Override
        public Filter getFilter() {
            // Created once and reused, so every query goes through the same filter, which reads
            // this adapter's lists.
            if (filter == null) {
                filter = new ContactFilterLocal();
            }
            return filter;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {


            ViewHolderDashBoard holder;

            // The inflater is fetched once from the hosting activity and reused for later cells.
            if (inflater == null) {
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // Recycled views carry their holder in the tag, so the child lookups run only when a
            // cell is first inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.contact_info_grid_child, parent, false);
                holder = new ViewHolderDashBoard();
                holder.thumbNail = (ImageView) view.findViewById(R.id.thumbnail);
                holder.contactName = (TextView) view.findViewById(R.id.title);
                holder.starred = (TextView) view.findViewById(R.id.starredContact);
                holder.phoneNumber = (TextView) view.findViewById(R.id.phoneNumber);
                holder.contactID = (TextView) view.findViewById(R.id.hiddenDetails_ID);
                holder.contactNumber_Hidden = (TextView) view.findViewById(R.id.contactNumber_Hidden);
                holder.hiddenContactPhotoLink = (TextView) view.findViewById(R.id.contactPhoto_Hidden);
                view.setTag(holder);
            } else {

                holder = (ViewHolderDashBoard) view.getTag();
            }

            ContactDetail_Grid contactDetailHolder;
            // Reads from the filtered list rather than the adapter's own items; publishResults
            // keeps the two the same length.
            contactDetailHolder = this.contactDetailTempList.get(position);

            char first = 0;

            String initiaLetter = "-";
            if (initiaLetter.length() > 0) {
                first = contactDetailHolder.getContactName().charAt(0);
                initiaLetter = String.valueOf(first);

            }

            // The badge is a round drawable showing the upper-cased initials on the color stored
            // during the fetch; Color.parseColor needs that code in a form it accepts, such as
            // "#RRGGBB".
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(contactDetailHolder.getFirstLastCharacter().toUpperCase(), Color.parseColor(contactDetailHolder.getColorCode()));


            holder.thumbNail.setImageDrawable(drawable);
            holder.contactName.setText(contactDetailHolder.getContactName());
            holder.phoneNumber.setText(String.valueOf(contactDetailHolder.getPhoneNumber()));
            holder.contactNumber_Hidden.setText(String.valueOf(contactDetailHolder.getPhoneNumber()));
            holder.contactID.setText(String.valueOf(contactDetailHolder.getcontactID()));


            // Visibility is set in both branches because a recycled cell may still show the star
            // from its previous contact.
            if (contactDetailHolder.getStarredContact().equalsIgnoreCase("1")) {
                holder.starred.setVisibility(View.VISIBLE);

            } else {
                holder.starred.setVisibility(View.GONE);
            }


            // Each cell's background is reset to white, overriding any color left on a recycled
            // view.
            view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

            return view;
        }

        private class ContactFilterLocal extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // The keyword is lower-cased in the default locale so name matching ignores case;
                // numbers are compared after trimNumberFucntion, e.g. "(555) 010-0100" becomes
                // "5550100100" and matches the query "5550".
                String key_Word = charSequence.toString().toLowerCase(Locale.getDefault());

                FilterResults Results = new FilterResults();

                if ((charSequence != null) && (charSequence.toString().length() > 0)) {
                    ArrayList<ContactDetail_Grid> listOfContactNumber = new ArrayList<ContactDetail_Grid>();
                    for (int i = 0, l = contactDetailOriginalList.size(); i < l; i++) {
                        ContactDetail_Grid singleContactInfo = contactDetailOriginalList.get(i);


                        String contactName = singleContactInfo.getContactName();
                        String contactNumber = singleContactInfo.getPhoneNumber();
                        contactNumber = trimNumberFucntion(contactNumber);

                        if ((contactName.toLowerCase(Locale.getDefault()).contains(key_Word)) || (contactNumber.contains(key_Word))) {
                            listOfContactNumber.add(singleContactInfo);
                        }
                    }
                    Results.count = listOfContactNumber.size();
                    Results.values = listOfContactNumber;
                } else {
                    // An empty query returns the original list itself, which gives back the full
                    // contact set.
                    synchronized (this) {
                        // Empty query, show all contacts
                        Results.values = contactDetailOriginalList;
                        Results.count = contactDetailOriginalList.size();
                    }
                }

                return Results;
            }

            /**
             * Removes brackets of every kind, then the characters - + . ^ : and comma, then all
             * whitespace.
             */
            public String trimNumberFucntion(String incommingNumber) {


                // Special trimming of the number string
                incommingNumber = incommingNumber.replaceAll("[\\[\\](){}]", "");
                incommingNumber = incommingNumber.replaceAll("[-+.^:,]", "");
                incommingNumber = incommingNumber.replaceAll("\\s+", "");

                return incommingNumber;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The published list becomes the one getView reads, and the adapter's own items
                // are cleared and refilled from it so getCount matches; notifyDataSetInvalidated
                // then tells the grid to rebuild.
                contactDetailTempList = (ArrayList<ContactDetail_Grid>) results.values;
                notifyDataSetChanged();
                clear();
                for (int i = 0; i < contactDetailTempList.size(); i++) {
                    add(contactDetailTempList.get(i));
                }
                notifyDataSetInvalidated();
            }
        }

        /**
         * Caches the child views of one grid cell so getView can skip findViewById on recycled
         * cells.
         */
        class ViewHolderDashBoard {
            ImageView thumbNail;
            TextView contactName;
            TextView phoneNumber, starred, contactNumber_Hidden, contactID;
            TextView hiddenContactPhotoLink;
        }
    }



    /**
     * Builds a fresh interstitial from the ad unit id in R.string.app_Interstitial, starts a load,
     * and shows the ad from the onAdLoaded callback, so nothing appears if the load fails.
     */
    private void showFullScreenAdd() {


        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.app_Interstitial));

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    private void showInterstitial() {
        // show is only called once the ad has finished loading.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


}
