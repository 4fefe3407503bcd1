package app.task.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.file.UploadQueue;
import app.tasks.core.R;
import com.dorredex.tasksBase.tasks.base.ClsAddEditTaskActivity;
import com.dorredex.tasksBase.tasks.base.ClsTasksDetailsActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.synetra.messaging.TaskActionHandler;
import tasks.model.TaskRecord;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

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

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    private String base;
    private AppCompatActivity host;
    private FrameLayout frame;
    private TaskActionHandler tasks;
    private TaskListController controller;

    public static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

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

    /** What the screen returned, handed to the list as its host hands it on. */
    private void back(ShadowActivity.IntentForResult started, Activity screen) {
        tasks.handleActivityResult(host, started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    public static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String serverTasks() throws Exception {
        return post(base + "/tasks", "ref=conv1&type=member&group=grp1&status=all&text=");
    }

    /** The row showing this text in the first list under root. */
    public static View row(View root, String text) {
        RecyclerView list = (RecyclerView) find(root, RecyclerView.class, null);
        return list.findContainingItemView(find(list, null, text));
    }

    @Before
    public void openTasks() throws Exception {
        base = "http://127.0.0.1:" + Backend.start().port();
        post(base + "/task", "ref=conv1&group=grp1&text=Buy+milk&scheduled=2026-12-20+10:00&verify=1");
        post(base + "/task", "ref=conv1&group=grp1&text=Call+back&scheduled=2026-12-21+09:30&verify=2");
        post(base + "/task", "ref=conv2&group=grp1&text=Elsewhere&verify=3");
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        frame = new FrameLayout(host);
        host.setContentView(frame);
        UploadQueue queue = new UploadQueue(host, "tasks");
        UploadQueue.setActive(1);
        queue.init(host, (response, item, verify) -> tasks.bindItems(item, verify, response), "tasks", "conv1", base, "key");
        waitFor(() -> queue.getItems() != null);
        // The tasks of a conversation in group grp1, as its host opens them.
        tasks = new TaskActionHandler(host, host);
        tasks.init(frame, base, "conv1", null, 1, "conv1", "grp1", queue, false);
        controller = tasks.getController();
        waitFor(() -> shows(frame, "Buy milk") && shows(frame, "Call back"));
        Thread.sleep(1100);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void addsATaskAndCatchesAnEmptyText() throws Exception {
        find(frame, FloatingActionButton.class, null).performClick();
        ShadowActivity.IntentForResult started = started(host);
        ClsAddEditTaskActivity add = Robolectric.buildActivity(ClsAddEditTaskActivity.class, started.intent).setup().get();
        shadowOf(add).clickMenuItem(R.id.menuSave);
        assertEquals("Enter Texts", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(app.ids4.ViewIds.contentField)).setText("Water plants");
        shadowOf(add).clickMenuItem(R.id.menuSave);
        assertTrue(add.isFinishing());
        back(started, add);
        waitFor(() -> shows(frame, "Water plants") && controller.presenter.items.size() == 3
                && controller.presenter.items.get(0).getKey().startsWith("task"));
        assertTrue(serverTasks().contains("Water plants") && !shows(frame, "No tasks"));
    }

    @Test
    public void opensATasksDetailsAndEditsIt() throws Exception {
        touch(row(frame, "Call back"), false);
        ShadowActivity.IntentForResult details = started(host);
        TaskRecord task = (TaskRecord) details.intent.getSerializableExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ITEM_DATA");
        assertEquals("Call back", task.getName());
        ClsTasksDetailsActivity screen = Robolectric.buildActivity(ClsTasksDetailsActivity.class, details.intent).setup().get();
        assertTrue(shows(screen.getWindow().getDecorView(), "Call back"));
        screen.findViewById(app.ids4.ViewIds.tv_task_title).performClick();
        ((TextView) screen.findViewById(app.ids4.ViewIds.nameField)).setText("Call back today");
        shadowOf(screen).clickMenuItem(app.ids4.ViewIds.addItem);
        waitFor(() -> {
            try {
                return serverTasks().contains("Call back today");
            } catch (Exception e) {
                return false;
            }
        });
        screen.onBackPressed();
        back(details, screen);
        waitFor(() -> shows(frame, "Call back today"));
        assertTrue(!shows(frame, "Call back") && shows(frame, "Buy milk"));
    }

    @Test
    public void changesATasksStatusAndDeletesIt() throws Exception {
        touch(row(frame, "Buy milk"), true);
        clickMenuEntry(host, "Draft");
        confirm();
        waitFor(() -> "Draft".equals(controller.presenter.items.get(0).getState()));
        assertTrue(serverTasks().contains("\"datastatus\":\"Draft\"") && !shows(frame, "No tasks"));
        touch(row(frame, "Buy milk"), true);
        clickMenuEntry(host, "Delete");
        confirm();
        waitFor(() -> !shows(frame, "Buy milk"));
        assertTrue(!serverTasks().contains("Buy milk") && shows(frame, "Call back") && !shows(frame, "No tasks"));
    }

    @Test
    public void aStatusChangeTheServerRefusesLeavesTheTask() throws Exception {
        post(base + "/deletetask", "item=task1");
        touch(row(frame, "Buy milk"), true);
        clickMenuEntry(host, "Draft");
        confirm();
        waitFor(() -> "Draft failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Active", controller.presenter.items.get(0).getState());
    }

    @Test
    public void aTaskStillQueuedShowsPendingAtTheTopOfTheList() throws Exception {
        UploadQueue.setActive(0);
        find(frame, FloatingActionButton.class, null).performClick();
        ShadowActivity.IntentForResult started = started(host);
        ClsAddEditTaskActivity add = Robolectric.buildActivity(ClsAddEditTaskActivity.class, started.intent).setup().get();
        ((TextView) add.findViewById(app.ids4.ViewIds.contentField)).setText("Water plants");
        shadowOf(add).clickMenuItem(R.id.menuSave);
        back(started, add);
        waitFor(() -> controller.presenter.items.size() == 3 && shows(frame, "Water plants"));
        assertEquals(app.schedule.model.MessageStatus.pending.getCode(), controller.presenter.items.get(0).getOrder());
        assertTrue(!serverTasks().contains("Water plants"));
    }
}
