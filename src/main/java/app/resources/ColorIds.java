package app.resources;

import com.synetra.R;

/**
 * Colour resource ids of the file viewer.
 */
public final class ColorIds {
    public static final int colorIdFirst = R.color.fileviewer_status_bar;
    public static final int colorIdSecond = R.color.fileviewer_seek_bar;
    public static final int colorIdThird = R.color.fileviewer_icon;
}
