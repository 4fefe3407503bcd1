package com.synetra.filechooserlib;

import com.synetra.R;

/**
 * Holds dimension and colour resource ids as plain int constants.
 */
public final class ExtraResIds {
    public static final int firstResId = R.dimen.small_margin;
    public static final int secondResId = R.dimen.small_text_size_two;
    public static final int toolbarIconColor = R.color.filechooser_toolbar_icon;
    public static final int statusBarColor = R.color.filechooser_status_bar;
}
