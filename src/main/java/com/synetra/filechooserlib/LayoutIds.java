/*
 * Exposes layout resource ids as int constants; fileChooserLayout is the one FileChooserView
 * inflates in createView.
 */
package com.synetra.filechooserlib;

import com.synetra.R;

public final class LayoutIds {
    public static final int firstLayout = R.layout.first_layout;
    public static final int fileChooserLayout = R.layout.file_chooser_layout;
    public static final int thirdLayout = R.layout.third_layout;
    public static final int fourthLayout = R.layout.fourth_layout;
}
