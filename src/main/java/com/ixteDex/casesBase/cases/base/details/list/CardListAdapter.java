/*
 * Shows case members as grid cards and lets the list be narrowed by a name search. The list handed
 * to the constructor is kept as the full set, and a second reference holds what is currently
 * shown; binding, counting and positions all read the shown list. The filter runs a lowercase
 * substring match on names and swaps the shown list. It then refreshes the view and tells the
 * empty-state listener whether anything is left. Each card gets a title, an image loaded from a
 * local file path and a colored status strip.
 */
package com.ixteDex.casesBase.cases.base.details.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.cases.core.R;
import app.cases.model.ItemState;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.ItemHolder> implements Filterable
{
    /**
     * Used for Glide requests, drawable lookups and theme attribute resolution during binding.
     */
    private Context context;

    private int mode;

    private boolean selectionMode;

    /**
     * Both fields start as the same list instance. An empty query points the shown list back at
     * this instance, and a non-empty one replaces it with a new list.
     */
    private ArrayList<CaseMember> allItems;
    private ArrayList<CaseMember> filteredItems;

    private EmptyStateListener listener;


    /**
     * The list is kept by reference, not copied, so changes the caller makes to it later show up
     * here.
     */
    public CardListAdapter(Context context, ArrayList<CaseMember> items, EmptyStateListener listener)
    {
        this.context = context;
        this.allItems = items;
        this.filteredItems = items;
        this.listener = listener;
    }

    /**
     * Loads a local file path into target. It returns without touching target when url is null or
     * empty. When no file exists at that path, any pending load is cleared and the placeholder is
     * shown.
     */
    private void loadImage(String url, ImageView target, int placeHolderResId)
    {
        try
        {
            if(url != null && url.length() > 0)
            {
                File file = new File(url);

                if(file.exists())
                {
                    // Glide ties this request to the context's lifecycle and cancels any earlier
                    // request on the same target, so a recycled row never shows a stale image.
                    Glide.with(context)
                            .load(file)
                            .listener(new RequestListener<Drawable>()
                            {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> glideTarget, boolean isFirstResource)
                                {
                                    try
                                    {
                                        /* Show placeholder */
                                        if (placeHolderResId != 0 && placeHolderResId != -1)
                                        {
                                            target.setVisibility(View.VISIBLE);

                                            target.setImageResource(placeHolderResId);
                                        }
                                        else
                                        {
                                            target.setVisibility(View.GONE);
                                        }
                                    }
                                    catch(Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }

                                    // Returning false lets Glide go on with its normal failure
                                    // handling for the target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                                {
                                    return false;
                                }
                            })
                            .into(target);
                }
                else
                {
                    // Clearing first cancels any load still running for a recycled view, so it
                    // cannot later overwrite the placeholder set next.
                    Glide.with(context).clear(target);

                    target.setImageResource(placeHolderResId);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The member's group value is used as the image file path. Without an id, or with an empty
     * path, the placeholder is set directly. Visibility is reset to visible first because a failed
     * load in loadImage may have hidden this recycled view.
     */
    private void bindIcon(CaseMember item, ImageView thumb)
    {
        try
        {
            thumb.setVisibility(View.VISIBLE);

            if(item.getId() != null)
            {
                // An empty path would make loadImage return without touching the view, so this
                // branch sets the placeholder itself.
                String url = item.getGroup();

                if(url != null && url.length() > 0)
                {
                    loadImage(url, thumb, R.drawable.placeholder);
                }
                else
                {
                    thumb.setImageResource(R.drawable.placeholder);
                }
            }
            else
            {
                thumb.setImageResource(R.drawable.placeholder);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Attaching is left to the RecyclerView, which is why attachToRoot is false; the parent is
        // still passed so the layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
        return new ItemHolder(itemView);
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void setSelectionMode(boolean selectionMode)
    {
        this.selectionMode = selectionMode;
    }

    /**
     * Returns the live shown list, not a copy; its indexes match adapter positions.
     */
    public ArrayList<CaseMember> getFilteredItems()
    {
        return filteredItems;
    }

    @Override
    public int getItemCount()
    {
        return filteredItems.size();
    }

    /**
     * Each branch below sets visibility and background explicitly, because holders are recycled
     * and would otherwise keep the previous row's state.
     */
    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position)
    {
        try
        {
            CaseMember item = filteredItems.get(position);

            if (item != null)
            {
                // A null or empty name hides the title so it takes no space.
                if(item.getName() != null && item.getName().length() > 0)
                {
                    holder.titleView.setVisibility(View.VISIBLE);

                    holder.titleView.setText(item.getName());
                }
                else
                {
                    holder.titleView.setVisibility(View.GONE);
                }

                // Set the thumbnail image
                bindIcon(item, holder.avatarView);

                // Set selection background
                if(item.isSelected())
                {
                    holder.container.setBackground(context.getDrawable(R.drawable.selected_item_background));
                }
                else
                {
                    // Unselected rows resolve the theme's selectableItemBackground on every bind,
                    // which restores the touch ripple after a selected background was used.
                    android.util.TypedValue outValue = new android.util.TypedValue();
                    context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    holder.container.setBackgroundResource(outValue.resourceId);
                }

                // Set the status bar color
                int status = item.getStatus();

                // Pending and sending members both get the same fixed color strip.
                if(status == ItemState.pending.getCode())
                {
                    holder.cardView.setVisibility(View.VISIBLE);

                    holder.statusBar.setBackgroundColor(Color.parseColor("#fc46aa"));
                }
                else if(status == ItemState.sending.getCode())
                {
                    holder.cardView.setVisibility(View.VISIBLE);

                    holder.statusBar.setBackgroundColor(Color.parseColor("#fc46aa"));
                }
                else
                {
                    // The role is taken as hex digits with no leading '#'; for example "00FF00"
                    // becomes "#00FF00". If parseColor throws on a value it cannot read, the catch
                    // below ends this bind.
                    String colorHexCode = item.getRole();

                    if(colorHexCode != null && colorHexCode.length() > 0)
                    {
                        holder.cardView.setVisibility(View.VISIBLE);

                        holder.statusBar.setBackgroundColor(Color.parseColor("#" + colorHexCode));
                    }
                    else
                    {
                        // With no color value the whole card holding the strip is hidden.
                        holder.cardView.setVisibility(View.GONE);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public Filter getFilter()
    {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the main
        // thread, so the shown list is only swapped on the main thread.
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence)
            {
                // The caller trims the query before passing it, so whitespace-only input arrives
                // here as empty.
                String charString = charSequence.toString();

                ArrayList<CaseMember> resultList;

                // An empty query brings back the full list instance itself instead of a copy.
                if (charString.isEmpty())
                {
                    resultList = allItems;
                }
                else
                {
                    ArrayList<CaseMember> filteredList = new ArrayList<>();

                    // The match ignores case, so "ann" keeps "Joanna". Members with a null name
                    // never match a non-empty query.
                    for (CaseMember item : allItems)
                    {
                        // Name match condition
                        if (item.getName() != null && item.getName().toLowerCase().contains(charString.toLowerCase()))
                        {
                            filteredList.add(item);
                        }
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults)
            {
                // The cast is safe here because performFiltering only ever stores an ArrayList of
                // members.
                filteredItems = (ArrayList<CaseMember>) filterResults.values;

                // Refresh the list with filter results
                notifyDataSetChanged();

                // The listener is told after every filter pass, with true when nothing matched.
                // With no listener, the list is still refreshed.
                if(filteredItems.size() > 0)
                {
                    if(listener == null)
                    {
                        return;
                    }

                    listener.onEmptyChanged(false);
                }
                else
                {
                    if(listener == null)
                    {
                        return;
                    }

                    listener.onEmptyChanged(true);
                }
            }
        };
    }

    class ItemHolder extends RecyclerView.ViewHolder
    {
        private RelativeLayout container;
        private TextView titleView;
        private CircleImageView avatarView;
        private CardView cardView;
        private ImageView statusBar;

        private ItemHolder(View view)
        {
            super(view);

            // A view id that maps to a different widget type throws ClassCastException. After the
            // catch, that field and the ones after it stay null.
            try
            {
                container = (RelativeLayout) view.findViewById(R.id.container);

                titleView = (TextView) view.findViewById(R.id.title);

                avatarView = (CircleImageView) view.findViewById(R.id.avatar);

                cardView = (CardView) view.findViewById(R.id.card);

                statusBar = (ImageView) view.findViewById(R.id.statusBar);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public interface EmptyStateListener
    {
        public void onEmptyChanged(boolean isEmpty);
    }
}
