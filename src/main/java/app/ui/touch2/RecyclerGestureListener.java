/*
 * Gesture callbacks for one view that report a long press, with its coordinates, to a
 * LongPressListener given at construction, and reject flings with large vertical drift.
 */
package app.ui.touch2;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerGestureListener extends GestureDetector.SimpleOnGestureListener {

    LongPressListener listener;
    View view;
    Context context;

    public RecyclerGestureListener(Context context, View view, LongPressListener listener){
        this.context = context;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the down event, so a touch handler that returns the detector's
        // result keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // A fling that drifts more than 250 px vertically returns false at once, before any
            // horizontal test runs.
            if(Math.abs(e1.getY() - e2.getY()) > 250) {
                return false;
            }

            if((e1.getX() - e2.getX() > 120) && Math.abs(velocityX) > 200) {
                // leftward swipe: no action

            } else if(e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                // rightward swipe: no action

            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        try {
            if(event != null) {
                // GestureDetector hands onLongPress the original down event, so this check passes
                // for a normal long press.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onItemLongPress(view, event.getX(), event.getY());
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        super.onLongPress(event);
    }

    public interface LongPressListener {
        void onItemLongPress(View v, float x, float y);
    }
}
