package app.ids5;

import com.synetra.R;

/**
 * Resource ids. Every kind of picker item uses the one item layout.
 */
public final class LayoutRes {
    public static final int pickerView = R.layout.picker_view;
    public static final int gridPage = R.layout.picker_grid_page;
    public static final int gridItem = R.layout.picker_item;
    public static final int gridItemCompact = R.layout.picker_item;
    public static final int defaultItem = R.layout.picker_item;
    public static final int compactItem = R.layout.picker_item;
    public static final int colorItem = R.layout.picker_item;
}
