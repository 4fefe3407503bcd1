/*
 * Names the four corners of a bubble; toString returns each constant's declared name, the same
 * text as name().
 */
package app.bubble.model;

public enum BubbleCorner {
    RightTop,
    RightBottom,
    LeftTop,
    LeftBottom;

    @Override
    public String toString() {
        switch (this) {
            case RightTop:
                return "RightTop";
            case RightBottom:
                return "RightBottom";

            case LeftTop:
                return "LeftTop";
            case LeftBottom:
                return "LeftBottom";

            // Reached only by a constant with no case, and all four have one.
            default:
                return super.toString();
        }
    }
}
