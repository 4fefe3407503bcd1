/*
 * One entry type, times, whose getValue returns the fixed int 6.
 */
package app.enums;

public enum TimeEntryType {
    times(6);

    private int value;

    TimeEntryType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
