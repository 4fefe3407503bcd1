/*
 * Fills a grid with drawable resources, one per id, and tags each cell with the string at the same
 * index. The cell whose position matches ClsImageEditActivity.selectedPosition gets a highlight
 * background. Each getView call inflates a fresh cell and ignores convertView, and tags must hold
 * at least as many entries as imageIds.
 */
package com.quaravel.roseslibrary.ImageEdit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter{
	Context context;
	private ArrayList<Integer> imageIds;
	private ArrayList<String> tags;
	/**
	 * This field is static, so each constructor call replaces the inflater shared by all
	 * instances.
	 */
	private static LayoutInflater inflater = null;
	
	/**
	 * Constructor of ImageGridAdapter
	 */
	public ImageGridAdapter(Context context, ArrayList<Integer> ids, ArrayList<String> tags){
		this.context = context;
		imageIds = ids;
		this.tags = tags;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * getCount() return the count of imageIds
	 */
	@Override
	public int getCount() {
		return imageIds.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the resource id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * ViewHolder class is for holding imageView
	 */
	public class ViewHolder{
		ImageView image;
	}
	
	/**
	 * getView() return the view of the grid item
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View rowView;
		rowView = inflater.inflate(app.theme.AppLayouts.imageGridItem, null);		
		holder.image = (ImageView) rowView.findViewById(app.theme.AppIds.gridImage);
		
		//add the image
		holder.image.setImageResource(imageIds.get(position));
		
		//Give the selected frame a background.
		if(ClsImageEditActivity.selectedPosition != -1){
			// A selectedPosition of -1 skips this check, so no cell gets the highlight.
			if(ClsImageEditActivity.selectedPosition == position){
				Drawable select = ResourcesCompat.getDrawable(
				    context.getResources(),
				    app.theme.AppDrawables.selectedBackground,
				    null);
				// setBackground needs API 16, so older versions set the same drawable by its
				// resource id.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					rowView.setBackground(select);
				}
				else{
					rowView.setBackgroundResource(app.theme.AppDrawables.selectedBackground);
				}
			}
		}
		//tag the description of the image.
		rowView.setTag(tags.get(position));
		return rowView;
	}
}
