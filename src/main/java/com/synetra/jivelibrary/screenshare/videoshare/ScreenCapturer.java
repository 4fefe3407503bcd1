/*
 * Captures the device screen through MediaProjection and delivers each frame to a CaptureCallback
 * as gzip-wrapped JPEG bytes. The host calls requestCapture, which starts a foreground service and
 * shows the system consent prompt, then forwards the result to onActivityResult, which creates the
 * projection, the ImageReader and the VirtualDisplay. Frame handling, display rebuilds after
 * rotation and the virtual display's callbacks all run on one looper thread whose handler is
 * created in initialize. The rotation listener, the frame listener and the capture-size getters
 * share the metrics and orientation fields, and a rotation replaces both the reader and the
 * display at the new size.
 */
package com.synetra.jivelibrary.screenshare.videoshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;
import android.widget.Toast;

import com.quaravel.jivemsglib.lib.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.zip.GZIPOutputStream;

public class ScreenCapturer {

    /**
     * Sent with the consent intent; onActivityResult ignores any result whose request code
     * differs.
     */
    public static int REQUEST_CODE = 234;
    private Context context;
    private Activity activity;
    private MediaProjectionManager projectionManager;
    private MediaProjection projection;
    private ImageReader imageReader;
    /**
     * Bound to the looper thread from initialize. Frame listening and delayed display resets are
     * posted here, so they run one at a time.
     */
    private Handler handler;
    /**
     * Replaced on each rotation check and reset; getCaptureWidth, getCaptureHeight and the display
     * density all read the latest instance.
     */
    private DisplayMetrics metrics;
    private VirtualDisplay virtualDisplay;
    private RotationListener rotationListener;
    private Thread looperThread;
    // 0 = portrait, 1 = landscape
    private int orientation;
    private CaptureCallback callback;
    private String displayName = "";
    private String errorMessage = "";
    /**
     * These defaults are always overwritten by the constructor arguments.
     */
    private int scalePercent = 50;
    private int jpegQuality = 50;

    /**
     * Runs when the projection stops from outside stopCapture. It releases the display, stops
     * orientation tracking and stops the foreground service, but leaves projection set.
     */
    MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            if (virtualDisplay != null) virtualDisplay.release();
            if (rotationListener != null) rotationListener.disable();
            stopForegroundService(activity);
            super.onStop();
        }
    };


    public ScreenCapturer(Context context,
                          Activity activity,
                          String displayName,
                          int scalePercent,
                          int imageQuality,
                          String errorMessage,
                          CaptureCallback callback) {
        this.context = context;
        this.activity = activity;
        this.displayName = displayName;
        this.errorMessage = errorMessage;
        this.scalePercent = scalePercent;
        this.jpegQuality = imageQuality;
        setCallback(callback);
        initialize(activity);
        // Enabled while a capture runs: onActivityResult enables it, stopCapture and onStop disable it.
        rotationListener = new RotationListener(context);
    }

    /**
     * getLastMessage is read in requestCapture. onFrame gets gzip-wrapped JPEG bytes on the looper
     * thread. onProjectionStarted and onProjectionFailed come from onActivityResult.
     */
    public interface CaptureCallback {
        String getLastMessage();

        void onFrame(byte[] bytes);

        void onProjectionStarted();

        void onProjectionFailed();
    }

    private class RotationListener extends OrientationEventListener {

        private final int portraitAngle;
        /**
         * Angles 45 and 315 fall in both the landscape and portrait ranges, so the current
         * orientation decides which branch runs. An angle of -1, reported when the device lies
         * flat, matches neither range and changes nothing.
         */
        private boolean isLandscape(int newAngle) {
            return (newAngle >= 45 && newAngle <= 135)
                    || (newAngle >= 225 && newAngle <= 315);
        }

        private boolean isPortrait(int newAngle) {
            return (newAngle >= 315 && newAngle <= 360)
                    || (newAngle >= 0 && newAngle <= 45);
        }

        RotationListener(Context context) {
            super(context, SensorManager.SENSOR_DELAY_UI);
            portraitAngle = 45;
        }

        @Override
        public void onOrientationChanged(int newAngle) {
            try {
                // Each branch fires only on a change from the stored orientation, so repeated
                // angles in the same range do not rebuild the display.
                if (isLandscape(newAngle) && orientation == 0) {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    metrics = new DisplayMetrics();
                    if (wm != null) {
                        Display display = wm.getDefaultDisplay();
                        display.getRealMetrics(metrics);
                    }
                    // The sensor angle alone is not enough: the switch waits until the real
                    // display metrics are wider than tall. If the screen has not rotated yet, for
                    // example with rotation locked, nothing changes and a later angle event
                    // retries.
                    if (metrics.widthPixels <= metrics.heightPixels) {
                        return;
                    }
                    orientation = 1;
                    resetVirtualDisplay();
                } else if (isPortrait(newAngle) && orientation == 1) {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    metrics = new DisplayMetrics();
                    if (wm != null) {
                        Display display = wm.getDefaultDisplay();
                        display.getRealMetrics(metrics);
                    }
                    if (metrics.widthPixels >= metrics.heightPixels) {
                        return;
                    }
                    orientation = 0;
                    resetVirtualDisplay();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Tears down the reader and display, then recreates them at the size the fresh metrics
         * give, for example 1080x2400 becoming 2400x1080 after a turn to landscape.
         */
        private void resetVirtualDisplay() {
            try {
                if (context == null) return;
                // The 500 ms delay gives the display time to finish rotating before the metrics
                // are reread. Running on the handler means the reset cannot interleave with a
                // frame being encoded.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int intRotation = orientation;
                            Log.v("JiveTest5", "in resetVirDisplay intRotation=" + intRotation);
                            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                            metrics = new DisplayMetrics();
                            if (wm != null) {
                                Display display = wm.getDefaultDisplay();
                                display.getRealMetrics(metrics);
                            }
                            if (virtualDisplay != null) virtualDisplay.release();
                            if (imageReader != null) {
                                // The listener is detached before close so no queued frame
                                // callback reaches a closed reader.
                                imageReader.setOnImageAvailableListener(null, null);
                                imageReader.close();
                            }
                            // virtualDisplay still holds the released instance here, so this check
                            // only skips the rebuild when no display was ever started.
                            if (virtualDisplay != null) startVirtualDisplay();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The handler is assigned on the new thread, so it may still be null right after this returns.
     * Only the first call starts the looper thread; later calls reuse it.
     */
    private void initialize(Activity activity) {
        try {
            if (activity == null) return;
            metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            if (projectionManager == null)
                projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (looperThread == null) {
                looperThread = new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        handler = new Handler();
                        Looper.loop();
                    }
                };
                looperThread.start();
            }
            // Any value other than portrait, including undefined, is recorded as landscape (1).
            int rotation = activity.getResources().getConfiguration().orientation;
            orientation = (rotation == Configuration.ORIENTATION_PORTRAIT)?0:1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For use after the activity is recreated. It rereads the metrics and keeps the existing
     * handler thread.
     */
    public void updateActivity(Activity activity, Context context) {
        try {
            this.activity = activity;
            this.context = context;
            initialize(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a width of 1080 at scalePercent 50 gives 1080 * 50 / 100 = 540. Integer division
     * drops any fraction, and the result is 0 before metrics is set.
     */
    private int getCaptureWidth() {
        return (metrics != null) ? metrics.widthPixels * scalePercent / 100 : 0;
    }

    private int getCaptureHeight() {
        return (metrics != null) ? metrics.heightPixels * scalePercent / 100 : 0;
    }

    public void setCallback(CaptureCallback callback) {
        this.callback = callback;
    }

    public CaptureCallback getCallback() {
        return callback;
    }

    public void onConfigurationChanged(Configuration newConfiguration) {

    }

    public void requestCapture() {
        try {
            if (activity == null) return;
            startForegroundService(activity);
            // Stores the callback's last message in a shared static before the consent screen
            // takes over.
            FileUtils.lastMessage = (this.callback != null) ? this.callback.getLastMessage() : "";
            // If projectionManager was never set because initialize got a null activity,
            // requireNonNull throws here and the catch below swallows it.
            activity.startActivityForResult(Objects.requireNonNull(projectionManager).createScreenCaptureIntent(), REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopCapture() {
        try {
            // The callback is unregistered before stop so projectionCallback does not repeat the
            // cleanup that follows.
            if (projection != null) {
                projection.unregisterCallback(projectionCallback);
                projection.stop();
                projection = null;
            }
            if (virtualDisplay != null) virtualDisplay.release();
            if (rotationListener != null) rotationListener.disable();
            stopForegroundService(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    // The started callback fires before the projection exists, so it still runs if
                    // the steps below throw.
                    if (callback != null) callback.onProjectionStarted();
                    projection = projectionManager.getMediaProjection(resultCode, data);
                    projection.registerCallback(projectionCallback, null);
                    startVirtualDisplay();
                    // Orientation tracking is enabled only when the device has a usable sensor;
                    // otherwise the capture size stays fixed.
                    if (rotationListener != null && rotationListener.canDetectOrientation()) {
                        rotationListener.enable();
                    }
                } else {
                    // On denial or cancel, the foreground service started by requestCapture is
                    // stopped and the error text is shown as a toast.
                    if (activity != null) {
                        stopForegroundService(activity);
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                    if (callback != null) callback.onProjectionFailed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startForegroundService(Activity activity) {
        if (activity != null) {
            try {
                // Start and stop both use startService; only the action string tells the service
                // what to do.
                Intent serviceIntent = new Intent(activity, ClsMediaProjService.class);
                serviceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
                activity.startService(serviceIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopForegroundService(Activity activity) {
        if (activity != null) {
            try {
                Intent serviceIntent = new Intent(activity, ClsMediaProjService.class);
                serviceIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                activity.startService(serviceIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("WrongConstant")
    private void startVirtualDisplay() {
        try {
            if (projection != null) {
                // maxImages is 2 because acquireLatestImage can only drop an older queued frame
                // when the reader holds at least two. The reader and the virtual display use the
                // scaled capture size and the real-metrics density.
                imageReader = ImageReader.newInstance(getCaptureWidth(), getCaptureHeight(), PixelFormat.RGBA_8888, 2);
                // AUTO_MIRROR makes the virtual display show the default display's content, drawn
                // into the reader's surface.
                virtualDisplay = projection.createVirtualDisplay(displayName, getCaptureWidth(), getCaptureHeight(), metrics.densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, handler);
                imageReader.setOnImageAvailableListener(new FrameListener(), handler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class FrameListener implements ImageReader.OnImageAvailableListener {

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Image image = null;
            Bitmap bitmap = null;
            ByteArrayOutputStream stream = null;
            try {
                // Reads from the field rather than the parameter. acquireLatestImage drops older
                // queued frames, so a slow encode skips frames instead of falling behind.
                image = ScreenCapturer.this.imageReader.acquireLatestImage();

                if (image != null) {
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    // Example: rowStride 2176, pixelStride 4 and width 540 give 2176 - 2160 = 16
                    // padding bytes, which is 4 extra pixels, so the bitmap is 544 wide. Those
                    // extra columns stay in the JPEG as its right edge.
                    int rowPadding = planes[0].getRowStride() - pixelStride * (getCaptureWidth());
                    bitmap = Bitmap.createBitmap(getCaptureWidth() + (int) ((float) rowPadding / (float) pixelStride), getCaptureHeight(), Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);

                    stream = new ByteArrayOutputStream();
                    GZIPOutputStream gzip = null;
                    try {
                        gzip = new GZIPOutputStream(stream);
                        // The JPEG is written straight into the gzip stream, so receivers must
                        // gunzip before decoding.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, gzip);
                        gzip.flush();
                    } finally {
                        // close writes the gzip trailer; without it toByteArray would return an
                        // incomplete gzip stream.
                        if (gzip != null) gzip.close();
                    }
                    byte[] byteArray = stream.toByteArray();
                    Log.v("ScreenDataShare1", "compressedBytes=" + String.valueOf(byteArray.length));
                    // The callback runs on the looper thread and must not block, or later frames
                    // wait.
                    if (getCallback() != null) getCallback().onFrame(byteArray);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
                // Closing the image frees its slot; with maxImages 2, holding images would make
                // later acquires fail.
                if (image != null) {
                    image.close();
                }
            }
        }
    }
}
