/*
 * Holds one process-wide ItemListPresenter that screens can share. getPresenter returns null until
 * init runs, and each later init replaces the presenter with a new one.
 */
package app.task.list;

import android.content.Context;

import app.file.UploadQueue;

public class PresenterHolder {
    private ItemListPresenter presenter;;

    private static final PresenterHolder INSTANCE = new PresenterHolder();


    public static PresenterHolder getInstance() {
        return INSTANCE;
    }

    private PresenterHolder() {}


    public ItemListPresenter getPresenter() {
        return this.presenter;
    }

    public void init(Context context, UploadQueue dataSource) {
        this.presenter = new ItemListPresenter(context, dataSource);
    }
}
