/*
 * Spinner adapter that shows each string of the given list in the spinnerItem layout. The closed
 * spinner and its dropdown both get the same kind of freshly inflated view.
 */
package com.synetra.community.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synetra.community.LayoutIds2;
import com.synetra.community.ViewIds;

import java.util.List;

public class StringListAdapter extends ArrayAdapter<String> {
    Context context;
    List<String> items;
    Activity activity;

    /**
     * The resource id goes only to ArrayAdapter; the overridden views always use spinnerItem.
     */
    public StringListAdapter(Activity activity, Context context, int resource, List<String> items) {
        super(context, resource, items);
        this.activity = activity;
        this.items = items;
        this.context = context;
    }


    /**
     * Inflates a new view on every call and ignores convertView, so no view is recycled. The text
     * comes from items.get(position), the same list handed to ArrayAdapter.
     */
    public View createView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = layoutInflater.inflate(LayoutIds2.spinnerItem, parent, false);
        TextView country = itemView.findViewById(ViewIds.spinnerText);
        country.setText(items.get(position));
        return itemView;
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
