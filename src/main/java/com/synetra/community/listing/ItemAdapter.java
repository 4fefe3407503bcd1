/*
 * RecyclerView adapter that shows Item rows and filters them by title. It holds the full list and
 * a filtered list, which the constructor makes the same object; each filter pass replaces
 * filteredItems and reports through ItemListener whether it is empty. Binding reads filteredItems,
 * so positions refer to the filtered view. Rows show two action buttons only for draft items, and
 * those buttons report the bound item through ItemListener; while selectable is true every row
 * view is disabled.
 */
package com.synetra.community.listing;

import android.content.Context;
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
import com.synetra.community.LayoutIds2;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.CommunityUtils;

import java.util.ArrayList;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> implements Filterable {

    private Context context;
    private ArrayList<Item> items;
    private ArrayList<Item> filteredItems;
    private ItemListener listener;
    private boolean selectable;
    private int selectMode;

    public ItemAdapter(Context context, ArrayList<Item> items, ItemListener listener) {
        this.context = context;
        this.items = items;
        // Starts as the same list object as items, so every item shows until a filter pass runs.
        this.filteredItems = items;
        this.listener = listener;
    }

    /**
     * Sets the enabled flag on the view and then, depth first, on every descendant, so a whole row
     * subtree follows one call.
     */
    public static void setEnabledRecursive(
            View view,
            boolean enabled
    ) {
        view.setEnabled(enabled);

        if (view instanceof ViewGroup) {

            ViewGroup viewGroup =
                    (ViewGroup) view;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {

                setEnabledRecursive(
                        viewGroup.getChildAt(i),
                        enabled
                );
            }
        }
    }

    public ArrayList<Item> getFilteredItems() {
        return filteredItems;
    }

    public boolean isSelectable() {
        return selectable;
    }


    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull ViewHolder holder, int position) {
        try {
            // Rows are disabled while the adapter is selectable; this is redone on every bind
            // because recycled holders keep their last state.
            setEnabledRecursive(
                    holder.itemView,
                    !isSelectable()
            );


            Item item = filteredItems.get(position);

            if (item != null) {

                // The click listeners in ViewHolder read these tags, so they act on whichever item
                // is bound now.
                holder.primaryButton.setTag(item);
                holder.secondaryButton.setTag(item);

                if (item.getTitle() != null && item.getTitle().length() > 0) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(item.getTitle());
                } else {
                    // The title stays visible even when empty, whereas an empty subtitle is
                    // removed from the layout with GONE.
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText("");
                }

                if (item.getSubtitle() != null && item.getSubtitle().length() > 0) {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                    holder.subtitleView.setText(item.getSubtitle());
                } else {
                    holder.subtitleView.setVisibility(View.GONE);
                    holder.subtitleView.setText("");
                }


                // Action buttons appear only for the status draft, compared case-insensitively; a
                // null status hides them.
                if (item.getStatus() != null && item.getStatus().toLowerCase().contentEquals("draft")) {
                    holder.primaryButton.setVisibility(View.VISIBLE);
                    holder.secondaryButton.setVisibility(View.VISIBLE);
                } else {
                    holder.primaryButton.setVisibility(View.GONE);
                    holder.secondaryButton.setVisibility(View.GONE);
                }


                CommunityUtils.setStatusIcon(item.getId(), item.getStatus(), holder.imageView);

                // Both branches set a background because a recycled row would otherwise keep the
                // highlight of the item it showed before; the unhighlighted case resolves the
                // theme's selectableItemBackground on each bind.
                if (item.isHighlighted()) {
                    holder.container.setBackgroundColor(context.getResources().getColor(ColorIds.highlightcolor));
                } else {

                    TypedValue backgroundValue =
                            new TypedValue();

                    context.getTheme()
                            .resolveAttribute(
                                    android.R.attr.selectableItemBackground,
                                    backgroundValue,
                                    true
                            );

                    holder.container.setBackgroundResource(backgroundValue.resourceId);
                }
            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    @androidx.annotation.NonNull
    @Override
    public ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(LayoutIds2.listitemlayout, parent, false);
        return new ViewHolder(view);
    }

    public void setMode(int mode) {
        this.selectMode = mode;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Each call builds a new Filter; performFiltering runs off the UI thread and publishResults
     * runs on it, as android.widget.Filter arranges.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String filterPattern = charSequence.toString();
                ArrayList<Item> result;
                // An empty pattern returns the full list itself, not a copy. Otherwise titles
                // match case-insensitively by substring: the pattern ann keeps Joanne and ANNUAL,
                // and items with a null title never match.
                if (filterPattern.isEmpty()) {
                    result = items;
                } else {
                    ArrayList<Item> filteredList = new ArrayList<>();
                    for (Item item : items) {
                        if (item.getTitle() != null && item.getTitle().toLowerCase().contains(filterPattern.toLowerCase())) {
                            filteredList.add(item);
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
                try {
                    // Replacing the reference and notifying together keeps getItemCount and
                    // onBindViewHolder reading the same list.
                    filteredItems = (ArrayList<Item>) filterResults.values;
                    notifyDataSetChanged();
                    if (filteredItems.size() > 0) {
                        if (listener != null) listener.onEmptyChanged(false);
                    } else {
                        if (listener != null) listener.onEmptyChanged(true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }


    @Override
    public int getItemCount() {
        // Counts the filtered list, so the RecyclerView only sees matching items.
        return filteredItems.size();
    }

    /**
     * onEmptyChanged is called after each filter pass, with true when nothing matched.
     */
    public interface ItemListener {
        void onPrimaryAction(Item item);

        void onSecondaryAction(Item item);

        void onEmptyChanged(boolean toggle);
    }

    /**
     * Holds one row's views, found once when the row is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView primaryButton;
        private TextView secondaryButton;
        private TextView subtitleView;
        private ImageView imageView;
        private RelativeLayout container;

        private ViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            try {
                titleView = itemView.findViewById(ViewIds.titletextview);
                primaryButton = itemView.findViewById(ViewIds.primarybutton);
                secondaryButton = itemView.findViewById(ViewIds.secondarybutton);
                subtitleView = itemView.findViewById(ViewIds.subtitletextview);
                imageView = itemView.findViewById(ViewIds.imageview);
                container = itemView.findViewById(ViewIds.containerframelayout);

                // Listeners are set once per holder and read the tag at click time, so they stay
                // correct after the holder is rebound to another item.
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Item item = (Item) view.getTag();
                        if (listener != null) listener.onPrimaryAction(item);
                    }
                });

                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Item item = (Item) view.getTag();
                        if (listener != null) listener.onSecondaryAction(item);
                    }
                });


            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }
    }
}
