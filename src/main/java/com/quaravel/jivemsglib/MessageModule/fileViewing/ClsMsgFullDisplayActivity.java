/*
 * Shows one image, animated image or video from a chat message full screen, choosing the viewer
 * from the "strFileType" intent extra ("Image", "Animage" or "Video"). onCreate reads the extras,
 * finds the views and hands the FileItem to loadMedia (Glide for images and GIFs) or setupVideo (a
 * VideoView with a seek bar and play button). Taps on the content, image or video toggle between
 * immersive mode and shown system bars, and the system-UI listener keeps the app bar and
 * isFullscreen in step with the status bar. Video playback state flows through isVideoPlaying,
 * savedProgress and savedPosition across pause/resume and saved-instance restores.
 */
package com.quaravel.jivemsglib.MessageModule.fileViewing;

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

import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.ResDrawables;
import app.resource.ResourceIds;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.quaravel.jivemsglib.lib.FileItem;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.jivemsglib.lib.FileUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ClsMsgFullDisplayActivity extends AppCompatActivity implements ClsMsgTouchImageview.OnImageTouchListener {

    private String title = "";
    /**
     * Shared by progressUpdater and onPrepared so onDestroy can remove the repeating progress poll
     * from the same queue it was posted to.
     */
    final Handler handler = new Handler();
    /**
     * Drives the play/pause toggle, the delayed button hiding and whether a restored or resumed
     * video restarts.
     */
    private boolean isVideoPlaying = false;
    /**
     * Lets the prepared listener run its seek-and-start setup only on the first prepare; it is
     * cleared once that setup finishes.
     */
    private boolean needsPrepare = true;
    private String fileType = "";
    private FileItem fileData = null;

    /**
     * Set by the video error listener; once true the progress poll stops rescheduling itself and
     * play/pause taps are ignored.
     */
    private boolean videoError = false;
    /**
     * True only between restoring a saved instance in onCreate and the first onPrepared, so the
     * restored play/pause state is applied once.
     */
    private boolean restoringState = false;
    /**
     * Restored playback position in whole seconds, matching the seek bar units; onPrepared
     * multiplies it by 1000 before seeking.
     */
    private int savedProgress = 0;

    private AppBarLayout appBarLayout;
    private ClsMsgTouchImageview touchImageView;
    private ImageView gifView;
    private VideoView videoView;
    private RelativeLayout contentLayout;
    private RelativeLayout controlsLayout;

    private ProgressBar loadingBar;
    private SeekBar seekBar;
    private TextView timeText;
    private ImageView playButton;

    private boolean isFullscreen;
    /**
     * Playback position in milliseconds captured in onPause and replayed by onResume.
     */
    private int savedPosition;
    /**
     * Marks that the activity went through onPause, which keeps pauseVideo from clearing
     * isVideoPlaying so onResume can restart playback.
     */
    private boolean wasPaused;

    /**
     * Polls the VideoView every 100 ms, writing the position in seconds to the seek bar and the
     * time label; it reposts itself until a playback error is flagged.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (!videoError) {
                    long time = videoView.getCurrentPosition();
                    // The position is in milliseconds while the seek bar max is set in seconds, so
                    // 83500 ms becomes progress 83.
                    seekBar.setProgress((int)time/1000);
                    handler.postDelayed(this, 100);
                    timeText.setText(formatTime((int) time / 1000, getApplicationContext()));
                }
                else {
                    handler.removeCallbacks(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Turns a second count into "MM:SS" text using only the minutes within the hour and the
     * seconds within the minute, zero-padding single digits through the two switches; for example
     * 754 s gives minute 12 and second 34, so "12:34", and 3725 s gives minute 2 and second 5, so
     * "02:05".
     */
    private String formatTime(long sec, Context context) {
        int Days = (int) TimeUnit.SECONDS.toDays(sec);
        long Hours = TimeUnit.SECONDS.toHours(sec) -
                (Days *24);
        long Minute = TimeUnit.SECONDS.toMinutes(sec) -
                (TimeUnit.SECONDS.toHours(sec)*60);
        long Seconds = TimeUnit.SECONDS.toSeconds(sec) -
                (TimeUnit.SECONDS.toMinutes(sec) *60);
        String s1="00";
        String s2="00";
        switch (String.valueOf(Minute)) {
            case "0":
                s1 = "00";
                break;
            case "1":
                s1 = "01";
                break;
            case "2":
                s1 = "02";
                break;
            case "3":
                s1 = "03";
                break;
            case "4":
                s1 = "04";
                break;
            case "5":
                s1 = "05";
                break;
            case "6":
                s1 = "06";
                break;
            case "7":
                s1 = "07";
                break;
            case "8":
                s1 = "08";
                break;
            case "9":
                s1 = "09";
                break;
            default:
                s1=String.valueOf(Minute);
                break;
        }
        switch (String.valueOf(Seconds)) {
            case "0":
                s2 = "00";
                break;
            case "1":
                s2 = "01";
                break;
            case "2":
                s2 = "02";
                break;
            case "3":
                s2 = "03";
                break;
            case "4":
                s2 = "04";
                break;
            case "5":
                s2 = "05";
                break;
            case "6":
                s2 = "06";
                break;
            case "7":
                s2 = "07";
                break;
            case "8":
                s2 = "08";
                break;
            case "9":
                s2 = "09";
                break;
            default:
                s2=String.valueOf(Seconds);
                break;
        }
        return s1+":"+s2;
    }

    /**
     * Flips between pause and play based on isVideoPlaying, then schedules the play button to
     * hide; does nothing after a playback error.
     */
    private void toggleVideoPlayback(final VideoView localVideoView) {
        try {
            if ((localVideoView != null) && (!videoError)) {
                if (isVideoPlaying) {
                    pauseVideo(localVideoView);
                }
                else {
                    playVideo(localVideoView);
                }
                hideControlsDelayed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After three seconds the play button is hidden only if the video is still playing at that
     * moment, so a paused video keeps its button on screen.
     */
    private void hideControlsDelayed() {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ((playButton != null) && isVideoPlaying) {
                        playButton.setVisibility(View.GONE);
                    }
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Hides the UI and enters immersive mode
    private void hideSystemUi() {
        // Called when the window gains focus and again three seconds after showControls reveals
        // the bars.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE  // The content stays in place.
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  // Navigation bar will not disturb content.
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN       // Status bar will overlay content.
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION         // Hide nav bar.
                | View.SYSTEM_UI_FLAG_FULLSCREEN              // Hide status bar.
                | View.SYSTEM_UI_FLAG_IMMERSIVE);             // Keep the bars hidden while the user interacts with the content.
    }

    /**
     * Loads only "Image" and "Animage" types; a file path must be non-empty and exist on disk, and
     * a URI must pass FileUtils.canOpenUri, otherwise nothing is loaded.
     */
    private void loadMedia(final String strFileType, final FileItem fileData) {
        if (fileData != null) {
            try {
                if (fileData.getType() == FileSourceType.filepath) {
                    String filePath = fileData.getPath();
                    if ((filePath != null) && (filePath.length() > 0)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            if (strFileType.contentEquals("Image")) {
                                loadImage(file,null);
                            }
                            else if (strFileType.contentEquals("Animage")) {
                                loadAnimage(file,null);
                            }
                        }
                    }
                }
                else if (fileData.getType() == FileSourceType.fileUri) {
                    String fileUri = fileData.getUri();
                    if (FileUtils.canOpenUri(this, fileUri)) {
                        if (strFileType.contentEquals("Image")) {
                            loadImage(null,Uri.parse(fileUri));
                        }
                        else if (strFileType.contentEquals("Animage")) {
                            loadAnimage(null,Uri.parse(fileUri));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prepares the VideoView from a FileItem and wires its error, completion and prepared
     * listeners plus the seek bar; playback itself starts later in onPrepared.
     */
    private void setupVideo(final VideoView localVideoView, final FileItem fileData, final boolean isStreamUrl) {
        try {
            controlsLayout.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            // The pause icon is shown up front because onPrepared normally starts playback right
            // away.
            playButton.setImageResource(ResDrawables.pauseIcon);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleVideoPlayback(localVideoView);
                }
            });
            if (fileData != null) {
                if (fileData.getType() == FileSourceType.filepath) {
                    String filePath = fileData.getPath();
                    if ((filePath != null) && (filePath.length() > 0)) {
                        Toast toast;
                        // With isStreamUrl set, the stored path is treated as a URI string and
                        // checked with canOpenUri instead of being tested as a local file.
                        if (!isStreamUrl) {
                            File file = new File(filePath);
                            if (file.exists()) {
                                localVideoView.setVideoPath(filePath);
                            } else {
                                toast = Toast.makeText(ClsMsgFullDisplayActivity.this, "File doesn't exist", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                        else {
                            if (!FileUtils.canOpenUri(this, filePath)) {
                                toast = Toast.makeText(ClsMsgFullDisplayActivity.this, "File doesn't exist", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                            else {
                                Uri uri = Uri.parse(filePath);
                                localVideoView.setVideoURI(uri);
                            }
                        }
                    }
                    else {
                        Toast toast = Toast.makeText(ClsMsgFullDisplayActivity.this, "File doesn't exist", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                }
                else if  (fileData.getType() == FileSourceType.fileUri) {
                    String fileUri = fileData.getUri();
                    if (!FileUtils.canOpenUri(this,fileUri)) {
                        Toast toast = Toast.makeText(ClsMsgFullDisplayActivity.this, "File doesn't exist", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    else {
                        Uri uri=Uri.parse(fileUri);
                        localVideoView.setVideoURI(uri);
                    }
                }
            }
            else {
                Toast toast = Toast.makeText(ClsMsgFullDisplayActivity.this, "File doesn't exist", Toast.LENGTH_SHORT);
                toast.show();
            }

            // Returning true marks the error as handled, so VideoView shows no dialog of its own
            // and the label and hidden seek bar report the failure instead.
            localVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    videoError = true;
                    if (timeText != null) {
                        timeText.setText("Can't play this video");
                    }
                    if (seekBar != null) {
                        seekBar.setEnabled(false);
                        seekBar.setVisibility(View.GONE);
                    }
                    return true;
                }
            });

            // At the end of playback the bar and label return to zero and the play icon is shown,
            // so the next tap goes through playVideo.
            localVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer media) {
                    seekBar.setProgress(0);
                    timeText.setText("00:00");
                    localVideoView.resume();
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setImageResource(ResDrawables.playIcon);
                    isVideoPlaying = false;
                }
            });

            // Runs on the first prepare only: seeks to any restored position, sizes the seek bar
            // in seconds, starts the progress poll and then either pauses (restored while paused)
            // or starts playback.
            localVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer media) {
                    try {
                        if (needsPrepare) {
                            // savedProgress is in seconds, so a restored value of 42 seeks to
                            // 42000 ms; it is zero on a fresh start.
                            localVideoView.seekTo(savedProgress * 1000);
                            seekBar.setMax(media.getDuration() / 1000);
                            long time = localVideoView.getCurrentPosition();
                            seekBar.setProgress((int) time / 1000);
                            handler.postDelayed(progressUpdater, 100);
                            if (restoringState && !isVideoPlaying) {
                                pauseVideo(localVideoView);
                                hideControlsDelayed();
                            }
                            else {
                                localVideoView.start();
                                playButton.setImageResource(ResDrawables.pauseIcon);
                                isVideoPlaying = true;
                            }
                            // Clearing these flags keeps a later prepare of the same view from
                            // seeking or restoring again.
                            needsPrepare = false;
                            savedProgress = 0;
                            restoringState = false;
                            adjustVideoSize(localVideoView, media);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Only user drags seek; progress set by progressUpdater also fires this
                    // callback and would otherwise seek the video every 100 ms.
                    if (b) {
                        localVideoView.seekTo(i * 1000);

                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * During onPause wasPaused is already true, so isVideoPlaying stays as it was and onResume
     * knows whether to restart.
     */
    private void pauseVideo(VideoView localVideoView) {
        try {
            localVideoView.pause();
            playButton.setImageResource(ResDrawables.playIcon);
            if (!wasPaused) {
                isVideoPlaying = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playVideo(VideoView localVideoView) {
        try {
            localVideoView.start();
            playButton.setImageResource(ResDrawables.pauseIcon);
            isVideoPlaying = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a position in milliseconds and mirrors it to the seek bar in seconds; playback is
     * restarted only if it was playing before the pause.
     */
    private void seekVideo(VideoView localVideoView, int position) {
        try {
            localVideoView.seekTo(position);
            seekBar.setProgress(position / 1000);
            if (isVideoPlaying) {
                localVideoView.start();
                playButton.setImageResource(ResDrawables.pauseIcon);
                isVideoPlaying = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the video inside the screen while keeping its aspect ratio: a 1920x1080 video (ratio
     * 1.78) on a 1080x2340 screen (ratio 0.46) is wider, so it gets width 1080 and height
     * 1080/1.78 = 607; otherwise the height fills the screen and the width is scaled.
     */
    private void adjustVideoSize(VideoView localVideoView, MediaPlayer media){
        try {
            float videoWidth = media.getVideoWidth();
            float videoHeight = media.getVideoHeight();
            float videoProportion = videoWidth / videoHeight;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels;
            float screenProportion = (float) screenWidth / (float) screenHeight;
            android.view.ViewGroup.LayoutParams lp = localVideoView.getLayoutParams();
            if (videoProportion > screenProportion) {
                lp.width = screenWidth;
                lp.height = (int) ((float) screenWidth / videoProportion);
            } else {
                lp.width = (int) (videoProportion * (float) screenHeight);
                lp.height = screenHeight;
            }
            localVideoView.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the title in white across its whole length, enables the up arrow and tints the
     * navigation icon; only missing resources are caught.
     */
    private void setupToolbar() {
        Toolbar toolbar = null;
        try {
            toolbar = (Toolbar) findViewById(ResourceIds.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                SpannableString s = new SpannableString(title != null ? title : "");
                s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(s);
                actionBar.setDisplayHomeAsUpEnabled(true);
                toolbar.getNavigationIcon().setColorFilter(getResources().getColor(ColorIds.iconTint), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the GIF through Glide's GIF decoder, preferring the file over the URI; both listener
     * outcomes hide the loading bar and return false so Glide still delivers the result or failure
     * to gifView.
     */
    private void loadAnimage(File gifFile, Uri fileUri) {
        try {
            com.bumptech.glide.RequestManager context = com.bumptech.glide.Glide.with(ClsMsgFullDisplayActivity.this);
            com.bumptech.glide.RequestBuilder<GifDrawable> requestBuilder = context.asGif();
            requestBuilder.load((gifFile != null) ? gifFile : fileUri).listener(new com.bumptech.glide.request.RequestListener<GifDrawable>() {
                @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    loadingBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    loadingBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(gifView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadAnimage for still images, but the zoomable view is also made visible once
     * the drawable is ready.
     */
    private void loadImage(File imageFile, Uri fileUri) {
        try {
            com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(ClsMsgFullDisplayActivity.this).load((imageFile != null ) ? imageFile : fileUri);
            requestBuilder.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    loadingBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    loadingBar.setVisibility(View.GONE);
                    touchImageView.setVisibility(View.VISIBLE);
                    return false;
                }
            }).into(touchImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the status and navigation bars while keeping the layout flags, so content does not
     * shift; for videos the play button shows and three seconds later immersive mode returns and
     * the button hides if the video is playing.
     */
    private void showControls() {
        // Shows the system bars by clearing the hide flags
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (fileType.contentEquals("Video")) {
            try {
                playButton.setVisibility(View.VISIBLE);
                Handler controlsDelay = new Handler();
                controlsDelay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSystemUi();
                        if ((videoView != null) && videoView.isPlaying()) {
                            playButton.setVisibility(View.GONE);
                        }
                    }
                },3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isFullscreen is set true by the system-UI listener when the status bar is showing, so a tap
     * with visible bars hides them and a tap with hidden bars shows them.
     */
    @Override
    public void onImageClick() {
        if (isFullscreen) {
            hideSystemUi();
        }
        else {
            showControls();
        }
    }

    /**
     * System bar backgrounds must be drawn by the window and translucency cleared for
     * setStatusBarColor to take effect.
     */
    public void setTransparentStatusBar() {
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.statusBar));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which Android enforces by
        // throwing otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTransparentStatusBar();
        // Dismisses any open soft keyboard left over from the screen that launched this activity.
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean blnIso = inputManager.isAcceptingText();
        if (blnIso) {
            View view = getCurrentFocus();
            if (view != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        boolean isStreamUrl = false;
        // Reads the three extras the caller provides: the file type string, the serialized
        // FileItem and whether the path is a stream URL.
        Intent intentFileType = getIntent();
        if (intentFileType != null) {
            fileType = intentFileType.getStringExtra("strFileType");
            fileData = (FileItem)intentFileType.getSerializableExtra("clsSelFilesData");
            isStreamUrl = intentFileType.getBooleanExtra("isStreamUrl", false);
        }
        // All findViewById calls and setupToolbar depend on this layout being set first.
        setContentView(LayoutIds.fullDisplayActivity);
        setupToolbar();
        appBarLayout = (AppBarLayout)findViewById(ResourceIds.appBarLayout);
        touchImageView = (ClsMsgTouchImageview)findViewById(ResourceIds.touchImageView);
        gifView = (ImageView)findViewById(ResourceIds.gifImageView);
        videoView = (VideoView)findViewById(ResourceIds.videoView);
        contentLayout = (RelativeLayout)findViewById(ResourceIds.contentLayout);
        controlsLayout = (RelativeLayout)findViewById(ResourceIds.controlsLayout);
        loadingBar = (ProgressBar)findViewById(ResourceIds.loadingProgressBar);
        seekBar = (SeekBar)findViewById(ResourceIds.videoSeekBar);
        timeText = (TextView)findViewById(ResourceIds.videoTimeText);
        playButton = (ImageView)findViewById(ResourceIds.playPauseButton);


        // Tints the indeterminate spinner with the same color used for the toolbar icon.
        loadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, ColorIds.iconTint), PorterDuff.Mode.SRC_IN);


        if (fileType.contentEquals("Image")) {
            touchImageView.setVisibility(View.VISIBLE);
            touchImageView.setMaxZoom(4f);
            touchImageView.setImageTouchListener(this);
            loadMedia(fileType,fileData);
        }
        else if (fileType.contentEquals("Animage")) {
            gifView.setVisibility(View.VISIBLE);
            loadMedia(fileType,fileData);
            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isFullscreen) {
                        hideSystemUi();
                    } else {
                        showControls();
                    }
                }
            });
        }
        else if (fileType.contentEquals("Video")) {
            // Saved values are restored before setupVideo so the prepared listener sees
            // restoringState and savedProgress on the first prepare.
            if (savedInstanceState != null) {
                videoError = savedInstanceState.getBoolean("blnOnVideoError");
                isVideoPlaying = savedInstanceState.getBoolean("isVideoPlaying");
                savedProgress = savedInstanceState.getInt("intProgress");
                restoringState = true;
            }

            videoView.setVisibility(View.VISIBLE);
            // The spinner is used only for Glide loads; video has its own controls and time label.
            loadingBar.setVisibility(View.GONE);
            setupVideo(videoView,fileData,isStreamUrl);
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isFullscreen) {
                        hideSystemUi();
                    }
                    else {
                        showControls();
                    }
                }
            });
        }
        // Keeps the app bar and isFullscreen in step with whether the status bar is currently
        // shown.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // The status bar counts as visible when the FULLSCREEN flag is not set.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            appBarLayout.setVisibility(View.VISIBLE);
                            getSupportActionBar();
                            isFullscreen = true;
                        } else {
                            appBarLayout.setVisibility(View.GONE);
                            getSupportActionBar();
                            isFullscreen = false;
                        }
                    }
                });

        // Taps on empty space around the media follow the same toggle as taps on the media itself.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFullscreen) {
                    hideSystemUi();
                }
                else {
                    showControls();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Records the millisecond position and sets wasPaused before pausing, so pauseVideo leaves
        // isVideoPlaying untouched for onResume.
        if (fileType != null  && fileType.contentEquals("Video")) {
            if (videoView != null) {
                savedPosition = videoView.getCurrentPosition();
                wasPaused = true;
                pauseVideo(videoView);
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Only a pause recorded by onPause triggers the seek back; seekVideo restarts playback if
        // the video was playing before.
        if (wasPaused) {
            wasPaused = false;
            if (fileType != null  && fileType.contentEquals("Video")) {
                if (videoView != null) {
                    seekVideo(videoView, savedPosition);
                }
                savedPosition = 0;
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting progress poll so it no longer touches the views after the
        // activity is gone.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Progress is saved in seek-bar seconds, which onCreate restores into savedProgress and
        // onPrepared turns back into milliseconds.
        if (fileType.contentEquals("Video")) {
            outState.putBoolean("blnOnVideoError",videoError);
            outState.putBoolean("isVideoPlaying",isVideoPlaying);
            outState.putInt("intProgress", seekBar!=null?seekBar.getProgress():0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog or returning to the app, brings back
        // immersive mode.
        if (hasFocus) {
            hideSystemUi();
        }
    }
}
