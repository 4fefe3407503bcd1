/*
 * Receives the soft keyboard height measured by KeyboardPopup, with the screen orientation.
 */
package app.ui.keyboard;

public interface KeyboardListener {
    void onKeyboardHeightChanged(int height, int orientation);
}
