/*
 * Builds a grid menu view from a list of items and a MenuStyle, then sizes and places a
 * ListPopupWindow to show it. The create methods hand a list to createGridView, which records the
 * row count in pageCount and has a new GridMenuView build the view with this object as its select
 * listener. createPopupWindow reads pageSize and pageCount from a GridMenu to compute the popup
 * size, so a view must be created first or pageCount stays 0. Clicks come back through
 * onItemClick. It sends the "Menu" overflow entry to onOverflowShown with a grid of all items, and
 * every other item to onItemSelected.
 */
package app.gridmenu;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.widget.ListPopupWindow;

import java.util.ArrayList;

/**
 * Lays out GridMenuItem entries in a grid whose column count is pageSize. A "page" is one row, so
 * pageCount is the number of rows.
 */
public class GridMenu implements GridMenuView.OnSelectListener {

    Context context;
    Activity activity;
    ArrayList<GridMenuItem> items;

    MenuStyle style;
    String title;
    /**
     * Columns per row; starts as the style's column count and shrinks to the item count when all
     * items fit in one row.
     */
    public int pageSize = 0;
    /**
     * Rows in the last grid built by createGridView; 0 until then.
     */
    public int pageCount = 0;

    /**
     * Receives selections; while null, clicks are ignored.
     */
    MenuCallback menuCallback;

    public GridMenu(Activity activity, Context context, ArrayList<GridMenuItem> items, MenuStyle style, String title) {
        this.activity = activity;
        this.context = context;
        this.items = items;
        this.style = style;
        this.pageSize = style.getColumnCount();
        this.title = title;
    }

    /**
     * Rounds the item count up to whole rows: 7 items at 3 columns gives 7 / 3 = 2 with remainder
     * 1, so 3 rows. A null or empty list gives 0. A pageSize of 0 makes the division throw; that
     * is caught and also yields 0.
     */
    private int countPages(ArrayList<GridMenuItem> source) {
        int count = 0;
        try {
            if (source != null && source.size() > 0) {
                int d = source.size() % pageSize;
                int c = source.size() / pageSize;
                if (d != 0) {
                    c++;
                }
                count = c;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return count;
    }

    /**
     * Creates the popup at the given size, with the root view set as its prompt at position 0
     * (above the list) and with offsets clamped to the screen.
     */
    private ListPopupWindow configurePopupWindow(Context ctx, Activity activity, View anchorView, View rootView, int width, int height, float x, float y, int mBottomBarHeight) {

        ListPopupWindow menuPopupWindow = new ListPopupWindow(ctx);
        menuPopupWindow.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(ctx, DrawableResources.POPUP_BACKGROUND));

        menuPopupWindow.setWidth(width);
        menuPopupWindow.setHeight(height);
        menuPopupWindow.setAnchorView(anchorView);
        menuPopupWindow.setPromptView(rootView);
        menuPopupWindow.setPromptPosition(0);

        activity.getWindow().setSoftInputMode(16);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The vertical offset is kept between 40 and the screen height minus the popup height, the
        // 40 margin and the bottom bar. E.g. a 1920 px screen, a 600 px popup and a 100 px bar
        // give a limit of 1180, so y = 1500 becomes 1180 and y = 30 becomes 40.
        int maxHeight = metrics.heightPixels - (height + 40 + mBottomBarHeight);
        if (y <= 40) {
            menuPopupWindow.setVerticalOffset(40);
        } else
            menuPopupWindow.setVerticalOffset((!(y >= maxHeight)) ? (int) y : maxHeight);
        // The horizontal offset uses the same clamp with a 20 px margin: on a 1080 px screen a 500
        // px popup limits x to 560.
        int maxWidth = metrics.widthPixels - (width + 20);
        if (x <= 20) {
            menuPopupWindow.setHorizontalOffset(20);
        } else
            menuPopupWindow.setHorizontalOffset((!(x >= maxWidth)) ? (int) x : maxWidth);

        return menuPopupWindow;
    }

    @Override
    public void onItemClick(GridMenuItem item) {

        try {
            if (menuCallback != null) {
                // The overflow entry is recognised by its title "Menu"; clicking it builds a grid
                // of every item and hands that view to the callback.
                if (item != null && item.getTitle().contentEquals("Menu")) { //if callback is over-flow button
                    View v = createView();
                    menuCallback.onOverflowShown(v);
                } else {
                    menuCallback.onItemSelected(item);
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * When all items fit in one row, the column count shrinks to the item count, both here and in
     * the shared style, so the grid is only as wide as its items. E.g. 3 items with pageSize 5
     * give 3 columns. Longer lists are shown whole at the current column count. Returns null for a
     * null or empty list.
     */
    public View updatePageSizeAndCreateView() {
        if (items != null && items.size() > 0 && items.size() <= pageSize) {
            try {
                pageSize = items.size();
                style.setColumnCount(pageSize);
                return  createGridView(items);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (items != null && items.size() > 0) {
            return createGridView(items);
        }
        return null;
    }

    /**
     * Computes the popup size from sb2's pageSize and pageCount. Width is two paddings plus
     * pageSize column widths plus the spacing between columns. E.g. padding 10, 4 columns of 100
     * and spacing 8 give 20 + 400 + 24 = 444 px.
     */
    public ListPopupWindow createPopupWindow(Context context, Activity act, View anchorview, View rootView, GridMenu sb2, float x, float y, int mBottomBarHeight) {

        int totalColWidthAndPadding = style.getPadding() * 2 + (sb2.pageSize * style.getColumnWidth());
        int horizontalSpaces = sb2.pageSize - 1;
        int totalHSpacing = horizontalSpaces * style.getHorizontalSpacing();
        int finalWidth = totalColWidthAndPadding + totalHSpacing;

        int totalContainerHeightAndPadding;
        int containerHeight = style.getContainerHeight();
        // Row height is the container height, or the column width when that is 0, matching the
        // cell sizing in GridItemAdapter. E.g. 2 rows of 100, padding 10 and spacing 8 give 200 +
        // 20 + 8 = 228 px.
        if (containerHeight != 0) {
            totalContainerHeightAndPadding = containerHeight;
        } else
            totalContainerHeightAndPadding = style.getColumnWidth();
        totalContainerHeightAndPadding *= sb2.pageCount;
        totalContainerHeightAndPadding += style.getPadding() * 2;
        int verticalSpaces = sb2.pageCount - 1;
        int totalVSpacing = verticalSpaces * style.getVerticalSpacing();
        int finalHeight = totalContainerHeightAndPadding + totalVSpacing;


        return configurePopupWindow(context, act, anchorview, rootView, finalWidth, finalHeight, x, y, mBottomBarHeight);

    }


    /**
     * Builds a grid of every item with no trimming and no overflow entry. Returns null for a null
     * or empty list, or when building throws.
     */
    public View createView() {
        View view = null;
        try {
            if (items != null && items.size() > 0) {
                view = createGridView(items);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return view;
    }

    /**
     * Lists that fit in one row are handled as in updatePageSizeAndCreateView. A longer list is
     * cut to one row of pageSize cells whose last cell is a "Menu" overflow entry. E.g. 8 items
     * with pageSize 4 show items 0 to 2 plus the overflow cell, and clicking that cell passes a
     * grid of all 8 to onOverflowShown.
     */
    public View createPagedView() {

        if (items != null && items.size() > 0 && items.size() <= pageSize) {
            try {
                pageSize = items.size();
                style.setColumnCount(pageSize);
                return  createGridView(items);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        //else - we make list items fit a max of page size: pagination support
        else if (items != null && items.size() > 0) {

            ArrayList<GridMenuItem> clone = new ArrayList<>();
            for (int i = 0; i < pageSize; i++) {
                GridMenuItem item;
                if (i < pageSize - 1) {
                    item = items.get(i);
                } else {
                    item = new GridMenuItem();
                    item.setTitle("Menu");
                    item.setPosition(i);
                    // The overflow cell uses the dots icon and is marked not selectable.
                    item.setIconRes(IconResources.OVERFLOW_ICON);
                    item.setSelectable(false);
                }
                clone.add(i, item);
            }
            return createGridView(clone);
        }
        return null;
    }

    public void setMenuCallback(MenuCallback mb) {
        this.menuCallback = mb;
    }

    /**
     * pageCount is set from the list before the view is built, so it describes the list just
     * passed in, including a trimmed one. Only IndexOutOfBoundsException is caught here, yielding
     * null; other exceptions reach the caller.
     */
    public View createGridView(ArrayList<GridMenuItem> source) {
        pageCount = countPages(source);
        View view = null;
        try {
            GridMenuView sbd = new GridMenuView(context, activity, source, style);
            sbd.setOnSelectListener(this);
            view = sbd.createGridView(title);
        } catch (IndexOutOfBoundsException exc) {
            exc.printStackTrace();
        }
        return view;
    }

    /**
     * Implemented by the host to receive both ordinary item selections and the view built for the
     * overflow entry.
     */
    public interface MenuCallback {
        void onItemSelected(GridMenuItem item);

        //called when the over-flow item is clicked
        void onOverflowShown(View view);
    }

}
