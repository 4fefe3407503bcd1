package app.constants;

import app.picker.util.ScreenSize;

/**
 * The screen size checks of app.picker.util.ScreenSize under the name the task list uses.
 */
public class ScreenSizeChecker extends ScreenSize {
}
