/*
 * Builds a play and pause control row with a seek bar and time label for one audio item and binds
 * it to the shared AudioPlayer. createView inflates the layout, wires the controls, then calls
 * checkAndPlay, which restores the controls when this view's ViewPosition is the one the player
 * holds. startPlayback loads the source if this view is not yet playing, requests focus and starts
 * the progress updates; the player then calls back through the PlayerListener methods, and
 * onPositionChanged reposts the progress task while playing is true. readOnly blocks every user
 * action, and state modes are passed on to the ProgressListener.
 */
package com.synetra.fileviewinglib.fileviewing.playback;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.synetra.fileviewinglib.fileviewing.ViewPosition;

import java.util.concurrent.TimeUnit;

public class PlaybackView implements AudioPlayer.PlayerListener {

    Context context;
    ProgressListener progressListener;
    ImageView playButton, pauseButton, stopButton;
    SeekBar seekBar;
    TextView timeLabel;
    private AudioPlayer player;
    private ViewPosition callback;
    /**
     * playing is true once this view has loaded or adopted the player's source and gates pause,
     * stop, seeking and the progress updates; it stays true while paused, so play resumes without
     * reloading, and only resetViews clears it.
     */
    private boolean playing, readOnly;

    /**
     * Only stores its arguments and takes the shared player; the widgets stay null until
     * createView runs.
     */
    public PlaybackView(Context context,
                        ViewPosition callback,
                        ProgressListener progressListener, boolean readOnly)
    {
        try
        {
            this.context = context;
            this.progressListener = progressListener;
            this.readOnly = readOnly;
            setCallback(callback);
            player = AudioPlayer.getInstance();
        }

        catch(Exception e)
        {
            e.printStackTrace();
        }

    }



    /**
     * Each unit subtracts the next larger one, giving minutes within the hour and seconds within
     * the minute, and the switches pad single digits to two. Example: 3725 s gives 62 minutes
     * minus 60 = 2 and 3725 minus 3720 = 5, so "02:05"; values of ten or more pass through the
     * switches unchanged.
     */
    private String formatTime(long seconds, Context context)
    {
        TimeUnit timeUnit = TimeUnit.SECONDS;

        int days = (int) timeUnit.toDays(seconds);

        long hours = timeUnit.toHours(seconds) - (days * 24);

        long minutes = timeUnit.toMinutes(seconds) - (timeUnit.toHours(seconds) * 60);

        long _seconds = timeUnit.toSeconds(seconds) - (timeUnit.toMinutes(seconds) * 60);

        String mHours = String.valueOf(hours);
        String mMinutes = String.valueOf(minutes);
        String mSeconds = String.valueOf(_seconds);

        switch (mMinutes)
        {
            case "0":
                mMinutes = "00";
                break;
            case "1":
                mMinutes = "01";
                break;
            case "2":
                mMinutes = "02";
                break;
            case "3":
                mMinutes = "03";
                break;
            case "4":
                mMinutes = "04";
                break;
            case "5":
                mMinutes = "05";
                break;
            case "6":
                mMinutes = "06";
                break;
            case "7":
                mMinutes = "07";
                break;
            case "8":
                mMinutes = "08";
                break;
            case "9":
                mMinutes = "09";
        }
        switch (mSeconds)
        {
            case "0":
                mSeconds = "00";
                break;
            case "1":
                mSeconds = "01";
                break;
            case "2":
                mSeconds = "02";
                break;
            case "3":
                mSeconds = "03";
                break;
            case "4":
                mSeconds = "04";
                break;
            case "5":
                mSeconds = "05";
                break;
            case "6":
                mSeconds = "06";
                break;
            case "7":
                mSeconds = "07";
                break;
            case "8":
                mSeconds = "08";
                break;
            case "9":
                mSeconds = "09";
                break;
        }

        // Only minutes and seconds are shown
        String time = mMinutes + ":" + mSeconds;
        return time;
    }



    /**
     * Acts only when this view's callback is the same object the player holds, so a rebuilt view
     * for the loaded item picks up its state. Position 1 continues to startPlayback, 2 restores
     * the paused controls and returns, and any other position continues only if playback stopped
     * partway, e.g. current 40 s of 180 s; at 0 s or at the end it returns.
     */
    private void checkAndPlay(String soundUrl, boolean mediaStore)
    {
        try
        {
            int position = player.getCurrentSeconds();

            if(getCallback() != null)
            {
                if(getCallback() == player.getCallback())
                {
                    if (getCallback().getPosition() == 1) {
                        playing = true;
                    } else if (getCallback().getPosition() == 2) //is paused
                    {
                        playing = true;
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);

                        if (player.getMediaPlayer() != null) {
                            if (!player.getMediaPlayer().isPlaying()) {
                                seekBar.setEnabled(true);
                                seekBar.setMax(player.getDurationSeconds());
                                seekBar.setProgress(player.getCurrentSeconds());
                                timeLabel.setText(formatTime(player.getCurrentSeconds(), context));
                            }
                        }
                        return;
                    } else //play new sound if before not completed
                    {
                        if (player.getDurationSeconds() != player.getCurrentSeconds() && player.getCurrentSeconds() > 0) //no completed
                        {
                            playing = true;
                        } else //completed
                        {
                            return;
                        }
                    }
                    // playing is already true here, so startPlayback skips loading, refreshes the
                    // controls and requests focus again.
                    startPlayback(soundUrl, mediaStore, false);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startPlayback(String soundUrl, boolean mediaStore, boolean onClick)
    {
        try {
            if(!playing)
            {
                // The player's callback is switched to this item before loadSource, so mode 0
                // marks it before the old source is stopped and the old view receives onStop.
                player.switchCallback(getCallback());
                player.loadSource(context, soundUrl, mediaStore, this);
                player.setListener(this);
                playing = true;
                // A media store source is prepared asynchronously: its length is read and it is
                // started by this call again once it is prepared.
                player.getMediaPlayer().setOnPreparedListener(!mediaStore ? null : new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        startPlayback(soundUrl, true, onClick);
                    }
                });
                if(mediaStore)
                    return;
            }
            // The remaining steps run at once for a synchronous source, and for a media store
            // source from onPrepared, where playing is already true so loading is not repeated.
            seekBar.setMax(player.getDurationSeconds());
            // The grant, immediate or later, starts the player through AudioPlayer.onFocusGained.
            player.requestFocus();
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            // A click runs the progress task at once on the UI thread; otherwise the view only
            // re-registers as listener, so progress tasks already posted now update this view.
            if(onClick)
                ((Activity) context).runOnUiThread(player.getProgressTask());
            else
                player.setListener(this);
            seekBar.setEnabled(true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void resetViews()
    {
        try
        {
            // Clearing playing makes the next play press load the source afresh and stops
            // onPositionChanged from reposting.
            playing = false;
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            seekBar.setProgress(0);
            seekBar.setEnabled(false);
            timeLabel.setText("00:00");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCompletion() {
        resetViews();
    }

    @Override
    public void onProgress(int progress) {
        if(progressListener != null)
        {
            progressListener.onProgress(progress);
        }
    }

    @Override
    public void onPause() {
        try
        {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        resetViews();
    }

    @Override
    public void onPositionChanged(int positionChanged) {
        try
        {
            if(playing)
            {
                if(seekBar != null) {
                    seekBar.setProgress(player.getCurrentSeconds());
                }
                if(timeLabel != null){
                    timeLabel.setText(formatTime(player.getCurrentSeconds(), this.context));
                }
                player.postProgressUpdate();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public ViewPosition getCallback() {
        return this.callback;
    }

    public void setCallback(ViewPosition callback) {
        this.callback = callback;
    }

    /**
     * The widgets are fields, so each call rebinds this object to the newest layout. The layout is
     * inflated without a parent, and on a failure the partly built or null view is returned.
     */
    public View createView(String soundUrl, boolean mediaStore)
    {
        View view = null;
        try
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds.layoutIdFourth, null);

            playButton = (ImageView) view.findViewById(ViewIds.playButtonId);
            pauseButton = (ImageView) view.findViewById(ViewIds.pauseButtonId);
            seekBar = (SeekBar) view.findViewById(ViewIds.seekBarId);
            timeLabel = (TextView) view.findViewById(ViewIds.timeLabelId);
            stopButton = (ImageView) view.findViewById(ViewIds.stopButtonId);
            stopButton.setVisibility(View.GONE);
            seekBar.setProgress(0);
            seekBar.setEnabled(false);
            // SRC_ATOP keeps the progress drawable's shape and replaces its color.
            seekBar.getProgressDrawable().setColorFilter(
                    context.getResources().getColor(ColorIds.colorIdSecond),
                    PorterDuff.Mode.SRC_ATOP
            );
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);

            if(readOnly)
            {
                pauseButton.setEnabled(false);
                playButton.setEnabled(false);
            }
            else
            {
                pauseButton.setEnabled(true);
                playButton.setEnabled(true);
            }

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!readOnly)
                    {
                        // Passing true makes startPlayback start the progress updates at once.
                        startPlayback(soundUrl, mediaStore, true);
                    }
                }
            });

            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        if(playing && !readOnly)
                        {
                            player.pause();
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek; setProgress calls from the progress updates report
                    // fromUser false and so never move the player.
                    if(fromUser)
                    {
                        if(playing && !readOnly) {
                            player.seekTo(progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(playing && !readOnly) {
                        // player.stop resets the source, and its onStop calls resetViews, which
                        // clears playing, so the next play loads the source again.
                        player.stop();
                    }
                }
            });

            // Called last so the widgets exist when their state is restored.
            checkAndPlay(soundUrl, mediaStore);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return view;
    }


    /**
     * Receives the mode values forwarded by onProgress.
     */
    public interface ProgressListener {
        void onProgress(int durationSeconds);
    }
}
