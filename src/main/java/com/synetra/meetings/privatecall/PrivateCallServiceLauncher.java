/*
 * Starts and stops PrivateCallNotificationService by sending it an action string. It reuses
 * ClsPvtCallBroadcastReceiver's extra keys for the call's notification, notification id, member
 * connection id and meeting id.
 */
package com.synetra.meetings.privatecall;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PrivateCallServiceLauncher {

    /**
     * Failures are printed, not thrown, so the caller cannot tell whether the service started.
     */
    public static void startCallService(Context context, Notification incomingCallNotification, int notificationId, String memConID, String meetingID) {

        try {
            final Intent intent = new Intent(context, PrivateCallNotificationService.class);
            intent.setAction("ACTION_START_FOREGROUND_SERVICE");
            intent.putExtra(ClsPvtCallBroadcastReceiver.notificationIdKey, notificationId);
            intent.putExtra(ClsPvtCallBroadcastReceiver.notificationKey, incomingCallNotification);
            intent.putExtra(ClsPvtCallBroadcastReceiver.memConnectionIdKey, memConID);
            intent.putExtra(ClsPvtCallBroadcastReceiver.meetingIdKey, meetingID);
            // On API 26 and later, the service is started as a foreground service so it can be
            // launched from the background; the catch keeps the caller running.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stopping goes through startService with the stop action rather than stopService, so the
     * service handles the stop in onStartCommand; no extras are sent.
     */
    public static void stopCallService(Context context) {
        try {
            final Intent intent = new Intent(context, PrivateCallNotificationService.class);
            intent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
