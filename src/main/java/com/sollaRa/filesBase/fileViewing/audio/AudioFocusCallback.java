/*
 * Receives the outcome of an audio focus request: failed, granted or delayed.
 */
package com.sollaRa.filesBase.fileViewing.audio;

public interface AudioFocusCallback {
    void onFocusFailed();
    void onFocusGranted();
    void onFocusDelayed();
}
