package app.resources3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static launch.AppStart.post;
import static launch.AppStart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.bubble.model.BubbleCorner;
import app.bubble.model.BubbleOutline;
import app.bubble.model.BubbleShape;
import app.bubble.model.BubbleTail;
import app.bubble.model.CornerStyle;
import app.bubble.model.TailArrangement;
import app.chat.feed.ChatManager;
import app.chat.feed.DialogManager;
import app.net.util.MultipartUploader;
import backend.Backend;

import com.quaravel.dialoguelib.MessageModule.ClsImgGifPanelActivity;
import com.quaravel.dialoguelib.MessageModule.fileViewing.ClsMsgFullDisplayActivity;
import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.dialoguelogiclib.lib.MenuNode;
import com.quaravel.dialoguelogiclib.lib.StreamType;
import com.teldelin.richedittextlib.base.Cls_RichEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The composer's jobs as a screen hosting the share sheet runs them: the feed of a conversation the
 * other member started, the sheet's message list and composer under it, and the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposerJobsTest {

    private String base;
    private JSONObject me, other;
    private ChatManager chat;
    private AppCompatActivity activity;
    private ShareSheetController sheet;
    private LinearLayout panel;
    /** Where the sheet's message list shows. */
    private LinearLayout messages;
    /** What the sheet asked of its host screen, by method name. */
    private final List<Object[]> hostCalls = new ArrayList<>();

    @Before
    public void openAConversationUnderTheSheet() throws Exception {
        base = "http://127.0.0.1:" + Backend.start().port();
        me = post("/newaccount", "type=auto");
        other = post("/newaccount", "type=auto");
        String community = post("/newcommunity/" + me.getString("session"), "name=Team&category=Work").getString("id");
        String ticket = post("/newmember/" + me.getString("session"), "ref=" + community + "&person="
                + other.getString("number")).getString("datastatus");
        post("/acceptinvitation/" + other.getString("session"), "ref=" + ticket);
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "chat" + me.getString("number"));
        dir.mkdirs();
        DialogManager.getInstance().init(context, dir.getPath(), me.getString("number"), me.getString("session"), 30000,
                new DialogueItem(), me.getString("number"), dir.getPath(), "messages", base, 1, true, true, false, true,
                "d-M-y24", StreamType.live, null, "both");
        chat = DialogManager.getInstance().dialog;
        waitFor(() -> chat.getTopicItems().size() == 2);
        chat.selectCommunity(chat.getTopicItems().get(0), false, null, false);
        String conversation = post("/newmessage/" + other.getString("session"), "ref=" + community
                + "&conversation=new&name=Plans&person=" + me.getString("number") + "&group=none&everyone=no&text=Shall+we+meet")
                .getString("conversation");
        chat.checkMessages();
        waitFor(() -> chat.getMessages().size() == 1);
        chat.selectConversation(conversation, "Plans");

        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout list = messages = new LinearLayout(activity);
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(panel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        sheet = new ShareSheetController(activity, activity, me.getString("session"), chat);
        sheet.setHost((ShareSheetController.SheetHost) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ShareSheetController.SheetHost.class}, (proxy, method, args) -> {
                    hostCalls.add(new Object[]{method.getName(), args});
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        sheet.attachMessageView(StreamType.live, list, "reply,forward,share", chat, 0, false, false, false,
                FileUtil.buildConfig(0f, 0, true, BubbleShape.Round_Corner_Rect, BubbleShape.Round_Corner_Rect, 0f, 0f,
                        BubbleTail.Straight, 10f, 0f, TailArrangement.Left_Right, 0, BubbleCorner.RightBottom, 0f,
                        BubbleOutline.Out, CornerStyle.Sharp));
        sheet.attachMessagePanel(root, panel, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        chat.stopPolling();
        Backend.stop();
    }

    private JSONArray othersMessages() throws Exception {
        return post("/messages/" + other.getString("session"), "message=none&dt=d-M-y24&date=none").getJSONArray("list");
    }

    private void waitForOthersMessages(int count) throws InterruptedException {
        waitFor(() -> {
            try {
                return othersMessages().length() == count;
            } catch (Exception e) {
                return false;
            }
        });
    }

    private Cls_RichEditText input() {
        return panel.findViewById(ViewIds.messageInput);
    }

    /** Text typed with bold on reaches the other member as HTML with the bold kept. */
    @Test
    public void richTextIsSentAsHtml() throws Exception {
        input().requestFocus();
        input().append("Agenda: ");
        ((ToggleButton) panel.findViewById(ViewIds.boldButton)).performClick();
        input().append("urgent");
        panel.findViewById(ViewIds.sendButton).performClick();
        waitForOthersMessages(2);
        String sent = othersMessages().getJSONObject(0).getString("tx");
        assertTrue(sent, sent.startsWith("Agenda: <b>urgent</b>"));
        assertEquals("", input().getText().toString());
    }

    /** An emoji picked on the composer's emoji panel goes into the text and out with it. */
    @Test
    public void anEmojiFromTheComposersPanelIsSent() throws Exception {
        input().requestFocus();
        input().append("Great ");
        panel.findViewById(ViewIds.emojiButton).performClick();
        View emojis = sheet.getMessageModule().emojiPopup.getContentView();
        emojis.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        emojis.layout(0, 0, 800, 600);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = emojis.findViewById(com.synetra.R.id.emojiGrid);
        grid.getAdapter().getView(0, null, grid).findViewById(com.synetra.R.id.emojiImage).performClick();
        assertEquals("Great \uD83D\uDE00", input().getText().toString());
        panel.findViewById(ViewIds.sendButton).performClick();
        waitForOthersMessages(2);
        String sent = othersMessages().getJSONObject(0).getString("tx");
        assertTrue(sent, sent.equals("Great &#128512;") || sent.equals("Great \uD83D\uDE00"));
    }

    /** A reply picked on the other member's message goes back to them with the message quoted. */
    @Test
    public void aReplyQuotesTheMessageItAnswers() throws Exception {
        MenuNode theirs = chat.getVisibleMessages().get(0);
        sheet.onReply(theirs);
        input().requestFocus();
        input().append("Yes, at noon");
        assertEquals(View.VISIBLE, panel.findViewById(ViewIds.replyBar).getVisibility());
        panel.findViewById(ViewIds.sendButton).performClick();
        waitForOthersMessages(2);
        JSONObject reply = othersMessages().getJSONObject(0);
        assertEquals("Shall we meet\r-------------------\rYes, at noon", reply.getString("tx"));
        assertEquals(theirs.getHint(), reply.getString("cv"));
        assertEquals(View.GONE, panel.findViewById(ViewIds.replyBar).getVisibility());
    }

    private Object[] hostCall(String name) {
        for (Object[] call : hostCalls) {
            if (call[0].equals(name)) {
                return (Object[]) call[1];
            }
        }
        throw new AssertionError("the host was not asked to " + name);
    }

    /**
     * A GIF picked from the gallery opens in the image panel; sent from there it reaches the other
     * member as an animated image they can fetch from the stand-in.
     */
    @Test
    public void aGifGoesThroughTheImagePanelAndIsUploaded() throws Exception {
        File gif = new File(activity.getFilesDir(), "party.gif");
        byte[] content = "GIF89a-party".getBytes("UTF-8");
        java.nio.file.Files.write(gif.toPath(), content);
        Uri picked = FileProvider.getUriForFile(activity, "com.synetra.gen.provider", gif);
        sheet.getMessageModule().handleActivityResult(activity, 303, Activity.RESULT_OK, new Intent().setData(picked));
        Bundle draft = (Bundle) hostCall("showRecipientScreen")[0];
        ClsImgGifPanelActivity imagePanel = Robolectric.buildActivity(ClsImgGifPanelActivity.class,
                new Intent(activity, ClsImgGifPanelActivity.class).putExtras(draft)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        imagePanel.findViewById(ViewIds.sendButton).performClick();
        assertTrue(imagePanel.isFinishing());
        sheet.getMessageModule().handleActivityResult(activity, 305, shadowOf(imagePanel).getResultCode(),
                shadowOf(imagePanel).getResultIntent());
        waitForOthersMessages(2);
        JSONObject sent = othersMessages().getJSONObject(0);
        assertEquals("Yes", sent.getString("fl"));
        assertEquals("Animage", sent.getString("ft"));
        HttpURLConnection file = (HttpURLConnection) new URL(base + "/messagefile/" + other.getString("session") + "/?ref="
                + sent.getString("id")).openConnection();
        assertEquals(new String(content, "UTF-8"), new String(file.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** A photo the other member sends into the conversation, as their upload queue posts it. */
    private MenuNode receivePhoto(byte[] content) throws Exception {
        File photo = new File(activity.getCacheDir(), "view.png");
        java.nio.file.Files.write(photo.toPath(), content);
        MultipartUploader upload = new MultipartUploader(new URL(base + "/newmessage/" + other.getString("session") + "/?"));
        upload.addFormField("ref", chat.getMessages().get(0).getValue());
        upload.addFormField("conversation", chat.getSelectedConversationId());
        upload.addFormField("text", "Image Attached");
        upload.addFilePart("file", photo);
        upload.finish();
        chat.checkMessages();
        waitFor(() -> chat.getVisibleMessages().size() == 2);
        return chat.getVisibleMessages().get(0);
    }

    /**
     * A picture the other member sends shows as a file message; a tap on it fetches it from the
     * stand-in and hands it to the host to open, and then the picture shows in the message and a tap
     * on it opens it full screen, zoomable.
     */
    @Test
    public void aReceivedPictureIsDownloadedAndOpensFullScreen() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        MenuNode photo = receivePhoto(png.toByteArray());
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) messages.getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        View icon = list.getChildAt(0).findViewById(ViewIds.fileIcon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        waitFor(() -> hostCalls.stream().anyMatch(call -> call[0].equals("retryMessage")));
        assertEquals(photo, hostCall("retryMessage")[0]);
        assertEquals(png.size(), new File(photo.getEntry().getName()).length());
        waitFor(() -> {
            list.layout(0, 0, 800, 1200);
            return list.getChildAt(0).findViewById(ViewIds.fileContainer).getVisibility() == View.VISIBLE;
        });
        LinearLayout files = list.getChildAt(0).findViewById(ViewIds.fileContainer);
        files.getChildAt(0).findViewById(ViewIds.attachmentImage).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClsMsgFullDisplayActivity.class.getName(), opened.getComponent().getClassName());
        ClsMsgFullDisplayActivity viewer = Robolectric.buildActivity(ClsMsgFullDisplayActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, viewer.findViewById(ViewIds.touchImageView).getVisibility());
    }

    /**
     * With nothing but blanks typed, send sends no text: it records instead, and the recorded voice
     * message goes to the other member.
     */
    @Test
    public void blankInputRecordsAVoiceMessageInsteadOfSendingText() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        input().setText("   ");
        panel.findViewById(ViewIds.sendButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, othersMessages().length());
        android.app.Dialog sheetDialog = sheet.getMessageModule().bottomSheetDialog;
        assertTrue(sheetDialog.isShowing());
        // The microphone stand-in records nothing, so the test writes what it would have.
        android.view.ViewGroup recorder = sheetDialog.findViewById(app.resource.ResourceIds.recordContainer);
        java.lang.reflect.Field output = app.recorder2.AudioRecordView.class.getDeclaredField("audioFileName");
        output.setAccessible(true);
        java.nio.file.Files.write(new File((String) output.get(recorder.getChildAt(0))).toPath(), "voice".getBytes("UTF-8"));
        sheetDialog.findViewById(app.resource.ResourceIds.recordStop).performClick();
        waitForOthersMessages(2);
        JSONObject voice = othersMessages().getJSONObject(0);
        assertEquals("Audio", voice.getString("ft"));
        assertEquals("5", voice.getString("fs"));
    }

    private static void tap(View list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Forwarding a message offers the community's people and groups; the message goes on to the group picked. */
    @Test
    public void aForwardedMessageReachesTheGroupPicked() throws Exception {
        MenuNode theirs = chat.getVisibleMessages().get(0);
        String community = theirs.getValue();
        String group = post("/newgroup/" + me.getString("session"), "ref=" + community + "&name=Design").getString("id");
        post("/newgroupmember/" + me.getString("session"), "ref=" + community + "&item=" + group + "&person=" + other.getString("number"));
        chat.selectCommunity(chat.getTopicItems().get(1), true, null, false);
        waitFor(() -> chat.getTopicStates() != null && chat.getTopicStates().size() == 1);
        sheet.onForward(theirs, StreamType.live);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView groups = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(ViewIds.recyclerView);
        View row = null;
        for (int i = 0; i < groups.getChildCount(); i++) {
            row = "Design".equals(((TextView) groups.getChildAt(i)).getText().toString()) ? groups.getChildAt(i) : row;
        }
        tap(groups, row);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(ViewIds.fab).performClick();
        waitForOthersMessages(2);
        JSONObject forwarded = othersMessages().getJSONObject(0);
        assertEquals("Shall we meet", forwarded.getString("tx"));
        assertEquals(group, forwarded.getString("gr"));
        assertTrue(!sheet.isDialogShowing());
    }
}
