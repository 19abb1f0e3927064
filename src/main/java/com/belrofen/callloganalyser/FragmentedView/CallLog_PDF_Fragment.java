/*
 * Builds a PDF report of the device call log for a chosen date range and call type, then opens the
 * file or shares it. A tap on generate calls validation, which cleans the file name and records
 * the chosen type in optionSelection. It then calls verifyPermisssions, which asks for the call
 * log, contacts and storage permissions one at a time and re-enters validation from
 * onRequestPermissionsResult until all three are held. With all three held, the UI is locked and
 * ContactLogReportGenerator runs getCallLogData off the main thread, which queries the call log,
 * resolves contact names through a per-fragment cache and calls createPdfFile to write the title
 * page, table and disclaimer. isProcessing and processSuccess are shared between the UI thread and
 * the worker: the first blocks a second run, and the second decides whether onPostExecute shows
 * the success message. Full screen adverts are driven by a counter in shared preferences and by a
 * flag that flips on every resume.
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
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.belrofen.callloganalyser.R;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Implements the date picker handler only as an empty callback; the dates actually come from the
 * calendar dialogs built in onClick, and the view listener covers the generate, folder and date
 * buttons.
 */
public class CallLog_PDF_Fragment extends Fragment implements DatePickerDialogFragment.DatePickerDialogHandler,
        View.OnClickListener {

    // Permission final integers
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult tells the three
     * answers apart by these distinct values.
     */
    private static final int PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 2;
    private static final int PERMISSIONS_REQUEST_READ_CALL_LOG = 3;


    //Declaring UI view's
    private View mView;
    /**
     * Snackbars are anchored to this layout, so showSnackBar needs onCreateView to have run first.
     */
    private CoordinatorLayout coordinatorLayout;
    /**
     * Created when a run starts and dismissed and cleared in onPostExecute; stays null if showing
     * it failed.
     */
    private ProgressDialog pDialog;

    //Declaring global variables
    private String fileName = "";
    /**
     * fileName holds the cleaned name typed by the user; finalFinalName first gets the same value
     * and is then replaced in createPdfFile by the full path without the .pdf extension.
     */
    private String finalFinalName = "";
    /**
     * Set true before the background task starts and false only in onPostExecute, so a tap on
     * generate in between just shows the wait message.
     */
    private Boolean isProcessing = false;
    /**
     * Starts each run as true; any failed step while collecting or writing sets it false, and the
     * success message appears only if it is still true at the end.
     */
    private Boolean processSuccess = false;

    //Declaring id view's
    private TextView calendarEndDateButton, calendarStartDateButton;
    private AppCompatButton generatePDFButton;
    private FloatingActionButton folderButton;
    private AppCompatCheckBox sendEmail, timeStampCheck;
    private AppCompatRadioButton printCompleteLog, printDialedLog, printReceivedLog, printMissedLog;
    private EditText editText_inputFileName;

    // Font for PDF file content/ body
    private static Font defaultHeaderFont = new Font(Font.TIMES_ROMAN, 14, Font.BOLD, Color.decode("#FFFFFF"));
    /**
     * Static fonts shared by every instance; the header font styles the table heading row, and the
     * others style the title, timestamp and disclaimer text.
     */
    private static Font innerTitleFont = new Font(Font.TIMES_ROMAN, 17, Font.BOLDITALIC, Color.decode("#006D8E"));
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

    // callLog_Details
    private Multimap<String, String> numberDetailsMultiMap_Local = ArrayListMultimap.create();
    /**
     * numberDetailsMultiMap_Local maps a phone number to its contact name and then its image
     * string, in that order. It is never cleared, so lookups are reused across runs of the same
     * fragment, while callLog_DetailList is rebuilt on every run by getCallLogData.
     */
    private List<CallLog_Detail_Pojo> callLog_DetailList = new ArrayList<>();
    /**
     * One of "null" (all calls), "missedCall", "dailedCall" or "receivedCall", set in validation
     * and turned into a query filter in getCallLogData.
     */
    private String optionSelection = "";

    // Internet connection info
    private boolean internetConnection = false;

    // Declaring global images variables
    private Image missedCallImage = null;
    /**
     * Icons for the type column, rebuilt by initializeImagesForPDF before each table; any icon
     * that failed to load stays null.
     */
    private Image receivedCallImage = null;
    private Image dailedCallImage = null;
    private Image rejectedCallImage = null;

    // Declaring Interstitial AD's for full screen AD'
    private InterstitialAd mInterstitialAd;

    /**
     * Holds the open counter that onCreateView uses to decide when a full screen advert is posted.
     */
    private SharedPreferences sharedPreference;
    /**
     * Starts false and flips on every resume. The first resume after creation therefore shows
     * nothing, the second posts an interstitial, the third does not, and so on.
     */
    private boolean showAddOnResume = false;

    @Override
    public void onResume() {
        super.onResume();
        if(showAddOnResume){
            try {
                // The advert is posted two seconds later on the main looper rather than shown at
                // once; any exception while scheduling it is ignored.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        showFullScreenAdd();
                    }
                }, 2000);
            }catch (Exception e){
            }
        }
        // Toggled after the check, so the next resume sees the opposite of the value used this
        // time.
        showAddOnResume = !showAddOnResume;
    }

    public static CallLog_PDF_Fragment newInstance() {
        return new CallLog_PDF_Fragment();
    }

    @Override
    public void onClick(final View v) {
        // Dispatches on the view id: each date button opens its own calendar dialog, and the
        // folder button opens the output folder or shows where files are written.
        switch (v.getId()) {
            case R.id.generatePDF:
                // Blocks a second report while the background task is still running.
                if (isProcessing) {
                    showSnackBar(getString(R.string.wait), true);
                    return;
                }
                validation();
                break;
            case R.id.openDefaultFolder:
                // The same folder that createPdf_Folder writes to: a folder named after the app at
                // the external storage root.
                String location = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/";
                Uri selectedUri = Uri.parse(location);
                Intent fileIntent = new Intent(Intent.ACTION_VIEW);
                // Asks for any activity that handles a folder type; when none resolves, a dialog
                // shows the path instead so the user can find the files by hand.
                fileIntent.setDataAndType(selectedUri, "resource/folder");
                if (fileIntent.resolveActivityInfo(getActivity().getPackageManager(), 0) != null) {
                    startActivity(fileIntent);
                } else {
                    alertForOutPutFiles();
                }
                break;
            case R.id.btn_startdate:
                // The builder ends with a second setOnDateSetListener call, and that listener is
                // the one that writes the chosen date into the start button text.
                CalendarDatePickerDialogFragment startDateDialog = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(null)
                        .setFirstDayOfWeek(Calendar.SUNDAY)
                        .setThemeLight()
                        .setDoneText(getString(R.string.done))
                        .setCancelText(getString(R.string.close))
                        .setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                            @Override
                            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                                final Calendar calendar = Calendar.getInstance();
                                calendar.set(year, monthOfYear, dayOfMonth);
                                // Formatted as dd-MMM-yyyy in the default locale so that
                                // getCallLogData can parse the button text back with the same
                                // pattern.
                                final SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                String dateStart = formatter.format(calendar.getTime());
                                calendarStartDateButton.setText(dateStart);
                            }
                        });
                startDateDialog.setThemeLight();
                startDateDialog.show(getActivity().getSupportFragmentManager(), "1");
                break;
            case R.id.btn_endDate:
                CalendarDatePickerDialogFragment endDateDialog = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(null)
                        .setFirstDayOfWeek(Calendar.SUNDAY)
                        .setThemeLight()
                        .setDoneText(getString(R.string.done))
                        .setCancelText(getString(R.string.close))
                        .setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                            @Override
                            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                                final Calendar calendar = Calendar.getInstance();
                                calendar.set(year, monthOfYear, dayOfMonth);
                                // Same pattern as the start date; getCallLogData later reads this
                                // text back and moves it toward the last second of that day.
                                final SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                String dateEnd = formatter.format(calendar.getTime());
                                calendarEndDateButton.setText(dateEnd);
                            }
                        });
                endDateDialog.setThemeLight();
                endDateDialog.show(getActivity().getSupportFragmentManager(), "1");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, wires the buttons and fills in default values. Ad counting and
        // banner loading also happen here, so they occur once per view creation.
        mView = inflater.inflate(R.layout.calllog_pdf, container, false);
        // Shown to the user as the fixed output location; it matches the folder the PDF is written
        // to.
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/" + getString(R.string.app_name) + "/";
        EditText outputFileBasePath = (EditText) mView.findViewById(R.id.outputFileBasePath);
        outputFileBasePath.setText(basePath);
        coordinatorLayout = mView.findViewById(R.id.coordinatorLayout);

        calendarStartDateButton = (TextView) mView.findViewById(R.id.btn_startdate);
        calendarStartDateButton.setOnClickListener(this);

        calendarEndDateButton = (TextView) mView.findViewById(R.id.btn_endDate);
        calendarEndDateButton.setOnClickListener(this);
        // Defaults the range to one year ago through today before the user picks anything.
        setCalendarDates();
        // Checked once per view creation; showSnackBar relies on this stored value, not on a fresh
        // check.
        internetConnection = checkInternetConnection();

        generatePDFButton = (AppCompatButton) mView.findViewById(R.id.generatePDF);
        generatePDFButton.setOnClickListener(this);

        folderButton = (FloatingActionButton) mView.findViewById(R.id.openDefaultFolder);
        folderButton.setOnClickListener(this);

        // On Android 6 and later the folder button starts hidden while storage write permission is
        // not granted; verifyPermisssions shows it again once all permissions are held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                folderButton.hide();
            }
        }

        sendEmail = (AppCompatCheckBox) mView.findViewById(R.id.sendEmail);

        timeStampCheck = (AppCompatCheckBox) mView.findViewById(R.id.timeStampCheck);

        editText_inputFileName = (EditText) mView.findViewById(R.id.input_fileName);

        printCompleteLog = (AppCompatRadioButton) mView.findViewById(R.id.printComplete_log);
        printDialedLog = (AppCompatRadioButton) mView.findViewById(R.id.only_dialedCalls);
        printReceivedLog = (AppCompatRadioButton) mView.findViewById(R.id.only_receivedCalls);
        printMissedLog = (AppCompatRadioButton) mView.findViewById(R.id.only_missedCalls);

        // Count screen openings; a full screen AD is shown on every third one
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Worked example: the stored value defaults to 1, so successive opens read 1, 2, 3, 4 and
        // so on. Only the third, sixth and later multiples of three pass the modulo check and post
        // an ad, and the > 2 check keeps a stored 0 from counting.
        Integer adCountValue = sharedPreference.getInt("showInterstitialCallLogPDF", 1);
        SharedPreferences.Editor editor = sharedPreference.edit();

        if (adCountValue % 3 == 0) {
            if (adCountValue > 2) {
                try{
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            showFullScreenAdd();
                        }
                    }, 2000);
                }catch (Exception e){

                }

            }
        }
        // The pre-increment stores the next count, so the next open reads a value one higher;
        // apply writes it asynchronously.
        editor.putInt("showInterstitialCallLogPDF", ++adCountValue).apply();

        try {
            // Banner loading errors are swallowed so that an ad failure does not stop the screen
            // from appearing.
            AdView mAdView = mView.findViewById(R.id.add_callLog);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }catch (Exception e){

        }

        // Clears names left over from an earlier view of this fragment.
        fileName = "";
        finalFinalName = "";
        getActivity().setTitle(R.string.app_name);
        return mView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Each grant calls validation again, which re-reads the inputs and walks the permission
        // chain from the start. The next permission not yet granted is requested, or the report
        // starts.
        if (requestCode == PERMISSIONS_REQUEST_READ_CALL_LOG) {
            // Received permission result for call log permission.
            // Check if the only required permission has been granted
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // call log permission has been granted, so we continue
                validation();
            } else {
                // call log permission request was denied.
                Toast.makeText(getActivity(), getResources().getString(R.string.readContacts_permission), Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            // Received permission result for contact permission.
            // Check if the only required permission has been granted
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // contact permission has been granted, so we continue
                validation();
            } else {
                // contact permission request was denied.
                Toast.makeText(getActivity(), getResources().getString(R.string.readContacts_permission), Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == PERMISSIONS_REQUEST_EXTERNAL_STORAGE) {
            // Received permission result for write permission.
            // Check if the only required permission has been granted
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage is the last permission asked for, so after this grant validation
                // normally goes straight on to start the report.
                validation();
            } else {
                // write permission request was denied.
                Toast.makeText(getActivity(), getString(R.string.write_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void validation() {
        fileName = "";
        // The name is cleaned before use: \W removes every character that is not a letter, digit
        // or underscore, so "My Log-1.pdf" becomes "MyLog1pdf".
        String tempFile = editText_inputFileName.getText().toString().trim();
        String userFileName = tempFile.replace("\\.", "");
        userFileName = userFileName.replaceAll("\\W", "");
        // A name that is empty after cleaning, such as "--", puts an error on the field and
        // nothing starts.
        if (userFileName.length() > 0) {
            fileName = userFileName;
            finalFinalName = userFileName;
            // Defaults to all calls; the first checked radio button in this order wins, and if
            // none is checked the default stays.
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
            editText_inputFileName.setError(getString(R.string.incorrect_fileName), ContextCompat.getDrawable(getActivity(), R.drawable.error_icon));
        }
    }

    /**
     * Checks the call log permission, then contacts, then storage write. The first one not granted
     * is requested and the method returns, so at most one request is open and the chain resumes
     * only through onRequestPermissionsResult; below Android 6 all checks are skipped.
     */
    private void verifyPermisssions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, PERMISSIONS_REQUEST_READ_CALL_LOG);
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_EXTERNAL_STORAGE
                );
                return;
            }
        }

        // Show folder button
        folderButton.show();

        /* Start background work:
            disable the main UI elements
            and mark the generate button as busy */

        isProcessing = true;
        processSuccess = true;
        // Options are made unclickable so the values read by the worker cannot change mid run;
        // onPostExecute makes them clickable again.
        printCompleteLog.setClickable(false);
        printDialedLog.setClickable(false);
        printMissedLog.setClickable(false);
        printReceivedLog.setClickable(false);
        calendarStartDateButton.setClickable(false);
        calendarEndDateButton.setClickable(false);
        sendEmail.setClickable(false);
        generatePDFButton.setBackgroundResource(R.drawable.round_shape_selected_pdf);
        // An error while showing the spinner is tolerated: the dialog is dropped and the report
        // still runs.
        try {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getResources().getString(R.string.wait));
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        } catch (Exception e) {
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
        }
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        ContactLogReportGenerator contactLogReportGenerator = new ContactLogReportGenerator(getActivity());
        contactLogReportGenerator.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handles the generate and folder ids the same way as onClick, except that with no folder app
     * it shows a snackbar instead of the path dialog.
     */
    public void buttonClicked(View view) {
        switch (view.getId()) {
            case R.id.generatePDF:
                if (isProcessing) {
                    showSnackBar(getString(R.string.wait), true);
                    return;
                }
                validation();
                break;
            case R.id.openDefaultFolder:
                String location = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/";
                Uri selectedUri = Uri.parse(location);
                Intent fileIntent = new Intent(Intent.ACTION_VIEW);
                fileIntent.setDataAndType(selectedUri, "resource/folder");
                if (fileIntent.resolveActivityInfo(getActivity().getPackageManager(), 0) != null) {
                    startActivity(fileIntent);
                } else {
                    // Instruct the user to install a Explorer App
                    showSnackBar(getString(R.string.install_explorer), true);
                }
                break;
        }
    }

    /**
     * mkdirs does nothing when the folder already exists, so the exists check decides the result:
     * the path when the folder is present afterwards, otherwise null, which getCallLogData treats
     * as a failed run.
     */
    private String createPdf_Folder() {
        String pdf_dir = null;
        String filePathTemp = Environment.getExternalStorageDirectory().getAbsolutePath().toString();
        final File dir = new File(filePathTemp + "/" + getString(R.string.app_name));
        dir.mkdirs();
        if (dir.exists()) {
            pdf_dir = dir.toString();
        } else {
            pdf_dir = null;
        }
        return pdf_dir;
    }

    /**
     * Runs on the worker thread. It builds the file name and writes the metadata, title page, call
     * table and disclaimer in that order, then shares or opens the file; any exception inside is
     * caught here, marks the run failed and closes the document.
     */
    private void createPdfFile(String path)
            throws FileNotFoundException,
            DocumentException {

        Document document = new Document();
        try {

            // Button text can only change on the UI thread, hence the post.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    generatePDFButton.setText(getString(R.string.generating));
                }
            });

            //creating Date time formate
            Date date = new Date();
            // The pattern gives a two-digit year, month and day, an underscore, then hour and
            // minute. It is appended only when the timestamp box is ticked; without it, a new
            // report with the same name replaces the old file, because FileOutputStream truncates.
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd_HHmm");
            String timeStamp = formatter.format(date);
            String fileFullName = "";

            // Adding date and time to file name
            if (timeStampCheck.isChecked()) {
                fileFullName = path + "/" + fileName.trim() + "_" + timeStamp;
            } else {
                fileFullName = path + "/" + fileName.trim();
            }

            finalFinalName = fileFullName;
            File file = new File(fileFullName + ".pdf");

            document = new Document();
            // The writer must be attached before open, and close flushes the finished PDF to the
            // file.
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            addMetaData(document);
            addTitlePage(document);
            printCallLog(document);
            add_Discalaimer(document);
            document.close();

            // Opens either the share chooser or a viewer, never both.
            if (sendEmail.isChecked()) {
                shareFile(fileFullName + ".pdf");
            } else {
                String pdfPath = fileFullName + ".pdf";
                // Installs a VM policy built with no settings, replacing whatever policy was
                // active before.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                // The authority string must match a FileProvider declared for the app; otherwise
                // getUriForFile throws, and the catch below marks the run failed.
                Uri pdfUri = FileProvider.getUriForFile(getActivity(), "com.belrofen.callloganalyser", new File(pdfPath));
                pdfIntent.setDataAndType(pdfUri, "application/pdf");
                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(pdfIntent);
            }

        } catch (Exception e) {
            processSuccess = false;
            document.close();
        }
    }

    /**
     * Appended after the table: a blank line, then two small italic lines.
     */
    private void add_Discalaimer(Document document) throws DocumentException {
        document.add(Chunk.NEWLINE);
        Paragraph Disclaimer = new Paragraph("* Error and omission  expected", smallBoldMM);
        document.add(Disclaimer);
        Disclaimer = new Paragraph(getString(R.string.noResponsibility), smallBoldMM);
        document.add(Disclaimer);
    }

    /**
     * Sends the PDF through a chooser; the read grant flag lets the receiving app open the content
     * URI.
     */
    private void shareFile(String filePath) {
        Uri pdfFileUri = FileProvider.getUriForFile(Objects.requireNonNull(getActivity()), "com.belrofen.callloganalyser", new File(filePath));
        Intent intentShareFile = new Intent();
        intentShareFile.setAction(Intent.ACTION_SEND);
        intentShareFile.putExtra(Intent.EXTRA_TEXT, "Call log analyzer File");
        intentShareFile.putExtra(Intent.EXTRA_STREAM, pdfFileUri);
        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentShareFile.setType("application/pdf");
        startActivity(Intent.createChooser(intentShareFile, "Share Backup file"));
    }

    /**
     * Each drawable is re-encoded as PNG bytes for the PDF Image factory and scaled to 15 by 15
     * points. An exception stops the remaining loads and leaves the later icons null.
     */
    private void initializeImagesForPDF() {
        missedCallImage = null;
        receivedCallImage = null;
        dailedCallImage = null;
        rejectedCallImage = null;

        try {

            Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.missed)).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            missedCallImage = Image.getInstance(stream.toByteArray());
            missedCallImage.scaleAbsolute(15f, 15f);

            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.received)).getBitmap();
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            receivedCallImage = Image.getInstance(stream.toByteArray());
            receivedCallImage.scaleAbsolute(15f, 15f);

            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.dailed)).getBitmap();
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            dailedCallImage = Image.getInstance(stream.toByteArray());
            dailedCallImage.scaleAbsolute(15f, 15f);

            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.rejected_call)).getBitmap();
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            rejectedCallImage = Image.getInstance(stream.toByteArray());
            rejectedCallImage.scaleAbsolute(15f, 15f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one six-column table: a coloured heading row, then one row per entry of
     * callLog_DetailList in query order. Errors are caught, mark the run failed and leave the
     * table out of the document.
     */
    private void printCallLog(Document document) {
        try {
            // Widths are relative and sum to 14.2, so each of the four text columns gets about 21%
            // of the width, the type column about 11% and the icon column about 5%.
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

            // Marks the first row as a header, which iText repeats at the top of every page the
            // table spans.
            table.setHeaderRows(1);
            // Styling is applied after the heading cells are added, by reaching back into row 0.
            PdfPCell[] cells = table.getRow(0).getCells();
            for (int i = 0; i < cells.length; i++) {
                cells[i].setBackgroundColor(Color.decode("#0C88B2"));
                cells[i].setBorderColor(Color.decode("#A9A9A9"));
                cells[i].setBorderWidth(1.4f);
                cells[i].setVerticalAlignment(Element.ALIGN_MIDDLE);
            }

            initializeImagesForPDF();
            // This first cell is replaced on every pass of the loop, so it is never added to the
            // table.
            PdfPCell imageCell = new PdfPCell(dailedCallImage, false);
            for (CallLog_Detail_Pojo callLog_detail : callLog_DetailList) {
                table.addCell(callLog_detail.getName());
                table.addCell(callLog_detail.getPhoneNumber());
                table.addCell(callLog_detail.getTime());
                table.addCell(callLog_detail.getCallDuration());
                String logType = "";
                // These codes are the CallLog.Calls types: 1 incoming, 2 outgoing, 3 missed, 5
                // rejected. Any other type gets an empty type text and an empty icon cell.
                if (callLog_detail.getLogType() == CallLog.Calls.OUTGOING_TYPE) {
                    logType = "Dialed";
                    imageCell = new PdfPCell(dailedCallImage, false);
                } else if (callLog_detail.getLogType() == CallLog.Calls.INCOMING_TYPE) {
                    logType = "Received";
                    imageCell = new PdfPCell(receivedCallImage, false);
                } else if (callLog_detail.getLogType() == CallLog.Calls.MISSED_TYPE) {
                    logType = "Missed";
                    imageCell = new PdfPCell(missedCallImage, false);
                } else if (callLog_detail.getLogType() == CallLog.Calls.REJECTED_TYPE) {
                    logType = "Rejected";
                    imageCell = new PdfPCell(rejectedCallImage, false);
                } else {
                    imageCell = new PdfPCell();
                }
                // The type text and icon cell are added even when both are empty, which keeps
                // every row at six cells so the columns do not shift.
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
     * Each blank paragraph adds one empty line inside the given paragraph.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * Fills in the PDF info fields that readers show as document properties.
     */
    private void addMetaData(Document document) {
        document.addTitle(getString(R.string.app_name));
        document.addSubject(getString(R.string.app_name));
        document.addKeywords(getString(R.string.app_name));
        document.addAuthor("Example Studio");
        document.addCreator("Example Studio");
    }

    /**
     * The logo, then a blank line, then the table with the app name, disclaimer, call log
     * title and date range, then the generation time. The table is drawn at the point document.add(table) is
     * called.
     */
    private void addTitlePage(Document document)
            throws DocumentException {

        // The logo goes through the same bitmap-to-PNG-bytes conversion as the call icons, then is
        // scaled to 75 by 75 points and centred.
        Image img = null;
        try {

            Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.ic_app_logo)).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            img = Image.getInstance(stream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }

        img.scaleAbsolute(75f, 75f);
        img.setAlignment(Element.ALIGN_CENTER);
        document.add(img);

        // A single-column, borderless table is used to centre the title lines across the full
        // width.
        float[] columnWidths = {3f};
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
        document.add(Chunk.NEWLINE);

        cell = new PdfPCell(new Paragraph(getString(R.string.callLog), catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);
        document.add(Chunk.NEWLINE);

        // The range shows exactly the texts on the date buttons, in the dd-MMM-yyyy form they were
        // set in.
        cell = new PdfPCell(new Paragraph(calendarStartDateButton.getText().toString() + " " + getString(R.string.to) + " " + calendarEndDateButton.getText().toString(), innerTitleFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);
        document.add(table);

        Paragraph paragraph = new Paragraph();
        Date now = new Date();
        // Date.toString gives the default date and time text for the moment the title page was
        // built.
        paragraph.add(new Paragraph("" + now, smallBoldM));
        addEmptyLine(paragraph, 1);
        document.add(paragraph);
    }

    /**
     * Start is today's day and month one year earlier, and end is today; both use the pattern that
     * getCallLogData parses.
     */
    private void setCalendarDates() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) - 1);
        final SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        String dateStart = formatter.format(calendar.getTime());
        calendarStartDateButton.setText(dateStart);
        calendar = Calendar.getInstance();
        String dateEnd = formatter.format(calendar.getTime());
        calendarEndDateButton.setText(dateEnd);
    }

    /**
     * Displays a message as a Toast when a network is connected,
     * otherwise as a {@link Snackbar}.
     *
     * @param message The message to show.
     * @param isAlert Whether the Snackbar uses the alert colour.
     */

    private void showSnackBar(final String message, boolean isAlert) {
        // internetConnection is the value cached in onCreateView.
        if (internetConnection) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } else {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setPadding(0, 0, 0, 0);
            // The snackbar text view is looked up by its support library id so that its text and
            // background can be recoloured.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(android.graphics.Color.WHITE);
            if (isAlert) {
                textView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bpRed));
            } else {
                textView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.buttonSelection));
            }
            snackbar.show();
        }
    }

    /**
     * Used when no app can open the folder: shows the output path in a non-cancelable dialog whose
     * only button just closes it.
     */
    private void alertForOutPutFiles() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.where_output_file, null);
        final TextView textView = (TextView) view.findViewById(R.id.filePathTemp);
        textView.setText(Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/" + getString(R.string.app_name));
        builder.setView(view);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.savedFilePath));
        builder.setIcon(R.drawable.ic_info);
        //Set up the buttons
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Returns true as soon as any listed network reports CONNECTED; an empty list or any exception
     * gives false.
     */
    private Boolean checkInternetConnection() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = cm.getAllNetworkInfo();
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
     * Runs on the worker thread. It turns the date button texts into a millisecond range, queries
     * the call log newest first, builds one detail object per row and then writes the PDF; type is
     * one of the optionSelection values.
     */
    public void getCallLogData(String type) {
        callLog_DetailList = new ArrayList<>();
        String startDateInMilliSecond, endDateInMilliSecond;
        final SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        Calendar calendarStartDate = Calendar.getInstance();
        Date date = new Date();
        try {
            // Start of range: the parsed day with hour, minute and second set to zero. A text that
            // fails to parse falls back to the current moment one year ago.
            date = formatter.parse(calendarStartDateButton.getText().toString());
            calendarStartDate.setTime(date);
            calendarStartDate.set(Calendar.HOUR, 00);
            calendarStartDate.set(Calendar.MINUTE, 00);
            calendarStartDate.set(Calendar.SECOND, 00);
        } catch (ParseException e) {
            calendarStartDate = Calendar.getInstance();
            calendarStartDate.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) - 1);
            calendarStartDate.set(Calendar.HOUR, 00);
            calendarStartDate.set(Calendar.MINUTE, 00);
            calendarStartDate.set(Calendar.SECOND, 00);
            e.printStackTrace();
        }
        // The range bounds become plain digit strings that are joined into the selection text.
        startDateInMilliSecond = String.valueOf(calendarStartDate.getTimeInMillis());
        Calendar calendarEndDate = Calendar.getInstance();
        date = new Date();
        try {
            date = formatter.parse(calendarEndDateButton.getText().toString());
            calendarEndDate.setTime(date);
            // End of range is moved toward the last second of the parsed day so calls made that
            // day are included; if parsing fails, today is used.
            calendarEndDate.set(Calendar.HOUR, 23);
            calendarEndDate.set(Calendar.MINUTE, 59);
            calendarEndDate.set(Calendar.SECOND, 59);
        } catch (ParseException e) {
            calendarEndDate = Calendar.getInstance();
            calendarEndDate.set(Calendar.HOUR, 23);
            calendarEndDate.set(Calendar.MINUTE, 59);
            calendarEndDate.set(Calendar.SECOND, 59);
            e.printStackTrace();
        }
        endDateInMilliSecond = String.valueOf(calendarEndDate.getTimeInMillis());

        Uri uri = Uri.parse("content://call_log/calls");
        String dateBetweenDates = null;
        if (!(type.equalsIgnoreCase("null"))) {
            if (type.equalsIgnoreCase("missedCall")) {
                // The missed option also matches type 5, so rejected calls appear in a missed-only
                // report.
                type = "(type= 3 OR type= 5)";
            } else if (type.equalsIgnoreCase("dailedCall")) {
                type = "type= 2 ";
            } else if (type.equalsIgnoreCase("receivedCall")) {
                type = "type= 1 ";
            } else {
                type = null;
            }
        } else {
            type = null;
        }

        String logType_Selection = " date ";
        if (type != null) {
            // Worked example for received calls with range S to E: the selection is "(type= 1  AND
            // date  >= S AND date <= E)"; for all calls it is "(date  >= S AND date <= E)".
            logType_Selection = "(" + type + " AND date ";
            dateBetweenDates = logType_Selection + " >= " + startDateInMilliSecond + " AND date <= " + endDateInMilliSecond + ")";
        } else {
            dateBetweenDates = "(date ";
            dateBetweenDates += " >= " + startDateInMilliSecond + " AND date <= " + endDateInMilliSecond + ")";
        }

        // No selection arguments are passed because the values are digits built in this method;
        // results come back newest first.
        Cursor cursor = getActivity().getContentResolver().query(uri, null, dateBetweenDates, null,
                "date DESC");

        String firstCallDate = null;
        try {
            while (cursor.moveToNext()) {

                String logID = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
                String callNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                String callDate = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
                // Each row's time is shown as HH:mm dd-MMM-yyyy in the default locale.
                SimpleDateFormat callDateSimpleDateFormat = new SimpleDateFormat("HH:mm dd-MMM-yyyy", Locale.getDefault());
                String dateString = callDateSimpleDateFormat.format(new Date(Long.parseLong(callDate)));
                String fullDate = formatter.format(new Date(Long.parseLong(callDate)));
                if (firstCallDate == null) {
                    firstCallDate = fullDate;
                }

                String callType = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
                Long callDuration = Long.valueOf(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION)));

                // Duration is stored in seconds and shown as hours, minutes and seconds. For
                // example, 3725 becomes 01:02:05: 1 hour, 62 minutes mod 60 = 2, and 3725 mod 60 =
                // 5.
                String callDurationString = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(callDuration), TimeUnit.SECONDS.toMinutes(callDuration) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(callDuration) % TimeUnit.MINUTES.toSeconds(1));

                CallLog_Detail_Pojo callLog_detail = new CallLog_Detail_Pojo();
                callLog_detail.setLogType(Integer.parseInt(callType));
                Boolean nameCached = false;
                // Cache hit: the first value stored for a number is the name, so the contact
                // lookup is skipped; on a hit the image string is not copied to the detail.
                if (numberDetailsMultiMap_Local.containsKey(callNumber)) {
                    List<String> values = (List<String>) numberDetailsMultiMap_Local.get(callNumber);
                    if (values.size() > 0) {
                        callLog_detail.setName(values.get(0));
                        nameCached = true;
                    }
                }
                if (!nameCached) {
                    // Cache miss: the lookup returns the name and then the image string, and both
                    // are stored under the number in that order so later hits find the name at
                    // index 0.
                    List<String> contactInfo = getContactNameFromNumberTemp(callNumber);
                    callLog_detail.setName(contactInfo.get(0));
                    callLog_detail.setContactImageUri(contactInfo.get(1));
                    numberDetailsMultiMap_Local.put(callNumber, contactInfo.get(0));
                    numberDetailsMultiMap_Local.put(callNumber, contactInfo.get(1));
                }

                callLog_detail.setPhoneNumber(callNumber);
                callLog_detail.setLogID(logID);
                callLog_detail.setTime(dateString);
                callLog_detail.setCallDuration(callDurationString);
                callLog_DetailList.add(callLog_detail);
            }
        } catch (Exception e) {
            // Stop reading; the entries collected so far are still printed, but the run is not a success
            processSuccess = false;
        } finally {
            // The cursor is closed whether or not reading succeeded.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // The PDF is still written when reading stopped early, so a partial report can exist even
        // though the run is marked failed.
        String pdf_dir = createPdf_Folder();
        if (pdf_dir != null) {
            try {
                createPdfFile(pdf_dir);
            } catch (Exception e) {
                processSuccess = false;
                System.out.print("exception");
            }
        } else {
            processSuccess = false;
        }
    }

    /**
     * Looks up a number in the contacts. A match returns the display name and the string "null";
     * no match or no cursor returns the number itself and a null image, and if reading throws, the
     * list gathered so far is returned.
     */
    public List<String> getContactNameFromNumberTemp(String number) {
        Cursor cursor = null;
        String contactName = null;
        List<String> values = new ArrayList<>();
        // The number is URI-encoded so that characters such as + or # survive as part of the path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID
        };
        String imageUri = "null";
        cursor =
                getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            values.add(number);
            values.add(null);
            return values;
        }
        try {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                values.add(contactName);
                if (imageUri != null) {
                    values.add(imageUri);
                } else {
                    values.add(null);
                }
                return values;
            }
        } catch (Exception e) {
            return values;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        values.add(number);
        values.add(null);
        return values;
    }

    /**
     * The interstitial is shown from onAdLoaded, so it appears only once loading has finished;
     * each call creates a new ad object.
     */
    private void showFullScreenAdd() {
        mInterstitialAd = new InterstitialAd(Objects.requireNonNull(getActivity()));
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
        // Guards against showing an ad that is not ready.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onDialogDateSet(int reference, int year, int monthOfYear, int dayOfMonth) {

    }

    /**
     * Runs the report on a background thread; doInBackground posts UI text changes through
     * runOnUiThread, and onPostExecute restores the controls.
     */
    private class ContactLogReportGenerator extends AsyncTask<Void, Void, Void> {
        private Context mContext;

        public ContactLogReportGenerator(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The status text is changed on the UI thread before the long call log work starts.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    generatePDFButton.setText(getString(R.string.collecting_data));
                }
            });
            // Keeps this worker busy until the PDF is written or the run fails.
            getCallLogData(optionSelection);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void v) {
            // onPostExecute already runs on the UI thread, where runOnUiThread executes the code
            // at once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    generatePDFButton.setBackgroundResource(R.drawable.round_shape_default_pdf);
                    generatePDFButton.setText(R.string.generate);
                    generatePDFButton.setClickable(true);
                    // Clearing the flag only here, after the work, lets the generate button start
                    // a new run.
                    isProcessing = false;
                    printCompleteLog.setClickable(true);
                    printDialedLog.setClickable(true);
                    printMissedLog.setClickable(true);
                    printReceivedLog.setClickable(true);
                    calendarStartDateButton.setClickable(true);
                    calendarEndDateButton.setClickable(true);
                    sendEmail.setClickable(true);
                    // A failed run shows no message; the spinner is still dismissed below.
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
