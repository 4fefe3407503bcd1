/*
 * Wraps an AudioManager, exposed publicly for AudioPlayer, and reports whether speakerphone or
 * Bluetooth SCO is on.
 */
package audio.voice;

import android.media.AudioManager;

public class AudioRouter {
    public AudioManager audioManager;

    public AudioRouter(AudioManager am) {
        this.audioManager = am;
    }

    public boolean isSpeakerOn() {
        return this.audioManager.isSpeakerphoneOn();
    }

    public boolean isBluetoothOn() {
        return this.audioManager.isBluetoothScoOn();
    }

}
