package com.synetra.community;

import static com.synetra.community.CommunityTestSupport.child;
import static com.synetra.community.CommunityTestSupport.post;
import static com.synetra.community.CommunityTestSupport.row;
import static com.synetra.community.CommunityTestSupport.signIn;
import static com.synetra.community.CommunityTestSupport.signUp;
import static com.synetra.community.CommunityTestSupport.tap;
import static com.synetra.community.CommunityTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.synetra.community.communities.CommunityItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CommunityInvitationsTest {

    /** The founder invites two people by email; one accepts and becomes a member, the other declines. */
    @Test
    public void invitesByEmailAndInvitationsAreAnswered() throws Exception {
        Backend.start();
        String ann = signUp("ann@example.org", "Ann");
        String bob = signUp("bob@example.org", "Bob");
        String cy = signUp("cy@example.org", "Cy");
        String chess = post("/newcommunity/" + ann, "name", "Chess club", "description", "", "category", "12").getString("id");

        signIn(ann);
        ClsCommunityActivity list = Robolectric.buildActivity(ClsCommunityActivity.class).setup().get();
        waitFor(() -> recycler(list) != null && recycler(list).getAdapter().getItemCount() == 1);
        tap(recycler(list), 0);
        ClsComDetailsActivity details = child(list);
        CommunityItem item = (CommunityItem) details.getIntent().getSerializableExtra(
                "com.synetra.community.communitydetails.communitydetailsactivities.ClsComDetailsActivity.EXTRA_ITEM_DATA");
        details.onInvitationsClicked(item);
        ClsMemberInvitationsActivity invitations = child(details);
        for (String email : new String[]{"bob@example.org", "cy@example.org"}) {
            ((BottomNavigationView) invitations.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_invite);
            waitFor(() -> invitations.findViewById(R.id.member_input) != null);
            ((EditText) invitations.findViewById(R.id.member_input)).setText(email);
            invitations.findViewById(R.id.send_button).performClick();
            waitFor(() -> invitations.findViewById(R.id.member_input) == null);
        }
        assertEquals(2, post("/memberinvitations/" + ann, "ref", chess).getJSONArray("list").length());

        signIn(bob);
        ClsCommunityActivity bobs = Robolectric.buildActivity(ClsCommunityActivity.class).setup().get();
        ((BottomNavigationView) bobs.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_invitations);
        waitFor(() -> invites(bobs) != null && invites(bobs).getAdapter().getItemCount() == 1);
        row(invites(bobs), 0).findViewById(R.id.accept_button).performClick();
        waitFor(() -> invites(bobs).getAdapter().getItemCount() == 0);
        signIn(cy);
        ClsCommunityActivity cys = Robolectric.buildActivity(ClsCommunityActivity.class).setup().get();
        ((BottomNavigationView) cys.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_invitations);
        waitFor(() -> invites(cys) != null && invites(cys).getAdapter().getItemCount() == 1);
        row(invites(cys), 0).findViewById(R.id.decline_button).performClick();
        waitFor(() -> invites(cys).getAdapter().getItemCount() == 0);

        assertEquals(2, post("/members/" + ann, "ref", chess).getJSONArray("list").length());
        assertEquals(0, post("/invitations/" + cy).getJSONArray("list").length());
    }

    private static RecyclerView recycler(android.app.Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static RecyclerView invites(android.app.Activity activity) {
        return activity.findViewById(R.id.invitations_recycler_view);
    }
}
