package app.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class AppLayouts {
    public static final int gallery_view = R.layout.gallery_view;
    public static final int gallery_item = R.layout.gallery_item;
    public static final int imageGrid = R.layout.image_grid;
    public static final int imageGridItem = R.layout.image_grid_item;
    public static final int file_row = R.layout.chooser_file_row;
}
