package app.res2;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class CaseDimens {
    public static final int actionBarHeight = R.dimen.case_action_bar_height;
    public static final int columnWidth = R.dimen.case_column_width;
    public static final int horizontalSpacing = R.dimen.case_horizontal_spacing;
    public static final int imageSize = R.dimen.case_image_size;
    public static final int menuBottomOffset = R.dimen.case_menu_bottom_offset;
    public static final int menuColumnWidth = R.dimen.case_menu_column_width;
    public static final int menuHorizontalSpacing = R.dimen.case_menu_horizontal_spacing;
    public static final int menuImageSize = R.dimen.case_menu_image_size;
    public static final int menuPadding = R.dimen.case_menu_padding;
    public static final int menuTextSize = R.dimen.case_menu_text_size;
    public static final int menuTopOffset = R.dimen.case_menu_top_offset;
    public static final int menuVerticalSpacing = R.dimen.case_menu_vertical_spacing;
    public static final int padding = R.dimen.case_padding;
    public static final int popupPaddingEnd = R.dimen.case_popup_padding_end;
    public static final int popupPaddingStart = R.dimen.case_popup_padding_start;
    public static final int popupPaddingTop = R.dimen.case_popup_padding_top;
    public static final int textSize = R.dimen.case_text_size;
    public static final int verticalSpacing = R.dimen.case_vertical_spacing;
    public static final int spacingNormal = R.dimen.list_item_space;
    public static final int spacingLarge = R.dimen.list_item_space_l;
    public static final int spacingXLarge = R.dimen.list_item_space_xl;
}
