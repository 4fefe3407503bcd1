package app.resources;

import com.synetra.R;

/**
 * Layout resource ids of the file viewer.
 */
public final class LayoutIds {
    public static final int layoutIdFirst = R.layout.fileviewer_item;
    public static final int layoutIdThird = R.layout.fileviewer_full_display;
    public static final int layoutIdFourth = R.layout.fileviewer_playback;
}
