package app.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class AppIds {
    public static final int gallery_recycler = R.id.gallery_recycler;
    public static final int thumbnail_image = R.id.thumbnail_image;
    public static final int thumbnail_container = R.id.thumbnail_container;
    public static final int accountContainer = R.id.accountContainer;
    public static final int appBar = R.id.appBar;
    public static final int avatarIcon = R.id.avatarIcon;
    public static final int avatarImage = R.id.avatarImage;
    public static final int avatarLayout = R.id.avatarLayout;
    public static final int backButton = R.id.backButton;
    public static final int backIcon = R.id.backIcon;
    public static final int closeIcon = R.id.closeIcon;
    public static final int contentFrame = R.id.contentFrame;
    public static final int drawer = R.id.drawer;
    public static final int drawerContent = R.id.drawerContent;
    public static final int editIcon = R.id.editIcon;
    public static final int footerLayout = R.id.footerLayout;
    public static final int headerLayout = R.id.headerLayout;
    public static final int hiddenBadge = R.id.hiddenBadge;
    public static final int hintLabel = R.id.hintLabel;
    public static final int infoIcon = R.id.infoIcon;
    public static final int languageGrid = R.id.languageGrid;
    public static final int menuIcon = R.id.menuIcon;
    public static final int menuLayout = R.id.menuLayout;
    public static final int moreIcon = R.id.moreIcon;
    public static final int navIcon = R.id.navIcon;
    public static final int optionsLayout = R.id.optionsLayout;
    public static final int primaryBadge = R.id.primaryBadge;
    public static final int progressBar = R.id.progressBar;
    public static final int rightLabel = R.id.rightLabel;
    public static final int searchButton = R.id.searchButton;
    public static final int searchInput = R.id.searchInput;
    public static final int searchLayout = R.id.searchLayout;
    public static final int secondaryBadge = R.id.secondaryBadge;
    public static final int settingsIcon = R.id.settingsIcon;
    public static final int shareIcon = R.id.shareIcon;
    public static final int titleLabel = R.id.titleLabel;
    public static final int toolbar = R.id.toolbar;
}
