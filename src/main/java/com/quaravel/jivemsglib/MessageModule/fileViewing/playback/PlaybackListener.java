/*
 * Receives focus-driven stop, pause and resume requests from AudioFocusHandler.
 */
package com.quaravel.jivemsglib.MessageModule.fileViewing.playback;

public interface PlaybackListener {
    void onStop();
    void onPause();
    void onResume();
}
