/*
 * Provides an overlay view with two working modes: a crop box drawn over the image that can be
 * moved, resized from its four corner handles, locked to an aspect ratio or stretched by two
 * fingers, and a freehand mode that paints line segments into an off-screen bitmap in image
 * pixels. initImageSize sets the crop size in unscaled units and the scale. configureImage sizes
 * and centers the view, and setMode chooses what onDraw and onTouchEvent do. Touch handlers
 * rewrite cropRect, cropWidth and cropHeight, then clampCropRect keeps the box inside the view and
 * rebuilds the handles. A CropListener hears about resizes and finished strokes.
 */
package com.quaravel.roseslibrary.ImageEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

/**
 * Uses the MATRIX scale type set in the constructor and draws its own overlay through imageMatrix
 * in onDraw.
 */
public class OverlayView extends AppCompatImageView {
    /**
     * Current view size in pixels, used as the bounds for clamping and centering; it stays 0 until
     * updateViewSize or configureImage sets it.
     */
    int viewWidth, viewHeight;
    /**
     * Transform applied to the canvas in onDraw; matrixValues is a scratch copy filled by
     * getValues, where indices 0 and 4 hold the scales and 2 and 5 the translations used to map
     * touches into bitmap pixels.
     */
    Matrix imageMatrix;
    float[] matrixValues;
    /**
     * Center of the crop box in view pixels; setScale and updateViewSize rebuild the box around
     * it.
     */
    float centerX;
    float centerY;
    /**
     * Crop box in view pixels; its size normally equals cropWidth and cropHeight times scale, or
     * follows the finger positions during a resize.
     */
    RectF cropRect;
    /**
     * Factor from crop units to view pixels, e.g. cropWidth 600 at scale 0.5 gives a box 300
     * pixels wide.
     */
    float scale;
    /**
     * Gap between the white corner brackets and the box edge, one 24th of the box's shorter side
     * in pixels.
     */
    float gridInset;
    /**
     * How far each bracket arm reaches in from the edge, one sixth of the shorter side; it is
     * recomputed together with gridInset whenever the box size changes.
     */
    float cornerLength;
    /**
     * Smallest box side in view pixels that clampCropRect allows while resizing.
     */
    int minSize;
    /**
     * Corner handles in the order top-left, top-right, bottom-right, bottom-left, so (i + 2) % 4
     * is the diagonally opposite corner and even indices lie on the top-left to bottom-right
     * diagonal.
     */
    TouchHandle[] handles;
    /**
     * Set while a finger holds a corner handle; ACTION_UP clears it.
     */
    boolean handleGrabbed;
    ArrayList<Integer> aspectRatioOptions;
    Context context;
    /**
     * Pointer indices, not pointer ids, of the fingers holding grabbedHandle and secondHandle,
     * passed straight to getX and getY; -1 means none.
     */
    int firstPointer = -1, secondPointer = -1;
    /**
     * grabbedHandle and secondHandle index into handles, mode selects the behavior with -1 meaning
     * none, and resizable, aspectLocked and croppable act as 0/1 flags.
     */
    int grabbedHandle, secondHandle, mode, autoMode, resizable, aspectLocked, croppable, downHandle, downPointerA, downPointerB, moveFlagA, moveFlagB, moveFlagC, moveFlagD;
    /**
     * Mode values are instance fields; only MODE_CROP and MODE_EDIT draw or respond to touch, the
     * others are accepted by setMode with no effect there.
     */
    int MODE_CROP = 0, MODE_OTHER1 = 1, MODE_OTHER2 = 2, MODE_OTHER3 = 3, MODE_OTHER4 = 4, MODE_EDIT = 5;
    /**
     * Width divided by height of the locked box, set by initImageSize and read only while
     * aspectLocked is 1.
     */
    float aspectRatio;
    /**
     * Crop box size in unscaled units; multiplied by scale it gives view pixels, and onCropResized
     * reports these values rounded.
     */
    float cropWidth;
    float cropHeight;
    /**
     * Off-screen ARGB bitmap the size of the image that receives freehand strokes in image pixels.
     */
    Bitmap editBitmap;
    int imageWidth, imageHeight;
    /**
     * True when the current drag started inside the box away from any handle, so moves translate
     * the box.
     */
    boolean touchInside;
    /**
     * Last touch position in view pixels, the reference for the next move delta or stroke segment.
     */
    float touchX, touchY;
    CropListener cropListener;
    /**
     * Stroke color and width read by drawEditLine for every segment it draws.
     */
    int paintColor;
    float paintStrokeWidth;
    int paintMode;
    /**
     * When false, ACTION_DOWN returns false and onTouchEvent returns false, so the view stops
     * consuming touches.
     */
    boolean touchEnabled;
    /**
     * Whether onDraw paints the handle circles; setResizableCropBox ties it to resizable.
     */
    boolean showHandles;
    double lastDistance;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Stored before updateHandles below, which reads the display density through context.
        this.context = context;

        viewWidth = 0;
        viewHeight = 0;
        imageMatrix = new Matrix();
        matrixValues = new float[9];
        // The MATRIX scale type lets the image transform be set directly instead of by fitting
        // rules.
        setScaleType(ImageView.ScaleType.MATRIX);

        centerX = 0;
        centerY = 0;
        cropRect = new RectF(0, 0, 0, 0);
        scale = 1.0f;
        // cropWidth and cropHeight still hold their default 0 here, so both values start at 0
        // until initImageSize or setScale recomputes them.
        gridInset = Math.min(cropWidth, cropHeight) / 24.0f;
        cornerLength = Math.min(cropWidth, cropHeight) / 6.0f;
        minSize = 20;
        handles = new TouchHandle[4];
        // With an empty cropRect all four handles start at the origin, but the array holds real
        // objects that onDraw and the hit tests can read.
        updateHandles(handles, cropRect);
        handleGrabbed = false;
        grabbedHandle = -1;
        secondHandle = -1;
        // -1 means no mode, so onDraw draws nothing until setMode or setCropBoxAuto picks one.
        mode = -1;
        autoMode = -1;
        resizable = 1;
        aspectLocked = 0;
        croppable = 1;
        showHandles = true;

        downHandle = -1;
        downPointerA = -1;
        downPointerB = -1;
        moveFlagA = -1;
        moveFlagB = -1;
        moveFlagC = -1;
        moveFlagD = -1;
        lastDistance = 0;

        aspectRatioOptions = new ArrayList<>();
        aspectRatioOptions.add(2);
        aspectRatioOptions.add(3);
        aspectRatioOptions.add(4);
        aspectRatioOptions.add(5);

        // Strokes default to 2-pixel blue until setPaintStyle changes them.
        paintColor = Color.BLUE;
        paintStrokeWidth = 2.0f;
        paintMode = 0;

        touchEnabled = true;
    }

    /**
     * Enforces the size limits and keeps the box inside the view after a move or resize, then
     * recomputes the center, rebuilds the handles and requests a redraw; handle names the dragged
     * corner for aspect-locked corrections, and -1 applies no corner anchoring.
     */
    public void clampCropRect(int handle) {
        // Size limits apply only while the box is resizable; a fixed box still goes through the
        // position check below.
        if (this.resizable == 1) {
            if (this.aspectLocked == 1) {
                // Shrinks whichever side is too long for the ratio: with aspectRatio 1.5,
                // cropWidth 300 and cropHeight 150 give 300 / 150 = 2, so cropWidth becomes 150 *
                // 1.5 = 225.
                if (cropWidth / cropHeight > this.aspectRatio) {
                    cropWidth = cropHeight * this.aspectRatio;
                } else if (cropWidth / cropHeight < this.aspectRatio) {
                    cropHeight = cropWidth / this.aspectRatio;
                }
                // The limits test the current rectangle in view pixels, while the corrections go
                // to cropWidth and cropHeight in crop units, with the other side recomputed from
                // the ratio so the lock holds.
                if (cropRect.right - cropRect.left < this.minSize) {
                    cropWidth = this.minSize / this.scale;
                    cropHeight = cropWidth / this.aspectRatio;
                } else if (cropRect.right - cropRect.left > viewWidth) {
                    cropWidth = viewWidth / this.scale;
                    cropHeight = cropWidth / this.aspectRatio;
                }
                if (cropRect.bottom - cropRect.top < this.minSize) {
                    cropHeight = this.minSize / this.scale;
                    cropWidth = cropHeight * this.aspectRatio;
                } else if (cropRect.bottom - cropRect.top > viewHeight) {
                    cropHeight = viewHeight / this.scale;
                    cropWidth = cropHeight * this.aspectRatio;
                }
                // Applies the corrected size to the rectangle: handle 0 keeps left and top, 1
                // keeps right and top, 2 keeps right and bottom, 3 keeps left and bottom; -1
                // leaves the rectangle as it is here.
                if (handle == 0) {
                    cropRect.right = cropRect.left + cropWidth * scale;
                    cropRect.bottom = cropRect.top + cropHeight * scale;
                } else if (handle == 1) {
                    cropRect.left = cropRect.right - cropWidth * scale;
                    cropRect.bottom = cropRect.top + cropHeight * scale;
                } else if (handle == 2) {
                    cropRect.left = cropRect.right - cropWidth * scale;
                    cropRect.top = cropRect.bottom - cropHeight * scale;
                } else if (handle == 3) {
                    cropRect.right = cropRect.left + cropWidth * scale;
                    cropRect.top = cropRect.bottom - cropHeight * scale;
                }
            } else {
                // Without a lock each axis is fixed on its own: a box too narrow grows rightward
                // from left to minSize, and one too wide snaps to the full view width.
                if (cropRect.right - cropRect.left < this.minSize) {
                    cropRect.right = cropRect.left + this.minSize;
                    cropWidth = this.minSize / this.scale;
                } else if (cropRect.right - cropRect.left > viewWidth) {
                    cropRect.left = 0;
                    cropRect.right = viewWidth;
                    cropWidth = viewWidth / this.scale;
                }
                if (cropRect.bottom - cropRect.top < this.minSize) {
                    cropRect.bottom = cropRect.top + this.minSize;
                    cropHeight = this.minSize / this.scale;
                } else if (cropRect.bottom - cropRect.top > viewHeight) {
                    cropRect.top = 0;
                    cropRect.bottom = viewHeight;
                    cropHeight = viewHeight / this.scale;
                }
            }
        }

        // Slides an out-of-view box back in without changing its size; e.g. in a 400-wide view a
        // 300-wide box at left 150 ends at 100..400.
        if (cropRect.left < 0) {
            cropRect.left = 0;
            cropRect.right = cropWidth * scale;
        } else if (cropRect.right > viewWidth) {
            cropRect.right = viewWidth;
            cropRect.left = (viewWidth - (cropWidth * scale));
        }

        if (cropRect.top < 0) {
            cropRect.top = 0;
            cropRect.bottom = cropHeight * scale;
        } else if (cropRect.bottom > viewHeight) {
            cropRect.bottom = viewHeight;
            cropRect.top = (viewHeight - (cropHeight * scale));
        }

        // Center and handles follow the final rectangle so later setScale calls and hit tests use
        // it.
        this.centerX = (cropRect.left + cropRect.right) / 2;
        this.centerY = (cropRect.top + cropRect.bottom) / 2;
        updateHandles(handles, cropRect);
        invalidate();
    }

    /**
     * Shrinks the crop size to the largest box that fits the view when the current box is too big
     * or lies partly outside; it changes only cropWidth, cropHeight and the bracket sizes, so the
     * caller must rebuild cropRect.
     */
    void fitCropToView() {
        if (cropWidth * scale > viewWidth || cropHeight * scale > viewHeight || cropRect.left < 0 || cropRect.right > viewWidth || cropRect.top < 0 || cropRect.bottom > viewHeight) {
            if (aspectLocked == 1) {
                // Locked: a view narrower than the ratio fills the width, a wider one fills the
                // height; e.g. a 400x800 view (0.5) with ratio 1.5 at scale 1 gives cropWidth 400
                // and cropHeight about 266.7.
                if ((float) viewWidth / viewHeight < aspectRatio) {
                    cropWidth = viewWidth / scale;
                    cropHeight = cropWidth / aspectRatio;
                } else if ((float) viewWidth / viewHeight > aspectRatio) {
                    cropHeight = viewHeight / scale;
                    cropWidth = cropHeight * aspectRatio;
                } else if ((float) viewWidth / viewHeight == aspectRatio) {
                    cropWidth = viewWidth / scale;
                    cropHeight = viewHeight / scale;
                }
            } else {
                // Unlocked boxes take the full view, converted to crop units.
                cropWidth = viewWidth / scale;
                cropHeight = viewHeight / scale;
            }
            gridInset = Math.min(cropWidth * scale, cropHeight * scale) / 24.0f;
            cornerLength = Math.min(cropWidth * scale, cropHeight * scale) / 6.0f;
        }
    }

    /**
     * Sizes the view for an image of width by height shown at actualScale, capped at maxWidth by
     * maxHeight. The mode argument shadows the field of the same name and only picks the branch;
     * the view's current mode stays unchanged.
     */
    public void configureImage(int width, int height, float actualScale, int maxWidth, int maxHeight, int mode) {
        imageWidth = width;
        imageHeight = height;

        if (mode == MODE_CROP) {
            // Crop mode shows the image untransformed: the matrix is reset to identity and its
            // values copied into matrixValues.
            imageMatrix = new Matrix();
            imageMatrix.getValues(this.matrixValues);

            int displayWidth;
            int displayHeight;

            // E.g. width 1000 at actualScale 0.5 gives 500 when maxWidth is 800, while maxWidth
            // 400 caps it at 400.
            if (width * actualScale < maxWidth)
                displayWidth = Math.round(width * actualScale);
            else
                displayWidth = maxWidth;

            if (height * actualScale < maxHeight)
                displayHeight = Math.round(height * actualScale);
            else
                displayHeight = maxHeight;

            // CENTER_IN_PARENT only takes effect when the parent is a RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayWidth, displayHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(params);

            // updateViewSize runs before centerCropRect so the box is centered in the new size
            // rather than the old one.
            updateViewSize(displayWidth, displayHeight);

            if (mode == MODE_CROP)
                centerCropRect();

            invalidate();
        } else if (mode == MODE_EDIT) {
            // Edit mode fills the whole available area and sets the view size directly, so the
            // crop box is neither moved nor clamped.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(maxWidth, maxHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(params);

            viewWidth = maxWidth;
            viewHeight = maxHeight;
        }

    }

    /**
     * Replaces the drawing surface with a blank transparent bitmap of the image size, discarding
     * earlier strokes; imageWidth and imageHeight must be above 0, since Bitmap.createBitmap
     * rejects zero sizes.
     */
    public void createEditBitmap() {
        editBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        invalidate();
    }

    /**
     * Draws one segment, in bitmap pixels, onto editBitmap; the touch handlers pass the same start
     * and end point on ACTION_DOWN and consecutive points on each move.
     */
    void drawEditLine(float x1, float y1, float x2, float y2) {
        // The current strokes are copied out first and then drawn onto a freshly created bitmap
        // from createBitmap(width, height, config), which is mutable so a Canvas can draw into it.
        Bitmap b2 = Bitmap.createBitmap(editBitmap, 0, 0, editBitmap.getWidth(), editBitmap.getHeight());
        editBitmap = Bitmap.createBitmap(editBitmap.getWidth(), editBitmap.getHeight(), editBitmap.getConfig());
        Canvas editCanvas = new Canvas(editBitmap);
        editCanvas.drawBitmap(b2, 0, 0, null);
        // A new Paint reads paintColor and paintStrokeWidth each call, so setPaintStyle takes
        // effect on the next segment.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(paintStrokeWidth);
        paint.setColor(paintColor);
        editCanvas.drawLine(x1, y1, x2, y2, paint);
    }

    /**
     * Sets the crop size in unscaled units and the scale, places the box at the view origin and
     * derives the lock ratio from w / h. E.g. w 600, h 400, s 0.5 give a 300x200 box, aspectRatio
     * 1.5, gridInset about 8.3 and cornerLength about 33.3; with h at 0 the float ratio is not
     * finite.
     */
    void initImageSize(float w, float h, float s) {
        this.cropWidth = w;
        this.cropHeight = h;
        this.scale = s;
        this.gridInset = Math.min(this.cropWidth * this.scale, this.cropHeight * this.scale) / 24.0f;
        this.cornerLength = Math.min(this.cropWidth * this.scale, this.cropHeight * this.scale) / 6.0f;
        this.cropRect.set(0, 0, this.cropWidth * this.scale, this.cropHeight * this.scale);
        this.aspectRatio = this.cropWidth / this.cropHeight;
    }

    /**
     * Centers the box in the view after shrinking it to fit and rebuilds the handles; it does not
     * request a redraw itself.
     */
    public void centerCropRect() {
        // viewWidth / 2 is integer division, so a 401-pixel view centers at 200.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        fitCropToView();
        cropRect.set(centerX - (cropWidth * scale) / 2, centerY - (cropHeight * scale) / 2, centerX + (cropWidth * scale) / 2, centerY + (cropHeight * scale) / 2);
        updateHandles(handles, cropRect);
    }

    /**
     * The listener must be set before a crop resize or the end of an edit stroke, since
     * onTouchEvent calls it without a null check.
     */
    public void setCropListener(CropListener listener) {
        cropListener = listener;
    }

    /**
     * Stores the stroke settings read by drawEditLine; mode here is the paint mode, separate from
     * the view's mode field.
     */
    public void setPaintStyle(int color, float strokeWidth, int mode) {
        paintColor = color;
        paintStrokeWidth = strokeWidth;
        paintMode = mode;
        if (this.mode == MODE_OTHER2 || this.mode == MODE_OTHER3) {
        }
    }

    /**
     * Keeps the box's relative position when the view is resized: the center is saved as a
     * fraction of the old size, e.g. a box spanning 100..300 in a 400-wide view gives 0.5, which
     * maps to 300 in a 600-wide view.
     */
    public void updateViewSize(int w, int h) {
        // Read before viewWidth and viewHeight are overwritten; with an old size of 0 these
        // fractions are not finite, and configureImage follows with centerCropRect, which rebuilds
        // the box from the view center.
        float posX = (cropRect.left + cropRect.right) / (this.viewWidth * 2);
        float posY = (cropRect.top + cropRect.bottom) / (this.viewHeight * 2);
        viewWidth = w;
        viewHeight = h;
        // Only a croppable view repositions and clamps the box; otherwise just the new size is
        // recorded.
        if (croppable == 1) {
            centerX = posX * viewWidth;
            centerY = posY * viewHeight;
            cropRect.set(centerX - (cropWidth * scale) / 2, centerY - (cropHeight * scale) / 2, centerX + (cropWidth * scale) / 2, centerY + (cropHeight * scale) / 2);
            clampCropRect(-1);
        }
    }

    /**
     * Replaces all four entries with new handles at the box corners, sized 4 dp in pixels, e.g. 12
     * at 480 dpi; every caller passes the handles field as the array.
     */
    void updateHandles(TouchHandle[] newHandles, RectF cropRect) {
        float size = ((4 * context.getResources().getDisplayMetrics().densityDpi) / 160f);
        newHandles[0] = new TouchHandle(cropRect.left, cropRect.top, size, this.context);
        newHandles[1] = new TouchHandle(cropRect.right, cropRect.top, size, this.context);
        newHandles[2] = new TouchHandle(cropRect.right, cropRect.bottom, size, this.context);
        newHandles[3] = new TouchHandle(cropRect.left, cropRect.bottom, size, this.context);
    }

    @Override
    public void onDraw(Canvas c) {
        // Everything is drawn through imageMatrix between save and restore, so the box and the
        // stroke bitmap follow the image transform while the canvas state is restored afterwards.
        c.save();
        c.concat(imageMatrix);

        if (mode == MODE_CROP) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Line widths are density-scaled, 2.75 dp for the outline and 1 dp for the brackets,
            // e.g. 5.5 and 2 pixels at 320 dpi.
            float cropLineWidth = (2.75f * context.getResources().getDisplayMetrics().densityDpi) / 160;
            float gridLineWidth = (1.0f * context.getResources().getDisplayMetrics().densityDpi) / 160;
            float handleBorderWidth = 2.0f;

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(cropLineWidth);
            paint.setColor(Color.parseColor("#d20c0c"));
            // setAlpha comes after setColor because setColor replaces the alpha with the color's
            // own.
            paint.setAlpha(220);

            c.drawRect(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom, paint);

            paint.setStrokeWidth(gridLineWidth);
            paint.setColor(Color.WHITE);
            // Eight white lines form an L-shaped bracket at each corner, inset by gridInset with
            // arms reaching cornerLength from the edges; with a 240-pixel shorter side each
            // bracket spans 10 to 40 pixels in.
            c.drawLine(cropRect.left + gridInset, cropRect.top + cornerLength, cropRect.left + gridInset, cropRect.top + gridInset, paint);
            c.drawLine(cropRect.left + gridInset, cropRect.top + gridInset, cropRect.left + cornerLength, cropRect.top + gridInset, paint);
            c.drawLine(cropRect.right - cornerLength, cropRect.top + gridInset, cropRect.right - gridInset, cropRect.top + gridInset, paint);
            c.drawLine(cropRect.right - gridInset, cropRect.top + gridInset, cropRect.right - gridInset, cropRect.top + cornerLength, paint);
            c.drawLine(cropRect.right - gridInset, cropRect.bottom - cornerLength, cropRect.right - gridInset, cropRect.bottom - gridInset, paint);
            c.drawLine(cropRect.right - gridInset, cropRect.bottom - gridInset, cropRect.right - cornerLength, cropRect.bottom - gridInset, paint);
            c.drawLine(cropRect.left + cornerLength, cropRect.bottom - gridInset, cropRect.left + gridInset, cropRect.bottom - gridInset, paint);
            c.drawLine(cropRect.left + gridInset, cropRect.bottom - gridInset, cropRect.left + gridInset, cropRect.bottom - cornerLength, paint);

            // Each handle gets a dark circle at a 1-pixel stroke, then a light gray filled disc of
            // the same radius.
            if (showHandles) {
                for (int index = 0; index < handles.length; index++) {
                    paint.setStrokeWidth(handleBorderWidth / 2);
                    paint.setColor(Color.parseColor("#1c1c1c"));
                    c.drawCircle(handles[index].centerX, handles[index].centerY, handles[index].size, paint);

                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.LTGRAY);
                    c.drawCircle(handles[index].centerX, handles[index].centerY, handles[index].size, paint);
                }
            }
        } else if (mode == MODE_OTHER1) {
        } else if (mode == MODE_OTHER2) {
        } else if (mode == MODE_OTHER3) {
        } else if (mode == MODE_OTHER4) {
        } else if (mode == MODE_EDIT) {
            // editBitmap is in image pixels and reaches the screen through imageMatrix;
            // setMode(MODE_EDIT) creates it.
            c.drawBitmap(editBitmap, 0, 0, null);
        }
        c.restore();
    }

    /**
     * Routes touches by mode: in crop mode a drag inside the box moves it, a drag on a handle
     * resizes it against the opposite corner, and a second finger on another handle stretches
     * both; in edit mode each move paints a segment. Returns touchEnabled, so a disabled view does
     * not consume events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionIndex;
        int eventMotion = event.getActionMasked();
        PointF pointerA, pointerB, pointerD;
        float width, height;
        actionIndex = event.getActionIndex();
        // point is the pointer that changed; for ACTION_MOVE the action index is 0, so box moves
        // follow the first pointer.
        PointF point = new PointF(event.getX(actionIndex), event.getY(actionIndex));
        switch (eventMotion) {
            case MotionEvent.ACTION_DOWN:
                // Returning false from ACTION_DOWN means this view receives no further events of
                // that gesture.
                if (!touchEnabled)
                    return false;
                if (mode == MODE_CROP) {
                    // A handle hit overrides touchInside below, so grabbing a corner resizes
                    // rather than moves; the loop keeps the last matching handle.
                    touchInside = cropRect.contains(point.x, point.y);
                    if (resizable == 1) {
                        for (int index = 0; index < handles.length; index++)
                            if (handles[index].containsPoint(point.x, point.y)) {
                                handleGrabbed = true;
                                grabbedHandle = index;
                                firstPointer = actionIndex;
                            }
                        if (handleGrabbed) {
                            touchInside = false;
                            invalidate();
                        }
                    }
                    touchX = point.x;
                    touchY = point.y;
                } else if (mode == MODE_EDIT) {
                    imageMatrix.getValues(this.matrixValues);
                    // Inverts the matrix scale and translation, ignoring skew, to reach bitmap
                    // pixels: with scale 2 and translation 50, x 250 maps to 100.
                    width = (point.x - matrixValues[2]) / matrixValues[0];
                    height = (point.y - matrixValues[5]) / matrixValues[4];
                    // A zero-length segment marks where the stroke starts.
                    drawEditLine(width, height, width, height);
                    touchX = point.x;
                    touchY = point.y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mode == MODE_CROP) {
                    if (resizable == 1) {
                        // A new finger on a handle becomes secondHandle only when a handle is
                        // already held and the ratio is unlocked; with a lock it is ignored, and
                        // if nothing was held yet it becomes the first grab.
                        int touchedHandle = -1;
                        for (int index = 0; index < handles.length; index++)
                            if (handles[index].containsPoint(point.x, point.y)) {
                                touchedHandle = index;
                            }
                        if (touchedHandle != -1) {
                            if (handleGrabbed && grabbedHandle != -1) {
                                if (aspectLocked == 0) {
                                    secondHandle = touchedHandle;
                                    secondPointer = actionIndex;
                                }
                            } else {
                                handleGrabbed = true;
                                grabbedHandle = touchedHandle;
                                firstPointer = actionIndex;
                            }
                        }
                        if (handleGrabbed) {
                            touchInside = false;
                            showHandles = true;
                            invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_CROP) {
                    // Translates the box by the finger's movement since the last event, keeping
                    // its size, then clamps it back into the view; left 100 dragged 30 pixels
                    // right becomes 130.
                    if (touchInside) {
                        float xDiff = point.x - touchX;
                        float yDiff = point.y - touchY;
                        float newLeft = cropRect.left + xDiff;
                        float newTop = cropRect.top + yDiff;
                        centerX = newLeft + (cropWidth * scale) / 2;
                        centerY = newTop + (cropHeight * scale) / 2;
                        cropRect.set(newLeft, newTop, newLeft + (cropWidth * scale), newTop + (cropHeight * scale));
                        updateHandles(handles, cropRect);
                        clampCropRect(-1);
                        // The reference point is updated after clamping, so a drag held at an edge
                        // builds up no offset.
                        touchX = point.x;
                        touchY = point.y;
                    }
                    if (resizable == 1) {
                        // The pointer-count checks keep the stored indices valid before they are
                        // passed to getX and getY.
                        if (handleGrabbed && grabbedHandle != -1 && firstPointer != -1 && event.getPointerCount() > firstPointer) {
                            if (aspectLocked == 0 && secondHandle != -1 && secondPointer != -1 && event.getPointerCount() > secondPointer) {
                                // Fingers on diagonally opposite corners define the box directly
                                // through their min and max coordinates.
                                if ((secondHandle + 2) % handles.length == grabbedHandle) {
                                    pointerA = new PointF(event.getX(firstPointer), event.getY(firstPointer));
                                    pointerB = new PointF(event.getX(secondPointer), event.getY(secondPointer));
                                    float minX = Math.min(pointerA.x, pointerB.x);
                                    float maxX = Math.max(pointerA.x, pointerB.x);
                                    float minY = Math.min(pointerA.y, pointerB.y);
                                    float maxY = Math.max(pointerA.y, pointerB.y);
                                    cropRect.set(minX, minY, maxX, maxY);
                                    cropWidth = Math.abs(maxX - minX) / scale;
                                    cropHeight = Math.abs(maxY - minY) / scale;
                                    gridInset = Math.min(cropWidth * scale, cropHeight * scale) / 24.0f;
                                    cornerLength = Math.min(cropWidth * scale, cropHeight * scale) / 6.0f;
                                    updateHandles(this.handles, cropRect);
                                } else {
                                    // Otherwise each finger in turn resizes against its own
                                    // opposite corner; the second pass reads the handles rebuilt
                                    // by the first, so the order matters.
                                    int opposite = (grabbedHandle + 2) % handles.length;
                                    float minX = Math.min(event.getX(firstPointer), handles[opposite].centerX);
                                    float maxX = Math.max(event.getX(firstPointer), handles[opposite].centerX);
                                    float minY = Math.min(event.getY(firstPointer), handles[opposite].centerY);
                                    float maxY = Math.max(event.getY(firstPointer), handles[opposite].centerY);
                                    cropRect.set(minX, minY, maxX, maxY);
                                    cropWidth = Math.abs(maxX - minX) / scale;
                                    cropHeight = Math.abs(maxY - minY) / scale;
                                    updateHandles(this.handles, cropRect);

                                    opposite = (secondHandle + 2) % this.handles.length;
                                    minX = Math.min(event.getX(secondPointer), this.handles[opposite].centerX);
                                    maxX = Math.max(event.getX(secondPointer), this.handles[opposite].centerX);
                                    minY = Math.min(event.getY(secondPointer), this.handles[opposite].centerY);
                                    maxY = Math.max(event.getY(secondPointer), this.handles[opposite].centerY);
                                    cropRect.set(minX, minY, maxX, maxY);
                                    cropWidth = Math.abs(maxX - minX) / scale;
                                    cropHeight = Math.abs(maxY - minY) / scale;
                                    gridInset = Math.min(cropWidth * scale, cropHeight * scale) / 24.0f;
                                    cornerLength = Math.min(cropWidth * scale, cropHeight * scale) / 6.0f;
                                    updateHandles(this.handles, cropRect);
                                }
                                clampCropRect(-1);
                            } else if (aspectLocked == 1) {
                                // Project the dragged corner onto the locked ratio along each axis and keep the candidate closer to the opposite corner
                                int opposite = (grabbedHandle + 2) % handles.length;
                                float x = event.getX(firstPointer);
                                float y = event.getY(firstPointer);
                                // Even handles lie on the top-left to bottom-right diagonal, where
                                // x and y grow together, so the offset keeps its sign, while odd
                                // handles flip it; pointerD keeps the finger's x and derives y,
                                // pointerB keeps y and derives x.
                                pointerD = (grabbedHandle % 2 == 0) ? new PointF(x, handles[opposite].centerY + ((x - handles[opposite].centerX) / aspectRatio)) : new PointF(x, handles[opposite].centerY - ((x - handles[opposite].centerX) / aspectRatio));
                                pointerB = (grabbedHandle % 2 == 0) ? new PointF(handles[opposite].centerX + ((y - handles[opposite].centerY) * aspectRatio), y) : new PointF(handles[opposite].centerX - ((y - handles[opposite].centerY) * aspectRatio), y);
                                // E.g. opposite corner (100,100), ratio 2, handle 2 with the
                                // finger at (300,180): pointerD is (300,200) at about 223.6,
                                // pointerB is (260,180) at about 178.9, so pointerB wins and the
                                // box is 160x80.
                                double dis1 = Math.sqrt(Math.pow((pointerD.x - handles[opposite].centerX), 2) + Math.pow((pointerD.y - handles[opposite].centerY), 2));
                                double dis2 = Math.sqrt(Math.pow((pointerB.x - handles[opposite].centerX), 2) + Math.pow((pointerB.y - handles[opposite].centerY), 2));
                                float minX, maxX, minY, maxY;
                                if (dis1 <= dis2) {
                                    minX = Math.min(handles[opposite].centerX, pointerD.x);
                                    maxX = Math.max(handles[opposite].centerX, pointerD.x);
                                    minY = Math.min(handles[opposite].centerY, pointerD.y);
                                    maxY = Math.max(handles[opposite].centerY, pointerD.y);
                                } else {
                                    minX = Math.min(handles[opposite].centerX, pointerB.x);
                                    maxX = Math.max(handles[opposite].centerX, pointerB.x);
                                    minY = Math.min(handles[opposite].centerY, pointerB.y);
                                    maxY = Math.max(handles[opposite].centerY, pointerB.y);
                                }
                                cropRect.set(minX, minY, maxX, maxY);
                                cropWidth = Math.abs(maxX - minX) / scale;
                                cropHeight = Math.abs(maxY - minY) / scale;
                                gridInset = Math.min(cropWidth * scale, cropHeight * scale) / 24.0f;
                                cornerLength = Math.min(cropWidth * scale, cropHeight * scale) / 6.0f;
                                updateHandles(this.handles, cropRect);
                                // Passing grabbedHandle lets clampCropRect anchor the right sides
                                // when it must correct the size for the ratio or limits.
                                clampCropRect(grabbedHandle);
                            } else {
                                // A single finger spans the box between itself and the opposite
                                // corner; min and max let the finger cross that corner, flipping
                                // the box instead of giving it a negative size.
                                int opposite = (grabbedHandle + 2) % handles.length;
                                float minX = Math.min(event.getX(firstPointer), handles[opposite].centerX);
                                float maxX = Math.max(event.getX(firstPointer), handles[opposite].centerX);
                                float minY = Math.min(event.getY(firstPointer), handles[opposite].centerY);
                                float maxY = Math.max(event.getY(firstPointer), handles[opposite].centerY);
                                cropRect.set(minX, minY, maxX, maxY);
                                cropWidth = Math.abs(maxX - minX) / scale;
                                cropHeight = Math.abs(maxY - minY) / scale;
                                gridInset = Math.min(cropWidth * scale, cropHeight * scale) / 24.0f;
                                cornerLength = Math.min(cropWidth * scale, cropHeight * scale) / 6.0f;
                                updateHandles(this.handles, cropRect);
                                clampCropRect(-1);
                            }
                            invalidate();
                            // Reports the new size in crop units, rounded.
                            cropListener.onCropResized(Math.round(cropWidth), Math.round(cropHeight));
                        }
                    }
                } else if (mode == MODE_EDIT) {
                    imageMatrix.getValues(this.matrixValues);
                    // Converts both the previous and the current point to bitmap pixels and draws
                    // the segment between them.
                    drawEditLine((touchX - matrixValues[2]) / matrixValues[0], (touchY - matrixValues[5]) / matrixValues[4], (point.x - matrixValues[2]) / matrixValues[0], (point.y - matrixValues[5]) / matrixValues[4]);
                    touchX = point.x;
                    touchY = point.y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == MODE_CROP) {
                    if (resizable == 1) {
                        // Only lifting the second finger releases secondHandle; the first grab
                        // stays until ACTION_UP.
                        if (secondHandle != -1 && actionIndex == secondPointer) {
                            secondHandle = -1;
                            secondPointer = -1;
                            updateHandles(handles, cropRect);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == MODE_OTHER1) {
                } else if (mode == MODE_EDIT) {
                    // The listener runs while the finished strokes are still in editBitmap;
                    // createEditBitmap then starts a blank one.
                    cropListener.onCropEnd();
                    createEditBitmap();
                }
                // Clears all gesture state so the next ACTION_DOWN starts fresh.
                touchInside = false;
                handleGrabbed = false;
                downHandle = -1;
                downPointerA = -1;
                downPointerB = -1;
                moveFlagA = -1;
                grabbedHandle = -1;
                secondHandle = -1;
                moveFlagB = -1;
                firstPointer = -1;
                secondPointer = -1;
                moveFlagD = -1;
                moveFlagC = -1;
                lastDistance = 0;
                invalidate();
                break;
        }
        return touchEnabled;
    }

    /**
     * Sets only the lock flag, with 1 locking; the ratio itself comes from initImageSize.
     */
    public void setBoxAspectRatio(int i) {
        aspectLocked = i;
    }

    /**
     * 1 switches to crop mode and centers the box; any other value selects no mode, which also
     * resets imageMatrix to identity.
     */
    public void setCropBoxAuto(int isAuto) {
        autoMode = (isAuto == 1) ? MODE_CROP : -1;
        setMode(autoMode);
    }

    /**
     * 0 discards the box: all crop geometry, scale and ratio are reset and the handles become
     * zero-size points at the origin. Other values only store the flag that updateViewSize checks.
     */
    public void setCroppable(int cropState) {
        croppable = cropState;
        if (croppable == 0) {
            autoMode = -1;
            cropRect.set(0, 0, 0, 0);
            this.centerX = 0;
            this.centerY = 0;
            this.cropWidth = 0;
            this.cropHeight = 0;
            this.scale = 1.0f;
            this.gridInset = 0;
            this.cornerLength = 0;
            this.aspectRatio = 0;
            for(int index = 0; index < this.handles.length; index++)
                this.handles[index] = new TouchHandle(0.0f, 0.0f, 0.0f, this.context);
        }
    }

    /**
     * Stores the given Matrix object itself, so later changes by the caller show on the next draw;
     * it does not request one.
     */
    public void setMatrix(Matrix newMatrix) {
        imageMatrix = newMatrix;
    }

    /**
     * Switches what onDraw and onTouchEvent do: crop mode recenters the box, edit mode starts a
     * blank bitmap of the image size, and -1 resets imageMatrix; modes 1 to 4 and unknown values
     * are stored but return before the redraw request.
     */
    public void setMode(int newMode) {
        mode = newMode;
        if (newMode == -1) {
            imageMatrix = new Matrix();
        } else if (newMode == MODE_CROP) {
            centerCropRect();
            updateHandles(handles, cropRect);
        } else if (newMode == MODE_OTHER1) {
            return;
        } else if (newMode == MODE_OTHER2) {
            return;
        } else if (newMode == MODE_OTHER3) {
            return;
        } else if (newMode == MODE_OTHER4) {
            return;
        } else if (newMode == MODE_EDIT) {
            // imageWidth and imageHeight must come from configureImage first, as a zero-size
            // bitmap cannot be created.
            editBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        } else return;
        invalidate();
    }

    public void setResizableCropBox(int isResizable) {
        resizable = isResizable;
        // Handles are shown only for a resizable box.
        showHandles = (resizable == 1);
    }

    /**
     * Rescales the box around its current center without clamping it to the view; e.g. center 200
     * and cropWidth 300 at scale 0.5 give left 125 and right 275.
     */
    public void setScale(float newScale) {
        this.scale = newScale;
        this.gridInset = Math.min(this.cropWidth * newScale, this.cropHeight * newScale) / 24.0f;
        this.cornerLength = Math.min(this.cropWidth * newScale, this.cropHeight * newScale) / 6.0f;
        this.cropRect.set(this.centerX - (this.cropWidth * newScale) / 2, this.centerY - (this.cropHeight * newScale) / 2, this.centerX + (this.cropWidth * newScale) / 2, this.centerY + (this.cropHeight * newScale) / 2);
        updateHandles(this.handles, this.cropRect);
        // Redraws only in crop mode, where the box is visible.
        if (this.mode == MODE_CROP)
            invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * onCropEnd fires when an edit-mode stroke ends; onCropResized fires on each resizing move
     * with the size in crop units.
     */
    public interface CropListener {
        void onCropEnd();
        void onCropResized(int width, int height);
    }
}
