package app.resource;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DimenRes {
    public static final int textSize = R.dimen.composer_menu_text_size;
    public static final int imageSize = R.dimen.composer_menu_image_size;
    public static final int columnWidth = R.dimen.composer_menu_column_width;
    public static final int horizontalSpacing = R.dimen.composer_menu_spacing;
    public static final int verticalSpacing = R.dimen.composer_menu_spacing;
    public static final int padding = R.dimen.composer_menu_padding;
    public static final int anchorOffset = R.dimen.composer_menu_anchor_offset;
    public static final int strokeWidth = R.dimen.composer_menu_stroke_width;
    public static final int verticalMargin = R.dimen.composer_menu_vertical_margin;
    public static final int bubbleMarginHorizontal = R.dimen.chat_horizontal_margin;
    public static final int bubbleMarginVertical = R.dimen.chat_vertical_margin;
    public static final int dimenMenuHeight = R.dimen.composer_menu_image_size;
    public static final int dimenMenuMargin = R.dimen.composer_menu_vertical_margin;
    public static final int dimenMenuOffset = R.dimen.composer_menu_anchor_offset;
    public static final int dimenTextSize = R.dimen.composer_menu_text_size;
    public static final int dimenImageSize = R.dimen.composer_menu_image_size;
    public static final int dimenColumnWidth = R.dimen.composer_menu_column_width;
    public static final int dimenHorizontalSpacing = R.dimen.composer_menu_spacing;
    public static final int dimenVerticalSpacing = R.dimen.composer_menu_spacing;
    public static final int dimenPadding = R.dimen.composer_menu_padding;
}
