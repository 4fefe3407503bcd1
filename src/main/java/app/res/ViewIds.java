package app.res;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ViewIds {
    public static final int fragmentContainer = R.id.fragmentContainer;
}
