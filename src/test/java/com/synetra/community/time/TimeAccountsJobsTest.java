package com.synetra.community.time;

import static app.task.list.TaskJobsTest.clickMenuEntry;
import static app.task.list.TaskJobsTest.confirm;
import static app.task.list.TaskJobsTest.find;
import static app.task.list.TaskJobsTest.shows;
import static launch.AppStart.tap;
import static com.zenvoNix.tasksBase.time.base.TimeEntriesJobsTest.press;
import static launch.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.synetra.R;
import com.synetra.community.ClsComDetailsActivity;
import com.synetra.community.ClsCommunityActivity;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.time.accounts.details.ClsAddEditTimeAccountActivity;
import com.synetra.community.time.list.ItemListFragment;
import com.synetra.community.time.list.TimeAccount;
import com.synetra.community.time.reports.ClsTimeReportFilterActivity;
import com.synetra.home.login.ClsLoginActivity;
import com.synetra.home.ui.ClsHomeScreenActivity;

import java.time.LocalDate;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import launch.AppStart;

/** A community's time accounts, from its Time tab as home and the community screens open it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimeAccountsJobsTest {

    private String session;
    private String community;
    private String supportId;
    private ClsTimeActivity screen;
    private ClsHomeScreenActivity home;

    /** The server's accounts of the community in that status word, as "name:status" lines. */
    private String accounts(String status) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray list = AppStart.post("/timeaccounts/" + session, "text=&status=" + status + "&group=none&ref=" + community)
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
        return AppStart.post("/timeaccount/" + session, "ref=" + community + "&name=" + name
                + "&description=Client+work&group=active&verify=" + name).getString("id");
    }

    /** The screen that this one started, brought to the front. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) throws Exception {
        T child = AppStart.next(from, type);
        shadowOf(Looper.getMainLooper()).idle();
        return child;
    }

    private <T extends Activity> T child(Class<T> type) throws Exception {
        return opened(screen, type);
    }

    private void returnResult(Activity child) {
        shadowOf(screen).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private View content() {
        return screen.getWindow().getDecorView();
    }

    /** Adds the account Travel, of type Active, on the add screen, and hands its result back to the list. */
    private void addTravel() throws Exception {
        screen.findViewById(ViewIds.add_item).performClick();
        ClsAddEditTimeAccountActivity add = child(ClsAddEditTimeAccountActivity.class);
        ((TextView) add.findViewById(ViewIds.account_name_input)).setText("Travel");
        Thread.sleep(1100);
        add.findViewById(ViewIds.type_label).performClick();
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Active", false);
        Thread.sleep(1100);
        add.findViewById(ViewIds.save_button).performClick();
        returnResult(add);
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

    /** Ann's community Chess with the account Support; its Time tab, opened from home as a member does. */
    @Before
    public void openTimeScreen() throws Exception {
        Backend.start();
        session = AppStart.session("ann@example.org", "Ann", "secret1");
        community = AppStart.post("/newcommunity/" + session, "name=Chess&description=Openings&category=12").getString("id");
        supportId = account("Support");
        home = AppStart.signIn((ClsLoginActivity) AppStart.start(), "ann@example.org", "secret1");
        openTime();
    }

    /** Home's Communities, Chess and its Time tab, as a member opens them. */
    private void openTime() throws Exception {
        AppStart.part(home, "Communities");
        ClsCommunityActivity list = opened(home, ClsCommunityActivity.class);
        waitFor(() -> shows(list.getWindow().getDecorView(), "Chess"));
        Thread.sleep(1100);
        press(list.getWindow().getDecorView(), "Chess", false);
        ClsComDetailsActivity details = opened(list, ClsComDetailsActivity.class);
        waitFor(() -> details.findViewById(R.id.member_name) != null);
        ((BottomNavigationView) details.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_more);
        waitFor(() -> shows(details.getWindow().getDecorView(), "Time"));
        tap(find(details.findViewById(R.id.menu_container), null, "Time"));
        screen = opened(details, ClsTimeActivity.class);
        waitFor(() -> shows(content(), "Support"));
        Thread.sleep(1100);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void addsAnAccountAndEditsItFromItsDetails() throws Exception {
        addTravel();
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

    /** Each status change shows on the account at once: drafted it offers Approve, approved again Complete. */
    @Test
    public void draftsApprovesCompletesAndDeletesAnAccount() throws Exception {
        press(content(), "Support", false);
        assertTrue(shows(content(), "Client work"));
        screen.onBackPressed();
        act("Support", "Draft");
        confirm();
        waitFor(() -> accounts("draft").contains("Support:Draft") && "Draft".equals(account(list(), "Support").getStatus()));
        act("Support", "Approve");
        confirm();
        waitFor(() -> accounts("active").contains("Support:Active") && "Active".equals(account(list(), "Support").getStatus()));
        account("Old");
        filterByStatus(ViewIds.radioLive);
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
            AppStart.post("/time/" + session, "ref=" + community + "&name=" + entry[0] + "&description=x&from=" + entry[1] + "&to=" + entry[2]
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

    /** The list's account of that name. */
    private static TimeAccount account(ItemListFragment list, String name) {
        return list.getAdapter().getAllItems().stream().filter(a -> a.getName().equals(name)).findFirst().get();
    }

    @Test
    public void refusesAnAccountWithoutNameOrType() throws Exception {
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
    }

    /** Signed in again on a device that reports no connection, an account's actions are refused and it stays. */
    @Test
    public void refusesActionsWithoutConnection() throws Exception {
        AppStart.offline();
        home = AppStart.signIn(AppStart.signOut(home), "ann@example.org", "secret1");
        openTime();
        act("Support", "Delete");
        assertEquals("Need Internet Access", ShadowToast.getTextOfLatestToast());
        assertTrue(accounts("live").contains("Support:Active"));
    }

    /** An account added while the Draft filter shows stays out of the list; a change the server refuses marks the account failed. */
    @Test
    public void keepsOutOfTheListWhatItsFilterHidesAndMarksARefusedChangeFailed() throws Exception {
        filterByStatus(ViewIds.radioDraft);
        waitFor(() -> !shows(content(), "Support"));
        addTravel();
        waitFor(() -> accounts("live").contains("Travel:Active"));
        AppStart.idle();
        assertTrue(!shows(content(), "Travel"));

        filterByStatus(ViewIds.radioLive);
        waitFor(() -> shows(content(), "Support"));
        AppStart.post("/deletetimeaccount/" + session, "ref=" + community + "&item=" + supportId + "&verify=1");
        act("Support", "Draft");
        confirm();
        TimeAccount support = account(list(), "Support");
        waitFor(() -> support.getStatusCode() == MessageStatus.failed.getCode());
    }
}
