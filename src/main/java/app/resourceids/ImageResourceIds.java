/*
 * Holds two fixed integer image resource identifiers as compile-time constants.
 */
package app.resourceids;

public final class ImageResourceIds {
    public final static int firstImageId = 2131230809;
    public final static int secondImageId = 2131231359;
}
