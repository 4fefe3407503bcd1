/*
 * Wraps a RecyclerView with a one-column GridLayoutManager over a list of ScheduleEntry and
 * reports clicks, long clicks, scroll state, page requests and data changes through ListListener.
 * createView must run first, because it builds the adapter and layout manager that the scroll
 * listener and notify methods use. The caller changes the list and then calls the matching notify
 * method; inserts and removals also move Utils.deviceClass by one. Paging asks for the next page
 * only once the end is visible and at least 100 items per page counted so far are loaded.
 */
package com.zenvoNix.tasksBase.time.base;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res4.ItemLayoutRes;
import app.res4.ViewIdRes;
import app.schedule.model3.ScheduleEntry;
import app.ui.RecyclerClickDetector;
import app.util3.ScreenSize;
import app.util3.Utils;

import java.util.ArrayList;

public class TimesListView {
	private View rootView;
	private RecyclerView recyclerView;
	/**
	 * Null until createView; every notify method checks this before touching it.
	 */
	public TaskAdapter adapter;
	private ListListener listener;
	public interface ListListener {
		void onItemClick(View view, int position, ScheduleEntry item);
		void onItemLongClick(View view, int position, ScheduleEntry item);
		void onPageNeeded(int nextPage);
		void onDataChanged();
		void onScrollIdleChanged(boolean idle);
	}
	private Context context;
	/**
	 * Handed to the adapter, and indexed by position in the click callbacks.
	 */
	private ArrayList<ScheduleEntry> items;
	private int spanCount = 0;
	/**
	 * Pages counted so far, starting at 1; the paging threshold is 100 times this value.
	 */
	private int page = 1;
	private GridLayoutManager layoutManager;

	public TimesListView(Context context, ListListener listener,
			ArrayList<ScheduleEntry> items) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	// Always a single column; the screen size checks do not change the result.
	private int calcSpanCount() {
		int spanSize = 1;
		try {
			ScreenSize screenSize = new ScreenSize();
			boolean isPortrait = isPortrait();
			if (screenSize.isSmallScreen(context)) {
			} else if (screenSize.isNormalScreen(context)) {
			} else if (screenSize.isLargeScreen(context)) {
			} else if (screenSize.isXLargeScreen(context)) {
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
		return spanSize;
	}

	private boolean isPortrait() {
		// Falls back to portrait when the configuration cannot be read.
		boolean isPortrait = true;
		try {
			isPortrait = (context.getResources()
					.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		} catch (Exception error) {
			error.printStackTrace();
		}
		return isPortrait;
	}

	private void loadPage(int nextPage) {
		try {
			if (listener != null) {
				listener.onPageNeeded(nextPage);
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			// newState: 0 = idle, 1 = dragging, 2 = settling
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				if (listener != null) {
					listener.onScrollIdleChanged(true);
				}
			}
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int pos, int y) {
			super.onScrolled(recyclerView, pos, y);
			// Any nonzero vertical movement reports the list as not idle.
			if (y > 0 || y < 0) {
				if (listener != null) {
					listener.onScrollIdleChanged(false);
				}
			}
			// Only downward scrolls can ask for a page. Example: page 1, 100 items, first visible
			// 92 and 8 visible gives 100 >= 100, so page becomes 2 and onPageNeeded(2) runs; with
			// 60 items, 60 < 100 and nothing is requested.
			if (y > 0) {
				try {
					int visibleItemCount = layoutManager.getChildCount();
					int totalItemCount = layoutManager.getItemCount();
					int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
					if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
						// findFirstVisibleItemPosition returns -1 when no item is visible, and
						// this check skips that case.
						if (pastVisibleItems >= 0) {
							if (totalItemCount >= (100 * page)) {
								page += 1;
								loadPage(page);
							}
						}
					}
				} catch (Exception error) {
					error.printStackTrace();
				}
			}
		}
	};

	public View createView() {
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.rootView = inflater.inflate(ItemLayoutRes.timesList, null);
			recyclerView = rootView.findViewById(ViewIdRes.recyclerView);
			adapter = new TaskAdapter(context, items);
			layoutManager = new GridLayoutManager(context, calcSpanCount());
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			recyclerView.setAdapter(adapter);
			recyclerView.addOnScrollListener(scrollListener);
			// Positions from the detector index items directly, so the list and the adapter must
			// stay in step.
			recyclerView.addOnItemTouchListener(new RecyclerClickDetector(context,
					recyclerView, new RecyclerClickDetector.ItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					listener.onItemClick(view, position, items.get(position));
				}

				@Override
				public void onItemLongClick(View view, int position) {
					listener.onItemLongClick(view, position, items.get(position));
				}
			}));
		} catch (Exception error) {
			error.printStackTrace();
		}
		return rootView;
	}

	public void notifyItemInserted(int position) {
		try {
			if (adapter != null) {
				adapter.notifyItemInserted(position);
				// Paired with the decrement in notifyItemRemoved, so it tracks inserts minus
				// removals made through this class.
				Utils.deviceClass += 1;
				if (listener != null) {
					listener.onDataChanged();
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public void notifyItemChanged(int position) {
		try {
			if (adapter != null) {
				adapter.notifyItemChanged(position);
			}
			// Unlike insert, remove and full refresh, this method notifies the listener even when
			// the adapter is null.
			if (listener != null) {
				listener.onDataChanged();
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public void notifyItemRemoved(int position) {
		try {
			if (adapter != null) {
				adapter.notifyItemRemoved(position);
				Utils.deviceClass -= 1;
				if (listener != null) {
					listener.onDataChanged();
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public void notifyDataSetChanged() {
		try {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				if (listener != null) {
					listener.onDataChanged();
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * Lets the caller reset the page count, for example back to 1 after a reload, which brings the
	 * threshold back to 100 items.
	 */
	public void setPage(int page) {
		this.page = page;
	}

}
