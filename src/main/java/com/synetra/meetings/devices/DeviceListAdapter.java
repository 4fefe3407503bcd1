/*
 * Renders a list of DeviceInfo entries as RecyclerView rows, each showing the device name, an icon
 * chosen from its kind, and a bordered background while it is selected. The adapter keeps the
 * caller's list reference rather than its own copy, so item count and bound content follow
 * whatever the owner changes, once it notifies the adapter.
 */
package com.synetra.meetings.devices;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.call.model.DeviceInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.synetra.R;

import java.util.ArrayList;

/**
 * The adapter binds the same DeviceInfo list the controller mutates, so selection flags set there
 * show on the next bind.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {
    private final Context context;
    /**
     * Shared with the owning controller; getItemCount reads its size directly, so any add or
     * remove must be followed by a notify call before the next layout.
     */
    private final ArrayList<DeviceInfo> devices;

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView avatarView;
        private RelativeLayout itemLayout;
        private CardView cardView;

        public DeviceViewHolder(View v) {
            super(v);
            // If a lookup or cast throws, only the stack trace is printed and the fields assigned
            // after it stay null.
            try {
                avatarView = v.findViewById(R.id.imgview);
                nameView = v.findViewById(R.id.text_name);
                itemLayout = (RelativeLayout) v.findViewById(R.id.chatitem_parent);
                cardView = (CardView) v.findViewById(R.id.cardview);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public DeviceListAdapter(Context ctx, ArrayList<DeviceInfo> list) {
        this.context = ctx;
        this.devices = list;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        try {
            // A null entry is skipped entirely, so a recycled holder keeps whatever it showed for
            // its previous position.
            DeviceInfo info = devices.get(position);
            if (info != null) {

                holder.nameView.setText(info.getName() != null?info.getName():"");
                String kind = info.getKind();
                // Only a kind equal to "mobile" gets the mobile icon; every other kind gets the
                // computer icon, with the circle placeholder shown until the load completes.
                Glide.with(context).load(kind.contentEquals("mobile")?R.drawable.mobile:R.drawable.computer).placeholder(R.drawable.default_circle).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.avatarView);

                // Both branches set a background because holders are recycled; without the else
                // branch a row reused from a selected device would keep its border.
                if (info.isSelected()) {
                    holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.selection_border_background));
                } else {
                    TypedValue typeValue = new TypedValue();
                    // Resolves the theme's selectableItemBackground attribute to a drawable
                    // resource id, giving unselected rows the standard touch-feedback background.
                    context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typeValue, true);
                    holder.itemLayout.setBackgroundResource(typeValue.resourceId);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params while
        // leaving the attachment to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jive_call_device_list_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }
}
