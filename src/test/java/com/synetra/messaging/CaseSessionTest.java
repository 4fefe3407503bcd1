package com.synetra.messaging;

import static app.task.list.TaskJobsTest.row;
import static app.task.list.TaskJobsTest.shows;
import static app.task.list.TaskJobsTest.started;
import static app.task.list.TaskJobsTest.takeEarlierStarts;
import static app.task.list.TaskJobsTest.touch;
import static launch.AppStart.find;
import static launch.AppStart.idle;
import static launch.AppStart.post;
import static launch.AppStart.tap;
import static launch.AppStart.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixteDex.casesBase.cases.base.details.ClsCasesDetailsBtmNavActivity;

import com.synetra.home.login.ClsLoginActivity;
import com.synetra.home.ui.ClsHomeScreenActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.cases.list.CaseModule;
import backend.AccountRoutes;
import backend.Backend;
import launch.AppStart;

/** The case session that home's Cases runs, fed from the chat feed: a message's text made a case. */
@RunWith(RobolectricTestRunner.class)
public class CaseSessionTest {

    private String token;
    private JSONObject bob;
    private String team;

    /** Ada, and Bob in her community Team on an invitation he accepted. */
    @Before
    public void start() throws Exception {
        Backend.start();
        token = AppStart.session("ada@example.org", "Ada", "secret1");
        bob = post("/newaccount", "type=auto");
        team = post("/newcommunity/" + token, "name=Team&category=Work").getString("id");
        String ticket = post("/newmember/" + token, "ref=" + team + "&person=" + bob.getString("number")).getString("datastatus");
        post("/acceptinvitation/" + bob.getString("session"), "ref=" + ticket);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /** A message picked in Chat and made a case from home's grid shows in the Cases list that opens. */
    @Test
    public void aMessageMadeACaseShowsInTheListThatOpens() throws Exception {
        post("/newmessage/" + bob.getString("session"), "ref=" + team + "&conversation=new&name=Plans&person="
                + AccountRoutes.account("ada@example.org").number + "&group=none&everyone=no&text=The+gate+is+broken");
        post("/newmessage/" + bob.getString("session"), "ref=" + team + "&conversation=new&name=Repairs&person="
                + AccountRoutes.account("ada@example.org").number + "&group=none&everyone=no&text=The+door+is+stuck");
        ClsHomeScreenActivity home = AppStart.signIn((ClsLoginActivity) AppStart.start(), "ada@example.org", "secret1");
        View feed = AppStart.chat(home, "Team", "Plans");
        touch(row(feed, "The gate is broken"), true);
        assertTrue(AppStart.pick(home, "Add case"));
        View cases = home.findViewById(app.theme.AppIds.contentFrame);
        // Shown once the stand-in's answer has given it its id, and not only until the list's first answer lands.
        waitFor(() -> shows(cases, "The gate is broken") && !CaseModule.getInstance().getPresenter().cases.isEmpty()
                && CaseModule.getInstance().getPresenter().cases.get(0).getRemoteId().startsWith("case"));
        // A second message made a case: its row takes the stand-in's id, whatever order the list's and the add's answers land in, and opens.
        AppStart.chat(home, "Team", "Repairs");
        touch(row(feed, "The door is stuck"), true);
        assertTrue(AppStart.pick(home, "Add case"));
        // Both the list's answer and the add's land before the app takes either.
        Thread.sleep(2000);
        waitFor(() -> shows(cases, "The door is stuck")
                && CaseModule.getInstance().getPresenter().cases.stream().allMatch(record -> record.getRemoteId().startsWith("case")));
        assertTrue(opened(home, cases, "The door is stuck").getComponent().getClassName()
                .equals(ClsCasesDetailsBtmNavActivity.class.getName()));
    }

    /**
     * A community picked in Chat, then Cases opened before its people and groups landed: the case's
     * member and group tabs name them once they land.
     */
    @Test
    public void aCasesMembersAndGroupsShowWhenTheChatsLoadLandsAfterCasesOpened() throws Exception {
        String group = post("/newgroup/" + token, "ref=" + team + "&name=Builders").getString("id");
        String leak = post("/case", "ref=" + AccountRoutes.account("ada@example.org").number
                + "&name=Leak&description=Roof+leak&verify=1").getString("id");
        post("/newcasemember", "ref=" + leak + "&person=" + bob.getString("number") + "&group=" + group);
        ClsHomeScreenActivity home = AppStart.signIn((ClsLoginActivity) AppStart.start(), "ada@example.org", "secret1");
        View feed = AppStart.part(home, "Chat");
        waitFor(() -> find(feed, "Team") != null);
        tap(find(feed, "Team"));
        leakNamesBobAndBuilders(home, bob.getString("name"));
        // Chat opened again, nothing tapped, then Cases: the names that landed stay.
        AppStart.part(home, "Chat");
        idle();
        leakNamesBobAndBuilders(home, bob.getString("name"));
    }

    /** Cases opened from home's menu and the Leak case tapped: its member and group tabs name Bob and Builders. */
    public static void leakNamesBobAndBuilders(ClsHomeScreenActivity home, String bobsName) throws Exception {
        AppStart.menu(home, "Cases");
        View cases = home.findViewById(app.theme.AppIds.contentFrame);
        waitFor(() -> shows(cases, "Leak"));
        ClsCasesDetailsBtmNavActivity details = Robolectric.buildActivity(ClsCasesDetailsBtmNavActivity.class,
                opened(home, cases, "Leak")).setup().get();
        BottomNavigationView tabs = details.findViewById(app.cases.core.R.id.bottomNavigation);
        tabs.setSelectedItemId(app.cases.core.R.id.membersTab);
        waitFor(() -> shows(details.getWindow().getDecorView(), bobsName));
        tabs.setSelectedItemId(app.cases.core.R.id.groupsTab);
        waitFor(() -> shows(details.getWindow().getDecorView(), "Builders"));
    }

    /** The Cases row that shows this title tapped, once what home started before is taken: the screen it starts. */
    private static Intent opened(ClsHomeScreenActivity home, View cases, String title) throws Exception {
        takeEarlierStarts(home);
        touch(row(cases, title), false);
        return started(home).intent;
    }
}
