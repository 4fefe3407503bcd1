package app.cases.model;

/**
 * Sync state of a case member row; codes run 1 to 7, one above each ordinal().
 */
public enum ItemState {
    pending(1),
    sending(2),
    sent(3),
    failed(4),
    downloaded(5),
    viewing(6),
    deleted(7);

    private int code;

    ItemState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
