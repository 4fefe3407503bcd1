/*
 * Requests transient audio focus for speech played as media, and reports whether the request was
 * granted, delayed or failed through an AudioFocusCallback. On API 26 and above it builds an
 * AudioFocusRequest and keeps it so that abandonFocus can release the same request. Older versions
 * register the shared focusListener instead. requestFocus must run before abandonFocus; until then
 * audioManager is null and abandoning does nothing.
 */
package app.recorder2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

public class AudioFocusHelper {
    private Context context;
    private AudioFocusCallback callback;
    private AudioManager audioManager;
    private AudioAttributes audioAttributes;
    private AudioFocusRequest focusRequest;

    public AudioFocusHelper(Context context, AudioFocusCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * One listener instance is used for both requesting and abandoning. On older APIs,
     * abandonAudioFocus identifies the request by this listener.
     */
    AudioManager.OnAudioFocusChangeListener focusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Focus changes are ignored.
                }
            };

    private void notifyDelayed() {
        if (callback != null) {
            callback.onFocusDelayed();
        }
    }

    private void notifyFailed() {
        if (callback != null) {
            callback.onFocusFailed();
        }
    }

    private void notifyGranted() {
        if (callback != null) {
            callback.onFocusGranted();
        }
    }

    /**
     * Releases the same request object or listener that requestFocus registered. If requestFocus
     * was never called, there is nothing to release.
     */
    public void abandonFocus() {
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusRequest != null) {
                    audioManager.abandonAudioFocusRequest(focusRequest);
                }
            } else {
                audioManager.abandonAudioFocus(focusListener);
            }
        }
    }

    public void requestFocus() {
        // The manager and attributes are rebuilt on every call, so a repeated request replaces the
        // stored focusRequest.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();

        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                            .setAudioAttributes(audioAttributes)
                            .setOnAudioFocusChangeListener(focusListener)
                            .build();
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        // The result is mapped to exactly one callback; any other value triggers none.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            notifyFailed();
        } else if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            notifyGranted();
        } else if (result == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
            notifyDelayed();
        }
    }
}
