/*
 * Shows a list of ListItem objects as rows with a square image and a label, and forwards taps to
 * an ItemClickListener. The adapter keeps its own items list and overrides getCount, so the
 * ArrayAdapter's internal list is never filled. getView inflates and sizes a row only when no
 * recycled view is passed in, caching its child views in a ViewHolder stored as the view's tag.
 * Later calls reuse those views and only rebind the image, text and click handlers.
 */
package app.model.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.lanranex.main.ViewUtil;

import java.util.ArrayList;

public class CaseListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final ArrayList<ListItem> items;
	private final ItemClickListener listener;
	int rotation, itemWidth;

	public CaseListAdapter(Context context, ArrayList<ListItem> items, ItemClickListener listener,
	                       int itemWidth, int rotation) {
		// Only the layout is passed to the superclass, which leaves ArrayAdapter's own data empty.
		// Counting and lookups come from items instead.
		super(context, LayoutIds.caseListItemLayout);
		this.context = context;
		this.listener = listener;
		this.items = items;
		this.itemWidth = itemWidth;
		this.rotation = rotation;
	}

	private void applyRotation(RelativeLayout container, int rotation) {
		container.setRotation(rotation);
	}

	@Override
	public int getCount() {
		// Row count follows the shared items list, so changes to that list show after the adapter
		// is notified.
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		// Inflation, sizing and rotation happen only for new rows. A recycled row keeps the size
		// and rotation it got when it was first created.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(LayoutIds.caseListItemLayout, parent, false);
			holder = new ViewHolder();

			holder.container = view.findViewById(ViewIds.itemContainer);
			holder.image = view.findViewById(ViewIds.itemImage);
			holder.label = view.findViewById(ViewIds.itemLabel);

			ViewGroup.LayoutParams cLp = holder.container.getLayoutParams();
			// The container is made square, with width and height both set to ViewUtil's top bar
			// height for this context.
			cLp.height = cLp.width = new ViewUtil().getTopBarHeight(context);
			holder.container.setLayoutParams(cLp);
			applyRotation(holder.container, rotation);

			ViewGroup.LayoutParams eLp = holder.image.getLayoutParams();
			// The image is made square in the same way, using the navigation bar height.
			eLp.height = eLp.width = new ViewUtil().getNavBarHeight(context);
			holder.image.setLayoutParams(eLp);

			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();
		// ListItem.getPosition is used as a drawable resource id. Any failure while setting it is
		// printed, and the row still gets its label and click handlers.
		try {
			int imageResource = items.get(position).getPosition();
			holder.image.setImageResource(imageResource);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String labelText = items.get(position).getTitle();
		if (labelText != null)
			holder.label.setText(labelText);

		// Handlers are replaced on every bind because they capture this call's position. A
		// recycled row then reports its current item, not the one it was first built for.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(items.get(position));
			}
		});

		// Tapping the image and tapping the container report the same item.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(items.get(position));
			}
		});
		return view;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		RelativeLayout container;
		ImageView image;
		TextView label;
	}

	public interface ItemClickListener {
		void onItemClick(ListItem item);
	}
}
