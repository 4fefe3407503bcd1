/*
 * Holds integer resource identifiers in one place: three fixed numeric values and two menu
 * references taken from R.
 */
package com.synetra.community;

public final class MiscIds {
    public final static int animatedVectorBookmark = 2131558408;
    public final static int animatedVectorConnect = 2131558411;
    public final static int mediaCardActivityPreview = 2131558428;
    public static final int reportFilterMenu = R.menu.time_report_filter;
    public static final int timeMenu = R.menu.time_menu;
}
