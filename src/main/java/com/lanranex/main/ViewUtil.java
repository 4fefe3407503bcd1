/*
 * Static folder and bar-height helpers for the camera screens. baseDir and activity are
 * process-wide fields written by CameraLauncher and ClsCam2Activity. The height methods look up a
 * dimension resource for the screen's size bucket from ScreenSizeHelper, falling back to the
 * normal-size value when no bucket matches.
 */
package com.lanranex.main;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;

import app.res.DimenIds;

public class ViewUtil {
    /**
     * Empty until a CameraLauncher is built, and createDirectory treats empty as no parent and
     * returns null.
     */
    public static String baseDir = "";
    public static ClsCam2Activity activity;

    /**
     * Returns the absolute path of dir/childDirName, creating both levels as needed. It returns
     * null when dir is null or empty, when dir cannot be created, or on an exception. If only the
     * child cannot be created, its path is still returned. Example: ("/data/x", "Photos") gives
     * "/data/x/Photos".
     */
    public static String createDirectory(String dir, String childDirName) {
        try {
            String newPath = null;
            if (dir != null && dir.length() > 0) {
                File directory = new File(dir);
                if (!directory.exists()) {
                    if (!directory.mkdirs()) {
                        return null;
                    }
                }
                File subDir = new File(dir + "/" + childDirName);
                newPath = subDir.getAbsolutePath();
                if (!subDir.exists()) {
                    if (!subDir.mkdirs()) {
                        return subDir.getAbsolutePath();
                    }
                }
            }
            return newPath;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public int getTopBarHeight(Context ctx) {
        // The default covers an undefined size bucket, which matches none of the branches below.
        // getDimension returns pixels as a float, and the cast drops the fraction.
        int height = (int) ctx.getResources().getDimension(DimenIds.topBarNormal);
        ScreenSizeHelper helper;
        try {
            helper = new ScreenSizeHelper();
            if (helper.isNormalScreen(ctx)) {
                height = (int) ctx.getResources().getDimension(DimenIds.topBarNormal);
            } else if (helper.isLargeScreen(ctx)) {
                height = (int) ctx.getResources().getDimension(DimenIds.topBarLarge);
            } else if (helper.isSmallScreen(ctx)) {
                height = (int) ctx.getResources().getDimension(DimenIds.topBarSmall);
            } else if (helper.isXLargeScreen(ctx)) {
                height = (int) ctx.getResources().getDimension(DimenIds.topBarXLarge);
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
        return height;
    }

    public int getBottomBarHeight(Context ctx) {
        // The height is the sum of the top and bottom bars for the same bucket, so the result
        // covers both bars, not the bottom one alone.
        int height = (int) ctx.getResources().getDimension(DimenIds.topBarNormal);
        height += (int) ctx.getResources().getDimension(DimenIds.bottomBarNormal);
        ScreenSizeHelper helper;
        try {
            helper = new ScreenSizeHelper();
            if (helper.isNormalScreen(ctx)) {
                height = (int) ctx.getResources().getDimension(DimenIds.topBarNormal);
                height += (int) ctx.getResources().getDimension(DimenIds.bottomBarNormal);
            } else if (helper.isLargeScreen(ctx)) {
                height = (int) ctx.getResources().getDimension(DimenIds.topBarLarge);
                height += (int) ctx.getResources().getDimension(DimenIds.bottomBarLarge);
            } else if (helper.isSmallScreen(ctx)) {
                height = (int) ctx.getResources().getDimension(DimenIds.topBarSmall);
                height += (int) ctx.getResources().getDimension(DimenIds.bottomBarSmall);
            } else if (helper.isXLargeScreen(ctx)) {
                height = (int) ctx.getResources().getDimension(DimenIds.topBarXLarge);
                height += (int) ctx.getResources().getDimension(DimenIds.bottomBarXLarge);
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
        return height;
    }

    public int getNavBarHeight(Context ctx) {
        // Uses the same bucket selection as getTopBarHeight, with the navigation bar dimensions.
        int height = (int) ctx.getResources().getDimension(DimenIds.navBarNormal);
        ScreenSizeHelper helper;
        try {
            helper = new ScreenSizeHelper();
            if (helper.isNormalScreen(ctx)) {
                height = (int) ctx.getResources().getDimension(DimenIds.navBarNormal);
            } else if (helper.isLargeScreen(ctx)) {
                height = (int) ctx.getResources().getDimension(DimenIds.navBarLarge);
            } else if (helper.isSmallScreen(ctx)) {
                height = (int) ctx.getResources().getDimension(DimenIds.navBarSmall);
            } else if (helper.isXLargeScreen(ctx)) {
                height = (int) ctx.getResources().getDimension(DimenIds.navBarXLarge);
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
        return height;
    }

}
