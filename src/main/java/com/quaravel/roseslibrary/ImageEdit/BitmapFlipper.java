/*
 * Mirrors a bitmap horizontally or vertically into a new bitmap by drawing it through a
 * negative-scale matrix.
 */
package com.quaravel.roseslibrary.ImageEdit;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapFlipper {
	int horizontal = 1;
	int vertical = 2;
	
	public Bitmap flip(Bitmap sourceBitmap, int type){		
		Matrix m = new Matrix();
		    
		if(type == horizontal){
			m.preScale(-1, 1);
		}
		else if(type == vertical){
			m.preScale(1, -1);
		}
		else{
			// A type other than 1 or 2 returns the same bitmap object without copying it.
			return sourceBitmap;
		}
		
		sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), m, true);   
		
		return sourceBitmap;
	}
}
