package com.quaravel.roseslibrary.ImageEdit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {
	/**
	 * Reads the bounds already stored in options and returns a factor of at least 1. For example,
	 * 4000x3000 into 1000x1000 gives ratios 3 and 4, so 3 is picked. 12,000,000 / 9 is under the
	 * 2,000,000 cap, so 3 stands.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    
	    if (height > maxHeight || width > maxWidth) {		
	        // Calculate ratios of height and width to requested height and width
	        int heightRatio = Math.round((float) height / (float) maxHeight);
			int widthRatio = Math.round((float) width / (float) maxWidth);
			
			// Choose the smallest ratio as inSampleSize value, this will guarantee
	        // a final image with both dimensions larger than or equal to the
	        // requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;	
	    }
			
	    // This offers some additional logic in case the image has a strange
	    // aspect ratio. For example, a panorama may have a much larger
	    // width than height. In these cases the total pixels might still
	    // end up being too large to fit into memory. So we should pre-emptively
		// make the modifier a bit more aggressive.
			
	    final float totalPixels = width * height;

	    // Anything more than 2x the requested pixels we'll sample down further
	    final float totalReqPixelsCap = maxWidth * maxHeight * 2;		

	    while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
	    	inSampleSize++;
	    }
	    
	    return inSampleSize;
	}
	
	/**
	 * Returns null for non-positive limits. Returns a white maxWidth x maxHeight bitmap when the
	 * file's bounds can't be read. Otherwise the output keeps the source aspect within the limits.
	 */
	public Bitmap decodeScaledBitmap(Activity activity, String filePath, int maxWidth, int maxHeight) {
		if(maxWidth <= 0 || maxHeight <= 0){
			return null;
		}
		
		//bitmap options
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Equal densities keep the decoder from rescaling by screen density, so the bounds are the
		// file's real pixel size.
		options.inDensity = activity.getResources().getDisplayMetrics().densityDpi;
		options.inTargetDensity = activity.getResources().getDisplayMetrics().densityDpi;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		
		int height = options.outHeight;
		int width = options.outWidth;
		if(width <= 0 || height <= 0){
			Bitmap newBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888); 
			Canvas canvas = new Canvas(newBitmap);		
			canvas.drawColor(Color.WHITE);
			
			return newBitmap;
		}
		
		float scale;
		
		float widthToHeight = (float)width / (float)height;
		float maxWidthToMaxHeight = (float)maxWidth / (float)maxHeight;
		
		//if max dimension height and width is smaller than the original height and width
		if(height > maxHeight || width > maxWidth){
			// For 4000x3000 into 2048x2048 the scale is min(0.512, 0.683) = 0.512. The source is
			// wider than the box, so maxHeight becomes 1536 and the target is 2048x1536.
			scale = Math.min(((float)maxWidth / width),((float)maxHeight / height));
			
			if(widthToHeight < maxWidthToMaxHeight){
				maxWidth = (int)(scale * width);
				
			}
			else if(widthToHeight > maxWidthToMaxHeight){
				maxHeight = (int)(scale * height);
				
			}
		}
		else{
			//the source already fits, keep its own size
			maxHeight = height;
			maxWidth = width;
		}
		
		//Only scale if the source is big enough. This code is just trying
		//to fill a maxWidth x maxHeight box as much as possible.
		options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
		
		//Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024]; 
		Bitmap sourceBitmap = null;
		Bitmap dest = null;
		try {
			sourceBitmap = BitmapFactory.decodeFile(filePath, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		
		try {
			dest = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888); 
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		// After the real decode, outWidth and outHeight hold the sampled size. These factors
		// stretch that size to the exact target: a 2000x1500 sample into 2048x1536 scales by
		// 1.024.
		scale = (float)maxWidth/options.outWidth;
		float yScale = (float)maxHeight/options.outHeight;
		
		//Get the middle area
		float xTranslation = ((float)maxWidth)/2;
		float yTranslation = ((float)maxHeight)/2;
		
		//Center the image
		Matrix transformation = new Matrix();
		// Scaling around the target center, with the bitmap drawn centered on that point, makes it
		// fill dest exactly.
		transformation.setScale(scale, yScale, xTranslation, yTranslation);
		
		Canvas canvas = new Canvas(dest);
		canvas.setMatrix(transformation);
		canvas.drawBitmap(sourceBitmap, xTranslation - (sourceBitmap.getWidth()/2), yTranslation - (sourceBitmap.getHeight()/2),new Paint(Paint.FILTER_BITMAP_FLAG));	
		return dest;
	}
	
	/**
	 * options must already hold the file's bounds, because outWidth and outHeight choose the path.
	 * Each side is capped at 2048, or at 4096 on xlarge screens. An exception is printed and null
	 * is returned.
	 */
	public Bitmap decodeSafely(BitmapFactory.Options options, String filePath, Activity activity){
		ScreenSizeHelper screenHelper = new ScreenSizeHelper();
		Bitmap decodeBitmap = null;
		
		try{
			options.inJustDecodeBounds = false;
			
			//health resize checking of image.
			//1.if source is bigger than 2048x2048 pixels and device isn't extra large, it will be scaled down base on widthXheight 2048x2048 at most.
			//2.if source is bigger than 4096x4096 pixels and device is extra large, it will be scaled down base on widthXheight 4096x4096 at most.
			if(options.outWidth > 2048 || options.outHeight > 2048){
				if(screenHelper.isXLarge(activity)){
					if(options.outWidth > 4096 || options.outHeight > 4096){
						return decodeScaledBitmap(activity, filePath, 4096,4096);
					}
					else{
						decodeBitmap = BitmapFactory.decodeFile(filePath, options);
					}
				}
				else{
					return decodeScaledBitmap(activity, filePath, 2048,2048);
				}
			}
			else{
				decodeBitmap = BitmapFactory.decodeFile(filePath, options);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return decodeBitmap;
	}
	
	/**
	 * Returns the index of the first match, or 0 when there is none, so a result of 0 can mean
	 * either.
	 */
	public int indexOf(int[] arrayName,int vintIndex)
	{
	 int i = 0; 
		for (int j=0;j < arrayName.length;j++) {      
			if (arrayName[j]==vintIndex) {          
			    i = j;          
				break;         
			}
			}     
		return(i);
	}
	
	/**
	 * The output takes bmp1's size and config. bmp2 is drawn at the offset and clipped to those
	 * bounds.
	 */
	public Bitmap overlay(Bitmap bmp1, Bitmap bmp2, float xTranslate, float yTranslate) {
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
	    Canvas canvas = new Canvas(bmOverlay);
	    canvas.drawBitmap(bmp1, 0, 0, null);
	    canvas.drawBitmap(bmp2, xTranslate, yTranslate, null);
	    
	    return bmOverlay;
	}
	
	public File saveBitmapToDir(Bitmap bitmap, String baseDir, String filename, String quality){
		File file = null;
		// An empty quality means 100. Other values are parsed and clamped to 0..100, so "150"
		// gives 100. A non-numeric string throws here, outside the try.
		int setQuality = quality.equals("") ? 100 : Math.max(0, Math.min(100, Integer.parseInt(quality)));
		
		try {
			// The File is returned even when nothing was written, as with a null bitmap or a
			// failed write.
			file = new File(baseDir + "/" + filename);
			
		    if(bitmap != null){
				file.createNewFile();
				FileOutputStream fo = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, setQuality, fo);
				fo.flush();
			    fo.close();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return file;
	}
	
	public File saveBitmap(Bitmap bitmap, String targetPath, String quality){
		File file = null;
		int setQuality = quality.equals("") ? 100 : Math.max(0, Math.min(100, Integer.parseInt(quality)));
		
		try {
			file = new File(targetPath);
			
		    if(bitmap != null){
		    	// An existing file is overwritten in place.
		    	if(!file.exists()){
					file.createNewFile();
		    	}
				FileOutputStream fo = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, setQuality, fo);
				fo.flush();
			    fo.close();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return file;
	}
}
