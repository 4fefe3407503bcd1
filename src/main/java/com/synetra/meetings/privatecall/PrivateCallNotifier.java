/*
 * Prepares, but does not post, an incoming private-call notification and a broadcast that carries
 * it. showPrivateCallNotification picks a time-based id and has buildIncomingCallNotification
 * build a ringing, ongoing, full-screen notification with accept and decline buttons in both its
 * collapsed and expanded custom views. buildCallBroadcast then wraps that notification and the
 * caller's details in a PendingIntent for ClsPvtCallBroadcastReceiver, and the caller can hand it
 * to scheduleAlarm to fire later. Every PendingIntent here uses the same id as its request code,
 * so the action and the getActivity or getBroadcast kind keep them apart. Failures are printed and
 * give null rather than throwing.
 */
package com.synetra.meetings.privatecall;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcelable;
import android.os.SystemClock;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.transfer.PeerInfo;

import com.synetra.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrivateCallNotifier {
    /**
     * Used only as the channel given to the builder's constructor.
     */
    private final String channelId = "default";


    public PrivateCallNotifier() {

    }

    /**
     * Returns null when building the notification or the broadcast throws, so callers must check
     * before scheduling. The peer's getIp() value is shown as the caller's name and sent as
     * memNameKey, and its getDeviceId() value is sent as memConnectionIdKey.
     */
    public PendingIntent showPrivateCallNotification(Activity activityThis, PeerInfo memberInfo, String meetingTitle, String token, String profilePath) {
        PendingIntent notificationPendingIntent = null;
        try {
            int notificationId = generateNotificationId();

            String personName = "";

            String text = "";
            String titleText = "";
            text = "Private call from " + memberInfo.getIp();

            // A null meetingTitle gives the title "Meeting: " with nothing after it.
            if (meetingTitle != null) {
                personName = meetingTitle;
            }
            titleText = "Meeting: " + personName;

            Notification incomingCallNotification = buildIncomingCallNotification(activityThis, titleText, text, notificationId, memberInfo, token, profilePath);
            // The notification comes back null only if its build threw; then no broadcast is made
            // and null is returned.
            if (incomingCallNotification != null) {
                // start call broadcast

                notificationPendingIntent = buildCallBroadcast(activityThis, incomingCallNotification, notificationId, memberInfo, token, profilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notificationPendingIntent;
    }

    /**
     * Works in two passes: the expanded view's buttons and the full-screen activity intent are
     * bound first, and the notification is built. Only then are the collapsed view's buttons bound
     * to intents that carry the built notification as an extra. Any exception leaves the result
     * null.
     */
    private Notification buildIncomingCallNotification(Activity activityThis, String titleText, String text, int notificationId, PeerInfo memberInfo, String token, String profilePath) {
        Notification incomingCallNotification = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activityThis, channelId);
        try {

            // Two separate RemoteViews are made from one layout so the collapsed and expanded
            // views can each take their own click intents.
            RemoteViews remoteViews = new RemoteViews(activityThis.getPackageName(),
                    R.layout.jive_call_notification_layout);
            RemoteViews bigViews = new RemoteViews(activityThis.getPackageName(),
                    R.layout.jive_call_notification_layout);

            remoteViews.setTextViewText(R.id.tv_description, text);
            remoteViews.setTextViewText(R.id.tv_name, titleText);
            remoteViews.setImageViewResource(R.id.imgview, R.drawable.default_avatar);

            bigViews.setTextViewText(R.id.tv_description, text);
            bigViews.setTextViewText(R.id.tv_name, titleText);

            // Decline and accept use the call's notificationId as request code, so an earlier
            // call's buttons keep their own call; the different actions keep the two apart.
            Intent broadcastBye = new Intent(activityThis, ClsPvtCallBroadcastReceiver.class);
            broadcastBye.setAction("decline");
            PendingIntent pendingNotificationBye;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // FLAG_IMMUTABLE is passed only from API 23 (M), where it exists, and older
                // versions get FLAG_UPDATE_CURRENT alone; the same split repeats for each
                // PendingIntent below.
                pendingNotificationBye = PendingIntent.getBroadcast(activityThis, notificationId, broadcastBye,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingNotificationBye = PendingIntent.getBroadcast(activityThis, notificationId, broadcastBye,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // attach the pending call object with the decline button
            bigViews.setOnClickPendingIntent(R.id.decline, pendingNotificationBye);

            // accept button part
            Intent broadcastAccept = new Intent(activityThis, ClsPvtCallBroadcastReceiver.class);
            broadcastAccept.setAction("accept");
            PendingIntent pendingNotificationAccept;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                pendingNotificationAccept = PendingIntent.getBroadcast(activityThis, notificationId, broadcastAccept,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingNotificationAccept = PendingIntent.getBroadcast(activityThis, notificationId, broadcastAccept,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // attach the pending call object with the accept call button
            bigViews.setOnClickPendingIntent(R.id.accept, pendingNotificationAccept);
            bigViews.setImageViewResource(R.id.imgview, R.drawable.default_avatar);

            builder.setCustomContentView(remoteViews);
            builder.setCustomBigContentView(bigViews);
            builder.setSmallIcon(R.drawable.jive_call);
            // Ongoing keeps the call notification from being swiped away, while autoCancel below
            // removes it once it is acted on.
            builder.setOngoing(true);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

            // default ringtone as the notification sound
            Uri soundUri = RingtoneManager.getActualDefaultRingtoneUri(activityThis, RingtoneManager.TYPE_RINGTONE);
            builder.setSound(soundUri);
            // PRIORITY_MAX and the "call" category decide alerting before notification channels
            // exist; from API 26 the channel's importance decides it instead.
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC); // make this visible on the locked screen
            builder.setAutoCancel(true);
            // Replaces the "default" channel given to the builder's constructor; on API 26 and
            // later a channel with id "247" must exist for the notification to show.
            builder.setChannelId("247");
            builder.setCategory("call");

            // The full-screen intent opens ClsPvtCallActivity with the action "incomingcall" and
            // the same call details the buttons carry, plus the title text.
            Intent intent = new Intent(activityThis, ClsPvtCallActivity.class);
            intent.setAction("incomingcall");
            intent.putExtra(ClsPvtCallBroadcastReceiver.notificationIdKey, notificationId);
            // The notification is built only after this intent is bound, so its slot holds a null
            // Parcelable; the cast picks the Parcelable overload of putExtra.
            intent.putExtra(ClsPvtCallBroadcastReceiver.notificationKey, (Parcelable) null);
            intent.putExtra(ClsPvtCallBroadcastReceiver.memConnectionIdKey, memberInfo.getDeviceId());
            intent.putExtra(ClsPvtCallBroadcastReceiver.memNameKey, memberInfo.getIp());
            intent.putExtra(ClsPvtCallBroadcastReceiver.meetingIdKey, token);
            intent.putExtra(ClsPvtCallBroadcastReceiver.memProfilePathKey, profilePath);
            intent.putExtra(ClsPvtCallBroadcastReceiver.titleNameKey, titleText);

            // getActivity and getBroadcast tokens are distinct even with the same request code,
            // so this does not clash with decline.
            PendingIntent contentIntent;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                contentIntent = PendingIntent.getActivity(activityThis, notificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(activityThis, notificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // No content intent is set, so ClsPvtCallActivity is reached through the full-screen
            // launch, with highPriority set to true.
            builder.setFullScreenIntent(contentIntent, true);
            // Built here, before the collapsed buttons are bound, so the Notification object can
            // travel as an extra in those buttons' intents and in buildCallBroadcast.
            incomingCallNotification = builder.build();

            // collapsed notification part.

            Intent broadCastIntent = new Intent(activityThis, ClsPvtCallBroadcastReceiver.class);
            broadCastIntent.setAction("decline");
            broadCastIntent.putExtra(ClsPvtCallBroadcastReceiver.notificationIdKey, notificationId);
            broadCastIntent.putExtra(ClsPvtCallBroadcastReceiver.notificationKey, incomingCallNotification);
            broadCastIntent.putExtra(ClsPvtCallBroadcastReceiver.memConnectionIdKey, memberInfo.getDeviceId());
            broadCastIntent.putExtra(ClsPvtCallBroadcastReceiver.memNameKey, memberInfo.getIp());
            broadCastIntent.putExtra(ClsPvtCallBroadcastReceiver.meetingIdKey, token);
            broadCastIntent.putExtra(ClsPvtCallBroadcastReceiver.memProfilePathKey, profilePath);

            // Same component, action "decline" and request code as broadcastBye, so PendingIntent
            // matching, which ignores extras, returns the same token. FLAG_UPDATE_CURRENT then
            // puts these extras on it, so the expanded decline button delivers them too.
            PendingIntent pendingIntent;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(activityThis, notificationId, broadCastIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(activityThis, notificationId, broadCastIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // attach the pending call object with the decline button
            remoteViews.setOnClickPendingIntent(R.id.decline, pendingIntent);

            // accept button part
            Intent broadCastIntentAccept = new Intent(activityThis, ClsPvtCallBroadcastReceiver.class);
            // Likewise shares the token with the expanded accept intent (same code, "accept") and
            // updates its extras.
            broadCastIntentAccept.setAction("accept");
            broadCastIntentAccept.putExtra(ClsPvtCallBroadcastReceiver.notificationIdKey, notificationId);
            broadCastIntentAccept.putExtra(ClsPvtCallBroadcastReceiver.notificationKey, incomingCallNotification);
            broadCastIntentAccept.putExtra(ClsPvtCallBroadcastReceiver.memConnectionIdKey, memberInfo.getDeviceId());
            broadCastIntentAccept.putExtra(ClsPvtCallBroadcastReceiver.memNameKey, memberInfo.getIp());
            broadCastIntentAccept.putExtra(ClsPvtCallBroadcastReceiver.meetingIdKey, token);
            broadCastIntentAccept.putExtra(ClsPvtCallBroadcastReceiver.memProfilePathKey, profilePath);

            PendingIntent pendingIntentAccept;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                pendingIntentAccept = PendingIntent.getBroadcast(activityThis, notificationId, broadCastIntentAccept,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntentAccept = PendingIntent.getBroadcast(activityThis, notificationId, broadCastIntentAccept,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // attach the pending call object with the accept call button
            remoteViews.setOnClickPendingIntent(R.id.accept, pendingIntentAccept);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return incomingCallNotification;
    }

    /**
     * Has no action, so it matches neither button intent even with the same request code. It is
     * a separate broadcast carrying the full notification.
     */
    private PendingIntent buildCallBroadcast(Activity activityThis, Notification incomingCallNotification, int notificationId, PeerInfo memberInfo, String token, String profilePath) {
        PendingIntent retval = null;
        try {

            Intent broadcastIntent = new Intent(activityThis, ClsPvtCallBroadcastReceiver.class);
            broadcastIntent.putExtra(ClsPvtCallBroadcastReceiver.notificationIdKey, notificationId);
            broadcastIntent.putExtra(ClsPvtCallBroadcastReceiver.notificationKey, incomingCallNotification);
            broadcastIntent.putExtra(ClsPvtCallBroadcastReceiver.memConnectionIdKey, memberInfo.getDeviceId());
            broadcastIntent.putExtra(ClsPvtCallBroadcastReceiver.memNameKey, memberInfo.getIp());
            broadcastIntent.putExtra(ClsPvtCallBroadcastReceiver.meetingIdKey, token);
            broadcastIntent.putExtra(ClsPvtCallBroadcastReceiver.memProfilePathKey, profilePath);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                retval = PendingIntent.getBroadcast(activityThis, notificationId, broadcastIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                retval = PendingIntent.getBroadcast(activityThis, notificationId, broadcastIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned if building the intent threw.
        return retval;
    }

    // notification id built from the current day, hour, minute and second
    public int generateNotificationId() {
        // Formats the current local time as day of month, hours, minutes and seconds and parses it
        // as an int: on the 7th at 14:05:09 the text "07140509" gives 7140509. The largest value,
        // 31235959, fits in an int. Ids repeat each month, and two calls in the same second get
        // the same id.
        String id = "";
        try {
            Date dateNow = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("ddHHmmss");
            id = sdf.format(dateNow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Integer.parseInt(id);
    }

    /**
     * Fires the PendingIntent once, DELAY_MILLIS after now on the elapsed-realtime clock, and
     * wakes the device if it is asleep. For example, 3000 sets the alarm three seconds ahead,
     * unaffected by wall-clock changes. From API 19 set() is inexact, so delivery may come later.
     * An alarm already set for an equal PendingIntent is cancelled and replaced.
     */
    public void scheduleAlarm(Activity activity, PendingIntent pendingNotificationReuest, int DELAY_MILLIS) {
        try {
            long alarmTime = SystemClock.elapsedRealtime() + DELAY_MILLIS;
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, pendingNotificationReuest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
