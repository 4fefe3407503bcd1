/*
 * Builds a horizontally scrolling RecyclerView of the given items and reports taps to an
 * ItemSelectListener. createView inflates the gallery layout and passes it to setupRecycler.
 * setupRecycler attaches an ImageAdapter over the same list used to resolve taps, so a tapped
 * position indexes the row that was drawn. Long presses are ignored.
 */
package com.quaravel.roseslibrary.library.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.theme.AppIds;
import app.theme.AppLayouts;
import app.picker.util.RecyclerTouchListener;

import com.quaravel.roseslibrary.library.ItemData;

import java.util.ArrayList;

public class GalleryView {

	private ItemSelectListener listener;
	private View rootView;
	private ArrayList<ItemData> items;
	private RecyclerView recyclerView;
	private Context context;
	private ImageAdapter adapter;

	public GalleryView(Context context, ArrayList<ItemData> elements, ItemSelectListener listener) {
		this.context = context;
		this.items = elements;
		this.listener = listener;
	}

	private void setupRecycler(View view) {
		try {
			this.recyclerView = view.findViewById(AppIds.gallery_recycler);
			this.adapter = new ImageAdapter(context, items);
			this.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
			RecyclerView.ItemAnimator itemAnimator = this.recyclerView.getItemAnimator();
			// Turning off change animations stops the cross-fade RecyclerView otherwise plays when
			// a single item is updated.
			if (itemAnimator instanceof SimpleItemAnimator)
				((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

			this.recyclerView.setAdapter(adapter);
			this.recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, this.recyclerView, new RecyclerTouchListener.ClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					if (listener != null)
						listener.onItemSelected(items.get(position));
				}

				@Override
				public void onItemLongClick(View view, int position) {

				}
			}));
		} catch (Exception ex) {
			// A failure here is only printed; createView still returns the inflated layout,
			// possibly without an adapter.
			ex.printStackTrace();
		}
	}

	/**
	 * Each call inflates a new layout and builds a new adapter; the layout is inflated without a
	 * parent, so the caller must attach it.
	 */
	public View createView() {
		this.rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(AppLayouts.gallery_view, null);
		setupRecycler(this.rootView);
		return this.rootView;
	}

	public interface ItemSelectListener {
		void onItemSelected(ItemData item);
	}

}
