/*
 * Runs the notes screen: it inflates the main layout, puts either a notes list or an inline editor
 * on screen, and passes list, editor and item events on to a NoteListPresenter. initViews has to
 * run first, because it inflates rootView and finds the containers and the add button that
 * buildRootView, showEditor, resetContainers and the button methods use; before that, those calls
 * throw inside their catch blocks, and buildRootView returns null. Item clicks go through a
 * one-second debounce and are then routed by sync state, note kind and status text, either to the
 * presenter's loader or to a toast. Showing the editor pauses the presenter and closing it stops
 * it, while new notes are opened in a separate activity.
 */
package com.pridatia.notesBase.notes.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.LayoutIds;
import app.ViewIds;
import app.data.model.Note;
import app.data.task.NoteListPresenter;
import app.model4.EditMode;
import app.model4.NoteKind;
import app.model4.Status;
import app.util2.AppUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class NotesViewController implements NotesListView.NotesListListener, NoteEditorView.NoteEditorListener, NoteItemHolder.NoteItemListener {
    private View rootView;
    public LinearLayout listContainer;
    public LinearLayout editContainer;
    public RelativeLayout placeholderLayout;
    public NotesListView listView;
    public NoteItemHolder editor;
    public View editorView;
    private FloatingActionButton addButton;
    private TextView headerText;
    private Activity activity;
    private Context context;
    /**
     * Read by initViews, resetContainers and onScrollingChanged to decide whether the add button
     * may be shown; set by enableFabIfReady and setFabEnabled.
     */
    private boolean fabEnabled;
    private NoteListPresenter presenter;
    public LinearLayout contentContainer;
    /**
     * Starts at construction time, so a click that arrives within the first second after the
     * controller is built is also rejected.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long clickIntervalMs  = 1000;

    public NotesViewController(Activity activity, Context context, NoteListPresenter presenter){
        this.context = context;
        this.activity = activity;
        this.presenter = presenter;
    }

    /**
     * Replaces whatever is in the content container with the list view, stores the note count in
     * AppUtils.dialogState and passes it to updateCount; a null notes list counts as 0.
     */
    private void showNotesList() {
        try {
            View view = getNotesListView();
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentContainer.setVisibility(View.VISIBLE);
            contentContainer.removeAllViews();
            contentContainer.addView(view,ll);
            int count = presenter.notes != null ? presenter.notes.size() : 0;
            AppUtils.dialogState = count;
            updateCount(count);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a new NoteItemHolder for every call and replaces the edit container's contents with
     * its view. Only IndexOutOfBoundsException is caught here.
     */
    public void showEditor(int position, Note note) {
        try {
            editor = new NoteItemHolder(activity, context, note, position, this, presenter);
            editorView = editor.createView(context);
            showEditorView();
            editContainer.removeAllViews();
            editContainer.addView(editorView);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list view is built once, from presenter.notes as it stands at the first call; later
     * calls reuse that object and call createView on it again.
     */
    public View getNotesListView() {
        if (listView != null) {
            return listView.createView();
        }
        listView = new NotesListView(context, this, presenter.notes);
        return listView.createView();
    }

    /**
     * Only a sent note of the notes kind opens the editor directly. A sent note of any other kind
     * does nothing, and an unsent note shows a "Processing" toast. rootView is returned in every
     * case.
     */
    public View onNoteSelected(int position, Note note) {
        try {
            if (note.getSyncState() == Status.sent.getCode()) {
                if (note.getNoteType() == NoteKind.notes.getCode()) {
                    showEditor(position, note);
                }
            } else {
                Toast toast = Toast.makeText(context, "Processing", Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }


    public View buildRootView(){
        try {
            showNotesList();
        }catch(Exception e){
            e.printStackTrace();
        }
        return rootView;
    }


    /**
     * resetContainers runs before saving, so the editor is closed and the presenter stopped even
     * when the save throws or the presenter is null. Edit modes map to tab ids, and any unknown
     * mode code falls back to "newnote", the same as add. The note is always saved as
     * NoteKind.notes with status "Active".
     */
    @Override
    public void onNoteSave(String rowId, String noteId, String title, String text, String groupName,
                           String groupId, int mode, long sortKey, String syncId, String modifiedDate, String createdDate, int position) {
        resetContainers();
        try {
            if (presenter != null) {
                String tabId;
                if (mode == EditMode.add.getCode()) {
                    tabId = "newnote";
                } else if (mode == EditMode.edit.getCode()) {
                    tabId = "editnote";
                } else if (mode == EditMode.append.getCode()) {
                    tabId = "appendnote";
                } else {
                    tabId = "newnote";
                }

                presenter.saveNote(rowId, tabId,  NoteKind.notes.getCode(), noteId, title, text,
                        groupName, groupId, modifiedDate, createdDate, mode, sortKey, position, syncId,"Active");

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the add button again only if it is enabled, shows the list content, clears and hides
     * the editor, and then stops the presenter.
     */
    public void resetContainers() {
        try {
            if (fabEnabled) {
                addButton.show();
            }
            contentContainer.setVisibility(View.VISIBLE);
            if (editContainer != null) {
                editContainer.setVisibility(View.GONE);
                editContainer.removeAllViews();
            }
            if (presenter != null) {
                presenter.onStop();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the placeholder, clears and hides the editor, and stops the presenter. The inner try
     * keeps a failure in onStop separate from the view steps.
     */
    public void showPlaceholder() {
        try {
            if (placeholderLayout != null) {
                placeholderLayout.setVisibility(View.VISIBLE);
            }
            if (editContainer != null) {
                editContainer.removeAllViews();
                editContainer.setVisibility(View.GONE);
            }
            try {
                if (presenter != null) {
                    presenter.onStop();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates with a null root, so the top-level layout params of notesMain are not applied until
     * the caller adds rootView to a parent. The add button is shown or hidden according to
     * fabEnabled as it is at this moment.
     */
    public void initViews() {
        try {
            LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = factory.inflate(LayoutIds.notesMain, null);
            addButton = rootView.findViewById(ViewIds.addButton);
            headerText = rootView.findViewById(ViewIds.headerText);
            listContainer = rootView.findViewById(ViewIds.listContainer);
            listContainer.setVisibility(View.GONE);
            contentContainer = rootView.findViewById(ViewIds.contentContainer);
            editContainer = rootView.findViewById(ViewIds.editContainer);
            placeholderLayout = rootView.findViewById(ViewIds.placeholderLayout);
            try{
                if (fabEnabled) {
                    addButton.show();
                    addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openNewNote();
                        }
                    });
                } else {
                    addButton.hide();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(String message, String type){
       if(presenter != null){
           presenter.showMessage(message,type);
       }
    }

    /**
     * This can only turn the button flag on, and only when AppUtils.filterType is not "none";
     * passing false leaves the flag unchanged. It does not touch the button itself, so it has to
     * run before initViews, or be followed by another show path, for the button to appear.
     */
    public void enableFabIfReady(boolean status) {
        if (status) {
            if(!AppUtils.filterType.contentEquals("none")) {
                fabEnabled = status;
            }
        }
    }


    /**
     * Passes the count to the presenter as the argument of notifyItemChanged.
     */
    public void updateCount(int dataSize) {
        try {
            if(presenter != null){
                presenter.notifyItemChanged(dataSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the add/edit activity with "none" as the reference item id and the current filter type
     * as the community id.
     */
    public void openNewNote() {
        try {
            openAddEditNote("none",  AppUtils.filterType);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }


    /**
     * Started for a result, so the activity's onActivityResult receives the outcome under request
     * code 313.
     */
    private void openAddEditNote(String code, String commnityId) {
        try {
            final Intent intent = new Intent(activity, ClsAddEditNoteActivity.class);
            intent.putExtra("com.pridatia.notesBase.notes.base.EXTRA_REF_ITEM_ID", code);
            intent.putExtra("com.pridatia.notesBase.notes.base.EXTRA_ITEM__COMMUNITY_ID", commnityId);
            activity.startActivityForResult(intent, 313);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the opposite of showPlaceholder: it hides the placeholder, shows the edit container and
     * pauses the presenter instead of stopping it.
     */
    public void showEditorView() {
        try {
            if (placeholderLayout != null) {
                placeholderLayout.setVisibility(View.GONE);
            }
            if (editContainer != null) {
                editContainer.setVisibility(View.VISIBLE);
            }
            try {
                if (presenter != null) {
                    presenter.onPause();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike enableFabIfReady, this sets the flag in both directions and shows or hides the button
     * right away; before initViews, addButton is null and the call ends in the catch block.
     */
    public void setFabEnabled(boolean status){
        try {
            fabEnabled = status;
            if (status) {
                addButton.show();
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNewNote();
                    }
                });
            } else {
                addButton.hide();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onToggleChanged(ToggleButton button) {
        if (presenter != null) {
            presenter.applyToggle(button);
        }
    }

    @Override
    public void onSaveConfirmed() {

    }

    @Override
    public void onReset() {
        resetContainers();
    }

    /**
     * A true value shows the button only if it is enabled, and a false value hides it only if it
     * is currently shown.
     */
    @Override
    public void onScrollingChanged(boolean status) {
        try{
            if (status) {
                if (fabEnabled) {
                    addButton.show();
                }
            } else {
                if(addButton.isShown()) {
                    addButton.hide();
                }
            }
        }catch(Exception e){
        e.printStackTrace();
        }
    }

    @Override
    public void onPageRequested(int pageNumber) {
        requestPage(pageNumber);
    }

    /**
     * The page number is passed as a decimal string token, so 3 becomes "3". The other arguments
     * come from global AppUtils fields plus two fixed "none" values, and a null presenter ends in
     * the catch block.
     */
    private void requestPage(int page) {
        String pageToken = String.valueOf(page);
        try {
            presenter.updateNote(false, AppUtils.sortOrder, AppUtils.userRole, pageToken, "none", "none", AppUtils.noteTitle, AppUtils.groupName, AppUtils.noteMode, AppUtils.updateTag, AppUtils.searchQuery, AppUtils.filterType, true);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onDoneClicked() {
        if (presenter != null) {
            presenter.onDataChanged();
        }
    }

    @Override
    public void onItemClick(View view, int position, Note note) {
        try {
            if(allowClick()) {
                handleNoteClick(position,note);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Accepts a click only if at least 1000 ms have passed since the last accepted one, and only
     * accepted clicks move lastClickTime forward. For example, with the last click at 10,000 ms, a
     * click at 10,600 gives 600 and is rejected; a click at 11,200 gives 1,200, is accepted, and
     * becomes the new reference.
     */
    private boolean allowClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < clickIntervalMs) {
            return false;
        }
        lastClickTime = now;
        return true;
    }


    @Override
    public void onCountChanged(int count) {
        updateCount(count);
    }

    /**
     * Only sent notes of the notes kind are routed by status text. Active, Draft, Complete and
     * Cancelled load the note through the presenter, Inactive shows a toast, and any other status
     * shows "Processing error". Sent notes of other kinds do nothing, and unsent notes show
     * "Processing".
     */
    private void handleNoteClick(int position, Note note) {
        try {
            if (note.getSyncState()  == Status.sent.getCode()) {
                if (note.getNoteType() == NoteKind.notes.getCode()) {
                    String status = note.getStatus();
                    if(status.contentEquals("Active") ||
                            status.contentEquals("Draft") ||
                            status.contentEquals("Complete") ||
                            status.contentEquals("Cancelled") ) {
                        // When the presenter or its sync field is null, the click does nothing,
                        // and no loading indicator is shown.
                        if(presenter != null && presenter.sync != null){
                            presenter.showLoading();
                            presenter.sync.loadNote(position, note);
                        }
                    }else if(status.contentEquals("Inactive")) {
                        Toast toast = Toast.makeText(context, "Inactive Note", Toast.LENGTH_SHORT);
                        toast.show();
                    }else{
                        Toast toast = Toast.makeText(context, "Processing error", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }else{
                Toast toast = Toast.makeText(context, "Processing", Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
