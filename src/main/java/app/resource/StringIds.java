package app.resource;

/**
 * Holds one compile-time constant. Java inlines it into the classes that use it, so changing it
 * means recompiling them.
 */
public final class StringIds {
    public static final int resourceId = 2131820619;
}
