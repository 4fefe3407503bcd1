/*
 * Shows a list of event records as rows, each with an optional name label and a status icon. The
 * icon is picked first by the record's sync status and, for sent records, by its text status. The
 * bottom margin of each row is set on every bind, so a recycled row does not keep the margin of
 * its previous position. Each holder looks up its three child views once, and every later bind
 * reuses them.
 */
package com.ixteDex.casesBase.cases.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res2.CaseMenuIcons;
import app.res2.LayoutIds;
import app.res2.ViewIds;
import app.cases.config.ScreenUtils;
import app.cases.model.EventRecord;
import app.cases.types.ItemStatus;

import java.util.ArrayList;

public class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.EntryViewHolder> {

    private Context context;
    /**
     * The adapter keeps the list object it was given, so the caller's later changes to that list
     * are what getItemCount and onBindViewHolder see.
     */
    private ArrayList<EventRecord> entries;

    public EntryAdapter(Context context, ArrayList<EventRecord> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout parameters but with attach set to false, because
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate((int) LayoutIds.entryItemLayout, parent, false);
        EntryViewHolder entryViewHolder = new EntryViewHolder(view);
        return entryViewHolder;
    }

    @Override
    public void onBindViewHolder(EntryViewHolder holder, int position) {
        try {
            String name = "";

            EventRecord entry = entries.get(position);
            if (entry != null) {
                name = entries.get(position).getName();

                // The label shows only when the name is non-empty and ScreenUtils.flagEnabled is
                // on. Otherwise it is hidden and its text cleared, so a recycled row never shows
                // an older name.
                if (name != null && name.length() > 0
                        && ScreenUtils.flagEnabled) {
                    holder.textLabel.setVisibility(View.VISIBLE);
                    holder.textLabel.setText(name);
                } else {
                    holder.textLabel.setVisibility(View.GONE);
                    holder.textLabel.setText("");
                }
            }

            // Pending and sending both use the pending icon. Sent defers to the record's status
            // string, failed shows the failed icon, and any other code hides the icon.
            if (entries.get(position).getSyncStatus() == ItemStatus.pending.getCode()) {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon
                        .setImageResource((int) CaseMenuIcons.pendingIcon);
            } else if (entries.get(position).getSyncStatus() == ItemStatus.sending
                    .getCode()) {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon
                        .setImageResource((int) CaseMenuIcons.pendingIcon);
            } else if (entries.get(position).getSyncStatus() == ItemStatus.sent
                    .getCode()) {
                // Only these five status strings set an icon. For any other string the icon keeps
                // whatever visibility and image the reused holder already had.
                switch (entries.get(position).getStatus()) {
                    case "Draft": {
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon
                                .setImageResource((int) CaseMenuIcons.draftIcon);
                        break;
                    }
                    case "Active": {
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon
                                .setImageResource((int) CaseMenuIcons.activeIcon);
                        break;
                    }
                    case "Complete": {
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon
                                .setImageResource((int) CaseMenuIcons.completeIcon);
                        break;
                    }
                    case "Cancelled": {
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon
                                .setImageResource((int) CaseMenuIcons.cancelledIcon);
                        break;
                    }
                    case "Inactive": {
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon
                                .setImageResource((int) CaseMenuIcons.inactiveIcon);
                        break;
                    }
                }

            } else if (entries.get(position).getSyncStatus() != ItemStatus.failed
                    .getCode()) {
                holder.statusIcon.setImageResource(0);
                holder.statusIcon.setVisibility(View.GONE);
            } else {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon
                        .setImageResource((int) CaseMenuIcons.failedIcon);
            }

            // The last item gets a fixed bottom margin, the others one derived from the screen.
            RelativeLayout.LayoutParams lpEditButton;
            // Example: with 5 entries, only position 4 gets the fixed 30 pixel margin, and
            // positions 0 to 3 get the screen-derived one.
            if (entries != null && entries.size() > 0 && position == (entries.size()) - 1) {
                lpEditButton = (RelativeLayout.LayoutParams) holder.container
                        .getLayoutParams();
                lpEditButton.bottomMargin = 30;

                holder.container.setLayoutParams(lpEditButton);
            } else {
                lpEditButton = (RelativeLayout.LayoutParams) holder.container
                        .getLayoutParams();
                // The value from ScreenUtils.resolveScreenLayout is treated as dp and converted to
                // pixels, because layout margins are in pixels.
                lpEditButton.bottomMargin = ScreenUtils
                        .dpToPx(ScreenUtils
                                .resolveScreenLayout(context));

                holder.container.setLayoutParams(lpEditButton);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    class EntryViewHolder extends RecyclerView.ViewHolder {
        public TextView textLabel;
        RelativeLayout container;
        ImageView statusIcon;

        public EntryViewHolder(View itemView) {
            super(itemView);

            // If a lookup or cast fails, the remaining fields stay null, and later binds of this
            // holder fail inside their own catch.
            try {
                textLabel = (TextView) itemView.findViewById((int) ViewIds.textLabelId);
                container = (RelativeLayout) itemView.findViewById((int) ViewIds.containerId);
                statusIcon = (ImageView) itemView
                        .findViewById((int) ViewIds.statusIconId);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
