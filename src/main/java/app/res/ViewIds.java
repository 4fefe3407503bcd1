package app.res;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ViewIds {
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int itemContainer = R.id.itemContainer;
    public static final int itemImage = R.id.itemImage;
    public static final int itemLabel = R.id.itemLabel;
}
