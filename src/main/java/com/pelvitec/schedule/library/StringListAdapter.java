/*
 * Shows a list of strings as rows in both the closed view and the drop-down of an ArrayAdapter, as
 * a spinner does. Both paths share one row builder, which fills the text view from the list kept
 * at construction.
 */
package com.pelvitec.schedule.library;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.resourceids.IdResources;
import app.resourceids.LayoutIds;

import java.util.List;

public class StringListAdapter extends ArrayAdapter<String> {
    List<String> items;
    Activity activity;

    /**
     * The activity is kept only for its layout inflater. The list passed here is both handed to
     * ArrayAdapter and kept for reading row text.
     */
    public StringListAdapter(Activity act, Context context, int resourceId, List<String> objects) {
        super(context, resourceId, objects);
        this.activity = act;
        this.items = objects;
    }

    /**
     * Inflates a new row on every call and does not reuse the passed view. The position must be
     * valid for items, or get throws.
     */
    public View getItemView(int pos, View view, ViewGroup p) {
        View item = activity.getLayoutInflater().inflate(LayoutIds.stringListItem, p, false);
        TextView textView = item.findViewById(IdResources.textId);
        textView.setText(items.get(pos));
        return item;
    }

    @Override
    public View getView(int pos, View view, ViewGroup p) {
        return getItemView(pos, view, p);
    }

    @Override
    public View getDropDownView(int pos, View view, ViewGroup p) {
        return getItemView(pos, view, p);
    }
}
