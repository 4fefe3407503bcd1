package app.lib.core;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class MenuIcons {
    public static final int profileMenuClose = R.drawable.profile_menu_close;
    public static final int profileMenuPassword = R.drawable.profile_menu_password;
    public static final int profileMenuPin = R.drawable.profile_menu_pin;
    public static final int profileMenuEdit = R.drawable.profile_menu_edit;
    public static final int profileMenuSignup = R.drawable.profile_menu_signup;
}
