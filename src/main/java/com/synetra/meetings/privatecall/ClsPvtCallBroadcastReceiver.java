/*
 * Receives broadcasts about a private call and chooses between three paths by intent action. With
 * no action it turns the attached Notification into a ringing, ongoing call alert and hands it to
 * PrivateCallServiceLauncher.startCallService. With "accept" or "decline" it stops that service,
 * resets the audio mode and reports true or false to MeetingManager's meeting controller. The
 * public static keys name the intent extras that ClsPvtCallActivity and
 * PrivateCallNotificationService also read.
 */
package com.synetra.meetings.privatecall;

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

import com.synetra.meetings.MeetingManager;

public class ClsPvtCallBroadcastReceiver extends BroadcastReceiver {

    /**
     * The keys are fully qualified strings so they do not collide with other extras in the same
     * intent.
     */
    public static String notificationIdKey = "com.synetra.meetings.callnotification.ClsPvtCallBroadcastReceiver.notification-id";
    public static String notificationKey = "com.synetra.meetings.callnotification.ClsPvtCallBroadcastReceiver.notification";
    public static String memConnectionIdKey = "com.synetra.meetings.callnotification.ClsPvtCallBroadcastReceiver.MEM_CONNECTION_ID";
    public static String memNameKey = "com.synetra.meetings.callnotification.ClsPvtCallBroadcastReceiver.MEM_NAME";
    public static String meetingIdKey = "com.synetra.meetings.callnotification.ClsPvtCallBroadcastReceiver.MEETING_ID";
    public static String titleNameKey = "com.synetra.meetings.callnotification.ClsPvtCallBroadcastReceiver.TITLE_NAME";
    public static String memProfilePathKey = "com.synetra.meetings.callnotification.ClsPvtCallBroadcastReceiver.MEM_PROFILE_PATH";


    /**
     * Used as the user-visible name of the notification channel created below.
     */
    public final String defaultTitle = "Incoming Calls";

    public ClsPvtCallBroadcastReceiver() {
    }

    

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            // Actions other than "accept" and "decline" fall through and do nothing; only an
            // intent with no action shows the call alert.
            if (intent.getAction() != null) {

                if (intent.getAction().equals("accept")) {
                    Notification notification = intent.getParcelableExtra(notificationKey);
                    String memConnectionId = intent.getStringExtra(memConnectionIdKey);
                    String meetingId = intent.getStringExtra(meetingIdKey);
                    // Without the Notification extra the answer is ignored entirely: the service
                    // keeps running and no status is reported.
                    if (notification != null) {
                        PrivateCallServiceLauncher.stopCallService(context);
                        // The service is stopped before the status is reported, so the ringing
                        // notification ends even when no meeting controller exists.
                        CallManager.getInstance().setAudioMode(context);

                        if(MeetingManager.getInstance().meetingController!=null){
                            MeetingManager.getInstance().meetingController.updateMeetingStatus(true, meetingId, memConnectionId);
                        }
                    }
                }

                else if (intent.getAction().equals("decline")) {
                    Notification notification = intent.getParcelableExtra(notificationKey);
                    String memConnectionId = intent.getStringExtra(memConnectionIdKey);
                    String meetingId = intent.getStringExtra(meetingIdKey);
                    if (notification != null) {
                        PrivateCallServiceLauncher.stopCallService(context);
                        CallManager.getInstance().setAudioMode(context);

                        if(MeetingManager.getInstance().meetingController!=null){
                            MeetingManager.getInstance().meetingController.updateMeetingStatus(false, meetingId, memConnectionId);
                        }
                    }
                }
            } else {
                // A missing Notification extra makes this path do nothing, although the audio mode
                // is changed only after that check.
                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notification = intent.getParcelableExtra(notificationKey);
                if (notification != null) {

                    //change audio mode to normal
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setMode(AudioManager.MODE_NORMAL);

                    // Assignment replaces every flag the notification carried. FLAG_INSISTENT
                    // repeats the sound until the notification is cancelled, and
                    // FLAG_ONGOING_EVENT stops it from being swiped away.
                    notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        String channelName =defaultTitle;
                        int importance = NotificationManager.IMPORTANCE_HIGH;

                        // Notification channels exist from API 26. For a channel id that already
                        // exists, Android keeps its original sound and vibration settings, so only
                        // the first creation sets them.
                        NotificationChannel callAlert = new NotificationChannel("247", channelName, importance);
                        callAlert.setSound(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                        callAlert.enableVibration(true);
                        callAlert.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                        callAlert.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        mNotifyMgr.createNotificationChannel(callAlert);
                    }

                    // Without the notification id extra, 0 is passed as the id.
                    PrivateCallServiceLauncher.startCallService(context, notification, intent.getIntExtra(notificationIdKey, 0), intent.getStringExtra(memConnectionIdKey), intent.getStringExtra(meetingIdKey));
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
