/*
 * Turns GestureDetector callbacks into three events for one view: swipe left, swipe right and a
 * long press with its coordinates. A swipe counts only when the finger moves mostly sideways, far
 * enough and fast enough. Errors inside the checks are printed rather than thrown.
 */
package com.pelvitec.schedule.library;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The context is stored but never read here. The view is the one passed back with each long press.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    Context context;
    View view;
    GestureCallback listener;

    public interface GestureCallback {
        void onSwipeLeft();

        void onSwipeRight();

        void onLongPressAt(View v, float x, float y);
    }

    public SwipeGestureListener(Context context,View view, GestureCallback listener) {
        this.context=context;
        this.view=view;
        this.listener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claims the down event, so a detector whose result is returned from the touch handler
        // keeps getting the rest of the gesture and can report flings.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Either event may be null, and then no swipe is reported.
        if ((e1 != null) && (e2 != null)) {
            try {
                float diffY = e1.getY() - e2.getY();
                // A vertical drift over 150 px cancels the swipe, so mostly vertical flings such
                // as list scrolls are ignored.
                if (Math.abs(diffY) > 150) {
                    return false;
                }
                float diffX = e1.getX() - e2.getX();
                // Example: start x 300, end x 200 gives diffX 100 > 80, and with velocityX -1500
                // (abs > 100) this is a left swipe. Only the horizontal velocity is checked, and
                // its sign is ignored.
                if ((diffX > 80) && (Math.abs(velocityX) > 100)) {
                    listener.onSwipeLeft();
                } else {
                    // The distance is recomputed in the other direction, so a right swipe needs
                    // the finger to end more than 80 px to the right of where it started.
                    diffX = e2.getX() - e1.getX();
                    if ((diffX > 80) && (Math.abs(velocityX) > 100)) {
                        listener.onSwipeRight();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The default SimpleOnGestureListener result is false, so the fling is reported as not
        // consumed even when a callback ran.
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        try {
            // The long-press event the detector delivers is the original down event, which is why
            // ACTION_DOWN is the expected action. A null listener skips the callback.
            if ((e != null) && (e.getActionMasked() == android.view.MotionEvent.ACTION_DOWN)) {
                if (listener != null) {
                    listener.onLongPressAt(view, e.getX(),e.getY());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onLongPress(e);
    }
}
