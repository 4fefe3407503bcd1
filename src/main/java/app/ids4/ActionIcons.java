package app.ids4;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ActionIcons {
    public static final int ic_approve = R.drawable.tasks_action_approve;
    public static final int ic_complete = R.drawable.tasks_action_complete;
    public static final int ic_delete = R.drawable.tasks_action_delete;
    public static final int ic_draft = R.drawable.tasks_action_draft;
    public static final int ic_edit = R.drawable.tasks_action_edit;
    public static final int ic_status_active = R.drawable.tasks_status_active;
    public static final int ic_status_cancelled = R.drawable.tasks_status_cancelled;
    public static final int ic_status_complete = R.drawable.tasks_status_complete;
    public static final int ic_status_draft = R.drawable.tasks_status_draft;
    public static final int ic_status_failed = R.drawable.tasks_status_failed;
    public static final int ic_status_inactive = R.drawable.tasks_status_inactive;
    public static final int ic_status_pending = R.drawable.tasks_status_pending;
    public static final int statusActive = R.drawable.tasks_status_active;
    public static final int statusCancelled = R.drawable.tasks_status_cancelled;
    public static final int statusComplete = R.drawable.tasks_status_complete;
    public static final int statusDraft = R.drawable.tasks_status_draft;
    public static final int statusFailed = R.drawable.tasks_status_failed;
    public static final int statusInactive = R.drawable.tasks_status_inactive;
    public static final int statusPending = R.drawable.tasks_status_pending;
}
