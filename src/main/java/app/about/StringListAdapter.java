/*
 * Adapts a list of strings for a list or spinner, inflating the stringListItem layout and putting
 * one string into its itemText view for each row.
 */
package app.about;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.theme.AppIds;
import app.theme.AppLayouts;

import java.util.List;

public class StringListAdapter extends ArrayAdapter {
    List<String> items;
    Activity activity;

    public StringListAdapter(Activity c, Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        activity = c;
        items = objects;
    }

    /**
     * Inflates a new row on every call without reusing the passed view. getView and
     * getDropDownView both delegate here, so closed and opened rows look the same.
     */
    public View getItemView(int i, View view, ViewGroup viewGroup) {
        View v = activity.getLayoutInflater().inflate(AppLayouts.stringListItem, viewGroup, false);
        TextView title = (TextView) v.findViewById(AppIds.itemText);
        title.setText(items.get(i));
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }
}
