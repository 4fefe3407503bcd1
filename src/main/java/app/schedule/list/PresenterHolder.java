/*
 * Holds one eagerly created SchedulePresenter slot for the whole process. Each call to init
 * replaces the presenter with a new one.
 */
package app.schedule.list;

import android.content.Context;

import app.file.UploadQueue;

public class PresenterHolder {

    private static final PresenterHolder instance = new PresenterHolder();
    private SchedulePresenter presenter;

    private PresenterHolder() {

    }

    public static PresenterHolder getInstance() {
        return instance;
    }

    /**
     * Returns null until init has run at least once.
     */
    public SchedulePresenter getPresenter(){
        return presenter;
    }

    public void init(Context context, UploadQueue source) {
        this.presenter = new SchedulePresenter(context, source);
    }

}
