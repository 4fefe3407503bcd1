package lib.notes.app;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DimenIds {
    public static final int menuColumnWidth = R.dimen.note_menu_column_width;
    public static final int menuHorizontalSpacing = R.dimen.note_menu_horizontal_spacing;
    public static final int menuImageSize = R.dimen.note_menu_image_size;
    public static final int menuMarginBase = R.dimen.note_menu_margin_base;
    public static final int menuMarginExtra = R.dimen.note_menu_margin_extra;
    public static final int menuMarginTop = R.dimen.note_menu_margin_top;
    public static final int menuPadding = R.dimen.note_menu_padding;
    public static final int menuTextSize = R.dimen.note_menu_text_size;
    public static final int menuVerticalSpacing = R.dimen.note_menu_vertical_spacing;
}
