package app.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class AppStrings {
    public static final int settings = R.string.home_settings;
    public static final int info = R.string.home_info;
    public static final int more = R.string.home_more;
    public static final int share = R.string.home_share;
    public static final int edit = R.string.home_edit;
    public static final int avatar = R.string.home_avatar;
    public static final int close = R.string.home_close;
}
