/*
 * Binds a list of DocumentItem objects to RecyclerView rows. A flags string decides which fields
 * appear: title, description, group (filled from the notes), date, image and status each show only
 * when the flags contain that word. onCreateViewHolder inflates a row, and its ViewHolder sends
 * taps on the image to onButtonClick and taps on the row to onItemClick, each with the adapter
 * position. onBindViewHolder fills the text, background, status icon and bottom margin. Because
 * rows are recycled, hidden text fields and the background are reset on every bind.
 */
package com.sollaRa.filesBase.files.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.item.DocumentItem;
import app.res3.DrawableRes;
import app.res3.LayoutRes;
import app.res3.ResourceIds;
import app.res3.ViewIds;
import app.status.DocumentStatus;
import app.util.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {
    private Context context;
    private ArrayList<DocumentItem> items;
    private ItemListener itemListener;
    /**
     * Matched with String.contains, so a flag word also matches inside a longer word. A null flags
     * string becomes empty, which hides every optional field.
     */
    private String displayFlags = "";

    public FilesAdapter(Context context, ArrayList<DocumentItem> items, ItemListener itemListener, String flags) {
        this.context = context;
        this.items  = items;
        this.itemListener = itemListener;
        this.displayFlags = flags != null ? flags : "";
    }

    public interface ItemListener {
        void onItemClick(View view, int position);
        void onButtonClick(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        RelativeLayout itemLayout;
        public TextView titleView,descriptionView,dateView,groupView;
        ImageView imageView,statusView;
        /**
         * The adapter still holds itemListener strongly, so this reference stays set for as long
         * as the adapter is reachable.
         */
        private WeakReference<ItemListener> listenerRef;

        public ViewHolder(View itemView){
            super(itemView);
            try {

                listenerRef= new WeakReference<>(itemListener);
                titleView = itemView.findViewById(ViewIds.titleText);
                descriptionView = itemView.findViewById(ViewIds.descriptionText);
                dateView = itemView.findViewById(ViewIds.dateText);
                groupView = itemView.findViewById(ViewIds.groupText);
                itemLayout = itemView.findViewById(ViewIds.itemLayout);
                imageView = itemView.findViewById(ViewIds.itemImage);
                statusView = itemView.findViewById(ViewIds.statusImage);
                // Both the image and the row layout route clicks to onClick, which tells them
                // apart by view id.
                imageView.setOnClickListener(this);
                itemLayout.setOnClickListener(this);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            // A click from the image's id goes to onButtonClick; a click from the other registered
            // view, the row layout, goes to onItemClick.
            if(v.getId() == imageView.getId()){
                listenerRef.get().onButtonClick(v,getAdapterPosition());
            }else{
                listenerRef.get().onItemClick(v,getAdapterPosition());
            }
        }
    }

    private void setItemBackground(RelativeLayout itemLayout, boolean isSelected){
        try {
            if (isSelected) {
                itemLayout.setBackground(ContextCompat.getDrawable(context,DrawableRes.selectedBackground));
            } else {
                itemLayout.setBackground(ContextCompat.getDrawable(context,DrawableRes.defaultBackground));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            DocumentItem item = items.get(position);


            if (item != null) {
                // Each text field needs a non-null, non-empty value and its flag. When hidden,
                // description is blanked and group is set to none, so a recycled row does not keep
                // old text.
                if (item.getName() != null && item.getName().length() > 0 && displayFlags.contains("title")) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(item.getName());
                } else {
                    holder.titleView.setVisibility(View.GONE);
                }

                if(item.getDescription() != null && item.getDescription().length() > 0 && displayFlags.contains("description")){
                    holder.descriptionView.setVisibility(View.VISIBLE);
                    holder.descriptionView.setText(item.getDescription());
                }else{
                    holder.descriptionView.setVisibility(View.GONE);
                    holder.descriptionView.setText("");
                }

                if(item.getNotes() != null && item.getNotes().length()>0 && displayFlags.contains("group")){
                    holder.groupView.setVisibility(View.VISIBLE);
                    holder.groupView.setText(item.getNotes());
                }else{
                    holder.groupView.setVisibility(View.GONE);
                    holder.groupView.setText("none");
                }

                if(item.getCreatedDate() != null && item.getCreatedDate().length()>0 && displayFlags.contains("date")){
                    holder.dateView.setVisibility(View.VISIBLE);
                    holder.dateView.setText(item.getCreatedDate());
                }else{
                    holder.dateView.setVisibility(View.GONE);
                }

            }
            if (displayFlags.contains("image") ) {
                holder.imageView.setVisibility(View.VISIBLE);

            } else {
                holder.imageView.setVisibility(View.GONE);
            }




            //image icon
            if(items.get(position).getEncodedHash().contentEquals("Other")||items.get(position).getEncodedHash().contentEquals("None")){
                holder.imageView.setImageResource(ResourceIds.fileIcon);

            }else{
                holder.imageView.setImageResource(ResourceIds.fileIcon);
            }

            // Deleted items get the selected background and all others the default, set on every
            // bind because holders are reused.
            if (items.get(position).isDeleted()) {
                //deleted
                setItemBackground(holder.itemLayout,true);
            } else {
                setItemBackground(holder.itemLayout,false);
            }

            //status icon
            int status;

            // Pending and sending both show the pending icon. For sent items, the status string
            // maps to 0–4 (Draft, Active, Complete, Cancelled, Inactive), and each code picks its
            // own icon; an unlisted status gives -1 and sets no image. Failed shows the failed
            // icon, and any other sync state clears the image.
            if (items.get(position).getSyncState() == DocumentStatus.pending.getCode()) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(ResourceIds.pendingIcon);
            } else if (items.get(position).getSyncState() == DocumentStatus.sending.getCode()) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(ResourceIds.pendingIcon);
            } else if (items.get(position).getSyncState() == DocumentStatus.sent.getCode()) {
                switch (items.get(position).getStatus()) {
                    case "Draft":
                        status = 0;
                        break;
                    case "Active":
                        status = 1;
                        break;
                    case "Complete":
                        status = 2;
                        break;
                    case "Cancelled":
                        status = 3;
                        break;
                    case "Inactive":
                        status = 4;
                        break;
                    default:
                        status = -1;
                }

                if (status != 0) {
                    if (status != 1) {
                        if (status != 2) {
                            if (status != 3) {
                                if (status == 4) {
                                    holder.statusView.setVisibility(View.VISIBLE);
                                    holder.statusView.setImageResource(ResourceIds.inactiveIcon);
                                }
                            } else {
                                holder.statusView.setVisibility(View.VISIBLE);
                                holder.statusView.setImageResource(ResourceIds.cancelledIcon);
                            }
                        } else {
                            holder.statusView.setVisibility(View.VISIBLE);
                            holder.statusView.setImageResource(ResourceIds.completeIcon);
                        }
                    } else {
                        holder.statusView.setVisibility(View.VISIBLE);
                        holder.statusView.setImageResource(ResourceIds.activeIcon);
                    }
                } else {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setImageResource(ResourceIds.draftIcon);
                }
            } else if (items.get(position).getSyncState() == DocumentStatus.failed.getCode()) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(ResourceIds.failedIcon);
            } else {
                holder.statusView.setImageResource(0);
                holder.statusView.setVisibility(View.GONE);
            }

            // The last row gets a 30 px bottom margin, and the others get FileUtils.dpToPx of the
            // screen size code. Example: with 5 items, position 4 gets 30 and positions 0 to 3 get
            // the computed value.
            if (items != null && items.size() > 0 && position == items.size() - 1) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
                lp.bottomMargin = 30;
                holder.itemLayout.setLayoutParams(lp);
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
                lp.bottomMargin = FileUtils.dpToPx(FileUtils.getScreenSizeCode(context));
                holder.itemLayout.setLayoutParams(lp);
            }

            // The status flag sets the final visibility and overrides what the sync-state branches
            // set; only the chosen icon is kept from them.
            if (displayFlags.contains("status")) {
                holder.statusView.setVisibility(View.VISIBLE);
            } else {
                holder.statusView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself, while the parent still
     * supplies its layout params.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //inflate layout using context from parent
        View listItem= LayoutInflater.from(parent.getContext()).inflate(LayoutRes.fileListItem, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public int getItemCount() {
        // The count is read straight from the list given to the constructor, so changes to that
        // list appear here.
        return items.size();
    }
}
