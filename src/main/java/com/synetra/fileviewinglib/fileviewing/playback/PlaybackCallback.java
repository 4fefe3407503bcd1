/*
 * Focus outcomes from AudioFocusHelper: lost, gained or denied.
 */
package com.synetra.fileviewinglib.fileviewing.playback;

public interface PlaybackCallback {
    void onFocusLost();
    void onFocusGained();
    void onFocusDenied();
}
