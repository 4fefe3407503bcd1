/*
 * Holds a bubble's bounding-box edges and tail size, plus two flip flags that start false and
 * change only through setFlipped. Fields are package-private, so code in this package can write
 * them directly and bypass the getters.
 */
package app.bubble.model;

public class BubbleGeometry {

    public BubbleGeometry(float left, float top, float right, float bottom, double tailWidth, double tailHeight) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;


        this.tailWidth = tailWidth;
        this.tailHeight = tailHeight;
        this.flippedX = false;
        this.flippedY = false;

    }

    public double getTailWidth() {
        return tailWidth;
    }

    public double getTailHeight() {
        return tailHeight;
    }

    float left;
    float top;
    float right;
    float bottom;
    double tailWidth;
    double tailHeight;
    /**
     * Is 10 for every instance; no constructor argument or setter changes it.
     */
    double defaultRadius = 10;


    public double getDefaultRadius() {
        return defaultRadius;
    }
    boolean flippedX;
    boolean flippedY;

    public float getBottom() {
        return bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public boolean isFlippedY() {
        return flippedY;
    }

    public boolean isFlippedX() {
        return flippedX;
    }

    /**
     * Overwrites both flags at once; pass the current value to leave one axis unchanged.
     */
    public void setFlipped(boolean flippedX, boolean flippedY)
    {
        this.flippedX = flippedX;
        this.flippedY = flippedY;
    }



}
