package com.zenvoNix.tasksBase.time.base;

import static app.task.list.TaskJobsTest.clickMenuEntry;
import static app.task.list.TaskJobsTest.confirm;
import static app.task.list.TaskJobsTest.find;
import static app.task.list.TaskJobsTest.row;
import static app.task.list.TaskJobsTest.shows;
import static app.task.list.TaskJobsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import app.enums.ItemStatus;
import app.outbox.presenter.OutboxManager;
import app.outbox.presenter.OutboxPresenter;
import app.res4.ViewIdRes;
import app.schedule.model3.ScheduleEntry;

import java.time.LocalDate;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;
import backend.Backend;
import com.synetra.home.login.ClsLoginActivity;
import com.synetra.home.ui.ClsHomeScreenActivity;
import launch.AppStart;

/** The member's time sheet, from home's Time after the program's start and sign-in, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimeEntriesJobsTest {

    private String session;
    private String number;
    private ClsTimesListingActivity listing;
    private ClsHomeScreenActivity home;

    /** Taps, or with hold, long-presses the list's row that shows text, as a finger does. */
    public static void press(View root, String text, boolean hold) {
        shadowOf(Looper.getMainLooper()).idle();
        touch(row(root, text), hold);
    }

    private String serverTimes() {
        try {
            return AppStart.post("/times/" + session, "ref=" + number + "&person=none&from=&to=&text=&account=none").toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The status the server holds for the entry of that name, or null. */
    private String status(String name) {
        try {
            JSONArray list = new JSONObject(serverTimes()).getJSONArray("list");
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
        AppStart.post("/time/" + session, "ref=" + number + "&name=" + name + "&description=work&from=" + from + "&to=" + to
                + "&date=" + day + "&account=none&verify=" + name);
    }

    /** Picks a time on a field's time sheet as a finger does: the hour, and the minute by the label its spinner shows. */
    private static void pickTime(Activity screen, int viewId, int hour, String minute) throws Exception {
        Thread.sleep(1100);
        screen.findViewById(viewId).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TimePicker) find(sheet, TimePicker.class, null)).setHour(hour);
        NumberPicker minutes = sheet.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
        minutes.setValue(Arrays.asList(minutes.getDisplayedValues()).indexOf(minute));
        sheet.findViewById(ViewIdRes.okButton).performClick();
    }

    @Before
    public void openTimeSheet() throws Exception {
        Backend.start();
        session = AppStart.session("ann@example.org", "Ann", "secret1");
        number = AccountRoutes.account("ann@example.org").number;
        book("Design", LocalDate.now(), "09:00", "10:30");
        book("Standup", LocalDate.now(), "10:30", "11:00");
        book("Planning", LocalDate.now().minusDays(1), "08:00", "09:00");
        home = AppStart.signIn((ClsLoginActivity) AppStart.start(), "ann@example.org", "secret1");
        openTime();
    }

    /** Home's Time: the day's time sheet. */
    private void openTime() throws Exception {
        AppStart.part(home, "Time");
        listing = AppStart.next(home, ClsTimesListingActivity.class);
        AppStart.waitFor(() -> shows(listing.contentView, "10:30"));
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void showsTheDaysEntriesWithTheirTotalAndStepsThroughDays() throws Exception {
        assertTrue(shows(listing.contentView, "09:00"));
        assertEquals("02:00", ((TextView) listing.contentView.findViewById(ViewIdRes.totalText)).getText().toString());
        listing.contentView.findViewById(ViewIdRes.prevButton).performClick();
        AppStart.waitFor(() -> shows(listing.contentView, "08:00") && !shows(listing.contentView, "09:00"));
        assertEquals("01:00", ((TextView) listing.contentView.findViewById(ViewIdRes.totalText)).getText().toString());
    }

    /** Times are picked in quarter hours; an end before the start moves with it; the entry reaches the stand-in and the sheet. */
    @Test
    public void addsAnEntryAndMovesAnEndBeforeTheStart() throws Exception {
        Thread.sleep(1100);
        listing.contentView.findViewById(ViewIdRes.fab).performClick();
        ClsAddEditTimeActivity add = AppStart.next(listing, ClsAddEditTimeActivity.class);
        ((TextView) add.findViewById(ViewIdRes.nameEdit)).setText("Review");
        assertEquals("11:00", ((TextView) add.findViewById(ViewIdRes.fromTimeText)).getText().toString());
        pickTime(add, ViewIdRes.toTimeText, 14, "30");
        assertEquals("14:30", ((TextView) add.findViewById(ViewIdRes.toTimeText)).getText().toString());
        pickTime(add, ViewIdRes.fromTimeText, 15, "00");
        assertEquals("15:00", ((TextView) add.findViewById(ViewIdRes.toTimeText)).getText().toString());
        pickTime(add, ViewIdRes.fromTimeText, 11, "15");
        pickTime(add, ViewIdRes.toTimeText, 12, "30");
        shadowOf(add).clickMenuItem(app.zenvonix.core.R.id.referenceAction);
        assertTrue(add.isFinishing());
        AppStart.waitFor(() -> serverTimes().contains("\"name\":\"Review\""));
        AppStart.idle();
        shadowOf(listing).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppStart.waitFor(() -> shows(listing.contentView, "11:15"));
        assertTrue(serverTimes().contains("\"duration\":\"1.25\""));
    }

    /** An entry made while the stand-in is down waits in the queue, listed as pending, and is sent once it is back up. */
    @Test
    public void keepsAnEntryMadeOfflineAndSendsItWhenBackOnline() throws Exception {
        Backend.current().down();
        Thread.sleep(1100);
        listing.contentView.findViewById(ViewIdRes.fab).performClick();
        ClsAddEditTimeActivity add = AppStart.next(listing, ClsAddEditTimeActivity.class);
        ((TextView) add.findViewById(ViewIdRes.nameEdit)).setText("Offline work");
        pickTime(add, ViewIdRes.toTimeText, 12, "00");
        shadowOf(add).clickMenuItem(app.zenvonix.core.R.id.referenceAction);
        OutboxPresenter outbox = OutboxManager.getInstance().getPresenter();
        AppStart.waitFor(() -> outbox.getAccount().getQueue(false).size() == 1 && outbox.getAccount().getQueue(false).get(0).getAttempts() > 0);
        AppStart.idle();
        shadowOf(listing).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        ScheduleEntry waiting = outbox.messages.stream().filter(e -> "Offline work".equals(e.getName())).findFirst().get();
        AppStart.waitFor(() -> shows(listing.contentView, "Offline work"));
        assertEquals(ItemStatus.pending.getValue(), waiting.getState());

        Backend.current().up();
        AppStart.waitFor(() -> serverTimes().contains("Offline work") && outbox.getAccount().getQueue(false).isEmpty());
        AppStart.waitFor(() -> waiting.getState() == ItemStatus.sent.getValue());
    }

    /** Signed in again on a device that reports no connection, a status change on the time sheet is refused. */
    @Test
    public void refusesAStatusChangeWithoutConnection() throws Exception {
        AppStart.offline();
        home = AppStart.signIn(AppStart.signOut(home), "ann@example.org", "secret1");
        openTime();
        press(listing.contentView, "10:30", true);
        clickMenuEntry(listing, "Delete");
        assertEquals("Need Internet Access", ShadowToast.getTextOfLatestToast());
        assertEquals("Active", status("Standup"));
    }

    @Test
    public void opensAnEntryAndEditsIt() throws Exception {
        Thread.sleep(1100);
        press(listing.contentView, "09:00", false);
        ClsTimesDetailsActivity details = AppStart.next(listing, ClsTimesDetailsActivity.class);
        View screen = details.getWindow().getDecorView();
        assertTrue(shows(screen, "work") && shows(screen, "01:30"));
        details.findViewById(ViewIdRes.debugView).performClick();
        ((TextView) details.findViewById(ViewIdRes.nameEdit)).setText("Design review");
        shadowOf(details).clickMenuItem(ViewIdRes.editMenuItem);
        AppStart.waitFor(() -> serverTimes().contains("Design review"));
    }

    @Test
    public void draftsApprovesAndDeletesAnEntry() throws Exception {
        for (String[] step : new String[][]{{"Draft", "Draft"}, {"Approve", "Active"}}) {
            press(listing.contentView, "10:30", true);
            clickMenuEntry(listing, step[0]);
            confirm();
            AppStart.waitFor(() -> step[1].equals(status("Standup")));
        }
        press(listing.contentView, "10:30", true);
        clickMenuEntry(listing, "Delete");
        confirm();
        AppStart.waitFor(() -> !serverTimes().contains("Standup") && !shows(listing.contentView, "10:30"));
        assertEquals("01:30", ((TextView) listing.contentView.findViewById(ViewIdRes.totalText)).getText().toString());
    }
}
