package app.lib.core;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class AppDimens {
    public static final int profileMenuWidthPercent = R.dimen.profile_menu_width_percent;
    public static final int profileMenuIconSize = R.dimen.profile_menu_icon_size;
    public static final int profileMenuTextSize = R.dimen.profile_menu_text_size;
    public static final int profileMenuColumnWidth = R.dimen.profile_menu_column_width;
    public static final int profileMenuSpacing = R.dimen.profile_menu_spacing;
    public static final int profileMenuPadding = R.dimen.profile_menu_padding;
    public static final int profileMenuMargin = R.dimen.profile_menu_margin;
    public static final int profileMenuWidth = R.dimen.profile_menu_width;
}
