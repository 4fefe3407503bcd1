package app.resourceids;

import com.synetra.R;

/**
 * Strings of the schedule screens.
 */
public final class StringIds {
    public static final int addEntryTitle = R.string.sch_add_entry;
    public static final int editEntryTitle = R.string.sch_edit_entry;
    public static final int pickDurationTitle = R.string.sch_pick_duration;
    public static final int pickTimeTitle = R.string.sch_pick_time;
    public static final int statusAll = R.string.sch_status_all;
    public static final int statusComplete = R.string.sch_status_complete;
    public static final int statusDraft = R.string.sch_status_draft;
    public static final int statusOutstanding = R.string.sch_status_outstanding;
    public static final int statusScheduled = R.string.sch_status_scheduled;
}
