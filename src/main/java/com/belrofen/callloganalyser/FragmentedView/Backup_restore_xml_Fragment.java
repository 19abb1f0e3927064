/*
 * Backs up the device call log into an XML file in an app-named folder on external storage, and
 * restores entries from a chosen XML file back into the call log provider. A backup starts in
 * onClick, goes through validationForCallLogBackup and backUpCallLogStep1, then
 * AsyncTaskCreateCallLogBackup reads the provider with getCallLogData and writes the file with
 * createXMLForBackup. A restore starts with openFileChooser; onActivityResult checks the picked
 * path and stores it in backUpFilePath, then restoreCallLogStep1 runs
 * AsyncTaskRestoreCallLogBackup, which parses the file with readXMLFileToRestore and inserts each
 * entry through saveCallLog. Both workers hand their results to the UI thread through shared
 * fields: callLog_detailList, createProcessSuccess, createProcessSuccessString and pDialog. When a
 * runtime permission is granted, onRequestPermissionsResult re-enters the matching flow at its
 * first step.
 */
package com.belrofen.callloganalyser.FragmentedView;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.belrofen.callloganalyser.FileUtils;
import com.belrofen.callloganalyser.Pojo.CallLog_Detail_backupRestore;
import com.belrofen.callloganalyser.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class Backup_restore_xml_Fragment extends Fragment implements View.OnClickListener

{
    /**
     * outputFilePath previews the backup target while the name is typed; backupStatistics shows
     * the entry count after a backup; callLogRestoreFile shows the path accepted for restore.
     */
    private TextView outputFilePath, backupStatistics, callLogRestoreFile;
    private Button callLogBackUpButtonXML;
    private Button callLogRestoreChooseFile_xml;
    private Button callLogRestoreValidateFile_xml;
    private Button callLogRestoreRestoreFile_xml;
    /**
     * Entries for the current operation. getCallLogData fills it for a backup and
     * readXMLFileToRestore fills it for a restore. onPostExecute and createColoredString read it
     * on the UI thread, so a worker must assign it before those run.
     */
    private List<CallLog_Detail_backupRestore> callLog_detailList;
    /**
     * The request codes are distinct so that onRequestPermissionsResult and onActivityResult can
     * tell which flow a callback belongs to and resume it.
     */
    private static final int PERMISSIONS_REQUEST_READ_CallLog = 1;
    private static final int PICKFILE_REQUEST_CODE = 3;
    private static final int PERMISSIONS_REQUEST_EXTERNAL_STORAGE_CREATE = 4;
    private static final int PERMISSIONS_REQUEST_EXTERNAL_STORAGE_RESTORE = 5;
    private static final int PERMISSIONS_REQUEST_WRITE_CallLog = 6;
    /**
     * Used only for the path preview in the name field's TextWatcher. The backup itself builds its
     * folder through createPdf_Folder.
     */
    private String rootPath;
    private View mView;
    private CoordinatorLayout coordinatorLayout;
    private EditText editText_inputFileName;
    private ProgressDialog pDialog;
    /**
     * Set to true in backUpCallLogStep1 and cleared in the backup's onPostExecute. While it is
     * true, onClick refuses a second backup and shows a wait message.
     */
    private Boolean isProcessing = false;
    /**
     * The backup outcome is written on the worker thread and read in onPostExecute. It is reset to
     * true with an empty message before each backup, so only a failure changes it.
     */
    private Boolean createProcessSuccess = false;
    private String createProcessSuccessString = "";
    /**
     * fileName holds the cleaned backup name without an extension. createXMLForBackup and
     * createColoredString both build the path from it, so the file written and the path reported
     * match. finalFinalName gets the same value and is read by sendEmail.
     */
    private String fileName = "";
    private String finalFinalName="";
    private SharedPreferences sharedPreference;
    private SharedPreferences.Editor prefsEditr;
    /**
     * Set to false when the field is declared and again in onCreateView, and never set to true, so
     * showSnackBar always takes its Snackbar branch.
     */
    private boolean internetConnection = false;
    private Menu menu;
    /**
     * Stays null until a picked file passes validation in onActivityResult. Both restore entry
     * points check it for null or empty before doing anything.
     */
    private String backUpFilePath = null;
    /**
     * Scratch result of readXMLFileToValidate, which returns it. onActivityResult resets it to
     * false after accepting a file.
     */
    private Boolean validateFileBoolean = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Once set, showFullScreenAdd returns at once, so each fragment instance requests at most one
     * interstitial ad.
     */
    private Boolean adsDisplayed = false;

    public static Backup_restore_xml_Fragment newInstance() {
        return new Backup_restore_xml_Fragment();
    }

    /**
     * On the first call this sets the guard, creates the interstitial for this screen's ad unit,
     * starts a load, and attaches a listener that shows the ad as soon as it loads. Every later
     * call returns immediately. It is called from the delayed visit trigger and from the Close
     * buttons of the result dialogs.
     */
    private void showFullScreenAdd() {
        if (adsDisplayed) {
            return;
        }
        adsDisplayed = true;
        if (mInterstitialAd == null) {
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(getString(R.string.app_Interstitial));
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    showInterstitial();
                }
            });
        }
    }

    /**
     * Runs from onAdLoaded. The isLoaded check keeps show() from being called on an ad that is not
     * ready.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Binds the views and click listeners, schedules an interstitial on some visits, counts visits
     * in default shared preferences, shows the one-time notice, and keeps the path preview in sync
     * with the name field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.calllog_backup_restore, container, false);
        setHasOptionsMenu(true);
        callLogBackUpButtonXML = (Button) mView.findViewById(R.id.callLogBackUpButton_xml);
        callLogRestoreChooseFile_xml = (Button) mView.findViewById(R.id.callLogRestoreChooseFile_xml);
        callLogRestoreValidateFile_xml = (Button) mView.findViewById(R.id.callLogRestoreValidateFile_xml);
        callLogRestoreRestoreFile_xml = (Button) mView.findViewById(R.id.callLogRestoreRestoreFile_xml);
        backupStatistics = (TextView) mView.findViewById(R.id.backupStatistics);
        outputFilePath = (TextView) mView.findViewById(R.id.outputFilePathWithFinalName);
        callLogRestoreFile = (TextView) mView.findViewById(R.id.callLogRestoreFile);
        // Gives the form <external storage root>/<app name>, which is the same folder
        // createPdf_Folder creates.
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/" + getString(R.string.app_name);
        callLogBackUpButtonXML.setOnClickListener(this);
        callLogRestoreChooseFile_xml.setOnClickListener(this);
        callLogRestoreValidateFile_xml.setOnClickListener(this);
        callLogRestoreRestoreFile_xml.setOnClickListener(this);
        internetConnection = false;
        coordinatorLayout = (CoordinatorLayout) mView.findViewById(R.id.coordinatorLayout);
        editText_inputFileName = (EditText) mView.findViewById(R.id.input_fileName);
        getActivity().setTitle(getString(R.string.callLogBackupRestore));
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Visit counter, read before it is incremented. The first visit reads 0.
        Integer showCount = sharedPreference.getInt("showCallLogBnR", 0);
        prefsEditr = sharedPreference.edit();
        // The ad fires when the stored count is a multiple of 3 and above 1, that is at 3, 6, 9
        // and so on. Because the count is read before the increment, those values are seen on the
        // 4th, 7th and 10th visits.
        if ((showCount % 3) == 0 && showCount > 1) {
            try {
                // Posted to the main looper 2000 ms after the view is built, so the ad request
                // starts after the screen is up. A fragment left within the 2 s is no longer
                // added and requests no ad.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            showFullScreenAdd();
                        }
                    }
                }, 2000);
            } catch (Exception e) {
            }
        }
        // apply() writes the incremented count asynchronously, so the visit is counted whether or
        // not an ad was scheduled.
        prefsEditr.putInt("showCallLogBnR", showCount + 1).apply();
        // Stays 0 until the user taps OK in alertForOnlyCallLog, so the notice appears on each
        // visit until it is acknowledged.
        Integer alertstatus = sharedPreference.getInt("callLogBackUPAlert", 0);
        if (alertstatus == 0) {
            alertForOnlyCallLog();
        }
        // Each edit hides the statistics from the last backup and previews the raw typed text with
        // ".xml" appended. The backup itself uses a cleaned name, so typing "my log" previews "my
        // log.xml" while the file is written as "mylog.xml".
        editText_inputFileName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                backupStatistics.setText("");
                backupStatistics.setVisibility(View.GONE);
                outputFilePath.setText(rootPath + "/" + s.toString() + ".xml");
            }
        });


        return mView;
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it. OK commits callLogBackUPAlert = 1, and
     * from then on onCreateView no longer calls this method.
     */
    private void alertForOnlyCallLog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyleBlue);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.dearUser));
        builder.setIcon(R.drawable.ic_info);
        builder.setMessage((getResources().getString(R.string.onlyAvailableCallBackup)));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                prefsEditr.putInt("callLogBackUPAlert", 1).commit();
            }
        });
        builder.show();
    }

    /**
     * Routes the three handled buttons. Backup is blocked while isProcessing is true. Choosing a
     * file opens an explanation dialog first. Restore needs a path already accepted by
     * onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callLogBackUpButton_xml:
                if (isProcessing) {
                    showSnackBar(getString(R.string.wait),true);
                } else {
                    validationForCallLogBackup();
                }
                break;
            case R.id.callLogRestoreChooseFile_xml:
                openPOPUpForFileChooser();
                break;
            case R.id.callLogRestoreRestoreFile_xml:
                if (backUpFilePath==null || backUpFilePath.equals("")){
                    Toast.makeText(getActivity(),"Please choose file first",Toast.LENGTH_LONG).show();
                }else{
                    restoreCallLogStep1();
                }
                break;
        }
    }

    /**
     * Shows the default backup folder in a highlight colour under gray explanatory text. Proceed
     * launches the system chooser; openFileChooser ignores its string argument.
     */
    private void openPOPUpForFileChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Call Log Restore Process");
        builder.setIcon(R.drawable.ic_info);
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
        String whatIsBeingAttached = "Please Choose XML Backup file created with " + getString(R.string.app_name) + ". Default Path of Backup file in Mobile Internal Storage is as follow" + "\n\n";
        SpannableString whatIsBeingAttachedSS = new SpannableString(whatIsBeingAttached);
        whatIsBeingAttachedSS.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.bpDark_gray)), 0, whatIsBeingAttachedSS.length(), 0);
        ssBuilder.append(whatIsBeingAttachedSS);
        String outputFilePathTemp = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/" + getString(R.string.app_name);
        SpannableString folderPathSS = new SpannableString(outputFilePathTemp);
        folderPathSS.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.bg_msg_you)), 0, folderPathSS.length(), 0);
        ssBuilder.append(folderPathSS);
        builder.setMessage(ssBuilder);
        builder.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                openFileChooser("");
            }
        });
        builder.show();
    }

    /**
     * Builds the success message shown after a backup. For example, with 42 entries, folderPath
     * "/sdcard/App" and fileName "calls", it reads "42 Call Log has been backup. Backup file is
     * created in Mobile Internal Storage", then "/sdcard/App/calls.xml" in red, then the save
     * hint. Four spans colour the parts gray, highlight, red and gray.
     */
    private SpannableStringBuilder createColoredString(String folderPath) {
        String callHistoryLoc = folderPath + "/";
        String outputFilePathTemp = callHistoryLoc + fileName.trim() + ".xml";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String whatIsBeingAttached = callLog_detailList.size() + " Call Log has been backup. Backup file is created in ";
        SpannableString whatIsBeingAttachedSS = new SpannableString(whatIsBeingAttached);
        whatIsBeingAttachedSS.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.bpDark_gray)), 0, whatIsBeingAttachedSS.length(), 0);
        builder.append(whatIsBeingAttachedSS);
        SpannableString storageNameSS = new SpannableString("Mobile Internal Storage" + " \n\n");
        storageNameSS.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.bg_msg_you)), 0, storageNameSS.length(), 0);
        builder.append(storageNameSS);
        SpannableString filePathSS = new SpannableString(outputFilePathTemp + "\n\n");
        filePathSS.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.bpRed)), 0, filePathSS.length(), 0);
        builder.append(filePathSS);
        SpannableString saveHintSS = new SpannableString("Save this file and use it to restore Call Log");
        saveHintSS.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.bpDark_gray)), 0, saveHintSS.length(), 0);
        builder.append(saveHintSS);
        return builder;
    }

    /**
     * Also reached from onRequestPermissionsResult, so it checks the path again. Permissions are
     * requested one at a time: WRITE_CALL_LOG first, then WRITE_EXTERNAL_STORAGE, returning after
     * each request. The grant callback calls this method again, so on the next pass the second
     * permission is checked.
     */
    private void restoreCallLogStep1() {
        if (backUpFilePath == null || backUpFilePath.equals("")) {
            Toast.makeText(getActivity(), "Please choose file first", Toast.LENGTH_LONG).show();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_CALL_LOG},
                        PERMISSIONS_REQUEST_WRITE_CallLog);
                return;
            }
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_EXTERNAL_STORAGE_RESTORE);
                return;
            }
            // The progress dialog is shown before the worker starts. The worker then rewrites its
            // message on the UI thread, first to the reading text and then to a per-entry counter.
            try {
                pDialog = new ProgressDialog(getActivity());
                pDialog.setProgressStyle(R.style.DefaultTheme);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.performingRestore));
                pDialog.show();
            } catch (Exception e) {
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }
            }
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queueing behind them on the default serial executor.
            new AsyncTaskRestoreCallLogBackup(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Inserts one row into the call log provider with number, duration, date and type, stored as
     * the strings read from the backup file. Returns true when the insert does not throw. On an
     * exception it posts a toast to the UI thread, because it is called from the restore worker,
     * and returns false so the caller can count only successful rows.
     */
    public boolean saveCallLog(CallLog_Detail_backupRestore callLog_detail, String inbox) {
        try {
            ContentValues values = new ContentValues();
            values.put("number", callLog_detail.getPhoneNumber());
            values.put("duration", callLog_detail.getCallDuration());
            values.put("date", callLog_detail.getDateTime());
            values.put("type", callLog_detail.getLogType());
            getActivity().getContentResolver().insert(Uri.parse("content://call_log/calls"), values);
            return true;
        } catch (Exception e) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), e.getMessage() + "no write", Toast.LENGTH_LONG).show();
                }
            });
        }
        return false;
    }

    /**
     * With storage permission granted, the result of readXMLFileToValidate is returned. If storage
     * permission is missing on Android M or later, it requests the permission and returns false
     * without reading the file, so onActivityResult treats this pick as invalid.
     */
    public Boolean validateFile(String path) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_EXTERNAL_STORAGE_RESTORE);
        } else {
            return readXMLFileToValidate(path);
        }
        return false;
    }

    /**
     * Parses the whole file with DOM, then looks only for a first callLog element and a
     * phoneNumber element anywhere in the document. Any exception returns false. A malformed file
     * or an unreadable path fails in parse. A file with no callLog element fails because item(0)
     * is null and getNodeType() throws.
     */
    private Boolean readXMLFileToValidate(String fileName) {
        try {
            File file = new File(fileName);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations where the parser supports it, so external entities are never resolved
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception e) {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(file);
            Element rootElement = doc.getDocumentElement();
            rootElement.normalize();
            NodeList nodeList = doc.getElementsByTagName("callLog");

            validateFileBoolean = false;
            // Only the first call log entry is checked
            for (int i = 0; i < 1; i++) {
                Node node = nodeList.item(0);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) node;
                    // The lookup is made for its side effect. If the document has no phoneNumber
                    // element, item(0) is null, the chained call throws, and the catch returns
                    // false. An empty phoneNumber element does not throw here.
                    Node phoneNumberNode = rootElement.getElementsByTagName("phoneNumber").item(0).getChildNodes().item(0);
                    validateFileBoolean = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return validateFileBoolean;
    }

    /**
     * Builds one entry per callLog element, in document order, from the path in backUpFilePath. A
     * tag missing from an entry becomes "" through getValue instead of dropping the entry. If
     * parsing fails, the exception is caught before the loop and an empty list is returned, which
     * the restore worker reports as a failure.
     */
    private List<CallLog_Detail_backupRestore> readXMLFileToRestore() {
        List<CallLog_Detail_backupRestore> callLogEntries = new ArrayList<>();
        try {
            File file = new File(backUpFilePath);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations where the parser supports it, so external entities are never resolved
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception e) {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(file);
            doc.getDocumentElement().normalize();

            NodeList nodeList = doc.getElementsByTagName(getString(R.string.backupStringCallLog_callLog));

            for (int i = 0; i < nodeList.getLength(); i++) {
                CallLog_Detail_backupRestore callLogB = null;
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    callLogB = new CallLog_Detail_backupRestore();
                    Element eElement = (Element) node;
                    String phoneNumber = getValue(getString(R.string.backupStringCallLog_phoneNumber), eElement);
                    String dateTime = getValue(getString(R.string.backupStringCallLog_dateTime), eElement);
                    String callDuration = getValue(getString(R.string.backupStringCallLog_callDuration), eElement);
                    String logType = getValue(getString(R.string.backupStringCallLog_logType), eElement);
                    callLogB.setPhoneNumber(phoneNumber);
                    callLogB.setDateTime(dateTime);
                    callLogB.setCallDuration(callDuration);
                    callLogB.setLogType(logType);
                }
                if (callLogB != null) {
                    callLogEntries.add(callLogB);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return callLogEntries;
    }

    /**
     * Returns the value of the first child node of the first descendant element with the given
     * tag, which is the text of an element such as <tag>123</tag>. A missing tag, or an empty
     * element whose first child is null, throws inside the try and yields "".
     */
    private static String getValue(String tag, Element element) {
        try {
            NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
            Node node = nodes.item(0);
            return node.getNodeValue();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The generic ACTION_GET_CONTENT intent accepts any openable file. If the device also resolves
     * a vendor pick action, the chooser is built around that action and the generic intent is
     * added as an extra initial choice; otherwise the chooser wraps only the generic intent. The
     * result comes back in onActivityResult under PICKFILE_REQUEST_CODE. The string parameter is
     * not read.
     */
    public void openFileChooser(String s) {
        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
        target.setType("*/*");
        target.addCategory(Intent.CATEGORY_OPENABLE);
        Intent targetSamsung = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        targetSamsung.putExtra("CONTENT_TYPE", "*/*");
        targetSamsung.addCategory(Intent.CATEGORY_DEFAULT);
        Intent intent;
        if (getActivity().getPackageManager().resolveActivity(targetSamsung, 0) != null) {
            intent = Intent.createChooser(targetSamsung, getString(R.string.chooseBackupFile));
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{target});
        } else {
            intent = Intent.createChooser(target, getString(R.string.chooseBackupFile));
        }
        try {
            startActivityForResult(intent, PICKFILE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries to open the backup folder in an app that handles the "resource/folder" type. If no
     * activity resolves, it shows a dialog with the folder path instead.
     */
    public void buttonClicked(View v) {
        switch (v.getId()) {
            case R.id.openDefaultFolder:
                Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(selectedUri, "resource/folder");
                if (intent.resolveActivityInfo(getActivity().getPackageManager(), 0) != null)
                {
                    startActivity(intent);
                }
                else
                {
                    alertForOutPutFiles();
                }
                break;
        }
    }

    /**
     * Cleans the typed name before a backup. replaceAll("\\W", "") keeps only letters, digits and
     * underscores, so "  My-Calls.v2 " becomes "MyCallsv2". A name that ends up empty, such as
     * "--" or "...", sets an error on the field and starts nothing. The permission callbacks call
     * this method again, so the name is read afresh from the field each time.
     */
    private void validationForCallLogBackup() {
        fileName = "";
        String storedFileNameValue = editText_inputFileName.getText().toString().trim();
        storedFileNameValue = storedFileNameValue.replace("\\.", "");
        storedFileNameValue = storedFileNameValue.replaceAll("\\W", "");
        if (storedFileNameValue.length() > 0) {
            fileName = storedFileNameValue;
            finalFinalName = storedFileNameValue;
            backUpCallLogStep1();
        } else {
            editText_inputFileName.requestFocus();
            editText_inputFileName.setError(getString(R.string.incorrect_fileName), ContextCompat.getDrawable(getActivity(), R.drawable.error_icon));
        }
    }

    /**
     * The worker ignores the return value; the outcome reaches onPostExecute through
     * createProcessSuccess and createProcessSuccessString. An empty list returns early with
     * createProcessSuccess still true, so onPostExecute shows its "No Call Log for Backup" branch.
     * An existing file with the same name is never overwritten.
     */
    private Boolean createXMLForBackup() {
        FileOutputStream file = null;
        try {
            if (callLog_detailList.size() < 1) {
                createProcessSuccessString = "No Call Log for Backup";
                return false;
            }
            String folderPath = createPdf_Folder();
            if (folderPath == null) {
                createProcessSuccessString = "Unable to Create Folder for backup";
                createProcessSuccess = false;
                return createProcessSuccess;
            }
            File myFile = new File(folderPath + "/" + fileName.trim() + ".xml");
            if (myFile.exists()) {
                createProcessSuccessString = "File already exist with this name. Please choose different file name";
                createProcessSuccess = false;
                return createProcessSuccess;
            }
            myFile.createNewFile();
            file = new FileOutputStream(myFile);
            // The XML is built in a StringWriter and written to the file in one call. The layout
            // is a root element wrapping one callLog element per entry, each with phoneNumber,
            // dateTime, callDuration and logType children, which are the tags readXMLFileToRestore
            // reads back.
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, getString(R.string.backupStringCallLog_chatBackUp));
            for (CallLog_Detail_backupRestore callLog_detailBackupRestore : callLog_detailList) {
                serializer.startTag(null, getString(R.string.backupStringCallLog_callLog));
                serializer.startTag(null, getString(R.string.backupStringCallLog_phoneNumber));
                // String.valueOf turns a null number or date into the text "null" instead of
                // passing null to the serializer.
                serializer.text(String.valueOf(callLog_detailBackupRestore.getPhoneNumber()));
                serializer.endTag(null, getString(R.string.backupStringCallLog_phoneNumber));
                serializer.startTag(null, getString(R.string.backupStringCallLog_dateTime));
                serializer.text(String.valueOf(callLog_detailBackupRestore.getDateTime()));
                serializer.endTag(null, getString(R.string.backupStringCallLog_dateTime));
                serializer.startTag(null, getString(R.string.backupStringCallLog_callDuration));
                serializer.text(callLog_detailBackupRestore.getCallDuration());
                serializer.endTag(null, getString(R.string.backupStringCallLog_callDuration));
                serializer.startTag(null, getString(R.string.backupStringCallLog_logType));
                serializer.text(callLog_detailBackupRestore.getLogType());
                serializer.endTag(null, getString(R.string.backupStringCallLog_logType));
                serializer.endTag(null, getString(R.string.backupStringCallLog_callLog));
            }
            serializer.endTag(null, getString(R.string.backupStringCallLog_chatBackUp));
            serializer.endDocument();
            serializer.flush();
            String dataWrite = writer.toString();
            // getBytes() uses the platform default charset, which on Android is UTF-8, matching
            // the encoding declared by startDocument.
            file.write(dataWrite.getBytes());
            file.close();
            createProcessSuccess = true;
        } catch (Exception ex) {
            createProcessSuccessString = "File already exist with this name. Please choose different file name";
            createProcessSuccess = false;
            try {
                if (file != null) {
                    file.close();
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Permissions are requested only on Android M or later, one per pass: READ_CALL_LOG first,
     * then WRITE_EXTERNAL_STORAGE. Each grant re-enters through validationForCallLogBackup, which
     * calls this method again with the name re-read. Once both are held, the outcome fields are
     * reset, a progress dialog is shown and the worker is started.
     */
    private void backUpCallLogStep1() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG},
                        PERMISSIONS_REQUEST_READ_CallLog);
                return;
            }
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_EXTERNAL_STORAGE_CREATE);
                return;
            }
        }
        isProcessing = true;
        createProcessSuccess = true;
        createProcessSuccessString = "";
        try {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.wait));
            pDialog.setProgressStyle(R.style.DefaultTheme);
            pDialog.show();
        } catch (Exception e) {
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
        }
        new AsyncTaskCreateCallLogBackup(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Because internetConnection is never true, this shows a Snackbar in the coordinator layout,
     * with a red text background for errors and the selection colour otherwise.
     */
    private void showSnackBar(String message, boolean error) {
        if (internetConnection) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } else {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setPadding(0, 0, 0, 0);
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            if (error) {
                textView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bpRed));
            } else {
                textView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.buttonSelection));
            }
            snackbar.show();
        }
    }

    /**
     * Parses the string as epoch milliseconds and formats it as "dd MMM yyyy HH:mm" in the default
     * locale and time zone. For example, "0" in a UTC zone gives "01 Jan 1970 00:00". Text that is
     * not a number throws NumberFormatException. A new formatter is stored in df on every call.
     */
    public String convertMilliSecondsToDate(String milliSeconds) {
        df = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(milliSeconds));
        return df.format(calendar.getTime());
    }

    SimpleDateFormat df;

    /**
     * Delegates to FileUtils.getRealPath. onActivityResult treats a null result as a file that is
     * not stored on the device.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        return FileUtils.getRealPath(context, uri);
    }

    /**
     * Handles only the file-pick result; every request code is passed on to super afterwards. A
     * cancelled pick does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICKFILE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    String realPath;
                    try {
                        realPath = getPath(getActivity(), uri);
                        if (realPath == null) {
                            Toast.makeText(getActivity(), "If file is on cloud location then please download in device first and then choose it or try again", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The extension is everything from the last dot in the whole path, and it
                        // must equal ".xml" exactly. So "calls.XML" is rejected, a path with no
                        // dot gives a null extension and is rejected, and "/a.b/calls" yields
                        // ".b/calls" and is rejected.
                        int dotIndex = realPath.lastIndexOf(".");
                        String ext = dotIndex < 0 ? null : realPath.substring(dotIndex);
                        if (ext == null || !ext.equals(".xml")) {
                            Toast.makeText(getActivity(), "Please select E2PDF backup file with .xml extension", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            // Only a file that passes validation is stored in backUpFilePath. On
                            // failure the previously accepted path, if any, is kept, but the
                            // restore button's text and colour are reset.
                            Boolean fileValidation = validateFile(realPath);
                            if (fileValidation == false) {
                                Toast.makeText(getActivity(), "Incorrect file", Toast.LENGTH_LONG).show();
                                callLogRestoreRestoreFile_xml.setText("Restore From Backup");
                                callLogRestoreRestoreFile_xml.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            } else {
                                backUpFilePath = realPath;
                                callLogRestoreFile.setText(backUpFilePath);
                                callLogRestoreRestoreFile_xml.setText("Proceed to Restore");
                                callLogRestoreRestoreFile_xml.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
                                validateFileBoolean = false;

                            }
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Incorrect file", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty result arrays mean the request was cancelled, and nothing is done. On a grant, each
     * code resumes its flow from the entry point, and that entry point checks every needed
     * permission again, so a second missing permission leads to the next request. A denial shows a
     * toast and ends the flow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        try {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length < 1) {
                return;
            }
            switch (requestCode) {
                case PERMISSIONS_REQUEST_READ_CallLog:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        validationForCallLogBackup();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.permissionToReadCallLog), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PERMISSIONS_REQUEST_EXTERNAL_STORAGE_CREATE:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        validationForCallLogBackup();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.permissionToComplte), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PERMISSIONS_REQUEST_EXTERNAL_STORAGE_RESTORE:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        restoreCallLogStep1();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.permissionToComplte), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PERMISSIONS_REQUEST_WRITE_CallLog:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        restoreCallLogStep1();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.permissionToWriteCallLog), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Runs a backup off the UI thread. Button label changes are posted to the UI thread between
     * the phases: collecting data, then creating the backup. Failures are recorded in the
     * fragment's outcome fields, and onPostExecute turns those fields into a dialog.
     */
    private class AsyncTaskCreateCallLogBackup extends AsyncTask<Void, Void, Void> {
        private Context mContext;
        /**
         * Holds the backup folder path, which onPostExecute passes to createColoredString for the
         * success message.
         */
        String outPutFilePath = "";

        public AsyncTaskCreateCallLogBackup(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callLogBackUpButtonXML.setText(getString(R.string.collecting_data));
                }
            });
            String folderPath = createPdf_Folder();
            if (folderPath == null) {
                createProcessSuccessString = "Error in creating Folder for Backup";
                createProcessSuccess = false;
            }
            if (folderPath != null) {
                try {
                    outPutFilePath = folderPath;
                    // Replaces callLog_detailList with the current provider contents, newest
                    // first. createXMLForBackup serialises that list.
                    getCallLogData();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callLogBackUpButtonXML.setText(getString(R.string.creatingBackup));
                        }
                    });
                    createXMLForBackup();
                } catch (Exception e) {
                    createProcessSuccess = false;
                    createProcessSuccessString = "Error in Reading Date";
                    System.out.print("exception");
                }
            }
            System.out.print("");
            return null;
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * onPostExecute already runs on the UI thread, so runOnUiThread executes the block
         * immediately. It resets the button and the isProcessing flag, then shows one of three
         * dialogs: success with zero entries gives the "No Call Log" notice, success with entries
         * gives the coloured path message and "Total Backup Count: n", and any other case shows
         * createProcessSuccessString.
         */
        @Override
        protected void onPostExecute(final Void unused) {
            // A screen left while the backup ran is no longer added and shows no outcome.
            if (!isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callLogBackUpButtonXML.setText(R.string.createBackup);
                    callLogBackUpButtonXML.setClickable(true);
                    backupStatistics.setVisibility(View.VISIBLE);
                    isProcessing = false;
                    if (createProcessSuccess && callLog_detailList.size() == 0) {
                        alertDialogueBoxPostAsyncTask("Call Log Backup", "No Call Log for Backup", false);
                        backupStatistics.setText("");
                    } else if (createProcessSuccess) {
                        alertDialogueBoxPostAsyncTask("Call Log Backup Created Successfully", createColoredString(outPutFilePath), true);
                        backupStatistics.setText("Total Backup Count: " + callLog_detailList.size());
                    } else {
                        alertDialogueBoxPostAsyncTask("Call Log Backup", createProcessSuccessString, false);
                        backupStatistics.setText("");
                    }
                    if (pDialog != null) {
                        pDialog.dismiss();
                        pDialog = null;
                    }
                }
            });
        }

    }

    /**
     * Runs a restore off the UI thread. It parses the chosen file into callLog_detailList, inserts
     * each entry, and updates the progress dialog before every insert.
     */
    private class AsyncTaskRestoreCallLogBackup extends AsyncTask<Void, Void, Void> {
        private Context mContext;
        /**
         * True only when at least one insert succeeded. onPostExecute picks the success or failure
         * dialog from it.
         */
        private Boolean restoreSuccess = false;

        public AsyncTaskRestoreCallLogBackup(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pDialog.setMessage(getString(R.string.readingData));
                }
            });
            callLog_detailList = readXMLFileToRestore();
            int callLogRestored = 0;
            for (int i = 0; i < callLog_detailList.size(); i++) {
                // The number shown is the count of successful inserts so far plus one, not the
                // loop index, so with 3 entries where only the second insert fails the messages
                // read 1 / 3, 2 / 3, 2 / 3.
                final int counterNumber = callLogRestored + 1;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.setMessage(getString(R.string.restoringData) + " " + String.valueOf(counterNumber) + " / " + String.valueOf(callLog_detailList.size()));
                    }
                });
                callLogRestored = callLogRestored + (saveCallLog(callLog_detailList.get(i), "inbox") ? 1 : 0);
            }
            // A file that no longer parses gives an empty list; it, like inserts that all fail,
            // restores nothing and is reported as a failure.
            restoreSuccess = callLogRestored > 0;
            return null;
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final Void unused) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isProcessing = false;
                    if (pDialog != null) {
                        pDialog.dismiss();
                        pDialog = null;
                    }
                    if (restoreSuccess) {
                        alertDialogueBoxPostAsyncTask("Call Log Restored", "Successfully Restored.\nThanks for using app", true);
                    } else {
                        alertDialogueBoxPostAsyncTask("Call Log Restore", "No Call Log could be restored from this file", false);
                    }
                }
            });
        }

    }

    /**
     * Overload for styled messages, used for the backup success text. It shows the success icon,
     * and only a successful dialog's Close button calls showFullScreenAdd.
     */
    private void alertDialogueBoxPostAsyncTask(String title, SpannableStringBuilder message, final Boolean successStatus) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        if (successStatus) {
            builder.setIcon(R.drawable.ic_success);
        } else {
            builder.setIcon(android.R.drawable.stat_notify_error);
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (successStatus) {
                    showFullScreenAdd();
                }
            }
        });
        builder.show();
    }

    /**
     * mkdirs' return value is not used; the existence check alone decides the result. So a folder
     * that already existed returns its path, and null is returned only when the folder is still
     * missing afterwards.
     */
    private String createPdf_Folder() {
        String pathPdfFile = Environment.getExternalStorageDirectory().getAbsolutePath().toString();
        File folder = new File(pathPdfFile + "/" + getString(R.string.app_name));
        folder.mkdirs();
        if (folder.exists()) {
            return folder.toString();
        } else {
            return null;
        }
    }

    /**
     * Shares a file named finalFinalName plus ".pdf", with a PDF MIME type, an empty recipient
     * list and a fixed subject, through the system chooser. The File is built from the bare name,
     * with no folder in front of it.
     */
    private void sendEmail() {
        String callHistoryLoc = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/" + getString(R.string.app_name);
        String outputFilePathTemp = finalFinalName.trim() + ".pdf";
        Uri uri = Uri.fromFile(new File(outputFilePathTemp));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        startActivity(Intent.createChooser(intent, "Send email..."));
    }

    /**
     * Adds the privacy policy item. Android calls this only because onCreateView calls
     * setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.privacy_policy, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Shows the policy layout in a dialog that cannot be cancelled. OK only closes it, and the
     * positive button opens the policy web page in a browser via ACTION_VIEW.
     */
    private void alertForPrivacyPolicy(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater li = getActivity().getLayoutInflater();
        View promptsView = li.inflate(R.layout.privacy_policy, null);
        builder.setView(promptsView);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setIcon(R.drawable.ic_info);
        builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton("View policy on our website", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy-site.example/Privacy-Policy.php"));
                startActivity(i);
            }
        });
        builder.show();
    }

    /**
     * Handles the privacy policy item and passes every other item to the default handler.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.privacyPolicyMenu:
                alertForPrivacyPolicy("Privacy Policy");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fallback for buttonClicked when no app can open the folder. It shows the default backup
     * folder path inside the where_output_file layout.
     */
    private void alertForOutPutFiles() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater li = getLayoutInflater();
        View promptsView = li.inflate(R.layout.where_output_file, null);
        TextView filePathTemp = (TextView) promptsView.findViewById(R.id.filePathTemp);
        filePathTemp.setText(Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/" + getString(R.string.app_name));
        builder.setView(promptsView);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.savedFilePath));
        builder.setIcon(R.drawable.ic_info);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Builds the same dialog as alertForOutPutFiles: the where_output_file layout with the default
     * backup folder path and an OK button.
     */
    private void alertForSuccessFullBackupCretion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater li = getLayoutInflater();
        View promptsView = li.inflate(R.layout.where_output_file, null);
        TextView filePathTemp = (TextView) promptsView.findViewById(R.id.filePathTemp);
        filePathTemp.setText(Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/" + getString(R.string.app_name));
        builder.setView(promptsView);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.savedFilePath));
        builder.setIcon(R.drawable.ic_info);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Overload for plain messages, used for failures, the empty backup and the restore result. Its
     * Close button always calls showFullScreenAdd, which still shows at most one interstitial per
     * fragment instance.
     */
    private void alertDialogueBoxPostAsyncTask(String title, String message, final Boolean successStatus) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        if (successStatus) {
            builder.setIcon(R.drawable.ic_completed);
        } else {
            builder.setIcon(android.R.drawable.stat_notify_error);
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                showFullScreenAdd();
            }
        });
        builder.show();
    }

    /**
     * Keeps the banner hidden until an ad has loaded, then makes it visible in onAdLoaded. The
     * other callbacks are left empty.
     */
    private void requestForAds() {
        final AdView mAdView = (AdView) mView.findViewById(R.id.ad_callLog_details);
        mAdView.setVisibility(View.GONE);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                try {
                    if (mAdView.getVisibility() == View.GONE) {
                        mAdView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Queries every column of the call log provider, newest first, and reads number, date, type
     * and duration as strings into a new list. A row that throws is skipped and does not end the
     * loop. A null cursor throws at moveToNext, the outer catch handles it, and the list is left
     * empty. The finally block closes the cursor in all cases.
     */
    public void getCallLogData() {
        callLog_detailList = new ArrayList<>();
        Uri uri = android.net.Uri.parse("content://call_log/calls");
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, "date DESC");
        try {
            while (cursor.moveToNext()) {
                try {
                    String num = cursor.getString(cursor.getColumnIndex("number"));// for  number
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    String type = cursor.getString(cursor.getColumnIndex("type")); // for call type, Incoming or out going
                    String duration = cursor.getString(cursor.getColumnIndex("duration"));// for duration
                    CallLog_Detail_backupRestore callLog_detailBackupRestore = new CallLog_Detail_backupRestore();
                    callLog_detailBackupRestore.setLogType(type);
                    callLog_detailBackupRestore.setPhoneNumber(num);
                    callLog_detailBackupRestore.setDateTime(date);
                    callLog_detailBackupRestore.setCallDuration(duration);
                    callLog_detailList.add(callLog_detailBackupRestore);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
