package app.res2;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DrawableIds {
    public static final int addIcon = R.drawable.tasks_action_add;
    public static final int emptyIcon = R.drawable.tasks_empty;
    public static final int emptyImage = R.drawable.tasks_empty;
    public static final int fab = R.drawable.tasks_status_cancelled;
    public static final int iconClose = R.drawable.ic_close;
    public static final int iconSearch = R.drawable.ic_search_24;
}
