package com.synetra.meetings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.synetra.dialoguelogic.meetings.callnotification.CallNotificationRingService;

/**
 * Watches the connection while the private call screen is up: once the device is offline the call
 * can't be answered, so the ringing stops.
 */
public class NetworkReceiver extends BroadcastReceiver {

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            Intent stop = new Intent(context, CallNotificationRingService.class);
            stop.setAction("ACTION_STOP_FOREGROUND_SERVICE");
            context.startService(stop);
        }
    }
}
