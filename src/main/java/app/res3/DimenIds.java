package app.res3;

import com.synetra.R;

/**
 * Dimension resource ids of a document's grid menu and its popup.
 */
public final class DimenIds {
    public static final int menuTextSize = R.dimen.files_menu_text_size;
    public static final int menuImageSize = R.dimen.files_menu_image_size;
    public static final int menuColumnWidth = R.dimen.files_menu_column_width;
    public static final int menuHorizontalSpacing = R.dimen.files_menu_spacing;
    public static final int menuVerticalSpacing = R.dimen.files_menu_spacing;
    public static final int menuPadding = R.dimen.files_menu_padding;
    public static final int popupWidth = R.dimen.files_popup_width;
    public static final int popupHeight = R.dimen.files_popup_height;
    public static final int screenMargin = R.dimen.files_screen_margin;
}
