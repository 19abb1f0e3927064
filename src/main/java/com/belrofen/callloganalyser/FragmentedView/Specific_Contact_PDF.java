/*
 * Builds a PDF report of the call log for the one contact whose number and name arrive in the
 * launching intent's extras, then opens it and can offer it for sharing by email. A click on the
 * generate button runs validation, which cleans the file name and hands off to verifyPermisssions.
 * verifyPermisssions asks for each missing runtime permission in turn, and every grant re-enters
 * validation until none is missing. The UI is then locked and SpecificCallLogGenerator runs in the
 * background: getCallLogData fills specificContact_CallLogList, createPdf_Folder makes the output
 * folder, and createPdfFile writes the title page, call table and disclaimer. isProcessing blocks
 * a second run until onPostExecute clears it, and processSuccess starts true and is cleared by any
 * step that fails.
 */
package com.belrofen.callloganalyser.FragmentedView;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.annotation.NonNull;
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
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.belrofen.callloganalyser.Pojo.ViewContact_Log;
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
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Specific_Contact_PDF extends AppCompatActivity implements View.OnClickListener {
    private static final int PERMISSIONS_REQUEST_READ_SMS = 0x1;
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_CALL_LOG = 0x2;
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 0x3;
    private static final int PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 0x4;
    /**
     * The header font is white because printSpecificCallLog paints the header row of the call
     * table blue.
     */
    private static Font defaultHeaderFont = new Font(Font.TIMES_ROMAN, 14, Font.BOLD, Color.decode("#FFFFFF"));
    private static Font defaultFont = new Font(Font.TIMES_ROMAN, 18, Font.BOLD);
    private static Font catFont = new Font(Font.TIMES_ROMAN, 18, Font.BOLD);
    private static Font innerTitleFont = new Font(Font.TIMES_ROMAN, 18, Font.BOLDITALIC, Color.decode("#006D8E"));
    private static Font smallBold = new Font(Font.TIMES_ROMAN, 12, Font.BOLD);
    private static Font smallBoldM = new Font(Font.TIMES_ROMAN, 9, Font.ITALIC);
    private static Font smallBoldMM = new Font(Font.TIMES_ROMAN, 7, Font.ITALIC);
    private static Font receiverName = new Font(Font.TIMES_ROMAN, 13, Font.BOLDITALIC, Color.decode("#006D8E"));
    private static Font receiverText = new Font(Font.TIMES_ROMAN, 12, Font.ITALIC, Color.decode("#006D8E"));
    private static Font receiverTextTime = new Font(Font.TIMES_ROMAN, 7, Font.ITALIC, Color.decode("#006D8E"));
    private static Font senderName = new Font(Font.TIMES_ROMAN, 13, Font.BOLDITALIC, Color.decode("#000000"));
    private static Font senderText = new Font(Font.TIMES_ROMAN, 12, Font.ITALIC, Color.decode("#000000"));
    private static Font senderTextTime = new Font(Font.TIMES_ROMAN, 7, Font.ITALIC, Color.decode("#000000"));
    private CoordinatorLayout coordinatorLayout;
    private AppCompatButton generatePDFButton;
    private FloatingActionButton folderButton;
    /**
     * The sanitized name typed by the user, without folder or extension.
     */
    private String fileName = "";
    private EditText editText_inputFileName;
    /**
     * Holds the sanitized name after validation; createPdfFile then turns it into folder plus name
     * without ".pdf", which sendEmail reads back.
     */
    private String finalFinalName = "";
    private TextView contactNameView, contactNumberView;

    /**
     * isProcessing makes a click during a run show a wait message instead of starting a second
     * run; processSuccess is set true when a run starts and read in onPostExecute to decide
     * whether to report success.
     */
    private Boolean isProcessing = false, processSuccess = false;
    /**
     * Written by getCallLogData on the background thread, then read by printSpecificCallLog on the
     * same thread.
     */
    List<ViewContact_Log> specificContact_CallLogList = new ArrayList<>();
    List<ViewContact_Log> specificContact_messageLogList = new ArrayList<>();
    /**
     * Call type icons for the table, null until initializeImagesForPDF builds them.
     */
    private Image missedCallImage = null, receivedCallImage = null, dailedCallImage = null, rejectedCallImage = null;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPreference;
    String phoneNumber, contactName;
    private Bundle bundle;

    private AppCompatCheckBox sendEmail;

    /**
     * Per-type tallies, reset in onCreate and at the start of getCallLogData and raised for each
     * matching row.
     */
    int sms_receivedCounter, sms_sendCounter;
    int rejectedCallCounter, dialedCallsCounter, receivedCallCounter, missedCallCounter;
    private AppCompatRadioButton callLog_SMS, onlyCallLog, onlySMS;

    private ProgressDialog pDialog;
    /**
     * Measured once in onCreate; showSnackBar uses it to choose between a Toast and a Snackbar.
     */
    private boolean internetConnection = false;
    private int optionSelection = 1;

    @Override
    public void onClick(View v) {
        // A click on generate starts validation only when no run is in progress.
        int i = v.getId();
        if (i == R.id.generatePDF) {
            if (isProcessing) {
                showSnackBar(getString(R.string.wait), true);
            } else {
                validation();
            }
        } else if (i == R.id.openDefaultFolder) {
            // Points at the folder createPdf_Folder writes to; "resource/folder" asks for an app
            // that can browse a directory.
            Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/");
            Intent fileManagerIntent = new Intent(Intent.ACTION_VIEW);
            fileManagerIntent.setDataAndType(selectedUri, "resource/folder");
            // resolveActivityInfo gives null when no installed app handles the intent, so the
            // dialog shows the path instead.
            if (fileManagerIntent.resolveActivityInfo(getPackageManager(), 0) != null) {
                startActivity(fileManagerIntent);
            } else {
                alertForOutPutFiles();
            }
        }
    }

    /**
     * Shows the output folder path in a dialog that can only be closed with its OK button, whose
     * listener does nothing beyond dismissing.
     */
    private void alertForOutPutFiles() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(Specific_Contact_PDF.this);
        LayoutInflater inflater = LayoutInflater.from(Specific_Contact_PDF.this);
        // Inflated with no parent because the dialog supplies the container.
        View layout = inflater.inflate(R.layout.where_output_file, null);

        TextView outputFileBasePath = (TextView) layout.findViewById(R.id.filePathTemp);
        outputFileBasePath.setText(Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/" + getString(R.string.app_name));

        dialog.setView(layout);
        dialog.setCancelable(false);
        dialog.setTitle(getResources().getString(R.string.savedFilePath));
        dialog.setIcon(R.drawable.ic_info);
        dialog.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        dialog.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specific_contact_pdf);
        EditText outputFileBasePath = (EditText) findViewById(R.id.outputFileBasePath);
        // The same external storage folder that createPdf_Folder creates, shown to the user before
        // any run.
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/" + getString(R.string.app_name) + "/";
        outputFileBasePath.setText(basePath);
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        generatePDFButton = (AppCompatButton) findViewById(R.id.generatePDF);
        generatePDFButton.setOnClickListener(this);
        folderButton = (FloatingActionButton) findViewById(R.id.openDefaultFolder);

        // On API 23 and above the folder button stays hidden until write permission exists;
        // verifyPermisssions shows it once every check passes.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                folderButton.hide();
            }
        }

        sendEmail = (AppCompatCheckBox) findViewById(R.id.sendEmail);
        editText_inputFileName = (EditText) findViewById(R.id.input_fileName);
        contactNameView = (TextView) findViewById(R.id.specific_contactName);
        contactNumberView = (TextView) findViewById(R.id.specific_contactNumber);

        fileName = "";
        finalFinalName = "";
        phoneNumber = "";
        contactName = "";

        // The counter starts at 1 and is stored incremented on every creation, so an interstitial
        // is scheduled 2 seconds after the openings that read 3, 6, 9 and so on, that is every
        // third opening.
        Integer showCounter = sharedPreference.getInt("showInterstitialSpecificContact", 1);
        SharedPreferences.Editor shareEditor = sharedPreference.edit();
        if ((showCounter % 3 == 0) && (showCounter > 1)) {
            try {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        showFullScreenAdd();
                    }
                }, 2000);
            } catch (Exception e) {
            }
        }
        // Written every time, whether or not an ad was scheduled.
        shareEditor.putInt("showInterstitialSpecificContact", showCounter + 1).apply();

        try {
            AdView adBanner = (AdView) findViewById(R.id.add_specific_contacts);
            AdRequest adRequest = new AdRequest.Builder().build();
            adBanner.loadAd(adRequest);
        } catch (Exception e) {
        }

        internetConnection = checkInternetConnection();
        sms_receivedCounter = 0;
        sms_sendCounter = 0;
        rejectedCallCounter = 0;
        dialedCallsCounter = 0;
        receivedCallCounter = 0;
        missedCallCounter = 0;
        callLog_SMS = (AppCompatRadioButton) findViewById(R.id.printComplete_log);
        onlyCallLog = (AppCompatRadioButton) findViewById(R.id.only_dialedCalls);
        onlySMS = (AppCompatRadioButton) findViewById(R.id.only_receivedCalls);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        try {
            toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
            this.setSupportActionBar(toolbar);
            this.getSupportActionBar().setTitle(R.string.app_name);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
        }

        // Without extras the number and name stay the empty strings set above.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            phoneNumber = bundle.getString("incommingNumber");
            contactName = bundle.getString("contactName");
            contactNameView.setText(contactName);
            contactNumberView.setText(phoneNumber);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request asks for one permission, so grantResults[0] is its result; a grant re-runs
        // validation, which goes back through verifyPermisssions and asks for the next missing
        // permission.
        if (requestCode == PERMISSIONS_REQUEST_READ_CALL_LOG) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                validation();
            } else {
                Toast.makeText(this, getResources().getString(R.string.readContacts_permission), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                validation();
            } else {
                Toast.makeText(this, getResources().getString(R.string.readContacts_permission), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PERMISSIONS_REQUEST_EXTERNAL_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                validation();
            } else {
                Toast.makeText(this, getString(R.string.write_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void validation() {
        String tempFileName = editText_inputFileName.getText().toString().trim();
        String finalName = tempFileName.replace("\\.", "");
        // Removes every character outside a-z, A-Z, 0-9 and underscore, so "my log.v2" becomes
        // "mylogv2"; non-ASCII letters are removed too.
        finalName = finalName.replaceAll("\\W", "");
        // A name that is empty after cleaning puts an error on the field and starts nothing.
        if (finalName.length() > 0) {
            fileName = finalName;
            finalFinalName = finalName;
            optionSelection = 2;

            optionSelection = 3;
            verifyPermisssions();
        } else {
            editText_inputFileName.setError(getString(R.string.incorrect_fileName), ContextCompat.getDrawable(getApplicationContext(), R.drawable.error_icon));
        }
    }

    /**
     * Checks write storage, call log and contacts in that order; the first one missing is
     * requested and the method returns, leaving the callback to continue. Below API 23 permissions
     * are granted at install, so the checks are skipped.
     */
    private void verifyPermisssions() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
                return;
            }
            if (checkSelfPermission(android.Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.READ_CALL_LOG}, PERMISSIONS_REQUEST_READ_CALL_LOG);
                return;
            }
            if (checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                return;
            }
        }
        // Reached only with every permission in place, so the folder button can be offered.
        folderButton.show();

        // Both flags are set before the background task starts; processSuccess is optimistic and
        // only failing steps clear it.
        isProcessing = true;
        processSuccess = true;
        // The checkbox is locked because createPdfFile reads it from the background thread.
        sendEmail.setClickable(false);
        generatePDFButton.setBackgroundResource(R.drawable.round_shape_selected_pdf);
        // A failure to show the progress dialog is tolerated; the run goes on without it.
        try {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(getResources().getString(R.string.wait));
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        } catch (Exception e) {
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
        }
        // The thread pool executor lets the task start without waiting behind other AsyncTasks on
        // the default serial executor.
        new SpecificCallLogGenerator(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Parses with the SIM country ISO, upper-cased as libphonenumber expects for region codes. When
     * the SIM gives none it uses the stored "2digitCountryCode" preference, or "us" without one.
     * isPossibleNumber judges only by length, and an unparsable input returns false.
     */
    public Boolean isValidNumberFucntion(String inputNumber) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String tmpRegionAndroidOS_countryCode = "", country_Code = "";
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
            tmpRegionAndroidOS_countryCode = telephonyManager.getSimCountryIso();
            country_Code = telephonyManager.getNetworkCountryIso();
        } catch (Exception e) {
        }
        if (tmpRegionAndroidOS_countryCode.equalsIgnoreCase("")) {
            tmpRegionAndroidOS_countryCode = sharedPreference.getString("2digitCountryCode", "us");
        }
        try {
            com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phNumberProto = phoneNumberUtil.parse(inputNumber, tmpRegionAndroidOS_countryCode.toUpperCase());
            return phoneNumberUtil.isPossibleNumber(phNumberProto);
        } catch (NumberParseException e) {
        }
        return false;
    }

    /**
     * Rebuilds the list and counters from the system call log, newest call first, keeping only
     * rows whose number matches the contact. For numbers over 4 characters it matches by suffix:
     * "+1 650-253-0000" with a US region gives national digits "6502530000", the first three are
     * dropped to "2530000", and the pattern "%2530000" matches any stored number ending that way,
     * with or without prefix.
     */
    public void getCallLogData() {
        rejectedCallCounter = 0;
        dialedCallsCounter = 0;
        receivedCallCounter = 0;
        missedCallCounter = 0;
        specificContact_CallLogList = new ArrayList<>();

        Cursor managedCursor = null;
        String contactNumber = phoneNumber;
        Uri callUri = Uri.parse("content://call_log/calls");
        // Built for the LIKE branch; the short-number branch below replaces it.
        String[] whereArgs = new String[] { "%" + threeCharacterSubStringFunction(trimNumberFucntion(phoneNumber)) };
        String where = "";
        // The length is of the raw extra, spaces and symbols included, and numbers of four
        // characters or fewer must match exactly.
        if ((phoneNumber.length()) <= 4) {
            where = "number= ?";
            whereArgs = new String[] { contactNumber };
        } else {
            where = "number like ?";
        }
        try {
            // A null projection returns every column; the sort puts the newest call first.
            managedCursor = getApplicationContext().getContentResolver().query(callUri, null, where, whereArgs, CallLog.Calls.DATE + " DESC");
            while (managedCursor.moveToNext()) {
                String callID = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls._ID));
                String callNumber = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.NUMBER));

                String callStartDate = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.DATE));
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd-MMM-yyyy", Locale.getDefault());
                String dateString = sdf.format(new Date(Long.parseLong(callStartDate)));
                String logType = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.TYPE));
                // Duration is stored in seconds and shown as HH:MM:SS, so 3725 gives 1 hour, 62 %
                // 60 = 2 minutes and 3725 % 60 = 5 seconds, "01:02:05".
                Long callDuration = Long.valueOf(managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.DURATION)));
                String durationTime = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        TimeUnit.SECONDS.toHours(callDuration),
                        TimeUnit.SECONDS.toMinutes(callDuration) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.SECONDS.toSeconds(callDuration) % TimeUnit.MINUTES.toSeconds(1));

                ViewContact_Log callLogEntry = new ViewContact_Log();
                // A row has one type, so at most one counter moves; rows of any other type are
                // counted in none but still added to the list.
                if (Integer.parseInt(logType) == CallLog.Calls.INCOMING_TYPE) {
                    receivedCallCounter++;
                } else if (Integer.parseInt(logType) == CallLog.Calls.OUTGOING_TYPE) {
                    dialedCallsCounter++;
                }
                if (Integer.parseInt(logType) == CallLog.Calls.MISSED_TYPE) {
                    missedCallCounter++;
                }
                if (Integer.parseInt(logType) == CallLog.Calls.REJECTED_TYPE) {
                    rejectedCallCounter++;
                }
                callLogEntry.setLogType(Integer.parseInt(logType));
                callLogEntry.setPhoneNumber(callNumber);
                callLogEntry.setLogID(callID);
                callLogEntry.setTime(dateString);
                callLogEntry.setCallDuration(durationTime);
                specificContact_CallLogList.add(callLogEntry);
            }
        } catch (Exception e) {
            processSuccess = false;
        } finally {
            System.out.print(dialedCallsCounter);
            System.out.print(receivedCallCounter);
            System.out.print(rejectedCallCounter);
            System.out.print(missedCallCounter);

            // The cursor is closed whether the loop ended normally or by exception.
            if (managedCursor != null && !managedCursor.isClosed()) {
                managedCursor.close();
            }
        }
    }

    /**
     * Parses the number with the SIM region, falling back to the stored "2digitCountryCode"
     * preference or "us", formats it in national form and strips brackets, braces, parentheses,
     * the characters - + . ^ : , and all whitespace, leaving mostly digits. When parsing fails
     * only whitespace is removed from the input.
     */
    public String trimNumberFucntion(String inputNumber) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String tmpRegionAndroidOS_countryCode = "";
        String onlyNumberString = "";
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
            tmpRegionAndroidOS_countryCode = telephonyManager.getSimCountryIso();
        } catch (Exception e) {
        }
        if (tmpRegionAndroidOS_countryCode.equalsIgnoreCase("")) {
            tmpRegionAndroidOS_countryCode = sharedPreference.getString("2digitCountryCode", "us");
        }
        try {
            com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phNumberProto = phoneNumberUtil.parse(inputNumber, tmpRegionAndroidOS_countryCode.toUpperCase());
            onlyNumberString = phoneNumberUtil.format(phNumberProto, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            onlyNumberString = onlyNumberString.replaceAll("[\\[\\](){}]", "");
            onlyNumberString = onlyNumberString.replaceAll("[-+.^:,]", "");
            onlyNumberString = onlyNumberString.replaceAll("\\s+", "");
        } catch (NumberParseException e) {
            onlyNumberString = inputNumber.replaceAll("\\s+", "");
        }
        return onlyNumberString;
    }

    /**
     * Drops the first three characters; input of exactly three gives an empty string, and shorter
     * input makes substring throw, so it is returned unchanged.
     */
    public String threeCharacterSubStringFunction(String inputString) {
        String reducedString = inputString;
        try {
            reducedString = inputString.substring(3);
        } catch (Exception e) {
        }
        return reducedString;
    }

    /**
     * Handles the same two buttons as onClick, except that with no folder-browsing app it shows a
     * message asking to install one instead of the path dialog.
     */
    public void buttonClicked(View v) {
        int i = v.getId();
        if (i == R.id.generatePDF) {
            if (isProcessing) {
                showSnackBar(getString(R.string.wait), true);
            } else {
                validation();
            }
        } else if (i == R.id.openDefaultFolder) {
            Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/");
            Intent fileManagerIntent = new Intent(Intent.ACTION_VIEW);
            fileManagerIntent.setDataAndType(selectedUri, "resource/folder");
            if (fileManagerIntent.resolveActivityInfo(getPackageManager(), 0) != null) {
                startActivity(fileManagerIntent);
            } else {
                showSnackBar(getString(R.string.install_explorer), true);
            }
        }
    }

    /**
     * mkdirs creates the folder and any parents; its result is not used because existence is
     * checked afterwards, so a folder that already existed also gives its path, and null means it
     * could not be made.
     */
    private String createPdf_Folder() {
        String toReturn = null;
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath().toString();
        File sd = new File(basePath + "/" + getString(R.string.app_name));
        sd.mkdirs();
        if (sd.exists()) {
            toReturn = sd.toString();
        }
        return toReturn;
    }

    /**
     * Runs on the background thread, so the button label change is posted to the UI thread. The
     * document is filled in the order metadata, title page, call table, disclaimer, and closed
     * before it is shared or viewed so the file on disk is complete; any exception marks the run
     * failed and closes the document.
     */
    private void createPdfFile(String destinationPath) throws FileNotFoundException, DocumentException {
        Document document = new Document();
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    generatePDFButton.setText(getString(R.string.generating));
                }
            });
            // Stored in the field so sendEmail can rebuild the same path.
            finalFinalName = destinationPath + "/" + fileName.trim();
            String file = finalFinalName + ".pdf";

            File pdfFile = new File(file);
            document = new Document();
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));

            document.open();
            addMetaData(document);
            addTitlePage(document);
            printSpecificCallLog(document);
            add_Discalaimer(document);
            document.close();
            // The email chooser is started before the viewer, after the file is closed.
            if (sendEmail.isChecked()) {
                sendEmail();
            }

            Intent PDFintent = new Intent(Intent.ACTION_VIEW);
            // The file is exposed as a content URI through FileProvider under this authority; the
            // read flag lets the receiving app open it.
            PDFintent.setDataAndType(FileProvider.getUriForFile(this, "com.belrofen.callloganalyser", pdfFile), "application/pdf");
            PDFintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(PDFintent);
        } catch (Exception e) {
            processSuccess = false;
            document.close();
        }
    }

    /**
     * Ends the document with a blank line and two small italic paragraphs.
     */
    private void add_Discalaimer(Document document) throws DocumentException {
        document.add(Chunk.NEWLINE);
        Paragraph customText = new Paragraph("* Error and ommission expected", smallBoldMM);
        document.add(customText);
        Paragraph disclaimer = new Paragraph(getString(R.string.noResponsibility), smallBoldMM);
        document.add(disclaimer);
    }

   private void sendEmail() {
       // Depends on createPdfFile having set finalFinalName to the full path without extension.
       File file = new File(finalFinalName.trim() + ".pdf");
       Uri pdfUri = FileProvider.getUriForFile(this, "com.belrofen.callloganalyser", file);
       // Setting pdfmessageIntent
       Intent pdfmessageIntent = new Intent(Intent.ACTION_SEND);
       pdfmessageIntent.setType("application/pdf");
       // The recipient list holds one empty address, so the user picks the recipient in the mail
       // app.
       pdfmessageIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
       pdfmessageIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
       pdfmessageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
       pdfmessageIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
       startActivity(Intent.createChooser(pdfmessageIntent, "Send email..."));
    }

    /**
     * Each empty line is a paragraph holding a single space, since an empty paragraph would add no
     * height.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * Fills the PDF's document information fields, using the app name for title, subject and
     * keywords.
     */
    private void addMetaData(Document document) {
        document.addTitle(getString(R.string.app_name));
        document.addSubject(getString(R.string.app_name));
        document.addKeywords(getString(R.string.app_name));
        document.addAuthor("Example Studio");
        document.addCreator("Example Studio");
    }

    @SuppressWarnings("deprecation")
    private void addTitlePage(Document document) throws DocumentException {
        Image img = null;

        try {
            // The cast requires the logo resource to be a BitmapDrawable; the bitmap is turned
            // into PNG bytes because iText's Image reads encoded image data, and PNG ignores the
            // quality value.
            Bitmap bitmap = ((BitmapDrawable)ContextCompat.getDrawable(this, R.drawable.ic_app_logo)).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            img = Image.getInstance(stream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Scaled to 75 by 75 points and centred above the heading.
        img.scaleAbsolute(75f, 75f);
        img.setAlignment(Image.MIDDLE);
        document.add(img);

        float[] columnWidths = { 3 };
        // A one-column table at full width centres the app name and the disclaimer without
        // borders.
        PdfPTable table = new PdfPTable(columnWidths);
        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Paragraph(getString(R.string.app_name), catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(getString(R.string.disclaimer), smallBoldMM));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);
        document.add(table);

        // The generation time as given by Date.toString in the device's time zone.
        String date = "" + new Date();
        Paragraph paragraph = new Paragraph();
        paragraph.add(new Paragraph(date, smallBoldM));
        addEmptyLine(paragraph, 1);
        document.add(paragraph);
    }

    /**
     * Builds the four 15-point call type icons from drawables through PNG bytes. All four share
     * one try, so an exception on one leaves it and every icon after it null.
     */
    private void initializeImagesForPDF() {
        missedCallImage = null;
        receivedCallImage = null;
        dailedCallImage = null;
        rejectedCallImage = null;
        Bitmap bitmap = null;

        try {
            bitmap = ((BitmapDrawable)ContextCompat.getDrawable(this, R.drawable.missed)).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            missedCallImage = Image.getInstance(stream.toByteArray());
            missedCallImage.scaleAbsolute(15f, 15f);

            bitmap = ((BitmapDrawable)ContextCompat.getDrawable(this, R.drawable.received)).getBitmap();
             stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            receivedCallImage = Image.getInstance(stream.toByteArray());
            receivedCallImage.scaleAbsolute(15f, 15f);

            bitmap = ((BitmapDrawable)ContextCompat.getDrawable(this, R.drawable.dailed)).getBitmap();
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            dailedCallImage = Image.getInstance(stream.toByteArray());
            dailedCallImage.scaleAbsolute(15f, 15f);

            bitmap = ((BitmapDrawable)ContextCompat.getDrawable(this, R.drawable.rejected_call)).getBitmap();
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            rejectedCallImage = Image.getInstance(stream.toByteArray());
            rejectedCallImage.scaleAbsolute(15f, 15f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a heading with the contact's name and number, then a five-column table: number, time,
     * duration, type text and type icon. An exception stops the table, marks the run failed and
     * leaves the document without it.
     */
    private void printSpecificCallLog(Document document) {
        String[] columnNamesTABLE1 = { getString(R.string.number), getString(R.string.timeDisplay), getString(R.string.duration), getString(R.string.type) };
        try {
            //table 0
            float[] columnWidths = { 3 };
            PdfPTable table0 = new PdfPTable(columnWidths);
            table0.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            table0.setWidthPercentage(100);
            PdfPCell cell0 = new PdfPCell(new Paragraph(getString(R.string.callLog_specific) + " " + contactName + "( " + phoneNumber + " )", innerTitleFont));
            cell0.setBorder(Rectangle.NO_BORDER);
            cell0.setHorizontalAlignment(Element.ALIGN_CENTER);
            table0.addCell(cell0);
            document.add(table0);
            document.add(Chunk.NEWLINE);

            //table 1
            int len1 = columnNamesTABLE1.length;
            int len2 = len1 + 1;
            float[] callColumnWidths = new float[len2];
            for (int i = 0; i < len1; i++) {
                callColumnWidths[i] = 3f;
                if (i == len1 - 1) {
                    callColumnWidths[i] = 1.5f;
                    callColumnWidths[i + 1] = 0.7f;
                }
            }
            PdfPTable table1 = new PdfPTable(callColumnWidths);
            table1.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            table1.setWidthPercentage(100);

            for (int i = 0; i < len2; i++) {
                if (i < len1) {
                    table1.addCell(new Phrase(columnNamesTABLE1[i], defaultHeaderFont));
                } else {
                    // The fifth header cell is a blank placeholder above the icon column.
                    table1.addCell(new Phrase(" ", FontFactory.getFont(FontFactory.COURIER_BOLD, 15f)));
                }
            }
            // One header row, repeated on each page the table spans.
            table1.setHeaderRows(1);
            // Row 0 holds the five header cells just added, styled here with a blue fill and grey
            // borders.
            for (PdfPCell columnTitle : table1.getRow(0).getCells()) {
                columnTitle.setBackgroundColor(Color.decode("#0C88B2"));
                columnTitle.setBorderColor(Color.decode("#A9A9A9"));
                columnTitle.setBorderWidth(1.4f);
                columnTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            }

            PdfPCell imageCell = null;

            initializeImagesForPDF();
            // Starts as the dialed icon. For a type other than 1, 2, 3 or 5 the type text stays ""
            // and the icon cell is empty.
            imageCell = new PdfPCell(dailedCallImage, false);
            // Each entry adds exactly five cells, matching the column count, so rows stay aligned.
            for (ViewContact_Log contactData : specificContact_CallLogList) {
                table1.addCell(contactData.getPhoneNumber());
                table1.addCell(contactData.getTime());
                table1.addCell(contactData.getCallDuration());
                String callTypeString = "";
                if (contactData.getLogType() == CallLog.Calls.OUTGOING_TYPE) {
                    callTypeString = "Dialed";
                    // The false argument keeps the icon at its 15-point size instead of fitting it
                    // to the cell.
                    imageCell = new PdfPCell(dailedCallImage, false);
                }
                else if (contactData.getLogType() == CallLog.Calls.INCOMING_TYPE) {
                    callTypeString = "Received";
                    imageCell = new PdfPCell(receivedCallImage, false);
                }
                else if (contactData.getLogType() == CallLog.Calls.MISSED_TYPE) {
                    callTypeString = "Missed";
                    imageCell = new PdfPCell(missedCallImage, false);
                }
                else if (contactData.getLogType() == CallLog.Calls.REJECTED_TYPE) {
                    callTypeString = "Rejected";
                    imageCell = new PdfPCell(rejectedCallImage, false);
                }
                else {
                    imageCell = new PdfPCell();
                }
                table1.addCell(callTypeString);
                imageCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                imageCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table1.addCell(imageCell);
            }
            document.add(table1);
            document.add(Chunk.NEWLINE);
        } catch (Exception e) {
            processSuccess = false;
            System.out.println(e.getMessage());
        }
    }

    /**
     * With a connection found at startup a plain Toast is shown; otherwise a long Snackbar with
     * white text on a red background for errors or the selection colour for other messages.
     */
    private void showSnackBar(String message, boolean error) {
        if (internetConnection) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setPadding(0, 0, 0, 0);
            // snackbar_text is the support library's id for the Snackbar's message view, so only
            // the text view gets the colour, not the whole bar.
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(android.graphics.Color.WHITE);
            if (error) {
                textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bpDarker_red));
            } else {
                textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.buttonSelection));
            }
            snackbar.show();
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED; no networks or an exception give
     * false.
     */
    private Boolean checkInternetConnection() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Creates a new interstitial on every call and shows it only once the request has loaded.
     */
    private void showFullScreenAdd() {
        mInterstitialAd = new InterstitialAd(Specific_Contact_PDF.this);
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
        // Shown only when loaded, so a call before loading completes does nothing.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Runs data collection and PDF writing off the UI thread, then restores the UI on the main
     * thread.
     */
    private class SpecificCallLogGenerator extends AsyncTask<Void, Void, Void> {
        private Context mContext;

        public SpecificCallLogGenerator(Context context) {
            mContext = context;
        }

        /**
         * Data is collected before the folder is made. When the folder is null no PDF is written
         * and the run counts as failed, but onPostExecute still runs.
         */
        protected Void doInBackground(Void... params) {
            // doInBackground is off the UI thread, so the label change is posted.
            runOnUiThread(new Runnable() {
                public void run() {
                    generatePDFButton.setText(getString(R.string.collecting_data));
                }
            });
            // Data is read first, so a failed query still lets the PDF be written from the rows
            // collected.
            getCallLogData();
            String folderPath = createPdf_Folder();
            if (folderPath != null) {
                try {
                    createPdfFile(folderPath);
                } catch (Exception e) {
                    processSuccess = false;
                    System.out.print("exception");
                }
            } else {
                processSuccess = false;
            }
            System.out.print("");
            return null;
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Resets the button, the processing flag and the email checkbox so another run can start,
         * tells a successful run, and dismisses the progress dialog if one is shown.
         */
        protected void onPostExecute(Void result) {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
            // once.
            runOnUiThread(new Runnable() {
                public void run() {
                    generatePDFButton.setBackgroundResource(R.drawable.round_shape_default_pdf);
                    generatePDFButton.setText(R.string.generate);
                    generatePDFButton.setClickable(true);
                    isProcessing = false;
                    sendEmail.setClickable(true);
                    if (processSuccess) {
                        showSnackBar(getString(R.string.created_success), false);
                    }
                    // pDialog is null when creating it failed, so it is dismissed only when
                    // present.
                    if (pDialog != null) {
                        pDialog.dismiss();
                        pDialog = null;
                    }
                }
            });
        }
    }
}
