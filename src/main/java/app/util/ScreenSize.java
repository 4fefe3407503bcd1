/*
 * Classifies the device screen into Android's four size buckets by reading the size bits of the
 * current configuration's screenLayout.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenSize{
    /**
     * Masking with SCREENLAYOUT_SIZE_MASK drops the other screenLayout flags, so at most one of
     * these four checks is true, and none is when the size is undefined.
     */
    public boolean isNormalScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public boolean isSmallScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
