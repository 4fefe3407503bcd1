package com.synetra.home.ui;

import static app.task.list.TaskJobsTest.row;
import static app.task.list.TaskJobsTest.shows;
import static app.task.list.TaskJobsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static launch.AppStart.waitFor;
import static launch.AppStart.find;
import static launch.AppStart.idle;
import static launch.AppStart.post;
import static launch.AppStart.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.home.VersionPickerFragment;
import app.locale.Language;
import app.locale.LocaleManager;
import app.login.SettingsFragment;
import app.notify.NotificationHelper;
import app.pushnotification.PushManager;
import app.session2.SessionManager;
import app.session2.UserSession;
import app.task.list.TaskJobsTest;
import backend.AccountRoutes;
import backend.Backend;
import launch.AppStart;

import com.dorredex.tasksBase.tasks.base.ClsAddEditTaskActivity;
import com.pridatia.notesBase.notes.base.ClsAddEditNoteActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quaravel.roseslibrary.library.AppUtils;
import com.synetra.community.ClsCommunityActivity;
import com.synetra.conversation.details.ClsConversationDetailsActivity;
import com.synetra.messaging.CaseSessionTest;
import com.synetra.startup.ClsStartupActivity;
import com.synetra.R;
import com.synetra.home.login.ClsLoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ClsHomeScreenActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private String token;
    /** The other member of the chat tests. */
    private JSONObject bob;

    /** Ada has an account; a session of her own on the stand-in for what the tests post. */
    @Before
    public void signIn() throws Exception {
        Backend.start();
        token = AppStart.session("ada@example.org", "Ada", "secret1");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private Fragment shown(ClsHomeScreenActivity home, String tag) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    /** The app's start and Ada's sign-in, up to the home that it opens. */
    private ClsHomeScreenActivity start() throws Exception {
        return AppStart.signIn((ClsLoginActivity) AppStart.start(), "ada@example.org", "secret1");
    }

    /** Home shows the signed-in member and starts her push queue. */
    @Test
    public void homeOpensOnTheStartWithTheSessionsData() throws Exception {
        Object before = PushManager.getInstance().getQueue();
        ClsHomeScreenActivity home = start();
        assertEquals("Ada", ((TextView) home.findViewById(R.id.titleLabel)).getText().toString());
        assertTrue(PushManager.getInstance().getQueue() != null && PushManager.getInstance().getQueue() != before);
    }

    /** Signing out on the account screen ends the session on the stand-in, and the start then asks for the sign-in again. */
    @Test
    public void signingOutOnTheAccountScreenEndsTheSessionAndStartsOver() throws Exception {
        ClsHomeScreenActivity home = start();
        String session = AppUtils.deviceToken;
        AppStart.signOut(home);
        for (int i = 0; i < 100 && post("/session/" + session, "").optString("status").equals("1"); i++) {
            idle();
        }
        assertEquals("0", post("/session/" + session, "").optString("status"));
    }
    @Test
    public void menuAndGridMenuOpenTheParts() throws Exception {
        ClsHomeScreenActivity home = start();
        idle();
        AppStart.menu(home, "Communities");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ClsCommunityActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Ada", started.getStringExtra("UserName"));
        AppStart.menu(home, "Archive");
        assertTrue(shown(home, "OnlineArchiveFragment") != null);

        AppStart.part(home, "About");
        idle();
        assertTrue(shown(home, "AboutFragTag") != null);
    }

    @Test
    public void statusPopupSetsTheAvailabilityAndShowsIt() throws Exception {
        ClsHomeScreenActivity home = start();
        idle();
        home.findViewById(R.id.avatarIcon).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.away).performClick();
        for (int i = 0; i < 100 && !"away".equals(AccountRoutes.account("ada@example.org").availability); i++) {
            idle();
        }
        idle();
        assertEquals("away", AccountRoutes.account("ada@example.org").availability);
        assertEquals("away", ((TextView) home.findViewById(R.id.hintLabel)).getText().toString());
        assertTrue(!popup.isShowing());
    }

    /** The stand-in serves English and French: Settings' picker offers them, and French changes the app's texts. */
    @Test
    public void languagePickerChangesTheLanguage() throws Exception {
        ClsHomeScreenActivity home = start();
        idle();
        AppStart.menu(home, "Settings");
        SettingsFragment settings = (SettingsFragment) shown(home, "SettingsFragTag");
        settings.sampleView.performClick();
        idle();
        VersionPickerFragment picker = (VersionPickerFragment) home.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        GridView grid = picker.getView().findViewById(R.id.languageGrid);
        View french = grid.getAdapter().getView(1, null, grid);
        grid.getOnItemClickListener().onItemClick(grid, french, 1, 1);
        for (int i = 0; i < 100 && !"fr".equals(LocaleManager.currentLanguage); i++) {
            idle();
        }
        assertEquals("français", settings.sampleView.getText().toString());
        AppStart.menu(home, "Settings");
        assertTrue(find(shown(home, "SettingsFragTag").getView(), "Rester connecté") != null);
    }

    /** A text sent from Chat is delivered: ChatManager hands the delivery over as a notification, which opens home. */
    @Test
    public void aNotificationOpensHome() throws Exception {
        View feed = plans(start());
        send(feed, "Noon is fine");
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            idle();
        }
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Noon is fine", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ClsHomeScreenActivity.class.getName(), intent.getComponent().getClassName());
        ClsHomeScreenActivity home = Robolectric.buildActivity(ClsHomeScreenActivity.class, intent).setup().get();
        idle();
        assertEquals("Ada", ((TextView) home.findViewById(R.id.titleLabel)).getText().toString());
    }

    /** Signed in, the app counts as online: the archive's date opens the day picker instead of refusing. */
    @Test
    public void theArchivesDayPickerOpensOnceSignedIn() throws Exception {
        ClsHomeScreenActivity home = start();
        AppStart.menu(home, "Archive");
        Thread.sleep(1100);
        home.findViewById(R.id.dateTxtView).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    /**
     * Cases lists the member's cases (CaseJobsTest adds, edits and removes them). A case opened lists its members
     * and groups under the names that the chat has for them (its people and groups, loaded when a
     * community is picked). Back from the list goes to home's menu, not out of the app.
     */
    @Test
    public void casesListsTheStandInsCases() throws Exception {
        JSONObject bob = post("/newaccount", "type=auto");
        String community = teamWith(bob);
        String group = post("/newgroup/" + token, "ref=" + community + "&name=Builders").getString("id");
        String leak = post("/case", "ref=" + AccountRoutes.account("ada@example.org").number
                + "&name=Leak&description=Roof+leak&scheduled=2026-12-20&verify=1").getString("id");
        post("/newcasemember", "ref=" + leak + "&person=" + bob.getString("number") + "&group=" + group);
        ClsHomeScreenActivity home = openChat("Team");
        tap(find(shown(home, "ChatFragment").getView(), "Team"));
        for (int i = 0; i < 100 && app.chat.feed.DialogManager.getInstance().dialog.getStatusList().isEmpty(); i++) {
            idle();
        }
        CaseSessionTest.leakNamesBobAndBuilders(home, bob.getString("name"));
        View frame = home.findViewById(app.theme.AppIds.contentFrame);
        home.onBackPressed();
        assertTrue(!home.isFinishing() && find(frame, "Leak") == null);
    }

    /** Ada's community Team, which Bob joined on her invitation; its id. */
    private String teamWith(JSONObject bob) throws Exception {
        String community = post("/newcommunity/" + token, "name=Team&category=Work").getString("id");
        String ticket = post("/newmember/" + token, "ref=" + community + "&person=" + bob.getString("number")).getString("datastatus");
        post("/acceptinvitation/" + bob.getString("session"), "ref=" + ticket);
        return community;
    }

    /** Home with its Chat entry opened, once the feed lists this title. */
    private ClsHomeScreenActivity openChat(String title) throws Exception {
        ClsHomeScreenActivity home = start();
        idle();
        AppStart.part(home, "Chat");
        for (int i = 0; i < 100 && find(shown(home, "ChatFragment").getView(), title) == null; i++) {
            idle();
        }
        return home;
    }

    /**
     * Chat from home: the conversations another member started list, one that gets a message while
     * another is open shows it unread; opened, it shows its messages, and a text sent from the
     * composer reaches the other member.
     */
    @Test
    public void chatListsConversationsAndSendsIntoTheOpenedOne() throws Exception {
        JSONObject bob = post("/newaccount", "type=auto");
        String community = teamWith(bob);
        String ada = AccountRoutes.account("ada@example.org").number;
        String conversation = post("/newmessage/" + bob.getString("session"), "ref=" + community
                + "&conversation=new&name=Plans&person=" + ada + "&group=none&everyone=no&text=Shall+we+meet").getString("conversation");
        post("/newmessage/" + bob.getString("session"), "ref=" + community
                + "&conversation=new&name=Lunch&person=" + ada + "&group=none&everyone=no&text=Pizza");
        View feed = shown(openChat("Lunch"), "ChatFragment").getView();
        tap(find(feed, "Lunch"));
        idle();
        post("/newmessage/" + bob.getString("session"), "ref=" + community + "&conversation=" + conversation
                + "&person=none&group=none&everyone=no&text=At+noon");
        for (int i = 0; i < 100 && find(row(feed, "Plans"), "1") == null; i++) {
            idle();
        }
        assertTrue(find(row(feed, "Plans"), "1") != null);
        tap(find(feed, "Plans"));
        idle();
        assertTrue(find(row(feed, "Plans"), "1") == null);
        assertTrue(find(feed, "At noon") != null);
        send(feed, "Noon is fine");
        String sent = "";
        for (int i = 0; i < 100 && !sent.equals("Noon is fine"); i++) {
            idle();
            sent = chatsOf(bob).getJSONObject(0).getString("tx");
        }
        assertEquals("Noon is fine", sent);
    }

    /** Chat from home with a community picked: a text goes to the person picked on the share sheet. */
    @Test
    public void chatSendsATextToThePersonPickedInACommunity() throws Exception {
        JSONObject bob = post("/newaccount", "type=auto");
        teamWith(bob);
        View feed = shown(openChat("Team"), "ChatFragment").getView();
        tap(find(feed, "Team"));
        for (int i = 0; i < 100 && app.chat.feed.DialogManager.getInstance().dialog.getStatusList().isEmpty(); i++) {
            idle();
        }
        send(feed, "Hello Bob");
        idle();
        JSONObject received = sendOnTheSheetTo(bob);
        assertEquals("Hello Bob", received.getString("tx"));
        assertEquals(bob.getString("number"), received.getString("ps"));
    }

    /** In Chat, home's search narrows the open conversation's messages, and its info icon opens the conversation's details. */
    @Test
    public void chatSearchesTheFeedAndOpensTheConversationsDetails() throws Exception {
        JSONObject bob = post("/newaccount", "type=auto");
        String community = teamWith(bob);
        String ada = AccountRoutes.account("ada@example.org").number;
        String conversation = post("/newmessage/" + bob.getString("session"), "ref=" + community
                + "&conversation=new&name=Plans&person=" + ada + "&group=none&everyone=no&text=Shall+we+meet").getString("conversation");
        post("/newmessage/" + bob.getString("session"), "ref=" + community + "&conversation=" + conversation
                + "&person=none&group=none&everyone=no&text=At+noon");
        ClsHomeScreenActivity home = openChat("At noon");
        View feed = shown(home, "ChatFragment").getView();
        tap(find(feed, "Plans"));
        idle();
        home.homeView.getSearchInput().setText("noon");
        idle();
        assertTrue(find(feed, "At noon") != null);
        assertTrue(find(feed, "Shall we meet") == null);
        home.homeView.getInfoIcon().performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(ClsConversationDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Plans", details.getStringExtra("name"));
        assertEquals(conversation, details.getStringExtra("conversationId"));
        assertEquals(community, details.getStringExtra("communityId"));
    }

    /** In Chat, a received message's avatar opens its author's details. */
    @Test
    public void chatOpensTheAuthorsDetailsFromAMessage() throws Exception {
        JSONObject bob = post("/newaccount", "type=auto");
        String community = teamWith(bob);
        post("/newmessage/" + bob.getString("session"), "ref=" + community + "&conversation=new&name=Plans&person="
                + AccountRoutes.account("ada@example.org").number + "&group=none&everyone=no&text=Shall+we+meet");
        ClsHomeScreenActivity home = openChat("Plans");
        View feed = shown(home, "ChatFragment").getView();
        tap(find(feed, "Plans"));
        idle();
        row(feed, "Shall we meet").findViewById(app.resources3.ViewIds.avatar).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(com.synetra.messaging.ClsMemberDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(bob.getString("number"), details.getStringExtra("com.synetra.messaging.EXTRA_MEMBER_ID"));
        assertEquals(bob.getString("name"), details.getStringExtra("com.synetra.messaging.EXTRA_MEMBER_NAME"));
    }

    /** In Chat, a conversation just started opens in the feed, and so does the thread of a person picked on the share sheet. */
    @Test
    public void chatOpensTheConversationOrThreadHandedToIt() throws Exception {
        JSONObject bob = post("/newaccount", "type=auto");
        String community = teamWith(bob);
        String ada = AccountRoutes.account("ada@example.org").number;
        String conversation = post("/newmessage/" + bob.getString("session"), "ref=" + community
                + "&conversation=new&name=Plans&person=" + ada + "&group=none&everyone=no&text=Shall+we+meet").getString("conversation");
        post("/newmessage/" + bob.getString("session"), "ref=" + community + "&conversation=none&person=" + ada
                + "&group=none&everyone=no&text=Hi+Ada");
        ChatFragment chat = (ChatFragment) shown(openChat("Plans"), "ChatFragment");
        for (int i = 0; i < 100 && find(chat.getView(), "Hi Ada") == null; i++) {
            idle();
        }
        chat.getMessagePanel().openConversation(conversation);
        idle();
        assertTrue(find(chat.getView(), "Shall we meet") != null);
        assertTrue(find(chat.getView(), "Hi Ada") == null);
        chat.openConversation(bob.getString("number"));
        idle();
        assertTrue(find(chat.getView(), "Hi Ada") != null);
        assertTrue(find(chat.getView(), "Shall we meet") == null);
    }

    /** Taps the entry of home's grid menu that shows this label; false when the menu offers none. */
    public static boolean pick(ClsHomeScreenActivity home, String label) throws Exception {
        boolean picked = AppStart.pick(home, label);
        idle();
        return picked;
    }

    /**
     * In Chat, a long press selects a message, and home's toolbar offers what may be done with it:
     * one's own sent message offers no reply, and is edited (edit icon) and deleted, also from the
     * stand-in; another's is copied, and made a task and a note (the task's and the note's add screens
     * open on its text, and their save keeps it on the stand-in).
     */
    @Test
    public void chatActsOnASelectedMessage() throws Exception {
        ClsHomeScreenActivity home = start();
        View feed = plans(home);
        send(feed, "Noon is fine");
        for (int i = 0; i < 100 && chatsOf(bob).length() < 2; i++) {
            idle();
        }
        idle();
        touch(row(feed, "Noon is fine"), true);
        assertTrue(!pick(home, "Reply"));
        home.homeView.getEditIcon().performClick();
        android.widget.EditText input = feed.findViewById(app.resources3.ViewIds.messageInput);
        input.append(" or one");
        feed.findViewById(app.resources3.ViewIds.actionButton).performClick();
        for (int i = 0; i < 100 && find(feed, "Noon is fine or one") == null; i++) {
            idle();
        }
        touch(row(feed, "Noon is fine or one"), true);
        assertTrue(pick(home, "Delete"));
        for (int i = 0; i < 100 && chatsOf(bob).length() > 1; i++) {
            idle();
        }
        assertEquals("Shall we meet", chatsOf(bob).getJSONObject(0).getString("tx"));
        assertNull(find(feed, "Noon is fine or one"));
        assertEquals(View.GONE, home.homeView.getEditIcon().getVisibility());

        touch(row(feed, "Shall we meet"), true);
        assertTrue(pick(home, "Copy"));
        assertEquals("Shall we meet", ((android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        String ada = AccountRoutes.account("ada@example.org").number;
        touch(row(feed, "Shall we meet"), true);
        assertTrue(pick(home, "Add task"));
        ShadowActivity.IntentForResult started = TaskJobsTest.started(home);
        ClsAddEditTaskActivity task = Robolectric.buildActivity(ClsAddEditTaskActivity.class, started.intent).setup().get();
        shadowOf(task).clickMenuItem(app.tasks.core.R.id.menuSave);
        AppStart.back(home, started, task);
        for (int i = 0; i < 100 && !post("/tasks", "ref=" + ada + "&status=all").toString().contains("Shall we meet"); i++) {
            idle();
        }
        assertTrue(post("/tasks", "ref=" + ada + "&status=all").toString().contains("Shall we meet"));
        touch(row(feed = AppStart.chat(home, "Team", "Plans"), "Shall we meet"), true);
        assertTrue(pick(home, "Add note"));
        started = TaskJobsTest.started(home);
        ClsAddEditNoteActivity note = Robolectric.buildActivity(ClsAddEditNoteActivity.class, started.intent).setup().get();
        shadowOf(note).clickMenuItem(app.notes.core.BitmapUtils.actionSave);
        AppStart.back(home, started, note);
        for (int i = 0; i < 100 && !post("/notes", "ref=" + ada + "&status=all").toString().contains("Shall we meet"); i++) {
            idle();
        }
        assertTrue(post("/notes", "ref=" + ada + "&status=all").toString().contains("Shall we meet"));
    }

    /** A text shared to the app before the sign-in goes into Chat's composer the first time the feed opens. */
    @Test
    public void aSharedTextGoesIntoChatsComposer() throws Exception {
        android.app.Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(application.getPackageManager().getPackageInfo(application.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ClsStartupActivity share = Robolectric.buildActivity(ClsStartupActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "See the agenda")).setup().get();
        ClsHomeScreenActivity home = AppStart.signIn(AppStart.next(share, ClsLoginActivity.class), "ada@example.org", "secret1");
        View feed = AppStart.part(home, "Chat");
        assertEquals("See the agenda", ((TextView) feed.findViewById(app.resources3.ViewIds.messageInput)).getText().toString());
        feed = AppStart.part(home, "Chat");
        assertEquals("", ((TextView) feed.findViewById(app.resources3.ViewIds.messageInput)).getText().toString());
    }

    /** A picture shared to the app before the sign-in goes, with the community picked in Chat, to the person picked on the share sheet. */
    @Test
    public void aSharedFileGoesToThePersonPickedInChat() throws Exception {
        JSONObject bob = post("/newaccount", "type=auto");
        teamWith(bob);
        android.app.Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(application.getPackageManager().getPackageInfo(application.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        File picture = new File(application.getCacheDir(), "beach.png");
        java.nio.file.Files.write(picture.toPath(), "sand and sea".getBytes());
        ClsStartupActivity share = Robolectric.buildActivity(ClsStartupActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, launch.SharedFiles.share(picture))).setup().get();
        ClsHomeScreenActivity home = AppStart.signIn(AppStart.next(share, ClsLoginActivity.class), "ada@example.org", "secret1");
        View feed = AppStart.part(home, "Chat");
        waitFor(() -> find(feed, "Team") != null);
        tap(find(feed, "All"));
        idle();
        tap(find(feed, "Team"));
        waitFor(() -> !app.chat.feed.DialogManager.getInstance().dialog.getStatusList().isEmpty());
        idle();
        JSONObject received = sendOnTheSheetTo(bob);
        assertEquals(bob.getString("number"), received.getString("ps"));
        java.net.URLConnection file = new java.net.URL(AppStart.base() + "/messagefile/" + bob.getString("session") + "/?ref="
                + received.getString("id")).openConnection();
        assertEquals("sand and sea", new String(file.getInputStream().readAllBytes()));
    }

    /** The member tapped on the share sheet that is showing and the sheet's send tapped: the message that the member received. */
    private JSONObject sendOnTheSheetTo(JSONObject member) throws Exception {
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView people = sheet.findViewById(app.resources3.ViewIds.recyclerView);
        touch(row(people, member.getString("name")), false);
        sheet.findViewById(app.resources3.ViewIds.fab).performClick();
        JSONObject received = null;
        for (int i = 0; i < 100 && received == null; i++) {
            idle();
            received = chatsOf(member).optJSONObject(0);
        }
        return received;
    }

    /** Bob, in Ada's community Team, started the conversation Plans with her ("Shall we meet"): home's Chat with it opened. */
    private View plans(ClsHomeScreenActivity home) throws Exception {
        bob = post("/newaccount", "type=auto");
        post("/newmessage/" + bob.getString("session"), "ref=" + teamWith(bob) + "&conversation=new&name=Plans&person="
                + AccountRoutes.account("ada@example.org").number + "&group=none&everyone=no&text=Shall+we+meet");
        return AppStart.chat(home, "Team", "Plans");
    }

    /** Types a text into Chat's composer and sends it. */
    private static void send(View feed, String text) {
        android.widget.EditText input = feed.findViewById(app.resources3.ViewIds.messageInput);
        input.requestFocus();
        input.append(text);
        feed.findViewById(app.resources3.ViewIds.sendButton).performClick();
    }

    /** The messages that a member sees on the stand-in, newest first. */
    private JSONArray chatsOf(JSONObject member) throws Exception {
        return post("/messages/" + member.getString("session"), "message=none&dt=d-M-y24&date=none").getJSONArray("list");
    }

}
