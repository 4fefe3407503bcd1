package app.schedule;

import com.synetra.R;

/**
 * Dimensions of the schedule details menu.
 */
public final class SpinnerItem {
    public static final int menuTextSize = R.dimen.sch_menu_text_size;
    public static final int menuImageSize = R.dimen.sch_menu_image_size;
    public static final int menuColumnWidth = R.dimen.sch_menu_column_width;
    public static final int menuHorizontalSpacing = R.dimen.sch_menu_horizontal_spacing;
    public static final int menuVerticalSpacing = R.dimen.sch_menu_vertical_spacing;
    public static final int menuPadding = R.dimen.sch_menu_padding;
    public static final int listHeight = R.dimen.sch_menu_list_height;
    public static final int noteHeight = R.dimen.sch_menu_note_height;
    public static final int statusHeight = R.dimen.sch_menu_status_height;
}
