package com.synetra.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.theme.AppIds;
import backend.Backend;

import com.quaravel.roseslibrary.library.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClsAboutActivityTest {

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aboutShowsTheVersionTheBackendsReleaseAndOpensItsLinks() throws Exception {
        Backend.start();
        AppUtils.baseUrl = "http://127.0.0.1:" + Backend.current().port();
        AppUtils.setAppInfo("Northwind", "2.1.0.4", "August 6, 2021");
        ClsAboutActivity activity = Robolectric.buildActivity(ClsAboutActivity.class).setup().get();

        TextView status = activity.findViewById(AppIds.versionStatus);
        for (int i = 0; i < 200 && status.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("Version 2.1.0.4", ((TextView) activity.findViewById(AppIds.appVersion)).getText().toString());
        assertEquals("August 6, 2021", ((TextView) activity.findViewById(AppIds.releaseDate)).getText().toString());
        // The backend offers 2.1.7.8, newer than this build.
        assertEquals("(Update)", status.getText().toString());

        activity.findViewById(AppIds.privacyPolicy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("WEBVIEW_FRAGMENT");
        assertTrue(page != null && page.isAdded());
        assertEquals("https://northwindapp.example/privacy/", page.getArguments().getString("Url"));
    }
}
