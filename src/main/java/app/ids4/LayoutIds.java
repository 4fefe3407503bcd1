package app.ids4;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class LayoutIds {
    public static final int taskDetails = R.layout.task_details;
    public static final int taskForm = R.layout.task_form;
    public static final int taskList = R.layout.task_list;
    public static final int taskListItem = R.layout.task_list_item;
    public static final int task_card_item = R.layout.task_card_item;
    public static final int task_list_panel = R.layout.task_list_panel;
    public static final int timePickerSheet = R.layout.task_time_picker_sheet;
}
