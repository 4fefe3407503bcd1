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

import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.synetra.community.groups.ClsAddEditComGroupActivity;
import com.synetra.community.groups.management.actions.GroupActionsFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.gridmenu.GridMenuItem;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CommunityGroupsTest {

    private String ann;
    private String chess;
    private ClsComDetailsActivity details;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        ann = signUp("ann@example.org", "Ann");
        chess = post("/newcommunity/" + ann, "name", "Chess club", "description", "", "category", "12").getString("id");
        post("/newgroup/" + ann, "ref", chess, "name", "Juniors", "description", "", "type", "2");
        ClsCommunityActivity list = communities(home("ann@example.org"));
        waitFor(() -> recycler(list) != null && recycler(list).getAdapter().getItemCount() == 1);
        tap(recycler(list), 0);
        details = child(list);
        waitFor(() -> details.findViewById(R.id.members_recycler) != null);
        ((BottomNavigationView) details.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_groups);
        waitFor(() -> groups() != null && groups().getAdapter().getItemCount() == 1);
    }

    /** A group added from the Groups tab is saved on the server and listed. */
    @Test
    public void createsGroup() throws Exception {
        Thread.sleep(1000);
        details.findViewById(R.id.add_button).performClick();
        ClsAddEditComGroupActivity form = child(details);
        ((EditText) form.findViewById(R.id.group_name_input_id)).setText("Seniors");
        form.findViewById(R.id.save_button_id).performClick();
        returnResult(details, form);
        waitFor(() -> groupNames().length() == 2);
        assertEquals("Seniors", groupNames().getJSONObject(1).getString("name"));
        assertEquals(2, groups().getAdapter().getItemCount());
    }

    /** A group opened from the list is edited and then deleted from its details. */
    @Test
    public void editsAndDeletesGroup() throws Exception {
        Thread.sleep(1000);
        tap(groups(), 0);
        ClsComGroupDetailsActivity group = child(details);
        ((BottomNavigationView) group.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_details);
        waitFor(() -> group.findViewById(R.id.title_text) != null);
        action(group, "Edit");
        ClsAddEditComGroupActivity form = child(group);
        ((EditText) form.findViewById(R.id.group_name_input_id)).setText("Juniors A");
        form.findViewById(R.id.save_button_id).performClick();
        returnResult(group, form);
        waitFor(() -> "Juniors A".equals(groupNames().getJSONObject(0).getString("name")));
        assertEquals("Juniors A", groupNames().getJSONObject(0).getString("name"));

        action(group, "Delete");
        confirm();
        returnResult(details, group);
        waitFor(() -> groupNames().length() == 0);
        assertEquals(0, groupNames().length());
    }

    /** Members of the community are added to a group from its members tab. */
    @Test
    public void addsGroupMember() throws Exception {
        String bob = signUp("bob@example.org", "Bob");
        post("/joincommunity/" + bob, "ref", post("/community/" + ann, "ref", chess).getString("number"));
        String request = post("/newmemberrequests/" + ann, "ref", chess).getJSONArray("list").getJSONObject(0).getString("id");
        post("/processnewmemberrequest/" + ann, "ref", chess, "item", request, "type", "approve");
        Thread.sleep(1000);
        tap(groups(), 0);
        ClsComGroupDetailsActivity group = child(details);
        waitFor(() -> group.findViewById(R.id.members_recycler) != null);
        Thread.sleep(1000);
        group.findViewById(R.id.action_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        tap(picker.findViewById(R.id.list_view), 0);
        picker.findViewById(R.id.fab).performClick();
        waitFor(() -> post("/groupmembers/" + ann, "ref", chess, "item", groupNames().getJSONObject(0).getString("id"))
                .getJSONArray("list").length() == 2);
        waitFor(() -> ((RecyclerView) group.findViewById(R.id.members_recycler)).getAdapter().getItemCount() == 2);
        assertEquals(2, ((RecyclerView) group.findViewById(R.id.members_recycler)).getAdapter().getItemCount());
    }

    private static void action(ClsComGroupDetailsActivity group, String title) {
        GridMenuItem item = new GridMenuItem();
        item.setTitle(title);
        for (Fragment f : group.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupActionsFragment) {
                ((GroupActionsFragment) f).onItemSelected(item);
            }
        }
    }

    private JSONArray groupNames() throws Exception {
        return post("/groups/" + ann, "ref", chess).getJSONArray("list");
    }

    private RecyclerView groups() {
        return details.findViewById(R.id.group_recycler_view);
    }

    private static RecyclerView recycler(android.app.Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }
}
