package com.synetra.community.time;

import static app.task.list.TaskJobsTest.clickMenuEntry;
import static app.task.list.TaskJobsTest.confirm;
import static app.task.list.TaskJobsTest.post;
import static app.task.list.TaskJobsTest.shows;
import static app.task.list.TaskJobsTest.waitFor;
import static com.zenvoNix.tasksBase.time.base.TimeEntriesJobsTest.press;
import static com.zenvoNix.tasksBase.time.base.TimeEntriesJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.synetra.community.ViewIds;
import com.synetra.community.communities.ItemAction;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.events.ListenerHolder;
import com.synetra.community.time.accounts.details.ClsAddEditTimeAccountActivity;
import com.synetra.community.time.list.ItemListFragment;
import com.synetra.community.time.list.TimeAccount;
import com.synetra.community.time.sync.TimeAccountSyncHolder;
import com.synetra.community.time.reports.ClsTimeReportFilterActivity;
import com.synetra.community.util.AppUtils;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.file.UploadQueue;
import app.session.SessionManager;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TimeAccountsJobsTest {

    private static final String MANAGER = "members,groups,invite,invitations,requests,managecommunity,managemembers,managegroups,managegroupmembers";
    private String base;
    private String session;
    private ClsTimeActivity screen;
    private String supportId;

    /** The server's accounts of the community in that status word, as "name:status" lines. */
    private String accounts(String status) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray list = new JSONObject(post(base + "/timeaccounts/" + session, "text=&status=" + status + "&group=none&ref=c1"))
                    .getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                text.append(list.getJSONObject(i).getString("name")).append(':')
                        .append(list.getJSONObject(i).getString("datastatus")).append('\n');
            }
        } catch (Exception e) {
            // none yet
        }
        return text.toString();
    }

    private String account(String name) throws Exception {
        JSONObject answer = new JSONObject(post(base + "/timeaccount/" + session, "ref=c1&name=" + name
                + "&description=Client+work&group=active&verify=" + name));
        return answer.getString("id");
    }

    private <T extends Activity> T child(Class<T> type) {
        Intent intent = shadowOf(screen).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T child = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return child;
    }

    private void returnResult(Activity child) {
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private View content() {
        return screen.getWindow().getDecorView();
    }

    /** Picks a status in the list's filter sheet and applies it. */
    private void filterByStatus(int radio) {
        shadowOf(screen).clickMenuItem(ViewIds.timeFilter);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        sheet.findViewById(ViewIds.statusType).performClick();
        ShadowDialog.getLatestDialog().findViewById(radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sheet.findViewById(ViewIds.okText).performClick();
    }

    /** Opens an account's details and picks an action from its menu. */
    private void act(String name, String action) {
        press(content(), name, false);
        shadowOf(screen).clickMenuItem(ViewIds.timeActions);
        clickMenuEntry(screen, action);
    }

    @Before
    public void openTimeScreen() throws Exception {
        base = "http://127.0.0.1:" + Backend.start().port();
        session = signIn(base, "ann@example.com");
        Context context = RuntimeEnvironment.getApplication();
        // As the community screens leave it once signed in: the request settings and the upload queue.
        AppUtils.setConfig(session, base, session, context.getFilesDir().getPath(), 30000, 1);
        SessionManager.getInstance().init(context, "1", "time", base, session, 1);
        ListenerHolder.getInstance().setListener(SessionManager.getInstance().client);
        waitFor(() -> SessionManager.getInstance().client.getItems() != null);
        supportId = account("Support");
        Intent open = new Intent(context, ClsTimeActivity.class);
        open.putExtra("com.synetra.community.time.ClsTimeActivity.EXTRA_TIME_ACTIVITY_USERNAME", "Ann");
        open.putExtra("com.synetra.community.time.ClsTimeActivity.EXTRA_TIME_ACTIVITY_COM_ID", "c1");
        open.putExtra("com.synetra.community.time.ClsTimeActivity.EXTRA_TIME_ACTIVITY_COM_SETTINGS", MANAGER);
        screen = Robolectric.buildActivity(ClsTimeActivity.class, open).setup().get();
        waitFor(() -> shows(content(), "Support"));
    }

    @After
    public void stop() {
        UploadQueue.setActive(0);
        Backend.stop();
    }

    @Test
    public void addsAnAccountAndEditsItFromItsDetails() throws Exception {
        screen.findViewById(ViewIds.add_item).performClick();
        ClsAddEditTimeAccountActivity add = child(ClsAddEditTimeAccountActivity.class);
        ((TextView) add.findViewById(ViewIds.account_name_input)).setText("Travel");
        Thread.sleep(1100);
        add.findViewById(ViewIds.type_label).performClick();
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Active", false);
        Thread.sleep(1100);
        add.findViewById(ViewIds.save_button).performClick();
        returnResult(add);
        waitFor(() -> accounts("live").contains("Travel:Active") && shows(content(), "Travel"));

        act("Travel", "Edit");
        ClsAddEditTimeAccountActivity edit = child(ClsAddEditTimeAccountActivity.class);
        assertEquals("Travel", ((TextView) edit.findViewById(ViewIds.account_name_input)).getText().toString());
        ((TextView) edit.findViewById(ViewIds.account_name_input)).setText("Travel costs");
        Thread.sleep(1100);
        edit.findViewById(ViewIds.save_button).performClick();
        returnResult(edit);
        waitFor(() -> accounts("live").contains("Travel costs:Active") && shows(content(), "Travel costs"));
        assertTrue(!accounts("live").contains("Travel:"));
    }

    @Test
    public void draftsApprovesCompletesAndDeletesAnAccount() throws Exception {
        account("Old");
        screen.onFilterApplied("", "Name", "none", "Live", true, true);
        waitFor(() -> shows(content(), "Old"));
        press(content(), "Support", false);
        assertTrue(shows(content(), "Client work") && !shows(content(), "Old"));
        screen.onBackPressed();
        act("Support", "Draft");
        confirm();
        waitFor(() -> accounts("draft").contains("Support:Draft"));
        // The Draft filter lists the drafted account, whose menu then offers Approve.
        filterByStatus(ViewIds.radioDraft);
        waitFor(() -> shows(content(), "Support") && !shows(content(), "Old"));
        act("Support", "Approve");
        confirm();
        waitFor(() -> accounts("active").contains("Support:Active"));
        screen.onFilterApplied("", "Name", "none", "Live", true, true);
        waitFor(() -> shows(content(), "Old"));
        act("Support", "Complete");
        confirm();
        waitFor(() -> accounts("complete").contains("Support:Complete") && !shows(content(), "Support"));
        act("Old", "Delete");
        confirm();
        waitFor(() -> accounts("inactive").contains("Old:Inactive") && !shows(content(), "Old"));
    }

    @Test
    public void showsATotalPerPersonAndTheDetailedEntriesOfAnAccount() throws Exception {
        String travel = account("Travel");
        for (String[] entry : new String[][]{{"Design", "09:00", "10:30"}, {"Trip", "11:00", "11:30"}}) {
            post(base + "/time/" + session, "ref=c1&name=" + entry[0] + "&description=x&from=" + entry[1] + "&to=" + entry[2]
                    + "&date=" + LocalDate.now() + "&account=" + (entry[0].equals("Trip") ? travel : "none") + "&verify=1");
        }
        shadowOf(screen).clickMenuItem(ViewIds.timeReports);
        shadowOf(screen).clickMenuItem(ViewIds.timeFilter);
        ClsTimeReportFilterActivity filter = child(ClsTimeReportFilterActivity.class);
        ((Spinner) filter.findViewById(ViewIds.typeSpinner)).setSelection(0);
        ((Spinner) filter.findViewById(ViewIds.peopleAccountSpinner)).setSelection(0);
        shadowOf(filter).clickMenuItem(ViewIds.applyFilter);
        returnResult(filter);
        waitFor(() -> shows(content(), "Ann") && shows(content(), "2.00"));

        shadowOf(screen).clickMenuItem(ViewIds.timeFilter);
        filter = child(ClsTimeReportFilterActivity.class);
        Spinner accounts = filter.findViewById(ViewIds.accountSpinner);
        waitFor(() -> accounts.getCount() == 3);
        ((Spinner) filter.findViewById(ViewIds.typeSpinner)).setSelection(1);
        accounts.setSelection(2);
        shadowOf(filter).clickMenuItem(ViewIds.applyFilter);
        returnResult(filter);
        waitFor(() -> shows(content(), "Trip") && shows(content(), "Duration"));
        assertTrue(!shows(content(), "Design"));
    }

    private ItemListFragment list() {
        return (ItemListFragment) screen.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainerId);
    }

    @Test
    public void refusesAnAccountWithoutNameOrTypeAndActionsWithoutConnection() throws Exception {
        screen.findViewById(ViewIds.add_item).performClick();
        ClsAddEditTimeAccountActivity add = child(ClsAddEditTimeAccountActivity.class);
        Thread.sleep(1100);
        add.findViewById(ViewIds.save_button).performClick();
        assertEquals("Enter Account name", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(ViewIds.account_name_input)).setText("Travel");
        Thread.sleep(1100);
        add.findViewById(ViewIds.save_button).performClick();
        assertEquals("Select type of account", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());

        AppUtils.limit = 0;
        act("Support", "Delete");
        assertEquals("Need Internet Access", ShadowToast.getTextOfLatestToast());
        assertTrue(accounts("live").contains("Support:Active"));
    }

    @Test
    public void keepsOutOfTheListWhatItsFilterHidesAndMarksARefusedChangeFailed() throws Exception {
        filterByStatus(ViewIds.radioDraft);
        waitFor(() -> !shows(content(), "Support"));
        TimeAccountSyncHolder.getInstance().api.queueSaveAccount("Ann", "t1", "Travel", "", "active", "Active",
                ItemAction.add.getCode(), 1, "t1", "", "", -1);
        waitFor(() -> accounts("live").contains("Travel:Active"));
        assertTrue(!shows(content(), "Travel"));

        filterByStatus(ViewIds.radioLive);
        waitFor(() -> shows(content(), "Support"));
        post(base + "/deletetimeaccount/" + session, "ref=c1&item=" + supportId + "&verify=1");
        act("Support", "Draft");
        confirm();
        TimeAccount support = list().getAdapter().getAllItems().stream().filter(a -> a.getName().equals("Support")).findFirst().get();
        waitFor(() -> support.getStatusCode() == MessageStatus.failed.getCode());
    }
}
