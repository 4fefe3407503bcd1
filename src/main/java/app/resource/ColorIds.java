package app.resource;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ColorIds {
    public static final int iconTint = R.color.composer_icon_tint;
    public static final int statusBar = R.color.composer_status_bar;
    public static final int toggleOffText = R.color.composer_toggle_off_text;
    public static final int pickerBackground = R.color.composer_picker_background;
    public static final int backgroundColor = R.color.backgroundColor;
    public static final int textColor = R.color.textColor;
    public static final int progressTint = R.color.composer_progress_tint;
}
