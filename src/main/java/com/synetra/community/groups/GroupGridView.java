/*
 * Builds a single-column RecyclerView list of CategoryItem rows from a layout and passes each row
 * tap to a caller-supplied listener, together with the tapped item. The constructor only stores
 * the context, list and listener. createView must then be called to inflate and wire everything.
 * The same list object goes to OptionAdapter and is used to resolve clicks, so a tap position maps
 * to the item the adapter shows at that position.
 */
package com.synetra.community.groups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.synetra.community.LayoutIds;
import com.synetra.community.ViewIds;
import com.synetra.community.util.RecyclerItemTouchListener;

import java.util.ArrayList;

public class GroupGridView implements OptionAdapter.OptionListener {

    public interface ItemClickListener {
        void onItemClick(View view, int position, CategoryItem item);
    }

    private View inflatedView;
    private RecyclerView recyclerView;
    private OptionAdapter adapter;
    private GridLayoutManager layoutManager;
    private Context context;
    private ArrayList<CategoryItem> items;
    private ItemClickListener listener;

    public GroupGridView(Context context, ItemClickListener listener, ArrayList<CategoryItem> items) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public View createView() {
        try {
            // Inflated with a null parent, so nothing is attached here; the caller places the
            // returned view.
            inflatedView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(LayoutIds.GROUP_GRID, null);
            recyclerView = (RecyclerView) inflatedView.findViewById(ViewIds.recyclerView);
            adapter = new OptionAdapter(context, items, this);
            // A span count of 1 makes the grid lay rows out as one vertical column.
            layoutManager = new GridLayoutManager(context, 1);
            recyclerView.setLayoutManager(layoutManager);
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            // Turning off change animations stops the default cross-fade when an item is reported
            // as changed.
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(context, recyclerView,
                    new RecyclerItemTouchListener.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                if (listener != null) {
                                    // A position outside the list makes items.get throw; the catch
                                    // below logs it and that tap is dropped.
                                    listener.onItemClick(view, position, items.get(position));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If any step throws, the exception is logged and whatever was inflated so far is
        // returned, which is null when inflation itself failed.
        return inflatedView;
    }
}
