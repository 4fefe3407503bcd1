/*
 * Holds one fixed integer style resource identifier as a constant.
 */
package app.resourceids;

public final class StyleResourceIds {
    public final static int styleId = 2131886335;
}
