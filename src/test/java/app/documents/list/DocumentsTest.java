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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.net.util.MultipartUploader;
import backend.AccountRoutes;
import backend.Backend;
import com.sollaRa.filesBase.files.base.ClsAddEditDocActivity;
import com.sollaRa.filesBase.files.base.ClsFilesDetailsActivity;
import com.synetra.R;
import com.synetra.home.login.ClsLoginActivity;
import com.synetra.home.ui.ClsHomeScreenActivity;
import launch.AppStart;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import org.robolectric.shadows.ShadowToast;

/** The member's files, from home's Files after the program's start and sign-in, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    private String session;
    private String number;
    private ClsHomeScreenActivity home;

    @Before
    public void startBackend() throws Exception {
        // FileProvider keeps the first files folder it saw, and each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Backend.start();
        session = AppStart.session("ann@example.org", "Ann", "secret1");
        number = AccountRoutes.account("ann@example.org").number;
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    /** Adds a file to a container as another app of the member does, through the app's own multipart uploader. */
    private String upload(String container, String name, String filename) throws Exception {
        return upload(container, name, filename, "content of " + filename);
    }

    private String upload(String container, String name, String filename, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), filename);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        MultipartUploader uploader = new MultipartUploader(new URL(AppStart.base() + "/newfile/" + session + "/?"));
        uploader.addFormField("ref", container);
        uploader.addFormField("name", name);
        uploader.addFilePart("file", file);
        return new JSONObject(new String(uploader.finish(), StandardCharsets.UTF_8)).getString("list");
    }

    /** Signs in from the start and opens home's Files. */
    private void openFiles() throws Exception {
        home = AppStart.signIn((ClsLoginActivity) AppStart.start(), "ann@example.org", "secret1");
        AppStart.part(home, "Files");
    }

    private RecyclerView list() {
        return home.findViewById(R.id.recyclerView);
    }

    private String serverList(String container) {
        try {
            return AppStart.post("/files/" + session, "ref=" + container).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen that the host started for a result on a tap, with its request. */
    public static ShadowActivity.IntentForResult tapped(Activity host, View view) throws Exception {
        while (shadowOf(host).getNextStartedActivityForResult() != null || shadowOf(host).getNextStartedActivity() != null) {
            // what the host started before
        }
        view.performClick();
        AppStart.waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        shadowOf(host).getNextStartedActivity();
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /** Taps the first row, as the user opens a file's details, and starts the screen the tap asks for. */
    private ClsFilesDetailsActivity openFirstDetails(ShadowActivity.IntentForResult[] started) throws Exception {
        AppStart.waitFor(() -> list() != null && list().getChildCount() > 0);
        Thread.sleep(1000);
        started[0] = tapped(home, list().getChildAt(0).findViewById(R.id.itemLayout));
        assertEquals(20, started[0].requestCode);
        return Robolectric.buildActivity(ClsFilesDetailsActivity.class, started[0].intent).setup().get();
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
    public void theMembersFilesAreListed() throws Exception {
        upload(number, "Plan", "plan.pdf");
        upload(number, "Notes", "notes.txt");
        upload("c2", "Elsewhere", "other.txt");

        openFiles();
        AppStart.waitFor(() -> list() != null && list().getChildCount() == 2);

        assertEquals("Notes", ((TextView) list().getChildAt(0).findViewById(R.id.titleText)).getText().toString());
        assertEquals("Plan", ((TextView) list().getChildAt(1).findViewById(R.id.titleText)).getText().toString());
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.itemImage).getVisibility());
    }

    @Test
    public void aFileIsDeletedFromItsDetails() throws Exception {
        upload(number, "Plan", "plan.pdf");
        String notes = upload(number, "Notes", "notes.txt");
        openFiles();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ClsFilesDetailsActivity details = openFirstDetails(started);
        assertEquals("Notes", ((TextView) details.findViewById(R.id.title)).getText().toString());

        pickFromMenu(details, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor(details::isFinishing);

        Intent result = shadowOf(details).getResultIntent();
        assertEquals(notes, result.getStringExtra("com.sollaRa.filesBase.files.base.EXTRA_FILE_ID"));
        shadowOf(home).receiveResult(started[0].intent, shadowOf(details).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list().getChildCount());
        assertEquals(1, new JSONObject(serverList(number)).getJSONArray("list").length());
    }

    @Test
    public void aFileIsDownloadedAndOpened() throws Exception {
        upload(number, "Plan", "plan.pdf");
        openFiles();
        ClsFilesDetailsActivity details = openFirstDetails(new ShadowActivity.IntentForResult[1]);

        details.findViewById(R.id.typeIcon).performClick();
        AppStart.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);

        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("com.synetra.gen.provider", opened.getData().getAuthority());
        File saved = new File(new File(details.getFilesDir(), "TempMedia"), "plan.pdf");
        assertEquals("content of plan.pdf", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    /** An empty file downloads with its progress at 0 of a size 0, and still opens. */
    @Test
    public void anEmptyFileIsOpened() throws Exception {
        upload(number, "Blank", "blank.pdf", "");
        openFiles();
        ClsFilesDetailsActivity details = openFirstDetails(new ShadowActivity.IntentForResult[1]);

        details.findViewById(R.id.typeIcon).performClick();
        AppStart.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(details).getNextStartedActivity().getAction());
    }

    /** Opened again, a file is saved as a numbered copy that keeps its type, also with a dot in its name. */
    @Test
    public void aFileOpenedAgainKeepsItsTypeInTheNumberedCopy() throws Exception {
        upload(number, "Plan", "plan.v2.pdf");
        openFiles();
        ClsFilesDetailsActivity details = openFirstDetails(new ShadowActivity.IntentForResult[1]);
        for (int open = 0; open < 2; open++) {
            details.findViewById(R.id.typeIcon).performClick();
            AppStart.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
            shadowOf(details).getNextStartedActivity();
        }
        assertTrue(new File(new File(details.getFilesDir(), "TempMedia"), "plan.v2_1.pdf").exists());
    }

    /** A file chosen from storage on the add screen reaches the stand-in, and home's list once the screen closes. */
    @Test
    public void aFileChosenFromStorageIsAddedAndUploaded() throws Exception {
        upload(number, "Plan", "plan.pdf");
        openFiles();
        AppStart.waitFor(() -> list() != null && list().getChildCount() == 1);
        Thread.sleep(1000);
        ShadowActivity.IntentForResult add = tapped(home, home.findViewById(R.id.addButton));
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
        AppStart.waitFor(() -> serverList(number).contains("Budget"));
        JSONObject stored = new JSONObject(serverList(number)).getJSONArray("list").getJSONObject(0);
        assertEquals("figures", new String(readFile(stored.getString("id")), StandardCharsets.UTF_8));
        // The upload's answer lands while the add screen is still open, as when the user comes back later.
        AppStart.idle();
        shadowOf(home).receiveResult(add.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppStart.waitFor(() -> list().getChildCount() == 2);
        assertEquals("Budget", ((TextView) list().getChildAt(0).findViewById(R.id.titleText)).getText().toString());
    }

    /** The stored content of a file, as the stand-in serves it. */
    private byte[] readFile(String id) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new URL(AppStart.base() + "/viewfile/" + session).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("ref=" + id).getBytes(StandardCharsets.UTF_8));
        return connection.getInputStream().readAllBytes();
    }

    @Test
    public void aFilesDetailsAreEditedOnTheServer() throws Exception {
        upload(number, "Plan", "plan.pdf");
        openFiles();
        ClsFilesDetailsActivity details = openFirstDetails(new ShadowActivity.IntentForResult[1]);

        details.findViewById(R.id.title).performClick();
        EditText name = details.findViewById(R.id.nameInput);
        assertEquals("Plan", name.getText().toString());
        name.setText("Plan v2");
        ((EditText) details.findViewById(R.id.descriptionInput)).setText("second draft");
        details.findViewById(R.id.submitButton).performClick();

        assertEquals("Plan v2", ((TextView) details.findViewById(R.id.title)).getText().toString());
        AppStart.waitFor(() -> serverList(number).contains("Plan v2"));
        JSONObject stored = new JSONObject(serverList(number)).getJSONArray("list").getJSONObject(0);
        assertEquals("Plan v2", stored.getString("name"));
        assertEquals("second draft", stored.getString("description"));
    }

    /** An edit sent while the stand-in is down waits in the queue, and lands once it is back, checked at /verify first. */
    @Test
    public void anEditSentWhileTheServerIsUnreachableIsRetried() throws Exception {
        upload(number, "Plan", "plan.pdf");
        openFiles();
        ClsFilesDetailsActivity details = openFirstDetails(new ShadowActivity.IntentForResult[1]);
        Backend.current().down();
        details.findViewById(R.id.title).performClick();
        ((EditText) details.findViewById(R.id.nameInput)).setText("Plan v3");
        details.findViewById(R.id.submitButton).performClick();
        app.file.UploadQueue queue = PresenterHolder.getInstance().getPresenter().getSource();
        AppStart.waitFor(() -> queue.getQueue(false).size() == 1 && queue.getQueue(false).get(0).getAttempts() > 0);
        AppStart.idle();

        Backend.current().up();
        AppStart.waitFor(() -> queue.getQueue(false).isEmpty());
        assertTrue(serverList(number).contains("Plan v3"));
    }

    @Test
    public void whatTheServerNoLongerHasIsReported() throws Exception {
        String plan = upload(number, "Plan", "plan.pdf");
        openFiles();
        ClsFilesDetailsActivity details = openFirstDetails(new ShadowActivity.IntentForResult[1]);
        AppStart.post("/deletefile/" + session, "ref=" + number + "&item=" + plan);

        details.findViewById(R.id.typeIcon).performClick();
        AppStart.waitFor(() -> "Error in saving document".equals(ShadowToast.getTextOfLatestToast()));

        pickFromMenu(details, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor(() -> "Delete failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(details.isFinishing());
    }
}
