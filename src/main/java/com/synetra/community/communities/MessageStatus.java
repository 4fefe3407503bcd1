/*
 * Message lifecycle states numbered 1 to 7; the grid controller compares an item's count with
 * pending's code.
 */
package com.synetra.community.communities;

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
