package app.chat.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.MenuNode;
import com.quaravel.dialoguelogiclib.lib.StreamType;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The chat feed's jobs through ChatManager as the process holds it (DialogManager), against the
 * backend stand-in; the other member's side is the stand-in's own routes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFeedJobsTest {

    private String base;
    private JSONObject me, other;
    private String community;
    private ChatManager chat;

    public static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.hasNext() ? in.next() : "{}");
        }
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void signInAndOpenTheFeed() throws Exception {
        base = "http://127.0.0.1:" + Backend.start().port();
        me = post(base + "/newaccount", "type=auto");
        other = post(base + "/newaccount", "type=auto");
        community = post(base + "/newcommunity/" + me.getString("session"), "name=Team&category=Work").getString("id");
        String ticket = post(base + "/newmember/" + me.getString("session"), "ref=" + community + "&person="
                + other.getString("number")).getString("datastatus");
        post(base + "/acceptinvitation/" + other.getString("session"), "ref=" + ticket);
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "chat" + me.getString("number"));
        dir.mkdirs();
        DialogManager.getInstance().init(context, dir.getPath(), me.getString("number"), me.getString("session"), 30000,
                new DialogueItem(), me.getString("number"), dir.getPath(), "messages", base, 1, true, true, false, true,
                "d-M-y24", StreamType.live, null, "both");
        chat = DialogManager.getInstance().dialog;
        waitFor(() -> chat.getTopicItems().size() == 2);
        chat.selectCommunity(chat.getTopicItems().get(0), false, null, false);
    }

    @After
    public void close() {
        chat.stopPolling();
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
        m.setVerify(me.getString("session"));
        m.setSetId(m.getId());
        m.setDescription("");
        return m;
    }

    private void send(MenuNode m) throws Exception {
        chat.sendMessages(false, null, "", "new", "", me.getString("number"), "", "en", null, null, m);
    }

    private JSONArray othersMessages() throws Exception {
        return post(base + "/messages/" + other.getString("session"), "message=none&dt=d-M-y24&date=none")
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
        String conversation = post(base + "/newmessage/" + token, "ref=" + community + "&conversation=new&name=Plans&person="
                + me.getString("number") + "&group=none&everyone=no&text=Shall+we+meet").getString("conversation");
        chat.checkMessages();
        waitFor(() -> chat.getTopicFilters().size() == 2 && chat.getMessages().size() == 1);
        assertEquals("Plans", chat.getTopicFilters().get(1).getName());
        send(message("Unrelated"));
        chat.selectContact(chat.getContactFilters().get(1));
        post(base + "/newmessage/" + token, "ref=" + community + "&conversation=" + conversation
                + "&person=none&group=none&everyone=no&text=At+noon");
        chat.checkMessages();
        waitFor(() -> chat.getTopicFilters().get(1).getCount() == 1);
        chat.selectConversation(conversation, "Plans");
        assertEquals(0, chat.getTopicFilters().get(1).getCount());
        assertEquals(2, chat.getVisibleMessages().size());
        for (MenuNode shown : chat.getVisibleMessages()) {
            assertEquals(conversation, shown.getHint());
        }
    }

    @Test
    public void theArchiveLoadsOneDayAtATime() throws Exception {
        MenuNode m = message("Minutes of today");
        send(m);
        waitFor(() -> "live".equals(m.getVersion()));
        DialogueItem all = new DialogueItem();
        all.setTitle("none");
        all.setSubtitle("All");
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "archive");
        dir.mkdirs();
        ChatManager archive = new ChatManager(RuntimeEnvironment.getApplication(), dir.getPath(), me.getString("number"),
                me.getString("session"), 30000, all, me.getString("number"), dir.getPath(), "", base, 1, true, false,
                false, false, "d-M-y24", StreamType.onlinearchive, null, "both");
        archive.requestArchiveMessages(java.time.LocalDate.now().toString());
        waitFor(() -> archive.getVisibleMessages().size() == 1);
        assertEquals("Minutes of today", archive.getVisibleMessages().get(0).getTitle());
        archive.requestArchiveMessages(java.time.LocalDate.now().minusDays(1).toString());
        waitFor(() -> archive.getVisibleMessages().isEmpty());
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

    /** A loopback port that passes connections on to the stand-in while up and drops them while down. */
    private static final class Link extends Thread {
        final ServerSocket socket = new ServerSocket(0);
        final int target;
        volatile boolean up;

        Link(int target) throws Exception {
            this.target = target;
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            while (!socket.isClosed()) {
                try {
                    Socket in = socket.accept();
                    if (!up) {
                        in.close();
                        continue;
                    }
                    Socket out = new Socket("127.0.0.1", target);
                    pump(in, out);
                    pump(out, in);
                } catch (Exception e) {
                    // the link was closed
                }
            }
        }

        private static void pump(Socket from, Socket to) {
            Thread t = new Thread(() -> {
                try {
                    from.getInputStream().transferTo(to.getOutputStream());
                    to.shutdownOutput();
                } catch (Exception e) {
                    // either side closed
                }
            });
            t.setDaemon(true);
            t.start();
        }
    }

    @Test
    public void anUnsentMessageWaitsInTheOutboxAndGoesWhenTheConnectionIsBack() throws Exception {
        Link link = new Link(Backend.current().port());
        chat.getSyncClient().setBaseUrl("http://127.0.0.1:" + link.socket.getLocalPort());
        MenuNode m = message("Sent while offline");
        send(m);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("queue", m.getVersion());
        assertEquals(1, chat.getSyncClient().getItems().size());
        assertEquals(0, othersMessages().length());
        link.up = true;
        chat.checkMessages();
        waitFor(() -> "live".equals(m.getVersion()));
        assertEquals("Sent while offline", othersMessages().getJSONObject(0).getString("tx"));
        link.socket.close();
    }

    @Test
    public void aMessageTheSenderDeletesLeavesTheReceiversFeed() throws Exception {
        String token = other.getString("session");
        String id = post(base + "/newmessage/" + token, "ref=" + community + "&conversation=none&person="
                + me.getString("number") + "&group=none&everyone=no&text=Wrong+chat").getJSONArray("list")
                .getJSONObject(0).getString("id");
        chat.checkMessages();
        waitFor(() -> chat.getMessages().size() == 1);
        post(base + "/deletemessage/" + token, "ref=" + community + "&message=" + id);
        chat.checkMessages();
        waitFor(() -> chat.getMessages().isEmpty() && chat.getVisibleMessages().isEmpty());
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
        post(base + "/logout/" + me.getString("session"), "");
        chat.checkMessages();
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

    @Test
    public void anEditedTextReplacesTheShownOne() throws Exception {
        MenuNode m = message("Meet at 9");
        send(m);
        chat.updateMessageText(m, "Meet at 10");
        waitFor(() -> "Meet at 10".equals(chat.getVisibleMessages().get(0).getTitle()));
    }
}
