package app.res4;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ItemLayoutRes {
    public static final int listItem = R.layout.login_list_item;
    public static final int activityTimesListing = R.layout.time_times_listing;
    public static final int entryForm = R.layout.time_entry_form;
    public static final int itemEditorLayout = R.layout.time_item_editor;
    public static final int spinnerItem = R.layout.login_list_item;
    public static final int taskItem = R.layout.time_entry_row;
    public static final int timePickerSheet = R.layout.task_time_picker_sheet;
    public static final int timesDetails = R.layout.time_entry;
    public static final int timesList = R.layout.time_list;
    public static final int timesheetLayout = R.layout.time_sheet;
}
