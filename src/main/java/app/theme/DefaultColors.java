package app.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DefaultColors {
    public static final int primaryColor = R.color.home_primary;
    public static final int strokeColor = R.color.home_badge_stroke;
    public static final int solidColor = R.color.home_badge_solid;
    public static final int background = R.color.login_background;
    public static final int header = R.color.login_header;
    public static final int link_color = R.color.login_link;
    public static final int statusBarColor = R.color.login_status_bar;
    public static final int defaultColor = R.color.defaultColor;
    public static final int profileMenuBackground = R.color.profile_menu_background;
    public static final int profileMenuText = R.color.profile_menu_text;
}
