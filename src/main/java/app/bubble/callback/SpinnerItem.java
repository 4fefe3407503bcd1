package app.bubble.callback;

/**
 * An option that a bubble editor's spinner offers; the callback receives the one chosen.
 */
public class SpinnerItem {
}
