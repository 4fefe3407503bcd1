package app.ids5;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class IdRes {
    public static final int searchBar = R.id.searchBar;
    public static final int searchBox = R.id.searchBox;
    public static final int searchField = R.id.searchField;
    public static final int searchIcon = R.id.searchIcon;
    public static final int clearButton = R.id.clearButton;
    public static final int contentLayout = R.id.contentLayout;
    public static final int pager = R.id.pager;
    public static final int gridView = R.id.gridView;
    public static final int itemContainer = R.id.itemContainer;
    public static final int image = R.id.image;
    public static final int badge = R.id.badge;
    public static final int caption = R.id.caption;
    public static final int details = R.id.details;
    public static final int label = R.id.label;
    public static final int selectionBackground = R.id.selectionBackground;
}
