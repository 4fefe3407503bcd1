package com.quaravel.roseslibrary.ImageEdit;

import android.content.Context;

public class TouchHandle {
	float centerX;
	float centerY;
	float size;
	float hitRadius;

	/**
	 * Constructor of TouchHandle
	 */
	public TouchHandle(float cx, float cy, float s, Context context){
		centerX = cx;
		centerY = cy;
		size = s;
		// The hit radius is 30 dp whatever the handle size, e.g. 90 px at 480 dpi.
		hitRadius = (30 * context.getResources().getDisplayMetrics().densityDpi / 160f);
	}
	
	/**
	 * check if point touch is contained in this touch handle.
	 */
	public boolean containsPoint(float x, float y){
		return Math.sqrt(Math.pow((x - centerX),2) + Math.pow((y - centerY),2)) <= hitRadius;
	}
}
