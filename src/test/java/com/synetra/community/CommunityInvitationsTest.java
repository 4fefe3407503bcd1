package com.synetra.community;

import static com.synetra.community.CommunityTestSupport.child;
import static com.synetra.community.CommunityTestSupport.communities;
import static com.synetra.community.CommunityTestSupport.home;
import static com.synetra.community.CommunityTestSupport.more;
import static com.synetra.community.CommunityTestSupport.post;
import static com.synetra.community.CommunityTestSupport.row;
import static com.synetra.community.CommunityTestSupport.signUp;
import static com.synetra.community.CommunityTestSupport.tap;
import static com.synetra.community.CommunityTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chat.feed.DialogManager;

import backend.Backend;

import launch.AppStart;

import com.synetra.home.ui.ClsHomeScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class CommunityInvitationsTest {

    private String ann;
    private String bob;
    private String chess;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        ann = signUp("ann@example.org", "Ann");
        bob = signUp("bob@example.org", "Bob");
        signUp("cy@example.org", "Cy");
        chess = post("/newcommunity/" + ann, "name", "Chess club", "description", "", "category", "12").getString("id");
    }

    /** The founder invites two people by email on the community's Invitations screen; the server keeps both invitations. */
    @Test
    public void invitesByEmail() throws Exception {
        ClsCommunityActivity list = communities(home("ann@example.org"));
        waitFor(() -> recycler(list) != null && recycler(list).getAdapter().getItemCount() == 1);
        tap(recycler(list), 0);
        ClsComDetailsActivity details = child(list);
        more(details, "Invitations");
        ClsMemberInvitationsActivity invitations = child(details);
        for (String email : new String[]{"bob@example.org", "cy@example.org"}) {
            ((BottomNavigationView) invitations.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_invite);
            waitFor(() -> invitations.findViewById(R.id.member_input) != null);
            ((EditText) invitations.findViewById(R.id.member_input)).setText(email);
            invitations.findViewById(R.id.send_button).performClick();
            waitFor(() -> invitations.findViewById(R.id.member_input) == null);
        }
        assertEquals(2, post("/memberinvitations/" + ann, "ref", chess).getJSONArray("list").length());
    }

    /** An invited user accepts one community's invitation, and so becomes its member, and declines another's. */
    @Test
    public void invitationsAreAnswered() throws Exception {
        String rowing = bobInvitedToChessAndRowing();
        ClsCommunityActivity bobs = invitationsTab();
        row(invites(bobs), 0).findViewById(R.id.accept_button).performClick();
        waitFor(() -> invites(bobs).getAdapter().getItemCount() == 1);
        row(invites(bobs), 0).findViewById(R.id.decline_button).performClick();
        waitFor(() -> invites(bobs).getAdapter().getItemCount() == 0);

        assertEquals(3, post("/members/" + ann, "ref", chess).getJSONArray("list").length()
                + post("/members/" + ann, "ref", rowing).getJSONArray("list").length());
        assertEquals(0, post("/invitations/" + bob).getJSONArray("list").length());
    }

    /** Two invitations answered one right after the other, before the server replies, both leave the list. */
    @Test
    public void invitationsAnsweredInARowBothLeave() throws Exception {
        bobInvitedToChessAndRowing();
        ClsCommunityActivity bobs = invitationsTab();
        View accept = row(invites(bobs), 0).findViewById(R.id.accept_button);
        View decline = row(invites(bobs), 1).findViewById(R.id.decline_button);
        accept.performClick();
        decline.performClick();
        waitFor(() -> invites(bobs).getAdapter().getItemCount() == 0);
        assertEquals(0, invites(bobs).getAdapter().getItemCount());
    }

    /** Ann invites Bob to chess and to a new community, Rowing: its id. */
    private String bobInvitedToChessAndRowing() throws Exception {
        String rowing = post("/newcommunity/" + ann, "name", "Rowing", "description", "", "category", "2").getString("id");
        for (String community : new String[]{chess, rowing}) {
            post("/newmember/" + ann, "ref", community, "person", "bob@example.org");
        }
        return rowing;
    }

    /** Bob signs in from the start and opens the communities' Invitations tab, once it lists his two invitations. */
    private ClsCommunityActivity invitationsTab() throws Exception {
        ClsCommunityActivity bobs = communities(home("bob@example.org"));
        ((BottomNavigationView) bobs.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_invitations);
        waitFor(() -> invites(bobs) != null && invites(bobs).getAdapter().getItemCount() == 2);
        return bobs;
    }

    /**
     * Another member invites the signed-in user while home's Chat runs the feed: its member event counts the
     * invitation, and the communities screen badges its Invitations tab.
     */
    @Test
    public void anInvitationIsCountedOnHome() throws Exception {
        ClsHomeScreenActivity home = home("bob@example.org");
        AppStart.part(home, "Chat");
        try {
            // The feed's communities loaded ("All" alone), so the invitation comes after them.
            waitFor(() -> DialogManager.getInstance().dialog.getTopicItems().size() == 1);
            post("/newmember/" + ann, "ref", chess, "person", "bob@example.org");
            waitFor(() -> DialogManager.getInstance().getState() == 1);
            assertEquals(1, DialogManager.getInstance().getState());
            ClsCommunityActivity list = communities(home);
            assertNotNull(((BottomNavigationView) list.findViewById(R.id.bottom_navigation)).getBadge(R.id.navigation_invitations));
        } finally {
            home.onBackPressed();
        }
    }

    /**
     * Two communities invite the user before Chat opens: home counts the two open invitations once, and
     * counts one after the user accepts one on another device.
     */
    @Test
    public void homeCountsTheOpenInvitations() throws Exception {
        String rowing = post("/newcommunity/" + ann, "name", "Rowing", "description", "", "category", "2").getString("id");
        String invitation = post("/newmember/" + ann, "ref", chess, "person", "bob@example.org").getString("datastatus");
        post("/newmember/" + ann, "ref", rowing, "person", "bob@example.org");
        ClsHomeScreenActivity home = home("bob@example.org");
        AppStart.part(home, "Chat");
        try {
            // The communities' count of open invitations and the two invitations' member events have landed.
            waitFor(() -> DialogManager.getInstance().getState() > 0 && DialogManager.getInstance().dialog.getMemberEventCount() == 2);
            assertEquals(2, DialogManager.getInstance().getState());
            post("/acceptinvitation/" + bob, "ref", invitation);
            waitFor(() -> DialogManager.getInstance().getState() == 1);
            assertEquals(1, DialogManager.getInstance().getState());
        } finally {
            home.onBackPressed();
        }
    }

    private static RecyclerView recycler(android.app.Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static RecyclerView invites(android.app.Activity activity) {
        return activity.findViewById(R.id.invitations_recycler_view);
    }
}
