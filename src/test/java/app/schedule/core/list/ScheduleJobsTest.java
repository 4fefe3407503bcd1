package app.schedule.core.list;

import static app.documents.list.DocumentsTest.tapped;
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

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
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;
import backend.Backend;
import com.pelvitec.schedule.scheduleDetails.view.ClsSchDetailsActivity;
import com.pelvitec.schedule.scheduleList.library.ClsSchAddEditActivity;
import com.synetra.R;
import com.synetra.home.login.ClsLoginActivity;
import com.synetra.home.ui.ClsHomeScreenActivity;
import launch.AppStart;

/** The schedule's jobs, from home's Schedule after the program's start and sign-in to the stand-in's answers. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    private String session;
    private String number;
    private ClsHomeScreenActivity home;
    private View frame;

    @Before
    public void start() throws Exception {
        Backend.start();
        session = AppStart.session("ann@example.org", "Ann", "secret1");
        number = AccountRoutes.account("ann@example.org").number;
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /** Signs in from the start and opens home's Schedule. */
    private void open() throws Exception {
        home = AppStart.signIn((ClsLoginActivity) AppStart.start(), "ann@example.org", "secret1");
        frame = AppStart.part(home, "Schedule");
    }

    /** The first entry of a month on the stand-in, as it answers the month's list, or null. */
    private JSONObject firstEntry(LocalDate day) {
        try {
            String my = String.format("%02d%02d", day.getMonthValue(), day.getYear() % 100);
            JSONArray list = AppStart.post("/schedule/" + session, "my=" + my + "&group=" + number + "&status=all").getJSONArray("list");
            return list.length() == 0 ? null : list.getJSONObject(0);
        } catch (Exception e) {
            return null;
        }
    }

    private void addOnStandIn(LocalDate day, String time, String name) throws Exception {
        AppStart.post("/activity/" + session, "ref=r1&type=member&item=none&group=" + number + "&date=" + day + "&time=" + time
                + "&name=" + name + "&description=Daily&duration=0:15&verify=" + name);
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

    /** Home's schedule shows this entry line. */
    private boolean listed(String entry) {
        return texts(frame, R.id.scheduleEntry, new ArrayList<>()).contains(entry);
    }

    /** Types into a field of the add screen and submits it; gives the toast that answers. */
    private static String submit(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
        shadowOf(screen).clickMenuItem(R.id.actionSubmit);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lists today's entry and opens its details from its row. */
    private ClsSchDetailsActivity openDetails(ShadowActivity.IntentForResult[] started) throws Exception {
        addOnStandIn(LocalDate.now(), "9:5", "Standup");
        open();
        AppStart.waitFor(() -> listed("09:05: Standup (00:15)"));
        Thread.sleep(1000);
        started[0] = tapped(home, (View) AppStart.find(frame, "09:05: Standup (00:15)").getParent());
        assertEquals(325, started[0].requestCode);
        return Robolectric.buildActivity(ClsSchDetailsActivity.class, started[0].intent).setup().get();
    }

    /** Picks an action from the details' menu. */
    private static void choose(ClsSchDetailsActivity details, String action) throws Exception {
        Thread.sleep(1000);
        shadowOf(details).clickMenuItem(R.id.menuAdd);
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.tap(AppStart.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), action));
    }

    /** Lists the month's entries by day; home fetches the next month for the month picker. */
    @Test
    public void listsEntriesByDayAndFetchesAnotherMonth() throws Exception {
        addOnStandIn(LocalDate.now(), "9:5", "Standup");
        addOnStandIn(LocalDate.now().plusMonths(1).withDayOfMonth(3), "10:0", "Review");
        open();
        AppStart.waitFor(() -> listed("09:05: Standup (00:15)"));
        assertEquals(Arrays.asList("09:05: Standup (00:15)"), texts(frame, R.id.scheduleEntry, new ArrayList<>()));
        List<String> days = texts(frame, R.id.day, new ArrayList<>());
        assertTrue(days.toString(), days.get(0).endsWith(" " + LocalDate.now().getDayOfMonth()));
        frame.findViewById(app.resourceids.IdResources.schNextArrow).performClick();
        AppStart.waitFor(() -> listed("10:00: Review (00:15)"));
        assertTrue(!listed("09:05: Standup (00:15)"));
    }

    /** The add screen asks for name, date, time and duration in turn; the entry it adds reaches the stand-in and home's list. */
    @Test
    public void addsAnEntryOnceNameDateTimeAndDurationAreSet() throws Exception {
        open();
        AppStart.waitFor(() -> frame.findViewById(R.id.recyclerView) != null);
        Thread.sleep(1000);
        ShadowActivity.IntentForResult started = tapped(home, frame.findViewById(R.id.schAddButton));
        assertEquals(513, started.requestCode);
        ClsSchAddEditActivity add = Robolectric.buildActivity(ClsSchAddEditActivity.class, started.intent).setup().get();
        shadowOf(add).clickMenuItem(R.id.actionSubmit);
        assertEquals("Enter Name", ShadowToast.getTextOfLatestToast());
        assertEquals("Set Date", submit(add, R.id.nameInput, "Review"));
        assertEquals("Set Time", submit(add, R.id.dateText, new SimpleDateFormat("dd MMM yyyy").format(new Date())));
        assertEquals("Set Duration", submit(add, R.id.timeText, "10:30"));
        submit(add, R.id.durationText, "01:00");
        assertTrue(add.isFinishing());
        AppStart.waitFor(() -> firstEntry(LocalDate.now()) != null);
        // The queue's answer lands while the add screen is still open, as when the user comes back later.
        AppStart.idle();
        AppStart.back(home, started, add);
        AppStart.waitFor(() -> listed("10:30: Review (01:00)"));
        JSONObject entry = firstEntry(LocalDate.now());
        assertEquals("Review", entry.getString("name"));
        assertEquals(LocalDate.now().toString(), entry.getString("date"));
        assertEquals("10:30", entry.getString("time"));
        assertEquals("01:00", entry.getString("duration"));
    }

    /** The details show the entry; a name edited there reaches the stand-in, and home's list once they close. */
    @Test
    public void showsAndEditsAnEntry() throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ClsSchDetailsActivity details = openDetails(started);
        assertEquals("Standup", ((TextView) details.findViewById(R.id.titleText)).getText().toString());
        assertEquals("Daily", ((TextView) details.findViewById(R.id.descriptionText)).getText().toString());
        assertEquals("09:05", ((TextView) details.findViewById(R.id.startTimeText)).getText().toString());
        details.findViewById(R.id.titleText).performClick();
        ((TextView) details.findViewById(R.id.nameInput)).setText("Standup moved");
        shadowOf(details).clickMenuItem(R.id.menuEdit);
        AppStart.waitFor(() -> "Standup moved".equals(firstEntry(LocalDate.now()).optString("name")));
        assertEquals("Standup moved", ((TextView) details.findViewById(R.id.titleText)).getText().toString());
        details.onBackPressed();
        AppStart.back(home, started[0], details);
        AppStart.waitFor(() -> listed("09:05: Standup moved (00:15)"));
    }

    /** A delete confirmed in the details leaves the stand-in and home's list. */
    @Test
    public void deletesAnEntry() throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ClsSchDetailsActivity details = openDetails(started);
        choose(details, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor(details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        Intent result = shadowOf(details).getResultIntent();
        assertTrue(result.getBooleanExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_DELETED", false));
        assertNull(firstEntry(LocalDate.now()));
        AppStart.back(home, started[0], details);
        AppStart.waitFor(() -> !listed("09:05: Standup (00:15)"));
    }

    @Test
    public void copiesAnEntry() throws Exception {
        ClsSchDetailsActivity details = openDetails(new ShadowActivity.IntentForResult[1]);
        choose(details, "Copy");
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        String date = new SimpleDateFormat("dd MMM, yy").format(new Date());
        assertEquals("Standup\n" + date + "\n09:05\n00:15\nDaily", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
