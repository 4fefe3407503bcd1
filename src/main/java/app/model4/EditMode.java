/*
 * Lists three editing modes, each carrying a fixed integer code from 1 to 3.
 */
package app.model4;

public enum EditMode {

    add(1),
    edit(2),
    append(3);

    private int code;

    private EditMode(int code) {
        this.code = code;

    }

    public int getCode() {
        return code;
    }
}
