/*
 * Tests the configuration's screen-size bits against Android's size buckets: 1 small, 2 normal, 3
 * large, 4 xlarge. An undefined size (0) makes all four checks false, so AppUtils callers fall to
 * their default branch.
 */
package com.synetra.community.util;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenSize {

    public ScreenSize() {

    }

    public boolean isNormalScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == 2;
    }

    public boolean isSmallScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == 1;
    }

    public boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == 3;
    }

    public boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == 4;
    }
}
