/*
 * Relays schedule actions to the SchedulePresenter it is given. Selections go to its controller's
 * fetchSchedule, and saves go to saveDraft. With a null config, both calls do nothing.
 */
package app.schedule.model2;

import app.schedule.contract.ScheduleModelContract;
import app.schedule.contract.ScheduleViewMarker;
import app.schedule.list.SchedulePresenter;

import com.pelvitec.schedule.library.Schedule;

public class ScheduleModelImpl implements ScheduleModelContract {

    private SchedulePresenter config;
    private ScheduleViewMarker view;

    public ScheduleModelImpl(ScheduleViewMarker view, SchedulePresenter config){
        this.view=view;
        this.config=config;
    }

    @Override
    public void onItemSelected(int position, Schedule model) {

        // Any exception, including one from a null controller, is printed and swallowed, so the
        // caller cannot tell whether the fetch ran.
        try {
            if(config!=null){

                config.controller.fetchSchedule(position, model);

            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveEvent(String reference, String type, String group, boolean verify, String text, String item, String status) {
        // Failures in saveDraft are printed, not rethrown.
        try {
            if(config!=null){
                config.saveDraft(reference, type, group, verify, text, item, status);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
