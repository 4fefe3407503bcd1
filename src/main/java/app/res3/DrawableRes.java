package app.res3;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DrawableRes {
}
