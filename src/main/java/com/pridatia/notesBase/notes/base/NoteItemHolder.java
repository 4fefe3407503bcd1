/*
 * Builds and manages the view for one note in a list. It inflates a row layout, binds the note's
 * fields into it, and can swap the row for an inline NoteEditorView inside detailContainer and
 * back again. A long press or showMenuForView opens a grid popup menu whose items depend on the
 * note's status. A chosen item runs either directly or through a Yes/No dialog, and then reaches
 * runAction, which calls presenter.sync with noteIndex and the note. The holder shares note,
 * noteIndex, touchX/touchY, popupMenu and listPopup across these paths. createView must run before
 * any other method that touches a view, because every view field is assigned there.
 */
package com.pridatia.notesBase.notes.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Spanned;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.widget.NestedScrollView;

import app.ids3.ColorIds;
import lib.notes.app.DimenIds;
import lib.notes.app.IconIds;
import lib.notes.app.LayoutIds;
import lib.notes.app.ViewIds;
import app.model4.EditMode;
import app.model4.NoteKind;
import app.model4.Status;
import app.data.model.Note;
import app.data.task.NoteListPresenter;
import app.gridmenu.GridMenu;
import app.gridmenu.GridMenuItem;
import app.gridmenu.MenuStyle;
import app.ui.touch2.RecyclerGestureListener;
import app.util2.AppUtils;

import com.teldelin.richedittextlib.base.Cls_RichTextView;

import java.util.ArrayList;

/**
 * One object serves as the gesture long-press listener, the grid menu callback and the inline
 * editor's listener, so long presses, menu picks and editor save/reset events for this note all
 * arrive here.
 */
public class NoteItemHolder implements RecyclerGestureListener.LongPressListener, GridMenu.MenuCallback, NoteEditorView.NoteEditorListener{
    private Context context;
    private Activity activity;
    private TextView titleView;
    private Cls_RichTextView contentView;
    private TextView categoryText;
    private TextView labelView;
    private TextView labelTitle;
    private TextView dateText;
    private TextView statusText;
    private ImageView pinIcon;
    private ImageView statusIcon;
    private ImageView flagIcon;
    /**
     * Set by the constructor, replaced by bindNote and updated field by field in onNoteSave before
     * it is rebound.
     */
    private Note note;
    private NestedScrollView scrollView;
    public LinearLayout contentContainer;
    public LinearLayout footerContainer;
    public LinearLayout detailContainer;
    public NoteEditorView inlineEditor;
    RelativeLayout toolbarLayout;
    /**
     * Reference view for popup placement; showMenuForView makes touchY relative to its top edge
     * before the popup is built.
     */
    private View anchorContainer;
    /**
     * Last menu built by a long press or showMenuForView; onOverflowShown reuses it and does
     * nothing while it is still null.
     */
    private GridMenu popupMenu;
    public ListPopupWindow listPopup;
    public View anchorView;
    /**
     * Popup position, written by onItemLongPress or showMenuForView and read again by
     * onOverflowShown.
     */
    private float touchX;
    private float touchY;
    /**
     * List position forwarded to every presenter.sync call and to the inline editor.
     */
    private int noteIndex;
    private NoteItemListener listener;
    private NoteListPresenter presenter;
    private GestureDetector gestureDetector;

    public interface NoteItemListener {
    }

    /**
     * Only stores collaborators; no view exists until createView is called.
     */
    public NoteItemHolder(Activity activity, Context context, Note note, int index, NoteItemListener noteItemListener, NoteListPresenter presenter) {
        this.context = context;
        this.activity = activity;
        this.note = note;
        this.noteIndex = index;
        this.presenter = presenter;
        this.listener = noteItemListener;
    }

    /**
     * The layout is inflated with a null parent, so the caller must attach the returned view. An
     * exception at any step is only printed, and the method then returns whatever view was
     * inflated, possibly with fields or listeners left unset.
     */
    public View createView(final Context context) {
        View view = null;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds.noteItem, null);
            titleView = view.findViewById(ViewIds.noteTitle);
            contentView = view.findViewById(ViewIds.noteContent);
            categoryText = view.findViewById(ViewIds.noteCategory);
            labelView = view.findViewById(ViewIds.noteLabel);
            dateText = view.findViewById(ViewIds.noteDate);
            statusIcon = view.findViewById(ViewIds.noteStatusIcon);
            statusText = view.findViewById(ViewIds.noteStatus);
            scrollView = view.findViewById(ViewIds.noteScroll);
            detailContainer = view.findViewById(ViewIds.noteDetailContainer);
            contentContainer = view.findViewById(ViewIds.noteContentContainer);
            anchorContainer = view.findViewById(ViewIds.noteAnchorContainer);
            footerContainer = view.findViewById(ViewIds.noteFooter);
            toolbarLayout = view.findViewById(ViewIds.noteToolbar);
            labelTitle = view.findViewById(ViewIds.noteLabelTitle);
            pinIcon = view.findViewById(ViewIds.notePinIcon);
            flagIcon = view.findViewById(ViewIds.noteFlagIcon);
            // This holder is passed to RecyclerGestureListener as its long-press listener, which
            // is how a long press can reach onItemLongPress.
            gestureDetector = new GestureDetector(activity, new RecyclerGestureListener(context, contentContainer, this));
            // Views are filled before the click listeners are attached, so binding does not depend
            // on them.
            bindNote(note);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openEditor();
                }
            });
            pinIcon.setOnClickListener(pinClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Only notes whose status is exactly "Active" or "Draft" can be edited. A null note returns
     * early, but a null status throws NullPointerException out of this method, because only
     * IndexOutOfBoundsException is caught.
     */
    private void openEditor() {
        try {
            if (note == null) return;
            if (!note.getStatus().contentEquals("Active") && !note.getStatus().contentEquals("Draft")) {
                return;
            }
            if (detailContainer != null) {
                // Hides the row's content, toolbar and footer so only the editor shows;
                // showNoteList reverses each of these steps.
                contentContainer.setVisibility(View.GONE);
                toolbarLayout.setVisibility(View.GONE);
                footerContainer.setVisibility(View.GONE);
                detailContainer.setVisibility(View.VISIBLE);
                // Clearing first keeps at most one editor view in the container when openEditor is
                // called again.
                detailContainer.removeAllViews();
                // A new editor is built on each call, receiving the current AppUtils.isSyncing and
                // AppUtils.isDirty values.
                inlineEditor = new NoteEditorView(context, this, note, noteIndex, AppUtils.isSyncing, AppUtils.isDirty);
                View editorView = inlineEditor.createView(context);
                detailContainer.addView(editorView);
                try {
                    if (presenter != null) {
                        // Paired with presenter.onPause in showNoteList, so the presenter sees
                        // editor open and close as start and pause.
                        presenter.onStart();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only from the dialog's Yes button. When AppUtils.cursorPosition is 0, it shows the
     * toast and sends nothing. Otherwise it needs both presenter and presenter.sync. For example,
     * confirmDelete leads to confirmAction("delete"), then Yes, then runAction("delete"), which
     * calls presenter.sync.deleteNote(noteIndex, note).
     */
    private void runAction(String mnu) {
        try {
            switch (AppUtils.cursorPosition) {
                case 0:
                    Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
                    break;
                default:
                    if(presenter != null && presenter.sync != null) {
                        presenter.showLoading();
                        switch (mnu) {
                            case "approve":
                                presenter.sync.approveNote(noteIndex, note);
                                break;
                            case "draft":
                                presenter.sync.draftNote(noteIndex, note);
                                break;
                            case "complete":
                                presenter.sync.completeNote(noteIndex, note);
                                break;
                            case "delete":
                                presenter.sync.deleteNote(noteIndex, note);
                                break;
                            // Pin goes through the presenter's selection callback rather than
                            // sync, and always passes true.
                            case "pin":
                                presenter.onSelectionChanged(true, note);
                                break;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the popup menu items allowed for the note's status.
     */
    private ArrayList<GridMenuItem> buildMenuItems() {
        // The outer loop walks presenter.selectedIds in order, so the menu order follows that list
        // rather than the status. For example, an Active favorite note with selectedIds
        // ["delete","pin","edit"] yields Delete and then Edit; Pin is dropped because the note is
        // already a favorite. A null presenter throws inside the try, and an empty list is
        // returned.
        ArrayList<GridMenuItem> menuItems = new ArrayList<>();
        try {
            ArrayList<String> ls = new ArrayList<>();
            ArrayList<Integer> lst = new ArrayList<>();
            for (int i = 0; i < presenter.selectedIds.size(); i++) {
                String mnu = presenter.selectedIds.get(i);
                // Reset on each key, so a key that is not listed for the current status leaves -1
                // and adds nothing.
                int mnuId = -1;
                Integer mnuIcon = null;
                // At most one of the four status blocks matches a given status; any other status
                // produces no items.
                if(note != null && note.getStatus().contentEquals("Active")) {
                    switch (mnu) {
                        case "edit":mnuId = 0;mnuIcon = IconIds.menuEdit;break;
                        case "draft":mnuId = 2;mnuIcon = IconIds.menuDraft;break;
                        case "complete":mnuId = 3;mnuIcon = IconIds.menuComplete;break;
                        case "delete":mnuId = 1;mnuIcon = IconIds.menuDelete;break;
                        case "pin":mnuId = 4;mnuIcon = IconIds.menuPin;break;
                    }
                    // mnuId only selects a label inside this block. The same number means a
                    // different label under another status: 2 is Draft here but Approve for a
                    // Draft note.
                    switch (mnuId) {
                        case 0:ls.add("Edit");lst.add(mnuIcon);break;
                        case 1:ls.add("Delete");lst.add(mnuIcon);break;
                        case 2:ls.add("Draft");lst.add(mnuIcon);break;
                        case 3:ls.add("Complete");lst.add(mnuIcon);break;
                        case 4:if(!note.isFavorite()) {ls.add("Pin");lst.add(mnuIcon);}break;
                    }
                }
                if(note != null && note.getStatus().contentEquals("Draft")) {
                    switch (mnu) {
                        case "edit":mnuId = 0;mnuIcon = IconIds.menuEdit;break;
                        case "approve":mnuId = 2;mnuIcon = IconIds.menuApprove;break;
                        case "delete":mnuId = 1;mnuIcon = IconIds.menuDelete;break;
                        case "pin":mnuId = 3;mnuIcon = IconIds.menuPin;break;
                    }
                    switch (mnuId) {
                        case 0:ls.add("Edit");lst.add(mnuIcon);break;
                        case 1:ls.add("Delete");lst.add(mnuIcon);break;
                        case 2:ls.add("Approve");lst.add(mnuIcon);break;
                        case 3:if(!note.isFavorite()) {ls.add("Pin");lst.add(mnuIcon);}break;
                    }
                }
                // Complete and Cancelled notes offer only Delete.
                if(note != null && note.getStatus().contentEquals("Complete")) {
                    switch (mnu) {
                        case "delete":mnuId = 0;mnuIcon = IconIds.menuDelete;break;
                    }
                    switch (mnuId) {
                        case 0:ls.add("Delete");lst.add(mnuIcon);break;
                    }
                }
                if(note != null && note.getStatus().contentEquals("Cancelled")) {
                    switch (mnu) {
                        case "delete":mnuId = 0;mnuIcon = IconIds.menuDelete;break;
                    }
                    switch (mnuId) {
                        case 0:ls.add("Delete");lst.add(mnuIcon);break;
                    }
                }
            }

            // menuItems is still empty at this point, so the loop always runs, and each item's
            // position equals its index in ls and lst.
            if(menuItems.size() <= 0) {
                for(int i = 0; i < lst.size(); i++) {
                    GridMenuItem menuItem = new GridMenuItem();
                    menuItem.setTitle(ls.get(i));
                    menuItem.setPosition(i);
                    menuItem.setIconRes(lst.get(i));
                    // Items are plain actions; selection state is not kept on them.
                    menuItem.setSelectable(false);
                    menuItems.add(i, menuItem);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return menuItems;
    }

    /**
     * Checks AppUtils.cursorPosition before asking the user; runAction checks it again after Yes,
     * because the value can change while the dialog is open.
     */
    private void confirmDelete() {
        try {
            switch (AppUtils.cursorPosition) {
                case 0:
                    Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
                    break;
                default:
                    confirmAction("delete", "Confirm Delete?");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same gate and dialog as confirmDelete, with the "complete" action key.
     */
    private void confirmComplete() {
        try {
            switch (AppUtils.cursorPosition) {
                case 0:
                    Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
                    break;
                default:
                    confirmAction("complete", "Confirm Complete?");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same gate and dialog as confirmDelete, with the "approve" action key.
     */
    private void confirmApprove() {
        try {
            switch (AppUtils.cursorPosition) {
                case 0:
                    Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
                    break;
                default:
                    confirmAction("approve", "Confirm Approve?");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same gate and dialog as confirmDelete, with the "draft" action key.
     */
    private void confirmDraft() {
        try {
            switch (AppUtils.cursorPosition) {
                case 0:
                    Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
                    break;
                default:
                    confirmAction("draft", "Confirm Draft?");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mnu must be one of the keys runAction switches on. The dialog cannot be dismissed by back or
     * by tapping outside, so the user must answer Yes or No.
     */
    private void confirmAction(final String mnu, String msg) {
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setMessage(msg).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // The action runs only after Yes is pressed; No just closes the
                            // dialog.
                            runAction(mnu);
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            androidx.appcompat.app.AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onToggleChanged(ToggleButton toggle) {
        if(presenter != null) presenter.applyToggle(toggle);
    }

    @Override
    public void onDoneClicked() {
        if(presenter != null) presenter.onDataChanged();
    }

    @Override
    public void onOverflowShown(View anchorView) {
        try {
            if(listPopup != null && listPopup.isShowing()) listPopup.dismiss();
            if (popupMenu != null) {
                int overflowX = (int) context.getResources().getDimension(DimenIds.menuMarginBase) + (int) context.getResources().getDimension(DimenIds.menuMarginTop) + (int) context.getResources().getDimension(DimenIds.menuMarginExtra);
                this.listPopup = popupMenu.createPopupWindow(context, activity, anchorContainer, anchorView, popupMenu, touchX, touchY, overflowX);
                listPopup.show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveConfirmed() {
    }

    /**
     * The anchor's screen X is used as given, while Y is made relative to anchorContainer. For
     * example, an anchor at screen (120, 900) in a container whose top is at 300 gives touchX 120
     * and touchY 600. A fresh menu is built from buildMenuItems on each call.
     */
    public void showMenuForView(View anchorView) {
        try {
            this.anchorView = anchorView;
            int openAtX = 0, openAtY = 0;
            int[] locationOnScreen = new int[2];
            anchorView.getLocationOnScreen(locationOnScreen);
            openAtX = locationOnScreen[0];
            openAtY = locationOnScreen[1];
            touchX = openAtX;
            touchY = openAtY;

            int[] locationOnContainer = new int[2];
            anchorContainer.getLocationOnScreen(locationOnContainer);
            touchY -= locationOnContainer[1]; // Adjust touchY to be relative to anchorContainer.

            popupMenu = new GridMenu(activity, context, buildMenuItems(), createMenuStyle(), null);
            popupMenu.setMenuCallback(this);
            View menuView = popupMenu.updatePageSizeAndCreateView();
            int overflowX = (int) context.getResources().getDimension(DimenIds.menuMarginBase) + (int) context.getResources().getDimension(DimenIds.menuMarginTop) + (int) context.getResources().getDimension(DimenIds.menuMarginExtra);
            this.listPopup = popupMenu.createPopupWindow(context, activity, anchorContainer, menuView, popupMenu, touchX, touchY, overflowX);
            listPopup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the favorite flag: a favorite note sends false and any other note sends true. Unlike
     * pinNote, it does not check AppUtils.cursorPosition.
     */
    View.OnClickListener pinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(note != null) presenter.onSelectionChanged(note.isFavorite() ? false : true, note);
        }
    };

    /**
     * Runs without a dialog and always sends true; buildMenuItems offers Pin only for notes that
     * are not favorites.
     */
    private void pinNote() {
        try {
            switch (AppUtils.cursorPosition) {
                case 0:
                    Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
                    break;
                default:
                    if(presenter != null) {
                        presenter.onSelectionChanged(true, note);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getDimension returns pixels as a float, and each value is truncated to int. If a resource is
     * missing, the setters after it are skipped and a partly configured style is returned.
     */
    private MenuStyle createMenuStyle() {
        MenuStyle style = new MenuStyle();
        try {
            style.setBackgroundColor(ColorIds.menuBackground);
            style.setTextColor(ColorIds.menuText);
            style.setTextStyle(0);
            style.setTextSize((int) context.getResources().getDimension(DimenIds.menuTextSize));
            style.setImageSize((int) context.getResources().getDimension(DimenIds.menuImageSize));
            style.setColumnWidth((int) context.getResources().getDimension(DimenIds.menuColumnWidth));
            style.setHorizontalSpacing((int) context.getResources().getDimension(DimenIds.menuHorizontalSpacing));
            style.setVerticalSpacing((int) context.getResources().getDimension(DimenIds.menuVerticalSpacing));
            style.setPadding((int) context.getResources().getDimension(DimenIds.menuPadding));
            AppUtils appUtils = new AppUtils();
            // The column count comes from AppUtils.getLayoutSizeCode, so the grid width depends on
            // the device layout.
            int lSize = appUtils.getLayoutSizeCode(context);
            style.setColumnCount(lSize);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return style;
    }

    @Override
    public void onItemSelected(GridMenuItem items) {
        try {
            if(listPopup != null && listPopup.isShowing()) listPopup.dismiss();
            switch (items.getTitle()) {
                case "Edit":
                    openEditor();
                    break;
                case "Delete":
                    confirmDelete();
                    break;
                // Pin runs at once, while Delete, Draft, Complete and Approve go through a
                // confirmation dialog.
                case "Pin":
                    pinNote();
                    break;
                case "Draft":
                    confirmDraft();
                    break;
                case "Complete":
                    confirmComplete();
                    break;
                case "Approve":
                    confirmApprove();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemLongPress(View childView, float x, float y) {
        try {
            this.touchX = x;
            this.touchY = y;
            this.popupMenu = new GridMenu(activity, context, buildMenuItems(), createMenuStyle(), null);
            popupMenu.setMenuCallback(this);
            View menuView = popupMenu.updatePageSizeAndCreateView();
            int overflowX = (int) context.getResources().getDimension(DimenIds.menuMarginBase) + (int) context.getResources().getDimension(DimenIds.menuMarginTop) + (int) context.getResources().getDimension(DimenIds.menuMarginExtra);
            this.listPopup = popupMenu.createPopupWindow(context, activity, anchorContainer, menuView, popupMenu, touchX, touchY, overflowX);
            listPopup.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNoteSave(String rowId, String noteId, String title, String text, String groupName, String groupId, int editMode, long sortKey, String syncId, String modifiedDate, String createdDate, int position) {
        try {
            showNoteList();
            note.setTitle(title);
            note.setText(text);
            note.setGroupName(groupName);
            note.setGroupId(groupId);
            note.setSortKey(sortKey);
            note.setSyncId(syncId);
            note.setModifiedDate(modifiedDate);
            note.setCreatedDate(createdDate);
            bindNote(note);
            if(presenter != null) {
                String command = null;
                if(editMode == EditMode.add.getCode()) {
                    command = "newnote";
                } else if(editMode == EditMode.edit.getCode()) {
                    command = "editnote";
                } else if(editMode == EditMode.append.getCode()) {
                    command = "appendnote";
                } else {
                    command = "newnote";
                }
                presenter.saveNote(rowId, command, NoteKind.notes.getCode(), noteId, title, text, groupName, groupId, modifiedDate, createdDate, editMode, sortKey, position, syncId, note.getStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(String msg, String dsgn) {
        if(presenter != null) presenter.showMessage(msg, dsgn);
    }

    @Override
    public void onReset() {
        showNoteList();
    }

    /**
     * Reverses openEditor. Removing the container's views discards the editor view, and
     * presenter.onPause balances the onStart call made in openEditor.
     */
    public void showNoteList() {
        try {
            footerContainer.setVisibility(View.VISIBLE);
            toolbarLayout.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.VISIBLE);
            if (detailContainer != null) {
                detailContainer.setVisibility(View.GONE);
                detailContainer.removeAllViews();
            }
            try {
                if (presenter != null) {
                    presenter.onPause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the held note before binding; a null note leaves every view as it was. The title
     * appears only when it is non-empty and AppUtils.isSyncing is true. The category text shows
     * the group id, with "none" as the fallback, and is visible only while AppUtils.isDirty is
     * true.
     */
    public void bindNote(Note note1) {
        String cat;
        String stats;
        String ModifiedDate;
        String CreatedDate;
        try {
            this.note = note1;
            if (note != null) {
                if(note.getTitle() != null && note.getTitle().length() > 0) {
                    if(AppUtils.isSyncing) {
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(note.getTitle());
                        pinIcon.setVisibility(View.VISIBLE);
                    } else {
                        titleView.setText("");
                        titleView.setVisibility(View.GONE);
                        pinIcon.setVisibility(View.GONE);
                    }
                } else {
                    titleView.setText("");
                    titleView.setVisibility(View.GONE);
                    pinIcon.setVisibility(View.GONE);
                }
                AppUtils appUtils = new AppUtils();
                // Note text is parsed as HTML, and trailing whitespace is trimmed before display.
                Spanned itemText1 = appUtils.parseHtml(note.getText());
                contentView.setText(appUtils.trimTrailingWhitespace(itemText1));
                cat = note.getGroupId();
                if (cat != null && !cat.equals("")) {
                    categoryText.setText(cat);
                } else {
                    categoryText.setText("none");
                }
                if(AppUtils.isDirty) {
                    categoryText.setVisibility(View.VISIBLE);
                    flagIcon.setVisibility(View.VISIBLE);
                } else {
                    categoryText.setVisibility(View.GONE);
                    flagIcon.setVisibility(View.GONE);
                }
                stats = note.getStatus();
                if (stats != null && !stats.equals("")) {
                    statusText.setText(stats);
                } else {
                    statusText.setText("Active");
                }
                // Status text is filled in but always hidden; the status is shown through
                // statusIcon instead.
                statusText.setVisibility(View.GONE);
                // The pin image is chosen here, but the icon is hidden again at the end of this
                // method, so any earlier setVisibility(VISIBLE) on it does not last.
                if(note.isFavorite()) {
                    pinIcon.setImageResource(IconIds.pinned);
                } else {
                    pinIcon.setImageResource(IconIds.menuPin);
                }
                ModifiedDate = note.getModifiedDate();
                dateText.setText(ModifiedDate);
                CreatedDate = note.getCreatedDate();
                // The literal strings "none" and "null" count as no created date, so the label and
                // its title are hidden in those cases.
                if (CreatedDate != null && CreatedDate.length() > 0 && !CreatedDate.contentEquals("none") && !CreatedDate.contentEquals("null")) {
                    labelTitle.setVisibility(View.VISIBLE);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(CreatedDate);
                } else {
                    labelTitle.setVisibility(View.GONE);
                    labelView.setVisibility(View.GONE);
                }
                // Update sync status icon
                updateStatusIcon(note, statusIcon);
                // Hide the pin icon
                pinIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending and sending share one icon, and failed has its own. A sent note picks an icon by
     * status; a sent status with no case leaves the icon as it was from the previous bind, and a
     * null status throws and is caught. Any other sync state hides the icon and clears its image
     * with resource 0.
     */
    private void updateStatusIcon(Note note, ImageView statusIcon) {
        try {
            if(note.getSyncState() == Status.pending.getCode()) {
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(IconIds.statusPending);
            } else if(note.getSyncState() == Status.sending.getCode()) {
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(IconIds.statusPending);
            } else if (note.getSyncState() == Status.sent.getCode()) {
                switch (note.getStatus()) {
                    case "Inactive":statusIcon.setVisibility(View.VISIBLE);statusIcon.setImageResource(IconIds.statusInactive);break;
                    case "Draft":statusIcon.setVisibility(View.VISIBLE);statusIcon.setImageResource(IconIds.statusDraft);break;
                    case "Complete":statusIcon.setVisibility(View.VISIBLE);statusIcon.setImageResource(IconIds.statusComplete);break;
                    case "Active":statusIcon.setVisibility(View.VISIBLE);statusIcon.setImageResource(IconIds.statusActive);break;
                    case "Cancelled":statusIcon.setVisibility(View.VISIBLE);statusIcon.setImageResource(IconIds.statusCancelled);break;
                }
            } else if (note.getSyncState() == Status.failed.getCode()) {
                statusIcon.setVisibility(View.VISIBLE);statusIcon.setImageResource(IconIds.statusFailed);
            } else {
                statusIcon.setImageResource(0);
                statusIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
