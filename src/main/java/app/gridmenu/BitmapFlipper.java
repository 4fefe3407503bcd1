package app.gridmenu;

import com.synetra.R;

/**
 * View ids of the grid menu's layouts (LayoutResources).
 */
public final class BitmapFlipper {
    public static final int GRID_CONTAINER = R.id.grid_menu_container;
    public static final int GRID_VIEW = R.id.grid_menu_view;
    public static final int ITEM_CONTAINER = R.id.grid_item_container;
    public static final int ITEM_ICON = R.id.grid_item_icon;
    public static final int ITEM_LABEL = R.id.grid_item_label;
}
