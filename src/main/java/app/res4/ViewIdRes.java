package app.res4;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ViewIdRes {
    public static final int itemText = R.id.itemText;
    public static final int accountNameLabel = R.id.accountNameLabel;
    public static final int accountNameView = R.id.accountNameView;
    public static final int actionSearch = R.id.actionSearch;
    public static final int addButton = R.id.addButton;
    public static final int addMenuItem = R.id.addMenuItem;
    public static final int anchorView = R.id.anchorView;
    public static final int badgeText = R.id.badgeText;
    public static final int cancelButton = R.id.cancelButton;
    public static final int container = R.id.container;
    public static final int containerLayout = R.id.containerLayout;
    public static final int createdAtView = R.id.createdAtView;
    public static final int dateIcon = R.id.dateIcon;
    public static final int dateLabel = R.id.dateLabel;
    public static final int dateLayout = R.id.dateLayout;
    public static final int dateText = R.id.date_text;
    public static final int dateView = R.id.dateView;
    public static final int debugView = R.id.debugView;
    public static final int descriptionLabel = R.id.description_label;
    public static final int descriptionView = R.id.descriptionView;
    public static final int detailsContainer = R.id.detailsContainer;
    public static final int detailsEdit = R.id.detailsEdit;
    public static final int detailsInputLayout = R.id.detailsInputLayout;
    public static final int durationLabel = R.id.durationLabel;
    public static final int durationView = R.id.durationView;
    public static final int editMenuItem = R.id.editMenuItem;
    public static final int editSearch = R.id.editSearch;
    public static final int fab = R.id.fab;
    public static final int formContainer = R.id.formContainer;
    public static final int frameContainer = R.id.frameContainer;
    public static final int fromLabel = R.id.fromLabel;
    public static final int fromTimeIcon = R.id.fromTimeIcon;
    public static final int fromTimeLayout = R.id.fromTimeLayout;
    public static final int fromTimeText = R.id.fromTimeText;
    public static final int fromView = R.id.fromView;
    public static final int imageSearchClose = R.id.imageSearchClose;
    public static final int layoutList = R.id.layoutList;
    public static final int layoutSearch = R.id.layoutSearch;
    public static final int listLayout = R.id.listLayout;
    public static final int menuAnchor = R.id.menuAnchor;
    public static final int modifiedAtView = R.id.modifiedAtView;
    public static final int modifiedLabel = R.id.modifiedLabel;
    public static final int nameEdit = R.id.nameEdit;
    public static final int nameInputLayout = R.id.nameInputLayout;
    public static final int nextButton = R.id.nextButton;
    public static final int okButton = R.id.okButton;
    public static final int placeholderLayout = R.id.placeholderLayout;
    public static final int prevButton = R.id.prevButton;
    public static final int progressBar = R.id.progressBar;
    public static final int projectSpinner = R.id.projectSpinner;
    public static final int recyclerView = R.id.recycler_view;
    public static final int rootLayout = R.id.rootLayout;
    public static final int scrollView = R.id.scrollView;
    public static final int statusIcon = R.id.status_icon;
    public static final int statusView = R.id.statusView;
    public static final int textStatus = R.id.textStatus;
    public static final int timePicker = R.id.timePicker;
    public static final int timesLayout = R.id.timesLayout;
    public static final int titleText = R.id.title_text;
    public static final int toLabel = R.id.toLabel;
    public static final int toTimeIcon = R.id.toTimeIcon;
    public static final int toTimeLayout = R.id.toTimeLayout;
    public static final int toTimeText = R.id.toTimeText;
    public static final int toView = R.id.toView;
    public static final int toolbar = R.id.toolbar;
    public static final int totalText = R.id.totalText;
    public static final int timeHeader = R.id.titleView;
    public static final int headerLayout = R.id.colorView;
    public static final int bottomSheetFrame = R.id.design_bottom_sheet;
}
