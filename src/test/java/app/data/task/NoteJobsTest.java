package app.data.task;

import static app.task.list.TaskJobsTest.clickMenuEntry;
import static app.task.list.TaskJobsTest.confirm;
import static app.task.list.TaskJobsTest.find;
import static app.task.list.TaskJobsTest.row;
import static app.task.list.TaskJobsTest.shows;
import static app.task.list.TaskJobsTest.started;
import static app.task.list.TaskJobsTest.takeEarlierStarts;
import static app.task.list.TaskJobsTest.touch;
import static launch.AppStart.idle;
import static launch.AppStart.post;
import static launch.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pridatia.notesBase.notes.base.ClsAddEditNoteActivity;
import com.pridatia.notesBase.notes.base.ClsNotesDetailsActivity;
import com.synetra.home.login.ClsLoginActivity;
import com.synetra.home.ui.ClsHomeScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.AccountRoutes;
import backend.Backend;
import launch.AppStart;

/** Home's Notes, from the start: Tom's notes on the stand-in, listed with title and text, added, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {

    private String number;
    private ClsHomeScreenActivity home;
    private View frame;

    private String serverNotes() {
        try {
            return post("/notes", "ref=" + number + "&status=all").toString();
        } catch (Exception e) {
            return "";
        }
    }

    private RecyclerView list() {
        return (RecyclerView) find(frame, RecyclerView.class, null);
    }

    /** Tom has two notes on the stand-in; he signs in from the start and opens home's Notes, which lists them. */
    @Before
    public void openNotes() throws Exception {
        Backend.start();
        AppStart.account("tom@example.org", "Tom", "secret1");
        number = AccountRoutes.account("tom@example.org").number;
        post("/note", "ref=" + number + "&group=" + number + "&name=Shopping&text=Milk+and+eggs&verify=1");
        post("/note", "ref=" + number + "&group=" + number + "&name=Ideas&text=Garden&verify=2");
        home = AppStart.signIn((ClsLoginActivity) AppStart.start(), "tom@example.org", "secret1");
        frame = AppStart.part(home, "Notes");
        waitFor(() -> list() != null && list().getChildCount() == 2);
        assertTrue(shows(frame, "Shopping") && shows(frame, "Milk and eggs") && shows(frame, "Ideas") && shows(frame, "Garden"));
        takeEarlierStarts(home);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /** The editor refuses an empty note; a note added goes out through home's queue and shows in the list, sent. */
    @Test
    public void addsANoteAndCatchesAnEmptyNote() throws Exception {
        find(frame, FloatingActionButton.class, null).performClick();
        ShadowActivity.IntentForResult started = started(home);
        ClsAddEditNoteActivity add = Robolectric.buildActivity(ClsAddEditNoteActivity.class, started.intent).setup().get();
        shadowOf(add).clickMenuItem(app.notes.core.BitmapUtils.actionSave);
        assertEquals("Enter note", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((TextView) add.findViewById(app.notes.core.ViewIds.title_input)).setText("Books");
        ((TextView) add.findViewById(app.notes.core.ViewIds.note_input)).setText("Read more");
        shadowOf(add).clickMenuItem(app.notes.core.BitmapUtils.actionSave);
        assertTrue(add.isFinishing());
        AppStart.back(home, started, add);
        waitFor(() -> shows(frame, "Books") && shows(frame, "Read more") && serverNotes().contains("Books"));
        waitFor(() -> shadowOf(((ImageView) row(frame, "Books").findViewById(app.ViewIds.statusIcon)).getDrawable())
                .getCreatedFromResId() == app.StatusIcons.active);
        assertEquals(3, list().getAdapter().getItemCount());
    }

    @Test
    public void editsAndDeletesANote() throws Exception {
        touch(row(frame, "Ideas"), false);
        ShadowActivity.IntentForResult open = started(home);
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
        AppStart.back(home, open, details);
        waitFor(() -> shows(frame, "Garden ideas"));
        Thread.sleep(1100);
        touch(row(frame, "Ideas"), false);
        open = started(home);
        ClsNotesDetailsActivity deleting = Robolectric.buildActivity(ClsNotesDetailsActivity.class, open.intent).setup().get();
        Thread.sleep(1100);
        shadowOf(deleting).clickMenuItem(app.notes.lib.BitmapUtils.addItem);
        clickMenuEntry(deleting, "Delete");
        confirm();
        waitFor(deleting::isFinishing);
        AppStart.back(home, open, deleting);
        assertFalse(serverNotes().contains("Garden") || shows(frame, "Ideas"));
        assertEquals(1, list().getAdapter().getItemCount());
    }
}
