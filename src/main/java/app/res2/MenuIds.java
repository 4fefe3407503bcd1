package app.res2;

/**
 * Three fixed int constants that other code reads by name.
 */
public final class MenuIds {

    public static final int contextMenu = 2131558403;
    public static final int drawerMenu = 2131558429;
    public static final int mainMenu = 2131558431;
}
