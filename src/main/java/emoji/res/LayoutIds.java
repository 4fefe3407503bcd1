/*
 * Fixed layout resource ids that the picker classes inflate for the grid page, the emoji cell and
 * the panel.
 */
package emoji.res;

public final class LayoutIds {

    public static final int layoutGridPage = 2131493154;
    public static final int layoutEmojiCell = 2131493156;
    public static final int layoutPanel = 2131493157;
}
