package com.belrofen.callloganalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrofen.callloganalyser.FragmentedView.CallLog_PDF_Fragment;
import com.belrofen.callloganalyser.FragmentedView.Contacts_PDF;
import com.belrofen.callloganalyser.FragmentedView.Specific_Contact_PDF;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/** The four PDF report screens, opened as the app opens them, with the PDF text read back. */
@RunWith(RobolectricTestRunner.class)
public class PdfReportsTest {
    private static final String CALLS = "number,date,duration,type\n"
            + "6505550001,2024-03-01 10:00,65,1\n+16505550001,2024-03-05 18:30,0,3\n"
            + "6505550002,2024-03-02 11:00,30,2\n6505550003,2024-03-03 12:00,0,5\n"
            + "6505550004,2024-02-29 23:59,0,3\n6505550008,2024-02-29 23:59,20,1\n"
            + "6505550005,2024-03-10 23:30,40,1\n"
            + "6505550006,2024-03-11 00:01,0,3\n6505550007,2024-03-11 00:01,10,1\n";
    private static final String CONTACTS = "name,number,numberType,starred,email\n"
            + "Ann Lee,6505550001,2,0,ann@example.org\nBob Ray,6505550002,3,1,\nCy Mail,,,0,cy@example.org\n";

    private final PausedExecutorService background = new PausedExecutorService();
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Call Log Analyser");
    private final SimpleDateFormat day = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
    private final String from = day.format(new GregorianCalendar(2024, 2, 1).getTime());
    private final String to = day.format(new GregorianCalendar(2024, 2, 10).getTime());

    @Before
    public void setUp() {
        TestHost.grantPermissions();
        device.Device.load(CALLS, CONTACTS);
        ShadowPausedAsyncTask.overrideExecutor(background);
        // FileProvider keeps each authority's roots in a static cache; every test has its own external storage folder
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Types the name, taps generate, runs the report task and then its main-thread work. */
    private void generate(Activity screen, String name) {
        ((EditText) screen.findViewById(R.id.input_fileName)).setText(name);
        screen.findViewById(R.id.generatePDF).performClick();
        background.runAll();
        TestHost.idle(100);
    }

    private static String text(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
        }
        return text.toString();
    }

    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private void setRange(Activity screen) {
        ((TextView) screen.findViewById(R.id.btn_startdate)).setText(from);
        ((TextView) screen.findViewById(R.id.btn_endDate)).setText(to);
    }

    @Test
    public void drawerReportHoldsTheCallsOfTheRangeAndTypeAndIsOpened() throws Exception {
        Activity host = TestHost.show(CallLog_PDF_Fragment.newInstance());
        // At phone size the form's scroll view has height: the ad view, with no ad, takes none.
        TestHost.layOut(host);
        assertTrue(((View) host.findViewById(R.id.input_fileName).getParent().getParent()).getHeight() > 0);
        generate(host, " .-! ");
        assertEquals("Incorrect file name", ((EditText) host.findViewById(R.id.input_fileName)).getError().toString());
        assertFalse(background.hasQueuedTasks());
        assertFalse(folder.exists());

        setRange(host);
        host.findViewById(R.id.only_receivedCalls).performClick();
        generate(host, "received calls");
        String text = text(new File(folder, "receivedcalls.pdf"));
        assertTrue(text, text.contains(from + " to " + to));
        assertEquals(text, 2, count(text, "Received"));
        assertEquals(1, count(text, "6505550001"));
        assertTrue(text.contains("6505550005") && text.contains("Ann Lee"));
        for (String absent : new String[]{"Missed", "Dialed", "Rejected", "6505550007", "6505550008"}) {
            assertFalse(absent, text.contains(absent));
        }
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.parse("content://com.belrofen.callloganalyser/external_files/Call%20Log%20Analyser/receivedcalls.pdf"), view.getData());
    }

    @Test
    public void menuReportOfMissedCallsTakesRejectedOnesAndIsShared() throws Exception {
        Activity screen = Robolectric.buildActivity(CallLog_PDF.class,
                new Intent(RuntimeEnvironment.getApplication(), CallLog_PDF.class)).setup().get();
        setRange(screen);
        screen.findViewById(R.id.only_missedCalls).performClick();
        screen.findViewById(R.id.timeStampCheck).performClick();
        screen.findViewById(R.id.sendEmail).performClick();
        generate(screen, "missed");
        String[] files = folder.list();
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].matches("missed_\\d{6}_\\d{4}\\.pdf"));
        String text = text(new File(folder, files[0]));
        assertTrue(text, text.contains("Call Log") && text.contains(from + " to " + to));
        assertEquals(text, 1, count(text, "Missed"));
        assertEquals(1, count(text, "Rejected"));
        assertEquals(count(text, "+16505550001"), count(text, "6505550001"));
        assertTrue(text.contains("6505550003"));
        for (String absent : new String[]{"Received", "Dialed", "6505550004", "6505550006"}) {
            assertFalse(absent, text.contains(absent));
        }
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.belrofen.callloganalyser/external_files/Call%20Log%20Analyser/" + files[0]),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void contactsReportHoldsTheTickedColumns() throws Exception {
        Activity screen = Robolectric.buildActivity(Contacts_PDF.class,
                new Intent(RuntimeEnvironment.getApplication(), Contacts_PDF.class)).setup().get();
        generate(screen, "contacts");
        assertEquals("Choose an option", ((TextView) screen.findViewById(R.id.nameCheck)).getError().toString());
        assertFalse(folder.exists());

        screen.findViewById(R.id.nameCheck).performClick();
        screen.findViewById(R.id.emailCheck).performClick();
        screen.findViewById(R.id.orphanEmail).performClick();
        generate(screen, "contacts");
        String text = text(new File(folder, "contacts.pdf"));
        for (String present : new String[]{"Name", "Email", "Ann Lee", "ann@example.org", "Bob Ray", "Cy Mail", "cy@example.org"}) {
            assertTrue(present + " in " + text, text.contains(present));
        }
        for (String absent : new String[]{"Number", "Type", "Mobile", "6505550001"}) {
            assertFalse(absent, text.contains(absent));
        }
    }

    @Test
    public void oneContactReportHoldsThatNumbersCalls() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Specific_Contact_PDF.class)
                .putExtra("incommingNumber", "6505550001").putExtra("contactName", "Ann Lee");
        Activity screen = Robolectric.buildActivity(Specific_Contact_PDF.class, intent).setup().get();
        generate(screen, "ann");
        String text = text(new File(folder, "ann.pdf"));
        assertTrue(text, text.contains("Call log of Ann Lee( 6505550001 )"));
        assertEquals(text, 3, count(text, "6505550001"));
        assertEquals(1, count(text, "Received"));
        assertEquals(1, count(text, "Missed"));
        assertFalse(text.contains("6505550002") || text.contains("Dialed"));
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A viewer of another app reads the PDF through the app's content URI and the grant, as Android 7 and later ask.
        assertEquals(Uri.parse("content://com.belrofen.callloganalyser/external_files/Call%20Log%20Analyser/ann.pdf"), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aReportThatCannotBeWrittenIsNotToldAsCreated() throws Exception {
        Intent contact = new Intent(RuntimeEnvironment.getApplication(), Specific_Contact_PDF.class)
                .putExtra("incommingNumber", "6505550001").putExtra("contactName", "Ann Lee");
        Activity menu = Robolectric.buildActivity(CallLog_PDF.class,
                new Intent(RuntimeEnvironment.getApplication(), CallLog_PDF.class)).setup().get();
        Activity one = Robolectric.buildActivity(Specific_Contact_PDF.class, contact).setup().get();
        // A file stands where the reports' folder goes, so no PDF can be written into it.
        assertTrue(folder.createNewFile());
        generate(menu, "calls");
        assertFalse(ShadowToast.showedToast("Created successfully"));
        generate(one, "ann");
        assertFalse(ShadowToast.showedToast("Created successfully"));
        // No folder can be made at all: the external storage is a file.
        File storage = Environment.getExternalStorageDirectory();
        assertTrue(folder.delete() && storage.delete() && storage.createNewFile());
        generate(one, "ann");
        assertFalse(ShadowToast.showedToast("Created successfully"));

        assertTrue(storage.delete() && storage.mkdirs());
        generate(one, "ann");
        assertTrue(new File(folder, "ann.pdf").exists());
        assertTrue(ShadowToast.showedToast("Created successfully"));
    }

    /** The contacts stand-in, keeping each cursor it hands out. */
    public static class KeptCursors extends device.ContactsProvider {
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void contactsReportWithoutEmailsClosesEachCursor() throws Exception {
        KeptCursors.cursors.clear();
        Robolectric.setupContentProvider(KeptCursors.class, "com.android.contacts").load(CONTACTS);
        Activity screen = Robolectric.buildActivity(Contacts_PDF.class,
                new Intent(RuntimeEnvironment.getApplication(), Contacts_PDF.class)).setup().get();
        screen.findViewById(R.id.nameCheck).performClick();
        generate(screen, "names");
        assertTrue(text(new File(folder, "names.pdf")).contains("Bob Ray"));
        assertTrue(KeptCursors.cursors.size() > 1);
        for (Cursor cursor : KeptCursors.cursors) {
            assertTrue(cursor.isClosed());
        }
    }
}
