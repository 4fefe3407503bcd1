package app.res2;

/**
 * Holds one fixed int constant, networkError, read by name.
 */
public final class ErrorIds {

    public static final int networkError = 2131886335;
}
