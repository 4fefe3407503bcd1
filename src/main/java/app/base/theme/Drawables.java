package app.base.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class Drawables {
    public static final int splash43Landscape = R.drawable.startup_splash43_landscape;
    public static final int splash169Landscape = R.drawable.startup_splash169_landscape;
    public static final int splash43Portrait = R.drawable.startup_splash43_portrait;
    public static final int splash169Portrait = R.drawable.startup_splash169_portrait;
    public static final int logo = R.drawable.startup_logo;
}
