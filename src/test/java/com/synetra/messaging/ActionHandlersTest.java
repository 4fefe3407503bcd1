package com.synetra.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.file.UploadQueue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The action handlers, each opening the list of a conversation (conv1, group grp1) in its host's
 * frame and taking back what the item's own screen decided.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionHandlersTest {

    private String base;
    private AppCompatActivity host;
    private FrameLayout frame;

    private void post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        connection.getInputStream().readAllBytes();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean shows(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The rows of the first list under view, or -1 when there is none. */
    private static int rows(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            return ((ViewGroup) view).getChildCount();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            int rows = rows(((ViewGroup) view).getChildAt(i));
            if (rows >= 0) {
                return rows;
            }
        }
        return -1;
    }

    private UploadQueue queue(String name) throws Exception {
        UploadQueue queue = new UploadQueue(host, name);
        UploadQueue.setActive(1);
        queue.init(host, null, name, "conv1", base, "key");
        waitFor(() -> queue.getItems() != null);
        return queue;
    }

    /** What an item's screen returns when the user deleted the item, keyed as that screen keys it. */
    private static Intent deleted(String prefix, String idKey, String id) {
        return new Intent().putExtra(prefix + "EXTRA_POSITION", 0).putExtra(prefix + idKey, id)
                .putExtra(prefix + "EXTRA_DELETED", true);
    }

    @Before
    public void openHost() throws Exception {
        base = "http://127.0.0.1:" + Backend.start().port();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        frame = new FrameLayout(host);
        host.setContentView(frame);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void theTaskHandlerOpensTheConversationsTasks() throws Exception {
        post("/task", "ref=conv1&group=grp1&text=Buy+milk&verify=1");
        TaskActionHandler tasks = new TaskActionHandler(host, host);
        tasks.init(frame, base, "conv1", null, 1, "conv1", "grp1", queue("tasks"), false);
        waitFor(() -> shows(frame, "Buy milk"));
    }

    @Test
    public void theNoteHandlerOpensTheConversationsNotes() throws Exception {
        post("/note", "ref=conv1&group=grp1&name=Shopping&text=Milk+and+eggs&verify=1");
        NoteViewController notes = new NoteViewController(host, host);
        notes.initView(frame, base, "conv1", null, 1, "conv1", "grp1", queue("notes"), false);
        waitFor(() -> rows(frame) == 1);
    }

    @Test
    public void theScheduleHandlerOpensTheGroupsActivities() throws Exception {
        post("/activity/user1", "ref=ref1&type=member&item=none&group=g1&date=" + java.time.LocalDate.now()
                + "&time=9:5&name=Standup&description=Daily&duration=0:15&verify=1");
        ActivityActionHandler schedule = new ActivityActionHandler(host, host);
        schedule.init(frame, base, "user1", null, 1, "ref1", "g1", "member", "g1", queue("schedule"), false, false);
        waitFor(() -> shows(frame, "09:05: Standup (00:15)"));
    }

    @Test
    public void aReturnedDeletionWithoutAnIdIsRefused() throws Exception {
        TaskActionHandler tasks = new TaskActionHandler(host, host);
        tasks.handleActivityResult(host, 23, Activity.RESULT_OK, deleted("com.dorredex.tasksBase.tasks.base.", "EXTRA_ID", null));
        assertEquals("Task can't be deleted", ShadowToast.getTextOfLatestToast());
        NoteViewController notes = new NoteViewController(host, host);
        notes.handleActivityResult(host, 19, Activity.RESULT_OK, deleted("com.pridatia.notesBase.notes.base.", "EXTRA_NOTE_ID", ""));
        assertEquals("Note can't be deleted", ShadowToast.getTextOfLatestToast());
        ActivityActionHandler schedule = new ActivityActionHandler(host, host);
        schedule.handleActivityResult(host, 325, Activity.RESULT_OK, deleted("com.pelvitec.schedule.scheduleDetails.", "EXTRA_ACTIVITY_ID", null));
        assertEquals("Activity can't be deleted", ShadowToast.getTextOfLatestToast());
        FileViewController files = new FileViewController(host, host);
        files.handleActivityResult(host, 20, Activity.RESULT_OK, deleted("com.sollaRa.filesBase.files.base.", "EXTRA_FILE_ID", null));
        assertEquals("File can't be deleted", ShadowToast.getTextOfLatestToast());
        TaskActionPresenter times = new TaskActionPresenter(host, host);
        times.handleActivityResult(host, 25, Activity.RESULT_OK, deleted("com.dorredex.tasksBase.tasks.base.", "EXTRA_ID", null));
        assertEquals("Time can't be deleted", ShadowToast.getTextOfLatestToast());
    }
}
