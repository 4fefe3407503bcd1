package com.synetra.filechooserlib;

/**
 * Holds dimension resource ids as plain int constants.
 */
public final class ExtraResIds {
    public static final int firstResId = R.dimen.small_margin;
    public static final int secondResId = R.dimen.small_text_size_two;
}
