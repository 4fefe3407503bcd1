/*
 * Runs a screen for adding or editing a single note. onCreate sets up the window, toolbar and
 * progress dialog, takes the shared presenter from NoteListManager, registers itself as that
 * presenter's view and places a NoteEditorView in the container. A save goes from the editor to
 * onNoteSave, which turns the edit mode into a label and passes the fields to the presenter;
 * onNoteSavedView then queues a Submission on the presenter's store. Presenter callbacks set
 * reloadData, itemAdded and itemPosition, and onBackPressed returns these to the calling screen as
 * result extras. bindViews must run before setupToolbar, which reads the toolbar field, and before
 * bindNoteView, which fills the container.
 */
package com.pridatia.notesBase.notes.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.notes.core.BitmapFlipper;
import app.notes.core.BitmapUtils;
import app.ids3.ColorIds;
import app.ids3.IconIds;
import app.ids3.LayoutIds;
import app.data.model.Note;
import app.data.task.NoteListManager;
import app.data.task.NoteListPresenter;
import app.model4.EditMode;
import app.model4.NoteKind;
import app.util2.AppUtils;
import app.model3.Submission;
import app.file.UploadQueue;

import java.util.ArrayList;
import java.util.HashMap;

public class ClsAddEditNoteActivity
        extends AppCompatActivity
        implements NoteEditorView.NoteEditorListener,
        NoteListPresenter.NoteListView {
    /**
     * Holds only the editor view; bindNoteView empties it before adding one.
     */
    private LinearLayout container;
    private ProgressBar progressBar;
    private Dialog dialog;
    private Toolbar toolbar;
    private View contentView;
    /**
     * Stays null until bindNoteView succeeds, and while it is null validateNote returns false, so
     * the save action never leaves the screen.
     */
    private NoteEditorView noteView;
    /**
     * Taken from presenter.getStore() in onCreate; while it is null, onNoteSavedView queues
     * nothing.
     */
    private UploadQueue syncQueue;
    private NoteListPresenter presenter;
    /**
     * Shown as the toolbar title in black; nothing in this class changes it.
     */
    private String title = "Add Note";
    /**
     * onCreate replaces this and communityId with intent extras, and getStringExtra yields null
     * for an extra that is absent, so the defaults do not survive.
     */
    private String refItemId="";
    private String communityId="none";
    /**
     * Set by onItemChanged, while itemAdded and itemPosition are set by onItemInserted; nothing
     * here resets them, and onBackPressed reads all three.
     */
    private boolean reloadData;
    private boolean itemAdded;
    private int itemPosition;
    @Override
    public void showNotes(ArrayList<Note> updated, boolean force, boolean silent, String selId) { }
    @Override
    public void showProgress() {
        // showProgress and hideProgress both go through setLoading, so the dialog and the bar
        // always change together.
        setLoading(true);
    }
    @Override
    public void hideProgress() {
        setLoading(false);
    }
    @Override
    public void showEmpty() {
    }
    @Override
    public void showMessage(String col, String message) {
    }
    @Override
    public void onNoteSynced(String syncId) {
    }
    @Override
    public void onLoadFinished() {
    }
    /**
     * Looks up the views and tints the progress bar.
     */
    private void bindViews() {
        // If a lookup throws, the remaining fields stay null; showProgressBar and hideProgressBar
        // check progressBar for null before use.
        try {
            toolbar = findViewById(BitmapUtils.toolbar);
            container = findViewById(BitmapUtils.noteContainer);
            contentView = findViewById(BitmapUtils.contentView);
            container.setVisibility(View.VISIBLE);
            progressBar = findViewById(BitmapUtils.progressBar);
            // Made indeterminate first so that getIndeterminateDrawable returns the spinning
            // drawable that the next lines tint.
            progressBar.setIndeterminate(true);
            Drawable wrappedDrawable = progressBar.getIndeterminateDrawable();
            // The tint is applied once here, and the bar stays hidden until showProgressBar.
            wrappedDrawable.setColorFilter(ContextCompat.getColor(this, ColorIds.backgroundColor), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Configures the toolbar with title and home button.
     */
    private void setupToolbar() {
        try {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            // Without an action bar the title and icons are left as they are.
            if (ab == null)
                return;
            // The span runs from 0 to the title's length, so the whole title is black; the
            // inclusive flags also colour text inserted at either end.
            SpannableString s = new SpannableString(title == null ? "" : title);
            s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ab.setTitle(s);
            ab.setDisplayHomeAsUpEnabled(true);
            // The up button shows the check icon, but onOptionsItemSelected sends home straight to
            // onBackPressed without calling validateNote.
            ab.setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), IconIds.checkIcon));
            // Both the navigation and overflow icons get the same background colour; SRC_ATOP
            // keeps each icon's shape and replaces its colour.
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(ColorIds.backgroundColor), PorterDuff.Mode.SRC_ATOP);
            toolbar.getOverflowIcon().setColorFilter(getResources().getColor(ColorIds.backgroundColor), PorterDuff.Mode.SRC_ATOP);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets up a transparent progress dialog.
     */
    private void createDialog() {
        try {
            // The dialog cannot be cancelled by back or by an outside touch, so only dismissDialog
            // closes it; its window is transparent and does not dim the screen behind it.
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the progress indicator.
     */
    private void showProgressBar() {
        try {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Hides the progress indicator.
     */
    private void hideProgressBar() {
        try {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Returning true at the end shows the menu even when inflating it or finding the save
            // item fails.
            getMenuInflater().inflate(LayoutIds.menuAddEditNote, menu);
            MenuItem item = menu.findItem(BitmapUtils.actionSave);
            item.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Save leaves the screen only when the editor reports a successful save; otherwise the
        // user stays on the screen and the event is still consumed.
        if (id == BitmapUtils.actionSave) {
            if (validateNote()) {
                onBackPressed();
            }
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onSaveConfirmed() {
    }
    @Override
    public void onToggleChanged(ToggleButton p) {
        // Recolours the text of the toggled button with the background colour.
        AppUtils.setButtonTextColor(this, p, ColorIds.backgroundColor);
    }
    @Override
    public void onDoneClicked() {

    }
    @Override
    public void onNoteSavedView(String preLabel, String param, Note item) {
        try {
            if (syncQueue != null) {
                // Each Submission starts unsent with 0 attempts, the fixed url "note" and label
                // "queue"; the note id goes into name, its sync id into content type and param
                // into response. For an edited note the description is "edit" and the params map
                // is empty.
                Submission sub = new Submission();
                sub.setUrl("note");
                sub.setSuccess(false);
                sub.setSession("");
                sub.setName(item.getNoteId());
                sub.setContentType(item.getSyncId());
                sub.setResponse(param);
                sub.setDescription(actionName(item.getActionType()));
                sub.setLabel("queue");
                sub.setAttempts(0);
                sub.setParams(buildReferenceMap(item, preLabel));
                syncQueue.enqueue(sub);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onNoteSave(String rowId, String noteId, String title, String text, String groupName,
                           String groupId, int editMode, long sortKey, String syncId, String modifiedDate,
                           String createdDate, int position) {
        try {
            if (presenter != null) {
                String preLabel = "";
                // Maps the mode code to a label: the edit code gives "editnote", the append code
                // gives "appendnote", and the add code or any other code gives "newnote".
                if (editMode == EditMode.add.getCode()) {
                    preLabel = "newnote";
                } else if (editMode == EditMode.edit.getCode()) {
                    preLabel = "editnote";
                } else if (editMode == EditMode.append.getCode()) {
                    preLabel = "appendnote";
                } else {
                    preLabel = "newnote";
                }
                // Each note is saved with the notes kind and the status "Active".
                presenter.saveNote(rowId, preLabel, NoteKind.notes.getCode(), noteId, title, text, groupName,
                        groupId, modifiedDate, createdDate, editMode, sortKey, position, syncId, "Active");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onSelectionUpdated(boolean hasSelection, Note selected) {

    }
    @Override
    public void onTrashed() {

    }
    public void setLoading(boolean status) {
        try {
            // The dialog is shown before the bar and, on hiding, the bar is hidden before the
            // dialog is dismissed; the nested try blocks keep one failing step from blocking the
            // other.
            if (status) {
                showDialog();
                showProgressBar();
            } else {
                hideProgressBar();
                dismissDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onItemCompleted(int pos, String texts, boolean complete, String param) {
    }
    @Override
    public void onItemChanged(int pos) {
        // Any changed item makes the calling screen reload its data.
        reloadData = true;
    }
    @Override
    public void onItemInserted(int idx) {
        // Only the last inserted index is kept; a later insertion overwrites the earlier one.
        itemAdded = true;
        itemPosition=idx;
    }
    @Override
    public void onItemReplaced(int idx, Note item) {
    }
    @Override
    public void onItemMoved(int idx) {
    }
    @Override
    public void onItemRemoved(int idx) {
    }
    @Override
    public void onReset() {
    }
    @Override
    public void onRefreshDone() {
    }
    public void setTransparentStatusBar(Activity activity) {
        try {
            // Uses this activity's window whatever activity is passed; the argument only supplies
            // the context for the colour.
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set, and the translucent flag cleared, for
            // setStatusBarColor to take effect.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(activity, ColorIds.backgroundColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private HashMap<String, String> buildReferenceMap(Note item, String preLabel) {
        // The map stays empty unless the note is of the notes kind and was added. For an added
        // note with preLabel "newnote", item is "newnote"; a null or empty label becomes "none".
        HashMap<String, String> bodyMap = new HashMap<>();
        if (item!=null && item.getNoteType() == NoteKind.notes.getCode() && item.getActionType() == EditMode.add.getCode()) {
            String pos = preLabel;
            if (pos == null || pos.length() == 0) {
                pos = "none";
            }
            bodyMap.put("ref", AppUtils.noteStatus);
            bodyMap.put("type", AppUtils.userRole);
            bodyMap.put("group", AppUtils.filterType);
            bodyMap.put("item", pos);
            bodyMap.put("text", item.getText());
            bodyMap.put("name", item.getTitle());
            bodyMap.put("verify", item.getSyncId());
        }
        return bodyMap;
    }
    /**
     * Unknown codes give an empty string, which becomes the Submission description.
     */
    private String actionName(int val) {
        String preLabel = "";
        if (val == EditMode.add.getCode()) {
            preLabel = "add";
        } else if (val == EditMode.edit.getCode()) {
            preLabel = "edit";
        } else if (val == EditMode.append.getCode()) {
            preLabel = "append";
        } else {
            preLabel = "";
        }
        return preLabel;
    }
    @Override
    public void onItemApproved(int pos, String texts, boolean complete, String param) {
    }
    @Override
    public void onItemDrafted(int pos, String texts, boolean complete, String param) {
    }
    @Override
    public void onItemBlocked(Note item, boolean complete) {
    }
    @Override
    public void onItemDeleted(int pos, String texts, boolean complete) {
    }
    @Override
    public void onBackPressed() {
        // The keyboard is hidden first so that it does not stay open over the screen that is
        // returned to.
        hideKeyboard(this);
        // Only when something changed does the caller get RESULT_OK with the three extras;
        // otherwise the default back handling finishes with no result set.
        if (reloadData||itemAdded) {
            Intent returned = new Intent();
            returned.putExtra("com.pridatia.notesBase.notes.base.EXTRA_ACTIVITY_RELOAD_DATA", reloadData);
            returned.putExtra("com.pridatia.notesBase.notes.base.EXTRA_ITEM_ADDED", itemAdded);
            returned.putExtra("com.pridatia.notesBase.notes.base.EXTRA_ITEM_POSITION", itemPosition);
            setResult(Activity.RESULT_OK, returned);
            finish();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle saved) {
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        super.onCreate(saved);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setTransparentStatusBar(this);
            hideKeyboard(this);
            setContentView(BitmapFlipper.activityAddEditNote);
            bindViews();
            setupToolbar();
            createDialog();
            // The presenter is shared through the NoteListManager singleton, so this screen works
            // on the same presenter and store as the other users of that singleton.
            presenter = NoteListManager.getInstance().getPresenter();
            syncQueue=presenter.getStore();
            Intent x = getIntent();
            // The editor is built only when a launching intent is present.
            if (x != null) {
                refItemId = x.getStringExtra("com.pridatia.notesBase.notes.base.EXTRA_REF_ITEM_ID");
                communityId = x.getStringExtra("com.pridatia.notesBase.notes.base.EXTRA_ITEM__COMMUNITY_ID");
                bindNoteView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Binds the note editor view to this activity.
     */
    public void bindNoteView() {
        try {
            // From here on, the presenter's view callbacks, such as progress and item changes,
            // reach this activity.
            presenter.setView(this);
            noteView = new NoteEditorView(this, this, this, AppUtils.isSyncing, AppUtils.isDirty);
            View view = noteView.createView(this);
            // Emptying the container first means a repeated call replaces the editor instead of
            // stacking a second one.
            container.removeAllViews();
            container.addView(view);
            // A text handed on (a chat message added as a note) starts the new note's body.
            String text = getIntent().getStringExtra("com.pridatia.notesBase.notes.base.EXTRA_DES");
            if (text != null) {
                ((android.widget.TextView) view.findViewById(app.notes.core.ViewIds.note_input)).setText(text);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
    /**
     * Lets the editor view save its note; false when there is no editor view.
     */
    public boolean validateNote() {
        try {
            if (noteView != null) {
                // The editor's own save result decides whether the save action leaves the screen.
                return noteView.saveNote();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Hides the keyboard if it is visible.
     */
    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A focused view is needed for its window token; if nothing has focus, the keyboard is
            // left as it is.
            if (inputManager.isAcceptingText()) {
                View view = activity.getCurrentFocus();
                if (view != null) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Dismisses the progress dialog.
     */
    public void dismissDialog() {
        try {
            // dialog stays null if createDialog failed, so this check and the one in showDialog
            // guard against that case.
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the progress dialog.
     */
    public void showDialog() {
        try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
