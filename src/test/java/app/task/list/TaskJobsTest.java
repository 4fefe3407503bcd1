package app.task.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    private String base;
    private AppCompatActivity host;
    private FrameLayout frame;
    private TaskListController controller;

    static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Before
    public void openTasks() throws Exception {
        base = "http://127.0.0.1:" + Backend.start().port();
        post(base + "/task", "ref=conv1&group=none&text=Buy+milk&verify=1");
        post(base + "/task", "ref=conv1&group=none&text=Call+back&verify=2");
        post(base + "/task", "ref=conv2&group=none&text=Elsewhere&verify=3");
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        frame = new FrameLayout(host);
        host.setContentView(frame);
        // As TaskActionHandler.init opens the tasks of a conversation.
        controller = new TaskListController(host, host, null, "conv1", base, frame, 1, null);
        controller.setCurrentFilter("live", "", "");
        controller.initTasks(new ArrayList<>(Arrays.asList("edit", "delete", "approve", "draft", "complete")),
                false, false, -1, null, true, false, true, "none", "conv1", "none", "member", true);
        controller.sendTaskUpdate("conv1", false);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void listsTheTasksOfTheConversation() throws Exception {
        waitFor(() -> shows(frame, "Buy milk") && shows(frame, "Call back"));
        assertEquals(2, controller.presenter.items.size());
    }
}
