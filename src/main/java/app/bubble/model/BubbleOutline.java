package app.bubble.model;

/**
 * Which side of the bubble's edge its outline is drawn on.
 */
public enum BubbleOutline {
    In,
    Out
}
