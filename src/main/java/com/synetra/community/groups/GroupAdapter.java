/*
 * Shows group records as rows in a RecyclerView and narrows them by a case-insensitive search on
 * the name. The adapter holds the full list and a filtered list. Binding, item count and row
 * positions all use the filtered list. The filter reads the full list, publishes a new filtered
 * list, and reports through EmptyStateListener whether any rows remain. The owner controls row
 * appearance with setMode, which decides whether descriptions show, and setDisabled, which
 * disables every row's views on the next bind. Each item's verified flag paints the highlight.
 */
package com.synetra.community.groups;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synetra.community.ColorIds;
import com.synetra.community.LayoutIds;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.CommunityUtils;

import java.util.ArrayList;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> implements Filterable {


    /**
     * Both lists start as the same object. Changes made in place to the passed list therefore
     * reach the adapter until a non-empty search publishes a separate list.
     */
    public GroupAdapter(Context context, ArrayList<GroupData> items, EmptyStateListener listener) {
        this.context = context;
        this.items = items;
        this.filteredItems = items;
        this.listener = listener;
    }

    public ArrayList<GroupData> getFilteredItems(){
        return filteredItems;
    }

    public boolean isDisabled(){
        return disabled;
    }

    /**
     * Every branch sets both visibility and text because holders are recycled and would otherwise
     * keep the values of the row shown before.
     */
    @Override
    public void onBindViewHolder(final GroupViewHolder holder, final int position) {
        try {
            // This runs before the item is read, so a disabled adapter disables every child view
            // of the row through setViewEnabled.
            setViewEnabled(holder.itemView, !isDisabled());
            final GroupData item = filteredItems.get(position);
            if (item != null) {

                if (item.getName() != null && item.getName().length() > 0) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(item.getName());
                } else {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText("");
                }
                // only mode 0 shows the description
                if(mode == 0) {
                    if (item.getDescription() != null && item.getDescription().length() > 0) {
                        holder.detailView.setVisibility(View.VISIBLE);
                        holder.detailView.setText(item.getDescription());
                    } else {
                        holder.detailView.setVisibility(View.VISIBLE);
                        holder.detailView.setText("");
                    }
                }else{
                    holder.detailView.setVisibility(View.GONE);

                }

                if(item.getCreatedDate() != null && item.getCreatedDate().length() > 0){
                    holder.labelView.setVisibility(View.VISIBLE);
                    // A non-empty created date is shown followed by a colon. An empty one hides
                    // the label instead of leaving a blank gap.
                    holder.labelView.setText(item.getCreatedDate() + ":");
                }else{
                    holder.labelView.setVisibility(View.GONE);
                    holder.labelView.setText("");
                }

                if(item.getCategoryName() != null && item.getCategoryName().length() > 0) {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setText(item.getCategoryName());
                }else{
                    holder.statusView.setVisibility(View.GONE);
                    holder.statusView.setText("");
                }


                CommunityUtils.setStatusIcon(item.getPosition(), item.getUpdatedDate(), holder.iconView);

                if (item.isVerified()) {
                    // selected rows get the highlight background
                    holder.rowView.setBackgroundColor(context.getResources().getColor(ColorIds.HIGHLIGHT));
                } else {
                    // Unverified rows get the theme's selectableItemBackground, resolved on each
                    // bind, so the standard touch feedback returns once the highlight is removed.
                    TypedValue typedValue = new TypedValue();
                    Resources.Theme theme = context.getTheme();
                    theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                    holder.rowView.setBackgroundResource(typedValue.resourceId);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.GROUP_ITEM, parent, false);
        return new GroupViewHolder(itemView);
    }

    /**
     * Caches the six child views of a row. An id missing from the layout leaves its field null,
     * and the later bind throws inside onBindViewHolder's catch.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView detailView;
        private TextView labelView;
        private TextView statusView;
        private ImageView iconView;
        private RelativeLayout rowView;

        private GroupViewHolder(View view) {
            super(view);
            try {
                titleView = view.findViewById(ViewIds.GROUP_TITLE);
                labelView = view.findViewById(ViewIds.GROUP_LABEL);
                detailView = view.findViewById(ViewIds.GROUP_DETAIL);
                statusView = view.findViewById(ViewIds.GROUP_STATUS);
                iconView = view.findViewById(ViewIds.GROUP_ICON);
                rowView = view.findViewById(ViewIds.GROUP_ROW);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<GroupData> result;
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    ArrayList<GroupData> filteredList = new ArrayList<>();
                    for (GroupData row : items) {

                        // A row with a null name never matches.
                        if (row.getName() != null && row.getName().toLowerCase().contains(charString.toLowerCase())){
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                filteredItems = (ArrayList<GroupData>) filterResults.values;
                // refresh the list with filtered data
                notifyDataSetChanged();

                if(filteredItems.size() > 0){
                    if(listener == null)
                        return;
                    listener.onEmptyChanged(false);
                }else{
                    if(listener == null)
                        return;
                    listener.onEmptyChanged(true);
                }
            }
        };
    }
    /**
     * Enables or disables the view and, when it is a ViewGroup, every descendant depth-first,
     * because setEnabled on a parent does not reach its children.
     */
    public static void setViewEnabled(final View view, final boolean enabled) {
        view.setEnabled(enabled);
        if (!(view instanceof ViewGroup))
            return;
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i += 1) {
            View child = viewGroup.getChildAt(i);
            setViewEnabled(child, enabled);
        }
    }
    public void setMode(int mode){
        this.mode = mode;
    }
    public void setDisabled(boolean disabled){
        this.disabled = disabled;
    }
    /**
     * Set to true by the controller while a selection is active.
     */
    private boolean disabled;
    /**
     * 0 shows the description line and any other value hides it. The controller passes its view
     * mode here.
     */
    private int mode;
    private Context context;
    private ArrayList<GroupData> items;
    /**
     * The list currently displayed. publishResults replaces it as a whole, and this class never
     * edits it.
     */
    private ArrayList<GroupData> filteredItems;
    private EmptyStateListener listener;

    public interface EmptyStateListener {
        void onEmptyChanged(boolean isEmpty);
    }

}
