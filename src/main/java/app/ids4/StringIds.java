/*
 * Aliases R.color resource ids; menu_background and menu_text_color hold the same ids as second
 * and third.
 */
package app.ids4;

import com.synetra.R;

public final class StringIds {

    public static final int first = R.color.boradcast_header_one;
    public static final int second = R.color.task_menu_background;
    public static final int third = R.color.task_menu_text_color;
    public static final int menu_background = com.synetra.R.color.task_menu_background;
    public static final int menu_text_color = com.synetra.R.color.task_menu_text_color;
}
