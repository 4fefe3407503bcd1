package com.quaravel.sliderfragment.menuListingLib;

import android.content.Context;

final class ViewUtils {

    private ViewUtils() {
    }

    /** Density-independent pixels to whole pixels, rounded. */
    static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
