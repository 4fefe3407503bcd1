/*
 * Holds one process-wide OutboxPresenter behind an eagerly created singleton; getPresenter returns
 * null until init runs, and each init call replaces the presenter with a new one.
 */
package app.outbox.presenter;

import android.content.Context;

import app.file.UploadQueue;

public class OutboxManager {
    private static final OutboxManager instance = new OutboxManager();
    private OutboxPresenter presenter;

    private OutboxManager() {}

    public static OutboxManager getInstance() { return instance; }

    public OutboxPresenter getPresenter() { return presenter; }

    public void init(Context context, UploadQueue sender) {
        this.presenter = new OutboxPresenter(context, sender);
    }
}
