package app.chat.bubble;

import android.content.Context;
import android.view.View;

import app.bubble.model.BubbleCorner;
import app.bubble.model.BubbleOutline;
import app.bubble.model.BubbleShape;
import app.bubble.model.BubbleTail;
import app.bubble.model.CornerStyle;
import app.bubble.model.TailArrangement;

/**
 * The bubble renderer under the names the meeting chat's message adapter calls: the style with its
 * enabled flag, the tail extras, the width the bubbles are laid out at, and the painting of one row.
 */
public class BubbleLayoutHelper extends BubbleRenderer {

    private boolean fixedWidth;
    private BubbleTail tail;
    private float tailHeight;
    private int width;

    public BubbleLayoutHelper(Context context) {
    }

    public void setBubbleStyle(boolean enabled, int bubbleWidth, float padding, float margin, boolean fixedWidth,
                               int outgoingColor, int incomingColor, int outgoingTextColor, int incomingTextColor,
                               int color, BubbleShape shape, BubbleShape previousShape, float offsetX, float offsetY,
                               TailArrangement arrangement) {
        setEnabled(enabled);
        this.fixedWidth = fixedWidth;
        setBubbleStyle(bubbleWidth, padding, margin, fixedWidth, incomingColor, outgoingColor, incomingTextColor,
                outgoingTextColor, color, shape, previousShape, offsetX, offsetY, arrangement);
    }

    public void setBubbleExtras(BubbleTail tail, float tailOffsetX, float tailOffsetY, int cornerCount, BubbleCorner corner,
                                float cornerRadius, BubbleOutline outline, CornerStyle cornerStyle) {
        this.tail = tail;
        this.tailHeight = tailOffsetY;
        setTailStyle(tail, tailOffsetX, tailOffsetY, cornerCount, corner, cornerRadius, outline, cornerStyle);
    }

    public void refresh(boolean rebuild) {
        build();
    }

    /** The width of the full bubbles; a narrower row is laid out at its own width. */
    public int getMaxWidth() {
        return getBubbleWidth();
    }

    public void setPosition(int width, boolean narrow, int direction) {
        this.width = width;
    }

    public boolean hasTail(int direction) {
        return tail != null && tail != BubbleTail.None;
    }

    public float getTailHeight() {
        return tailHeight;
    }

    public boolean isFixedWidth() {
        return fixedWidth;
    }

    /** Paints the bubble of one row; direction 1 is outgoing, its tail on the bottom part. */
    public void applyLayout(View bubble, View bottom, View top, int direction, Context context, boolean narrow, boolean animate) {
        applyBackgrounds(bottom, bubble, top, direction == 1, context);
    }
}
