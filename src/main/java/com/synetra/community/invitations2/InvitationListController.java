/*
 * Drives a RecyclerView of InvitationItem rows: createView inflates the layout, builds an
 * InvitationAdapter over the shared item list, and wires up click, long-press and scroll handling.
 * The public methods then refresh, filter, replace or re-lay-out that view. A long press starts a
 * multi-select mode that later taps extend or shrink. selectedItems and selectedCount hold that
 * state, and the first selection and the last deselection switch the adapter's read-only mode.
 * After a selection change, updateDeleteEnabled reports the available actions through Callback,
 * and after a data change the empty state is recomputed from the adapter's visible items, so
 * createView must run before anything that reads them.
 */
package com.synetra.community.invitations2;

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
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.util.RecyclerItemTouchListener;
import com.synetra.community.util.ScreenSize;

import java.util.ArrayList;

public class InvitationListController {

    private Context context;

    /**
     * Backing list handed to the adapter in createView; replaceItems refills this same object in
     * place instead of reassigning the field.
     */
    private ArrayList<InvitationItem> items;

    private Callback callback;

    public InvitationListController(Context context, Callback callback, ArrayList<InvitationItem> items) {
        this.context = context;
        this.items = items;
        this.callback = callback;
    }

    private View rootView;

    /**
     * Doubles as the category string: a long press is ignored while it is null, and
     * updateDeleteEnabled receives it to decide whether delete is offered.
     */
    private String searchText;

    private InvitationAdapter adapter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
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
     * Null until the first long press, which creates it before any toggle can run; later long
     * presses clear and reuse it.
     */
    private ArrayList<InvitationItem> selectedItems;
    /**
     * Number of selected items, kept in step with selectedItems; zero means browse mode, where a
     * tap opens an item instead of toggling it.
     */
    private int selectedCount = 0;
    /**
     * 0 selects a grid whose column count comes from computeColumns; any other value selects a
     * single column.
     */
    private int spanCount;


    /**
     * Events reported to the host: empty state, scroll state, available actions, item taps and
     * dismissed selections all flow out through these methods.
     */
    public interface Callback {

        void onItemClicked(View view, int position, InvitationItem item);

        void onSelectionCleared();

        /**
         * true when the adapter's visible list has no items, false otherwise.
         */
        void onEmptyChanged(boolean toggle);

        /**
         * true when scrolling comes to rest, false on any vertical scroll movement.
         */
        void onScrollIdle(boolean mode);

        /**
         * true once adapter position 0 is no longer the first visible item.
         */
        void onScrolledFromTop(boolean mode);

        /**
         * Only updateDeleteEnabled calls this here, and it passes false for every flag except
         * delete.
         */
        void onActionsChanged(boolean share, boolean revise, boolean move, boolean copy, boolean addToList, boolean delete);

        /**
         * key is the type string given to dismissSelection; items is a separate list, so it stays
         * filled after the selection is cleared.
         */
        void onItemsDismissed(String key, ArrayList<InvitationItem> items);
    }


    public String getSearchText() {
        return searchText;
    }


    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }


    /**
     * mode goes to the adapter as its read-only flag; highlight also runs a full refresh, so every
     * visible row rebinds, not just the one that changed.
     */
    private void applySelectionMode(boolean mode, boolean highlight) {
        try {
            if (adapter != null) adapter.setReadOnly(mode);
            if (highlight) refresh(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void clearSelection() {
        try {


            // Walks backwards so that removing index i never shifts an element still to be
            // visited; selectedCount drops by one per removed item and so reaches zero when it
            // matched the list size.
            if (selectedItems != null && selectedItems.size() > 0) {
                for (int i = selectedItems.size() - 1; i >= 0; i--) {
                    selectedItems.get(i).setHighlighted(false);
                    selectedItems.remove(i);
                    selectedCount--;
                }
            }

            if (callback != null) callback.onSelectionCleared();

            // Leaves selection mode and rebinds all rows so the cleared highlights are drawn.
            applySelectionMode(false, true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void dismissSelection(String type) {
        try {

            // A new list, so the callback still holds its items after selectedItems.clear() below.
            ArrayList<InvitationItem> dismissed = new ArrayList<InvitationItem>();

            if (selectedItems != null) {
                for (int i = 0; i < selectedItems.size(); i++) {
                    dismissed.add(selectedItems.get(i));

                    selectedItems.get(i).setHighlighted(false);
                    selectedCount--;
                }

                // The callback runs before the clear; with a null selectedItems nothing is
                // reported at all.
                if (callback != null) callback.onItemsDismissed(type, dismissed);

                selectedItems.clear();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void filter2(String text) {
        try {
            // Filtering goes through the adapter's Filter with surrounding whitespace trimmed; a
            // null text fails inside the try and is only logged.
            if (adapter != null) adapter.getFilter().filter(text.trim());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void refreshItem(int position) {
        try {
            if (adapter != null) adapter.notifyItemChanged(position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void removeItemAt(int position) {
        try {
            // Only notifies the adapter, so the item must already be gone from the adapter's
            // visible list, which the empty check below also reads.
            if (adapter != null) adapter.notifyItemRemoved(position);

            if (getVisibleItems().size() > 0) {

                if (callback != null) callback.onEmptyChanged(false);
            } else {

                if (callback != null) callback.onEmptyChanged(true);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    // Delete is offered only when no selected item is queued or pending,
    // every selected item is live or active, and the category allows deleting.
    private void updateDeleteEnabled(String category) {

        try {

            if (selectedItems != null && category != null) {


                int queueTypes = 0;
                int moveTypes = 0;
                int deleteTypes = 0;
                boolean draftTypes = false;

                for (int i = 0; i < selectedItems.size(); i++) {

                    InvitationItem item = selectedItems.get(i);

                    if (item != null) {

                        // Each flag latches to 1 on the first matching item. Example: selecting a
                        // Live item and then a queue item sets queueTypes and deleteTypes to 1 on
                        // the second item, so delete is withheld even in a category containing
                        // delete. The status is read from getImageUrl, which InvitationLoader
                        // fills from the datastatus field, and is compared case-insensitively.
                        if (item.getImageUrl().toLowerCase().contentEquals("queue") && queueTypes == 0) {
                            queueTypes = 1;
                        }

                        // Pending is judged from the placeholder code, not from the status string.
                        if (item.getPlaceholder() == MessageStatus.pending.getCode() && moveTypes == 0) {
                            moveTypes = 1;
                        }

                        if (!item.getImageUrl().toLowerCase().contentEquals("live") && !item.getImageUrl().toLowerCase().contentEquals("active") && deleteTypes == 0) {
                            deleteTypes = 1;
                        }
                    }

                }

                // contains is case-sensitive, so only a category containing lowercase delete
                // qualifies; with no selected items all flags stay 0 and the category alone
                // decides.
                if (queueTypes == 0 && moveTypes == 0 && deleteTypes == 0 && category.contains("delete")) {
                    draftTypes = true;
                }

                if(callback != null) callback.onActionsChanged(false, false,false,false,false, draftTypes);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Grid mode is spanCount 0.
     */
    public void showGrid() {
        applyColumnCount(0);
    }

    /**
     * List mode is spanCount 1.
     */
    public void showList() {
        applyColumnCount(1);
    }


    /**
     * Stores the mode, builds a GridLayoutManager with the matching column count and attaches it,
     * then passes the mode to the adapter and rebinds without scrolling. Example: showGrid on a
     * normal-size screen in landscape yields a three-column manager.
     */
    private void applyColumnCount(int count) {
        try {
            spanCount = count;

            if (spanCount == 0) {
                layoutManager = new GridLayoutManager(context, computeColumns());
            } else {
                layoutManager = new GridLayoutManager(context, 1);
            }

            if (recyclerView != null) recyclerView.setLayoutManager(layoutManager);

            if (adapter != null) {
                adapter.setDisplayMode(spanCount);
                refresh(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Grid columns by screen size class and orientation: small or normal give 2 in portrait and 3
     * in landscape, large and xlarge give 3 and 4, and anything else gives 1. The branches are
     * tested in that order and the first match wins; an exception keeps the starting value of 1.
     */
    private int computeColumns() {
        int count = 1;
        try {

            ScreenSize sizeUtil = new ScreenSize();

            boolean verticalMode = isPortrait();

            if (sizeUtil.isSmallScreen(context) || sizeUtil.isNormalScreen(context)) {
                if (verticalMode) {
                    count = 2;
                } else {
                    count = 3;
                }
            } else if (sizeUtil.isLargeScreen(context)) {

                if (verticalMode) {
                    count = 3;
                } else {
                    count = 4;
                }

            } else if (sizeUtil.isXLargeScreen(context)) {

                if (verticalMode) {
                    count = 3;
                } else {
                    count = 4;
                }
            } else {
                count = 1;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }


    /**
     * Any orientation other than ORIENTATION_PORTRAIT, including an undefined one, counts as
     * landscape; if reading the configuration throws, portrait is assumed.
     */
    private boolean isPortrait() {
        boolean toggle = true;
        try {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                toggle = true;
            } else {
                toggle = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toggle;
    }


    /**
     * Rebinds every row, optionally jumps back to the first item, then reports whether the
     * filtered list is empty; only replaceItems passes true for reset here.
     */
    public void refresh(boolean reset) {
        try {

            if (adapter != null) adapter.notifyDataSetChanged();

            if (reset && layoutManager != null) layoutManager.scrollToPositionWithOffset(0, 0);


            if (getVisibleItems().size() > 0) {

                if (callback != null) callback.onEmptyChanged(false);
            } else {
                if (callback != null) callback.onEmptyChanged(true);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Swaps contents in place, so anything holding the list object given to the constructor sees
     * the new data, then scrolls back to the top.
     */
    public void replaceItems(ArrayList<InvitationItem> newItems) {
        items.clear();
        items.addAll(newItems);

        refresh(true);
    }


    /**
     * The adapter's current filtered view, not the full list; click and toggle positions index
     * into it, and it needs the adapter that createView builds.
     */
    public ArrayList<InvitationItem> getVisibleItems() {
        return adapter.getFilteredItems();

    }


    public ArrayList<InvitationItem> getAllItems() {
        return items;
    }


    public int getSpanCount() {
        return spanCount;
    }


    /**
     * Builds the hierarchy on each call and returns its root; with a null context nothing is built
     * and the previous rootView, null on a first call, is returned.
     */
    public View createView() {
        try {

            if (context != null) {

                final LayoutInflater inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rootView = inflater.inflate(LayoutIds2.invitationsviewlayout, null);

                recyclerView =
                        rootView.findViewById(ViewIds.invitationslistrecyclerviewzz);

                adapter = new InvitationAdapter(
                        context,
                        items,

                        new InvitationAdapter.EmptyListener() {

                            @Override
                            public void onEmptyStateChanged(boolean toggle) {

                                if (callback != null) callback.onEmptyChanged(toggle);
                            }
                        });

                // The mode reaches the adapter before the layout manager and adapter are attached,
                // so the first bind already uses it.
                adapter.setDisplayMode(spanCount);


                if (spanCount == 0) {
                    layoutManager = new GridLayoutManager(context, computeColumns());
                } else {
                    layoutManager = new GridLayoutManager(context, 1);
                }

                recyclerView.setLayoutManager(layoutManager);

                RecyclerView.ItemAnimator itemAnimator =
                        recyclerView.getItemAnimator();

                // With change animations off, notifyItemChanged from toggleSelection rebinds the
                // row in place instead of cross-fading it.
                if (itemAnimator instanceof SimpleItemAnimator) {

                    ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
                }
                recyclerView.setAdapter(adapter);


                recyclerView.addOnScrollListener(scrollListener);


                recyclerView.addOnItemTouchListener(
                        new RecyclerItemTouchListener(
                                context,
                                recyclerView,
                                new RecyclerItemTouchListener.ItemClickListener() {

                                    @Override
                                    public void onItemClick(View view, int position) {

                                        try {

                                            // Browse mode: the tap opens the item at that position
                                            // of the filtered list.
                                            if (selectedCount == 0) {

                                                callback.onItemClicked(
                                                        view,
                                                        position,
                                                        getVisibleItems().get(position));

                                            } else {

                                                // In selection mode a tap toggles the row; if that
                                                // removed the last selected item the host is told
                                                // the selection ended, otherwise the delete action
                                                // is evaluated again.
                                                toggleSelection(position);

                                                if (selectedCount == 0) {

                                                    if (callback != null)
                                                        callback.onSelectionCleared();
                                                } else {

                                                    updateDeleteEnabled(
                                                            getSearchText()
                                                    );
                                                }
                                            }

                                        } catch (Exception ex) {

                                            ex.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onItemLongClick(
                                            View view,
                                            int position
                                    ) {

                                        try {

                                            // A long press only starts a selection; it is ignored
                                            // while a selection is active or when no search text
                                            // is set.
                                            if (getSearchText() == null
                                                    || selectedCount != 0) {

                                                return;
                                            }

                                            if (selectedItems != null) {

                                                selectedItems.clear();

                                            } else {

                                                selectedItems =
                                                        new ArrayList<InvitationItem>();
                                            }

                                            // selectedCount is 0 here, so this toggle makes it 1
                                            // and puts the adapter in read-only mode with a full
                                            // refresh.
                                            toggleSelection(position);

                                            updateDeleteEnabled(
                                                    getSearchText()
                                            );

                                        } catch (Exception ex) {

                                            ex.printStackTrace();
                                        }
                                    }
                                })
                );

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                        // 0 is RecyclerView.SCROLL_STATE_IDLE.
                        if (newState == 0) {

                            if (callback != null) callback.onScrollIdle(true);
                        }
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Any vertical movement reports scrolling; purely horizontal movement does
                        // not.
                        if (dy != 0) {
                            if (callback != null) callback.onScrollIdle(false);
                        }

                        if (layoutManager != null) {
                            if (callback != null) {
                                // A first visible position above 0 means item 0 has scrolled fully
                                // off screen; an empty list yields a negative position and reports
                                // false.
                                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                                    callback.onScrolledFromTop(true);
                                } else {
                                    callback.onScrolledFromTop(false);
                                }
                            }
                        }
                    }
                });

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rootView;
    }


    /**
     * Toggles the highlight of the item at a filtered-list position and keeps selectedItems and
     * selectedCount in step. Positions at or past the end are ignored. selectedItems must already
     * exist, which the long-press handler ensures before the first toggle.
     */
    private void toggleSelection(int position) {

        try {

            if (getVisibleItems() == null
                    || position >= getVisibleItems().size()) {
                return;
            }

            if (getVisibleItems().get(position).isHighlighted()) {

                getVisibleItems().get(position).setHighlighted(false);
                selectedItems.remove(getVisibleItems().get(position));
                selectedCount--;

                // Deselecting the last item leaves read-only mode and rebinds all rows.
                if (selectedCount == 0) {
                    applySelectionMode(false, true);
                }

            } else {

                getVisibleItems().get(position).setHighlighted(true);
                selectedItems.add(getVisibleItems().get(position));
                selectedCount++;

                // Only the first selection runs the full rebind that switches every row to
                // read-only; later ones repeat the mode and rely on the single-row update below.
                if (selectedCount == 1) {
                    applySelectionMode(true, true);
                } else {
                    applySelectionMode(true, false);
                }
            }

            if (adapter != null) {
                // Rebinds just this row, passing the item as the change payload.
                adapter.notifyItemChanged(position, getVisibleItems().get(position));
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }


    /**
     * Reapplies the current mode so grid columns are recomputed for the new orientation or screen
     * configuration.
     */
    public void onConfigurationChanged(Configuration newConfiguration) {

        try {

            applyColumnCount(spanCount);

        } catch (Resources.NotFoundException ex) {

            ex.printStackTrace();
        }
    }
}
