/*
 * A single fixed int constant named for the app theme, referenced by name.
 */
package app.res4;

public final class StyleRes {
    public static final int appTheme = 2131886335;
}
