package app.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class AppDimensions {
    public static final int gridItemPadding = R.dimen.gridItemPadding;
    public static final int gridItemSize = R.dimen.gridItemSize;
}
