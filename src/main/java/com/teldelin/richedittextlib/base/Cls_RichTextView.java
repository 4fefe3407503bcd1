package com.teldelin.richedittextlib.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows a rich text message: the spans of the Spanned it is given.
 */
public class Cls_RichTextView extends AppCompatTextView {
    public Cls_RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
