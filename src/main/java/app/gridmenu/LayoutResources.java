/*
 * Layout ids for a single grid cell and for the whole grid.
 */
package app.gridmenu;

import com.synetra.R;

public final class LayoutResources {
    public static final int ITEM_LAYOUT = R.layout.sb_gridview_item2;
    public static final int GRID_LAYOUT = R.layout.sb_grid_layout3;
}
