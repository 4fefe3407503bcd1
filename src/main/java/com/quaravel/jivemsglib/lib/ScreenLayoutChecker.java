/*
 * Reports which screen-size bucket the context's configuration falls in.
 */
package com.quaravel.jivemsglib.lib;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenLayoutChecker {

    /**
     * The mask keeps only the size bits of screenLayout, which also carries other flags. Because
     * the bucket constants differ, at most one method returns true, and none does when the size is
     * undefined.
     */
    public boolean isSmallScreen(Context context) {
        return ( context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public boolean isNormalScreen(Context context) {
        return ( context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public boolean isLargeScreen(Context context) {
        return ( context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isXLargeScreen(Context context) {
        return ( context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
