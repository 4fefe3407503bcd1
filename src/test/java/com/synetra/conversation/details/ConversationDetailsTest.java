package com.synetra.conversation.details;

import static launch.AppStart.waitFor;
import static launch.AppStart.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.chat.feed.DialogManager;
import app.task.list.TaskJobsTest;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.synetra.R;
import com.synetra.home.login.ClsLoginActivity;
import com.synetra.home.ui.ClsHomeScreenActivity;
import com.synetra.messaging.ClsMemberDetailsActivity;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;
import backend.Backend;
import launch.AppStart;

/**
 * The conversation details screen as the program opens it (home's extras name, conversationId and
 * communityId) after its start and sign-in, against the backend stand-in, where the conversation was
 * started by a send of another session of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationDetailsTest {

    private JSONObject me, other, third;
    private String conversation;
    private ClsHomeScreenActivity home;
    private ClsConversationDetailsActivity screen;

    /** An account on the stand-in with a session of the test's own: its email, session, number and name. */
    private static JSONObject account(String email, String name) throws Exception {
        return new JSONObject().put("email", email).put("session", AppStart.session(email, name, "secret1"))
                .put("number", AccountRoutes.account(email).number).put("name", name);
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean shows(String text) {
        return find(screen.getWindow().getDecorView(), text) != null;
    }

    private JSONObject details(JSONObject who) throws Exception {
        return post("/conversation/" + who.getString("session"), "ref=c1&item=" + conversation);
    }

    /** A finger on the member grid's cell showing this name: a tap, or held until it is a long press. */
    private void touch(String name, boolean hold) {
        TaskJobsTest.touch(TaskJobsTest.row(screen.findViewById(R.id.recycler_view), name), hold);
    }

    private void menu(int id) {
        shadowOf(screen).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** This account signed in on the program's start, once; then the details opened as home opens them. */
    private void open(JSONObject who, String community) throws Exception {
        if (home == null) {
            home = AppStart.signIn((ClsLoginActivity) AppStart.start(), who.getString("email"), "secret1");
        }
        Intent intent = new Intent(home, ClsConversationDetailsActivity.class)
                .putExtra("name", "Plans").putExtra("conversationId", conversation).putExtra("communityId", community);
        screen = Robolectric.buildActivity(ClsConversationDetailsActivity.class, intent).setup().get();
    }

    private void open(JSONObject who) throws Exception {
        open(who, "c1");
        waitFor(() -> shows(other.optString("name")));
    }

    @Before
    public void startAConversation() throws Exception {
        Backend.start();
        me = account("mae@example.org", "Mae");
        other = account("otto@example.org", "Otto");
        third = account("tess@example.org", "Tess");
        conversation = post("/newmessage/" + me.getString("session"), "ref=c1&text=Hello&conversation=new&name=Plans&person="
                + other.getString("number") + "," + third.getString("number")).getString("conversation");
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void theDetailsShowTheAuthorAndMembers() throws Exception {
        open(me);
        assertTrue(shows(me.getString("name")));
        assertTrue(shows("Members [3]"));
        assertTrue(shows(third.getString("name")));
    }

    @Test
    public void selectedMembersAreRemoved() throws Exception {
        open(me);
        touch(third.getString("name"), true);
        menu(R.id.delete);
        confirm();
        waitFor(() -> shows("Members [2]"));
        assertEquals(2, details(me).getJSONArray("members").length());
        assertFalse(shows(third.getString("name")));
        assertTrue(post("/memberevents/" + third.getString("session"), "ref=none").toString().contains("conversationmemberleft"));
    }

    @Test
    public void aMemberAddedByNumberJoinsTheConversation() throws Exception {
        JSONObject fourth = account("finn@example.org", "Finn");
        open(me);
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_add_member);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) screen.findViewById(R.id.nameEdtTxt)).setText(fourth.getString("number"));
        screen.findViewById(R.id.submitImg).performClick();
        waitFor(() -> shows("Members [4]"));
        assertTrue(shows(fourth.getString("name")));
    }

    @Test
    public void aCommunityMemberPickedFromTheListJoins() throws Exception {
        JSONObject fourth = account("finn@example.org", "Finn");
        String community = team(fourth);
        try {
            addMemberTab(community);
            pickMember(fourth);
            assertTrue(shows(fourth.getString("name")));
            screen.findViewById(R.id.submitImg).performClick();
            waitFor(() -> shows("Members [4]"));
        } finally {
            home.onBackPressed();
        }
    }

    /** A community's people that fail to load take the members picked before out of the strip too. */
    @Test
    public void aFailedLoadOfPeopleEmptiesThePickedStrip() throws Exception {
        JSONObject fourth = account("finn@example.org", "Finn");
        team(fourth);
        try {
            addMemberTab("c1");
            pick(R.id.button_community_select, "Team");
            pickMember(fourth);
            assertTrue(shows(fourth.getString("name")));
            Backend.current().down();
            pick(R.id.button_community_select, "Team");
            waitFor(() -> !shows(fourth.optString("name")));
        } finally {
            home.onBackPressed();
        }
    }

    /** My community Team, which member joined on my invitation, and my sign-in with its chat loaded: Team's id. */
    private String team(JSONObject member) throws Exception {
        String community = post("/newcommunity/" + me.getString("session"), "name=Team&category=Work").getString("id");
        String ticket = post("/newmember/" + me.getString("session"), "ref=" + community + "&person="
                + member.getString("number")).getString("datastatus");
        post("/acceptinvitation/" + member.getString("session"), "ref=" + ticket);
        home = AppStart.signIn((ClsLoginActivity) AppStart.start(), me.getString("email"), "secret1");
        AppStart.part(home, "Chat");
        waitFor(() -> DialogManager.getInstance().dialog != null && DialogManager.getInstance().dialog.getTopicItems().size() == 2);
        return community;
    }

    /** The details opened on this community, at their Add member tab. */
    private void addMemberTab(String community) throws Exception {
        open(me, community);
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_add_member);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Until the community's people have loaded, the member picker answers with a toast instead; then member is picked. */
    private void pickMember(JSONObject member) throws Exception {
        waitFor(() -> {
            screen.findViewById(R.id.button_member_select).performClick();
            return ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        pickOnSheet(member.optString("name"));
    }

    /** The picker sheet that this button opens, its row showing name tapped and confirmed. */
    private void pick(int button, String name) {
        screen.findViewById(button).performClick();
        pickOnSheet(name);
    }

    /** On the open picker sheet, the row showing name tapped and confirmed. */
    private void pickOnSheet(String name) {
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        TaskJobsTest.touch(TaskJobsTest.row(sheet, name), false);
        sheet.findViewById(app.resources3.ViewIds.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTappedMemberOpensTheirDetails() throws Exception {
        open(me);
        touch(other.getString("name"), false);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ClsMemberDetailsActivity.class.getName(), next.getComponent().getClassName());
        ClsMemberDetailsActivity details = Robolectric.buildActivity(ClsMemberDetailsActivity.class, next).setup().get();
        assertEquals(other.getString("name"), details.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void completingAndDeletingCloseTheScreen() throws Exception {
        open(me);
        menu(R.id.complete);
        confirm();
        waitFor(() -> screen.isFinishing());
        assertEquals("Complete", details(me).getString("datastatus"));

        open(me);
        menu(R.id.delete);
        confirm();
        waitFor(() -> screen.isFinishing());
        assertEquals(0, details(me).getInt("status"));
    }

    @Test
    public void onlyTheAuthorDeletesTheConversation() throws Exception {
        open(other);
        menu(R.id.delete);
        confirm();
        waitFor(() -> "Unable to Delete, try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(1, details(me).getInt("status"));
    }

    @Test
    public void twoMembersAlwaysStayUnselected() throws Exception {
        open(me);
        touch(other.getString("name"), true);
        touch(third.getString("name"), false);
        menu(R.id.delete);
        confirm();
        waitFor(() -> shows("Members [2]"));
        assertTrue(shows(third.getString("name")));
        assertFalse(shows(other.getString("name")));
    }
}
