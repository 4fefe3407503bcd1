package app.cases.model;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.touch2.RecyclerTouchListener;

/**
 * Reports taps and long presses on a RecyclerView's rows with their adapter positions:
 * app.ui.touch2.RecyclerTouchListener under the names the case and search lists use.
 */
public class RecordTouchListener extends RecyclerTouchListener {

    public RecordTouchListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        super(context, recyclerView, listener);
    }

    public interface OnItemClickListener extends ItemClickListener {
    }
}
