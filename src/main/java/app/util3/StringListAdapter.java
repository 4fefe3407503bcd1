/*
 * ArrayAdapter that shows each string of a list in a single TextView, both in the closed view and
 * in the drop-down rows. getView and getDropDownView both delegate to getItemView. getItemView
 * builds a row and sets its text from items at the given position.
 */
package app.util3;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.res4.ItemLayoutRes;
import app.res4.ViewIdRes;

import java.util.List;

public class StringListAdapter extends ArrayAdapter<String> {

    Activity activity;
    List<String> items;
    Context context;

    public StringListAdapter(Activity context, Context ctx, int resource, List<String> items) {
        super(ctx, resource, items);
        activity = context;
        this.items = items;
        this.context = ctx;
    }

    /**
     * A new row is inflated on each call, whatever convertView holds. The layout comes from
     * ItemLayoutRes.listItem, not from the resource passed to the constructor. An out-of-range
     * position throws from items.get.
     */
    public View getItemView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate

                (ItemLayoutRes.listItem, parent, false);
        TextView txtTitle = (TextView) rowView.findViewById(ViewIdRes.itemText);
        txtTitle.setText(items.get(position));

        return rowView;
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
