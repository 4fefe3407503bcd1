package app.res;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DimenIds {
    public static final int topBarNormal = R.dimen.topBarNormal;
    public static final int topBarLarge = R.dimen.topBarLarge;
    public static final int topBarSmall = R.dimen.topBarSmall;
    public static final int topBarXLarge = R.dimen.topBarXLarge;
    public static final int bottomBarNormal = R.dimen.bottomBarNormal;
    public static final int bottomBarLarge = R.dimen.bottomBarLarge;
    public static final int bottomBarSmall = R.dimen.bottomBarSmall;
    public static final int bottomBarXLarge = R.dimen.bottomBarXLarge;
    public static final int navBarNormal = R.dimen.navBarNormal;
    public static final int navBarLarge = R.dimen.navBarLarge;
    public static final int navBarSmall = R.dimen.navBarSmall;
    public static final int navBarXLarge = R.dimen.navBarXLarge;
}
