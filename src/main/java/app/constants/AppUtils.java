package app.constants;

import android.content.Context;

/**
 * Process-wide values of the task screens: the backend address and session they post to, the
 * list's filter and mode, and its counters.
 */
public class AppUtils {

    public static String cachedText = "";
    public static String pendingText = "";
    public static String sessionId = "";
    public static String userId = "";
    public static String liveMode = "live";
    public static String updatedTag = "updated";
    public static String searchText = "";
    public static String defaultFilter = "none";
    public static String filterMode = "none";
    public static String memberRole = "member";
    public static int timeoutMillis = 60000;
    public static int retryCount = 0;
    public static int lastErrorCode = 0;
    public static int itemCount = 0;
    public static boolean online = false;
    public static boolean debugMode = false;

    public static int dpToPx(int dp) {
        return app.util2.AppUtils.dpToPx(dp);
    }

    public static int getDeviceScreenCode(Context context) {
        return app.util2.AppUtils.getScreenType(context);
    }
}
