package com.quaravel.roseslibrary.library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * jivemsglib's spinner of moving arcs, under the name the sign-in layouts use.
 */
public class ProgressBarDot extends com.quaravel.jivemsglib.lib.ProgressBarDot {
    public ProgressBarDot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
