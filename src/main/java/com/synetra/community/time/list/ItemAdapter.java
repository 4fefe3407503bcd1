/*
 * Shows a list of TimeAccount rows in a RecyclerView and narrows that list by a name search. It
 * keeps two lists: allItems, the full list handed in by the caller, and visibleItems, which starts
 * as that same list object and is replaced by each filter result. getItemCount and
 * onBindViewHolder read only visibleItems. A filter pass ends in publishResults, which swaps in
 * the new list, redraws every row and tells the EmptyStateListener whether anything is left. The
 * disabled flag and viewMode are set from outside and take effect only when rows are next bound.
 */
package com.synetra.community.time.list;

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
import com.synetra.community.LayoutIds;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.CommunityUtils;

import java.util.ArrayList;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> implements Filterable
{
    private Context context = null;
    /**
     * The caller's list is kept by reference and not copied, so items the caller adds to it become
     * part of the filter's source.
     */
    private ArrayList<TimeAccount> allItems = null;
    /**
     * Starts as the same object as allItems. After a non-empty search it is a new list, so a
     * position here can differ from that item's position in allItems.
     */
    private ArrayList<TimeAccount> visibleItems = null;
    /**
     * May be null; publishResults checks it before each call.
     */
    private EmptyStateListener listener = null;
    /**
     * 0 shows the description line in each row; any other value removes it from the layout.
     */
    private int viewMode = 0;
    /**
     * While true, every bound row and all of its child views are disabled.
     */
    private boolean disabled = false;

    /**
     * Called after each filter pass with true when no rows are left to show.
     */
    public interface EmptyStateListener {
        void onEmptyChanged(boolean empty);
    }

    /**
     * Looks up the six views of a row once for each inflated view, so binding can reuse them when
     * the row is recycled.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder
    {
        private TextView nameView = null;
        private TextView createdLabel = null;
        private TextView descriptionView = null;
        private TextView typeView = null;
        private ImageView iconView = null;
        private RelativeLayout rowView = null;

        private ItemViewHolder(View itemView)
        {
            super(itemView);

            try
            {
                nameView = itemView.findViewById(ViewIds.accountName);
                createdLabel = itemView.findViewById(ViewIds.accountCreated);
                descriptionView = itemView.findViewById(ViewIds.accountDescription);
                typeView = itemView.findViewById(ViewIds.accountType);
                iconView = itemView.findViewById(ViewIds.accountStatusIcon);
                rowView = itemView.findViewById(ViewIds.accountRow);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Both lists begin as the caller's list, so before any search the adapter shows every item in
     * the caller's order.
     */
    public ItemAdapter(Context context, ArrayList<TimeAccount> items, EmptyStateListener listener)
    {
        this.context = context;
        this.allItems = items;
        this.visibleItems = items;
        this.listener = listener;
    }


    /**
     * Sets the enabled state on the view and then, recursively and depth first, on every
     * descendant. For a view that is not a ViewGroup only the view itself changes.
     */
    public static void setViewEnabled(View view, boolean enabled)
    {
        try
        {
            view.setEnabled(enabled);

            if (view instanceof ViewGroup)
            {
                ViewGroup viewGroup = (ViewGroup) view;

                for (int i = 0; i < viewGroup.getChildCount(); i++)
                {
                    View child = viewGroup.getChildAt(i);
                    setViewEnabled(child, enabled);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int itemType)
    {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.timeAccountRow, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position)
    {
        try
        {
            // Runs before the null check on the item, so even a row bound to a null entry shows
            // the current disabled state.
            setViewEnabled(holder.itemView, !isDisabled());

            // The position indexes the filtered visibleItems list, not allItems.
            TimeAccount item = visibleItems.get(position);

            if (item != null)
            {
                if (item.getName() != null && item.getName().length() > 0)
                {
                    holder.nameView.setVisibility(View.VISIBLE);
                    holder.nameView.setText(item.getName());
                }
                else
                {
                    // The name view stays visible either way. A null or empty name clears the
                    // text, so a recycled row does not keep the name it showed before.
                    holder.nameView.setVisibility(View.VISIBLE);
                    holder.nameView.setText("");
                }

                // Mode 0 shows the description, and an absent one is blanked. Any other mode hides
                // the view with GONE, so it takes no space.
                if (viewMode == 0)
                {
                    if (item.getDescription() != null && item.getDescription().length() > 0)
                    {
                        holder.descriptionView.setVisibility(View.VISIBLE);
                        holder.descriptionView.setText(item.getDescription());
                    }
                    else
                    {
                        holder.descriptionView.setVisibility(View.VISIBLE);
                        holder.descriptionView.setText("");
                    }
                }
                else
                {
                    holder.descriptionView.setVisibility(View.GONE);
                }

                if (item.getCreated() != null && item.getCreated().length() > 0)
                {
                    holder.createdLabel.setVisibility(View.VISIBLE);
                    // A colon is appended, so a created value of "05-Mar-21 14:30" is shown as
                    // "05-Mar-21 14:30:".
                    holder.createdLabel.setText(item.getCreated() + ":");
                }
                else
                {
                    // With no created value the label is hidden and cleared, so a recycled row
                    // does not show an old date.
                    holder.createdLabel.setVisibility(View.GONE);
                    holder.createdLabel.setText("");
                }

                if (item.getType() != null && item.getType().length() > 0)
                {
                    holder.typeView.setVisibility(View.VISIBLE);
                    // A missing type hides the view. Otherwise the text goes through
                    // CommunityUtils.capitalize before it is shown.
                    holder.typeView.setText(CommunityUtils.capitalize(item.getType()));
                }
                else
                {
                    holder.typeView.setVisibility(View.GONE);
                    holder.typeView.setText("");
                }

                // The icon is chosen from both the numeric status code and the status text.
                CommunityUtils.setStatusIcon(item.getStatusCode(), item.getStatus(), holder.iconView);

                // Selected rows get the highlight colour. Other rows get the theme's
                // selectableItemBackground, so a recycled row that was highlighted drops the
                // highlight.
                if (item.isSelected())
                {
                    holder.rowView.setBackgroundColor(context.getResources().getColor(ColorIds.highlight));
                }
                else
                {
                    TypedValue outValue = new TypedValue();
                    // With resolveRefs true, outValue.resourceId holds the drawable resource that
                    // setBackgroundResource needs.
                    context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    holder.rowView.setBackgroundResource(outValue.resourceId);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the mode. Rows already on screen keep their layout until the adapter is
     * notified.
     */
    public void setViewMode(int viewMode)
    {
        this.viewMode = viewMode;
    }

    /**
     * Returns the live list, not a copy. The controller uses tap positions as indexes into it.
     */
    public ArrayList<TimeAccount> getVisibleItems()
    {
        return visibleItems;
    }

    public boolean isDisabled()
    {
        return disabled;
    }

    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

    @Override
    public Filter getFilter()
    {
        // A new Filter is built on each call. Android runs performFiltering on a worker thread and
        // publishResults on the UI thread.
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                // A null constraint throws here. An empty string gives back allItems itself, not a
                // copy, which restores the full list.
                String charString = constraint.toString();
                ArrayList<TimeAccount> resultList;

                if (charString.isEmpty())
                {
                    resultList = allItems;
                }
                else
                {
                    ArrayList<TimeAccount> filteredList = new ArrayList<>();

                    for (TimeAccount row : allItems)
                    {
                        // Case-insensitive substring match on the name only. For example, "PRO"
                        // keeps "Project" and "Reprocess" but drops "Budget". A null name throws
                        // and ends the filter pass.
                        if (row.getName().toLowerCase().contains(charString.toLowerCase()))
                            filteredList.add(row);
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // results.values is the ArrayList built in performFiltering, so the cast holds.
                visibleItems = (ArrayList<TimeAccount>) results.values;
                // The whole list is redrawn because the new positions have no relation to the old
                // ones.
                notifyDataSetChanged();

                // Emptiness is reported on every publish, even when it has not changed.
                if (visibleItems.size() > 0)
                {
                    if (listener != null)
                        listener.onEmptyChanged(false);
                }
                else
                {
                    if (listener != null)
                        listener.onEmptyChanged(true);
                }
            }
        };
    }

    @Override
    public int getItemCount()
    {
        // The count comes from visibleItems, so items hidden by the search are not laid out.
        return visibleItems.size();
    }
}
