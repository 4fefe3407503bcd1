package app.data.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pridatia.notesBase.notes.base.ClsNotesDetailsActivity;
import com.pridatia.notesBase.notes.base.NotesViewController;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.data.model.Note;
import app.file.UploadQueue;
import app.model3.Submission;
import app.model4.EditMode;
import app.model4.NoteKind;
import app.util2.AppUtils;

/**
 * Embeds the notes list in a host's frame: it sets the shared note filters in AppUtils, binds the
 * shared NoteListPresenter to itself, turns presenter callbacks into list notifications and
 * EditorListener calls, and queues saved notes for upload.
 */
public class NoteEditorController implements NoteListPresenter.NoteListView {

    public NoteListPresenter presenter;
    public NotesViewController notesFragment;
    public View contentView;
    private EditorListener listener;
    private Activity hostActivity;
    private Context context;
    private FrameLayout container;
    private UploadQueue noteStore;
    private boolean pendingAdd;
    private boolean pendingEdit;
    private boolean hasGroup;
    private boolean openDetailsScreen;
    private String itemType = "none";

    public interface EditorListener {
        void onToggle(ToggleButton toggleButton);
        void onClose();
        void onSearchRequest(String role, String page, String itemType, String mode, String tag, String search, String group, String groupName);
        void onItemAction(int position, Note note, boolean loading, boolean failed, boolean completed);
        void onItemSecondaryAction(int position, Note note, boolean loading, boolean failed, boolean completed);
        void onStateChanged(boolean success, Note note);
        void onItemChanged(String noteId, String status);
        void onPageChanged(int count);
        void onLoadStart();
        void onLoadEnd();
        void onEmpty();
        void onError();
        void onCancel();
        void onMessage(String message);
    }

    /**
     * The reference and the base address go into the shared AppUtils fields that the note requests
     * read, so they apply to every controller in the process.
     */
    public NoteEditorController(Activity activity, Context context, EditorListener listener, String reference, String baseUrl, FrameLayout frame, int mode, UploadQueue store) {
        try {
            this.hostActivity = activity;
            this.context = context;
            this.listener = listener;
            this.container = frame;
            this.noteStore = store;
            AppUtils.noteId = reference;
            AppUtils.draftText = baseUrl;
            setMode(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMode(int mode) {
        AppUtils.cursorPosition = mode;
    }

    /** Only ever raises the stored value. */
    public void updateMaxCount(int count) {
        if (count > AppUtils.timeoutMillis) {
            AppUtils.timeoutMillis = count;
        }
    }

    public void setSource(String reference) {
        AppUtils.noteId = reference;
    }

    /** The group filter, the list mode and the first and last dates (yyyy-MM-dd or "") of the list. */
    public void setStatusFilters(String group, String mode, String startDate, String endDate) {
        AppUtils.groupName = group;
        AppUtils.noteMode = mode;
        AppUtils.noteTitle = startDate;
        AppUtils.endDate = endDate;
    }

    /** A group other than null, "" and "none" lets notes be added. */
    public void setGroupFilter(String group) {
        try {
            AppUtils.filterType = group;
            hasGroup = group != null && group.length() > 0 && !group.contentEquals("none");
            if (notesFragment != null) {
                notesFragment.setFabEnabled(hasGroup);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadNotes(ArrayList<String> actions, boolean adding, boolean editing, int position, Note note,
                          boolean openNewActivity, boolean isNetworkAvailable, boolean hasGroup, String itemType,
                          String reference, String group, String role, boolean openDetailsScreen) {
        try {
            this.pendingAdd = adding;
            this.pendingEdit = editing;
            this.hasGroup = hasGroup;
            this.itemType = itemType;
            this.openDetailsScreen = openDetailsScreen;
            AppUtils.noteStatus = reference;
            AppUtils.filterType = group;
            AppUtils.userRole = role;
            AppUtils.isSyncing = isNetworkAvailable;
            AppUtils.isDirty = openNewActivity;
            NoteListManager manager = NoteListManager.getInstance();
            manager.init(context, noteStore);
            presenter = manager.getPresenter();
            presenter.setView(this);
            presenter.setFilter(actions, adding, editing, itemType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the notes the presenter holds, or loads the first page for the item. */
    public void sendNote(String itemId, boolean cached) {
        try {
            if (presenter == null) {
                return;
            }
            if (cached) {
                presenter.onNotesLoaded(false, true, "1", presenter.sync.notes);
            } else {
                presenter.updateNote(true, AppUtils.sortOrder, AppUtils.userRole, "1", itemId, itemType, AppUtils.noteTitle,
                        AppUtils.groupName, AppUtils.noteMode, AppUtils.updateTag, AppUtils.searchQuery, AppUtils.filterType, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Marks the note with this id as failed to upload. */
    public void onSearch(String noteId) {
        try {
            if (noteId != null && presenter != null) {
                presenter.markFailed(noteId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows a notes list that the host received, as the list request would. */
    public void onNoteSaved(String response) {
        try {
            if (presenter != null) {
                presenter.sync.parseNotes(response, false, false, "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Applies the server's reply to a queued note: an add takes the server's id, both become sent. */
    public void onQueueItemReady(Submission submission, String response, boolean duplicate) {
        try {
            String action = submission.getDescription();
            JSONObject reply = new JSONObject(response);
            if (presenter != null && action.contentEquals("add")) {
                presenter.markSent(EditMode.add.getCode(), submission.getName(), reply.optString("id"), duplicate);
            } else if (presenter != null && action.contentEquals("edit")) {
                presenter.markSent(EditMode.edit.getCode(), submission.getName(), "", duplicate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back from a note's screens: this list is the presenter's view again, and shows the list that
     * they share with it, a note added there included.
     */
    public void attach() {
        try {
            if (presenter != null) {
                presenter.setView(this);
                onRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRefresh() {
        try {
            if (notesFragment != null && notesFragment.listView != null && notesFragment.listView.adapter != null) {
                notesFragment.listView.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadDefaults() {
        try {
            if (listener != null) {
                listener.onSearchRequest(AppUtils.userRole, "1", itemType, AppUtils.noteMode, AppUtils.updateTag,
                        AppUtils.searchQuery, AppUtils.filterType, AppUtils.groupName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeItemAt(int position, String noteId) {
        try {
            if (notesFragment != null && notesFragment.listView != null) {
                notesFragment.listView.removeItemAt(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A note made live stays in the "live" and "active" lists and leaves the others. */
    public void applyStatusLive(int position, String noteId, String status) {
        try {
            keepOrRemove(position, "active");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A drafted note stays in the "live" and "draft" lists and leaves the others. */
    public void applyStatusDraft(int position, String noteId, String status) {
        try {
            keepOrRemove(position, "draft");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void keepOrRemove(int position, String mode) {
        try {
            if (notesFragment == null || notesFragment.listView == null) {
                return;
            }
            if (AppUtils.noteMode.contentEquals("live") || AppUtils.noteMode.contentEquals(mode)) {
                notesFragment.listView.notifyItemChanged(position);
            } else {
                notesFragment.listView.removeItemAt(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshPlaceholder() {
        try {
            if (notesFragment != null) {
                notesFragment.updateCount(AppUtils.dialogState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A refresh of a shown list only resets its paging; otherwise a new list replaces the frame's content. */
    @Override
    public void showNotes(ArrayList<Note> notes, boolean failed, boolean refresh, String page) {
        try {
            if (refresh && notesFragment != null && notesFragment.listView != null && notesFragment.listView.adapter != null) {
                notesFragment.listView.setCurrentPage(Integer.parseInt(page));
                notesFragment.listView.adapter.notifyDataSetChanged();
                return;
            }
            notesFragment = new NotesViewController(hostActivity, context, presenter);
            notesFragment.initViews();
            notesFragment.setFabEnabled(hasGroup);
            contentView = notesFragment.buildRootView();
            if (container != null && contentView != null) {
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                container.addView(contentView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showEmpty() {
        try {
            if (listener != null) {
                listener.onEmpty();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(String title, String message) {
        try {
            if (listener != null) {
                listener.onMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showProgress() {
        try {
            if (listener != null) {
                listener.onLoadStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideProgress() {
        try {
            if (listener != null) {
                listener.onLoadStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemChanged(int position) {
        try {
            if (notesFragment != null && notesFragment.listView != null) {
                notesFragment.listView.notifyItemChanged(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrashed() {
        try {
            if (listener != null) {
                listener.onClose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadFinished() {
        try {
            if (listener != null) {
                listener.onLoadEnd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectionUpdated(boolean multiSelect, Note item) {
        try {
            if (listener != null) {
                listener.onStateChanged(multiSelect, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A loaded note opens in the details screen (request code 19), or inline in the list. */
    @Override
    public void onItemReplaced(int position, Note item) {
        try {
            if (item == null) {
                Toast.makeText(context, "Processing Error!", Toast.LENGTH_SHORT).show();
            } else if (openDetailsScreen) {
                Intent intent = new Intent(hostActivity, ClsNotesDetailsActivity.class);
                intent.putExtra("com.pridatia.notesBase.notes.base.EXTRA_ITEM_DATA", item);
                intent.putExtra("com.pridatia.notesBase.notes.base.EXTRA_POSITION", position);
                hostActivity.startActivityForResult(intent, 19);
            } else if (notesFragment != null) {
                notesFragment.showEditor(position, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemInserted(int position) {
        try {
            if (notesFragment != null && notesFragment.listView != null) {
                notesFragment.listView.addItemAt(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemRemoved(int position) {
        try {
            removeItemAt(position, null);
            refreshPlaceholder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemMoved(int count) {
        try {
            if (listener != null) {
                listener.onPageChanged(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemApproved(int position, String noteId, boolean success, String status) {
        try {
            applyStatusLive(position, noteId, status);
            refreshPlaceholder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemDrafted(int position, String noteId, boolean success, String status) {
        try {
            applyStatusDraft(position, noteId, status);
            refreshPlaceholder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemCompleted(int position, String noteId, boolean success, String status) {
        try {
            onItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** In add or edit mode a deletion reports a failed add or edit; otherwise the row goes. */
    @Override
    public void onItemDeleted(int position, String noteId, boolean removed) {
        try {
            if (pendingAdd) {
                if (listener != null) {
                    listener.onItemAction(position, null, false, true, false);
                }
            } else if (pendingEdit) {
                if (listener != null) {
                    listener.onItemSecondaryAction(position, null, false, true, false);
                }
            } else {
                onItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemBlocked(Note note, boolean saved) {
        try {
            if (!saved && notesFragment != null && notesFragment.editor != null) {
                notesFragment.editor.bindNote(note);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefreshDone() {
        try {
            if (listener != null) {
                listener.onCancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNoteSynced(String noteId) {
        try {
            if (listener != null) {
                listener.onItemChanged(noteId, AppUtils.noteMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onToggleChanged(ToggleButton button) {
        try {
            if (listener != null) {
                listener.onToggle(button);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Queues the saved note for upload, with the fields the details screen sends for an add or an edit. */
    @Override
    public void onNoteSavedView(String label, String response, Note note) {
        try {
            if (noteStore == null || note == null) {
                return;
            }
            boolean add = note.getActionType() == EditMode.add.getCode();
            Submission submission = new Submission();
            submission.setUrl("note");
            submission.setSuccess(false);
            submission.setSession("");
            submission.setName(note.getNoteId());
            submission.setContentType(note.getSyncId());
            submission.setResponse(response);
            submission.setDescription(add ? "add" : "edit");
            submission.setLabel("queue");
            submission.setAttempts(0);
            HashMap<String, String> params = new HashMap<>();
            if (note.getNoteType() == NoteKind.notes.getCode()) {
                params.put("ref", AppUtils.noteStatus);
                params.put("type", AppUtils.userRole);
                params.put(add ? "group" : "item", add ? AppUtils.filterType : note.getNoteId());
                params.put("name", note.getTitle());
                params.put("text", note.getText());
                params.put("verify", note.getSyncId());
            }
            submission.setParams(params);
            noteStore.enqueue(submission);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
