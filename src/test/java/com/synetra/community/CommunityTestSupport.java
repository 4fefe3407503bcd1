package com.synetra.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import com.synetra.home.login.ClsLoginActivity;
import com.synetra.home.ui.ClsHomeScreenActivity;

import app.task.list.TaskJobsTest;
import launch.AppStart;

/** Users signed up on the backend stand-in, the program's start and sign-in up to the communities screen, and waits for results. */
final class CommunityTestSupport {

    private CommunityTestSupport() {
    }

    /** Posts a form to the stand-in, as another member's app does, and returns the JSON reply. */
    static JSONObject post(String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        return AppStart.post(path, body.toString());
    }

    /** A new active account with the password secret1; returns a session of the test's own for it. */
    static String signUp(String email, String name) throws Exception {
        return AppStart.session(email, name, "secret1");
    }

    /** The program's start and this user's sign-in: the home screen that it opens. */
    static ClsHomeScreenActivity home(String email) throws Exception {
        return AppStart.signIn((ClsLoginActivity) AppStart.start(), email, "secret1");
    }

    /** Home's Communities entry tapped: the communities screen that it opens. */
    static ClsCommunityActivity communities(ClsHomeScreenActivity home) throws Exception {
        AppStart.menu(home, "Communities");
        return AppStart.next(home, ClsCommunityActivity.class);
    }

    /** The community's More tab, once its members are loaded, and the entry of it that shows this title tapped. */
    static void more(ClsComDetailsActivity details, String title) throws Exception {
        waitFor(() -> details.findViewById(R.id.member_name) != null);
        ((BottomNavigationView) details.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_more);
        waitFor(() -> details.findViewById(R.id.menu_container) != null);
        AppStart.tap(AppStart.find(details.findViewById(R.id.menu_container), title));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list's row at position, as a finger does. */
    static void tap(RecyclerView list, int position) {
        TaskJobsTest.touch(row(list, position), false);
    }

    /** Holds a finger on the list's row at position until it counts as a long press. */
    static void longPress(RecyclerView list, int position) {
        TaskJobsTest.touch(row(list, position), true);
    }

    /** Lays a list out and returns its row at position. */
    static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        int width = list.getWidth() > 0 ? list.getWidth() : 1080;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, width, list.getMeasuredHeight());
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Starts the screen that activity asked for, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T child(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished child's result back to activity. */
    static void returnResult(Activity activity, Activity child) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the dialog on screen. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or twenty seconds pass, as the shared waits allow. */
    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 800 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
