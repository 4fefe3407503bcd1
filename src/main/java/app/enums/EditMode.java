/*
 * Two edit modes, each carrying a fixed int returned by getValue.
 */
package app.enums;

public enum EditMode {
    add(1),
    edit(2);

    private int value;

    EditMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
