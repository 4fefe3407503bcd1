/*
 * Holds two style resource identifiers, one a fixed number and one taken from R.
 */
package com.synetra.community;

public final class StyleIds {
    public final static int styleId = 2131886335;
    public static final int datePickerStyle = R.style.time_date_picker;
}
