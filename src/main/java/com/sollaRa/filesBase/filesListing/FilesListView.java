/*
 * Shows an editable list of FileItem entries in a single-column RecyclerView and lets users remove
 * entries with each row's delete button. It acts as the adapter's FileClickListener, so a delete
 * tap removes the item from the shared list, animates the removal and calls
 * ListChangeListener.onListChanged. createView must be called before added or deleted items can
 * show on screen, because until then the notify methods do nothing.
 */
package com.sollaRa.filesBase.filesListing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res3.LayoutRes;
import app.res3.ViewIds;

import java.util.ArrayList;

public class FilesListView implements FilesAdapter.FileClickListener{

    private Context context;
    private View rootView;

    private ArrayList<FileItem> files;
    private ListChangeListener listener;
    public FilesAdapter adapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    public FilesListView(Context context, ArrayList<FileItem> files, ListChangeListener listener){
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    /**
     * The list is changed before notifyItemRemoved so that the adapter's count already matches. A
     * bad position such as -1 makes remove throw, and the exception is only printed.
     */
    @Override
    public void onItemDelete(int position) {
        try {
            files.remove(position);
            adapter.notifyItemRemoved(position);
            if(listener != null){
                listener.onListChanged();
            }
        }
        catch (Exception er){
            er.printStackTrace();
        }
    }

    /**
     * Appends the items in order and notifies each insert at the new last index; adding two items
     * to a list of 3 notifies 3 and then 4. A null argument is ignored. When no list exists yet, a
     * new one is filled and a full refresh is requested.
     */
    public void addFiles(ArrayList<FileItem> fileItems){
        try {
            if(fileItems != null){
                if (files != null) {
                    for(int i=0; i<fileItems.size(); i++){
                        files.add(fileItems.get(i));
                        notifyItemInserted(files.size()-1);
                    }
                }else {
                    files = new ArrayList<>();
                    files.addAll(fileItems);
                    notifyDataSetChanged();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see later deletes and additions.
     */
    public ArrayList<FileItem> getFiles(){
        return files;
    }


    public View createView(){
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(LayoutRes.filesList, null);
            recyclerView = (RecyclerView) rootView.findViewById(ViewIds.recyclerView);
            adapter = new FilesAdapter(context, files, this);
            layoutManager = new GridLayoutManager(context, 1);
            recyclerView.setLayoutManager(layoutManager);
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);
            recyclerView.setAdapter(adapter);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }

    public interface ListChangeListener {
        void onListChanged();
    }


    public void notifyItemInserted(int index) {
        try {
           if(adapter != null){
               adapter.notifyItemInserted(  index);
           }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyDataSetChanged() {
        try {
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
