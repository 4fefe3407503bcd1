package com.synetra.messaging;

import static app.task.list.TaskJobsTest.row;
import static app.task.list.TaskJobsTest.touch;
import static com.synetra.home.ui.ClsHomeScreenActivityTest.pick;
import static launch.AppStart.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.synetra.R;
import com.synetra.home.login.ClsLoginActivity;
import com.synetra.home.ui.ClsHomeScreenActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountRoutes;
import backend.Backend;
import launch.AppStart;

/** The online archive from home, one day at a time: yesterday first, then the days before. */
@RunWith(RobolectricTestRunner.class)
public class OnlineArchiveTest {

    @Before
    public void start() throws Exception {
        Backend.start();
    }

    @After
    public void stop() {
        Backend.stop();
    }

    private static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("dd MMM yyyy").format(day.getTime());
    }

    /** The stand-in's record of a message a day older, as if it had been sent yesterday. */
    private static void sentYesterday(String id) throws Exception {
        Field messages = Class.forName("backend.ChatRoutes").getDeclaredField("MESSAGES");
        messages.setAccessible(true);
        Object message = ((Map<?, ?>) messages.get(null)).get(id);
        Field date = message.getClass().getDeclaredField("date");
        date.setAccessible(true);
        ((Date) date.get(message)).setTime(((Date) date.get(message)).getTime() - 24 * 3600 * 1000L);
    }

    /**
     * Bob's message of yesterday shows in Ada's archive; selected, home's toolbar acts on it (copy);
     * its avatar opens Bob's details; the day before has nothing.
     */
    @Test
    public void theArchiveShowsYesterdaysMessagesAndActsOnThem() throws Exception {
        String ada = AppStart.session("ada@example.org", "Ada", "secret1");
        String bob = AppStart.session("bob@example.org", "Bob", "secret2");
        String community = AppStart.post("/newcommunity/" + ada, "name=Team&category=Work").getString("id");
        String ticket = AppStart.post("/newmember/" + ada, "ref=" + community + "&person="
                + AccountRoutes.account("bob@example.org").number).getString("datastatus");
        AppStart.post("/acceptinvitation/" + bob, "ref=" + ticket);
        sentYesterday(AppStart.post("/newmessage/" + bob, "ref=" + community + "&conversation=none&person="
                + AccountRoutes.account("ada@example.org").number + "&group=none&everyone=no&text=Minutes+of+the+day")
                .getJSONArray("list").getJSONObject(0).getString("id"));
        ClsHomeScreenActivity home = AppStart.signIn((ClsLoginActivity) AppStart.start(), "ada@example.org", "secret1");
        AppStart.menu(home, "Archive");
        assertEquals(day(1), ((TextView) home.findViewById(R.id.dateTxtView)).getText().toString());
        View archive = home.findViewById(R.id.archive_listing_container);
        AppStart.waitFor(() -> find(archive, "Minutes of the day") != null);
        AppStart.idle();

        touch(row(archive, "Minutes of the day"), true);
        assertTrue(pick(home, "Copy"));
        assertEquals("Minutes of the day", ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        row(archive, "Minutes of the day").findViewById(app.resources3.ViewIds.avatar).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(ClsMemberDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(AccountRoutes.account("bob@example.org").number, details.getStringExtra("com.synetra.messaging.EXTRA_MEMBER_ID"));

        home.findViewById(R.id.left_arrow).performClick();
        assertEquals(day(2), ((TextView) home.findViewById(R.id.dateTxtView)).getText().toString());
        AppStart.waitFor(() -> home.findViewById(R.id.nodataparent).getVisibility() == View.VISIBLE);
        assertTrue(find(archive, "Minutes of the day") == null);
    }
}
