package app.chat.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import app.bubble.model.BubbleCorner;
import app.bubble.model.BubbleOutline;
import app.bubble.model.BubbleShape;
import app.bubble.model.BubbleTail;
import app.bubble.model.CornerStyle;
import app.bubble.model.TailArrangement;

/**
 * Paints the message bubbles of the list: the center part takes the incoming or outgoing colour in
 * the configured shape, and the part on the sender's side takes the tail, unless the tail is None.
 * Nothing is painted until setEnabled(true) and build() have run.
 */
public class BubbleRenderer {

    private int bubbleWidth;
    private int padding;
    private int incomingColor;
    private int outgoingColor;
    private BubbleShape shape;
    private BubbleTail tail;
    private float cornerRadius;
    private CornerStyle cornerStyle;
    private boolean enabled;
    private boolean built;

    public void setBubbleStyle(int bubbleWidth, float padding, float margin, boolean flipped, int incomingColor,
                               int outgoingColor, int incomingTextColor, int outgoingTextColor, int color,
                               BubbleShape shape, BubbleShape previousShape, float offsetX, float offsetY,
                               TailArrangement arrangement) {
        this.bubbleWidth = bubbleWidth;
        this.padding = Math.round(padding);
        this.incomingColor = incomingColor;
        this.outgoingColor = outgoingColor;
        this.shape = shape;
    }

    public void setTailStyle(BubbleTail tail, float tailOffsetX, float tailOffsetY, int cornerCount, BubbleCorner corner,
                             float cornerRadius, BubbleOutline outline, CornerStyle cornerStyle) {
        this.tail = tail;
        this.cornerRadius = cornerRadius;
        this.cornerStyle = cornerStyle;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void build() {
        built = true;
    }

    public int getBubbleWidth() {
        return bubbleWidth;
    }

    public void applyBackgrounds(View right, View center, View left, boolean outgoing, Context context) {
        if (!enabled || !built) {
            return;
        }
        int color = outgoing ? outgoingColor : incomingColor;
        GradientDrawable body = new GradientDrawable();
        body.setColor(color);
        if (shape == BubbleShape.Ellipse) {
            body.setShape(GradientDrawable.OVAL);
        } else {
            body.setCornerRadius(cornerStyle == CornerStyle.Sharp ? 0 : cornerRadius * context.getResources().getDisplayMetrics().density);
        }
        center.setBackground(body);
        center.setPadding(padding, padding, padding, padding);
        View tailSide = outgoing ? right : left;
        View otherSide = outgoing ? left : right;
        otherSide.setBackgroundColor(Color.TRANSPARENT);
        if (tail == null || tail == BubbleTail.None) {
            tailSide.setBackgroundColor(Color.TRANSPARENT);
        } else {
            GradientDrawable tailShape = new GradientDrawable();
            tailShape.setColor(color);
            tailSide.setBackground(tailShape);
        }
    }
}
