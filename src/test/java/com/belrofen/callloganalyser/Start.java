package com.belrofen.callloganalyser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import device.Device;

/**
 * The start (`mvn -B test -Dtest=Start`, not part of `mvn -B test`): does the host's part. It loads the device
 * stand-in from -Dcalls= and -Dcontacts= (default: the samples in stubs/device/), grants the permissions the app
 * asks for, launches the launcher activity as Android does and prints what is on screen; then, as a first-run
 * user, ticks the agreement, taps Proceed and prints what LandingScreen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Device.load(new File(System.getProperty("calls", "stubs/device/calls.csv")),
                new File(System.getProperty("contacts", "stubs/device/contacts.csv")));
        TestHost.grantPermissions();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity first = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        TestHost.idle(800);
        print(first);

        first.findViewById(R.id.checkboxAgreeWithTerms).performClick();
        first.findViewById(R.id.proceedAfterAgreement).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        Activity landing = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        TestHost.idle(2000);
        ((DrawerLayout) landing.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        TestHost.idle(1000);
        print(landing);
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ExpandableListView && ((ExpandableListView) view).getExpandableListAdapter() != null) {
            ExpandableListAdapter adapter = ((ExpandableListView) view).getExpandableListAdapter();
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                print(adapter.getGroupView(g, true, null, (ViewGroup) view), indent + "  ");
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    print(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, (ViewGroup) view), indent + "    ");
                }
            }
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                print(adapter.getView(i, null, (ViewGroup) view), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
