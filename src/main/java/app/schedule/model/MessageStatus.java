/*
 * Assigns message statuses integer codes 1 through 7 in declaration order, read via getCode.
 */
package app.schedule.model;

public enum MessageStatus {
    pending(1),
    sending(2),
    sent(3),
    failed(4),
    downloaded(5),
    viewing(6),
    deleted(7);

    private int code;

    MessageStatus(int val) {
        code = val;
    }

    public int getCode() {
        return code;
    }
}
