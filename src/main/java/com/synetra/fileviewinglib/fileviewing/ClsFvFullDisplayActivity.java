/*
 * Shows one image, animated image or video full screen, picked by the "strFileType" intent extra
 * and fed by a serialized FileSource from "clsFileInfoData". onCreate binds the views, then sends
 * images through loadContent to Glide and videos through setupVideo, which drives a VideoView with
 * a seek bar, a time label and a play/pause button. The playback flags isVideoPlaying, videoError,
 * firstPrepare, pendingSeekSeconds and restoreFromState are shared by the prepare, completion and
 * error listeners, the button toggle, onPause/onResume and the saved-instance bundle. While a
 * video runs, progressUpdater reposts itself on handler every 100 ms to move the seek bar and
 * label. Taps on the background, image or video either hide the system bars or show them with the
 * controls, depending on isFullscreen, which the system UI visibility listener keeps current.
 */
package com.synetra.fileviewinglib.fileviewing;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.quaravel.jivemsglib.MessageModule.fileViewing.ClsMsgTouchImageview;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnImageTouchListener so the zoomable contentFrame can report taps through
 * onImageClick, which uses the same hide/show rule as the other tap handlers.
 */
public class ClsFvFullDisplayActivity extends AppCompatActivity  implements ClsMsgTouchImageview.OnImageTouchListener
{

    /**
     * Written only by the system UI visibility listener in onCreate; true while the fullscreen
     * flag is clear, that is, while the bars are visible, so the next tap hides them.
     */
    private boolean isFullscreen;
    /**
     * Playback position in milliseconds, taken in onPause and used once by onResume through
     * seekAndPlay.
     */
    private int savedPosition;
    /**
     * Set by onPause for videos and cleared at the start of onResume, so each pause leads to at
     * most one restart.
     */
    private boolean resumeVideoOnResume;

    /**
     * Only the view that matches fileType is made visible in onCreate: contentFrame for
     * "image"/"photo", animatedImageView for "animage", videoView for "video".
     */
    private ClsMsgTouchImageview contentFrame;
    private ImageView animatedImageView;
    private VideoView videoView;
    private RelativeLayout rootLayout;
    private RelativeLayout controlsLayout;
    private ProgressBar loadingIndicator;
    private SeekBar seekBar;
    private TextView timeText;
    private ImageView playPauseButton;

    private final String emptyText =  "";
    /**
     * Built with the no-argument constructor while the activity is created, so it posts to the
     * main thread; progressUpdater must be posted and removed on this same instance for
     * removeCallbacks to cancel it.
     */
    final Handler handler = new Handler();
    /**
     * The activity's own record of playback; the toggle chooses pause or play from this flag
     * rather than from VideoView, and the flag is saved in the bundle for recreation.
     */
    private boolean isVideoPlaying = false;
    /**
     * Lets onPrepared do its setup only once; any later prepare, such as the one after resume() in
     * the completion listener, is ignored.
     */
    private boolean firstPrepare  = true;

    private AppBarLayout appBarLayout;

    /**
     * Replaced in onCreate by the "strFileType" extra; onCreate calls toLowerCase on it, so
     * callers must always supply that extra.
     */
    private String fileType = "";
    private FileSource fileSource = null;

    /**
     * Set by the error listener; it makes the toggle do nothing and stops progressUpdater on its
     * next run.
     */
    private boolean videoError = false;
    /**
     * True only when onCreate restored a bundle for a video; onPrepared reads it once and then
     * clears it.
     */
    private boolean restoreFromState = false;
    /**
     * Whole seconds taken from the saved seek bar progress; onPrepared multiplies by 1000 for
     * seekTo and then resets it to 0.
     */
    private int pendingSeekSeconds = 0;




    // Formats a number of seconds as mm:ss
    private String formatTime(long seconds, Context context)
    {
        // Splits the seconds with TimeUnit; each unit is its total minus the next larger unit, so
        // only the remainder is kept. For 3725 s: toHours is 1 and toMinutes is 62, so minutes are
        // 62 - 60 = 2 and seconds are 3725 - 62 * 60 = 5.
        int intDays = (int) TimeUnit.SECONDS.toDays(seconds);

        long longHours = TimeUnit.SECONDS.toHours(seconds) - (intDays * 24);
        long longMinutes = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds) * 60);
        long longSeconds = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) * 60);

        String str_hour = String.valueOf(longHours);
        String str_minute = String.valueOf(longMinutes);
        String str_second = String.valueOf(longSeconds);

        // Values 0 to 9 get a leading zero; two-digit values fall through the switch unchanged.
        // Minutes here are always in 0 to 59.
        switch (str_minute) {
            case "0":
                str_minute = "00";
                break;
            case "1":
                str_minute = "01";
                break;
            case "2":
                str_minute = "02";
                break;
            case "3":
                str_minute = "03";
                break;
            case "4":
                str_minute = "04";
                break;
            case "5":
                str_minute = "05";
                break;
            case "6":
                str_minute = "06";
                break;
            case "7":
                str_minute = "07";
                break;
            case "8":
                str_minute = "08";
                break;
            case "9":
                str_minute = "09";
                break;
        }

        // Same padding for the seconds remainder, which is also in 0 to 59.
        switch (str_second) {
            case "0":
                str_second = "00";
                break;
            case "1":
                str_second = "01";
                break;
            case "2":
                str_second = "02";
                break;
            case "3":
                str_second = "03";
                break;
            case "4":
                str_second = "04";
                break;
            case "5":
                str_second = "05";
                break;
            case "6":
                str_second = "06";
                break;
            case "7":
                str_second = "07";
                break;
            case "8":
                str_second = "08";
                break;
            case "9":
                str_second = "09";
                break;
        }

        // Only the minute and second remainders go into the text, so 3725 s gives "02:05".
        return str_minute + ":" + str_second;
    }


    /**
     * Does nothing if the view is null or after a playback error; otherwise pauses or plays
     * according to isVideoPlaying.
     */
    private void toggleVideoPlayback(final VideoView videoView) {

        try
        {
            if(videoView != null)
            {
                if (videoError) return;

                if (isVideoPlaying) {
                    pauseVideo(videoView);
                } else {
                    playVideo(videoView);
                }

                // Runs after either branch; the delayed task checks the flag when it fires, so
                // after a pause the button stays visible.
                scheduleHidePlayButton();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();;
        }

    }


    /**
     * Hides the button 3 s later, but only if the video is still marked playing at that moment;
     * each call posts on a new Handler, and earlier pending tasks are not cancelled.
     */
    private void scheduleHidePlayButton() {
        try
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playPauseButton != null && isVideoPlaying) {
                        playPauseButton.setVisibility(View.GONE);
                    }
                }
            }, 3_000); // Hide after 3 seconds

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * IMMERSIVE keeps the bars hidden until the user swipes them back; the LAYOUT flags lay
     * content out behind the bars so it does not shift when they come and go. Setting FULLSCREEN
     * fires the visibility listener in onCreate, which hides the app bar and sets isFullscreen
     * false.
     */
    private void hideSystemUi() {

        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );

    }


    /**
     * Handles only the image kinds; videos go through setupVideo. A filepath source must be
     * non-empty and exist on disk, and a fileUri source must pass UriUtils.isOpenable. If a check
     * fails or the type is not recognised, nothing loads and the loading indicator stays visible.
     */
    private void loadContent(final String strFileType, final FileSource fileSourceData)
    {

        try
        {
            if(fileSourceData != null)
            {
                if(fileSourceData.getType() == SourceType.filepath)
                {
                    String strPath = fileSourceData.getPath();

                    if(strPath != null && strPath.length() > 0)
                    {
                        File fileData = new File(strPath);

                        if(fileData.exists())
                        {
                            // The match ignores case, so "Photo" and "PHOTO" both take the static
                            // image path.
                            if(strFileType.toLowerCase().contentEquals("image") || strFileType.toLowerCase().contentEquals("photo"))
                            {
                                // Exactly one of the two arguments is non-null; both loaders hand
                                // Glide the file when present and the URI otherwise.
                                loadImage(fileData, null);
                            }
                            else if(strFileType.toLowerCase().contentEquals("animage"))
                            {
                                loadAnimatedImage(fileData, null);
                            }
                        }

                    }
                }
                else if(fileSourceData.getType() == SourceType.fileUri)
                {
                    String strUriPath = fileSourceData.getUri();

                    // For URI sources the string is parsed only after UriUtils.isOpenable accepts
                    // it.
                    if(UriUtils.isOpenable(this, strUriPath))
                    {
                        if(strFileType.toLowerCase().contentEquals("image") || strFileType.toLowerCase().contentEquals("photo"))
                        {
                            loadImage(null,  Uri.parse(strUriPath));
                        }
                        else if(strFileType.toLowerCase().contentEquals("animage"))
                        {
                            loadAnimatedImage(null, Uri.parse(strUriPath));
                        }
                    }
                }

            }

        }
        catch(Exception ex)
        {
            try
            {
                ex.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

        }

    }


    /**
     * Shows the controls, wires the play button, sets the video source and installs the error,
     * completion, prepared and seek bar listeners. Playback starts from onPrepared, not here.
     */
    private void setupVideo(final VideoView videoView, final FileSource fileSourceData, final boolean isStreamUrl) {

        try
        {
            controlsLayout.setVisibility(View.VISIBLE);

            playPauseButton.setVisibility(View.VISIBLE);
            // drawableIdFirst is the icon that playVideo and seekAndPlay also set, the one used
            // while the video is playing.
            playPauseButton.setImageResource(DrawableIds.drawableIdFirst);


            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    toggleVideoPlayback(videoView);
                }
            });




            if(fileSourceData != null)
            {
                if(fileSourceData.getType() == SourceType.filepath)
                {
                    String strPath = fileSourceData.getPath();

                    if(strPath != null)
                    {
                        if(strPath.length() > 0)
                        {
                            // For a filepath source, isStreamUrl decides how the path is read: as
                            // a local file checked with File.exists, or as a URI string checked
                            // with UriUtils.isOpenable.
                            if(!isStreamUrl)
                            {
                                File fileData = new File(strPath);

                                if(fileData.exists())
                                {
                                    videoView.setVideoPath(strPath);
                                }
                                else
                                {
                                    // Each failed check shows the same toast and sets no source,
                                    // but the listeners below are still installed.
                                    Toast toast = Toast.makeText(this, "File doesn't exist", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                            else
                            {
                                if(UriUtils.isOpenable(this, strPath))
                                {
                                    videoView.setVideoURI(Uri.parse(strPath));
                                }
                                else
                                {
                                    Toast toast = Toast.makeText(this, "File doesn't exist", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }

                        }
                        else
                        {
                            Toast toast = Toast.makeText(this, "File doesn't exist", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                    else
                    {
                        Toast toast = Toast.makeText(this, "File doesn't exist", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                }
                else if(fileSourceData.getType() == SourceType.fileUri)
                {
                    String strUriPath = fileSourceData.getUri();

                    if(UriUtils.isOpenable(this, strUriPath))
                    {
                        videoView.setVideoURI(Uri.parse(strUriPath));
                    }
                    else
                    {
                        Toast toast = Toast.makeText(this, "File doesn't exist", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }
            else
            {
                Toast toast = Toast.makeText(this, "File doesn't exist", Toast.LENGTH_SHORT);
                toast.show();
            }

            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    // From now on the toggle is a no-op and progressUpdater removes itself on its
                    // next run.
                    videoError = true;

                    if(timeText != null)
                    {
                        timeText.setText("Can't play this video");
                    }

                    if(seekBar != null)
                    {
                        seekBar.setEnabled(false);
                        seekBar.setVisibility(View.GONE);
                    }

                    return true; // tells Android we handled it
                }
            });

            // When the video is complete, reset the progress bar as well as the
            // TextView.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mediaplayer)
                {
                    // Polling stops first so that a pending update cannot overwrite the reset to 0
                    // and "00:00".
                    handler.removeCallbacks(progressUpdater);

                    seekBar.setProgress(0);
                    timeText.setText("00:00");
                    // VideoView.resume reopens the video so the button can start it again from the
                    // beginning; the prepare that follows is ignored because firstPrepare is
                    // already false.
                    videoView.resume();

                    playPauseButton.setVisibility(View.VISIBLE);
                    // drawableIdSecond is the paused-state icon, the same one pauseVideo sets.
                    playPauseButton.setImageResource(DrawableIds.drawableIdSecond);

                    isVideoPlaying = false;
                }
            });

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {

                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    try
                    {
                        // Seeks to the restored position and sizes the seek bar in whole seconds
                        // from the duration: a saved progress of 75 seeks to 75000 ms, and a 90500
                        // ms video gets a maximum of 90.
                        if(firstPrepare)
                        {
                            videoView.seekTo(pendingSeekSeconds * 1000);

                            // After the video is prepared, retrieve the duration
                            // and set it as the Max Progress value of the SeekBar.
                            seekBar.setMax(mp.getDuration() / 1000);

                            // Get the current playback position, and set the
                            // progress status of the SeekBar accordingly.
                            long longCurrentTime = videoView.getCurrentPosition();
                            int intCurrentTime = (int) longCurrentTime;
                            // Milliseconds become seconds with integer division, so 75400 ms shows
                            // as progress 75.
                            seekBar.setProgress(intCurrentTime / 1000);

                            // To ensure the progress of the video always
                            // updated throughout the video playback, post the runnable object
                            // recursively at specific interval.
                            handler.postDelayed(progressUpdater, 100);

                            // After recreation a video that was paused stays paused with its
                            // button shown; a fresh launch, where restoreFromState is false,
                            // always autoplays.
                            if (restoreFromState && !isVideoPlaying) {
                                // State was restored and the video was paused before
                                pauseVideo(videoView);
                                scheduleHidePlayButton();
                            } else {
                                // Normal start
                                videoView.start();
                                playPauseButton.setImageResource(DrawableIds.drawableIdFirst);
                                isVideoPlaying = true;
                            }

                            // These three are reset so that later prepares and any later
                            // recreation do not reuse stale values.
                            firstPrepare = false;
                            pendingSeekSeconds = 0;
                            restoreFromState = false;

                            // Resized only once, from the dimensions of the first prepared video.
                            resizeVideoView(videoView, mp);
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }
            });


            // Add the SeekBar.OnSeekBarChangeListener to set the status of the progress bar as
            // the user seek to different position of the video.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progressByUser, boolean userTriggered) {
                    // progressUpdater's setProgress calls also reach this method with
                    // userTriggered false, so only drags seek. Progress is in seconds, so a drag
                    // to 42 seeks to 42000 ms.
                    if (userTriggered) {
                        videoView.seekTo(progressByUser * 1000); // convert seconds to ms
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }


    /**
     * Reads the position, sets the seek bar, reposts itself 100 ms later and then updates the
     * label. playVideo and seekAndPlay remove it before posting, so a single chain runs; it ends
     * on error, on completion or in onDestroy.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try
            {
                if (!videoError)
                {
                    // Retrieve the current playback position of the video
                    long longCurrentTime = videoView.getCurrentPosition();

                    // Display playback position in the SeekBar controller,
                    // as well as in the TextView.
                    int intCurrentTime = (int) longCurrentTime;

                    // Integer division turns milliseconds into seconds, matching the seek bar
                    // maximum set in onPrepared.
                    seekBar.setProgress(intCurrentTime / 1000);

                    // Perform recursion on the next time slice.
                    // (The recursion is performed every 100 milliseconds).
                    handler.postDelayed(this, 100);

                    timeText.setText(formatTime(intCurrentTime / 1000, getApplicationContext()));
                }
                else
                {
                    // On error it removes any pending copy of itself and does not repost, which
                    // ends the chain.
                    handler.removeCallbacks(this);

                }

            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

        }
    };

    /**
     * Pauses and switches to the paused icon; progressUpdater keeps running and keeps showing the
     * unchanged position.
     */
    private void pauseVideo(VideoView videoView) {
        try
        {
            videoView.pause();
            playPauseButton.setImageResource(DrawableIds.drawableIdSecond);
            isVideoPlaying = false;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();;
        }

    }


    /**
     * Removes the updater before posting it, so repeated plays never start a second 100 ms chain.
     */
    private void playVideo(VideoView videoView) {
        try
        {
            videoView.start();
            handler.removeCallbacks(progressUpdater);
            handler.postDelayed(progressUpdater, 100);
            playPauseButton.setImageResource(DrawableIds.drawableIdFirst);
            isVideoPlaying = true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();;
        }

    }


    /**
     * positionMs is in milliseconds; the seek bar is set right away so it does not show the old
     * position until the next poll. For 42300 ms the progress becomes 42.
     */
    private void seekAndPlay(VideoView videoView, int positionMs) {
        try
        {
            videoView.seekTo(positionMs);
            seekBar.setProgress(positionMs / 1000);
            videoView.start();
            handler.removeCallbacks(progressUpdater);
            handler.postDelayed(progressUpdater, 100);
            playPauseButton.setImageResource(DrawableIds.drawableIdFirst);
            isVideoPlaying = true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();;
        }

    }



    /**
     * Fits the video inside the screen and keeps its aspect ratio. For a 1920x1080 video, ratio
     * 1.78, on a 1080x2340 screen, ratio 0.46, the video is wider, so it gets width 1080 and
     * height 1080 / 1.78 = 607. A relatively taller video fills the height and gets a width of
     * height times its ratio.
     */
    private void resizeVideoView(VideoView videoView, MediaPlayer mp) {
        try
        {
            float videoRatio = (float) mp.getVideoWidth() / mp.getVideoHeight();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            float screenHeight = displayMetrics.heightPixels;
            float screenWidth = displayMetrics.widthPixels;

            float screenRatio = screenWidth / screenHeight;

            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();

            if (videoRatio > screenRatio) {
                layoutParams.width = (int) screenWidth;
                layoutParams.height = (int) (screenWidth / videoRatio);
            } else {
                layoutParams.width = (int) (screenHeight * videoRatio);
                layoutParams.height = (int) screenHeight;
            }

            videoView.setLayoutParams(layoutParams);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }


    /**
     * Makes the layout's toolbar the action bar with an empty title and an up arrow. The tint is
     * applied after setDisplayHomeAsUpEnabled(true), which gives the toolbar the navigation icon
     * that is then colored with colorIdThird.
     */
    private void setupToolbar()
    {
        try
        {
            Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
            {
                SpannableString s = new SpannableString("");
                s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                actionBar.setTitle(s);

                actionBar.setDisplayHomeAsUpEnabled(true);

                Drawable homeIcon = toolbar.getNavigationIcon();
                homeIcon.setColorFilter(getResources().getColor(ColorIds.colorIdThird), PorterDuff.Mode.SRC_ATOP);
            }

        } catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Loads through Glide as a GIF into animatedImageView, which onCreate has already made
     * visible. Both callbacks hide the spinner and return false, so Glide still applies the result
     * or its failure handling.
     */
    private void loadAnimatedImage(File fileData, Uri contentUri)
    {
        try
        {
            Glide
            .with(this)
            .asGif()
            .load(fileData != null? fileData : contentUri)
            .listener(new RequestListener<GifDrawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object o, Target<GifDrawable> target, boolean isFirstResource) {
                    loadingIndicator.setVisibility(View.GONE);
                    return false; // keep Glide handling it
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Object o, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    loadingIndicator.setVisibility(View.GONE);
                    return false;
                }
            })
            .into(animatedImageView);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }


    /**
     * Same flow for static images into contentFrame; on success it also makes contentFrame visible
     * again before Glide sets the drawable.
     */
    private void loadImage(File fileData, Uri contentUri)
    {
        try
        {
            Glide
            .with(this)
            .load(fileData != null? fileData : contentUri)
            .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean isFirstResource) {
                    loadingIndicator.setVisibility(View.GONE);
                    return false; // keep Glide handling it
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    loadingIndicator.setVisibility(View.GONE);
                    contentFrame.setVisibility(View.VISIBLE);
                    return false; // return false so Glide can still set the drawable
                }
            })
            .into(contentFrame);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Clears the hide flags so the bars reappear, and keeps the LAYOUT flags so content does not
     * move. For video it also shows the play button and, 3 s later, hides the bars again and hides
     * the button if VideoView reports it is playing. For the other types the bars stay until the
     * next tap or the next window focus gain.
     */
    private void showControls()
    {

        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

        if (fileType.toLowerCase().contentEquals("video"))
        {

            try
            {

                playPauseButton.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSystemUi();
                        if (videoView != null && videoView.isPlaying()) {
                            playPauseButton.setVisibility(View.GONE);
                        }
                    }
                }, 3_000); // Hide after 3 seconds

            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

        }
    }


    /**
     * Called by ClsMsgTouchImageview on a tap; visible bars are hidden, otherwise the controls are
     * shown.
     */
    @Override
    public void onImageClick()
    {
        if(isFullscreen)
        {
            hideSystemUi();
        }
        else
        {
            showControls();
        }
    }


    /**
     * setStatusBarColor only takes effect when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and
     * FLAG_TRANSLUCENT_STATUS is cleared, which is why both flags change first.
     */
    public void configureStatusBar()
    {
        try
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorIdFirst));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * requestWindowFeature runs before setContentView because window features must be requested
     * before any content is added. The intent extras are read first, then the views are bound,
     * then the code branches on fileType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        configureStatusBar();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides a soft keyboard left open by the caller, using the focused view's token; if
        // nothing has focus yet, the keyboard is left as it is.
        if (imm.isAcceptingText()) { // verify if the soft keyboard is open
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        boolean isStreamUrl = false;
        Intent callerIntent = getIntent();

        if(callerIntent != null)
        {
            // The three extras are "strFileType", "clsFileInfoData" (a serialized FileSource) and
            // "isStreamUrl", which defaults to false when absent.
            fileType = callerIntent.getStringExtra("strFileType");
            fileSource = (FileSource) callerIntent.getSerializableExtra("clsFileInfoData");
            isStreamUrl =  callerIntent.getBooleanExtra("isStreamUrl", false);
        }


        setContentView(LayoutIds.layoutIdThird);
        setupToolbar();
        appBarLayout = (AppBarLayout) findViewById(ViewIds.appBarLayout);

        contentFrame = (ClsMsgTouchImageview) findViewById(ViewIds.contentFrame);
        animatedImageView = (ImageView)  findViewById(ViewIds.animatedImageView);
        videoView = (VideoView) findViewById(ViewIds.videoView);
        rootLayout = (RelativeLayout) findViewById(ViewIds.rootLayout);
        controlsLayout =  (RelativeLayout) findViewById(ViewIds.controlsLayout);
        loadingIndicator = (ProgressBar) findViewById(ViewIds.loadingIndicator);
        seekBar = (SeekBar) findViewById(ViewIds.seekBar);
        timeText = (TextView) findViewById(ViewIds.timeText);
        playPauseButton = (ImageView) findViewById(ViewIds.playPauseButton);

        // Tints the indeterminate spinner with colorIdThird, the same color used for the toolbar
        // arrow.
        loadingIndicator.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, ColorIds.colorIdThird),
                PorterDuff.Mode.SRC_IN
        );

        if(fileType.toLowerCase().contentEquals("image") || fileType.toLowerCase().contentEquals("photo"))
        {
            contentFrame.setVisibility(View.VISIBLE);
            // Caps pinch zoom at 4x and routes taps to onImageClick.
            contentFrame.setMaxZoom(4f);
            contentFrame.setImageTouchListener(this);

            loadContent(fileType, fileSource);
        }
        else if(fileType.toLowerCase().contentEquals("animage"))
        {
            animatedImageView.setVisibility(View.VISIBLE);
            loadContent(fileType, fileSource);

            // animatedImageView is a plain ImageView, so it gets its own click listener with the
            // same hide/show rule.
            animatedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    if(isFullscreen)
                    {
                        hideSystemUi();
                    }
                    else
                    {
                        showControls();
                    }
                }
            });

        }
        else if(fileType.toLowerCase().contentEquals("video"))
        {
            // Restores only on recreation; intProgress is the seek bar progress in seconds saved
            // by onSaveInstanceState.
            if (savedInstanceState != null)
            {
                // Restore the playback state saved before recreation
                videoError = savedInstanceState.getBoolean("blnOnVideoError");
                isVideoPlaying = savedInstanceState.getBoolean("isVideoPlaying");
                pendingSeekSeconds = savedInstanceState.getInt("intProgress");

                // Lets onPrepared keep the video paused if it was paused before
                restoreFromState = true;
            }

            videoView.setVisibility(View.VISIBLE);
            // Video hides the spinner at once, while images keep it until a Glide callback fires.
            loadingIndicator.setVisibility(View.GONE);
            setupVideo(videoView, fileSource, isStreamUrl);

            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(isFullscreen)
                    {
                        hideSystemUi();
                    }
                    else
                    {
                        showControls();
                    }



                }
            });



        }

        // Listen for system UI visibility changes
        final View decorView = getWindow().getDecorView();
        // blnFullScreen is true when the FULLSCREEN bit is clear, that is, when the status bar
        // shows; then the app bar is shown and the next tap hides the bars. When the bit is set,
        // the app bar is hidden and the next tap shows the controls.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            boolean blnFullScreen = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;

            if(!blnFullScreen)
            {
                appBarLayout.setVisibility(View.GONE);
                ActionBar actionBar = getSupportActionBar();
            }
            else
            {
                appBarLayout.setVisibility(View.VISIBLE);
                ActionBar actionBar = getSupportActionBar();
            }

            isFullscreen = blnFullScreen;
        });

        // A tap on the background follows the same hide/show rule as taps on the content views.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(isFullscreen)
                {
                    hideSystemUi();
                }
                else
                {
                    showControls();
                }
            }
        });

    }


    /**
     * For videos, records the position in milliseconds, pauses and arms a one-time restart before
     * the system pause runs.
     */
    @Override
    protected void onPause()
    {
        if (fileType != null && fileType.toLowerCase().contentEquals("video") && videoView != null) {
            savedPosition = videoView.getCurrentPosition();
            pauseVideo(videoView);
            resumeVideoOnResume = true;
        }
        super.onPause();
    }

    /**
     * Consumes the flag set in onPause and restarts playback from the saved position through
     * seekAndPlay, whatever the state was before the pause.
     */
    @Override
    protected void onResume()
    {
        if (resumeVideoOnResume)
        {
            resumeVideoOnResume = false;
            if (fileType != null && fileType.toLowerCase().contentEquals("video")) {
                if (videoView != null) {
                    seekAndPlay(videoView, savedPosition);
                }
                savedPosition = 0;
            }
        }
        super.onResume();
    }

    /**
     * Saves the seek bar progress in seconds, not savedPosition, so the restored position is
     * rounded down to a whole second: 75.9 s is saved as 75 and later seeks to 75000 ms.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (fileType.toLowerCase().contentEquals("video")) {
            outState.putBoolean("blnOnVideoError", videoError);
            outState.putBoolean("isVideoPlaying", isVideoPlaying);

            int progress = seekBar != null ? seekBar.getProgress() : 0;
            outState.putInt("intProgress", progress);
        }
    }

    /**
     * Each time the window regains focus, for example when a dialog or the notification shade
     * closes, the bars are hidden again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) hideSystemUi();
    }

    /**
     * Removes the polling runnable so it does not keep touching views after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy()
    {
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }
}
