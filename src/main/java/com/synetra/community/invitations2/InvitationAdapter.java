/*
 * Binds a list of InvitationItem rows to a RecyclerView and narrows it with a case-insensitive
 * title search. The adapter keeps two lists: items, the full source, and filteredItems, which the
 * row count and binding read. Both start as the same list reference. The Filter from getFilter
 * computes a subset of items; when it publishes, it swaps filteredItems, redraws every row and
 * reports emptiness to the optional EmptyListener. Each recycled row is rebound from the current
 * filteredItems entry, and the read-only flag enables or disables the whole row tree.
 */
package com.synetra.community.invitations2;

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

public class InvitationAdapter extends RecyclerView.Adapter<InvitationAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * After an empty-query filter, filteredItems is again the same object as items, so a change to
     * one shows in the other.
     */
    private ArrayList<InvitationItem> items, filteredItems;
    private int displayMode;
    private EmptyListener emptyListener;
    private boolean readOnly;

    public InvitationAdapter(Context context, ArrayList<InvitationItem> items, EmptyListener listener) {
        this.context = context;
        this.items = items;
        this.filteredItems = items;
        this.emptyListener = listener;
    }

    /**
     * Sets the flag on the view and then, depth first, on every descendant, so nested controls
     * inside a row are switched too. A leaf view gets only the single setEnabled call.
     */
    public static void setEnabledRecursively(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int childIndex = 0; childIndex < group.getChildCount(); childIndex++)
                setEnabledRecursively(group.getChildAt(childIndex), enabled);
        }
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter. Android's Filter runs performFiltering off the main
        // thread and publishResults on it.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<InvitationItem> result;
                // An empty query returns the full items list itself, not a copy.
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    ArrayList<InvitationItem> filteredItems2 = new ArrayList<>();
                    for (InvitationItem item : items) {
                        // The match is a case-insensitive substring test on the title, and items
                        // with a null title never match. Example: the query "Par" keeps "Party"
                        // and "Spare" but drops "Dinner".
                        if (item.getTitle() != null && (item.getTitle()).toLowerCase().contains(charString.toLowerCase())) {
                            filteredItems2.add(item);
                        }
                    }

                    result = filteredItems2;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The list read by getItemCount is replaced and all rows are redrawn before the
                // listener is told, so the listener sees the new count.
                filteredItems = (ArrayList<InvitationItem>) filterResults.values;
                notifyDataSetChanged();
                // The listener gets false when at least one item matched and true when none did.
                // With no listener, only the redraw happens.
                if (filteredItems.size() > 0) {
                    if (emptyListener == null) return;
                    emptyListener.onEmptyStateChanged(false);
                } else {
                    if (emptyListener == null) return;
                    emptyListener.onEmptyStateChanged(true);
                }
            }
        };
    }

    public ArrayList<InvitationItem> getFilteredItems() {
        return filteredItems;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        try {

            // This runs on every bind because ViewHolders are recycled and may still carry the
            // enabled state of the row they showed before.
            setEnabledRecursively(viewHolder.itemView, !isReadOnly());
            InvitationItem item = this.filteredItems.get(i);
            if (item != null) {
                if (item.getTitle() != null && item.getTitle().length() > 0) {
                    viewHolder.titleView.setVisibility(View.VISIBLE);
                    viewHolder.titleView.setText(item.getTitle());
                } else {
                    // The title stays visible even when blank, while an empty note is hidden with
                    // GONE.
                    viewHolder.titleView.setVisibility(View.VISIBLE);
                    viewHolder.titleView.setText("");
                }

                if (item.getNote() != null && item.getNote().length() > 0) {
                    viewHolder.noteView.setVisibility(View.VISIBLE);
                    viewHolder.noteView.setText(item.getNote());
                } else {
                    viewHolder.noteView.setVisibility(View.GONE);
                    viewHolder.noteView.setText("");
                }

                // placeholder holds the status code written by InvitationFragment; it is passed
                // together with the image URL to set the icon.
                CommunityUtils.setStatusIcon(item.getPlaceholder(), item.getImageUrl(), viewHolder.imageView);

                if (item.isHighlighted()) {
                    viewHolder.rootLayout.setBackgroundColor(this.context.getResources().getColor(ColorIds.highlightBackground));
                } else {
                    // Rows that are not highlighted get the theme's selectableItemBackground,
                    // resolved to a resource id. This replaces any highlight colour left over from
                    // a recycled row.
                    TypedValue outValue = new TypedValue();
                    this.context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    viewHolder.rootLayout.setBackgroundResource(outValue.resourceId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.filteredItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(LayoutIds2.invitationItem, viewGroup, false);

        return new ViewHolder(itemView);
    }

    public interface EmptyListener {
        void onEmptyStateChanged(boolean isEmpty);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView noteView;
        private ImageView imageView;
        private RelativeLayout rootLayout;

        /**
         * If a cast fails, it is printed, and that field and the ones after it stay null.
         */
        private ViewHolder(View view) {
            super(view);
            try {
                this.titleView = (TextView) view.findViewById(ViewIds.titleText);
                this.noteView = (TextView) view.findViewById(ViewIds.noteText);
                this.imageView = (ImageView) view.findViewById(ViewIds.statusIcon);
                this.rootLayout = (RelativeLayout) view.findViewById(ViewIds.itemRoot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
