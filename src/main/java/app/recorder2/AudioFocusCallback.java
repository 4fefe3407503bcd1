/*
 * Outcomes of an audio focus request.
 */
package app.recorder2;

public interface AudioFocusCallback {
    void onFocusGranted();

    void onFocusDelayed();

    void onFocusFailed();
}
