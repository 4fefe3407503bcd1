/*
 * Supplies a list of switches, one for each label, and each switch shows whether the runtime
 * permission at the same index is granted. getView reuses recycled rows through a holder kept in
 * the view's tag, sets the label and checked state, then installs a touch listener. That listener
 * passes unchecked switches to the caller's OnPermissionToggleListener. labels and permissions are
 * parallel arrays: entry i of each describes row i.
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

public class PermissionSwitchAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read by row index alongside labels, so it must be at least as long as labels.
     */
    String[] permissions;
    String[] labels;

    public interface OnPermissionToggleListener {
        public void onPermissionToggle(String permission, Switch permissionSwitch);
    }

    private PermissionSwitchAdapter.OnPermissionToggleListener listener;

    public PermissionSwitchAdapter(Context context, String[] permissions, String[] labels, PermissionSwitchAdapter.OnPermissionToggleListener onPermissionToggleListener) {
        inflater = LayoutInflater.from(context);
        this.permissions = permissions;
        this.context = context;
        listener = onPermissionToggleListener;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        // The row count comes from labels alone. If permissions is shorter, getView throws
        // ArrayIndexOutOfBoundsException for the extra rows.
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        Switch toggle;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final PermissionSwitchAdapter.ViewHolder holder;

        if (convertView == null) {
            // A new row is built only when there is no recycled view. Tinting and the tag are set
            // once here and carry over when the view is reused.
            convertView = inflater.inflate(AppLayouts.switch_item, null);
            holder = new PermissionSwitchAdapter.ViewHolder();
            holder.toggle = (Switch) convertView.findViewById(AppIds.item_switch);
            AppUtils.tintSwitch(context, holder.toggle);
            convertView.setTag(holder);
        } else {
            holder = (PermissionSwitchAdapter.ViewHolder) convertView.getTag();
        }

        final String permission = permissions[position];

        holder.toggle.setText(labels[position]);

        // Below API 23 the checked state is not set, so a recycled row keeps whatever state its
        // previous row had.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(permission)== PackageManager.PERMISSION_GRANTED) {
                holder.toggle.setChecked(true);
            } else {
                holder.toggle.setChecked(false);
            }
        }


        // The touch listener is replaced on every bind, so position and permission always match
        // the row currently shown.
        final PermissionSwitchAdapter.ViewHolder current = holder;

        // Only an unchecked switch asks for the permission; a checked one stays checked.
        holder.toggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes ACTION_DOWN, so the Switch's own touch handling does not
                // get the press. Other actions return false and pass on.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!current.toggle.isChecked()) {
                        // Passes the Switch itself, so the listener can change its state once the
                        // request has an outcome.
                        listener.onPermissionToggle(permissions[position], current.toggle);
                    } else {
                        // A granted row cannot be switched off by touch; touching it sets it
                        // checked again.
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
