package app;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ViewIds {
    public static final int addButton = R.id.addButton;
    public static final int container = R.id.container;
    public static final int contentContainer = R.id.contentContainer;
    public static final int dateText = R.id.dateText;
    public static final int editContainer = R.id.editContainer;
    public static final int headerText = R.id.headerText;
    public static final int labelText = R.id.labelText;
    public static final int listContainer = R.id.listContainer;
    public static final int placeholderLayout = R.id.placeholderLayout;
    public static final int refIdText = R.id.refIdText;
    public static final int richText = R.id.richText;
    public static final int statusIcon = R.id.statusIcon;
    public static final int subtitleText = R.id.subtitleText;
    public static final int titleText = R.id.titleText;
    public static final int profileImage = R.id.profileImage;
    public static final int cameraButton = R.id.cameraButton;
    public static final int avatarsButton = R.id.avatarsButton;
    public static final int galleryButton = R.id.galleryButton;
}
