/*
 * Exposes the string ids for the folder and size labels on list items.
 */
package com.synetra.filechooserlib;

import com.synetra.R;

public final class StringIds {
    public static final int sizeLabel = R.string.size_label;
    public static final int folderLabel = R.string.folder_label;
}
