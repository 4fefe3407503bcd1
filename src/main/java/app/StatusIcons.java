package app;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class StatusIcons {
    public static final int active = R.drawable.tasks_status_active;
    public static final int cancelled = R.drawable.tasks_status_cancelled;
    public static final int complete = R.drawable.tasks_status_complete;
    public static final int draft = R.drawable.tasks_status_draft;
    public static final int failed = R.drawable.tasks_status_failed;
    public static final int inactive = R.drawable.tasks_status_inactive;
    public static final int pending = R.drawable.tasks_status_pending;
}
