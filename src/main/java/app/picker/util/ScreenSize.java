/*
 * Reports the device's screen size bucket by masking Configuration.screenLayout with
 * SCREENLAYOUT_SIZE_MASK and comparing the result with one size constant per method. For a given
 * configuration at most one of the four methods returns true, and an undefined size makes all four
 * false.
 */
package app.picker.util;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenSize
{

    public boolean isNormal(final Context context)
    {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public boolean isSmall(final Context context)
    {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public boolean isLarge(final Context context)
    {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isXLarge(final Context context)
    {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
