package app.ids4;

import com.synetra.R;

/**
 * Constant aliases for string resource IDs taken from R.
 */
public final class StringIds {

    public static final int first = R.string.date_format_1;
    public static final int second = R.string.date_format_2;
    public static final int third = R.string.date_format_3;
    public static final int menu_background = com.synetra.R.color.task_menu_background;
    public static final int menu_text_color = com.synetra.R.color.task_menu_text_color;
}
