/*
 * Turns raw touches on a RecyclerView into item click and long-press callbacks.
 * onInterceptTouchEvent feeds each event over a child row to a GestureDetector, and because
 * onSingleTapUp returns true the detector reports the tap, which fires onItemClick. onLongPress
 * looks up the row under the press itself and fires onItemLongClick.
 */
package app.picker.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener
{
    private final GestureDetector detector;
    private final ClickListener callback;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener callback)
    {
        this.callback = callback;

        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                if (child != null && callback != null)
                {
                    callback.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
    {
        View child = rv.findChildViewUnder(e.getX(), e.getY());

        // Short-circuit order means the detector sees only events that land on a row while a
        // callback exists; the position can be RecyclerView.NO_POSITION for a row being removed.
        if (child != null && callback != null && detector.onTouchEvent(e))
        {
            callback.onItemClick(child, rv.getChildAdapterPosition(child));
        }

        // Returning false never takes over the gesture, so the RecyclerView still scrolls and its
        // children still get their touches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e)
    {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
    }

    public interface ClickListener
    {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

}
