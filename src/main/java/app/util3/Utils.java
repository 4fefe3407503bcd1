/*
 * Holds app-wide mutable settings as static fields, such as the base URL that ApiPath copies at
 * construction, the session token and the active filters. Also provides helpers for screen-size
 * classes, dp conversion, two-digit padding, timestamps, and turning decimal hours into HH:mm
 * text.
 */
package app.util3;

import android.content.Context;
import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    /**
     * ApiPath reads this at construction, so it must be set before any path is built.
     */
    public static String baseUrl = "";
    public static int deviceClass;
    public static int screenClass;
    public static String sessionToken = "" ;
    public static String statusFilter = "none";
    public static String sortOrder = "none";
    public static String groupFilter = "none";
    public static String selectedDate = "";
    public static String selectedTime = "";
    public static String selectedUser = "";
    public static String environment = "live";
    public static boolean debugEnabled = false;
    public static boolean offlineMode = false;
    /**
     * 60000 ms is 60 seconds.
     */
    public static int TIMEOUT_MS = 60000;

    /**
     * Small and normal screens map to 4, and large and xlarge map to 5. An undefined size keeps
     * the default of 5.
     */
    public static int getLegacyScreenType(Context context) {
        int retVal = 5;
        ScreenSize screenSize = new ScreenSize();
        if (screenSize.isSmallScreen(context)) {
            retVal = 4;
        } else if (screenSize.isNormalScreen(context)) {
            retVal = 4;
        } else if (screenSize.isLargeScreen(context)) {
            retVal = 5;
        } else if (screenSize.isXLargeScreen(context)) {
            retVal = 5;
        }
        return retVal;
    }

    public static int dpToPx(int dp) {
        // The result is truncated toward zero: 10 dp at density 2.625 gives 26.25, which becomes
        // 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Only 0 to 9 gain a leading zero. Any other value is returned as String.valueOf gives it, so
     * 12 gives "12" and -3 gives "-3".
     */
    public static String padTwoDigits(int number) {
        String strNumber = String.valueOf(number);
        switch (number) {
            case 1:
                strNumber = "01";
                break;
            case 2:
                strNumber = "02";
                break;
            case 3:
                strNumber = "03";
                break;
            case 4:
                strNumber = "04";
                break;
            case 5:
                strNumber = "05";
                break;
            case 6:
                strNumber = "06";
                break;
            case 7:
                strNumber = "07";
                break;
            case 8:
                strNumber = "08";
                break;
            case 9:
                strNumber = "09";
                break;
            case 0:
                strNumber = "00";
                break;
            default:
                break;
        }
        return strNumber;
    }

    public static String currentTimestamp() {
        String stamp = "";
        try {
            // The pattern yields 14 digits, year first, on a 24-hour clock, in the default time
            // zone. Any exception makes the method return "".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            stamp = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            stamp = "";
        }
        return stamp;
    }

    // Converts decimal hours such as "7.50" into "07:30"
    public static String formatDecimalTime(String decTime) {
        String formattedTime = "00:00";
        try {
            // Input with no "." has no element [1], so it throws. A null input throws too. Both
            // cases are caught and return "00:00".
            String wholeHours = decTime.split("\\.")[0];
            String decimalMinutes = decTime.split("\\.")[1];
            // A four-digit fraction is cut to its first two digits, and a one-digit fraction gets
            // a trailing zero, so "7.5" reads as 50 hundredths. A two-digit fraction is used as it
            // stands.
            if (decimalMinutes.length() == 4) {
                decimalMinutes = decimalMinutes.substring(0, 2);
            } else {
                if (decimalMinutes.length() == 1) {
                    decimalMinutes = decimalMinutes + "0";
                }
            }
            // Integer division truncates: "7.25" gives 60*25/100 = 15, so "07:15"; "7.33" gives
            // 1980/100 = 19, so "07:19".
            int minutes = 60 * Integer.parseInt(decimalMinutes) / 100;
            // Hours of 10 or more pass through unpadded, so "12.5" gives "12:30".
            String strHours = padTwoDigits(Integer.parseInt(wholeHours));
            String strMinutes = padTwoDigits(minutes);
            formattedTime = strHours + ":" + strMinutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedTime;
    }

    /**
     * An instance method, unlike the others. Small maps to 3, normal to 5, large to 6 and xlarge
     * to 7, and an undefined size keeps 5.
     */
    public int getScreenType(Context context) {
        int retVal = 5;
        ScreenSize screenSize = new ScreenSize();
        if (screenSize.isSmallScreen(context)) {
            retVal = 3;
        } else if (screenSize.isNormalScreen(context)) {
            retVal = 5;
        } else if (screenSize.isLargeScreen(context)) {
            retVal = 6;
        } else if (screenSize.isXLargeScreen(context)) {
            retVal = 7;
        }
        return retVal;
    }
}
