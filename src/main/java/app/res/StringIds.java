package app.res;

/**
 * Four fixed int constants that other code reads by name.
 */
public final class StringIds {

    public static final int emptyText = 2131820622;
    public static final int errorText = 2131820623;
    public static final int loadingText = 2131820982;
    public static final int retryText = 2131820983;
}
