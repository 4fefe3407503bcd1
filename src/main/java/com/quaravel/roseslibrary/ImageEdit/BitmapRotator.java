package com.quaravel.roseslibrary.ImageEdit;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapRotator {
	/**
	 * Returns a new bitmap turned clockwise by the given degrees; a quarter turn swaps width and
	 * height.
	 */
	public Bitmap rotate(Bitmap source, float degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
	}
}
