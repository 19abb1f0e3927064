package com.belrofen.callloganalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.belrofen.callloganalyser.FragmentedView.AnalysisGraph_Fragment;
import com.belrofen.callloganalyser.FragmentedView.LandingScreen;
import com.belrofen.callloganalyser.Pojo.CallLog_Detail_Pojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestHost.grantPermissions();
        Device.loadSamples();
    }

    @Test
    public void olderScreensOpenShowTheirDataFilterByTypeAndOpenTheAnalysis() {
        // The app's first screen, CallLog_Fragment, counts its openings under "showInterstitial" before the older forms read it.
        Robolectric.buildActivity(LandingScreen.class).setup();
        TestHost.idle(2000);
        for (Class<? extends Activity> form : new Class[]{CallLog_Date.class, CallLog_Date_S.class, CallLog_Date_S_original.class}) {
            Activity screen = open(form);
            assertEquals(form.getSimpleName(), new HashSet<>(Arrays.asList(1, 2, 3, 5)), types(screen));
            int[] items = {R.id.receivedCallLog, R.id.dialedCallLog, R.id.missedCallLog};
            Integer[][] shown = {{1}, {2}, {3, 5}};
            for (int i = 0; i < items.length; i++) {
                shadowOf(screen).clickMenuItem(items[i]);
                TestHost.idle(2000);
                assertEquals(form.getSimpleName(), new HashSet<>(Arrays.asList(shown[i])), types(screen));
            }
            assertAnalyserOpensAnalysis(screen);
        }
        Activity grid = open(Contacts_Grid.class);
        assertTrue(((GridView) grid.findViewById(R.id.list_contact)).getAdapter().getCount() > 0);
        assertAnalyserOpensAnalysis(grid);

        AnalysisGraph analysis = Robolectric.buildActivity(AnalysisGraph.class).setup().get();
        TestHost.idle(0);
        assertTrue(analysis.getSupportFragmentManager().getFragments().get(0) instanceof AnalysisGraph_Fragment);
    }

    private static Activity open(Class<? extends Activity> form) {
        Activity screen = Robolectric.buildActivity(form, new Intent(RuntimeEnvironment.getApplication(), form)).setup().get();
        TestHost.idle(2000);
        return screen;
    }

    private static Set<Integer> types(Activity screen) {
        ExpandableListAdapter adapter = ((ExpandableListView) screen.findViewById(R.id.callLog_CallLogDetailsExp)).getExpandableListAdapter();
        Set<Integer> types = new HashSet<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                types.add(((CallLog_Detail_Pojo) adapter.getChild(g, c)).getLogType());
            }
        }
        return types;
    }

    private static void assertAnalyserOpensAnalysis(Activity screen) {
        screen.findViewById(R.id.Analyser).performClick();
        TestHost.idle(500);
        assertEquals(AnalysisGraph.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
