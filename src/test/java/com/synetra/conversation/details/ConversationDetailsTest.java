package com.synetra.conversation.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.feed.DialogManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.StreamType;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.roseslibrary.library.AppUtils;
import com.synetra.R;
import com.synetra.messaging.ClsMemberDetailsActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The conversation details screen as the program opens it (extras name, conversationId and
 * communityId), against the backend stand-in, where the conversation was started by a send.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationDetailsTest {

    private String base;
    private JSONObject me, other, third;
    private String conversation;
    private ClsConversationDetailsActivity screen;

    private JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.hasNext() ? in.next() : "{}");
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean shows(String text) {
        return find(screen.getWindow().getDecorView(), text) != null;
    }

    private JSONObject details(JSONObject who) throws Exception {
        return post("/conversation/" + who.getString("session"), "ref=c1&item=" + conversation);
    }

    /** A finger on the member grid's cell showing this name: a tap, or held until it is a long press. */
    private void touch(String name, boolean hold) {
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        touch(grid, find(grid, name), hold);
    }

    private static void touch(RecyclerView grid, View inCell, boolean hold) {
        View cell = grid.findContainingItemView(inCell);
        long now = SystemClock.uptimeMillis();
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? 1000 : 50));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + (hold ? 1000 : 50), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) {
        shadowOf(screen).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in as this account and opens the conversation's details, as the conversations list does. */
    private void open(JSONObject who) throws Exception {
        AppUtils.deviceToken = who.getString("session");
        AppUtils.userId = who.getString("number");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClsConversationDetailsActivity.class)
                .putExtra("name", "Plans").putExtra("conversationId", conversation).putExtra("communityId", "c1");
        screen = Robolectric.buildActivity(ClsConversationDetailsActivity.class, intent).setup().get();
        waitFor(() -> shows(other.optString("name")));
    }

    @Before
    public void startAConversation() throws Exception {
        base = "http://127.0.0.1:" + Backend.start().port();
        me = post("/newaccount", "type=auto");
        other = post("/newaccount", "type=auto");
        third = post("/newaccount", "type=auto");
        conversation = post("/newmessage/" + me.getString("session"), "ref=c1&text=Hello&conversation=new&name=Plans&person="
                + other.getString("number") + "," + third.getString("number")).getString("conversation");
        AppUtils.baseUrl = base;
        FileUtil.baseUrl = base;
        FileUtil.requestCount = 1;
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void theDetailsShowTheAuthorAndMembers() throws Exception {
        open(me);
        assertTrue(shows(me.getString("name")));
        assertTrue(shows("Members [3]"));
        assertTrue(shows(third.getString("name")));
    }

    @Test
    public void selectedMembersAreRemoved() throws Exception {
        open(me);
        touch(third.getString("name"), true);
        menu(R.id.delete);
        confirm();
        waitFor(() -> shows("Members [2]"));
        assertEquals(2, details(me).getJSONArray("members").length());
        assertFalse(shows(third.getString("name")));
        assertTrue(post("/memberevents/" + third.getString("session"), "ref=none").toString().contains("conversationmemberleft"));
    }

    @Test
    public void aMemberAddedByNumberJoinsTheConversation() throws Exception {
        JSONObject fourth = post("/newaccount", "type=auto");
        open(me);
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_add_member);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) screen.findViewById(R.id.nameEdtTxt)).setText(fourth.getString("number"));
        screen.findViewById(R.id.submitImg).performClick();
        waitFor(() -> shows("Members [4]"));
        assertTrue(shows(fourth.getString("name")));
    }

    @Test
    public void aCommunityMemberPickedFromTheListJoins() throws Exception {
        JSONObject fourth = post("/newaccount", "type=auto");
        String community = post("/newcommunity/" + me.getString("session"), "name=Team&category=Work").getString("id");
        String ticket = post("/newmember/" + me.getString("session"), "ref=" + community + "&person="
                + fourth.getString("number")).getString("datastatus");
        post("/acceptinvitation/" + fourth.getString("session"), "ref=" + ticket);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chat");
        dir.mkdirs();
        DialogManager.getInstance().init(RuntimeEnvironment.getApplication(), dir.getPath(), me.getString("number"),
                me.getString("session"), 30000, new DialogueItem(), me.getString("number"), dir.getPath(), "messages", base,
                1, true, true, false, true, "d-M-y24", StreamType.live, null, "both");
        waitFor(() -> DialogManager.getInstance().dialog.getTopicItems().size() == 2);
        try {
            AppUtils.deviceToken = me.getString("session");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClsConversationDetailsActivity.class)
                    .putExtra("name", "Plans").putExtra("conversationId", conversation).putExtra("communityId", community);
            screen = Robolectric.buildActivity(ClsConversationDetailsActivity.class, intent).setup().get();
            ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_add_member);
            shadowOf(Looper.getMainLooper()).idle();
            // Until the community's people have loaded, the picker answers with a toast instead.
            waitFor(() -> {
                screen.findViewById(R.id.button_member_select).performClick();
                return ShadowDialog.getLatestDialog() instanceof BottomSheetDialog;
            });
            View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            shadowOf(Looper.getMainLooper()).idle();
            View row = find(sheet, fourth.optString("name"));
            View list = row;
            while (!(list instanceof RecyclerView)) {
                list = (View) list.getParent();
            }
            touch((RecyclerView) list, row, false);
            sheet.findViewById(app.resources3.ViewIds.fab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shows(fourth.getString("name")));
            screen.findViewById(R.id.submitImg).performClick();
            waitFor(() -> shows("Members [4]"));
        } finally {
            DialogManager.getInstance().dialog.stopPolling();
        }
    }

    @Test
    public void aTappedMemberOpensTheirDetails() throws Exception {
        open(me);
        touch(other.getString("name"), false);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ClsMemberDetailsActivity.class.getName(), next.getComponent().getClassName());
        ClsMemberDetailsActivity details = Robolectric.buildActivity(ClsMemberDetailsActivity.class, next).setup().get();
        assertEquals(other.getString("name"), details.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void completingAndDeletingCloseTheScreen() throws Exception {
        open(me);
        menu(R.id.complete);
        confirm();
        waitFor(() -> screen.isFinishing());
        assertEquals("Complete", details(me).getString("datastatus"));

        open(me);
        menu(R.id.delete);
        confirm();
        waitFor(() -> screen.isFinishing());
        assertEquals(0, details(me).getInt("status"));
    }

    @Test
    public void onlyTheAuthorDeletesTheConversation() throws Exception {
        open(other);
        menu(R.id.delete);
        confirm();
        waitFor(() -> "Unable to Delete, try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(1, details(me).getInt("status"));
    }

    @Test
    public void twoMembersAlwaysStayUnselected() throws Exception {
        open(me);
        touch(other.getString("name"), true);
        touch(third.getString("name"), false);
        menu(R.id.delete);
        confirm();
        waitFor(() -> shows("Members [2]"));
        assertTrue(shows(third.getString("name")));
        assertFalse(shows(other.getString("name")));
    }
}
