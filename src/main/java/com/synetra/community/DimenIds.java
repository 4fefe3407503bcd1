package com.synetra.community;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DimenIds {
    public static final int textSizeNormal = R.dimen.community_text_size_normal;
    public static final int textSizeLarge = R.dimen.community_text_size_large;
    public static final int textSizeXLarge = R.dimen.community_text_size_xlarge;
    public static final int textSizeSmall = R.dimen.community_text_size_small;
    public static final int iconSizeNormal = R.dimen.community_icon_size_normal;
    public static final int iconSizeLarge = R.dimen.community_icon_size_large;
    public static final int iconSizeXLarge = R.dimen.community_icon_size_xlarge;
    public static final int iconSizeSmall = R.dimen.community_icon_size_small;
    public static final int menuTextSize = R.dimen.community_menu_text_size;
    public static final int textSize = R.dimen.community_menu_text_size;
    public static final int menuImageSize = R.dimen.community_menu_image_size;
    public static final int imageSize = R.dimen.community_menu_image_size;
    public static final int menuColumnWidth = R.dimen.community_menu_column_width;
    public static final int columnWidth = R.dimen.community_menu_column_width;
    public static final int menuHorizontalSpacing = R.dimen.community_menu_spacing;
    public static final int horizontalSpacing = R.dimen.community_menu_spacing;
    public static final int menuVerticalSpacing = R.dimen.community_menu_spacing;
    public static final int verticalSpacing = R.dimen.community_menu_spacing;
    public static final int menuPadding = R.dimen.community_menu_padding;
    public static final int padding = R.dimen.community_menu_padding;
    public static final int menuRowHeight = R.dimen.community_menu_row_height;
    public static final int pageIndicatorHeight = R.dimen.community_page_indicator_height;
    public static final int searchHeight = R.dimen.community_search_height;
    public static final int topOffset = R.dimen.community_popup_offset;
    public static final int bottomOffset = R.dimen.community_popup_offset;
    public static final int sideOffset = R.dimen.community_popup_offset;
    public static final int memberSpacing = R.dimen.list_item_space;
    public static final int memberSpacingLarge = R.dimen.list_item_space_l;
    public static final int memberSpacingXLarge = R.dimen.list_item_space_xl;
    public static final int popupOffsetHeader = R.dimen.community_popup_offset;
    public static final int popupOffsetMargin = R.dimen.community_popup_offset;
    public static final int popupOffsetPadding = R.dimen.community_popup_offset;
}
