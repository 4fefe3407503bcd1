/*
 * Lists eight tail styles, None among them; toString returns each declared name unchanged,
 * underscores kept, so it matches name().
 */
package app.bubble.model;

public enum BubbleTail {
    None,
    Quote,
    Quote_2,
    Oblong,
    Oblong_2,
    Ellipse_Tail,
    Straight,
    Isosceles;

    @Override
    public String toString() {
        switch (this) {
            case None:
                return "None";
            case Quote:
                return "Quote";
            case Quote_2:
                return "Quote_2";
            case Oblong:
                return "Oblong";

            case Oblong_2:
                return "Oblong_2";

            case Ellipse_Tail:
                return "Ellipse_Tail";

            case Straight:
                return "Straight";

            case Isosceles:
                return "Isosceles";
            // Reached only by a constant without a case, and all eight have one.
            default:
                return super.toString();
        }
    }
}
