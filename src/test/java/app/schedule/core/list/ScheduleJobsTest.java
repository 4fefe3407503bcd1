package app.schedule.core.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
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

import api.request.BackendSetting;
import app.file.UploadQueue;
import backend.Backend;
import com.pelvitec.schedule.scheduleDetails.view.ClsSchDetailsActivity;
import com.pelvitec.schedule.scheduleList.library.ClsSchAddEditActivity;
import com.synetra.R;

/** The schedule's jobs, from the list its host opens to the stand-in's answers. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    private AppCompatActivity host;
    private FrameLayout container;
    private UploadQueue queue;
    private String base;

    @Before
    public void start() throws Exception {
        base = "http://127.0.0.1:" + Backend.start().port();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        container = new FrameLayout(host);
        host.setContentView(container);
        queue = new UploadQueue(host, "schedule");
        queue.init(host, null, "schedule", "user1", base, "user1");
        UploadQueue.setActive(1);
        waitFor(() -> queue.getQueueStore() != null);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /** Opens the schedule in the container as its host does. */
    private void open() {
        ScheduleView schedule = new ScheduleView(host, host, null, "user1", base, container, 1, "member", null, "g1", queue, false);
        schedule.openSchedule(new ArrayList<>(Arrays.asList("edit", "delete", "complete", "cancel", "copy")),
                false, false, -1, null, true, "ref1", "g1", "member", true);
        schedule.showScheduleView(false);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Today's first entry on the stand-in, as it answers the month's list, or null. */
    private JSONObject firstEntry() {
        try {
            LocalDate day = LocalDate.now();
            String my = String.format("%02d%02d", day.getMonthValue(), day.getYear() % 100);
            JSONArray list = new JSONObject(post("/schedule/user1", "my=" + my + "&group=g1&status=all")).getJSONArray("list");
            return list.length() == 0 ? null : list.getJSONObject(0);
        } catch (Exception e) {
            return null;
        }
    }

    private void addOnStandIn(String name) throws Exception {
        post("/activity/user1", "ref=ref1&type=member&item=none&group=g1&date=" + LocalDate.now() + "&time=9:5&name=" + name
                + "&description=Daily&duration=0:15&verify=1");
    }

    private static List<String> texts(View view, int id, List<String> into) {
        if (view.getId() == id && view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), id, into);
        }
        return into;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = findText(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** Types into a field of the add screen and submits it; gives the toast that answers. */
    private static String submit(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
        shadowOf(screen).clickMenuItem(R.id.actionSubmit);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lists today's entry and opens its details from its row. */
    private ClsSchDetailsActivity openDetails() throws Exception {
        addOnStandIn("Standup");
        open();
        waitFor(() -> !texts(container, R.id.scheduleEntry, new ArrayList<>()).isEmpty());
        Thread.sleep(1000);
        ((View) findText(container, "09:05: Standup (00:15)").getParent()).performClick();
        waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ClsSchDetailsActivity.class, intent).setup().get();
    }

    /** Picks an action from the details' menu. */
    private static void choose(ClsSchDetailsActivity details, String action) throws Exception {
        Thread.sleep(1000);
        shadowOf(details).clickMenuItem(R.id.menuAdd);
        shadowOf(Looper.getMainLooper()).idle();
        View item = findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), action);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    /** Answers the action's question with yes and waits for the details to close with their result. */
    private static Intent confirm(ClsSchDetailsActivity details) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        return shadowOf(details).getResultIntent();
    }

    @Test
    public void listsEntriesByDay() throws Exception {
        addOnStandIn("Standup");
        open();
        waitFor(() -> !texts(container, R.id.scheduleEntry, new ArrayList<>()).isEmpty());
        assertEquals(Arrays.asList("09:05: Standup (00:15)"), texts(container, R.id.scheduleEntry, new ArrayList<>()));
        List<String> days = texts(container, R.id.day, new ArrayList<>());
        assertTrue(days.toString(), days.get(0).endsWith(" " + LocalDate.now().getDayOfMonth()));
    }

    @Test
    public void addsAnEntryOnceNameDateTimeAndDurationAreSet() throws Exception {
        open();
        waitFor(() -> container.findViewById(R.id.recyclerView) != null);
        Thread.sleep(1000);
        container.findViewById(R.id.schAddButton).performClick();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        ClsSchAddEditActivity add = Robolectric.buildActivity(ClsSchAddEditActivity.class, intent).setup().get();
        shadowOf(add).clickMenuItem(R.id.actionSubmit);
        assertEquals("Enter Name", ShadowToast.getTextOfLatestToast());
        assertEquals("Set Date", submit(add, R.id.nameInput, "Review"));
        assertEquals("Set Time", submit(add, R.id.dateText, new SimpleDateFormat("dd MMM yyyy").format(new Date())));
        assertEquals("Set Duration", submit(add, R.id.timeText, "10:30"));
        submit(add, R.id.durationText, "01:00");
        assertTrue(add.isFinishing());
        waitFor(() -> firstEntry() != null);
        JSONObject entry = firstEntry();
        assertEquals("Review", entry.getString("name"));
        assertEquals(LocalDate.now().toString(), entry.getString("date"));
        assertEquals("10:30", entry.getString("time"));
        assertEquals("01:00", entry.getString("duration"));
    }

    @Test
    public void showsAnEntrysDetails() throws Exception {
        ClsSchDetailsActivity details = openDetails();
        assertEquals("Standup", ((TextView) details.findViewById(R.id.titleText)).getText().toString());
        assertEquals("Daily", ((TextView) details.findViewById(R.id.descriptionText)).getText().toString());
        assertEquals("09:05", ((TextView) details.findViewById(R.id.startTimeText)).getText().toString());
    }

    @Test
    public void editsAnEntry() throws Exception {
        ClsSchDetailsActivity details = openDetails();
        details.findViewById(R.id.titleText).performClick();
        ((TextView) details.findViewById(R.id.nameInput)).setText("Standup moved");
        shadowOf(details).clickMenuItem(R.id.menuEdit);
        waitFor(() -> "Standup moved".equals(firstEntry().optString("name")));
        assertEquals("Standup moved", firstEntry().optString("name"));
        assertEquals("Standup moved", ((TextView) details.findViewById(R.id.titleText)).getText().toString());
    }

    @Test
    public void deletesAnEntry() throws Exception {
        ClsSchDetailsActivity details = openDetails();
        choose(details, "Delete");
        assertTrue(confirm(details).getBooleanExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_DELETED", false));
        assertNull(firstEntry());
    }


    @Test
    public void completesAnEntry() throws Exception {
        ClsSchDetailsActivity details = openDetails();
        choose(details, "Complete");
        assertEquals("Complete", confirm(details).getStringExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_ACTIVITY_STATUS"));
        assertEquals("Complete", firstEntry().getString("datastatus"));
    }

    @Test
    public void cancelsAnEntry() throws Exception {
        ClsSchDetailsActivity details = openDetails();
        choose(details, "Cancel");
        assertEquals("Cancelled", confirm(details).getStringExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_ACTIVITY_STATUS"));
        assertEquals("Cancelled", firstEntry().getString("datastatus"));
    }

    @Test
    public void copiesAnEntry() throws Exception {
        ClsSchDetailsActivity details = openDetails();
        choose(details, "Copy");
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        String date = new SimpleDateFormat("dd MMM, yy").format(new Date());
        assertEquals("Standup\n" + date + "\n09:05\n00:15\nDaily", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
