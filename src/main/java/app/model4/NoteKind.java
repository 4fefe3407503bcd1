/*
 * Defines one note kind, notes, whose integer code is 1.
 */
package app.model4;

public enum NoteKind {

    notes(1);

    private int code;

    private NoteKind(int code) {
        this.code = code;

    }

    public int getCode() {
        return code;
    }
}
