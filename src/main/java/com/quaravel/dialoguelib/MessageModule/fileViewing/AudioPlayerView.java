/*
 * Builds and drives the controls for one audio message on top of the shared AudioPlayer instance.
 * createView inflates the layout, wires the play, pause, seek and stop handlers, and then calls
 * syncState, which restores the controls when the shared player already has this message attached.
 * Playback begins in startPlayback, which registers this view as the player's PlaybackListener;
 * the player then reports back through onStarted, onProgress, onPaused, onStopped and onCompleted,
 * which update the buttons, seek bar and time text. The playing flag is the state these handlers
 * share: it gates pause, seek, stop and progress updates and is cleared only by resetPlayer.
 * createView must run before any playback call, since those methods use the widgets it looks up.
 */
package com.quaravel.dialoguelib.MessageModule.fileViewing;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.resources3.LayoutIds;
import app.resources3.ViewIds;

import com.quaravel.dialoguelogiclib.lib.MenuNode;
import com.quaravel.dialoguelogiclib.messageModule.fileViewing.audio.AudioPlayer;

import java.util.concurrent.TimeUnit;

/**
 * Implements AudioPlayer.PlaybackListener so that startPlayback can register this view with the
 * shared player for its callbacks.
 */
public class AudioPlayerView implements AudioPlayer.PlaybackListener{
    Context context;
    AudioPlayerListener listener;
    private MenuNode message;
    private AudioPlayer player;
    private boolean readOnly;
    /**
     * True once this view has started playback, or found it already bound in syncState; the pause,
     * seek and stop handlers do nothing while it is false, and resetPlayer clears it after a stop
     * or completion.
     */
    private boolean playing;

    ImageView playButton;
    ImageView pauseButton;
    SeekBar seekBar;
    TextView timeText;
    ImageView stopButton;

    /**
     * Only stores the arguments and fetches the shared AudioPlayer; every widget field stays null
     * until createView runs, and the listener is kept but never called here.
     */
    public AudioPlayerView(Context context, MenuNode message, AudioPlayerView.AudioPlayerListener listener, boolean readOnly) {
        super();
        try {
            this.context = context;
            this.listener = listener;
            this.readOnly = readOnly;
            this.setMessage(message);
            this.player = AudioPlayer.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Formats a position in seconds as mm:ss, padding single digits with a zero.
    private String formatTime(long seconds, Context context) {
        // Worked example: 125 seconds gives minute = 2 - 0*60 = 2 and second = 125 - 2*60 = 5, so
        // the result is "02:05"; minutes are the remainder within the current hour, so 3725
        // seconds also yields "02:05".
        int day = (int) TimeUnit.SECONDS.toDays(seconds);
        long hours = TimeUnit.SECONDS.toHours(seconds) - (day * 24);
        String hrs = String.valueOf(hours);
        long minute = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds) * 60);
        String min = String.valueOf(minute);
        long second = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) * 60);
        String sec = String.valueOf(second);
        switch(min){
            case "0":{
                min = "00";
                break;
            }
            case "1":{
                min = "01";
                break;
            }
            case "2":{
                min = "02";
                break;
            }
            case "3":{
                min = "03";
                break;
            }
            case "4":{
                min = "04";
                break;
            }
            case "5":{
                min = "05";
                break;
            }
            case "6":{
                min = "06";
                break;
            }
            case "7":{
                min = "07";
                break;
            }
            case "8":{
                min = "08";
                break;
            }
            case "9":{
                min = "09";
                break;
            }
        }

        switch(sec){
            case "0":{
                sec = "00";
                break;
            }
            case "1":{
                sec = "01";
                break;
            }
            case "2":{
                sec = "02";
                break;
            }
            case "3":{
                sec = "03";
                break;
            }
            case "4":{
                sec = "04";
                break;
            }
            case "5":{
                sec = "05";
                break;
            }
            case "6":{
                sec = "06";
                break;
            }
            case "7":{
                sec = "07";
                break;
            }
            case "8":{
                sec = "08";
                break;
            }
            case "9":{
                sec = "09";
                break;
            }
        }

        return min + ":" + sec;
    }

    // Restores the controls when the shared player is already bound to this message.
    private void syncState(String attachmentLocation, boolean autoPlay) {
        try {

            // Binding is detected by reference: the player's state listener must be this very
            // MenuNode object, the one startPlayback attached, so an equal but separate object
            // does not match. Any level other than 1 or 2 leaves the idle state set up by
            // createView.
            if (this.getMessage() != null && this.getMessage() == this.player.getStateListener()) {
                // Level 1: playing is set first so startPlayback skips attaching and calling play
                // again, and only requests focus, enables the seek bar and re-registers this view
                // as playback listener; pause then replaces play.
                if (this.getMessage().getLevel() == 1) {
                    this.playing = true;
                    this.startPlayback(attachmentLocation, autoPlay, false);
                    this.seekBar.setMax(this.player.getDurationSeconds());
                    this.playButton.setVisibility(View.GONE);
                    this.pauseButton.setVisibility(View.VISIBLE);
                } else if (this.getMessage().getLevel() == 2) {
                    this.playing = true;
                    this.playButton.setVisibility(View.VISIBLE);
                    this.pauseButton.setVisibility(View.GONE);
                    if (this.player.getMediaPlayer() != null && !this.player.getMediaPlayer().isPlaying()) {
                        this.seekBar.setEnabled(true);
                        this.seekBar.setMax(this.player.getDurationSeconds());
                        this.seekBar.setProgress(this.player.getCurrentSeconds());
                        this.timeText.setText(this.formatTime(this.player.getCurrentSeconds(), context));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The first block runs only while playing is false: it attaches the message as the player's
     * state listener before play, which is what syncState later compares against. The rest runs on
     * every call. The play button passes startAudioService as true, which posts the player's
     * progress runnable through runOnUiThread, so context must be an Activity; syncState passes
     * false, which only re-registers this view as the listener.
     */
    private void startPlayback(String attachmentLocation, boolean autoPlay, boolean startAudioService) {
        try {
            if (!this.playing) {
                this.player.attachStateListener(this.getMessage());
                this.player.play(context, attachmentLocation, autoPlay, this);
                this.player.setPlaybackListener(this);
                this.playing = true;
            }

            this.player.requestAudioFocus();
            this.seekBar.setEnabled(true);
            if (startAudioService) {
                ((Activity) context).runOnUiThread(this.player.getProgressRunnable());
            } else {
                this.player.setPlaybackListener(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the controls to their idle state after a stop or completion; clearing playing means
     * the next play click goes through attach and play again.
     */
    private void resetPlayer() {
        try {
            this.playing = false;
            this.playButton.setVisibility(View.VISIBLE);
            this.pauseButton.setVisibility(View.GONE);
            this.seekBar.setProgress(0);
            this.seekBar.setEnabled(false);
            this.timeText.setText("00:00");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCompleted() {
        this.resetPlayer();
    }

    @Override
    public void onStarted() {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    if (AudioPlayerView.this.seekBar != null) {
                        AudioPlayerView.this.seekBar.setMax(AudioPlayerView.this.player.getDurationSeconds());
                    }

                    if (AudioPlayerView.this.playButton != null) {
                        AudioPlayerView.this.playButton.setVisibility(View.GONE);
                    }

                    if (AudioPlayerView.this.pauseButton != null) {
                        AudioPlayerView.this.pauseButton.setVisibility(View.VISIBLE);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPaused() {
        try {
            this.playButton.setVisibility(View.VISIBLE);
            this.pauseButton.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStopped() {
        this.resetPlayer();
    }

    @Override
    public void onProgress(int seconds) {
        try {
            if (this.playing) {
                if (this.seekBar != null) {
                    this.seekBar.setProgress(this.player.getCurrentSeconds());
                }

                if (this.timeText != null) {
                    this.timeText.setText(this.formatTime(this.player.getCurrentSeconds(), context));
                }

                this.player.startProgressUpdates();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MenuNode getMessage() {
        return this.message;
    }

    public void setMessage(MenuNode message) {
        this.message = message;
    }

    /**
     * Inflates the player layout without a parent, looks up the widgets and sets the idle state:
     * stop hidden, seek bar at 0 and disabled, play shown, pause hidden. Exceptions are only
     * printed, so a failed inflation returns null.
     */
    public View createView(final String attachmentLocation, final boolean autoPlay) {
        View audioPlayerView = null;
        try {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            audioPlayerView = inflater.inflate(LayoutIds.audioPlayer, null);
            this.playButton = (ImageView)audioPlayerView.findViewById(ViewIds.playButton);
            this.pauseButton = (ImageView)audioPlayerView.findViewById(ViewIds.pauseButton);
            this.seekBar = (SeekBar)audioPlayerView.findViewById(ViewIds.audioSeekBar);
            this.timeText = (TextView)audioPlayerView.findViewById(ViewIds.audioTime);
            this.stopButton = (ImageView)audioPlayerView.findViewById(ViewIds.stopButton);
            this.stopButton.setVisibility(View.GONE);
            this.seekBar.setProgress(0);
            this.seekBar.setEnabled(false);
            this.playButton.setVisibility(View.VISIBLE);
            this.pauseButton.setVisibility(View.GONE);

            // readOnly disables both buttons and is checked again inside every handler, so no
            // control can start, pause, seek or stop playback for a read-only view.
            if(this.readOnly) {
                this.pauseButton.setEnabled(false);
                this.playButton.setEnabled(false);
            }else{
                this.pauseButton.setEnabled(true);
                this.playButton.setEnabled(true);
            }
            this.playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(!AudioPlayerView.this.readOnly){
                        AudioPlayerView.this.startPlayback(attachmentLocation, autoPlay, true);
                    }
                }
            });
            this.pauseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(AudioPlayerView.this.playing && !AudioPlayerView.this.readOnly){
                        AudioPlayerView.this.player.pausePlayback();
                    }
                }
            });
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Only user drags while playing reach seekTo; the progress is in the same seconds
                // unit as the max set from getDurationSeconds, and the setProgress calls from
                // onProgress report fromUser as false, so they never seek.
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser && AudioPlayerView.this.playing && !AudioPlayerView.this.readOnly){
                        AudioPlayerView.this.player.seekTo(progress);
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            this.stopButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(AudioPlayerView.this.playing && !AudioPlayerView.this.readOnly) {
                        AudioPlayerView.this.player.stop();
                    }
                }
            });
            // Runs last because it needs the widgets looked up above.
            this.syncState(attachmentLocation, autoPlay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return audioPlayerView;
    }


    /**
     * Has no methods; FileAttachmentView implements it and passes itself in, and this class only
     * stores the reference.
     */
    public interface AudioPlayerListener {
    }
}
