package app.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class AppIds {
    public static final int gallery_recycler = R.id.gallery_recycler;
    public static final int thumbnail_image = R.id.thumbnail_image;
    public static final int thumbnail_container = R.id.thumbnail_container;
}
