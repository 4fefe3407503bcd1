package com.synetra.messaging;

import static app.task.list.TaskJobsTest.shows;
import static launch.AppStart.find;
import static launch.AppStart.idle;
import static launch.AppStart.post;
import static launch.AppStart.tap;
import static launch.AppStart.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.synetra.home.login.ClsLoginActivity;
import com.synetra.home.ui.ChatFragment;
import com.synetra.home.ui.ClsHomeScreenActivity;
import com.synetra.home.ui.ClsHomeScreenActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cases.list.CaseModule;
import backend.AccountRoutes;
import backend.Backend;
import launch.AppStart;

/** The case session that home's Cases runs, fed from the chat feed: a message's text made a case. */
@RunWith(RobolectricTestRunner.class)
public class CaseSessionTest {

    @After
    public void stop() {
        Backend.stop();
    }

    /** A message picked in Chat and made a case from home's grid shows in the Cases list that opens. */
    @Test
    public void aMessageMadeACaseShowsInTheListThatOpens() throws Exception {
        Backend.start();
        String token = AppStart.session("ada@example.org", "Ada", "secret1");
        JSONObject bob = post("/newaccount", "type=auto");
        String team = post("/newcommunity/" + token, "name=Team&category=Work").getString("id");
        String ticket = post("/newmember/" + token, "ref=" + team + "&person=" + bob.getString("number")).getString("datastatus");
        post("/acceptinvitation/" + bob.getString("session"), "ref=" + ticket);
        post("/newmessage/" + bob.getString("session"), "ref=" + team + "&conversation=new&name=Plans&person="
                + AccountRoutes.account("ada@example.org").number + "&group=none&everyone=no&text=The+gate+is+broken");
        ClsHomeScreenActivity home = AppStart.signIn((ClsLoginActivity) AppStart.start(), "ada@example.org", "secret1");
        View feed = AppStart.part(home, "Chat");
        waitFor(() -> find(feed, "Plans") != null);
        tap(find(feed, "Team"));
        idle();
        ((ChatFragment) home.getSupportFragmentManager().findFragmentByTag("ChatFragment")).getMessagePanel().dismissSheet();
        tap(find(feed, "Plans"));
        idle();
        ClsHomeScreenActivityTest.longPress(ClsHomeScreenActivityTest.row(feed, "The gate is broken"));
        assertTrue(AppStart.pick(home, "Add case"));
        View cases = home.findViewById(app.theme.AppIds.contentFrame);
        // Shown once the stand-in's answer has given it its id, and not only until the list's first answer lands.
        waitFor(() -> shows(cases, "The gate is broken") && !CaseModule.getInstance().getPresenter().cases.isEmpty()
                && CaseModule.getInstance().getPresenter().cases.get(0).getRemoteId().startsWith("case"));
    }
}
