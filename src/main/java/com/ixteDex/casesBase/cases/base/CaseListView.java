/*
 * Controls a case-list screen built from an inflated layout, a CaseGridView for the list, and a
 * details pane. initViews must run first to set up the layouts, with setFabEnabled called before
 * it if the add button should work. loadCases then puts the grid into contentLayout and asks the
 * presenter to fetch cases. A tap, allowed at most once a second, asks the repository to load the
 * case details. A long press opens a grid popup menu, and its choices go through a yes/no dialog
 * to repository.notifyCaseResult. presenter.cases is shared with the grid, and the static
 * ScreenUtils fields gate actions and hold the item count.
 */
package com.ixteDex.casesBase.cases.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;

import app.res2.CaseDimens;
import app.res2.CaseMenuIcons;
import app.res2.LayoutIds;
import app.res2.ScreenIds;
import app.res2.ViewIds;
import app.cases.config.ScreenUtils;
import app.cases.list.CasePresenter;
import app.cases.model.EventRecord;
import app.cases.types.ActionType;
import app.cases.types.ItemStatus;
import app.cases.types.RecordKind;
import app.gridmenu.GridMenu;
import app.gridmenu.GridMenuItem;
import app.gridmenu.MenuStyle;

import com.ixteDex.casesBase.cases.base.details.CaseDetailView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class CaseListView implements
        CaseGridView.CaseGridListener, EntryForm.FormListener, CaseDetailView.CaseActionListener {
    /**
     * Starts at construction time, so isClickAllowed ignores taps in the first second after this
     * object is created.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long clickDelayMillis = 1000;
    private TextView emptyLabel;
    private FloatingActionButton addButton;
    private View rootView;
    /**
     * Only setFabEnabled sets this, and only to true; initViews, resetLayout and onFabToggle show
     * the add button only when it is set.
     */
    private boolean fabEnabled;
    /**
     * Kept so that choosing a menu item can dismiss the window that showed it.
     */
    private ListPopupWindow popupMenu;
    public LinearLayout contentLayout;
    public LinearLayout detailsLayout;
    public RelativeLayout placeholderLayout;
    public LinearLayout gridLayout;
    public CaseGridView caseGrid;
    public View detailsContent;
    public CaseDetailView detailsView;
    private CasePresenter presenter;
    private Context context;
    private Activity activity;

    public CaseListView(Activity activity, Context context, CasePresenter presenter) {
        this.context = context;
        this.activity = activity;
        this.presenter = presenter;
    }

    public void openAddCase() {
        try {
            // Add mode: the item key is the literal "none", the second extra carries
            // ScreenUtils.pendingAction, and the date is empty.
            openAddEditCase("none", ScreenUtils.pendingAction, "");
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    private void openAddEditCase(String key, String id, String selectedDate) {
        try {
            Intent showDetailActivity = new Intent(activity, ClsAddEditCaseActivity.class);
            showDetailActivity.putExtra("com.zenvoNix.tasksBase.time.base.EXTRA_REF_ITEM_ID", key);
            showDetailActivity.putExtra("com.zenvoNix.tasksBase.time.base.EXTRA_ITEM__COMMUNITY_ID", id);
            showDetailActivity.putExtra("com.zenvoNix.tasksBase.time.base.EXTRA_SEL_DATE", selectedDate);
            // The result goes to the activity's onActivityResult under request code 517, not to
            // this class.
            activity.startActivityForResult(showDetailActivity, 517);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showCaseDetails(int key, EventRecord entry) {
        try {
            // Each call builds a new CaseDetailView with this as its action listener and makes it
            // the only child of detailsLayout, which initViews must have set.
            detailsView = new CaseDetailView(activity, context, entry, key, this, presenter);
            detailsContent = detailsView.createView(context);
            showDetailsLayout();
            detailsLayout.removeAllViews();
            detailsLayout.addView(detailsContent);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }


    public View getListView() {
        // Reuses the existing grid but builds a new view and adapter; the grid keeps the list
        // object it was first given.
        if (caseGrid != null) {
            return caseGrid.createView();
        } else {
            // Ensure presenter.cases is initialized
            if (presenter.cases == null) {
                // Gives the grid a non-null list; if presenter.cases is later replaced by another
                // object, an existing grid does not see it.
                presenter.cases = new ArrayList<>(); // Initialize with empty list
            }
            caseGrid = new CaseGridView(context, this, presenter.cases);
            return caseGrid.createView();
        }
    }

    public View openCase(int key, EventRecord entry) {
        try {
            // Details open only for records whose sync status is sent and whose kind is cases.
            // Sent records of another kind do nothing, and unsent ones show "Processing".
            if (entry.getSyncStatus() == ItemStatus.sent.getCode()) {
                if (entry.getKind() == RecordKind.cases.getCode()) {
                    showCaseDetails(key, entry);
                }
            } else {
                Toast.makeText(context, "Processing", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    public View loadCases() {
        try {
            // The grid is laid out over the current presenter.cases before the fetch is requested;
            // the ScreenUtils values and flags go to fetchCases unchanged.
            refreshList();
            presenter.fetchCases(false, ScreenUtils.pendingAction, ScreenUtils.mode, ScreenUtils.token, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    public void showPopupMenu(View selectedView, View anchorView, int key, EventRecord entry) {
        try {

            int[] selectedLocation = new int[2];
            selectedView.getLocationOnScreen(selectedLocation);
            float targetX = selectedLocation[0]; // X position of the clicked view
            float targetY = selectedLocation[1]; // Y position of the clicked view


            int[] rootLocation = new int[2];
            anchorView.getLocationOnScreen(rootLocation);


            // Vertical position of the pressed item relative to the anchor; for example, an item
            // at y 640 and an anchor at y 700 give -60. targetX stays an absolute screen x.
            float offsetY = targetY - rootLocation[1];

            // building gridmenu
            GridMenu gridMenu = new GridMenu(activity, context, buildMenuItems(entry), buildMenuConfig(), null);
            gridMenu.setMenuCallback(new GridMenu.MenuCallback() {

                        @Override
                        public void onOverflowShown(View anchor) {
                        }

                        @Override
                        public void onItemSelected(GridMenuItem itemEntry) {
                            try {

                                if (popupMenu != null && popupMenu.isShowing()) {
                                    popupMenu.dismiss();
                                }
                                // Matches the exact titles set in buildMenuItems; any other title
                                // does nothing. Each branch only opens a confirmation, so nothing
                                // changes yet.
                                switch (itemEntry.getTitle()) {
                                    case "Draft":
                                        draftCase(key, entry);
                                        break;
                                    case "Approve":
                                        approveCase(key, entry);
                                        break;
                                    case "Complete":
                                        completeCase(key, entry);
                                        break;
                                    case "Delete":
                                        deleteCase(key, entry);
                                        break;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
            View menuView = gridMenu.updatePageSizeAndCreateView();

            // Adds the start, top and end popup dimensions, each cut to int before adding.
            int paddingHorizontal =
                    (int) context.getResources().getDimension(CaseDimens.popupPaddingStart) +
                            (int) context.getResources().getDimension(CaseDimens.popupPaddingTop) +
                            (int) context.getResources().getDimension(CaseDimens.popupPaddingEnd);
            popupMenu =
                    gridMenu.createPopupWindow(
                            context,
                            activity,
                            anchorView, menuView, gridMenu,
                            targetX,
                            offsetY, paddingHorizontal
                    );
            popupMenu.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private MenuStyle buildMenuConfig() {
        MenuStyle config = new MenuStyle();
        try {
            config.setBackgroundColor(ScreenIds.detailScreen);
            config.setTextColor(ScreenIds.settingsScreen);
            config.setTextStyle(Typeface.NORMAL);
            config.setTextSize((int) context.getResources().getDimension(CaseDimens.textSize));
            config.setImageSize((int) context.getResources().getDimension(CaseDimens.imageSize));
            config.setColumnWidth((int) context.getResources().getDimension(CaseDimens.columnWidth));
            config.setHorizontalSpacing((int) context.getResources().getDimension(CaseDimens.horizontalSpacing));
            config.setVerticalSpacing((int) context.getResources().getDimension(CaseDimens.verticalSpacing));
            config.setPadding((int) context.getResources().getDimension(CaseDimens.padding));
            ScreenUtils screenUtils = new ScreenUtils();
            // Column count comes from ScreenUtils.classifyScreen. Only a missing resource is
            // caught here; any other error goes to showPopupMenu's catch, and no popup is shown.
            config.setColumnCount(screenUtils.classifyScreen(context));
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
        return config;
    }

    private ArrayList<GridMenuItem> buildMenuItems(EventRecord entry) {
        ArrayList<GridMenuItem> items = new ArrayList<>();
        try {
            ArrayList<String> textResources = new ArrayList<>();
            ArrayList<Integer> drawableResources = new ArrayList<>();
            // Menu items follow the order of presenter.filters, filtered by the record's status.
            // Example: status "Draft" with filters [delete, approve] gives Delete at position 0
            // and Approve at 1. A null entry or a status outside these four gives an empty menu,
            // and a repeated filter code adds its item twice.
            for (int i = 0; i < presenter.filters.size(); i++) {
                String filterCode = presenter.filters.get(i);
                if (entry != null && entry.getStatus().contentEquals("Active")) {
                    switch (filterCode) {
                        case "draft":
                            textResources.add("Draft");
                            drawableResources.add(CaseMenuIcons.draftIcon);
                            break;
                        case "delete":
                            textResources.add("Delete");
                            drawableResources.add(CaseMenuIcons.deleteIcon);
                            break;
                        case "complete":
                            textResources.add("Complete");
                            drawableResources.add(CaseMenuIcons.completeIcon);
                            break;
                    }

                }
                if (entry != null && entry.getStatus().contentEquals("Draft")) {
                    switch (filterCode) {
                        case "approve":
                            textResources.add("Approve");
                            drawableResources.add(CaseMenuIcons.approveIcon);
                            break;
                        case "delete":
                            textResources.add("Delete");
                            drawableResources.add(CaseMenuIcons.deleteIcon);
                            break;
                    }
                }
                if (entry != null && entry.getStatus().contentEquals("Complete")) {
                    switch (filterCode) {
                        case "delete":
                            textResources.add("Delete");
                            drawableResources.add(CaseMenuIcons.deleteIcon);
                            break;
                    }
                }
                if (entry != null && entry.getStatus().contentEquals("Cancelled")) {
                    switch (filterCode) {
                        case "delete":
                            textResources.add("Delete");
                            drawableResources.add(CaseMenuIcons.deleteIcon);
                            break;
                    }
                }
            }
            if (items.size() <= 0) {
                // Every branch above adds to both lists together, so titles and icons stay paired
                // by index, and each item's position is that index.
                for (int i = 0; i < drawableResources.size(); i++) {
                    GridMenuItem newItem = new GridMenuItem();
                    newItem.setTitle(textResources.get(i));
                    newItem.setPosition(i);
                    newItem.setIconRes(drawableResources.get(i));
                    newItem.setSelectable(false);
                    items.add(i, newItem);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return items;
    }

    private void refreshList() {
        try {
            View list = getListView();
            LinearLayout.LayoutParams cardParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.setVisibility(View.VISIBLE);
            contentLayout.removeAllViews();
            contentLayout.addView(list, cardParams);
            int recCount = 0;
            if (presenter.cases != null) {
                recCount = presenter.cases.size();
            }
            // Sets the static count to the full size; CaseGridView.addItem and removeItem then
            // move it by one.
            ScreenUtils.retryCount = recCount;
            updateCount(recCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateCount(int count) {
        try {
            if (presenter != null) {
                // Reports the record count through presenter.reportItemError; with no presenter
                // the count is dropped.
                presenter.reportItemError(count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    ///////// case operations

    private void confirmAction(String action, String message, int key, EventRecord entry) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Can't be dismissed by tapping outside. Only "Yes" goes on to dispatchAction; "No"
            // just closes the dialog.
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            dispatchAction(action, key, entry);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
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

    private void dispatchAction(String action, int key, EventRecord entry) {
        try {
            // launchCount is checked again here because it may have changed while the dialog was
            // open.
            if (ScreenUtils.launchCount != 0) {
                if (presenter != null && presenter.repository != null) {
                    // Progress is shown before the repository call. All four actions go to the
                    // same notifyCaseResult, told apart only by the action string.
                    presenter.showProgress();
                    switch (action) {
                        case "draft":
                            presenter.repository.notifyCaseResult(action, key, entry);
                            break;
                        case "approve":
                            presenter.repository.notifyCaseResult(action, key, entry);
                            break;
                        case "complete":
                            presenter.repository.notifyCaseResult(action, key, entry);
                            break;
                        case "delete":
                            presenter.repository.notifyCaseResult(action, key, entry);
                            break;
                    }
                }
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method and the approve, complete and delete ones differ only in action string and
     * message. Each checks ScreenUtils.launchCount before opening the dialog and shows the "Need
     * Internet Access" toast when it is zero.
     */
    private void draftCase(int key, EventRecord entry) {
        try {
            if (ScreenUtils.launchCount != 0) {
                confirmAction("draft", "Confirm Draft?", key, entry);
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void approveCase(int key, EventRecord entry) {
        try {
            if (ScreenUtils.launchCount != 0) {
                confirmAction("approve", "Confirm Approve?", key, entry);
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void completeCase(int key, EventRecord entry) {
        try {
            if (ScreenUtils.launchCount != 0) {
                confirmAction("complete", "Confirm Complete?", key, entry);
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void deleteCase(int key, EventRecord entry) {
        try {
            if (ScreenUtils.launchCount != 0) {
                confirmAction("delete", "Confirm Delete?", key, entry);
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Example: last 10000 ms and now 10500 gives 500 < 1000, so the tap is rejected and
     * lastClickTime stays the same. At 11000 the tap is allowed and lastClickTime becomes 11000.
     * Rejected taps don't extend the wait.
     */
    private boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastClickTime;
        if (timeDiff < clickDelayMillis) {
            // If the time difference is less than the delay, ignore the click
            return false;
        } else {
            // Otherwise, update the last click time and allow the click
            lastClickTime = currentTime;
            return true;
        }
    }

    private void handleItemClick(int key, EventRecord entry) {
        try {
            // A sent record of kind cases in one of the four known statuses starts a detail load
            // with progress shown. "Inactive" and any other status show toasts, a sent record of
            // another kind does nothing, and an unsent one shows "Processing".
            if (entry.getSyncStatus() == ItemStatus.sent.getCode()) {
                if (entry.getKind() == RecordKind.cases.getCode()) {
                    if (entry.getStatus().contentEquals("Active") || entry.getStatus().contentEquals("Draft") ||
                            entry.getStatus().contentEquals("Complete") ||
                            entry.getStatus().contentEquals("Cancelled")) {
                        if (presenter != null && presenter.repository != null) {
                            presenter.showProgress();
                            presenter.repository.loadCaseDetail(key, entry);
                        }
                    } else if (entry.getStatus().contentEquals("Inactive")) {
                        Toast.makeText(context, "Inactive Note", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Processing error", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(context, "Processing", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    ///////// implement interface method
    @Override
    public void onFabToggle(boolean visible) {
        try {
            if (visible) {
                // Showing needs fabEnabled, but hiding does not, so scrolling hides the button
                // even if it was never enabled.
                if (fabEnabled) {
                    addButton.show();
                }
            } else {
                if (addButton.isShown()) {
                    addButton.hide();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPageRequested(int page) {
    }

    //////////// EntryForm
    @Override
    public void onCancel() {
        resetLayout();
    }

    @Override
    public void onSave(String entryId,
                       String name,
                       String kind,
                       String date,
                       String mobile,
                       String enquiry,
                       String expDate,
                       int expMode,
                       long expDuration,
                       String recur,
                       int priority
    ) {
        // The layout is reset before the save is sent, so the form closes even if createCase
        // throws.
        resetLayout();
        try {
            if (presenter != null) {
                String formAction;
                // An edit code gives "editcase"; add and any unknown mode give "newcase". Every
                // saved case is sent with status "Active".
                if (expMode == ActionType.add.getCode()) {
                    formAction = "newcase";
                } else if (expMode == ActionType.edit.getCode()) {
                    formAction = "editcase";
                } else {
                    formAction = "newcase";
                }
                presenter.createCase(entryId, formAction, RecordKind.cases.getCode(),
                        name, kind, date, mobile, enquiry, expDate, expMode, expDuration, priority, recur, "Active");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    ///////// CaseGridListener
    @Override
    public void onItemSelected(View selectedView, int key, EventRecord entry) {
        try {
            // Taps within a second of the last accepted one are dropped before any record checks.
            if (isClickAllowed()) {
                handleItemClick(key, entry);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemMenu(View selectedView, int key, final EventRecord entry) {
        // The popup anchor is looked up inside the long-pressed item's own view, so each item
        // layout must contain ViewIds.menuAnchor.
        showPopupMenu(selectedView, selectedView.findViewById(ViewIds.menuAnchor),
                key, entry);
    }


    public void showDetailsLayout() {
        try {
            // Hides the placeholder before showing details; each layout is checked for null, so
            // calling this before initViews only updates the presenter.
            if (placeholderLayout != null) {
                placeholderLayout.setVisibility(View.GONE);
            }
            if (detailsLayout != null) {
                detailsLayout.setVisibility(View.VISIBLE);
            }
            try {
                if (presenter != null) {
                    presenter.showContent();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void resetLayout() {
        try {
            // Brings the add button back if enabled, keeps the list visible, and hides and empties
            // gridLayout. contentLayout is not null-checked, so this needs initViews first.
            if (fabEnabled) {
                addButton.show();
            }
            contentLayout.setVisibility(View.VISIBLE);
            if (gridLayout != null) {
                gridLayout.setVisibility(View.GONE);
                gridLayout.removeAllViews();
            }
            if (presenter != null) {
                presenter.showEmpty();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** After a case leaves the list: its details close, and "No cases" shows only while it holds none. */
    public void showPlaceholder() {
        try {
            if (placeholderLayout != null && (presenter.cases == null || presenter.cases.isEmpty())) {
                placeholderLayout.setVisibility(View.VISIBLE);
            } else if (placeholderLayout != null) {
                placeholderLayout.setVisibility(View.GONE);
            }
            if (detailsLayout != null) {
                // Details are emptied as well as hidden, so the old CaseDetailView's view no
                // longer stays in the layout.
                detailsLayout.removeAllViews();
                detailsLayout.setVisibility(View.GONE);
            }
            try {
                if (presenter != null) {
                    presenter.showEmpty();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setFabEnabled(boolean enabled) {
        // Only turns the flag on, and only while ScreenUtils.pendingAction is not "none"; passing
        // false never clears it.
        if ((enabled) && (!ScreenUtils.pendingAction.contentEquals("none"))) {
            this.fabEnabled = enabled;
        }
    }

    public void initViews() {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(LayoutIds.caseListLayout, null);
            addButton = rootView.findViewById(ViewIds.addButton);
            emptyLabel = rootView.findViewById(ViewIds.emptyLabel);
            gridLayout = rootView.findViewById(ViewIds.gridLayout);
            gridLayout.setVisibility(View.GONE);
            contentLayout = rootView.findViewById(ViewIds.contentLayout);
            detailsLayout = rootView.findViewById(ViewIds.detailsLayout);
            placeholderLayout = rootView.findViewById(ViewIds.placeholderLayout);
            // The click listener is attached only when fabEnabled is already true here, so
            // setFabEnabled must come before initViews for the add button to open the form.
            if (fabEnabled) {
                addButton.show();
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAddCase();
                    }
                });
            } else {
                addButton.hide();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
