/*
 * Mutable settings holder for a bubble's body, tail, corners, colour and flip state, with one
 * plain getter and setter per field and no logic between them. Nothing is checked or derived:
 * every setter stores its argument as given, and every getter returns the stored value. Numeric
 * fields start at 0, flipped at false, and all enum and object fields at null. Callers therefore
 * own any validation and must set each reference field before anything reads it.
 */
package app.bubble.model;

public class BubbleConfig {
    // Shape Properties
    private float margin;
    private float offsetX;
    private float offsetY;
    private float tailOffsetX;
    private float tailOffsetY;
    private float cornerRadius;
    /**
     * Stored as a plain int; no channel packing or checking happens here.
     */
    private int color;
    /**
     * Defaults to 0; setCornerCount stores any int without bounds.
     */
    private int cornerCount;
    /**
     * Getters on a fresh instance return null for this and each enum or object field below until
     * its setter runs.
     */
    private TailArrangement arrangement;
    /**
     * setShape never touches this field; it changes only through setPreviousShape, so a caller
     * that wants the prior shape must store it here before replacing shape.
     */
    private BubbleShape previousShape;
    private BubbleShape shape;
    private BubbleTail tail;
    private BubbleOutline outline;
    private BubbleCorner corner;
    private CornerStyle cornerStyle;
    private boolean flipped;



    public void setPreviousShape(BubbleShape shape) {
        this.previousShape = shape;
    }

    public void setShape(BubbleShape shape) {
        this.shape = shape;
    }

    public void setTail(BubbleTail tail) {
        this.tail = tail;
    }

    public void setOutline(BubbleOutline outline) {
        this.outline = outline;
    }

    public void setCorner(BubbleCorner corner) {
        this.corner = corner;
    }

    public void setCornerStyle(CornerStyle cornerStyle) {
        this.cornerStyle = cornerStyle;
    }

    public float getMargin() {
        return margin;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getTailOffsetY() {
        return tailOffsetY;
    }

    public float getTailOffsetX() {
        return tailOffsetX;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }



    public int getColor() {
        return color;
    }

    public int getCornerCount() {
        return cornerCount;
    }

    public TailArrangement getArrangement() {
        return arrangement;
    }

    public BubbleShape getPreviousShape() {
        return previousShape;
    }

    public BubbleShape getShape() {
        return shape;
    }

    public BubbleTail getTail() {
        return tail;
    }

    public BubbleOutline getOutline() {
        return outline;
    }

    public BubbleCorner getCorner() {
        return corner;
    }

    public CornerStyle getCornerStyle() {
        return cornerStyle;
    }

    public boolean isFlipped() {
        return flipped;
    }


    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setTailOffsetY(float tailOffsetY) {
        this.tailOffsetY = tailOffsetY;
    }

    public void setTailOffsetX(float tailOffsetX) {
        this.tailOffsetX = tailOffsetX;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }



    public void setColor(int color) {
        this.color = color;
    }

    public void setCornerCount(int cornerCount) {
        this.cornerCount = cornerCount;
    }

    public void setArrangement(TailArrangement arrangement) {
        this.arrangement = arrangement;
    }


}
