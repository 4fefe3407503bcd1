package com.synetra.community;

import static com.synetra.community.CommunityTestSupport.post;
import static com.synetra.community.CommunityTestSupport.communities;
import static com.synetra.community.CommunityTestSupport.home;
import static com.synetra.community.CommunityTestSupport.signUp;
import static com.synetra.community.CommunityTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.synetra.home.ui.ClsHomeScreenActivity;

import app.file.UploadQueue;
import app.session.SessionManager;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CommunityListTest {

    private String session;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        session = signUp("ann@example.org", "Ann");
        post("/newcommunity/" + session, "name", "Chess club", "description", "Openings", "category", "12");
        post("/newcommunity/" + session, "name", "Rowing", "description", "Early starts", "category", "2");
    }

    /** The signed-in user's communities are listed, and the search band narrows them by name. */
    @Test
    public void listsAndSearchesCommunities() throws Exception {
        ClsCommunityActivity activity = communities(home("ann@example.org"));
        waitFor(() -> list(activity) != null && list(activity).getAdapter().getItemCount() == 2);
        assertEquals(2, list(activity).getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.search);
        ((EditText) activity.findViewById(R.id.searchband_editext)).setText("row");
        waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        RecyclerView list = list(activity);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Rowing", ((TextView) list.getChildAt(0).findViewById(R.id.community_name)).getText().toString());
    }

    /** A community made on the Add tab is listed at once and saved on the server through the queue. */
    @Test
    public void createsCommunity() throws Exception {
        ClsCommunityActivity activity = communities(home("ann@example.org"));
        waitFor(() -> list(activity) != null && list(activity).getAdapter().getItemCount() == 2);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_add_community);
        waitFor(() -> activity.findViewById(R.id.name_input) != null);
        ((EditText) activity.findViewById(R.id.name_input)).setText("Book club");
        activity.findViewById(R.id.save_button).performClick();
        waitFor(() -> names().contains("Book club"));
        assertEquals("[Book club, Chess club, Rowing]", names().toString());
        assertEquals(3, list(activity).getAdapter().getItemCount());
    }

    /** A community made while the server is out of reach stays queued, and is saved once when it is back. */
    @Test
    public void communityMadeOfflineIsSentLater() throws Exception {
        ClsCommunityActivity activity = communities(home("ann@example.org"));
        waitFor(() -> list(activity) != null && list(activity).getAdapter().getItemCount() == 2);
        Backend.current().down();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_add_community);
        waitFor(() -> activity.findViewById(R.id.name_input) != null);
        ((EditText) activity.findViewById(R.id.name_input)).setText("Book club");
        activity.findViewById(R.id.save_button).performClick();
        UploadQueue queue = SessionManager.getInstance().client;
        waitFor(() -> queue.getQueue(false).size() == 1 && queue.getQueue(false).get(0).getAttempts() > 0);
        assertTrue(queue.getQueue(false).size() == 1 && queue.getQueue(false).get(0).getAttempts() > 0);
        launch.AppStart.idle();

        Backend.current().up();
        waitFor(() -> queue.getQueue(false).isEmpty());
        assertEquals("[Book club, Chess club, Rowing]", names().toString());
    }

    /** With the server out of reach the list stays empty and says that a connection is needed. */
    @Test
    public void unreachableServerIsReported() throws Exception {
        ClsHomeScreenActivity home = home("ann@example.org");
        Backend.stop();
        ClsCommunityActivity activity = communities(home);
        waitFor(() -> "Need Internet connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Need Internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(null, list(activity));
    }

    private java.util.List<String> names() {
        java.util.List<String> names = new java.util.ArrayList<>();
        try {
            org.json.JSONArray list = post("/communityprofiles/" + session, "status", "live").getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                names.add(list.getJSONObject(i).getString("name"));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        java.util.Collections.sort(names);
        return names;
    }

    private static RecyclerView list(ClsCommunityActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }
}
