package app.core.ui;

import com.synetra.R;

/**
 * Drawable resource ids of the home screen.
 */
public final class AppDrawables {
    public static final int navMenuIcon = R.drawable.home_nav_menu;
    public static final int navCloseIcon = R.drawable.home_nav_close;
}
