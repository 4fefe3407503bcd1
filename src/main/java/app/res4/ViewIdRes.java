package app.res4;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ViewIdRes {
    public static final int itemText = R.id.itemText;
}
