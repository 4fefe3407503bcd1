package app.resources3;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class Dimens {
    public static final int horizontalMargin = R.dimen.chat_horizontal_margin;
    public static final int verticalMargin = R.dimen.chat_vertical_margin;
    public static final int itemSpacing = R.dimen.selection_item_spacing;
    public static final int itemSpacingLarge = R.dimen.selection_item_spacing_large;
    public static final int itemSpacingXLarge = R.dimen.selection_item_spacing_xlarge;
}
