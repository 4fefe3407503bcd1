/*
 * Shows a list of EventRecord items in a RecyclerView with a GridLayoutManager and reports user
 * activity to a CaseGridListener. The owner passes in the cases list, calls createView to build
 * the view tree, then changes that same list and calls addItem, updateItem, removeItem or
 * refreshItems to tell the adapter. The scroll listener asks the owner to hide the add button
 * while scrolling and show it when scrolling stops. It also requests the next page once the user
 * reaches the end of a full page. Taps and long presses are mapped to the record at that position.
 */
package com.ixteDex.casesBase.cases.base;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res2.LayoutIds;
import app.res2.ViewIds;
import app.cases.config.ScreenSizeChecker;
import app.cases.config.ScreenUtils;
import app.cases.model.EventRecord;
import app.cases.model.RecordTouchListener;

import java.util.ArrayList;

public class CaseGridView {
    public EntryAdapter adapter;
    private Context context;
    private View rootView;
    private ArrayList<EventRecord> cases;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private CaseGridListener listener;
    /**
     * Written by calculateColumnCount, but the layout manager gets that method's return value, not
     * this field.
     */
    private int columnCount = 0;
    /**
     * Highest page requested so far; the paging check reads it as pages of 100 items, and setPage
     * lets the owner set it again.
     */
    private int pageNumber = 1;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Scrolling stopping asks the owner to show the add button; any vertical movement
                // in onScrolled asks it to hide.
                if (listener != null) {
                    listener.onFabToggle(true);
                }
            }
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Movement in either vertical direction hides the button; a purely horizontal scroll
            // (dy 0) leaves it alone.
            if ((dy > 0) || (dy < 0)) {
                if (listener != null) {
                    listener.onFabToggle(false);
                }
            }

            // Check if user has scrolled down
            if (dy > 0) {
                try {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    // Example: pageNumber 1, 100 items, 8 visible, first visible 92 gives 8 + 92
                    // >= 100 and 100 >= 100, so page 2 is requested. The next request needs at
                    // least 200 items, so a short last page never triggers another request.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount && pastVisibleItems >=0 && totalItemCount >= (pageNumber*100)) {
                        // Reached bottom — load more data
                        pageNumber += 1;
                        notifyLoadMore(pageNumber);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    public CaseGridView(Context context, CaseGridListener listener, ArrayList<EventRecord> cases) {
        this.context = context;
        this.cases = cases;
        this.listener = listener;
    }

    /**
     * Every size and orientation branch sets 1 and the method returns 1, so the grid always has
     * one column; failures in ScreenSizeChecker are printed and ignored.
     */
    private int calculateColumnCount() {
        try {
            ScreenSizeChecker screenCheck = new ScreenSizeChecker();
            if (isPortrait()) {
                if (screenCheck.isSmallScreen(context)) {
                    columnCount = 1;
                } else if (screenCheck.isNormalScreen(context)) {
                    columnCount = 1;
                } else if (screenCheck.isLargeScreen(context)) {
                    columnCount = 1;
                } else if (screenCheck.isXLargeScreen(context)) {
                    columnCount = 1;
                }
            } else {
                if (screenCheck.isSmallScreen(context)) {
                    columnCount = 1;
                } else if (screenCheck.isNormalScreen(context)) {
                    columnCount = 1;
                } else if (screenCheck.isLargeScreen(context)) {
                    columnCount = 1;
                } else if (screenCheck.isXLargeScreen(context)) {
                    columnCount = 1;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 1;
    }

    private boolean isPortrait() {
        try {
            // Falls back to portrait (true) if the configuration can't be read.
            return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }

    private void notifyLoadMore(int page) {
        try {
            if (listener != null) {
                listener.onPageRequested(page);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call builds a new view tree, adapter and layout manager over the same cases list from
     * the constructor. If inflation fails, the exception is only printed, so the result can be
     * null.
     */
    public View createView() {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(LayoutIds.caseGridLayout, null);
            recyclerView = rootView.findViewById(ViewIds.recyclerView);
            adapter = new EntryAdapter(context, cases);
            layoutManager = new GridLayoutManager(context, calculateColumnCount());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(scrollListener);

            recyclerView.addOnItemTouchListener(new RecordTouchListener(context,
                    recyclerView, new RecordTouchListener.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // position comes from RecordTouchListener and indexes straight into cases, so
                    // the list must match what the adapter is showing.
                    listener.onItemSelected(view, position, cases.get(position));
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    listener.onItemMenu(view, position, cases.get(position));
                }
            }));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    /**
     * Only notifies the adapter; the caller must already have inserted into the shared list at
     * key. Before createView the adapter is null, and nothing happens, including the retryCount
     * change.
     */
    public void addItem(int key) {
        try {
            if (adapter != null) {
                adapter.notifyItemInserted(key);
                // Keeps ScreenUtils.retryCount in step with the item count, which
                // CaseListView.refreshList sets to the full list size.
                ScreenUtils.retryCount++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateItem(int key) {
        try {
            if (adapter != null) {
                adapter.notifyItemChanged(key);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void removeItem(int key) {
        try {
            if (adapter != null) {
                adapter.notifyItemRemoved(key);
                // Mirrors addItem: the caller removes from the list first, and the static count
                // drops by one only when an adapter exists.
                ScreenUtils.retryCount--;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void refreshItems() {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setPage(int page) {
        this.pageNumber = page;
    }

    public interface CaseGridListener {
        void onFabToggle(boolean visible);

        void onPageRequested(int page);

        void onItemSelected(View selectedView, int key, final EventRecord entry);

        void onItemMenu(View selectedView, int key, final EventRecord entry);
    }
}
