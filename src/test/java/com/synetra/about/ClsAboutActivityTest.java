package com.synetra.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.theme.AppIds;
import backend.AccountRoutes;
import backend.Backend;

import com.synetra.home.ui.ClsHomeScreenActivity;

import launch.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        // The backend offers a release newer than the app's own 2.1.7.8.
        AccountRoutes.release("northwindandroid", "2.1.8.0");
        ClsHomeScreenActivity home = AppStart.home("ann@example.com", "Ann", "secret1");
        AppStart.menu(home, "About");

        TextView status = home.findViewById(AppIds.versionStatus);
        AppStart.waitFor(() -> status.getText().length() > 0);
        assertEquals("Version 2.1.7.8", ((TextView) home.findViewById(AppIds.appVersion)).getText().toString());
        assertEquals("August 9, 2023", ((TextView) home.findViewById(AppIds.releaseDate)).getText().toString());
        assertEquals("(Update)", status.getText().toString());

        home.findViewById(AppIds.privacyPolicy).performClick();
        AppStart.idle();
        Fragment page = home.getSupportFragmentManager().findFragmentByTag("WEBVIEW_FRAGMENT");
        assertTrue(page != null && page.isAdded());
        assertEquals("https://northwindapp.example/privacy/", page.getArguments().getString("Url"));
    }
}
