package res.menu.item;

import com.synetra.R;

/**
 * View ids of a menu listing row (layout a_primary).
 */
public final class ViewIds {
    public static final int rootLayout = R.id.rootLayout;
    public static final int clickLayout = R.id.clickLayout;
    public static final int titleText = R.id.titleText;
    public static final int subtitleText = R.id.subtitleText;
    public static final int badgeText = R.id.badgeText;
    public static final int leftImage = R.id.leftImage;
    public static final int toggleSwitch = R.id.toggleSwitch;
    public static final int iconButton = R.id.iconButton;
    public static final int divider = R.id.divider;
    public static final int customContainer = R.id.customContainer;
    public static final int contentLayout = R.id.contentLayout;
    public static final int colorBar = R.id.colorBar;
    public static final int colorCard = R.id.colorCard;
    public static final int avatarImage = R.id.avatarImage;
    public static final int imageContainer = R.id.imageContainer;
    public static final int actionContainer = R.id.actionContainer;
}
