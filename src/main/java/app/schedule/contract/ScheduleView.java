/*
 * Callbacks the schedule presenter uses to push month lists, year lists and a built calendar view
 * to the screen.
 */
package app.schedule.contract;

import android.view.View;

import com.pelvitec.schedule.library.CalendarMonthView;

import java.util.List;

public interface ScheduleView {

    void onStart();

    void showMonths(List<String> months, int monthIndex);

    void showYears(List<String> years, int yearIndex, int selectedIndex);

    void showCalendarView(View view, CalendarMonthView listener);

}
