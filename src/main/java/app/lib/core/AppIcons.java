package app.lib.core;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class AppIcons {
    public static final int profileMenuSignout = R.drawable.profile_menu_signout;
}
