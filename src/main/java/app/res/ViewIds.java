package app.res;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ViewIds {
}
