package com.synetra.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.roseslibrary.library.AppUtils;
import com.synetra.R;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The online archive, one day at a time, as its host shows it: yesterday first, then the days before. */
@RunWith(RobolectricTestRunner.class)
public class OnlineArchiveTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("dd MMM yyyy").format(day.getTime());
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void theArchiveOpensOnYesterdayAndStepsBack() throws Exception {
        String base = "http://127.0.0.1:" + Backend.start().port();
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/newaccount").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("type=auto".getBytes("UTF-8"));
        }
        JSONObject me = new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        frame.setId(View.generateViewId());
        host.setContentView(frame);
        AppUtils.userId = me.getString("number");
        AppUtils.sessionToken = me.getString("session");
        AppUtils.deviceToken = me.getString("session");
        AppUtils.userDirPath = host.getFilesDir().getPath();
        AppUtils.baseUrl = base;
        FileUtil.requestCount = 1;
        OnlineArchiveFragment archive = new OnlineArchiveFragment();
        archive.setArchiveFilter(me.getString("number"));
        archive.setListener((OnlineArchiveFragment.OnlineArchiveListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnlineArchiveFragment.OnlineArchiveListener.class}, (proxy, method, args) -> null));
        host.getSupportFragmentManager().beginTransaction().add(frame.getId(), archive).commitNow();
        TextView date = host.findViewById(R.id.dateTxtView);
        assertEquals(day(1), date.getText().toString());
        waitFor(() -> host.findViewById(R.id.nodataparent).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, host.findViewById(R.id.right_arrow).getVisibility());

        host.findViewById(R.id.left_arrow).performClick();
        assertEquals(day(2), date.getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.right_arrow).getVisibility());
    }
}
