package app.resource;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ColorIds {
    public static final int iconTint = R.color.composer_icon_tint;
}
