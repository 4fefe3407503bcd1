package com.synetra.community;

import static com.synetra.community.CommunityTestSupport.child;
import static com.synetra.community.CommunityTestSupport.confirm;
import static com.synetra.community.CommunityTestSupport.post;
import static com.synetra.community.CommunityTestSupport.returnResult;
import static com.synetra.community.CommunityTestSupport.communities;
import static com.synetra.community.CommunityTestSupport.home;
import static com.synetra.community.CommunityTestSupport.signUp;
import static com.synetra.community.CommunityTestSupport.tap;
import static com.synetra.community.CommunityTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.synetra.community.communities.ClsAddEditCommunityActivity;
import com.synetra.community.management.CommunityDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.gridmenu.GridMenuItem;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CommunityDetailsTest {

    private String ann;
    private String chess;
    private ClsCommunityActivity list;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        ann = signUp("ann@example.org", "Ann");
        chess = post("/newcommunity/" + ann, "name", "Chess club", "description", "Openings", "category", "12").getString("id");
    }

    private ClsComDetailsActivity openDetails(String email) throws Exception {
        list = communities(home(email));
        waitFor(() -> recycler(list) != null && recycler(list).getAdapter().getItemCount() == 1);
        tap(recycler(list), 0);
        ClsComDetailsActivity details = child(list);
        waitFor(() -> details.findViewById(R.id.member_name) != null);
        ((BottomNavigationView) details.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_details);
        waitFor(() -> details.findViewById(R.id.name_text) != null);
        return details;
    }

    /** The founder edits the community from its details; the new name is saved on the server. */
    @Test
    public void editsCommunity() throws Exception {
        ClsComDetailsActivity details = openDetails("ann@example.org");
        menu(details, "Edit");
        ClsAddEditCommunityActivity edit = child(details);
        ((EditText) edit.findViewById(R.id.name_input)).setText("Chess and go");
        edit.findViewById(R.id.save_button).performClick();
        returnResult(details, edit);
        waitFor(() -> "Chess and go".equals(name()));
        assertEquals("Chess and go", name());
    }

    /** Details show the community; its More tab offers the manager's screens. */
    @Test
    public void showsDetailsAndMenu() throws Exception {
        ClsComDetailsActivity details = openDetails("ann@example.org");
        assertEquals("Chess club", ((TextView) details.findViewById(R.id.name_text)).getText().toString());
        ((BottomNavigationView) details.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_more);
        waitFor(() -> details.findViewById(R.id.menu_container) != null);
        ViewGroup menu = details.findViewById(R.id.menu_container);
        assertEquals(1, menu.getChildCount());
    }

    /** A member leaves from the details; the server drops the membership and the list the row. */
    @Test
    public void leavesCommunity() throws Exception {
        String bob = signUp("bob@example.org", "Bob");
        post("/joincommunity/" + bob, "ref", post("/community/" + ann, "ref", chess).getString("number"));
        String request = post("/newmemberrequests/" + ann, "ref", chess).getJSONArray("list").getJSONObject(0).getString("id");
        post("/processnewmemberrequest/" + ann, "ref", chess, "item", request, "type", "approve");
        ClsComDetailsActivity details = openDetails("bob@example.org");
        menu(details, "Leave");
        confirm();
        returnResult(list, details);
        waitFor(() -> post("/members/" + ann, "ref", chess).optJSONArray("list").length() == 1);
        assertEquals(1, post("/members/" + ann, "ref", chess).getJSONArray("list").length());
    }

    /** The founder drafts the community; its status changes on the server. */
    @Test
    public void draftsCommunity() throws Exception {
        ClsComDetailsActivity details = openDetails("ann@example.org");
        menu(details, "Draft");
        confirm();
        returnResult(list, details);
        waitFor(() -> "Draft".equals(post("/community/" + ann, "ref", chess).optString("datastatus")));
        assertEquals("Draft", post("/community/" + ann, "ref", chess).optString("datastatus"));
    }

    private static void menu(ClsComDetailsActivity details, String title) {
        GridMenuItem item = new GridMenuItem();
        item.setTitle(title);
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommunityDetailFragment) {
                ((CommunityDetailFragment) f).onItemSelected(item);
            }
        }
    }

    private String name() {
        try {
            return post("/community/" + ann, "ref", chess).optString("name");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static RecyclerView recycler(android.app.Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }
}
