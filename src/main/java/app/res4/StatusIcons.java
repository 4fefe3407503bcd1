package app.res4;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class StatusIcons {
    public static final int approveIcon = R.drawable.tasks_action_approve;
    public static final int archiveIcon = R.drawable.tasks_action_archive;
    public static final int completeIcon = R.drawable.tasks_action_complete;
    public static final int deleteIcon = R.drawable.tasks_action_delete;
    public static final int draftIcon = R.drawable.tasks_action_draft;
    public static final int editIcon = R.drawable.tasks_action_edit;
    public static final int activeIcon = R.drawable.tasks_status_active;
    public static final int cancelledIcon = R.drawable.tasks_status_cancelled;
    public static final int draftStatusIcon = R.drawable.tasks_status_draft;
    public static final int failedIcon = R.drawable.tasks_status_failed;
    public static final int inactiveIcon = R.drawable.tasks_status_inactive;
    public static final int pendingIcon = R.drawable.tasks_status_pending;
}
