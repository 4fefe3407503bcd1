/*
 * Lists six body outlines for a bubble; toString returns each declared name unchanged, underscores
 * included.
 */
package app.bubble.model;

public enum BubbleShape {
    Round_Corner_Rect,
    Ellipse,
    Triangular,
    Heart_Top,
    Heart_Bottom,
    Cloud;

    @Override
    public String toString() {
        switch (this) {
            case Round_Corner_Rect:
                return "Round_Corner_Rect";
            case Ellipse:
                return "Ellipse";
            case Triangular:
                return "Triangular";
            case Heart_Top:
                return "Heart_Top";
            case Heart_Bottom:
                return "Heart_Bottom";
            case Cloud:
                return "Cloud";
            // Reached only if a constant lacks a case, and none does.
            default:
                return super.toString();
        }
    }
}
