package com.quaravel.roseslibrary.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.AppIds;
import app.theme.AppLayouts;

import java.util.ArrayList;

/**
 * Grid cells of an image over a title, the title and image at the same index.
 */
public class ItemAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> titles;
    private final ArrayList<Integer> images;

    public ItemAdapter(Context context, ArrayList<String> titles, ArrayList<Integer> images) {
        this.context = context;
        this.titles = titles;
        this.images = images;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(AppLayouts.library_item, parent, false);
        ((TextView) view.findViewById(AppIds.languageTitle)).setText(titles.get(position));
        ((ImageView) view.findViewById(AppIds.library_item_image)).setImageResource(images.get(position));
        return view;
    }
}
