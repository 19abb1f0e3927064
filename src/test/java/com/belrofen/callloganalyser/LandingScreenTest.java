/*
 * Tests the app's entry flow: the data-disclosure screen on first and later launches, the landing
 * screen's drawer and its seven entries, Other_Apps, and forwarding of a tel: dial intent to
 * DialerActivity. setUp loads sample data and grants permissions so every screen can load. The
 * content() helper reads whichever fragment currently fills content_frame.
 */
package com.belrofen.callloganalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.belrofen.callloganalyser.FragmentedView.AnalysisGraph_Fragment;
import com.belrofen.callloganalyser.FragmentedView.Backup_restore_xml_Fragment;
import com.belrofen.callloganalyser.FragmentedView.CallLog_Fragment;
import com.belrofen.callloganalyser.FragmentedView.CallLog_PDF_Fragment;
import com.belrofen.callloganalyser.FragmentedView.Contacts_Grid_Fragment;
import com.belrofen.callloganalyser.FragmentedView.LandingScreen;
import com.belrofen.callloganalyser.FragmentedView.Other_Apps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest {

    @Before
    public void setUp() {
        Device.loadSamples();
        TestHost.grantPermissions();
    }

    @Test
    public void firstRunShowsDisclosureThenProceedOpensLandingScreen() {
        Data_disclosure_agreement first = Robolectric.buildActivity(Data_disclosure_agreement.class).setup().get();
        // The logo shows first; after 800 ms the disclaimer replaces it.
        assertEquals(View.VISIBLE, first.findViewById(R.id.companyLogoImageView).getVisibility());
        TestHost.idle(800);
        assertEquals(View.GONE, first.findViewById(R.id.companyLogoImageView).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.disclaimerRelativeLayout).getVisibility());
        View proceed = first.findViewById(R.id.proceedAfterAgreement);
        // Proceed is visible only while the agreement box is ticked, and each click toggles it.
        assertEquals(View.GONE, proceed.getVisibility());
        first.findViewById(R.id.checkboxAgreeWithTerms).performClick();
        assertEquals(View.VISIBLE, proceed.getVisibility());
        first.findViewById(R.id.checkboxAgreeWithTerms).performClick();
        assertEquals(View.GONE, proceed.getVisibility());
        first.findViewById(R.id.checkboxAgreeWithTerms).performClick();
        proceed.performClick();
        // Proceeding stores firstLogin as 1 and starts the landing screen.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("firstLogin", 0));
        assertEquals(LandingScreen.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // With firstLogin already 1 the disclaimer is skipped; the logo stays up and the landing
        // screen starts after the same wait.
        Data_disclosure_agreement second = Robolectric.buildActivity(Data_disclosure_agreement.class).setup().get();
        TestHost.idle(800);
        assertEquals(LandingScreen.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, second.findViewById(R.id.companyLogoImageView).getVisibility());
        // Back from the landing screen must not return to the logo, which would never move on.
        assertTrue(second.isFinishing());
    }

    @Test
    public void eachDrawerEntryShowsItsScreenOrFiresItsIntent() {
        LandingScreen landing = Robolectric.buildActivity(LandingScreen.class).setup().get();
        TestHost.idle(0);
        // The landing screen opens on the call log.
        assertTrue(content(landing) instanceof CallLog_Fragment);
        ListView drawer = (ListView) landing.findViewById(R.id.list_drawer_menu);
        // Drawer positions 0 to 4 swap the content fragment, 5 opens Other_Apps and 6 opens the
        // store page.
        assertEquals(7, drawer.getAdapter().getCount());
        Class<?>[] shown = {Backup_restore_xml_Fragment.class, CallLog_PDF_Fragment.class, CallLog_Fragment.class,
                AnalysisGraph_Fragment.class, Contacts_Grid_Fragment.class};
        for (int i = 0; i < shown.length; i++) {
            // Each click is followed by an idle so the fragment transaction commits before
            // content_frame is read.
            drawer.performItemClick(null, i, i);
            TestHost.idle(0);
            assertTrue(shown[i].getSimpleName(), shown[i].isInstance(content(landing)));
        }
        drawer.performItemClick(null, 5, 5);
        assertEquals(Other_Apps.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        drawer.performItemClick(null, 6, 6);
        // The store link names the app's own package.
        assertEquals(Uri.parse("market://details?id=com.belrofen.callloganalyser"), shadowOf(landing).getNextStartedActivity().getData());

        Other_Apps ourApps = Robolectric.buildActivity(Other_Apps.class).setup().get();
        // Other_Apps forwards to a store search and finishes itself.
        assertEquals(Uri.parse("market://search?q=pub:Belrofen"), shadowOf(ourApps).getNextStartedActivity().getData());
        assertTrue(ourApps.isFinishing());
    }

    @Test
    public void telLaunchForwardsTheNumberToTheDialer() {
        // The number arrives as the tel: URI's body and must be passed on in the "number" extra.
        Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5551234"));
        LandingScreen landing = Robolectric.buildActivity(LandingScreen.class, tel).setup().get();
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(DialerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5551234", next.getStringExtra("number"));
        // No empty screen, without drawer or content, is left behind the dialer.
        assertTrue(landing.isFinishing());
    }

    private static Fragment content(LandingScreen landing) {
        return landing.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
