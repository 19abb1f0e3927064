/*
 * Sends an ordered outgoing-call broadcast through the app's receivers and checks that the dialled
 * number is shown as a toast while the call data still reaches the last receiver unchanged.
 */
package com.belrofen.callloganalyser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialerBroadcaseReceiverTest {

    @Test
    public void outgoingCallShowsToastAndGoesOn() {
        Application application = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver hand back what it saw; "unset" marks
        // that it never ran.
        final String[] seen = {"unset"};
        // Passed as the result receiver, so it runs after every other receiver and sees the final
        // result data.
        BroadcastReceiver last = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen[0] = getResultData();
            }
        };
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234");
        // The initial result data is the number, as the system supplies it for an outgoing call.
        application.sendOrderedBroadcast(intent, null, last, null, Activity.RESULT_OK, "5551234", null);
        // Idling the main looper delivers the broadcast to each receiver in order.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("5551234", ShadowToast.getTextOfLatestToast());
        // The call goes on: the receivers after this one still get the number to dial.
        assertEquals("5551234", seen[0]);
    }
}
