/*
 * Shows chat-message notifications on a fixed message channel, and cancels all of this app's
 * notifications. showMessageNotification makes sure the channel exists, builds the notification,
 * attaches a tap action that returns to the home screen activity, and posts it under an id derived
 * from the clock plus the caller's id. Each public method catches and prints any exception instead
 * of throwing, so a failure just means nothing is shown or cancelled.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.synetra.home.ui.ClsHomeScreenActivity;
import com.quaravel.dialoguelogiclib.lib.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationHelper {
    public static void cancelAll(Context context) {
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the class, so concurrent callers build and post one notification at a time.
     * The title is shown as title, a colon, then chatId, and notifications that share a userId go
     * into the same group.
     */
    public synchronized static void showMessageNotification(Context context, int icon, String title , String message, String chatId,
                                                               String userId, int priority, int id) {

        try {
            CharSequence txt = FileUtil.textToSpanned(message);
            CharSequence spannedText = FileUtil.trimTrailingWhitespace(txt);
            String channel_id = "com.oasisapp.oasis.firebase.MESSAGES_CHANNEL_ID";
            String channel_name = "Message Notifications";
            String channel_description = "";
            // Runs on every call; on Android O and above, posting to a channel that does not exist
            // shows nothing, and below O createChannel does nothing.
            createChannel(context, channel_name, channel_description, channel_id);
            NotificationCompat.Builder notificationBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder = new NotificationCompat.Builder(context, channel_id)
                        .setSmallIcon(icon)
                        .setContentTitle(title+": "+chatId)
                        .setContentText(spannedText)
                        .setAutoCancel(true)
                        .setGroup(userId);

            } else {
                notificationBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(icon)
                        .setContentTitle(title+": "+chatId)
                        .setContentText(spannedText)
                        .setAutoCancel(true)
                        .setGroup(userId);
            }

            // Only older Android versions use this priority; from O on, the channel's importance
            // decides instead.
            notificationBuilder.setPriority(priority);

            Intent notifyIntent = new Intent(context, ClsHomeScreenActivity.class);
            // An ACTION_MAIN plus LAUNCHER intent with REORDER_TO_FRONT brings an existing home
            // screen instance forward rather than stacking a new copy.
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            notifyIntent.setAction(Intent.ACTION_MAIN);
            notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntentWithParentStack(notifyIntent);

            // Every notification uses request code 0 with UPDATE_CURRENT, so they all share one
            // PendingIntent, and each new one replaces that intent's extras.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(resultPendingIntent);

            // Issue the notification
            // On API 26 and above, channel ID is required
            Notification notification = notificationBuilder.build();

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Two messages posted in the same second with the same id get the same notification
            // id, so the later one replaces the earlier.
            notificationManager.notify(generateNotificationId() + id, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void createChannel(Context context, String channel_name, String channel_description, String channel_id) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                // If a channel with this id already exists, only its name and description are
                // updated; the importance set here cannot change an existing channel.
                NotificationChannel notificationChannel = new NotificationChannel(channel_id, channel_name, importance);
                notificationChannel.setDescription(channel_description);
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds an id from the current day, hour, minute and second; falls back to a fixed value
    public static int generateNotificationId() {
        String time;
        try {
            // Uses the default locale and time zone. On the 5th at 14:03:07 this gives "05140307",
            // which parses to 5140307, and the largest possible value is 31235959.
            time = new SimpleDateFormat("ddHHmmss").format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
            time = "122321";
        }
        return Integer.parseInt(time);
    }

}
