/*
 * Fixed int constants grouped under icon names, to be referenced by name.
 */
package app.res4;

public final class DrawableRes {
    public static final int iconBack = 2131231432;

    public static final int iconForward = 2131231433;
}
