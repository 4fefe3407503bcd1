/*
 * Started service that keeps the app in the foreground with a minimal ongoing notification, and
 * tears that state down on request or when the app's task is removed. onStartCommand dispatches on
 * the intent action. The start action posts the notification, through a notification channel on
 * Android O and later or a channel-less builder before that. The stop action removes the
 * notification and stops the service. Both posting paths use notification id 1, so stopping
 * removes whichever one was created.
 */
package com.synetra.startup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import app.chat.feed.DialogManager;

import com.synetra.R;
import com.synetra.home.ui.ClsHomeScreenActivity;
import com.quaravel.dialoguelogiclib.messageModule.fileViewing.audio.AudioPlayer;

public class MyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("FOREGROUND_SERVICE", "My foreground service onCreate().");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a null action does nothing beyond returning the default value.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "ACTION_START_FOREGROUND_SERVICE":
                        startForegroundNotification();
                        break;
                    case "ACTION_STOP_FOREGROUND_SERVICE":
                        stopForegroundService();
                        break;
                    // Play and pause actions are accepted but, like unknown actions, have no
                    // effect.
                    case "ACTION_PLAY":
                        break;
                    case "ACTION_PAUSE":
                        break;
                    default:
                        break;
                }
            }
        }
        // Returns the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startForegroundNotification() {
        try {
            Log.d("FOREGROUND_SERVICE", "Start foreground service.");
            int sdkVersion = Build.VERSION.SDK_INT;
            // NotificationChannel exists only from API 26, so channel creation is confined to this
            // branch.
            if (sdkVersion >= Build.VERSION_CODES.O) {

                startForegroundWithChannel("my_service", "Service");

            } else {

                PendingIntent pendingIntent;
                // The intent has no component or action, so the pending intent built from it names
                // no target.
                Intent notificationIntent = new Intent();
                // FLAG_IMMUTABLE is defined from API 23, so older versions pass no flags.
                if (sdkVersion >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getActivity(this, 0,
                            notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(this, 0,
                            notificationIntent, 0);
                }

                Notification notification;
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                String text = "Running in background.";
                style.bigText(text);
                builder.setSmallIcon(R.drawable.ic_notification_icon);
                builder.setPriority(Notification.PRIORITY_MIN);
                builder.setFullScreenIntent(pendingIntent, false);

                notification = builder.build();
                // Id 1 matches the channel path, so stopForegroundService removes this
                // notification too.
                startForeground(1, notification);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopForegroundService() {
        try {
            Log.d("FOREGROUND_SERVICE", "Stop foreground service.");
            // STOP_FOREGROUND_REMOVE is the API 24 form; passing true on older versions also
            // removes the notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } else {
                stopForeground(true);
            }
            // Called after the notification is removed, so the started service ends with nothing
            // left posted.
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            AudioPlayer.getInstance().stop();
            stopForegroundService();
            DialogManager.resetInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onTaskRemoved(rootIntent);
    }

    private void startForegroundWithChannel(final String ID, final String NAME) {
        try {
            // The pending intent opens the home screen with its parent back stack.
            // FLAG_UPDATE_CURRENT reuses a matching pending intent with new extras, and
            // FLAG_IMMUTABLE stops the receiver from altering it.
            Intent resultIntent = new Intent(this, ClsHomeScreenActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(resultIntent);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, flags);

            // Minimum importance and secret lock-screen visibility keep the notification as
            // unobtrusive as the system allows.
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel chan = new NotificationChannel(ID, NAME, importance);
            chan.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose ID already exists adds no duplicate, so repeated starts
            // reuse "my_service".
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ID);
            Notification notification = builder.setOngoing(true)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setContentTitle("Running in background")
                    .setPriority(1)
                    .setCategory("service")
                    .setVisibility(Notification.VISIBILITY_SECRET)
                    .setNotificationSilent()
                    .setShowWhen(false)
                    .setContentIntent(pendingIntent)
                    .build();

            NotificationManagerCompat mNM = NotificationManagerCompat.from(this);
            // This posts with id 1, and startForeground then uses the same id, which leaves a
            // single notification in that slot.
            mNM.notify(1, builder.build());

            startForeground(1, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
