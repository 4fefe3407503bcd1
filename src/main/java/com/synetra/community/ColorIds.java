package com.synetra.community;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ColorIds {
    public static final int HIGHLIGHT = R.color.community_highlight;
    public static final int highlight = R.color.community_highlight;
    public static final int highlightBackground = R.color.community_highlight;
    public static final int highlightcolor = R.color.community_highlight;
    public static final int selected_item_background = R.color.community_highlight;
    public static final int accentDark = R.color.community_accent;
    public static final int primary = R.color.app_color;
    public static final int themeColor = R.color.app_color;
    public static final int tintColor = R.color.app_color;
    public static final int primaryDark = R.color.community_primary_dark;
    public static final int backgroundColor = R.color.community_menu_background;
    public static final int menuBackground = R.color.community_menu_background;
    public static final int textColor = R.color.community_menu_text;
    public static final int menuText = R.color.community_menu_text;
    public static final int itemColor = R.color.community_menu_text;
    public static final int divider = R.color.community_divider;
}
