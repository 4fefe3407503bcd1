/*
 * Reports a device's screen size class by masking Configuration.screenLayout with
 * SCREENLAYOUT_SIZE_MASK and comparing the result to one constant per method. A configuration
 * holds a single size value, so at most one of the four methods returns true. An undefined size
 * makes all four return false.
 */
package com.quaravel.roseslibrary.ImageEdit;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenSizeHelper {	
	public boolean isLarge(Context context){
		return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public boolean isNormal(Context context){
		return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}
	
	public boolean isSmall(Context context){
		return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}
	
	public boolean isXLarge(Context context){
		return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
}
