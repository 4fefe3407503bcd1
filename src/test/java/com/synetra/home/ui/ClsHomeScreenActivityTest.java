package com.synetra.home.ui;

import static app.task.list.TaskJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.task.list.TaskJobsTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quaravel.roseslibrary.library.AppUtils;
import com.synetra.community.ClsCommunityActivity;
import com.synetra.conversation.details.ClsConversationDetailsActivity;
import com.synetra.startup.ClsStartupActivity;
import com.synetra.R;
import com.synetra.account.ClsAccountActivity;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ClsHomeScreenActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private String base;
    private String token;

    private JSONObject post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Ada has an account; a session of her own on the stand-in for what the tests post. */
    @Before
    public void signIn() throws Exception {
        Backend.start();
        base = AppStart.base();
        token = AppStart.session("ada@example.org", "Ada", "secret1");
    }

    @After
    public void tearDown() {
        app.file.UploadQueue.setActive(0);
        Backend.stop();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static View child(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = child(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(View row) {
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** The list row that shows this title. */
    private static View row(View root, String title) {
        View row = child(root, title);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private Fragment shown(ClsHomeScreenActivity home, String tag) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    /** The app's start and Ada's sign-in, up to the home that it opens. */
    private ClsHomeScreenActivity start() throws Exception {
        return AppStart.signIn((ClsLoginActivity) AppStart.start(), "ada@example.org", "secret1");
    }

    @Test
    public void homeOpensOnTheStartWithTheSessionsData() throws Exception {
        ClsHomeScreenActivity home = start();
        assertEquals("Ada", ((TextView) home.findViewById(R.id.titleLabel)).getText().toString());
        assertTrue(PushManager.getInstance().getQueue() != null);
    }

    @Test
    public void signingOutOnTheAccountScreenEndsTheSessionAndStartsOver() throws Exception {
        ClsHomeScreenActivity home = start();
        String session = AppUtils.deviceToken;
        tap(child(home.findViewById(R.id.optionsLayout), "Profile"));
        assertEquals(ClsAccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", post("/session/" + session, "").optString("status"));
        shadowOf(home).receiveResult(new Intent(home, ClsAccountActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("com.synetra.account.EXTRA_ACCOUNT_SIGNOUT", true));
        for (int i = 0; i < 100 && post("/session/" + session, "").optString("status").equals("1"); i++) {
            idle();
        }
        assertEquals("0", post("/session/" + session, "").optString("status"));
        assertEquals(ClsStartupActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }


    @Test
    public void afterSigningOutTheStartAsksForTheSignInAgain() throws Exception {
        ClsHomeScreenActivity home = start();
        tap(child(home.findViewById(R.id.optionsLayout), "Profile"));
        shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(new Intent(home, ClsAccountActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("com.synetra.account.EXTRA_ACCOUNT_SIGNOUT", true));
        idle();
        assertNull(new SessionManager(context, 10000, "AppDataFile", AppUtils.appVersion, base, "YOUR_APP_KEY", "",
                false, true, true, 10).sessionStore.load(context, "AppDataFile"));
        ClsStartupActivity again = Robolectric.buildActivity(ClsStartupActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && shadowOf(again).peekNextStartedActivity() == null; i++) {
            idle();
        }
        assertEquals(ClsLoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
    @Test
    public void menuAndGridMenuOpenTheParts() throws Exception {
        ClsHomeScreenActivity home = start();
        idle();
        tap(child(home.findViewById(R.id.optionsLayout), "Communities"));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ClsCommunityActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Ada", started.getStringExtra("UserName"));
        tap(child(home.findViewById(R.id.optionsLayout), "Archive"));
        idle();
        assertTrue(shown(home, "OnlineArchiveFragment") != null);

        home.findViewById(R.id.moreIcon).performClick();
        idle();
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.grid_menu_view);
        tap(child(grid.getAdapter().getView(Arrays.asList(ClsHomeScreenActivity.PARTS).indexOf("About"), null, grid), "About"));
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

    @Test
    public void languagePickerChangesTheLanguage() throws Exception {
        // The languages as the app loads them from the backend (LocaleManager.load).
        LocaleManager.languages = new ArrayList<>();
        for (String[] code : new String[][]{{"en", "English"}, {"fr", "Français"}}) {
            Language language = new Language();
            language.setCode(code[0]);
            language.setName(code[1]);
            LocaleManager.languages.add(language);
        }
        ClsHomeScreenActivity home = start();
        idle();
        tap(child(home.findViewById(R.id.optionsLayout), "Settings"));
        idle();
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
        assertEquals("fr", LocaleManager.currentLanguage);
        assertEquals("Français", settings.sampleView.getText().toString());
    }

    @Test
    public void aNotificationOpensHome() throws Exception {
        start();
        NotificationHelper.showMessageNotification(context, R.drawable.ic_notification_icon, "Ada", "hello <b>there</b>",
                "chat1", "user1", 0, 1);
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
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
        tap(child(home.findViewById(R.id.optionsLayout), "Archive"));
        Thread.sleep(1100);
        home.findViewById(R.id.dateTxtView).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    private static <T extends Activity> T opened(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens a part from the grid menu and gives home's content frame that shows it. */
    private View openList(ClsHomeScreenActivity home, String part) throws Exception {
        home.findViewById(R.id.moreIcon).performClick();
        idle();
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.grid_menu_view);
        tap(child(grid.getAdapter().getView(Arrays.asList(ClsHomeScreenActivity.PARTS).indexOf(part), null, grid), part));
        return home.homeView.getContentFrame();
    }

    @Test
    public void tasksListsTheMembersTasksAndTakesTheDetailsResult() throws Exception {
        String number = AccountRoutes.account("ada@example.org").number;
        post("/task", "ref=" + number + "&group=" + number + "&text=Buy+milk&verify=1");
        String id = post("/task", "ref=" + number + "&group=" + number + "&text=Call+back&verify=2").getString("id");
        ClsHomeScreenActivity home = start();
        idle();
        View frame = openList(home, "Tasks");
        waitFor(() -> child(frame, "Call back") != null);
        assertTrue(child(frame, "Buy milk") != null);
        // The details screen's delete takes the task out of the list that it shares, then answers home.
        int position = home.tasks.getController().presenter.items.get(0).getKey().equals(id) ? 0 : 1;
        home.tasks.getController().presenter.items.remove(position);
        home.onActivityResult(23, Activity.RESULT_OK, new Intent().putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_DELETED", true)
                .putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", position).putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ID", id));
        idle();
        assertTrue(child(frame, "Call back") == null);
    }

    @Test
    public void aTaskAddedFromHomeGoesThroughHomesQueueToTheStandIn() throws Exception {
        ClsHomeScreenActivity home = start();
        idle();
        View frame = openList(home, "Tasks");
        waitFor(() -> TaskJobsTest.find(frame, FloatingActionButton.class, null) != null);
        TaskJobsTest.find(frame, FloatingActionButton.class, null).performClick();
        ClsAddEditTaskActivity add = Robolectric.buildActivity(ClsAddEditTaskActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((TextView) add.findViewById(app.ids4.ViewIds.contentField)).setText("Water plants");
        shadowOf(add).clickMenuItem(app.tasks.core.R.id.menuSave);
        waitFor(() -> child(frame, "Water plants") != null && home.tasks.getController().presenter.items.get(0).getKey().startsWith("task"));
        assertTrue(post("/tasks", "ref=" + AccountRoutes.account("ada@example.org").number + "&status=all").toString().contains("Water plants"));
    }

    /** Back from a list goes to home's menu, not out of the app. */
    @Test
    public void casesListsTheStandInsCases() throws Exception {
        post("/case", "ref=" + AccountRoutes.account("ada@example.org").number + "&name=Leak&description=Roof+leak&scheduled=2026-12-20&verify=1");
        ClsHomeScreenActivity home = start();
        idle();
        View frame = openList(home, "Cases");
        waitFor(() -> child(frame, "Leak") != null);
        home.onBackPressed();
        assertTrue(!home.isFinishing() && child(frame, "Leak") == null);
    }

    @Test
    public void notesListsTheMembersNotes() throws Exception {
        String number = AccountRoutes.account("ada@example.org").number;
        post("/note", "ref=" + number + "&group=" + number + "&name=Shopping&text=Milk&verify=1");
        ClsHomeScreenActivity home = start();
        idle();
        openList(home, "Notes");
        waitFor(() -> home.notes.getNoteView().presenter.notes != null && home.notes.getNoteView().presenter.notes.size() == 1);
        assertEquals("Milk", home.notes.getNoteView().presenter.notes.get(0).getText());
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
        openList(home, "Chat");
        for (int i = 0; i < 100 && child(shown(home, "ChatFragment").getView(), title) == null; i++) {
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
        tap(child(feed, "Lunch"));
        idle();
        post("/newmessage/" + bob.getString("session"), "ref=" + community + "&conversation=" + conversation
                + "&person=none&group=none&everyone=no&text=At+noon");
        app.chat.feed.DialogManager.getInstance().dialog.checkMessages();
        for (int i = 0; i < 100 && child(row(feed, "Plans"), "1") == null; i++) {
            idle();
        }
        assertTrue(child(row(feed, "Plans"), "1") != null);
        tap(child(feed, "Plans"));
        idle();
        assertTrue(child(row(feed, "Plans"), "1") == null);
        assertTrue(child(feed, "At noon") != null);
        android.widget.EditText input = feed.findViewById(app.resources3.ViewIds.messageInput);
        input.requestFocus();
        input.append("Noon is fine");
        feed.findViewById(app.resources3.ViewIds.sendButton).performClick();
        String sent = "";
        for (int i = 0; i < 100 && !sent.equals("Noon is fine"); i++) {
            idle();
            sent = post("/messages/" + bob.getString("session"), "message=none&dt=d-M-y24&date=none")
                    .getJSONArray("list").getJSONObject(0).getString("tx");
        }
        assertEquals("Noon is fine", sent);
    }

    /** Chat from home with a community picked: a text goes to the person picked on the share sheet. */
    @Test
    public void chatSendsATextToThePersonPickedInACommunity() throws Exception {
        JSONObject bob = post("/newaccount", "type=auto");
        teamWith(bob);
        View feed = shown(openChat("Team"), "ChatFragment").getView();
        tap(child(feed, "Team"));
        for (int i = 0; i < 100 && app.chat.feed.DialogManager.getInstance().dialog.getStatusList().isEmpty(); i++) {
            idle();
        }
        android.widget.EditText input = feed.findViewById(app.resources3.ViewIds.messageInput);
        input.requestFocus();
        input.append("Hello Bob");
        feed.findViewById(app.resources3.ViewIds.sendButton).performClick();
        idle();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView people = sheet.findViewById(app.resources3.ViewIds.recyclerView);
        View bobsRow = child(people, bob.getString("name"));
        long now = android.os.SystemClock.uptimeMillis();
        float x = bobsRow.getLeft() + bobsRow.getWidth() / 2f, y = bobsRow.getTop() + bobsRow.getHeight() / 2f;
        people.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        people.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
        sheet.findViewById(app.resources3.ViewIds.fab).performClick();
        JSONObject received = null;
        for (int i = 0; i < 100 && received == null; i++) {
            idle();
            received = post("/messages/" + bob.getString("session"), "message=none&dt=d-M-y24&date=none").getJSONArray("list").optJSONObject(0);
        }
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
        tap(child(feed, "Plans"));
        idle();
        home.homeView.getSearchInput().setText("noon");
        idle();
        assertTrue(child(feed, "At noon") != null);
        assertTrue(child(feed, "Shall we meet") == null);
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
        tap(child(feed, "Plans"));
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
        for (int i = 0; i < 100 && child(chat.getView(), "Hi Ada") == null; i++) {
            idle();
        }
        chat.getMessagePanel().openConversation(conversation);
        idle();
        assertTrue(child(chat.getView(), "Shall we meet") != null);
        assertTrue(child(chat.getView(), "Hi Ada") == null);
        chat.openConversation(bob.getString("number"));
        idle();
        assertTrue(child(chat.getView(), "Hi Ada") != null);
        assertTrue(child(chat.getView(), "Shall we meet") == null);
    }

    private static void longPress(View row) throws InterruptedException {
        View list = (View) row.getParent();
        long now = android.os.SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * In Chat, a long press selects a message and shows what may be done with it: one's own sent
     * message is deleted, also from the stand-in; another's is copied, replied to or forwarded (the
     * share sheet opens to pick where to).
     */
    @Test
    public void chatActsOnASelectedMessage() throws Exception {
        JSONObject bob = post("/newaccount", "type=auto");
        String community = teamWith(bob);
        post("/newmessage/" + bob.getString("session"), "ref=" + community + "&conversation=new&name=Plans&person="
                + AccountRoutes.account("ada@example.org").number + "&group=none&everyone=no&text=Shall+we+meet");
        ChatFragment chat = (ChatFragment) shown(openChat("Plans"), "ChatFragment");
        View feed = chat.getView();
        tap(child(feed, "Team"));
        idle();
        chat.getMessagePanel().dismissSheet();
        tap(child(feed, "Plans"));
        idle();
        android.widget.EditText input = feed.findViewById(app.resources3.ViewIds.messageInput);
        input.requestFocus();
        input.append("Noon is fine");
        feed.findViewById(app.resources3.ViewIds.sendButton).performClick();
        for (int i = 0; i < 100 && post("/messages/" + bob.getString("session"), "message=none&dt=d-M-y24&date=none")
                .getJSONArray("list").length() < 2; i++) {
            idle();
        }
        idle();
        longPress(row(feed, "Noon is fine"));
        assertEquals(View.VISIBLE, child(feed, "Delete").getVisibility());
        assertEquals(View.GONE, child(feed, "Reply").getVisibility());
        child(feed, "Delete").performClick();
        JSONArray bobs = null;
        for (int i = 0; i < 100 && (bobs == null || bobs.length() > 1); i++) {
            idle();
            bobs = post("/messages/" + bob.getString("session"), "message=none&dt=d-M-y24&date=none").getJSONArray("list");
        }
        assertEquals("Shall we meet", bobs.getJSONObject(0).getString("tx"));
        assertNull(child(feed, "Noon is fine"));
        assertEquals(View.GONE, ((View) child(feed, "Delete").getParent()).getVisibility());

        longPress(row(feed, "Shall we meet"));
        assertEquals(View.GONE, child(feed, "Delete").getVisibility());
        child(feed, "Copy").performClick();
        assertEquals("Shall we meet", ((android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        longPress(row(feed, "Shall we meet"));
        child(feed, "Reply").performClick();
        idle();
        assertEquals(View.VISIBLE, feed.findViewById(app.resources3.ViewIds.replyBar).getVisibility());
        longPress(row(feed, "Shall we meet"));
        child(feed, "Forward").performClick();
        idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

}
