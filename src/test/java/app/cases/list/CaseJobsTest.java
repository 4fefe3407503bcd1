package app.cases.list;

import static app.task.list.TaskJobsTest.clickMenuEntry;
import static app.task.list.TaskJobsTest.find;
import static launch.AppStart.post;
import static app.task.list.TaskJobsTest.row;
import static app.task.list.TaskJobsTest.shows;
import static app.task.list.TaskJobsTest.started;
import static app.task.list.TaskJobsTest.touch;
import static launch.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixteDex.casesBase.cases.base.ClsAddEditCaseActivity;
import com.ixteDex.casesBase.cases.base.ClsCasesListingActivity;
import com.ixteDex.casesBase.cases.base.details.ClsCasesDetailsBtmNavActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.cases.core.R;
import app.file.UploadQueue;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CaseJobsTest {

    private String base;
    private AppCompatActivity host;
    private FrameLayout frame;
    private CaseListController controller;

    private String serverCases() {
        try {
            return post("/cases", "ref=conv1&status=all&text=").toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Before
    public void openCases() throws Exception {
        base = "http://127.0.0.1:" + Backend.start().port();
        post("/case", "ref=conv1&name=Leak&description=Roof+leak&scheduled=2026-12-20&verify=1");
        post("/case", "ref=conv1&name=Noise&description=Street+noise&scheduled=2026-12-22&verify=2");
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        frame = new FrameLayout(host);
        host.setContentView(frame);
        UploadQueue queue = new UploadQueue(host, "cases");
        UploadQueue.setActive(1);
        queue.init(host, (response, item, verify) -> controller.handleAction(item, response, verify), "cases", "conv1", base, "key");
        waitFor(() -> queue.getItems() != null);
        // As CaseSessionController opens the cases of a conversation.
        controller = new CaseListController(host, host, null, "conv1", base, frame, 1, queue);
        controller.setSessionInfo("live", "", "", "");
        controller.startSearch(new ArrayList<>(Arrays.asList("edit", "delete", "approve", "draft", "complete")),
                null, true, false, true, "Cases", "conv1", "none", true);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void listsCasesInAGridAddsOneButNotWithoutATitleAndRemovesOne() throws Exception {
        controller.openCases(host, frame, false, false);
        waitFor(() -> shows(frame, "Leak") && shows(frame, "Noise"));
        Thread.sleep(1100);
        find(frame, FloatingActionButton.class, null).performClick();
        ShadowActivity.IntentForResult started = started(host);
        ClsAddEditCaseActivity add = Robolectric.buildActivity(ClsAddEditCaseActivity.class, started.intent).setup().get();
        shadowOf(add).clickMenuItem(R.id.menuSave);
        assertEquals("Enter Title", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(app.res2.ViewIds.titleInput)).setText("Flood");
        ((TextView) add.findViewById(app.res2.ViewIds.dateViewId)).setText("24 Dec 2026");
        shadowOf(add).clickMenuItem(R.id.menuSave);
        assertTrue(add.isFinishing());
        controller.handleActivityResult(started.requestCode, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> serverCases().contains("Flood"));
        waitFor(() -> shows(frame, "Flood") && controller.dataManager.cases.get(0).getRemoteId().startsWith("case"));
        assertTrue(shows(frame, "Leak") && shows(frame, "Noise"));

        // Leak removed on its details screen: the queue's answer comes to the list after the
        // screen's result, as when home resumes first; the others stay, with no "No cases" over them.
        Thread.sleep(1100);
        touch(row(frame, "Leak"), false);
        started = started(host);
        ClsCasesDetailsBtmNavActivity details = Robolectric.buildActivity(ClsCasesDetailsBtmNavActivity.class, started.intent).setup().get();
        shadowOf(details).clickMenuItem(R.id.addItem);
        clickMenuEntry(details, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        while (!details.isFinishing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        for (int i = 0; i < 100 && serverCases().contains("Leak"); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        controller.handleActivityResult(started.requestCode, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        waitFor(() -> !serverCases().contains("Leak") && !shows(frame, "Leak"));
        assertTrue(shows(frame, "Noise") && shows(frame, "Flood") && !shows(frame, "No cases"));
    }

    @Test
    public void listsCasesInTheirScreenOpensOneAndEditsIt() throws Exception {
        controller.openCases(host, frame, true, false);
        ClsCasesListingActivity list = Robolectric.buildActivity(ClsCasesListingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> shows(list.getWindow().getDecorView(), "Leak") && shows(list.getWindow().getDecorView(), "Noise"));
        Thread.sleep(1100);
        while (shadowOf(list).getNextStartedActivityForResult() != null) {
            // what the screen started before
        }
        touch(row(list.getWindow().getDecorView(), "Leak"), false);
        ShadowActivity.IntentForResult open = started(list);
        assertEquals(25, open.requestCode);
        ClsCasesDetailsBtmNavActivity details = Robolectric.buildActivity(ClsCasesDetailsBtmNavActivity.class, open.intent).setup().get();
        assertTrue(shows(details.getWindow().getDecorView(), "Roof leak"));
        details.findViewById(app.res2.ViewIds.titleText).performClick();
        ((TextView) details.findViewById(app.res2.ViewIds.titleInput)).setText("Roof leak fixed");
        shadowOf(details).clickMenuItem(R.id.menuSave);
        waitFor(() -> serverCases().contains("Roof leak fixed"));
        details.onBackPressed();
        shadowOf(list).receiveResult(open.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        waitFor(() -> shows(list.getWindow().getDecorView(), "Roof leak fixed"));
        assertEquals(2, controller.dataManager.cases.size());
    }

    @Test
    public void aCaseStillQueuedShowsPendingAtTheTopOfTheList() throws Exception {
        UploadQueue.setActive(0);
        controller.openCases(host, frame, false, false);
        waitFor(() -> shows(frame, "Leak"));
        Thread.sleep(1100);
        find(frame, FloatingActionButton.class, null).performClick();
        ShadowActivity.IntentForResult started = started(host);
        ClsAddEditCaseActivity add = Robolectric.buildActivity(ClsAddEditCaseActivity.class, started.intent).setup().get();
        ((TextView) add.findViewById(app.res2.ViewIds.titleInput)).setText("Flood");
        ((TextView) add.findViewById(app.res2.ViewIds.dateViewId)).setText("24 Dec 2026");
        shadowOf(add).clickMenuItem(R.id.menuSave);
        controller.handleActivityResult(started.requestCode, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> controller.dataManager.cases.size() == 3 && shows(frame, "Flood"));
        assertEquals(app.cases.types.ItemStatus.pending.getCode(), controller.dataManager.cases.get(0).getSyncStatus());
        assertTrue(!serverCases().contains("Flood"));
    }
}
