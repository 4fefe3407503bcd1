package com.quaravel.dialoguelogiclib.messageModule.fileViewing.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.quaravel.dialoguelogiclib.lib.MenuNode;

/**
 * The dialogue screens' handle on the one player of the process, jivemsglib's AudioPlayer. It binds
 * the playing message, whose level mirrors playback (1 playing, 2 paused, 0 stopped or finished), and
 * passes the player's events on to one PlaybackListener.
 */
public class AudioPlayer implements com.quaravel.jivemsglib.MessageModule.fileViewing.playback.AudioPlayer.Listener {

    private static final AudioPlayer instance = new AudioPlayer();

    private final com.quaravel.jivemsglib.MessageModule.fileViewing.playback.AudioPlayer player =
            com.quaravel.jivemsglib.MessageModule.fileViewing.playback.AudioPlayer.getInstance();
    private MenuNode stateListener;
    private PlaybackListener playbackListener;

    public static AudioPlayer getInstance() {
        return instance;
    }

    /**
     * Puts the previous message back to 0 so only the newly attached one shows as active.
     */
    public void attachStateListener(MenuNode message) {
        setLevel(0);
        stateListener = message;
    }

    public MenuNode getStateListener() {
        return stateListener;
    }

    /**
     * location is a file path when filePath is set, else it is read as a file through its uri.
     * Playback starts once audio focus is granted (requestAudioFocus).
     */
    public MediaPlayer play(Context context, String location, boolean filePath, PlaybackListener listener) {
        MediaPlayer mediaPlayer = player.play(context, location, filePath, false, null);
        setPlaybackListener(listener);
        return mediaPlayer;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
        player.setListener(this);
    }

    public void requestAudioFocus() {
        player.requestFocus();
    }

    public void pausePlayback() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void seekTo(int seconds) {
        player.seekTo(seconds);
    }

    public void startProgressUpdates() {
        player.scheduleProgress();
    }

    public Runnable getProgressRunnable() {
        return player.getProgressTask();
    }

    public MediaPlayer getMediaPlayer() {
        return player.getPlayer();
    }

    public int getCurrentSeconds() {
        return player.getCurrentSeconds();
    }

    public int getDurationSeconds() {
        return player.getDurationSeconds();
    }

    private void setLevel(int level) {
        if (stateListener != null) {
            stateListener.setLevel(level);
        }
    }

    @Override
    public void onFinished() {
        setLevel(0);
        if (playbackListener != null) {
            playbackListener.onCompleted();
        }
    }

    @Override
    public void onStarted() {
        setLevel(1);
        if (playbackListener != null) {
            playbackListener.onStarted();
        }
    }

    @Override
    public void onPaused() {
        setLevel(2);
        if (playbackListener != null) {
            playbackListener.onPaused();
        }
    }

    @Override
    public void onStopped() {
        setLevel(0);
        if (playbackListener != null) {
            playbackListener.onStopped();
        }
    }

    @Override
    public void onProgress(int seconds) {
        if (playbackListener != null) {
            playbackListener.onProgress(seconds);
        }
    }

    public interface PlaybackListener {
        void onCompleted();

        void onStarted();

        void onPaused();

        void onStopped();

        void onProgress(int seconds);
    }
}
