package app.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class AppLayouts {
    public static final int homeLayout = R.layout.home_screen;
    public static final int languagePicker = R.layout.language_picker;
}
