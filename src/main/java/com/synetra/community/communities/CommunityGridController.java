/*
 * Builds and drives a RecyclerView of CommunityItem rows, either as a multi-column grid or as a
 * single-column list, and keeps a multi-select state whose effects are reported back through
 * CommunityGridListener. createView has to run first: it inflates the layout, creates the adapter
 * over the caller's items list, and attaches the layout manager, the tap handler and the scroll
 * listeners. While no item is selected, a tap is passed on as a plain click. While any item is
 * selected, a tap toggles that row, locks or unlocks the adapter, and recomputes which bulk
 * actions the filter string allows. Most methods wrap their work in try/catch and only print
 * failures.
 */
package com.synetra.community.communities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.synetra.community.LayoutIds2;
import com.synetra.community.ViewIds;
import com.synetra.community.util.RecyclerItemTouchListener;
import com.synetra.community.util.ScreenSize;

import java.util.ArrayList;

public class CommunityGridController {

    private Context context;
    private RecyclerView recyclerView;
    /**
     * Created in createView and null until then, so most methods check it before use.
     */
    private CommunityListAdapter adapter;
    /**
     * Replaced with a new instance on every view-mode change and on every createView call; the
     * scroll listener always reads whichever instance is current.
     */
    private GridLayoutManager layoutManager;
    private CommunityGridListener listener;
    private View rootView;

    /**
     * Kept in step with selectedItems by toggleSelection, clearSelection and removeSelectedItems;
     * when it is zero, taps go to onItemClicked instead of toggling a row.
     */
    private int selectedCount = 0;
    /**
     * 0 means grid and any other value means single-column list; it starts at 0, so createView
     * builds a grid unless a mode was set earlier.
     */
    private int viewMode;

    /**
     * selectedItems holds the same object references as the adapter's filtered list, so calling
     * setSelected on them changes what the adapter shows. items is the caller's own list instance.
     */
    private ArrayList<CommunityItem> selectedItems, items;
    /**
     * Searched by substring in updateActions for the words view, edit, draft, approve, complete
     * and delete.
     */
    private String filter;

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
     * Only stores references; no view or adapter exists until createView.
     */
    public CommunityGridController(Context context, CommunityGridListener listener, ArrayList<CommunityItem> items) {

        this.context = context;
        this.items = items;
        this.selectedItems = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Locks the adapter while a selection exists and unlocks it otherwise. notify asks for a full
     * refresh without scrolling. toggleSelection requests that refresh only on the 0→1 and 1→0
     * transitions and relies on notifyItemChanged for the toggles in between.
     */
    private void updateSelection(boolean isSelected, boolean notify) {

        try {
            if (adapter != null) {

                adapter.setLocked(isSelected);
            }
            if (notify) {

                refreshList(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps screen size class and orientation to a column count: small and normal screens give 1 in
     * portrait and 2 in landscape, while large and extra-large give 2 and 3. The size classes are
     * tested in that order and the first match wins. The result falls back to 1 if no class
     * matches or if ScreenSize throws.
     */
    private int calculateSpanCount() {

        int count = 1;
        try {

            ScreenSize size = new ScreenSize();
            boolean isPortrait = isPortrait();
            if (size.isSmallScreen(context)) {
                if (isPortrait) {
                    count = 1;
                } else {
                    count = 2;
                }
            } else if (size.isNormalScreen(context)) {
                if (isPortrait) {
                    count = 1;
                } else {
                    count = 2;
                }
            } else if (size.isLargeScreen(context)) {
                if (isPortrait) {
                    count = 2;
                } else {
                    count = 3;
                }
            } else if (size.isXLargeScreen(context)) {
                if (isPortrait) {
                    count = 2;
                } else {
                    count = 3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Any orientation other than portrait, including undefined, counts as landscape; if reading
     * the configuration throws, the result defaults to true.
     */
    private boolean isPortrait() {

        boolean isPortrait = true;
        try {

            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = false;
            } else {
                isPortrait = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPortrait;
    }

    /**
     * Works out which bulk actions to offer for the current selection and reports them through
     * onActionsUpdated. The filter string works as an allow-list: an action can be enabled only if
     * its keyword appears in the string. Nothing is reported when filter or selectedItems is null.
     */
    private void updateActions(String filter) {

        try {

            if (selectedItems != null) {

                if (filter != null) {

                    boolean isQueue = false;
                    boolean isDraft = false, isActive = false;
                    boolean isInactive = false, isApproval = false;
                    boolean isMember = false;
                    boolean isComplete = false;
                    boolean canView = false, canEdit = false, canDraft = false,
                            canDelete = false, canApprove = false, canComplete = false;

                    // Each flag becomes true if at least one selected item has that trait; the
                    // !flag checks only skip setting a flag that is already set.
                    for (int i = 0; i < selectedItems.size(); i++) {

                        CommunityItem item = selectedItems.get(i);
                        if (item != null) {

                            // Type and role are compared case-insensitively. A null type or role
                            // throws and aborts the whole update, so the listener is not called.
                            if (item.getType().toLowerCase().contentEquals("queue") && !isQueue) {

                                isQueue = true;

                            }
                            if ((item.getRole().toLowerCase().contentEquals("member")
                                    || item.getRole().toLowerCase().contentEquals("none")) && !isMember) {

                                isMember = true;
                            }
                            // An item whose count equals MessageStatus.pending's code (1) counts
                            // as awaiting approval.
                            if (item.getCount() == MessageStatus.pending.getCode() && !isApproval) {

                                isApproval = true;
                            }
                            // A missing managecommunity permission sets the same flag as an
                            // inactive type, so either one disables every action below.
                            if (!hasManageCommunityPermission(item) && !isInactive) {
                                isInactive = true;
                            }
                            if (item.getType().toLowerCase().contentEquals("inactive") && !isInactive) {

                                isInactive = true;
                            }
                            if (item.getType().toLowerCase().contentEquals("complete") && !isComplete) {

                                isComplete = true;
                            }
                            if (item.getType().toLowerCase().contentEquals("active") && !isActive) {
                                isActive = true;
                            }
                            if (item.getType().toLowerCase().contentEquals("draft") && !isDraft) {
                                isDraft = true;
                            }
                        }
                    }
                    // Any blocking trait on any one selected item disables all six actions.
                    if (isQueue || isMember || isApproval || isInactive || isComplete) {


                        canView = false;
                        canEdit = false;
                        canDraft = false;
                        canDelete = false;
                        canApprove = false;
                        canComplete = false;
                    } else {

                        // View and edit need exactly one selected item. For example, with filter
                        // "view,edit,complete,delete" and two active items, only complete and
                        // delete are enabled.
                        if (selectedCount == 1 && filter.contains("view")) {

                            canView = true;
                        }
                        if (selectedCount == 1 && filter.contains("edit")) {

                            canEdit = true;
                        }
                        // Draft and approve are offered only when the selection is all active or
                        // all draft; a mix of both, or items of neither type, gets neither action.
                        if (isActive && !isDraft) {

                            if (filter.contains("draft")) {
                                canDraft = true;
                            }
                        } else if (isDraft && !isActive) {
                            if (filter.contains("approve")) {
                                canApprove = true;
                            }
                        }

                        // Complete is withheld if any selected item is a draft.
                        if (filter.contains("complete") && !isDraft) {
                            canComplete = true;
                        }

                        if (filter.contains("delete")) {
                            canDelete = true;
                        }
                    }

                    if (listener != null) {

                        listener.onActionsUpdated(canView, canEdit, canDraft, canApprove, canComplete, canDelete);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the selected flag of the item at position in the adapter's filtered list and mirrors
     * the change in selectedItems and selectedCount. Positions at or beyond the filtered list's
     * size are ignored.
     */
    private void toggleSelection(int position) {

        try {
            if (adapter.getFilteredItems() != null &&
                    position < adapter.getFilteredItems().size()) {
                if (adapter.getFilteredItems().get(position).isSelected()) {
                    adapter.getFilteredItems().get(position).setSelected(false);
                    // remove matches with equals, which CommunityItem does not override, so the
                    // item is found by object identity.
                    selectedItems.remove(adapter.getFilteredItems().get(position));
                    selectedCount--;
                    if (selectedCount == 0) updateSelection(false, true);
                } else {
                    adapter.getFilteredItems().get(position).setSelected(true);
                    selectedItems.add(adapter.getFilteredItems().get(position));
                    selectedCount++;
                    if (selectedCount == 1) {

                        updateSelection(true, true);
                    } else {

                        updateSelection(true, false);
                    }
                }
                if (adapter != null) {
                    // Rebinds only the tapped row, so the row shows its new selected state without
                    // a full refresh.
                    adapter.notifyItemChanged(position, adapter.getFilteredItems().get(position));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the mode and installs a new GridLayoutManager: mode 0 gets its span count from
     * calculateSpanCount, and any other mode gets one span. Before createView, only viewMode and
     * layoutManager change, and createView then reads viewMode.
     */
    private void setViewMode(int mode) {

        try {
            viewMode = mode;
            if (mode == 0) { //Grid View

                layoutManager = new GridLayoutManager(context, calculateSpanCount());
            } else { //List View

                layoutManager = new GridLayoutManager(context, 1);
            }
            if (recyclerView != null) {
                recyclerView.setLayoutManager(layoutManager);
            }
            if (adapter != null) {
                adapter.setMode(mode);
                refreshList(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses a substring match, so any permissions string containing managecommunity passes; null or
     * empty fails.
     */
    private boolean hasManageCommunityPermission(CommunityItem item) {

        String prems = item.getPermissions();
        return (prems != null && prems.length() > 0 && prems.contains("managecommunity"));
    }

    /**
     * Running setViewMode again recomputes the span count for the new orientation, because spans
     * are fixed when a layout manager is built. The configuration argument is not read; isPortrait
     * queries the context's resources instead.
     */
    public void onConfigurationChanged(Configuration configuration) {

        try {
            setViewMode(viewMode); //Update the View mode to maintain the grid or list view as the user selected
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds every row, optionally jumps to the top, then reports emptiness based on the
     * adapter's filtered list rather than on items.
     */
    public void refreshList(boolean scroll) {

        try {
            if (adapter != null) {

                adapter.notifyDataSetChanged();
            }
            if (scroll && layoutManager != null) {

                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            if (listener != null) {

                listener.onEmptyStateChanged(getAdapterItems().size() <= 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFilter(String action) {

        filter = action;
    }

    /**
     * Replaces the contents in place rather than the reference, so every holder of this list
     * instance sees the new entries; then refreshes and scrolls to the top. If communities is the
     * same instance as items, it is emptied by clear before addAll runs.
     */
    public void setItems(ArrayList<CommunityItem> communities) {

        items.clear();
        items.addAll(communities);

        refreshList(true);
    }

    public void showGridView() {

        setViewMode(0);
    }

    public void showListView() {

        setViewMode(1);
    }

    /**
     * Returns the adapter's filtered list; before createView, adapter is null and this throws
     * NullPointerException.
     */
    public ArrayList<CommunityItem> getAdapterItems() {

        return adapter.getFilteredItems();
    }

    /**
     * Returns the caller's original list instance, not the filtered one.
     */
    public ArrayList<CommunityItem> getItemList() {

        return items;
    }

    public int getViewMode() {

        return viewMode;
    }

    /**
     * Each call inflates a fresh layout and creates a new adapter and new listeners. If context is
     * null, rootView is returned unchanged. If a step throws, the partly built rootView is
     * returned.
     */
    public View createView() {

        try {

            if (context != null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rootView = inflater.inflate(LayoutIds2.recyclerList, null);
                recyclerView = rootView.findViewById(ViewIds.recyclerView);

                // The adapter's own empty-state events are passed on to the controller's listener.
                adapter = new CommunityListAdapter(context, items, new CommunityListAdapter.EmptyStateListener() {
                    @Override
                    public void onEmptyStateChanged(boolean isEmpty) {

                        if (CommunityGridController.this.listener != null) {

                            CommunityGridController.this.listener.onEmptyStateChanged(isEmpty);
                        }
                    }
                });
                adapter.setMode(viewMode);

                if (viewMode == 0) { //Grid View

                    layoutManager = new GridLayoutManager(context, calculateSpanCount());
                } else { //List View

                    layoutManager = new GridLayoutManager(context, 1);
                }
                recyclerView.setLayoutManager(layoutManager);

                // Turning off change animations stops rows from cross-fading each time
                // notifyItemChanged rebinds them after a selection toggle.
                RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
                if (animator instanceof SimpleItemAnimator) {
                    SimpleItemAnimator anim = (SimpleItemAnimator) animator;
                    anim.setSupportsChangeAnimations(false);
                }
                recyclerView.setAdapter(adapter);
                recyclerView.addOnScrollListener(scrollListener);
                recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(context, recyclerView, new RecyclerItemTouchListener.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        try {

                            // With no selection, a tap opens the item; here position indexes
                            // items, while toggleSelection indexes the adapter's filtered list.
                            if (selectedCount == 0) {

                                listener.onItemClicked(view, position, items.get(position));
                            } else {

                                toggleSelection(position);
                                // After the toggle, a count of zero ends selection mode; otherwise
                                // actions are recomputed for the remaining selection using the
                                // current filter.
                                if (selectedCount == 0) {

                                    if (listener != null) {

                                        listener.onSelectionCleared();
                                    }
                                } else {

                                    updateActions(getFilter());
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {


                    }
                }));
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                        // Reports true when scrolling comes to rest and false on any vertical
                        // movement, so the listener sees scrolling start and stop as a boolean.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                            if (listener != null) {

                                listener.onScrollingChanged(true);
                            }
                        }
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                        if (dy != 0) {

                            if (listener != null) {

                                listener.onScrollingChanged(false);
                            }
                        }
                        if (layoutManager != null) {
                            if (listener != null) {

                                // Reports whether the first visible item is past position 0,
                                // meaning there is content above to scroll back to; this is
                                // re-evaluated on every scroll callback, horizontal ones included.
                                if (layoutManager.findFirstVisibleItemPosition() > 0) {

                                    listener.onCanScrollUpChanged(true);
                                } else {

                                    listener.onCanScrollUpChanged(false);
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    public String getFilter() {

        return filter;
    }

    /**
     * Walks selectedItems from the end so that removing by index does not shift entries not yet
     * visited. Each removal decrements selectedCount, bringing it to zero when the two were in
     * step. onSelectionCleared is sent even when nothing was selected, and then the adapter is
     * unlocked and refreshed.
     */
    public void clearSelection() {

        try {

            if (selectedItems != null && selectedItems.size() > 0) {

                for (int i = selectedItems.size() - 1; i >= 0; i--) {

                    selectedItems.get(i).setSelected(false);
                    selectedItems.remove(i);
                    selectedCount--;
                }
            }
            if (listener != null) {

                listener.onSelectionCleared();
            }
            updateSelection(false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the selected items to the listener and clears the selection. It does not remove them
     * from items or from the adapter, and it does not unlock the adapter or refresh the list.
     */
    public void removeSelectedItems(String title) {

        try {
            ArrayList<CommunityItem> removedItems = new ArrayList<>();
            if (selectedItems != null) {

                // Decrements selectedCount once per item, so the count reaches zero when it
                // matched selectedItems.size().
                for (int i = 0; i < selectedItems.size(); i++) {

                    removedItems.add(selectedItems.get(i));
                    selectedItems.get(i).setSelected(false);
                    selectedCount--;
                }

                if (listener != null) {

                    // removedItems is a separate list, so it stays filled after selectedItems is
                    // cleared below.
                    listener.onItemsRemoved(title, removedItems);
                }
                selectedItems.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when exactly one item is selected. It finds the item's position in the filtered
     * list by name, taking the first match, so two items with the same name resolve to the earlier
     * one; if none matches, the position is -1. The item's flag is cleared, but the item stays in
     * selectedItems and selectedCount is unchanged.
     */
    public void viewSingleItem() {

        try {

            if (selectedItems != null && selectedItems.size() == 1) {

                selectedItems.get(0).setSelected(false);
                CommunityItem item = selectedItems.get(0);
                if (listener != null) {

                    int position = -1;
                    for (int j = 0; j < adapter.getFilteredItems().size(); j++) {

                        if (item.getName().contentEquals(adapter.getFilteredItems().get(j).getName())) {

                            position = j;
                            break;
                        }
                    }

                    if (listener != null) {

                        listener.onItemViewed(item, position);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same name-based position lookup as viewSingleItem; the listener opens the edit screen.
     */
    public void editSingleItem() {

        try {

            if (selectedItems != null && selectedItems.size() == 1) {

                selectedItems.get(0).setSelected(false);
                CommunityItem item = selectedItems.get(0);
                if (listener != null) {

                    int position = -1;
                    for (int j = 0; j < adapter.getFilteredItems().size(); j++) {

                        if (item.getName().contentEquals(adapter.getFilteredItems().get(j).getName())) {

                            position = j;
                            break;
                        }
                    }

                    if (listener != null) {

                        // position is -1 when no filtered item has the same name.
                        listener.onItemEdited(item, position);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates an insertion at position; the underlying list must already contain the new item,
     * because RecyclerView reads it when binding the new row.
     */
    public void onItemInserted(int position) {

        try {
            if (adapter != null) {

                adapter.notifyItemInserted(position);
            }
            if (listener != null) {

                listener.onEmptyStateChanged(getAdapterItems().size() <= 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike onItemInserted and onItemChanged, this does not report the empty state.
     */
    public void onItemRemoved(int position) {

        try {
            if (adapter != null) {

                adapter.notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onItemChanged(int position) {

        try {
            if (adapter != null) {

                adapter.notifyItemChanged(position);
            }
            if (listener != null) {

                listener.onEmptyStateChanged(getAdapterItems().size() <= 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface CommunityGridListener {

        void onItemEdited(CommunityItem item, int position);

        void onItemViewed(CommunityItem item, int position);

        void onItemClicked(View view, int position, CommunityItem item);

        void onSelectionCleared();

        void onEmptyStateChanged(boolean isEmpty);

        /**
         * isIdle is true when scrolling stops and false while the list moves vertically.
         */
        void onScrollingChanged(boolean isIdle);

        void onCanScrollUpChanged(boolean canScrollUp);

        void onActionsUpdated(boolean canView, boolean canEdit,
                              boolean canDraft, boolean canApprove,
                              boolean canComplete, boolean canDelete);

        void onItemsRemoved(String title, ArrayList<CommunityItem> removed);
    }
}
