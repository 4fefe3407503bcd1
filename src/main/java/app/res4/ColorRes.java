/*
 * Fixed int constants grouped under colour names, to be referenced by name.
 */
package app.res4;

public final class ColorRes {
    public static final int colorPrimary = 2131099974;

    public static final int colorAccent = 2131100233;

    public static final int colorSurface = 2131100242;
}
