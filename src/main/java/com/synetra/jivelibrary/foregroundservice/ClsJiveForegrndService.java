/*
 * Runs as an Android service that, on a start action, posts a minimal "Meeting is in progress"
 * notification and promotes itself to the foreground, and on a stop action removes that
 * notification and stops itself. From Android O it first creates a notification channel; earlier
 * versions build the notification without one. When the app's task is removed, it ends all
 * meetings through the static stopMeetings and then stops itself. stopMeetings can also be called
 * with any Context. It stops the meeting settings when the network flag is set, ends each meeting
 * view, and submits a status for meetings with an active route. It then stops the audio engine and
 * releases the bridge instance.
 */
package com.synetra.jivelibrary.foregroundservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.chat.MeetingSession;
import app.chat.StatusCodes;
import app.network.StatusSubmitter;

import java.util.ArrayList;

public class ClsJiveForegrndService extends Service {
    /**
     * The same id is used by both notification paths and by the notify call, so each refers to one
     * notification slot.
     */
    private int notificationId = 6385;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service can only be driven through start intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service; a null, missing or unknown
        // action does nothing.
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
                }
            }
        }
        // The superclass supplies the default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startForegroundNotification() {

        try {

            // Notification channels exist only from API 26, so older versions take the
            // channel-less branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundWithChannel("JiveMeetingService", "Jive Meeting Service");
            } else {

                // FLAG_IMMUTABLE exists only from API 23. On API 25 the flags become
                // FLAG_IMMUTABLE, but on API 22 they stay 0.
                int flags = 0;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    flags |= PendingIntent.FLAG_IMMUTABLE;
                }


                // The pending intent wraps an empty Intent with request code 0 and is used only as
                // the full-screen intent below.
                PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(), flags);

                new NotificationCompat.BigTextStyle()
                        .bigText("Meeting is in progress");


                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this);

                notificationBuilder.setSmallIcon(StatusCodes.notificationIcon);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);

                // The second argument is false, so this is not marked as a high-priority
                // full-screen alert.
                notificationBuilder.setFullScreenIntent(pi, false);

                Notification notification = notificationBuilder.build();

                startForeground(notificationId, notification);


            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void startForegroundWithChannel(String channelId, String channelName) {
        try {
            // On API 26 and later, the channel importance, not the builder priority set below,
            // decides how the notification appears. Creating a channel whose id already exists
            // keeps its original importance.
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_MIN
            );
            // Secret visibility hides the notification from the lock screen.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, channelId);

            Notification notification =
                    builder.setAutoCancel(true)
                            .setSmallIcon(StatusCodes.notificationIcon)
                            .setContentText("Meeting is in progress")
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory("service")
                            .setVisibility(Notification.VISIBILITY_SECRET)
                            .setOngoing(false)
                            .build();

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            // This posts a second build of the same builder under the same id; startForeground
            // then ties that id to the service.
            notificationManagerCompat.notify(notificationId, builder.build());
            startForeground(notificationId, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopForegroundService() {

        try {

            // STOP_FOREGROUND_REMOVE arrived in API 24. Older versions use the boolean form, where
            // true also removes the notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } else {
                stopForeground(true);
            }
            stopSelf();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            // Passing true also stops the meeting settings. The exception is caught here so the
            // foreground teardown below still runs.
            stopMeetings(getApplicationContext(), true);
        } catch (Exception eX) {
            eX.printStackTrace();
        }

        stopForegroundService();
        super.onTaskRemoved(rootIntent);
    }


    public static void stopMeetings(Context context, boolean isNetworkAvailable) {


        try {


            if (isNetworkAvailable) {
                if (com.synetra.jivelibrary.meeting.MeetingBridge.getInstance().getMeetingSettings() != null) {
                    com.synetra.jivelibrary.meeting.MeetingBridge.getInstance().getMeetingSettings().stop();
                }
            }

            com.synetra.jivelibrary.meeting.MeetingBridge instance = com.synetra.jivelibrary.meeting.MeetingBridge.getInstance();

            if (instance.session != null) {
                ArrayList<com.synetra.jivelibrary.meeting.MeetingView> mViews = instance.session.getMeetings();
                // The toast appears only when at least one meeting is open.
                if (mViews.size() > 0) {
                    Toast.makeText(context, "Closing Meetings..", Toast.LENGTH_SHORT).show();
                }

                for (int i = 0; i < mViews.size(); i++) {

                    com.synetra.jivelibrary.meeting.MeetingView meeting = mViews.get(i);
                    MeetingSession meetingSession = meeting.getMeetingController();
                    // These defaults hold when a meeting has no controller; hadRoute then stays
                    // false and no status is submitted. The values are captured before endMeeting
                    // runs.
                    boolean hadRoute = false;
                    boolean isAutoRefresh = false;
                    String userId = "";
                    String conferenceId = "";

                    if (meetingSession != null) {
                        hadRoute = meetingSession.getRouteActive();
                        isAutoRefresh = meetingSession.isAutoRefresh();
                        userId = meetingSession.getUserId();
                    }
                    if (meetingSession != null) {
                        conferenceId = meetingSession.getLocalId();
                    }


                    meeting.endMeeting(false);


                    // A meeting with an active route and auto-refresh off submits its user and
                    // local ids. With auto-refresh on, or with no route, nothing is submitted.
                    if (hadRoute && !isAutoRefresh) {
                        new StatusSubmitter().submit(userId, conferenceId);
                    }


                }

                // The audio engine is stopped once, after every meeting has ended, and only when a
                // session exists.
                instance.session.stopAudioEngine();
            }

            // Release runs whether or not a session existed. An exception above skips it and goes
            // straight to the catch.
            instance.release();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
