package com.zenvoNix.tasksBase.time.base;

import static app.task.list.TaskJobsTest.clickMenuEntry;
import static app.task.list.TaskJobsTest.confirm;
import static app.task.list.TaskJobsTest.find;
import static app.task.list.TaskJobsTest.post;
import static app.task.list.TaskJobsTest.shows;
import static app.task.list.TaskJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.enums.ItemStatus;
import app.file.UploadQueue;
import app.outbox.presenter.OutboxManager;
import app.outbox.presenter.TimeListView;
import app.res4.ViewIdRes;
import app.schedule.model3.ScheduleEntry;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TimeEntriesJobsTest {

    private String base;
    private String session;
    private UploadQueue queue;
    private TimeListView timeList;
    private ClsTimesListingActivity listing;

    /** A new account signed in on the stand-in; returns its session. */
    public static String signIn(String base, String email) throws Exception {
        post(base + "/newaccount", "ref=" + email + "&name=Ann&password=secret1");
        post(base + "/newaccountactivate", "ref=" + AccountRoutes.account(email).code);
        return new org.json.JSONObject(post(base + "/login", "ref=" + email + "&password=secret1")).getString("session");
    }

    /** Taps, or with hold, long-presses the list's row that shows text, as a finger does. */
    public static void press(View root, String text, boolean hold) {
        RecyclerView list = (RecyclerView) find(root, RecyclerView.class, null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View row = list.findContainingItemView(find(list, null, text));
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? 1000 : 50));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + (hold ? 1000 : 50), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String serverTimes() {
        try {
            return post(base + "/times/" + session, "ref=grp1&person=none&from=&to=&text=&account=none");
        } catch (Exception e) {
            return "";
        }
    }

    /** The status the server holds for the entry of that name, or null. */
    private String status(String name) {
        try {
            org.json.JSONArray list = new org.json.JSONObject(serverTimes()).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                if (name.equals(list.getJSONObject(i).getString("name"))) {
                    return list.getJSONObject(i).getString("datastatus");
                }
            }
        } catch (Exception e) {
            // no list yet
        }
        return null;
    }

    private void book(String name, LocalDate day, String from, String to) throws Exception {
        post(base + "/time/" + session, "ref=grp1&name=" + name + "&description=work&from=" + from + "&to=" + to
                + "&date=" + day + "&account=none&verify=" + name);
    }

    private <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void pickTime(Activity screen, int viewId, int hour, int quarter) throws Exception {
        Thread.sleep(1100);
        screen.findViewById(viewId).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TimePicker picker = (TimePicker) find(sheet, TimePicker.class, null);
        picker.setHour(hour);
        picker.setMinute(quarter);
        sheet.findViewById(ViewIdRes.okButton).performClick();
    }

    @Before
    public void openTimeSheet() throws Exception {
        base = "http://127.0.0.1:" + Backend.start().port();
        session = signIn(base, "ann@example.com");
        book("Design", LocalDate.now(), "09:00", "10:30");
        book("Standup", LocalDate.now(), "10:30", "11:00");
        book("Planning", LocalDate.now().minusDays(1), "08:00", "09:00");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        queue = new UploadQueue(host, "times");
        UploadQueue.setActive(1);
        queue.init(host, (response, item, verify) -> timeList.setProfile(item, response, verify), "times", "1", base, session);
        waitFor(() -> queue.getItems() != null);
        // As TaskActionPresenter.init opens the live time sheet of the reference grp1 in its own screen.
        timeList = new TimeListView(host, host, null, session, base, frame, 1, queue);
        timeList.setSource("live", "", "", "");
        timeList.setup(new ArrayList<>(Arrays.asList("edit", "delete", "approve", "draft", "complete")), null, true, false,
                true, "none", "grp1", "none", true);
        timeList.attach(host, frame, true);
        listing = started(host, ClsTimesListingActivity.class);
        waitFor(() -> shows(listing.contentView, "10:30"));
    }

    @After
    public void stop() {
        UploadQueue.setActive(0);
        Backend.stop();
    }

    @Test
    public void showsTheDaysEntriesWithTheirTotalAndStepsThroughDays() throws Exception {
        assertTrue(shows(listing.contentView, "09:00"));
        assertEquals("02:00", ((TextView) listing.contentView.findViewById(ViewIdRes.totalText)).getText().toString());
        listing.contentView.findViewById(ViewIdRes.prevButton).performClick();
        waitFor(() -> shows(listing.contentView, "08:00") && !shows(listing.contentView, "09:00"));
        assertEquals("01:00", ((TextView) listing.contentView.findViewById(ViewIdRes.totalText)).getText().toString());
    }

    @Test
    public void addsAnEntryAndMovesAnEndBeforeTheStart() throws Exception {
        Thread.sleep(1100);
        listing.contentView.findViewById(ViewIdRes.fab).performClick();
        ClsAddEditTimeActivity add = started(listing, ClsAddEditTimeActivity.class);
        ((TextView) add.findViewById(ViewIdRes.nameEdit)).setText("Review");
        assertEquals("11:00", ((TextView) add.findViewById(ViewIdRes.fromTimeText)).getText().toString());
        pickTime(add, ViewIdRes.toTimeText, 12, 2);
        pickTime(add, ViewIdRes.fromTimeText, 13, 0);
        assertEquals("13:00", ((TextView) add.findViewById(ViewIdRes.toTimeText)).getText().toString());
        pickTime(add, ViewIdRes.fromTimeText, 11, 1);
        pickTime(add, ViewIdRes.toTimeText, 12, 2);
        shadowOf(add).clickMenuItem(app.zenvonix.core.R.id.referenceAction);
        assertTrue(add.isFinishing());
        waitFor(() -> serverTimes().contains("\"name\":\"Review\""));
        assertTrue(serverTimes().contains("\"duration\":\"1.25\""));
        waitFor(() -> OutboxManager.getInstance().getPresenter().messages.stream().anyMatch(
                e -> "Review".equals(e.getName()) && e.getState() == ItemStatus.sent.getValue()));
    }

    @Test
    public void opensAnEntryAndEditsIt() throws Exception {
        Thread.sleep(1100);
        press(listing.contentView, "09:00", false);
        waitFor(() -> shadowOf(listing).peekNextStartedActivity() != null);
        ClsTimesDetailsActivity details = started(listing, ClsTimesDetailsActivity.class);
        View screen = details.getWindow().getDecorView();
        assertTrue(shows(screen, "work") && shows(screen, "01:30"));
        details.findViewById(ViewIdRes.debugView).performClick();
        ((TextView) details.findViewById(ViewIdRes.nameEdit)).setText("Design review");
        shadowOf(details).clickMenuItem(ViewIdRes.editMenuItem);
        waitFor(() -> serverTimes().contains("Design review"));
    }

    @Test
    public void draftsApprovesAndDeletesAnEntry() throws Exception {
        for (String[] step : new String[][]{{"Draft", "Draft"}, {"Approve", "Active"}}) {
            press(listing.contentView, "10:30", true);
            clickMenuEntry(listing, step[0]);
            confirm();
            waitFor(() -> step[1].equals(status("Standup")));
        }
        press(listing.contentView, "10:30", true);
        clickMenuEntry(listing, "Delete");
        confirm();
        waitFor(() -> !serverTimes().contains("Standup") && !shows(listing.contentView, "10:30"));
    }

    @Test
    public void keepsAnEntryMadeOfflineAndSendsItWhenBackOnline() throws Exception {
        UploadQueue.setActive(0);
        Thread.sleep(1100);
        listing.contentView.findViewById(ViewIdRes.fab).performClick();
        ClsAddEditTimeActivity add = started(listing, ClsAddEditTimeActivity.class);
        ((TextView) add.findViewById(ViewIdRes.nameEdit)).setText("Offline work");
        pickTime(add, ViewIdRes.toTimeText, 12, 0);
        shadowOf(add).clickMenuItem(app.zenvonix.core.R.id.referenceAction);
        waitFor(() -> queue.getQueue(false).size() == 1);
        shadowOf(listing).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Each day's list holds what the server has and what still waits in the queue.
        listing.contentView.findViewById(ViewIdRes.prevButton).performClick();
        waitFor(() -> shows(listing.contentView, "08:00"));
        listing.contentView.findViewById(ViewIdRes.nextButton).performClick();
        waitFor(() -> shows(listing.contentView, "09:00") && !shows(listing.contentView, "08:00"));
        ScheduleEntry waiting = OutboxManager.getInstance().getPresenter().messages.stream()
                .filter(e -> "Offline work".equals(e.getName())).findFirst().get();
        assertEquals(ItemStatus.pending.getValue(), waiting.getState());
        assertTrue(!serverTimes().contains("Offline work"));
        UploadQueue.setActive(1);
        queue.start();
        waitFor(() -> serverTimes().contains("Offline work") && queue.getQueue(false).isEmpty());
    }

    @Test
    public void refusesAStatusChangeWithoutConnection() {
        timeList.setIndex(0);
        press(listing.contentView, "10:30", true);
        clickMenuEntry(listing, "Delete");
        assertEquals("Need Internet Access", ShadowToast.getTextOfLatestToast());
        assertEquals("Active", status("Standup"));
    }
}
