package app.cases.types;

/**
 * What a saved case record asks of the server; add is 1 and edit is 2, read through getCode.
 */
public enum ActionType {
    add(1),
    edit(2);

    private int code;

    ActionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
