/*
 * Keeps the ViewMarker and SchedulePresenter it is built with; PresenterImpl creates it and passes
 * itself as the view.
 */
package app.mvp.model;

import app.mvp.contract.ModelContract;
import app.mvp.contract.ViewMarker;
import app.schedule.list.SchedulePresenter;

public class ModelImpl implements ModelContract {

    private SchedulePresenter config;
    private ViewMarker view;

    public ModelImpl(ViewMarker view,
                     SchedulePresenter config){
        this.view=view;
        this.config=config;
    }
}
