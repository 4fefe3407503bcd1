/*
 * Shows a RecyclerView of Item rows either as a one-column list or as a grid sized to the screen,
 * and keeps a multi-selection of highlighted items. createView must run first: it inflates the
 * layout, gives the items list to a new ItemAdapter and attaches tap and scroll listeners. Until
 * then most methods either skip their work or fail into a catch block that prints the stack trace.
 * Selection changes switch the adapter's selectable mode and are reported through ListCallback,
 * like the empty, scroll-idle and at-top states. Filtering runs in the adapter, so selection
 * positions and empty checks use its filtered list.
 */
package com.synetra.community.listing;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.synetra.community.LayoutIds2;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.util.RecyclerItemTouchListener;
import com.synetra.community.util.ScreenSize;

import java.util.ArrayList;

public class CommunityListController
{
	private Context context;
	private RecyclerView recyclerView;
	private ItemAdapter adapter;
	/**
	 * Caller-supplied list, handed to the ItemAdapter and refilled in place by replaceItems, so
	 * the caller's reference sees the same contents.
	 */
	private ArrayList<Item> items;
	/**
	 * Items currently highlighted; toggleSelection and clearSelection change it together with
	 * selectedCount, which the rest of the class reads instead of the list size.
	 */
	private ArrayList<Item> selected;
	private GridLayoutManager layoutManager;
	private View rootView;
	private ListCallback callback;
	/**
	 * 1 shows a single column, 0 a grid whose span comes from computeSpanCount.
	 */
	private int columnMode = 1;
	/**
	 * Section text read back through getFilter when a tap changes the selection; updateSubmitState
	 * offers delete only when it contains "delete".
	 */
	private String filter;
	private int selectedCount = 0;
	
	public interface ListCallback
	{
		void onItemSelected(Item item);
		void onItemDeselected(Item item);
		void onSelectionCleared();
		void onEmptyChanged(boolean value);
		void onScrollIdle(boolean value);
		void onAtTop(boolean value);
		/**
		 * Of the six flags, this class computes only the last; updateSubmitState passes false for
		 * the other five.
		 */
		void onSubmitStateChanged(boolean delete, boolean complete, boolean
		       approve, boolean leave, boolean draft, boolean delete1);
	}
	
	public CommunityListController(Context context, ListCallback callback, ArrayList
	       <Item> items)
	{
		this.context = context;
		this.items = items;
		this.callback = callback;
	}
	
	/**
	 * Maps screen size and orientation to grid columns: small or normal screens get 2 in portrait
	 * and 3 in landscape, large and extra-large get 3 and 4, and any other size or a thrown
	 * exception leaves 1.
	 */
	private int computeSpanCount()
	{
		int size = 1;
		try
		{
			ScreenSize screenSize = new ScreenSize();
			boolean portrait = isPortrait();
			if(screenSize.isSmallScreen(context) || screenSize.isNormalScreen(context))
			    size = portrait ? 2 : 3;
			else if(screenSize.isLargeScreen(context))
				size = portrait ? 3 : 4;
		    else if(screenSize.isXLargeScreen(context))
				size = portrait ? 3 : 4;
		}
     	catch(Exception e)
		{
        	e.printStackTrace();
        }
		return size;
	}
	
	/**
	 * Falls back to portrait when the configuration cannot be read, so computeSpanCount then picks
	 * the portrait column count.
	 */
	private boolean isPortrait()
	{
		boolean status = true;
        try
		{
       		Configuration configuration = context.getResources().getConfiguration();
            status = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        }
		catch(Exception e)
		{
        	e.printStackTrace();
        }
		
        return status;
	}
	
	/**
	 * Scans the selection for three blockers: any status equal to "queue" ignoring case, any id
	 * equal to the pending status code, and any status other than "live" or "active". For example,
	 * two items with statuses "Live" and "ACTIVE" in a section containing "delete" yield delete
	 * true, while adding one "Queue" item makes it false. A null selection or section sends no
	 * callback at all, and a null status throws and is only printed.
	 */
	private void updateSubmitState(String section)
	{
		try
		{
			if(selected != null && section != null)
			{
			    boolean queue = false;
			    boolean pending = false;
				boolean notActive = false;
			    Item item;
				for(int i = 0; i < selected.size(); i++)
				{
					item = selected.get(i);
					if(item != null)
					{
				        if(item.getStatus().toLowerCase().contentEquals("queue"))
						{
							if(!queue)
						        queue = true;
					    }
						
					    if(item.getId() == MessageStatus.pending.getCode() && !pending)
						    pending = true;
				    
						if(!item.getStatus().toLowerCase().contentEquals("live") &&
						       !item.getStatus().toLowerCase().contentEquals("active") &&
							   !notActive)
						    notActive = true;
					}
				}
			
				// deleting is only offered for live, already sent items
			    boolean delete = !queue && !pending && !notActive && section.contains
				       ("delete");
				if(callback != null)
			        callback.onSubmitStateChanged(false, false, false, false, false, delete);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Position indexes the adapter's filtered list, not items, so it matches what is on screen
	 * after filterItems. Going from 0 to 1 selected turns on the adapter's selectable mode and
	 * refreshes every row, later additions set the mode without a full refresh, and dropping back
	 * to 0 turns it off and refreshes.
	 */
	private void toggleSelection(int position)
	{
		try
		{
			if(getSelectableItems() != null && position < getSelectableItems().size())
			{
			    if(getSelectableItems().get(position).isHighlighted())
                {
					getSelectableItems().get(position).setHighlighted(false);
					selected.remove(getSelectableItems().get(position));
					selectedCount --;
				    if(selectedCount == 0)
						updateSelectionUi(false, true);
				}
		        else
				{
		 	        getSelectableItems().get(position).setHighlighted(true);
					selected.add(getSelectableItems().get(position));
					selectedCount ++;
				    if(selectedCount == 1)
						updateSelectionUi(true, true);
				    else
					    updateSelectionUi(true, false);
			    }
			    
			    // Rebinds only the toggled row, with the item as the change payload.
			    if (adapter != null)
	                adapter.notifyItemChanged(position, getSelectableItems().get(position));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void showList()
	{
		int value = 1;
		setColumnMode(value);
	}
	
	public void showGrid()
	{
		int value = 0;
		setColumnMode(value);
	}

	/**
	 * Returns the adapter's filtered list rather than items, so it needs createView to have run
	 * first; before that adapter is null and callers end in their catch blocks.
	 */
	public ArrayList<Item> getSelectableItems()
	{
		return adapter.getFilteredItems();
	}

	public	ArrayList<Item> getAllItems()
	{
		return items;
	}

	public int getColumnMode()
	{
		return columnMode;
	}

	/**
	 * Builds a new GridLayoutManager on each call so the span count is recomputed for the current
	 * screen and orientation, then rebinds all rows without scrolling. Before createView only
	 * columnMode and layoutManager change.
	 */
	private void setColumnMode(int value)
	{
		try
		{
			columnMode = value;
		    layoutManager = value == 0 ? new GridLayoutManager(context, computeSpanCount()) :
		       new GridLayoutManager (context, 1);
			
			if(recyclerView != null)
			    recyclerView.setLayoutManager(layoutManager);
			
			if(adapter != null)
			{
				adapter.setMode(value);
				refreshList(false);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when context is null or inflation fails, and each call builds a new view,
	 * adapter and set of listeners. Mode and layout manager are set before setAdapter so the first
	 * layout already uses the chosen column count.
	 */
	public View createView()
	{
		try
		{

		    if(context != null)
			{
			    rootView = ((LayoutInflater)context.getSystemService(Context
			           .LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds2.community_list, null);
	
		        recyclerView = rootView.findViewById(ViewIds.recycler_view);
				
		        adapter = new ItemAdapter(context, items, new ItemAdapter.ItemListener()
		        {
			        @Override
			        public void onPrimaryAction(Item item)
			        {
				        if(callback != null)
				            callback.onItemSelected(item);
			        }
				
			        @Override
			        public void onSecondaryAction(Item item)
			        {
				        if(callback != null)
				           callback.onItemDeselected(item);
			        }
					
					@Override
					public void onEmptyChanged(boolean value)
					{
						if(callback != null)
				            callback.onEmptyChanged(value);
					}
		        });
				adapter.setMode(columnMode);
				
				layoutManager = columnMode == 0 ? new GridLayoutManager(context, computeSpanCount()) :
		           new GridLayoutManager (context, 1);
		        recyclerView.setLayoutManager(layoutManager);

                // Turning off change animations keeps notifyItemChanged from cross-fading a row
                // each time its highlight toggles.
                RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
                if(itemAnimator instanceof SimpleItemAnimator)
                    ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

		        recyclerView.setAdapter(adapter);
		        recyclerView.addOnScrollListener(scrollListener);
		        recyclerView.addOnItemTouchListener(new
		           RecyclerItemTouchListener(context, recyclerView, new
		           RecyclerItemTouchListener.ItemClickListener()
		        {
			        @Override
			        public void onItemClick(View view, int position)
			        {
				        try
						{
					        // Taps do nothing while nothing is selected; once something is
					        // selected they toggle items in and out of the selection.
					        if(selectedCount != 0)
					        {
					      	    toggleSelection(position);
					      	    // Emptying the selection reports it as cleared; otherwise delete
					      	    // availability is recomputed from the remaining items and the
					      	    // current filter.
					      	    if(selectedCount == 0)
							    {
							   	    if(callback != null)
						        	    callback.onSelectionCleared();
						        }
						        else
						   	        updateSubmitState(getFilter());
			        	    }
				        }
						catch(Exception e)
					    {
						    e.printStackTrace();
					    }
 			        }
					
				    @Override
			        public void onItemLongClick(View view, int position)
					{
			        }
		        }));

				// Any vertical movement reports not idle and the idle scroll state reports idle,
				// while every scroll event re-checks whether the first visible row is position 0.
				recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
				{
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int newState)
					{
						if(newState == RecyclerView.SCROLL_STATE_IDLE)
						{
							if(callback != null)
						        callback.onScrollIdle(true);
						}

						super.onScrollStateChanged(recyclerView, newState);
					}
					
					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy)
					{
						if(dy != 0)
					    {
						   	if(callback != null)
				        	    callback.onScrollIdle(false);
			            }

                        if(layoutManager != null && callback != null)
                            callback.onAtTop(layoutManager.findFirstVisibleItemPosition() == 0);
					}
				});
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return rootView;
	}
	
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState)
		{
			super.onScrollStateChanged(recyclerView, newState);
		}
					
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			super.onScrolled(recyclerView, dx, dy);
		}
	};

	public String getFilter()
	{
		return filter;
	}

	public void setFilter(String filter)
	{
		this.filter = filter;
	}
	
	/**
	 * Walks backwards so remove(i) never shifts an index not yet visited. Reports the cleared
	 * state and leaves selectable mode even when nothing was selected.
	 */
	public void clearSelection()
	{
		try
		{
			if(selected != null && selected.size() > 0)
			{
				for(int i = selected.size() - 1; i >= 0; i --)
				{
				    selected.get(i).setHighlighted(false);
			        selected.remove(i);
					selectedCount --;
				}
			}
			
			if(callback != null)
			    callback.onSelectionCleared();
			updateSelectionUi(false, true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Trims the text and hands it to the adapter's Filter, which publishes its results
	 * asynchronously; null text throws and is only printed.
	 */
	public void filterItems(String text)
	{
		try
		{
			if(adapter != null)
			    adapter.getFilter().filter(text.trim());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void notifyItemChangedAt(int index)
	{
		try
		{
			if(adapter != null)
			    adapter.notifyItemChanged(index);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * After the removal notice, recomputes the empty state from the filtered list, so an active
	 * search with no remaining matches reports empty even if items still has entries.
	 */
	public void notifyItemsRemoved(int position)
	{
		try
		{
			if(adapter != null)
			    adapter.notifyItemRemoved(position);
				
			if(getSelectableItems().size() > 0)
			{
				if(callback != null)
			        callback.onEmptyChanged(false);
			}
			else
			{
				if(callback != null)
			        callback.onEmptyChanged(true);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void updateSelectionUi(boolean status, boolean refresh)
	{
		try
		{
			if(adapter != null)
			    adapter.setSelectable(status);
			
			if(refresh)
		        refreshList(false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reapplies the current mode so a grid recomputes its span for the new orientation; list mode
	 * stays at one column.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		try
		{
			setColumnMode(columnMode);
		}
		catch(Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Passing true also jumps to the first row. The empty state is taken from the filtered items,
	 * so it follows any active search.
	 */
	public void refreshList(boolean action)
	{
		try
		{
			if(adapter != null)
			    adapter.notifyDataSetChanged();
			
			if(action)
			{
				if(layoutManager != null)
			        layoutManager.scrollToPositionWithOffset(0, 0);
			}
			
			if(getSelectableItems().size() > 0)
			{
				if(callback != null)
			        callback.onEmptyChanged(false);
			}
			else
			{
				if(callback != null)
			        callback.onEmptyChanged(true);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Refills the constructor's list object instead of swapping the reference, then refreshes and
	 * scrolls to the top.
	 */
	public void replaceItems(ArrayList<Item> items)
	{
		this.items.clear();
		this.items.addAll(items);
		refreshList(true);
	}
}
