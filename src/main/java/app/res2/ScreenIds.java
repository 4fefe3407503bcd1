package app.res2;

/**
 * Four fixed int constants that other code reads by name.
 */
public final class ScreenIds {

    public static final int detailScreen = 2131099974;
    public static final int homeScreen = 2131100233;
    public static final int listScreen = 2131100239;
    public static final int settingsScreen = 2131100242;
}
