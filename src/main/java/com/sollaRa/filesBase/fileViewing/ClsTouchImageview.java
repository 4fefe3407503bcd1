/*
 * An image view with pinch zoom and one-finger panning, both done through a single Matrix used as
 * the image matrix. While the zoom is 1, onMeasure fits and centres the drawable and records the
 * fitted size in origWidth and origHeight. The touch listener passes every event to a
 * ScaleGestureDetector, whose ZoomListener scales within minZoom..maxZoom, while drags translate
 * the matrix. After each change, fixTranslation clamps the offset, taking origWidth and origHeight
 * times currentZoom as the content size. A pinch sets touchMode to ZOOM, which stops ACTION_MOVE
 * from panning until the next ACTION_DOWN.
 */
package com.sollaRa.filesBase.fileViewing;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class ClsTouchImageview extends AppCompatImageView{


    private final String tag = "touchimageview";

    Matrix matrix;
    int viewWidth;
    int viewHeight;
    /**
     * Scratch buffer of nine values, used to read the matrix in fixTranslation.
     */
    float[] matrixValues;
    /**
     * Image size after fit-to-screen at zoom 1, in view pixels; it stays zero until onMeasure has
     * fitted a drawable.
     */
    protected float origWidth;
    protected float origHeight;
    int prevHeight;
    int prevWidth;
    int touchMode = NONE;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    ScaleGestureDetector scaleDetector;
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();
    float minZoom = 1f;
    float maxZoom = 3f;
    /**
     * Product of all applied scale factors, kept between minZoom and maxZoom by onScale.
     */
    float currentZoom = 1f;
    Context context;


    public ClsTouchImageview(Context context, AttributeSet attrs) {
        super(context,attrs);
        initView(context);
    }


    private void initView(Context context) {

        super.setClickable(true);
        this.context = context;

        scaleDetector = new ScaleGestureDetector(context, new ZoomListener());
        matrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ImageView.ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event first, so a pinch can switch touchMode to ZOOM
                // before the switch below runs.
                scaleDetector.onTouchEvent(event);
                PointF currTouch = new PointF(event.getX(), event.getY());

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(currTouch);
                        startTouch.set(lastTouch);
                        touchMode = DRAG;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == DRAG) {
                            float deltaX = currTouch.x - lastTouch.x;
                            float deltaY = currTouch.y - lastTouch.y;
                            // Panning along an axis is suppressed while the zoomed image fits
                            // within the view on that axis.
                            float fixTransX = dragDelta(deltaX, viewWidth, origWidth * currentZoom);
                            float fixTransY = dragDelta(deltaY, viewHeight, origHeight * currentZoom);
                            matrix.postTranslate(fixTransX, fixTransY);
                            fixTranslation();
                            lastTouch.set(currTouch.x, currTouch.y);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        touchMode = NONE;
                        int xDiff = (int) Math.abs(currTouch.x - startTouch.x);
                        int yDiff = (int) Math.abs(currTouch.y - startTouch.y);
                        // A touch that ends within 3 pixels of its start on both axes counts as a
                        // click.
                        if (xDiff < 3 && yDiff < 3) {
                            performClick();
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = NONE;
                        break;
                }

                // Reapplies the matrix and redraws after every event so that translations and
                // scales show.
                setImageMatrix(matrix);
                invalidate();


                return true; // indicate event was handled
            }

        });
    }


    /**
     * Reads the current offset and shifts it back by whatever boundTranslation reports as out of
     * range, using the same content sizes as panning.
     */
    void fixTranslation() {
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float fixTransX = boundTranslation(transX, viewWidth, origWidth * currentZoom);
        float fixTransY = boundTranslation(transY, viewHeight, origHeight * currentZoom);

        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    float dragDelta(float currDelta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) { // image fits in view
            currDelta = 0;
        }

        return currDelta;
    }

    /**
     * Returns the correction that brings trans into the allowed range, or 0 if it is already
     * inside. Smaller content may sit anywhere from 0 to viewSize - contentSize; larger content
     * must cover the view. For a view of 1000, content of 1500 and trans of 100, the range is
     * -500..0 and the correction is -100.
     */
    float boundTranslation(float trans, float viewSize, float contentSize) {

        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        float retval = 0;
        if (trans < minTrans)
            retval = -trans + minTrans;
        else if (trans > maxTrans)
            retval = -trans + maxTrans;
        return retval;
    }

    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = ZOOM;
            return true;
        }

        public boolean onScale(ScaleGestureDetector detector) {
            float mScaleFactor = detector.getScaleFactor();
            float origScale = currentZoom;
            // When the product leaves the range, the factor is recomputed so the matrix lands
            // exactly on the limit: 2.8 times 1.2 gives 3.36, which is clamped to 3 with a factor
            // of 3/2.8 ≈ 1.071.
            currentZoom *= mScaleFactor;
            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                mScaleFactor = maxZoom / origScale;
            } else if (currentZoom < minZoom) {
                currentZoom = minZoom;
                mScaleFactor = minZoom / origScale;
            }

            // While the image fits on either axis, it scales about the view centre; otherwise it
            // scales about the pinch focus point.
            if (origWidth * currentZoom <= viewWidth
                    || origHeight * currentZoom <= viewHeight)
                matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2,
                        viewHeight / 2);
            else
                matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(),
                        detector.getFocusY());

            fixTranslation();

            return true;
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure spec sizes become the view size, whatever mode they carry.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        //
        // Rescales image on rotation
        //
        if (prevHeight == viewWidth && prevHeight == viewHeight
                || viewWidth == 0 || viewHeight == 0)
            return;
        prevHeight = viewHeight;
        prevWidth = viewWidth;

        // Fit to screen.
        if (currentZoom == 1) {
            Drawable drawable = getDrawable();

            if (drawable == null || drawable.getIntrinsicWidth() == 0
                    || drawable.getIntrinsicHeight() == 0) return;

            int bmWidth = drawable.getIntrinsicWidth();
            int bmHeight = drawable.getIntrinsicHeight();
            Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);

            float scaleX = (float) viewWidth / (float) bmWidth;
            float scaleY = (float) viewHeight / (float) bmHeight;
            // The smaller ratio makes the whole image fit. A 400x800 bitmap in a 1080x1920 view
            // gives min(2.7, 2.4) = 2.4, an image of 960x1920 and a 60 px margin on each side.
            float scale = Math.min(scaleX, scaleY);
            matrix.setScale(scale, scale);

            // Center the image
            float redundantYSpace = viewHeight - (scale * (float) bmHeight);
            float redundantXSpace = viewWidth - (scale * (float) bmWidth);
            redundantYSpace /= (float) 2;
            redundantXSpace /= (float) 2;
            matrix.postTranslate(redundantXSpace, redundantYSpace);

            // Equal to scale times the bitmap size; zoom and bounds use this as the base content
            // size.
            origWidth = viewWidth - 2 * redundantXSpace;
            origHeight = viewHeight - 2 * redundantYSpace;
            setImageMatrix(matrix);


        }

        fixTranslation();


    }

    /**
     * Changes only the limit; currentZoom is not re-clamped until the next pinch.
     */
    public void setMaxZoom(float max) {
        maxZoom = max;
    }


}
