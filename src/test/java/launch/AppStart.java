package launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import backend.AccountRoutes;
import backend.Backend;

import com.synetra.R;
import com.synetra.account.ClsAccountActivity;
import com.synetra.home.login.ClsLoginActivity;
import com.synetra.home.ui.ClsHomeScreenActivity;
import com.synetra.startup.ClsStartupActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The program's own start for the tests: accounts made on the backend stand-in (as another user's app makes them),
 * then ClsStartupActivity with the launcher intent, the sign-in screens typed into, and the home screen they open.
 * The stand-in must run (Backend.start()); the test JVM's backend setting points the app at it.
 */
public final class AppStart {

    private AppStart() {
    }

    /** The stand-in's HTTP root. */
    public static String base() {
        return "http://127.0.0.1:" + Backend.current().port();
    }

    /** Posts a form to the stand-in, as another member's app does, and returns its JSON answer. */
    public static JSONObject post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** An active account, made as the app's sign-up and activation make one. */
    public static void account(String email, String name, String password) throws Exception {
        post("/newaccount", "type=self&ref=" + email + "&name=" + name + "&password=" + password);
        post("/newaccountactivate", "ref=" + AccountRoutes.account(email).code);
    }

    /** An active account, signed in by another app: its session. */
    public static String session(String email, String name, String password) throws Exception {
        account(email, name, password);
        return post("/login", "ref=" + email + "&password=" + password).getString("session");
    }

    /** Runs the main looper for about a second, letting background answers land. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until done holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** What a screen that home started returned, handed to home as Android does when it closes. */
    public static void back(ClsHomeScreenActivity home, ShadowActivity.IntentForResult started, Activity screen) throws InterruptedException {
        shadowOf(home).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** The activity that this one started, brought to the front. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The start up to the screen that it opens (sign-in, or home with a saved session); its permissions granted. */
    public static Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ClsStartupActivity start = Robolectric.buildActivity(ClsStartupActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Class<? extends Activity> type = ClsLoginActivity.class.getName().equals(
                shadowOf(start).peekNextStartedActivity().getComponent().getClassName())
                ? ClsLoginActivity.class : ClsHomeScreenActivity.class;
        return next(start, type);
    }

    /** Signs in on the sign-in screens with an email and password typed in, as a user does. */
    public static ClsHomeScreenActivity signIn(ClsLoginActivity login, String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.emailInput)).setText(email);
        login.findViewById(R.id.submitButton).performClick();
        waitFor(() -> login.findViewById(R.id.passwordInput) != null);
        ((EditText) login.findViewById(R.id.passwordInput)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        ClsHomeScreenActivity home = next(login, ClsHomeScreenActivity.class);
        // Home comes to the front, so Android pauses the sign-in screen, which stops its connectivity poll.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
        idle();
        return home;
    }

    /** The view under root that shows this text, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the entry of home's menu with this title (Profile, Settings, About...), as a user does. */
    public static void menu(ClsHomeScreenActivity home, String title) throws InterruptedException {
        tap(find(home.findViewById(R.id.optionsLayout), title));
        idle();
    }

    /** Taps a view as a finger does: the view it is in that answers clicks. */
    public static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the entry of home's grid menu that shows this name, as a user does; false when the menu offers none. */
    public static boolean pick(ClsHomeScreenActivity home, String name) throws Exception {
        home.findViewById(R.id.moreIcon).performClick();
        idle();
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.grid_menu_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View entry = find(grid.getAdapter().getView(i, null, grid), name);
            if (entry != null) {
                tap(entry);
                return true;
            }
        }
        return false;
    }

    /** Opens a part from home's grid menu as a tap on its entry does: home's content frame, which shows it. */
    public static View part(ClsHomeScreenActivity home, String name) throws Exception {
        if (!pick(home, name)) {
            throw new AssertionError("no part " + name);
        }
        return home.findViewById(app.theme.AppIds.contentFrame);
    }

    /** Home's Chat with this community picked, the share sheet that opens closed by its back button, and this conversation opened: the feed. */
    public static View chat(ClsHomeScreenActivity home, String community, String conversation) throws Exception {
        View feed = part(home, "Chat");
        waitFor(() -> find(feed, community) != null);
        tap(find(feed, community));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(app.resources3.ViewIds.backButton).performClick();
        waitFor(() -> find(feed, conversation) != null);
        tap(find(feed, conversation));
        idle();
        return feed;
    }

    /** The device reports no connection from now on, as Android tells the app and the receivers it registered. */
    public static void offline() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** Signs out on the account screen, as a user does, and hands its answer to home: the sign-in screen of the start that follows. */
    public static ClsLoginActivity signOut(ClsHomeScreenActivity home) throws Exception {
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the screens started before
        }
        menu(home, "Profile");
        ClsAccountActivity account = next(home, ClsAccountActivity.class);
        // Its menu, once the account is shown.
        waitFor(() -> account.findViewById(app.theme.AppIds.profile_number) != null
                && ((TextView) account.findViewById(app.theme.AppIds.profile_number)).getText().length() > 0);
        Thread.sleep(1000);
        shadowOf(account).clickMenuItem(R.id.menu_actions);
        idle();
        // The menu's window is the newest.
        List<View> windows = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                Class.forName("android.view.WindowManagerGlobal"), "getInstance"), "mViews");
        ((View) find(windows.get(windows.size() - 1), "SignOut").getParent()).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(home).receiveResult(new Intent(home, ClsAccountActivity.class), shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        return next(next(home, ClsStartupActivity.class), ClsLoginActivity.class);
    }

    /** A new active account, signed in from the start: the home screen that the sign-in opens. */
    public static ClsHomeScreenActivity home(String email, String name, String password) throws Exception {
        account(email, name, password);
        Activity first = start();
        return first instanceof ClsHomeScreenActivity ? (ClsHomeScreenActivity) first
                : signIn((ClsLoginActivity) first, email, password);
    }
}
