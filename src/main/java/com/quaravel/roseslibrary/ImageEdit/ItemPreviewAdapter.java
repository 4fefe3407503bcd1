/*
 * Renders spinner rows that preview either a named color (mode 1) or a border thickness (mode 2).
 * Both getView and getDropDownView go through createView, which inflates a new row on every call.
 * In mode 1 the items are ImageEditInfo objects; in mode 2 they are numeric strings, drawn as a
 * horizontal stroke of that width. Any other mode leaves the inflated row unchanged.
 */
package com.quaravel.roseslibrary.ImageEdit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemPreviewAdapter extends ArrayAdapter<String> {
	/**
	 * This field is reassigned for each mode-1 row, so it holds only the most recently rendered
	 * item.
	 */
	ImageEditInfo currentItem = null;
	private Activity activity;
    LayoutInflater inflater;
    private ArrayList items;
    public Resources resources;
    int mode;

    public ItemPreviewAdapter(Activity activity, int textViewResourceId,ArrayList objects, int selectedMode, Resources res) {
        super(activity, textViewResourceId,objects);

        this.activity = activity;
        this.items = objects;
        this.resources = res;
        mode = selectedMode;

        inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View createView(int position, View convertView, ViewGroup parent){
        View rowView;
        rowView = inflater.inflate(app.theme.AppLayouts.listItem, parent, false);

        TextView label=(TextView) rowView.findViewById(app.theme.AppIds.label);

        ImageView swatch=(ImageView) rowView.findViewById(app.theme.AppIds.swatch);

        // mode 1 lists colors, mode 2 lists border sizes
        if(mode == 1){
			currentItem = null;
			currentItem = (ImageEditInfo)items.get(position);
			label.setText(currentItem.name);
	        // The item's position field is passed to the swatch as its color value.
	        swatch.setBackgroundColor(currentItem.position);
        } else if(mode == 2){
        	String rawSize = (String)items.get(position);
			float borderSize;

			// A string that is not numeric makes parseFloat throw NumberFormatException.
			borderSize = Float.parseFloat(rawSize);
        	label.setVisibility(View.GONE);
        	
        	RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.CENTER_VERTICAL);
			swatch.setLayoutParams(param);
			
			int imageWidth = 0;
			
			ScreenSizeHelper screenSize = new ScreenSizeHelper();
			if(screenSize.isNormal(activity) || screenSize.isSmall(activity) || screenSize.isLarge(activity)){
				// Converts dp to pixels: 80 dp at 320 dpi gives 160 px, and extra-large screens
				// use 100 dp instead.
				imageWidth = (int)(80 * activity.getResources().getDisplayMetrics().densityDpi / 160f);
			}
			else if(screenSize.isXLarge(activity)){
				imageWidth = (int)(100 * activity.getResources().getDisplayMetrics().densityDpi / 160f);
			}
			
			int imageHeight = (int)(30 * activity.getResources().getDisplayMetrics().densityDpi / 160f);
			
			float lineWidth;
			float lineHeight = imageHeight;
			// The line spans 80% of the bitmap width but is never shorter than the bitmap height.
			// For example, a 160x60 px bitmap gives a 128 px line.
			lineWidth = Math.max(imageHeight, .8f * imageWidth);
			
			Bitmap borderSizeSwatch = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888); 
			Canvas borderSizeCanvas = new Canvas(borderSizeSwatch);
			Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderSize);
			borderPaint.setColor(Color.parseColor("#1c1c1c"));
			
			// The stroke is centered both ways: with those numbers it runs from x 16 to x 144 at y
			// 30.
			borderSizeCanvas.drawLine((imageWidth-lineWidth)/2, lineHeight/2, (imageWidth+lineWidth)/2, lineHeight/2, borderPaint);
			swatch.setImageBitmap(borderSizeSwatch);
        }
        
        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

}
