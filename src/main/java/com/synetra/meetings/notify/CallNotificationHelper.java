/*
 * Builds a ringing, full-screen incoming-call notification and wraps it in a broadcast
 * PendingIntent that scheduleAlarm can fire after a delay. createIncomingCallIntent takes a
 * time-based code from generateRequestCode and reads the caller name from the contact. It then has
 * buildIncomingCallNotification assemble custom collapsed and expanded views with accept and
 * decline buttons. The same code serves as the notification id and as the request code of every
 * PendingIntent built for that call. The contact travels as a Gson JSON string in the full-screen,
 * decline, accept and alarm intents, and createCallPendingIntent packs the built notification into
 * a broadcast to ClsJiveBroadcastReceiver.
 */
package com.synetra.meetings.notify;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Parcelable;
import android.os.SystemClock;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.call.model.Contact;

import com.synetra.R;
import com.synetra.dialoguelogic.meetings.callnotification.ClsJiveBroadcastReceiver;
import com.synetra.meetings.ClsJiveMeetingActivity;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CallNotificationHelper {


    /**
     * Only the builder constructor reads this value; setChannelId("247") below replaces it before
     * build.
     */
    private final String channelId = "default";
    /**
     * Returns the built notification, or null if any step throws before build() assigns it.
     */
    private Notification buildIncomingCallNotification(Activity context, String callerName ,int requestCode,Contact contact) {
        Notification notification = null;

        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context,channelId);
        try
        {



        // Both views use the same layout and show "Incoming Call" with the caller name.
        // smallContentView is the collapsed view and contentView the expanded one.
        RemoteViews smallContentView = new RemoteViews(context.getPackageName(), R.layout.jive_call_notification_layout);
        final RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.jive_call_notification_layout);
        smallContentView.setTextViewText(R.id.tv_description, "Incoming Call");
        smallContentView.setTextViewText(R.id.tv_name, callerName);
            smallContentView.setImageViewResource(R.id.imgview, R.drawable.default_avatar);

        contentView.setTextViewText(R.id.tv_description, "Incoming Call");
        contentView.setTextViewText(R.id.tv_name, callerName);
        // A PendingIntent is identified by request code, target and action, not by extras. This
        // decline (code requestCode) and the one built after build() are therefore the same
        // PendingIntent, and FLAG_UPDATE_CURRENT leaves it holding the later extras. The accept
        // pair, also with code requestCode, behaves the same way.
        Intent declineIntent1 = new Intent(context, ClsJiveBroadcastReceiver.class);

        declineIntent1.setAction("decline");
        // FLAG_IMMUTABLE exists only from API 23 (M), so older releases get FLAG_UPDATE_CURRENT
        // alone. The same split repeats for every PendingIntent here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            contentView.setOnClickPendingIntent(R.id.decline, PendingIntent.getBroadcast(context, requestCode, declineIntent1, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        else {
            contentView.setOnClickPendingIntent(R.id.decline, PendingIntent.getBroadcast(context, requestCode, declineIntent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Accept launches the meeting activity directly, while decline goes to the broadcast
        // receiver.
        Intent pickIntent1 = new Intent(context, ClsJiveMeetingActivity.class);
        pickIntent1.setAction("acceptedcall");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            contentView.setOnClickPendingIntent(R.id.accept, PendingIntent.getActivity(context, requestCode, pickIntent1, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        else
        {
            contentView.setOnClickPendingIntent(R.id.accept, PendingIntent.getActivity(context, requestCode, pickIntent1, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE));
        }
            contentView.setImageViewResource(R.id.imgview, R.drawable.default_avatar);



            notificationCompatBuilder.setCustomContentView(smallContentView);
            notificationCompatBuilder.setCustomBigContentView(contentView);





        notificationCompatBuilder.setSmallIcon(R.drawable.jive_call);
        notificationCompatBuilder.setOngoing(true);
        notificationCompatBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        // Plays whatever ringtone is set as the system default when the notification is built.
        notificationCompatBuilder.setSound(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
       notificationCompatBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationCompatBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationCompatBuilder.setAutoCancel(true);
        // Overrides the channel passed to the builder constructor, so the notification posts to
        // channel "247".
        notificationCompatBuilder.setChannelId("247");
        notificationCompatBuilder.setCategory("call");



        // The contact is serialized once, and the same JSON string goes into the full-screen,
        // decline and accept intents.
        Gson gson = new Gson();
        String contactString = gson.toJson(contact);


        Intent fullIntent = new Intent(context, ClsJiveMeetingActivity.class);
        fullIntent.setAction("incomingcall");
        fullIntent.putExtra(ClsJiveBroadcastReceiver.notificationIdExtra, requestCode);
        // The notification is not built yet, so null goes here. The Parcelable cast selects one
        // putExtra overload, since a bare null would match several.
        fullIntent.putExtra(ClsJiveBroadcastReceiver.notificationExtra, (Parcelable) null);
        fullIntent.putExtra(ClsJiveBroadcastReceiver.meetingDataExtra, contactString);


        PendingIntent fullPendingIntent = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fullPendingIntent = PendingIntent.getActivity(context, requestCode, fullIntent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
        } else {
            fullPendingIntent = PendingIntent.getActivity(context, requestCode, fullIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // true marks the intent high priority, so the system may launch the full-screen activity
        // instead of only showing a heads-up notification.
        notificationCompatBuilder.setFullScreenIntent(fullPendingIntent, true);


            // The build must come before the next intents, because decline and accept carry this
            // built notification as an extra.
            notification = notificationCompatBuilder.build();

            Intent declineIntent = new Intent(context, ClsJiveBroadcastReceiver.class);

            declineIntent.setAction("decline");
            declineIntent.putExtra(ClsJiveBroadcastReceiver.notificationIdExtra, requestCode);
            declineIntent.putExtra(ClsJiveBroadcastReceiver.notificationExtra, notification);
            declineIntent.putExtra(ClsJiveBroadcastReceiver.meetingDataExtra, contactString);
            PendingIntent declinePendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                declinePendingIntent = PendingIntent.getBroadcast(context, requestCode, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                declinePendingIntent = PendingIntent.getBroadcast(context, requestCode, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Only the collapsed view gets buttons bound here; the expanded view keeps the ones
            // set before build.
            smallContentView.setOnClickPendingIntent(R.id.decline, declinePendingIntent);

            Intent pickIntent = new Intent(context, ClsJiveMeetingActivity.class);
            pickIntent.setAction("acceptedcall");
            pickIntent.putExtra(ClsJiveBroadcastReceiver.notificationIdExtra, requestCode);
            pickIntent.putExtra(ClsJiveBroadcastReceiver.notificationExtra, notification);
            pickIntent.putExtra(ClsJiveBroadcastReceiver.meetingDataExtra, contactString);
            PendingIntent pickPendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pickPendingIntent = PendingIntent.getActivity(context, requestCode, pickIntent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
            } else {
                pickPendingIntent = PendingIntent.getActivity(context, requestCode, pickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            smallContentView.setOnClickPendingIntent(R.id.accept, pickPendingIntent);



        }

        catch(Exception e)
        {
            e.printStackTrace();

        }


        return notification;
    }



    /**
     * A single broadcast to the receiver carrying the notification, its id and the contact. The
     * notification id is the request code, so a repeated id returns the same PendingIntent with
     * the newest extras.
     * Returns null on error.
     */
    private PendingIntent createCallPendingIntent(Activity context, Notification accept, int notificationId, Contact contact) {
        // Create intent with extras
        PendingIntent pendingIntent = null;
        try {
        // This intent has no action, so it is a different PendingIntent from the "decline"
        // broadcast even though both use the same request code.
        Intent intent = new Intent(context,ClsJiveBroadcastReceiver.class);
        intent.putExtra(ClsJiveBroadcastReceiver.notificationIdExtra, notificationId);
        intent.putExtra(ClsJiveBroadcastReceiver.notificationExtra, accept);
            Gson gson = new Gson();
            String contactString = gson.toJson(contact);
            intent.putExtra(ClsJiveBroadcastReceiver.meetingDataExtra, contactString);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
        catch( Exception e){
        e.printStackTrace();

    }
        return pendingIntent;
   }
    /**
     * Returns the broadcast PendingIntent carrying the call notification, or null if the
     * notification could not be built or anything throws. The notification itself is not posted
     * here.
     */
    public PendingIntent createIncomingCallIntent(Activity context, Contact contact) {
        // Create notification

        int notificationId = 0;
        PendingIntent pendingIntent = null;
        try {
            notificationId = generateRequestCode();
            String callername= "";
            // The caller name comes from the event's other data under "callername". A missing
            // contact, event or entry leaves the name empty.
            if(contact!= null && contact.getEvent()!= null)
            callername = contact.getEvent().getOtherData().get("callername");
        Notification accept = buildIncomingCallNotification(context,callername!= null? callername: "", notificationId,contact);

        if (accept != null) {
            pendingIntent = createCallPendingIntent(context, accept, notificationId,contact);
        }
    }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return pendingIntent;
    }



    /**
     * Encodes the day of month, hour, minute and second as digits: on the 7th at 14:05:09,
     * "ddHHmmss" gives "07140509", which parses to 7140509. The largest value, 31235959, fits in
     * an int. Calls made within the same second get the same code, and the codes repeat each month
     * at the same time.
     */
    public  int generateRequestCode() {
        String pattern = "ddHHmmss";
        String dateInString = "";
        try {
            DateFormat df = new SimpleDateFormat(pattern);
            Date today = Calendar.getInstance().getTime();
            dateInString = df.format(today);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int requestCode = Integer.parseInt(dateInString);
        return requestCode;
    }
    /**
     * Fires pendingIntent once, time milliseconds from now.
     */
    public void scheduleAlarm(Activity context, PendingIntent pendingIntent,int time) {
        try {
            // elapsedRealtime counts from boot, including deep sleep, so changing the wall clock
            // does not move the alarm.
            long futureInMillis = SystemClock.elapsedRealtime() + time;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The WAKEUP type wakes the device to deliver the alarm. From API 19, set() may be
            // batched, so delivery can come later than futureInMillis.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
         } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
