package com.quaravel.dialoguelogiclib.messageModule.fileViewing;

import android.content.Context;
import android.util.AttributeSet;

/**
 * jivemsglib's zoomable image view, under the name the dialogue layouts use.
 */
public class ClsMsgTouchImageview extends com.quaravel.jivemsglib.MessageModule.fileViewing.ClsMsgTouchImageview {
    public ClsMsgTouchImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
