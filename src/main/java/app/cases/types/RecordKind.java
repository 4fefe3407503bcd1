package app.cases.types;

/**
 * The kind of a case record, read through getCode.
 */
public enum RecordKind {
    cases(5);

    private int code;

    RecordKind(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
