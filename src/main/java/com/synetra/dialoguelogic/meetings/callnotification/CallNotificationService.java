/*
 * Keeps an incoming-call notification in the foreground and turns it into a missed call if nothing
 * stops it within 30 seconds. onStartCommand reads the action sent by CallNotificationController.
 * Start decodes the invitation JSON with Gson into a Contact, calls startForeground and posts a
 * delayed Runnable on handler. Stop and clear leave the foreground state and call stopSelf. The
 * handler and pendingStop fields are shared, so any stop path can cancel the pending timeout
 * before it fires.
 */
package com.synetra.dialoguelogic.meetings.callnotification;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import app.call.CallManager;
import app.call.model.Contact;
import com.google.gson.Gson;

public class CallNotificationService extends Service {

    private Handler handler;
    /**
     * Timeout task posted by startForegroundNotification, kept so that a later start or stop can
     * remove it from handler.
     */
    private Runnable pendingStop;

    public CallNotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Handles the start, stop and clear actions sent by CallNotificationController.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "ACTION_START_FOREGROUND_SERVICE": {
                        Notification notification = intent.getParcelableExtra(ClsJiveBroadcastReceiver.notificationExtra);
                        int notificationId = intent.getIntExtra(ClsJiveBroadcastReceiver.notificationIdExtra, 0);
                        String invData = intent.getStringExtra(ClsJiveBroadcastReceiver.meetingDataExtra);
                        Gson gson = new Gson();
                        // The Contact is decoded here rather than inside the timeout, so the
                        // Runnable captures an object that is ready for showMissedCall.
                        final Contact contact = gson.fromJson(invData, Contact.class);
                        startForegroundNotification(notification, notificationId, contact);
                        break;
                    }
                    case "ACTION_STOP_FOREGROUND_SERVICE": {
                        stopForegroundNotification();
                        break;
                    }
                    case "ACTION_CLEAR_MEETINGS_INV_FOREGROUND_SERVICE": {
                        clearInvitation();
                        break;
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startForegroundNotification(Notification notification, int notificationId, final Contact contact) {
        try {
            // Cancels the timeout left by a previous start, so a second incoming call does not
            // trigger the first call's missed-call handling.
            if (handler != null) {
                if (pendingStop != null) {
                    handler.removeCallbacks(pendingStop);
                }
            }
            startForeground(notificationId, notification);
            // Treat the call as missed if nobody answers within 30 seconds.
            handler = new Handler();
            pendingStop = new Runnable() {
                @Override
                public void run() {
                    showMissedCall(contact);
                }
            };
            handler.postDelayed(pendingStop, 30 * 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showMissedCall(Contact contact) {
        // Ending the foreground state comes first; the Runnable has already run by now, so
        // removeCallbacks inside stopForegroundNotification has nothing left to cancel.
        stopForegroundNotification();
        CallManager.getInstance().setAudioMode(getApplicationContext());
        CallManager.getInstance().notifyContactStatus(contact, false, "missed");
        CallManager.getInstance().notifyCallTimeout();
    }

    private void clearInvitation() {
        try {
            stopForegroundNotification();
            // Unlike showMissedCall, clearing sends no contact status and skips setAudioMode; it
            // only ends the notification and reports the timeout.
            CallManager.getInstance().notifyCallTimeout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void stopForegroundNotification() {
        try {
            if (handler != null) {
                if (pendingStop != null) {
                    handler.removeCallbacks(pendingStop);
                }

            }
            // STOP_FOREGROUND_REMOVE exists from API 24; older releases use the boolean form,
            // where true also removes the notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } else {
                stopForeground(true);
            }
            // stopSelf() without a start id stops the service no matter how many start commands it
            // has received.
            stopSelf();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task from recents also ends the ringing notification and its timeout.
        stopForegroundNotification();
        super.onTaskRemoved(rootIntent);
    }
}
