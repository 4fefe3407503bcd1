/*
 * Sends taps and long presses on a RecyclerView's rows to an item listener. During a vertical drag
 * it also stops the parent view from taking the gesture while the list can still scroll that way.
 * The constructor builds a GestureDetector whose long-press callback finds the row under the
 * finger. onInterceptTouchEvent feeds events to that detector, reports taps and records where the
 * touch went down so it can judge swipe direction. It never consumes events, so the RecyclerView's
 * own scrolling keeps working.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LongPressTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Callbacks receive the row view and its adapter position, which is RecyclerView.NO_POSITION
     * when the row is no longer bound to the adapter.
     */
    public interface ItemEventListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Direction arguments for canScrollVertically: positive asks whether the list can scroll
     * toward later items, negative toward earlier ones.
     */
    private final int activeState = 1;
    private final int idleState = -1;

    /**
     * Y of the last ACTION_DOWN; each MOVE is compared against this starting point, not against
     * the previous move.
     */
    private float lastTouchY = 0;
    private RecyclerView recyclerView;
    private ItemEventListener listener;
    private GestureDetector gestureDetector;

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }


    public LongPressTouchListener(Context context, final RecyclerView recyclerView, ItemEventListener listener) {
        this.listener = listener;
        this.recyclerView = recyclerView;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            public void onLongPress(MotionEvent e) {
                // The detector fires this from its own timer, so the row is looked up again from
                // the press coordinates.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // The detector is fed only events that land on a row while a listener is set; it returns
        // true for the up event of a single tap.
        if (child != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }

        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastTouchY = motionEvent.getY();
                break;

            case MotionEvent.ACTION_UP:
                lastTouchY = 0;
                break;

            case MotionEvent.ACTION_MOVE:

                if(this.recyclerView != null) {

                    // keep the parent from intercepting while the list can still scroll in the swipe direction
                    boolean swipingUp = motionEvent.getY() < lastTouchY;
                    // Example: down at y=500 and move to y=420 means swipingUp, so only
                    // canScrollDown matters; at the bottom of the list canScroll is false and the
                    // parent may intercept.
                    boolean canScrollDown = swipingUp && canScrollDown();
                    boolean canScrollUp = !swipingUp && canScrollUp();

                    boolean canScroll = (canScrollDown || canScrollUp);

                    this.recyclerView.getParent().requestDisallowInterceptTouchEvent(canScroll);
                }
                break;
        }

        // Returning false leaves the gesture with the RecyclerView, so it never routes events to
        // onTouchEvent below.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    private boolean canScrollUp() {
        return (recyclerView != null && recyclerView.canScrollVertically(idleState));
    }

    private boolean canScrollDown() {
        return (recyclerView != null && recyclerView.canScrollVertically(activeState));
    }
}
