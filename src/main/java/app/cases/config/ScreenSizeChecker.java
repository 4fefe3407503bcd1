package app.cases.config;

import app.util.ScreenSize;

/**
 * The screen size checks of app.util.ScreenSize under the name the cases screens use.
 */
public class ScreenSizeChecker extends ScreenSize {
}
