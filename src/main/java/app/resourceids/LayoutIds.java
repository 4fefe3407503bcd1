package app.resourceids;

import com.synetra.R;

/**
 * Layouts of the schedule screens.
 */
public final class LayoutIds {
    public static final int activityAddEdit = R.layout.sch_add_edit_activity;
    public static final int entryForm = R.layout.sch_entry_form;
    public static final int filterSheet = R.layout.sch_filter_sheet;
    public static final int spinnerItem = R.layout.sch_spinner_item;
    public static final int scheduleScreen = R.layout.sch_screen;
    public static final int scheduleDetails = R.layout.sch_details_activity;
    public static final int scheduleDetailsLayout = R.layout.sch_details;
    public static final int stringListItem = R.layout.sch_spinner_item;
    public static final int timePickerSheet = R.layout.sch_time_picker_sheet;
}
