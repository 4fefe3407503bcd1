package app.tasks.lib;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class StringIds {
    public static final int timeTitle = R.string.task_time_title;
}
