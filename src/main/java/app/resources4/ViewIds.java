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
}
