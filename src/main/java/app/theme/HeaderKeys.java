package app.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class HeaderKeys {
    public static final int colors = R.array.login_header_colors;
    public static final int themeColors0 = R.array.themeColors0;
    public static final int themeColors1 = R.array.themeColors1;
    public static final int themeColors2 = R.array.themeColors2;
    public static final int themeColors3 = R.array.themeColors3;
    public static final int themeColors4 = R.array.themeColors4;
    public static final int themeColors5 = R.array.themeColors5;
    public static final int themeColors6 = R.array.themeColors6;
    public static final int themeColors7 = R.array.themeColors7;
    public static final int themeColors8 = R.array.themeColors8;
    public static final int themeColors9 = R.array.themeColors9;
    public static final int themeColorsDefault = R.array.themeColorsDefault;
    public static final int color_names = R.array.edit_color_names;
    public static final int color_values = R.array.edit_color_values;
    public static final int draw_modes = R.array.edit_draw_modes;
    public static final int stroke_widths = R.array.edit_stroke_widths;
}
