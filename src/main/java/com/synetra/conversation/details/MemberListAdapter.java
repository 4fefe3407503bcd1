/*
 * Shows a list of ListItem entries as member_item rows, each with a name and a round picture, and
 * reports taps on a row's cancel icon to an OnMemberRemoveListener along with the item and its
 * adapter position. The picture depends on the item's kind: "Group" and "Community" get fixed
 * drawables, and any other kind loads the file named by its label through Glide, falling back to
 * the default avatar. The list passed to the constructor is read on every bind and count, so
 * whoever changes it must notify the adapter afterwards.
 */
package com.synetra.conversation.details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.synetra.R;
import com.quaravel.dialoguelogiclib.lib.ListItem;
import com.quaravel.dialoguelogiclib.lib.MenuNode;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.MemberViewHolder> {
    private Context context;
    private OnMemberRemoveListener listener;
    private ArrayList<ListItem> members;

    class MemberViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private CircleImageView avatarView;
        private ImageView cancelButton;
        private RelativeLayout parentLayout;

        /**
         * The view lookups and the click wiring sit in one try, so a missing id is only logged;
         * the fields after it then stay null and a later bind will fail on them.
         */
        private MemberViewHolder(View itemView) {
            super(itemView);
            try {
                nameView = itemView.findViewById(R.id.mem_nametv);
                avatarView = itemView.findViewById(R.id.mem_imgview);
                cancelButton = itemView.findViewById(R.id.mem_cancel);
                parentLayout = itemView.findViewById(R.id.mem_parent);

                // Reserving two lines keeps every cell the same height whether or not the name
                // wraps.
                nameView.setMinLines(2);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is NO_POSITION while the row is being removed or before a
                        // pending layout, and a tap in that window is dropped instead of indexing
                        // the list with -1.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION)
                            listener.onRemoveClicked(members.get(getAdapterPosition()), getAdapterPosition());
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public interface OnMemberRemoveListener {
        void onRemoveClicked(ListItem listItem, int position);
    }

    /**
     * The list is kept as given and read directly by binding, counting and the cancel click.
     */
    public MemberListAdapter(Context context, ArrayList<ListItem> list, OnMemberRemoveListener listener) {
        this.context = context;
        this.members = list;
        this.listener = listener;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_item, parent, false);
        return new MemberViewHolder(view);
    }

    /**
     * Returns true only for a non-empty path naming an existing regular file, so a directory or
     * empty string yields false; any exception is logged and also yields false.
     */
    private boolean isExistingFile(String path) {
        try {
            if (path != null && path.length() > 0) {
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void loadAvatar(String filePath, final ImageView imageView) {
        try {
            if (filePath != null && filePath.length() > 0) {
                File file = new File(filePath);
                // This checks existence only; onBindViewHolder has already checked that the path
                // is a regular file.
                if (file.exists()) {
                    Glide.with(context)
                            .load(file)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // On failure the default avatar is set by hand, and returning
                                    // false still lets Glide run its own failure handling.
                                    imageView.setImageResource(R.drawable.default_avatar);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false leaves Glide to put the loaded drawable into
                                    // the view itself.
                                    return false;
                                }
                            })
                            .into(imageView);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        ListItem listItem = members.get(position);
        // Clearing first cancels any Glide load still running for this recycled holder, so a late
        // result for an earlier row cannot overwrite the picture set below.
        Glide.with(context).clear(holder.avatarView);
        // The kind must match "Group" or "Community" exactly, including case; any other value goes
        // to the label-file branch.
        if (listItem.getKind().contentEquals("Group")) {
            holder.avatarView.setImageResource(R.drawable.default_group);
        } else if (listItem.getKind().contentEquals("Community")) {
            holder.avatarView.setImageResource(R.drawable.community);
        } else {
            // Anything that is not a Group or Community uses the label file when it exists,
            // otherwise the default avatar.
            if (isExistingFile(listItem.getLabel())) {
                loadAvatar(listItem.getLabel(), holder.avatarView);
            } else {
                holder.avatarView.setImageResource(R.drawable.default_avatar);
            }
        }
        // The shown name comes from the item's key, not its label, because the label holds the
        // picture path here.
        holder.nameView.setText(listItem.getKey());
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position, List<Object> payloads) {
        // A partial update whose first payload is a MenuNode leaves the row untouched. Anything
        // else falls through to the base class, which rebinds the whole row through the
        // two-argument onBindViewHolder.
        if (payloads == null || payloads.isEmpty() || !(payloads.get(0) instanceof MenuNode)) {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }
}
