package app.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class AppIds {
    public static final int gallery_recycler = R.id.gallery_recycler;
    public static final int thumbnail_image = R.id.thumbnail_image;
    public static final int thumbnail_container = R.id.thumbnail_container;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int gridItemImage = R.id.gridItemImage;
    public static final int gridItemCheck = R.id.gridItemCheck;
    public static final int gridItemContainer = R.id.gridItemContainer;
    public static final int imageGridView = R.id.imageGridView;
    public static final int gridImage = R.id.gridItemImage;
    public static final int file_icon = R.id.file_icon;
    public static final int file_name = R.id.file_name;
    public static final int file_description = R.id.file_description;
}
