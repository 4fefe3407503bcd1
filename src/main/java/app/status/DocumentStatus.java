/*
 * Sync states with fixed codes 1–7, stored in DocumentItem.syncState; the sync task assigns
 * pending (1).
 */
package app.status;

public enum DocumentStatus {
    pending(1),
    sending(2),
    sent(3),
    failed(4),
    downloaded(5),
    viewing(6),
    deleted(7);

    private int code;

    DocumentStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

}
