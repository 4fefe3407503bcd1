package app.lib.core;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class AppIcons {
    public static final int i = R.drawable.profile_menu_signout;
}
