package app.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class HeaderKeys {
}
