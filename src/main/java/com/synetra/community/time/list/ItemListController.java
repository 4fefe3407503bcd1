/*
 * Builds and drives the screen that lists TimeAccount items. createView inflates the layout, puts
 * an ItemAdapter over the shared allItems list, chooses a grid or a single column, and wires up
 * touch and scroll handling. A long press starts multi-selection, after which taps toggle items.
 * selectedItems and selectedCount track the selection, the adapter is disabled while anything is
 * selected, and updateActions turns the selected statuses plus the words in searchQuery into the
 * six flags sent to onActionsChanged. Editing, deleting and moving are handed to the ItemListener.
 * createView must run before the methods that read the adapter.
 */
package com.synetra.community.time.list;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synetra.community.LayoutIds;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.util.RecyclerItemTouchListener;
import com.synetra.community.util.ScreenSize;

import java.util.ArrayList;

public class ItemListController
{
    private Context context = null;
    private ItemListener listener = null;
    private View rootView = null;
    private RecyclerView recyclerView = null;
    private ItemAdapter adapter = null;
    /**
     * Kept in step with selectedItems by toggleSelection and clearSelection. At 0, a tap opens the
     * item instead of toggling it.
     */
    private int selectedCount = 0;
    /**
     * The same list object the adapter receives. replaceItems changes it in place so the adapter
     * sees the new contents.
     */
    private ArrayList<TimeAccount> allItems = null;
    /**
     * updateActions treats this string as a set of action words: each of view, edit, draft,
     * approve, complete and delete found in it as a substring can enable that action. While it is
     * null, a long press does nothing.
     */
    private String searchQuery = null;
    private String sortOrder = null;
    /**
     * 0 means a grid whose column count depends on the screen; any other value means a single
     * column.
     */
    private int viewMode = 0;
    /**
     * Replaced each time the view mode is applied. The scroll listener reads the first visible
     * position from it.
     */
    private GridLayoutManager layoutManager = null;
    /**
     * Null until the first long press creates it. Later long presses clear it instead of replacing
     * it.
     */
    private ArrayList<TimeAccount> selectedItems = null;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Implemented by the host. The controller reports taps, selection, scrolling and emptiness
     * through it, and leaves editing, deleting and moving items to the host.
     */
    public interface ItemListener
    {
        void onItemClicked(View view, int position, TimeAccount item);
        void onItemEdit(TimeAccount item, int position);
        void onSelectionCleared();
        void onEmptyChanged(boolean empty);
        void onScrollingChanged(boolean enabled);
        void onScrollPositionChanged(boolean notTop);
        void onItemDelete(TimeAccount item, int position);
        void onActionsChanged(boolean viewItem, boolean editItem, boolean draftItem, boolean approveItem, boolean completeItem, boolean deleteItem);
        /**
         * Receives a new list holding the moved items, each already deselected.
         */
        void onMoveItems(String queuePath, ArrayList<TimeAccount> timeAccounts);
    }

    /**
     * The items list is kept by reference and later shared with the adapter. No view exists until
     * createView is called.
     */
    public ItemListController(Context context, ItemListener listener, ArrayList<TimeAccount> items)
    {
        this.context = context;
        this.allItems = items;
        this.listener = listener;
    }

    public View createView()
    {
        try
        {
            if (context != null)
            {
                // Inflated with no parent, so the caller must attach the returned root view.
                rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.timeList, null);
                recyclerView = (RecyclerView) rootView.findViewById(ViewIds.recyclerView);

                // The adapter's emptiness callback is forwarded to the host, so search results
                // report emptiness the same way refresh does.
                adapter = new ItemAdapter(context, allItems, new ItemAdapter.EmptyStateListener()
                {
                    @Override
                    public void onEmptyChanged(boolean empty)
                    {
                        if (listener != null)
                            listener.onEmptyChanged(empty);
                    }
                });

                adapter.setViewMode(viewMode);

                // Uses the same column rule as applyViewMode: computeSpanCount for the grid and
                // one column otherwise.
                if (viewMode == 0)
                    layoutManager = new GridLayoutManager(context, computeSpanCount());
                else
                    layoutManager = new GridLayoutManager(context, 1);

                recyclerView.setLayoutManager(layoutManager);
                RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();

                // Change animations are turned off, so the notifyItemChanged call after a
                // selection toggle redraws the row in place instead of cross-fading it.
                if (animator instanceof androidx.recyclerview.widget.SimpleItemAnimator)
                {
                    ((androidx.recyclerview.widget.SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                }

                recyclerView.setAdapter(adapter);
                recyclerView.addOnScrollListener(scrollListener);

                recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(context, recyclerView, new RecyclerItemTouchListener.ItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, int position)
                    {
                        try
                        {
                            // With nothing selected, a tap opens the item. The position refers to
                            // the filtered visible list.
                            if (selectedCount == 0)
                            {
                                listener.onItemClicked(view, position, getVisibleItems().get(position));
                            }
                            else
                            {
                                // In selection mode a tap toggles the item. If that removes the
                                // last selected item, the host is told the selection was cleared
                                // and the action flags are not recomputed.
                                toggleSelection(position);

                                if (selectedCount == 0)
                                {
                                    if (listener != null)
                                        listener.onSelectionCleared();

                                    return;
                                }

                                updateActions(getSearchQuery());
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position)
                    {
                        try
                        {
                            // A long press starts selection only when searchQuery is set and
                            // nothing is selected yet. Otherwise it is ignored.
                            if (getSearchQuery() != null)
                            {
                                if (selectedCount == 0)
                                {
                                    // The existing list is reused, so the controller keeps one
                                    // selection list from the first long press on.
                                    if (selectedItems != null)
                                        selectedItems.clear();
                                    else
                                        selectedItems = new ArrayList<>();

                                    toggleSelection(position);
                                    // Computes the action flags for the new one-item selection.
                                    updateActions(getSearchQuery());
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }));

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
                {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                    {
                        // The scroll has settled, so scrolling is reported as enabled again.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE)
                        {
                            if (listener != null)
                                listener.onScrollingChanged(true);
                        }

                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                    {
                        // Any vertical movement reports scrolling as disabled until the idle state
                        // above turns it back on.
                        if (dy != 0)
                        {
                            if (listener != null)
                                listener.onScrollingChanged(false);
                        }

                        if (layoutManager != null && listener != null)
                        {
                            // notTop becomes true only once item 0 has scrolled fully out of view.
                            // A first row that is partly scrolled still counts as the top.
                            if (layoutManager.findFirstVisibleItemPosition() > 0)
                                listener.onScrollPositionChanged(true);
                            else
                                listener.onScrollPositionChanged(false);
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Null when context is null or when building the view threw.
        return rootView;
    }

    public void setSearchQuery(String query) {
        this.searchQuery = query;
    }

    public String getSearchQuery() {
        return this.searchQuery;
    }

    public void setSortOrder(String order)
    {
        this.sortOrder = order;
    }

    /**
     * allItems is changed in place, not replaced, because the adapter holds the same list. While a
     * search is active, visibleItems is a separate list and keeps its earlier contents until the
     * filter runs again.
     */
    public void replaceItems(ArrayList<TimeAccount> items)
    {
        allItems.clear();
        allItems.addAll(items);

        refresh(true);
    }

    /**
     * Redraws every row, jumps to the top when asked, then reports to the host whether the visible
     * list is empty.
     */
    public void refresh(boolean resetScroll)
    {
        try
        {
            if (adapter != null)
                adapter.notifyDataSetChanged();

            // An offset of 0 puts item 0 flush with the top instead of just bringing it on screen.
            if (resetScroll && layoutManager != null)
                layoutManager.scrollToPositionWithOffset(0, 0);

            if (listener != null)
            {
                boolean empty = true;

                if (getVisibleItems().size() > 0)
                    empty = false;

                listener.onEmptyChanged(empty);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports nothing while selectedItems or query is null. A selected item with a null status
     * throws, so no flags are sent.
     */
    private void updateActions(String query)
    {
        try
        {
            if (selectedItems != null)
            {
                if (query != null)
                {
                    boolean viewItem = false;
                    boolean editItem = false;
                    boolean draftItem = false;
                    boolean approveItem = false;
                    boolean completeItem = false;
                    boolean deleteItem = false;

                    // Each flag becomes true if any selected item has that status. Status text is
                    // lowered first, so "Draft" and "DRAFT" both count as draft.
                    boolean hasQueued = false;
                    boolean hasPending = false;
                    boolean hasComplete = false;
                    boolean hasInactive = false;
                    boolean hasActive = false;
                    boolean hasDraft = false;

                    for (int i = 0; i < selectedItems.size(); i++)
                    {
                        TimeAccount selectedItem = selectedItems.get(i);

                        if (selectedItem != null)
                        {
                            if (selectedItem.getStatus().toLowerCase().contentEquals("queue"))
                            {
                                if (!hasQueued)
                                    hasQueued = true;
                            }

                            // Pending is detected by the numeric status code, not by the status
                            // text.
                            if (selectedItem.getStatusCode() == MessageStatus.pending.getCode())
                            {
                                if (!hasPending)
                                    hasPending = true;
                            }

                            if (selectedItem.getStatus().toLowerCase().contentEquals("inactive"))
                            {
                                if (!hasInactive)
                                    hasInactive = true;
                            }

                            if (selectedItem.getStatus().toLowerCase().contentEquals("complete"))
                            {
                                if (!hasComplete)
                                    hasComplete = true;
                            }

                            if (selectedItem.getStatus().toLowerCase().contentEquals("active"))
                            {
                                if (!hasActive)
                                    hasActive = true;
                            }

                            if (selectedItem.getStatus().toLowerCase().contentEquals("draft"))
                            {
                                if (!hasDraft)
                                    hasDraft = true;
                            }
                        }
                    }

                    // Any queued, pending, complete or inactive item in the selection leaves all
                    // six flags false. For example, one active item with query "view edit draft
                    // complete delete" gives every flag true except approve.
                    if (!hasQueued && !hasPending && !hasComplete && !hasInactive)
                    {
                        // View and edit need exactly one selected item.
                        if (selectedCount == 1 && query.contains("view"))
                            viewItem = true;

                        if (selectedCount == 1 && query.contains("edit"))
                            editItem = true;

                        // Draft needs active items and no drafts, and approve needs drafts and no
                        // active items. A mix of the two, or neither, enables neither action.
                        if (hasActive && !hasDraft)
                        {
                            if (query.contains("draft"))
                                draftItem = true;
                        }
                        else
                        {
                            if (hasDraft && !hasActive)
                            {
                                if (query.contains("approve"))
                                    approveItem = true;
                            }
                        }

                        // Complete is allowed unless a draft is selected.
                        if (query.contains("complete"))
                        {
                            if (!hasDraft)
                                completeItem = true;
                        }

                        if (query.contains("delete"))
                            deleteItem = true;
                    }

                    // Sent even when every flag is false.
                    if (listener != null)
                    {
                        listener.onActionsChanged(viewItem, editItem, draftItem, approveItem, completeItem, deleteItem);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Flips the item at this position in the visible list and keeps selectedItems and
     * selectedCount in step. A position past the end is ignored. This expects selectedItems to
     * exist, which a first long press ensures.
     */
    private void toggleSelection(final int position)
    {
        try
        {
            if (getVisibleItems() != null)
            {
                if (position < getVisibleItems().size())
                {
                    if (getVisibleItems().get(position).isSelected())
                    {
                        getVisibleItems().get(position).setSelected(false);

                        // TimeAccount does not override equals, so this removes the same object
                        // that was added.
                        selectedItems.remove(getVisibleItems().get(position));
                        selectedCount--;

                        // Removing the last selected item re-enables the adapter and refreshes.
                        // Adding the first one disables it and refreshes. Later additions only set
                        // the disabled flag, without a full refresh.
                        if (selectedCount == 0)
                            updateSelectionMode(false, true);
                    }
                    else
                    {
                        getVisibleItems().get(position).setSelected(true);

                        selectedItems.add(getVisibleItems().get(position));
                        selectedCount++;

                        if (selectedCount == 1)
                            updateSelectionMode(true, true);
                        else
                            updateSelectionMode(true, false);
                    }

                    if (adapter != null)
                        adapter.notifyItemChanged(position, getVisibleItems().get(position));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Re-applies the current mode so the grid's column count follows the new orientation or screen
     * size.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        try
        {
            applyViewMode(viewMode);
        }
        catch (Resources.NotFoundException error)
        {
            error.printStackTrace();
        }
    }

    /**
     * startAction is passed straight to the adapter's disabled flag. The adapter reads that flag
     * only when it binds rows, so actionMenu asks for a full refresh to update the rows already on
     * screen.
     */
    private void updateSelectionMode(boolean startAction, boolean actionMenu)
    {
        try
        {
            if (adapter != null)
                adapter.setDisabled(startAction);

            if (actionMenu)
                refresh(false);
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    public void showGridView()
    {
        applyViewMode(0);
    }

    public void showListView()
    {
        applyViewMode(1);
    }

    /**
     * Reads through the adapter, so this throws NullPointerException before createView has run.
     */
    public ArrayList<TimeAccount> getVisibleItems()
    {
        return adapter.getVisibleItems();
    }

    public ArrayList<TimeAccount> getAllItems()
    {
        return allItems;
    }

    public int getViewMode()
    {
        return viewMode;
    }

    /**
     * Stores the mode, installs a new layout manager with the matching column count, then updates
     * the adapter and rebinds without scrolling. Before createView, only viewMode and
     * layoutManager change.
     */
    private void applyViewMode(int mode)
    {
        try
        {
            viewMode = mode;

            if (viewMode == 0)
                layoutManager = new GridLayoutManager(context, computeSpanCount());
            else
                layoutManager = new GridLayoutManager(context, 1);

            if (recyclerView != null)
                recyclerView.setLayoutManager(layoutManager);

            if (adapter != null)
            {
                adapter.setViewMode(viewMode);
                refresh(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Number of grid columns, chosen by screen size and orientation
    private int computeSpanCount()
    {
        // The default of one column is used when none of the size checks match and when a check
        // throws. For example, a large screen in landscape gets 3 columns, and a normal screen in
        // portrait gets 1.
        int spanCount = 1;

        try
        {
            ScreenSize screenSize = new ScreenSize();
            boolean portraitOrientation = isPortrait();

            if (screenSize.isSmallScreen(context) || screenSize.isNormalScreen(context))
            {
                if (portraitOrientation)
                {
                    spanCount = 1;
                }
                else
                {
                    spanCount = 2;
                }
            }
            else if (screenSize.isLargeScreen(context))
            {
                if (portraitOrientation)
                    spanCount = 2;
                else
                    spanCount = 3;
            }
            else if (screenSize.isXLargeScreen(context))
            {
                if (portraitOrientation)
                    spanCount = 2;
                else
                    spanCount = 3;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return spanCount;
    }

    /**
     * Walks the list backwards so that removing by index skips nothing. Each removal lowers
     * selectedCount by one. The host is told the selection was cleared even when nothing was
     * selected.
     */
    public void clearSelection()
    {
        try
        {
            if (selectedItems != null)
            {
                if (selectedItems.size() > 0)
                {
                    for (int i = selectedItems.size() - 1; i >= 0; i--)
                    {
                        selectedItems.get(i).setSelected(false);
                        selectedItems.remove(i);
                        selectedCount--;
                    }
                }
            }

            if (listener != null)
                listener.onSelectionCleared();

            // Re-enables the adapter and refreshes so every row drops its disabled state and
            // highlight.
            updateSelectionMode(false, true);
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    /**
     * Copies the selection into a new list, deselecting each item and lowering the count, hands
     * the copy to the host, then empties selectedItems.
     */
    public void moveSelection(String path)
    {
        try
        {
            ArrayList<TimeAccount> movingItems = new ArrayList<>();

            if (selectedItems != null)
            {
                for (int i = 0; i < selectedItems.size(); i++)
                {
                    movingItems.add(selectedItems.get(i));

                    selectedItems.get(i).setSelected(false);
                    selectedCount--;
                }

                // The host gets the copy, so clearing selectedItems afterwards does not empty the
                // list it was given.
                if (listener != null)
                    listener.onMoveItems(path, movingItems);

                selectedItems.clear();
            }
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    /**
     * Acts only when exactly one item is selected. It deselects that item, but the item stays in
     * selectedItems and selectedCount does not change.
     */
    public void editSelected()
    {
        try
        {
            if (selectedItems == null)
                return;

            if (selectedItems.size() != 1)
                return;

            selectedItems.get(0).setSelected(false);
            TimeAccount timeAccount = selectedItems.get(0);

            if (listener != null)
            {
                int position = -1;

                // The position is found by comparing ids in the visible list. It stays -1 when the
                // item is not shown, for example after a search hides it. A null id throws.
                for (int i = 0; i < getVisibleItems().size(); i++)
                {
                    if (timeAccount.getId().contentEquals(getVisibleItems().get(i).getId()))
                    {
                        position = i;
                        break;
                    }
                }

                if (listener != null)
                    listener.onItemEdit(timeAccount, position);
            }
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    /**
     * Same single-item rule and id lookup as editSelected, reporting the item and its visible
     * position, or -1, to onItemDelete.
     */
    public void deleteSelected()
    {
        try
        {
            if (selectedItems == null)
                return;

            if (selectedItems.size() != 1)
                return;

            selectedItems.get(0).setSelected(false);

            TimeAccount timeAccount = selectedItems.get(0);

            if (listener != null)
            {
                int position = -1;

                for (int i = 0; i < getVisibleItems().size(); i++)
                {
                    if (timeAccount.getId().contentEquals(getVisibleItems().get(i).getId()))
                    {
                        position = i;
                        break;
                    }
                }

                listener.onItemDelete(timeAccount, position);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Any orientation other than portrait, including an undefined one, counts as not portrait. If
     * reading the configuration throws, the portrait default stays.
     */
    private boolean isPortrait()
    {
        boolean portraitOrientation = true;

        try
        {
            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
            {
                portraitOrientation = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return portraitOrientation;
    }

    /**
     * Emptiness is read from the visible list straight after notifying the adapter, so the item
     * must already be gone from that list.
     */
    public void onItemRemoved(int position)
    {
        try
        {
            if (adapter != null)
                adapter.notifyItemRemoved(position);

            if (listener != null)
            {
                boolean empty = true;

                if (getVisibleItems().size() > 0)
                    empty = false;

                listener.onEmptyChanged(empty);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The item must already be in the visible list, both for the adapter notice and for the
     * emptiness check that follows.
     */
    public void onItemInserted(int position)
    {
        try
        {
            if (adapter != null)
                adapter.notifyItemInserted(position);

            if (listener != null)
            {
                boolean empty = true;

                if (getVisibleItems().size() > 0)
                    empty = false;

                listener.onEmptyChanged(empty);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unlike removal and insertion, this does not re-report emptiness.
     */
    public void onItemChanged(int position)
    {
        try
        {
            if (adapter != null)
                adapter.notifyItemChanged(position);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
