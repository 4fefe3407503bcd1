/*
 * Holds one eagerly created, process-wide instance that owns a NoteListPresenter. getPresenter
 * returns null until init has run, and each init call replaces the presenter with a fresh one.
 */
package app.data.task;

import android.content.Context;

import app.file.UploadQueue;

public class NoteListManager {

    private static final NoteListManager instance = new NoteListManager();

    private NoteListPresenter presenter;

    private NoteListManager() {
    }

    public static NoteListManager getInstance() {
        return instance;
    }

    public NoteListPresenter getPresenter() {
        return presenter;
    }

    public void init(Context context, UploadQueue store) {
        presenter = new NoteListPresenter(context, store);
    }

}
