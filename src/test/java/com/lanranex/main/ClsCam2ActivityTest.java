package com.lanranex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.synetra.R;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClsCam2ActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private AppCompatActivity caller;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** The camera screen as the caller's launch starts it. */
    private ClsCam2Activity cameraScreen(int requestCode) {
        ShadowActivity.IntentForResult launched = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, launched.requestCode);
        ClsCam2Activity screen = Robolectric.buildActivity(ClsCam2Activity.class, launched.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void takeAPhoto() {
        new CameraLauncher(caller, caller, temp.getRoot().getAbsolutePath(), true, 301, 302)
                .launchCapture("CaptureMode", true, true, true, 1, false, false, 0, false, 1, 100, 3, false, false, true, false, false, false);
        ClsCam2Activity screen = cameraScreen(301);

        screen.findViewById(R.id.camera_shutter).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("capture", result.getStringExtra("strMode"));
        File photo = new File(result.getStringExtra("strFilePath"));
        assertTrue(photo.isFile());
        assertEquals(new File(temp.getRoot(), "Camera2Lib/Photos"), photo.getParentFile());
    }

    @Test
    public void aPhotoAfterTurningTheScreenStillReturnsToTheCaller() {
        new CameraLauncher(caller, caller, temp.getRoot().getAbsolutePath(), true, 301, 302)
                .launchCapture("CaptureMode", true, true, true, 1, false, false, 0, false, 1, 100, 3, false, false, true, false, false, false);
        ShadowActivity.IntentForResult launched = shadowOf(caller).getNextStartedActivityForResult();
        ClsCam2Activity screen = Robolectric.buildActivity(ClsCam2Activity.class, launched.intent).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.camera_shutter).performClick();

        assertTrue(screen.isFinishing());
        assertEquals("capture", shadowOf(screen).getResultIntent().getStringExtra("strMode"));
    }

    @Test
    public void recordAVideo() {
        new CameraLauncher(caller, caller, temp.getRoot().getAbsolutePath(), true, 301, 302)
                .launchVideo("VideoMode", false, true, true, true);
        ClsCam2Activity screen = cameraScreen(302);

        screen.findViewById(R.id.video_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.video_record).performClick();

        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("video", result.getStringExtra("strMode"));
        assertTrue(result.getStringExtra("strFilePath").startsWith(new File(temp.getRoot(), "Camera2Lib/Photos/VID_").getPath()));
    }

    @Test
    public void withoutTheCameraPermissionItAsksAndClosesWhenRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        new CameraLauncher(caller, caller, temp.getRoot().getAbsolutePath(), true, 301, 302)
                .launchCapture("CaptureMode", true, true, true, 1, false, false, 0, false, 1, 100, 3, false, false, true, false, false, false);
        ClsCam2Activity screen = cameraScreen(301);

        assertEquals(screen.captureRequestCode, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertTrue(screen.findViewById(R.id.camera_shutter) == null);
        screen.onRequestPermissionsResult(screen.captureRequestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Not asked again: the screen stays for its settings dialog, and Cancel closes it.
        assertFalse(screen.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
