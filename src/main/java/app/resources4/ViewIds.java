package app.resources4;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ViewIds {
    public static final int container = R.id.container;
    public static final int thumbnail = R.id.thumbnail;
    public static final int indicator = R.id.indicator;
    public static final int recyclerView = R.id.recyclerView;
    public static final int messageList = R.id.recyclerView;
    public static final int bubble = R.id.bubble;
    public static final int footer = R.id.footer;
    public static final int iconView = R.id.iconView;
    public static final int speakButton = R.id.speakButton;
    public static final int messageText = R.id.messageText;
    public static final int timeText = R.id.timeText;
}
