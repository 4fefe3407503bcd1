package app.lib.core;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DimenRes {
    public static final int textSize = R.dimen.community_menu_text_size;
    public static final int imageSize = R.dimen.community_menu_image_size;
    public static final int columnWidth = R.dimen.community_menu_column_width;
    public static final int horizontalSpacing = R.dimen.community_menu_spacing;
    public static final int verticalSpacing = R.dimen.community_menu_spacing;
    public static final int padding = R.dimen.community_menu_padding;
    public static final int popupOffsetTop = R.dimen.community_popup_offset;
    public static final int popupOffsetStart = R.dimen.community_popup_offset;
    public static final int popupOffsetEnd = R.dimen.community_popup_offset;
}
