/*
 * Exposes two layout resource ids as constants for use elsewhere in the program.
 */
package app.ids2;

import com.synetra.R;

public final class ResourceIds {

    public static final int layoutPrimary = R.layout.a_primary;
    public static final int layoutSecondary = R.layout.a_secondary;

}
