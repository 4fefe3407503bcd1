package com.quaravel.roseslibrary.library;

/**
 * The library's name for the screen size checks of com.lanranex.main.ScreenSizeHelper.
 */
public class ScreenSizeChecker extends com.lanranex.main.ScreenSizeHelper {
}
