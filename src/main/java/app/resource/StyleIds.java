/*
 * Holds one style resource id as a compile-time int literal.
 */
package app.resource;

public final class StyleIds {
    public static final int resourceId = 2132017152;
}
