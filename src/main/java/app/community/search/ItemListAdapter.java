package app.community.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteDex.casesBase.cases.base.details.list.CaseMember;
import com.synetra.R;

import java.util.ArrayList;

/**
 * Rows of the community search panel: each member's or group's name, highlighted while selected.
 * The name filter tells the listener whether anything is left to show.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemHolder> implements Filterable {

    public interface ItemActionListener {
        void onItemSelected(CaseMember item, int position);

        void onResultsVisibilityChanged(boolean isVisible);
    }

    private final Context context;
    private final ArrayList<CaseMember> items;
    private ArrayList<CaseMember> filteredItems;
    private final ItemActionListener listener;

    static class ItemHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        ItemHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.member_name);
        }
    }

    public ItemListAdapter(Context context, ArrayList<CaseMember> items, ItemActionListener listener, int searchType, String category) {
        this.context = context;
        this.items = items;
        this.filteredItems = items;
        this.listener = listener;
    }

    public ArrayList<CaseMember> getFilteredItems() {
        return filteredItems;
    }

    public void setItemSelected(int position, CaseMember item) {
        notifyItemChanged(position, item);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.community_member_pick_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        CaseMember item = filteredItems.get(position);
        holder.nameView.setText(item.getName());
        holder.itemView.setBackgroundColor(item.isSelected()
                ? ContextCompat.getColor(context, R.color.community_highlight) : 0);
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
                ArrayList<CaseMember> found = new ArrayList<>();
                for (CaseMember item : items) {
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
                filteredItems = (ArrayList<CaseMember>) results.values;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onResultsVisibilityChanged(filteredItems.size() > 0);
                }
            }
        };
    }
}
