package app.res2;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DrawableIds {
}
