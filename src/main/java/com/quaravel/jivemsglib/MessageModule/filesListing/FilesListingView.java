/*
 * Builds a single-column list of attached files and removes an entry when its row's remove button
 * is tapped, then tells OnFileRemovedListener. One ArrayList is shared with FilesAdapter: this
 * class changes it and sends the matching notify call. createView creates the adapter, so before
 * it runs the notify helpers do nothing and only the list changes.
 */
package com.quaravel.jivemsglib.MessageModule.filesListing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.LayoutIds;
import app.resource.ResourceIds;

import com.quaravel.jivemsglib.lib.FileItem;

import java.util.ArrayList;

public class FilesListingView implements FilesAdapter.OnItemClickListener {

    public FilesAdapter adapter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private View rootView;

    private Context context;
    private ArrayList<FileItem> files;
    private OnFileRemovedListener listener;
    public interface OnFileRemovedListener {
        void onFileRemoved();
    }

    public FilesListingView(Context context, ArrayList<FileItem> files, OnFileRemovedListener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;

    }

    @Override
    public void onItemClick(int adapterPosition) {
        try {
            // The list shrinks before the notify call so the adapter's count already matches. An
            // out-of-range position, such as -1 from a holder that is no longer attached, throws
            // here, is printed, and the removal listener is not called.
            files.remove(adapterPosition);
            adapter.notifyItemRemoved(adapterPosition);
            if(listener != null)
                listener.onFileRemoved();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addFiles(ArrayList<FileItem> files) {
        if(files == null) return;
        try {

            if (this.files != null) {
                // Each file is appended and announced at the new last index: with 2 items present,
                // adding 3 notifies positions 2, 3 and 4.
                for (int i = 0; i < files.size(); i++) {
                    this.files.add(files.get(i));
                    notifyItemInserted(this.files.size() - 1);
                }
            } else {
                this.files = new ArrayList<>();
                this.files.addAll(files);
                // A new list was just created and the existing adapter still points at the old
                // reference, so a fresh adapter is attached. Without a view yet, createView picks
                // up this.files later.
                if (adapter != null && recyclerView != null) {
                    adapter = new FilesAdapter(context, this.files, this);
                    recyclerView.setAdapter(adapter);
                }
                notifyDataChanged();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, so changes the caller makes bypass adapter notifications.
     */
    public ArrayList<FileItem> getFiles() {
        return files;
    }

    public View createView() {
        try {

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = layoutInflater.inflate(LayoutIds.filesListing, null);

            recyclerView = (RecyclerView) rootView.findViewById(ResourceIds.filesRecyclerView);

            adapter = new FilesAdapter(context, files, this);

            layoutManager = new GridLayoutManager(context, 1);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    public void notifyItemInserted(int position){
        try {
            if (adapter != null) {
                adapter.notifyItemInserted(position);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyDataChanged(){
        try {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
