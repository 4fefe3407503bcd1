package app.status;

/**
 * List kinds; files has value 3, stored as DocumentItem.category by the sync task.
 */
public enum ListKind {
    files(3);
    private int value;

    ListKind(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
