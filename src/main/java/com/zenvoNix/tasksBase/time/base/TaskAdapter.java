/*
 * Binds ScheduleEntry rows into a RecyclerView. onCreateViewHolder inflates the task row layout,
 * the view holder looks up its five child views once, and onBindViewHolder fills them for a
 * position. Binding shows an optional debug badge, the entry's from text and formatted duration,
 * and a status icon chosen from the numeric state, plus the status string for sent entries. It
 * also sets the row's bottom margin. The text branches reset both content and visibility because
 * holders are recycled between positions; errors are printed and swallowed.
 */
package com.zenvoNix.tasksBase.time.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res4.ItemLayoutRes;
import app.res4.StatusIcons;
import app.res4.ViewIdRes;
import app.enums.ItemStatus;
import app.schedule.model3.ScheduleEntry;
import app.util3.Utils;

import java.util.ArrayList;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskViewHolder> {

    private Context context;
    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly.
     */
    private ArrayList<ScheduleEntry> items;

    public TaskAdapter(Context context, ArrayList<ScheduleEntry> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public void onBindViewHolder(@NonNull TaskViewHolder viewHolder, int position) {
        try {
            ScheduleEntry model = items.get(position);
            if (model != null) {

                //Debug-only label
                if (model.getName() != null && model.getName().length() > 0 && Utils.debugEnabled) {
                    viewHolder.badgeView.setVisibility(View.VISIBLE);
                    viewHolder.badgeView.setText(model.getName());
                } else {
                    viewHolder.badgeView.setVisibility(View.GONE);
                    viewHolder.badgeView.setText("");
                }

                // An empty title uses INVISIBLE rather than GONE, so its space is kept and the row
                // layout stays the same.
                String from = model.getFrom();
                if (from != null && from.length() > 0) {
                    viewHolder.titleView.setVisibility(View.VISIBLE);
                    viewHolder.titleView.setText(from);
                } else {
                    viewHolder.titleView.setText("");
                    viewHolder.titleView.setVisibility(View.INVISIBLE);
                }

                //Show duration
                String duration = Utils.formatDecimalTime(model.getDuration());
                if (duration.length() > 0) {
                    viewHolder.dateView.setVisibility(View.VISIBLE);
                    viewHolder.dateView.setText(duration);
                } else {
                    viewHolder.dateView.setText("");
                    viewHolder.dateView.setVisibility(View.INVISIBLE);
                }
            }

            // State codes are compared with ItemStatus values. Pending and sending share the
            // pending icon, failed has its own, and sent defers to the status string. Any other
            // state clears the icon image and hides it.
            if (items.get(position).getState() == ItemStatus.pending.getValue()) {
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
                viewHolder.statusIcon.setImageResource(StatusIcons.pendingIcon);
            } else if (items.get(position).getState() == ItemStatus.sending.getValue()) {
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
                viewHolder.statusIcon.setImageResource(StatusIcons.pendingIcon);
            } else if (items.get(position).getState() == ItemStatus.sent.getValue()) {

                // Only the five listed status names set an icon; any other string changes nothing
                // here.
                String status = items.get(position).getStatus();
                switch (status) {
                    case "Draft":
                        viewHolder.statusIcon.setVisibility(View.VISIBLE);
                        viewHolder.statusIcon.setImageResource(StatusIcons.draftIcon);
                        break;
                    case "Active":
                        viewHolder.statusIcon.setVisibility(View.VISIBLE);
                        viewHolder.statusIcon.setImageResource(StatusIcons.activeIcon);
                        break;
                    case "Complete":
                        viewHolder.statusIcon.setVisibility(View.VISIBLE);
                        viewHolder.statusIcon.setImageResource(StatusIcons.completeIcon);
                        break;
                    case "Cancelled":
                        viewHolder.statusIcon.setVisibility(View.VISIBLE);
                        viewHolder.statusIcon.setImageResource(StatusIcons.cancelledIcon);
                        break;
                    case "Inactive":
                        viewHolder.statusIcon.setVisibility(View.VISIBLE);
                        viewHolder.statusIcon.setImageResource(StatusIcons.inactiveIcon);
                        break;
                }
            } else if (items.get(position).getState() == ItemStatus.failed.getValue()) {
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
                viewHolder.statusIcon.setImageResource(StatusIcons.failedIcon);
            } else {
                viewHolder.statusIcon.setImageResource(0);
                viewHolder.statusIcon.setVisibility(View.GONE);
            }


            //Add bottom margin to the last child of list_view
            if (items != null && items.size() > 0 && position == items.size() - 1) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.rootLayout.getLayoutParams();
                lp.bottomMargin = 30;
                viewHolder.rootLayout.setLayoutParams(lp);
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.rootLayout.getLayoutParams();
                lp.bottomMargin = Utils.dpToPx(Utils.getLegacyScreenType(context));
                viewHolder.rootLayout.setLayoutParams(lp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @NonNull
    @Override
    public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself. Passing the parent
        // still lets the row root's layout params be built.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(ItemLayoutRes.taskItem, viewGroup, false);
        return new TaskViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the five child views once, when RecyclerView creates the holder, so binding never
     * searches the view tree. Lookup errors are printed.
     */
    class TaskViewHolder extends RecyclerView.ViewHolder {

        public TextView dateView;
        public TextView badgeView;
        public TextView titleView;
        RelativeLayout rootLayout;
        ImageView statusIcon;

        public TaskViewHolder(View view) {
            super(view);
            try {
                badgeView = view.findViewById(ViewIdRes.badgeText);
                titleView = view.findViewById(ViewIdRes.titleText);
                dateView = view.findViewById(ViewIdRes.dateText);
                rootLayout = view.findViewById(ViewIdRes.rootLayout);
                statusIcon = view.findViewById(ViewIdRes.statusIcon);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    }

}
