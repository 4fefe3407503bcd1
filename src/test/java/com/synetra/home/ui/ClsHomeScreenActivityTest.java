package com.synetra.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.home.VersionPickerFragment;
import app.locale.Language;
import app.locale.LocaleManager;
import app.login.SettingsFragment;
import app.notify.NotificationHelper;
import app.pushnotification.PushManager;
import app.session2.SessionManager;
import app.session2.UserSession;
import backend.AccountRoutes;
import backend.Backend;

import com.quaravel.roseslibrary.library.AppUtils;
import com.synetra.community.ClsCommunityActivity;
import com.synetra.startup.ClsStartupActivity;
import com.synetra.R;
import com.synetra.account.ClsAccountActivity;
import com.synetra.home.login.ClsLoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ClsHomeScreenActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private String base;
    private String token;

    private JSONObject post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Ada signed up and signed in, and the app holds her session as its sign-in leaves it. */
    @Before
    public void signIn() throws Exception {
        base = "http://127.0.0.1:" + Backend.start().port();
        post("/newaccount", "ref=ada@example.org&name=Ada&password=secret1");
        post("/newaccountactivate", "ref=" + AccountRoutes.account("ada@example.org").code);
        JSONObject login = post("/login", "ref=ada@example.org&password=secret1");
        token = login.getString("session");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        AppUtils.baseUrl = base;
        AppUtils.deviceToken = login.getString("session");
        app.login2.LoginController.sessionManager = new SessionManager(context, 10000, "AppDataFile", AppUtils.appVersion,
                base, "YOUR_APP_KEY", "", false, true, true, 10);
        UserSession session = new UserSession();
        session.setSession(login.getString("session"));
        session.setName("Ada");
        session.setNumber(login.optString("number"));
        app.login2.LoginController.sessionManager.sessionStore.save(context, "AppDataFile", session);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static View child(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = child(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(View row) {
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    private Fragment shown(ClsHomeScreenActivity home, String tag) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    /** The app's start, up to the home that it opens. */
    private ClsHomeScreenActivity start() throws Exception {
        ClsStartupActivity start = Robolectric.buildActivity(ClsStartupActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        for (int i = 0; i < 100 && shadowOf(start).peekNextStartedActivity() == null; i++) {
            idle();
        }
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ClsHomeScreenActivity.class.getName(), next.getComponent().getClassName());
        ClsHomeScreenActivity home = Robolectric.buildActivity(ClsHomeScreenActivity.class, next).setup().get();
        idle();
        return home;
    }

    @Test
    public void homeOpensOnTheStartWithTheSessionsData() throws Exception {
        ClsHomeScreenActivity home = start();
        assertEquals("Ada", ((TextView) home.findViewById(R.id.titleLabel)).getText().toString());
        assertTrue(PushManager.getInstance().getQueue() != null);
    }

    @Test
    public void signingOutOnTheAccountScreenEndsTheSessionAndStartsOver() throws Exception {
        ClsHomeScreenActivity home = start();
        tap(child(home.findViewById(R.id.optionsLayout), "Profile"));
        assertEquals(ClsAccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", post("/session/" + token, "").optString("status"));
        shadowOf(home).receiveResult(new Intent(home, ClsAccountActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("com.synetra.account.EXTRA_ACCOUNT_SIGNOUT", true));
        for (int i = 0; i < 100 && post("/session/" + token, "").optString("status").equals("1"); i++) {
            idle();
        }
        assertEquals("0", post("/session/" + token, "").optString("status"));
        assertEquals(ClsStartupActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }


    @Test
    public void afterSigningOutTheStartAsksForTheSignInAgain() throws Exception {
        ClsHomeScreenActivity home = start();
        tap(child(home.findViewById(R.id.optionsLayout), "Profile"));
        shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(new Intent(home, ClsAccountActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("com.synetra.account.EXTRA_ACCOUNT_SIGNOUT", true));
        idle();
        assertNull(new SessionManager(context, 10000, "AppDataFile", AppUtils.appVersion, base, "YOUR_APP_KEY", "",
                false, true, true, 10).sessionStore.load(context, "AppDataFile"));
        ClsStartupActivity again = Robolectric.buildActivity(ClsStartupActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && shadowOf(again).peekNextStartedActivity() == null; i++) {
            idle();
        }
        assertEquals(ClsLoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
    @Test
    public void menuAndGridMenuOpenTheParts() throws Exception {
        ClsHomeScreenActivity home = Robolectric.buildActivity(ClsHomeScreenActivity.class).setup().get();
        idle();
        tap(child(home.findViewById(R.id.optionsLayout), "Communities"));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ClsCommunityActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Ada", started.getStringExtra("UserName"));
        tap(child(home.findViewById(R.id.optionsLayout), "Archive"));
        idle();
        assertTrue(shown(home, "OnlineArchiveFragment") != null);

        home.findViewById(R.id.moreIcon).performClick();
        idle();
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.grid_menu_view);
        tap(child(grid.getAdapter().getView(Arrays.asList(ClsHomeScreenActivity.PARTS).indexOf("About"), null, grid), "About"));
        idle();
        assertTrue(shown(home, "AboutFragTag") != null);
    }

    @Test
    public void statusPopupSetsTheAvailabilityAndShowsIt() throws Exception {
        ClsHomeScreenActivity home = Robolectric.buildActivity(ClsHomeScreenActivity.class).setup().get();
        idle();
        home.findViewById(R.id.avatarIcon).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.away).performClick();
        for (int i = 0; i < 100 && !"away".equals(AccountRoutes.account("ada@example.org").availability); i++) {
            idle();
        }
        idle();
        assertEquals("away", AccountRoutes.account("ada@example.org").availability);
        assertEquals("away", ((TextView) home.findViewById(R.id.hintLabel)).getText().toString());
        assertTrue(!popup.isShowing());
    }

    @Test
    public void languagePickerChangesTheLanguage() throws Exception {
        // The languages as the app loads them from the backend (LocaleManager.load).
        LocaleManager.languages = new ArrayList<>();
        for (String[] code : new String[][]{{"en", "English"}, {"fr", "Français"}}) {
            Language language = new Language();
            language.setCode(code[0]);
            language.setName(code[1]);
            LocaleManager.languages.add(language);
        }
        ClsHomeScreenActivity home = Robolectric.buildActivity(ClsHomeScreenActivity.class).setup().get();
        idle();
        tap(child(home.findViewById(R.id.optionsLayout), "Settings"));
        idle();
        SettingsFragment settings = (SettingsFragment) shown(home, "SettingsFragTag");
        settings.sampleView.performClick();
        idle();
        VersionPickerFragment picker = (VersionPickerFragment) home.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        GridView grid = picker.getView().findViewById(R.id.languageGrid);
        View french = grid.getAdapter().getView(1, null, grid);
        grid.getOnItemClickListener().onItemClick(grid, french, 1, 1);
        for (int i = 0; i < 100 && !"fr".equals(LocaleManager.currentLanguage); i++) {
            idle();
        }
        assertEquals("fr", LocaleManager.currentLanguage);
        assertEquals("Français", settings.sampleView.getText().toString());
    }

    @Test
    public void aNotificationOpensHome() throws Exception {
        NotificationHelper.showMessageNotification(context, R.drawable.ic_notification_icon, "Ada", "hello <b>there</b>",
                "chat1", "user1", 0, 1);
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ClsHomeScreenActivity.class.getName(), intent.getComponent().getClassName());
        ClsHomeScreenActivity home = Robolectric.buildActivity(ClsHomeScreenActivity.class, intent).setup().get();
        idle();
        assertEquals("Ada", ((TextView) home.findViewById(R.id.titleLabel)).getText().toString());
    }
}
