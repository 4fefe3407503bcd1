package app.resources3;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ColorIds {
    public static final int progressTint = R.color.composer_progress_tint;
}
