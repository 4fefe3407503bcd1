package app.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class AppDrawables {
    public static final int selectedBackground = R.drawable.edit_selected_background;
}
