package app.design.widgets.resources;


/**
 * Resource ids.
 */
public final class BottomSheetIds {
    public static final int designBottomSheet = com.google.android.material.R.id.design_bottom_sheet;
}
