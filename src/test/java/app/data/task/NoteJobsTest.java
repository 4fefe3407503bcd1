package app.data.task;

import static app.task.list.TaskJobsTest.clickMenuEntry;
import static app.task.list.TaskJobsTest.confirm;
import static app.task.list.TaskJobsTest.find;
import static app.task.list.TaskJobsTest.post;
import static app.task.list.TaskJobsTest.row;
import static app.task.list.TaskJobsTest.shows;
import static app.task.list.TaskJobsTest.started;
import static app.task.list.TaskJobsTest.touch;
import static app.task.list.TaskJobsTest.waitFor;
import static launch.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pridatia.notesBase.notes.base.ClsAddEditNoteActivity;
import com.pridatia.notesBase.notes.base.ClsNotesDetailsActivity;
import com.synetra.messaging.NoteViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.file.UploadQueue;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {

    private String base;
    private AppCompatActivity host;
    private FrameLayout frame;
    private NoteViewController notes;
    private NoteEditorController controller;

    private String serverNotes() {
        try {
            return post(base + "/notes", "ref=conv1&type=member&group=grp1&texttype=none&status=all&text=");
        } catch (Exception e) {
            return "";
        }
    }

    /** What the screen returned, handed to the list as its host hands it on. */
    private void back(ShadowActivity.IntentForResult started, Activity screen) {
        notes.handleActivityResult(host, started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private RecyclerView list() {
        return (RecyclerView) find(frame, RecyclerView.class, null);
    }

    @Before
    public void openNotes() throws Exception {
        base = "http://127.0.0.1:" + Backend.start().port();
        post(base + "/note", "ref=conv1&group=grp1&name=Shopping&text=Milk+and+eggs&verify=1");
        post(base + "/note", "ref=conv1&group=grp1&name=Ideas&text=Garden&verify=2");
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        frame = new FrameLayout(host);
        host.setContentView(frame);
        UploadQueue queue = new UploadQueue(host, "notes");
        UploadQueue.setActive(1);
        queue.init(host, (response, item, verify) -> notes.applyFilter(item, response, verify), "notes", "conv1", base, "key");
        waitFor(() -> queue.getItems() != null);
        // The notes of a conversation in group grp1, as its host opens them: each row shows its title and text.
        notes = new NoteViewController(host, host);
        notes.initView(frame, base, "conv1", null, 1, "conv1", "grp1", queue, false);
        controller = notes.getNoteView();
        waitFor(() -> list() != null && list().getChildCount() == 2);
        assertTrue(shows(frame, "Shopping") && shows(frame, "Milk and eggs") && shows(frame, "Ideas") && shows(frame, "Garden"));
        Thread.sleep(1100);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void listsAndAddsNotesAndCatchesAnEmptyNote() throws Exception {
        find(frame, FloatingActionButton.class, null).performClick();
        ShadowActivity.IntentForResult started = started(host);
        ClsAddEditNoteActivity add = Robolectric.buildActivity(ClsAddEditNoteActivity.class, started.intent).setup().get();
        shadowOf(add).clickMenuItem(app.notes.core.BitmapUtils.actionSave);
        assertEquals("Enter note", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((TextView) add.findViewById(app.notes.core.ViewIds.title_input)).setText("Books");
        ((TextView) add.findViewById(app.notes.core.ViewIds.note_input)).setText("Read more");
        shadowOf(add).clickMenuItem(app.notes.core.BitmapUtils.actionSave);
        assertTrue(add.isFinishing());
        back(started, add);
        waitFor(() -> controller.presenter.notes.size() == 3 && shows(frame, "Books") && shows(frame, "Read more"));
        waitFor(() -> serverNotes().contains("Books"));
        waitFor(() -> controller.presenter.notes.get(0).getNoteId().startsWith("note"));
    }

    @Test
    public void editsAndDeletesANote() throws Exception {
        touch(row(frame, "Ideas"), false);
        ShadowActivity.IntentForResult open = started(host);
        ClsNotesDetailsActivity details = Robolectric.buildActivity(ClsNotesDetailsActivity.class, open.intent).setup().get();
        assertTrue(shows(details.getWindow().getDecorView(), "Garden"));
        Thread.sleep(1100);
        shadowOf(details).clickMenuItem(app.notes.lib.BitmapUtils.addItem);
        clickMenuEntry(details, "Edit");
        ((TextView) details.findViewById(app.notes.core.ViewIds.note_input)).setText("Garden ideas");
        shadowOf(details).clickMenuItem(app.notes.lib.BitmapUtils.editItem);
        assertTrue(shows(details.getWindow().getDecorView(), "Garden ideas"));
        waitFor(() -> serverNotes().contains("Garden ideas"));
        details.onBackPressed();
        back(open, details);
        waitFor(() -> shows(frame, "Garden ideas"));
        Thread.sleep(1100);
        touch(row(frame, "Ideas"), false);
        open = started(host);
        details = Robolectric.buildActivity(ClsNotesDetailsActivity.class, open.intent).setup().get();
        Thread.sleep(1100);
        shadowOf(details).clickMenuItem(app.notes.lib.BitmapUtils.addItem);
        clickMenuEntry(details, "Delete");
        confirm();
        ClsNotesDetailsActivity deleting = details;
        waitFor(deleting::isFinishing);
        back(open, details);
        idle();
        assertFalse(serverNotes().contains("Garden") || shows(frame, "Ideas"));
        assertEquals(1, controller.presenter.notes.size());
        assertEquals(1, list().getAdapter().getItemCount());
    }
}
