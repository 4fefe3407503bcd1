/*
 * Listener contract with two notifications: a chosen SpinnerItem, or replacement text.
 */
package app.bubble.callback;

public interface BubbleCallback {
    void onConfigChanged(SpinnerItem item);
    void onTextChanged(String text);
}
