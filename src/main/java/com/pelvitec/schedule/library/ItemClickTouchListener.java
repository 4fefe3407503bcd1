/*
 * Turns raw touches on a RecyclerView into row taps and long presses and reports the row's view
 * and adapter position to an ItemClickListener. onInterceptTouchEvent feeds events that land on a
 * row to a GestureDetector and always returns false, so the list and its children still receive
 * every touch.
 */
package com.pelvitec.schedule.library;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemClickTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private ItemClickListener listener;

    public interface ItemClickListener {

        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public ItemClickTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {

        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent event) {

                // Returning true makes the detector report the up event that completes a tap as
                // handled, and that is what fires onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {

                View selectedView = recyclerView.findChildViewUnder(event.getX(), event.getY());

                if (selectedView != null && listener != null) {
                    // The position can be RecyclerView.NO_POSITION when the row view is no longer
                    // bound to an adapter item.
                    listener.onItemLongClick(selectedView, recyclerView.getChildAdapterPosition(selectedView));
                }
            }
        });
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent (boolean disallowIntercept){}

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        View selectedView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

        // Only events over a row reach the detector, because the null check is evaluated first.
        if(selectedView != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
            listener.onItemClick(selectedView, recyclerView.getChildAdapterPosition(selectedView));
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }
}
