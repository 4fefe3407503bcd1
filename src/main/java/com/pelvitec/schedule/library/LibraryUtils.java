/*
 * Holds app-wide defaults and small view helpers. The public static strings are mutable and read
 * elsewhere: buildEventParams in the details screen puts defaultRef, defaultGroup and memberType
 * into queued uploads, so reassigning one changes every later upload. The two helper methods pick
 * an integer from the screen-size class reported by ScreenSizeHelper.
 */
package com.pelvitec.schedule.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public class LibraryUtils {
    public static int statusCodeOne = 0;
    public static int statusCodeTwo = 0;

    public static String defaultRef = "none";
    public static String defaultGroup = "none";
    public static String defaultName = "";
    public static String defaultDescription = "";
    public static String defaultTime = "";
    public static String defaultDate = "";
    public static String statusLive = "live";
    public static String scheduledStatus = "scheduled";
    public static String memberType = "member";
    public static int refreshIntervalMs = 60000;

    /**
     * Converts using the system display density rather than a Context's, and the cast truncates:
     * at density 2.0, 16 dp gives 32 px, while at density 1.5, 3 dp gives 4.5 and so returns 4.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * A null view is skipped. An exception from the tint call, such as an unknown color id, is
     * printed and the image keeps its old tint.
     */
    public static void tintImage(Context context, ImageView view, int colorId) {
        if (view != null) {
            try {
                view.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, colorId)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the size classes in order (small, normal, large, extra large) and returns the first
     * match. When none match, it falls back to the same 5 as normal.
     */
    public int getStatusCode(Context context) {
        ScreenSizeHelper sizeHelper = new ScreenSizeHelper();
        if (sizeHelper.isSmallScreen(context)) {
            return 3;
        } else if (sizeHelper.isNormalScreen(context)) {
            return 5;
        } else if (sizeHelper.isLargeScreen(context)) {
            return 6;
        } else if (sizeHelper.isExtraLargeScreen(context)) {
            return 7;
        }
        return 5;
    }

    /**
     * Small and normal screens give 4, and every other case, including no match, gives 5.
     */
    public static int getAccessLevel(Context context) {
        ScreenSizeHelper sizeHelper = new ScreenSizeHelper();
        if (sizeHelper.isSmallScreen(context)) {
            return 4;
        } else if (sizeHelper.isNormalScreen(context)) {
            return 4;
        } else if (!sizeHelper.isLargeScreen(context)) {
            // the result of this check does not change the returned value
            sizeHelper.isExtraLargeScreen(context);
        }
        return 5;
    }
}
