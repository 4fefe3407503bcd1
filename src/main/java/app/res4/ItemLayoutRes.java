package app.res4;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ItemLayoutRes {
}
