package com.quaravel.roseslibrary.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text, such as a count badge, on a filled circle with a ring round it. The circle fits the
 * larger side of the text, so the view is square.
 */
public class CircularTextView extends AppCompatTextView {

    private final Paint solid = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularTextView(Context context) {
        this(context, null);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(android.view.Gravity.CENTER);
        solid.setColor(Color.TRANSPARENT);
        stroke.setColor(Color.TRANSPARENT);
        stroke.setStyle(Paint.Style.STROKE);
    }

    public void setStrokeWidth(int width) {
        stroke.setStrokeWidth(width * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setStrokeColor(String color) {
        setIntStrokeColor(Color.parseColor(color));
    }

    public void setIntStrokeColor(int color) {
        stroke.setColor(color);
        invalidate();
    }

    public void setIntSolidColor(int color) {
        solid.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(side, side);
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = getWidth() / 2f;
        canvas.drawCircle(radius, radius, radius - stroke.getStrokeWidth() / 2, solid);
        canvas.drawCircle(radius, radius, radius - stroke.getStrokeWidth() / 2, stroke);
        super.draw(canvas);
    }
}
