/*
 * Shows one switch per label, checked when the permission at the same index is granted. Rows are
 * recycled through a SecondaryViewHolder stored in the view tag. Touching an unchecked switch
 * calls the caller's OnSecondaryToggleListener with that row's permission. labels sets how many
 * rows there are, and permissions is read with the same index.
 */
package ui.switches;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;

import app.theme.AppIds;
import app.theme.AppLayouts;

import com.quaravel.roseslibrary.library.AppUtils;

public class SecondarySwitchAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Parallel to labels; each entry is checked with checkSelfPermission and then handed to the
     * listener.
     */
    String[] permissions;
    String[] labels;

    public interface OnSecondaryToggleListener {
        public void onSecondaryToggle(String permission, Switch permissionSwitch);
    }

    private SecondarySwitchAdapter.OnSecondaryToggleListener listener;

    public SecondarySwitchAdapter(Context context, String[] permissions, String[] labels, SecondarySwitchAdapter.OnSecondaryToggleListener onSecondaryToggleListener) {
        inflater = LayoutInflater.from(context);
        this.permissions = permissions;
        this.context = context;
        listener = onSecondaryToggleListener;
        this.labels = labels;
    }

    @Override
    public int getCount() { return labels.length; }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class SecondaryViewHolder {
        Switch toggle;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final SecondarySwitchAdapter.SecondaryViewHolder holder;

        if (convertView == null) {
            // Inflating with a null parent drops the layout parameters of the layout's root view.
            // The tint is applied once, when the row is first created.
            convertView = inflater.inflate(AppLayouts.switch_item, null);
            holder = new SecondarySwitchAdapter.SecondaryViewHolder();
            holder.toggle = (Switch) convertView.findViewById(AppIds.item_switch);
            AppUtils.tintSwitch(context, holder.toggle);
            convertView.setTag(holder);
        } else {
            holder = (SecondarySwitchAdapter.SecondaryViewHolder) convertView.getTag();
        }

        final String permission = permissions[position];

        holder.toggle.setText(labels[position]);

        // On devices below API 23 nothing sets the checked state, so a reused row shows the value
        // left by the row it last displayed.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(permission)== PackageManager.PERMISSION_GRANTED) {
                holder.toggle.setChecked(true);
            } else {
                holder.toggle.setChecked(false);
            }
        }

        // Each bind installs a new touch listener, so the listener captures this row's position
        // and not an earlier one.
        final SecondarySwitchAdapter.SecondaryViewHolder current = holder;

        // Only an unchecked switch asks for the permission; a checked one stays checked.
        holder.toggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the down event keeps the Switch from toggling itself. Only the
                // listener or the line below changes its state from a touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!current.toggle.isChecked()) {
                        // The Switch is passed along, so the receiver can set it checked or leave
                        // it unchecked.
                        listener.onSecondaryToggle(permissions[position], current.toggle);
                    } else {
                        // A switch that is already on stays on, so touch never turns off a granted
                        // permission.
                        current.toggle.setChecked(true);
                    }
                    return true;
                }
                return false;
            }
        });

        return convertView;

    }
}
