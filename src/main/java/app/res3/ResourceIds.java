package app.res3;

import com.synetra.R;

/**
 * Drawable resource ids of the document list: status icons, menu icons and file icons.
 */
public final class ResourceIds {
    public static final int pendingIcon = R.drawable.files_status_pending;
    public static final int failedIcon = R.drawable.files_status_failed;
    public static final int draftIcon = R.drawable.files_status_draft;
    public static final int activeIcon = R.drawable.files_status_active;
    public static final int completeIcon = R.drawable.files_status_complete;
    public static final int cancelledIcon = R.drawable.files_status_cancelled;
    public static final int inactiveIcon = R.drawable.files_status_inactive;
    public static final int statusPending = R.drawable.files_status_pending;
    public static final int statusFailed = R.drawable.files_status_failed;
    public static final int statusDraft = R.drawable.files_status_draft;
    public static final int statusActive = R.drawable.files_status_active;
    public static final int statusComplete = R.drawable.files_status_complete;
    public static final int statusCancelled = R.drawable.files_status_cancelled;
    public static final int statusInactive = R.drawable.files_status_inactive;
    public static final int menuApprove = R.drawable.files_menu_approve;
    public static final int menuComplete = R.drawable.files_menu_complete;
    public static final int menuDelete = R.drawable.files_menu_delete;
    public static final int menuDraft = R.drawable.files_menu_draft;
    public static final int menuEdit = R.drawable.files_menu_edit;
    public static final int menuNotes = R.drawable.files_menu_notes;
    public static final int menuRename = R.drawable.files_menu_rename;
    public static final int menuSave = R.drawable.files_menu_save;
    public static final int pin = R.drawable.files_pin;
    public static final int pinned = R.drawable.files_pinned;
    public static final int fileType = R.drawable.filetype_other;
    public static final int fileIcon = R.drawable.filetype_other;
}
