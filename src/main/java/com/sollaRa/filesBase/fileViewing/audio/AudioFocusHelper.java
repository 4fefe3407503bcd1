/*
 * Requests transient media audio focus and reports the outcome to an AudioFocusCallback.
 * requestFocus must run first: it obtains the AudioManager and, on Android O and later, builds and
 * keeps the AudioFocusRequest that abandonFocus later hands back. Earlier versions use the older
 * listener-based calls instead. Focus changes after the request reach a listener that ignores
 * them.
 */
package com.sollaRa.filesBase.fileViewing.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

public class AudioFocusHelper {

    private Context context;
    private AudioFocusCallback callback;
    private AudioFocusRequest focusRequest;
    private AudioAttributes audioAttributes;
    private AudioManager audioManager;

    public AudioFocusHelper(Context _context, AudioFocusCallback callback) {
        this.context = _context;
        this.callback = callback;
    }

    /**
     * Passed to both the request and the abandon call on older versions, so this one instance
     * identifies the holder to AudioManager; its body does nothing.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {

        }
    };

    /**
     * Each notify method does nothing when no callback was given.
     */
    private void notifyDelayed(){
        if(callback!=null){
            callback.onFocusDelayed();
        }
    }

    private void notifyFailed(){
        if(callback!=null){
            callback.onFocusFailed();
        }
    }

    private void notifyGranted(){
        if(callback!=null){
            callback.onFocusGranted();
        }
    }

    /**
     * Before any requestFocus call audioManager is null and nothing happens; on O and later only a
     * stored request is abandoned.
     */
    public void abandonFocus(){
        if (audioManager!=null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if(focusRequest!=null){
                    audioManager.abandonAudioFocusRequest(focusRequest);
                }
            }else{
                audioManager.abandonAudioFocus(focusListener);
            }
        }
    }

    public void requestFocus(){

        int result;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();

        // O and later need an AudioFocusRequest object, and it is kept in focusRequest because
        // abandoning must pass the same one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                            .setAudioAttributes(audioAttributes)
                            .setOnAudioFocusChangeListener(focusListener)
                            .build();
            result = audioManager.requestAudioFocus(focusRequest);
        }else{
            result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        // A result matching none of the three codes notifies nothing.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            notifyFailed();
        } else if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            notifyGranted();
        } else if (result == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
            notifyDelayed();
        }

    }


}
