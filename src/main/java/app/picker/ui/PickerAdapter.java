/*
 * Shows a grid of QuickPhrase icons in a RecyclerView and narrows them by keyword through its
 * Filter. The adapter keeps the full list and a filtered view of it: filteredItems starts as the
 * very same list object, and each filter pass replaces it with either allItems again or a new list
 * of matches. Binding reads filteredItems by position, so positions reported by clicks refer to
 * the filtered list. The optional EmptyListener hears whether the last filter result had any rows.
 */
package app.picker.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import phrases.model.QuickPhrase;
import app.resources4.ResourceIds;
import app.resources4.ViewIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.ItemHolder> implements Filterable
{
    private final ArrayList<QuickPhrase> allItems;
    private final EmptyListener emptyListener;
    private final Context context;
    private final boolean hideBackground;
    private final boolean showIndicator;
    /**
     * Read by getItemCount and onBindViewHolder, and handed out as is by getFilteredItems, so
     * callers index the same list the grid shows.
     */
    private ArrayList<QuickPhrase> filteredItems;
    private boolean loading;


    public PickerAdapter(Context context, ArrayList<QuickPhrase> allItems, boolean hideBackground, boolean showIndicator, EmptyListener emptyListener)
    {
        this.context = context;
        this.allItems = allItems;
        this.filteredItems = allItems;
        this.emptyListener = emptyListener;
        this.hideBackground = hideBackground;
        this.showIndicator = showIndicator;
    }

    private void loadImage(QuickPhrase item, ImageView imageView)
    {
        try
        {
            // An icon of 0 means no image request is made for this item.
            if (item.getIcon() != 0)
            {
                // DiskCacheStrategy.ALL lets Glide keep both the source data and the decoded
                // result on disk for reuse when rows are rebound.
                Glide.with(context).load(item.getIcon()).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public ArrayList<QuickPhrase> getFilteredItems()
    {
        return filteredItems;
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position)
    {
        // The try wraps the whole bind, so an out-of-range position or a failed lookup only prints
        // a stack trace and leaves the row as it was.
        try
        {
            QuickPhrase item = filteredItems.get(position);

            if (item != null)
            {
                loadImage(item, holder.thumbnail);

                // The indicator appears only when the item is flagged selected and the adapter was
                // created with showIndicator; otherwise it is set to GONE, which also clears it on
                // a recycled row.
                if (item.isSelected() && showIndicator)
                {
                    holder.indicator.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.indicator.setVisibility(View.GONE);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public ItemHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params resolve against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.firstLayoutId, parent, false);
        return new ItemHolder(itemView);
    }

    public void setLoading(boolean mode)
    {
        loading = mode;
    }

    class ItemHolder extends RecyclerView.ViewHolder
    {
        private ImageView thumbnail;
        private ImageView indicator;
        private RelativeLayout container;


        private ItemHolder(View itemView)
        {
            super(itemView);

            try
            {
                container = itemView.findViewById(ViewIds.container);
                thumbnail = itemView.findViewById(ViewIds.thumbnail);
                indicator = itemView.findViewById(ViewIds.indicator);

                // hideBackground belongs to the outer adapter, which ItemHolder can read because
                // it is an inner, non-static class.
                if (hideBackground)
                {
                    container.setBackground(null);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Filter getFilter()
    {
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence)
            {
                // Matching is a case-insensitive substring test of the typed text against each
                // item's keywords string; for example "Ca" matches keywords "coffee, cake".
                final String typedKeywords = charSequence.toString();
                ArrayList<QuickPhrase> filteredList;

                if (typedKeywords.isEmpty())
                {
                    // An empty query returns allItems itself rather than a copy, which restores
                    // the unfiltered list.
                    filteredList = allItems;
                }
                else
                {
                    filteredList = new ArrayList<QuickPhrase>();

                    for (QuickPhrase item : allItems)
                    {
                        if (item.getKeywords().toLowerCase().contains(typedKeywords.toLowerCase()))
                        {
                            filteredList.add(item);
                        }
                    }
                }

                // performFiltering runs on a worker thread. Only publishResults assigns
                // filteredItems, on the UI thread.
                FilterResults results = new FilterResults();
                results.values = filteredList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults parentResults)
            {
                // The cast relies on performFiltering above always putting an
                // ArrayList<QuickPhrase> into values.
                filteredItems = (ArrayList<QuickPhrase>) parentResults.values;
                notifyDataSetChanged();

                // The listener hears false for one or more rows and true for none; with no
                // listener the method just returns after the refresh.
                if (filteredItems.size() > 0)
                {
                    if (emptyListener == null)
                    {
                        return;
                    }

                    emptyListener.onEmptyChanged(false);
                }
                else
                {
                    if (emptyListener == null)
                    {
                        return;
                    }

                    emptyListener.onEmptyChanged(true);
                }

            }
        };
    }

    @Override
    public int getItemCount()
    {
        return filteredItems.size();
    }

    public interface EmptyListener
    {
        void onEmptyChanged(boolean isEmpty);
    }
}
