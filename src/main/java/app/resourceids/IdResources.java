package app.resourceids;

import com.synetra.R;

/**
 * View ids of the schedule screens.
 */
public final class IdResources {
    public static final int schAddButton = R.id.schAddButton;
    public static final int schCardContainer = R.id.schCardContainer;
    public static final int schMonthSpinner = R.id.schMonthSpinner;
    public static final int schYearSpinner = R.id.schYearSpinner;
    public static final int schPrevArrow = R.id.schPrevArrow;
    public static final int schNextArrow = R.id.schNextArrow;
    public static final int schListContainer = R.id.schListContainer;
    public static final int schMessageContainer = R.id.schMessageContainer;
    public static final int schDetailContainer = R.id.schDetailContainer;
    public static final int schFilterLabel = R.id.schFilterLabel;
    public static final int schFilterGroup = R.id.schFilterGroup;
    public static final int schFilterAll = R.id.schFilterAll;
    public static final int schFilterScheduled = R.id.schFilterScheduled;
    public static final int schFilterComplete = R.id.schFilterComplete;
    public static final int schFilterOutstanding = R.id.schFilterOutstanding;
    public static final int schFilterCancel = R.id.schFilterCancel;
    public static final int schFilterOk = R.id.schFilterOk;
    public static final int schFilterSeparator = R.id.schFilterSeparator;
    public static final int schFilterMenu = R.id.schFilterMenu;
    public static final int schFilterTitle = R.id.schFilterTitle;
    public static final int textId = R.id.schSpinnerText;
    public static final int bottomSheet = R.id.design_bottom_sheet;
    public static final int actionContainer = R.id.actionContainer;
    public static final int actionSubmit = R.id.actionSubmit;
    public static final int blankPanel = R.id.blankPanel;
    public static final int closeButton = R.id.closeButton;
    public static final int colorCodeView = R.id.colorCodeView;
    public static final int contentLayout = R.id.contentLayout;
    public static final int contentView = R.id.contentView;
    public static final int dateIcon = R.id.dateIcon;
    public static final int dateRow = R.id.dateRow;
    public static final int dateText = R.id.dateText;
    public static final int descriptionText = R.id.descriptionText;
    public static final int detailContainer = R.id.detailContainer;
    public static final int durationIcon = R.id.durationIcon;
    public static final int durationRow = R.id.durationRow;
    public static final int durationText = R.id.durationText;
    public static final int endTimeText = R.id.endTimeText;
    public static final int eventIcon = R.id.eventIcon;
    public static final int formScroll = R.id.formScroll;
    public static final int layoutContent = R.id.layoutContent;
    public static final int listContainer = R.id.listContainer;
    public static final int mainLayout = R.id.mainLayout;
    public static final int menuAdd = R.id.menuAdd;
    public static final int menuAnchor = R.id.menuAnchor;
    public static final int menuEdit = R.id.menuEdit;
    public static final int nameInput = R.id.nameInput;
    public static final int nameInputLayout = R.id.nameInputLayout;
    public static final int noteInput = R.id.noteInput;
    public static final int noteInputLayout = R.id.noteInputLayout;
    public static final int noteLabel = R.id.noteLabel;
    public static final int noteText = R.id.noteText;
    public static final int ownerText = R.id.ownerText;
    public static final int pinButton = R.id.pinButton;
    public static final int progressBar = R.id.progressBar;
    public static final int repeatRow = R.id.repeatRow;
    public static final int saveButton = R.id.saveButton;
    public static final int scrollView = R.id.scrollView;
    public static final int sheetCloseButton = R.id.sheetCloseButton;
    public static final int sheetSaveButton = R.id.sheetSaveButton;
    public static final int sheetTitle = R.id.sheetTitle;
    public static final int startTimeText = R.id.startTimeText;
    public static final int statusIcon = R.id.statusIcon;
    public static final int statusText = R.id.statusText;
    public static final int timeIcon = R.id.timeIcon;
    public static final int timePicker = R.id.timePicker;
    public static final int timeRow = R.id.timeRow;
    public static final int timeText = R.id.timeText;
    public static final int titleText = R.id.titleText;
    public static final int toolbar = R.id.toolbar;
}
