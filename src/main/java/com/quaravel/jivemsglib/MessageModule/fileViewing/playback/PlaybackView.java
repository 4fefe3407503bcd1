/*
 * Builds and drives the play, pause and seek controls for one FileMessage on top of the shared
 * AudioPlayer singleton. createView inflates the layout, wires the buttons, then calls
 * syncWithPlayer, which restores a playing or paused look when the player already tracks this same
 * message, for example when the view is rebuilt. Pressing play attaches the message, starts the
 * source and requests focus. The player then reports back through the Listener methods, and
 * onProgress keeps a 500 ms refresh of the seek bar and time label running while active is true.
 * The Context must be an Activity, since some UI updates are posted with runOnUiThread.
 */
package com.quaravel.jivemsglib.MessageModule.fileViewing.playback;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.resource.LayoutIds;
import app.resource.ResourceIds;

import com.quaravel.jivemsglib.lib.FileMessage;

import java.util.concurrent.TimeUnit;

public class PlaybackView implements AudioPlayer.Listener {
    private boolean readOnly;
    private FileMessage message;
    private AudioPlayer player;
    Context context;
    ImageView playButton;
    ImageView pauseButton;
    ImageView stopButton;
    SeekBar seekBar;
    TextView timeLabel;

    /**
     * True while this view owns the player's current playback; it gates the pause, stop and seek
     * controls and the progress loop, and resetView clears it.
     */
    private boolean active;
    Callback callback;

    /**
     * Formats a count of seconds as two-digit minutes and seconds, with the switches padding
     * single digits. Example: 125 gives minute 2 and second 5, so the result is "02:05".
     */
    private String formatTime(long seconds, Context context) {
        String str = "00:00";
        final int day = (int) TimeUnit.SECONDS.toDays(seconds);
        final long hours = TimeUnit.SECONDS.toHours(seconds) - (day * 24);
        final long minute = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds) * 60);
        final long second = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) * 60);
        String hourString = String.valueOf(hours);

        String minString = String.valueOf(minute);
        switch (minString) {
            case "0":
                minString = "00";
                break;
            case "1":
                minString = "01";
                break;
            case "2":
                minString = "02";
                break;
            case "3":
                minString = "03";
                break;
            case "4":
                minString = "04";
                break;
            case "5":
                minString = "05";
                break;
            case "6":
                minString = "06";
                break;
            case "7":
                minString = "07";
                break;
            case "8":
                minString = "08";
                break;
            case "9":
                minString = "09";
                break;
        }
        String secString = String.valueOf(second);
        switch (secString) {
            case "0":
                secString = "00";
                break;
            case "1":
                secString = "01";
                break;
            case "2":
                secString = "02";
                break;
            case "3":
                secString = "03";
                break;
            case "4":
                secString = "04";
                break;
            case "5":
                secString = "05";
                break;
            case "6":
                secString = "06";
                break;
            case "7":
                secString = "07";
                break;
            case "8":
                secString = "08";
                break;
            case "9":
                secString = "09";
                break;
        }
        str = minString + ":" + secString;

        return str;
    }


    public PlaybackView(Context context, FileMessage message, Callback callback, boolean readOnly) {
        try {
            this.context = context;
            this.callback = callback;
            this.readOnly = readOnly;
            this.setMessage(message);
            player = AudioPlayer.getInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Acts only when this message is the one the player tracks, compared by identity. Type code 1
     * re-enters startPlayback with startNow false; because active is already true, that skips play
     * and only requests focus again and sets this view as listener. Type code 2 shows the play
     * button and, if the player is not playing, restores the seek bar and time label to the
     * current position.
     */
    private void syncWithPlayer(String location, boolean filePath) {
        try {
            if (getMessage() != null) {
                if (getMessage() == player.getProgressListener()) {
                    if (getMessage().getTypeCode() == 1) {
                        active = true;
                        startPlayback(location, filePath, false);
                        seekBar.setMax(player.getDurationSeconds());
                        playButton.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.VISIBLE);
                    } else if (getMessage().getTypeCode() == 2) {
                        active = true;
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);

                        if (player.getPlayer() != null && !player.getPlayer().isPlaying()) {
                            seekBar.setEnabled(true);
                            seekBar.setMax(player.getDurationSeconds());
                            seekBar.setProgress(player.getCurrentSeconds());

                            final long value = player.getCurrentSeconds();
                            timeLabel.setText(formatTime(value, context));

                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When not yet active, the message is attached before play so the previously tracked message
     * drops to code 0, and setListener follows play so that play's onStopped reaches the previous
     * view rather than this one. Focus is requested on every call, and a grant leads to
     * AudioPlayer.onResume, which prepares or starts the player.
     */
    private void startPlayback(String location, boolean filePath, boolean startNow) {
        try {

            if (!active) {
                player.attachProgressListener(getMessage());
                player.play(context, location, filePath, false, this);
                player.setListener(this);
                active = true;
            }
            player.requestFocus();
            seekBar.setEnabled(true);

            // startNow runs one progress tick on the UI thread, which starts the onProgress loop;
            // context is cast to Activity for this.
            if (startNow) {
                ((Activity) context).runOnUiThread(player.getProgressTask());
            } else {

                player.setListener(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Also ends the progress loop, since onProgress reschedules only while active is true.
     */
    private void resetView() {
        try {
            active = false;
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            seekBar.setProgress(0);
            seekBar.setEnabled(false);
            timeLabel.setText("00:00");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onFinished() {

        resetView();
    }

    /**
     * May be called from a player callback, so the view changes are posted to the UI thread. The
     * max is in seconds to match seekTo.
     */
    @Override
    public void onStarted() {

        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (seekBar != null) {
                        seekBar.setMax(player.getDurationSeconds());
                    }

                    if (playButton != null) {
                        playButton.setVisibility(View.GONE);
                    }
                    if (pauseButton != null) {
                        pauseButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPaused() {
        try {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStopped() {
        resetView();
    }

    @Override
    public void onProgress(int seconds) {
        try {
            if (active) {
                if (seekBar != null) {
                    seekBar.setProgress(player.getCurrentSeconds());
                }
                if (timeLabel != null) {
                    final long value = player.getCurrentSeconds();
                    timeLabel.setText(formatTime(value, context));
                }

                player.scheduleProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public FileMessage getMessage() {
        return message;
    }

    public void setMessage(FileMessage message) {
        this.message = message;
    }

    /**
     * location and filePath are captured by the play button handler and passed to syncWithPlayer;
     * the returned view is null if inflation throws.
     */
    public View createView(final String location, final boolean filePath) {
        View rootView = null;
        try {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(LayoutIds.contentFrame, null);
            playButton = (ImageView) rootView.findViewById(ResourceIds.playButton);

            pauseButton = (ImageView) rootView.findViewById(ResourceIds.pauseButton);

            seekBar = (SeekBar) rootView.findViewById(ResourceIds.seekBar);
            timeLabel = (TextView) rootView.findViewById(ResourceIds.timeLabel);
            stopButton = (ImageView) rootView.findViewById(ResourceIds.stopButton);
            stopButton.setVisibility(View.GONE);


            seekBar.setProgress(0);
            seekBar.setEnabled(false);
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            // readOnly disables both buttons here, and the click, seek and stop handlers also
            // check it.
            if (readOnly) {
                pauseButton.setEnabled(false);
                playButton.setEnabled(false);
            } else {
                pauseButton.setEnabled(true);
                playButton.setEnabled(true);
            }
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!readOnly) {
                        startPlayback(location, filePath, true);
                    }


                }
            });
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (active && !readOnly) {
                            player.pause();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser filters out the setProgress calls made by onProgress and
                    // syncWithPlayer, so only drags seek; progress is in seconds, matching the max
                    // set from getDurationSeconds.
                    if (fromUser && active && !readOnly) {
                        player.seekTo(progress);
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
                public void onClick(View view) {
                    if (active && !readOnly) {
                        player.stop();
                    }
                }
            });

            // syncWithPlayer may set active; only then is the focus handler rebuilt with this
            // view's context and this view made the player's listener, so callbacks reach the new
            // widgets instead of the old ones.
            syncWithPlayer(location, filePath);
            if (active) {

                player.reinitFocus(context);

                player.setListener(this);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return rootView;
    }


    public interface Callback {

    }
}
