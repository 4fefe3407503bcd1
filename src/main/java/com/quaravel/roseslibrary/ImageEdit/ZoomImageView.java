package com.quaravel.roseslibrary.ImageEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the editor's image through a scale-and-move matrix: fitted to the view, at actual size, or
 * as pinched and dragged. matrixValues[0] is the display scale once matrix.getValues has filled it.
 */
public class ZoomImageView extends AppCompatImageView {

	public interface ZoomListener {
		void onImageMetricsChanged(int width, int height, float displayScale);

		void onScaleChanged(float currentScale);
	}

	private static final float MIN_SCALE = 0.05f;
	private static final float MAX_SCALE = 8.0f;

	Matrix matrix = new Matrix();
	float[] matrixValues = new float[9];
	private Bitmap bitmap;
	private ZoomListener listener;
	private int viewWidth, viewHeight;
	private boolean touchEnabled = true;
	private boolean largeImage;
	private boolean resizingOn;
	private boolean orientationChange;
	private float lastX, lastY;
	private final ScaleGestureDetector scaleDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = currentScale();
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				applyMatrix(true);
				return true;
			}
		});
	}

	public void setListener(ZoomListener listener) {
		this.listener = listener;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	/** A large image was decoded down to fit memory and is fitted to the view; others are never enlarged. */
	public void setLargeImage(boolean large) {
		largeImage = large;
	}

	/** While the size slider moves, a new bitmap keeps the display scale, so the image shows its new size. */
	public void setResizingOn(boolean on) {
		resizingOn = on;
	}

	/** During a rotation of the screen a refit keeps the zoom the user chose, relative to the fit. */
	public void setOnOrientationChange(boolean changing) {
		orientationChange = changing;
	}

	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	private float currentScale() {
		matrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	private float fitScale() {
		if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
			return 1.0f;
		}
		float scale = Math.min((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight());
		return largeImage ? scale : Math.min(1.0f, scale);
	}

	private void applyMatrix(boolean notify) {
		setImageMatrix(matrix);
		matrix.getValues(matrixValues);
		if (notify && listener != null && bitmap != null) {
			listener.onScaleChanged(matrixValues[Matrix.MSCALE_X]);
			listener.onImageMetricsChanged(bitmap.getWidth(), bitmap.getHeight(), matrixValues[Matrix.MSCALE_X]);
		}
	}

	private void showAtScale(float scale) {
		matrix.setScale(scale, scale);
		centerImage();
	}

	/** Takes a new image and fits it to a view of the given size. */
	public void setBitmapFit(Bitmap newBitmap, int width, int height) {
		float zoom = orientationChange && bitmap != null ? currentScale() / fitScale() : 1.0f;
		bitmap = newBitmap;
		setViewSize(width, height);
		showAtScale(fitScale() * zoom);
	}

	/** Takes a new image of the same size as the shown one, keeping the zoom and position. */
	public void setBitmap(Bitmap newBitmap) {
		bitmap = newBitmap;
	}

	/** Shows a resized or cropped image: fitted, or at the same scale while resizing. */
	public void setState(Bitmap newBitmap) {
		float scale = resizingOn && bitmap != null ? currentScale() : -1;
		bitmap = newBitmap;
		setImageBitmap(newBitmap);
		showAtScale(scale > 0 ? scale : fitScale());
	}

	/** Moves the image to the middle of the view at its current scale. */
	public void centerImage() {
		if (bitmap == null) {
			return;
		}
		float scale = currentScale();
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - bitmap.getWidth() * scale) / 2, (viewHeight - bitmap.getHeight() * scale) / 2);
		applyMatrix(true);
	}

	public void resetZoom() {
		showAtScale(fitScale());
	}

	public void zoomToActualSize() {
		showAtScale(1.0f);
	}

	/** Drops the image and the zoom. */
	public void reset() {
		bitmap = null;
		matrix.reset();
		setImageDrawable(null);
		applyMatrix(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || bitmap == null) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		int index = event.getActionIndex();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Dragging goes on with the finger that stays.
				lastX = event.getX(index == 0 ? 1 : 0);
				lastY = event.getY(index == 0 ? 1 : 0);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					applyMatrix(false);
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
		}
		return true;
	}
}
