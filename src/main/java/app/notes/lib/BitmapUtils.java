package app.notes.lib;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class BitmapUtils {
    public static final int addItem = R.id.addItem;
    public static final int anchorView = R.id.anchorView;
    public static final int contentLayout = R.id.contentLayout;
    public static final int editItem = R.id.editItem;
    public static final int progressBar = R.id.progressBar;
    public static final int toolbar = R.id.toolbar;
}
