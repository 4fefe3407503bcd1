package app.types;

/**
 * The kind of a task record, read through getValue.
 */
public enum ItemKind {
    tasks(2);

    private int value;

    ItemKind(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
