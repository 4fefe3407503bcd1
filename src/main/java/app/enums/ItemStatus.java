/*
 * Seven item states numbered 1 to 7 in declaration order, each exposing its number through
 * getValue.
 */
package app.enums;

public enum ItemStatus {
    pending(1),
    sending(2),
    sent(3),
    failed(4),
    downloaded(5),
    viewing(6),
    deleted(7);

    private int value;

    ItemStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
