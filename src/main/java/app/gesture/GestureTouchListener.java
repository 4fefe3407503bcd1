/*
 * Turns touches on a RecyclerView into item click and long-click callbacks. onInterceptTouchEvent
 * feeds events to a GestureDetector and reports a click when the detector marks a completed tap.
 * Long presses are reported straight from the detector's callback. The listener never claims the
 * touch stream, so scrolling and child views keep working.
 */
package app.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GestureTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private ClickListener listener;

    public GestureTouchListener(Context context, final RecyclerView recyclerViewNode, final ClickListener clickListenerNode) {
        this.listener = clickListenerNode;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent motionEventNode) {
                // Returning true makes gestureDetector.onTouchEvent return true for the tap's up
                // event, and that is what triggers onClick in onInterceptTouchEvent.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEventNode) {
                // Report a long press on the item under the touch point
                View child = recyclerViewNode.findChildViewUnder(motionEventNode.getX(), motionEventNode.getY());

                if (child != null && clickListenerNode != null) {
                    // getChildAdapterPosition can be RecyclerView.NO_POSITION (-1) when the child
                    // is not bound to an adapter item.
                    clickListenerNode.onLongClick(child, recyclerViewNode.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rvNode, MotionEvent eNode) {
        View child = rvNode.findChildViewUnder(eNode.getX(), eNode.getY());

        // Short-circuiting means the detector only sees events that land on a child while a
        // listener is set; touches over empty space are never fed to it.
        if (child != null && listener != null && gestureDetector.onTouchEvent(eNode)) {
            listener.onClick(child, rvNode.getChildAdapterPosition(child));
        }
        // Returning false keeps the stream with the RecyclerView, so onTouchEvent below is not
        // called for it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rvNode, MotionEvent eNode) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface ClickListener {
        void onClick(View viewNode, int position);
        void onLongClick(View viewNode, int position);
    }

}
