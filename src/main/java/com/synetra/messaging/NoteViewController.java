/*
 * Connects a NoteEditorController to the host activity in the same way the file controller handles
 * files. initView stores a NoteListener, builds five action names, creates the editor with this
 * object as its EditorListener, and opens the note list for the given itemId. That itemId is kept
 * so a later edit result can send the same note again. Results from the note screen come back
 * through handleActivityResult (request code 19), and editor events are passed to the listener.
 * Failures are printed instead of thrown.
 */
package com.synetra.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import app.data.model.Note;
import app.data.task.NoteEditorController;
import app.model3.Submission;
import app.file.UploadQueue;

import java.util.ArrayList;

/**
 * Receives the editor's events because createNoteView registers this object as the callback.
 */
public class NoteViewController implements NoteEditorController.EditorListener {
    /**
     * Stays null until createNoteView succeeds; each use checks for null first.
     */
    private NoteEditorController noteView;
    private Context context;
    private Activity activity;
    private ArrayList<String> actions;
    private NoteListener listener;
    /**
     * Set by openNote and read again by handleActivityResult when a result asks for a reload.
     */
    private String itemId;

    public NoteEditorController getNoteView() {
        return noteView;
    }

    /**
     * Implemented by the host, which configures toggles, receives note changes and is told the
     * loading state.
     */
    public interface NoteListener {
        void setupToggle(Context context, ToggleButton toggleButton);
        void onNoteChanged(String note, String title, String status, String group, String tag, String category, String order, String extra);
        void setLoading(boolean isComplete);
    }

    public NoteViewController(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    //region Update Note
    private void completeNote(int notePosition, String noteId, String noteType) {
        try {
            // Completing and deleting both remove the note from the list with removeItemAt, while
            // approving and drafting change its status in place. All four first require a
            // non-empty id and an existing editor, and otherwise show a toast.
            if (noteId != null && noteId.length() > 0 && noteView != null) {
                noteView.removeItemAt(notePosition, noteId);
            } else {
                Toast.makeText(context, "Note can't be completed", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void deleteNote(int notePosition, String noteId) {
        try {
            if (noteId != null && noteId.length() > 0 && noteView != null) {
                noteView.removeItemAt(notePosition, noteId);
            } else {
                Toast.makeText(context, "Note can't be deleted", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void approveNote(int notePosition, String noteId, String noteType) {
        try {
            if (noteId != null && noteId.length() > 0 && noteView != null) {
                noteView.applyStatusLive(notePosition, noteId, noteType);
            } else {
                Toast.makeText(context, "Note can't be approved", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void draftNote(int notePosition, String noteId, String noteType) {
        try {
            if (noteId != null && noteId.length() > 0 && noteView != null) {
                noteView.applyStatusDraft(notePosition, noteId, noteType);
            } else {
                Toast.makeText(context, "Note can't be drafted", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The itemId is stored before the null check, so it is kept even if the editor is missing. The
     * filters are set before loadNotes, and sendNote runs last with the isSoft flag.
     */
    private void openNote(String itemId, String title, boolean isSoft) {
        try {
            this.itemId = itemId;
            if (noteView != null) {
                noteView.setStatusFilters("none", "live", "", "");
                noteView.loadNotes(actions, false, false, -1, null, true, true, true, "none", itemId, title, "member", true);
                noteView.sendNote(itemId, isSoft);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If the constructor throws, openNote is skipped and noteView keeps its earlier value.
     */
    private void createNoteView(Activity activity, Context context, NoteEditorController.EditorListener callback, String apiUrl, String filepath, FrameLayout fileLayout, int coreId, String itemId, String title, UploadQueue queue, boolean isSoft) {
        try {
            noteView = new NoteEditorController(activity, context, callback, apiUrl, filepath, fileLayout, coreId, queue);
            openNote(itemId, title, isSoft);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds five names, without the "save" entry that the file controller adds; each call
     * replaces the list.
     */
    private void initActions() {
        actions = new ArrayList<>();
        actions.add("edit");
        actions.add("delete");
        actions.add("approve");
        actions.add("draft");
        actions.add("complete");
    }

    public void searchNotes(String searchText) {
        if (getNoteView() != null) {
            getNoteView().onSearch(searchText);
        }
    }

    /**
     * Passes the note id to the editor's onNoteSaved.
     */
    public void applyQuery(String noteId) {
        try {
            if (noteView != null) {
                noteView.onNoteSaved(noteId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes the submission, batch id and archived flag to onQueueItemReady.
     */
    public void applyFilter(Submission cloudSync, String batchId, boolean isArchived) {
        if (getNoteView() != null) {
            getNoteView().onQueueItemReady(cloudSync, batchId, isArchived);
        }
    }
    //endregion

    //region Activity Callbacks
    public void handleActivityResult(AppCompatActivity fragmentActivity, int requestCode, int resultCode, Intent data) {
        try {
            if (noteView != null) {
                // The editor is attached on every result, before the request code is checked.
                noteView.attach();
            }

            // Only request code 19 is handled; other codes stop after attach.
            if (requestCode == 19) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Missing extras default to position 0, false flags and null strings.
                        int position = data.getIntExtra("com.pridatia.notesBase.notes.base.EXTRA_POSITION", 0);
                        String noteId = data.getStringExtra("com.pridatia.notesBase.notes.base.EXTRA_NOTE_ID");
                        boolean isDeleted = data.getBooleanExtra("com.pridatia.notesBase.notes.base.EXTRA_DELETED", false);
                        boolean isCompleted = data.getBooleanExtra("com.pridatia.notesBase.notes.base.EXTRA_ARCHIVED", false);
                        boolean isActiveLive = data.getBooleanExtra("com.pridatia.notesBase.notes.base.EXTRA_APPROVED", false);
                        boolean isDraft = data.getBooleanExtra("com.pridatia.notesBase.notes.base.EXTRA_DRAFTED", false);
                        String noteType = data.getStringExtra("com.pridatia.notesBase.notes.base.EXTRA_NOTE_STATUS");
                        boolean reload = data.getBooleanExtra("com.pridatia.notesBase.notes.base.EXTRA_RELOAD_DATA", false);
                        // Checked in order: deleted, archived, approved, drafted, and reload last.
                        // The reload branch runs only when no status flag is set,
                        // EXTRA_RELOAD_DATA is true and the editor exists. It sends the stored
                        // itemId with isSoft false.
                        if (isDeleted) {
                            deleteNote(position, noteId);
                        } else if(isCompleted) {
                            completeNote(position, noteId, noteType);
                        } else if(isActiveLive){
                            approveNote(position, noteId, noteType);
                        } else if(isDraft) {
                            draftNote(position, noteId, noteType);
                        } else if (reload && noteView != null) {
                            // an edit: the list is loaded again with it
                            noteView.sendNote(itemId, false);
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled result refreshes the editor through reloadNotes; RESULT_OK with
                    // null data does nothing more.
                    reloadNotes();
                    // refresh view
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void reloadNotes() {
        try {
            if (noteView != null) {
                noteView.onRefresh();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    public void setNoteFilter(String group) {
        // Passes the group to the editor and prints any exception it throws.
        try {
            if (noteView != null) {
                noteView.setGroupFilter(group);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The status string is passed to the editor's setSource.
     */
    public void setNoteStatus(String status) {
        if (noteView != null) {
            noteView.setSource(status);
        }
    }

    public void setCurrentPosition(int pos) {
        if (noteView != null) {
            noteView.setMode(pos);
        }
    }

    public void setTabIndex(int group) {
        if (noteView != null) {
            noteView.updateMaxCount(group);
        }
    }

    /**
     * The host configures the toggle, using the context stored by the constructor.
     */
    @Override
    public void onToggle(ToggleButton toggleButton) {
        if (listener != null) {
            listener.setupToggle(context, toggleButton);
        }
    }

    @Override
    public void onClose() {

    }

    /**
     * The eight values are passed to onNoteChanged in the same order, so parentId fills the note
     * argument, containerId the title, and keyword the extra.
     */
    @Override
    public void onSearchRequest(String parentId, String containerId, String filter, String category, String criteria, String order, String sort, String keyword) {
        if (listener != null) {
            listener.onNoteChanged(parentId, containerId, filter, category, criteria, order, sort, keyword);
        }
    }

    @Override
    public void onItemAction(int position, Note note, boolean isLoaded, boolean isSelected, boolean isAvailable) {

    }

    @Override
    public void onItemSecondaryAction(int position, Note note, boolean isLoaded, boolean isSelected, boolean isAvailable) {

    }

    @Override
    public void onStateChanged(boolean isLoaded, Note note) {

    }

    @Override
    public void onItemChanged(String containerId, String filter) {

    }

    @Override
    public void onPageChanged(int criteria) {

    }

    /**
     * onLoadStart passes false to setLoading and onError passes true. onLoadEnd and onEmpty do
     * nothing, so the host's loading state changes only on these two events.
     */
    @Override
    public void onLoadStart() {
        try {
            if (listener != null) {
                listener.setLoading(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLoadEnd() {

    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onError() {
        try {
            if (listener != null) {
                listener.setLoading(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onMessage(String s) {

    }

    public void initView(FrameLayout fileLayout, String filepath, String apiUrl, NoteListener listener, int coreId, String itemId, String title, UploadQueue queue, boolean isSoft) {
        this.listener = listener;
        initActions();
        createNoteView(activity, context, this, apiUrl, filepath, fileLayout, coreId, itemId, title, queue, isSoft);
    }

    /**
     * Works directly on the editor's public fields. It clears the presenter's notes and then the
     * fragment's list view, skipping either step when a field along the chain is null.
     */
    public void clearNotes() {
        try {
            if (noteView != null) {
                if (noteView.presenter != null && noteView.presenter.notes != null) {
                    noteView.presenter.notes.clear();
                }
                if (noteView.notesFragment != null && noteView.notesFragment.listView != null) {
                    noteView.notesFragment.listView.clearItems();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Has the editor load its defaults again; this does nothing before initView.
     */
    public void reload() {
        try {
            if (noteView != null) {
                noteView.loadDefaults();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}//end main class
