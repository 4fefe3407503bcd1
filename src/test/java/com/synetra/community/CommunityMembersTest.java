package com.synetra.community;

import static com.synetra.community.CommunityTestSupport.child;
import static com.synetra.community.CommunityTestSupport.confirm;
import static com.synetra.community.CommunityTestSupport.longPress;
import static com.synetra.community.CommunityTestSupport.post;
import static com.synetra.community.CommunityTestSupport.returnResult;
import static com.synetra.community.CommunityTestSupport.row;
import static com.synetra.community.CommunityTestSupport.communities;
import static com.synetra.community.CommunityTestSupport.home;
import static com.synetra.community.CommunityTestSupport.signUp;
import static com.synetra.community.CommunityTestSupport.tap;
import static com.synetra.community.CommunityTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.synetra.community.members.ClsComMemberDetailsActivity;
import com.synetra.community.members.MemberDetailFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.gridmenu.GridMenuItem;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CommunityMembersTest {

    private String ann;
    private String chess;
    private ClsComDetailsActivity details;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        ann = signUp("ann@example.org", "Ann");
        chess = post("/newcommunity/" + ann, "name", "Chess club", "description", "", "category", "12").getString("id");
        for (String email : new String[]{"bob@example.org", "cy@example.org"}) {
            post("/joincommunity/" + signUp(email, email.substring(0, 3)), "ref", post("/community/" + ann, "ref", chess).getString("number"));
        }
        JSONArray requests = post("/newmemberrequests/" + ann, "ref", chess).getJSONArray("list");
        for (int i = 0; i < requests.length(); i++) {
            post("/processnewmemberrequest/" + ann, "ref", chess, "item", requests.getJSONObject(i).getString("id"), "type", "approve");
        }
        ClsCommunityActivity list = communities(home("ann@example.org"));
        waitFor(() -> members(list) != null && members(list).getAdapter().getItemCount() == 1);
        tap(members(list), 0);
        details = child(list);
        waitFor(() -> members(details) != null && members(details).getAdapter().getItemCount() == 3);
    }

    /** The members are listed; one opens with its details, is made a manager there, and the server keeps the role. */
    @Test
    public void listsMembersAndChangesRole() throws Exception {
        assertEquals("bob", ((TextView) row(members(details), 1).findViewById(R.id.member_name)).getText().toString());
        tap(members(details), 1);
        ClsComMemberDetailsActivity member = child(details);
        assertEquals("bob", ((TextView) member.findViewById(R.id.name_text)).getText().toString());
        GridMenuItem item = new GridMenuItem();
        item.setTitle("Make manager");
        for (Fragment f : member.getSupportFragmentManager().getFragments()) {
            ((MemberDetailFragment) f).onItemSelected(item);
        }
        confirm();
        returnResult(details, member);
        waitFor(() -> "administrator".equals(role(1)));
        assertEquals("administrator", role(1));
    }

    /** A member picked by a long press is removed through the toolbar's delete. */
    @Test
    public void removesMember() throws Exception {
        longPress(members(details), 2);
        Thread.sleep(1000);
        shadowOf(details).clickMenuItem(R.id.delete);
        confirm();
        waitFor(() -> post("/members/" + ann, "ref", chess).getJSONArray("list").length() == 2);
        assertEquals(2, post("/members/" + ann, "ref", chess).getJSONArray("list").length());
        waitFor(() -> members(details).getAdapter().getItemCount() == 2);
        assertEquals(2, members(details).getAdapter().getItemCount());
    }

    private String role(int index) throws Exception {
        return post("/members/" + ann, "ref", chess).getJSONArray("list").getJSONObject(index).getString("membertype");
    }

    private static RecyclerView members(android.app.Activity activity) {
        RecyclerView list = activity.findViewById(R.id.members_recycler);
        return list != null ? list : activity.findViewById(R.id.recycler_view);
    }
}
