/*
 * Binds a shared list of FileItem entries to one row per file, showing a name and a type icon. A
 * tap on a row's remove button is reported through OnItemClickListener with that row's current
 * adapter position. The list is held by reference, so its owner (FilesListingView here) changes it
 * and sends the matching notify call, and getItemCount just reads its size. Path items take their
 * name from the path; any other source type takes it from FileUtils.getDisplayName on the parsed
 * uri.
 */
package com.quaravel.jivemsglib.MessageModule.filesListing;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resource.LayoutIds;
import app.resource.ResourceIds;

import com.quaravel.jivemsglib.lib.FileItem;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.jivemsglib.lib.FileUtils;

import java.util.ArrayList;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.FileViewHolder> {

    private Context context;
    private ArrayList<FileItem> files;

    private FilesAdapter.OnItemClickListener listener;
    public interface OnItemClickListener {
        void onItemClick(int adapterPosition);
    }

    public FilesAdapter(Context context, ArrayList<FileItem> files, OnItemClickListener listener) {
        this.context = context;
        this.files = files;

        this.listener = listener;
    }

    class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameText;
        ImageView iconView;
        ImageView removeButton;

        private OnItemClickListener listener;
        /**
         * Only the remove button gets this holder as its click handler, so taps elsewhere in the
         * row are not reported. If a lookup or cast throws, the error is printed and the later
         * fields stay null.
         */
        public FileViewHolder(View view, OnItemClickListener listener) {
            super(view);
            try {
                nameText = (TextView) view.findViewById(ResourceIds.fileNameText);
                iconView = (ImageView) view.findViewById(ResourceIds.fileIcon);
                removeButton = (ImageView) view.findViewById(ResourceIds.removeFileButton);

                this.listener = listener;
                removeButton.setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Reports the position at click time rather than the index used at binding, so after
         * earlier removals a row still names its current slot.
         */
        @Override
        public void onClick(View v) {
            listener.onItemClick(getAdapterPosition());
        }
    }

    /**
     * Maps a name or path to an icon resource through extension, then category, then icon. A null
     * name becomes an empty string first, so the FileUtils chain always gets a string.
     */
    private int getIconFor(String fileName) {
        if(fileName == null) fileName = "";
        return FileUtils.getIconForType(FileUtils.getFileCategory(FileUtils.getFileExtension(fileName)));
    }

    @Override
    public void onBindViewHolder(FileViewHolder viewHolder, final int i) {
        try {
            if(files.get(i).getType() == FileSourceType.filepath) {
                String filePath = files.get(i).getPath();
                if (filePath != null && filePath.length() > 0) {
                    // The name is everything after the last slash, so "/sdcard/a/b.png" gives
                    // "b.png". A path with no slash is used whole, since -1 + 1 is 0. A trailing
                    // slash gives an empty name, which is skipped so the row keeps its old text,
                    // while the icon still comes from the full path.
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    if (fileName.length() > 0)
                        viewHolder.nameText.setText(fileName);
                    viewHolder.iconView.setImageResource(getIconFor(filePath));
                }
            }
            else {
                Uri uri = Uri.parse(files.get(i).getUri());
                if(uri == null) return;
                String fileName = FileUtils.getDisplayName(context, uri);
                if(fileName.length() > 0)
                    viewHolder.nameText.setText(fileName);
                viewHolder.iconView.setImageResource(getIconFor(fileName));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public FilesAdapter.FileViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(LayoutIds.fileListItem, viewGroup, false);
        return new FilesAdapter.FileViewHolder(v, listener);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
