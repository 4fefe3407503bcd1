/*
 * Holds the mipmap id of the icon shown on the overflow cell.
 */
package app.gridmenu;

import com.synetra.R;

public final class IconResources {
    public static final int OVERFLOW_ICON = R.mipmap.menu_dots;
}
