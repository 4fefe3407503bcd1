/*
 * Lists seven status values, each paired with an integer code numbered 1 through 7 in declaration
 * order; getCode returns that code.
 */
package app.model4;

public enum Status {

    pending(1),
    sending(2),
    sent(3),
    failed(4),
    downloaded(5),
    viewing(6),
    deleted(7);

    private int code;

    private Status(int code) {
        this.code = code;

    }

    public int getCode() {
        return code;
    }
}
