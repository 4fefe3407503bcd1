/*
 * Binds a list of FileItem entries to rows that show a file name and a type icon, and reports taps
 * on each row's delete button to a FileClickListener with that row's adapter position. Path
 * entries take their name from the path itself, while every other entry has its uri parsed and its
 * display name looked up through FileUtils. The list is held by reference, so its owner, such as
 * FilesListView, changes it and then notifies this adapter.
 */
package com.sollaRa.filesBase.filesListing;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res3.LayoutRes;
import app.res3.ViewIds;
import app.util.FileUtils;

import java.util.ArrayList;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.FileViewHolder> {

    private Context context;
    private ArrayList<FileItem> files;

    private FileClickListener listener;

    public FilesAdapter(Context context, ArrayList<FileItem> files, FileClickListener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    /**
     * Any exception during binding is printed and leaves the row partly or wholly unbound.
     */
    @Override
    public void onBindViewHolder(final FileViewHolder holder, int position) {
        try {
            String filename;
            if(files.get(position).getType() == FileType.filepath){
                String abstractFilePath = files.get(position).getPath();
                if(abstractFilePath != null && abstractFilePath.length()>0){
                    // Takes the text after the last slash, so /docs/report.pdf gives report.pdf. A
                    // path with no slash is used whole because lastIndexOf returns -1, and a
                    // trailing slash yields an empty name.
                    filename = abstractFilePath.substring(abstractFilePath.lastIndexOf("/") + 1);
                    // An empty name leaves whatever text the reused row view already shows.
                    if(filename.length() > 0){
                        holder.nameView.setText(filename);
                    }
                    holder.iconView.setImageResource(iconFor(abstractFilePath));
                }
            }else {
                // Any type other than filepath, including a null type, is handled as a URI entry.
                Uri uri = Uri.parse(files.get(position).getUri());
                if(uri != null){
                    String myFilePath = FileUtils.getDisplayName(context, uri);

                    filename = myFilePath;
                    if(filename.length() > 0){
                        holder.nameView.setText(filename);
                    }
                    holder.iconView.setImageResource(iconFor(myFilePath));
                }
            }

        }
        catch (Exception e ){
            e.printStackTrace();
        }

    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.fileRow, parent, false);
        return new FileViewHolder(view, listener);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Holds the row's views and forwards delete-button clicks; the row itself gets no click
     * handler here.
     */
    class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        private TextView nameView;
        ImageView iconView;
        ImageView deleteView;

        private FileClickListener itemListener;

        public FileViewHolder(View itemView, FileClickListener listener) {
            super(itemView);
            try {
                nameView = (TextView) itemView.findViewById(ViewIds.fileName);
                iconView = (ImageView) itemView.findViewById(ViewIds.fileIcon);
                deleteView = (ImageView) itemView.findViewById(ViewIds.deleteButton);
                itemListener = listener;
                deleteView.setOnClickListener(this);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or is not yet laid out, so the listener can receive -1.
            itemListener.onItemDelete(getAdapterPosition());
        }
    }


    public interface FileClickListener {
        void onItemDelete(int position);
    }


    /**
     * Returns the icon res for the corresponding file given the file name.
     * @param fileName The name (with extension) of the file.
     * @return The icon res for the corresponding file type.
     */
    private int iconFor(String fileName) {
        // A null name is replaced by an empty string before the three FileUtils lookups, which go
        // from extension to type name to resource constant.
        if (fileName == null) fileName = "";
        String extension = FileUtils.getLowerExtension(fileName);
        String fileTypeName = FileUtils.getFileTypeName(extension);
        int fileTypeNameConstant = FileUtils.getFileTypeConstant(fileTypeName);
        return fileTypeNameConstant;
    }
}
