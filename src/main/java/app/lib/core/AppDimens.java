package app.lib.core;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class AppDimens {
    public static final int c = R.dimen.profile_menu_width_percent;
    public static final int d = R.dimen.profile_menu_icon_size;
    public static final int e = R.dimen.profile_menu_text_size;
    public static final int f = R.dimen.profile_menu_column_width;
    public static final int g = R.dimen.profile_menu_spacing;
    public static final int h = R.dimen.profile_menu_spacing;
    public static final int i = R.dimen.profile_menu_padding;
    public static final int j = R.dimen.profile_menu_margin;
    public static final int k = R.dimen.profile_menu_width;
}
