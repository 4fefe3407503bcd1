package app.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DefaultColors {
    public static final int defaultColor = R.color.defaultColor;
}
