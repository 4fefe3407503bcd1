/*
 * Holds three fixed integer string resource identifiers as compile-time constants.
 */
package app.resourceids;

public final class StringResourceIds {
    public final static int firstId = 2131099666;
    public final static int secondId = 2131099969;
    public final static int thirdId = 2131099972;
}
