package app.resources;

import com.synetra.R;

/**
 * View ids of the file viewer layouts.
 */
public final class ViewIds {
    public static final int container = R.id.container;
    public static final int image = R.id.image;
    public static final int progress = R.id.progress;
    public static final int overlay = R.id.overlay;
    public static final int toolbar = R.id.toolbar;
    public static final int appBarLayout = R.id.appBarLayout;
    public static final int contentFrame = R.id.contentFrame;
    public static final int animatedImageView = R.id.animatedImageView;
    public static final int videoView = R.id.videoView;
    public static final int rootLayout = R.id.rootLayout;
    public static final int controlsLayout = R.id.controlsLayout;
    public static final int loadingIndicator = R.id.loadingIndicator;
    public static final int seekBar = R.id.seekBar;
    public static final int timeText = R.id.timeText;
    public static final int playPauseButton = R.id.playPauseButton;
    public static final int playButtonId = R.id.playButtonId;
    public static final int pauseButtonId = R.id.pauseButtonId;
    public static final int stopButtonId = R.id.stopButtonId;
    public static final int seekBarId = R.id.seekBarId;
    public static final int timeLabelId = R.id.timeLabelId;
}
