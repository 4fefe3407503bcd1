package com.synetra.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.file.UploadQueue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The case session of a conversation (conv1) in its host's frame, and a case made from a message's text. */
@RunWith(RobolectricTestRunner.class)
public class CaseSessionTest {

    private String base;
    private FrameLayout frame;

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean shows(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void aMessagesTextBecomesACaseButBlankTextDoesNot() throws Exception {
        base = "http://127.0.0.1:" + Backend.start().port();
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/case").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("ref=conv1&name=Leak&description=Roof+leak&scheduled=2026-12-20&verify=1".getBytes("UTF-8"));
        }
        connection.getInputStream().readAllBytes();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        frame = new FrameLayout(host);
        host.setContentView(frame);
        UploadQueue queue = new UploadQueue(host, "cases");
        UploadQueue.setActive(1);
        queue.init(host, null, "cases", "conv1", base, "key");
        waitFor(() -> queue.getItems() != null);
        CaseSessionController cases = new CaseSessionController(host, host);
        cases.startSession(frame, base, "conv1", null, 1, "Cases", "conv1", queue, false, false, "cases");
        waitFor(() -> shows(frame, "Leak"));

        cases.createCase("conv1", "   ");
        assertEquals("Unable to add as Case", ShadowToast.getTextOfLatestToast());
        cases.createCase("conv1", "The gate is broken");
        waitFor(() -> shows(frame, "The gate is broken"));
    }
}
