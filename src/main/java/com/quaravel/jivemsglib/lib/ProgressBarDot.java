/*
 * Draws a loading indicator of six short arcs spaced around a circle in the middle of the view and
 * turns them clockwise by 10 degrees every 30 ms. The constructor reads radius and color from XML
 * attributes. It also posts a Runnable that advances the six angles, invalidates the view and
 * reposts itself, so the motion keeps going with no start call. onDraw only paints the current
 * angles.
 */
package com.quaravel.jivemsglib.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.resource.StyleableIds;

public class ProgressBarDot extends View {
    private final Paint paint = new Paint();
    /**
     * The angles start 30 degrees apart, and since all six step together the spacing holds until
     * one of them wraps.
     */
    private int angle1 = 30;
    private int angle2 = 60;
    private int angle3 = 90;
    private int angle4 = 120;
    private int angle5 = 150;
    private int angle6 = 180;
    private final RectF arcBounds = new RectF();
    private float radius;
    private int color;
    private final int angleStep = 10;
    Runnable spinner = new Runnable() {
        @Override
        public void run() {
            // An angle goes past 360 before it resets: 360 becomes 370, which is drawn the same as
            // 10, and the next tick sets it to 1.
            if (angle1 <= 360)
                angle1 = angle1 + 10;
            else
                angle1 = 1;
            if (angle2 <= 360)
                angle2 = angle2 + 10;
            else
                angle2 = 1;
            if (angle3 <= 360)
                angle3 = angle3 + 10;
            else
                angle3 = 1;
            if (angle4 <= 360)
                angle4 = angle4 + 10;
            else
                angle4 = 1;
            if (angle5 <= 360)
                angle5 = angle5 + 10;
            else
                angle5 = 1;
            if (angle6 <= 360)
                angle6 = angle6 + 10;
            else
                angle6 = 1;
            invalidate();
            postDelayed(this, 30);
        }
    };

    public ProgressBarDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                StyleableIds.progressBarDot,
                0, 0);

        try {
            // getDimension returns pixels, so the fallback of 50 is 50 px, not dp.
            radius = attributes.getDimension(StyleableIds.progressBarDotRadius, 50.0f);
            color = attributes.getColor(StyleableIds.progressBarDotColor, Color.parseColor("#5C6BC0"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            attributes.recycle();
        }

        post(spinner);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(color);
        this.paint.setStrokeWidth(7f);

        // Square bounds of side 2 × radius, centered in the view; width and height are halved in
        // int math first. For example, a 200 × 300 view with radius 50 gives (50, 100, 150, 200).
        arcBounds.set(getWidth() / 2 - radius, getHeight() / 2 - radius, getWidth() / 2 + radius, getHeight() / 2 + radius);
        // Each arc sweeps 10 degrees from its angle without joining the center, so with the
        // stroked paint it shows as a short dash.
        canvas.drawArc(arcBounds, angle1, 10, false, this.paint);

        arcBounds.set(getWidth() / 2 - radius, getHeight() / 2 - radius, getWidth() / 2 + radius, getHeight() / 2 + radius);
        canvas.drawArc(arcBounds, angle2, 10, false, this.paint);

        arcBounds.set(getWidth() / 2 - radius, getHeight() / 2 - radius, getWidth() / 2 + radius, getHeight() / 2 + radius);
        canvas.drawArc(arcBounds, angle3, 10, false, this.paint);

        arcBounds.set(getWidth() / 2 - radius, getHeight() / 2 - radius, getWidth() / 2 + radius, getHeight() / 2 + radius);
        canvas.drawArc(arcBounds, angle4, 10, false, this.paint);

        arcBounds.set(getWidth() / 2 - radius, getHeight() / 2 - radius, getWidth() / 2 + radius, getHeight() / 2 + radius);
        canvas.drawArc(arcBounds, angle5, 10, false, this.paint);

        arcBounds.set(getWidth() / 2 - radius, getHeight() / 2 - radius, getWidth() / 2 + radius, getHeight() / 2 + radius);
        canvas.drawArc(arcBounds, angle6, 10, false, this.paint);
    }
}
