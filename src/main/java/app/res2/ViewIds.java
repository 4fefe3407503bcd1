package app.res2;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ViewIds {
    public static final int addButton = R.id.addButton;
    public static final int containerId = R.id.containerId;
    public static final int contentHolder = R.id.contentHolder;
    public static final int contentLayout = R.id.contentLayout;
    public static final int dateIconId = R.id.dateIconId;
    public static final int dateRowId = R.id.dateRowId;
    public static final int dateViewId = R.id.dateViewId;
    public static final int detailContainer = R.id.detailContainer;
    public static final int detailInput = R.id.detailInput;
    public static final int detailLayoutId = R.id.detailLayoutId;
    public static final int detailsLayout = R.id.detailsLayout;
    public static final int emptyIcon = R.id.emptyIcon;
    public static final int emptyLabel = R.id.emptyLabel;
    public static final int emptyLayout = R.id.emptyLayout;
    public static final int emptyText = R.id.emptyText;
    public static final int emptyView = R.id.emptyView;
    public static final int extraLabelText = R.id.extraLabelText;
    public static final int extraValueText = R.id.extraValueText;
    public static final int footerLayoutId = R.id.footerLayoutId;
    public static final int gridLayout = R.id.gridLayout;
    public static final int groupContainer = R.id.groupContainer;
    public static final int mainContainer = R.id.mainContainer;
    public static final int memberContainer = R.id.memberContainer;
    public static final int menuAnchor = R.id.menuAnchor;
    public static final int otherLabelText = R.id.otherLabelText;
    public static final int otherValueText = R.id.otherValueText;
    public static final int ownerText = R.id.ownerText;
    public static final int placeholderLayout = R.id.placeholderLayout;
    public static final int recyclerView = R.id.recyclerView;
    public static final int scrollView = R.id.scrollView;
    public static final int scrollViewId = R.id.scrollViewId;
    public static final int sectionLabelText = R.id.sectionLabelText;
    public static final int sectionValueText = R.id.sectionValueText;
    public static final int statusIcon = R.id.statusIcon;
    public static final int statusIconId = R.id.statusIconId;
    public static final int statusText = R.id.statusText;
    public static final int textLabelId = R.id.textLabelId;
    public static final int titleInput = R.id.titleInput;
    public static final int titleLayoutId = R.id.titleLayoutId;
    public static final int titleText = R.id.titleText;
    public static final int hintText = R.id.hintText;
    public static final int rightIcon = R.id.rightIcon;
    public static final int leftIcon = R.id.leftIcon;
    public static final int subtitleText = R.id.subtitleText;
    public static final int checkBox = R.id.checkBox;
    public static final int emptyMessage = R.id.emptyMessage;
    public static final int searchField = R.id.searchField;
    public static final int clearIcon = R.id.clearIcon;
    public static final int loadingIcon = R.id.loadingIcon;
    public static final int fab = R.id.fab;
    public static final int actionText = R.id.actionText;
    public static final int overlayLayout = R.id.overlayLayout;
    public static final int toggleIcon = R.id.toggleIcon;
}
