package app.notes.core;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class BitmapUtils {
    public static final int actionSave = R.id.actionSave;
    public static final int contentView = R.id.contentView;
    public static final int noteContainer = R.id.noteContainer;
    public static final int progressBar = R.id.progressBar;
    public static final int toolbar = R.id.toolbar;
}
