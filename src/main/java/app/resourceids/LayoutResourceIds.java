/*
 * Holds two fixed integer layout resource identifiers as compile-time constants.
 */
package app.resourceids;

public final class LayoutResourceIds {
    public final static int firstLayoutId = 2131558402;
    public final static int secondLayoutId = 2131558424;
}
