/*
 * Operation codes stored in DocumentItem.operation: add is 1, edit is 2.
 */
package app.status;

public enum EditMode {
    add(1), edit(2);

    private int code;

    EditMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

}
