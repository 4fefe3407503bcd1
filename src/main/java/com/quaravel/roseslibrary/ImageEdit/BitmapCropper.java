/*
 * Cuts the area under a crop rectangle out of a bitmap shown in a zoomed and panned view. The
 * rectangle is moved by any negative pan, divided by the zoom, rescaled from display size to
 * bitmap pixels, and then clamped to the bitmap edges.
 */
package com.quaravel.roseslibrary.ImageEdit;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class BitmapCropper {
	public Bitmap cropBitmap(Bitmap bitmap, RectF cropRect, int displayWidth, int displayHeight, float[] matrixValues){
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		float tempLeft = cropRect.left;
		float tempRight = 0;
		float tempTop = cropRect.top;
		float tempBottom = 0;
		
		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];
		float scale = matrixValues[Matrix.MSCALE_X];
		
		// A negative translation means part of the image is panned past the view's top-left edge,
		// so that hidden amount is added back. For example, a left of 50 with transX -100 becomes
		// 150.
		if(transX < 0){
			tempLeft = tempLeft + Math.abs(transX);
		}
		if(transY < 0){
			tempTop = tempTop + Math.abs(transY);
		}
		tempRight = tempLeft + cropRect.width();
		tempBottom = tempTop + cropRect.height();
		
		tempLeft /= scale;
		tempTop /= scale;
		tempRight /= scale;
		tempBottom /= scale;
 
		// Continuing the example, a zoom of 2 gives 75, and a 1000-pixel bitmap shown 500 wide
		// maps that to 150. MSCALE_X is used for both axes.
		int left = Math.max(0, Math.round((tempLeft * (float)bitmapWidth / displayWidth)));
		int top = Math.max(0, Math.round((tempTop * (float)bitmapHeight / displayHeight)));
		int right = Math.min(bitmapWidth, Math.round((tempRight * (float)bitmapWidth / displayWidth)));
		int bottom = Math.min(bitmapHeight, Math.round((tempBottom * (float)bitmapHeight / displayHeight)));
		
		//make the crop bitmap
		bitmap = Bitmap.createBitmap(bitmap, left, top, right-left, bottom-top);
		
		return bitmap;
	}
}
