/*
 * Holds one process-wide MediaPlayer and drives it for whichever view is attached. loadSource
 * resets the player, prepares a new source and hooks completion, and focus events from
 * AudioFocusHelper start or pause it. Each state change is pushed as a mode number both into the
 * attached ViewPosition and into the PlayerListener's onProgress: 0 on stop, completion or a
 * callback switch, 1 when focus is gained and playback starts, 2 on pause. progressTask reports
 * the position only once per post; the listener keeps the updates going by calling
 * postProgressUpdate again, and cancelProgressUpdates removes pending posts.
 */
package com.synetra.fileviewinglib.fileviewing.playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.synetra.fileviewinglib.fileviewing.ViewPosition;

public class AudioPlayer implements PlaybackCallback {

    /**
     * Created when the class loads; with the private constructor this is the only instance, so
     * every view shares one player, listener and callback.
     */
    private static final AudioPlayer INSTANCE = new AudioPlayer();

    private MediaPlayer mediaPlayer;

    private Handler handler;

    private Runnable progressTask;

    private ViewPosition callback;

    private AudioFocusHelper focusHelper;

    public interface PlayerListener {
        void onCompletion();
        void onProgress(int durationSeconds);
        void onPause();
        void onStop();
        void onPositionChanged(int currentPosition);
    }

    private PlayerListener listener;

    private AudioPlayer() {
        try {
            this.mediaPlayer = new MediaPlayer();
            // The no-argument Handler binds to the looper of the thread that loads the class; if
            // that thread has none the exception is caught, handler stays null, and the progress
            // methods check for that.
            this.handler = new Handler();
            initProgressTask();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    private void prepareSource(Context context, String soundUrl, boolean mediaStore)
    {
        try {
            Uri uri = Uri.parse(soundUrl);
            // The stream type is set before the player is prepared.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // A media store source is passed as a path string and prepared asynchronously, so it
            // is not ready when this returns; other sources are resolved as a Uri through the
            // Context and prepared synchronously. A failure is only printed and leaves the player
            // unprepared.
            if(mediaStore) {
                mediaPlayer.setDataSource(soundUrl);
                mediaPlayer.prepareAsync();
            } else {
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.prepare();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void storeCallback(ViewPosition callback) {
        this.callback = callback;
    }

    /**
     * Stores the mode as the given callback's position, and passes it to the listener through
     * onProgress.
     */
    private void notifyStateChange(ViewPosition callback, int mode)
    {
        // Exceptions from either receiver are printed and swallowed, so the calling player
        // operation still continues.
        try {
            if (callback != null) {
                callback.setPosition(mode);
            }
            if(listener != null){
                listener.onProgress(mode);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until loadSource has created focusHelper.
     */
    public void requestFocus(){
        if(focusHelper != null) {
            focusHelper.requestFocus();
        }
    }


    /**
     * A refused request leaves the player as it is; nothing starts.
     */
    @Override
    public void onFocusDenied() {
    }


    @Override
    public void onFocusLost() {
        // Every loss, transient or not, pauses and publishes mode 2.
        pause();
    }

    @Override
    public void onFocusGained() {
        //start or resume playback
        getMediaPlayer().start();
        // Reached right after an immediate grant or later from the focus listener; start throws
        // IllegalStateException unless a source has been prepared, so focus is requested only
        // after loadSource.
        notifyStateChange(callback, 1);
    }

    private void initProgressTask() {
        // Reports whole seconds to whichever listener is set when the task runs, so a view that
        // replaces the listener receives ticks that were already posted.
        this.progressTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (getMediaPlayer() != null) {
                        if (listener != null) {
                            listener.onPositionChanged(getCurrentSeconds());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Schedules progressTask once, 500 ms later; PlaybackView.onPositionChanged calls this again
     * on each tick, giving about two updates a second.
     */
    public void postProgressUpdate() {
        try {
            if (getHandler() != null) {
                getHandler().postDelayed(getProgressTask(), 500);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * stop then reset return the player to idle, so a source must be loaded again before it can
     * play; an IllegalStateException from stop skips the notifications that follow.
     */
    public void stop() {
        try {
            if(mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();

            }

            notifyStateChange(callback, 0);
            if(listener != null){
                listener.onStop();
            }
            cancelProgressUpdates();
        } catch (IllegalStateException ex){
            ex.printStackTrace();
        }
    }

    public ViewPosition getCallback() {
        return this.callback;
    }

    public int getCurrentSeconds() {
        // Milliseconds are truncated to whole seconds, e.g. 61999 ms gives 61.
        return mediaPlayer.getCurrentPosition()/1000;
    }

    public MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }

    public MediaPlayer loadSource(Context context, String soundUrl, boolean mediaStore, PlayerListener playerListener)
    {
        try {
            // A new helper replaces the previous one without abandoning its focus.
            focusHelper = new AudioFocusHelper(context, mediaPlayer, this);
            mediaPlayer.stop();
            mediaPlayer.reset();
            // The listener current at this point, normally the previously attached view, gets
            // onStop before the new source is prepared.
            if(listener != null) {
                listener.onStop();
                cancelProgressUpdates();
            }
            prepareSource(context, soundUrl, mediaStore);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the listener is told first, then mode 0 is published and focus
                    // is released.
                    if (listener != null) {
                        listener.onCompletion();
                        cancelProgressUpdates();
                    }
                    notifyStateChange(callback, 0);
                    if(focusHelper != null) {
                        focusHelper.abandonFocus();
                    }
                }
            });
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }

        return mediaPlayer;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public Runnable getProgressTask() {
        return this.progressTask;
    }

    public int getDurationSeconds() {
        return mediaPlayer.getDuration()/1000;
    }

    public void switchCallback(ViewPosition callback) {
        try
        {
            // The new callback is set to mode 0 before it becomes the stored one, so its item
            // starts out marked as stopped.
            notifyStateChange(callback, 0);
            storeCallback(callback);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void pause() {
        // Pausing a player that is neither started nor paused throws IllegalStateException, which
        // is not caught here.
        getMediaPlayer().pause();
        if(listener != null){
            listener.onPause();
        }
        notifyStateChange(callback, 2);
    }

    public void cancelProgressUpdates() {
        try {
            if (getHandler() != null) {
                getHandler().removeCallbacks(getProgressTask());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void seekTo(int progress) {
        try {
            if (getMediaPlayer() != null) {
                // Seek bar progress is in seconds; e.g. 75 becomes 75000 ms.
                getMediaPlayer().seekTo(progress * 1000);
            }
        } catch(IllegalStateException ex){
            ex.printStackTrace();
        }
    }
}
