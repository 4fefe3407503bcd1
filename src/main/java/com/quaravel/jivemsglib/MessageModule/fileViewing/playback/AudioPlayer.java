/*
 * Plays one audio source at a time through a single shared MediaPlayer and reports state to the
 * current Listener and to a FileMessage, whose type code it sets to 0 on stop or completion, 1
 * when playback starts and 2 on pause. play stops the previous source, prepares the new one in
 * prepareSource and binds a fresh AudioFocusHandler. Playback begins only once requestFocus is
 * granted, which calls onResume; that either starts a prepared player or calls prepareAsync so
 * that onPrepared starts it. Progress ticks are single posts of progressTask on the Handler, kept
 * going by the Listener calling scheduleProgress and removed by cancelProgress.
 */
package com.quaravel.jivemsglib.MessageModule.fileViewing.playback;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.quaravel.jivemsglib.lib.FileMessage;

import java.io.File;
import java.io.IOException;

public class AudioPlayer implements PlaybackListener{
    /**
     * The message whose playback state is mirrored through setTypeCode; PlaybackView compares it
     * by identity to find the message that owns the player.
     */
    private FileMessage progressListener;
    private MediaPlayer player;
    /**
     * True once the player can start without preparing: after onPrepared, or for a resource built
     * by MediaPlayer.create. Cleared by prepareSource and stop.
     */
    private boolean prepared;
    private AudioFocusHandler focusHandler;
    private Listener listener;

    private Handler handler;
    private Runnable progressTask;

    /**
     * Runs once per post; PlaybackView's onProgress calls scheduleProgress to queue the next tick,
     * which forms a 500 ms refresh loop.
     */
    private void createProgressTask(){
        progressTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (getPlayer() !=  null && listener != null) {
                        listener.onProgress(getCurrentSeconds());
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        };

    }
    /**
     * Handler() binds to the Looper of the thread that loads this class, so progress ticks run
     * there; if that thread has no Looper the constructor throws, the exception is caught, and
     * handler and progressTask stay null.
     */
    private AudioPlayer() {
        //Initialize Media Player
        try {
            player = new MediaPlayer();
            handler = new Handler();
            createProgressTask();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Created eagerly when the class loads; every caller shares this player, so starting one
     * message stops any other.
     */
    private static final AudioPlayer instance = new AudioPlayer();

    public static AudioPlayer getInstance() {
        return instance;
    }

    private void assignProgressListener(FileMessage progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * source is a file path unless resource is true, in which case it must be "type/name": for
     * example "raw/tone" splits into two parts and looks up the resource named tone of type raw in
     * the app package. Any other number of parts skips both the lookup and the start.
     */
    private void prepareSource(final Context context, String source, boolean filePath, boolean resource) {
        try {
            prepared = false;
            Uri uri = Uri.fromFile(new File(source));
            boolean validResource = true;
            if (resource) {
                String[] names = source.split("/");
                if (names.length != 2) {
                    validResource = false;
                } else {
                    // MediaPlayer.create returns an already prepared player, which is why this
                    // path calls startPlayback directly instead of waiting for onPrepared.
                    player = MediaPlayer.create(context, context.getResources().getIdentifier(names[1], names[0], context.getPackageName()));
                }
            } else {
                // A new player is created for each file source; it stays unprepared here, and
                // onResume calls prepareAsync once focus is granted.
                player = new MediaPlayer();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build());
            } else {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // This identity check ignores callbacks from a player that a later play call
                    // has replaced.
                    if (mp.equals(player)) {
                        if (listener != null) {
                            listener.onFinished();
                            cancelProgress();
                        }
                        if (progressListener != null) {
                            progressListener.setTypeCode(0);
                        }
                        if (focusHandler != null) {
                            focusHandler.abandonFocus();
                        }
                    }
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        if (mp.equals(player)) {
                            startPlayback(mp, true);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer call the completion listener after an
                    // error, so an error ends playback the same way as reaching the end.
                    return false;
                }
            });
            if (!resource) {
                if (filePath) {
                    player.setDataSource(source);
                } else {
                    player.setDataSource(context, uri);
                }
            } else if (validResource) {
                // With startNow false this only marks the resource prepared and sends onStarted;
                // the actual start comes from onResume after focus is granted.
                startPlayback(player, false);
            }
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Marks the player prepared and reports onStarted even when startNow is false or the player is
     * already playing; start and type code 1 happen only when startNow is true and the player is
     * not yet playing.
     */
    private void startPlayback(MediaPlayer mp, boolean startNow) {
        try {

            prepared = true;

            if (listener != null) {
                listener.onStarted();
            }
            if (startNow && !mp.isPlaying()) {
                mp.start();
                if (progressListener != null) {
                    progressListener.setTypeCode(1);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void seekTo(int seconds) {
        try {
            if (getPlayer() != null) {

                // Seconds are converted to milliseconds, so a seek to 42 goes to 42000 ms.
                getPlayer().seekTo(seconds * 1000);
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public void requestFocus() {
        if (focusHandler != null) {
            focusHandler.requestFocus();
        }
    }

    /**
     * Replaces the focus handler with one built on the given context, detaching the old one first
     * so it no longer pauses or resumes this player.
     */
    public void reinitFocus(Context context) {
        if (focusHandler != null) {
            focusHandler.setCallback(null);
        }
        focusHandler = null;
        focusHandler = new AudioFocusHandler(context, player, this);
    }


    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {
        this.pause();
    }

    /**
     * Called when focus is granted or regained: a prepared player starts at once; otherwise
     * prepareAsync runs and onPrepared starts it.
     */
    @Override
    public void onResume() {
        try {
            if (prepared) {
                startPlayback(player, true);
            } else {
                getPlayer().prepareAsync();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void abandonFocus() {
        if (focusHandler != null) {
            focusHandler.abandonFocus();
        }
    }

    /**
     * Queues a single run of progressTask 500 ms from now; it repeats only if the listener calls
     * this again.
     */
    public void scheduleProgress() {
        try {
            if (getHandler() != null) {
                getHandler().postDelayed(getProgressTask(), 500);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * stop followed by reset returns the player to its idle state, which is why prepared is
     * cleared and focus is released here.
     */
    public void stop() {
        try {
            if (player != null) {
                player.stop();
                player.reset();
            }
            prepared = false;
            if (progressListener != null) {
                progressListener.setTypeCode(0);
            }
            if (listener != null) {
                listener.onStopped();
            }
            cancelProgress();
            abandonFocus();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public FileMessage getProgressListener() {
        return progressListener;
    }

    /**
     * Integer division truncates, so 2999 ms reports 2 seconds.
     */
    public int getCurrentSeconds() {
        return player.getCurrentPosition() / (1000);
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * The old focus handler is detached first so that a focus change during the switch cannot
     * pause or resume the new source through it. The previous Listener gets onStopped before
     * prepareSource runs; PlaybackView sets itself as listener only after this returns, so the old
     * view is the one that resets.
     */
    public MediaPlayer play(Context context, final String location, boolean filePath, boolean resource, Listener listener) {
        try {
            if (focusHandler != null) focusHandler.setCallback(null);

            if (player != null) {

                player.stop();
                player.reset();
            }
            if (this.listener != null) {
                this.listener.onStopped();
                this.cancelProgress();
            }

            prepareSource(context, location, filePath, resource);
            // Built after prepareSource so that it watches the MediaPlayer prepareSource may have
            // just replaced.
            focusHandler = new AudioFocusHandler(context, player, this);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return player;
    }

    public Handler getHandler() {
        return handler;
    }

    public Runnable getProgressTask() {
        return progressTask;
    }


    public int getDurationSeconds() {
        return player.getDuration() / (1000);
    }

    /**
     * Resets the previously tracked message to type code 0 before switching, so the message being
     * replaced no longer shows as playing or paused.
     */
    public void attachProgressListener(FileMessage messageItemFile) {
        try {
            if (this.progressListener != null) {
                this.progressListener.setTypeCode(0);
            }


            this.assignProgressListener(messageItemFile);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMuted(boolean muted) {
        if (focusHandler != null) {
            focusHandler.setMuted(muted);
        }
    }

    /**
     * The listener and the message get the paused state, type code 2, even when the player was not
     * playing.
     */
    public void pause() {

        try {

            if (getPlayer().isPlaying()) {
                getPlayer().pause();
            }

            if (listener != null) {
                listener.onPaused();
            }

            if (progressListener != null) {
                progressListener.setTypeCode(2);
            }

        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public void cancelProgress() {
        try {
            if (getHandler() != null) {
                getHandler().removeCallbacks(getProgressTask());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Callbacks for the view that owns the current playback; onProgress is driven by progressTask.
     */
    public interface Listener {
        public void onFinished();

        public void onStarted();

        public void onPaused();

        public void onStopped();

        public void onProgress(int seconds);
    }
}
