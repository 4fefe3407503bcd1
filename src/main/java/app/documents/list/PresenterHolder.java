/*
 * Holds one process-wide DocumentListPresenter so different screens reach the same document list;
 * getPresenter returns null until init runs, and each init replaces it.
 */
package app.documents.list;

import android.content.Context;

import app.file.UploadQueue;

public class PresenterHolder {
    private DocumentListPresenter presenter;
    private static final PresenterHolder instance = new PresenterHolder();

    private PresenterHolder() {}

    public static PresenterHolder getInstance() {
        return instance;
    }

    public DocumentListPresenter getPresenter() {
        return presenter;
    }

    public void init(Context context, UploadQueue source) {
        presenter  = new DocumentListPresenter(context, source);
    }
}
