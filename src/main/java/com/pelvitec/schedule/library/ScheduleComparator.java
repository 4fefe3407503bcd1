/*
 * Orders schedules by comparing the joined date, hour and minute strings lexicographically,
 * ignoring year and month.
 */
package com.pelvitec.schedule.library;

import java.util.Comparator;

public class ScheduleComparator implements Comparator<Schedule> {

    @Override
    public int compare(Schedule v1, Schedule v2) {

        return (v1.getDate() + v1.getHour() + v1.getMinute()).compareTo(v2.getDate() + v2.getHour() + v2.getMinute());
    }
}
