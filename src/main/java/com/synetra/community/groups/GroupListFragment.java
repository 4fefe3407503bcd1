/*
 * Shows a list of groups built by a GroupListController, plus bottom-sheet panels for choosing a
 * sort key, a category filter and a status filter. The committed filter state lives in sortKey,
 * filterValue, filterName and statusFilter, which get defaults on the first view creation. The
 * filter sheet copies these fields into its labels, the nested sort, status and category sheets
 * write new choices back into those labels, and Save copies the labels into the fields and asks
 * the host for groups. The host pushes data back through setGroups, and action outcomes through
 * applyActionResult, applySaveResult, handleGroupChange and handleFailed. Those methods find an
 * item by id in the adapter's lists, change its status code and then refresh or remove it; outward
 * effects go through the GroupListener set with setListener.
 */
package com.synetra.community.groups;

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
import com.synetra.community.util.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupListFragment extends Fragment implements GroupListController.GroupListListener, GroupGridView.ItemClickListener {

    /**
     * Debounce window in milliseconds, because isClickAllowed compares it with a difference of
     * System.currentTimeMillis values.
     */
    private final long clickDelay = 1000;
    /**
     * Category key of the committed filter. "none" means every category, and handleGroupChange
     * treats it that way when it decides whether an added or edited group belongs in the list.
     */
    private String filterValue;
    /**
     * Sort label text committed by Save. sortGroups reorders only when this equals one of its case
     * strings; any other value leaves the list order unchanged.
     */
    private String sortKey;
    /**
     * Status label text committed by Save. handleApprove, handleDraft and handleGroupChange
     * compare it in lower case, so "Live" and "live" behave the same.
     */
    private String statusFilter;
    /**
     * Role string tested by isManageGroupsRole in onViewCreated, so it must be set through
     * setUserInfo before the view is created.
     */
    private String userRole;
    /**
     * Passed as the message argument of every member event raised from applyActionResult.
     */
    private String userId;
    /**
     * Display text paired with filterValue. The label shows this name while its tag carries the
     * key.
     */
    private String filterName;

    private View rootView;
    private LinearLayout listLayout;
    private GroupListController listAdapter;
    private BottomSheetDialog sortDialog;
    private BottomSheetDialog memberDialog;

    private TextView statusLabel;
    private TextView emptyText;
    private ImageView emptyIcon;
    private TextView filterLabel;
    private TextView sortLabel;

    /**
     * Category choices for the picker. setGroupFilters always puts an "All"/"none" entry at index
     * 0, which showGroupFilter uses as its fallback selection.
     */
    private ArrayList<CategoryItem> groupFilters;
    private FloatingActionButton addButton;
    private GroupListener groupListener;
    private RelativeLayout emptyLayout;
    /**
     * Starts at construction time, so any click in the first second after the fragment is created
     * is rejected by isClickAllowed.
     */
    private long lastClickTime=System.currentTimeMillis();

    /**
     * Callbacks to the host. Every method that guards a call checks for a null listener first, so
     * the events of an unset listener are silently dropped.
     */
    public interface GroupListener {
        void onAddClicked();
        void onEmptyStateChanged(boolean hasItems);
        /**
         * onActionsChanged forwards its six flags here by position, so selected arrives as
         * scrollIdle, canEdit as atTop, and so on through canDelete as timeControls.
         */
        void onFilterChanged(
                boolean scrollIdle,
                boolean atTop,
                boolean selectionMode,
                boolean actionsVisible,
                boolean allVisible,
                boolean timeControls);

        void onItemUpdated(String action, GroupData data);

        void onItemSelected(GroupData data, int position);

        void onItemEdited(GroupData data, int position);

        void onListRefreshed(String groupMessage, ArrayList<GroupData> groupList);

        void onRefresh();

        void onGroupsChanged(String message, ArrayList<GroupData> groupList);

        /**
         * Save in the filter sheet passes refresh=true and showDialog=true. requestGroups passes
         * refresh=true and showDialog=false.
         */
        void onGroupsRequested(String message, String sortMode, String filterValue, String statusFilterValue, boolean refresh, boolean showDialog);

        /**
         * notifyMemberEvent forwards its six arguments here in the same order.
         */
        void onMemberEvent(String userId, String key1, String key2, String message, String groupName, String groupType);
    }

    public void setListener(GroupListener listener) {
        this.groupListener = listener;
    }

    /**
     * Keeps a reference to the caller's list and inserts the "All" entry into that same list, so
     * the caller sees the change. Each call adds another entry at index 0, and a null argument
     * gives a list holding only "All".
     */
    public void setGroupFilters(ArrayList<CategoryItem> categoryItems) {
        try {
            groupFilters = categoryItems;
            if (groupFilters == null) {
                groupFilters = new ArrayList<>();
            }
            CategoryItem item = new CategoryItem();
            item.setKey("none");
            item.setLabel("All");
            groupFilters.add(0, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrolledPastTopChanged(boolean scrolledPastTop) {

    }


    /**
     * The view is inflated only while rootView is null and is then reused, so the defaults below
     * are set once per fragment instance. A view rebuilt later keeps the filters the user
     * committed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds2.groupListFragment, container, false);
            listLayout = rootView.findViewById(ViewIds.container);
            emptyLayout=rootView.findViewById(ViewIds.emptyLayout);
            emptyLayout.setVisibility(View.GONE);
            emptyText=rootView.findViewById(ViewIds.emptyText);
            emptyIcon=rootView.findViewById(ViewIds.emptyIcon);
            addButton = rootView.findViewById(ViewIds.addButton);
            filterValue = "none";
            this.filterName = "All";
            sortKey = "Name";
            statusFilter = "Live";
            sortDialog = null;
        }
        return rootView;
    }



    /**
     * Shows the add button only when the role contains "managegroups", and hides it otherwise,
     * including when the role is null. Add clicks are debounced through isClickAllowed before
     * onAddClicked is called.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            if (isManageGroupsRole(userRole)) {
                if (addButton != null) {
                    addButton.show();
                }
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isClickAllowed()) {
                            if (getListener() != null) {
                                getListener().onAddClicked();
                            }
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
     * Stores the values that onViewCreated and applyActionResult read later, so call it before the
     * view is created.
     */
    public void setUserInfo(String from, String role) {
        userId = from;
        userRole = role;
    }

    /**
     * Builds the filter sheet and stores it in sortDialog. The label fields let setSortText,
     * setStatusText and onItemClick write pending choices into it while it is showing. Nothing
     * reaches the committed fields until Save; Cancel only dismisses, so pending label edits are
     * lost.
     */
    public void showFilterDialog(Activity context) {
        try {

            sortDialog = new BottomSheetDialog(context);
            View dialog = context.getLayoutInflater().inflate(LayoutIds2.filterSheet, null);
            sortDialog.setContentView(dialog);
            sortDialog.show();

            FrameLayout bottomSheet = sortDialog.findViewById(ViewIds.bottomSheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                // Expanding the sheet at once shows all three options without an extra drag. The
                // transparent background lets the inflated layout's own shape show.
                BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            TextView cancelButton = dialog.findViewById(ViewIds.filterSheetLabel);
            TextView titleLabel = dialog.findViewById(ViewIds.filterSheetTitle);
            titleLabel.setText(context.getResources().getString(StringIds.filterTitle));
            LinearLayout sortOption = dialog.findViewById(ViewIds.sortOption);
            LinearLayout filterOption = dialog.findViewById(ViewIds.filterOption);
            LinearLayout statusOption = dialog.findViewById(ViewIds.statusOption);
            View sortIcon = dialog.findViewById(ViewIds.sheetIcon);
            View filterIcon = dialog.findViewById(ViewIds.filterIcon);
            View statusIcon = dialog.findViewById(ViewIds.statusIcon);

            sortLabel = dialog.findViewById(ViewIds.sortValueText);
            sortLabel.setText(sortKey);
            filterLabel = dialog.findViewById(ViewIds.filterValueText);

            filterLabel.setText(filterName);
            // The tag carries the category key and the text carries its display name, so Save can
            // read both from one view.
            filterLabel.setTag(filterValue);
            statusLabel = dialog.findViewById(ViewIds.statusValueText);
            statusLabel.setText(statusFilter);
            TextView buttonCancel = dialog.findViewById(ViewIds.cancelButton);
            TextView buttonSave = dialog.findViewById(ViewIds.saveButton);
            View labelSave = dialog.findViewById(ViewIds.saveLabel);
            View labelDismiss = dialog.findViewById(ViewIds.dismissLabel);
            sortLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(isClickAllowed()) {
                        showSortDialog(context, sortLabel.getText().toString());
                    }
                }
            });

            filterLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(isClickAllowed()) {
                        showMemberDialog(getActivity(), filterValue);
                    }
                }
            });

            statusLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(isClickAllowed()) {
                        // The label is lower-cased because showStatusDialog matches lowercase keys
                        // such as "live" and "archived".
                        showStatusDialog(context, statusLabel.getText().toString().toLowerCase());
                    }
                }
            });


            buttonSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Empty labels fall back to the defaults set in onCreateView. For example, an
                    // empty status label commits "Live" and an empty or missing tag commits
                    // "none".
                    sortKey = sortLabel.getText().toString();
                    if (sortKey.length() <= 0) {
                        sortKey = "Name";
                    }
                    filterValue = (String) filterLabel.getTag();
                    if (filterValue == null || filterValue.length() <= 0) {
                        filterValue = "none";
                    }
                    filterName=filterLabel.getText().toString();
                    statusFilter = statusLabel.getText().toString();
                    if (statusFilter.length() <= 0) {
                        statusFilter = "Live";
                    }
                    if(getListener()!=null) {
                        getListener().onGroupsRequested("", sortKey, filterValue, statusFilter, true, true);
                    }
                    // The dismiss comes after the listener call, so the host receives the new
                    // values while the sheet is still open.
                    sortDialog.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sortDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a sort picker with the current label value preselected. Every path that closes the
     * sheet, whether the close icon or a radio change, ends in the dismiss listener, which writes
     * the checked option into sortLabel.
     */
    public void showSortDialog(Activity context, String sort) {
        try {
            final BottomSheetDialog dialog = new BottomSheetDialog(context);
            View sheetView = context.getLayoutInflater().inflate(LayoutIds2.sortSheet, null);
            dialog.setContentView(sheetView);
            dialog.show();

            FrameLayout bottomSheet = dialog.findViewById(ViewIds.bottomSheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            final RadioGroup radioGroup = sheetView.findViewById(ViewIds.sortGroup);
            RadioButton firstName = sheetView.findViewById(ViewIds.radioFirstName);
            RadioButton lastName = sheetView.findViewById(ViewIds.radioLastName);
            RadioButton recent = sheetView.findViewById(ViewIds.radioRecent);
            RadioButton oldest = sheetView.findViewById(ViewIds.radioOldest);
            RadioButton status=sheetView.findViewById(ViewIds.radioStatus);
            ImageView close = sheetView.findViewById(ViewIds.closeButton);
            View imageView = sheetView.findViewById(ViewIds.sheetIcon);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // getCheckedRadioButtonId returns -1 when nothing is checked, which leaves the
            // first-name default below. Closing without a change keeps the preselected option, so
            // the label keeps its value.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    int checkedButton = radioGroup.getCheckedRadioButtonId();
                    String sortBy = context.getResources().getString(StringIds.sortFirstName);
                    if (checkedButton == ViewIds.radioFirstName) {
                        sortBy = context.getResources().getString(StringIds.sortFirstName);
                    } else if (checkedButton == ViewIds.radioLastName) {
                        sortBy = context.getResources().getString(StringIds.sortLastName);
                    } else if (checkedButton == ViewIds.radioRecent) {
                        sortBy = context.getResources().getString(StringIds.sortRecent);
                    } else if (checkedButton == ViewIds.radioOldest) {
                        sortBy = context.getResources().getString(StringIds.sortOldest);
                    }
                    else if(checkedButton==ViewIds.radioStatus){
                        sortBy=context.getResources().getString(StringIds.sortStatus);
                    }
                    setSortText(sortBy);

                }
            });

            // Matches the label against the same resource strings that the dismiss listener
            // writes, so a value picked earlier is found again. A value that matches none of them
            // leaves every radio unchecked.
            if (sort.contentEquals(context.getResources().getString(StringIds.sortFirstName))) {
                firstName.setChecked(true);
            } else if (sort.contentEquals(context.getResources().getString(StringIds.sortLastName))) {
                lastName.setChecked(true);
            } else if (sort.contentEquals(context.getResources().getString(StringIds.sortRecent))) {
                recent.setChecked(true);
            } else if (sort.contentEquals(context.getResources().getString(StringIds.sortOldest))) {
                oldest.setChecked(true);
            }
            else if(sort.contentEquals(context.getResources().getString(StringIds.sortStatus))){
                status.setChecked(true);
            }


            // Attached only after the preselection above. Attaching it earlier would make
            // setChecked fire the listener and close the sheet as soon as it opened.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup radioGroup1, int i) {

                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same flow as showSortDialog for the status label. Here the values written back are literals,
     * except Archived, which comes from a string resource.
     */
    public void showStatusDialog(Activity context, String status) {
        try {
            final BottomSheetDialog dialog = new BottomSheetDialog(context);
            View sheetView = context.getLayoutInflater().inflate(LayoutIds2.statusSheet, null);
            dialog.setContentView(sheetView);
            dialog.show();

            FrameLayout bottomSheet = dialog.findViewById(ViewIds.bottomSheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            final RadioGroup radioGroup = sheetView.findViewById(ViewIds.statusGroup);
            RadioButton firstName = sheetView.findViewById(ViewIds.radioLive);
            RadioButton lastName = sheetView.findViewById(ViewIds.radioActive);
            RadioButton recent = sheetView.findViewById(ViewIds.radioDraft);
            RadioButton oldest = sheetView.findViewById(ViewIds.radioArchived);
            // Gives the Archived button the same resource text that the dismiss listener writes
            // for it.
            oldest.setText(context.getResources().getString(StringIds.statusArchived));
            RadioButton status1=sheetView.findViewById(ViewIds.radioDeleted);
            ImageView close = sheetView.findViewById(ViewIds.closeButton);
            View imageView = sheetView.findViewById(ViewIds.sheetIcon);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    int checkedButton = radioGroup.getCheckedRadioButtonId();
                    // "Live" is used when no button is checked, which matches the default in
                    // onCreateView.
                    String sortBy = "Live";
                    if (checkedButton == ViewIds.radioLive) {
                        sortBy = "Live";
                    } else if (checkedButton == ViewIds.radioActive) {
                        sortBy = "Active";
                    } else if (checkedButton == ViewIds.radioDraft) {
                        sortBy = "Draft";
                    } else if (checkedButton == ViewIds.radioArchived) {
                        sortBy = requireActivity().getResources().getString(StringIds.statusArchived);
                    }
                    else if (checkedButton == ViewIds.radioDeleted) {
                        sortBy = "Deleted";
                    }

                    setStatusText(sortBy);

                }
            });

            // Expects a lower-case status, which the caller supplies. A value matching none of
            // these leaves all buttons unchecked.
            if (status.contentEquals("live")) {
                firstName.setChecked(true);
            } else if (status.contentEquals("draft")) {
                recent.setChecked(true);
            } else if (status.contentEquals("active")) {
                lastName.setChecked(true);
            } else if (status.contentEquals("archived")) {
                oldest.setChecked(true);
            }
            else if (status.contentEquals("deleted")) {
                status1.setChecked(true);
            }


            // Registered after the preselection for the same reason as in showSortDialog.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup radioGroup1, int i) {

                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List row taps are debounced; onEditItem and onViewItem below are not.
     */
    @Override
    public void onItemClicked(View view, int position, GroupData member) {
        if(isClickAllowed()) {
            if (getListener() != null) {
                getListener().onItemSelected(member, position);
            }
        }
    }

    /**
     * Sends the edit callback to onItemSelected, the same host method a row click reaches.
     */
    @Override
    public void onEditItem(GroupData groupData, int position) {
        if(getListener()!=null) {
            getListener().onItemSelected(groupData, position);
        }
    }

    /**
     * Sends the view callback to the host's onItemEdited.
     */
    @Override
    public void onViewItem(GroupData memberData, int position) {
        if(getListener()!=null) {
            getListener().onItemEdited(memberData, position);
        }
    }

    @Override
    public void onSelectionCleared() {
        if(getListener()!=null) {
            getListener().onRefresh();
        }

    }

    /**
     * A missing string resource is caught here, so the empty state is simply not updated.
     */
    @Override
    public void onEmptyChanged(boolean empty) {
        try {
            if(empty) {
                this.setEmptyState(true, getResources().getString(StringIds.emptyMessage));
            }
            else {
                this.setEmptyState(false,"");
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActionsChanged(boolean selected, boolean canEdit, boolean canDraft, boolean canSubmit,
                                 boolean canArchive, boolean canDelete) {
        if(getListener()!=null)
        {
            getListener().onFilterChanged(selected, canEdit,canDraft, canSubmit,canArchive, canDelete);
        }
    }

    @Override
    public void onScrollIdleChanged(boolean scrollIdle) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Marks the entry whose key equals selectedKey as selected and clears the flag on every other
     * entry. When no key matches, or selectedKey is null or empty, index 0 is selected. For
     * example, "none" selects the "All" entry that setGroupFilters inserted. An empty list throws
     * IndexOutOfBoundsException at get(0), which is caught, and no grid is added.
     */
    public void showGroupFilter(LinearLayout container, ArrayList<CategoryItem> data, String selectedKey) {
        try {
            if (data == null) {
                return;
            }
            if (selectedKey != null && selectedKey.length() > 0) {
                boolean found = false;
                for (int i = 0; i < data.size(); i++) {
                    String key = data.get(i).getKey();

                    if (selectedKey.contentEquals(key)) {
                        found = true;
                        data.get(i).setSelected(true);
                    } else {
                        data.get(i).setSelected(false);
                    }
                }
                if (!found) {
                    data.get(0).setSelected(true);
                }
            } else {
                data.get(0).setSelected(true);
            }
            // Passes this fragment as the grid's click listener, so a tap on a category arrives in
            // onItemClick.
            GroupGridView grid = new GroupGridView(requireActivity(), this, data);
            View gridView = grid.createView();
            container.addView(gridView);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the caller's list in place with sortMode. When update is false it builds a new
     * controller with the role and permission filters and puts its view into listLayout. When
     * update is true it swaps the items into the existing controller, and does nothing there if no
     * controller exists yet. In both cases the empty state is set from the list size.
     */
    public void setGroups(ArrayList<GroupData> groupList, String sortMode, boolean update, String role, String permissions) {
        try {
            if (groupList != null && groupList.size() > 0) {
                sortGroups(sortMode, groupList);
            }
            if (!update) {
                listAdapter = new GroupListController(requireActivity(), this, groupList);
                listAdapter.setRoleFilter(role);
                listAdapter.setPermissions(permissions);
                View list = listAdapter.createView();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                listLayout.setVisibility(View.VISIBLE);
                // Clearing the container first keeps only one list view in it when setGroups runs
                // again with update=false.
                listLayout.removeAllViews();
                listLayout.addView(list, params);
            } else if (listAdapter != null) {
                listAdapter.replaceItems(groupList);
            }

            // A null list and an empty list both show the empty message.
            if (groupList == null || groupList.size() == 0) {
                setEmptyState(true, getResources().getString(StringIds.emptyMessage));
            } else {
                setEmptyState(false, "");
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener receives the opposite of flag, because its parameter means "has items". An
     * empty list (flag=true) reports false and a filled list reports true.
     */
    public void setEmptyState(boolean flag, String value)
    {

        try {
            if (flag) {
                emptyIcon.setImageResource(DrawableIds.emptyImage);
                emptyText.setText(value);
                emptyLayout.setVisibility(View.VISIBLE);
                if(getListener()!=null){
                    getListener().onEmptyStateChanged(false);
                }

            } else {
                emptyText.setText(value);
                emptyLayout.setVisibility(View.GONE);
                if(getListener()!=null){
                    getListener().onEmptyStateChanged(true);
                }
            }

        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the category picker. The dialog is kept in memberDialog so that onItemClick can close
     * it after a pick. The picker content is the grid built by showGroupFilter inside the sheet's
     * container.
     */
    public void showMemberDialog(Activity context, String filterStatus) {
        try
        {
            memberDialog = new BottomSheetDialog(context);
            View dialog = context.getLayoutInflater().inflate(LayoutIds2.categorySheet, null);
            TextView titleLabel = dialog.findViewById(ViewIds.categorySheetTitle);
            titleLabel.setText(context.getResources().getString(StringIds.categoryTitle));

            memberDialog.setContentView(dialog);

            memberDialog.show();
            FrameLayout bottomSheet = this.memberDialog.findViewById(ViewIds.bottomSheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            LinearLayout wrapperView = dialog.findViewById(ViewIds.container);
            ImageView closeButton = dialog.findViewById(ViewIds.closeButton);
            View image=dialog.findViewById(ViewIds.sheetIcon);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    memberDialog.dismiss();
                }
            });

            // groupFilters is null until setGroupFilters runs, in which case showGroupFilter
            // returns and the sheet stays empty.
            showGroupFilter(wrapperView, groupFilters, filterStatus);

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    public GroupListController getAdapter() {
        return listAdapter;
    }

    public GroupListener getListener() {
        return groupListener;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getStatusFilter() {
        return statusFilter;
    }

    /**
     * Handles a category picked in the grid. The picker closes first. The choice goes into the
     * filter sheet's label text and tag only while that sheet is showing, and it becomes the
     * active filter only when Save runs.
     */
    @Override
    public void onItemClick(View view, int index, CategoryItem item) {
        if (memberDialog != null && memberDialog.isShowing()) {
            memberDialog.dismiss();
        }
        try {
            if (sortDialog != null && sortDialog.isShowing()) {
                if(filterLabel!=null) {
                    filterLabel.setText(item.getLabel());
                    filterLabel.setTag(item.getKey());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getFilterValue() {
        return filterValue;
    }

    // Ignores clicks that follow the previous accepted one within clickDelay
    private boolean isClickAllowed()
    {
        long current=System.currentTimeMillis();
        long diff=current-lastClickTime;
        // For example, if the last accepted click was at 5000 ms, a click at 5600 gives 600 and is
        // rejected without moving lastClickTime, so a click at 6100 gives 1100 and is accepted.
        if(diff<clickDelay)
        {
            return false;
        }
        else
        {
            lastClickTime=current;
            return true;
        }
    }

    /**
     * Picks a comparator from the sort key and sorts the list in place. An unknown key leaves the
     * order unchanged, and a null key makes the switch throw, which the catch absorbs.
     */
    private void sortGroups(String groupFilter, ArrayList<GroupData> groupList) {
        try {
            Comparator<GroupData> comparator = null;
            switch (groupFilter) {
                case "Name":
                    comparator = new TitleComparator();
                    break;
                case "Founder":
                    comparator = new GroupNameComparator();
                    break;
                case "Updated":
                    comparator = new EndDateComparator();
                    break;
                case "Created":
                    comparator = new StartDateComparator();
                    break;
                case "Status":
                    comparator = new StatusComparator();
                    break;
            }
            if (comparator != null) {
                // "Updated" is the only key whose ascending sort is reversed afterwards, so the
                // order EndDateComparator produces comes out backwards.
                if (groupFilter.contentEquals("Updated")) {
                    Collections.sort(groupList, comparator);
                    Collections.reverse(groupList);
                } else {
                    Collections.sort(groupList, comparator);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Finds the first item whose id equals id and stores the failed code through setPosition, the
     * field that holds the status code. When the loop ends with index equal to the size, no item
     * matched and nothing is refreshed; otherwise only that row is redrawn.
     */
    public void handleFailed(String id) {
        try {
            if (getAdapter() != null && getAdapter().getItems() != null) {
                int index;
                for (index = 0; index < getAdapter().getItems().size(); index++) {
                    GroupData member = getAdapter().getItems().get(index);
                    if (member.getId().equals(id)) {
                        member.setPosition(MessageStatus.failed.getCode());
                        break;
                    }
                }
                if (index < getAdapter().getItems().size()) {
                    getAdapter().refreshItem(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that two results cannot search and remove from the item list at the same
     * time. The matched item first gets msgKey through setUpdatedDate and the sent code. Then
     * delete, complete and leave remove the item and raise a member event. Draft and approve hand
     * off to handleDraft and handleApprove, and any other action returns without an event.
     */
    public synchronized void applyActionResult(String action, String id, String userId, String msgKey, boolean isProcessed) {
        try {
            if (getAdapter() != null && getAdapter().getItems() != null) {
                int index;
                for (index = 0; index < getAdapter().getItems().size(); index++) {
                    GroupData entry = getAdapter().getItems().get(index);
                    if (entry.getId().equals(id)) {
                        entry.setUpdatedDate(msgKey);
                        entry.setPosition(MessageStatus.sent.getCode());
                        break;
                    }
                }
                if (index < getAdapter().getItems().size()) {
                    String from = "";
                    String to = "";
                    String key1 = "";
                    String key2 = "";
                    // The delete branch reports scope "Group", the item id as the subject and
                    // "Deleted Group" as the description.
                    if (action.contentEquals("delete")) {
                        key1 = "Group";
                        GroupData entry = getAdapter().getItems().get(index);
                        key2 = entry.getId();
                        getAdapter().getItems().remove(index);
                        getAdapter().refreshList(false);
                        from = entry.getId();
                        to = "Deleted Group";
                    } else if (action.contentEquals("draft")) {
                        handleDraft(index, msgKey);
                        return;
                    } else if (action.contentEquals("approve")) {
                        handleApprove(index, msgKey);
                        return;
                    } else if (action.contentEquals("complete")) {
                        key1 = "Group";
                        GroupData entry = getAdapter().getItems().get(index);
                        key2 = entry.getId();
                        getAdapter().getItems().remove(index);
                        getAdapter().refreshList(false);
                        from = entry.getId();
                        to = "Group Archived";
                    }
                    else if (action.contentEquals("leave")) {
                        key1 = "Personal";
                        GroupData entry = getAdapter().getItems().get(index);
                        // Leaving reports scope "Personal" with the current user, not the group
                        // id, as the subject.
                        key2 = AppUtils.currentUser;
                        getAdapter().getItems().remove(index);
                        getAdapter().refreshList(false);
                        from = entry.getId();
                        to = "Left Group";
                    } else {
                        return;
                    }
                    // The arguments are reordered on the way to onMemberEvent. For a delete of id
                    // "g7" the host receives ("g7", "g7", "Deleted Group", userId, "Group",
                    // "memberevent").
                    notifyMemberEvent(key2, from, to, this.userId, key1,"memberevent");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the approved item in view only while the status filter is live or active, and
     * otherwise removes it. For example, under a "Draft" filter an approved group leaves the list.
     */
    public void handleApprove(int index, String msgKey) {
        try {
            if (getAdapter() != null) {
                if (statusFilter.toLowerCase().contentEquals("live") || statusFilter.toLowerCase().contentEquals("active")) {
                    applyItemChange(index, msgKey);
                } else {
                    applyItemRemoval(index, msgKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a change pushed for one group. An add is inserted only when its category matches
     * filterValue (or the filter is "none") and its getUpdatedDate value equals statusFilter
     * ignoring case, or the filter is live. An edit updates the row at index in place when the
     * category still matches, and otherwise removes it.
     */
    public void handleGroupChange(String msgKey, GroupData entry, int index) {
        try {
            if (getAdapter() != null && getAdapter().getItems() != null) {
                if (entry.getOperation() == ItemAction.add.getCode()) //add
                {
                    if(entry.getCategoryId().contentEquals(filterValue)||filterValue.contentEquals("none")) {
                        if (entry.getUpdatedDate().toLowerCase().contentEquals(statusFilter.toLowerCase())||statusFilter.toLowerCase().contentEquals("live")) {
                            addGroupItem(entry);
                        }
                    }
                } else if (entry.getOperation() == ItemAction.edit.getCode()) //edit
                {
                    if (getAdapter().getItems().size() > 0) {
                        if(entry.getCategoryId().contentEquals(filterValue)||filterValue.contentEquals("none")) {
                            updateGroupItem(entry, index);
                        }
                        else
                        {
                            removeGroupItem(entry, index);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try block, so the host is told about the change even when applying it threw.
        if(getListener()!=null) {
            getListener().onItemUpdated(msgKey, entry);
        }
    }

    /**
     * Marks rows that appear in groupList as pending before passing the result to the host. The
     * marking is skipped when no adapter or item list exists.
     */
    public void onGroupsLoaded(String value, ArrayList<GroupData> groupList) {
        try {
            if (getAdapter() != null && getAdapter().getItems() != null) {
                markPendingItems(value, groupList);
            }
            if (getListener() != null) {
                getListener().onListRefreshed(value, groupList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refresh() {
        try {
            if (getAdapter() != null) {
                getAdapter().clearSelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of handleApprove: the item stays in view under a live or draft filter and is removed
     * under any other filter.
     */
    public void handleDraft(int index, String msgKey) {
        try {
            if (getAdapter() != null) {
                if (statusFilter.toLowerCase().contentEquals("live") || statusFilter.toLowerCase().contentEquals("draft")) {
                    applyItemChange(index, msgKey);
                } else {
                    applyItemRemoval(index, msgKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * rootView is not cleared here, so the next onCreateView returns the same view together with
     * its listeners.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Substring test that is case-sensitive. For example, "viewgroups,managegroups" passes and
     * "ManageGroups" does not; a null or empty role fails.
     */
    private boolean isManageGroupsRole(String role) {
        if (role != null && role.length() > 0) {
            return role.contains("managegroups");
        }
        return false;
    }

    /**
     * For each id in data, the first filtered item with that id is marked pending. The whole list
     * is redrawn once after the loops, and only when the filtered list is not empty.
     */
    private void markPendingItems(String response, ArrayList<GroupData> data) {
        try {
            ArrayList<GroupData> pending = getAdapter().getFilteredItems();
            if (pending != null && pending.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    for (int j = 0; j < pending.size(); j++) {
                        if (data.get(i).getId().contentEquals(pending.get(j).getId())) {
                            pending.get(j).setPosition(MessageStatus.pending.getCode());
                            break;
                        }
                    }
                }
                getAdapter().refreshList(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * index points into getItems, while the row refreshed is the matching position in
     * getFilteredItems, because the two lists can order items differently. If no filtered row
     * matches, or the id is empty, the whole list is redrawn instead.
     */
    private void applyItemChange(int index, String msgKey) {
        try {
            boolean flag = false;
            String key = getAdapter().getItems().get(index).getId();
            if (key != null && key.length() > 0 && getAdapter().getFilteredItems() != null) {
                for (int i = 0; i < getAdapter().getFilteredItems().size(); i++) {
                    GroupData userData = getAdapter().getFilteredItems().get(i);
                    if (key.contentEquals(userData.getId())) {
                        flag = true;
                        userData.setUpdatedDate(msgKey);
                        getAdapter().refreshItem(i);
                        Log.v("MultiAction", "Item Changed " + key);
                        break;
                    }
                }
                if (!flag) {
                    getAdapter().refreshList(false);
                    Log.v("MultiAction", " Item Changed refreshed " + key);
                }
            } else {
                getAdapter().refreshList(false);
                Log.v("MultiAction", "Item Changed refreshed " + key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the item from getItems before searching the filtered list, so the id is read first.
     * A filtered match is removed and its position passed to insertAt; with no match the whole
     * list is redrawn.
     */
    private void applyItemRemoval(int index, String msgKey) {
        try {
            boolean flag = false;
            String key = getAdapter().getItems().get(index).getId();
            getAdapter().getItems().remove(index);
            if (key != null && key.length() > 0 && getAdapter().getFilteredItems() != null) {
                for (int i = 0; i < getAdapter().getFilteredItems().size(); i++) {
                    GroupData profileData = getAdapter().getFilteredItems().get(i);
                    if (key.contentEquals(profileData.getId())) {
                        flag = true;
                        getAdapter().getFilteredItems().remove(i);
                        getAdapter().insertAt(i);
                        Log.v("MultiAction", "Item removed " + key);
                        break;
                    }
                }
                if (!flag) {
                    getAdapter().refreshList(false);
                    Log.v("MultiAction", "Item removed refreshed " + key);
                }
            } else {
                getAdapter().refreshList(false);
                Log.v("MultiAction", "Item removed refreshed " + key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position indexes the filtered list. The entry there is removed from it and then removed from
     * getItems as the same object; an out-of-range position does nothing.
     */
    private void removeGroupItem(GroupData item, int position) {
        try {
            ArrayList<GroupData> filteredItems = getAdapter().getFilteredItems();
            if (filteredItems != null && filteredItems.size() > position) {
                GroupData profileData = filteredItems.get(position);
                filteredItems.remove(position);
                getAdapter().insertAt(position);
                if (getAdapter() != null && getAdapter().getItems() != null) {
                    getAdapter().getItems().remove(profileData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the edited fields onto the existing filtered entry instead of replacing the object,
     * so getItems stays in step if it holds the same instance. The row is marked pending until a
     * save result marks it sent.
     */
    private void updateGroupItem(GroupData item, int position) {
        try {
            ArrayList<GroupData> filteredItems = getAdapter().getFilteredItems();
            if (filteredItems != null && filteredItems.size() > position) {
                filteredItems.get(position).setName(item.getName());
                filteredItems.get(position).setDescription(item.getDescription());
                filteredItems.get(position).setCategoryId(item.getCategoryId());
                filteredItems.get(position).setCategoryKey(item.getCategoryKey());
                filteredItems.get(position).setTimestamp(item.getTimestamp());
                filteredItems.get(position).setPosition(MessageStatus.pending.getCode());
                getAdapter().refreshItem(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new group goes to the head of getItems, followed by adapter removeAt(0).
     */
    private void addGroupItem(GroupData item) {
        try {
            ArrayList<GroupData> list = getAdapter().getItems();
            list.add(0, item);
            getAdapter().removeAt(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * id is an action code compared with ItemAction.add, and key is the item's current id. On an
     * add with a non-empty msgKey, the item takes msgKey as its id and timestamp through
     * setUpdatedDate. Every matched item is marked sent.
     */
    public void applySaveResult(int id, String key, String msgKey, String timestamp, boolean isProcessed) {
        try {
            if (getAdapter() != null && getAdapter().getItems() != null) {
                int index = -1;
                int savedUserIndex = -1;
                for (index = 0; index < getAdapter().getItems().size(); index++) {
                    GroupData entryAt = getAdapter().getItems().get(index);
                    if (entryAt.getId().equals(key)) {
                        if (id == ItemAction.add.getCode()) //add
                        {
                            if (msgKey.length() > 0) {
                                if (isProcessed) {
                                    // The search runs before setId, so the item cannot match its
                                    // own new id unless key already equals msgKey.
                                    for (int i = 0; i < getAdapter().getItems().size(); i++) {
                                        GroupData user = getAdapter().getItems().get(i);
                                        if (user.getId().equals(msgKey)) {
                                            savedUserIndex = i;
                                            break;
                                        }
                                    }
                                }
                                entryAt.setId(msgKey);
                            }
                            entryAt.setUpdatedDate(timestamp);
                        }
                        entryAt.setPosition(MessageStatus.sent.getCode());
                        break;
                    }
                }

                if (index < getAdapter().getItems().size()) {
                    // When the new id already belonged to another row, the renamed item is dropped
                    // so the id appears once. For example, with key "tmp-1", msgKey "42" and "42"
                    // already at index 3, the "tmp-1" row is removed; otherwise the list is only
                    // redrawn.
                    if (id == ItemAction.add.getCode() && savedUserIndex >= 0 && savedUserIndex < getAdapter().getItems().size()) {
                        getAdapter().getItems().remove(index);
                        getAdapter().refreshList(false);
                    } else {
                        getAdapter().refreshList(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only while the filter sheet is showing. A choice made after that sheet has closed is
     * dropped.
     */
    private void setSortText(String role) {
        try {
            if (sortDialog != null && sortDialog.isShowing()) {
                if (sortLabel != null) {
                    sortLabel.setText(role);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Also gated on sortDialog, the filter sheet that owns statusLabel.
     */
    private void setStatusText(String role) {
        try {
            if (sortDialog != null && sortDialog.isShowing()) {
                if (statusLabel != null) {
                    statusLabel.setText(role);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a configuration change to the list controller. The call is skipped before setGroups
     * has created one.
     */
    public void applyConfiguration(Configuration newConfig) {

        try {
            if (listAdapter != null) {
                listAdapter.onConfigurationChanged(newConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards all six values unchanged; the caller decides their order.
     */
    public void notifyMemberEvent(String key1, String key2, String key3, String userId, String name, String action) {
        if (getListener() != null) {
            getListener().onMemberEvent(key1, key2, key3, userId, name, action);
        }
    }

    /**
     * Re-requests groups with the committed sort and filters. showDialog=false is the only
     * difference from the request sent by Save.
     */
    public void requestGroups(String msgKey) {
        try {
            if(getListener()!=null) {
                getListener().onGroupsRequested(msgKey, sortKey, filterValue, statusFilter, true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onArchive(String msgKey, ArrayList<GroupData> groups) {
        if(getListener()!=null) {
            getListener().onGroupsChanged(msgKey, groups);
        }
    }
}
