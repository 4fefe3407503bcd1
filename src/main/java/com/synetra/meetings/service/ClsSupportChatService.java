/*
 * Runs a started foreground service with a low-key "Team meeting in progress" notification while
 * team meetings run, and cleans up when the app's task is removed. Start and stop requests arrive
 * as intent actions in onStartCommand, and both the stop action and onTaskRemoved end in
 * teardownService, which resets the audio mode, drops the foreground state and stops the service.
 * On task removal it ends every open meeting and uses CompleteMeetingTask to complete those whose
 * session was routed and not auto-refreshing. It then stops audio, hangs up and resets the app's
 * singleton managers.
 */
package com.synetra.meetings.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import app.chat.MeetingSession;
import app.call.CallManager;
import app.pushnotification.PushManager;
import app.sticker.StickerManager;

import com.synetra.R;
import com.synetra.jivelibrary.meeting.MeetingView;
import com.synetra.meetings.ClsJiveMeetingActivity;
import com.synetra.meetings.CompleteMeetingTask;
import com.synetra.meetings.MeetingManager;
import com.quaravel.roseslibrary.library.AppUtils;

import java.util.ArrayList;

public class ClsSupportChatService extends Service {
    /**
     * One id serves both the pre-O and the O+ notifications, so each new foreground notification
     * replaces the last rather than stacking.
     */
    private int notificationId = 1221;

    public ClsSupportChatService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service can only be started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, a null action or an unknown action does nothing. super.onStartCommand
        // returns START_STICKY by default, so after being killed the system may restart the
        // service with a null intent, which this check absorbs.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "ACTION_START_FOREGROUND_SERVICE":
                        startForegroundNotification();
                        break;
                    case "ACTION_STOP_FOREGROUND_SERVICE":
                        teardownService();
                        break;
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called when the user removes the app's task. Each session's values are read before
     * endMeeting(false), so the decision to complete a meeting uses its state while it was still
     * open. All the cleanup sits in one try, so an exception skips the remaining steps, but
     * teardownService still runs afterwards.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            MeetingManager meetingManager = MeetingManager.getInstance();
            if (meetingManager.meetingController != null) {
                ArrayList<MeetingView> meetings = meetingManager.meetingController.getMeetings();

                if (meetings != null) {
                    if (meetings != null && meetings.size() > 0) {
                        Toast.makeText(getApplicationContext(), "Closing Team Meetings...", Toast.LENGTH_SHORT).show();
                    }

                    if (meetings != null) {
                        for (int i = 0; i < meetings.size(); i++) {
                            MeetingView teamMeeting = meetings.get(i);

                            MeetingSession meetingSession = teamMeeting.getMeetingController();
                            // Defaults for a meeting with no session: not routed, so no completion
                            // request is sent for it.
                            boolean isRouteActive = false;
                            boolean isAutoRefresh = false;
                            String userIDPrimary = "";
                            String deviceID = "";
                            String title = "";
                            if (meetingSession != null) {
                                isRouteActive = meetingSession.getRouteActive();
                                isAutoRefresh = meetingSession.isAutoRefresh();
                                userIDPrimary = meetingSession.getUserId();
                                deviceID = meetingSession.getLocalId();
                                title = meetingSession.getActiveTitle();
                            }
                            teamMeeting.endMeeting(false);

                            // Only a routed meeting that is not auto-refreshing is completed on
                            // the server, using the global token, base URL and timeout from
                            // AppUtils.
                            if (isRouteActive && !isAutoRefresh) {
                                joinMeeting(AppUtils.deviceToken, AppUtils.baseUrl, AppUtils.requestTimeout, title, userIDPrimary, deviceID);
                            }
                        }
                    }
                }
                // Audio stops once, after every meeting has ended.
                meetingManager.meetingController.stopAudioEngine();
            }
            CallManager.getInstance().hangUp();
            // Resetting comes after hangUp, which still uses the current CallManager instance.
            MeetingManager.resetInstance();
            CallManager.resetInstance();
            PushManager.resetInstance();
            StickerManager.resetInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even if the cleanup above threw, so the notification is removed and the service
        // stopped.
        teardownService();

        super.onTaskRemoved(rootIntent);
    }

    /**
     * Puts the audio mode back to MODE_NORMAL before stopping. STOP_FOREGROUND_REMOVE from API 24,
     * and stopForeground(true) on older versions, both remove the notification along with the
     * foreground state.
     */
    private void teardownService() {

        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                stopForeground(STOP_FOREGROUND_REMOVE);
            else
                stopForeground(true);

            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a completeMeeting request for the given title, user and device through
     * CompleteMeetingTask. The listener ignores both loading and completion, so the result and any
     * error are dropped.
     */
    public void joinMeeting(String deviceToken, String callFlowBaseUrl, int requestTimeout, String meetingTitle, String primaryUserId, String callerDeviceID) {
        CompleteMeetingTask completeMeetingTask = new CompleteMeetingTask(deviceToken, callFlowBaseUrl, requestTimeout, new CompleteMeetingTask.CompleteMeetingListener() {
            @Override
            public void onLoading(boolean isLoading) {
            }

            @Override
            public void onComplete(String displayMessage, String error) {
            }
        });
        completeMeetingTask.completeMeeting(meetingTitle, primaryUserId, callerDeviceID);
    }

    private void startForegroundNotification() {
        // From API 26 a notification must name a channel, which showForegroundNotification
        // creates; older versions build one without a channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channel_id = "TeamMeetingService";
            String channel_name = "Team Meeting Service";
            showForegroundNotification(channel_id, channel_name);
        } else {

            // An empty intent with request code 0 is wrapped and used as the full-screen intent
            // with highPriority false, and PRIORITY_MIN keeps the notification low.
            Intent notificationIntent = new Intent();
            PendingIntent pendingIntent;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, 0);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
            s.bigText("Team meeting in progress");

            Notification notification = builder
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setFullScreenIntent(pendingIntent, false)
                    .build();

            startForeground(notificationId,
                    notification);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showForegroundNotification(String CHANNEL_ID, String label) {
        try {
            Intent snoozeIntent = new Intent(this, ClsJiveMeetingActivity.class);

            TaskStackBuilder pendingIntentWithBackStack = TaskStackBuilder.create(this);
            pendingIntentWithBackStack.addNextIntent(snoozeIntent);

            // Creating a channel that already exists only updates its name, so repeating this on
            // each start changes nothing else. MIN importance and secret lock-screen visibility
            // keep it quiet and hidden on the lock screen; from API 26 this importance, not
            // PRIORITY_HIGH, decides how it alerts.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_MIN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

            Notification notification = notificationBuilder.setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setContentText("Team meeting in progress")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE).setVisibility(Notification.VISIBILITY_SECRET)
                    .clearActions().setOngoing(false).build();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            // A fresh build is posted through NotificationManagerCompat and then passed to
            // startForeground under the same id, so the second replaces the first.
            notificationManager.notify(notificationId, notificationBuilder.build());
            startForeground(notificationId,
                    notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
