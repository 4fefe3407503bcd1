package com.synetra.community;

import static com.synetra.community.CommunityTestSupport.child;
import static com.synetra.community.CommunityTestSupport.post;
import static com.synetra.community.CommunityTestSupport.row;
import static com.synetra.community.CommunityTestSupport.communities;
import static com.synetra.community.CommunityTestSupport.home;
import static com.synetra.community.CommunityTestSupport.more;
import static com.synetra.community.CommunityTestSupport.signUp;
import static com.synetra.community.CommunityTestSupport.tap;
import static com.synetra.community.CommunityTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CommunityJoinTest {

    private String ann;
    private String chess;
    private String number;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        ann = signUp("ann@example.org", "Ann");
        chess = post("/newcommunity/" + ann, "name", "Chess club", "description", "", "category", "12").getString("id");
        number = post("/community/" + ann, "ref", chess).getString("number");
    }

    /** A user joins a community by its number on the Join tab; its founder gets the request. */
    @Test
    public void joinsByNumber() throws Exception {
        signUp("bob@example.org", "Bob");
        ClsCommunityActivity bob = communities(home("bob@example.org"));
        ((BottomNavigationView) bob.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_join_community);
        waitFor(() -> bob.findViewById(R.id.content_frame) != null);
        ((EditText) bob.findViewById(R.id.content_frame)).setText(number);
        bob.findViewById(R.id.join_button).performClick();
        waitFor(() -> requests().length() == 1);
        assertEquals(1, requests().length());
    }

    /** The founder approves one request to join and declines another on the community's Requests screen. */
    @Test
    public void requestsAreAnswered() throws Exception {
        post("/joincommunity/" + signUp("bob@example.org", "Bob"), "ref", number);
        post("/joincommunity/" + signUp("cy@example.org", "Cy"), "ref", number);
        ClsCommunityActivity list = communities(home("ann@example.org"));
        waitFor(() -> recycler(list) != null && recycler(list).getAdapter().getItemCount() == 1);
        tap(recycler(list), 0);
        ClsComDetailsActivity details = child(list);
        more(details, "Requests");
        ClsMemberRequestsActivity requests = child(details);
        waitFor(() -> recycler(requests) != null && recycler(requests).getAdapter().getItemCount() == 2);
        row(recycler(requests), 0).findViewById(R.id.primarybutton).performClick();
        waitFor(() -> row(recycler(requests), 0).findViewById(R.id.primarybutton).getVisibility() != View.VISIBLE);
        row(recycler(requests), 1).findViewById(R.id.secondarybutton).performClick();
        waitFor(() -> recycler(requests).getAdapter().getItemCount() == 1);
        assertEquals("[\"Active\",\"Cancelled\"]", statuses());
        assertEquals(2, post("/members/" + ann, "ref", chess).getJSONArray("list").length());
    }

    private JSONArray requests() throws Exception {
        return post("/newmemberrequests/" + ann, "ref", chess).getJSONArray("list");
    }

    private String statuses() throws Exception {
        JSONArray all = new JSONArray();
        for (String status : new String[]{"active", "cancelled"}) {
            JSONArray list = post("/newmemberrequests/" + ann, "ref", chess, "status", status).getJSONArray("list");
            all.put(list.getJSONObject(0).getString("datastatus"));
        }
        return all.toString();
    }

    private static RecyclerView recycler(android.app.Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }
}
