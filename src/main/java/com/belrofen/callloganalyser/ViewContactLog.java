/*
 * Shows the call history for one contact or phone number. onCreate reads the intent extras, looks
 * up the contact's name and avatar, and fills the toolbar and the single number row. Once
 * READ_CALL_LOG is held, either at once or through onRequestPermissionsResult, aSynkTask shows a
 * progress dialog and starts ListViewCallLogsLoader. The loader queries the call log for
 * incomingNumber in the background, counts calls by type into shared fields and builds the
 * adapter. onPostExecute then binds the list and draws the pie chart from those counters. A launch
 * counter in the default SharedPreferences chooses between a delayed interstitial ad and a banner,
 * and trimNumberFucntion normalises numbers for matching, dialing and the query.
 */
package com.belrofen.callloganalyser;

import android.Manifest;
import android.app.Dialog;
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
import android.os.Environment;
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
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.squareup.picasso.Picasso;
import com.belrofen.callloganalyser.Adapter.ViewContactCallLogAdapter;
import com.belrofen.callloganalyser.FragmentedView.Specific_Contact_PDF;
import com.belrofen.callloganalyser.Pojo.ViewContact_Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ViewContactLog extends AppCompatActivity {

    /**
     * Request code for the call-log permission. onCreate and startCallAgainstTextViewType both use
     * it, so a grant from either path is handled in onRequestPermissionsResult and starts a
     * reload.
     */
    private static final int PERMISSIONS_REQUEST_READ_CALL_LOG = 2;
    /**
     * Set to true in onCreate when the extras carry no "contactPhoneID", meaning the screen was
     * opened for a bare number rather than a saved contact.
     */
    Boolean newContact = false;
    /**
     * Set by collectAllNumber to the trimmed first phone row of the contact. It is the fallback
     * when none of the contact's numbers equals the "incommingNumber" extra.
     */
    String firstNumberFromContact;
    private FloatingActionMenu floatingButtonMenu;
    private FloatingActionButton callLog;
    private FloatingActionButton dialer;
    GlobalVariables globalVaribaleClass;
    /**
     * The four call counters are written on the loader's background thread and read by
     * drawPieChart_call in onPostExecute. They must be non-null before any load, because the
     * comparisons and increments unbox them.
     */
    Integer sms_receivedCounter, sms_sendCounter, rejectedCallCounter,
            dialedCallsCounter, receivedCallCounter, missedCallCounter;
    /**
     * The number the call-log query matches. onCreate takes it from the extra;
     * changeNumberSelection and collectAllNumber can replace it before a reload.
     */
    String incomingNumber;
    Toolbar mActionBarToolbar;
    private ListView callLogListView;
    /**
     * One-based position of the contact number that matched the extra. Zero means no match has
     * been found yet.
     */
    Integer selectedContactIndexNumber;
    /**
     * Fill colour for the letter avatar, replaced by the "color" extra when one is present. It
     * must be a string Color.parseColor accepts, such as the default six-digit hex form.
     */
    String colorCode = "#00BCD4";
    /**
     * Photo URI of the contact as a string. It stays "" when the contact has no photo, which makes
     * the touch listener skip the photo dialog.
     */
    String imageURLString;
    ProgressDialog pDialog;
    Bundle bundleMain;
    /**
     * doInBackground replaces this with a new list on each load instead of clearing it.
     */
    List<ViewContact_Log> viewContact_CallLogList = new ArrayList<ViewContact_Log>();
    ViewContactCallLogAdapter callLogAdapter;
    Boolean imageFound;
    TextView nodataToDisplay,homeContactNumber;
    ImageView contactPicture;
    int themeType = 0;
    /**
     * True from onCreate or onResume until onPause or onStop. showInterstitial checks it so that
     * an ad finishing its load while the screen is hidden is not shown.
     */
    boolean isActivityRunning = false;
    /**
     * Set to true on the first four launches (counter 3 or less) and when the banner ad loads.
     */
    boolean idAdDisplayed = false;
    SharedPreferences sharedPreference;
    String contactName, contactIDStatic;

    /**
     * Finishes at once. onSupportNavigateUp routes here, and the toolbar home item also just
     * finishes.
     */
    public void onBackPressed() {
        finish();
    }

    InterstitialAd mInterstitialAd;

    /**
     * Builds an interstitial with the unit id from resources and starts loading it. The listener
     * then tries to show it through showInterstitial, so the foreground check happens when loading
     * ends, not when it is requested.
     */
    private void showFullScreenAdd(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.app_Interstitial));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest1);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }
    /**
     * Shows the ad only when it has loaded and the activity is in the foreground. Nothing in this
     * class tries again later if the check fails.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded() && isActivityRunning) {
            mInterstitialAd.show();
        }
    }

    /**
     * Converts density-independent pixels to pixels using the display metrics, and the cast
     * truncates. Example: 16 dp at a density of 2.0 gives 32 px, and at 1.5 gives 24 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Opens a title-less dialog that shows the contact photo at wrap-content size. Picasso fills
     * the ImageView asynchronously and falls back to the default avatar if loading fails.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The dialog path runs only when getContactNameFromNumber found a photo URI.
            if (imageURLString != null && imageURLString != "") {
                final Dialog dialog = new Dialog(ViewContactLog.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A fully transparent background, so only the image shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });

                ImageView showImage = new ImageView(ViewContactLog.this);
                Picasso.with(getApplicationContext()).load(imageURLString).
                        error(R.drawable.default_avatar_contact_icon).into(showImage);
                dialog.addContentView(showImage, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                dialog.show();
            } else {
                Toast.makeText(getApplicationContext(), "Image Not Available", Toast.LENGTH_LONG);
            }

            // Returning false leaves the touch event unconsumed, so other handlers still receive
            // it.
            return false;
        }
    };

    /**
     * Adds one entry for each call type whose count is above zero, in the order dialed, received,
     * missed, rejected. The x index goes up only when an entry is added, so entries and labels
     * stay aligned. Example: dialed 0, received 3, missed 2, rejected 0 gives entries (3,0) and
     * (2,1) with labels [received, missed].
     */
    public void drawPieChart_call() {
        Entry entry;
        int index = 0;
        String Label;
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<Entry> entries_call = new ArrayList<Entry>();
        if (dialedCallsCounter > 0) {
            entry = new Entry(dialedCallsCounter, index);
            entries_call.add(entry);
            Label = getResources().getString(R.string.dialed_pure);
            labels.add(Label);
            index++;
        }


        if (receivedCallCounter > 0) {
            entry = new Entry(receivedCallCounter, index);
            entries_call.add(entry);
            Label = getResources().getString(R.string.received_pure);
            labels.add(Label);
            index++;
        }


        if (missedCallCounter > 0) {
            entry = new Entry(missedCallCounter, index);
            entries_call.add(entry);
            Label = getResources().getString(R.string.missed_pure);
            labels.add(Label);
            index++;
        }

        // Rejected is the last possible entry, so the index is not incremented after it.
        if (rejectedCallCounter > 0) {
            entry = new Entry(rejectedCallCounter, index);
            entries_call.add(entry);
            Label = getResources().getString(R.string.rejected_pure);
            labels.add(Label);
        }

        PieDataSet dataset_call;
        // This holds exactly when at least one entry was added above.
        if (rejectedCallCounter > 0 || missedCallCounter > 0 || receivedCallCounter > 0 || dialedCallsCounter > 0) {
            dataset_call = new PieDataSet(entries_call, getResources().getString(R.string.call));
            dataset_call.setDrawValues(true);
            dataset_call.setColors(ColorTemplate.JOYFUL_COLORS);
            pieChart.setCenterText("");
        } else {
            // With no calls at all, a single entry of value 1 with a blank label and hidden values
            // still draws a full circle. The "no record" text appears in the centre.
            entry = new Entry(1f, 0);
            entries_call.add(entry);
            dataset_call = new PieDataSet(entries_call, "");
            dataset_call.setDrawValues(false);
            labels.add("");
            dataset_call.setColors(ColorTemplate.VORDIPLOM_COLORS);
            pieChart.setCenterText(getResources().getString(R.string.no_record));
        }

        // Both branches leave labels and entries with the same size, which the chart data needs to
        // pair them up.
        PieData data_call = new PieData(labels, dataset_call);
        data_call.setValueFormatter(new MPChartFormatter());


        pieChart.setDescription("");
        pieChart.setData(data_call);
        Legend legend = pieChart.getLegend();
        legend.setEnabled(false);
        // A zero-length Y animation sets the chart data without any visible animation.
        pieChart.animateY(0);
    }

    /**
     * Assigned in onCreate before any load begins. drawPieChart_call runs only from onPostExecute,
     * so the chart view already exists by then.
     */
    PieChart pieChart;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.specific_contact_to__pdf, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, then breaks out and returns false. The export item returns
        // true.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            // The export screen gets the original "incommingNumber" extra, not a number picked
            // later. contactName is null when there was no contact id or the lookup failed.
            case R.id.exportToPdf:
                Intent intent = new Intent(ViewContactLog.this,
                        Specific_Contact_PDF.class);
                Bundle extras = new Bundle();
                String number = bundleMain.getString("incommingNumber");

                extras.putString("incommingNumber", number);
                extras.putString("contactName", contactName);
                intent.putExtras(extras);
                startActivity(intent);
                return true;
        }

        return false;
    }

    /**
     * Shows a dialog that cannot be cancelled and names the output folder: the external storage
     * root plus the app name. The OK button only dismisses it.
     */
    private void alertForOutPutFiles() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ViewContactLog.this);

        View myView = getLayoutInflater().inflate(R.layout.where_output_file, null);
        TextView filePathTemp = (TextView) myView.findViewById(R.id.filePathTemp);
        filePathTemp.setText(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));

        alertBuilder.setView(myView);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(getResources().getString(R.string.savedFilePath));
        alertBuilder.setIcon(R.drawable.ic_info);
        alertBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertBuilder.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        isActivityRunning = true;


        setContentView(R.layout.viewcontact);

        globalVaribaleClass = ((GlobalVariables) getApplicationContext());
        mActionBarToolbar = (Toolbar) findViewById(R.id.toolBar1);

        // Any failure while setting up the toolbar is swallowed so the screen still loads. The
        // blank title stays until getContactNameFromNumber sets the contact's name.
        try {
            mActionBarToolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            setSupportActionBar(mActionBarToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            mActionBarToolbar.setTitle(" ");
        } catch (Exception e) {

        }

        // All counters are zeroed here so drawPieChart_call never unboxes null, even before the
        // first load finishes.
        sms_receivedCounter = sms_sendCounter = rejectedCallCounter =
                dialedCallsCounter = receivedCallCounter = missedCallCounter = 0;
        homeContactNumber = (TextView) findViewById(R.id.RelativeLayout_ViewContact_1_Number);


        contactPicture = (ImageView) findViewById(R.id.ViewContact_contactPicture);
        floatingButtonMenu = (FloatingActionMenu) findViewById(R.id.menu_red);
        callLog = (FloatingActionButton) findViewById(R.id.callLog);
        dialer = (FloatingActionButton) findViewById(R.id.dialer);
        // Closes the floating menu with animation and waits 200 ms so the animation can play. It
        // then finishes this screen and opens DialerActivity.
        dialer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatingButtonMenu.toggle(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(ViewContactLog.this, DialerActivity.class);
                        finish();
                        startActivity(i);
                    }
                }, 200);
            }
        });

        // Uses the same 200 ms delay, then opens the export screen with the extra number and
        // contactName. This screen stays on the back stack.
        callLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatingButtonMenu.toggle(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ViewContactLog.this, Specific_Contact_PDF.class);
                        Bundle extras = new Bundle();
                        extras.putString("incommingNumber", bundleMain.getString("incommingNumber"));
                        extras.putString("contactName", contactName);
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                }, 200);
            }
        });
        imageFound = false;
        imageURLString = "";


        // Launch counter kept in preferences. When it is 4, 8, 12 and so on, an interstitial is
        // requested after 2 seconds; on every other launch the banner is requested instead.
        // Example: counter 0 passes the modulo test but not "> 3", so it gets the banner.
        Integer showInterstitial = sharedPreference.getInt("showInterstitial",0);
        SharedPreferences.Editor edit = sharedPreference.edit();
        if(showInterstitial % 4 == 0 && showInterstitial > 3){
            try {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFullScreenAdd();
                    }
                }, 2000);
            }catch (Exception e){

            }
        }
        else{
            requestForAds();
        }
        // True for counters from 0 to 3, which are the first four launches.
        if(showInterstitial == 0 || showInterstitial <= 3){
            idAdDisplayed = true;
        }
        // Increments the counter on every creation; apply writes it asynchronously.
        edit.putInt("showInterstitial",showInterstitial+1).apply();

        pieChart = (PieChart) findViewById(R.id.pieChart_viewContact);

        Long.parseLong(Integer.toHexString(Color.rgb(201, 201, 206)), 16);
        // The launching intent must carry extras, because the following lines call getString on
        // bundleMain with no null check.
        bundleMain = getIntent().getExtras();
        callLogListView = (ListView) findViewById(R.id.ViewContact_Messages_CallLog_logs_listView);

        // Asks the parent not to intercept touches so the list can scroll inside a scrolling
        // parent. Returning false lets the list handle the touch itself.
        callLogListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        selectedContactIndexNumber = 0;
        if (bundleMain.getString("contactPhoneID") == null) {
            newContact = true;
        }

        if (bundleMain.getString("color") != null) {
            colorCode = bundleMain.getString("color");
        }
        // This must run after bundleMain, contactPicture and callLog are assigned, since it reads the extras
        // and writes the avatar and the FAB label.
        getContactNameFromNumber();
        // The row shows "type: number" when a "type" extra is present, for example "Mobile" with
        // 5551234 gives "Mobile: 5551234". incomingNumber keeps the raw number without the prefix.
        String incomingNumberTemp = bundleMain.getString("incommingNumber");
        String phNumberType = (bundleMain.getString("type") != null) ? bundleMain.getString("type") + ": " : "";
        BindNumberToLayout(1, "", phNumberType + incomingNumberTemp);
        incomingNumber = incomingNumberTemp;
        setRelativeLayoutBackGroudColor(1);
        boolean result = true;
        // Below Android M the permission is granted at install time, so result stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
        }
        if (result == true) {
            aSynkTask();
        } else {
            // Loading waits until the user answers; onRequestPermissionsResult then starts it or
            // shows a toast.
            requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, PERMISSIONS_REQUEST_READ_CALL_LOG);
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        System.out.println(requestCode);
        // Only the call-log request is handled here. A grant starts the load; a denial leaves the
        // list empty and shows a toast.
        if (requestCode == PERMISSIONS_REQUEST_READ_CALL_LOG) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                aSynkTask();
            } else {
                Toast.makeText(this, getResources().getString(R.string.permission_generic), Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Shows the empty-state view when the loaded list has no rows and hides it otherwise.
     */
    public void noDataDisplayCheck() {
        nodataToDisplay.setVisibility(View.GONE);
        if (viewContact_CallLogList.size() <= 0) {
            nodataToDisplay.setVisibility(View.VISIBLE);
        } else {
            nodataToDisplay.setVisibility(View.GONE);
        }
    }

    /**
     * For a saved contact, reads every phone row of contactIDStatic, binds each distinct number
     * and records which one equals the extra. getContactNameFromNumber must run first because it
     * sets contactIDStatic. For a bare number it only binds the extra.
     */
    public void collectAllNumber() {
        String incomingNumberExtra = bundleMain.getString("incommingNumber");
        firstNumberFromContact = "";

        if (bundleMain.getString("contactPhoneID") == null) {
            String incomingNumberTemp = bundleMain.getString("incommingNumber");
            BindNumberToLayout(1, "", incomingNumberTemp);
            incomingNumber = incomingNumberTemp;
            setRelativeLayoutBackGroudColor(1);
        } else {

            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = null;
            String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
            String[] selectionArgs = new String[]{contactIDStatic};
            String sortOrder = null;

            Cursor cursor = getApplicationContext().getContentResolver()
                    .query(uri, projection, selection, selectionArgs, sortOrder);
            try {
                int i = 1;
                List<String> numberListString = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (i == 1) {
                        firstNumberFromContact = trimNumberFucntion(number);
                    }

                    // Compares the raw row with the raw extra, ignoring case. Formatting
                    // differences prevent a match here even when the digits are the same.
                    if (incomingNumberExtra.equalsIgnoreCase(number)) {
                        incomingNumber = trimNumberFucntion(number);
                        selectedContactIndexNumber = i;
                    }
                    // Numbers differing only in spaces, '+' or '-' are bound once
                    String replaceString = number.replaceAll("\\s+", "");
                    replaceString = replaceString.replaceAll("\\+", "");
                    replaceString = replaceString.replaceAll("-", "");
                    if (!numberListString.contains(replaceString)) {
                        numberListString.add(replaceString);
                        BindNumberToLayout(i, "", number);
                        i++;
                    }
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            // When no number matched the extra, the contact's first number is used and marked as
            // selected.
            if (selectedContactIndexNumber == 0) {
                incomingNumber = firstNumberFromContact;
                selectedContactIndexNumber = 1;
            }

            if (selectedContactIndexNumber != 0) {
                setRelativeLayoutBackGroudColor(selectedContactIndexNumber);
            }
        }

    }

    /**
     * The counter and type arguments are not used. Each call writes Number into the same single
     * row and sets its blue background, so the last number bound is the one shown.
     */
    public void BindNumberToLayout(int counter, String type, String Number) {

        RelativeLayout RelativeLayoutnumberIndex = (RelativeLayout) findViewById(R.id.RelativeLayout_ViewContact_1);
        TextView textViewPhoneNumberIndex_Tag = (TextView) findViewById(R.id.RelativeLayout_ViewContact_1_Number);
        RelativeLayoutnumberIndex.setVisibility(View.VISIBLE);
        RelativeLayoutnumberIndex.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbarBackground_blue));
        textViewPhoneNumberIndex_Tag.setText(Number);

    }

    /**
     * Failures while showing the progress dialog are ignored and the load still starts. Each call
     * runs a new loader, whose onPostExecute dismisses the dialog.
     */
    public void aSynkTask() {
        try{
            pDialog = new ProgressDialog(ViewContactLog.this);
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.show();
        } catch (Exception e){}

        new ListViewCallLogsLoader(getApplicationContext()).execute();
    }


    @Override
    public void onResume() {
        super.onResume();
        isActivityRunning = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityRunning = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityRunning = false;
    }

    /**
     * Runs the call-log query off the main thread and writes the activity's list, counters and
     * adapter. onPostExecute then uses them on the main thread.
     */
    private class ListViewCallLogsLoader extends AsyncTask<Void, Void, Void> {

        private Context mContext;

        public ListViewCallLogsLoader(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A new list on each run means the adapter from an earlier run keeps its own data.
            viewContact_CallLogList = new ArrayList<ViewContact_Log>();
            rejectedCallCounter = dialedCallsCounter = receivedCallCounter = missedCallCounter = 0;
            String id;
            String phoneNumber;
            String callTime;
            String callTypeString;
            String callDuration;
            String callerID = incomingNumber;
            Uri callUri = Uri.parse("content://call_log/calls");
            String queryString;
            // Normalises the number and drops its first three characters to get a suffix, and the
            // LIKE pattern "%suffix" matches any stored number that ends with it. Example: "+1
            // (555) 123-4567" trims to "5551234567", then to "1234567", giving "%1234567".
            String trimNumber = threeCharacterSubStringFunction(trimNumberFucntion(incomingNumber));
            String[] selectionArgs = new String[]{"%" + trimNumber};
            // Newest calls come first.
            String SORT_ORDER = android.provider.CallLog.Calls.DATE + " DESC";
            // Short numbers are matched exactly, longer ones by their ending
            if (incomingNumber.length() <= 4) {
                queryString = "number= ?";
                selectionArgs = new String[]{callerID};
            } else {
                queryString = "number like ?";
            }

            Cursor cursor = null;
            try {
                // A null cursor skips the loop and leaves the list empty.
                cursor = getApplicationContext().getContentResolver().query(callUri, null, queryString, selectionArgs, SORT_ORDER);
                while (cursor != null && cursor.moveToNext()) {
                    id = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls._ID));
                    phoneNumber = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
                    callTime = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.DATE));
                    // Call times are shown as HH:mm dd-MMM-yyyy using the device's default locale.
                    SimpleDateFormat LongToDateformatter = new SimpleDateFormat("HH:mm dd-MMM-yyyy", Locale.getDefault());
                    callTime = LongToDateformatter.format(new Date(Long.parseLong(callTime)));
                    callTypeString = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.TYPE));
                    Long callDurationLong = Long.valueOf(cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.DURATION)));
                    // Turns a duration in seconds into HH:MM:SS. Example: 3725 s gives 1 hour, 62
                    // % 60 = 2 minutes and 3725 % 60 = 5 seconds, so "01:02:05". Hours do not
                    // wrap, so 90000 s gives "25:00:00".
                    callDuration = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                            TimeUnit.SECONDS.toHours(callDurationLong),
                            TimeUnit.SECONDS.toMinutes(callDurationLong) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.SECONDS.toSeconds(callDurationLong) % TimeUnit.MINUTES.toSeconds(1));
                    ViewContact_Log callLogData = new ViewContact_Log();
                    int callType = Integer.parseInt(callTypeString);
                    // Incoming and outgoing are counted in one chain, missed and rejected
                    // separately. Rows of any other type are listed but counted nowhere.
                    if (callType == CallLog.Calls.INCOMING_TYPE) {
                        receivedCallCounter = receivedCallCounter + 1;
                    } else if (callType == CallLog.Calls.OUTGOING_TYPE) {
                        dialedCallsCounter = dialedCallsCounter + 1;
                    }

                    if (callType == CallLog.Calls.MISSED_TYPE) {
                        missedCallCounter = missedCallCounter + 1;
                    }

                    if (callType == CallLog.Calls.REJECTED_TYPE) {
                        rejectedCallCounter = rejectedCallCounter + 1;
                    }

                    callLogData.setLogType(Integer.parseInt(callTypeString));

                    callLogData.setPhoneNumber(phoneNumber);

                    callLogData.setLogID(id);

                    callLogData.setTime(callTime);

                    callLogData.setCallDuration(callDuration);


                    viewContact_CallLogList.add(callLogData);
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }


            // The adapter is built here but attached only in onPostExecute on the main thread.
            callLogAdapter = new ViewContactCallLogAdapter(getApplicationContext(), viewContact_CallLogList);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            // Runs on the main thread: binds the list, redraws the chart from the counters and
            // dismisses the progress dialog if one is still open.
            callLogListView.setAdapter(callLogAdapter);
            drawPieChart_call();
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }


        }
    }


    /**
     * Keeps the banner hidden until an ad has loaded, then shows it and sets idAdDisplayed. The
     * other callbacks only call showToast.
     */
    private void requestForAds() {

        final AdView mAdView = (AdView) findViewById(R.id.adView_viewContact);
        mAdView.setVisibility(View.GONE);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showToast("Ad loaded.");
                try {
                    idAdDisplayed = true;
                    if (mAdView.getVisibility() == View.GONE) {
                        mAdView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                showToast(String.format("Ad failed to load with error code %d.", errorCode));
            }

            @Override
            public void onAdOpened() {
                showToast("Ad opened.");
            }

            @Override
            public void onAdClosed() {
                showToast("Ad closed.");
            }

            @Override
            public void onAdLeftApplication() {
                showToast("Ad left application.");
            }


            // The body is empty, so none of the listener's messages have any visible effect.
            private void showToast(String message) {
            }
        });


        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
    }

    /**
     * When "contactPhoneID" is present, stores it as contactIDStatic and reads the first phone row
     * of that contact. That row supplies the photo, or a round letter avatar in colorCode if there
     * is none, plus the toolbar title, contactName and the floating button label. Without an id it
     * shows the default avatar cropped to a circle; a null cursor returns with nothing set.
     */
    public void getContactNameFromNumber() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (bundleMain != null && bundleMain.getString("contactPhoneID") != null) {
            String id = bundleMain.getString("contactPhoneID");
            contactIDStatic = id;

            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = null;
            String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
            String[] selectionArgs = new String[]{id};
            String sortOrder = "UPPER("
                    + ContactsContract.Contacts.DISPLAY_NAME
                    + ") ASC,"
                    + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " ASC";
            Cursor cursor = null;
            cursor = this.getApplicationContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor == null) {
                return;
            }

            try {
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                        String tempImageURI = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                        if (tempImageURI != null) {
                            imageFound = true;
                            imageURLString = tempImageURI;
                            Picasso.with(getApplicationContext()).load(tempImageURI).placeholder(R.drawable.default_avatar_contact_icon).transform(new CircleTransform()).into(contactPicture);
                        } else {
                            // An empty name throws here. The catch below then leaves the title,
                            // contactName and label unset.
                            String letter = String.valueOf(name.charAt(0));
                            ColorGenerator generator = ColorGenerator.MATERIAL; // or use DEFAULT
                            TextDrawable drawable = TextDrawable.builder()
                                    .buildRound(letter, Color.parseColor(colorCode));

                            contactPicture.setImageDrawable(drawable);
                        }
                    }

                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    // The toolbar is registered again before its title is changed.
                    setSupportActionBar(mActionBarToolbar);
                    mActionBarToolbar.setTitle(name);
                    contactName = name;
                    // The floating button label is built around the contact's display name.
                    callLog.setLabelText("Export " + name + " Call log to PDF");
                } else {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }


                }
            } catch (Exception e) {

            } finally {
                // Closes the cursor on the exception path as well; on normal paths it was already
                // closed above.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

        } else {
            Picasso.with(getApplicationContext()).load(R.drawable.default_avatar_contact_icon).transform(new CircleTransform()).into(contactPicture);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Handles the message icon, call icon and number text of the single row by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.RelativeLayout_ViewContact_1_MessageIcon:
                // The messaging-app preference is read, but openMessageMenu ignores its arguments.
                String messagingApp = sharedPreference.getString("messagingAPPSelection_Preference", "-1");
                openMessageMenu(messagingApp, "1");
                break;
            case R.id.RelativeLayout_ViewContact_1_callIcon:
                // The argument is ignored; startCallAgainstTextViewType dials the number shown in
                // the row.
                startCallAgainstTextViewType("contact_Mobilenumber");
                break;
            case R.id.RelativeLayout_ViewContact_1_Number:
                changeNumberSelection(1);
                break;
        }
    }


    /**
     * The index is not used. The screen reloads only when the trimmed text of the row differs from
     * incomingNumber, and incomingNumber then takes the untrimmed text.
     */
    public void changeNumberSelection(int index) {
        TextView numberView = (TextView) findViewById(R.id.RelativeLayout_ViewContact_1_Number);
        setRelativeLayoutBackGroudColor(1);
        String trimmedNumber = trimNumberFucntion(numberView.getText().toString());

        if (!incomingNumber.equalsIgnoreCase(trimmedNumber)) {
            incomingNumber = numberView.getText().toString();

            aSynkTask();
        }
    }

    /**
     * The index is not used; the one row always gets the blue background.
     */
    public void setRelativeLayoutBackGroudColor(int index) {
        RelativeLayout RelativeLayoutNumber = (RelativeLayout) findViewById(R.id.RelativeLayout_ViewContact_1);
        RelativeLayoutNumber.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbarBackground_blue));

    }

    /**
     * Formats the number in national style for the SIM's country, then strips brackets, "- + . ^ :
     * ," and whitespace. When the SIM reports no country, the stored "2digitCountryCode"
     * preference is used, or "us" when none is stored. If parsing fails, only whitespace is removed.
     * Example: "+1 (555) 123-4567" gives "5551234567".
     */
    public String trimNumberFucntion(String number) {
        String formatted, countryIso = "";
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            TelephonyManager tMgr = (TelephonyManager) getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A failure here leaves countryIso empty, which triggers the preference fallback
            // below.
            countryIso = tMgr.getSimCountryIso();
        } catch (Exception ex) {

        }


        if (countryIso.equalsIgnoreCase("")) {
            countryIso = sharedPreference.getString("2digitCountryCode", "us");
        }
        try {
            // The region code is passed in upper case, for example "us" becomes "US".
            PhoneNumber numberProto = phoneUtil.parse(number, countryIso.toUpperCase());
            formatted = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            formatted = formatted.replaceAll("[\\[\\](){}]", "");
            formatted = formatted.replaceAll("[-+.^:,]", "");
            formatted = formatted.replaceAll("\\s+", "");
        } catch (NumberParseException ex) {
            formatted = number;
            formatted = formatted.replaceAll("\\s+", "");
        }
        return formatted;
    }

    /**
     * Applies the same stripping as trimNumberFucntion without parsing, so a country code stays in
     * the result. Example: "+1 (555) 123-4567" gives "15551234567".
     */
    public String removeAllCharacter(String number) {
        String trimmed = number;
        trimmed = trimmed.replaceAll("[\\[\\](){}]", "");
        trimmed = trimmed.replaceAll("[-+.^:,]", "");
        trimmed = trimmed.replaceAll("\\s+", "");
        return trimmed;
    }

    /**
     * Returns true only when the number parses for the SIM or stored country and passes the
     * library's possible-number test, which is a looser check than full validation. A parse
     * failure returns false.
     */
    public Boolean isValidNumberFucntion(String number) {
        String countryIso = "";
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            TelephonyManager tMgr = (TelephonyManager) getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            countryIso = tMgr.getSimCountryIso();
            tMgr.getNetworkCountryIso();
        } catch (Exception ex) {

        }
        if (countryIso.equalsIgnoreCase("")) {
            countryIso = sharedPreference.getString("2digitCountryCode", "us");
        }
        try {
            PhoneNumber numberProto = phoneUtil.parse(number, countryIso.toUpperCase());
            if (phoneUtil.isPossibleNumber(numberProto)) {
                return true;
            } else {
                return false;
            }
        } catch (NumberParseException ex) {
            return false;
        }
    }

    /**
     * Both arguments are ignored; the number is read from the row's text view.
     */
    public void openMessageMenu(String appName, String number) {
        openDefaultMessnger(((TextView) findViewById(R.id.RelativeLayout_ViewContact_1_Number)).getText().toString());

    }

    /**
     * If the floating menu is open, the first tap only closes it. On KitKat and later it sends
     * ACTION_SEND to the default SMS app when there is one, then finishes this screen. Otherwise
     * it uses the older mms-sms view intent, and the same intent is the fallback for any
     * exception.
     */
    public void openDefaultMessnger(String number) {
        if (floatingButtonMenu.isOpened()) {
            floatingButtonMenu.toggle(true);
        } else {
            try {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // At least KitKat
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra("address", number);

                    if (defaultSmsPackageName != null)// Can be null in case that there is no default, then the user would be able to choose any app that support this intent.
                    {
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                    startActivity(sendIntent);
                    finish();
                } else {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    sendIntent.putExtra("address", number);
                    startActivity(sendIntent);
                }
            } catch (Exception ex) {
                final Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.putExtra("address", number);
                startActivity(sendIntent);

            }
        }
    }

    /**
     * The argument is ignored. On M and later READ_CALL_LOG must be held; without it the method
     * asks for the permission and returns, so the user has to tap again. A grant also reloads the
     * list through onRequestPermissionsResult.
     */
    public void startCallAgainstTextViewType(String number) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
        }
        if (result == true) {

        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, PERMISSIONS_REQUEST_READ_CALL_LOG);
            return;
        }
        if (floatingButtonMenu.isOpened()) {
            floatingButtonMenu.toggle(true);
        } else {
            // ACTION_DIAL opens the dialer with the trimmed row number filled in, without placing
            // the call. This screen finishes first.
            String toNumber = "tel:" + trimNumberFucntion(((TextView) findViewById(R.id.RelativeLayout_ViewContact_1_Number)).getText().toString());
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(toNumber));
            finish();
            startActivity(intent);
        }
    }

    /**
     * Drops the first three characters. A string shorter than three characters makes substring
     * throw, and then it is returned unchanged. Example: "5551234567" gives "1234567", and "12"
     * stays "12".
     */
    public String threeCharacterSubStringFunction(String number) {
        String temNumber = number;
        try {
            temNumber = number.substring(3);
        } catch (Exception e) {
            temNumber = number;
        }
        return temNumber;
    }

}
