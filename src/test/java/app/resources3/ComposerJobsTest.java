package app.resources3;

import static app.task.list.TaskJobsTest.row;
import static app.task.list.TaskJobsTest.touch;
import static launch.AppStart.find;
import static launch.AppStart.idle;
import static launch.AppStart.post;
import static launch.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import app.net.util.MultipartUploader;
import backend.AccountRoutes;
import backend.Backend;
import launch.AppStart;

import com.quaravel.dialoguelib.MessageModule.ClsImgGifPanelActivity;
import com.quaravel.dialoguelib.MessageModule.fileViewing.ClsMsgFullDisplayActivity;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.synetra.home.login.ClsLoginActivity;
import com.synetra.home.ui.ChatFragment;
import com.synetra.home.ui.ClsHomeScreenActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

/**
 * The composer's jobs as the program joins them: the start, Ada's sign-in, home's Chat and the composer
 * that it attaches under the conversation Plans, which Bob, in her community Team (and its group Design),
 * started with her. Bob's side is the stand-in's own routes.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposerJobsTest {

    private JSONObject bob;
    private String community, conversation, group;
    private ClsHomeScreenActivity home;
    private View feed;

    @Before
    public void openPlansInHomesChat() throws Exception {
        Backend.start();
        String ada = AppStart.session("ada@example.org", "Ada", "secret1");
        bob = post("/newaccount", "type=auto");
        community = post("/newcommunity/" + ada, "name=Team&category=Work").getString("id");
        String ticket = post("/newmember/" + ada, "ref=" + community + "&person=" + bob.getString("number")).getString("datastatus");
        post("/acceptinvitation/" + bob.getString("session"), "ref=" + ticket);
        group = post("/newgroup/" + ada, "ref=" + community + "&name=Design").getString("id");
        post("/newgroupmember/" + ada, "ref=" + community + "&item=" + group + "&person=" + bob.getString("number"));
        conversation = post("/newmessage/" + bob.getString("session"), "ref=" + community + "&conversation=new&name=Plans&person="
                + AccountRoutes.account("ada@example.org").number + "&group=none&everyone=no&text=Shall+we+meet").getString("conversation");
        home = AppStart.signIn((ClsLoginActivity) AppStart.start(), "ada@example.org", "secret1");
        // Team picked loads its people and groups and offers them on the share sheet; its back button closes it.
        feed = AppStart.chat(home, "Team", "Plans");
        waitFor(() -> find(feed, "Shall we meet") != null);
    }

    @After
    public void close() {
        // Back from Chat, as the user leaves it: the feed's polling stops with it.
        home.onBackPressed();
        Backend.stop();
    }

    private EditText input() {
        return feed.findViewById(ViewIds.messageInput);
    }

    /** The messages Bob has on the stand-in, newest first, once there are this many. */
    private JSONArray bobsMessages(int count) throws Exception {
        JSONArray[] list = new JSONArray[1];
        waitFor(() -> {
            try {
                list[0] = post("/messages/" + bob.getString("session"), "message=none&dt=d-M-y24&date=none").getJSONArray("list");
                return list[0].length() == count;
            } catch (Exception e) {
                return false;
            }
        });
        return list[0];
    }

    /** The shown view with this id under root, or null. */
    private static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Text typed with bold on reaches the other member as HTML with the bold kept. */
    @Test
    public void richTextIsSentAsHtml() throws Exception {
        input().requestFocus();
        input().append("Agenda: ");
        feed.findViewById(ViewIds.boldButton).performClick();
        input().append("urgent");
        feed.findViewById(ViewIds.sendButton).performClick();
        String sent = bobsMessages(2).getJSONObject(0).getString("tx");
        assertTrue(sent, sent.startsWith("Agenda: <b>urgent</b>"));
        assertEquals("", input().getText().toString());
    }

    /** An emoji picked on the composer's emoji panel goes into the text and out with it. */
    @Test
    public void anEmojiFromTheComposersPanelIsSent() throws Exception {
        input().requestFocus();
        input().append("Great ");
        feed.findViewById(ViewIds.emojiButton).performClick();
        idle();
        // The panel takes the keyboard's height, which the device reports; here it is laid out as the screen would.
        View emojis = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        emojis.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        emojis.layout(0, 0, 800, 600);
        GridView grid = emojis.findViewById(com.synetra.R.id.emojiGrid);
        grid.getChildAt(0).findViewById(com.synetra.R.id.emojiImage).performClick();
        assertEquals("Great \uD83D\uDE00", input().getText().toString());
        feed.findViewById(ViewIds.sendButton).performClick();
        String sent = bobsMessages(2).getJSONObject(0).getString("tx");
        assertTrue(sent, sent.equals("Great &#128512;") || sent.equals("Great \uD83D\uDE00"));
    }

    /** A reply picked on home's toolbar for Bob's message goes back to him with the message quoted. */
    @Test
    public void aReplyQuotesTheMessageItAnswers() throws Exception {
        touch(row(feed, "Shall we meet"), true);
        assertTrue(AppStart.pick(home, "Reply"));
        input().requestFocus();
        input().append("Yes, at noon");
        assertEquals(View.VISIBLE, feed.findViewById(ViewIds.replyBar).getVisibility());
        feed.findViewById(ViewIds.sendButton).performClick();
        JSONObject reply = bobsMessages(2).getJSONObject(0);
        assertEquals("Shall we meet\r-------------------\rYes, at noon", reply.getString("tx"));
        assertEquals(conversation, reply.getString("cv"));
        assertEquals(View.GONE, feed.findViewById(ViewIds.replyBar).getVisibility());
    }

    /**
     * A GIF picked on the gallery that the composer's attach menu opens comes back to home, which opens
     * it in the image panel; sent from there it reaches Bob as an animated image he can fetch.
     */
    @Test
    public void aGifGoesThroughTheImagePanelAndIsUploaded() throws Exception {
        File gif = new File(home.getFilesDir(), "party.gif");
        Files.write(gif.toPath(), "GIF89a-party".getBytes(StandardCharsets.UTF_8));
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // what home started before
        }
        feed.findViewById(ViewIds.attachButton).performClick();
        idle();
        // The attach menu's entries answer from a second after the composer was built (its debounce).
        Thread.sleep(1000);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(ViewIds.pickImages).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK + " image/*", gallery.intent.getAction() + " " + gallery.intent.getType());
        // The device's gallery, no part of the app, answers with the content address of the picture tapped.
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(home, "com.synetra.gen.provider", gif)));
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        ClsImgGifPanelActivity imagePanel = Robolectric.buildActivity(ClsImgGifPanelActivity.class, started.intent).setup().get();
        idle();
        imagePanel.findViewById(ViewIds.sendButton).performClick();
        assertTrue(imagePanel.isFinishing());
        shadowOf(home).receiveResult(started.intent, shadowOf(imagePanel).getResultCode(), shadowOf(imagePanel).getResultIntent());
        JSONObject sent = bobsMessages(2).getJSONObject(0);
        assertEquals("Yes", sent.getString("fl"));
        assertEquals("Animage", sent.getString("ft"));
        HttpURLConnection file = (HttpURLConnection) new URL(AppStart.base() + "/messagefile/" + bob.getString("session")
                + "/?ref=" + sent.getString("id")).openConnection();
        assertEquals("GIF89a-party", new String(file.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * A picture Bob sends shows as a file message; a tap on it fetches it from the stand-in and home
     * opens it full screen, zoomable; the picture then shows in the message, and a tap opens it again.
     */
    @Test
    public void aReceivedPictureIsDownloadedAndOpensFullScreen() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File photo = new File(home.getCacheDir(), "view.png");
        Files.write(photo.toPath(), png.toByteArray());
        // Bob's app posts it as its upload queue does.
        MultipartUploader upload = new MultipartUploader(new URL(AppStart.base() + "/newmessage/" + bob.getString("session") + "/?"));
        upload.addFormField("ref", community);
        upload.addFormField("conversation", conversation);
        upload.addFormField("text", "Image Attached");
        upload.addFilePart("file", photo);
        upload.finish();
        waitFor(() -> shown(feed, ViewIds.fileIcon) != null);
        shown(feed, ViewIds.fileIcon).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(png.size(), new File(((FileEntry) opened.getSerializableExtra("clsSelFilesData")).getName()).length());
        ClsMsgFullDisplayActivity viewer = Robolectric.buildActivity(ClsMsgFullDisplayActivity.class, opened).setup().get();
        idle();
        assertEquals(View.VISIBLE, viewer.findViewById(ViewIds.touchImageView).getVisibility());
        idle();
        waitFor(() -> shown(feed, ViewIds.attachmentImage) != null);
        shown(feed, ViewIds.attachmentImage).performClick();
        assertEquals(ClsMsgFullDisplayActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With nothing but blanks typed, send sends no text: it records instead, and the recorded voice
     * message goes to Bob.
     */
    @Test
    public void blankInputRecordsAVoiceMessageInsteadOfSendingText() throws Exception {
        input().setText("   ");
        feed.findViewById(ViewIds.sendButton).performClick();
        idle();
        assertEquals(1, bobsMessages(1).length());
        Dialog recording = ShadowDialog.getLatestDialog();
        assertTrue(recording.isShowing());
        // The device's microphone records nothing here, so the test writes what it would have.
        ViewGroup recorder = recording.findViewById(app.resource.ResourceIds.recordContainer);
        java.lang.reflect.Field output = app.recorder2.AudioRecordView.class.getDeclaredField("audioFileName");
        output.setAccessible(true);
        Files.write(new File((String) output.get(recorder.getChildAt(0))).toPath(), "voice".getBytes(StandardCharsets.UTF_8));
        recording.findViewById(app.resource.ResourceIds.recordStop).performClick();
        JSONObject voice = bobsMessages(2).getJSONObject(0);
        assertEquals("Audio", voice.getString("ft"));
        assertEquals("5", voice.getString("fs"));
    }

    /** Forward on home's toolbar offers Team's people and groups; Bob's message goes on to the group picked. */
    @Test
    public void aForwardedMessageReachesTheGroupPicked() throws Exception {
        touch(row(feed, "Shall we meet"), true);
        assertTrue(AppStart.pick(home, "Forward"));
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        touch(row(sheet.findViewById(ViewIds.recyclerView), "Design"), false);
        sheet.findViewById(ViewIds.fab).performClick();
        JSONObject forwarded = bobsMessages(2).getJSONObject(0);
        assertEquals("Shall we meet", forwarded.getString("tx"));
        assertEquals(group, forwarded.getString("gr"));
        assertTrue(!sheet.isShowing());
    }

    /**
     * Bob's message forwarded as a draft (the message list's draft action) to Team, picked on the
     * community sheet: Team opens and its recipient screen takes the draft.
     */
    @Test
    public void aDraftForwardedToACommunityOpensItsRecipientScreen() throws Exception {
        ShareSheetController panel = ((ChatFragment) home.getSupportFragmentManager()
                .findFragmentByTag(app.profile.images.ImageUtils.chatFragmentTag)).getMessagePanel();
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // what home started before
        }
        panel.onForwardFile(panel.getDataSource().getVisibleMessages().get(0));
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        touch(row(sheet.findViewById(ViewIds.recyclerView), "Team"), false);
        sheet.findViewById(ViewIds.fab).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        assertEquals(ClsImgGifPanelActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
