/*
 * Wraps a RecyclerView of TaskRecord items in a one-column grid and passes scrolling, clicks,
 * count changes and page requests to a Listener. createView must run once before the notify
 * methods, which do nothing while the adapter is null. Clicks and counts read the same items list
 * given to the constructor, so the caller changes that list before calling the matching notify
 * method. Paging asks for the next page when the end is reached while scrolling down and at least
 * page × 100 items are loaded.
 */
package com.dorredex.tasksBase.tasks.base;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ids4.LayoutIds;
import app.ids4.ViewIds;
import app.constants.AppUtils;
import app.constants.ScreenSizeChecker;
import app.cases.model.RecordTouchListener;
import tasks.model.TaskRecord;

import java.util.ArrayList;

public class TaskListView {
    /**
     * Null until createView runs.
     */
    public TaskListAdapter adapter;
    private Context context;
    private Listener listener;
    private ArrayList<TaskRecord> items;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private View rootView;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * page is the last page requested, starting at 1, and sets the item count needed before the
     * next request.
     */
    private int spanCount = 0, page = 1;

    public TaskListView(Context context, Listener listener, ArrayList<TaskRecord> items) {
        // SCROLL_STATE_IDLE reports idle. Any vertical movement reports not idle.
        this.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && listener != null) {listener.onScrollingChanged(true);}
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0 || dy < 0) {
                    if (listener != null)
                    {listener.onScrollingChanged(false);}
                }
                // Requests the next page when the last item is visible and the list holds at least
                // page × 100 items. With page 1, 100 items, first visible 92 and 8 visible: 8 + 92
                // ≥ 100 and 100 ≥ 100, so page becomes 2 and onLoadPage(2) fires. If the list then
                // only reaches 150, 150 < 200 and no further request is made until setPage lowers
                // the counter.
                if (dy > 0) {//check for scroll down
                    try {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // The first visible position is -1 when no item is on screen, so that
                            // case never triggers a load.
                            if ((pastVisiblesItems >= 0) && (totalItemCount >= (page * 100))) {
                                page++;
                                notifyLoadMore(page);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    private int computeSpanCount() {
        int columns = 1;
        try {
            ScreenSizeChecker sizeChecker = new ScreenSizeChecker();
            this.isPortrait();
            // every screen size currently uses a single column
            if (sizeChecker.isNormal(this.context)) {
            } else if (sizeChecker.isSmall(this.context)) {
            } else if (sizeChecker.isLarge(this.context)) {
            } else if (sizeChecker.isXLarge(this.context)) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return columns;
    }

    private boolean isPortrait() {
        boolean portrait = true;
        try {
            // On failure portrait stays true.
            portrait = (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return portrait;
    }

    /**
     * A failure inside the listener is printed and not passed to the scroll callback.
     */
    private void notifyLoadMore(int newPage) {
        try {
            if (this.listener != null) {
                this.listener.onLoadPage(newPage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates with no parent, so the caller must add the returned view to a container; returns
     * null if inflation fails. Click positions index straight into items, so the adapter must show
     * the list in the same order.
     */
    public View createView() {
        try {
            this.rootView = ((LayoutInflater)
                    this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(LayoutIds.taskList, null);
            this.recyclerView = (RecyclerView)
                    this.rootView.findViewById(ViewIds.recyclerView);
            this.adapter = new TaskListAdapter(context, items);
            this.layoutManager = new GridLayoutManager(context, this.computeSpanCount());
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.setItemAnimator(new DefaultItemAnimator());
            this.recyclerView.setAdapter(adapter);
            this.recyclerView.addOnScrollListener(this.scrollListener);
            this.recyclerView.addOnItemTouchListener(new RecordTouchListener(this.context,
                    this.recyclerView, new RecordTouchListener.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int itemIndex) {listener.onItemClick(itemView, itemIndex, items.get(itemIndex));}

                @Override
                public void onItemLongClick(View itemView, int itemIndex) {listener.onItemLongClick(itemView, itemIndex, items.get(itemIndex));}
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Insert and remove each move the process-wide static AppUtils.lastErrorCode by one. Insert,
     * remove and notifyDataSetChanged report the size of items as the count.
     */
    public void notifyItemInserted(int position) {
        try {
            if (this.adapter != null) {
                this.adapter.notifyItemInserted(position);
                AppUtils.lastErrorCode++;
                if (this.listener != null) {
                    listener.onCountChanged(items.size());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No count is reported because a change leaves the size the same.
     */
    public void notifyItemChanged(int position) {
        try {
            if (this.adapter != null) {
                this.adapter.notifyItemChanged(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyItemRemoved(int position) {
        try {
            if (this.adapter != null) {
                this.adapter.notifyItemRemoved(position);
                AppUtils.lastErrorCode--;
                if (this.listener != null) {
                    listener.onCountChanged(items.size());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyDataSetChanged() {
        try {
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
                if (this.listener != null) {
                    listener.onCountChanged(items.size());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the caller reset the paging counter, for example to 1 after reloading the list from the
     * start.
     */
    public void setPage(int newPage) {this.page = newPage;}

    /**
     * onScrollingChanged receives true when scrolling stops and false on any vertical movement;
     * onLoadPage receives the new page number.
     */
    public interface Listener {
        void onScrollingChanged(boolean isIdle);
        void onCountChanged(int count);
        void onItemClick(View itemView, int itemIndex, TaskRecord entity);
        void onItemLongClick(View itemView, int itemIndex, TaskRecord entity);
        void onLoadPage(int page);
    }
}
