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
import app.login2.LoginController;
import app.session2.SessionManager;
import app.theme.AppIds;

import com.quaravel.roseslibrary.library.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClsSettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ClsSettingsActivity activity;

    /** A signed-in account whose settings file holds "stay signed in" (mode 2), as sign-in leaves it. */
    @Before
    public void openSettings() {
        AppUtils.userId = "1001";
        new AppUtils().updateSettings(context, "1001", 2);
        LoginController.sessionManager = new SessionManager(context, 60000, "AppDataFile", AppUtils.appVersion, AppUtils.baseUrl, "", "", false, false, false, 0);
        Intent intent = new Intent(context, ClsSettingsActivity.class).putExtra("com.synetra.settings.EXTRA_MEMBERID", "1001");
        activity = Robolectric.buildActivity(ClsSettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsAreReadFromTheAccountsFileAndAChangeIsSavedThere() throws Exception {
        assertTrue(((RadioButton) activity.findViewById(AppIds.alwaysActiveRadio)).isChecked());

        activity.findViewById(AppIds.generalRow).performClick();
        activity.findViewById(AppIds.yesRadio).performClick();
        LoginState saved = null;
        for (int i = 0; i < 200 && (saved == null || !saved.isRemember()); i++) {
            Thread.sleep(25);
            saved = new AppUtils().loadSettings(context, "1001");
        }
        assertTrue(saved.isRemember());
    }

    @Test
    public void onlyAnotherSignInModeAsksForTheCredentials() {
        activity.findViewById(AppIds.alwaysActiveRadio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Get username"));

        activity.findViewById(AppIds.pinAccessRadio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Get username"));
    }
}
