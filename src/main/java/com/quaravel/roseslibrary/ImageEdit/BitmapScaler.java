/*
 * Resizes a bitmap by the ratio of a new slider percentage to the old one. When the result breaks
 * a limit, it corrects both the size and the seek bar's progress. For a cropped image the result
 * must still cover the crop area, so it matches whichever crop side binds for the aspect ratio. A
 * percentage under a tenth of oldPercentage falls back to a tenth of the current size.
 */
package com.quaravel.roseslibrary.ImageEdit;

import android.graphics.Bitmap;
import android.widget.SeekBar;

public class BitmapScaler { 
	/**
	 * scaleBitmap is for scaling the target bitmap and will also 
	 * reset the seekBar value of seekBarScale and return the new srcBitmap.
	 */
	public Bitmap scaleBitmap(
	    Bitmap srcBitmap,
	    int newPercentage,
	    int oldPercentage,
	    SeekBar seekBarScale, 
	    boolean isCropped,
	    float cropWidth,
	    float cropHeight){
		
		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();
		
		//new size of the bitmap scaled by newPercentage relative to oldPercentage.
		int newWidth = Math.round((newPercentage * (float)width) / oldPercentage);
		int newHeight = Math.round((newPercentage * (float)height) / oldPercentage);
		
		// The minimum percentage is a tenth of oldPercentage, for example 10 when oldPercentage is
		// 100.
		int minLimitOnTheBitmap = Math.round(oldPercentage / (float)10);		
			
		if(isCropped){
			float imageRatioWidthHeight = (float)width/height;
			float cropRatioWidthHeight = cropWidth/cropHeight;
			
			//smaller than the crop area: grow it back to cover the crop area
			if((newWidth < cropWidth || newHeight < cropHeight)
					&& newPercentage >= minLimitOnTheBitmap){
				// If the crop is relatively wider than the image, width binds, and matching
				// cropWidth makes the derived height at least cropHeight; otherwise height binds.
				// For example, a 400x300 image at 100% with a 200x200 crop takes the height
				// branch: height 200, percentage 67, width 267.
				if(cropRatioWidthHeight >= imageRatioWidthHeight){
					newWidth = (int)cropWidth;
					newPercentage = Math.round((cropWidth * oldPercentage) / (float)width);
					newHeight = Math.round((cropWidth * height) / (float)width);
					
					seekBarScale.setProgress(newPercentage);
				}
				else {
					newHeight = (int)cropHeight;
					newPercentage = Math.round((cropHeight * oldPercentage) / (float)height);
					newWidth = Math.round((cropHeight * width) / (float)height);
					
					seekBarScale.setProgress(newPercentage);
				}
			}
			//covers the crop area but is below the minimum limit
			else if(newWidth >= cropWidth && newHeight >= cropHeight
					&& newPercentage < minLimitOnTheBitmap){
				seekBarScale.setProgress(minLimitOnTheBitmap);
				
				newWidth = Math.round((width) / (float)10);
				newHeight = Math.round((height) / (float)10);
			}
			else if((newWidth < cropWidth || newHeight < cropHeight)
					&& newPercentage < minLimitOnTheBitmap){
				if(cropRatioWidthHeight >= imageRatioWidthHeight){
					newWidth = (int)cropWidth;
					newPercentage = Math.round((cropWidth * oldPercentage) / (float)width);
					
					// Here even the size that just covers the crop is under the minimum, so the
					// tenth-size fallback wins over covering the crop.
					if(newPercentage >= minLimitOnTheBitmap){
						seekBarScale.setProgress(newPercentage);
						
						newHeight = Math.round((cropWidth * height) / (float)width);
					}
					else{
						seekBarScale.setProgress(minLimitOnTheBitmap);
						
						newWidth = Math.round((width) / (float)10);
						newHeight = Math.round((height) / (float)10);
					}
				}
				else {
					newHeight = (int)cropHeight;
					newPercentage = Math.round((cropHeight * oldPercentage) / (float)height);
					
					if(newPercentage >= minLimitOnTheBitmap){
						seekBarScale.setProgress(newPercentage);
						
						newWidth = Math.round((cropHeight * width) / (float)height);
					}
					else{
						seekBarScale.setProgress(minLimitOnTheBitmap);
						
						newWidth = Math.round((width) / (float)10);
						newHeight = Math.round((height) / (float)10);
					}
				}					
			}
		}
		else{
			if(newPercentage < minLimitOnTheBitmap){
					seekBarScale.setProgress(minLimitOnTheBitmap);
					
					newWidth = Math.round((width) / (float)10);
					newHeight = Math.round((height) / (float)10);
			}
		}
		
		// Returns a new bitmap; the seek bar is moved only when one of the limits above was
		// applied.
		srcBitmap = Bitmap.createScaledBitmap(srcBitmap, newWidth, newHeight, true);
		
		return srcBitmap;
	}
}
