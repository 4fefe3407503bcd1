/*
 * Binds community items into RecyclerView rows and filters them by title. items is the full list
 * and filteredItems is the list being shown; both start as the same list, and getFilter replaces
 * filteredItems, redraws and tells the EmptyStateListener whether anything matched. mode switches
 * rows between a detailed form, with member count and description, and a compact form, and locked
 * disables every view in a row when it is bound. Neither setter refreshes rows on its own, so rows
 * already bound change only when they are bound again.
 */
package com.synetra.community.communities;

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
import com.synetra.community.StringIds;
import com.synetra.community.ViewIds;

import java.util.ArrayList;

public class CommunityListAdapter extends RecyclerView.Adapter<CommunityListAdapter.CommunityListHolder> implements Filterable {
    private Context context;
    /**
     * Full unfiltered list; filtering always starts from it.
     */
    private ArrayList<CommunityItem> items;
    /**
     * List that positions and getItemCount refer to; it starts as the same instance as items and
     * is replaced by each filter result.
     */
    private ArrayList<CommunityItem> filteredItems;
    private EmptyStateListener listener;
    /**
     * 0 shows member count and description; any other value hides both.
     */
    private int mode;
    /**
     * When true, rows are bound with every view in them disabled.
     */
    private boolean locked;

    /**
     * Caches a row's views once, so binding does not search the view tree again.
     */
    class CommunityListHolder extends RecyclerView.ViewHolder {
        private ImageView avatarImage, categoryIcon;
        private TextView countView, detailView, labelView, nameView, summaryView;
        private RelativeLayout container;

        private CommunityListHolder(View view) {
            super(view);
            try {
                this.nameView = (TextView) view.findViewById(ViewIds.community_name);
                this.countView = (TextView) view.findViewById(ViewIds.member_count);
                this.labelView = (TextView) view.findViewById(ViewIds.owner_label);
                this.detailView = (TextView) view.findViewById(ViewIds.community_description);
                this.summaryView = (TextView) view.findViewById(ViewIds.community_summary);
                this.categoryIcon = (ImageView) view.findViewById(ViewIds.category_icon);
                this.avatarImage = (ImageView) view.findViewById(ViewIds.status_icon);
                this.container = (RelativeLayout) view.findViewById(ViewIds.item_container);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface EmptyStateListener {
        /**
         * Called with true when a filter result is empty and with false otherwise.
         */
        void onEmptyStateChanged(boolean z);
    }

    /**
     * Sets enabled on the view and then, depth first, on every descendant, so one call locks or
     * unlocks a whole row.
     */
    public static void setViewEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewEnabledRecursive(group.getChildAt(i), enabled);
            }
        }
    }

    public CommunityListAdapter(Context context2, ArrayList<CommunityItem> arrayList, EmptyStateListener listener2) {
        this.context = context2;
        this.items = arrayList;
        // No copy is made: filteredItems and items share the caller's list until a non-empty query
        // is filtered, so changes to that list show directly.
        this.filteredItems = arrayList;
        this.listener = listener2;
    }

    @Override
    public CommunityListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CommunityListHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds2.item_community, viewGroup, false));
    }

    /**
     * Applies from the next bind; rows already visible keep their old layout until they are
     * rebound.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLocked(boolean z) {
        this.locked = z;
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * Binds the shown item at position i; any exception is printed and leaves the row partly
     * bound.
     */
    @Override
    public void onBindViewHolder(CommunityListHolder communityListHolder, int i) {
        try {
            // Runs first on every bind, so a recycled row also loses a previous locked state.
            setViewEnabledRecursive(communityListHolder.itemView, !isLocked());
            CommunityItem communityItem = this.filteredItems.get(i);
            if (communityItem != null) {
                int memberCount = 0;
                // A recycled row may still hold another item's state, so each branch below sets
                // visibility explicitly in both directions.
                if (communityItem.getCategory() == null || communityItem.getCategory().length() <= 0) {
                    communityListHolder.categoryIcon.setVisibility(View.GONE);
                } else {
                    communityListHolder.categoryIcon.setVisibility(View.VISIBLE);
                    communityListHolder.categoryIcon.setImageResource(CommunityUtils.getCategoryIconRes(communityItem.getCategory()));
                }
                // An empty title still leaves the name view visible, showing an empty string.
                if (communityItem.getTitle() == null || communityItem.getTitle().length() <= 0) {
                    communityListHolder.nameView.setVisibility(View.VISIBLE);
                    communityListHolder.nameView.setText("");
                } else {
                    communityListHolder.nameView.setVisibility(View.VISIBLE);
                    communityListHolder.nameView.setText(communityItem.getTitle());
                }
                String memberWord = "";
                // The member text is the raw getAvatar value, a space, and then the plural string
                // when that value parses above 1, or the singular otherwise. Example: "3" gives 3
                // plus the members string, and "1" or "0" gets the member string. A non-numeric
                // value throws NumberFormatException after the count view is made visible but
                // before its text is set, so the rest of the row keeps its recycled content.
                if (this.mode == 0) {
                    if (communityItem.getAvatar() == null || communityItem.getAvatar().length() <= 0) {
                        communityListHolder.countView.setVisibility(View.GONE);
                    } else {
                        communityListHolder.countView.setVisibility(View.VISIBLE);
                        TextView textView = communityListHolder.countView;
                        StringBuilder sb = new StringBuilder();
                        sb.append(communityItem.getAvatar());
                        sb.append(" ");
                        String avatar = communityItem.getAvatar();
                        if (avatar != null && avatar.length() > 0) {
                            memberCount = Integer.parseInt(avatar);
                        }
                        if (memberCount > 1) {
                            memberWord = this.context.getResources().getString(StringIds.members);
                        } else {
                            memberWord = this.context.getResources().getString(StringIds.member);
                        }
                        sb.append(memberWord);
                        textView.setText(sb.toString());
                    }
                } else {
                    communityListHolder.countView.setVisibility(View.GONE);
                }
                if (this.mode == 0) {
                    if (communityItem.getUrl() == null || communityItem.getUrl().length() <= 0) {
                        communityListHolder.detailView.setVisibility(View.VISIBLE);
                        communityListHolder.detailView.setText("");
                    } else {
                        communityListHolder.detailView.setVisibility(View.VISIBLE);
                        communityListHolder.detailView.setText(communityItem.getUrl());
                    }
                } else {
                    communityListHolder.detailView.setVisibility(View.GONE);
                }
                // An owner name, when present, is shown with a trailing colon, so X appears as
                // "X:".
                if (communityItem.getOwnerName() == null || communityItem.getOwnerName().length() <= 0) {
                    communityListHolder.labelView.setVisibility(View.GONE);
                    communityListHolder.labelView.setText("");
                } else {
                    communityListHolder.labelView.setVisibility(View.VISIBLE);
                    communityListHolder.labelView.setText(communityItem.getOwnerName() + ":");
                }
                if (communityItem.getThumbnail() == null || communityItem.getThumbnail().length() <= 0) {
                    communityListHolder.summaryView.setVisibility(View.GONE);
                    communityListHolder.summaryView.setText("");
                } else {
                    communityListHolder.summaryView.setVisibility(View.VISIBLE);
                    communityListHolder.summaryView.setText(communityItem.getThumbnail());
                }
                // The status icon uses getCount as the send state and getType as the status text.
                CommunityUtils.setStatusIcon(communityItem.getCount(), communityItem.getType(), communityListHolder.avatarImage);
                // Selected rows get a fixed colour and return early; other rows get the background
                // resolved from a theme attribute, which also resets rows that were selected
                // before.
                if (communityItem.isSelected()) {
                    communityListHolder.container.setBackgroundColor(this.context.getResources().getColor(ColorIds.selected_item_background));
                    return;
                }
                TypedValue typedValue = new TypedValue();
                this.context.getTheme().resolveAttribute(16843534, typedValue, true);
                communityListHolder.container.setBackgroundResource(typedValue.resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call returns a new Filter that reads the current items list.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            // A match is a case-insensitive substring of the title, and items with a null title
            // never match. Example: the query "Run" matches "Morning runners" but not "Chess". An
            // empty query returns the items list itself, not a copy.
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charSequence2 = charSequence.toString();
                ArrayList<CommunityItem> result;
                if (charSequence2.isEmpty()) {
                    result = CommunityListAdapter.this.items;
                } else {
                    ArrayList arrayList = new ArrayList();
                    for (CommunityItem next : CommunityListAdapter.this.items) {
                        if (next.getTitle() != null && next.getTitle().toLowerCase().contains(charSequence2.toLowerCase())) {
                            arrayList.add(next);
                        }
                    }
                    result = arrayList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            // The result replaces filteredItems as a whole and the whole list is redrawn; the
            // empty state is reported after the redraw.
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                CommunityListAdapter.this.filteredItems = (ArrayList) filterResults.values;
                CommunityListAdapter.this.notifyDataSetChanged();
                if (CommunityListAdapter.this.filteredItems.size() > 0) {
                    if (CommunityListAdapter.this.listener != null) {
                        CommunityListAdapter.this.listener.onEmptyStateChanged(false);
                    }
                } else if (CommunityListAdapter.this.listener != null) {
                    CommunityListAdapter.this.listener.onEmptyStateChanged(true);
                }
            }
        };
    }

    /**
     * Counts the shown list, so after filtering, positions refer to filteredItems and not items.
     */
    @Override
    public int getItemCount() {
        return this.filteredItems.size();
    }

    /**
     * Returns the live shown list, so a position from this adapter indexes into it directly.
     */
    public ArrayList<CommunityItem> getFilteredItems() {
        return this.filteredItems;
    }
}
