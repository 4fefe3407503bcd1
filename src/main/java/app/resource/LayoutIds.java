package app.resource;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class LayoutIds {
}
