package com.quaravel.dialoguelib.MessageModule.fileViewing;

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

import app.resources3.ColorIds;
import app.resources3.DrawableIds;
import app.resources3.LayoutIds;
import app.resources3.ViewIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.dialoguelogiclib.messageModule.fileViewing.ClsMsgTouchImageview;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Full-screen viewer for one attached file, chosen by the "strFileType" extra: "Image" (zoomable),
 * "Animage" (animated via Glide) or "Video" (VideoView with custom controls). Taps on the zoomable
 * image arrive through onTap().
 */
public class ClsMsgFullDisplayActivity extends AppCompatActivity implements ClsMsgTouchImageview.OnImageTouchListener {
    //android view
    private ClsMsgTouchImageview touchImageView;
    private ImageView gifView, playPauseButton;
    private VideoView videoView;
    private RelativeLayout touchOverlay, controlsLayout;
    private ProgressBar progressBar;
    private SeekBar seekBar;
    private TextView timeText;
    private AppBarLayout appBar;

    //data variables
    private boolean uiHidden;
    /**
     * Created with the activity on the main thread, so progressUpdater and its UI updates run
     * there. The same handler must be used to remove the callbacks.
     */
    final Handler handler = new Handler();
    private boolean videoPlaying = false;
    private boolean firstPrepare = true;
    private String fileType = "";
    private FileEntry fileData = null;
    private int savedPosition;
    private boolean resumePending;
    private final String emptyText = "";
    private boolean videoError = false;
    private boolean restoreProgress = false;
    private int savedProgress = 0;

    //update the seekbar and the time text every 100 ms
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (!videoError) {
                    //get the current media location in seconds
                    long currentPosition = videoView.getCurrentPosition();
                    int intCurrentPos = (int) currentPosition;
                    // Milliseconds are truncated to whole seconds, e.g. 83,900 ms gives 83,
                    // matching the seek bar max set in seconds.
                    int seconds = intCurrentPos / 1000;

                    //update the seekbar and the time view textbox
                    seekBar.setProgress(seconds);
                    // The next run is queued before the text update, so a failure in formatTime or
                    // setText does not stop the polling.
                    handler.postDelayed(this, 100);
                    timeText.setText(formatTime(seconds, getApplicationContext()));
                } else {
                    //remove the callback if the video can't be played
                    handler.removeCallbacks(this);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    //format seconds in the time string
    private String formatTime(long seconds, Context context) {
        //convert seconds into units
        String time;
        int day = (int) TimeUnit.SECONDS.toDays(seconds);
        // Hours within the day, e.g. 90,000 s gives toDays 1 and toHours 25, so 25 - 24 = 1.
        long hours = TimeUnit.SECONDS.toHours(seconds) - (day * 24);
        // Minutes within the hour, e.g. 3,725 s gives 62 - 60 = 2.
        long minute = TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.SECONDS.toHours(seconds) * 60;
        long second = TimeUnit.SECONDS.toSeconds(seconds) - TimeUnit.SECONDS.toMinutes(seconds) * 60;

        //convert all the units in string
        String strHour = String.valueOf(hours);
        String strMinute = String.valueOf(minute);
        String strSecond = String.valueOf(second);

        //add a zero at the beginning of the minutes and seconds in case they are less than 10
        switch (strMinute) {
            case "0":
                strMinute = "00";
                break;
            case "1":
                strMinute = "01";
                break;
            case "2":
                strMinute = "02";
                break;
            case "3":
                strMinute = "03";
                break;
            case "4":
                strMinute = "04";
                break;
            case "5":
                strMinute = "05";
                break;
            case "6":
                strMinute = "06";
                break;
            case "7":
                strMinute = "07";
                break;
            case "8":
                strMinute = "08";
                break;
            case "9":
                strMinute = "09";
                break;
        }

        switch (strSecond) {
            case "0":
                strSecond = "00";
                break;
            case "1":
                strSecond = "01";
                break;
            case "2":
                strSecond = "02";
                break;
            case "3":
                strSecond = "03";
                break;
            case "4":
                strSecond = "04";
                break;
            case "5":
                strSecond = "05";
                break;
            case "6":
                strSecond = "06";
                break;
            case "7":
                strSecond = "07";
                break;
            case "8":
                strSecond = "08";
                break;
            case "9":
                strSecond = "09";
                break;
        }

        //return the time for example time string could be 01:27
        time = strMinute + ":" + strSecond;
        return time;

    }

    //pause or resume video playback
    private void togglePlayback(VideoView video) {
        try {
            //check the video object if it isn't null. It could happen if we leave the activity
            //during the video is being played
            if (video != null) {
                // Once playback has failed, the button does nothing.
                if (!videoError) {
                    if (videoPlaying) {
                        //pause the video if it's playing
                        pauseVideo(video);
                    } else {
                        //resume the video if it's paused
                        playVideo(video);
                    }
                    //callback to hide the play and pause button after some time
                    hidePlayButtonDelayed();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //hide the play and pause button after 3 seconds while the video is playing
    private void hidePlayButtonDelayed() {
        try {
            // videoPlaying is checked when the delay ends, not when it is queued, so pausing
            // within the 3 s keeps the button shown. Earlier posts are not cancelled, so repeated
            // taps queue several of these.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (playPauseButton != null) {
                        if (videoPlaying) {
                            playPauseButton.setVisibility(View.GONE);
                        }
                    }
                }
            }, 3000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //hide the status and navigation bar on full screen condition
    private void hideSystemUi() {
        // IMMERSIVE keeps the bars hidden until the user swipes from an edge. The LAYOUT_ flags
        // lay content out as if the bars were absent, so the view does not jump when they appear
        // or vanish.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN      // Hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);

    }

    private void loadMedia(String stringFileType, FileEntry clsSelFilesData) {
        if (clsSelFilesData == null)
            return;

        try {
            if (clsSelFilesData.getSource() == FileSourceType.filepath) {
                String stringPath = clsSelFilesData.getName();
                if (stringPath != null && stringPath.length() > 0) {
                    File file = new File(stringPath);
                    if (file.exists()) {
                        if (stringFileType.contentEquals("Image")) {
                            loadImage(file, null);
                        } else if (stringFileType.contentEquals("Animage")) {
                            loadAnimage(file, null);
                        }
                    }
                }
            } else if (clsSelFilesData.getSource() == FileSourceType.fileUri) {
                // For a URI source, the URI string is read from getMimeType(), not from getName().
                String stringPath = clsSelFilesData.getMimeType();
                boolean canOpenUri = FileUtil.canOpenUri(this, stringPath);
                // If the path is missing or the URI cannot be opened, nothing is loaded and the
                // progress bar stays visible. Types other than "Image" and "Animage" are ignored
                // here.
                if (canOpenUri) {
                    if (stringFileType.contentEquals("Image")) {
                        loadImage(null, Uri.parse(stringPath));
                    } else if (stringFileType.contentEquals("Animage")) {
                        loadAnimage(null, Uri.parse(stringPath));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //initialize all the necessary objects and configurations
    private void setupVideo(VideoView video, FileEntry clsSelFilesData, boolean isStreamUrl) {

        try {
            //make control layout visible
            controlsLayout.setVisibility(View.VISIBLE);

            //make play and pause buttons visible
            playPauseButton.setVisibility(View.VISIBLE);
            // The pause icon is shown up front because a fresh open starts playing as soon as the
            // video is prepared.
            playPauseButton.setImageResource(DrawableIds.pauseIcon);

            //add click on the pause and the play button to pause and play the video respectively
            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayback(video);
                }
            });

            //set the video url to the videoView
            if (clsSelFilesData != null) {
                if (clsSelFilesData.getSource() == FileSourceType.filepath) {
                    String stringPath = clsSelFilesData.getName();
                    if (stringPath != null && stringPath.length() > 0) {
                        // For a filepath source, isStreamUrl makes the name be treated as a URI
                        // string instead of a local file.
                        if (!isStreamUrl) {
                            File file = new File(stringPath);
                            if (file.exists()) {
                                video.setVideoPath(stringPath);
                            } else {
                                Toast.makeText(this, "File doesn't exist", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            boolean canOpenUri = FileUtil.canOpenUri(this, stringPath);
                            if (canOpenUri) {
                                video.setVideoURI(Uri.parse(stringPath));
                            } else {
                                Toast.makeText(this, "File doesn't exist", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(this, "File doesn't exist", Toast.LENGTH_SHORT).show();
                    }
                } else if (clsSelFilesData.getSource() == FileSourceType.fileUri) {
                    String stringPath = clsSelFilesData.getMimeType();
                    boolean canOpenUri = FileUtil.canOpenUri(this, stringPath);
                    if (canOpenUri) {
                        video.setVideoURI(Uri.parse(stringPath));
                    } else {
                        Toast.makeText(this, "File doesn't exist", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, "File doesn't exist", Toast.LENGTH_SHORT).show();
            }

            //do the necessary things in case if an error occurs during the video playback
            // for example, disable the seekBar and the time view controllers
            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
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
                    // Returning true marks the error as handled, so VideoView shows no error
                    // dialog of its own and the completion listener is not called.
                    return true;
                }
            });

            //do the necessary things after the video is played to the end.
            //for example, stop the timer handler and reset the seekBar progress
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The updater is stopped before the reset so it cannot overwrite the zeroed
                    // progress and time.
                    handler.removeCallbacks(progressUpdater);
                    seekBar.setProgress(0);
                    timeText.setText("00:00");
                    // Any prepare after the first is ignored by the firstPrepare guard, so the
                    // video stays stopped with the play icon until the user taps play.
                    video.resume();
                    playPauseButton.setVisibility(View.VISIBLE);
                    playPauseButton.setImageResource(DrawableIds.playIcon);
                    videoPlaying = false;
                }
            });

            //initialize the seekBar, time view, timer handler and additionally
            // start the timer handler since the video is going to be playing after it's prepared
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    try {

                        //make it possible only the first time since we can call this every time the video is paused
                        if (firstPrepare) {

                            //seek to savedProgress if the activity restarted due to orientation change
                            video.seekTo(savedProgress * 1000);

                            //get the video duration and set the progress bar maximum limit as video
                            //length
                            int duration = mediaPlayer.getDuration();

                            //get current video location in seconds
                            seekBar.setMax(duration / 1000);
                            long currentPosition = video.getCurrentPosition();
                            int intCurrentPos = (int) currentPosition;
                            int seconds = intCurrentPos / 1000;

                            //add progress calculator handler in the second
                            seekBar.setProgress(seconds);
                            handler.postDelayed(progressUpdater, 100);

                            // The video is paused only when restoring state that was saved while
                            // not playing. A fresh open always starts.
                            if (restoreProgress && !videoPlaying) {
                                //pause the video since videoPlaying equals to false and restoreProgress equals to true
                                pauseVideo(video);
                                hidePlayButtonDelayed();
                            } else {
                                //start the video since it's already prepared
                                video.start();
                                playPauseButton.setImageResource(DrawableIds.pauseIcon);
                                videoPlaying = true;
                            }

                            //we have done prepare it for the first time
                            firstPrepare = false;
                            // The restore values are cleared so they are applied only once.
                            savedProgress = 0;
                            restoreProgress = false;

                            //set the fixed size of the videoView keeping in mind the video aspect ratio
                            fitVideoToScreen(video, mediaPlayer);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            //set seekBar on seek change listener to seek the video accordingly
            //by listening on the seekBar callback
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek. The updater's setProgress calls report fromUser false,
                    // so they cause no seek loop.
                    if (fromUser) {
                        video.seekTo(progress * 1000);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //pause video playback and change the icon from pause to play
    private void pauseVideo(VideoView video) {
        try {
            video.pause();
            playPauseButton.setImageResource(DrawableIds.playIcon);
            videoPlaying = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //start video playback and change the icon from play to pause
    private void playVideo(VideoView video) {
        try {
            video.start();
            playPauseButton.setImageResource(DrawableIds.pauseIcon);
            videoPlaying = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //resume video playback from the previous resume position and change the icon from play to pause
    private void resumeVideoAt(VideoView video, int mediaPosition) {
        try {
            // mediaPosition is in milliseconds; the seek bar takes seconds, e.g. 83,900 gives 83.
            video.seekTo(mediaPosition);
            seekBar.setProgress(mediaPosition / 1000);
            video.start();
            playPauseButton.setImageResource(DrawableIds.pauseIcon);
            videoPlaying = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //fit the videoView to the screen while keeping the video aspect ratio
    private void fitVideoToScreen(VideoView video, MediaPlayer mediaPlayer) {
        try {

            //get video aspect ratio
            float videoProportion = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();

            //get device screen width and height
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels;
            final float scaleX;
            final float scaleY;

            scaleX = (float) screenWidth;
            scaleY = (float) screenHeight;


            ViewGroup.LayoutParams videoViewParams = video.getLayoutParams();
            float screenProportion = scaleX / scaleY;

            // A video wider than the screen is width-bound. A 1.78 video on a 1080x2340 screen
            // (0.46) gives 1080 x 607. Otherwise it is height-bound, e.g. a 720x1280 video
            // (0.5625) on 2340x1080 gives 607 x 1080.
            if (videoProportion > screenProportion) {
                videoViewParams.width = screenWidth;
                videoViewParams.height = (int) ((float) screenWidth / videoProportion);
            } else {
                videoViewParams.width = (int) (videoProportion * (float) screenHeight);
                videoViewParams.height = screenHeight;
            }
            video.setLayoutParams(videoViewParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //setting up the toolbar title and home back navigation icon color.
    private void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(ViewIds.toolbar);
            setSupportActionBar(toolbar);

            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                SpannableString s = new SpannableString("");
                s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ab.setTitle(s);
                // The navigation icon exists only after home-as-up is enabled, so the tint must
                // come after this call.
                ab.setDisplayHomeAsUpEnabled(true);
                Drawable upArrow = toolbar.getNavigationIcon();
                upArrow.setColorFilter(getResources().getColor(ColorIds.iconTint), PorterDuff.Mode.SRC_ATOP);

            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }

    }

    //load animage inside the activity
    private void loadAnimage(File file, Uri uri) {
        try {
            Glide.with(this)
                    .asGif()
                    .load((file == null) ? uri : file)
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide still put the result or error placeholder
                            // into the target. Both outcomes hide the spinner.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(gifView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //load image inside the activity
    private void loadImage(File file, Uri uri) {
        try {
            Glide.with(this)
                    .load((file == null) ? uri : file)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            touchImageView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).into(touchImageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //show the status and navigation bar on full screen condition
    private void showSystemUi() {
        // The HIDE_NAVIGATION and FULLSCREEN flags are dropped so the bars appear, while the
        // LAYOUT_ flags are kept so content keeps its position.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (fileType.contentEquals("Video")) {
            try {
                playPauseButton.setVisibility(View.VISIBLE);
                // For video, the bars are hidden again after 3 s. The button is hidden then only
                // if the video is still playing.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        // Stuff that updates the UI
                        hideSystemUi();
                        if (videoView != null) {
                            if (videoView.isPlaying()) {
                                playPauseButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }, 3000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onImageClick() {
        // uiHidden is true while the status bar is showing (see the visibility listener in
        // onCreate), so a tap then hides the bars.
        if (uiHidden) {
            hideSystemUi();
        } else {
            showSystemUi();
        }
    }

    //making the status bar transparent
    public void setTransparentStatusBar() {
        try {
            Window window = getWindow();
            int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // The window paints the status bar color only with the translucent flag cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            window.clearFlags(flagTranslucentStatus);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int statusBarColor = ContextCompat.getColor(this, ColorIds.statusBar);
            window.setStatusBarColor(statusBarColor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTransparentStatusBar();

        //hide the keyboard if it's open when the activity is opened
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isAcceptingText()) {
            View view = getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        boolean isStreamUrl = false;
        //get the file type from the intent
        Intent i = getIntent();
        if (i != null) {
            fileType = i.getStringExtra("strFileType");
            // The extra must hold a Serializable FileEntry. Without the extra, fileData stays null
            // and the loaders show nothing or a toast.
            fileData = (FileEntry) i.getSerializableExtra("clsSelFilesData");
            isStreamUrl = i.getBooleanExtra("isStreamUrl", false);
        }

        setContentView(LayoutIds.fullDisplayActivity);
        setupToolbar();

        appBar = findViewById(ViewIds.appBar);
        touchImageView = findViewById(ViewIds.touchImageView);
        gifView = findViewById(ViewIds.gifView);
        videoView = findViewById(ViewIds.videoView);
        touchOverlay = findViewById(ViewIds.touchOverlay);
        controlsLayout = findViewById(ViewIds.controlsLayout);
        progressBar = findViewById(ViewIds.progressBar);
        seekBar = findViewById(ViewIds.seekBar);
        timeText = findViewById(ViewIds.timeText);
        playPauseButton = findViewById(ViewIds.playPauseButton);

        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, ColorIds.iconTint), PorterDuff.Mode.SRC_IN);

        //determine the suitable view types
        if (fileType.contentEquals("Image")) {
            touchImageView.setVisibility(View.VISIBLE);
            // Pinch zoom is capped at 4x.
            touchImageView.setMaxZoom(4f);
            touchImageView.setImageTouchListener(this);
            loadMedia(fileType, fileData);
        } else if (fileType.contentEquals("Animage")) {
            gifView.setVisibility(View.VISIBLE);
            loadMedia(fileType, fileData);

            //changing the visibility of the navigation the status bar
            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (uiHidden) {
                        hideSystemUi();
                    } else {
                        showSystemUi();
                    }
                }
            });

        } else if (fileType.contentEquals("Video")) {

            // A non-null bundle means the activity was recreated. These keys must match those
            // written in onSaveInstanceState, and intProgress is in seconds.
            if (savedInstanceState != null) {
                videoError = savedInstanceState.getBoolean("blnOnVideoError");
                videoPlaying = savedInstanceState.getBoolean("isVideoPlaying");
                savedProgress = savedInstanceState.getInt("intProgress");

                //set it to true since an orientation change has occurred and
                //we need to seek the video to the previous position
                restoreProgress = true;
            }

            videoView.setVisibility(View.VISIBLE);
            // The spinner is only for image loads, which hide it from Glide callbacks. Video has
            // its own time text.
            progressBar.setVisibility(View.GONE);

            //set up the video player
            setupVideo(videoView, fileData, isStreamUrl);

            //changing the visibility of the navigation the status bar
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (uiHidden) {
                        hideSystemUi();
                    } else {
                        showSystemUi();
                    }
                }
            });
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Note that system bars will only be "visible" if none of the
                // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    appBar.setVisibility(View.VISIBLE);
                    getSupportActionBar();
                    uiHidden = true;
                } else {
                    appBar.setVisibility(View.GONE);
                    getSupportActionBar();
                    uiHidden = false;
                }
            }
        });

        //transparent overlay which is used to change the visibility of the navigation and
        //status bar
        touchOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uiHidden) {
                    hideSystemUi();
                } else {
                    showSystemUi();
                }
            }
        });
    }

    @Override
    protected void onPause() {

        //if the file type is video then record the current position and pause the video
        if (fileType != null) {
            if (fileType.contentEquals("Video")) {
                if (videoView != null) {
                    savedPosition = videoView.getCurrentPosition();
                    pauseVideo(videoView);
                    resumePending = true;
                }
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // resumePending is set only by this instance's onPause, so the first onResume after
        // onCreate does nothing and playback start is left to onPrepared.
        if (resumePending) {
            resumePending = false;
            //if the file type is video then resume the video playback later
            if (fileType != null) {
                if (fileType.contentEquals("Video")) {
                    if (videoView != null) {
                        resumeVideoAt(videoView, savedPosition);
                    }
                    savedPosition = 0;
                }
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        //if the file type is video store the previous record to use it later in onCreate()
        if (fileType.contentEquals("Video")) {
            savedInstanceState.putBoolean("blnOnVideoError", videoError);
            savedInstanceState.putBoolean("isVideoPlaying", videoPlaying);
            // Progress is saved in whole seconds, so a restore resumes at the second boundary,
            // e.g. 83.9 s comes back as 83 s.
            savedInstanceState.putInt("intProgress", (seekBar != null) ? seekBar.getProgress() : 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Immersive mode is applied again whenever focus returns, e.g. after a dialog or
            // switching apps, because the bars may have been shown meanwhile.
            hideSystemUi();
        }
    }

}
