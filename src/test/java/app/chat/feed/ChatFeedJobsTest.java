package app.chat.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.task.list.TaskJobsTest.row;
import static launch.AppStart.idle;
import static launch.AppStart.post;
import static launch.AppStart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.MenuNode;
import com.quaravel.roseslibrary.library.AppUtils;
import com.synetra.home.login.ClsLoginActivity;
import com.synetra.home.ui.ClsHomeScreenActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import backend.AccountRoutes;
import backend.Backend;
import launch.AppStart;

/**
 * The chat feed's jobs through ChatManager as the program holds it (DialogManager) once home's Chat
 * opened it after the start and Ada's sign-in, against the backend stand-in; the other member's side
 * is the stand-in's own routes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFeedJobsTest {

    private JSONObject me, other;
    private String community;
    private ChatManager chat;
    private ClsHomeScreenActivity home;

    @Before
    public void signInAndOpenTheFeed() throws Exception {
        Backend.start();
        me = new JSONObject().put("session", AppStart.session("ada@example.org", "Ada", "secret1"))
                .put("number", AccountRoutes.account("ada@example.org").number);
        other = post("/newaccount", "type=auto");
        community = post("/newcommunity/" + me.getString("session"), "name=Team&category=Work").getString("id");
        String ticket = post("/newmember/" + me.getString("session"), "ref=" + community + "&person="
                + other.getString("number")).getString("datastatus");
        post("/acceptinvitation/" + other.getString("session"), "ref=" + ticket);
        // Chat from home's grid menu.
        home = AppStart.signIn((ClsLoginActivity) AppStart.start(), "ada@example.org", "secret1");
        AppStart.part(home, "Chat");
        chat = DialogManager.getInstance().dialog;
        waitFor(() -> chat.getTopicItems().size() == 2);
        chat.selectCommunity(chat.getTopicItems().get(0), false, null, false);
    }

    @After
    public void close() {
        // Back from Chat, as the user leaves it: the feed's polling stops with it.
        home.onBackPressed();
        Backend.stop();
    }

    /** A message to the other member, laid out as the share sheet lays out a new send. */
    private MenuNode message(String text) throws Exception {
        MenuNode m = new MenuNode();
        m.setId(String.valueOf(System.nanoTime()));
        m.setTitle(text);
        m.setSubtitle("");
        m.setName("No");
        m.setIcon("");
        m.setType("Personal");
        m.setParentId(other.getString("number"));
        m.setSummary(other.getString("name"));
        m.setValue(community);
        m.setText("Team");
        m.setHint("none");
        m.setPlaceholder("");
        m.setKey("out");
        m.setVersion("queue");
        m.setEveryone("no");
        m.setVerify(m.getId());
        m.setSetId(m.getId());
        m.setDescription("");
        return m;
    }

    private void send(MenuNode m) throws Exception {
        chat.sendMessages(false, null, "", "new", "", me.getString("number"), "", "en", null, null, m);
    }

    private JSONArray othersMessages() throws Exception {
        return post("/messages/" + other.getString("session"), "message=none&dt=d-M-y24&date=none")
                .getJSONArray("list");
    }

    @Test
    public void aSentTextShowsInTheFeedAndReachesTheOtherMember() throws Exception {
        MenuNode m = message("Hello there");
        send(m);
        assertTrue(chat.getVisibleMessages().contains(m));
        waitFor(() -> "live".equals(m.getVersion()));
        JSONObject received = othersMessages().getJSONObject(0);
        assertEquals("Hello there", received.getString("tx"));
        assertEquals("in", received.getString("io"));
        assertEquals(m.getId(), received.getString("id"));
    }

    @Test
    public void conversationsListWithUnreadCountsAndOpeningOneShowsItsMessages() throws Exception {
        String token = other.getString("session");
        String conversation = post("/newmessage/" + token, "ref=" + community + "&conversation=new&name=Plans&person="
                + me.getString("number") + "&group=none&everyone=no&text=Shall+we+meet").getString("conversation");
        waitFor(() -> chat.getTopicFilters().size() == 2 && chat.getMessages().size() == 1);
        assertEquals("Plans", chat.getTopicFilters().get(1).getName());
        send(message("Unrelated"));
        chat.selectContact(chat.getContactFilters().get(1));
        post("/newmessage/" + token, "ref=" + community + "&conversation=" + conversation
                + "&person=none&group=none&everyone=no&text=At+noon");
        waitFor(() -> chat.getTopicFilters().get(1).getCount() == 1);
        chat.selectConversation(conversation, "Plans");
        assertEquals(0, chat.getTopicFilters().get(1).getCount());
        assertEquals(2, chat.getVisibleMessages().size());
        for (MenuNode shown : chat.getVisibleMessages()) {
            assertEquals(conversation, shown.getHint());
        }
    }

    @Test
    public void aDeletedMessageLeavesTheFeedAndTheOtherMembersList() throws Exception {
        MenuNode m = message("Oops");
        send(m);
        waitFor(() -> "live".equals(m.getVersion()));
        chat.syncMessages(new ArrayList<>(Collections.singletonList(m)));
        waitFor(() -> !chat.getMessages().contains(m));
        waitFor(() -> {
            try {
                return othersMessages().length() == 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * A message sent while the backend is out of reach waits in the outbox, which asks again only
     * after a pause, and goes once the backend is back, though a message sent before was delivered.
     */
    @Test
    public void anUnsentMessageWaitsInTheOutboxAndGoesWhenTheConnectionIsBack() throws Exception {
        MenuNode earlier = message("Sent before");
        send(earlier);
        waitFor(() -> "live".equals(earlier.getVersion()));
        Backend.current().down();
        MenuNode m = message("Sent while offline");
        send(m);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("queue", m.getVersion());
        assertEquals(1, chat.getSyncClient().getItems().size());
        // The queue's tries, as it logs them: a tight loop makes hundreds.
        assertTrue(ShadowLog.getLogsForTag("QCHECKVERIFY").size() < 5);
        Backend.current().up();
        waitFor(() -> "live".equals(m.getVersion()));
        assertEquals("Sent while offline", othersMessages().getJSONObject(0).getString("tx"));
    }

    @Test
    public void aMessageTheSenderDeletesLeavesTheReceiversFeed() throws Exception {
        String token = other.getString("session");
        String id = post("/newmessage/" + token, "ref=" + community + "&conversation=none&person="
                + me.getString("number") + "&group=none&everyone=no&text=Wrong+chat").getJSONArray("list")
                .getJSONObject(0).getString("id");
        waitFor(() -> chat.getMessages().size() == 1);
        post("/deletemessage/" + token, "ref=" + community + "&message=" + id);
        waitFor(() -> chat.getMessages().isEmpty() && chat.getVisibleMessages().isEmpty());
    }

    /** A received message, which can be replied to but not forwarded, swiped right: the composer quotes it. */
    @Test
    public void aReceivedMessageSwipedRightIsQuotedForTheReply() throws Exception {
        post("/newmessage/" + other.getString("session"), "ref=" + community + "&conversation=none&person="
                + me.getString("number") + "&group=none&everyone=no&text=Lunch+at+one");
        View feed = home.findViewById(app.theme.AppIds.contentFrame);
        waitFor(() -> AppStart.find(feed, "Lunch at one") != null);
        View row = row(feed, "Lunch at one");
        View list = (View) row.getParent();
        long now = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, 10 + step * row.getWidth() / 12f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, 10 + row.getWidth() * 10 / 12f, y, 0));
        idle();
        waitFor(() -> "Lunch at one".contentEquals(((TextView) feed.findViewById(app.resources3.ViewIds.replyText)).getText()));
    }

    @Test
    public void anEndedSessionIsReportedToTheHost() throws Exception {
        boolean[] expired = new boolean[1];
        chat.setChatListener(new DialogView() {
            public void onProfilesLoaded(ArrayList<com.quaravel.dialoguelogiclib.lib.ListItem> list,
                                         ArrayList<com.quaravel.dialoguelogiclib.lib.FileEntry> files, boolean active,
                                         MenuNode node, DialogueItem block, boolean main) {
            }

            public void setTimeout(int timeoutMs) {
            }

            public void setOnline(boolean online) {
            }

            public void onSessionExpired() {
                expired[0] = true;
            }

            public void setApiUrl(String apiUrl) {
            }

            public void onFilesSelected(ArrayList<com.quaravel.dialoguelogiclib.lib.FileEntry> list, boolean loading,
                                        boolean resend) {
            }

            public void onFilesPrepared(String title, String message, ArrayList<com.quaravel.dialoguelogiclib.lib.FileEntry> files,
                                        boolean receiving, MenuNode node, DialogueItem block, File images, File audio,
                                        boolean main) {
            }

            public void setLoading(boolean loading) {
            }
        });
        post("/logout/" + AppUtils.deviceToken, "");
        waitFor(() -> expired[0]);
    }

    @Test
    public void searchShowsOnlyTheMatchingMessages() throws Exception {
        send(message("Buy milk"));
        send(message("Call the bank"));
        chat.setSearchText("milk!");
        chat.reapplyFilters(false, false);
        assertEquals(1, chat.getVisibleMessages().size());
        assertEquals("Buy milk", chat.getVisibleMessages().get(0).getTitle());
    }

}
