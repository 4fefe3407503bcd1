package app.cases.list;

import static app.task.list.TaskJobsTest.clickMenuEntry;
import static app.task.list.TaskJobsTest.find;
import static app.task.list.TaskJobsTest.row;
import static app.task.list.TaskJobsTest.shows;
import static app.task.list.TaskJobsTest.started;
import static app.task.list.TaskJobsTest.takeEarlierStarts;
import static app.task.list.TaskJobsTest.touch;
import static launch.AppStart.post;
import static launch.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixteDex.casesBase.cases.base.ClsAddEditCaseActivity;
import com.ixteDex.casesBase.cases.base.details.ClsCasesDetailsBtmNavActivity;
import com.synetra.home.login.ClsLoginActivity;
import com.synetra.home.ui.ClsHomeScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.cases.core.R;
import backend.AccountRoutes;
import backend.Backend;
import launch.AppStart;

/** Home's Cases, signed in from the start: a case added, edited and removed on the member's list. */
@RunWith(RobolectricTestRunner.class)
public class CaseJobsTest {

    private ClsHomeScreenActivity home;
    private View frame;
    private String ref;

    private String serverCases() {
        try {
            return post("/cases", "ref=" + ref + "&status=all&text=").toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The screen that home started for a result, built as Android brings it to the front. */
    private <T extends Activity> T screen(ShadowActivity.IntentForResult started, Class<T> type) {
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Leak and Noise on the stand-in, then home's Cases from the start, with both listed. */
    @Before
    public void openCases() throws Exception {
        Backend.start();
        AppStart.account("ada@example.org", "Ada", "secret1");
        ref = AccountRoutes.account("ada@example.org").number;
        post("/case", "ref=" + ref + "&name=Leak&description=Roof+leak&scheduled=2026-12-20&verify=1");
        post("/case", "ref=" + ref + "&name=Noise&description=Street+noise&scheduled=2026-12-22&verify=2");
        home = AppStart.signIn((ClsLoginActivity) AppStart.start(), "ada@example.org", "secret1");
        frame = AppStart.part(home, "Cases");
        waitFor(() -> shows(frame, "Leak") && shows(frame, "Noise"));
        takeEarlierStarts(home);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void addsACaseButNotWithoutATitleAndRemovesOne() throws Exception {
        find(frame, FloatingActionButton.class, null).performClick();
        ShadowActivity.IntentForResult started = started(home);
        ClsAddEditCaseActivity add = screen(started, ClsAddEditCaseActivity.class);
        shadowOf(add).clickMenuItem(R.id.menuSave);
        assertEquals("Enter Title", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(app.res2.ViewIds.titleInput)).setText("Flood");
        ((TextView) add.findViewById(app.res2.ViewIds.dateViewId)).setText("24 Dec 2026");
        shadowOf(add).clickMenuItem(R.id.menuSave);
        assertTrue(add.isFinishing());
        AppStart.back(home, started, add);
        waitFor(() -> serverCases().contains("Flood") && shows(frame, "Flood") && shows(frame, "Leak") && shows(frame, "Noise"));

        // Leak removed on its details screen: gone from the stand-in and the list; the others stay,
        // with no "No cases" over them.
        Thread.sleep(1100);
        touch(row(frame, "Leak"), false);
        started = started(home);
        ClsCasesDetailsBtmNavActivity details = screen(started, ClsCasesDetailsBtmNavActivity.class);
        shadowOf(details).clickMenuItem(R.id.addItem);
        clickMenuEntry(details, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        AppStart.back(home, started, details);
        waitFor(() -> !serverCases().contains("Leak") && !shows(frame, "Leak"));
        assertTrue(shows(frame, "Noise") && shows(frame, "Flood") && !shows(frame, "No cases"));
    }

    @Test
    public void opensACaseAndEditsIt() throws Exception {
        touch(row(frame, "Leak"), false);
        ShadowActivity.IntentForResult started = started(home);
        assertEquals(25, started.requestCode);
        ClsCasesDetailsBtmNavActivity details = screen(started, ClsCasesDetailsBtmNavActivity.class);
        assertTrue(shows(details.getWindow().getDecorView(), "Roof leak"));
        details.findViewById(app.res2.ViewIds.titleText).performClick();
        ((TextView) details.findViewById(app.res2.ViewIds.titleInput)).setText("Roof leak fixed");
        shadowOf(details).clickMenuItem(R.id.menuSave);
        waitFor(() -> serverCases().contains("Roof leak fixed"));
        details.onBackPressed();
        AppStart.back(home, started, details);
        waitFor(() -> shows(frame, "Roof leak fixed"));
    }

    /** Added while the stand-in is out of reach, a case stays queued and shows pending at the top when Cases opens again. */
    @Test
    public void aCaseStillQueuedShowsPendingAtTheTopOfTheList() throws Exception {
        Backend.current().down();
        find(frame, FloatingActionButton.class, null).performClick();
        ShadowActivity.IntentForResult started = started(home);
        ClsAddEditCaseActivity add = screen(started, ClsAddEditCaseActivity.class);
        ((TextView) add.findViewById(app.res2.ViewIds.titleInput)).setText("Flood");
        ((TextView) add.findViewById(app.res2.ViewIds.dateViewId)).setText("24 Dec 2026");
        shadowOf(add).clickMenuItem(R.id.menuSave);
        AppStart.back(home, started, add);
        View reopened = AppStart.part(home, "Cases");
        waitFor(() -> shows(reopened, "Flood"));
        CasePresenter list = CaseModule.getInstance().getPresenter();
        assertEquals("Flood", list.cases.get(0).getName());
        assertEquals(app.cases.types.ItemStatus.pending.getCode(), list.cases.get(0).getSyncStatus());
    }
}
