package app.resource;

import com.synetra.R;

/**
 * Styleable ids.
 */
public final class StyleableIds {
    public static final int[] progressBarDot = R.styleable.progressBarDot;
    public static final int progressBarDotRadius = R.styleable.progressBarDot_progressBarDotRadius;
    public static final int progressBarDotColor = R.styleable.progressBarDot_progressBarDotColor;
}
