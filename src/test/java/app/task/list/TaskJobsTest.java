package app.task.list;

import static launch.AppStart.idle;
import static launch.AppStart.post;
import static launch.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ids4.ActionIcons;
import app.tasks.core.R;
import backend.AccountRoutes;
import backend.Backend;
import com.dorredex.tasksBase.tasks.base.ClsAddEditTaskActivity;
import com.dorredex.tasksBase.tasks.base.ClsTasksDetailsActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.synetra.home.login.ClsLoginActivity;
import com.synetra.home.ui.ClsHomeScreenActivity;
import launch.AppStart;
import tasks.model.TaskRecord;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Home's Tasks, from the start: Tom's tasks on the stand-in, listed, added, opened, edited, re-stated and deleted. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    private String number;
    private ClsHomeScreenActivity home;
    private View frame;

    /** The first shown view of the given class, or showing the given text, under root. */
    public static View find(View view, Class<?> type, String text) {
        if (view.isShown() && (type != null ? type.isInstance(view)
                : view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static boolean shows(View view, String text) {
        return find(view, null, text) != null;
    }

    /** Clicks the entry with this title in the grid menu that the host shows in a popup window. */
    public static void clickMenuEntry(AppCompatActivity activity, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            View entry = find(window, null, title);
            for (; entry != null && !entry.isClickable(); entry = (View) entry.getParent()) {
            }
            if (entry != null) {
                entry.performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** A finger on a list's row: a tap, or held for a second, a long press. */
    public static void touch(View row, boolean hold) {
        RecyclerView list = (RecyclerView) row.getParent();
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? 1000 : 50));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + (hold ? 1000 : 50), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that the host started for a result, in front, with its request code. */
    public static ShadowActivity.IntentForResult started(Activity host) throws InterruptedException {
        waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /** A second after the list showed, when its rows take taps, what home started before is taken. */
    public static void takeEarlierStarts(Activity home) throws InterruptedException {
        Thread.sleep(1100);
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // what home started before
        }
    }

    public static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row showing this text under root. */
    public static View row(View root, String text) {
        View row = find(root, null, text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The status icon that the row showing this text has. */
    private int icon(String text) {
        return shadowOf(((ImageView) row(frame, text).findViewById(app.ids4.ViewIds.statusIcon)).getDrawable()).getCreatedFromResId();
    }

    private String serverTasks() {
        try {
            return post("/tasks", "ref=" + number + "&status=all").toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Tom has two tasks on the stand-in; he signs in from the start and opens home's Tasks, which lists them. */
    @Before
    public void openTasks() throws Exception {
        Backend.start();
        AppStart.account("tom@example.org", "Tom", "secret1");
        number = AccountRoutes.account("tom@example.org").number;
        post("/task", "ref=" + number + "&group=" + number + "&text=Buy+milk&scheduled=2026-12-20+10:00&verify=1");
        post("/task", "ref=" + number + "&group=" + number + "&text=Call+back&scheduled=2026-12-21+09:30&verify=2");
        home = AppStart.signIn((ClsLoginActivity) AppStart.start(), "tom@example.org", "secret1");
        frame = AppStart.part(home, "Tasks");
        waitFor(() -> shows(frame, "Buy milk") && shows(frame, "Call back"));
        takeEarlierStarts(home);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /** The add screen refuses an empty text; a task added goes out through home's queue and shows in the list, sent. */
    @Test
    public void addsATaskAndCatchesAnEmptyText() throws Exception {
        find(frame, FloatingActionButton.class, null).performClick();
        ShadowActivity.IntentForResult started = started(home);
        ClsAddEditTaskActivity add = Robolectric.buildActivity(ClsAddEditTaskActivity.class, started.intent).setup().get();
        shadowOf(add).clickMenuItem(R.id.menuSave);
        assertEquals("Enter Texts", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(app.ids4.ViewIds.contentField)).setText("Water plants");
        shadowOf(add).clickMenuItem(R.id.menuSave);
        assertTrue(add.isFinishing());
        AppStart.back(home, started, add);
        waitFor(() -> shows(frame, "Water plants") && icon("Water plants") == ActionIcons.statusActive);
        assertEquals(3, ((RecyclerView) find(frame, RecyclerView.class, null)).getAdapter().getItemCount());
        assertTrue(serverTasks().contains("Water plants") && !shows(frame, "No tasks"));
    }

    @Test
    public void opensATasksDetailsAndEditsIt() throws Exception {
        touch(row(frame, "Call back"), false);
        ShadowActivity.IntentForResult details = started(home);
        TaskRecord task = (TaskRecord) details.intent.getSerializableExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ITEM_DATA");
        assertEquals("Call back", task.getName());
        ClsTasksDetailsActivity screen = Robolectric.buildActivity(ClsTasksDetailsActivity.class, details.intent).setup().get();
        assertTrue(shows(screen.getWindow().getDecorView(), "Call back"));
        screen.findViewById(app.ids4.ViewIds.tv_task_title).performClick();
        ((TextView) screen.findViewById(app.ids4.ViewIds.nameField)).setText("Call back today");
        shadowOf(screen).clickMenuItem(app.ids4.ViewIds.addItem);
        waitFor(() -> serverTasks().contains("Call back today"));
        screen.onBackPressed();
        AppStart.back(home, details, screen);
        waitFor(() -> shows(frame, "Call back today"));
        assertTrue(!shows(frame, "Call back") && shows(frame, "Buy milk"));
    }

    /** A task deleted on its details screen leaves the stand-in, and home's list once the screen answers. */
    @Test
    public void deletesATaskFromItsDetails() throws Exception {
        touch(row(frame, "Call back"), false);
        ShadowActivity.IntentForResult started = started(home);
        ClsTasksDetailsActivity details = Robolectric.buildActivity(ClsTasksDetailsActivity.class, started.intent).setup().get();
        Thread.sleep(1100);
        shadowOf(details).clickMenuItem(app.ids4.ViewIds.addCase);
        clickMenuEntry(details, "Delete");
        confirm();
        waitFor(details::isFinishing);
        AppStart.back(home, started, details);
        assertTrue(!shows(frame, "Call back") && shows(frame, "Buy milk") && !shows(frame, "No tasks"));
        assertTrue(!serverTasks().contains("Call back"));
    }

    @Test
    public void changesATasksStatusAndDeletesIt() throws Exception {
        touch(row(frame, "Buy milk"), true);
        clickMenuEntry(home, "Draft");
        confirm();
        waitFor(() -> icon("Buy milk") == ActionIcons.statusDraft);
        assertTrue(serverTasks().contains("\"datastatus\":\"Draft\"") && !shows(frame, "No tasks"));
        touch(row(frame, "Buy milk"), true);
        clickMenuEntry(home, "Delete");
        confirm();
        waitFor(() -> !shows(frame, "Buy milk"));
        assertTrue(!serverTasks().contains("Buy milk") && shows(frame, "Call back") && !shows(frame, "No tasks"));
    }

    /** Another member's app deleted the task meanwhile: the stand-in refuses the change and the row stays as it was. */
    @Test
    public void aStatusChangeTheServerRefusesLeavesTheTask() throws Exception {
        post("/deletetask", "item=task1");
        touch(row(frame, "Buy milk"), true);
        clickMenuEntry(home, "Draft");
        confirm();
        waitFor(() -> "Draft failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ActionIcons.statusActive, icon("Buy milk"));
    }

    /** While the backend is out of reach a task added stays queued, pending at the top of the list; it goes out once it is back. */
    @Test
    public void aTaskStillQueuedShowsPendingAtTheTopOfTheList() throws Exception {
        Backend.current().down();
        find(frame, FloatingActionButton.class, null).performClick();
        ShadowActivity.IntentForResult started = started(home);
        ClsAddEditTaskActivity add = Robolectric.buildActivity(ClsAddEditTaskActivity.class, started.intent).setup().get();
        ((TextView) add.findViewById(app.ids4.ViewIds.contentField)).setText("Water plants");
        shadowOf(add).clickMenuItem(R.id.menuSave);
        AppStart.back(home, started, add);
        waitFor(() -> shows(frame, "Water plants"));
        RecyclerView list = (RecyclerView) find(frame, RecyclerView.class, null);
        assertEquals(row(frame, "Water plants"), list.getChildAt(0));
        assertEquals(ActionIcons.statusPending, icon("Water plants"));
        Backend.current().up();
        waitFor(() -> serverTasks().contains("Water plants") && icon("Water plants") == ActionIcons.statusActive);
    }
}
