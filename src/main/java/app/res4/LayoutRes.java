/*
 * Fixed int constants grouped under layout names, to be referenced by name.
 */
package app.res4;

public final class LayoutRes {
    public static final int itemLayout = 2131558429;

    public static final int headerLayout = 2131558430;

    public static final int footerLayout = 2131558431;
}
