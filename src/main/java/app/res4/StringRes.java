/*
 * Fixed int constants grouped under label names, to be referenced by name instead of by value.
 */
package app.res4;

public final class StringRes {
    public static final int labelSave = 2131821078;

    public static final int labelCancel = 2131821082;

    public static final int labelDelete = 2131821091;

    public static final int labelEdit = 2131821098;
}
