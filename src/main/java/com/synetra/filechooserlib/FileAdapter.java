/*
 * Binds a list of FileItem entries to RecyclerView rows for the file chooser. Each row gets a
 * layout chosen by LayoutConfig.useGridLayout, an icon picked from the item's type or file
 * extension, its name and type as text, and a background that shows whether it is selected. Taps
 * and long presses on a row's container go through FileViewHolder to the weakly held
 * ItemClickListener, together with the row's adapter position.
 */
package com.synetra.filechooserlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    Context context;
    ItemClickListener listener ;
    /**
     * The list is held by reference, not copied; getItemCount reads its size directly, so it must
     * not be null.
     */
    private final List<FileItem> items;

    public FileAdapter(Context context, List<FileItem> items, ItemClickListener listener ) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout flag is read at inflate time, so changing LayoutConfig.useGridLayout affects
        // only rows created afterwards; recycled holders keep their old layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutConfig.useGridLayout ? LayoutIds.thirdLayout : LayoutIds.fourthLayout, parent, false);
        return new FileViewHolder(view, listener);
    }

    public FileItem getItem(int position)
    {
        // Returns null for a null or empty list; otherwise position must be in range, or get
        // throws IndexOutOfBoundsException.
        if(this.items!=null && this.items.size()>0){
            return this.items.get(position);
        }
        else{
            return null;
        }
    }
    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        FileItem item = this.items.get(position);
        if (item != null) {
            // Type "folder", in any case, gets the folder icon before any extension test runs.
            if (item.getType().equalsIgnoreCase("folder"))
                holder.icon.setImageResource(DrawableIds.folderIcon);
            else {
                // The name is lower-cased so the extension tests ignore case, e.g. "Report.PDF"
                // matches ".pdf"; a name that matches no test gets the generic file icon.
                String fileName = item.getName().toLowerCase();
                if(fileName.endsWith(".xls") || fileName.endsWith(".xlsx"))
                    holder.icon.setImageResource(DrawableIds.spreadsheetIcon);
                else if(fileName.endsWith(".doc")||fileName.endsWith(".docx"))
                    holder.icon.setImageResource(DrawableIds.documentIcon);
                else if(fileName.endsWith(".ppt")||fileName.endsWith(".pptx"))
                    holder.icon.setImageResource(DrawableIds.presentationIcon);
                else if(fileName.endsWith(".pdf"))
                    holder.icon.setImageResource(DrawableIds.pdfIcon);
                else if(fileName.endsWith(".apk"))
                    holder.icon.setImageResource(DrawableIds.apkIcon);
                else if(fileName.endsWith(".txt"))
                    holder.icon.setImageResource(DrawableIds.textIcon);
                else if(fileName.endsWith(".jpg")||fileName.endsWith(".jpeg"))
                    holder.icon.setImageResource(DrawableIds.jpgIcon);
                else if(fileName.endsWith(".png"))
                    holder.icon.setImageResource(DrawableIds.pngIcon);
                else if(fileName.endsWith(".zip"))
                    holder.icon.setImageResource(DrawableIds.zipIcon);
                else if(fileName.endsWith(".rtf"))
                    holder.icon.setImageResource(DrawableIds.rtfIcon);
                else if(fileName.endsWith(".gif"))
                    holder.icon.setImageResource(DrawableIds.gifIcon);
                else if(fileName.endsWith(".mp4"))
                    holder.icon.setImageResource(DrawableIds.videoIcon);
                else
                    holder.icon.setImageResource(DrawableIds.fileIcon);
            }
            if(holder.nameText!=null)
            holder.nameText.setText(item.getName());
            if(holder.detailText!=null)
            holder.detailText.setText(item.getType());
            // The checkbox is hidden on every bind, so rows never show it.
            if(holder.checkBox!=null)
            {
                holder.checkBox.setVisibility(View.GONE);
            }
            // Both branches set a background, so a recycled row never keeps the previous item's
            // selection look.
            if (item.isSelected()) {
                holder.layout.setBackground(ContextCompat.getDrawable(context, DrawableIds.selectedItemBackground));
            } else {
                holder.layout.setBackground(ContextCompat.getDrawable(context, DrawableIds.itemBackground));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Row callbacks; position comes from getAdapterPosition, which is RecyclerView.NO_POSITION
     * (-1) while the row's data waits for a layout update.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view,int position);
        void onItemCheckChanged(View view, int index, boolean checked);
    }

    /// FileViewHolder Class
    class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        LinearLayout container ;
        ImageView icon;
        TextView nameText;
        TextView detailText;
        CheckBox checkBox;
        RelativeLayout layout;

        /**
         * Weak so that a holder does not keep the listener alive; get() returns null once the
         * listener has been collected.
         */
        private final WeakReference<ItemClickListener> listenerRef;

        public FileViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            listenerRef = new WeakReference<>(listener);
            container = (LinearLayout) itemView.findViewById(ViewIds.itemContainer);
            icon = (ImageView) itemView.findViewById(ViewIds.itemIcon);
            nameText = (TextView) itemView.findViewById(ViewIds.itemName);
            detailText = (TextView) itemView.findViewById(ViewIds.itemDetail);
            checkBox = (CheckBox) itemView.findViewById(ViewIds.itemCheckBox);
            layout = (RelativeLayout) itemView.findViewById(ViewIds.itemLayout);
            // Clicks and long clicks anywhere on the row container go to this holder's handlers
            // below.
            container.setOnClickListener(this);
            container.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Views are told apart by id: a click on the checkbox reports its checked state, and a
            // click on any other view reports an item click.
            if(view.getId() == checkBox.getId()) {
                listenerRef.get().onItemCheckChanged(view, getAdapterPosition(),((CheckBox)view).isChecked());
            }else{
                listenerRef.get().onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            listenerRef.get().onItemLongClick(view, getAdapterPosition());
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
