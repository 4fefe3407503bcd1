/*
 * Builds and runs a list of group records. createView inflates the layout, connects a GroupAdapter
 * to a grid or single-column layout, and sends taps, long presses and scrolling to a
 * GroupListListener. A long press starts a multi-selection and later taps toggle rows. Each change
 * recomputes which bulk actions are allowed from the item statuses and the permission strings the
 * owner sets. The selection is held both in the selectedItems list and the selectionCount counter,
 * and each chosen row is marked through its verified flag, which the adapter paints. createView
 * must run before anything that reads the filtered list, since that read goes through the adapter.
 */
package com.synetra.community.groups;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.synetra.community.LayoutIds;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.util.RecyclerItemTouchListener;
import com.synetra.community.util.ScreenSize;

import java.util.ArrayList;

public class GroupListController {

    /**
     * The list is kept by reference and given to the adapter in createView, so replaceItems edits
     * the same object the adapter shows.
     */
    public GroupListController(Context context, GroupListListener listener, ArrayList<GroupData> items){
        this.context = context;
        this.items = items;
        this.listener = listener;
    }
    /**
     * onActionsChanged receives, in this order, whether view, edit, draft, approve, complete and
     * delete should be enabled. onEmptyChanged is true when no row is shown.
     */
    public interface GroupListListener{
        void onViewItem(GroupData item, int position);
        void onEditItem(GroupData item, int position);
        void onSelectionCleared();
        void onEmptyChanged(boolean isEmpty);
        void onScrollIdleChanged(boolean idle);
        void onScrolledPastTopChanged(boolean scrolledPastTop);
        void onActionsChanged(boolean view, boolean edit, boolean draft, boolean approve, boolean complete, boolean delete);
        void onArchive(String archiveType, ArrayList<GroupData> selectedItems);
        void onItemClicked(View view, int position, final GroupData data);
    }
    /**
     * Passing true makes the adapter disable all row views on their next bind. refresh rebinds
     * every visible row so the change shows at once, not only on rows that scroll in later.
     */
    private void updateSelectionState(boolean disabled, boolean refresh){
        try {
            if (adapter != null)
                adapter.setDisabled(disabled);
            if (refresh)
                refreshList(false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sets the grid column count from the screen size class and orientation. Small and normal
     * screens use 1 column upright and 2 sideways. Large and extra-large screens use 2 and 3. Any
     * other size, or any exception, gives 1.
     */
    private int computeColumnCount(){
        try {
            ScreenSize screenSize = new ScreenSize();
            boolean isPortrait = isPortrait();

            if (screenSize.isSmallScreen(context)) {
                if(isPortrait)
                    return 1;
                else
                    return 2;
            } else if (screenSize.isNormalScreen(context)) {
                if(isPortrait)
                    return 1;
                else
                    return 2;
            } else if (screenSize.isLargeScreen(context)) {
                if(isPortrait)
                    return 2;
                else
                    return 3;
            } else if (screenSize.isXLargeScreen(context)) {
                if(isPortrait)
                    return 2;
                else
                    return 3;
            } else {
                return 1;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }
    /**
     * Any orientation other than portrait, including undefined, counts as landscape. If the
     * configuration can't be read, the default of true stands.
     */
    private boolean isPortrait(){
        boolean isPortrait = true;
        try {
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                isPortrait = true;
            else
                isPortrait = false;
        }catch (Exception e){
            e.printStackTrace();
        }
        return isPortrait;
    }

    /**
     * Callers pass the role filter as the argument, so the action checks look for substrings of
     * that string, while the manage check reads the separate permissions field. The first pass
     * collects which statuses occur in the selection, comparing the updated-date text
     * case-insensitively. The second pass turns them into the six flags sent to onActionsChanged.
     * A null status text throws, the catch swallows it, and no flags are sent.
     */
    private void updateActions(String permissions){
        try {
            if(selectedItems == null || permissions == null)
                return;

            boolean isQueue = false;
            boolean isPending = false;
            boolean isNoManage = false;
            boolean isComplete = false;
            boolean isInactive = false;
            boolean isDraft = false;
            boolean isActive = false;

            for(int i = 0; i < selectedItems.size(); i++){
                GroupData item = selectedItems.get(i);
                if(item != null){
                    if(item.getUpdatedDate().toLowerCase().contentEquals("queue") && !isQueue){
                        isQueue = true;
                    }
                    if(item.getPosition() == MessageStatus.pending.getCode() && !isPending){
                        isPending = true;
                    }
                    // This test does not depend on the item. When the permissions field lacks
                    // managegroups, any non-null selected item turns on every block.
                    if(!hasManagePermission(getPermissions()) && !isNoManage){
                        isNoManage = true;
                    }
                    if(item.getUpdatedDate().toLowerCase().contentEquals("inactive") && !isInactive){
                        isInactive = true;
                    }
                    if(item.getUpdatedDate().toLowerCase().contentEquals("complete") && !isComplete){
                        isComplete = true;
                    }
                    if(item.getUpdatedDate().toLowerCase().contentEquals("active") && !isActive){
                        isActive = true;
                    }
                    if(item.getUpdatedDate().toLowerCase().contentEquals("draft") && !isDraft){
                        isDraft = true;
                    }
                }
            }
            boolean enableView = false;
            boolean enableEdit = false;
            boolean enableDraft = false;
            boolean enableApprove = false;
            boolean enableComplete = false;
            boolean enableDelete = false;

            // A queued, pending, complete or inactive item, or a missing manage permission,
            // disables every action for the whole selection.
            if(isQueue || isPending || isNoManage || isComplete || isInactive){
                enableView = false;
                enableEdit = false;
                enableDraft = false;
                enableApprove = false;
                enableComplete = false;
                enableDelete = false;
            }else {
                // View and edit act on one item, so they need exactly one row selected. These are
                // substring checks, so a permission text such as "viewer" also enables view.
                enableView = selectionCount == 1 && permissions.contains("view");
                enableEdit = selectionCount == 1 && permissions.contains("edit");

                // Draft is enabled only when the selection has active items and no drafts, and
                // approve only when it has drafts and no active items. A mix enables neither.
                // Example: two active items and a string holding draft, complete and delete turn
                // on draft, complete and delete, and leave view, edit and approve off.
                if (isActive && !isDraft) {
                    if (permissions.contains("draft"))
                        enableDraft = true;
                } else if (isDraft && !isActive) {
                    if (permissions.contains("approve"))
                        enableApprove = true;
                }
                if (permissions.contains("complete"))
                    enableComplete = !isDraft;

                if(permissions.contains("delete"))
                    enableDelete = true;
            }
            if(listener != null)
                listener.onActionsChanged(enableView, enableEdit, enableDraft, enableApprove, enableComplete, enableDelete);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Flips the verified flag of the row at the given filtered position and updates selectedItems
     * and selectionCount to match. Only the 0-to-1 and 1-to-0 changes rebind all rows, because
     * those switch the adapter's disabled state for every row. Other toggles redraw only the
     * touched row. A position at or past the filtered size is ignored.
     */
    private void toggleSelection(int position) {
        try {
            if (getFilteredItems() != null && position < getFilteredItems().size()) {
                if (getFilteredItems().get(position).isVerified()) {
                    getFilteredItems().get(position).setVerified(false);
                    selectedItems.remove(getFilteredItems().get(position));
                    selectionCount--;

                    if (selectionCount == 0) {
                        updateSelectionState(false, true);
                    }
                } else {
                    getFilteredItems().get(position).setVerified(true);
                    selectedItems.add(getFilteredItems().get(position));
                    selectionCount++;
                    if (selectionCount == 1) {
                        updateSelectionState(true, true);

                    } else {
                        updateSelectionState(true, false);

                    }
                }
                // The item is passed as a payload. Because change animations are off, the row
                // redraws in place.
                if (adapter != null)
                    adapter.notifyItemChanged(position, getFilteredItems().get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Mode 0 is a grid whose column count follows the screen, and any other mode uses one column.
     * The adapter also gets the mode, since it hides descriptions outside mode 0. A new layout
     * manager is made on each call so a column count recomputed after rotation takes effect.
     */
    private void setViewMode(int viewMode){
        try {
            this.viewMode = viewMode;
            if(viewMode == 0) {
                layoutManager = new GridLayoutManager(context, computeColumnCount());
            }else{
                layoutManager  = new GridLayoutManager(context, 1);
            }
            if(recyclerView != null)
                recyclerView.setLayoutManager(layoutManager);
            if(adapter != null) {
                adapter.setMode(viewMode);
                refreshList(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * A substring test, so any text containing managegroups grants it. Null or empty grants
     * nothing.
     */
    private boolean hasManagePermission(String permissions){
        if(permissions == null || permissions.length() == 0)
            return false;

        if(permissions.contains("managegroups"))
            return true;
        else
            return false;
    }

    public void removeAt(int position){
        try {
            if(adapter != null)
                adapter.notifyItemInserted(position);

            if(listener != null)
                listener.onEmptyChanged(getFilteredItems().size() <= 0);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void refreshItem(int position){
        try {
            if(adapter != null)
                adapter.notifyItemChanged(position);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void insertAt(int position){
        try {
            if(adapter != null)
                adapter.notifyItemRemoved(position);

            if(listener != null)
                listener.onEmptyChanged(getFilteredItems().size() <= 0);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Reapplies the current mode so the grid column count is recomputed for the new orientation.
     * newConfig itself is not read.
     */
    public void onConfigurationChanged(Configuration newConfig){
        try {
            setViewMode(getViewMode());
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }
    /**
     * When keepPosition is true, the list is also scrolled back to its first row. The empty-state
     * report reads the adapter's filtered list, so a call made before createView throws and is
     * caught.
     */
    public void refreshList(boolean keepPosition){
        try {
            if(adapter != null)
                adapter.notifyDataSetChanged();
            if(keepPosition && layoutManager != null)
                layoutManager.scrollToPositionWithOffset(0,0);

            // set the state of the info text
            if(listener != null)
                listener.onEmptyChanged(getFilteredItems().size() <= 0);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void setRoleFilter(String roleFilter){
        this.roleFilter = roleFilter;
    }
    /**
     * Holds the text that updateActions checks for managegroups.
     */
    public void setPermissions(String privacy){
        this.permissions = privacy;
    }
    /**
     * Edits the shared list in place, so the adapter sees the new rows without being rebuilt.
     * While a non-empty search is showing, the adapter's filtered list is a separate list and
     * stays unchanged until filtering runs again.
     */
    public void replaceItems(ArrayList<GroupData> newItems){
        // replace the previous items with the given items
        items.clear();
        items.addAll(newItems);

        refreshList(true);
    }
    public void showListView(){
        setViewMode(1);
    }
    public void showGridView(){
        setViewMode(0);
    }
    public void setListLayout(){
        setViewMode(1);
    }
    public void setGridLayout(){
        setViewMode(0);
    }

    /**
     * Returns the adapter's list itself. Tap positions index this list, not items.
     */
    public ArrayList<GroupData> getFilteredItems(){
        return adapter.getFilteredItems();
    }
    public ArrayList<GroupData> getItems(){
        return items;
    }
    public int getViewMode(){
        return viewMode;
    }


    /**
     * Each call creates a new adapter and layout manager and replaces the fields. It returns null
     * when context is null.
     */
    public View createView(){
        try{
            if(context != null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rootView = inflater.inflate(LayoutIds.GROUP_LIST, null);

                recyclerView = rootView.findViewById(ViewIds.GROUP_RECYCLER_VIEW);
                adapter = new GroupAdapter(context, items, new GroupAdapter.EmptyStateListener() {
                    @Override
                    public void onEmptyChanged(boolean isEmpty) {
                        if(listener != null)
                            listener.onEmptyChanged(isEmpty);
                    }
                });
                adapter.setMode(viewMode);

                if(viewMode == 0) {
                    layoutManager = new GridLayoutManager(context, computeColumnCount());
                }else{
                    layoutManager  = new GridLayoutManager(context, 1);
                }
                recyclerView.setLayoutManager(layoutManager);
                // disable change animations
                RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
                // Change animations can only be switched off on a SimpleItemAnimator. Any other
                // animator is left as it is.
                if (itemAnimator instanceof SimpleItemAnimator)
                    ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

                recyclerView.setAdapter(adapter);
                recyclerView.addOnScrollListener(scrollListener);
                // A tap goes to onItemClicked only when nothing is selected. During a selection, a
                // tap toggles the row and then either reports the selection cleared or recomputes
                // the actions. A long press starts a selection only when a role filter is set and
                // no selection is active; it reuses or creates selectedItems.
                recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(
                        context, recyclerView, new RecyclerItemTouchListener.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            if (selectionCount == 0) {
                                listener.onItemClicked(view, position, getFilteredItems().get(position));
                            }else{
                                toggleSelection(position);
                                // update the action buttons
                                if(selectionCount == 0){
                                    if(listener != null)
                                        listener.onSelectionCleared();
                                }else
                                    updateActions(getRoleFilter());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        try {
                            // enforce that a role is selected
                            if (getRoleFilter() != null) {
                                if (selectionCount == 0) {
                                    if (selectedItems != null)
                                        selectedItems.clear();
                                    else
                                        selectedItems = new ArrayList<GroupData>();
                                    toggleSelection(position);
                                    // update the action buttons
                                    updateActions(getRoleFilter());
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }));

                // Reports the scroll state: idle once the list comes to rest, not idle on any
                // vertical movement, and scrolled past top whenever the first visible row is not
                // row 0. These reports go out on every scroll callback, not only when the value
                // changes.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // Notify the listener here
                            if (listener != null) {
                                listener.onScrollIdleChanged(true);
                            }
                        }
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // vertical movement means the list is scrolling
                        if (dy != 0) {
                            if (listener != null)
                                listener.onScrollIdleChanged(false);
                        }

                        // report whether the list has moved past the first item
                        if (layoutManager != null) {
                            if (listener != null) {
                                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                                    listener.onScrolledPastTopChanged(true);
                                } else {
                                    listener.onScrolledPastTopChanged(false);
                                }
                            }
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }
    public String getRoleFilter(){
        return roleFilter;
    }
    public String getPermissions(){
        return permissions;
    }

    /**
     * Walks the list from the end so removing by index never shifts an entry still to be visited,
     * and lowers selectionCount once per item. It then reports the clear, re-enables all rows and
     * rebinds them.
     */
    public void clearSelection(){
        try {
            if (selectedItems != null && selectedItems.size() > 0) {
                for (int i = selectedItems.size()-1; i >= 0; i--) {
                    selectedItems.get(i).setVerified(false);
                    selectedItems.remove(i);
                    selectionCount--;
                }
            }
            if(listener != null)
                listener.onSelectionCleared();

            // update the adapter after clearing the selection
            updateSelectionState(false, true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Copies the selection into a new list before clearing selectedItems, so the list passed to
     * onArchive stays filled after this returns. The callback runs while selectedItems still holds
     * the items.
     */
    public void archiveSelection(String archiveType){
        try {
            ArrayList<GroupData> archiveItems = new ArrayList<>();
            if (selectedItems != null) {
                for (int i = 0; i < selectedItems.size(); i++) {
                    archiveItems.add(selectedItems.get(i));
                    selectedItems.get(i).setVerified(false);
                    selectionCount--;
                }

                if(listener != null)
                    listener.onArchive(archiveType, archiveItems);

                selectedItems.clear();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acts only when exactly one row is selected. The row's position is looked up by id in the
     * filtered list, giving -1 when a search hides it, and passed to onEditItem.
     */
    public void editSelected(){
        try {
            if (selectedItems != null && selectedItems.size() == 1) {
                selectedItems.get(0).setVerified(false);
                final GroupData item = selectedItems.get(0);
                if (listener != null) {
                    int position = -1;
                    for (int i = 0; i < getFilteredItems().size(); i++) {
                        if (item.getId().contentEquals(getFilteredItems().get(i).getId())) {
                            position = i;
                            break;
                        }
                    }
                    if (listener != null)

                        listener.onEditItem(item, position);

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Uses the same lookup as editSelected and ends in onViewItem.
     */
    public void viewSelected(){
        try {
            if (selectedItems != null && selectedItems.size() == 1) {
                selectedItems.get(0).setVerified(false);
                final GroupData item = selectedItems.get(0);
                if (listener != null) {
                    int position = -1;
                    for (int i = 0; i < getFilteredItems().size(); i++) {
                        if (item.getId().contentEquals(getFilteredItems().get(i).getId())) {
                            position = i;
                            break;
                        }
                    }
                    listener.onViewItem(item, position);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Counts the selected rows in step with selectedItems. A tap opens the row when this is 0 and
     * toggles it otherwise.
     */
    private int selectionCount = 0;
    private View rootView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private GroupListListener listener;
    private GroupAdapter adapter;
    /**
     * 0 is grid, so a new controller shows a grid by default.
     */
    private int viewMode;
    private Context context;
    private ArrayList<GroupData> items;
    /**
     * Must be non-null for a long press to start a selection. It is also passed to updateActions
     * as the action permission text.
     */
    private String roleFilter;
    /**
     * Null until the first long press creates it.
     */
    private ArrayList<GroupData> selectedItems;
    private String permissions;
}
