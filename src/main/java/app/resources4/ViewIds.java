package app.resources4;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ViewIds {
}
