/*
 * Builds the picker view around a PickerAdapter and tracks which QuickPhrase is selected.
 * createView inflates the layout, creates the adapter and grid, and wires taps to toggleSelection
 * when multiSelect is on; it must run before getItems, toggleSelection or filterItems have an
 * adapter to work with. toggleSelection flips an item's selected flag, keeps selectedItems and
 * selectedCount in step, caps the selection at one item, and tells the SelectionListener whether
 * anything is selected. filterItems passes trimmed text to the adapter's Filter, and refresh
 * redraws the grid and can scroll it to the top.
 */
package app.picker.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import phrases.model.QuickPhrase;
import app.resources4.ResourceIds;
import app.resources4.ViewIds;
import app.picker.util.RecyclerTouchListener;
import app.picker.util.ScreenSize;

import java.util.ArrayList;

public class PickerDialog
{
    private final Context context;
    private final SelectionListener listener;
    private final boolean multiSelect;
    private final ArrayList<QuickPhrase> items;
    /**
     * Holds the same QuickPhrase objects as the adapter's lists, so clearing a flag through this
     * list changes what the adapter draws.
     */
    private ArrayList<QuickPhrase> selectedItems;
    private PickerAdapter adapter;
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Kept equal to selectedItems.size() by pairing each add or remove below with a matching
     * change.
     */
    private int selectedCount = 0;
    private GridLayoutManager mLayoutManager;

    public PickerDialog(Context context, SelectionListener listener, ArrayList<QuickPhrase> items, boolean multiSelect)
    {
        this.context = context;
        this.items = items;
        this.selectedItems = new ArrayList<QuickPhrase>();
        this.listener = listener;
        this.multiSelect = multiSelect;
    }

    /**
     * Columns depend on screen size bucket and orientation: small or normal gives 4 in portrait or
     * 5 in landscape, large gives 5 or 7, xlarge 6 or 8. A screen in none of these buckets, or any
     * exception, leaves the default of 1 column.
     */
    private int computeSpanCount()
    {
        int result = 1;

        try
        {
            ScreenSize screenSize = new ScreenSize();
            boolean isPortrait = isPortrait();

            if (screenSize.isSmall(context) || screenSize.isNormal(context))
            {
                result = isPortrait ? 4 : 5;
            }
            else if (screenSize.isLarge(context))
            {
                result = isPortrait ? 5 : 7;
            }
            else if (screenSize.isXLarge(context))
            {
                result = isPortrait ? 6 : 8;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    private boolean isPortrait()
    {
        // Defaults to portrait if the configuration cannot be read.
        boolean result = true;

        try
        {
            result = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    private void toggleSelection(int position)
    {
        try
        {
            // position indexes the adapter's filtered list rather than items, so a tap after
            // filtering toggles the row on screen; getItems throws if createView has not yet
            // created the adapter, and the outer catch absorbs that.
            if (getItems() != null && position < getItems().size())
            {
                boolean itemSelected = getItems().get(position).isSelected();

                if (itemSelected)
                {
                    getItems().get(position).setSelected(false);
                    selectedItems.remove(getItems().get(position));

                    selectedCount = selectedCount - 1;

                    // Reaching zero sends setLoading(false) to the adapter and forces a full
                    // refresh before selectedItems is emptied.
                    if (selectedCount == 0)
                    {
                        //Not in selection mode
                        updateSelection(false, true);

                        if (selectedItems != null)
                        {
                            selectedItems.clear();
                        }
                    }
                }
                else
                {
                    getItems().get(position).setSelected(true);

                    if (selectedItems == null)
                    {
                        selectedItems = new ArrayList<QuickPhrase>();
                    }

                    selectedItems.add(getItems().get(position));

                    selectedCount = selectedCount + 1;

                    // Only the first selection, when the count becomes 1, forces a refresh here;
                    // later ones rely on notifyItemChanged and the trimming step below.
                    updateSelection(true, selectedCount == 1);
                }

                if (adapter != null)
                {
                    // Passing the item as a payload asks the adapter to redraw only this row.
                    adapter.notifyItemChanged(position, getItems().get(position));
                }

                // Only one item stays selected: drop the oldest selection
                if (selectedCount > 1)
                {
                    try
                    {
                        // Example: with A selected, tapping B makes selectedItems [A, B] and the
                        // count 2; A is unflagged and removed, the count returns to 1, and refresh
                        // redraws A without its indicator.
                        if (selectedItems != null && selectedItems.size() > 0)
                        {
                            selectedItems.get(0).setSelected(false);
                            selectedItems.remove(0);
                            selectedCount = selectedCount - 1;
                        }

                        refresh(false);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if (listener != null)
                {
                    // hasSelection is true whenever an item remains selected after trimming.
                    listener.onSelectionChanged(selectedCount >= 1);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void updateSelection(boolean mode, boolean notify)
    {
        try
        {
            if (adapter != null)
            {
                adapter.setLoading(mode);
            }

            if (notify)
            {
                refresh(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the adapter's live filtered list; adapter stays null until createView runs, so
     * calling this earlier throws.
     */
    public ArrayList<QuickPhrase> getItems()
    {
        return adapter.getFilteredItems();
    }

    public View createView(boolean hideBackground)
    {
        try
        {
            if (context != null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent means the root's XML layout params are not applied;
                // whoever adds the returned view places it.
                rootView = inflater.inflate(ResourceIds.thirdLayoutId, null);
                recyclerView = rootView.findViewById(ViewIds.recyclerView);
                // multiSelect doubles as showIndicator, so selection marks are drawn only when
                // taps can select; the EmptyListener given here ignores the empty state.
                adapter = new PickerAdapter(context, items, hideBackground, multiSelect, new PickerAdapter.EmptyListener()
                {
                    @Override
                    public void onEmptyChanged(boolean isEmpty)
                    {

                    }
                });

                // The span count is computed once here, so a later rotation changes it only if
                // createView runs again.
                mLayoutManager = new GridLayoutManager(context, computeSpanCount());

                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setAdapter(adapter);

                // scrollListener is set by a field initializer, which runs during construction, so
                // it is ready here although it is declared further down.
                recyclerView.addOnScrollListener(scrollListener);

                recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView,
                        new RecyclerTouchListener.ClickListener()
                        {
                            @Override
                            public void onItemClick(View view, int position)
                            {
                                // Without multiSelect taps do nothing, and long presses are
                                // ignored in either mode.
                                if (multiSelect)
                                {
                                    toggleSelection(position);
                                }
                            }

                            @Override
                            public void onItemLongClick(View view, int position)
                            {
                            }
                        }));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Returns null when context is null or when inflation fails before rootView is set.
        return rootView;
    }

    public ArrayList<QuickPhrase> getSelectedItems()
    {
        return selectedItems;
    }

    public void clearSelection()
    {
        try
        {
            if (selectedItems != null && selectedItems.size() > 0)
            {
                // Walks from the end so removing index i never shifts entries not yet visited, and
                // selectedCount drops by one per removal.
                for (int i = selectedItems.size() - 1; i >= 0; i--)
                {
                    selectedItems.get(i).setSelected(false);
                    selectedItems.remove(i);
                    selectedCount = selectedCount - 1;
                }
            }

            // Runs even when nothing was selected, so the adapter always gets setLoading(false)
            // and a refresh.
            updateSelection(false, true);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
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

    public void filterItems(String keywords)
    {
        try
        {
            if (adapter != null)
            {
                // Trimming means input of only spaces shows the full list; a null keywords throws
                // here and is caught below.
                adapter.getFilter().filter(keywords.trim());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void refresh(boolean toTop)
    {
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }

        if (toTop)
        {
            if (mLayoutManager != null)
            {
                // scrollToPositionWithOffset(0, 0) puts the first row flush with the top edge.
                mLayoutManager.scrollToPositionWithOffset(0, 0);
            }
        }
    }

    public interface SelectionListener
    {
        void onSelectionChanged(boolean hasSelection);
    }

}
