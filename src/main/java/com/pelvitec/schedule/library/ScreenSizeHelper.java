/*
 * Reports the device's screen size class by masking the configuration's screenLayout with
 * SCREENLAYOUT_SIZE_MASK. The literals 1 to 4 are the values of Android's SCREENLAYOUT_SIZE_SMALL,
 * NORMAL, LARGE and XLARGE constants, and an undefined size (0) makes all four methods return
 * false.
 */
package com.pelvitec.schedule.library;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenSizeHelper {

    public boolean isNormalScreen(Context context) {
        return 2 == (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    public boolean isSmallScreen(Context context) {
        return 1 == (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    public boolean isLargeScreen(Context context) {
        return 3 == (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    public boolean isExtraLargeScreen(Context context) {
        return 4 == (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    }
}
