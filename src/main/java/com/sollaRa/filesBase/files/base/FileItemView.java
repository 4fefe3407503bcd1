/*
 * Renders one file entry of a document list as an inflated row, fills it from a DocumentItem, and
 * turns user gestures into presenter and API calls. createView inflates the layout, caches its
 * views and calls bindEntry. A long press on the scroll view, or a call to showPopupAt, builds a
 * GridMenu from the presenter's filter ids and the entry's status, and onItemSelected sends the
 * chosen title to confirmation dialogs, the rename sheet, pinning, saving or the detail panel
 * inside the row. The network-bound actions first check that FileUtils.sizeLimitCode is nonzero
 * and otherwise show a "Need Internet Access" toast. Editing swaps the row content for a
 * FileAttachmentView whose callbacks come back here, update the entry, rebind it and hand the
 * upload to the presenter.
 */
package com.sollaRa.filesBase.files.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.widget.NestedScrollView;

import app.documents.main.ColorIds;
import app.res3.DimenIds;
import app.res3.LayoutRes;
import app.res3.ResourceIds;
import app.res3.ViewIds;

import app.data.item.DocumentItem;
import app.documents.list.DocumentListPresenter;
import app.gesture.LongPressDetector;
import app.gridmenu.GridMenu;
import app.gridmenu.GridMenuItem;
import app.gridmenu.MenuStyle;
import app.status.DocumentStatus;
import app.status.EditMode;
import app.status.ListKind;
import app.util.FileUtils;

import com.sollaRa.filesBase.fileViewing.FileDownloadTask;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

/**
 * One instance serves four roles: long-press listener for its own scroll view, callback of the
 * popup GridMenu, listener of the detail FileAttachmentView, and listener of save downloads. Each
 * of those components therefore reports back into the same row object.
 */
public class FileItemView implements LongPressDetector.LongPressListener, GridMenu.MenuCallback, FileAttachmentView.AttachmentListener, FileDownloadTask.DownloadListener
{
    // DATA
    private int position;
    /**
     * Receives updateLinkedName forwarded from the detail panel. It may be null, in which case the
     * call is dropped.
     */
    private ItemHost host;

    /**
     * Replaced by bindEntry and changed in place by onAttachmentSaved, so later API calls receive
     * the updated object.
     */
    public DocumentItem entry;
    private Activity activity;
    private Context context;

    /**
     * summaryLayout, scrollView and footerLayout make up the normal row, while panelContainer
     * holds the detail panel; openDetailPanel and showMainContent switch between the two.
     */
    RelativeLayout summaryLayout;
    public LinearLayout panelContainer;
    public LinearLayout footerLayout;
    private RelativeLayout container;

    private NestedScrollView scrollView;

    private TextView titleView, subtitleView, descriptionView;
    private TextView statusView, sizeView, dateView, tagView;
    private TextView detailLabel;

    private ImageView typeIcon;
    private ImageView statusIcon;

    /**
     * Fed every touch event of the scroll view; its LongPressDetector reports long presses to
     * onLongPressAt.
     */
    private GestureDetector gestureDetector;

    public FileAttachmentView detailPanel;
    private DocumentListPresenter presenter;
    private ImageView pinIcon;
    /**
     * Last GridMenu built, kept so that onOverflowShown can open a new window from it without
     * rebuilding the items.
     */
    private GridMenu popupMenu;
    /**
     * View from the row layout that is passed to every createPopupWindow call and whose screen
     * position showPopupAt subtracts.
     */
    private View anchor;
    /**
     * touchX and touchY are shared by onLongPressAt, showPopupAt and onOverflowShown; whichever of
     * the first two ran last decides where onOverflowShown opens the menu.
     */
    private float touchX;
    private float touchY;
    /**
     * The window currently or most recently shown. It is dismissed before onOverflowShown opens
     * another one and when a menu item is chosen.
     */
    public ListPopupWindow popupWindow;
    public View anchorView;

    // INTERFACE
    public interface ItemHost {
        /**
         * Takes the id and new name of an edited entry's linked record. FileItemView itself
         * implements the matching listener method and forwards the call here.
         */
        void updateLinkedName(String id, String name);
    }

    // CONSTRUCTOR
    public FileItemView(Activity activity, Context context, DocumentItem entry, int position, RelativeLayout container, ItemHost host, DocumentListPresenter presenter)
    {
        // Only stores references. No view exists until createView runs, and the display methods
        // rely on the fields that createView fills.
        this.context = context;
        this.activity = activity;
        this.entry = entry;
        this.position = position;
        this.container = container;
        this.presenter = presenter;
        this.host = host;
    }

    /**
     * Prefills the rename sheet with the entry's summary rather than its name.
     */
    private void showRenameDialog(){
        String name = entry.getSummary();
        showRenameSheet(name);
    }

    /**
     * Save path used by the menu. It always passes mode 2 to the API, whereas a tap on the type
     * icon picks 1 or 2 from the file type; this instance receives the download progress, cancel
     * and result callbacks.
     */
    private void saveFile(){
        try {
            if (presenter != null && presenter.api != null) {
                presenter.api.saveFile(context, activity, 2,entry,this);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the popup styling from dimension resources, and takes the column count from
     * FileUtils.getScreenType. A missing resource stops the remaining setters, and the partly
     * filled config is still returned.
     */
    private MenuStyle createPopupConfig()
    {
        MenuStyle config = new MenuStyle();
        try {
            config.setBackgroundColor(ColorIds.menuBackground);
            config.setTextColor(ColorIds.menuText);
            config.setTextStyle(0);
            config.setTextSize((int) context.getResources().getDimension(DimenIds.menuTextSize));
            config.setImageSize((int) context.getResources().getDimension(DimenIds.menuImageSize));
            config.setColumnWidth((int) context.getResources().getDimension(DimenIds.menuColumnWidth));
            config.setHorizontalSpacing((int) context.getResources().getDimension(DimenIds.menuHorizontalSpacing));
            config.setVerticalSpacing((int) context.getResources().getDimension(DimenIds.menuVerticalSpacing));
            config.setPadding((int) context.getResources().getDimension(DimenIds.menuPadding));
            FileUtils utils = new FileUtils();
            int screenSize = utils.getScreenType(context);
            config.setColumnCount(screenSize);
         } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
        return config;
    }

    /**
     * Maps the entry's sync state to an icon. Pending and sending share the pending image, sent
     * picks the image from the status string, and failed shows the failure image. Any other sync
     * state clears and hides the icon. A sent entry whose status is none of the five listed
     * strings keeps whatever image and visibility the icon already had.
     */
    private void updateStatusIcon(DocumentItem item,ImageView icon)
    {
        try {
            if (item.getSyncState() == DocumentStatus.pending.getCode()) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(ResourceIds.statusPending);
            } else if (item.getSyncState() == DocumentStatus.sending.getCode()) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(ResourceIds.statusPending);
            } else if (item.getSyncState() == DocumentStatus.sent.getCode()) {

                switch (item.getStatus()) {
                    case "Cancelled":
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(ResourceIds.statusCancelled);
                        break;
                    case "Complete":
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(ResourceIds.statusComplete);
                        break;
                    case "Draft":
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(ResourceIds.statusDraft);
                        break;
                    case "Inactive":
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(ResourceIds.statusInactive);
                        break;
                    case "Active":
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(ResourceIds.statusActive);
                        break;
                }

            } else if (item.getSyncState() == DocumentStatus.failed.getCode()) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(ResourceIds.statusFailed);
            } else {
                icon.setImageResource(0);
                icon.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the text only when it is non-empty; a null or empty string hides the view. This lets
     * bindEntry collapse optional lines such as notes or description.
     */
    private void setTextOrHide(String text, TextView view) {
        try {
            if (text == null || text.length() <= 0 || view == null) {
                view.setVisibility(TextView.GONE);
            } else {
                view.setVisibility(TextView.VISIBLE);
                view.setText(text);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared Yes/No dialog behind approve, complete, delete and draft. It is not cancelable, so a
     * back press or an outside tap cannot close it; only Yes runs performAction with the given
     * action key.
     */
    private void confirmAction(final String action,String description){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage(description);
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    performAction(action);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each confirm method checks the same gate before asking, and performAction checks it again
     * after Yes, so the gate is read again at the moment of confirmation.
     */
    private void confirmApprove() {
        try {
            if (FileUtils.sizeLimitCode != 0) {
                String action = "approve";
                String description = "Confirm Approve?";
                confirmAction(action, description);
            } else {
                Toast.makeText(this.context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void confirmComplete() {
        try {
            if (FileUtils.sizeLimitCode != 0) {
                // The action key has to match a case in performAction, where "complete" calls
                // api.completeFile with the row position.
                String action = "complete";
                String description = "Confirm Complete?";
                confirmAction(action, description);
            } else {
                Toast.makeText(this.context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void confirmDelete() {
        try {
            if (FileUtils.sizeLimitCode != 0) {
                // "delete" calls api.deleteFile with the row position once Yes is pressed.
                String action = "delete";
                String description = "Confirm Delete?";
                confirmAction(action, description);
            } else {
                Toast.makeText(this.context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void confirmDraft() {
        try {
            if (FileUtils.sizeLimitCode != 0) {
                // "draft" calls api.saveDraft in performAction.
                String action = "draft";
                String description = "Confirm Draft?";
                confirmAction(action, description);
            } else {
                Toast.makeText(this.context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches the confirmed action keys. Progress is shown before the API call, and only when
     * both presenter and api exist; this method never hides it again. The "pin" case passes true
     * to onItemStateChanged, as togglePin does.
     */
    private void performAction(String action) {
        try {
            if (FileUtils.sizeLimitCode != 0) {
                if (presenter != null && presenter.api != null) {
                    presenter.showProgress();
                    switch (action) {
                        case "approve":
                            presenter.api.approveFile(position, entry);
                            break;
                        case "complete":
                            presenter.api.completeFile(position, entry);
                            break;
                        case "delete":
                            presenter.api.deleteFile(position, entry);
                            break;
                        case "draft":
                            presenter.api.saveDraft(position, entry);
                            break;
                        case "pin":
                            presenter.onItemStateChanged(true, entry);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                Toast.makeText(this.context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the menu in the order of presenter.filterIds, with the entry's status deciding which
     * ids produce an item. Active allows complete, delete, edit, renameFile, pin, draft, notes and
     * save. Draft allows approve, delete, edit, renameFile, pin, notes and save. Complete and
     * Cancelled allow only delete. Pin appears only for unflagged entries. Ids a status does not
     * list, and any other status, add nothing.
     */
    private ArrayList<GridMenuItem> buildMenuItems()
    {
        ArrayList<GridMenuItem> items = new ArrayList<>();
        try{

            ArrayList<String> title = new ArrayList<>();
            ArrayList<Integer> iconSource = new ArrayList<>();

            // Example: filterIds ["delete","approve","pin","complete"] on an unflagged Draft entry
            // give Delete, Approve, Pin; on an unflagged Active entry they give Delete, Pin,
            // Complete.
            for(int i = 0; i < presenter.filterIds.size(); i++){

                String id = presenter.filterIds.get(i);

                // The four status checks are separate ifs, but a status string matches at most one
                // of them, so each id yields at most one item.
                if (entry != null && entry.getStatus().contentEquals("Active")) {

                    switch (id) {
                        case "complete":
                            title.add("Complete");
                            iconSource.add(ResourceIds.menuComplete);
                            break;
                        case "delete":
                            title.add("Delete");
                            iconSource.add(ResourceIds.menuDelete);
                            break;
                        case "edit":
                            title.add("Edit");
                            iconSource.add(ResourceIds.menuEdit);
                            break;
                        case "renameFile":
                            title.add("Rename");
                            iconSource.add(ResourceIds.menuRename);
                            break;
                        case "pin":
                            if (!entry.isFlagged()) {
                                title.add("Pin");
                                iconSource.add(ResourceIds.pin);
                            }
                            break;
                        case "draft":
                            title.add("Draft");
                            iconSource.add(ResourceIds.menuDraft);
                            break;
                        case "notes":
                            title.add("Notes");
                            iconSource.add(ResourceIds.menuNotes);
                            break;
                        case "save":
                            title.add("Save");
                            iconSource.add(ResourceIds.menuSave);
                            break;
                        }
                }

                if (entry != null && entry.getStatus().contentEquals("Draft")) {

                    switch (id) {
                        case "approve":
                            title.add("Approve");
                            iconSource.add(ResourceIds.menuApprove);
                            break;
                        case "delete":
                            title.add("Delete");
                            iconSource.add(ResourceIds.menuDelete);
                            break;
                        case "edit":
                            title.add("Edit");
                            iconSource.add(ResourceIds.menuEdit);
                            break;
                        case "renameFile":
                            title.add("Rename");
                            iconSource.add(ResourceIds.menuRename);
                            break;
                        case "pin":
                            if (!entry.isFlagged()) {
                                title.add("Pin");
                                iconSource.add(ResourceIds.pin);
                            }
                            break;
                        case "notes":
                            title.add("Notes");
                            iconSource.add(ResourceIds.menuNotes);
                            break;
                        case "save":
                            title.add("Save");
                            iconSource.add(ResourceIds.menuSave);
                            break;
                }
                }

                if(entry != null && entry.getStatus().contentEquals("Complete")) {

                    switch (id) {
                        case "delete":
                            title.add("Delete");
                            iconSource.add(ResourceIds.menuDelete);
                            break;
                    }
                }

                if (entry != null && entry.getStatus().contentEquals("Cancelled")) {
                    switch (id) {
                        case "delete":
                            title.add("Delete");
                            iconSource.add(ResourceIds.menuDelete);
                            break;
                    }
                }
            }

            if(items.size() <= 0) {

                // Titles and icons are added in pairs, so index i of both lists belongs to the
                // same item, and position i equals its index in the result. onItemSelected
                // switches on these exact title strings, so a title changed here has to change
                // there too.
                for (int i = 0; i < iconSource.size(); i++){

                    GridMenuItem item = new GridMenuItem();
                    item.setTitle(title.get(i));
                    item.setPosition(i);
                    item.setIconRes(iconSource.get(i));
                    item.setSelectable(false);
                    items.add(i, item);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return items;
    }

    /**
     * Notes item: after the gate check it hands the row position and the entry to
     * presenter.onItemUpdated.
     */
    private void openNotes() {
        try {
            if (FileUtils.sizeLimitCode != 0) {
                if (presenter != null) {
                    presenter.onItemUpdated(position, entry);
                }
            } else {
                Toast.makeText(this.context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always passes true, which fits the menu offering Pin only for unflagged entries; unpinning
     * goes through pinClickListener.
     */
    private void togglePin() {
        try {
            if (FileUtils.sizeLimitCode != 0) {
                if (presenter != null) {
                    presenter.onItemStateChanged(true, entry);
                }
            } else {
                Toast.makeText(this.context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the new title exactly as typed, including an empty string from a cleared input. Unlike
     * the confirm actions, no gate check applies here.
     */
    private void renameFile(String title){
        try {
            if (presenter != null && presenter.api != null) {
                presenter.api.renameFile(position, entry, title);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a bottom sheet whose input is prefilled with title, or left empty for a null or empty
     * title. Tapping buttonClose renames with the current text and then dismisses the sheet. The
     * dismiss listener does nothing.
     */
    public void showRenameSheet(String title) {
        try {

            final BottomSheetDialog sheet = new BottomSheetDialog(context);
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(LayoutRes.renameSheet,null);
            sheet.setContentView(view);
            final EditText input = (EditText)view.findViewById(ViewIds.renameInput);
            ImageView buttonClose = (ImageView)view.findViewById(ViewIds.renameButton);
            if (title != null && title.length() > 0) {
                input.setText(title);
            } else {
                input.setText("");
            }
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (input != null) {
                        renameFile(input.getText().toString());

                        sheet.dismiss();
                    }
                }
            });
            sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            sheet.show();

            // The sheet's frame is looked up after show(). Its behavior is set to the expanded
            // state and then given the callback below, so the sheet opens fully expanded.
            final FrameLayout bottomSheet = sheet.findViewById(ViewIds.bottomSheet);
            BottomSheetBehavior.from(bottomSheet).setState(3);
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            // Keep the sheet expanded instead of letting it be dragged down
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View view, float v) {
                }

                @Override
                public void onStateChanged(View view, int i) {
                    if (i == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called when the detail panel saves. It restores the normal row, copies the saved fields into
     * the entry, derives the encoded hash, rebinds the views and passes everything to
     * presenter.uploadDocument together with the entry's status. The entry is updated even when
     * presenter is null.
     */
    @Override
    public void onAttachmentSaved
            (
                    String requestReference,
                    String requestTitle,
                    String requestOperation,
                    String fileName,
                    String fileDescription,
                    String fileNotes,
                    String fileTag,
                    Uri fileSource,
                    String fileHash,
                    String fileSummary,
                    String fileCreated,
                    String fileUpdated,
                    int fileStatus,
                    long fileSize,
                    String fileStatusTag,
                    int searchCode
            ) {
        try {
            showMainContent();
            this.entry.setName(fileName);
            this.entry.setNotes(fileNotes);
            this.entry.setGroup(fileTag);
            this.entry.setDescription(fileDescription);
            this.entry.setHash(fileHash);
            this.entry.setSource(String.valueOf(fileSource));
            this.entry.setSummary(fileSummary);
            this.entry.setUpdatedDate(fileUpdated);
            this.entry.setCreatedDate(fileCreated);
            this.entry.setTimestamp(fileSize);
            this.entry.setTag(fileStatusTag);

            // A non-empty fileHash takes precedence, and the summary is used only when fileHash is
            // empty. With both empty, the previous encoded hash stays, and bindEntry and the
            // type-icon click read that value.
            if(fileHash != null && fileHash.length() > 0)
                this.entry.setEncodedHash(FileUtils.getFileTypeName(FileUtils.getLowerExtension(fileHash)));
            else if(fileSummary != null && fileSummary.length() > 0)
                this.entry.setEncodedHash(FileUtils.getFileTypeName(FileUtils.getExtension(fileSummary)));

            bindEntry(this.entry);

            if (this.presenter != null) {

                // "editfile" is chosen only when fileStatus equals EditMode.edit's code; every
                // other value, including the add code, yields "newfile".
                String operation = fileStatus == EditMode.add.getCode() || fileStatus != EditMode.edit.getCode()
                        ? "newfile" : "editfile";
                presenter.uploadDocument
                        (
                                requestReference,
                                requestTitle,
                                operation, ListKind.files.getValue(),
                                requestOperation,
                                fileName,
                                fileDescription,
                                fileNotes,
                                fileTag,
                                fileSource,
                                fileHash,
                                fileSummary,
                                fileCreated,
                                fileUpdated,
                                fileStatus,
                                fileSize,
                                fileStatusTag,
                                searchCode,
                                this.entry.getStatus()
                        );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps the panel's loading flag to presenter.showProgress for true and to presenter.hideView
     * for false.
     */
    @Override
    public void onLoadingChanged(boolean loading) {
        try {
            if (this.presenter != null) {
                if(loading)
                    this.presenter.showProgress();
                else
                    this.presenter.hideView();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closing the panel restores the row and clears the presenter's selection through
     * showMainContent.
     */
    @Override
    public void onCloseRequested() {
        showMainContent();
    }

    /**
     * The host renames the linked record of an edited entry.
     */
    @Override
    public void updateLinkedName(String id, String name) {
        if (host != null) {
            host.updateLinkedName(id, name);
        }
    }

    /**
     * Reopens the menu with anchorView as its content, reusing the last popupMenu and the
     * touchX/touchY stored by the latest long press or showPopupAt. If no menu was built yet, only
     * the old window is dismissed.
     */
    @Override
    public void onOverflowShown(View anchorView) {
        try {
            if (popupWindow != null) {
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
            }
            if (popupMenu != null) {
                int popupWidth = (int) context.getResources().getDimension(DimenIds.popupWidth);
                int popupHeight = (int) context.getResources().getDimension(DimenIds.popupHeight);
                int screenMargin = (int) context.getResources().getDimension(DimenIds.screenMargin);
                // The height passed on is the sum of three dimensions; for example 200 + 150 + 16
                // gives 366 px.
                int windowHeight = popupWidth + popupHeight + screenMargin;
                popupWindow = popupMenu.createPopupWindow(context, activity, anchor, anchorView, popupMenu, touchX, touchY, windowHeight);
                popupWindow.show();
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the touch point, builds a fresh menu from the current status and filters, and opens
     * it by passing the raw x and y together with anchor to createPopupWindow.
     */
    @Override
    public void onLongPressAt(View view, float x, float y) {
        try {
            touchX = x;
            touchY = y;

            popupMenu = new GridMenu(activity, this.context, buildMenuItems(), createPopupConfig(), null);
            popupMenu.setMenuCallback(this);
            View popupView = popupMenu.updatePageSizeAndCreateView();
            int popupWidth = (int) context.getResources().getDimension(DimenIds.popupWidth);
            int popupHeight = (int) context.getResources().getDimension(DimenIds.popupHeight);
            int screenMargin = (int) context.getResources().getDimension(DimenIds.screenMargin);
            int windowHeight = popupWidth + popupHeight + screenMargin;
            popupWindow = popupMenu.createPopupWindow(context, activity, anchor, popupView, popupMenu, touchX, touchY, windowHeight);
            popupWindow.show();

        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Progress percentages are ignored; only loading changes, cancel and results reach the
     * presenter.
     */
    @Override
    public void onProgress(int percent) {
         }

    /**
     * Ends the presenter's view state with hideView, then shows the cancel toast even when
     * presenter is null.
     */
    @Override
    public void onCancel() {
        try {
            if (presenter != null)
                presenter.hideView();
            Toast.makeText(context, "File saving cancelled", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards the refresh indicator state to the presenter.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        try {
            if (presenter != null)
                presenter.setRefreshing(refreshing);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards the save outcome to presenter.api.showSaveResult using this row's context; nothing
     * happens when presenter or api is null.
     */
    @Override
    public void onDownloadResult(boolean success, String title, String message, int progress) {
        if(presenter != null) {
            if(presenter.api != null) {
                presenter.api.showSaveResult(context, success, title, message, progress);
            }
        }
    }

    /**
     * Refreshes the presenter's display when the panel reports that its list is shown.
     */
    @Override
    public void onListShown() {
        try {
            if (this.presenter != null) {
                presenter.refreshDisplay();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A focused field in the panel triggers presenter.refreshView.
     */
    @Override
    public void onFieldFocused() {
        if(presenter != null) {
            presenter.refreshView();
        }
    }


    /**
     * Messages from the panel are shown by the presenter; they are dropped when presenter is null.
     */
    @Override
    public void showMessage(String title, String message) {
        if(presenter != null) {
            presenter.showMessage(title, message);
        }
    }

    /**
     * Inflates the row without a parent, caches its child views, wires the gestures and binds the
     * entry. An exception partway leaves the remaining fields null and returns whatever view was
     * inflated, or null.
     */
    public View createView(Context context) {

        View view = null;

        try {

            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(LayoutRes.fileItem, null);

            this.titleView = view.findViewById(ViewIds.title);
            this.descriptionView = view.findViewById(ViewIds.description);
            this.subtitleView = view.findViewById(ViewIds.subtitle);
            this.typeIcon = view.findViewById(ViewIds.typeIcon);
            this.dateView = view.findViewById(ViewIds.date);
            this.sizeView = view.findViewById(ViewIds.size);

            this.statusIcon = view.findViewById(ViewIds.statusIcon);
            this.statusView = view.findViewById(ViewIds.status);
            this.scrollView = view.findViewById(ViewIds.scrollView);
            this.panelContainer = view.findViewById(ViewIds.panelContainer);
            this.footerLayout = view.findViewById(ViewIds.footerLayout);
            this.anchor = view.findViewById(ViewIds.anchor);
            this.detailLabel = view.findViewById(ViewIds.detailLabel);
            this.summaryLayout = view.findViewById(ViewIds.summaryLayout);
            this.tagView = view.findViewById(ViewIds.tag);

            this.pinIcon = view.findViewById(ViewIds.pinIcon);
            // Hidden when created. bindEntry shows it, pinned, for a flagged entry.
            pinIcon.setVisibility(View.GONE);

            // Each touch goes to the detector first. Returning false leaves the event to the
            // scroll view, so scrolling still works.
            gestureDetector = new GestureDetector(activity, new LongPressDetector(context,scrollView,this));
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            });
            // Runs after every view field is assigned, because bindEntry writes into those views.
            bindEntry(entry);

            // A tap on the type icon saves the file, a tap on the title opens the editor panel,
            // and a tap on the pin icon toggles the flag.
            this.typeIcon.setOnClickListener(this.menuClickListener);

            this.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetailPanel();
                }
            });

            this.pinIcon.setOnClickListener(this.pinClickListener);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    // DISPLAYS
    public void openDetailPanel() {
        // Swaps the row for an editor only when the entry is Active or Draft; any other status
        // leaves the row unchanged. The old panel children are removed first, so repeated edits do
        // not stack panels. The panel receives FileUtils.lastUri and false.
        try {
            if (entry == null) {return;}
            DocumentItem item = entry;
            if ((item.getStatus().contentEquals("Active") || item.getStatus().contentEquals("Draft")) && panelContainer != null) {
                scrollView.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);
                summaryLayout.setVisibility(View.GONE);
                panelContainer.setVisibility(View.VISIBLE);
                panelContainer.removeAllViews();
                try {
                    if (presenter != null)
                        presenter.refreshDisplay();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Passing this as the listener routes the panel's save, close, loading and
                // linked-name callbacks back to this row.
                FileAttachmentView.AttachmentListener listener = this;
                detailPanel = new FileAttachmentView(context, activity, listener, entry, position, FileUtils.lastUri, false);
                View detailView = detailPanel.createView(context);
                panelContainer.addView(detailView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reverses openDetailPanel and drops the panel's views. presenter.clearSelection runs in its
     * own try, so a failure there does not undo the visibility changes above it.
     */
    public void showMainContent()
    {
        try {
            this.summaryLayout.setVisibility(View.VISIBLE);
            this.scrollView.setVisibility(View.VISIBLE);
            this.footerLayout.setVisibility(View.VISIBLE);
            if(panelContainer != null){
                panelContainer.setVisibility(View.GONE);
                panelContainer.removeAllViews();
            }
            try {
                if (presenter != null)
                    presenter.clearSelection();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flips the flag: a flagged entry sends false to onItemStateChanged, and an unflagged one
     * sends true. bindEntry makes the icon visible only for flagged entries, so visible taps
     * unpin.
     */
    View.OnClickListener pinClickListener = new View.OnClickListener()
    {
        public void onClick(View v) {

            if(entry != null) {
                DocumentListPresenter listPresenter  = presenter;

                if (entry.isFlagged()) {
                    listPresenter.onItemStateChanged(false,entry);
                } else {
                    listPresenter.onItemStateChanged(true,entry);
                }
            }
        }
    };

    /**
     * Chooses the save mode from the entry's encoded hash: "Other", "Unknown" and "None" use mode
     * 2, and any other value uses mode 1. The download listener passed is the row,
     * FileItemView.this, not the click listener.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            try {
                String icon = entry.getEncodedHash();

                if (icon.contentEquals("Other") || icon.contentEquals("Unknown") || icon.contentEquals("None")) {
                        if (presenter != null && presenter.api != null) {
                            presenter.api.saveFile(context, activity, 2, entry, FileItemView.this);
                        }
                     } else {
                        if (presenter != null && presenter.api != null) {
                           presenter.api.saveFile(context, activity, 1, entry, FileItemView.this);
                        }
                    }

            } catch (Exception ex) {
                ex.printStackTrace();
             }
        }
    };

    /**
     * Opens the menu for an outside anchor view. touchX is the anchor view's screen x, and touchY
     * is its screen y minus the screen y of anchor. Example: anchorView at (40, 900) and anchor at
     * y 600 give touchX 40 and touchY 300.
     */
    public void showPopupAt(View anchorView)
    {
        try {
            this.anchorView = anchorView;
            int[] windowLocation = new int[2];
            anchorView.getLocationOnScreen(windowLocation);
            touchX = windowLocation[0];
            touchY = windowLocation[1];

            // Make the vertical position relative to the anchor view
            int[] anchorLocation = new int[2];
            anchor.getLocationOnScreen(anchorLocation);
            touchY -= anchorLocation[1];

            popupMenu = new GridMenu(activity, this.context, buildMenuItems(), createPopupConfig(), null);
            popupMenu.setMenuCallback(this);
            View popupView = popupMenu.updatePageSizeAndCreateView();
            int popupWidth = (int) context.getResources().getDimension(DimenIds.popupWidth);
            int popupHeight = (int) context.getResources().getDimension(DimenIds.popupHeight);
            int screenMargin = (int) context.getResources().getDimension(DimenIds.screenMargin);
            int windowHeight = popupWidth + popupHeight + screenMargin;
            popupWindow = popupMenu.createPopupWindow(context, activity, anchor, popupView, popupMenu, touchX, touchY, windowHeight);
            popupWindow.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebinds every view from item and makes it the current entry. The status text is set but its
     * view stays hidden, sizeView shows the created date, and the updated-date line is hidden when
     * that date is empty, "none" or "null".
     */
    public void bindEntry(DocumentItem item)
    {
        try {
            this.entry = item;
            String name = item.getName();
            String description = item.getDescription();
            String notes = item.getNotes();
            String summary = item.getSummary();

            setTextOrHide(name,titleView);
            setTextOrHide(description,subtitleView);
            setTextOrHide(notes, descriptionView);
            setTextOrHide(summary,tagView);

            String status = item.getStatus();
            // A null or empty status is shown as "Active".
            if(status == null || status.equals("")){
                statusView.setText("Active");
            }else{
                statusView.setText(status);
            }
            statusView.setVisibility(View.GONE);
            String createdDate = item.getCreatedDate();
            this.sizeView.setText(createdDate);
            String updatedDate = item.getUpdatedDate();
            if(updatedDate == null || updatedDate.length() <= 0 || updatedDate.contentEquals("none") || updatedDate.contentEquals("null")){
                this.detailLabel.setVisibility(View.GONE);
                this.dateView.setVisibility(View.GONE);
            }else{
                this.detailLabel.setVisibility(View.VISIBLE);
                this.dateView.setVisibility(View.VISIBLE);
                this.dateView.setText(updatedDate);
            }
            updateStatusIcon(item,this.statusIcon);
            String hash = item.getEncodedHash();

            // Both branches set the same image, and only the padding differs: types other than
            // "Other" and "None" get no padding, while those two get 3 px on each side. "Unknown"
            // gets no padding here, although the click listener groups it with "Other".
            if(!hash.contentEquals("Other") && !hash.contentEquals("None")) {
                this.typeIcon.setImageResource(ResourceIds.fileType);
                this.typeIcon.setPadding(0, 0, 0, 0) ;
            }
            else {
                this.typeIcon.setImageResource(ResourceIds.fileType);
                this.typeIcon.setPadding(3, 3, 3, 3);
            }

            // A flagged entry shows the pinned image. An unflagged entry gets the pin image but
            // the icon stays hidden, so it offers no tap target.
            if(item.isFlagged()) {
                this.pinIcon.setImageResource(ResourceIds.pinned);
                this.pinIcon.setVisibility(View.VISIBLE);
            }
            else {
                this.pinIcon.setImageResource(ResourceIds.pin);
                this.pinIcon.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Thumbnail loading is delegated to the presenter for the given path and target view.
     */
    @Override
    public void loadThumbnailView(String path, ImageView thumbnail) {
        try {
            if (presenter != null) {
                presenter.loadThumbnail(path,thumbnail);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismisses the popup first, then dispatches on the title strings from buildMenuItems; an
     * unmatched title does nothing. Edit, Rename and Save skip the gate check, while the confirm
     * actions, Notes and Pin apply it.
     */
    @Override
    public void onItemSelected(GridMenuItem item) {
        try {
            if (popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();

            String actionTitle = item.getTitle();

            switch (actionTitle) {
                case "Edit":
                    openDetailPanel();
                    break;
                case "Approve":
                    confirmApprove();
                    break;
                case "Delete":
                    confirmDelete();
                    break;
                case "Draft":
                    confirmDraft();
                    break;
                case "Complete":
                    confirmComplete();
                    break;

                case "Notes":
                    openNotes();
                    break;
                case "Rename":
                    showRenameDialog();
                    break;
                case "Pin":
                    togglePin();
                    break;
                case "Save":
                    saveFile();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
