/*
 * Builds the grid screen for case members and manages long-press multi-selection, deletion,
 * filtering and scroll reporting on top of CardListAdapter. createView must run first, because it
 * makes the adapter and layout manager that most other methods read. The column count and spacing
 * come from the screen size class and orientation. Selection state is kept in a list of selected
 * members plus a counter, and each member's own selected flag must stay in step with both.
 * Everything visible to the host is reported through ListCallback: clicks, the allowed actions,
 * the end of selection, empty state, scrolling and deletions.
 */
package com.ixteDex.casesBase.cases.base.details.list;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.cases.core.R;
import app.cases.config.ScreenSizeChecker;
import com.synetra.community.util.GridSpacingDecoration;
import app.cases.model.ItemState;
import app.cases.model.RecordTouchListener;

import java.util.ArrayList;

public class ListController
{
    private Context context;

    /**
     * Zero asks createView for a span count based on the screen; any other value gives a
     * single-column grid.
     */
    private int columns;

    private View rootView;

    private RecyclerView recyclerView;

    /**
     * Shared by reference with the adapter as its full list, so replaceItems changes what the
     * adapter sees.
     */
    private ArrayList<CaseMember> items;
    /**
     * Created lazily on the first long press; toggleSelection depends on it already existing.
     */
    private ArrayList<CaseMember> selectedItems;

    // selection
    private int selectedCount = 0;

    /**
     * Must be non-null for a long press to start selection. refreshActions only allows delete when
     * this value contains "delete".
     */
    private String keyword;

    private CardListAdapter adapter;
    private ListCallback callback;
    private GridLayoutManager layoutManager;

    public ListController(Context context, ListCallback callback, ArrayList<CaseMember> items)
    {
        this.context = context;
        this.items = items;
        this.callback = callback;
    }

    /**
     * Starts at 1, which stays the answer when no size class matches or the checker throws. Small
     * and normal screens get 3 columns in portrait and 4 in landscape; large and extra-large get 4
     * and 5. For example, a normal phone turned to landscape gets 4.
     */
    private int computeSpanCount()
    {
        int col = 1;

        try
        {
            ScreenSizeChecker checker = new ScreenSizeChecker();

            boolean isPortrait = isPortrait();

            if(checker.isSmallScreen(context))
            {
                // 1. Small screen
                if(isPortrait)
                {
                    col = 3;
                }
                else
                {
                    col = 4;
                }
            }
            else if(checker.isNormalScreen(context))
            {
                // 2. Normal screen
                if(isPortrait)
                {
                    col = 3;
                }
                else
                {
                    col = 4;
                }
            }
            else if(checker.isLargeScreen(context))
            {
                // 3. Large screen
                if(isPortrait)
                {
                    col = 4;
                }
                else
                {
                    col = 5;
                }
            }
            else if(checker.isXLargeScreen(context))
            {
                // 4. Extra large screen
                if(isPortrait)
                {
                    col = 4;
                }
                else
                {
                    col = 5;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return col;
    }

    /**
     * Any orientation other than portrait, including undefined, counts as landscape. It defaults
     * to portrait if reading the configuration throws.
     */
    private boolean isPortrait()
    {
        boolean portrait = true;

        try
        {
            int orientation = context.getResources().getConfiguration().orientation;

            if(orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                portrait = true;
            }
            else
            {
                portrait = false;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return portrait;
    }

    private int computeItemSpacing()
    {
        // The ten_dp value is set before the try so it is still returned when no size class
        // matches or the checker throws. Large screens use twelve_dp and extra-large ones
        // fifteen_dp.
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.ten_dp);

        try
        {
            ScreenSizeChecker checker = new ScreenSizeChecker();

            if(checker.isSmallScreen(context))
            {
                // 1. Small screen
                spacing = context.getResources().getDimensionPixelSize(R.dimen.ten_dp);
            }
            else if(checker.isNormalScreen(context))
            {
                // 2. Normal screen
                spacing = context.getResources().getDimensionPixelSize(R.dimen.ten_dp);
            }
            else if(checker.isLargeScreen(context))
            {
                // 3. Large screen
                spacing = context.getResources().getDimensionPixelSize(R.dimen.twelve_dp);
            }
            else if(checker.isXLargeScreen(context))
            {
                // 4. Extra large screen
                spacing = context.getResources().getDimensionPixelSize(R.dimen.fifteen_dp);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return spacing;
    }

    /**
     * One pending member in the selection is enough to block delete; the counter only ever goes
     * from 0 to 1. Delete is offered only when nothing selected is pending and the type string
     * contains "delete". The other three actions are always reported as off.
     */
    private void refreshActions(String type)
    {
        try
        {
            if(selectedItems == null || type == null)
            {
                return;
            }

            int numOfItemsPending = 0;

            for(int i=0; i<selectedItems.size(); i++)
            {
                CaseMember item = selectedItems.get(i);

                if(item != null && item.getStatus() == ItemState.pending.getCode() && numOfItemsPending == 0)
                {
                    numOfItemsPending = 1;
                }
            }

            boolean delete = false;

            if(numOfItemsPending == 0 && type.contains("delete"))
            {
                delete = true;
            }

            if(callback != null)
            {
                callback.updateActions(false, delete, false, false);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Positions index the adapter's shown list, so they stay correct while a filter is active. The
     * selected flag, selectedItems and selectedCount are updated together here.
     */
    private void toggleSelection(int position)
    {
        try
        {
            if(getItems() != null && position < getItems().size())
            {
                if(getItems().get(position).isSelected())
                {
                    getItems().get(position).setSelected(false);

                    selectedItems.remove(getItems().get(position));

                    // Dropping to zero leaves selection mode and redraws the whole list.
                    selectedCount--;

                    if(selectedCount == 0)
                    {
                        updateSelectionMode(false, true);
                    }
                }
                else
                {
                    getItems().get(position).setSelected(true);
                    selectedItems.add(getItems().get(position));

                    selectedCount++;

                    // Only the first selection redraws the whole list. Later ones just update the
                    // mode and rely on the single-row notify below.
                    if(selectedCount == 1)
                    {
                        updateSelectionMode(true, true);
                    }
                    else
                    {
                        updateSelectionMode(true, false);
                    }
                }

                if(adapter != null)
                {
                    // Passing the member as a payload lets the item animator treat this as a
                    // partial change of the same row.
                    adapter.notifyItemChanged(position, getItems().get(position));
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The adapter only stores the mode flag. A list refresh also re-sends the empty state through
     * refresh.
     */
    private void updateSelectionMode(boolean mode, boolean updateList)
    {
        try
        {
            if(adapter != null)
            {
                adapter.setSelectionMode(mode);
            }

            if(updateList)
            {
                refresh(false);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the shown list, which may be a filtered subset; this throws before createView has
     * built the adapter.
     */
    public ArrayList<CaseMember> getItems()
    {
        return adapter.getFilteredItems();
    }

    /**
     * Returns the full list whatever filter is active.
     */
    public ArrayList<CaseMember> getAllItems()
    {
        return items;
    }

    public View createView()
    {
        try
        {
            if(context != null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A null parent means the root view gets no layout params until the host adds it
                // somewhere.
                rootView = inflater.inflate(R.layout.list_layout, null);

                recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

                adapter = new CardListAdapter(context, items, new CardListAdapter.EmptyStateListener()
                {
                    @Override
                    public void onEmptyChanged(boolean isEmpty)
                    {
                        if(callback != null)
                        {
                            callback.onEmptyChanged(isEmpty);
                        }
                    }
                });

                // The adapter receives the columns value as its mode.
                adapter.setMode(columns);

                if(columns == 0)
                {
                    layoutManager = new GridLayoutManager(context, computeSpanCount());

                }
                else
                {
                    layoutManager = new GridLayoutManager(context, 1);
                }

                recyclerView.setLayoutManager(layoutManager);

                // The spacing decoration gets the screen-based span count and the size-based
                // spacing; the last argument leaves outer edges without spacing.
                int largePadding = computeSpanCount();
                int smallPadding = computeItemSpacing();

                recyclerView.addItemDecoration(new GridSpacingDecoration(largePadding, smallPadding, false));

                RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
                // Change animations are turned off so that toggling selection redraws a row in
                // place instead of cross-fading it.
                if (itemAnimator instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
                }

                recyclerView.setAdapter(adapter);

                recyclerView.addOnScrollListener(scrollListener);

                recyclerView.addOnItemTouchListener(new RecordTouchListener(context, recyclerView, new RecordTouchListener.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, int position)
                    {
                        try
                        {
                            // With nothing selected, a tap is passed to the host with the member
                            // at that shown position. While selecting, a tap toggles that member
                            // instead.
                            if(selectedCount == 0)
                            {
                                callback.onItemClicked(view, position, getItems().get(position));
                            }
                            else
                            {
                                toggleSelection(position);

                                // Deselecting the last member ends selection; otherwise the
                                // allowed actions are worked out again from what is still
                                // selected.
                                if (selectedCount == 0)
                                {
                                    if(callback != null)
                                    {
                                        callback.onSelectionEnded();
                                    }
                                }
                                else
                                {
                                    refreshActions(getKeyword());
                                }
                            }
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position)
                    {
                        try
                        {
                            // A long press only starts a selection when nothing is selected and a
                            // keyword is set. The list is cleared or created before the first
                            // toggle, so no members are left over from an earlier selection.
                            if(getKeyword() != null && selectedCount == 0)
                            {
                                if(selectedItems != null)
                                {
                                    selectedItems.clear();
                                }
                                else
                                {
                                    selectedItems = new ArrayList<>();
                                }

                                toggleSelection(position);

                                refreshActions(getKeyword());
                            }
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }));

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
                {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                    {
                        // Reaching the idle state reports scrolling as stopped, and any vertical
                        // movement reports it as running. A burst of onScrolled calls can send
                        // many false reports before one true.
                        if(newState == RecyclerView.SCROLL_STATE_IDLE)  // Scroll stopped
                        {
                            if(callback != null)
                            {
                                callback.onScrollingChanged(true);
                            }
                        }

                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                    {
                        if(dy != 0)
                        {
                            if(callback != null)
                            {
                                // Scroll started
                                callback.onScrollingChanged(false);
                            }
                        }

                        if(layoutManager != null)
                        {
                            if(callback != null)
                            {
                                // Reports true once the first visible position is past 0, and
                                // false when the first item is in view.
                                if(layoutManager.findFirstVisibleItemPosition() > 0)
                                {
                                    callback.onTopVisibilityChanged(true);
                                }
                                else
                                {
                                    callback.onTopVisibilityChanged(false);
                                }
                            }
                        }
                    }
                });
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return rootView;
    }

    public String getKeyword()
    {
        return keyword;
    }

    public void clearSelection()
    {
        try
        {
            if(selectedItems != null && selectedItems.size() > 0)
            {
                // Walking from the end lets each entry be removed by index without shifting the
                // ones still to visit. Each removal also lowers the counter, so it reaches zero.
                for(int i=selectedItems.size() - 1; i>=0; i--)
                {
                    selectedItems.get(i).setSelected(false);
                    selectedItems.remove(i);

                    selectedCount--;
                }
            }

            if(callback != null)
            {
                // The host is told selection ended even when nothing was selected; the mode is
                // then reset and the list redrawn.
                callback.onSelectionEnded();
            }

            updateSelectionMode(false, true);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void deleteSelected(String entity)
    {
        try
        {
            // A separate list is handed to the host, so clearing selectedItems afterwards does not
            // empty what the callback received. The members are not removed from the displayed
            // lists here.
            ArrayList<CaseMember> deletedData = new ArrayList<>();

            if(selectedItems != null)
            {
                for (int i = 0; i < selectedItems.size(); i++)
                {
                    deletedData.add(selectedItems.get(i));

                    selectedItems.get(i).setSelected(false);
                    selectedCount--;
                }

                if(callback != null)
                {
                    callback.onItemsDeleted(entity, deletedData);
                }

                selectedItems.clear();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void filterItems(final String key)
    {
        try
        {
            if(adapter != null)
            {
                // Trimming means a query of only spaces restores the full list. The result arrives
                // later, when the adapter's filter publishes it.
                adapter.getFilter().filter(key.trim());
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void notifyItemChanged(int position)
    {
        try
        {
            if(adapter != null)
            {
                adapter.notifyItemChanged(position);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * True scrolls back to the first row after the data refresh. The empty state is worked out
     * from the shown, possibly filtered, list and sent to the host.
     */
    public void refresh(boolean isTop)
    {
        try
        {
            if(adapter != null)
            {
                adapter.notifyDataSetChanged();
            }

            if(isTop)
            {
                if(layoutManager != null)
                {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }

            if(getItems().size() > 0)
            {
                if(callback != null)
                {
                    callback.onEmptyChanged(false);
                }
            }
            else
            {
                if(callback != null)
                {
                    callback.onEmptyChanged(true);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    /**
     * Refills the shared list in place, so the adapter sees the new members without being given a
     * new list, then refreshes and scrolls to the top.
     */
    public void replaceItems(ArrayList<CaseMember> items)
    {
        this.items.clear();
        this.items.addAll(items);

        refresh(true);
    }

    /**
     * Added in createView; both methods only call through to the default behaviour.
     */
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

    public interface ListCallback
    {
        /**
         * The four flags say which bulk actions the host should offer for the current selection.
         */
        public void updateActions(boolean send, boolean delete, boolean complete, boolean select);
        public void onItemClicked(View view, int position, CaseMember item);
        public void onSelectionEnded();
        public void onEmptyChanged(boolean isEmpty);
        public void onScrollingChanged(boolean isStopped);
        public void onTopVisibilityChanged(boolean isVisible);
        /**
         * Receives the members that were selected and the entity string passed to deleteSelected.
         */
        public void onItemsDeleted(String entity, ArrayList<CaseMember> items);
    }
}
