package app.data.task;

import static app.task.list.TaskJobsTest.clickMenuEntry;
import static app.task.list.TaskJobsTest.confirm;
import static app.task.list.TaskJobsTest.find;
import static app.task.list.TaskJobsTest.post;
import static app.task.list.TaskJobsTest.shows;
import static app.task.list.TaskJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pridatia.notesBase.notes.base.ClsAddEditNoteActivity;
import com.pridatia.notesBase.notes.base.ClsNotesDetailsActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.file.UploadQueue;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {

    private String base;
    private AppCompatActivity host;
    private FrameLayout frame;
    private NoteEditorController controller;

    private String serverNotes() {
        try {
            return post(base + "/notes", "ref=conv1&type=member&group=grp1&texttype=none&status=all&text=");
        } catch (Exception e) {
            return "";
        }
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
        queue.init(host, (response, item, verify) -> controller.onQueueItemReady(item, response, verify), "notes", "conv1", base, "key");
        waitFor(() -> queue.getItems() != null);
        // As NoteViewController.initView opens the notes of a conversation in group grp1.
        controller = new NoteEditorController(host, host, null, "conv1", base, frame, 1, queue);
        controller.setStatusFilters("none", "live", "", "");
        controller.loadNotes(new ArrayList<>(Arrays.asList("edit", "delete", "approve", "draft", "complete")),
                false, false, -1, null, true, false, true, "none", "conv1", "grp1", "member", true);
        controller.sendNote("conv1", false);
        waitFor(() -> find(frame, RecyclerView.class, null) != null && ((RecyclerView) find(frame, RecyclerView.class, null)).getChildCount() == 2);
        Thread.sleep(1100);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void listsAndAddsNotesAndCatchesAnEmptyNote() throws Exception {
        find(frame, FloatingActionButton.class, null).performClick();
        ClsAddEditNoteActivity add = Robolectric.buildActivity(ClsAddEditNoteActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(add).clickMenuItem(app.notes.core.BitmapUtils.actionSave);
        assertEquals("Enter note", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((TextView) add.findViewById(app.notes.core.ViewIds.title_input)).setText("Books");
        ((TextView) add.findViewById(app.notes.core.ViewIds.note_input)).setText("Read more");
        shadowOf(add).clickMenuItem(app.notes.core.BitmapUtils.actionSave);
        assertTrue(add.isFinishing());
        waitFor(() -> serverNotes().contains("Books"));
        waitFor(() -> controller.presenter.notes.get(0).getNoteId().startsWith("note"));
    }

    @Test
    public void editsAndDeletesANote() throws Exception {
        RecyclerView list = (RecyclerView) find(frame, RecyclerView.class, null);
        controller.notesFragment.onItemClick(list.getChildAt(1), 1, controller.presenter.notes.get(1));
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent open = shadowOf(host).getNextStartedActivity();
        ClsNotesDetailsActivity details = Robolectric.buildActivity(ClsNotesDetailsActivity.class, open).setup().get();
        assertTrue(shows(details.getWindow().getDecorView(), "Garden"));
        Thread.sleep(1100);
        shadowOf(details).clickMenuItem(app.notes.lib.BitmapUtils.addItem);
        clickMenuEntry(details, "Edit");
        ((TextView) details.findViewById(app.notes.core.ViewIds.note_input)).setText("Garden ideas");
        shadowOf(details).clickMenuItem(app.notes.lib.BitmapUtils.editItem);
        waitFor(() -> serverNotes().contains("Garden ideas"));
        Thread.sleep(1100);
        shadowOf(details).clickMenuItem(app.notes.lib.BitmapUtils.addItem);
        clickMenuEntry(details, "Delete");
        confirm();
        waitFor(details::isFinishing);
        assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("com.pridatia.notesBase.notes.base.EXTRA_DELETED", false));
        assertFalse(serverNotes().contains("Garden"));
        assertEquals(1, controller.presenter.notes.size());
    }
}
