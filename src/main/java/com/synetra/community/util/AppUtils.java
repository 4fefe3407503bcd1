/*
 * Static helpers shared across the app, driven by six static settings that setConfig overwrites
 * together. Path helpers find profile images under storagePath and create Profile/Thumbnail or
 * Profiles folders as a side effect. Screen-size helpers pick a value from ScreenSize checks in
 * normal, large, xlarge order, with a fallback. The remaining helpers map a presence status to a
 * hex colour, format the current time for display or as a numeric stamp, and hide the soft
 * keyboard.
 */
package com.synetra.community.util;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.synetra.community.DimenIds;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AppUtils {

     /**
      * These defaults hold until setConfig runs. With an empty storagePath the path helpers return
      * null, and AddMemberFragment passes displayName to ApiUrl.
      */
     public static int timeout = 30000;
     public static int limit = 1;
     public static String userId = "";
     public static String displayName = "";
     public static String currentUser = "";
     public static String storagePath = "";

    /**
     * Returns 30, 34 or 38 for normal, large or xlarge layouts, and 28 for small or undefined
     * ones.
     */
    public static int getSizeCode(Context context) {
         ScreenSize screen = new ScreenSize();
            if (screen.isNormalScreen(context)) {
                return 30;
            } else if (screen.isLargeScreen(context)) {
                return 34;
            } else if (screen.isXLargeScreen(context)) {
                return 38;
            } else {
                return 28;
            }
    }

    /**
     * The current user's image comes from storagePath/Profile/Thumbnail and other users' images
     * from storagePath/Profiles/userid; both yield the last listed file or null.
     */
    public static String getProfileImage(String userid) {
        if (currentUser != null && currentUser.contentEquals(userid)) {
            // findThumbnail ignores userid and reads from storagePath alone.
            return findThumbnail(storagePath);
        } else {
            return findLatestFile(userid, profilesDir(storagePath));
        }
    }
    /**
     * Returns base/folder as an absolute path and creates it if absent; returns null when base is
     * empty, creation fails or an exception occurs.
     */
    private static String ensureDir(String base, String folder) {

        try {
            if (base == null || base.length() <= 0)
                return null;
            File baseFolder = new File(base, folder);
            if (baseFolder.exists())
                return baseFolder.getAbsolutePath();
            if (baseFolder.mkdirs())
                return baseFolder.getAbsolutePath();
        } catch (Exception nm) {
            nm.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the last entry of listFiles() for filePath/userid in the order the platform returns,
     * with no sorting. Returns null when either argument is empty or the folder is missing or
     * empty.
     */
    private static String findLatestFile(String userid, String filePath) {
        try {
            if (filePath == null || filePath.length() <= 0 || userid == null || userid.length() <= 0)
                return null;
            File baseFolder = new File(filePath, userid);

            if (baseFolder.exists() && baseFolder.isDirectory()) {
                File[] files = baseFolder.listFiles();
                if (files != null && files.length > 0) {
                    return files[(files.length - 1)].getAbsolutePath();
                }
            }
        } catch (Exception nm) {
            nm.printStackTrace();
        }
        return null;
    }

    /**
     * Works like ensureDir for Profiles but returns an empty string on failure, which
     * findLatestFile then treats as no path.
     */
    private static String profilesDir(String base) {
        try {
            String path = null;
            if (base != null && base.length() > 0) {
                File profileDir = new File(base, "Profiles");
                if (profileDir.exists())
                    return profileDir.getAbsolutePath();
                if (profileDir.mkdirs()) {
                    path = profileDir.getAbsolutePath();
                }
            }

            if (path != null && path.length() > 0)
                return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the px dimension for the screen size and divides it by scaledDensity to get sp,
     * rounded; 42 px at a scaledDensity of 3.0 gives 14.
     */
    public static int getTextSize(Context context) {
        ScreenSize screen = new ScreenSize();

        float pixel = 0.0F;
            if (screen.isNormalScreen(context)) {
                pixel = context.getResources().getDimension(DimenIds.textSizeNormal);
            } else if (screen.isLargeScreen(context)) {
                pixel = context.getResources().getDimension(DimenIds.textSizeLarge);
            } else if (screen.isXLargeScreen(context)) {
                pixel = context.getResources().getDimension(DimenIds.textSizeXLarge);
            } else {
                pixel = context.getResources().getDimension(DimenIds.textSizeSmall);
            }
            return Math.round(pixel / context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Applies the same conversion as getTextSize to the icon dimensions and returns the rounded
     * result.
     */
    public static int getIconSize(Context context) {
        ScreenSize screen = new ScreenSize();

        float pixel = 0.0F;
            if (screen.isNormalScreen(context)) {
                pixel = context.getResources().getDimension(DimenIds.iconSizeNormal);
            } else if (screen.isLargeScreen(context)) {
                pixel = context.getResources().getDimension(DimenIds.iconSizeLarge);
            } else if (screen.isXLargeScreen(context)) {
                pixel = context.getResources().getDimension(DimenIds.iconSizeXLarge);
            } else {
                pixel = context.getResources().getDimension(DimenIds.iconSizeSmall);
            }
            return Math.round(pixel / context.getResources().getDisplayMetrics().scaledDensity);

    }



    /**
     * Rebuilds the status table on each call; an empty or unknown status gives an empty string.
     */
    public static String getStatusColor(String status) {
        try {
            if (status != null && status.length() > 0) {
                ArrayList<PresenceStatus> items = buildStatusList();
                return lookupColor(status, items);
            }
        } catch (Exception nm) {
            nm.printStackTrace();
        }
        return "";
    }

    /**
     * base must be an existing directory. Profile/Thumbnail beneath it is created when missing,
     * and the last file found there is returned.
     */
    public static String findThumbnail(String base) {
        try {

            if (base == null || base.length() <= 0)
                return null;

            File path = new File(base);
            String value = null;
            if (path.exists() && path.isDirectory()) {


                String profilePath = ensureDir(path.getAbsolutePath(), "Profile");

                if (profilePath == null)
                    return null;

                    value = ensureDir(profilePath, "Thumbnail");

                    if (value != null && value.length() > 0) {
                        File thumbDir = new File(value);
                        // Cleared before listing so an empty thumbnail folder yields null rather
                        // than the folder path.
                        value = null;
                        if (thumbDir.exists() && thumbDir.isDirectory()) {
                            File[] items = thumbDir.listFiles();
                            if (items != null && items.length > 0) {
                                value = items[(items.length - 1)].getAbsolutePath();
                            }
                        }
                    }
                }


            return value;
        } catch (Exception nm) {
            nm.printStackTrace();
        }
        return null;
    }

    /**
     * Lowercases only the input before comparing, so "Busy" matches the key busy and the keys must
     * stay lowercase. The colour is returned without a leading #.
     */
    private static String lookupColor(String status, ArrayList<PresenceStatus> items) {
        try {
            if (items != null && items.size() > 0 && status != null && status.length() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (status.toLowerCase().contentEquals(items.get(i).getKey())) {
                        return items.get(i).getColorHex();
                    }
                }
            }
        } catch (Exception nm){
            nm.printStackTrace();
        }
        return "";
    }
    /**
     * Four fixed entries; label and rgb are stored, but lookupColor reads only key and colorHex.
     */
    private static ArrayList<PresenceStatus> buildStatusList() {
        ArrayList<PresenceStatus> items = new ArrayList<>();
        try {
            PresenceStatus pstatus = new PresenceStatus();
            pstatus.setKey("online");
            pstatus.setLabel("Online");
            pstatus.setColorHex("05e305");
            pstatus.setRgb("5,227,5");
            items.add(pstatus);

            pstatus = new PresenceStatus();
            pstatus.setKey("busy");
            pstatus.setLabel("Busy");
            pstatus.setColorHex("e00909");
            pstatus.setRgb("224,9,9");
            items.add(pstatus);

            pstatus = new PresenceStatus();
            pstatus.setKey("away");
            pstatus.setLabel("Away");
            pstatus.setColorHex("e6e609");
            pstatus.setRgb("230,230,9");
            items.add(pstatus);

            pstatus = new PresenceStatus();
            pstatus.setKey("offline");
            pstatus.setLabel("Offline");
            pstatus.setColorHex("fafafa");
            pstatus.setRgb("250,250,250");
            items.add(pstatus);
        } catch (Exception nm) {
            nm.printStackTrace();
        }
        return items;
    }

    /**
     * Builds a display string from the local calendar: day, three-letter month, year, two spaces,
     * unpadded hour and two-digit minute. Day 5, month index 2, hour 9 and minute 7 give 5-Mar-,
     * then the year, then 9:07.
     */
    public static String formatDateTime() {
        Calendar calendar = Calendar.getInstance();
        int hourOfTheDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int date = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        String smonth = "";

        // Calendar months count from 0, so index 0 is Jan and 11 is Dec.
        switch (month) {
            case 0:
                smonth = "Jan";
                break;
            case 1:
                smonth = "Feb";
                break;
            case 2:
                smonth = "Mar";
                break;
            case 3:
                smonth = "Apr";
                break;
            case 4:
                smonth = "May";
                break;
            case 5:
                smonth = "Jun";

                break;
            case 6:
                smonth = "Jul";
                break;
            case 7:
                smonth = "Aug";
                break;
            case 8:
                smonth = "Sep";
                break;
            case 9:
                smonth = "Oct";
                break;
            case 10:
                smonth = "Nov";
                break;
            case 11:
                smonth = "Dec";
                break;
            default:
                break;
        }

        String smin = String.valueOf(minute);

        // Pads single-digit minutes with a leading zero; hours are left unpadded.
        if (String.valueOf(minute).length() < 2) {

            switch (String.valueOf(minute)) {
                case "0":
                    smin = "00";
                    break;
                case "1":
                    smin = "01";
                    break;
                case "2":
                    smin = "02";
                    break;
                case "3":
                    smin = "03";
                    break;
                case "4":
                    smin = "04";
                    break;
                case "5":
                    smin = "05";
                    break;
                case "6":
                    smin = "06";
                    break;
                case "7":
                    smin = "07";
                    break;
                case "8":
                    smin = "08";
                    break;
                case "9":
                    smin = "09";
                    break;
                default:
                    break;
            }

        }

        return date + "-" + smonth + "-" + year + "  " + hourOfTheDay + ":" + smin;
    }

    /**
     * Returns 24, 28 or 32 dp for normal, large or xlarge layouts, and 24 otherwise.
     */
    public static int getIconDp(Context context) {
        ScreenSize screen = new ScreenSize();
        float dp = 0.0F;
        if (screen.isNormalScreen(context)) {
            dp = 24.0F;
        } else if (screen.isLargeScreen(context)) {
            dp = 28.0F;
        } else if (screen.isXLargeScreen(context)) {
            dp = 32.0F;
        } else {
            dp = 24.0F;
        }
        return (int)dp;

    }

    /**
     * Local time as yyyyMMddHHmmss, 14 digits that AddMemberFragment parses as a long; returns an
     * empty string on failure.
     */
    public static String timestamp() {
        try {
            SimpleDateFormat dateTimeInstance = new SimpleDateFormat("yyyyMMddHHmmss");
            return dateTimeInstance.format(new Date());
        } catch (Exception nm) {
            nm.printStackTrace();
        }
        return "";
    }

    /**
     * Hides the keyboard only when the input method reports it is accepting text. If the service
     * lookup throws, inputManager stays null and the second try catches the resulting exception.
     */
    public static void hideKeyboard( Context context, IBinder windowToken) {

        InputMethodManager inputManager = null;
        try {
            inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (Exception nm) {
            nm.printStackTrace();
        }
        try {
            if (inputManager.isAcceptingText()) {
                Log.v("KeyboardisShowing", "Software Keyboard was shown");
                inputManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);

            } else {
                Log.v("KeyboardisHiding", "Software Keyboard was not shown");
            }
        } catch (Exception nm) {
            nm.printStackTrace();
        }
    }

    /**
     * Replaces all six settings at once, so callers must pass every value, including timeout and
     * limit.
     */
    public static void setConfig(String displayName, String userId,String currentUser,String storagePath,int timeout,int limit) {
      AppUtils.displayName = displayName;
      AppUtils.userId = userId;
      AppUtils.currentUser = currentUser;
      AppUtils.storagePath = storagePath;
      AppUtils.timeout = timeout;
      AppUtils.limit = limit;
    }
}
