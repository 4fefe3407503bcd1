/*
 * An image view that pans with one finger and pinch-zooms with two by building a transform matrix,
 * and reports short taps to a listener. onMeasure fits the image to the view and records the
 * fitted size in origWidth and origHeight. The touch listener and ScaleListener then post
 * translations and scales onto the shared matrix. After each change, fixTrans clamps the
 * translation so the scaled content cannot drift past the view edges. touchMode switches between
 * the drag and zoom paths, and saveScale holds the cumulative zoom.
 */
package com.quaravel.jivemsglib.MessageModule.fileViewing;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ClsMsgTouchImageview extends AppCompatImageView {

    private final String tag = "touchimageview";

    /**
     * Every pan and zoom is post-concatenated onto this one matrix, which setImageMatrix applies
     * after each touch event.
     */
    Matrix matrix;

    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * DRAG is set on finger down and ZOOM when a pinch begins. Moves pan only in DRAG, so panning
     * stops after a pinch starts until the next finger down.
     */
    int touchMode = NONE;

    // Remember some things for zooming
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();
    /**
     * Zoom relative to the fitted size, kept within minZoom and maxZoom by onScale. onMeasure
     * refits the image only while this equals 1.
     */
    float saveScale = 1f;
    protected float origWidth, origHeight;
    int viewWidth, viewHeight;
    int prevWidth, prevHeight;        // Last measured size

    float minZoom = 1f;
    float maxZoom = 3f;

    ScaleGestureDetector scaleDetector;

    Context context;

    private OnImageTouchListener touchListener;

    // Used for saving the matrix values
    // (there are 9 of them)
    float[] matrixValues;

    public ClsMsgTouchImageview(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        super.setClickable(true);
        this.context = context;

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix = new Matrix();

        matrixValues = new float[9];

        setImageMatrix(matrix);
        // MATRIX scale type is needed for the view to draw with the image matrix instead of its
        // own scaling.
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every event reaches the scale detector first, so a pinch can switch touchMode to
                // ZOOM before the switch below looks at it.
                scaleDetector.onTouchEvent(event);

                PointF curTouch = new PointF(event.getX(), event.getY());

                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(curTouch);
                        startTouch.set(lastTouch);
                        touchMode = DRAG;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if(touchMode == DRAG){
                            // On an axis where the scaled content fits inside the view,
                            // getDeltaClamped turns the delta into 0, so that axis does not move.
                            float deltaX = curTouch.x - lastTouch.x;
                            float deltaY = curTouch.y - lastTouch.y;
                            float fixTransX = getDeltaClamped(deltaX, viewWidth, origWidth * saveScale);
                            float fixTransY = getDeltaClamped(deltaY, viewHeight, origHeight * saveScale);
                            matrix.postTranslate(fixTransX, fixTransY);
                            fixTrans();
                            lastTouch.set(curTouch.x, curTouch.y);
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        touchMode = NONE;
                        // A release within 3px of the down point on both axes counts as a tap.
                        // Down at (100,100) and up at (102,101) clicks, while up at (104,100) does
                        // not.
                        int dx = (int) Math.abs(curTouch.x - startTouch.x);
                        int dy = (int) Math.abs(curTouch.y - startTouch.y);
                        if(dx < 3 && dy < 3){
                            performClick();
                            if(touchListener != null){
                                touchListener.onImageClick();
                            }

                        }
                        break;

                    // Lifting one finger of a pinch ends the gesture, and later moves are ignored
                    // until a new finger down.
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = NONE;
                        break;
                }

                setImageMatrix(matrix);
                invalidate();

                return true;

            }
        });
    }

    /**
     * Changes only the limit. The current saveScale is clamped at the next pinch.
     */
    public void setMaxZoom(float x) {
        maxZoom = x;
    }

    /**
     * Changes the stored scale without touching the matrix. Any value other than 1 makes onMeasure
     * skip the fit step.
     */
    public void setSaveScale(float x){
        saveScale = x;
    }

    public void setImageTouchListener(OnImageTouchListener listener){
        touchListener = listener;
    }

    public interface OnImageTouchListener{
        void onImageClick();
    }



    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float mScaleFactor = detector.getScaleFactor();
            float origScale = saveScale;
            // The factor is recomputed so the zoom lands exactly on the limit. With saveScale at
            // 2.5 and a factor of 1.5, the result 3.75 exceeds 3, so saveScale becomes 3 and the
            // factor becomes 3/2.5 = 1.2.
            saveScale *= mScaleFactor;
            if(saveScale > maxZoom){
                saveScale = maxZoom;
                mScaleFactor = maxZoom / origScale;
            } else if (saveScale < minZoom) {
                saveScale = minZoom;
                mScaleFactor = minZoom / origScale;
            }

            // While the scaled content fits in either dimension, scaling is centered on the view.
            // Otherwise it follows the pinch focus, and fixTrans corrects any drift either way.
            if(origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight){
                matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
            }
            else {
                matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
            }

            fixTrans();
            return true;
        }

    }

    void fixTrans(){
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float fixTransX = getFixDelta(transX, viewWidth, origWidth * saveScale);
        float fixTransY = getFixDelta(transY, viewHeight, origHeight * saveScale);

        if(fixTransX != 0 || fixTransY != 0){
            matrix.postTranslate(fixTransX, fixTransY);
        }
    }

    /**
     * The allowed translation range is [0, view − content] when the content fits and [view −
     * content, 0] when it overflows. The method returns the shift that brings the translation back
     * into range. With a view of 1000, content of 1500 and a translation of −600, the range is
     * [−500, 0] and the result is 100.
     */
    float getFixDelta(float transX, float viewSize, float contentSize){
        float minTrans, maxTrans;

        if(contentSize <= viewSize){
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        }
        else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if(transX < minTrans){
            return -transX + minTrans;
        }
        if(transX > maxTrans){
            return -transX + maxTrans;
        }
        return 0;
    }

    /**
     * Blocks movement on an axis where the content fits. Otherwise the raw finger delta passes
     * through and fixTrans limits it afterwards.
     */
    float getDeltaClamped(float delta, float viewSize, float contentSize){
        if(contentSize <= viewSize){
            return 0;
        }
        return delta;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Rescales image when the view size changes
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (prevHeight == viewWidth && prevHeight == viewHeight || viewWidth == 0 || viewHeight == 0)
            return;
        prevHeight = viewHeight;
        prevWidth = viewWidth;

        // Fit to screen.
        if (saveScale == 1) {
            Drawable drawable = getDrawable();
            if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
                return;
            // The fit scale is the smaller ratio, so the whole image shows. A 540x540 image in a
            // 1080x1920 view gives a scale of 2, a size of 1080x1080, 420px of margin at top and
            // bottom, and origWidth and origHeight of 1080.
            int bmWidth = drawable.getIntrinsicWidth();
            int bmHeight = drawable.getIntrinsicHeight();
            Log.d( "bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);

            float scaleX = (float) viewWidth / (float) bmWidth;
            float scaleY = (float) viewHeight / (float) bmHeight;
            float scale = Math.min(scaleX, scaleY);
            matrix.setScale(scale, scale);

            // Center the image
            float redundantYSpace = (float) viewHeight - (scale * (float)bmHeight);
            float redundantXSpace = (float) viewWidth - (scale * (float)bmWidth);
            redundantYSpace /= (float)2;
            redundantXSpace /= (float)2;

            matrix.postTranslate(redundantXSpace, redundantYSpace);

            origWidth = viewWidth - 2 * redundantXSpace;
            origHeight = viewHeight - 2 * redundantYSpace;
            setImageMatrix(matrix);
        }
        // Runs even when no refit happens, so the current matrix stays clamped to the new view
        // size.
        fixTrans();
    }
}
