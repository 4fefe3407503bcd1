/*
 * Callback for soft keyboard height and orientation changes.
 */
package app.keyboard;

public interface KeyboardListener {
    void onKeyboardChanged(int keyboardHeight, int orientation);
}
