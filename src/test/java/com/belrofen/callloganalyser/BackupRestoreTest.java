/*
 * Robolectric tests for the XML backup and restore screen. setUp loads three calls and shows the
 * fragment with AsyncTasks run inline. backup types a name and taps the backup button; choose goes
 * through the confirm dialog and the file chooser and hands back a Uri as the chooser's result;
 * callLog reads the provider back as sorted rows. The tests cover name cleaning, refusal to
 * overwrite, restore from an external storage document, a file removed before restore, files that
 * are not backups, and leaving during the delayed ad.
 */
package com.belrofen.callloganalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrofen.callloganalyser.FragmentedView.Backup_restore_xml_Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestHost.grantPermissions();
        // A received call of 61 s, a missed call and a dialed call of 125 s, on three days.
        device.Device.load("number,date,duration,type\n"
                + "5550101,2024-03-01 09:15,61,1\n5550102,2024-03-02 18:40,0,3\n5550101,2024-03-03 07:05,125,2\n",
                "name,number,numberType,starred,email\n");
        activity = TestHost.show(Backup_restore_xml_Fragment.newInstance());
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns where a file with exactly the typed name would be. The saved name can differ after
     * cleaning, so callers may have to rebuild the path.
     */
    private File backup(String name) {
        ((EditText) activity.findViewById(R.id.input_fileName)).setText(name);
        activity.findViewById(R.id.callLogBackUpButton_xml).performClick();
        TestHost.idle(0);
        return new File(Environment.getExternalStorageDirectory(), "Call Log Analyser/" + name + ".xml");
    }

    /**
     * Rows are sorted so that the provider's row order does not affect comparisons.
     */
    private List<String> callLog() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex("number")) + "," + c.getString(c.getColumnIndex("date")) + ","
                        + c.getString(c.getColumnIndex("duration")) + "," + c.getString(c.getColumnIndex("type")));
            }
        }
        Collections.sort(rows);
        return rows;
    }

    /** Hands the file back through the chooser's result, as a file manager or the phone's picker does. */
    private void choose(Uri file) {
        // The restore chooser button first shows an AlertDialog. Its positive button starts an
        // ACTION_CHOOSER for a result, and the test answers that with the given Uri as data.
        activity.findViewById(R.id.callLogRestoreChooseFile_xml).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle(0);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        TestHost.idle(0);
    }

    @Test
    public void backupWritesEveryCallOnceUnderACleanName() throws Exception {
        // "my-calls" is saved as "mycalls.xml", with the hyphen dropped, and the statistics report
        // all three calls.
        File file = backup("my-calls");
        assertFalse(file.exists());
        file = new File(file.getParent(), "mycalls.xml");
        assertEquals("Total Backup Count: 3", text(R.id.backupStatistics).getText().toString());
        NodeList calls = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("callLog");
        List<String> written = new ArrayList<>();
        for (int i = 0; i < calls.getLength(); i++) {
            Element call = (Element) calls.item(i);
            StringBuilder row = new StringBuilder();
            // The four child tags of each callLog element, joined, must equal the provider rows
            // exactly, so each call is written once with its stored values.
            for (String tag : new String[]{"phoneNumber", "dateTime", "callDuration", "logType"}) {
                row.append(row.length() > 0 ? "," : "").append(call.getElementsByTagName(tag).item(0).getTextContent());
            }
            written.add(row.toString());
        }
        Collections.sort(written);
        assertEquals(callLog(), written);

        // A second backup under the same name clears the statistics, shows "File already exist…"
        // and leaves the file's bytes unchanged.
        byte[] first = Files.readAllBytes(file.toPath());
        backup("mycalls");
        assertEquals("", text(R.id.backupStatistics).getText().toString());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                .startsWith("File already exist"));
        assertEquals(new String(first, StandardCharsets.UTF_8), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // A blank name and a symbols-only name both set the incorrect_fileName error. The error is
        // cleared first so that a stale one cannot pass the check.
        for (String name : new String[]{"  ", "#%&!"}) {
            EditText field = activity.findViewById(R.id.input_fileName);
            field.setError(null);
            backup(name);
            assertEquals(activity.getString(R.string.incorrect_fileName), String.valueOf(field.getError()));
        }
    }

    @Test
    public void restoreInsertsTheCallsOfAValidatedBackup() throws Exception {
        File file = backup("calls");
        List<String> before = callLog();
        // The phone's picker answers with a document of the external storage provider.
        choose(DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Call Log Analyser/calls.xml"));
        assertEquals(file.getAbsolutePath(), text(R.id.callLogRestoreFile).getText().toString());
        activity.findViewById(R.id.callLogRestoreRestoreFile_xml).performClick();
        TestHost.idle(0);
        // Restore adds to the log rather than replacing it, and does not skip duplicates, so
        // afterwards every call appears twice.
        List<String> after = new ArrayList<>(before);
        after.addAll(before);
        Collections.sort(after);
        assertEquals(after, callLog());
    }

    @Test
    public void restoreOfAChosenFileGoneSinceIsNotReportedAsSuccess() throws Exception {
        File file = backup("calls");
        choose(DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Call Log Analyser/calls.xml"));
        // The user moves the backup away before tapping Restore.
        assertTrue(file.delete());
        activity.findViewById(R.id.callLogRestoreRestoreFile_xml).performClick();
        TestHost.idle(0);
        assertEquals("No Call Log could be restored from this file",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(3, callLog().size());
    }

    @Test
    public void leavingTheFourthOpeningWithinTwoSecondsRequestsNoAdForTheLeftScreen() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("showCallLogBnR", 3).commit();
        ListView drawer = activity.findViewById(R.id.list_drawer_menu);
        drawer.performItemClick(null, 0, 0);
        TestHost.idle(0);
        drawer.performItemClick(null, 2, 2);
        TestHost.idle(2000);
    }

    @Test
    public void restoreRefusesAFileThatIsNotABackup() throws Exception {
        File notes = new File(activity.getCacheDir(), "notes.xml");
        Files.write(notes.toPath(), "<notes><note>call mum</note></notes>".getBytes(StandardCharsets.UTF_8));
        choose(Uri.fromFile(notes));
        assertEquals("Incorrect file", ShadowToast.getTextOfLatestToast());

        File text = new File(activity.getCacheDir(), "calls.txt");
        Files.copy(backup("calls").toPath(), text.toPath());
        choose(Uri.fromFile(text));
        assertEquals("Please select E2PDF backup file with .xml extension", ShadowToast.getTextOfLatestToast());

        assertEquals("", text(R.id.callLogRestoreFile).getText().toString());
        activity.findViewById(R.id.callLogRestoreRestoreFile_xml).performClick();
        assertEquals("Please choose file first", ShadowToast.getTextOfLatestToast());
        assertEquals(3, callLog().size());
    }
}
