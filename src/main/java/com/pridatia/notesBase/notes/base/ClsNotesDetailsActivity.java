/*
 * Shows one note handed over in the launching Intent and sends what happens to it back to the
 * caller as an activity result. onCreate sets up the window, views, toolbar and loading dialog,
 * takes the presenter from the NoteListManager singleton and its upload queue, and only then reads
 * the Intent, because openDetail needs the presenter. openDetail registers this activity as the
 * presenter's view, builds a NoteItemHolder and puts its view in the content layout. Two flags
 * pick which toolbar action is visible, and presenter callbacks switch them. A saved note becomes
 * a queued Submission, while delete, draft, approve and complete callbacks set RESULT_OK and
 * finish.
 */
package com.pridatia.notesBase.notes.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.notes.lib.BitmapFlipper;
import app.notes.lib.BitmapUtils;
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

public class ClsNotesDetailsActivity extends androidx.appcompat.app.AppCompatActivity implements NoteItemHolder.NoteItemListener,
        NoteListPresenter.NoteListView {

    /**
     * Presenter taken from the NoteListManager singleton; openDetail passes this activity to its
     * setView so NoteListView callbacks arrive here.
     */
    private NoteListPresenter repository;
    /**
     * Queue returned by the presenter's getStore; onNoteSavedView enqueues submissions here and
     * does nothing when it is null.
     */
    private UploadQueue eventBus;

    private LinearLayout contentLayout;
    private ProgressBar progressBar;

    private Dialog loadingDialog;
    private Toolbar toolbar;

    private String noteType = "note";
    /**
     * Stays "" in the code shown; setupToolbar builds the action bar title from it, and the null
     * guard there falls back to "".
     */
    private String noteTitle = "";
    /**
     * Anchor view handed to showMenuForView when the add action is tapped.
     */
    private View menuAnchorView;
    /**
     * isAddMode and isEditMode are set only as an opposite pair, by enterAddMode and
     * enterEditMode, so at most one toolbar action is visible.
     */
    private boolean isAddMode = false;
    private boolean isEditMode = false;

    /**
     * Set when the activity is constructed, so a tap within the first second is ignored; created
     * at t=0, a tap at 600 ms gives 600 < 1000 and is rejected.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long clickIntervalMillis = 1000;

    private NoteItemHolder detailView;
    private View detailViewRoot;

    /**
     * Set by onItemChanged and read in onBackPressed to decide whether to return a reload result.
     */
    private boolean reloadData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each step below runs in a single try, so an exception that escapes one step skips the
        // rest; for example, a failure before readIntentData leaves the screen without a note.
        super.onCreate(savedInstanceState);
        try {
            // requestWindowFeature has to come before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setupStatusBar(this);
            hideKeyboard(this);
            setContentView(BitmapFlipper.notesDetailsLayout);
            // initViews has to run before setupToolbar, which reads the toolbar field set here.
            initViews();
            setupToolbar();
            setupLoadingDialog();
            // The presenter has to be set before readIntentData, because openDetail calls
            // repository.setView.
            repository = NoteListManager.getInstance().getPresenter();
            eventBus = repository.getStore();
            readIntentData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        try {
            toolbar = (Toolbar) findViewById(BitmapUtils.toolbar);
            contentLayout = (LinearLayout) findViewById(BitmapUtils.contentLayout);
            menuAnchorView = findViewById(BitmapUtils.anchorView);

            contentLayout.setVisibility(View.VISIBLE);
            progressBar = (ProgressBar) findViewById(BitmapUtils.progressBar);
            progressBar.setIndeterminate(true);
            // Tints the indeterminate spinner with ColorIds.backgroundColor; the bar then stays
            // hidden until setLoadingState(true).
            progressBar.getIndeterminateDrawable().setColorFilter(
                    androidx.core.content.ContextCompat.getColor(this, ColorIds.backgroundColor),
                    android.graphics.PorterDuff.Mode.SRC_IN
            );
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar() {
        try {
            // Only Resources.NotFoundException is caught in this method; any other exception goes
            // up to the catch in onCreate and skips the setup steps after it.
            setSupportActionBar(toolbar);
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                Spannable spannableTitle = new SpannableString(this.noteTitle != null ? this.noteTitle : "");
                // The span runs from 0 to the title length, so the whole title is drawn black;
                // with an empty title it covers 0..0.
                spannableTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, this.noteTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(spannableTitle);
                actionBar.setDisplayHomeAsUpEnabled(true);
                // Replaces the default up arrow with IconIds.alertIcon; the next two calls tint
                // the navigation and overflow icons.
                actionBar.setHomeAsUpIndicator(
                        androidx.core.content.ContextCompat.getDrawable(getApplicationContext(),
                                IconIds.alertIcon)
                );
                toolbar.getNavigationIcon().setColorFilter(
                        getResources().getColor(ColorIds.backgroundColor),
                        android.graphics.PorterDuff.Mode.SRC_ATOP
                );
                toolbar.getOverflowIcon().setColorFilter(
                        getResources().getColor(ColorIds.backgroundColor),
                        android.graphics.PorterDuff.Mode.SRC_ATOP
                );
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Setup loading dialog
     */
    private void setupLoadingDialog() {
        try {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable by back press or outside touch, so only dismissLoadingDialog closes
            // it.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            // The transparent background and cleared FLAG_DIM_BEHIND leave the activity visible
            // behind the dialog.
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show loading dialog
     */
    public void showLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismiss loading dialog
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show the progress bar
     */
    private void showProgressBar() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hide the progress bar
     */
    private void hideProgressBar() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Setup status bar color
     */
    public void setupStatusBar(Activity activity) {
        try {
            Window window = getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and translucency cleared for
            // setStatusBarColor to apply.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(activity, ColorIds.backgroundColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hide keyboard if shown
     */
    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Acts only when the input method is accepting text and a view has focus; otherwise
            // nothing happens.
            if (imm.isAcceptingText()) {
                View focusedView = activity.getCurrentFocus();
                if (focusedView != null) {
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readIntentData() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // If the position extra is missing, it defaults to 0.
                int itemPosition = intent.getIntExtra(
                        "com.pridatia.notesBase.notes.base.EXTRA_POSITION",
                        0
                );
                // A missing item-data extra gives null and no note is opened, so the content
                // layout stays empty. An extra of another type fails the cast, and the catch below
                // handles it.
                Note itemData = (Note)
                        intent.getSerializableExtra(
                                "com.pridatia.notesBase.notes.base.EXTRA_ITEM_DATA"
                        );
                if (itemData != null) {
                    openDetail(itemPosition, itemData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called again: removeAllViews drops the previous holder's view before the new one is
     * added.
     */
    public void openDetail(int position, Note data) {
        try {
            repository.setView(this);
            // The activity goes in as context and as the holder's listener arguments; position and
            // data come from the launching Intent.
            detailView = new NoteItemHolder(
                    this,
                    this,
                    data,
                    position,
                    this,
                    repository);
            detailViewRoot = detailView.createView(this);
            contentLayout.removeAllViews();
            contentLayout.addView(detailViewRoot);
            // A freshly opened note always starts in add mode, which shows the add action and
            // hides the edit action.
            enterAddMode();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs on first display and again after each invalidateOptionsMenu from enterAddMode or
        // enterEditMode, so visibility follows the current flags.
        try {
            getMenuInflater().inflate(LayoutIds.itemLayout, menu);
            MenuItem addItem = menu.findItem(BitmapUtils.addItem);
            MenuItem editItem = menu.findItem(BitmapUtils.editItem);
            if (isAddMode) {
                addItem.setVisible(true);
            } else {
                addItem.setVisible(false);
            }
            if (isEditMode) {
                editItem.setVisible(true);
            } else {
                editItem.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns true so the menu is shown, even when inflation fails.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == BitmapUtils.addItem) {
            // Tapping the add action quickly is throttled to one popup per second by
            // isClickAllowed.
            if (isClickAllowed()) {
                detailView.showMenuForView(
                        menuAnchorView
                );
            }
            return true;
        }
        if (id == BitmapUtils.editItem) {
            // The boolean result of toggleDetailMode is ignored; the item is reported as handled
            // either way.
            toggleDetailMode();
            return true;
        }
        if (id == android.R.id.home) {
            // The up arrow goes through onBackPressed, so popup dismissal and the reload result
            // work the same as for the hardware back key.
            ClsNotesDetailsActivity.this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Acts only when the detail view, the content layout and the popup are all showing and
     * listPopup.isShowing() is true. The popup is dismissed and then shown again at the same anchor 300 ms
     * later.
     */
    public void closeDetailIfShown() {
        try {
            // Each of the three nested checks must pass; any view that is not shown or is null
            // ends the method silently.
            if (detailViewRoot != null && detailViewRoot.isShown()) {
                if (contentLayout != null && contentLayout.isShown()) {
                    if (detailView != null
                            && detailView.listPopup != null
                            && detailView.listPopup.isShowing()) {
                        detailView.listPopup.dismiss();
                        if (detailView.anchorView != null) {
                            // Reopen the popup at its anchor after a short delay
                            new Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            detailView.showMenuForView(
                                                    detailView.anchorView);
                                        }
                                    }, 300);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name, it only asks the inline editor to save. It returns saveNote's result when
     * the detail root, content layout and detail container are all shown and an editor exists, and
     * returns false otherwise.
     */
    public boolean toggleDetailMode() {
        try {
            if (detailViewRoot != null && detailViewRoot.isShown()) {
                if (contentLayout != null && contentLayout.isShown()) {
                    if (detailView != null
                            && detailView.detailContainer.isShown()) {
                        if (detailView.inlineEditor != null) {
                            return detailView.inlineEditor.saveNote();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(
            Configuration newConfig
    ) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for configuration changes the activity handles itself, so the
        // popup is closed and reopened on the existing views.
        closeDetailIfShown();
    }

    @Override
    public void hideProgress() {
        // The presenter's showProgress and hideProgress both go through setLoadingState, so the
        // dialog and the bar always change together.
        setLoadingState(false);
    }

    @Override
    public void showEmpty() {
        // An empty result from the presenter puts the toolbar back into add mode.
        enterAddMode();
    }

    /**
     * The presenter's list callbacks have no body here; this screen shows a single note and
     * ignores list updates.
     */
    @Override
    public void showNotes(
            ArrayList<Note> items,
            boolean append,
            boolean showEmpty,
            String messageResId
    ) {

    }

    @Override
    public void showProgress() {
        setLoadingState(true);
    }

    /**
     * Showing opens the dialog before the bar, and hiding reverses that order.
     */
    public void setLoadingState(boolean isLoading) {
        try {
            if (isLoading) {
                showLoadingDialog();
                showProgressBar();
            } else {
                hideProgressBar();
                dismissLoadingDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns an EditMode code into the text stored as the submission description; a code that
     * matches none of the three gives "".
     */
    private String actionName(int actionType) {
        if (actionType == EditMode.add.getCode())
            return "add";
        else if (actionType == EditMode.edit.getCode())
            return "edit";
        else if (actionType == EditMode.append.getCode())
            return "append";
        else
            return "";
    }

    @Override
    public void onNoteSynced(String noteId) {

    }

    /**
     * Returns an empty map unless the note is not null and its type equals
     * NoteKind.notes.getCode().
     */
    private HashMap<String, String> buildEventParams(
            Note note,
            String syncId
    ) {
        HashMap<String, String> map = new HashMap<>();
        if (note != null && note.getNoteType() == NoteKind.notes.getCode()) {
            if (note.getActionType() == EditMode.add.getCode()) {
                map.put("ref", AppUtils.noteStatus);
                map.put("type", AppUtils.userRole);
                map.put("group", AppUtils.filterType);
                // With add, a syncId that is null, empty or "none" sends the note text, and any
                // other syncId is sent as "item" instead. For example, syncId "none" puts "text"
                // and no "item"; syncId "s1" puts item=s1 and no "text".
                if ((syncId == null || syncId.length() <= 0) || syncId.contentEquals("none")) {
                    map.put("text", note.getText());
                } else {
                    map.put("item", syncId);
                }
                map.put("name", note.getTitle());
            } else if (note.getActionType() == EditMode.edit.getCode()) {
                map.put("ref", AppUtils.noteStatus);
                map.put("item", note.getNoteId());
                map.put("type", AppUtils.userRole);
                map.put("name", note.getTitle());
                map.put("text", note.getText());
            } else if (note.getActionType() == EditMode.append.getCode()) {
                map.put("type", AppUtils.userRole);
                map.put("ref", note.getNoteId());
                map.put("item", syncId);
            } else {
                // An unknown action type leaves the map empty, without "verify".
                return map;
            }
            // Every handled action ends with verify set to the note's own sync id, which is
            // separate from the syncId argument.
            map.put("verify", note.getSyncId());
        }
        return map;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {

    }

    @Override
    public void onNoteSavedView(
            String syncId,
            String itemId,
            Note note
    ) {
        try {
            if (eventBus != null) {
                // Builds an unsent entry (success false, attempts 0, label "queue") that carries
                // the note id as name, the note's sync id as content type, itemId as response and
                // the action name as description.
                Submission submission = new Submission();
                submission.setUrl("note");
                submission.setSuccess(false);
                submission.setSession("");
                // A null note throws here, and the catch below drops the submission.
                submission.setName(note.getNoteId());
                submission.setContentType(note.getSyncId());
                submission.setResponse(itemId);
                submission.setDescription(
                        actionName(note.getActionType())
                );
                submission.setLabel("queue");
                submission.setAttempts(0);
                submission.setParams(
                        buildEventParams(note, syncId)
                );
                eventBus.enqueue(submission);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemInserted(int position) {

    }

    @Override
    public void onItemRemoved(int position) {

    }

    @Override
    public void onItemChanged(int position) {
        // Only marks the data as changed; nothing reloads until back is pressed, when the flag
        // goes to the caller.
        reloadData = true;
    }

    @Override
    public void onTrashed() {
        // A trashed note switches the toolbar to edit mode, which hides the add action.
        enterEditMode();
    }

    @Override
    public void onItemMoved(int position) {

    }

    @Override
    public void showMessage(String message, String variant) {

    }

    @Override
    public void onSelectionUpdated(boolean isLoading, Note note) {

    }

    private void enterAddMode() {
        try {
            isAddMode = true;
            isEditMode = false;
            // invalidateOptionsMenu makes onCreateOptionsMenu run again so the new flags take
            // effect.
            invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void enterEditMode() {
        try {
            isAddMode = false;
            isEditMode = true;
            invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemDeleted(
            int position,
            String syncId,
            boolean isLoading
    ) {
        // Deleted, drafted, approved and completed results all carry EXTRA_POSITION and
        // EXTRA_NOTE_ID. The caller tells them apart by the key of the boolean: EXTRA_DELETED,
        // EXTRA_DRAFTED, EXTRA_APPROVED or EXTRA_ARCHIVED.
        try {
            Intent intent = new Intent();
            intent.putExtra(
                    "com.pridatia.notesBase.notes.base.EXTRA_POSITION",
                    position
            );
            intent.putExtra(
                    "com.pridatia.notesBase.notes.base.EXTRA_NOTE_ID",
                    syncId
            );
            intent.putExtra(
                    "com.pridatia.notesBase.notes.base.EXTRA_DELETED",
                    isLoading
            );
            // setResult must come before finish so the caller receives this Intent.
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemDrafted(
            int position,
            String syncId,
            boolean isLoading,
            String status
    ) {
        try {
            Intent intent = new Intent();
            intent.putExtra(
                    "com.pridatia.notesBase.notes.base.EXTRA_POSITION",
                    position
            );
            intent.putExtra(
                    "com.pridatia.notesBase.notes.base.EXTRA_NOTE_ID",
                    syncId
            );
            intent.putExtra(
                    "com.pridatia.notesBase.notes.base.EXTRA_DRAFTED",
                    isLoading
            );
            intent.putExtra(
                    "com.pridatia.notesBase.notes.base.EXTRA_NOTE_STATUS",
                    status
            );
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemBlocked(Note item, boolean isLoading) {

    }

    @Override
    public void onItemApproved(
            int position,
            String syncId,
            boolean isLoading,
            String status
    ) {
        try {
            Intent intent = new Intent();
            intent.putExtra(
                    "com.pridatia.notesBase.notes.base.EXTRA_POSITION",
                    position
            );
            intent.putExtra(
                    "com.pridatia.notesBase.notes.base.EXTRA_NOTE_ID",
                    syncId
            );
            intent.putExtra(
                    "com.pridatia.notesBase.notes.base.EXTRA_APPROVED",
                    isLoading
            );
            intent.putExtra(
                    "com.pridatia.notesBase.notes.base.EXTRA_NOTE_STATUS",
                    status
            );
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemCompleted(
            int position,
            String syncId,
            boolean isLoading,
            String status
    ) {
        try {
            Intent intent = new Intent();
            intent.putExtra(
                    "com.pridatia.notesBase.notes.base.EXTRA_POSITION",
                    position
            );
            intent.putExtra(
                    "com.pridatia.notesBase.notes.base.EXTRA_NOTE_ID",
                    syncId
            );
            // Completion is reported under EXTRA_ARCHIVED, so the caller reads this key for
            // completed notes.
            intent.putExtra(
                    "com.pridatia.notesBase.notes.base.EXTRA_ARCHIVED",
                    isLoading
            );
            intent.putExtra(
                    "com.pridatia.notesBase.notes.base.EXTRA_NOTE_STATUS",
                    status
            );
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemReplaced(int position, Note note) {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onRefreshDone() {

    }

    /**
     * Closes at most one layer per call: first an open popup, then the inline editor through
     * requestClose(false). For example, with both open, the first back closes the popup, the
     * second closes the editor and the third leaves the screen.
     */
    private boolean dismissOpenPopups() {
        try {
            if (detailView != null
                    && detailView.listPopup != null
                    && detailView.listPopup.isShowing()) {
                detailView.listPopup.dismiss();
                return true;
            }
            if (detailView != null
                    && detailView.detailContainer.isShown()) {
                if (detailView.inlineEditor != null) {
                    detailView.inlineEditor.requestClose(false);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (dismissOpenPopups()) {
            return;
        }
        // When onItemChanged has fired, the activity returns RESULT_OK with EXTRA_RELOAD_DATA set
        // to true; otherwise default back handling finishes without setting a result here.
        if (reloadData) {
            Intent intent = new Intent();
            intent.putExtra(
                    "com.pridatia.notesBase.notes.base.EXTRA_RELOAD_DATA",
                    reloadData
            );
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        // The timestamp moves only on accepted clicks, so rejected taps do not extend the wait.
        // Accepted at 5000 ms, a tap at 5400 is rejected and one at 6000 passes, since 6000 - 5000
        // = 1000 is not below 1000.
        if (currentTime - lastClickTime < clickIntervalMillis) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

    @Override
    public void onToggleChanged(ToggleButton button) {
        // Recolors the toggled button's text with ColorIds.backgroundColor through AppUtils.
        AppUtils.setButtonTextColor(this, button, ColorIds.backgroundColor);
    }
}
