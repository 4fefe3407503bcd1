package app;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ViewIds {
}
