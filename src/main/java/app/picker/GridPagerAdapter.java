/*
 * Splits a list of picker items into ViewPager pages, each a GridView backed by its own
 * MediaGridAdapter over one slice of the list. getCount runs computePageCount, which sets the
 * column count and, in single-selection mode, the page size that instantiateItem later uses to cut
 * its slice. The item total is fixed at construction.
 */
package app.picker;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.ids5.IdRes;
import app.ids5.LayoutRes;

/**
 * Pages a fixed item list into grid pages. Each page takes the items that belong to its
 * position.
 */
public class GridPagerAdapter extends PagerAdapter {


    /**
     * This is the list instance passed in, and pages copy their slices from it. The page math uses
     * totalCount, so it does not follow later changes to this list's size.
     */
    public   ArrayList<PickerItem> items;


    private final ViewPager pager;
    private final Activity activity;
    private final GridConfig pickerStyle;
    private final ItemSize gridStyle;
    private final PickerOptions settings;
    private final Context context;
    private final MediaGridAdapter.ItemListener callback;

     boolean multiSelect, searchMode = false;

    private final int totalCount;
    boolean headerMode;
    private final ItemPadding itemPadding;


    public GridPagerAdapter(Context context, Activity activity, MediaGridAdapter.ItemListener callback, ViewPager pager, ArrayList<PickerItem> items, GridConfig pickerStyle, ItemSize gridStyle, ItemPadding itemPadding, PickerOptions settings, boolean multiSelect, boolean searchMode) {

        this.activity = activity;
        this.context = context;
        this.callback = callback;
        this.pager = pager;
        this.pickerStyle = pickerStyle;
        this.gridStyle = gridStyle;
        this.settings = settings;
        this.itemPadding = itemPadding;
        // This is the starting page size. computePageCount replaces it only when maxSelection is
        // 1; otherwise this value stays the page size.
        itemsPerPage = pickerStyle.inset;

        this.items = items;
        this.multiSelect = multiSelect;
        totalCount = items.size();

        this.searchMode = searchMode;
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }




    @Override
    public int getCount() {

            int count = computePageCount(gridStyle.width);
            try {
                // Keeping every page offscreen means each page is instantiated once. Failures
                // here are only logged.
                pager.setOffscreenPageLimit(count);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;

    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and rebuild all pages on each data
        // change, so a new column count or page size reaches them.
        return POSITION_NONE;
    }

    /** One page's size, set by computePageCount. */
    private int loadedCount = 0;

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // With no parent, the page is inflated without the container's layout params and is
        // attached explicitly below.
        ViewGroup parent = null;
        View view = inflater.inflate(LayoutRes.gridPage, parent);

        GridView gridView = (GridView) view.findViewById(IdRes.gridView);

        gridView.setColumnWidth(gridStyle.width);
        gridView.setVerticalSpacing(gridStyle.height);
        gridView.setHorizontalSpacing(gridStyle.padding);

        gridView.setNumColumns(columnCount);

        int resId = gridStyle.placeholderId;
        // Only positive ids are treated as a color resource; 0 or less leaves the grid background
        // as inflated.
        if (resId > 0) {
            gridView.setBackgroundColor(resolveColor(context, resId));
        }
        int layoutId = LayoutRes.gridItem;
        if (settings.compactLayout) layoutId = LayoutRes.gridItemCompact;

        // The slice runs from position*itemsPerPage up to the item total. With 20 per page and 45
        // items, page 2 gets indexes 40 to 44. The ArrayList copy gives the page its own list,
        // though the items in it are shared.
        ArrayList<PickerItem> pageItems = new ArrayList<>(items.subList(position * itemsPerPage, Math.min(totalCount, (position + 1) * itemsPerPage)));
        MediaGridAdapter mediaGridAdapter = new MediaGridAdapter(context, pageItems, callback, itemPadding, settings,multiSelect,searchMode, layoutId);
        gridView.setAdapter(mediaGridAdapter);

        // The same view is returned as the page key, which isViewFromObject compares by identity
        // and destroyItem removes.
        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public final int resolveColor(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return ContextCompat.getColor(context, resId);
        } else {
            return context.getResources().getColor(resId);
        }
    }

    /**
     * The float result is cast, so fractional pixels are dropped rather than rounded.
     */
    private int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private int columnCount;
    private int itemsPerPage;

    // Computes the column count and page size, and returns the number of pages.
    public int computePageCount(int gridWidth) {
        int pageCount = 0;
        try {

            // Single selection derives the grid from the picker size in dp. A 300 dp wide picker
            // with cells of itemWidth 50 plus gridStyle.height 10 gives 5 columns. A 200 dp height
            // with itemHeight 40 plus gridStyle.padding 10 gives 4 rows, so there are 20 items per
            // page.
            if (settings.maxSelection == 1) {
                int pickerWidth = dpToPx(context, pickerStyle.width),
                        gridDim = dpToPx(context, itemPadding.itemWidth + gridStyle.height);

                columnCount = pickerWidth / gridDim;

                int pickerHeight = dpToPx(context, pickerStyle.height), itemDim = dpToPx(context, itemPadding.itemHeight + gridStyle.padding);

                int rowCount = pickerHeight / itemDim;
                itemsPerPage = columnCount * rowCount;

            } else {
                // Multi-selection divides the raw picker width by the given grid width with no dp
                // conversion, and keeps the page size set in the constructor.
                columnCount = pickerStyle.width / gridWidth;

            }

            // A zero divisor throws ArithmeticException, which is logged and leaves 0 pages.
            loadedCount = itemsPerPage;

            // This is ceiling division: 45 items at 20 per page give 2 full pages plus one for the
            // remaining 5, so 3 pages. An empty list gives 0 pages.
            if (totalCount > 0) {
                pageCount = totalCount / loadedCount;
                if (totalCount % loadedCount > 0) pageCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pageCount;
    }



}
