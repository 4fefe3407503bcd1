/*
 * Keeps an incoming private call in the foreground, driven only by start requests carrying an
 * action string. The start action shows the given Notification with startForeground and posts a
 * 30-second timeout. If the timeout runs, the service stops itself, resets the audio mode and
 * reports a decline to MeetingManager's meeting controller. The stop action, or removal of the
 * app's task, cancels any pending timeout and removes the notification.
 */
package com.synetra.meetings.privatecall;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import app.call.CallManager;

import com.synetra.meetings.MeetingManager;

public class PrivateCallNotificationService extends Service {

    private Handler handler;
    private Runnable timeoutRunnable;

    public PrivateCallNotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service can only be driven through start requests.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Null intents, missing actions and unknown actions are ignored, but the default start
        // result is still returned.
        if (intent != null && intent.getAction()!=null) {

            String action = intent.getAction();

            if (action.equals("ACTION_START_FOREGROUND_SERVICE")) {
                Notification notification = intent.getParcelableExtra(ClsPvtCallBroadcastReceiver.notificationKey);
                String memConnectionId = intent.getStringExtra(ClsPvtCallBroadcastReceiver.memConnectionIdKey);
                String meetingId = intent.getStringExtra(ClsPvtCallBroadcastReceiver.meetingIdKey);
                startForegroundCall(notification, intent.getIntExtra(ClsPvtCallBroadcastReceiver.notificationIdKey,0), memConnectionId, meetingId);
            }

            else if (action.equals("ACTION_STOP_FOREGROUND_SERVICE")) {
                stopCallService();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void startForegroundCall(Notification notification, int notificationId, String memConnectionId, String meetingId){
        try {

            //start call timeout
            if (handler != null && timeoutRunnable != null)
                handler.removeCallbacks(timeoutRunnable);
            startForeground(notificationId, notification);
            // Service callbacks run on the main thread, so this Handler posts the timeout to the
            // main looper.
            handler = new Handler();
            timeoutRunnable = () -> onCallTimeout(meetingId, memConnectionId);
            handler.postDelayed(timeoutRunnable, 30000);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onCallTimeout(String meetingId, String memConnectionId)
    {
        //decline the call when it is not answered in time
        stopCallService();
        CallManager.getInstance().setAudioMode(getApplicationContext());

        if(MeetingManager.getInstance().meetingController!=null){
            MeetingManager.getInstance().meetingController.updateMeetingStatus(false, meetingId, memConnectionId);
        }
    }

    private void stopCallService(){
        try {
            //stop call timeout
            if (handler != null && timeoutRunnable != null)
                handler.removeCallbacks(timeoutRunnable);
            // Both branches remove the notification while leaving the foreground state; the
            // constant form exists only from API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                stopForeground(Service.STOP_FOREGROUND_REMOVE);
            else
                stopForeground(true);
            stopSelf();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // Swiping the app's task away stops the call notification and its timeout; no status is
        // reported in that case.
        stopCallService();
        super.onTaskRemoved(rootIntent);
    }
}
