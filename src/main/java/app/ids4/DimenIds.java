package app.ids4;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DimenIds {
    public static final int layout_margintop_small = R.dimen.task_layout_margintop_small;
    public static final int menu_column_width = R.dimen.task_menu_column_width;
    public static final int menu_horizontal_spacing = R.dimen.task_menu_horizontal_spacing;
    public static final int menu_image_size = R.dimen.task_menu_image_size;
    public static final int menu_padding = R.dimen.task_menu_padding;
    public static final int menu_text_size = R.dimen.task_menu_text_size;
    public static final int menu_vertical_spacing = R.dimen.task_menu_vertical_spacing;
    public static final int padding_medium = R.dimen.task_padding_medium;
    public static final int padding_small = R.dimen.task_padding_small;
    public static final int popup_offset_bottom = R.dimen.task_popup_offset_bottom;
    public static final int popup_offset_header = R.dimen.task_popup_offset_header;
    public static final int popup_offset_top = R.dimen.task_popup_offset_top;
}
