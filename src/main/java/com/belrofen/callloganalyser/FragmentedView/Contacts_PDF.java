/*
 * Builds a PDF table of the device's contacts from a screen where the user types a file name and
 * picks the columns: name, number with type, and e-mail. A click on generate runs validation, then
 * verifyPermisssions, which locks the options, shows a spinner and starts ContactReportGenerator.
 * Its background step reads contacts through one of two fetch methods, and createPdfFile then
 * writes the document and opens or shares it. Shared fields carry state between these steps:
 * numberOfColumns and isEmailChecked come from validation, any failing step clears processSuccess,
 * and isProcessing blocks a second run until onPostExecute restores the controls. Interstitial ads
 * are shown by a counter kept in shared preferences and on every second resume.
 */
package com.belrofen.callloganalyser.FragmentedView;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.belrofen.callloganalyser.Pojo.ContactDetail_Grid;
import com.belrofen.callloganalyser.R;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity that is also the click listener for the generate and folder buttons; the chosen options
 * stay in the checkbox widgets and are read again while the PDF is built.
 */
public class Contacts_PDF extends AppCompatActivity implements View.OnClickListener {

    //UI Components
    private AppCompatButton generatePDFButton;
    /**
     * Hidden in onCreate on API 23 and later when storage write permission is missing, and shown
     * again once verifyPermisssions has both permissions.
     */
    private FloatingActionButton folderButton;
    /**
     * sendEmail chooses sharing over viewing the finished PDF; orphanEmail decides whether
     * contacts with an e-mail but no phone number are listed, and is clickable only while
     * emailCheck is checked.
     */
    private AppCompatCheckBox sendEmail, emailCheck, nameCheck, numberCheck, timeStampCheck, orphanEmail;
    /**
     * Source of the output file name; validation strips every non-word character from its text.
     */
    private EditText editText_inputFileName;
    /**
     * Anchor view for the snackbars built in showSnackBar.
     */
    private CoordinatorLayout coordinatorLayout;

    //Data holding variables
    private ArrayList<ContactDetail_Grid> contactDetailList = new ArrayList<>();
    /**
     * Cleaned file name set by validation, without directory, extension or timestamp;
     * createPdfFile builds the full path from it.
     */
    private String fileName = "";
    /**
     * Holds the cleaned name after validation and, after createPdfFile, the full output path
     * without the ".pdf" extension.
     */
    private String finalFinalName = "";


    //Pdf related variables and there configuration
    private static Font defaultHeaderFont = new Font(Font.TIMES_ROMAN, 14, Font.BOLD, Color.decode("#FFFFFF"));
    /**
     * These fonts are static, so every instance shares them; defaultHeaderFont, declared just
     * above, styles the table header cells, catFont the headings, and smallBoldM and smallBoldMM
     * the date line and fine print.
     */
    private static Font defaultFont = new Font(Font.TIMES_ROMAN, 18, Font.BOLD);
    private static Font catFont = new Font(Font.TIMES_ROMAN, 18, Font.BOLD);
    private static Font smallBold = new Font(Font.TIMES_ROMAN, 12, Font.BOLD);
    private static Font smallBoldM = new Font(Font.TIMES_ROMAN, 9, Font.ITALIC);
    private static Font smallBoldMM = new Font(Font.TIMES_ROMAN, 7, Font.ITALIC);

    //Time line fonts
    private static Font receiverName = new Font(Font.TIMES_ROMAN, 13, Font.BOLDITALIC, Color.decode("#00979D"));
    private static Font receiverText = new Font(Font.TIMES_ROMAN, 12, Font.ITALIC, Color.decode("#00979D"));
    private static Font receiverTextTime = new Font(Font.TIMES_ROMAN, 7, Font.ITALIC, Color.decode("#00979D"));
    private static Font senderName = new Font(Font.TIMES_ROMAN, 13, Font.BOLDITALIC, Color.decode("#000000"));
    private static Font senderText = new Font(Font.TIMES_ROMAN, 12, Font.ITALIC, Color.decode("#000000"));
    private static Font senderTextTime = new Font(Font.TIMES_ROMAN, 7, Font.ITALIC, Color.decode("#000000"));

    //Permissions
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;

    //ProgressBar
    private ProgressDialog pDialog;

    //Miscellaneous
    private static final int PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Default shared preferences, holding the counter that decides when onCreate shows an
     * interstitial.
     */
    private SharedPreferences sharedPreference;
    /**
     * Table column count set by validation: 1 for name, 2 for number because it also adds a type
     * column, and 1 for e-mail, so a started run has between 1 and 4 columns.
     */
    private int numberOfColumns = 0;
    /**
     * Chooses between fetchAllContactsWithEmail and fetchAllContacts in the background task.
     */
    private Boolean isEmailChecked = false;
    /**
     * True from the start of a run in verifyPermisssions until onPostExecute; while it is set, the
     * generate button only shows a wait message.
     */
    private Boolean isProcessing = false;
    /**
     * Set to true when a run starts and cleared by any failing step; onPostExecute shows the
     * success message only if it is still true.
     */
    private Boolean processSuccess = false;
    /**
     * Replaced with a new instance on each showFullScreenAdd call.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Sampled once in onCreate; showSnackBar uses it to choose between a toast and a snackbar.
     */
    private boolean internetConnection = false;
    /**
     * Flipped on every onResume, so the resume ad fires only on every second resume.
     */
    private boolean showAddOnResume = false;


    /**
     * Built near the end of onCreate; validation attaches it to all three column checkboxes when
     * none is checked, so the first check clears the error marks.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    /**
     * The flag starts false, so the resume right after onCreate shows nothing and only sets it.
     * The next resume posts the ad with a two-second delay and clears it again, which gives an ad
     * on the second, fourth, sixth resume and so on. Any exception from posting is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (showAddOnResume) {
            try {
                new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFullScreenAdd();
                    }
                }, 2000);
            } catch (Exception ex) {

            }
        }
        showAddOnResume = !showAddOnResume;
    }

    /**
     * Sets up the screen, the ad counter, the toolbar and the e-mail checkbox listener; no
     * contacts are read until the user presses generate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_pdf);

        // Shows the folder the PDF is written to: the external storage root plus the app name, the
        // same path that createPdf_Folder creates.
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/" + getString(R.string.app_name) + "/";
        ((EditText) findViewById(R.id.outputFileBasePath)).setText(basePath);

        //Initialize the layout
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        nameCheck = (AppCompatCheckBox) findViewById(R.id.nameCheck);
        numberCheck = (AppCompatCheckBox) findViewById(R.id.numberCheck);
        emailCheck = (AppCompatCheckBox) findViewById(R.id.emailCheck);
        emailCheck.setOnCheckedChangeListener(checkedChangeListener);
        timeStampCheck = (AppCompatCheckBox) findViewById(R.id.timeStampCheck);
        sendEmail = (AppCompatCheckBox) findViewById(R.id.sendEmail);
        orphanEmail = (AppCompatCheckBox) findViewById(R.id.orphanEmail);
        // Starts unclickable; the e-mail checkbox listener enables it only while e-mail is
        // checked.
        orphanEmail.setClickable(false);
        generatePDFButton = (AppCompatButton) findViewById(R.id.generatePDF);
        generatePDFButton.setOnClickListener(this);
        folderButton = (FloatingActionButton) findViewById(R.id.openDefaultFolder);
        folderButton.setOnClickListener(this);
        // On API 23 and later the folder button stays hidden until storage write permission has
        // been granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck2 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                folderButton.hide();
            }
        }

        editText_inputFileName = (EditText) findViewById(R.id.input_fileName);
        numberOfColumns = 0;
        fileName = "";
        finalFinalName = "";
        // Get the shared preferences
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        // The counter defaults to 1 when absent. Each onCreate reads it, may show an ad and then
        // stores it plus one, so successive reads are 1, 2, 3 and so on, and the ad appears on
        // reads 3, 6, 9: every third opening of this screen.
        Integer showCounter = sharedPreference.getInt("showInterstitialContacts", 1);
        SharedPreferences.Editor editor = sharedPreference.edit();
        if (showCounter % 3 == 0 && showCounter > 2) {
            try {
                new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFullScreenAdd();
                    }
                }, 2000);
            } catch (Exception ex) {

            }
        }
        // Incremented whether or not the ad was shown; apply writes the value asynchronously.
        editor.putInt("showInterstitialContacts", showCounter + 1).apply();
        //Add View
        try {
            // Banner ad load; any failure is swallowed so the rest of the screen still works.
            AdView mAdView = (AdView) findViewById(R.id.add_contacts);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception ex) {

        }

        // Checked only once here and not refreshed later.
        internetConnection = checkInternetConnection();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        // Toolbar setup errors are ignored; the up arrow it enables is handled by
        // onSupportNavigateUp.
        try {
            toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(R.string.contactsToPDF);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception ex) {

        }
        // Any check clears the error marks set by validation and detaches the name and number
        // listeners, which validation attached only for that purpose. For the e-mail box it also
        // ties orphanEmail to it: checking enables orphanEmail, and unchecking disables and
        // unticks it, with a background color that shows the state.
        checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    nameCheck.setError(null);
                    numberCheck.setError(null);
                    emailCheck.setError(null);
                    nameCheck.setOnCheckedChangeListener(null);
                    numberCheck.setOnCheckedChangeListener(null);
                }
                switch (buttonView.getId()) {
                    case R.id.emailCheck:
                        if (isChecked) {
                            orphanEmail.setClickable(true);
                            orphanEmail.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                        }
                        if (!isChecked) {
                            orphanEmail.setClickable(false);
                            orphanEmail.setChecked(false);
                            orphanEmail.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.calendar_selected_date_text));
                        }
                        break;
                }

            }
        };
        // Registers the listener built just above on the e-mail checkbox; it stays attached for
        // the life of the screen.
        emailCheck.setOnCheckedChangeListener(checkedChangeListener);

    }

    /**
     * Treats the toolbar up arrow as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Returns true as soon as any network reports CONNECTED. No networks gives false, and so does
     * any exception, including one from a null service or array. It uses the older
     * getAllNetworkInfo API.
     */
    private Boolean checkInternetConnection() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

            for (int i = 0; i < networkInfo.length; i++) {
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * Shows a plain toast when internetConnection was true at creation. Otherwise it shows a long
     * snackbar with white text on a background chosen by isError.
     */
    private void showSnackBar(String sMessage, boolean isError) {
        if (internetConnection) {
            Toast.makeText(this, sMessage, Toast.LENGTH_SHORT).show();
        } else {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, sMessage, Snackbar.LENGTH_LONG);
            View view = snackbar.getView();
            // Padding is removed so the colored text background fills the whole snackbar.
            view.setPadding(0, 0, 0, 0);
            TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
            tv.setTextColor(android.graphics.Color.WHITE);
            if (isError) {
                tv.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bpDarker_red));
            } else {
                tv.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.buttonSelection));
            }
            snackbar.show();
        }
    }

    //Validation
    private void validation() {
        // Resets per-run state first, so a failed validation leaves numberOfColumns at zero and no
        // stale file name behind.
        numberOfColumns = 0;
        isEmailChecked = false;
        fileName = "";
        String inputFileName_Unchecked = editText_inputFileName.getText().toString().trim().replace("\\.", "");
        // \W removes every non-word character, so "my report.v2" becomes "myreportv2". A name made
        // only of such characters becomes empty and is rejected below.
        String inputFileName = inputFileName_Unchecked.replaceAll("\\W", "");
        if (inputFileName.length() > 0) {
            fileName = inputFileName;
            finalFinalName = inputFileName;
            // Example: name and number checked give 1 + 2 = 3 columns, and all three give 4. This
            // matches the header cells that printContacts adds from the same boxes.
            if (nameCheck.isChecked()) {
                numberOfColumns++;
            }
            if (numberCheck.isChecked()) {
                numberOfColumns = numberOfColumns + 2;
            }
            if (emailCheck.isChecked()) {
                numberOfColumns++;
            }
            // With no column chosen, this marks all three boxes and attaches the listener to each
            // so the first check clears the marks; no run is started.
            if (!nameCheck.isChecked() && !numberCheck.isChecked() && !emailCheck.isChecked()) {
                nameCheck.setError(getString(R.string.chose_option));
                numberCheck.setError("");
                emailCheck.setError("");
                nameCheck.setOnCheckedChangeListener(checkedChangeListener);
                numberCheck.setOnCheckedChangeListener(checkedChangeListener);
                emailCheck.setOnCheckedChangeListener(checkedChangeListener);
            } else {
                if (emailCheck.isChecked()) {
                    isEmailChecked = true;
                } else {
                    isEmailChecked = false;
                }
                // Detaches the temporary name and number listeners before starting; the e-mail
                // listener from onCreate stays.
                nameCheck.setOnCheckedChangeListener(null);
                numberCheck.setOnCheckedChangeListener(null);
                verifyPermisssions();
            }
        } else {
            // Shown when the cleaned name is empty.
            editText_inputFileName.setError(getString(R.string.incorrect_fileName), ContextCompat.getDrawable(getApplicationContext(), R.drawable.error_icon));
        }
    }

    /**
     * Asks for contacts permission first and storage second, one request at a time, returning
     * after each. onRequestPermissionsResult reruns validation, which comes back here and asks for
     * the next missing permission. Only with both granted, or below API 23, does it lock the
     * options, show the spinner and start the background task.
     */
    private void verifyPermisssions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck1 = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (permissionCheck1 != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck2 = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
                return;
            }
        }
        // Storage permission is held at this point, so the folder button can be shown.
        folderButton.show();
        isProcessing = true;
        processSuccess = true;
        // The options are locked so the columns read while building the PDF match the
        // numberOfColumns computed in validation; onPostExecute unlocks them.
        nameCheck.setClickable(false);
        numberCheck.setClickable(false);
        emailCheck.setClickable(false);
        sendEmail.setClickable(false);
        orphanEmail.setClickable(false);
        generatePDFButton.setBackgroundResource(R.drawable.round_shape_selected_pdf);
        // If the dialog cannot be shown, it is dismissed and dropped, and the run continues
        // without it.
        try {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(getResources().getString(R.string.wait));
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        } catch (Exception ex) {
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
        }
        // Runs on the shared thread pool rather than the default serial executor.
        ContactReportGenerator contactReportGenerator = new ContactReportGenerator(getApplicationContext());
        contactReportGenerator.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //button OnClick
    @Override
    public void onClick(View v) {
        // A generate click during a run only shows the wait message, so two runs never overlap.
        switch (v.getId()) {
            case R.id.generatePDF:
                if (isProcessing) {
                    showSnackBar(getString(R.string.wait), true);
                } else {
                    validation();
                }
                break;
            case R.id.openDefaultFolder:
                // Tries to open the output folder in a file manager with the "resource/folder"
                // type; if no app handles it, a dialog shows the path instead.
                Uri baseUri = Uri.parse(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(baseUri, "resource/folder");
                if (intent.resolveActivityInfo(getPackageManager(), 0) != null) {
                    startActivity(intent);    //this will open any installed file manager
                } else {
                    //no file manager app installed
                    alertForOutPutFiles();
                }
                break;
        }
    }

    //Alert
    private void alertForOutPutFiles() {
        // Dialog showing the output folder path; it cannot be cancelled by tapping outside, and
        // its OK button only closes it.
        TextView filePathTemp;
        AlertDialog.Builder builder = new AlertDialog.Builder(Contacts_PDF.this);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.where_output_file, null);
        filePathTemp = (TextView) layout.findViewById(R.id.filePathTemp);
        filePathTemp.setText(Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/" + getString(R.string.app_name));
        builder.setView(layout);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.savedFilePath));
        builder.setIcon(R.drawable.ic_info);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Both request codes equal 1, so every result enters the first branch. A grant reruns
     * validation, which moves on to the next permission or starts the run; a denial only shows a
     * toast and leaves the run unstarted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                validation();
            } else {
                Toast.makeText(this, getResources().getString(R.string.readContacts_permission), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PERMISSIONS_REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                validation();
            } else {
                Toast.makeText(this, getString(R.string.write_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Contacts work With Email
    protected void fetchAllContactsWithEmail() {
        // Used when e-mail is a chosen column. It repeats the permission checks because it runs
        // from the background task, and a missing permission returns without writing a PDF. It
        // walks all contacts by name, runs nested queries for each contact's e-mails and phone
        // numbers, and then writes the PDF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck2 = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
                return;
            }
        }
        // Rebuilt on each run, so rows from an earlier run never reach the table.
        contactDetailList = new ArrayList<>();
        ContentResolver cr;
        Cursor cur;
        // Normalized numbers already listed across all contacts; a number seen again, even under
        // another contact, is skipped. contains is a linear scan, so the cost of each check grows
        // with the count of numbers.
        List<String> allPhoneList = new ArrayList();
        cr = getContentResolver();
        String[] PROJECTION = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER,};
        // Wrapping the name in UPPER makes the sort ignore case.
        String SORT_ORDER = "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC";
        cur = cr.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, null, null, SORT_ORDER);
        if (cur != null) {
            while (cur.moveToNext()) {
                Boolean hasEmail = false;
                ContactDetail_Grid contactDetails = new ContactDetail_Grid();
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                contactDetails.setcontactID(Integer.parseInt(id));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.DATA};
                // Only the DATA column is read. When a contact has several e-mails, the loop keeps
                // the last one returned.
                Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                String email = "";
                while (pCur.moveToNext()) {
                    email = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    hasEmail = true;
                }
                // A contact whose display name equals its e-mail, ignoring case, gets "-" as its
                // name so the address is not printed twice.
                if (email.equalsIgnoreCase(name)) {
                    name = "-";
                }
                contactDetails.setContactName(name);
                contactDetails.setEmailAddress(email);
                pCur.close();
                // A HAS_PHONE_NUMBER value above zero gives the contact one row per new number;
                // otherwise the contact can appear only as an e-mail-only row.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    String[] projections = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.STARRED, ContactsContract.CommonDataKinds.Phone.TYPE};
                    Cursor pCurs = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projections, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    while (pCurs.moveToNext()) {
                        // Each number gets its own ContactDetail_Grid. contactDetails from the outer
                        // loop is used only for contacts without a number.
                        ContactDetail_Grid contactDetail = new ContactDetail_Grid();
                        contactDetail.setEmailAddress(email);
                        contactDetail.setContactName(name);
                        String contactNumber = pCurs.getString(pCurs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Normalized form is only used to detect duplicate numbers
                        String normalizedNumber = contactNumber.replaceAll("\\s+", "");
                        // Example: "+1 555-0100" normalizes to "15550100", so the same digits
                        // stored with other spacing count as a duplicate.
                        normalizedNumber = normalizedNumber.replaceAll("\\+", "");
                        normalizedNumber = normalizedNumber.replaceAll("-", "");
                        Boolean contactPresent = false;
                        // A number already listed leaves contactPresent true and the row is
                        // skipped; a new number is recorded before its row is built.
                        if (allPhoneList.contains(normalizedNumber)) {
                            contactPresent = true;
                        } else {
                            contactPresent = false;
                            allPhoneList.add(normalizedNumber);
                        }
                        if (!contactPresent) {
                            String starred = pCurs.getString(pCurs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
                            String typeString = pCurs.getString(pCurs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            contactDetail.setStarredContact(starred);
                            // Type codes outside the listed cases keep "Mobile"; a type string
                            // that cannot be parsed becomes "Others".
                            String finalType = "Mobile";
                            try {
                                int typePhone = Integer.parseInt(typeString);
                                switch (typePhone) {
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                                        finalType = "Custom";
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                        finalType = "Home";
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                        finalType = "Mobile";
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                        finalType = "Work";
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                        finalType = "Fax Work";
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                                        finalType = "Fax Home";
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                                        finalType = "Pager";
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                        finalType = "Others";
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                                        finalType = "CallBack";
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                                        finalType = "Work Mobile";
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
                                        finalType = "Assistant";
                                        break;
                                }
                            } catch (Exception ex) {
                                finalType = "Others";
                            }

                            contactDetail.setContactType(finalType);
                            contactDetail.setPhoneNumber(contactNumber);
                            if (hasEmail || !contactPresent) {
                                contactDetailList.add(contactDetail);
                            }
                        }
                    }
                    pCurs.close();
                } else {
                    // Contacts with an e-mail but no number are added only when orphanEmail is
                    // checked; contacts with neither are never added.
                    if (hasEmail && orphanEmail.isChecked()) {
                        contactDetailList.add(contactDetails);
                    }
                }
            }
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }

        //Directory path
        String directoryPath = createPdf_Folder();
        // A null folder marks the run as failed. createPdfFile catches its own failures and
        // records them in processSuccess.
        try {
            if (directoryPath != null) {
                createPdfFile(directoryPath);
            } else {
                processSuccess = false;
            }
        } catch (Exception e) {
        }
    }

    //Contacts working without email
    protected void fetchAllContacts() {
        // Used when e-mail is not a column. It reads the phone table directly, one cursor row per
        // number, sorted by name ignoring case and then by contact id so each contact's numbers
        // stay together. Each kept row also gets the contact's first e-mail and its initials, and
        // the PDF is then written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck2 = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
                return;
            }
        }
        contactDetailList = new ArrayList<>();
        List<String> allPhoneList = new ArrayList<>();
        // A null projection reads every column of the phone table.
        Cursor phones = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "UPPER(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC," + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " ASC");
        // A failure on any row is printed and drops only that row. Its normalized number may
        // already be in allPhoneList, so later copies of it are skipped too.
        while (phones.moveToNext()) {
            try {
                ContactDetail_Grid contactDetail = new ContactDetail_Grid();
                String contactID = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Normalized form is only used to detect duplicate numbers
                String normalizedNumber = phoneNumber.replaceAll("\\s+", "");
                normalizedNumber = normalizedNumber.replaceAll("\\+", "");
                normalizedNumber = normalizedNumber.replaceAll("-", "");
                Boolean contactPresent = false;
                if (allPhoneList.contains(normalizedNumber)) {
                    contactPresent = true;
                } else {
                    contactPresent = false;
                    allPhoneList.add(normalizedNumber);
                }
                if (!contactPresent) {
                    String starred = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
                    String typeString = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String email = "";
                    // The first e-mail is kept. No e-mail, or any failure while reading it, leaves "-"
                    // in the e-mail column.
                    try {
                        Cursor pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactID}, null);
                        email = pCur.moveToFirst() ? pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)) : "-";
                        pCur.close();
                    } catch (Exception ex) {
                        System.out.println("asdf" + name);
                        email = "-";
                    }
                    // Initials come from the first two whitespace-separated words: "Ann Lee Smith"
                    // gives "AL" and "Ann" gives "A". An empty name, or one that starts with
                    // whitespace, throws and drops the row.
                    String firstLastCharacter = String.valueOf(name.split("\\s+")[0].charAt(0));
                    String[] list = name.split("\\s+");
                    if (list.length > 1) {
                        firstLastCharacter = firstLastCharacter + String.valueOf(name.split("\\s+")[1].charAt(0));
                    }
                    String finalType = "Mobile";
                    // Unlike the e-mail variant, a type that does not parse throws to the row
                    // catch and drops the row; unknown codes keep "Mobile".
                    int typePhone = Integer.parseInt(typeString);
                    switch (typePhone) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                            finalType = "Custom";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            finalType = "Home";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            finalType = "Mobile";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            finalType = "Work";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                            finalType = "Fax Work";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                            finalType = "Fax Home";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                            finalType = "Pager";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                            finalType = "Others";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                            finalType = "CallBack";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                            finalType = "Work Mobile";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
                            finalType = "Assistant";
                            break;
                    }
                    contactDetail.setFirstLastCharacter(firstLastCharacter);
                    contactDetail.setStarredContact(starred);
                    contactDetail.setContactName(name);
                    contactDetail.setEmailAddress(email);
                    contactDetail.setcontactID(Integer.parseInt(contactID));
                    contactDetail.setPhoneNumber(phoneNumber);
                    contactDetail.setContactType(finalType);
                    contactDetailList.add(contactDetail);
                }
            } catch (Exception ex) {
                System.out.print(ex.getMessage());
                System.out.print(" ");
            }
        }
        if (phones != null && !phones.isClosed()) {
            phones.close();
        }
        //Directory path
        String directoryPath = createPdf_Folder();
        try {
            if (directoryPath != null) {
                createPdfFile(directoryPath);
            } else {
                processSuccess = false;
            }
        } catch (Exception e) {
        }
    }

    //Create Folder
    private String createPdf_Folder() {
        // Creates the app folder under the external storage root if needed. It returns the
        // folder's path, or null when the folder still does not exist after mkdirs.
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath().toString();
        File folder = new File(basePath + "/" + getString(R.string.app_name));
        folder.mkdirs();
        if (folder.exists()) {
            return folder.toString();
        } else {
            return null;
        }
    }

    //Create PDF
    private void createPdfFile(String directoryPath) throws FileNotFoundException, DocumentException {
        // Runs on the background thread, so the button text change is posted to the UI thread. Any
        // exception marks the run as failed and closes the document.
        Document document = new Document();
        try {
            //Call the processing in UI thread
            runOnUiThread(new Runnable() {
                public void run() {
                    generatePDFButton.setText(getString(R.string.generating));
                }
            });
            //Generate PDF file name
            Date date = new Date();
            // The timestamp is a two-digit year, month, day, an underscore, then the 24-hour hour
            // and minute, so a checked timestamp box gives name_yyMMdd_HHmm.pdf. Without it, an
            // existing file of the same name is overwritten.
            String modifiedDate = new SimpleDateFormat("yyMMdd_HHmm").format(date);
            String finalName = "";
            if (timeStampCheck.isChecked()) {
                finalName = directoryPath + "/" + fileName.trim() + "_" + modifiedDate;
            } else {
                finalName = directoryPath + "/" + fileName.trim();
            }
            finalFinalName = finalName;
            File filePath = new File(finalName + ".pdf");
            document = new Document();
            // The writer must be attached before open. Sections are then added in order: metadata,
            // title, contact table and notes. close flushes the file before it is shared or
            // opened.
            PdfWriter.getInstance(document, new FileOutputStream(filePath));
            document.open();
            addMetaData(document);
            addTitlePage(document);
            printContacts(document);
            add_Discalaimer(document);
            document.close();
            // Shares through a chooser when sendEmail is checked; otherwise opens the PDF in a
            // viewer.
            if (sendEmail.isChecked()) {
                shareFile(finalName + ".pdf");
            } else {
                String pdfPath = finalName + ".pdf";
                // Replaces the VM policy with an empty one, dropping any VM checks set earlier.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The FileProvider authority must match the provider declared for the app; the
                // read grant lets the viewer open the content URI.
                Uri pdfUri = FileProvider.getUriForFile(Contacts_PDF.this, "com.belrofen.callloganalyser", new File(pdfPath));
                intent.setDataAndType(pdfUri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        } catch (Exception ex) {
            processSuccess = false;
            document.close();
        }
    }

    //Add notes
    private void add_Discalaimer(Document document) throws DocumentException {
        // Appends a blank line and two fine-print notes after the table.
        document.add(Chunk.NEWLINE);
        document.add(new Paragraph("* Error and ommission expected", smallBoldMM));
        document.add(new Paragraph("** Northwind Apps is not responsible for any kind of data loss", smallBoldMM));
    }

    private void shareFile(String filePath) {
        // Sends the PDF as an ACTION_SEND stream with a short text and grants read access on its
        // content URI.
        Uri uri = FileProvider.getUriForFile(this, "com.belrofen.callloganalyser", new File(filePath));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Call log analyzer File");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("application/pdf");
        startActivity(Intent.createChooser(shareIntent, "Share Backup file"));
    }

    /**
     * Writes the contact table with equal column widths. The width array's length must equal
     * numberOfColumns so that the header cells, added from the same checkboxes, fill exactly one
     * row. Any exception marks the run as failed and leaves the table out.
     */
    private void printContacts(Document document) {
        try {
            float[] columnWidths = new float[]{2f, 2f, 2f, 2f};
            // Example: numberOfColumns 3 gives {2,2,2}, three equal columns of a third of the
            // width each; a value outside 1 to 4 keeps four columns.
            if (numberOfColumns == 1) {
                columnWidths = new float[]{2f};
            } else if (numberOfColumns == 2) {
                columnWidths = new float[]{2f, 2f};
            } else if (numberOfColumns == 3) {
                columnWidths = new float[]{2f, 2f, 2f};
            } else if (numberOfColumns == 4) {
                columnWidths = new float[]{2f, 2f, 2f, 2f};
            }
            PdfPTable table = new PdfPTable(columnWidths);
            table.setWidthPercentage(100);
            table.setSpacingBefore(5f);
            table.setSpacingAfter(5f);

            if (nameCheck.isChecked()) {
                table.addCell(new Phrase(getString(R.string.name), defaultHeaderFont));
            }
            if (numberCheck.isChecked()) {
                table.addCell(new Phrase(getString(R.string.number), defaultHeaderFont));
                table.addCell(new Phrase(getString(R.string.type), defaultHeaderFont));
            }
            if (emailCheck.isChecked()) {
                table.addCell(new Phrase(getString(R.string.email), defaultHeaderFont));
            }
            // Marks the first row as the header so it repeats on each page; getRow(0) then styles
            // the header cells already added.
            table.setHeaderRows(1);
            PdfPCell[] cells = table.getRow(0).getCells();
            for (int j = 0; j < cells.length; j++) {
                cells[j].setBackgroundColor(Color.decode("#0C88B2"));
                cells[j].setBorderColor(Color.decode("#A9A9A9"));
                cells[j].setBorderWidth(1.4f);
                cells[j].setHorizontalAlignment(Element.ALIGN_CENTER);
            }
            // Rows with an even counter get the shaded background, so the first, third and fifth
            // data rows are shaded and the others stay plain.
            int counter = 0;
            for (ContactDetail_Grid contact : contactDetailList) {
                if (nameCheck.isChecked()) {
                    PdfPCell cell = new PdfPCell(new Phrase(contact.getContactName()));
                    // A lone name column is centered; next to other columns the name is left
                    // aligned with a small left padding.
                    if (numberOfColumns == 1) {
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    } else {
                        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    }
                    cell.setPaddingLeft(5f);
                    if (counter % 2 == 0) {
                        cell.setBackgroundColor(Color.decode("#D3D3D3"));
                    }
                    table.addCell(cell);
                }
                if (numberCheck.isChecked()) {
                    PdfPCell cell = new PdfPCell(new Phrase(contact.getPhoneNumber()));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    if (counter % 2 == 0) {
                        cell.setBackgroundColor(Color.decode("#D3D3D3"));
                    }
                    table.addCell(cell);
                    cell = new PdfPCell(new Phrase(contact.getContactType()));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    if (counter % 2 == 0) {
                        cell.setBackgroundColor(Color.decode("#D3D3D3"));
                    }
                    table.addCell(cell);
                }
                if (emailCheck.isChecked()) {
                    PdfPCell cell = new PdfPCell(new Phrase(contact.getEmailAddress()));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    if (counter % 2 == 0) {
                        cell.setBackgroundColor(Color.decode("#D3D3D3"));
                    }
                    table.addCell(cell);
                }
                counter++;
            }
            document.add(table);
        } catch (Exception ex) {
            processSuccess = false;
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Adds the given number of paragraphs, each holding a single space, one blank line apiece;
     * zero or a negative count adds nothing.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * Fills the PDF document info fields from the app name, plus fixed author and creator strings.
     */
    private void addMetaData(Document document) {
        document.addTitle(this.getString(R.string.app_name));
        document.addSubject(this.getString(R.string.app_name));
        document.addKeywords(this.getString(R.string.app_name));
        document.addAuthor("Bluefield Team");
        document.addCreator("Bluefield Team");
    }

    /**
     * Adds the app logo as a 75 by 75 point image, then a borderless one-column table holding the
     * app name, a disclaimer line and the contacts heading, then the current date. The logo
     * drawable must be a BitmapDrawable, which is PNG-encoded to bytes for the PDF image.
     */
    private void addTitlePage(Document document) throws DocumentException {
        Image image = null;
        try {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_app_logo);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            image = Image.getInstance(stream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        image.scaleAbsolute(75, 75);
        image.setAlignment(Image.MIDDLE);
        document.add(image);
        //Title
        float[] columnWidthsTitle = new float[]{3f};
        PdfPTable tableTitle = new PdfPTable(columnWidthsTitle);
        tableTitle.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        tableTitle.setWidthPercentage(100f);
        PdfPCell titleCell = new PdfPCell(new Paragraph(getString(R.string.app_name), catFont));
        titleCell.setBorder(Rectangle.NO_BORDER);
        titleCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        tableTitle.addCell(titleCell);

        titleCell = new PdfPCell(new Paragraph(getString(R.string.disclaimer), smallBoldMM));
        titleCell.setBorder(Rectangle.NO_BORDER);
        titleCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        tableTitle.addCell(titleCell);

        // These two blank lines go into the document before tableTitle is added, so they appear
        // between the logo and the title block.
        document.add(Chunk.NEWLINE);
        document.add(Chunk.NEWLINE);

        titleCell = new PdfPCell(new Paragraph(getString(R.string.contacts), catFont));
        titleCell.setBorder(Rectangle.NO_BORDER);
        titleCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        tableTitle.addCell(titleCell);
        document.add(tableTitle);

        Paragraph preface = new Paragraph();
        // The date uses Date.toString, the default Java format in the default time zone.
        preface.add(new Paragraph(new Date() + "", smallBoldM));
        addEmptyLine(preface, 1);
        document.add(preface);
    }

    private void addchatConversation(Document document) throws DocumentException {
        Paragraph preface = new Paragraph();
        addEmptyLine(preface, 1);
        preface.setAlignment(Element.ALIGN_CENTER);
        preface.add(new Paragraph("Chat Details", catFont));
        document.add(preface);
        PdfPTable tableChat = new PdfPTable(1);
        tableChat.setWidthPercentage(90f);
        for (int a = 0; a <= 5; a++) {
            PdfPCell cellChat = new PdfPCell(new Phrase("Sam Carter", senderName));
            cellChat.setPadding(0);
            cellChat.setHorizontalAlignment(Element.ALIGN_LEFT);
            cellChat.setBorder(Rectangle.NO_BORDER);
            tableChat.addCell(cellChat);

            cellChat = new PdfPCell(new Phrase("Yes, becuase you always fucked up.You are fucking asshole man. Just get lost and fuck urself.You stupid ass fuck", senderText));
            cellChat.setPadding(0);
            cellChat.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
            cellChat.setBorder(Rectangle.NO_BORDER);
            cellChat.setPaddingRight(200);
            tableChat.addCell(cellChat);

            cellChat = new PdfPCell(new Phrase("13 Dec 2016 20:54", senderTextTime));
            cellChat.setPadding(0);
            cellChat.setHorizontalAlignment(Element.ALIGN_LEFT);
            cellChat.setBorder(Rectangle.NO_BORDER);
            tableChat.addCell(cellChat);

            cellChat = new PdfPCell(new Phrase("Me", receiverName));
            cellChat.setPadding(0);
            cellChat.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cellChat.setBorder(Rectangle.NO_BORDER);
            tableChat.addCell(cellChat);

            cellChat = new PdfPCell(new Phrase("OK, Coming" +
                    "But I have no fucking idea, what the fuck is actully going on" +
                    "I just want to finish it up but there is alot more to come yet", receiverText));
            cellChat.setPaddingLeft(200);
            cellChat.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
            cellChat.setBorder(Rectangle.NO_BORDER);
            tableChat.addCell(cellChat);

            cellChat = new PdfPCell(new Phrase("13 Dec 2016 20:54", receiverTextTime));
            cellChat.setPadding(0);
            cellChat.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cellChat.setBorder(Rectangle.NO_BORDER);
            tableChat.addCell(cellChat);
        }
        document.add(tableChat);
    }

    // FULL INTERSTITIAL AD
    private void showFullScreenAdd() {
        // Builds and loads a new interstitial on each call. It is shown from onAdLoaded, so
        // nothing appears if loading fails.
        mInterstitialAd = new InterstitialAd(this);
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

    private void showInterstitial() {
        // Shows the ad only once it has finished loading.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    //AsyncTask
    private class ContactReportGenerator extends AsyncTask<Void, Void, Void> {
        private Context mContext;

        public ContactReportGenerator(Context context) {
            mContext = context;
        }

        /**
         * Posts the status text to the UI thread, then runs the fetch method chosen by
         * isEmailChecked on the pool thread; that method also writes the PDF.
         */
        @Override
        protected Void doInBackground(Void... strings) {
            //Call the processing in UI thread
            runOnUiThread(new Runnable() {
                public void run() {
                    generatePDFButton.setText(getString(R.string.collecting_data));
                }
            });
            if (isEmailChecked) {
                fetchAllContactsWithEmail();
            } else if (!isEmailChecked) {
                fetchAllContacts();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * onPostExecute already runs on the UI thread, so the posted runnable runs there as well.
         * It restores the button and the options, and shows success only if processSuccess is
         * still true. It then dismisses the spinner.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            //Call the processing in UI thread
            runOnUiThread(new Runnable() {
                public void run() {
                    generatePDFButton.setBackgroundResource(R.drawable.round_shape_default_pdf);
                    generatePDFButton.setText(R.string.generate);
                    generatePDFButton.setClickable(true);
                    isProcessing = false;
                    nameCheck.setClickable(true);
                    numberCheck.setClickable(true);
                    emailCheck.setClickable(true);
                    sendEmail.setClickable(true);
                    // orphanEmail's clickability follows emailCheck again, the same rule the
                    // e-mail listener enforces.
                    orphanEmail.setClickable(emailCheck.isChecked());
                    if (processSuccess) {
                        showSnackBar(getString(R.string.created_success), false);
                    }
                    if (pDialog != null) {
                        pDialog.dismiss();
                        pDialog = null;
                    }
                }
            });
        }
    }
}
