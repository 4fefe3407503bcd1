package app.types;

/**
 * Sync state of a task record; codes run 1 to 7, one above each ordinal().
 */
public enum MessageStatus {
    pending(1),
    sending(2),
    sent(3),
    failed(4),
    downloaded(5),
    viewing(6),
    deleted(7);

    private int code;

    MessageStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
