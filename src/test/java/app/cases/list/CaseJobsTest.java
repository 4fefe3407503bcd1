package app.cases.list;

import static app.task.list.TaskJobsTest.find;
import static app.task.list.TaskJobsTest.post;
import static app.task.list.TaskJobsTest.shows;
import static app.task.list.TaskJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixteDex.casesBase.cases.base.ClsAddEditCaseActivity;
import com.ixteDex.casesBase.cases.base.ClsCasesListingActivity;
import com.ixteDex.casesBase.cases.base.details.ClsCasesDetailsBtmNavActivity;
import com.ixteDex.casesBase.cases.base.details.list.CaseMember;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
            return post(base + "/cases", "ref=conv1&status=all&text=");
        } catch (Exception e) {
            return "";
        }
    }

    private static CaseMember member(String id, String name) {
        CaseMember member = new CaseMember();
        member.setId(id);
        member.setName(name);
        member.setRole("4caf50");
        return member;
    }

    @Before
    public void openCases() throws Exception {
        base = "http://127.0.0.1:" + Backend.start().port();
        post(base + "/case", "ref=conv1&name=Leak&description=Roof+leak&scheduled=2026-12-20&verify=1");
        post(base + "/case", "ref=conv1&name=Noise&description=Street+noise&scheduled=2026-12-22&verify=2");
        post(base + "/newcasemember", "ref=case1&person=u1&group=g1");
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        frame = new FrameLayout(host);
        host.setContentView(frame);
        UploadQueue queue = new UploadQueue(host, "cases");
        UploadQueue.setActive(1);
        queue.init(host, (response, item, verify) -> controller.handleAction(item, response, verify), "cases", "conv1", base, "key");
        waitFor(() -> queue.getItems() != null);
        // As CaseSessionController opens the cases of a conversation, with its people and groups.
        controller = new CaseListController(host, host, null, "conv1", base, frame, 1, queue);
        controller.setRecentList(new ArrayList<>(Arrays.asList(member("u1", "Ann"), member("u2", "Bob"))));
        controller.setSearchResults(new ArrayList<>(Arrays.asList(member("g1", "Builders"), member("g2", "Council"))));
        controller.setSessionInfo("live", "", "", "");
        controller.startSearch(new ArrayList<>(Arrays.asList("edit", "delete", "approve", "draft", "complete")),
                null, true, false, true, "Cases", "conv1", "none", true);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void listsCasesInAGridAndAddsOneButNotWithoutATitle() throws Exception {
        controller.openCases(host, frame, false, false);
        waitFor(() -> shows(frame, "Leak") && shows(frame, "Noise"));
        Thread.sleep(1100);
        find(frame, FloatingActionButton.class, null).performClick();
        ClsAddEditCaseActivity add = Robolectric.buildActivity(ClsAddEditCaseActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(add).clickMenuItem(R.id.menuSave);
        assertEquals("Enter Title", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(app.res2.ViewIds.titleInput)).setText("Flood");
        ((TextView) add.findViewById(app.res2.ViewIds.dateViewId)).setText("24 Dec 2026");
        shadowOf(add).clickMenuItem(R.id.menuSave);
        assertTrue(add.isFinishing());
        waitFor(() -> serverCases().contains("Flood"));
        waitFor(() -> controller.dataManager.cases.get(0).getRemoteId().startsWith("case"));
    }

    @Test
    public void listsCasesOpensOneWithItsMembersAndGroupAndEditsIt() throws Exception {
        controller.openCases(host, frame, true, false);
        ClsCasesListingActivity list = Robolectric.buildActivity(ClsCasesListingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> shows(list.getWindow().getDecorView(), "Leak") && shows(list.getWindow().getDecorView(), "Noise"));
        Thread.sleep(1100);
        RecyclerView rows = (RecyclerView) find(list.getWindow().getDecorView(), RecyclerView.class, null);
        list.casesController.onItemSelected2(rows.getChildAt(0), 0, controller.dataManager.cases.get(0));
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent open = shadowOf(list).getNextStartedActivity();
        ClsCasesDetailsBtmNavActivity details = Robolectric.buildActivity(ClsCasesDetailsBtmNavActivity.class, open).setup().get();
        BottomNavigationView tabs = details.findViewById(R.id.bottomNavigation);
        assertTrue(shows(details.getWindow().getDecorView(), "Roof leak"));
        tabs.setSelectedItemId(R.id.membersTab);
        waitFor(() -> shows(details.getWindow().getDecorView(), "Ann"));
        assertTrue(!shows(details.getWindow().getDecorView(), "Bob"));
        tabs.setSelectedItemId(R.id.groupsTab);
        waitFor(() -> shows(details.getWindow().getDecorView(), "Builders"));
        tabs.setSelectedItemId(R.id.detailsTab);
        details.findViewById(app.res2.ViewIds.titleText).performClick();
        ((TextView) details.findViewById(app.res2.ViewIds.titleInput)).setText("Roof leak fixed");
        shadowOf(details).clickMenuItem(R.id.menuSave);
        waitFor(() -> serverCases().contains("Roof leak fixed"));
        assertEquals(2, controller.dataManager.cases.size());
    }

    @Test
    public void aCaseStillQueuedShowsPendingAtTheTopOfAReloadedList() throws Exception {
        UploadQueue.setActive(0);
        controller.openCases(host, frame, false, false);
        waitFor(() -> shows(frame, "Leak"));
        Thread.sleep(1100);
        find(frame, FloatingActionButton.class, null).performClick();
        ClsAddEditCaseActivity add = Robolectric.buildActivity(ClsAddEditCaseActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ((TextView) add.findViewById(app.res2.ViewIds.titleInput)).setText("Flood");
        ((TextView) add.findViewById(app.res2.ViewIds.dateViewId)).setText("24 Dec 2026");
        shadowOf(add).clickMenuItem(R.id.menuSave);
        // As the host takes the list back when the screen closes.
        controller.loadData();
        controller.openCases(host, frame, false, false);
        waitFor(() -> controller.dataManager.cases.size() == 3 && shows(frame, "Flood"));
        assertEquals(app.cases.types.ItemStatus.pending.getCode(), controller.dataManager.cases.get(0).getSyncStatus());
        assertTrue(!serverCases().contains("Flood"));
    }
}
