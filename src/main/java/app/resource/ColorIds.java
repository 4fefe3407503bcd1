package app.resource;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ColorIds {
    public static final int iconTint = R.color.composer_icon_tint;
    public static final int statusBar = R.color.composer_status_bar;
}
