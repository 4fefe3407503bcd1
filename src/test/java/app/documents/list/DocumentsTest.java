package app.documents.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.file.UploadQueue;
import app.net.util.MultipartUploader;
import backend.Backend;
import com.synetra.messaging.FileViewController;
import com.sollaRa.filesBase.files.base.ClsAddEditDocActivity;
import com.sollaRa.filesBase.files.base.ClsFilesDetailsActivity;
import com.synetra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The documents of a conversation, shown by a FilesPanel the way FileViewController sets it up,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    private String base;
    private String session;
    private AppCompatActivity host;
    private UploadQueue queue;

    @Before
    public void startBackend() throws Exception {
        // FileProvider keeps the first files folder it saw, and each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Backend.start();
        base = "http://127.0.0.1:" + Backend.current().port();
        session = new JSONObject(post(base + "/newaccount", "type=auto")).getString("session");
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Adds a file to a container through the app's own multipart uploader. */
    private String upload(String container, String name, String filename) throws Exception {
        File file = new File(host.getCacheDir(), filename);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("content of " + filename).getBytes(StandardCharsets.UTF_8));
        }
        MultipartUploader uploader = new MultipartUploader(new URL(base + "/newfile/" + session + "/?"));
        uploader.addFormField("ref", container);
        uploader.addFormField("name", name);
        uploader.addFilePart("file", file);
        return new JSONObject(new String(uploader.finish(), StandardCharsets.UTF_8)).getString("list");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Shows a container's files the way the program joins them: a FileViewController with its panel. */
    private FileViewController openFiles(String container) {
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        FileViewController.FileListener listener = (FileViewController.FileListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FileViewController.FileListener.class}, (proxy, method, args) -> null);
        FileViewController controller = new FileViewController(host, host);
        queue = new UploadQueue(host, "files");
        controller.initView(frame, base, session, listener, 1, container, "conversation", host.getCacheDir().getPath(),
                "title description date image status", queue, false);
        return controller;
    }

    private RecyclerView list() {
        return host.findViewById(R.id.recyclerView);
    }

    @Test
    public void aConversationsFilesAreListed() throws Exception {
        upload("c1", "Plan", "plan.pdf");
        upload("c1", "Notes", "notes.txt");
        upload("c2", "Elsewhere", "other.txt");

        openFiles("c1");
        waitFor(() -> list() != null && list().getChildCount() == 2);

        assertEquals(2, list().getChildCount());
        assertEquals("Notes", ((TextView) list().getChildAt(0).findViewById(R.id.titleText)).getText().toString());
        assertEquals("Plan", ((TextView) list().getChildAt(1).findViewById(R.id.titleText)).getText().toString());
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.itemImage).getVisibility());
    }

    /** Taps the first row, as the user opens a file's details, and starts the screen the tap asks for. */
    private ClsFilesDetailsActivity openFirstDetails() throws Exception {
        waitFor(() -> list() != null && list().getChildCount() > 0);
        Thread.sleep(1000);
        list().getChildAt(0).findViewById(R.id.itemLayout).performClick();
        waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(20, started.requestCode);
        shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ClsFilesDetailsActivity.class, started.intent).setup().get();
    }

    /** Long-presses the row of a details screen and picks an entry of its menu. */
    private static void pickFromMenu(ClsFilesDetailsActivity details, String title) {
        View row = details.findViewById(R.id.scrollView);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View menu = shadowOf(details.getApplication()).getLatestPopupWindow().getContentView();
        List<View> found = new ArrayList<>();
        menu.findViewsWithText((ArrayList<View>) found, title, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    @Test
    public void aFileIsDeletedFromItsDetails() throws Exception {
        upload("c1", "Plan", "plan.pdf");
        String notes = upload("c1", "Notes", "notes.txt");
        FileViewController controller = openFiles("c1");
        ClsFilesDetailsActivity details = openFirstDetails();
        assertEquals("Notes", ((TextView) details.findViewById(R.id.title)).getText().toString());

        pickFromMenu(details, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);

        Intent result = shadowOf(details).getResultIntent();
        assertEquals(notes, result.getStringExtra("com.sollaRa.filesBase.files.base.EXTRA_FILE_ID"));
        controller.handleActivityResult(host, 20, shadowOf(details).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list().getChildCount());
        assertEquals(1, new JSONObject(serverList("c1")).getJSONArray("list").length());
    }

    @Test
    public void aFileIsDownloadedAndOpened() throws Exception {
        upload("c1", "Plan", "plan.pdf");
        openFiles("c1");
        ClsFilesDetailsActivity details = openFirstDetails();

        details.findViewById(R.id.typeIcon).performClick();
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);

        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("com.synetra.gen.provider", opened.getData().getAuthority());
        File saved = new File(new File(details.getFilesDir(), "TempMedia"), "plan.pdf");
        assertEquals("content of plan.pdf", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFileChosenFromStorageIsAddedAndUploaded() throws Exception {
        openFiles("c1");
        UploadQueue.setActive(1);
        queue.init(host, null, "files", "", base, session);
        waitFor(() -> host.findViewById(R.id.addButton) != null);
        host.findViewById(R.id.addButton).performClick();
        ShadowActivity.IntentForResult add = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(343, add.requestCode);
        ClsAddEditDocActivity screen = Robolectric.buildActivity(ClsAddEditDocActivity.class, add.intent).setup().get();

        Thread.sleep(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFiles).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        File file = new File(screen.getFilesDir(), "budget.xlsx");
        Files.write(file.toPath(), "figures".getBytes(StandardCharsets.UTF_8));
        Uri uri = FileProvider.getUriForFile(screen, "com.synetra.gen.provider", file);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("budget.xlsx", ((TextView) screen.findViewById(R.id.fileName)).getText().toString());
        ((EditText) screen.findViewById(R.id.nameInput)).setText("Budget");
        shadowOf(screen).clickMenuItem(R.id.doneAction);

        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("com.sollaRa.filesBase.files.base.EXTRA_ITEM_ADDED", false));
        waitFor(() -> serverList("c1").contains("Budget"));
        String id = new JSONObject(serverList("c1")).getJSONArray("list").getJSONObject(0).getString("id");
        assertEquals("figures", post(base + "/viewfile/" + session, "ref=" + id));
    }

    @Test
    public void aFilesDetailsAreEditedOnTheServer() throws Exception {
        upload("c1", "Plan", "plan.pdf");
        openFiles("c1");
        UploadQueue.setActive(1);
        queue.init(host, null, "files", "", base, session);
        ClsFilesDetailsActivity details = openFirstDetails();

        details.findViewById(R.id.title).performClick();
        EditText name = details.findViewById(R.id.nameInput);
        assertEquals("Plan", name.getText().toString());
        name.setText("Plan v2");
        ((EditText) details.findViewById(R.id.descriptionInput)).setText("second draft");
        details.findViewById(R.id.submitButton).performClick();

        assertEquals("Plan v2", ((TextView) details.findViewById(R.id.title)).getText().toString());
        waitFor(() -> serverList("c1").contains("Plan v2"));
        JSONObject stored = new JSONObject(serverList("c1")).getJSONArray("list").getJSONObject(0);
        assertEquals("Plan v2", stored.getString("name"));
        assertEquals("second draft", stored.getString("description"));
    }

    @Test
    public void anEditSentWhileTheServerIsUnreachableIsRetried() throws Exception {
        upload("c1", "Plan", "plan.pdf");
        openFiles("c1");
        UploadQueue.setActive(1);
        queue.init(host, null, "files", "", "http://127.0.0.1:1", session);
        ClsFilesDetailsActivity details = openFirstDetails();

        details.findViewById(R.id.title).performClick();
        ((EditText) details.findViewById(R.id.nameInput)).setText("Plan v3");
        details.findViewById(R.id.submitButton).performClick();
        waitFor(() -> queue.getQueue(false).size() == 1 && queue.getQueue(false).get(0).getAttempts() > 0);
        assertFalse(serverList("c1").contains("Plan v3"));

        queue.setServerUrl(base);
        waitFor(() -> serverList("c1").contains("Plan v3"));
        assertTrue(serverList("c1").contains("Plan v3"));
        waitFor(() -> queue.getQueue(false).isEmpty());
        assertTrue(queue.getQueue(false).isEmpty());
    }

    private String serverList(String container) {
        try {
            return post(base + "/files/" + session, "ref=" + container);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aFileIsCompleted() throws Exception {
        upload("c1", "Plan", "plan.pdf");
        upload("c1", "Notes", "notes.txt");
        FileViewController controller = openFiles("c1");
        ClsFilesDetailsActivity details = openFirstDetails();

        pickFromMenu(details, "Complete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);

        Intent result = shadowOf(details).getResultIntent();
        assertTrue(result.getBooleanExtra("com.sollaRa.filesBase.files.base.EXTRA_ARCHIVED", false));
        assertEquals("Complete", result.getStringExtra("com.sollaRa.filesBase.files.base.EXTRA_FILE_STATUS"));
        controller.handleActivityResult(host, 20, shadowOf(details).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list().getChildCount());
        assertTrue(serverList("c1").contains("\"datastatus\":\"Complete\""));
    }

    @Test
    public void whatTheServerNoLongerHasIsReported() throws Exception {
        String plan = upload("c1", "Plan", "plan.pdf");
        openFiles("c1");
        ClsFilesDetailsActivity details = openFirstDetails();
        post(base + "/deletefile/" + session, "ref=c1&item=" + plan);

        details.findViewById(R.id.typeIcon).performClick();
        waitFor(() -> "Error in saving document".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Error in saving document", ShadowToast.getTextOfLatestToast());

        pickFromMenu(details, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Delete failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Delete failed", ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());
    }
}
