/*
 * Shows the phone's contacts in a searchable grid, with a toolbar toggle between all contacts and
 * starred ones only. fetchAllContacts reads phone-number rows from the contacts provider, drops
 * repeated numbers and fills contactDetail_List. The inner ArrayAdapter wraps that list, and its
 * filter matches what is typed into the toolbar SearchView against names and digit-only numbers.
 * On Android M and later the list is loaded only once READ_CONTACTS is granted, either during
 * onCreate or in the permission callback. The floating buttons open other screens after a short
 * delay, and a launch counter in shared preferences triggers an interstitial ad on some openings.
 */
package com.belrofen.callloganalyser;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.belrofen.callloganalyser.Pojo.ContactDetail_Grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class Contacts_Grid extends AppCompatActivity {

    Activity _activity;
    ContactsDashboardAdapterLocal contactsDashboardAdapter;
    /**
     * The list the grid was built from; item clicks index into it. Each fetch replaces it with a
     * new list rather than editing it in place.
     */
    ArrayList<ContactDetail_Grid> contactDetail_List = new ArrayList<>();
    /**
     * Maps a contact's first initial to a color string taken from colorArray. It lives as long as
     * the activity, so an initial keeps its color across refetches.
     */
    HashMap<Character, String> contactColor = new HashMap<>();
    GridView gridView;
    private HorizontalBarChart barChart;
    SearchView searchView;
    String[] colorArray;
    private Menu menu;
    SharedPreferences sharedPreference;

    /**
     * True while the grid shows only starred contacts; onOptionsItemSelected flips it and
     * setStatusIcon keeps the toolbar icon in step.
     */
    Boolean starredSelection = false;
    InterstitialAd mInterstitialAd;

    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;

    private FloatingActionMenu floatingButtonMenu;
    private FloatingActionButton pdfPrint;
    private FloatingActionButton dialer;
    private FloatingActionButton analyser;
    private FloatingActionButton callLog;
    /**
     * Converts density-independent pixels to device pixels with the screen's display metrics; for
     * example 8 dp on a screen with density 2.0 gives 16.
     */
    private int dp2px(int dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_grid);
        _activity = this;
        colorArray = getResources().getStringArray(R.array.colorRangeArray);
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);

        gridView = (GridView) findViewById(R.id.list_contact);
        //Fetch the value of "showInterstitial" on SharedPreference,
        // which is essential to show the Interstitial Ad
        Integer showInterstitialValue = sharedPreference.getInt("showInterstitial", 0);
        SharedPreferences.Editor editor = sharedPreference.edit();
        // The counter is read before it is raised, so stored values 0 to 3 show nothing, 4 shows
        // the ad, then 8, 12 and so on: the fifth, ninth and thirteenth openings. The ad request
        // starts two seconds later on the main looper.
        if ((showInterstitialValue % 4 == 0) && (showInterstitialValue > 3)) {
            try {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFullScreenAdd();
                    }
                }, 2000);
            } catch (Exception e) {
            }
        }
        // apply() writes in the background; the counter rises on every onCreate, including when
        // the activity is recreated.
        editor.putInt("showInterstitial", showInterstitialValue + 1).apply();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        // Any failure setting up the toolbar is swallowed, and the screen keeps its default title
        // bar.
        try {
            toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(R.string.contacts);
        } catch (Exception e) {
        }

        floatingButtonMenu = (FloatingActionMenu) findViewById(R.id.menu_red);
        analyser = (FloatingActionButton) findViewById(R.id.Analyser);
        callLog = (FloatingActionButton) findViewById(R.id.callLog);
        dialer = (FloatingActionButton) findViewById(R.id.dialer);
        pdfPrint = (FloatingActionButton) findViewById(R.id.pdfPrint);
        // Opens a store listing for another app rather than printing anything.
        pdfPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // toggle(true) closes the menu with animation; the 400 ms delay below lets the
                // animation play before the action runs.
                floatingButtonMenu.toggle(true);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The market: URI needs the store app to be installed; if no activity
                        // handles it, ActivityNotFoundException is caught and the same listing
                        // opens as a web page instead.
                        try {
                            // Opens the Google Play store app on the promoted app's page.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.greenchills.superbackup")));
                        } catch (ActivityNotFoundException anfe) {
                            // Opens In Google Play store website, in case your phone doesnot have Google Play store app
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.greenchills.superbackup")));
                        }
                    }
                }, 400);
            }
        });
        dialer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                floatingButtonMenu.toggle(true);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(Contacts_Grid.this, DialerActivity.class);
                        // finish() before startActivity() removes this screen from the back stack,
                        // so Back from the new screen does not return here; starting an activity
                        // from a finishing one still works.
                        finish();
                        startActivity(intent);
                    }
                }, 400);
            }
        });

        analyser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingButtonMenu.toggle(true);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Contacts_Grid.this, AnalysisGraph.class);
                        finish();
                        startActivity(intent);
                    }
                }, 400);

            }
        });
        callLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingButtonMenu.toggle(true);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Contacts_Grid.this, CallLog_Date_S.class);
                        finish();
                        startActivity(intent);
                    }
                }, 400);

            }
        });

        TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    contactsDashboardAdapter.getFilter().filter("");
                } else {
                    //strip out non-word characters
                    contactsDashboardAdapter.getFilter().filter(s.toString().replaceAll("\\W", ""));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };
        //Getting 2 digit country code and saving in a SharedPreference for future use.//
        final TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country ISO code is stored upper-cased, for example "in" becomes "IN", for other
        // screens to read. commit() writes synchronously.
        SharedPreferences.Editor prefs = sharedPreference.edit();
        String simCountryIsoLocal = tm.getSimCountryIso();
        // An empty string means the SIM reports no country; the value stored earlier is then left
        // unchanged.
        if (!(simCountryIsoLocal.equals(""))) {
            prefs.putString("2digitCountryCode", simCountryIsoLocal.toUpperCase()).commit();
        }
        //ADD ONCLICKLISTENER TO LISTING, TO NAVIGATE TO NEXT ACTIVITY FOR THE SELECTED CONTACT

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The extras carry the raw phone number, the contact id as a decimal string and
                // the display name; ViewContactLog must read the same keys.
                ContactDetail_Grid contactDetail = contactDetail_List.get(position);

                Intent i = new Intent(getApplicationContext(), ViewContactLog.class);
                Bundle b = new Bundle();
                b.putString("incommingNumber", contactDetail.getPhoneNumber_Hidden());
                b.putString("contactPhoneID", Integer.toString(contactDetail.getcontactID()));
                b.putString("contactName", contactDetail.getContactName());
                i.putExtras(b);
                startActivity(i);
            }
        });

        // Runtime permission exists only from Android M; below it READ_CONTACTS is granted at
        // install time, so the else branch loads contacts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous; the user's answer arrives in
                // onRequestPermissionsResult, which loads the contacts and attaches the adapter.
                // Until then the grid has no adapter and stays empty.
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                // Until then the search field filters an adapter over the empty list.
                contactsDashboardAdapter = new ContactsDashboardAdapterLocal(getApplicationContext(), R.layout.contact_info_grid_child,
                        contactDetail_List);
            } else {
                contactDetail_List = fetchAllContacts(getApplicationContext(), null);
                contactsDashboardAdapter = new ContactsDashboardAdapterLocal(getApplicationContext(), R.layout.contact_info_grid_child,
                        contactDetail_List);
                gridView.setAdapter(contactsDashboardAdapter);
            }
        } else {
            contactDetail_List = fetchAllContacts(getApplicationContext(), null);
            contactsDashboardAdapter = new ContactsDashboardAdapterLocal(getApplicationContext(), R.layout.contact_info_grid_child,
                    contactDetail_List);
            gridView.setAdapter(contactsDashboardAdapter);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                // grantResults is empty when the permission dialog is dismissed without an answer,
                // so the length is checked before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    contactDetail_List = fetchAllContacts(getApplicationContext(), null);
                    contactsDashboardAdapter = new ContactsDashboardAdapterLocal(getApplicationContext(), R.layout.contact_info_grid_child,
                            contactDetail_List);
                    gridView.setAdapter(contactsDashboardAdapter);
                    // Sets the star icon to unchecked because the full list is now shown; this
                    // relies on onCreateOptionsMenu having already stored menu.
                    setStatusIcon(1);
                } else {
                    Toast.makeText(Contacts_Grid.this, getResources().getString(R.string.permission_readContact), Toast.LENGTH_SHORT).show();
                }
                break;

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.contact_grid, menu);
        this.menu = menu;
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The SearchView is kept in a field because onOptionsItemSelected clears its text after
        // switching lists.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setIconified(true);
        searchView.setQueryHint(getResources().getString(R.string.search));

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Assumes current activity is the searchable activity
        if (null != searchManager)
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Returning false from onSuggestionSelect leaves the default handling in place; returning
        // true from onSuggestionClick consumes the click, so no suggestion intent is launched.
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                Toast.makeText(getApplicationContext(), "suggestionSelect", Toast.LENGTH_LONG);
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                Toast.makeText(getApplicationContext(), "suggestionCLick", Toast.LENGTH_LONG);
                return true;
            }
        });


        searchView.setIconifiedByDefault(false);
        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
            SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener() {

                @Override
                public boolean onClose() {
                    contactsDashboardAdapter.getFilter().filter("");
                    return true;
                }
            };

            // An empty string makes performFiltering return the whole original list, which is how
            // clearing the field restores the grid; any other text filters on each keystroke.
            @Override
            public boolean onQueryTextChange(String newText) {
                // this is your adapter that will be filtered
                if (TextUtils.isEmpty(newText)) {
                    contactsDashboardAdapter.getFilter().filter("");
                } else {
                    contactsDashboardAdapter.getFilter().filter(newText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                //Here u can get the value "query" which is entered in the search box.
                contactsDashboardAdapter.getFilter().filter(query);
                // Returning false lets SearchView carry out its default submit action after the
                // filter request has been queued.
                return false;
            }
        };

        searchView.setOnQueryTextListener(textChangeListener);
        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // Focus is requested and the soft keyboard toggled so the user can type as
                        // soon as the search item expands.
                        item.getActionView().requestFocus();
                        // Do something when action item expands
                        InputMethodManager imgr = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                        imgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                        item.getActionView().requestFocus();
                        return true; // Return true to expand action view
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Do something when action item collapses
                        contactsDashboardAdapter.getFilter().filter("");
                        // On collapse the filter is reset first and then the text is cleared
                        // without submitting, so the full list comes back.
                        searchView.setQuery("", false);
                        return true; // Return true to collapse action view
                    }
                });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 0 shows the checked star and 1 the unchecked one; any other value leaves the icon as it is.
     * menu must already be set by onCreateOptionsMenu.
     */
    public void setStatusIcon(Integer referenceIndex) {
        if (referenceIndex == 0) {
            menu.findItem(R.id.CallLog_starredContact).setIcon(R.drawable.fav_contact_checked);
        } else if (referenceIndex == 1) {
            menu.findItem(R.id.CallLog_starredContact).setIcon(R.drawable.fav_contact_unchecked);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ArrayList<ContactDetail_Grid> arrayList_Local = new ArrayList<>();
        int id = item.getItemId();

        // The star item refetches from the provider each time: starred-only when the flag is off,
        // everything when it is on. The flag and icon are flipped before the result is checked.
        if (id == R.id.CallLog_starredContact) {
            if (!starredSelection) {
                arrayList_Local = fetchAllContacts(getApplicationContext(), "starred");
                starredSelection = true;
                setStatusIcon(0);
            } else if (starredSelection) {
                arrayList_Local = fetchAllContacts(getApplicationContext(), null);
                starredSelection = false;
                setStatusIcon(1);
            }

            // An empty result, for example turning on starred mode with no starred contacts, shows
            // a toast, sets the flag and icon back to the all-contacts state, and keeps the
            // current grid and adapter untouched.
            if (arrayList_Local.size() < 1) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_fav_contact), Toast.LENGTH_LONG).show();
                starredSelection = false;
                setStatusIcon(1);
            } else if (arrayList_Local.size() >= 1) {
                // A fresh adapter is built so that its unfiltered snapshot is the new list; later
                // searches then run over starred-only or all contacts to match the mode.
                contactDetail_List = arrayList_Local;
                contactsDashboardAdapter = new ContactsDashboardAdapterLocal(getApplicationContext(), R.layout.contact_info_grid_child, contactDetail_List);
                gridView.setAdapter(contactsDashboardAdapter);
                contactsDashboardAdapter.notifyDataSetInvalidated();
                contactsDashboardAdapter.notifyDataSetChanged();
                // Clears any search text left over from the previous list so the new grid shows
                // unfiltered.
                searchView.setQuery("", false);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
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

    /**
     * Keeps three views of the data: ArrayAdapter's own list, which decides getCount, an unchanged
     * snapshot of everything to filter from, and the filtered list that getView reads.
     * publishResults keeps the first and last the same length.
     */
    public class ContactsDashboardAdapterLocal extends ArrayAdapter<ContactDetail_Grid> {

        /**
         * The full, unfiltered snapshot; it is filled only in the constructor and every search
         * starts from it.
         */
        private List<ContactDetail_Grid> contactDetailOriginalList = new ArrayList<>();
        /**
         * The rows currently displayed; getView indexes into it by position and publishResults
         * swaps it for each filter result.
         */
        private List<ContactDetail_Grid> contactDetailTempList;
        private LayoutInflater inflater;
        private ContactFilterLocal filter;
        ColorGenerator generator = ColorGenerator.MATERIAL; // or use DEFAULT
        int counter = 0;
        Context context;


        public ContactsDashboardAdapterLocal(Context context, int resourceId,
                                             ArrayList<ContactDetail_Grid> items) {
            super(context, resourceId, items);
            // super keeps items as ArrayAdapter's backing list, which clear() and add() rewrite
            // later; the two ArrayLists made here are separate copies, so filtering always starts
            // from the full set.
            contactDetailOriginalList.addAll(items);
            contactDetailTempList = new ArrayList<>();
            contactDetailTempList.addAll(items);
            this.context = context;
            counter = 0;
        }

        @Override
        public Filter getFilter() {
            // One ContactFilterLocal is created on first use and reused for every later filter
            // call on this adapter.
            if (filter == null) {
                filter = new ContactFilterLocal();
            }
            return filter;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderDashBoard holder = null;
            // The inflater is looked up once from the application context and cached for later
            // rows.
            if (inflater == null) {
                inflater = (LayoutInflater) getApplication()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // A new cell is inflated only when no recycled view is offered; otherwise the holder
            // stored in the view's tag gives the child views without another findViewById.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.contact_info_grid_child, parent, false);
                holder = new ViewHolderDashBoard();
                holder.thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail);
                holder.contactName = (TextView) convertView.findViewById(R.id.title);
                holder.starred = (TextView) convertView.findViewById(R.id.starredContact);
                holder.phoneNumber = (TextView) convertView.findViewById(R.id.phoneNumber);
                holder.contactID = (TextView) convertView.findViewById(R.id.hiddenDetails_ID);
                holder.contactNumber_Hidden = (TextView) convertView.findViewById(R.id.contactNumber_Hidden);
                holder.hiddenContactPhotoLink = (TextView) convertView.findViewById(R.id.contactPhoto_Hidden);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderDashBoard) convertView.getTag();
            }

            // position counts against ArrayAdapter's list, but the row comes from
            // contactDetailTempList; both hold the same rows after each publishResults, so the
            // index stays in range.
            ContactDetail_Grid contactDetail = contactDetailTempList.get(position);
            String firstLetter = "-";

            if (firstLetter.length() > 0) {
                firstLetter = String.valueOf(contactDetail.getContactName().charAt(0));
            }
            int color = Color.parseColor("#0C88B2");

            // The round badge shows the initials that fetchAllContacts derived, upper-cased; for
            // example "ann lee" gives "AL". Every badge uses the same fixed color.
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(contactDetail.getFirstLastCharacter().toUpperCase(), color);
            holder.thumbNail.setImageDrawable(drawable);
            holder.contactName.setText(contactDetail.getContactName());
            String number = String.valueOf(contactDetail.getPhoneNumber());
            holder.phoneNumber.setText(number);
            holder.contactNumber_Hidden.setText(String.valueOf(contactDetail.getPhoneNumber()));
            holder.contactID.setText(String.valueOf(contactDetail.getcontactID()));

            // The provider stores the starred flag as text, so the marker shows only when the
            // string is "1".
            if (contactDetail.getStarredContact().equalsIgnoreCase("1")) {
                holder.starred.setVisibility(View.VISIBLE);
            } else {
                holder.starred.setVisibility(View.GONE);
            }
            // The background is set on every bind because recycled views can arrive with any
            // earlier state.
            convertView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

            return convertView;
        }

        private class ContactFilterLocal extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Filter runs this on a worker thread. The constraint is lower-cased with the
                // device locale so that name matching ignores case.
                Locale locale = Locale.getDefault();
                constraint = constraint.toString().toLowerCase(locale);
                FilterResults result = new FilterResults();


                // An empty constraint returns the original snapshot itself instead of a copy.
                if (constraint != null && constraint.toString().length() > 0) {

                    ArrayList<ContactDetail_Grid> filteredList = new ArrayList<>();

                    int cnt = contactDetailOriginalList.size();
                    for (int i = 0; i < cnt; i++) {

                        ContactDetail_Grid contactDetail = contactDetailOriginalList.get(i);
                        String contactName = contactDetail.getContactName();
                        String phoneNumber = contactDetail.getPhoneNumber();
                        String trimmedNumber = trimNumberFucntion(phoneNumber);
                        // A contact matches if its lower-cased name contains the text, or its
                        // number with punctuation and spaces removed does. For example "+1 (555)
                        // 010-2000" becomes "15550102000", so typing "5550" finds it, while
                        // "555-0" does not.
                        if ((contactName.toLowerCase(locale).contains(constraint)) || (trimmedNumber.contains(constraint))) {

                            filteredList.add(contactDetail);
                        }
                    }

                    result.count = filteredList.size();
                    result.values = filteredList;

                } else {
                    synchronized (this) {
                        result.values = contactDetailOriginalList;
                        result.count = contactDetailOriginalList.size();
                    }
                }
                return result;
            }

            public String trimNumberFucntion(String contactNumber) {
                // Removes brackets of every kind, then the characters - + . ^ : and comma, then
                // all whitespace; "(02) 9.876-54" becomes "02987654".
                String afterRegex = contactNumber.replaceAll("[\\[\\](){}]", "");
                String removeSpecialCharacter = afterRegex.replaceAll("[-+.^:,]", "");

                //return the regex removed string//
                return removeSpecialCharacter.replaceAll("\\s+", "");
            }


            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // This runs back on the UI thread. The displayed list becomes the result, and
                // ArrayAdapter's list is cleared and refilled with the same rows, so getCount and
                // getView agree.
                contactDetailTempList = (ArrayList<ContactDetail_Grid>) results.values;
                notifyDataSetChanged();
                clear();
                for (int i = 0, l = contactDetailTempList.size(); i < l; i++)
                    add(contactDetailTempList.get(i));
                notifyDataSetInvalidated();
            }
        }

        class ViewHolderDashBoard {
            ImageView thumbNail;
            TextView contactName, phoneNumber, contactNumber_Hidden, contactID, starred, hiddenContactPhotoLink;

        }
    }

    /**
     * Trims space from the phone number obtained from contact book
     */
    public String trimNumberFucntionSpace(String contactNumber) {
        //trim any spaces from the number//
        return contactNumber.replaceAll("\\s+", "");
    }

    /**
     * Returns one ContactDetail_Grid per distinct phone number, sorted by display name ignoring
     * case and then by contact id. A null contactType gives all contacts and any other value gives
     * starred ones only. Without permission it asks again and returns an empty list.
     */
    public ArrayList<ContactDetail_Grid> fetchAllContacts(Context context, String contactType) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This guard repeats the permission request, so a denied permission makes callers such
            // as the star toggle see an empty list.
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                return new ArrayList<>();
            }
        }

        int rowIndex = 0;
        ArrayList<ContactDetail_Grid> contactDetail_LocalList = new ArrayList<>();
        HashSet<String> normalizedNumbersAlreadyFound = new HashSet<>();
        int version = Build.VERSION.SDK_INT;

        Cursor curLoopLocal = null;
        String selectionColoumn = null;
        if (contactType != null) {
            // The text of contactType is never read; only whether it is null matters.
            selectionColoumn = ContactsContract.Data.STARRED + "= 1";
        }
        // Phone.CONTENT_URI has one row per phone number, so a contact with two numbers yields two
        // rows unless they collapse to the same normalized number below.
        curLoopLocal = getApplicationContext().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                selectionColoumn, null,
                "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC," + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " ASC");

        // Index into colorArray for the next unseen initial; kept across rows
        int counter = 0;
        while (curLoopLocal.moveToNext()) {
            try {
                System.out.println("temp " + rowIndex++);
                ContactDetail_Grid contactDetailCLocal = new ContactDetail_Grid();
                String contactId = curLoopLocal.getString(curLoopLocal.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String name = curLoopLocal.getString(curLoopLocal.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phone = curLoopLocal.getString(curLoopLocal.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                // Numbers are compared with whitespace, '+' and '-' removed; "+1 555-0100" and
                // "1555 0100" both become "15550100", so only the first of them in sort order is
                // kept.
                String normalizednumber = phone.replaceAll("\\s+", "");
                normalizednumber = normalizednumber.replaceAll("\\+", "");
                normalizednumber = normalizednumber.replaceAll("-", "");
                if (normalizedNumbersAlreadyFound.contains(normalizednumber)) {
                    continue;
                }
                // The number is recorded before the rest of the row is parsed, so if that row
                // later fails, a later row with the same number is still skipped.
                normalizedNumbersAlreadyFound.add(normalizednumber);

                String starred = curLoopLocal.getString(curLoopLocal.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
                String phoneType = curLoopLocal.getString(curLoopLocal.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                String photo = null;
                // The PHOTO_URI column is read only from API level 11 upward; below that, photo
                // stays null.
                if (version >= Build.VERSION_CODES.HONEYCOMB) {
                    photo = curLoopLocal.getString(curLoopLocal.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                }

                // Initials come from the first character of the first word plus the first
                // character of the second word: "Mary Ann Smith" gives "MA" and "Cher" gives "C".
                // A name beginning with whitespace splits into an empty first word, charAt throws,
                // and the row is dropped by the catch below.
                String[] contactNames = name.split("\\s+");
                String firstLetter = contactNames[0].charAt(0) + "";
                if (contactNames.length > 1) {
                    firstLetter = firstLetter + contactNames[1].charAt(0);
                }

                switch (Integer.parseInt(phoneType)) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:

                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:

                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
                        break;
                }
                contactDetailCLocal.setFirstLastCharacter(firstLetter);
                contactDetailCLocal.setThumbnailUrl(photo);
                contactDetailCLocal.setStarredContact(starred);
                contactDetailCLocal.setContactName(name);
                contactDetailCLocal.setEmailAddress("");
                contactDetailCLocal.setcontactID(Integer.parseInt(contactId));
                contactDetailCLocal.setPhoneNumber(phone);
                contactDetailCLocal.setPhoneNumber_Hidden(phone);
                contactDetailCLocal.setBitmap(null);
                contactDetailCLocal.setContactType(phoneType);
                // An initial seen before, in this call or an earlier one, reuses its stored color.
                // A new initial takes colorArray[counter] and moves counter on.
                if (this.contactColor.get(firstLetter.charAt(0)) != null) {
                    contactDetailCLocal.setColorCode(this.contactColor.get(firstLetter.charAt(0)));
                } else {
                    try {
                        // counter goes back to 0 on reaching 35, so at most indexes 0 to 34 are
                        // handed out. counter is local, so each call starts again at 0.
                        if (counter == 35) {
                            counter = 0;
                        }
                        // If this lookup throws, the exception is swallowed and the contact is
                        // still added, just without a color code.
                        this.contactColor.put(firstLetter.charAt(0), colorArray[counter]);
                        contactDetailCLocal.setColorCode(colorArray[counter]);
                        counter++;
                    } catch (Exception e) {
                        System.out.print("");
                    }
                }
                contactDetail_LocalList.add(contactDetailCLocal);
            } catch (Exception e) {
                // Any other failure while reading a row, such as a non-numeric contact id or phone
                // type, drops only that row; the loop goes on.
                System.out.print(e.getMessage() + " ");
            }
        }

        // The cursor is closed once all rows are read, so a new cursor is opened on every fetch.
        if (curLoopLocal != null && !curLoopLocal.isClosed()) {
            curLoopLocal.close();
        }

        return contactDetail_LocalList;
    }

    /**
     * Builds a new interstitial each time it is called and requests an ad; the listener shows the
     * ad only when loading succeeds.
     */
    private void showFullScreenAdd() {
        mInterstitialAd = new InterstitialAd(Contacts_Grid.this);
        mInterstitialAd.setAdUnitId(getString(R.string.app_Interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    /**
     * isLoaded() keeps show() from being called on an ad that has not finished loading.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
