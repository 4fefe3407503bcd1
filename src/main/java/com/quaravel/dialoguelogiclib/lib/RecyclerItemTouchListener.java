package com.quaravel.dialoguelogiclib.lib;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * community's RecyclerItemTouchListener, under the name and listener name the dialogue lists use.
 */
public class RecyclerItemTouchListener extends com.synetra.community.util.RecyclerItemTouchListener {

    public interface OnItemClickListener extends ItemClickListener {
    }

    public RecyclerItemTouchListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        super(context, recyclerView, listener);
    }
}
