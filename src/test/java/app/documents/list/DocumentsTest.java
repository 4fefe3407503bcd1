package app.documents.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.file.UploadQueue;
import app.net.util.MultipartUploader;
import backend.Backend;
import com.synetra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The documents of a conversation, shown by a FilesPanel the way FileViewController sets it up,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    private String base;
    private String session;
    private AppCompatActivity host;
    private final List<String> callbacks = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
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
        MultipartUploader uploader = new MultipartUploader(new URL(base + "/document/" + session + "/?"));
        uploader.addFormField("ref", container);
        uploader.addFormField("name", name);
        uploader.addFilePart("file", file);
        return new JSONObject(new String(uploader.finish(), StandardCharsets.UTF_8)).getString("list");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Builds the panel as FileViewController.initView does, for the given container. */
    private FilesPanel openPanel(String container) {
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        FilesPanel.Callback callback = (FilesPanel.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FilesPanel.Callback.class}, (proxy, method, args) -> {
                    callbacks.add(method.getName());
                    return null;
                });
        FilesPanel panel = new FilesPanel(host, host, callback, session, base, frame, 1, host.getCacheDir().getPath(),
                null, "title description date image status", new UploadQueue(host, "files"));
        panel.setConfig("none", "live", "", "");
        panel.start(new ArrayList<>(Arrays.asList("edit", "delete", "approve", "draft", "complete", "save")),
                false, false, -1, null, true, false, true, container, "conversation", "member", true);
        panel.submitQuery(container, false);
        return panel;
    }

    private RecyclerView list() {
        return host.findViewById(R.id.recyclerView);
    }

    @Test
    public void aConversationsFilesAreListed() throws Exception {
        upload("c1", "Plan", "plan.pdf");
        upload("c1", "Notes", "notes.txt");
        upload("c2", "Elsewhere", "other.txt");

        openPanel("c1");
        waitFor(() -> list() != null && list().getChildCount() == 2);

        assertEquals(2, list().getChildCount());
        assertEquals("Notes", ((TextView) list().getChildAt(0).findViewById(R.id.titleText)).getText().toString());
        assertEquals("Plan", ((TextView) list().getChildAt(1).findViewById(R.id.titleText)).getText().toString());
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.itemImage).getVisibility());
    }
}
