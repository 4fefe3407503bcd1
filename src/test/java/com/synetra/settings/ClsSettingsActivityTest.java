package com.synetra.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import app.login.LoginState;
import app.theme.AppIds;
import backend.AccountRoutes;
import backend.Backend;

import com.quaravel.roseslibrary.library.AppUtils;
import com.synetra.home.ui.ClsHomeScreenActivity;

import launch.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClsSettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ClsHomeScreenActivity home;
    private String number;

    /** Ann signs in from the start; her settings file holds what sign-in left there. */
    @Before
    public void signIn() throws Exception {
        Backend.start();
        home = AppStart.home("ann@example.com", "Ann", "secret1");
        number = AccountRoutes.account("ann@example.com").number;
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    /** Home's Settings: a change is saved in the account's file, and settings opened again read it from there. */
    @Test
    public void settingsAreReadFromTheAccountsFileAndAChangeIsSavedThere() throws Exception {
        AppStart.menu(home, "Settings");
        home.findViewById(AppIds.generalRow).performClick();
        home.findViewById(AppIds.yesRadio).performClick();
        AppStart.waitFor(() -> {
            LoginState saved = new AppUtils().loadSettings(context, number);
            return saved != null && saved.isRemember();
        });

        AppStart.menu(home, "Archive");
        AppStart.menu(home, "Settings");
        assertTrue(((RadioButton) home.findViewById(AppIds.yesRadio)).isChecked());
    }

    /** Auto-download: a box ticked after a save leaves the list that the save handed its writer as it was. */
    @Test
    public void aTickedBoxLeavesTheListBeingSavedAlone() throws Exception {
        AppStart.menu(home, "Settings");
        AppStart.waitFor(() -> AppUtils.settings.getSavedEmails() != null && AppUtils.settings.getSavedEmails().contains("WiFi"));
        java.util.List<String> saved = AppUtils.settings.getSavedEmails();
        home.findViewById(AppIds.wifiCheck).performClick();
        assertTrue(saved.contains("WiFi"));
    }

    /**
     * The settings screen for the signed-in account: only a sign-in mode other than the saved one asks for
     * the credentials.
     */
    @Test
    public void onlyAnotherSignInModeAsksForTheCredentials() throws Exception {
        LoginState saved = new AppUtils().loadSettings(context, number);
        ClsSettingsActivity activity = Robolectric.buildActivity(ClsSettingsActivity.class, new Intent(context, ClsSettingsActivity.class)
                .putExtra("com.synetra.settings.EXTRA_MEMBERID", number)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int[] radios = {AppIds.dayLoginRadio, AppIds.everyTimeLoginRadio, AppIds.alwaysActiveRadio, AppIds.pinAccessRadio};
        activity.findViewById(radios[saved.getMode()]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Get username"));

        activity.findViewById(radios[(saved.getMode() + 1) % 4]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Get username"));
    }
}
