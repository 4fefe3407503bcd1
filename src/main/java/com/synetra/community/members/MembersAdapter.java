/*
 * Shows a list of Member rows in a RecyclerView and filters them by name. The adapter holds two
 * list references, the full items list and the filteredItems list that is actually bound; both
 * start as the same list, and the Filter replaces filteredItems with either that same list or a
 * new matching subset. Each bind shows the name, loads a local avatar file through Glide or falls
 * back to a default drawable, picks a checked or ripple background, and shows a coloured status
 * card for pending or sending entries. After each filter pass the EmptyStateListener learns
 * whether any rows remain.
 */
package com.synetra.community.members;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.synetra.community.DrawableIds;
import com.synetra.community.LayoutIds2;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.util.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Row positions refer to filteredItems, not items, so any position a caller receives from this
 * adapter must be resolved against getFilteredItems.
 */
public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.MemberViewHolder> implements Filterable {
    private Context context;
    private ArrayList<Member> items;
    /**
     * Starts as the very same list object as items, so in-place changes to items show up here
     * until a non-empty filter swaps in a separate list.
     */
    private ArrayList<Member> filteredItems;
    private EmptyStateListener listener;
    private int layoutType;
    private boolean selectable;

    /**
     * Called after each filter result is published, with true when no rows match.
     */
    public interface EmptyStateListener {
        void onEmptyStateChanged(boolean empty);
    }

    /**
     * The caller's list is kept by reference, not copied, so later clear/addAll on it change what
     * this adapter displays.
     */
    public MembersAdapter(Context context,ArrayList<Member> items,EmptyStateListener listener){
        this.context = context;
        this.items = items;
        filteredItems = items;
        this.listener = listener;
    }

    /**
     * Caches the row's child views once at inflation so binding does no view lookups.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {
        private ImageView statusIndicator;
        private TextView nameText;
        private CircleImageView avatarImage;
        private CardView card;
        private RelativeLayout row;

        private MemberViewHolder(View itemView) {
            super(itemView);
            // A missing or differently typed child view makes the cast throw, is printed, and
            // leaves that field and any not yet assigned ones null; binding then fails inside
            // onBindViewHolder's own catch.
            try {
                row = (RelativeLayout) itemView.findViewById(ViewIds.memberRow);
                nameText = (TextView) itemView.findViewById(ViewIds.memberName);
                avatarImage = (CircleImageView) itemView.findViewById(ViewIds.memberAvatar);
                card = (CardView) itemView.findViewById(ViewIds.memberStatusCard);
                statusIndicator = (ImageView) itemView.findViewById(ViewIds.memberStatus);

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Loads an image from a local file path into the view; a null, empty or non-existent path
     * makes the call do nothing, so the view keeps whatever image it already showed.
     */
    private void loadImage(final String absoluteFilePath, final ImageView imageView,
                           final int placeholderResource) {

        try {
            if (absoluteFilePath != null && absoluteFilePath.length() > 0) {
                File file = new File(absoluteFilePath);
                if (file.exists()) {
                    Glide.with(context)
                            .load(file)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model,
                                                            Target<Drawable> target,
                                                            boolean isFirstResource) {
                                    try {
                                        // A placeholder of 0 or -1 is treated as no placeholder,
                                        // so a failed load hides the view instead of showing a
                                        // drawable.
                                        if (placeholderResource == 0
                                                || placeholderResource == -1) {
                                            imageView.setVisibility(View.GONE);
                                        } else {
                                            imageView.setVisibility(View.VISIBLE);
                                            imageView.setImageResource(placeholderResource);
                                        }
                                    }catch (Exception ex){
                                        ex.printStackTrace();

                                    }

                                    // Returning false tells Glide the failure was not consumed
                                    // here, so its own failure handling still runs after this.
                                    return false;
                                }



                                @Override
                                public boolean onResourceReady(Drawable resource, Object model,
                                                               Target<Drawable> target,
                                                               DataSource dataSource,
                                                               boolean isFirstResource) {
                                    // Returning false lets Glide set the loaded drawable into the
                                    // target as usual.
                                    return false;
                                }
                            }).into(imageView);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Chooses between the file image and the default avatar; the view is forced visible first
     * because a previous failed load with no placeholder may have hidden it in a recycled row.
     */
    private void bindAvatar(Member user,ImageView avatarImage){
        try {
            String profilePicture;
            avatarImage.setVisibility(View.VISIBLE);

            // The path comes from AppUtils.getProfileImage keyed by member id, so a member without
            // an id always gets the default avatar.
            if(user.getId() != null){
                profilePicture = AppUtils.getProfileImage(user.getId());
                if(profilePicture != null && profilePicture.length() > 0){
                    loadImage(profilePicture,avatarImage,DrawableIds.defaultAvatar);
                }else{
                    // Clearing any Glide request on this view first stops an earlier request from
                    // a recycled row landing after the default is set and overwriting it.
                    Glide.with(context).clear(avatarImage);
                    avatarImage.setImageResource(DrawableIds.defaultAvatar);
                }

            }else {
                Glide.with(context).clear(avatarImage);
                avatarImage.setImageResource(DrawableIds.defaultAvatar);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns the list currently bound, which is the same object as items when no filter or an
     * empty filter is active.
     */
    public ArrayList<Member> getFilteredItems(){
        return filteredItems;
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {

        try{
            // Looks up by adapter position in the filtered list; a null entry leaves the recycled
            // row showing its previous content.
            Member item = filteredItems.get(position);

            if(item != null){
                // An empty or null name hides the text view entirely rather than showing a blank
                // line.
                if(item.getName() != null && item.getName().length() > 0){
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.nameText.setText(item.getName());
                }else{
                    holder.nameText.setVisibility(View.GONE);
                }

                bindAvatar(item,holder.avatarImage);

                // Checked rows get a fixed highlight; unchecked rows get the theme's
                // selectableItemBackground, resolved each bind into a resource id so the ripple
                // follows the current theme.
                if(item.isChecked()) {
                    holder.row.setBackground(context.getDrawable(DrawableIds.selectedItemBackground));
                }else{
                    TypedValue outValue = new TypedValue();
                    context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    holder.row.setBackgroundResource(outValue.resourceId);
                }

                // Pending and sending both show the card with the same fixed colour; any other
                // state hides the card in both branches.
                int sentState = item.getSentState();
                if(sentState == MessageStatus.pending.getCode()){
                    holder.card.setVisibility(View.VISIBLE);
                    holder.statusIndicator.setBackgroundColor(Color.parseColor("#fc46aa"));
                }else if(sentState == MessageStatus.sending.getCode()){
                    holder.card.setVisibility(View.VISIBLE);
                    holder.statusIndicator.setBackgroundColor(Color.parseColor("#fc46aa"));
                }else{
                    String indicatorColor = AppUtils.getStatusColor(item.getOnlineStatus());
                    if(indicatorColor != null && indicatorColor.length() > 0){
                        holder.card.setVisibility(View.GONE);
                    }else{
                        holder.card.setVisibility(View.GONE);
                    }
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }


    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent so layout params apply, with attachToRoot false because
        // RecyclerView attaches the row itself.
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.memberItem,parent,false);
        return new MemberViewHolder(layout);
    }

    /**
     * Only stored on the adapter; the controller passes its layout mode here at creation and on
     * each layout switch.
     */
    public void setLayoutType(int layoutType){
        this.layoutType = layoutType;
    }
    public void setSelectable(boolean selectable){
        this.selectable = selectable;
    }

    @Override
    public Filter getFilter() {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the main
        // thread, so filteredItems only changes on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint makes toString throw; callers pass a trimmed keyword.
                String charString = constraint.toString();
                ArrayList<Member> result;
                // An empty keyword returns the items list itself, not a copy, which restores the
                // shared-reference state from construction.
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    ArrayList<Member> filtered = new ArrayList<>();
                    // Case-insensitive substring match on name; members with a null name never
                    // match. For example, "an" keeps "Anna" and "Dan" but drops "Bob".
                    for (Member row : items) {

                        // name match condition
                        if (row.getName() != null && row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filtered.add(row);
                        }
                    }

                    result = filtered;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The whole list is rebound after each filter, then the listener is told whether
                // the result is empty; a null listener skips only the callback.
                filteredItems = (ArrayList<Member>)filterResults.values;
                notifyDataSetChanged();
                if(filteredItems.size() > 0) {
                    if(listener == null) return;
                    listener.onEmptyStateChanged(false);
                }else{
                    if(listener == null) return;
                    listener.onEmptyStateChanged(true);
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the RecyclerView only ever sees matching rows.
        return filteredItems.size();
    }
}
