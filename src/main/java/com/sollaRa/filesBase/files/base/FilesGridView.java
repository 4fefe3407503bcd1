/*
 * Builds a RecyclerView screen that shows DocumentItem entries in a grid whose column count
 * follows screen size and orientation, and passes taps, scroll state, page requests and item
 * counts to a FilesGridListener. createView must run first, because it creates the adapter and
 * layout manager that the scroll listener and the insert, change and remove methods use; before
 * that, those methods do nothing. The scroll listener advances the page field and setPage resets
 * it. Item counts come from the shared static FileUtils.mediaCount.
 */
package com.sollaRa.filesBase.files.base;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.item.DocumentItem;
import app.gesture.GestureTouchListener;
import app.res3.LayoutRes;
import app.res3.ViewIds;
import app.util.FileUtils;
import app.util.ScreenSize;

import java.util.ArrayList;

public class FilesGridView {

    private Context context;
    private View rootView;

    private FilesGridListener listener;
    private ArrayList<DocumentItem> files;
    /**
     * Created by createView and null until then, which is what turns the notify methods below into
     * no-ops.
     */
    public FilesAdapter listView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Number of the last page requested; the scroll listener asks for another page only once the
     * list holds at least page*100 items.
     */
    private int page=1;

    public FilesGridView(Context context, FilesGridListener listener, ArrayList<DocumentItem> files){
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    /**
     * Small and normal screens get 1 column, while large and extra-large screens get 2 in portrait
     * and 3 in landscape; any other size class, or an exception, keeps the default of 1.
     */
    private int calculateColumns(){
        int columns = 1;
        try {
            ScreenSize screenSize = new ScreenSize();
            boolean isPortrait = isPortrait();
            if(screenSize.isSmallScreen(context) || screenSize.isNormalScreen(context)){
                columns = 1;
            }
            else if(screenSize.isLargeScreen(context) || screenSize.isXLargeScreen(context)){
                if(isPortrait){
                    columns = 2;
                }
                else {
                    columns = 3;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return  columns;
    }

    /**
     * Only ORIENTATION_PORTRAIT counts as portrait, so landscape and undefined orientations return
     * false; an exception keeps the default of true.
     */
    private boolean isPortrait(){
        boolean isPortrait = true;
        try {
            int screenOrientation = context.getResources().getConfiguration().orientation;
            if(screenOrientation != Configuration.ORIENTATION_PORTRAIT){
                isPortrait = false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return  isPortrait;
    }

    /**
     * Forwards the requested page number to the listener and does nothing when no listener was
     * given.
     */
    private void loadMore(int page){
        try {
            if(listener != null){
                listener.onPageLoad(page);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inflates the list layout, attaches the adapter, grid layout manager, animator and scroll
     * listener to the RecyclerView, and returns the root view, which stays null if inflation
     * failed.
     */
    public View createView(final String rootPath){
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(LayoutRes.filesList, null);
            recyclerView = (RecyclerView) rootView.findViewById(ViewIds.recyclerView);
            // Row taps and button taps are mapped back to the DocumentItem at that position in the
            // same list passed to the constructor.
            listView = new FilesAdapter(context, files, new FilesAdapter.ItemListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        listener.onItemClick(view, position, files.get(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onButtonClick(View v, int position) {
                    listener.onItemLongClick(v, position, files.get(position));
                }

            }, rootPath);
            // The column count is computed once here and is not recomputed later by this class.
            layoutManager = new GridLayoutManager(context, calculateColumns());
            recyclerView.setLayoutManager(layoutManager);
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);
            recyclerView.setAdapter(listView);
            recyclerView.addOnScrollListener(scrollListener);

            recyclerView.addOnItemTouchListener(new GestureTouchListener(context, recyclerView, new GestureTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }

    public interface FilesGridListener {
        void onItemClick(View v, int position, DocumentItem mediaFile);
        void onItemLongClick(View v, int position, DocumentItem mediaFile);
        void onPageLoad(int page);
        void onScrollStateChanged(boolean scrollStop);
        void onCountChanged(int count);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Idle reports scrollStop=true and any vertical movement in onScrolled reports false,
            // so the listener can tell when scrolling has settled.
            if(newState == RecyclerView.SCROLL_STATE_IDLE){
                if(listener != null){
                    listener.onScrollStateChanged(true);
                }
            }
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if(dy>0||dy<0){
                if(listener != null){
                    listener.onScrollStateChanged(false);
                }
            }
            // Only downward scrolling (positive dy) can trigger paging.
            if(dy > 0) {
                try {
                    // lastVisibleItem actually holds the number of attached child views and
                    // visibleItemCount holds the first visible adapter position; when their sum
                    // reaches the item count, the bottom of the list is on screen.
                    int lastVisibleItem = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int visibleItemCount = layoutManager.findFirstVisibleItemPosition();
                    // Request the next page once the end of a full page has been reached
                    if ((visibleItemCount+lastVisibleItem) >= totalItemCount && visibleItemCount>=0 &&totalItemCount >= page*100) {
                        // Example: with page=1, 100 items, first visible position 92 and 8
                        // children, 92+8>=100 and 100>=1*100, so page becomes 2 and page 2 is
                        // requested; the next request then needs at least 200 items. With fewer
                        // than 100 items, no request is ever made.
                        page++;
                        loadMore(page);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Only notifies the adapter, so the new item must already be in the list it displays. The
     * shared FileUtils.mediaCount is raised by one and reported, but only after createView has
     * built the adapter.
     */
    public void insertItem(int index) {
        try {
            if(listView != null){
                listView.notifyItemInserted(index);
                FileUtils.mediaCount = FileUtils.mediaCount+1;
                if (listener != null) {
                    listener.onCountChanged(FileUtils.mediaCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void changeItem(int index) {
        try {
            if(listView != null){
                listView.notifyItemChanged(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Mirror of insertItem: it notifies the removal at index, lowers FileUtils.mediaCount by one
     * and reports the new value.
     */
    public void removeItem(int index) {
        try {
            if(listView != null){
                listView.notifyItemRemoved(index);
                FileUtils.mediaCount = FileUtils.mediaCount-1;
                if (listener != null) {
                    listener.onCountChanged(FileUtils.mediaCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports FileUtils.mediaCount as it stands; the count is not recomputed from the list.
     */
    public void notifyDataSetChanged() {
        try {
            if(listView != null){
                listView.notifyDataSetChanged();
                if (listener != null) {
                    listener.onCountChanged(FileUtils.mediaCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets the paging threshold. For example, setPage(1) after a reload from the start makes the
     * next 100-item boundary request page 2 again.
     */
    public void setPage(int page){
        this.page = page;
    }
}
