package app.ids;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class LayoutIds {
    public static final int keyboard_popup = R.layout.keyboard_popup;
}
