/*
 * Holds one process-wide CasePresenter. init builds it from a Context and an UploadQueue, and
 * getPresenter returns null until init has run.
 */
package app.cases.list;

import android.content.Context;

import app.file.UploadQueue;

public class CaseModule {
    private static final CaseModule instance = new CaseModule();
    private CasePresenter presenter;

    private CaseModule() {
    }

    public static CaseModule getInstance() {
        return instance;
    }

    public CasePresenter getPresenter() {
        return presenter;
    }

    public void init(Context context, UploadQueue dataStore) {
        this.presenter = new CasePresenter(context, dataStore);
    }
}
