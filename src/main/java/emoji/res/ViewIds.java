package emoji.res;

import com.synetra.R;

/**
 * View ids of the emoji panel, its pager pages and grid cells.
 */
public final class ViewIds {
    public static final int emojiBackspace = R.id.emojiBackspace;
    public static final int emojiSend = R.id.emojiSend;
    public static final int emojiPager = R.id.emojiPager;
    public static final int emojiGrid = R.id.emojiGrid;
    public static final int emojiImage = R.id.emojiImage;
}
