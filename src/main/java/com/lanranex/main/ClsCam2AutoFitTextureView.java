/*
 * TextureView that, once given an aspect ratio, sizes itself to the largest box of that ratio
 * fitting inside the space its parent offers; with no ratio set, it takes the full space.
 */
package com.lanranex.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class ClsCam2AutoFitTextureView extends TextureView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public ClsCam2AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if ((ratioWidth == 0) || (ratioHeight == 0)) {
            setMeasuredDimension(width, height);
        } else {
            // Example: ratio 4:3 in 1080x1920 gives 1080 < 2560, so the view is 1080x810. Integer
            // division rounds down.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }
    }

    public void setAspectRatio(int width, int height) {
        try {
            // A negative size is printed and ignored, which keeps the old ratio; zero in either
            // value turns the fit off.
            if (width < 0 || height < 0) {
                throw new IllegalArgumentException("Size cannot be negative.");
            }
            this.ratioWidth = width;
            this.ratioHeight = height;
            requestLayout();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }
}
