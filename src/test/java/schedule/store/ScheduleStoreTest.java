package schedule.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dialogue.message.MeetingData;

@RunWith(RobolectricTestRunner.class)
public class ScheduleStoreTest {

    @Test
    public void keepsScheduledMeetingsInItsFile() {
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        ScheduleStore store = new ScheduleStore(dir);
        AtomicInteger changes = new AtomicInteger();
        store.setListener(changes::incrementAndGet);
        store.addMeeting(new MeetingData("m1", "Weekly", "", "2025-03-07", "09:00", "60", "", "42", "", "", "", "", "", ""));

        ScheduleStore reopened = new ScheduleStore(dir);
        reopened.setListener(changes::incrementAndGet);
        assertEquals("Weekly", reopened.findMeeting("42").meetingName);
        reopened.removeMeeting("42");
        assertEquals(1, changes.get());
        reopened.removeMeeting("m1");
        assertEquals(2, changes.get());
        assertNull(new ScheduleStore(dir).findMeeting("m1"));
    }
}
