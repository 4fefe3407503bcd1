/*
 * Shows a list of TimeAccount items through an ItemListController that showItems creates, and
 * forwards the controller's callbacks to an outer Listener when one is set. Filter state (type
 * label, type key, sort field, status) gets defaults on the first onCreateView. The user edits it
 * in a filter bottom sheet whose labels open type, sort and status sub-sheets; each sub-sheet
 * writes its choice back into the filter sheet's views when dismissed. Apply copies those views
 * into the fields and reports them through onFilterApplied. The host pushes item changes
 * (handleItemEvent, onListChanged, applyItemAction, applyItemSent, markItemFailed), which edit the
 * controller's all-items and visible-items lists in place and then notify it.
 */
package com.synetra.community.time.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.synetra.community.DrawableIds;
import com.synetra.community.LayoutIds2;
import com.synetra.community.StringIds;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.ItemAction;
import com.synetra.community.communities.MessageStatus;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Serves as the controller's ItemListener and as the bridge to the host Listener; every forwarded
 * event is dropped while no Listener has been set.
 */
public class ItemListFragment extends Fragment implements ItemListController.ItemListener {
    /**
     * These three views belong to the filter sheet that is open now. showFilterSheet rebinds them
     * on each call, and the sub-sheets' dismiss handlers write into them through setSortText,
     * setTypeText and setStatusText.
     */
    private TextView sortView;
    private TextView typeView;
    private TextView statusView;
    /**
     * Cached across calls to onCreateView, so the layout is inflated once and its views and the
     * filter defaults are set up only on the first call.
     */
    private View rootView;
    private TextView emptyMessageView;
    private ImageView emptyIcon;
    private RelativeLayout emptyLayout;
    private LinearLayout listContainer;
    /**
     * Stays null until showItems runs with refresh false; the update methods below check it or
     * call through getAdapter.
     */
    private ItemListController adapter;
    /**
     * Defaults are "All", "none", "Name" and "Live". typeFilter is the lower-cased type key, where
     * "none" means no type filtering; typeText is the label shown for it.
     */
    private String typeText, typeFilter, sortField, statusFilter;
    /**
     * Points at the latest filter sheet; the setXText helpers write only while this sheet is
     * showing, so a sub-sheet closed after the filter sheet changes nothing.
     */
    private BottomSheetDialog sheetDialog;
    private FloatingActionButton addButton;
    /**
     * sourceKey decides whether the add button appears (see isManageGroups); sourceTitle is only
     * stored.
     */
    private String sourceTitle, sourceKey;
    private Listener listener;

    public interface Listener {
        void onItemOpened(TimeAccount item, int index);

        void onListRefreshRequested(String key, ArrayList<TimeAccount> items);

        void onItemEdited(String index, TimeAccount item);

        void onListUpdated(String index, ArrayList<TimeAccount> items);

        void onAddClicked();

        void onRefresh();

        void onFilterApplied(String search, String sortOn, String typeFilter, String statusFilter, boolean add, boolean update);

        void onItemMenu(TimeAccount item, int index);

        void onLoadingChanged(boolean update);

        /**
         * onActionsChanged passes the controller's six action flags to this method by position, so
         * its add flag arrives as firstVisible, move as lastVisible, and so on.
         */
        void onStateChanged(boolean firstVisible, boolean lastVisible, boolean selected, boolean search, boolean scrolling, boolean change);
    }

    /**
     * Copies the editable fields of item onto the visible row at index without replacing the
     * object, marks the row pending and redraws just that row. An index at or past the end of the
     * visible list does nothing.
     */
    private void updateItemAt(TimeAccount item, int index) {
        try {
            ArrayList<TimeAccount> items = getAdapter().getVisibleItems();
            if (items != null && items.size() > index) {
                items.get(index).setName(item.getName());
                items.get(index).setDescription(item.getDescription());
                items.get(index).setType(item.getType());

                items.get(index).setOwner(item.getOwner());
                items.get(index).setDate(item.getDate());

                // Pending marks the edit as unconfirmed; applyItemSent later sets it to sent, or
                // markItemFailed sets it to failed.
                items.get(index).setStatusCode(MessageStatus.pending.getCode());
                getAdapter().onItemChanged(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each item in timeList, finds the first visible row with the same id and marks it
     * pending. It refreshes once after the whole pass instead of per row, and does nothing if the
     * visible list is empty.
     */
    private void markPendingItems(String key, ArrayList<TimeAccount> timeList) {
        try {
            ArrayList<TimeAccount> items = getAdapter().getVisibleItems();
            if (items != null && items.size() > 0) {
                for (int index = 0; index < timeList.size(); index++) {
                    for (int position = 0; position < items.size(); position++) {
                        if (timeList.get(index).getId().contentEquals(items.get(position).getId())) {
                            items.get(position).setStatusCode(MessageStatus.pending.getCode());
                            break;
                        }
                    }
                }
                getAdapter().refresh(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts into the all-items list, not the visible list, and reports the insertion at position
     * 0 so the controller shows the new item first.
     */
    private void insertItemAtTop(TimeAccount item) {
        try {
            getAdapter().getAllItems().add(0, item);
            getAdapter().onItemInserted(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets both the label and the lower-cased tag. The tag is what Apply reads as typeFilter:
     * choosing "Regular" gives tag "regular", and choosing the all label gives "all", which Apply
     * turns into "none".
     */
    private void setTypeText(String type) {
        try {
            if (sheetDialog != null && sheetDialog.isShowing()) {
                if (typeView != null) {
                    typeView.setText(type);
                    typeView.setTag(type.toLowerCase());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before onViewCreated, because that is where sourceKey decides whether the add
     * button is shown.
     */
    public void setSourceInfo(String title, String key) {
        this.sourceTitle = title;
        this.sourceKey = key;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setListener(Listener listener) {
        this.listener = listener;

    }

    private void setSortText(String type) {
        try {
            if (sheetDialog != null && sheetDialog.isShowing()) {
                if (sortView != null) {
                    sortView.setText(type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setStatusText(String type) {
        try {
            if (sheetDialog != null && sheetDialog.isShowing()) {
                if (statusView != null) {
                    statusView.setText(type);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh filter sheet on each call and replaces sheetDialog. It seeds the three
     * selectors from the committed fields, so anything a previous sheet left unapplied is
     * discarded. Tapping a selector opens its sub-sheet.
     */
    public void showFilterSheet(Activity activity) {
        try {
            sheetDialog = new BottomSheetDialog(activity);
            View view = activity.getLayoutInflater().inflate(LayoutIds2.view_time_list_filter, null);
            sheetDialog.setContentView(view);
            sheetDialog.show();

            // Opens the sheet fully expanded instead of half-height, and clears the container's
            // background so only the inflated layout's own background is drawn.
            FrameLayout bottomSheet = sheetDialog.findViewById(ViewIds.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            TextView paramMessage = view.findViewById(ViewIds.paramMessage);
            TextView title = view.findViewById(ViewIds.paramTitle);
            title.setText(activity.getResources().getString(StringIds.status));
            LinearLayout typeLayout = view.findViewById(ViewIds.layoutType);
            LinearLayout sortLayout = view.findViewById(ViewIds.layoutSort);
            LinearLayout layoutStatus = view.findViewById(ViewIds.layoutStatus);
            view.findViewById(ViewIds.contentEmpty);
            view.findViewById(ViewIds.checkSort);
            view.findViewById(ViewIds.checkStatus);

            sortView = view.findViewById(ViewIds.sortOnText);
            sortView.setText(sortField);
            typeView = view.findViewById(ViewIds.typeText);
            typeView.setText(typeText);
            // Seeding the tag with the committed key means pressing Apply without touching the
            // type selector gives back the same typeFilter.
            typeView.setTag(typeFilter);

            statusView = view.findViewById(ViewIds.statusType);
            statusView.setText(statusFilter);

            TextView cancelButton = view.findViewById(ViewIds.cancelText);
            TextView applyButton = view.findViewById(ViewIds.okText);

            view.findViewById(ViewIds.btnSettings);
            view.findViewById(ViewIds.cancel_item);

            sortView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sub-sheets are opened with getActivity() rather than the activity passed in;
                    // their choice comes back through the shared view fields.
                    showSortSheet(getActivity(), sortView.getText().toString());
                }
            });

            typeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTypeSheet(getActivity(), typeView.getText().toString());
                }
            });

            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The status label is lower-cased here because showStatusSheet preselects by
                    // comparing against lower-case literals such as "live".
                    showStatusSheet(getActivity(), statusView.getText().toString().toLowerCase());
                }
            });

            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commits the sheet's views into the fields, with fallbacks: empty sort text
                    // becomes "Name", and a null, empty or "all" type tag becomes "none".
                    sortField = sortView.getText().toString();
                    if (sortField.length() <= 0)
                        sortField = "Name";

                    typeFilter = (String) typeView.getTag();

                    if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.contentEquals("all")) {
                        typeFilter = "none";
                    }
                    typeText = typeView.getText().toString();

                    statusFilter = statusView.getText().toString();
                    // An empty status label falls back to "Live", which handleItemEvent,
                    // applyApproval and applyDraft treat as accepting every status.
                    if (statusFilter.length() <= 0)
                        statusFilter = "Live";

                    if (getListener() != null) {
                        // Search is reported as empty and both flags as true. The fragment does
                        // not re-sort itself here; the list changes only when showItems is called
                        // again.
                        getListener().onFilterApplied("", sortField, typeFilter, statusFilter, true, true);
                    }
                    sheetDialog.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the sheet without copying the views back, so the committed
                    // fields keep their previous values.
                    sheetDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user pick all, regular or stopwatch. Any change of choice closes the sheet, and
     * closing it by any path writes the checked choice into the filter sheet through setTypeText.
     */
    public void showTypeSheet(Activity activity, String selection) {
        try {
            // This local shadows the field, so sheetDialog still refers to the filter sheet, whose
            // isShowing check setTypeText relies on.
            BottomSheetDialog sheetDialog = new BottomSheetDialog(activity);
            View view = activity.getLayoutInflater().inflate(LayoutIds2.view_time_list_filter_type, null);
            sheetDialog.setContentView(view);
            sheetDialog.show();

            FrameLayout bottomSheet = sheetDialog.findViewById(ViewIds.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            RadioGroup radioChoice = view.findViewById(ViewIds.radioChoice);
            RadioButton radioAll = view.findViewById(ViewIds.radioAll);
            RadioButton radioRegular = view.findViewById(ViewIds.radioRegular);
            RadioButton radioStopwatch = view.findViewById(ViewIds.radioStopwatch);
            ImageView cancelButton = view.findViewById(ViewIds.cancelButton);
            view.findViewById(ViewIds.contentEmpty);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sheetDialog.dismiss();
                }
            });

            sheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // If no button is checked, getCheckedRadioButtonId returns -1, no branch
                    // matches and the all label is written.
                    int selectedId = radioChoice.getCheckedRadioButtonId();
                    String name = activity.getResources().getString(StringIds.all);
                    if (selectedId == ViewIds.radioAll) {
                        name = activity.getResources().getString(StringIds.all);
                    } else if (selectedId == ViewIds.radioRegular) {
                        name = activity.getResources().getString(StringIds.regular);
                    } else if (selectedId == ViewIds.radioStopwatch) {
                        name = activity.getResources().getString(StringIds.stopwatch);
                    }
                    setTypeText(name);
                }
            });

            // Preselection compares the selection, case-sensitively, with the localized labels; a
            // selection matching none of them leaves every button unchecked.
            if (selection.contentEquals(activity.getResources().getString(StringIds.all))) {
                radioAll.setChecked(true);

            } else {
                if (selection.contentEquals(activity.getResources().getString(StringIds.regular))) {
                    radioRegular.setChecked(true);

                } else {
                    if (selection.contentEquals(activity.getResources().getString(StringIds.stopwatch))) {
                        radioStopwatch.setChecked(true);
                    }
                }
            }

            // Registered after the preselection above, so the programmatic setChecked call does
            // not close the sheet as soon as it opens.
            radioChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioChoice, int id) {

                    sheetDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as showTypeSheet, with five sort options. The date button maps to the updated
     * label and the price button to the Type label; setSortText passes that label on to the filter
     * sheet.
     */
    public void showSortSheet(Activity activity, String selection) {
        try {
            BottomSheetDialog sortDialog = new BottomSheetDialog(activity);
            // This local view shadows the sortView field; the field is updated only later, through
            // setSortText.
            View sortView = activity.getLayoutInflater().inflate(LayoutIds2.view_time_list_sort_name, null);
            sortDialog.setContentView(sortView);
            sortDialog.show();

            FrameLayout bottomSheet = sortDialog.findViewById(ViewIds.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            RadioGroup radioChoice = sortView.findViewById(ViewIds.radioChoice);
            RadioButton radioName = sortView.findViewById(ViewIds.radioName);
            RadioButton radioDate = sortView.findViewById(ViewIds.radioDate);
            RadioButton radioPrice = sortView.findViewById(ViewIds.radioPrice);

            RadioButton radioStatus = sortView.findViewById(ViewIds.radioStatus);
            // The label of the status option is set in code from the status string.
            radioStatus.setText(activity.getResources().getString(StringIds.status));

            RadioButton radioCreated = sortView.findViewById(ViewIds.radioCreated);

            ImageView cancelButton = sortView.findViewById(ViewIds.cancelButton);
            sortView.findViewById(ViewIds.contentEmpty);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortDialog.dismiss();
                }
            });

            sortDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    int selectedId = radioChoice.getCheckedRadioButtonId();
                    String sortOnText = activity.getResources().getString(StringIds.name);
                    if (selectedId == ViewIds.radioName) {
                        sortOnText = activity.getResources().getString(StringIds.name);
                    } else if (selectedId == ViewIds.radioDate) {
                        sortOnText = activity.getResources().getString(StringIds.updated);
                    } else if (selectedId == ViewIds.radioPrice) {
                        sortOnText = activity.getResources().getString(StringIds.Type);
                    } else if (selectedId == ViewIds.radioCreated) {
                        sortOnText = activity.getResources().getString(StringIds.created);
                    } else if (selectedId == ViewIds.radioStatus) {
                        sortOnText = activity.getResources().getString(StringIds.status);
                    }
                    setSortText(sortOnText);
                }
            });

            if (selection.contentEquals(activity.getResources().getString(StringIds.name))) {
                radioName.setChecked(true);
            } else {
                if (selection.contentEquals(activity.getResources().getString(StringIds.updated))) {
                    radioDate.setChecked(true);
                } else {
                    if (selection.contentEquals(activity.getResources().getString(StringIds.Type))) {
                        radioPrice.setChecked(true);
                    } else {
                        if (selection.contentEquals(activity.getResources().getString(StringIds.created))) {
                            radioCreated.setChecked(true);
                        } else {
                            if (selection.contentEquals(activity.getResources().getString(StringIds.status))) {
                                radioStatus.setChecked(true);
                            }

                        }

                    }

                }

            }

            // Added after preselection so that setChecked does not dismiss the sheet immediately.
            radioChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioChoice, int id) {

                    sortDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Status picker. It preselects by comparing the lower-cased selection with lower-case
     * literals. On dismiss it writes English literals, except for archived, which uses the
     * localized status_archive label.
     */
    public void showStatusSheet(Activity activity, String selection) {
        try {
            BottomSheetDialog sortDialog = new BottomSheetDialog(activity);
            View sortView = activity.getLayoutInflater().inflate(LayoutIds2.view_status_allowed, null);
            sortDialog.setContentView(sortView);
            sortDialog.show();

            FrameLayout bottomSheet = sortDialog.findViewById(ViewIds.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            RadioGroup radioChoice = sortView.findViewById(ViewIds.radioStatusChoice);
            RadioButton radioLive = sortView.findViewById(ViewIds.radioLive);
            RadioButton radioActive = sortView.findViewById(ViewIds.radioActive);
            RadioButton radioDraft = sortView.findViewById(ViewIds.radioDraft);
            RadioButton radioArchived = sortView.findViewById(ViewIds.radioArchived);
            radioArchived.setText(activity.getResources().getString(StringIds.status_archive));

            RadioButton radioDeleted = sortView.findViewById(ViewIds.radioDeleted);

            ImageView cancelButton = sortView.findViewById(ViewIds.cancelButton);
            sortView.findViewById(ViewIds.contentEmpty);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortDialog.dismiss();
                }
            });

            sortDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // With nothing checked the id is -1 and the default "Live" is written.
                    int selectedId = radioChoice.getCheckedRadioButtonId();
                    String sortOnText = "Live";
                    if (selectedId == ViewIds.radioLive) {
                        sortOnText = "Live";
                    } else if (selectedId == ViewIds.radioDraft) {
                        sortOnText = "Draft";
                    } else if (selectedId == ViewIds.radioActive) {
                        sortOnText = "Active";
                    } else if (selectedId == ViewIds.radioArchived) {
                        // This branch reads resources through getContext() rather than the
                        // activity argument used elsewhere in this method.
                        sortOnText = getContext().getResources().getString(StringIds.status_archive);
                    } else if (selectedId == ViewIds.radioDeleted) {
                        sortOnText = "Deleted";
                    }

                    setStatusText(sortOnText);
                }
            });

            if (selection.contentEquals("live")) {
                radioLive.setChecked(true);
            } else {
                if (selection.contentEquals("draft")) {
                    radioDraft.setChecked(true);
                } else {
                    if (selection.contentEquals("active")) {
                        radioActive.setChecked(true);
                    } else {
                        // The archived button is preselected only when the lower-cased label is
                        // exactly "archived".
                        if (selection.contentEquals("archived")) {
                            radioArchived.setChecked(true);
                        } else {
                            if (selection.contentEquals("deleted")) {
                                radioDeleted.setChecked(true);
                            }

                        }

                    }

                }

            }

            radioChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioChoice, int id) {

                    sortDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * The add button is shown and wired to onAddClicked only when sourceKey passes isManageGroups;
     * otherwise it is hidden.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            if (isManageGroups(sourceKey)) {
                if (addButton != null) {
                    addButton.show();
                }

                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getListener() != null) {
                            getListener().onAddClicked();
                        }
                    }
                });
            } else {
                if (addButton != null) {
                    addButton.hide();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both a row click and an edit request reach the host as onItemMenu with the same item and
     * index.
     */
    @Override
    public void onItemClicked(View view, int index, TimeAccount item) {
        if (getListener() != null) {
            getListener().onItemMenu(item, index);
        }
    }

    @Override
    public void onItemEdit(TimeAccount item, int index) {
        if (getListener() != null) {
            getListener().onItemMenu(item, index);
        }
    }

    /**
     * Sorts the given list in place (so the caller's list is reordered), then either builds a new
     * controller and puts its view into the container (refresh false) or passes the items to the
     * existing controller. search and direction are applied only when a new controller is built.
     * The empty-state view is updated either way.
     */
    public void showItems(ArrayList<TimeAccount> items, String sortOn, boolean refresh, String search, String direction) {
        try {
            if (items != null && items.size() > 0) {
                sortItems(sortOn, items);
            }
            if (!refresh) {
                adapter = new ItemListController(getContext(), this, items);
                adapter.setSearchQuery(search);
                adapter.setSortOrder(direction);

                View view = adapter.createView();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                listContainer.setVisibility(View.VISIBLE);
                // Clearing the container first keeps repeated non-refresh calls from stacking
                // several list views.
                listContainer.removeAllViews();
                listContainer.addView(view, params);
            } else if (adapter != null) {
                adapter.replaceItems(items);
            }
            if (items == null || items.size() == 0) {
                setEmptyView(true, getResources().getString(StringIds.contentEmpty));
            } else {
                setEmptyView(false, "");
            }
        } catch (IndexOutOfBoundsException iob) {
            iob.printStackTrace();
        }
    }

    /**
     * When the controller's selection is cleared, the host is asked to refresh.
     */
    @Override
    public void onSelectionCleared() {
        if (getListener() != null) {
            getListener().onRefresh();
        }
    }

    @Override
    public void onEmptyChanged(boolean isEmpty) {
        try {
            String text = "";
            if (isEmpty) {
                text = getResources().getString(StringIds.contentEmpty);
            }
            setEmptyView(isEmpty, text);

        } catch (Resources.NotFoundException nfe) {
            nfe.printStackTrace();
        }
    }

    /**
     * Null until the first showItems call with refresh false.
     */
    public ItemListController getAdapter() {
        return adapter;
    }

    @Override
    public void onActionsChanged(boolean add, boolean move, boolean download, boolean share, boolean edit, boolean remove) {
        if (getListener() != null) {
            getListener().onStateChanged(add, move, download, share, edit, remove);
        }
    }

    @Override
    public void onScrollingChanged(boolean scrolling) {

    }

    @Override
    public void onScrollPositionChanged(boolean isAtEnd) {

    }

    /**
     * A move request from the controller reaches the host as onListRefreshRequested with the same
     * path and list.
     */
    @Override
    public void onMoveItems(String path, ArrayList<TimeAccount> timeList) {
        if (getListener() != null) {
            getListener().onListRefreshRequested(path, timeList);
        }
    }

    /**
     * These getters return the committed filter values, which change only when Apply is pressed in
     * the filter sheet.
     */
    public String getSortField() {
        return sortField;
    }

    public String getStatusFilter() {
        return statusFilter;
    }

    public String getTypeFilter() {
        return typeFilter;
    }


    public View getRootView() {
        return rootView;
    }

    public Listener getListener() {
        return listener;
    }

    /**
     * Applies one item change according to its action code. An add is inserted at the top only if
     * its type equals typeFilter (case-sensitive) or the filter is "none", and its status matches
     * statusFilter ignoring case or the filter is live. An edit removes the row when its type no
     * longer fits a non-"none" filter, and otherwise updates the row in place. Example: typeFilter
     * "regular" and statusFilter "Draft" accept an add with type "regular" and status "draft", but
     * not one with status "live".
     */
    public void handleItemEvent(String key, TimeAccount timeObject, int index) {
        try {
            if (getAdapter() != null && getAdapter().getAllItems() != null) {
                if (timeObject.getAction() == ItemAction.add.getCode()) {
                    if ((timeObject.getType().contentEquals(typeFilter)
                            || typeFilter.contentEquals("none"))
                            && (timeObject.getStatus().toLowerCase().contentEquals(statusFilter.toLowerCase())
                            || statusFilter.toLowerCase().contentEquals("live"))) {

                        insertItemAtTop(timeObject);
                    }

                } else if (timeObject.getAction() == ItemAction.edit.getCode()) {
                    if (getAdapter().getAllItems().size() > 0) {
                        if (!timeObject.getType().contentEquals(typeFilter)
                                && !typeFilter.contentEquals("none")) {

                            removeItemAt(timeObject, index);
                        } else {
                            updateItemAt(timeObject, index);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs outside the try block, so the host hears about the edit even when the local update
        // threw.
        if (getListener() != null) {
            getListener().onItemEdited(key, timeObject);
        }

    }

    /**
     * Removes by position from the visible list and notifies the controller. It then removes the
     * same object from the all-items list by equality, so both lists stay consistent.
     */
    private void removeItemAt(TimeAccount timeObject, int index) {
        try {
            ArrayList<TimeAccount> timeItems = getAdapter().getVisibleItems();
            if (timeItems != null && timeItems.size() > index) {
                TimeAccount oldObject = timeItems.get(index);
                timeItems.remove(index);
                getAdapter().onItemRemoved(index);
                if (getAdapter() != null && getAdapter().getAllItems() != null) {
                    getAdapter().getAllItems().remove(oldObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the listed items pending when a controller exists, then always forwards the key and
     * list to the host.
     */
    public void onListChanged(String key, ArrayList<TimeAccount> timeList) {
        try {
            if (getAdapter() != null && getAdapter().getAllItems() != null) {
                markPendingItems(key, timeList);
            }

            if (getListener() != null) {
                getListener().onListUpdated(key, timeList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the sort name exactly against five English literals. Any other name leaves the order
     * unchanged, and a null name throws in the switch and is caught. Only "Updated" is reversed
     * after sorting, so its order is the comparator's order turned around.
     */
    private void sortItems(String sortbyname, ArrayList<TimeAccount> timeItems) {
        try {
            Comparator comparator;
            switch (sortbyname) {
                case "Name":
                    comparator = new NameComparator();
                    Collections.sort(timeItems, comparator);

                    break;
                case "Updated":
                    comparator = new UpdatedComparator();
                    Collections.sort(timeItems, comparator);
                    Collections.reverse(timeItems);
                    break;
                case "Created":
                    comparator = new CreatedComparator();
                    Collections.sort(timeItems, comparator);
                    break;
                case "Type":
                    comparator = new TypeComparator();
                    Collections.sort(timeItems, comparator);
                    break;
                case "Status":
                    comparator = new StatusComparator();
                    Collections.sort(timeItems, comparator);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A delete request from the controller reaches the host as onItemOpened.
     */
    @Override
    public void onItemDelete(TimeAccount item, int index) {
        if (getListener() != null) {
            getListener().onItemOpened(item, index);
        }
    }

    /**
     * A simple substring test; a null or empty key returns false.
     */
    private boolean isManageGroups(String key) {
        boolean canManage = false;
        if (key != null && key.length() > 0 && key.contains("managegroups")) {
            canManage = true;
        }
        return canManage;
    }

    /**
     * The defaults below are set only on the first inflation, so returning to this fragment keeps
     * the filters that were last applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds2.c_item_list, container, false);
            listContainer = rootView.findViewById(ViewIds.display);
            emptyLayout = rootView.findViewById(ViewIds.contentEmptyLayout);
            emptyLayout.setVisibility(View.GONE);
            emptyMessageView = rootView.findViewById(ViewIds.contentEmptyText);
            emptyIcon = rootView.findViewById(ViewIds.contentEmptyIcon);
            addButton = rootView.findViewById(ViewIds.add_item);
            typeText = "All";
            typeFilter = "none";
            sortField = "Name";
            statusFilter = "Live";
            sheetDialog = null;
        }
        return rootView;
    }

    /**
     * index points into the all-items list. An approved item still fits a live or active filter
     * and is updated in place; under any other filter it is removed from view.
     */
    public void applyApproval(int index, String message) {
        try {
            if (getAdapter() != null) {
                if (statusFilter.toLowerCase().contentEquals("live")
                        || statusFilter.toLowerCase().contentEquals("active")) {

                    applyItemChange(index, message);
                } else {
                    applyItemRemoval(index, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the id at index in the all-items list, finds the visible row with that id, sets its
     * message and redraws only that row. If the id is empty or no visible row matches, it falls
     * back to a full refresh.
     */
    private void applyItemChange(int index, String message) {
        try {
            boolean itemChanged = false;
            boolean itemSearched = false;
            String id = ((TimeAccount) getAdapter().getAllItems().get(index)).getId();
            if (id != null && id.length() > 0) {
                if (getAdapter().getVisibleItems() != null) {
                    itemSearched = true;
                    for (int visible = 0; visible < getAdapter().getVisibleItems().size(); visible++) {
                        if (id.contentEquals(getAdapter().getVisibleItems().get(visible).getId())) {
                            getAdapter().getVisibleItems().get(visible).setMessage(message);

                            getAdapter().onItemChanged(visible);

                            itemChanged = true;
                            Log.v("MultiAction", "Item Changed " + id);

                            break;
                        }

                    }
                }
            }

            if (!itemChanged) {
                getAdapter().refresh(false);
                Log.v("MultiAction", (itemSearched ? " Item Changed refreshed " : "Item Changed refreshed ") + id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the controller's selection; it does not reload any items.
     */
    public void refreshAdapter() {
        try {
            if (getAdapter() != null) {
                getAdapter().clearSelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the id before removing the entry at index from the all-items list, then removes the
     * matching visible row with a single-row notify. If no visible row matches, a full refresh is
     * used instead.
     */
    private void applyItemRemoval(int index, String message) {
        try {
            boolean itemChanged = false;
            String id = ((TimeAccount) getAdapter().getAllItems().get(index)).getId();
            getAdapter().getAllItems().remove(index);
            if (id != null && id.length() > 0) {
                if (getAdapter().getVisibleItems() != null) {
                    for (int visible = 0; visible < getAdapter().getVisibleItems().size(); visible++) {
                        if (id.contentEquals(getAdapter().getVisibleItems().get(visible).getId())) {

                            getAdapter().getVisibleItems().remove(visible);
                            getAdapter().onItemRemoved(visible);
                            itemChanged = true;
                            Log.v("MultiAction", "Item removed " + id);
                            break;
                        }
                    }
                }
            }

            if (!itemChanged) {
                getAdapter().refresh(false);
                Log.v("MultiAction", "Item removed refreshed " + id);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like applyApproval, but an item in draft stays visible only under the live or draft filters.
     */
    public void applyDraft(int index, String message) {
        try {
            if (getAdapter() != null) {
                if (statusFilter.toLowerCase().contentEquals("live")
                        || statusFilter.toLowerCase().contentEquals("draft")) {

                    applyItemChange(index, message);
                } else {
                    applyItemRemoval(index, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * An empty list reports onLoadingChanged(false) and a non-empty one reports true, so every
     * showItems call and every empty-state change tells the host about loading too.
     */
    public void setEmptyView(boolean isEmpty, String text) {
        try {
            if (isEmpty) {
                emptyIcon.setImageResource(DrawableIds.error);
                emptyMessageView.setText(text);
                emptyLayout.setVisibility(View.VISIBLE);

                if (getListener() != null) {
                    getListener().onLoadingChanged(false);
                }

            } else {
                emptyMessageView.setText(text);
                emptyLayout.setVisibility(View.GONE);
                if (getListener() != null) {
                    getListener().onLoadingChanged(true);
                }
            }
        } catch (Resources.NotFoundException nfe) {
            nfe.printStackTrace();
        }
    }

    /**
     * Synchronized on the fragment, so two calls cannot update the lists at the same time. It
     * searches the all-items list by id, and on a match sets the message and marks the item sent.
     * delete, complete and leave remove the item and refresh; draft and approve hand the found
     * index on; any other action keeps only the message and status change, without a redraw.
     */
    public synchronized void applyItemAction(String action, String itemId, String type, String message, boolean status) {
        try {
            if (getAdapter() != null && getAdapter().getAllItems() != null) {
                int itemIndex = 0;
                for (; itemIndex < getAdapter().getAllItems().size(); itemIndex++) {
                    TimeAccount messageStatus = (TimeAccount) getAdapter().getAllItems().get(itemIndex);
                    if (messageStatus.getId().equals(itemId)) {
                        messageStatus.setMessage(message);
                        messageStatus.setStatusCode(MessageStatus.sent.getCode());

                        break;
                    }
                }

                // After the search loop, an index below the size means an item was found; if not,
                // the loop ended at the size and nothing more is done.
                if (itemIndex < getAdapter().getAllItems().size()) {
                    if (action.contentEquals("delete")) {
                        getAdapter().getAllItems().remove(itemIndex);
                        getAdapter().refresh(false);
                    } else {
                        if (action.contentEquals("draft")) {
                            applyDraft(itemIndex, message);
                        } else if (action.contentEquals("approve")) {
                            applyApproval(itemIndex, message);
                        } else if (action.contentEquals("complete")) {
                            getAdapter().getAllItems().remove(itemIndex);
                            getAdapter().refresh(false);
                        } else if (action.contentEquals("leave")) {
                            getAdapter().getAllItems().remove(itemIndex);
                            getAdapter().refresh(false);
                        }

                    }

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the first item with this id as failed and redraws the row at its index in the
     * all-items list; an unknown id does nothing.
     */
    public void markItemFailed(String itemId) {
        try {
            if (getAdapter() != null && getAdapter().getAllItems() != null) {
                int groupIndex = 0;
                for (; groupIndex < getAdapter().getAllItems().size(); groupIndex++) {
                    TimeAccount messageStatus = (TimeAccount) getAdapter().getAllItems().get(groupIndex);
                    if (messageStatus.getId().equals(itemId)) {
                        messageStatus.setStatusCode(MessageStatus.failed.getCode());

                        break;
                    }
                }

                if (groupIndex < getAdapter().getAllItems().size()) {

                    getAdapter().onItemChanged(groupIndex);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms an item that was stored under a temporary id. On add with a non-empty itemId, the
     * entry is renamed to itemId and given the message. When sent is true, the list is first
     * searched for an entry that already holds itemId. Every action marks the entry sent. Example:
     * with [tmp1, srv9], an add for tmp1 to srv9 with sent true finds srv9 at 1, and tmp1 is then
     * removed, leaving [srv9].
     */
    public void applyItemSent(int action, String originalTimeId, String itemId, String message, boolean sent) {
        try {
            if (getAdapter() != null && getAdapter().getAllItems() != null) {
                int groupIndex = 0, messageIndex = -1;
                for (; groupIndex < getAdapter().getAllItems().size(); groupIndex++) {
                    TimeAccount messageStatus = (TimeAccount) getAdapter().getAllItems().get(groupIndex);
                    if (messageStatus.getId().equals(originalTimeId)) {
                        if (action == ItemAction.add.getCode()) {
                            if (itemId.length() > 0) {
                                if (sent) {
                                    // look for an item that already carries the new id
                                    for (messageIndex = 0; messageIndex < getAdapter().getAllItems().size(); messageIndex++) {
                                        if (((TimeAccount) getAdapter().getAllItems().get(messageIndex)).getId().equals(itemId)) {
                                            break;
                                        }
                                    }
                                }

                                messageStatus.setId(itemId);
                            }
                            messageStatus.setMessage(message);
                        }
                        messageStatus.setStatusCode(MessageStatus.sent.getCode());

                        break;
                    }
                }
                if (groupIndex < getAdapter().getAllItems().size()) {
                    // messageIndex stays -1 when sent is false, and equals the size when no copy
                    // was found; in both cases the renamed entry is kept and only a refresh
                    // happens.
                    if (action == ItemAction.add.getCode() && messageIndex >= 0 && messageIndex < getAdapter().getAllItems().size()) {
                        getAdapter().getAllItems().remove(groupIndex);
                        getAdapter().refresh(false);
                    } else {
                        getAdapter().refresh(false);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onConfigChanged(Configuration newConfig) {
        try {
            if (adapter != null) {
                adapter.onConfigurationChanged(newConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the search text with the committed filters, passing add true and update false,
     * unlike Apply, which passes an empty search and true for both.
     */
    public void applySearch(String search) {
        try {
            if (getListener() != null) {
                getListener().onFilterApplied(search, sortField, typeFilter, statusFilter, true, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
