/*
 * Classifies the current screen by masking the configuration's screenLayout with
 * SCREENLAYOUT_SIZE_MASK and comparing the result with one size bucket per method. Exactly one
 * method returns true for a known size, and all four return false when the size is undefined. Each
 * call rereads the context's configuration, so results follow configuration changes.
 */
package app.util2;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenSizeHelper {

    public boolean isNormalScreen(Context context){
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public boolean isSmallScreen(Context context){
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public boolean isLargeScreen(Context context){
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isXLargeScreen(Context context){
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
