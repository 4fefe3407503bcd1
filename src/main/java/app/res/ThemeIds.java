package app.res;

/**
 * Holds one fixed int constant, primaryTheme, read by name.
 */
public final class ThemeIds {

    public static final int primaryTheme = 2131100182;
}
