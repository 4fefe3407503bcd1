package com.synetra.jivelibrary.screenshare.videoshare;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.chat.StatusCodes;

/**
 * Foreground service that Android requires while the screen is captured. ScreenCapturer starts
 * and stops it with the two action strings below.
 */
public class ClsMediaProjService extends Service {

    private final int notificationId = 6386;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if ("ACTION_START_FOREGROUND_SERVICE".equals(action)) {
            NotificationChannel channel = new NotificationChannel("JiveScreenShare", "Screen Share", NotificationManager.IMPORTANCE_MIN);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, "JiveScreenShare")
                    .setSmallIcon(StatusCodes.notificationIcon)
                    .setContentText("Screen is being shared")
                    .build();
            startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else if ("ACTION_STOP_FOREGROUND_SERVICE".equals(action)) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
        }
        return START_NOT_STICKY;
    }
}
