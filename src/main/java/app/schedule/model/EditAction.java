/*
 * Pairs the add and edit actions with integer codes 1 and 2.
 */
package app.schedule.model;

public enum EditAction {
    add(1),
    edit(2);

    private int code;

    EditAction(int val) {
        this.code = val;
    }

    public int getCode() {
        return code;
    }
}
