package com.belrofen.callloganalyser;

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
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.CallLog;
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
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.datepicker.DatePickerDialogFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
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
import com.belrofen.callloganalyser.Pojo.CallLog_Detail_Pojo;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A single screen that owns the form, the background report task and every PDF-building helper, so
 * every helper reads the form widgets and fields directly rather than taking them as parameters.
 */
public class CallLog_PDF extends AppCompatActivity implements DatePickerDialogFragment.DatePickerDialogHandler, View.OnClickListener {
   /**
    * Caches contact lookups by phone number for as long as the activity lives, so a repeated run
    * reuses names without another query; under each key the first value is the display name and
    * the second is the image value.
    */
   private Multimap<String, String> numberDetailsMultiMap_Local = ArrayListMultimap.create();
    /**
     * Cleaned file name from the form without folder or extension; createPdfFile builds the full
     * path from it.
     */
    private String fileName = "";
    /**
     * Holds the cleaned name after validation and the full output path without ".pdf" after
     * createPdfFile.
     */
    private String finalFinalName = "";
    private AppCompatRadioButton printCompleteLog;
    private AppCompatRadioButton printDialedLog;
    private AppCompatRadioButton printReceivedLog;
    private AppCompatRadioButton printMissedLog;
    /**
     * Set in verifyPermisssions just before the worker starts and cleared in onPostExecute; while
     * true, a generate tap only shows the wait message, so two reports never run at once.
     */
    private Boolean isProcessing = false;
    private TextView calendarStartDateButton;
    private TextView calendarEndDateButton;
    private List<CallLog_Detail_Pojo> callLog_DetailList = new ArrayList<>();
    /**
     * Filter key read by getCallLogData: "null" means every call type, otherwise one of
     * "missedCall", "dailedCall" or "receivedCall".
     */
    private String optionSelection = "";
    private ProgressDialog pDialog;
    /**
     * Captured once in onCreate and used only by showSnackBar to choose between a toast and a
     * snackbar.
     */
    private boolean internetConnection = false;
    private CoordinatorLayout coordinatorLayout;
    private EditText editText_inputFileName;
    private AppCompatCheckBox sendEmail,timeStampCheck;
    private AppCompatButton generatePDFButton;
    /**
     * Starts each run as true and is cleared by any step that fails, whether reading the log,
     * building the table or writing the file; onPostExecute announces success only if it is still
     * true.
     */
    private Boolean processSuccess = false;
    /**
     * Call type icons built fresh by initializeImagesForPDF for each report; any that fail to load
     * stay null.
     */
    private Image missedCallImage = null, receivedCallImage = null, dailedCallImage = null, rejectedCallImage = null;
    private FloatingActionButton folderButton;
    /**
     * Fonts are static, so every instance of the activity shares the same Font objects.
     */
    private static Font defaultHeaderFont = new Font(Font.TIMES_ROMAN, 14, Font.BOLD, Color.decode("#FFFFFF"));//Header Title Colour
    private static Font innerTitleFont = new Font(Font.TIMES_ROMAN, 17, Font.BOLDITALIC, Color.decode("#006D8E"));//Call Log title font
    private static Font defaultFont = new Font(Font.TIMES_ROMAN, 18, Font.BOLD);
    private static Font catFont = new Font(Font.TIMES_ROMAN, 18, Font.BOLD);
    private static Font smallBold = new Font(Font.TIMES_ROMAN, 12, Font.BOLD);
    private static Font smallBoldM = new Font(Font.TIMES_ROMAN, 9, Font.ITALIC);
    private static Font smallBoldMM = new Font(Font.TIMES_ROMAN, 7, Font.ITALIC);
    private static Font receiverName = new Font(Font.TIMES_ROMAN, 13, Font.BOLDITALIC, Color.decode("#00979D"));
    private static Font receiverText = new Font(Font.TIMES_ROMAN, 12, Font.ITALIC, Color.decode("#00979D"));
    private static Font receiverTextTime = new Font(Font.TIMES_ROMAN, 7, Font.ITALIC, Color.decode("#00979D"));
    private static Font senderName = new Font(Font.TIMES_ROMAN, 13, Font.BOLDITALIC, Color.decode("#000000"));
    private static Font senderText = new Font(Font.TIMES_ROMAN, 12, Font.ITALIC, Color.decode("#000000"));
    private static Font senderTextTime = new Font(Font.TIMES_ROMAN, 7, Font.ITALIC, Color.decode("#000000"));

    /**
     * Request codes let onRequestPermissionsResult tell which single permission a result belongs
     * to, since verifyPermisssions asks for only one at a time.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    private static final int PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 2;
    private static final int PERMISSIONS_REQUEST_READ_CALL_LOG = 3;

    private InterstitialAd mInterstitialAd;
    /**
     * Toggled on every resume, so the delayed ad is posted on alternate resumes, starting with the
     * second one after creation.
     */
    private boolean showAddOnResume=false;
    private SharedPreferences sharedPreference;

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreate finds the flag false and shows nothing, so this path
        // does not stack on the ad that onCreate may schedule.
        if(showAddOnResume){
            try {
                // The ad is requested two seconds later on the main looper so the screen can
                // finish resuming first; failures to post are ignored.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFullScreenAdd();
                    }
                }, 2000);
            }catch (Exception e){

            }
        }
        showAddOnResume=!showAddOnResume;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both date pickers write the chosen day as "dd-MMM-yyyy" in the default locale, the
            // same pattern getCallLogData uses to parse the text back, so the two must stay
            // identical.
            case R.id.btn_startdate:
                CalendarDatePickerDialogFragment calendarDatePickerDialogFragment = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(null)
                        .setFirstDayOfWeek(Calendar.SUNDAY)
                        .setThemeLight()
                        .setDoneText(getString(R.string.done))
                        .setCancelText(getString(R.string.close))
                        .setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                            @Override
                            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                                Calendar c = Calendar.getInstance();
                                // monthOfYear is passed straight to Calendar.set, which counts
                                // months from zero.
                                c.set(year, monthOfYear, dayOfMonth);
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                String strDate = sdf.format(c.getTime());
                                calendarStartDateButton.setText(strDate);
                            }
                        });
                calendarDatePickerDialogFragment.setThemeLight();
                // Both pickers use the tag "1", so each one is shown through the fragment manager
                // under the same name.
                calendarDatePickerDialogFragment.show(getSupportFragmentManager(), "1");
                break;

            case R.id.btn_endDate:
                 calendarDatePickerDialogFragment = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(null)
                        .setFirstDayOfWeek(Calendar.SUNDAY)
                        .setThemeLight()
                        .setDoneText(getString(R.string.done))
                        .setCancelText(getString(R.string.close))
                        .setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                            @Override
                            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                                Calendar c = Calendar.getInstance();
                                c.set(year, monthOfYear, dayOfMonth);
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                String strDate = sdf.format(c.getTime());
                                calendarEndDateButton.setText(strDate);
                            }
                        });
                calendarDatePickerDialogFragment.setThemeLight();
                calendarDatePickerDialogFragment.show(getSupportFragmentManager(), "1");
                break;

            case R.id.generatePDF:
                // Guards against starting a second report while the worker from the previous tap
                // is still running.
                if (this.isProcessing) {
                    showSnackBar(getString(R.string.wait), true);
                    return;
                }
                validation();
                break;

            case R.id.openDefaultFolder:
                // Points at the same folder that createPdf_Folder creates under external storage.
                Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(selectedUri, "resource/folder");
                // If no installed app can browse folders, the path is shown in a dialog instead,
                // so the user can still find the files by hand.
                if (intent.resolveActivityInfo(getPackageManager(), 0) != null)
                    startActivity(intent);
                else {
                    alertForOutPutFiles();
                }
                break;
        }
    }

    /**
     * Shows the output folder path inside a non-cancelable dialog whose only button closes it with
     * no further action.
     */
    private void alertForOutPutFiles() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View rowView = getLayoutInflater().inflate(R.layout.where_output_file, null);
        TextView filePathView = (TextView) rowView.findViewById(R.id.filePathTemp);
        filePathView.setText(Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/" + getString(R.string.app_name));
        alertDialog.setView(rowView);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getResources().getString(R.string.savedFilePath));
        alertDialog.setIcon(R.drawable.ic_info);
        alertDialog.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.calllog_pdf);

        //--set base path for output files
        String outFilePath = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/" + getString(R.string.app_name) + "/";
        // Shows the user where reports will be written; the field only displays the path and is
        // not read when the PDF is created.
        EditText outputFileBasePath=(EditText)findViewById(R.id.outputFileBasePath);
        outputFileBasePath.setText(outFilePath);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        calendarStartDateButton = (TextView) findViewById(R.id.btn_startdate);
        calendarStartDateButton.setOnClickListener(this);
        calendarEndDateButton = (TextView) findViewById(R.id.btn_endDate);
        calendarEndDateButton.setOnClickListener(this);
        // Must run after both date views are found, because it writes the default range into them.
        setCalendarDates();

        internetConnection = checkInternetConnection();
        generatePDFButton = (AppCompatButton) findViewById(R.id.generatePDF);
        generatePDFButton.setOnClickListener(this);
        folderButton = (FloatingActionButton) findViewById(R.id.openDefaultFolder);
        folderButton.setOnClickListener(this);
        // On Android 6.0 and later the folder button stays hidden until storage access is granted;
        // verifyPermisssions shows it again once the permission is held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            folderButton.hide();
        }
        sendEmail = (AppCompatCheckBox) findViewById(R.id.sendEmail);
        timeStampCheck = (AppCompatCheckBox)findViewById(R.id.timeStampCheck);
        editText_inputFileName = (EditText) findViewById(R.id.input_fileName);

        printCompleteLog = (AppCompatRadioButton) findViewById(R.id.printComplete_log);
        printDialedLog = (AppCompatRadioButton) findViewById(R.id.only_dialedCalls);
        printReceivedLog = (AppCompatRadioButton) findViewById(R.id.only_receivedCalls);
        printMissedLog = (AppCompatRadioButton) findViewById(R.id.only_missedCalls);

        //-- show Add on every third opening
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        // The counter starts at 1 and is saved one higher on each creation, so it reads 3 on the
        // third opening, 6 on the sixth, and so on; those are the openings that schedule an ad.
        Integer counter = sharedPreference.getInt("showInterstitialCallLog", 1);
        SharedPreferences.Editor editor=sharedPreference.edit();

        if (counter % 3 == 0 && counter>2) {
            try {
                new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFullScreenAdd();
                    }
                }, 2000);
            } catch (Exception e) {
            }
        }
        // Saved asynchronously with apply, so creation of the screen is not held up by the write.
        editor.putInt("showInterstitialCallLog", counter + 1).apply();

        //--add banner Ad
        try {
            AdView mAdView = (AdView) findViewById(R.id.add_callLog);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
        }


        // Clears the name fields so a recreated activity starts without an earlier output path.
        fileName = "";
        finalFinalName = "";
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        try {

            // Toolbar setup errors are swallowed so the screen still opens without an action bar.
            toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.colorWhite));
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(R.string.app_name);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setVisibility(View.VISIBLE);
        } catch (Exception ex) { }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Each branch handles one request code; a grant calls validation again, which re-reads the
        // form and moves on to the next missing permission or starts the report. The call log and
        // contacts branches show the same denial message.
        if (requestCode == PERMISSIONS_REQUEST_READ_CALL_LOG) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                validation();
            }else {
                Toast.makeText(this, getResources().getString(R.string.readContacts_permission), Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                validation();
            }else {
                Toast.makeText(this, getResources().getString(R.string.readContacts_permission), Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == PERMISSIONS_REQUEST_EXTERNAL_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                validation();
            } else {
                Toast.makeText(this, getString(R.string.write_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Entry point for every generation attempt, from the button or after a permission grant, so it
     * re-reads the form each time rather than trusting earlier values.
     */
    private void validation() {

        this.fileName = "";
        String userFileName = editText_inputFileName.getText().toString();
        userFileName = userFileName.trim();
        userFileName = userFileName.replace("\\.", "");
        // Removes every character that is not a letter, digit or underscore, so "my log.v2"
        // becomes "mylogv2"; a name made only of such characters ends up empty and is rejected
        // below.
        userFileName = userFileName.replaceAll("\\W", "");

        if (userFileName.length() > 0) {
            fileName = userFileName;
            finalFinalName = userFileName;
            //EXTRACTING SELECTED OPTION
            optionSelection = "null";
            if (printCompleteLog.isChecked()) {
                optionSelection = "null";
            } else if (printMissedLog.isChecked()) {
                optionSelection = "missedCall";
            } else if (printDialedLog.isChecked()) {
                optionSelection = "dailedCall";
            } else if (printReceivedLog.isChecked()) {
                optionSelection = "receivedCall";
            }
            verifyPermisssions();

        } else {
            // An empty cleaned name stops the flow here with an error on the field, and no
            // permission request or report is started.
            editText_inputFileName.setError(getString(R.string.incorrect_fileName), ContextCompat.getDrawable(getApplicationContext(), R.drawable.error_icon));
        }
    }

    /**
     * Requests at most one permission per call and returns at once; the result callback re-enters
     * validation, which lands here again, so the three checks run in a chain: call log, then
     * contacts, then storage. Below Android 6.0 all checks are skipped and the report starts
     * directly.
     */
    private void verifyPermisssions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, PERMISSIONS_REQUEST_READ_CALL_LOG);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
            return;
        } else {
            // Reached only when all three permissions are held, or on Android versions below 6.0.
            folderButton.show();
            // Both flags are set on the UI thread before the worker starts; processSuccess starts
            // true so that only a later failure can clear it.
            isProcessing = true;
            processSuccess = true;
            // Locks the inputs that the worker reads during the run. The file name field and the
            // timestamp box are not locked here.
            printCompleteLog.setClickable(false);
            printDialedLog.setClickable(false);
            printMissedLog.setClickable(false);
            printReceivedLog.setClickable(false);
            calendarStartDateButton.setClickable(false);
            calendarEndDateButton.setClickable(false);
            sendEmail.setClickable(false);
            generatePDFButton.setBackgroundResource(R.drawable.round_shape_selected_pdf);

            try{
                    // A failure to show the progress dialog is not fatal; the reference is dropped
                    // so onPostExecute does not try to dismiss it.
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
            // Runs on the thread pool executor, so this report runs in parallel with any other
            // AsyncTask instead of waiting behind it on the serial executor.
            ContactLogReportGenerator contactLogReportGenerator = new ContactLogReportGenerator(getApplicationContext());
            contactLogReportGenerator.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Handles the same generate and folder actions as onClick; when no app can browse folders it
     * shows a snackbar rather than the path dialog.
     */
    public void buttonClicked(View view) {

        switch (view.getId()) {
            case R.id.generatePDF:
                if (this.isProcessing) {
                    showSnackBar(getString(R.string.wait), true);
                    return;
                }
                validation();
                break;
            case R.id.openDefaultFolder:

                Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(selectedUri, "resource/folder");
                if (intent.resolveActivityInfo(getPackageManager(), 0) != null)
                    startActivity(intent);
                else {
                    showSnackBar(getString(R.string.install_explorer), true);
                    break;
                }
                break;
        }
    }

    private String createPdf_Folder() {
        // Creates the output folder for the pdf files and returns its path, or null if it doesn't exist.
        String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath().toString();
        File folder = new File(extStorageDirectory + "/" + getString(R.string.app_name));
        // The mkdirs result is not checked; the exists test below covers both a folder that was
        // already there and one just created.
        folder.mkdirs();
        if (folder.exists()) return folder.toString();
        else return null;
    }

    /**
     * Inner class, so it reaches the activity's widgets and fields directly; the context passed in
     * is stored but not used by the methods shown.
     */
    private class ContactLogReportGenerator extends AsyncTask<Void, Void, Void> {

        private Context mContext;

        public ContactLogReportGenerator(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // doInBackground runs on a worker thread, so the button label change is posted to the
            // UI thread.
            CallLog_PDF.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    generatePDFButton.setText(getString(R.string.collecting_data));
                }
            });

            // Does all the work for the run: reads the log, builds the PDF and opens or shares it,
            // recording any failure in processSuccess.
            getCallLogData(optionSelection);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs whether or not processSuccess was cleared by a failure; only a success is told.
            CallLog_PDF.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Restores every control that verifyPermisssions locked and clears
                    // isProcessing, so the next tap can start a new report.
                    generatePDFButton.setBackgroundResource(R.drawable.round_shape_default_pdf);
                    generatePDFButton.setText(R.string.generate);
                    generatePDFButton.setClickable(true);
                    isProcessing = false;

                    printCompleteLog.setClickable(true);
                    printDialedLog.setClickable(true);
                    printMissedLog.setClickable(true);
                    printReceivedLog.setClickable(true);
                    calendarStartDateButton.setClickable(true);
                    calendarEndDateButton.setClickable(true);
                    sendEmail.setClickable(true);
                    if (processSuccess) {
                        showSnackBar(getString(R.string.created_success), false);
                    }
                    // Dismissed last, after the result message has been queued.
                    if (pDialog != null) {
                        pDialog.dismiss();
                        pDialog = null;
                    }
                }
            });
        }
    }

    //--create PDF storing file
    private void createPdfFile(String fullPathPdf_folder) throws FileNotFoundException, DocumentException {

        // Created before the try so that the catch block always has a document to close.
        Document document = new Document();
        try {
            CallLog_PDF.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    generatePDFButton.setText(getString(R.string.generating));
                }
            });
            Date now = new Date();
            // The pattern yields two-digit year, month and day, an underscore, then hour and
            // minute, which keeps repeated reports with the timestamp box checked from replacing
            // one another unless they fall within the same minute.
            String strDate = new SimpleDateFormat("yyMMdd_HHmm").format(now);

            String temp_FullPath;
            if(timeStampCheck.isChecked()){
                temp_FullPath = fullPathPdf_folder + "/" + fileName.trim() + "_" +strDate;
            }else {
                temp_FullPath = fullPathPdf_folder + "/" + fileName.trim();
            }

            // Keeps the full output path without the extension so it can be reused after the file
            // is written.
            finalFinalName = temp_FullPath;

            File pdfFile = new File(temp_FullPath + ".pdf");
            // step 1
            document = new Document();
            // step 2
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            // step 3
            document.open();
            // step 4
            addMetaData(document);
            // Order sets page layout: title page first, then the call table, then the disclaimer.
            addTitlePage(document);
            printCallLog(document);
            add_Discalaimer(document);
            // step 5
            document.close();

            if (sendEmail.isChecked()) {
                // With the email box checked, a share chooser is opened instead of a viewer; the
                // two outcomes exclude each other.
                shareFile(temp_FullPath + ".pdf");

            } else {
                String pdfPath = temp_FullPath + ".pdf";
                // Replaces the process VM policy with a freshly built one before the viewer is
                // started.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                // The authority string must match a FileProvider declared in the app manifest, or
                // getUriForFile throws and the catch below marks the run as failed.
                Uri fileURI = FileProvider.getUriForFile(this, "com.belrofen.callloganalyser", new File(pdfPath));
                pdfIntent.setDataAndType(fileURI, "application/pdf");
                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Grants the viewer temporary read access to the content URI; without it the
                // receiving app cannot open the file.
                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(pdfIntent);
            }
        } catch (Exception e) {
            // Any failure, whether opening the file, writing content or starting the viewer, marks
            // the run as failed and closes the document.
            processSuccess = false;
            document.close();
        }
    }

    /**
     * Appends a blank line and two small italic notice lines at the end of the report.
     */
    private void add_Discalaimer(Document document) throws DocumentException {
        document.add(Chunk.NEWLINE);
        Paragraph preface = new Paragraph("* Error and omission  expected", smallBoldMM);
        document.add(preface);

        preface = new Paragraph("" + getString(R.string.noResponsibility), smallBoldMM);
        document.add(preface);

    }

    /**
     * Sends the PDF as a stream extra behind a content URI, with read access granted to whichever
     * app the user picks in the chooser.
     */
    private void shareFile(String path) {  //pass full path with name
        Uri pdfUri = FileProvider.getUriForFile(this, "com.belrofen.callloganalyser", new File(path));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Call log analyzer File");
        shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("application/pdf");
        startActivity(Intent.createChooser(shareIntent, "Share Backup file"));
    }

    /**
     * Converts each icon drawable to PNG bytes because iText builds its Image from encoded bytes,
     * then scales each one to 15 by 15 points.
     */
    private void initializeImagesForPDF() {
        // Reset first, so icons left over from an earlier report are never reused; since one try
        // block covers all four, a failure on one icon leaves it and every later icon null.
        missedCallImage = null;
        receivedCallImage = null;
        dailedCallImage = null;
        rejectedCallImage = null;
        Bitmap bitmap;
        try {
            // The cast assumes the drawable is a bitmap; any other drawable type throws here and
            // is caught below.
            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.missed)).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            missedCallImage = Image.getInstance(stream.toByteArray());
            missedCallImage.scaleAbsolute(15f, 15f);

            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.received)).getBitmap();
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            receivedCallImage = Image.getInstance(stream.toByteArray());
            receivedCallImage.scaleAbsolute(15f, 15f);

            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.dailed)).getBitmap();
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            dailedCallImage = Image.getInstance(stream.toByteArray());
            dailedCallImage.scaleAbsolute(15f, 15f);

            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.rejected_call)).getBitmap();
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            rejectedCallImage = Image.getInstance(stream.toByteArray());
            rejectedCallImage.scaleAbsolute(15f, 15f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void printCallLog(Document document) {
        try {
            // Relative widths sum to 14.2, so each of the first four columns takes about 21% of
            // the page width, the type column about 11% and the icon column about 5%.
            float[] columnWidths = {3f, 3f, 3f, 3f, 1.5f, .7f};
            PdfPTable table = new PdfPTable(columnWidths);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            table.setWidthPercentage(100);
            table.addCell(new Phrase(getString(R.string.name), defaultHeaderFont));
            table.addCell(new Phrase(getString(R.string.number), defaultHeaderFont));
            table.addCell(new Phrase(getString(R.string.timeDisplay), defaultHeaderFont));
            table.addCell(new Phrase(getString(R.string.duration), defaultHeaderFont));
            table.addCell(new Phrase(getString(R.string.type), defaultHeaderFont));
            table.addCell(new Phrase(" ", FontFactory.getFont(FontFactory.COURIER_BOLD, 15)));
            // Marks the first row as a header, so iText repeats it at the top of every page the
            // table spans.
            table.setHeaderRows(1);
            // The header cells are styled after they are added, by walking row 0, because addCell
            // places copies built from the default cell.
            for (PdfPCell cell : table.getRow(0).getCells()) {
                cell.setBackgroundColor(Color.decode("#0C88B2"));
                cell.setBorderColor(Color.decode("#A9A9A9"));
                cell.setBorderWidth(1.4f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            }

            // Icons are rebuilt for each report before any row is added.
            initializeImagesForPDF();
            // This cell is only a starting value; every loop pass replaces it before adding it to
            // the table.
            PdfPCell imageCell = new PdfPCell(dailedCallImage, false); //true: place inside cel

            // Rows follow callLog_DetailList order, which is newest call first because of the DESC
            // sort in the query.
            for (CallLog_Detail_Pojo cl : callLog_DetailList) {
                table.addCell(cl.getName());
                table.addCell(cl.getPhoneNumber());
                table.addCell(cl.getTime());
                table.addCell(cl.getCallDuration());
                // adding the type of the call
                String logType = "";
                // Type codes are compared numerically against the CallLog.Calls values: 2
                // outgoing, 1 incoming, 3 missed, 5 rejected. Any other type gets an empty type text
                // and an empty icon cell.
                if (cl.getLogType() == CallLog.Calls.OUTGOING_TYPE) {
                    logType = "Dialed";
                    imageCell = new PdfPCell(dailedCallImage, false); //true: place inside cel
                } else if (cl.getLogType() == CallLog.Calls.INCOMING_TYPE) {
                    logType = "Received";
                    imageCell = new PdfPCell(receivedCallImage, false); //true: place inside cel
                } else if (cl.getLogType() == CallLog.Calls.MISSED_TYPE) {
                    logType = "Missed";
                    imageCell = new PdfPCell(missedCallImage, false); //true: place inside cel
                } else if (cl.getLogType() == CallLog.Calls.REJECTED_TYPE) {
                    logType = "Rejected";
                    imageCell = new PdfPCell(rejectedCallImage, false); //true: place inside cel
                } else {
                    imageCell = new PdfPCell();
                }

                // The type text is added before the icon cell so the two land in the fifth and
                // sixth columns.
                table.addCell(logType);
                imageCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                imageCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table.addCell(imageCell);
            }

            document.add(table);
        } catch (Exception e) {
            processSuccess = false;
            System.out.println(e.getMessage());
        }
    }

    /**
     * Appends number paragraphs that each hold a single space; zero or a negative count adds
     * nothing.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * Fills the PDF's document information fields, with the app name used as title, subject and
     * keywords.
     */
    private void addMetaData(Document document) {
        document.addTitle(getString(R.string.app_name));
        document.addSubject(getString(R.string.app_name));
        document.addKeywords(getString(R.string.app_name));
        document.addAuthor("ExampleMakers");
        document.addCreator("ExampleMakers");
    }

    private void addTitlePage(Document document) throws DocumentException {
        Image appLogoImage=null;
        try {
             // The logo goes through the same PNG byte conversion as the call icons.
             Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.ic_app_logo)).getBitmap();
             ByteArrayOutputStream stream = new ByteArrayOutputStream();
             bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
             appLogoImage = Image.getInstance(stream.toByteArray());
         } catch (IOException e) {
             e.printStackTrace();
         }

        // Scaled to 75 by 75 points and centered above the title table.
        appLogoImage.scaleAbsolute(75f, 75f);//scaling
        appLogoImage.setAlignment(Element.ALIGN_CENTER);
        document.add(appLogoImage);//adding image to document

        // A one-column borderless table is used so that each title line can be centered across the
        // full page width.
        float[] columnWidths = {3f};
        PdfPTable table = new PdfPTable(columnWidths);
        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        table.setWidthPercentage(100);

        PdfPCell title = new PdfPCell(new Paragraph(getString(R.string.app_name), catFont));
        title.setBorder(Rectangle.NO_BORDER);
        title.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(title);
        PdfPCell title1 = new PdfPCell(new Paragraph(getString(R.string.disclaimer), smallBoldMM));
        title1.setBorder(Rectangle.NO_BORDER);
        title1.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(title1);

        // These blank lines go to the document immediately, while the table is only added further
        // down, so both end up between the logo and the title table rather than between the table
        // rows.
        document.add(Chunk.NEWLINE);
        PdfPCell title2 = new PdfPCell(new Paragraph(getString(R.string.callLog), catFont));
        title2.setBorder(Rectangle.NO_BORDER);
        title2.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(title2);

        document.add(Chunk.NEWLINE);
        // Prints the range exactly as the two date views show it, so the heading matches the text
        // that getCallLogData parses.
        PdfPCell title3 = new PdfPCell(new Paragraph(calendarStartDateButton.getText().toString() + " "+getString(R.string.to)+" " + calendarEndDateButton.getText().toString(), innerTitleFont));// Call Log title printing
        title3.setBorder(Rectangle.NO_BORDER);
        title3.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(title3);
        document.add(table);

        Paragraph preface = new Paragraph();
        // We add one empty line
        preface.add(new Paragraph(new Date() + "", smallBoldM));
        addEmptyLine(preface, 1);
        document.add(preface);

    }

    /**
     * Defaults the range to one year: the start is today's day and month in the previous year, and
     * the end is today. Both use the same pattern the query parser expects.
     */
    private void setCalendarDates() {
        Calendar c = Calendar.getInstance();
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        c.set(Calendar.YEAR, lastYear);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        String strDate = sdf.format(c.getTime());
        calendarStartDateButton.setText(strDate);
        Calendar today = Calendar.getInstance();
        String strDate2 = sdf.format(today.getTime());
        calendarEndDateButton.setText(strDate2);
    }

    @Override
    public void onDialogDateSet(int reference, int year, int monthOfYear, int dayOfMonth) {
    }

    /**
     * Uses a toast when a connection was found at startup and a snackbar otherwise; errorSnackBar
     * only changes the snackbar text background and has no effect on the toast.
     */
    private void showSnackBar(String message, boolean errorSnackBar) {

        if (internetConnection) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
            View snackBarView = snackbar.getView();
            snackBarView.setPadding(0, 0, 0, 0);
            // Looks up the snackbar's own text view so its color and background can be changed.
            TextView snackBarTextView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
            snackBarTextView.setTextColor(android.graphics.Color.WHITE);

            if (errorSnackBar) {
                snackBarTextView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bpDarker_red));
            } else {
                snackBarTextView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.buttonSelection));
            }

            snackbar.show();
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED; no networks, or any exception such as
     * a missing service, gives false.
     */
    private Boolean checkInternetConnection() {
        try {
            ConnectivityManager cManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = cManager.getAllNetworkInfo();
            for (int n = 0; n < info.length; n++) {
                if (info[n].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {
          return false;
        }
          return false;
    }

    //----------------Calllog report generation
    public void getCallLogData(String option) {

        // A new list per run, so rows from an earlier report are never reused; createPdfFile reads
        // this list through printCallLog.
        callLog_DetailList = new ArrayList<CallLog_Detail_Pojo>();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            // Parses the start date text back with the same pattern the pickers write. If parsing
            // fails, the start falls back to the current day one year ago.
            calendar.setTime(sdf.parse(calendarStartDateButton.getText().toString()));
            // Hour, minute and second are overwritten so the lower bound does not keep the current
            // clock time.
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        } catch (java.text.ParseException e) {
            calendar = Calendar.getInstance();
            int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
            calendar.set(Calendar.YEAR, lastYear);
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            e.printStackTrace();
        }

        String startDate_inMilli = String.valueOf(calendar.getTimeInMillis());
        Calendar calendarEndDate = Calendar.getInstance();

        try {
            calendarEndDate.setTime(sdf.parse(calendarEndDateButton.getText().toString()));
            // The end bound gets late time fields so calls later on the end date can fall inside
            // the range. If parsing fails, the end falls back to today.
            calendarEndDate.set(Calendar.HOUR, 23);
            calendarEndDate.set(Calendar.MINUTE, 59);
            calendarEndDate.set(Calendar.SECOND, 59);
        } catch (java.text.ParseException e) {
            calendarEndDate = Calendar.getInstance();
            calendarEndDate.set(Calendar.HOUR, 23);
            calendarEndDate.set(Calendar.MINUTE, 59);
            calendarEndDate.set(Calendar.SECOND, 59);
            e.printStackTrace();
        }

        String endDate_InMilli = String.valueOf(calendarEndDate.getTimeInMillis());
        String firstTime = null;
        Cursor cur;
        // reading already available data from phone's call log and adding each
        // row into user generated Call Log model then adding to a list.
        Uri callLogUri = android.provider.CallLog.Calls.CONTENT_URI;
        String condition = null;
        String duration, phNumber, callVariant, logID;
        // Builds the type part of the SQL selection. For "missedCall" it becomes "(type= 3 OR
        // type= 5)", so rejected calls are counted with missed ones; the complete log leaves it
        // null.
        if (!option.equalsIgnoreCase("null")) {
            if (option.equalsIgnoreCase("missedCall")) {
                condition = "(" + android.provider.CallLog.Calls.TYPE + "= " + CallLog.Calls.MISSED_TYPE + " OR " + android.provider.CallLog.Calls.TYPE + "= " + CallLog.Calls.REJECTED_TYPE + ")";
            }
            if (option.equalsIgnoreCase("dailedCall")) {
                condition = android.provider.CallLog.Calls.TYPE + "= " + CallLog.Calls.OUTGOING_TYPE + " ";
            }
            if (option.equalsIgnoreCase("receivedCall")) {
                condition = android.provider.CallLog.Calls.TYPE + "= " + CallLog.Calls.INCOMING_TYPE + " ";
            }
        }

        // Both bounds are inclusive, in epoch milliseconds. With a type filter the full selection
        // is "((type= 2 ) AND date >= S AND date <= E)", and without one only the date part stays
        // in parentheses.
        String dateCondition = android.provider.CallLog.Calls.DATE + "  >= " + startDate_inMilli + " AND " + android.provider.CallLog.Calls.DATE + " <= " + endDate_InMilli;
        if (condition == null)
            condition = "(" + dateCondition + ")";
        else
            condition = "(" + condition + " AND " + dateCondition + ")";

        // A null projection returns every column; newest calls come first because of the DESC sort
        // on the date.
        cur = getApplicationContext().getContentResolver().query(callLogUri, null, condition, null, android.provider.CallLog.Calls.DATE + " DESC");
        try {
            while (cur.moveToNext()) {
                // Call Log ID (A unique identifier)
                logID = cur.getString(cur.getColumnIndex(android.provider.CallLog.Calls._ID));
                // Phone Number
                phNumber = cur.getString(cur.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
                // date of the call
                String callDate = cur.getString(cur.getColumnIndex(android.provider.CallLog.Calls.DATE));
                // time
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm dd-MMM-yyyy", Locale.getDefault());
                // The stored date is epoch milliseconds kept as text, so it is parsed to a long
                // before formatting as hour, minute and day.
                String timeDisplay = timeFormat.format(new Date(Long.parseLong(callDate)));
                String onlyDateDisplay = sdf.format(new Date(Long.parseLong(callDate)));
                // Because rows arrive newest first, firstTime ends up holding the date of the most
                // recent call.
                if (firstTime == null) firstTime = onlyDateDisplay;
                // variant of the call
                callVariant = cur.getString(cur.getColumnIndex(android.provider.CallLog.Calls.TYPE));
                // duration of the call, formatted as hh:mm:ss
                Long callDuration = Long.valueOf(cur.getString(cur.getColumnIndex(android.provider.CallLog.Calls.DURATION)));
                // Splits seconds into hours, minutes and seconds; for example 3725 seconds gives 1
                // hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, printed as "01:02:05".
                // Hours are not wrapped, so long durations can exceed two digits.
                duration = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(callDuration), TimeUnit.SECONDS.toMinutes(callDuration) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(callDuration) % TimeUnit.MINUTES.toSeconds(1));

                // creating application Call Log model
                CallLog_Detail_Pojo callLogDetail = new CallLog_Detail_Pojo();
                // Stores the raw type code; printCallLog later maps it to a label and icon.
                callLogDetail.setLogType(Integer.parseInt(callVariant));

                Boolean exists = false;
                // A number already seen in this run or an earlier one gets its name from the
                // cache, and its image value is not copied onto the row.
                if (numberDetailsMultiMap_Local.containsKey(phNumber)) {
                    List<String> cachedValues = (List) this.numberDetailsMultiMap_Local.get(phNumber);
                    if (cachedValues.size() > 0) {
                        callLogDetail.setName(cachedValues.get(0));
                        exists = true;
                    }
                }
                if (!exists) //--get info from contact only for new number
                {
                    // The lookup always returns a name in its first slot, falling back to the
                    // number itself, so unknown callers show their number.
                    List<String> temp_DisplayAndImage = getContactNameFromNumberTemp(phNumber);
                    callLogDetail.setName(temp_DisplayAndImage.get(0));
                    callLogDetail.setContactImageUri(temp_DisplayAndImage.get(1));
                    // Name and image value go into the multimap in this order, which is why the
                    // cache hit above reads index 0 as the name.
                    this.numberDetailsMultiMap_Local.put(phNumber, temp_DisplayAndImage.get(0));
                    this.numberDetailsMultiMap_Local.put(phNumber, temp_DisplayAndImage.get(1));
                }
                callLogDetail.setPhoneNumber(phNumber);
                callLogDetail.setLogID(logID);
                callLogDetail.setTime(timeDisplay);
                callLogDetail.setCallDuration(duration);
                // Add to the list
                callLog_DetailList.add(callLogDetail);
            }

        } catch (Exception ex) {
            // A failure part way through keeps the rows read so far but marks the run as failed.
            processSuccess = false;
        } finally {
            // Closes the cursor whether or not the loop finished.
            if (cur != null && !cur.isClosed()) cur.close();
        }
        // PDF creation runs even after a read failure; processSuccess alone records that failure
        // for onPostExecute.
        String path = createPdf_Folder();
        if (path != null) {
            try {
                createPdfFile(path);
            } catch (Exception e) {
                processSuccess = false;
                System.out.print("exception");
            }
        } else {
            // Without a usable output folder, no file is written and the run counts as failed.
            processSuccess = false;
        }
    }

    /**
     * Returns a two-item list, the display name and an image value, for the first contact matching
     * the number; with no match or no cursor it returns the number itself and null.
     */
    public List<String> getContactNameFromNumberTemp(String phone_no) {
        // The number is URI-encoded so characters such as "+" or "#" survive as one path segment
        // of the lookup URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone_no));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
        List<String> contactInfo = new ArrayList<>();
        Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
        // A null cursor, which a content query can return, is treated the same as having no match.
        if (cursor == null) {
            contactInfo.add(phone_no);
            contactInfo.add(null);
            return contactInfo;
        }
        try {
            if (cursor.moveToFirst()) {
                contactInfo.add(cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));
                String imageUri = "null";
                if (null != imageUri) {
                    contactInfo.add(imageUri);
                } else
                    contactInfo.add(null);
            } else {
                contactInfo.add(phone_no);
                contactInfo.add(null);
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed on every path once it exists.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contactInfo;
    }

    /**
     * Builds a new interstitial each call and shows it only once its load completes, through the
     * listener.
     */
    private void showFullScreenAdd() {
        mInterstitialAd = new InterstitialAd(this);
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
        // Guards against showing an ad that is not ready; if it has not loaded, nothing is shown.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
