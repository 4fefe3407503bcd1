package com.synetra.community;

import static com.synetra.community.CommunityTestSupport.longPress;
import static com.synetra.community.CommunityTestSupport.post;
import static com.synetra.community.CommunityTestSupport.communities;
import static com.synetra.community.CommunityTestSupport.home;
import static com.synetra.community.CommunityTestSupport.signUp;
import static com.synetra.community.CommunityTestSupport.tap;
import static com.synetra.community.CommunityTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.synetra.community.communities.CommunityItem;
import com.synetra.community.members.Member;
import com.synetra.community.members.MembersListController;
import com.synetra.community.service.CommunityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CommunityRulesTest {

    private String ann;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        ann = signUp("ann@example.org", "Ann");
    }

    /** Categories start with a selected "None"; the Completed and Deleted tabs ask for complete and inactive. */
    @Test
    public void categoriesAndStatusTabs() throws Exception {
        String done = post("/newcommunity/" + ann, "name", "Done", "category", "1").getString("id");
        post("/completecommunity/" + ann, "ref", done);
        String gone = post("/newcommunity/" + ann, "name", "Gone", "category", "1").getString("id");
        post("/deletecommunity/" + ann, "ref", gone);
        post("/newcommunity/" + ann, "name", "Open", "category", "1");
        communities(home("ann@example.org"));
        CommunityService service = new CommunityService();
        ArrayList<String> shown = new ArrayList<>();
        service.setListener(new CommunityService.ServiceCallback() {
            public void onQueueChanged(boolean status) {
            }

            public void onError() {
            }

            public void onProfilesLoaded(ArrayList<CommunityItem> profiles, String filter, boolean increment) {
                for (CommunityItem item : profiles) {
                    shown.add(item.getTitle());
                }
            }

            public void onCreated(String action, CommunityItem profile, int size) {
            }
        });
        service.fetchCategories();
        waitFor(() -> service.getOptions() != null);
        assertEquals("none", service.getOptions().get(0).getKey());
        assertEquals(true, service.getOptions().get(0).isSelected());
        assertEquals("School", service.getOptions().get(1).getLabel());
        for (String tab : new String[]{"Completed", "Deleted", "Live"}) {
            service.fetchProfiles("", tab, "none", "Name", false, false);
        }
        waitFor(() -> shown.size() == 3);
        assertEquals("[Done, Gone, Open]", shown.toString());
    }

    /** A founder can't be made a member or manager; a selection of one role offers the other; removing needs managemembers. */
    @Test
    public void memberActionsFollowRolesAndSettings() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<Member> members = new ArrayList<>();
        for (String type : new String[]{"founder", "member", "administrator"}) {
            Member member = new Member();
            member.setId(type);
            member.setName(type);
            member.setMemberType(type);
            member.setDataStatus("Active");
            members.add(member);
        }
        StringBuilder offered = new StringBuilder();
        MembersListController list = new MembersListController(activity, new Recorder(offered), members, "members");
        list.setPermissions("view,delete,member,administrator");
        list.setGroupPermissions("members,managemembers");
        View view = list.createView();
        activity.setContentView(view);
        RecyclerView recycler = view.findViewById(R.id.members_recycler);
        for (int position = 0; position < 3; position++) {
            longPress(recycler, position);
            list.clearSelection();
        }
        longPress(recycler, 1);
        tap(recycler, 2);
        list.clearSelection();
        list.setGroupPermissions("members");
        longPress(recycler, 1);
        assertEquals("delete | view delete manager | view delete member | view delete manager | delete | |", offered.toString().trim());
    }

    /** Joining needs a number, and a number no community has is refused. */
    @Test
    public void joinNeedsAKnownNumber() throws Exception {
        ClsCommunityActivity activity = communities(home("ann@example.org"));
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_join_community);
        waitFor(() -> activity.findViewById(R.id.content_frame) != null);
        activity.findViewById(R.id.join_button).performClick();
        assertEquals("Provide Number to join a Community", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.content_frame)).setText("999");
        activity.findViewById(R.id.join_button).performClick();
        waitFor(() -> "Provide a valid Community number".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Provide a valid Community number", ShadowToast.getTextOfLatestToast());
    }

    private static final class Recorder implements MembersListController.MemberListCallbacks {
        private final StringBuilder offered;

        Recorder(StringBuilder offered) {
            this.offered = offered;
        }

        public void onPermissionsChanged(boolean view, boolean delete, boolean member, boolean manager) {
            offered.append(view ? "view " : "").append(delete ? "delete " : "")
                    .append(member ? "member " : "").append(manager ? "manager " : "").append("| ");
        }

        public void onItemClicked(View view, int position, Member item) {
        }

        public void onSelectionChanged() {
        }

        public void onEmptyStateChanged(boolean empty) {
        }

        public void onScrollStateChanged(boolean idle) {
        }

        public void onScrolledFromTop(boolean scrolledFromTop) {
        }

        public void onItemsRemoved(String role, ArrayList<Member> items) {
        }

        public void onMemberUpdated(Member user, int position) {
        }
    }
}
