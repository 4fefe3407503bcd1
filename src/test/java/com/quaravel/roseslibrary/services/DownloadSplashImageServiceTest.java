package com.quaravel.roseslibrary.services;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;

import backend.Backend;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadSplashImageServiceTest {

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void splashImagesLandInTheFilesTheSplashScreenReads() throws Exception {
        Backend.start();
        Intent intent = new Intent().putExtra("Size", 2);
        DownloadSplashImageService service = Robolectric.buildService(DownloadSplashImageService.class, intent)
                .create().startCommand(0, 1).get();

        File splash = new File(service.getFilesDir(), "Splash");
        String[] names = {"splash43l.jpg", "splash169l.jpg", "splash43p.jpg", "splash169p.jpg"};
        for (int i = 0; i < 400 && !shadowOf(service).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        for (String name : names) {
            assertNotNull(name, BitmapFactory.decodeFile(new File(splash, name).getAbsolutePath()));
        }
    }
}
