package app.itemlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quaravel.dialoguelogiclib.lib.ListItem;
import com.synetra.R;

import java.util.ArrayList;

/**
 * Rows of the selection panel: each item's name, highlighted while the item is enabled (selected).
 * The name filter keeps the matching items and reports whether anything matched.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemHolder> implements Filterable {

    public interface ItemListener {
        void onItemClick(ListItem item, int position);

        void onResultsChanged(boolean found);
    }

    private final Context context;
    private final ArrayList<ListItem> items;
    private ArrayList<ListItem> filteredItems;
    private final ItemListener listener;

    static class ItemHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        ItemHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.selectionItemName);
        }
    }

    public ItemListAdapter(Context context, ArrayList<ListItem> items, ItemListener listener, int listType) {
        this.context = context;
        this.items = items;
        this.filteredItems = items;
        this.listener = listener;
    }

    public ArrayList<ListItem> getFilteredItems() {
        return filteredItems;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.selection_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        ListItem item = filteredItems.get(position);
        holder.nameView.setText(item.getName());
        holder.itemView.setBackgroundColor(item.isEnabled() ? ContextCompat.getColor(context, R.color.selection_highlight) : 0);
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                ArrayList<ListItem> found = new ArrayList<>();
                for (ListItem item : items) {
                    if (item.getName() != null && item.getName().toLowerCase().contains(query.toString().toLowerCase())) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = query.length() == 0 ? items : found;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                filteredItems = (ArrayList<ListItem>) results.values;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onResultsChanged(filteredItems.size() > 0);
                }
            }
        };
    }
}
