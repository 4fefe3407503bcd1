/*
 * Operations the schedule presenter hands down to its model: selecting an item and saving a draft
 * with seven fields.
 */
package app.schedule.contract;

import com.pelvitec.schedule.library.Schedule;

public interface ScheduleModelContract {

    void onItemSelected(int position, Schedule model);

    void onSaveEvent(String reference, String type, String group, boolean verify,
                     String text, String item, String status);

}
