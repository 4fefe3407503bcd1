/*
 * Requests and releases system audio focus for one MediaPlayer and turns the system's focus
 * changes into calls on a PlaybackCallback. requestFocus builds the request that fits the running
 * API level and registers focusListener with it. An immediate grant or refusal is reported at
 * once, while a delayed grant is only recorded and reported later, when the listener sees a gain.
 * The listener reports every loss, and on a transient loss it remembers whether the player was
 * playing, so a later gain is passed on only after a delayed grant or such a pause. abandonFocus
 * releases what requestFocus registered and does nothing before the first request.
 */
package com.synetra.fileviewinglib.fileviewing.playback;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

public class AudioFocusHelper {

    private final PlaybackCallback callback;
    private final MediaPlayer mediaPlayer;
    private final Context context;
    /**
     * Guards the flag updates made from the focus listener.
     */
    private final Object lock = new Object();
    /**
     * Set when the system answers a request with a delayed grant; the next gain event clears it
     * and is then reported.
     */
    private boolean focusDelayed = false;
    private boolean hasFocus = false;
    /**
     * Set on a transient loss only if the player was playing at that moment, so the next gain
     * restarts playback.
     */
    private boolean resumeOnFocus = false;
    private AudioManager audioManager;
    private AudioAttributes attributes;
    private AudioFocusRequest focusRequest;
    /**
     * The same instance is given to the request builder on O and later and to the older request
     * and abandon calls, which match a registration by its listener.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // A gain is forwarded only if a flag is set; after a full loss both flags are
                    // cleared, so the following gain is ignored and playback stays paused.
                    if (focusDelayed || resumeOnFocus)
                    {
                        synchronized (lock) {
                            focusDelayed = false;
                            resumeOnFocus = false;
                        }
                        notifyFocusGained();
                    }
                    break;
                // Ducking is handled like a full loss: both flags are cleared, so the next gain
                // does not resume playback.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS:
                    synchronized (lock) {
                        resumeOnFocus = false;
                        focusDelayed = false;
                    }
                    notifyFocusLost();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    synchronized (lock) {
                        // Read before notifyFocusLost, because that call pauses the player and a
                        // later check would always give false; e.g. playing when the loss arrives
                        // sets resumeOnFocus, and the next gain calls notifyFocusGained.
                        resumeOnFocus = isMediaPlaying();
                        focusDelayed = false;
                    }
                    notifyFocusLost();
                    break;
            }
        }
    };


    public AudioFocusHelper(Context context, MediaPlayer mediaPlayer, PlaybackCallback callback) {
        this.context = context;
        this.mediaPlayer = mediaPlayer;
        this.callback = callback;
    }

    /**
     * Before the first requestFocus audioManager is null and nothing happens; on O and later the
     * request object built by that call is required.
     */
    public void abandonFocus(){
        if(audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusRequest != null) {
                    audioManager.abandonAudioFocusRequest(focusRequest);
                }
            } else {
                audioManager.abandonAudioFocus(focusListener);
            }
        }
    }

    public void requestFocus()
    {
        // The manager and attributes are fetched again on each call, and on O and later each call
        // replaces focusRequest, so abandonFocus releases only the latest request.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        final int res;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(attributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(focusListener)
                    .build();
            res = audioManager.requestAudioFocus(focusRequest);
        } else {
            res = audioManager.requestAudioFocus(
                    focusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        // A grant is reported at once, a failure goes to onFocusDenied, and a delayed answer only
        // sets focusDelayed and waits for the listener's gain event.
        if(res == AudioManager.AUDIOFOCUS_REQUEST_FAILED){
            hasFocus = false;
            notifyDenied();
        } else if(res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            hasFocus = true;
            notifyFocusGained();
        }else if( res == AudioManager.AUDIOFOCUS_REQUEST_DELAYED ){
            focusDelayed = true;
            hasFocus = false;
        }
    }

    /**
     * A null player counts as not playing.
     */
    private boolean isMediaPlaying(){
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private void notifyFocusLost(){
        if(callback != null){
            callback.onFocusLost();
        }
    }

    private void notifyFocusGained(){
        if(callback != null){
            callback.onFocusGained();
        }
    }

    private void notifyDenied(){
        if(callback != null){
            callback.onFocusDenied();
        }
    }
}
