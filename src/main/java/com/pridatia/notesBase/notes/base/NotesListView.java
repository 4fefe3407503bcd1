/*
 * Shows a list of notes in a single-column RecyclerView grid and reports clicks, scrolling, paging
 * and count changes to a NotesListListener. createView builds the adapter over the notes list
 * given to the constructor, so the caller changes that list and then calls addItemAt,
 * removeItemAt, notifyItemChanged or clearItems to refresh the rows. Paging assumes pages of 100
 * items: the scroll listener asks for the next page when the end is reached and the loaded pages
 * are full, and setCurrentPage lets the caller move the counter. The item count is kept in the
 * shared static AppUtils.dialogState.
 */
package com.pridatia.notesBase.notes.base;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.notes.core.LayoutIds;
import app.notes.core.ViewIds;
import app.data.model.Note;
import app.cases.model.RecordTouchListener;
import app.util2.AppUtils;
import app.util2.ScreenSizeHelper;

import java.util.ArrayList;

public class NotesListView {

    private View rootView;
    /**
     * Null until createView runs, and the item methods below do nothing while it is null.
     */
    public NotesAdapter adapter;
    private  RecyclerView recyclerView;
    private  GridLayoutManager layoutManager;
    private  Context context;
    private  NotesListListener listener;
    private  ArrayList<Note> notes;
    private  int spanCount = 0;
    /**
     * Last page requested, starting at 1; with pages of 100 items, page n counts as full once
     * itemCount reaches n * 100.
     */
    private  int currentPage = 1;

    /**
     * Constructor
     */
    public NotesListView(Context context, NotesListListener listener, ArrayList<Note> notes) {

        this.context = context;
        this.notes = notes;
        this.listener = listener;
    }

    /**
     * Interface to Communicate Events to User
     */
    public interface NotesListListener {
        void onItemClick(View view, int position, Note note);

        void onScrollingChanged(boolean stopped);

        void onPageRequested(int page);

        void onCountChanged(int count);

    }

    /**
     * Function to Retrieve the Span Count
     * - A single column is used for every screen size
     */
    private int getSpanCount() {

        // Every branch, and the exception path, returns 1, so the grid always has a single column.
        try {

            ScreenSizeHelper helper = new ScreenSizeHelper();
            this.isPortrait();

            if (helper.isSmallScreen(this.context)) {

                return 1;

            } else if (helper.isNormalScreen(this.context)) {

                return 1;

            } else if (helper.isLargeScreen(this.context)) {

                return 1;

            } else if (helper.isXLargeScreen(this.context)) {

                return 1;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 1;

    }

    /**
     * Function to Determine the Orientation of Screen
     * - If orientation is Portrait, return true else return false
     */
    private boolean isPortrait() {

        boolean result = true;

        try {

            // Falls back to true when the configuration cannot be read.
            result = this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Scroll Listener for Recycler View
     * - To Monitor Scrolling Changes
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {

            // State 0 is RecyclerView.SCROLL_STATE_IDLE, so the listener gets true when scrolling
            // stops, and gets false on each vertical movement below.
            if (scrollState == 0 && NotesListView.this.listener != null)
                NotesListView.this.listener.onScrollingChanged(true);

            super.onScrollStateChanged(recyclerView, scrollState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            super.onScrolled(recyclerView, dx, dy);

            if ((dy > 0 || dy < 0) && NotesListView.this.listener != null) {

                NotesListView.this.listener.onScrollingChanged(false);

            }

            // Only downward scrolls can request a page.
            if (dy > 0) {
                try {
                    // firstVisibleItem holds the number of visible children and lastItem the first
                    // visible position, so their sum reaching itemCount means the last item is on
                    // screen. For example, with currentPage 1, 100 items and 8 children visible
                    // from position 92, the sum is 100 and 100 >= 100, so page 2 is requested.
                    // With only 60 loaded items, 60 < 100 and no request is made.
                    int firstVisibleItem = NotesListView.this.layoutManager.getChildCount();
                    int itemCount = NotesListView.this.layoutManager.getItemCount();
                    int lastItem = NotesListView.this.layoutManager.findFirstVisibleItemPosition();

                    // Request the next page once the end of a full page is reached
                    if ((firstVisibleItem + lastItem) >= itemCount) {

                        // lastItem is -1 when nothing is shown. currentPage is raised before the
                        // request, so the same threshold does not fire again while the next page
                        // loads.
                        if (lastItem >= 0 && itemCount >= (NotesListView.this.currentPage * 100)) {
                            NotesListView.this.currentPage += 1;
                            NotesListView.this.requestPage(NotesListView.this.currentPage);

                        }

                    }
                } catch (Exception ex) {

                    ex.printStackTrace();

                }
            }
        }

    };

    /**
     * Function to Request for Page using Listener
     * - To communicate Page Number to Client
     */
    private void requestPage(int page) {

        try {

            if (this.listener != null) {
                this.listener.onPageRequested(page);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Function to Create View for Notes List
     * - To generate the layout for Notes List
     */
    public View createView() {

        // Inflates the grid layout and attaches a one-column GridLayoutManager, the adapter, the
        // paging scroll listener and the item click handler; a failure is printed and rootView is
        // returned as it stands.
        try {

            rootView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.notes_grid, null);

            this.recyclerView = (RecyclerView) rootView.findViewById(ViewIds.recycler_view);

            this.adapter = new NotesAdapter(this.context, this.notes);

            this.layoutManager = new GridLayoutManager(this.context, getSpanCount());

            this.recyclerView.setLayoutManager(this.layoutManager);
            this.recyclerView.setItemAnimator(new DefaultItemAnimator());
            this.recyclerView.setAdapter(this.adapter);
            this.recyclerView.addOnScrollListener(scrollListener);

            this.recyclerView.addOnItemTouchListener(new RecordTouchListener(this.context, this.recyclerView, new RecordTouchListener.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // position indexes the same notes list the adapter shows, so the clicked note
                    // is passed along with its view.
                    NotesListView.this.listener.onItemClick(view, position, notes.get(position));

                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));

        } catch (Exception e) {

            e.printStackTrace();

        }

        return rootView;

    }
    public void addItemAt(int position) {

        try {

            if (this.adapter != null) {

                this.adapter.notifyItemInserted(position);

                // Adds one to the shared count before reporting it, so the listener sees the new
                // total.
                AppUtils.dialogState = AppUtils.dialogState + 1;
                if (this.listener != null)
                    this.listener.onCountChanged(AppUtils.dialogState);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void notifyItemChanged(int position) {

        try {

            if (this.adapter != null) {

                this.adapter.notifyItemChanged(position);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    public void removeItemAt(int position) {

        try {

            if (this.adapter != null) {

                this.adapter.notifyItemRemoved(position);

                // Takes one from the shared count before reporting it.
                AppUtils.dialogState = AppUtils.dialogState - 1;
                if (this.listener != null)
                    this.listener.onCountChanged(AppUtils.dialogState);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void clearItems() {

        try {

            if (this.adapter != null) {

                // Redraws every row and reports dialogState without changing it.
                this.adapter.notifyDataSetChanged();

                if (this.listener != null)
                    this.listener.onCountChanged(AppUtils.dialogState);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setCurrentPage(int page) {
        // Setting 1 means page 2 is requested again once 100 items are loaded and the end is
        // reached.
        this.currentPage = page;
    }
}
