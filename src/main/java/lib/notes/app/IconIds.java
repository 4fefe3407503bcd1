package lib.notes.app;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class IconIds {
    public static final int menuApprove = R.drawable.tasks_action_approve;
    public static final int menuComplete = R.drawable.tasks_action_complete;
    public static final int menuDelete = R.drawable.tasks_action_delete;
    public static final int menuDraft = R.drawable.tasks_action_draft;
    public static final int menuEdit = R.drawable.tasks_action_edit;
    public static final int menuPin = R.drawable.tasks_action_pin;
    public static final int pinned = R.drawable.tasks_action_pinned;
    public static final int statusActive = R.drawable.tasks_status_active;
    public static final int statusCancelled = R.drawable.tasks_status_cancelled;
    public static final int statusComplete = R.drawable.tasks_status_complete;
    public static final int statusDraft = R.drawable.tasks_status_draft;
    public static final int statusFailed = R.drawable.tasks_status_failed;
    public static final int statusInactive = R.drawable.tasks_status_inactive;
    public static final int statusPending = R.drawable.tasks_status_pending;
}
