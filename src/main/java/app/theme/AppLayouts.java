package app.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class AppLayouts {
    public static final int gallery_view = R.layout.gallery_view;
    public static final int gallery_item = R.layout.gallery_item;
    public static final int homeLayout = R.layout.home_screen;
    public static final int languagePicker = R.layout.language_picker;
}
