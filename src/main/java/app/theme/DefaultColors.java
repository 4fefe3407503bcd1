package app.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DefaultColors {
    public static final int primaryColor = R.color.home_primary;
    public static final int strokeColor = R.color.home_badge_stroke;
    public static final int solidColor = R.color.home_badge_solid;
}
