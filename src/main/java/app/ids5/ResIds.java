/*
 * Holds three fixed resource ids that PickerHost feeds into item padding and item sizing.
 */
package app.ids5;

public final class ResIds {
 
    public static final int placeholderId = 2131099933;
    public static final int accentId = 2131100153;
    public static final int borderId = 2131100192;
}
