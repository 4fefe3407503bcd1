/*
 * Full-screen host activity that shows either a photo capture fragment or a video fragment and,
 * when asked, returns the saved file to its caller. onCreate reads the launch extras into fields,
 * builds the photo folder from ViewUtil.baseDir, and picks a fragment by defaultMode. A fragment
 * is shown only after its runtime permissions are held. Missing permissions are requested one at a
 * time, and onRequestPermissionsResult loops back into the same show method until the set is
 * complete or the user declines. Fragment callbacks then either finish with a result or swap
 * fragments. ViewUtil.activity holds this instance between onCreate and onDestroy.
 */
package com.lanranex.main;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.camera.capture.CameraFragment;
import app.camera.capture.CaseState;
import app.model.list.ListItem;
import app.camera.video.Camera2VideoFragment;
import app.camera.NotificationSettings;

public class ClsCam2Activity extends AppCompatActivity
        implements CameraFragment.CameraFragmentListener, Camera2VideoFragment.Camera2VideoFragInterface {

    /**
     * These are permission request codes for onRequestPermissionsResult, separate from the codes a
     * caller passes to CameraLauncher for startActivityForResult.
     */
    public final int captureRequestCode = 1;
    public final int videoRequestCode = 2;
    /* For Activity Result */
    public boolean resFromActivity = false;
    public String photosDir;
    /**
     * Capture needs only the camera, while video also needs audio; hasPermissions checks the whole
     * array.
     */
    private final String[] capturePermissions = {
            Manifest.permission.CAMERA,
    };
    private final String[] videoPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * Null on first creation, and initFromIntent uses that to decide whether to build the folder
     * and show a fragment.
     */
    Bundle savedState;
    public String defaultMode;
    public CaseState scanFeatures;
    public CaseState captureFeatures;
    public NotificationSettings videoFeatures;
    /**
     * Receives raw frame bytes from onImageData; while it is null, frames are ignored.
     */
    FrameListener frameListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static reference read through ViewUtil; onDestroy clears it.
        ViewUtil.activity = ClsCam2Activity.this;
        // requestWindowFeature has to run before setContentView, which is why the content is set
        // after the window setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        savedState = savedInstanceState;
        setContentView(LayoutIds.loginLayout);
        initFromIntent();
    }

    void initFromIntent() {
        try {
            // On recreation the fragments are not rebuilt here; photosDir comes from the saved
            // state and the other fields from the launch extras.
            if (savedState == null) {
                String subDir = ViewUtil.createDirectory(ViewUtil.baseDir, "Camera2Lib");
                photosDir = ViewUtil.createDirectory(subDir, "Photos");
                // Example: with ViewUtil.baseDir "/sdcard/app", photosDir becomes
                // "/sdcard/app/Camera2Lib/Photos". With the default empty baseDir, the first call
                // returns null, and the second call gets a null parent and also returns null, so
                // photosDir is null.
                restoreState(getIntent().getExtras());

                // Only the exact string VideoMode picks video; null or any other value shows
                // capture.
                if (defaultMode != null && defaultMode.contentEquals("VideoMode")) {
                    showVideoFragment();
                } else {
                    showCaptureFragment();
                }
            } else {
                restoreState(getIntent().getExtras());
                // The saved folder is used instead of recomputing it, so a later change to
                // ViewUtil.baseDir does not move this activity's output after recreation.
                photosDir = savedState.getString("photosDir");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called in both branches with the launch extras. Absent keys give null fields and false for
     * getResFromActivity. CameraLauncher never puts ScanModeFeatures, so scanFeatures is null for
     * its launches. A value of another type fails its cast, which leaves the later fields unread.
     */
    private void restoreState(Bundle savedInstanceState) {
        try {
            if (savedInstanceState != null) {
                defaultMode = savedInstanceState.getString("defaultMode");
                resFromActivity = savedInstanceState.getBoolean("getResFromActivity");
                scanFeatures = (CaseState) savedInstanceState.getSerializable("ScanModeFeatures");
                captureFeatures = (CaseState) savedInstanceState.getSerializable("CaptureModeFeatures");
                videoFeatures = (NotificationSettings) savedInstanceState.getSerializable("VideoModeFeatures");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only photosDir is kept; the other fields are read again from the intent on recreation.
        outState.putString("photosDir", photosDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the destroyed activity is not kept reachable through
        // ViewUtil.
        ViewUtil.activity = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case captureRequestCode:
                try {
                    // Only the first result is checked before the whole set is re-verified.
                    // Capture has one permission, so the re-check passes once it is granted.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (hasPermissions(capturePermissions))
                            showCaptureFragment();
                        else
                            requestPermissionsSafely(capturePermissions, captureRequestCode);
                    } else {
                        // A false rationale after a denial means the system will not ask again, so
                        // the user is pointed to the settings screen instead. The activity
                        // finishes at once only when the rationale applies.
                        if (shouldShowRequestPermissionRationale(permissions[0])) {
                            Toast.makeText(getApplicationContext(), "Need Permission to access Camera.", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            String msgTitle = "Camera Permission needed";
                            String msg = "Permission needed for accessing camera to Capture Images";
                            showPermissionDeniedDialog(msgTitle, msg, "Need Permission to access Camera.");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case videoRequestCode:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Example: with neither video permission held, CAMERA is asked first.
                        // After that grant this check fails because RECORD_AUDIO is missing, so
                        // RECORD_AUDIO is asked next, and the second grant shows the video
                        // fragment.
                        if (hasPermissions(videoPermissions))
                            showVideoFragment();
                        else
                            requestPermissionsSafely(videoPermissions, videoRequestCode);
                    } else {
                        // Same denial handling as the capture case, with video wording.
                        // permissions[0] is the single permission just asked for, because
                        // requestPermissionsSafely asks for one at a time.
                        if (shouldShowRequestPermissionRationale(permissions[0])) {
                            Toast.makeText(getApplicationContext(), "Need Permission to Record Videos.", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            String msgTitle = "Camera Permission needed";
                            String msg = "Permission needed for accessing camera to Record Videos";
                            showPermissionDeniedDialog(msgTitle, msg, "Need Permission to Record Videos.");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }

    /**
     * Asks for the first permission not yet granted and stops, so each request holds exactly one
     * permission and onRequestPermissionsResult drives the next one. Below API 23 it asks for
     * nothing.
     */
    private void requestPermissionsSafely(String[] permissions, int permissionCode) {
        try {
            for (String permission : permissions) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{permission}, permissionCode);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Open Settings leaves this activity running and opens the app's details screen with request
     * code 987. Cancel shows toastMessage and finishes.
     */
    private void showPermissionDeniedDialog(String title, String msg, final String toastMessage) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ClsCam2Activity.this);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 987);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPhotoCaptured(File file) {
        onCaptureComplete(file);

    }

    @Override
    public void onVideoSaved(File file) {
        try {
            // Without a result to return, a saved video leaves the activity as it is.
            if (resFromActivity) {
                Intent intent = new Intent();
                intent.putExtra("strFilePath", file.getAbsolutePath());
                intent.putExtra("strMode", "video");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onImageData(byte[] bytes, int rowStride, int width, int height, int format, int rotation) {
        // Only the raw bytes are forwarded, and stride, size, format and rotation are not passed
        // on. A short toast shows for every frame delivered.
        if (frameListener != null) {
            frameListener.onFrame(bytes);
            Toast.makeText(this, "Data", Toast.LENGTH_SHORT).show();
        }
    }


    public interface FrameListener {
        public void onFrame(byte[] data);
    }

    /**
     * Returns true below API 23, where runtime permissions do not apply, and also for an empty
     * list.
     */
    public boolean hasPermissions(String... permissions) {
        try {
            for (String permission : permissions) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    public void onCaptureComplete(File imageFile) {
        try {
            // In result mode the path and "capture" go back to the caller and the activity ends.
            // Otherwise a new capture fragment replaces the current one for another shot.
            if (resFromActivity) {
                Intent intent = new Intent();
                intent.putExtra("strFilePath", imageFile.getAbsolutePath());
                intent.putExtra("strMode", "capture");
                setResult(Activity.RESULT_OK, intent);
                finish();

            } else {
                showCaptureFragment();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {

    }

    @Override
    public void onRotationChanged(int rotation) {

    }

    @Override
    public void onGalleryClick() {
        // The gallery action switches to the video fragment, which is subject to the video
        // permissions.
        showVideoFragment();
    }

    @Override
    public void onSwitchMode() {

    }

    @Override
    public void onShutterClick() {

    }

    @Override
    public void onSecondaryClick() {

    }

    @Override
    public void onCloseClicked() {
        // Closing returns to the capture fragment, which is subject to the capture permissions.
        showCaptureFragment();
    }

    @Override
    public void onMediaSelected(ListItem item) {

    }

    public void showCaptureFragment() {
        try {
            // The permission check starts at API 23. Below API 23, the fragment is shown
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!hasPermissions(capturePermissions)) {
                    requestPermissionsSafely(capturePermissions, captureRequestCode);
                } else {
                    CameraFragment capF = CameraFragment.newInstance(photosDir, scanFeatures, captureFeatures, defaultMode);
                    // commitAllowingStateLoss lets the replace go through even when this runs
                    // after the state is saved, such as from a permission callback, at the cost of
                    // the transaction not being part of the saved state.
                    getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, capF).commitAllowingStateLoss();
                }
            } else {
                CameraFragment capF = CameraFragment.newInstance(photosDir, scanFeatures, captureFeatures, defaultMode);
                getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, capF).commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showVideoFragment() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!hasPermissions(videoPermissions)) {
                    requestPermissionsSafely(videoPermissions, videoRequestCode);
                } else {
                    // The video fragment gets only the folder and the result flag; videoFeatures
                    // stays here and is read through getVideoFeatures.
                    Camera2VideoFragment vidF = Camera2VideoFragment.newInstance(photosDir, resFromActivity);
                    getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, vidF).commitAllowingStateLoss();
                }
            } else {
                Camera2VideoFragment vidF = Camera2VideoFragment.newInstance(photosDir, resFromActivity);
                getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, vidF).commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the launch carried no VideoModeFeatures.
     */
    public NotificationSettings getVideoFeatures() {
        return videoFeatures;
    }
}
