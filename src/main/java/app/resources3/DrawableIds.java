package app.resources3;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DrawableIds {
}
