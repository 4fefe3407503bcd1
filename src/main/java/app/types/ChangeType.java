package app.types;

/**
 * What a saved task asks of the server; add is 1 and edit is 2, read through getValue.
 */
public enum ChangeType {
    add(1),
    edit(2);

    private int value;

    ChangeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
