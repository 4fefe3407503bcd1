/*
 * Two tail arrangements; toString swaps underscores for spaces, unlike this package's other enums.
 */
package app.bubble.model;

public enum TailArrangement {
    Left_Right,
    Diagonally_Opposite;

    @Override
    public String toString() {
        switch (this) {
            case Left_Right:
                // The text differs from name(), so valueOf(toString()) throws
                // IllegalArgumentException.
                return "Left Right";
            case Diagonally_Opposite:
                return "Diagonally Opposite";
            default:
                return super.toString();
        }
    }
}
