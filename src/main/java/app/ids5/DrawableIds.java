/*
 * Holds two fixed drawable resource ids that PickerHost passes into its grid and item styling.
 */
package app.ids5;

public final class DrawableIds {
 
    public static final int checkedDrawableId = 2131231382;
    public static final int selectedBackgroundId = 2131231463;
}
