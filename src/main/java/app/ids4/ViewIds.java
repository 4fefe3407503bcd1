package app.ids4;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ViewIds {
    public static final int addCase = R.id.addCase;
    public static final int addItem = R.id.addItem;
    public static final int cancelButton = R.id.cancelButton;
    public static final int cardContainer = R.id.cardContainer;
    public static final int colorView = R.id.colorView;
    public static final int contentField = R.id.contentField;
    public static final int contentFrame = R.id.contentFrame;
    public static final int dateIcon = R.id.dateIcon;
    public static final int dateLayout = R.id.dateLayout;
    public static final int dateRow = R.id.dateRow;
    public static final int dateView = R.id.dateView;
    public static final int detailField = R.id.detailField;
    public static final int detailLayout = R.id.detailLayout;
    public static final int detailText = R.id.detailText;
    public static final int emptyContainer = R.id.emptyContainer;
    public static final int extraField = R.id.extraField;
    public static final int extraRow = R.id.extraRow;
    public static final int fab = R.id.fab;
    public static final int formContainer = R.id.formContainer;
    public static final int gridRecyclerView = R.id.gridRecyclerView;
    public static final int itemLayout = R.id.itemLayout;
    public static final int iv_status_icon = R.id.iv_status_icon;
    public static final int layout_actions = R.id.layout_actions;
    public static final int layout_summary = R.id.layout_summary;
    public static final int listContainer = R.id.listContainer;
    public static final int multipleRadio = R.id.multipleRadio;
    public static final int nameField = R.id.nameField;
    public static final int nameLayout = R.id.nameLayout;
    public static final int nested_scroll = R.id.nested_scroll;
    public static final int okButton = R.id.okButton;
    public static final int overflowAnchor = R.id.overflowAnchor;
    public static final int progressBar = R.id.progressBar;
    public static final int recyclerView = R.id.recyclerView;
    public static final int repeatGroup = R.id.repeatGroup;
    public static final int scrollView = R.id.scrollView;
    public static final int sheetContainer = com.google.android.material.R.id.design_bottom_sheet;
    public static final int singleRadio = R.id.singleRadio;
    public static final int statusIcon = R.id.statusIcon;
    public static final int subtitleText = R.id.subtitleText;
    public static final int timeIcon = R.id.timeIcon;
    public static final int timeLayout = R.id.timeLayout;
    public static final int timePicker = R.id.timePicker;
    public static final int timeRow = R.id.timeRow;
    public static final int timeView = R.id.timeView;
    public static final int titleText = R.id.titleText;
    public static final int titleView = R.id.titleView;
    public static final int toolbar = R.id.toolbar;
    public static final int tv_end_label = R.id.tv_end_label;
    public static final int tv_end_value = R.id.tv_end_value;
    public static final int tv_modified_date = R.id.tv_modified_date;
    public static final int tv_owner_label = R.id.tv_owner_label;
    public static final int tv_owner_value = R.id.tv_owner_value;
    public static final int tv_start_label = R.id.tv_start_label;
    public static final int tv_start_value = R.id.tv_start_value;
    public static final int tv_status = R.id.tv_status;
    public static final int tv_task_description = R.id.tv_task_description;
    public static final int tv_task_title = R.id.tv_task_title;
    public static final int view_anchor = R.id.view_anchor;
}
