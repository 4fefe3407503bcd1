/*
 * Requests and releases Android audio focus for one MediaPlayer and turns focus results and focus
 * changes into onStop, onPause and onResume calls on a PlaybackListener. requestFocus must run
 * first: it fetches the AudioManager and, on API 26 and up, builds the AudioFocusRequest that
 * abandonFocus later passes back. A granted request resumes at once, a delayed one sets
 * focusDelayed, and a transient loss records in resumeOnFocus whether the player was playing. A
 * later AUDIOFOCUS_GAIN resumes only when one of those flags is set and the handler is not muted.
 */
package com.quaravel.jivemsglib.MessageModule.fileViewing.playback;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

public class AudioFocusHandler {
    private AudioManager audioManager;
    private AudioAttributes attributes;
    private AudioFocusRequest focusRequest;
    /**
     * Guards the paired updates of focusDelayed and resumeOnFocus inside the focus listener.
     */
    private final Object lock = new Object();
    private Context context;
    private PlaybackListener callback;
    /**
     * Read only through isPlayerPlaying; it is the player given at construction, so a handler
     * built before the owner swaps its MediaPlayer keeps watching the old one.
     */
    private MediaPlayer player;
    /**
     * When true, a focus gain still clears the pending-resume flags but sends no onResume.
     */
    private boolean muted;
    /**
     * Set when the request returns AUDIOFOCUS_REQUEST_DELAYED; the later AUDIOFOCUS_GAIN then
     * counts as permission to start.
     */
    private boolean focusDelayed = false;
    private boolean focusGranted = false;
    /**
     * Set only by a transient loss while the player was playing, so the matching gain resumes only
     * playback that the loss interrupted.
     */
    private boolean resumeOnFocus = false;

    public AudioFocusHandler(Context context,
                             MediaPlayer player,
                             PlaybackListener callback) {
        this.context = context;
        this.player = player;
        this.callback = callback;
    }

    /**
     * A failed focus request is reported to the listener as onStop.
     */
    private void notifyFocusDenied() {
        if (callback != null) {
            callback.onStop();
        }
    }

    private boolean isPlayerPlaying() {
        return player != null && player.isPlaying();
    }

    private void notifyPaused() {
        if (callback != null) {
            callback.onPause();
        }
    }

    private void notifyResumed() {
        if (callback != null) {
            callback.onResume();
        }
    }

    /**
     * Each loss clears focusDelayed, and only AUDIOFOCUS_LOSS_TRANSIENT may leave resumeOnFocus
     * true. Example: while playing, LOSS_TRANSIENT sets resumeOnFocus and pauses; the next GAIN
     * clears it and calls onResume. After a plain LOSS both flags are false, so a later GAIN
     * changes nothing.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // resume playback
                    if (focusDelayed || resumeOnFocus) {
                        synchronized (lock) {
                            focusDelayed = false;
                            resumeOnFocus = false;
                        }
                        // A muted handler has already cleared the flags above, so the owed resume
                        // is dropped rather than deferred.
                        if (!muted) {
                            notifyResumed();
                        }
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    synchronized (lock) {
                        resumeOnFocus = false;
                        focusDelayed = false;
                    }
                    notifyPaused();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Lost focus for a short time, but we have to stop
                    // playback. We don't release the media player because playback
                    // is likely to resume
                    synchronized (lock) {
                        // Sampled before notifyPaused pauses playback through the callback, so it
                        // reflects whether the player was running when focus left.
                        resumeOnFocus = isPlayerPlaying();
                        focusDelayed = false;
                    }
                    notifyPaused();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // No ducking: playback pauses as on a permanent loss
                    synchronized (lock) {
                        resumeOnFocus = false;
                        focusDelayed = false;
                    }
                    notifyPaused();
                    break;
            }
        }
    };

    /**
     * Has no effect until requestFocus has set audioManager; on API 26+ the same AudioFocusRequest
     * object must be passed back, while before API 26 the listener identifies the request.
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

    /**
     * Fetches the AudioManager and builds a new request on every call, replacing focusRequest, so
     * a later abandonFocus passes the most recent request.
     */
    public void requestFocus() {
        //Initialize Audio Manager
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        int requestFocusResult;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(attributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(focusListener)
                            .build();
            requestFocusResult = audioManager.requestAudioFocus(focusRequest);
        } else {
            // Before API 26 the listener and stream type identify the request, and delayed gain is
            // not available on this path.
            requestFocusResult =
                    audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        // GRANTED calls onResume at once; DELAYED only records the state and waits for
        // AUDIOFOCUS_GAIN in focusListener.
        if (requestFocusResult == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            focusGranted = false;
            notifyFocusDenied();
        } else if (requestFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusGranted = true;
            notifyResumed();
        } else if (requestFocusResult == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
            focusDelayed = true;
            focusGranted = false;
        }
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Passing null detaches this handler, so later focus results and changes reach no listener;
     * AudioPlayer does this before replacing a handler.
     */
    public void setCallback(PlaybackListener callback) {
        this.callback = callback;
    }
}
