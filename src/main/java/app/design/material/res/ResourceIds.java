package app.design.material.res;


/**
 * Resource ids.
 */
public final class ResourceIds {
    public static final int bottomSheet = com.google.android.material.R.id.design_bottom_sheet;
}
