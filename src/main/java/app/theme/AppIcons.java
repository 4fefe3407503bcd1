package app.theme;

import com.synetra.R;

/**
 * Icon resource ids.
 */
public final class AppIcons {
    public static final int flag = R.drawable.home_flag;
}
