/*
 * Shows a single-column RecyclerView of CommunityOption entries and passes taps to a
 * CommunityClickListener. createView builds the view; the options list goes to the adapter and is
 * indexed directly by tap position. The instance also passes itself to the adapter as its option
 * selection listener.
 */
package com.synetra.community.communities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.synetra.community.LayoutIds2;
import com.synetra.community.ViewIds;
import com.synetra.community.util.RecyclerItemTouchListener;

import java.util.ArrayList;

public class CommunityListView implements CommunityOptionAdapter.OptionSelectionListener {

    private Context context;
    private ArrayList<CommunityOption> communities;
    private RecyclerView recyclerView;
    private CommunityOptionAdapter adapter;
    private GridLayoutManager layoutManager;
    private CommunityClickListener listener;
    private View rootView;

    /**
     * Only stores references; nothing is inflated until createView.
     */
    public CommunityListView(Context context, CommunityClickListener listener, ArrayList<CommunityOption> communities) {

        this.context = context;
        this.communities = communities;
        this.listener = listener;
    }

    /**
     * Inflates the recyclerList layout and wires up a one-column GridLayoutManager, the adapter
     * and tap handling; each call builds a new hierarchy. If a step throws, the exception is
     * printed and the partly built or previous rootView is returned.
     */
    public View createView() {

        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rootView = inflater.inflate(LayoutIds2.recyclerList, null);
            recyclerView = rootView.findViewById(ViewIds.recyclerView);

            adapter = new CommunityOptionAdapter(context, communities, CommunityListView.this);
            layoutManager = new GridLayoutManager(context, 1);
            recyclerView.setLayoutManager(layoutManager);

            // Change animations are turned off so rebinding an option does not make it fade.
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            if (animator instanceof SimpleItemAnimator) {
                SimpleItemAnimator anim = (SimpleItemAnimator) animator;
                anim.setSupportsChangeAnimations(false);
            }
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(context, recyclerView, new RecyclerItemTouchListener.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    try {

                        if (listener != null) {

                            // position indexes communities directly, so it matches the right
                            // option only while the adapter shows that list in the same order. An
                            // out-of-range tap is caught and printed.
                            listener.onCommunityClick(view, position, communities.get(position));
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

        return rootView;
    }

    public interface CommunityClickListener {

        void onCommunityClick(View view, int position, CommunityOption option);
    }
}
