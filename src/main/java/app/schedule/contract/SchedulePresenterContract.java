/*
 * Calls a schedule screen makes on its presenter: filling month and year pickers, showing a month
 * calendar, forwarding a selected item and saving an event.
 */
package app.schedule.contract;

import android.app.Activity;
import android.content.Context;

import com.pelvitec.schedule.library.CalendarMonthView;
import com.pelvitec.schedule.library.Schedule;

import java.util.ArrayList;

public interface SchedulePresenterContract {

    void initView(Activity activity, Context context);

    void showPicker(Activity activity, Context context);

    void showItem(int position, Schedule model);

    void showCalendar(Activity activity,
                      Context context,
                      CalendarMonthView.CalendarListener listener,
                      ArrayList<Schedule> schedules,
                      int month, int year, boolean completed);

    /**
     * Takes three fields; SchedulePresenterImpl fills in the rest from LibraryUtils.
     */
    void onSaveEvent(String reference, String type, String group);

}
