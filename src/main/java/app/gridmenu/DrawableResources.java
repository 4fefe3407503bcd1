/*
 * Holds the drawable resource id used as the popup window background.
 */
package app.gridmenu;

import com.synetra.R;

public final class DrawableResources {

    public static final int POPUP_BACKGROUND = R.drawable.popup_background;

}
