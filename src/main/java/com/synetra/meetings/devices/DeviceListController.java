/*
 * Drives a single-selection device list: createView inflates a RecyclerView, binds a
 * DeviceListAdapter over the shared devices list and routes taps to toggleSelection. Selection
 * state lives in three places kept in step: the selected flag on each DeviceInfo, the
 * selectedDevices list and the selectedCount counter. Changes are reported through
 * DeviceListListener callbacks, and completeSingleSelection hands the one selected device out
 * through onDeviceChosen. createView has to run before updateLayoutForOrientation, which uses the
 * recyclerView it creates.
 */
package com.synetra.meetings.devices;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.call.model.DeviceInfo;
import app.ui.touch2.RecyclerTouchListener;

import com.synetra.R;
import com.quaravel.dialoguelogiclib.lib.ScreenSizeHelper;

import java.util.ArrayList;

public class DeviceListController {
    private View view;
    private final Context context;
    /**
     * Null until createView runs; refresh and toggle calls skip adapter updates while it is null.
     */
    public DeviceListAdapter adapter;
    private final DeviceListListener listener;
    private RecyclerView recyclerView;
    private String selectionTag;
    private GridLayoutManager layoutManager;

    /**
     * selectedDevices stays null until the first tap selects something.
     */
    private ArrayList<DeviceInfo> devices, selectedDevices;

    /**
     * Counts entries in selectedDevices; each removal or addition adjusts it by exactly one.
     */
    private int selectedCount = 0;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * onScrolledFromTop receives true when the first visible position is above 0, and onScrollIdle
     * receives true when scrolling stops.
     */
    public interface DeviceListListener {
        void onDeviceChosen(DeviceInfo d, String tag);

        void onItemsChanged(boolean hasItems);
        void onSelectionCleared();
        void onScrollIdle(boolean idle);
        void onScrolledFromTop(boolean fromNewMessages);
    }

    public DeviceListController(Context ctx, DeviceListListener listener, ArrayList<DeviceInfo> devices) {
        this.context = ctx;

        this.devices = devices;
        this.listener = listener;
    }
    // Always a single column; the screen size checks do not change the result.
    private int computeColumnCount() {
        try {
            ScreenSizeHelper helper = new ScreenSizeHelper();
            int numColumns;
            if(isPortrait()) {
                numColumns = 1;
            }else {
                numColumns = 2;
            }

            if (helper.isSmallScreen(context)) {
                return 1;
            }
            else if (helper.isNormalScreen(context))
            {
                return 1;
            }
            else if (helper.isLargeScreen(context))
            {
                return 1;
            }
            else if (helper.isXLargeScreen(context))
            {
                return 1;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Falls back to true if reading the configuration throws; landscape and undefined orientations
     * both give false.
     */
    private boolean isPortrait() {
        boolean isPortrait = true;
        try {
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) isPortrait = true;
            else isPortrait = false;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return isPortrait;
    }

    /**
     * Tapping a selected row unselects it, and the count reaching zero refreshes every row.
     * Tapping an unselected row first runs clearSelection, so at most one device stays selected:
     * with device 2 selected, tapping device 5 unflags 2 (count 1 to 0), flags 5 (count 0 to 1),
     * and the count becoming 1 triggers a full refresh.
     */
    private void toggleSelection(int pos) {

        try {
            // Positions past the end are ignored; a negative position throws inside the try and is
            // only printed.
            if(devices == null || pos >= devices.size()) return;

            if (devices.get(pos).isSelected()) {
                devices.get(pos).setSelected(false);
                // Removal by object relies on the DeviceInfo's equals to find the entry.
                selectedDevices.remove(devices.get(pos));
                if (--selectedCount == 0) notifySelectionChanged(false, true);
            } else {
                clearSelection();
                devices.get(pos).setSelected(true);
                if (selectedDevices == null) {
                    selectedDevices = new ArrayList<>();
                }
                selectedDevices.add(devices.get(pos));
                if (++selectedCount == 1) notifySelectionChanged(true, true);
                else notifySelectionChanged(true, false);
            }
            // Passing the device as payload lets the tapped row rebind on its own, even when no
            // full refresh ran.
            if (adapter != null) adapter.notifyItemChanged(pos, devices.get(pos));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Only selChanged matters here: when true, every row is rebound through refreshDevices(false)
     * without moving the scroll position.
     */
    private void notifySelectionChanged(boolean active, boolean selChanged) {
        if(selChanged) {
            try {
                refreshDevices(false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflating with a null root drops the layout_ attributes of the layout's root; the returned
     * view is null if inflation fails.
     */
    public View createView() {
        try {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.devices_recyclerview, null);

            recyclerView = view.findViewById(R.id.recycler_view);
            adapter = new DeviceListAdapter(context, devices);
            // Starts with one column, matching what computeColumnCount returns.
            layoutManager = new GridLayoutManager(context, 1);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(scrollListener);
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            // Turning off change animations stops the cross-fade that would otherwise play on each
            // row rebound after a selection change.
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(scrollListener);

            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        toggleSelection(position);
                        if (selectedCount > 0) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Reports idle only on the transition to SCROLL_STATE_IDLE, not on every
                    // scroll event.
                    if(newState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE) {
                        if(listener != null) listener.onScrollIdle(true);
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only vertical movement marks scrolling as active; a horizontal-only scroll
                    // leaves the idle state untouched.
                    if(dy != 0) {
                        if(listener != null) listener.onScrollIdle(false);
                    }


                    if(layoutManager != null && listener != null) {
                        // findFirstVisibleItemPosition returns NO_POSITION (-1) on an empty list,
                        // so the listener then receives false, as it does when row 0 is visible.
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        listener.onScrolledFromTop( firstVisibleItem > 0);
                    }
                }
            });

        }catch(Exception e){
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Walks backwards so removing by index never shifts an entry not yet visited; each removal
     * lowers the count. The listener callback and full refresh run even when nothing was selected.
     */
    public void clearSelection() {
        try {
            if (selectedDevices != null && selectedDevices.size() > 0) {
                for (int i = selectedDevices.size() - 1; i >= 0; i--) {
                    selectedDevices.get(i).setSelected(false);
                    selectedDevices.remove(i);
                    selectedCount--;
                }
            }
            if (listener != null) {
                listener.onSelectionCleared();
            }

            notifySelectionChanged(false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Acts only when exactly one device is selected: it is unflagged before being handed to the
     * listener, then the list is emptied. No rows are refreshed here;
     * DeviceListView.completeSelection follows with clearSelection, which refreshes them.
     */
    public void completeSingleSelection(String tag) {
        try {
            if (selectedDevices != null && selectedDevices.size() == 1) {
                selectedDevices.get(0).setSelected(false);
                selectedCount--;
                if (listener != null) {
                    listener.onDeviceChosen(selectedDevices.get(0), tag);
                }
                selectedDevices.clear();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * notifyDataSetChanged rebinds every row; resetScroll jumps back to position 0. onItemsChanged
     * gets true only for a non-null, non-empty list.
     */
    public void refreshDevices(boolean resetScroll) {
        try {
            if (adapter != null) adapter.notifyDataSetChanged();
            if (resetScroll && layoutManager != null) layoutManager.scrollToPositionWithOffset(0, 0);
            if (listener != null) {
                listener.onItemsChanged(devices != null && devices.size() != 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds the layout manager with the current column count and resets the adapter so rows are
     * laid out again. Before createView, recyclerView is null and the call only prints the
     * exception.
     */
    public void updateLayoutForOrientation() {
        try {
            layoutManager = new GridLayoutManager(context, computeColumnCount());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectionTag(String tag) {
        this.selectionTag = tag;
    }
}
