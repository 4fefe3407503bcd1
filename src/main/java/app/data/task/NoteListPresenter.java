/*
 * Keeps the in-memory list of notes behind a note-list screen and turns repository and load-task
 * callbacks into list edits plus calls on a NoteListView. Loads arrive through the two
 * onNotesLoaded overloads, which may route through a NoteLoadTask when the upload queue holds
 * items. Per-note results (queued, deleted, completed, drafted, approved, sent, failed) then edit
 * the notes field by position or by id. The multiSelect and readOnly flags set by setFilter stop
 * those edits while selection or read-only mode is active. Every view call is skipped while no
 * view has been attached with setView.
 */
package app.data.task;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.data.model.Note;
import app.file.UploadQueue;
import app.model4.EditMode;
import app.model4.Status;
import app.util2.AppUtils;

public class NoteListPresenter implements NoteRepository.NoteListener, NoteLoadTask.OnNotesLoadedListener {

    /**
     * Callbacks the presenter drives, mostly with positions into the notes list so the view can
     * update single rows.
     */
    public interface NoteListView {

        void showNotes(ArrayList<Note> notes, boolean append, boolean save, String activeFilter);

        void showEmpty();

        void showMessage(String title, String message);

        void showProgress();

        void hideProgress();

        void onItemChanged(int position);

        void onTrashed();

        void onLoadFinished();

        void onSelectionUpdated(boolean multiSelect, Note item);

        void onItemReplaced(int position, Note item);

        void onItemInserted(int position);

        void onItemRemoved(int position);

        void onItemMoved(int position);

        void onItemApproved(int position, String groupId, boolean cancel, String groupName);

        void onItemDrafted(int position, String groupId, boolean cancel, String groupName);

        void onItemCompleted(int position, String groupId, boolean cancel, String groupName);

        void onNoteSavedView(String title, String timestamp, Note notes);

        void onItemDeleted(int position, String noteId, boolean removed);

        void onItemBlocked(Note note, boolean r);

        void onRefreshDone();

        void onNoteSynced(String noteId);

        void onToggleChanged(ToggleButton button);
    }

    private final String sortKey = "NoteSortID";

    /**
     * Created in the constructor with this presenter as its listener, so its results come back
     * through the NoteListener methods below.
     */
    public NoteRepository sync;

    public ArrayList<String> selectedIds;
    public ArrayList<Note> notes;

    /**
     * When either of these flags is true, repository results only tell the view, via onItemBlocked
     * or onItemDeleted, and leave the notes list untouched.
     */
    private boolean multiSelect;
    private boolean readOnly;

    private String listType = "";
    private NoteListView listener;
    private Context context;
    private UploadQueue store;

    public NoteListPresenter(Context context, UploadQueue store) {
        this.context = context;
        this.store = store;
        sync = new NoteRepository(this);
    }

    public void applyToggle(ToggleButton btn) {
        if (listener != null) {
            listener.onToggleChanged(btn);
        }
    }

    public void showMessage(String title, String message) {
        if (listener != null) {
            listener.showMessage(title, message);
        }
    }

    @Override
    public void setLoading(boolean show) {
        try {
            if (listener != null) {
                if (show) {
                    listener.showProgress();
                } else {
                    listener.hideProgress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the contents of the existing list object rather than assigning a new one, so a
     * reference handed to the view earlier stays the same object across loads.
     */
    @Override
    public void onNotesLoaded(ArrayList<Note> notesLoad,
                              boolean saveLoaded,
                              boolean appendLoaded,
                              String activeFilterLoaded) {

        if (notes == null) {
            notes = new ArrayList<>();
        } else {
            notes.clear();
        }

        notes.addAll(notesLoad);

        if (listType != null && listType.contentEquals("note")) {

        }

        // Publishes the loaded count in shared static state.
        AppUtils.dialogState = notes.size();

        // saveLoaded goes into the view's append argument, and the third argument is the negation
        // of appendLoaded.
        if (appendLoaded) {
            if (listener != null) {
                listener.showNotes(notes, saveLoaded, false, activeFilterLoaded);
            }
        } else {
            if (listener != null) {
                listener.showNotes(notes, saveLoaded, true, activeFilterLoaded);
            }
        }

        if (listener != null) {
            listener.hideProgress();
        }

    }

    /**
     * serverUpdate is read as an integer. With 1, the load is a full replacement, run through a
     * NoteLoadTask when the upload queue is non-empty and otherwise applied directly. With any
     * other positive value, the loaded notes are appended. With zero or a negative value, nothing
     * happens, and a non-numeric string is only logged.
     */
    @Override
    public void onNotesLoaded(boolean saveLoaded, boolean appendLoaded, String serverUpdate, ArrayList<Note> notesLoad) {
        try {

            if (Integer.parseInt(serverUpdate) == 1) {

                if (saveLoaded) AppUtils.dialogState = 0;

                // getQueue(false) is called up to three times here, and the task receives the
                // queue contents together with the loaded notes and the current
                // AppUtils.filterType.
                if (store != null && store.getQueue(false) != null && store.getQueue(false).size() > 0) {

                    NoteLoadTask localLoadtask =
                            new NoteLoadTask(saveLoaded, appendLoaded, notesLoad, store.getQueue(false), this, serverUpdate, AppUtils.filterType);
                    localLoadtask.execute();

                } else {
                    // No queued uploads to combine, so the four-argument overload runs at once,
                    // with serverUpdate passed as the active filter.
                    onNotesLoaded(notesLoad, saveLoaded, appendLoaded, serverUpdate);
                }
            } else if (Integer.parseInt(serverUpdate) > 0 && Integer.parseInt(serverUpdate) != 1) {

                if (listener != null) {
                    if (listType != null && listType.contentEquals("note")) {

                    }
                    // Appends to the existing list but shows only the newly loaded batch. This
                    // line assumes notes was created by an earlier load, and only
                    // NumberFormatException is caught here.
                    notes.addAll(notesLoad);
                    listener.showNotes(notesLoad, saveLoaded, true, serverUpdate);
                    listener.hideProgress();
                }

            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNoteLoaded(int position, Note note) {
        if (listener != null) {
            listener.onItemReplaced(position, note);
            listener.hideProgress();
        }
    }

    @Override
    public void onNoteDeleted(Note note, int position, boolean isDeleted) {
        if (listener != null) {
            if (isDeleted) {
                if (multiSelect || readOnly) {
                    listener.onItemDeleted(position, note.getNoteId(), isDeleted);
                } else {
                    if (notes != null && notes.size() > 0) {
                        notes.remove(position);
                        listener.onItemDeleted(position, note.getNoteId(), isDeleted);
                    }
                }
                if (note.isFavorite()) {
                    listener.onNoteSynced(note.getNoteId());
                }
            } else {
                Toast.makeText(context, "Delete failed", Toast.LENGTH_LONG).show();
            }
            listener.hideProgress();
        }
    }

    @Override
    public void onNoteQueued(String title, String subTitle, Note items, int REQUEST_CODE) {
        if (readOnly || multiSelect) {
            if (listener != null) {
                listener.onItemBlocked(items, true);
            }
        } else {
            try {
                if (notes != null) {
                    if (items.getActionType() == EditMode.add.getCode()) {
                        // The group filter passes when the group names match or the current group
                        // is "none". The status filter passes when the lower-cased status equals
                        // noteMode or noteMode is "live".
                        if ((items.getGroupName().contentEquals(AppUtils.groupName)
                                || AppUtils.groupName.contentEquals("none"))
                                && (items.getStatus().toLowerCase().contentEquals(AppUtils.noteMode)
                                || AppUtils.noteMode.contentEquals("live"))
                        ) {
                            // noteTitle and endDate act as the optional start and end of a
                            // yyyy-MM-dd range. The first eight characters of the note's timestamp
                            // are taken as a compact date, and a timestamp shorter than eight
                            // characters throws into the catch below.
                            String newTitle = AppUtils.noteTitle;
                            String newSubTitle = AppUtils.endDate;
                            String newTimStamp = items.getTimestamp().substring(Integer.parseInt("0"), Integer.parseInt("8"));

                            if (newTitle != null && newTitle.length() > 0) {
                                newTitle = toCompactDate(newTitle);
                            }

                            if (newSubTitle != null && newSubTitle.length() > 0) {
                                newSubTitle = toCompactDate(newSubTitle);
                            }

                            // Passes when a bound is null, the timestamp is empty or both bounds
                            // are empty. Otherwise it needs start <= ts <= end, or only ts >=
                            // start, or only ts <= end. Comparing yyyyMMdd strings as integers
                            // keeps calendar order, so an earlier day always gives a smaller
                            // number.
                            if (newTitle == null || newSubTitle == null || newTimStamp.length() <= 0
                                    || (newTitle.length() == 0 && newSubTitle.length() == 0)
                                    || ((newTitle.length() > 0 && newSubTitle.length() > 0)
                                    ? (Integer.parseInt(newTimStamp) >= Integer.parseInt(newTitle)
                                    && Integer.parseInt(newTimStamp) <= Integer.parseInt(newSubTitle))
                                    : ((newTitle.length() > 0) ? (Integer.parseInt(newTimStamp)
                                    >= Integer.parseInt(newTitle)) : (Integer.parseInt(newTimStamp)
                                    <= Integer.parseInt(newSubTitle))))
                            ) {
                                prependNote(items);
                            }
                        }
                    } else if (items.getActionType() == EditMode.edit.getCode()
                            || items.getActionType() == EditMode.append.getCode()) {

                        // For edits and appends, REQUEST_CODE is treated as the list position of
                        // the edited note.
                        if (notes.size() > 0) {

                            if (items.getGroupName().contentEquals(AppUtils.groupName)
                                    || AppUtils.groupName.contentEquals("none")) {

                                String newTitle = AppUtils.noteTitle;
                                String newSubTitle = AppUtils.endDate;
                                String newTimStamp = items.getTimestamp().substring(Integer.parseInt("0"), Integer.parseInt("8"));

                                if (newTitle != null && newTitle.length() > 0) {
                                    newTitle = toCompactDate(newTitle);
                                }

                                if (newSubTitle != null && newSubTitle.length() > 0) {
                                    newSubTitle = toCompactDate(newSubTitle);
                                }

                                if (newTitle == null || newSubTitle == null || newTimStamp.length() <= 0
                                        || (newTitle.length() == 0 && newSubTitle.length() == 0)
                                        || ((newTitle.length() > 0 && newSubTitle.length() > 0)
                                        ? (Integer.parseInt(newTimStamp) >= Integer.parseInt(newTitle)
                                        && Integer.parseInt(newTimStamp) <= Integer.parseInt(newSubTitle))
                                        : ((newTitle.length() > 0) ? (Integer.parseInt(newTimStamp)
                                        >= Integer.parseInt(newTitle)) : (Integer.parseInt(newTimStamp)
                                        <= Integer.parseInt(newSubTitle))))
                                ) {

                                    // Still inside the current filters, so the row stays and is
                                    // flagged pending.
                                    markPending(items, REQUEST_CODE);

                                } else {
                                    // The edited note no longer matches the date range, so its row
                                    // is dropped.
                                    removeAt(items, REQUEST_CODE);
                                }
                            } else {
                                // The note moved to another group than the one shown, so its row
                                // is dropped.
                                removeAt(items, REQUEST_CODE);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (listener != null) {
            listener.onNoteSavedView(title, subTitle, items);
        }
    }

    @Override
    public void onNoteCompleted(Note note, int position, String reason, boolean success, String status) {
        try {
            if (listener != null) {
                if (success) {
                    if (multiSelect || readOnly) {
                        listener.onItemBlocked(note, false);
                    } else {
                        if (notes != null && notes.size() > 0) {
                            notes.remove(position);
                            listener.onItemCompleted(position, reason, success, status);
                        }
                    }
                    if (note.isFavorite()) {
                        listener.onNoteSynced(note.getNoteId());
                    }
                } else {
                    Toast.makeText(context, "Complete failed", Toast.LENGTH_LONG).show();
                }
                listener.hideProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNoteDrafted(Note note, int position, String reason, boolean success, String status) {
        try {
            if (listener != null) {
                if (success) {
                    if (multiSelect || readOnly) {

                        listener.onItemBlocked(note, false);

                    } else {

                        // In "live" or "draft" mode a drafted note still belongs on screen, so
                        // only its status changes. In any other mode it is removed.
                        if (AppUtils.noteMode.contentEquals("live")
                                || AppUtils.noteMode.contentEquals("draft")) {
                            if (notes != null && notes.size() > 0) {

                                notes.get(position).setStatus(status);
                                listener.onItemDrafted(position, reason, success, status);
                            }
                        } else {
                            if (notes != null && notes.size() > 0) {
                                notes.remove(position);
                                listener.onItemDrafted(position, reason, success, status);
                            }
                        }
                    }
                } else {
                    Toast.makeText(context, "Draft failed", Toast.LENGTH_LONG).show();
                }
                listener.hideProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNoteApproved(Note note, int position, String reason, boolean success, String status) {
        try {
            if (listener != null) {
                if (success) {
                    if (multiSelect || readOnly) {
                        listener.onItemBlocked(note, false);
                    } else {

                        // In "live" or "active" mode an approved note stays with its new status.
                        // In any other mode it is removed from the list.
                        if (AppUtils.noteMode.contentEquals("live")
                                || AppUtils.noteMode.contentEquals("active")) {
                            if (notes != null && notes.size() > 0) {
                                notes.get(position).setStatus(status);
                                listener.onItemApproved(position, reason, success, status);
                            }
                        } else {
                            if (notes != null && notes.size() > 0) {
                                notes.remove(position);
                                listener.onItemApproved(position, reason, success, status);
                            }
                        }

                    }
                } else {
                    Toast.makeText(context, "Approve failed", Toast.LENGTH_LONG).show();
                }
                listener.hideProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards every argument unchanged to NoteRepository.queueNote. The sortKey parameter here
     * hides the field of the same name.
     */
    public void saveNote(String rowId,
                         String command,
                         int noteKind,
                         String noteId,
                         String title,
                         String text,
                         String groupName,
                         String groupId,
                         String modifiedDate,
                         String createdDate,
                         int editMode,
                         long sortKey,
                         int position,
                         String syncId,
                         String status) {
        try {
            if (sync != null) {
                sync.queueNote(rowId, command, noteKind,
                        noteId, title, text, groupName,
                        groupId, modifiedDate, createdDate,
                        editMode, sortKey, position, syncId,
                        status);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards to NoteRepository.fetchNotes. noteUpdate, groupId and syncTimestamp are accepted
     * but not passed on.
     */
    public void updateNote(boolean refresh,
                           String noteId,
                           String noteTitle,
                           String noteDate,
                           String noteBody,
                           String noteCreate,
                           String noteUpdate,
                           String groupId,
                           String groupName,
                           String syncTimestamp,
                           String syncId,
                           String uploadId,
                           boolean neeSync) {
        try {
            if (sync != null) {
                sync.fetchNotes(refresh,
                        noteId, noteTitle, noteDate, noteBody,
                        noteCreate, groupName, syncId, uploadId, neeSync);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public UploadQueue getStore() {
        return store;
    }

    /**
     * The lifecycle hooks map onStart to onTrashed, onPause to onRefreshDone and onStop to
     * showEmpty on the view.
     */
    public void onStart() {
        try {
            if (listener != null) {
                listener.onTrashed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onPause() {
        try {
            if (listener != null) {
                listener.onRefreshDone();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onStop() {
        try {
            if (listener != null) {
                listener.showEmpty();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds the row by position, not by the note passed in. n is unused, and position must be a
     * valid index.
     */
    private void markPending(Note n, int position) {
        notes.get(position)
                .setSyncState(Status.pending.getCode());
        if (listener != null) {
            listener.onItemChanged(position);
        }
    }

    private void removeAt(Note n, int position) {
        notes.remove(position);
        if (listener != null) {
            listener.onItemRemoved(position);
        }
    }

    /**
     * Inserts at the top so new notes appear first. The view is then told row 0 was inserted.
     */
    private void prependNote(Note n) {
        try {
            notes.add(0, n);
            if (listener != null) {
                listener.onItemInserted(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts yyyy-MM-dd into yyyyMMdd so the result can be compared as an integer. If parsing
     * fails, date stays null and the format call throws, which the caller's catch absorbs.
     */
    private String toCompactDate(String s1) {
        SimpleDateFormat inputFormat =
                new SimpleDateFormat("yyyy-MM-dd");

        Date date = null;
        try {
            date = inputFormat.parse(s1);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        SimpleDateFormat outputFormat =
                new SimpleDateFormat("yyyyMMdd");

        return outputFormat.format(date);
    }

    /**
     * Flags the first note with a matching id as failed. A note with a null id makes equals throw
     * into the catch.
     */
    public void markFailed(String noteId) {
        try {
            if (notes != null) {
                int i = 0;
                for (i = 0; i < notes.size(); i++) {
                    Note p = notes.get(i);
                    if (p.getNoteId().equals(noteId)) {
                        p.setSyncState(
                                Status.failed.getCode());
                        break;
                    }
                }
                // After a break, i is the matched index. When nothing matches, i equals size, so
                // no view call is made.
                if (i < notes.size() && listener != null) {
                    listener.onItemChanged(i);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the first note with a matching id as sent. For adds with a non-empty uploadId, the
     * note also takes the server id and the "Active" status. When newKey is true and another entry
     * already carries uploadId, the renamed note is dropped as a duplicate instead of being
     * redrawn.
     */
    public void markSent(int actionType, String noteId, String uploadId, boolean newKey) {
        try {
            if (notes != null) {
                int i = 0, newIndex = -1;
                for (i = 0; i < notes.size(); i++) {
                    Note p = notes.get(i);
                    if (p.getNoteId().equals(noteId)) {
                        if (actionType == EditMode.add.getCode()) {
                            if (uploadId.length() > 0) {
                                if (newKey) {
                                    int scan = 0;
                                    // Runs before p is renamed, so it can only match a different
                                    // entry already holding uploadId. With no match, scan ends at
                                    // size, which the range check below rejects.
                                    while (scan < notes.size()
                                            && !notes.get(scan).getNoteId().equals(uploadId)) {
                                        scan++;
                                    }
                                    newIndex = scan;
                                }
                                p.setNoteId(uploadId);
                            }
                            p.setStatus("Active");
                        }
                        p.setSyncState(Status.sent.getCode());
                        break;
                    }
                }

                // For example, with list [A id=t1, B id=s9], markSent(add, "t1", "s9", true) finds
                // A at 0 and B at 1. A is renamed and marked sent, then removed at 0, leaving [B].
                if (i < notes.size()) {
                    if (actionType == EditMode.add.getCode()
                            && newIndex >= 0
                            && newIndex < notes.size()) {
                        notes.remove(i);
                        if (listener != null) {
                            listener.onItemRemoved(i);
                        }
                    } else if (listener != null) {
                        listener.onItemChanged(i);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showLoading() {
        try {
            if (listener != null) {
                listener.showProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Despite its name, this forwards to onItemMoved on the view.
     */
    public void notifyItemChanged(int position) {
        try {
            if (listener != null) {
                listener.onItemMoved(position);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the selection and mode flags that later repository callbacks consult. selectedIds is
     * only kept here.
     */
    public void setFilter(ArrayList<String> selectedIds, boolean multiSelect,
                          boolean readOnly, String listType) {
        this.multiSelect = multiSelect;
        this.readOnly = readOnly;
        this.selectedIds = selectedIds;
        this.listType = listType;
    }

    /**
     * A null argument is ignored, so the previous view stays attached and this method cannot
     * detach a view.
     */
    public void setView(NoteListView listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public void onDataChanged() {
        try {
            if (listener != null) {
                listener.onLoadFinished();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only forwards to the view; the stored multiSelect flag changes only through setFilter.
     */
    public void onSelectionChanged(boolean multiSelect, Note item) {
        try {
            if (listener != null) {
                listener.onSelectionUpdated(multiSelect, item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
