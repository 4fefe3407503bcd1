/*
 * Sends intents to CallNotificationService to start, stop or clear the incoming-call foreground
 * notification. Each static helper sets one action string that the service's onStartCommand
 * switches on, and prints any exception instead of rethrowing it. Only the start helper adds
 * extras: the notification, its id and the invitation JSON, keyed by ClsJiveBroadcastReceiver's
 * constants.
 */
package com.synetra.dialoguelogic.meetings.callnotification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class CallNotificationController {

    public static void clearInvitations(Context context) {
        try {
            Intent intent = new Intent(context, CallNotificationService.class);
            intent.setAction("ACTION_CLEAR_MEETINGS_INV_FOREGROUND_SERVICE");
            context.startService(intent);
        }catch (Exception ex){ex.printStackTrace();}
    }
    public static void startForegroundService(Context context, Notification notification, int notificationId, String invData) {
        try {
            Intent intent = new Intent(context, CallNotificationService.class);
            intent.setAction("ACTION_START_FOREGROUND_SERVICE");
            intent.putExtra(ClsJiveBroadcastReceiver.notificationIdExtra, notificationId);
            intent.putExtra(ClsJiveBroadcastReceiver.notificationExtra, notification);
            intent.putExtra(ClsJiveBroadcastReceiver.meetingDataExtra, invData);
            // From Android O a service started from the background must be launched this way and
            // must then call startForeground, which CallNotificationService does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }catch (Exception ex){ex.printStackTrace();}
    }

    public static void stopForegroundService(Context context) {
        try {
            Intent intent = new Intent(context, CallNotificationService.class);
            intent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
            context.startService(intent);
        }catch (Exception ex){ex.printStackTrace();}
    }
}
