/*
 * Two corner styles, Sharp and Round; toString returns the declared name, the same as name().
 */
package app.bubble.model;

public enum CornerStyle {
    Sharp,
    Round;

    @Override
    public String toString() {
        switch (this) {
            case Sharp:
                return "Sharp";
            case Round:
                return "Round";
            default:
                return super.toString();
        }
    }
}
