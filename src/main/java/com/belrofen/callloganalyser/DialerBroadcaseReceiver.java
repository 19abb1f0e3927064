package com.belrofen.callloganalyser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class DialerBroadcaseReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Fall back to the phone number extra when no result data is set
        String phoneNumber = getResultData();
        if (phoneNumber == null) {
            phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        }
        // The number stays the result data, so the call goes on with it.
        setResultData(phoneNumber);
        Toast.makeText(context, phoneNumber, Toast.LENGTH_LONG).show();
    }
}
