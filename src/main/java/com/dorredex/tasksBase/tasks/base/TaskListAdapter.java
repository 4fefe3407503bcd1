/*
 * Shows a list of TaskRecord entries as rows, each with a title, a name, a status icon and a
 * background that marks selection. onCreateViewHolder inflates the row layout, and the holder
 * looks up its child views once. onBindViewHolder then fills those views from the record at a
 * given position each time a row is shown or reused. The adapter keeps the list reference it was
 * given, so getItemCount and binding both read that same list. Exceptions during view lookup or
 * binding are printed and swallowed, which can leave a row only partly updated.
 */
package com.dorredex.tasksBase.tasks.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ids4.ActionIcons;
import app.ids4.DrawableIds;
import app.ids4.LayoutIds;
import app.ids4.ViewIds;
import tasks.model.TaskRecord;
import app.schedule.model.MessageStatus;
import app.constants.AppUtils;

import java.util.ArrayList;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.TaskViewHolder> {

    private Context context;
    private ArrayList<TaskRecord> tasks;

    /**
     * Holds the row's views so binding does not search the layout again; subtitleText is hidden
     * here and binding never changes it.
     */
    class TaskViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText, subtitleText, detailText; RelativeLayout itemLayout;
        ImageView statusIcon;
        public TaskViewHolder(View view) {
            super(view);
            try {
                titleText = (TextView) view.findViewById(ViewIds.titleText);
                subtitleText = (TextView) view.findViewById(ViewIds.subtitleText);
                subtitleText.setVisibility(View.GONE);
                detailText = (TextView) view.findViewById(ViewIds.detailText);
                itemLayout = (RelativeLayout)view.findViewById(ViewIds.itemLayout);
                statusIcon = (ImageView)view.findViewById(ViewIds.statusIcon);
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * The list must not be null, because getItemCount calls size() on it without a check.
     */
    public TaskListAdapter(Context applicationContext, ArrayList<TaskRecord> tasks) {
        this.context = applicationContext;
        this.tasks = tasks;
    }

    /**
     * Both branches set a drawable, so a recycled row never keeps the background of the record it
     * showed before.
     */
    private void applyBackground(RelativeLayout holderLayout, boolean isSelected) {
        try {
            if (isSelected) {
                holderLayout.setBackground(ContextCompat.getDrawable(context, DrawableIds.second));
            } else {
                holderLayout.setBackground(ContextCompat.getDrawable(context, DrawableIds.first));
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        try {
            TaskRecord data = tasks.get(position);
            if (data != null) {
                // The title is shown only when it is non-empty and AppUtils.online is true; for
                // example, a title of "Buy milk" while offline is hidden and cleared.
                if (data.getTitle() != null && data.getTitle().length()>0 && AppUtils.online) {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.titleText.setText(data.getTitle());
                } else {
                    holder.titleText.setVisibility(View.GONE);
                    holder.titleText.setText("");
                }
                // The text is cleared on an empty name so a reused row does not show the previous
                // record's name.
                if (data.getName() != null && data.getName().length()>0 ) {
                    holder.detailText.setText(data.getName());
                } else {
                    holder.detailText.setText("");
                }
            }
            if (tasks.get(position).isSelected()) {
                applyBackground(holder.itemLayout, true);
            } else {
                applyBackground(holder.itemLayout, false);
            }

            // Icon depends on the send status and, once sent, on the task state
            if (tasks.get(position).getOrder() == MessageStatus.pending.getCode()) {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(ActionIcons.statusPending);
            } else if (tasks.get(position).getOrder() == MessageStatus.sending.getCode()) {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(ActionIcons.statusPending);
            } else if (tasks.get(position).getOrder() == MessageStatus.sent.getCode()) {
                // Once a record is sent, the icon follows its state; a state other than the five
                // listed leaves the icon's image and visibility as they were from the view's last
                // binding.
                switch (tasks.get(position).getState()) {
                    case "Draft":
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon.setImageResource(ActionIcons.statusDraft);
                        break;
                    case "Active":
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon.setImageResource(ActionIcons.statusActive);
                        break;
                    case "Inactive":
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon.setImageResource(ActionIcons.statusInactive);
                        break;
                    case "Complete":
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon.setImageResource(ActionIcons.statusComplete);
                        break;
                    case "Cancelled":
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon.setImageResource(ActionIcons.statusCancelled);
                        break;
                }
            } else if (tasks.get(position).getOrder() == MessageStatus.failed.getCode()) {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(ActionIcons.statusFailed);
            } else {
                // Any other order code clears the image and hides the icon.
                holder.statusIcon.setImageResource(0);
                holder.statusIcon.setVisibility(View.GONE);
            }

            // The last item gets a fixed bottom margin, the others a screen-dependent one
            if (tasks != null && tasks.size()>0 && position == tasks.size()-1){
                // The cast needs itemLayout's parent to be a RelativeLayout; otherwise the
                // exception is caught and the margin stays unchanged.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.itemLayout.getLayoutParams();
                // This value is set directly in pixels, while the other branch converts a dp value
                // taken from the screen code; in a list of 4, position 3 gets 30 and positions 0
                // to 2 get the converted value.
                lp.bottomMargin = 30;
                holder.itemLayout.setLayoutParams(lp);
            }else{
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.itemLayout.getLayoutParams();
                // Both branches set the margin, so a view recycled from the last position does not
                // carry its margin to other rows.
                lp.bottomMargin = AppUtils.dpToPx(AppUtils.getDeviceScreenCode(context));
                holder.itemLayout.setLayoutParams(lp);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false gives the row layout params from the parent,
        // while RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.taskListItem, parent, false);
        return new TaskViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The count follows the list's current size, so the list must stay in step with what
        // RecyclerView was told about it.
        return tasks.size();
    }
}
