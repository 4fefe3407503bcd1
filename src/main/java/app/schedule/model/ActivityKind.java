/*
 * Maps its single activity kind to the integer 4, returned by getValue.
 */
package app.schedule.model;

public enum ActivityKind {
    activity(4);

    private int value;

    ActivityKind(int val) {
        this.value = val;
    }

    public int getValue() {
        return value;
    }
}
