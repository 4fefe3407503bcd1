/*
 * Integer resource ids: one literal, one read from R.
 */
package app.resource;

import com.synetra.R;

public final class StringIds {
    /**
     * A fixed literal, so it stays the same if R is regenerated.
     */
    public static final int resourceId = 2131820619;
    public static final int bubbleWidthPercent = R.string.chat_bubble_width_percent;
}
