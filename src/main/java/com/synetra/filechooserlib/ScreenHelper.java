/*
 * Sorts the device screen into one of the platform's size buckets. Each check masks
 * Configuration.screenLayout with SCREENLAYOUT_SIZE_MASK, which drops other bits such as long or
 * layout direction, and compares the result with one size constant, so at most one method returns
 * true for a given configuration.
 */
package com.synetra.filechooserlib;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenHelper {

    public boolean isNormalScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public boolean isSmallScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
