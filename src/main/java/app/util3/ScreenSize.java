/*
 * Stateless checks of the device's screen size bucket, read from the context's current
 * configuration. Each method masks screenLayout with SCREENLAYOUT_SIZE_MASK and compares the
 * result with one size constant. So at most one method returns true for a given configuration, and
 * all four return false when the size is undefined.
 */
package app.util3;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenSize {
    public ScreenSize() {

    }

    public boolean isNormalScreen(Context context) {
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_NORMAL);
    }

    public boolean isSmallScreen(Context context) {
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_SMALL);
    }

    public boolean isLargeScreen(Context context) {
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public boolean isXLargeScreen(Context context) {
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }
}
