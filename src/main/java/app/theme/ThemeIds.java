/*
 * Exposes one fixed int resource id, assigned in the static initializer.
 */
package app.theme;

public final class ThemeIds
{
    public static final int themeId;

    static
    {
        themeId = 2131886335;
    }
}
