/*
 * Drives the incoming-call notification from broadcasts. An intent with no action carries a
 * prepared Notification: the receiver sets audio to normal mode, marks the notification ongoing,
 * insistent and lit, creates a high-importance ringtone channel on Android O and later, and hands
 * everything to CallNotificationController to start the foreground service. Intents with action
 * "accept" or "decline" decode the invitation JSON into a Contact, stop the service and report the
 * outcome through CallManager. Other actions are ignored, and any exception is printed.
 */
package com.synetra.dialoguelogic.meetings.callnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;

import app.call.CallManager;
import app.call.model.Contact;
import com.google.gson.Gson;

public class ClsJiveBroadcastReceiver extends BroadcastReceiver {

    /**
     * Extra keys shared with CallNotificationController and CallNotificationService; all three
     * classes must use these same strings for the notification, its id and the invitation to pass
     * through the intents.
     */
    public static String notificationIdExtra = "com.synetra.meetings.callnotification.notification-id";
    public static String notificationExtra = "com.synetra.meetings.callnotification.notification";
    public static String meetingDataExtra = "com.synetra.meetings.callnotification.MEETING_INVITATION_DATA";
    public final String channelName = "Incoming Calls";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("accept")) {
                    Notification n = intent.getParcelableExtra(notificationExtra);
                    String invData = intent.getStringExtra(meetingDataExtra);
                    Gson gson = new Gson();
                    final Contact contact = gson.fromJson(invData, Contact.class);
                    // The reply is acted on only when the intent also carries the Notification;
                    // without it, nothing is stopped or reported.
                    if (n != null) {
                        CallNotificationController.stopForegroundService(context);
                        CallManager.getInstance().setAudioMode(context);
                        CallManager.getInstance().notifyContact(contact);
                    }
                } else if (intent.getAction().equals("decline")) {
                    Notification n = intent.getParcelableExtra(notificationExtra);
                    String invData = intent.getStringExtra(meetingDataExtra);
                    Gson gson = new Gson();
                    final Contact contact = gson.fromJson(invData, Contact.class);
                    if (n != null) {
                        CallNotificationController.stopForegroundService(context);
                        CallManager.getInstance().setAudioMode(context);
                        // Decline reports status "decline" with the flag true, whereas the timeout
                        // in CallNotificationService sends "missed" with false.
                        CallManager.getInstance().notifyContactStatus(contact, true, "decline");
                    }
                }
            } else {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = intent.getParcelableExtra(notificationExtra);
                if (notification != null) {
                    //Start foreground service.
                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    am.setMode(AudioManager.MODE_NORMAL);
                    // The assignment replaces any flags already set on the notification;
                    // FLAG_INSISTENT makes its sound repeat until the notification is cancelled.
                    notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Creating a channel whose id already exists does not fail, but the system
                        // keeps the sound and vibration it was first given, so these settings take
                        // effect only the first time.
                        NotificationChannel notificationChannel = new NotificationChannel("247", channelName, NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.setSound(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                        notificationChannel.enableVibration(true);
                        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    // The id and invitation extras are passed on unchanged; a missing id becomes
                    // 0.
                    CallNotificationController.startForegroundService(context, notification, intent.getIntExtra(notificationIdExtra, 0), intent.getStringExtra(meetingDataExtra));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
