package com.pelvitec.schedule.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model3.Submission;

/** The rules the schedule list rests on: reading the server's list, and showing uploads still queued. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    /** Keeps what the service reports: each load's entries and its error flag. */
    private static final class Loads extends ArrayList<Object> implements ScheduleService.ScheduleListener {
        public void onSchedulesLoaded(ArrayList<Schedule> schedules, boolean error, boolean update) {
            add(new ArrayList<>(schedules));
            add(error);
        }
        public void onScheduleFetched(int position, Schedule schedule) {}
        public void onScheduleApproved(Schedule schedule, int position, String id, boolean status, String message) {}
        public void onScheduleCancelled(Schedule schedule, int position, String id, boolean status, String message) {}
        public void onScheduleCompleted(Schedule schedule, int position, String id, boolean status, String message) {}
        public void onScheduleDeleted(Schedule schedule, int position, boolean status) {}
        public void onScheduleCreated(String uid, Schedule schedule, int position, String pinCode) {}
        public void onScheduleDrafted(Schedule schedule, int position, String id, boolean status, String message) {}
        public void onLoadingChanged(boolean is) {}
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listSkipsUnreadableEntriesAndEmptiesOnFailure() {
        Loads loads = new Loads();
        ScheduleService service = new ScheduleService(loads);
        service.parseSchedules("{\"status\":1,\"yearfrom\":\"2024\",\"yearto\":\"2026\",\"list\":["
                + "{\"id\":\"1\",\"name\":\"Standup\",\"date\":\"2025-03-07\",\"time\":\"9:05\",\"duration\":\"01:30\",\"pin\":\"7\"},"
                + "{\"id\":\"2\",\"name\":\"Broken\",\"date\":\"soon\",\"time\":\"9:05\",\"duration\":\"01:30\"}]}", true);
        Schedule read = ((List<Schedule>) loads.get(0)).get(0);
        assertEquals(1, ((List<Schedule>) loads.get(0)).size());
        assertEquals(Arrays.asList("07", "03", "2025", "09", "05", "01", "30"), Arrays.asList(read.getDate(), read.getMonth(),
                read.getYear(), read.getHour(), read.getMinute(), read.getDurationHour(), read.getDurationMinute()));
        assertTrue(read.isPinned());
        assertEquals("2024", LibraryUtils.defaultDate);

        service.parseSchedules("{\"status\":0}", true);
        service.parseSchedules(null, true);
        assertEquals(Arrays.asList(new ArrayList<>(), false, new ArrayList<>(), true), loads.subList(2, 6));
    }

    private static Submission queued(String id, String action, String group, String name) {
        Submission submission = new Submission();
        submission.setUrl("activity");
        submission.setName(id);
        submission.setDescription(action);
        HashMap<String, String> params = new HashMap<>();
        params.put("group", group);
        params.put("name", name);
        params.put("verify", "20250307090500");
        params.put("date", "2025-03-07");
        params.put("time", "9:05");
        params.put("duration", "00:30");
        submission.setParams(params);
        return submission;
    }

    @Test
    public void queuedUploadsShowInTheListOfTheirGroup() throws Exception {
        Schedule saved = new Schedule();
        saved.setId("5");
        saved.setName("Old");
        ArrayList<Schedule> list = new ArrayList<>(Arrays.asList(saved));
        AtomicReference<ArrayList<Schedule>> shown = new AtomicReference<>();
        new ScheduleLoadTask(true, list, new ArrayList<>(Arrays.asList(queued("t1", "add", "g1", "New"),
                queued("5", "edit", "g1", "Renamed"), queued("t2", "add", "g2", "Elsewhere"))),
                (schedules, reload) -> shown.set(schedules), "g1").execute();
        for (int i = 0; i < 100 && shown.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, shown.get().size());
        assertEquals(Arrays.asList("New", "Renamed"), Arrays.asList(shown.get().get(0).getName(), shown.get().get(1).getName()));
        assertEquals(Arrays.asList("9", "05", "07"), Arrays.asList(shown.get().get(0).getHour(), shown.get().get(0).getMinute(),
                shown.get().get(0).getDate()));
    }
}
