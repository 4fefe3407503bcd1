package app.schedule;

import com.synetra.R;

/**
 * Icons of the schedule details: statuses and menu actions.
 */
public final class BitmapFlipper {
    public static final int iconStatusDraft = R.drawable.sch_ic_status_draft;
    public static final int iconStatusActive = R.drawable.sch_ic_status_active;
    public static final int iconStatusComplete = R.drawable.sch_ic_status_complete;
    public static final int iconStatusCancelled = R.drawable.sch_ic_status_cancelled;
    public static final int iconStatusInactive = R.drawable.sch_ic_status_inactive;
    public static final int iconEdit = R.drawable.sch_ic_edit;
    public static final int iconNotes = R.drawable.sch_ic_notes;
    public static final int iconComplete = R.drawable.sch_ic_complete;
    public static final int iconDraft = R.drawable.sch_ic_draft;
    public static final int iconCancel = R.drawable.sch_ic_cancel;
    public static final int iconDelete = R.drawable.sch_ic_delete;
    public static final int iconPin = R.drawable.sch_ic_pin;
    public static final int iconUnpin = R.drawable.sch_ic_unpin;
    public static final int iconCopy = R.drawable.sch_ic_copy;
    public static final int iconApprove = R.drawable.sch_ic_approve;
}
