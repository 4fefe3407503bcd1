package app.util3;

import app.schedule.model3.ScheduleEntry;

import java.util.Comparator;

public class ItemTimeComparator implements Comparator<ScheduleEntry> {

    // Orders entries by their "HH:mm" start time read as a number
    @Override
    public int compare(ScheduleEntry itemA, ScheduleEntry itemB) {
        // No zero padding needed: "9:05" gives 905, sorting before "10:00" at 1000. Non-digits
        // throw NumberFormatException.
        return (Integer.compare(Integer.parseInt(itemA.getFrom().replace(":", "")), Integer.parseInt(itemB.getFrom().replace(":", ""))));
    }
}
