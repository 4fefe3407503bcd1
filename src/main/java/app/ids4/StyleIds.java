/*
 * Holds one R.style id as a constant named first.
 */
package app.ids4;

import com.synetra.R;

public final class StyleIds {
    public static final int first= R.style.Theme_Com_style;
}
