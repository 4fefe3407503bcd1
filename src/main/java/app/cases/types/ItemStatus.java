package app.cases.types;

/**
 * Sync state of a case record or member row (also as ItemState); codes run 1 to 7, one above each ordinal().
 */
public enum ItemStatus {
    pending(1),
    sending(2),
    sent(3),
    failed(4),
    downloaded(5),
    viewing(6),
    deleted(7);

    private int code;

    ItemStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
