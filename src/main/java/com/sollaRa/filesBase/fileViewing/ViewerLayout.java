/*
 * Holds sharedPath, the file path ClsGIFView reads when it is built.
 */
package com.sollaRa.filesBase.fileViewing;

import android.widget.LinearLayout;

public class ViewerLayout extends LinearLayout {

    protected ViewerLayout() {
        super(null);
    }

    public static String sharedPath;
}
