/*
 * A GestureDetector listener that forwards long presses, with the view given at construction and
 * the touch coordinates, to a LongPressListener. onDown returns true so the detector treats the
 * gesture as handled from its first event. Flings that drift far vertically are declined; the rest
 * defer to the superclass.
 */
package app.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class LongPressDetector extends GestureDetector.SimpleOnGestureListener {
    Context context;
    LongPressListener listener;
    View view;
    
    public interface LongPressListener{
        public void onLongPressAt(View aView, float xFloat, float yFloat);
    }
    
    public LongPressDetector(Context contextNode, View viewNode, LongPressListener listenerNode){
        this.context=contextNode;
        this.view=viewNode;
        this.listener=listenerNode;
    }

    @Override
    public boolean onDown(MotionEvent eNode) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityXFloat, float velocityYFloat) {
        final int SWIPE_MIN_DISTANCE = 120;
        final int SWIPE_THRESHOLD_VELOCITY = 200;
        float maxFloat=250.0f;
        try {
            // A fling that moves more than 250 px vertically between its start and end events
            // returns false at once.
            if (Math.abs(e1.getY() - e2.getY()) > maxFloat)
                return false;
            // right to left swipe
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityXFloat) > SWIPE_THRESHOLD_VELOCITY) {
            }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityXFloat) > SWIPE_THRESHOLD_VELOCITY) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any fling that passes the vertical check returns the superclass result.
        return super.onFling(e1, e2, velocityXFloat, velocityYFloat);
    }

    @Override
    public void onLongPress(MotionEvent eNode) {
        try {
            // GestureDetector hands onLongPress the initial down event, so for a normal long press
            // this check passes and the reported coordinates are where the finger first touched.
            if (eNode != null && eNode.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (listener!=null){
                    listener.onLongPressAt(view, eNode.getX(), eNode.getY());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onLongPress(eNode);
    }
}
