package app.lib.core;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class MenuIcons {
    public static final int b = R.drawable.profile_menu_close;
    public static final int d = R.drawable.profile_menu_password;
    public static final int e = R.drawable.profile_menu_pin;
    public static final int g = R.drawable.profile_menu_edit;
    public static final int t = R.drawable.profile_menu_signup;
}
