/*
 * Binds a list of invitations to RecyclerView rows and filters them by a text query. The
 * constructor stores one list as both the full set and the shown set. The filter swaps the shown
 * set for a new list of matches, or back to the full set on an empty query. Row count, binding and
 * button taps all read the shown set, so a tapped position indexes the list currently on screen.
 * Accept and decline taps go to the supplied listener with the invitation and its adapter
 * position.
 */
package com.synetra.community.invitations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synetra.community.ViewIds;
import com.synetra.community.LayoutIds2;

import java.util.ArrayList;

public class InvitationAdapter extends RecyclerView.Adapter<InvitationAdapter.InvitationViewHolder> implements Filterable {

    /**
     * Receives row button taps; position is the adapter position at tap time, which indexes the
     * filtered list, not necessarily the full one.
     */
    public interface InvitationActionListener {
        void onAccept(Invitation invitation, int position);
        void onDecline(Invitation invitation, int position);
    }

    private Context context;
    /**
     * Full set the filter searches; it is the list handed to the constructor.
     */
    private ArrayList<Invitation> invitations;
    /**
     * Set currently displayed; starts as the same object as invitations and is replaced on each
     * published filter result.
     */
    private ArrayList<Invitation> filteredInvitations;
    private InvitationActionListener listener;

    class InvitationViewHolder extends RecyclerView.ViewHolder {
        private TextView descriptionText;
        private TextView authorLabel;
        private TextView dateText;
        private TextView statusText;
        private TextView acceptButton;
        private TextView declineButton;

        /**
         * Looks up the six row views once and wires both buttons. If the layout lacks one of the
         * ids, findViewById returns null, the following call throws, and the exception is caught
         * and printed with later fields left unset.
         */
        private InvitationViewHolder(View itemView) {
            super(itemView);
            try {
                this.descriptionText = itemView.findViewById(ViewIds.invitationDescription);
                this.authorLabel = itemView.findViewById(ViewIds.invitationAuthor);
                this.dateText = itemView.findViewById(ViewIds.invitationDate);
                this.statusText = itemView.findViewById(ViewIds.invitationStatus);
                this.acceptButton = itemView.findViewById(ViewIds.acceptButton);
                this.declineButton = itemView.findViewById(ViewIds.declineButton);

                // The tapped item is read from filteredInvitations, the list the rows are bound from.
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // NO_POSITION arrives while the row is being removed or the data has
                        // changed but is not yet laid out; the check keeps get(-1) from being
                        // called.
                        int position = getAdapterPosition();
                        if (listener != null && position != RecyclerView.NO_POSITION) {
                            listener.onAccept(filteredInvitations.get(position), position);
                        }
                    }
                });

                declineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (listener != null && position != RecyclerView.NO_POSITION) {
                            listener.onDecline(filteredInvitations.get(position), position);
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public InvitationAdapter(Context context, ArrayList<Invitation> invitations, InvitationActionListener listener) {
        this.context = context;
        this.invitations = invitations;
        this.filteredInvitations = invitations;
        this.listener = listener;
    }

    @Override
    public InvitationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the item layout's params are resolved against it.
        View invitationView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.itemInvitation, parent, false);
        return new InvitationViewHolder(invitationView);
    }

    @Override
    public void onBindViewHolder(InvitationViewHolder invitationViewHolder, int position) {
        try {
            Invitation invitation = filteredInvitations.get(position);
            if (invitation != null) {
                // Every branch sets both visibility and text because holders are recycled; without
                // the else branches a reused row would keep the previous invitation's text.
                // Description and date stay visible even when empty, while author and status below
                // are hidden with GONE.
                if (invitation.getDescription() != null && invitation.getDescription().length() > 0) {
                    invitationViewHolder.descriptionText.setVisibility(View.VISIBLE);
                    invitationViewHolder.descriptionText.setText(invitation.getDescription());
                } else {
                    invitationViewHolder.descriptionText.setVisibility(View.VISIBLE);
                    invitationViewHolder.descriptionText.setText("");
                }
                if (invitation.getDate() != null && invitation.getDate().length() > 0) {
                    invitationViewHolder.dateText.setVisibility(View.VISIBLE);
                    invitationViewHolder.dateText.setText(invitation.getDate());
                } else {
                    invitationViewHolder.dateText.setVisibility(View.VISIBLE);
                    invitationViewHolder.dateText.setText("");
                }
                if (invitation.getAuthor() != null && invitation.getAuthor().length() > 0) {
                    invitationViewHolder.authorLabel.setVisibility(View.VISIBLE);
                    // A colon is appended, so author "abc" shows as "abc:".
                    invitationViewHolder.authorLabel.setText(invitation.getAuthor() + ":");
                } else {
                    invitationViewHolder.authorLabel.setVisibility(View.GONE);
                    invitationViewHolder.authorLabel.setText("");
                }
                if (invitation.getDataStatus() != null && invitation.getDataStatus().length() > 0) {
                    invitationViewHolder.statusText.setVisibility(View.VISIBLE);
                    invitationViewHolder.statusText.setText(invitation.getDataStatus());
                } else {
                    invitationViewHolder.statusText.setVisibility(View.GONE);
                    invitationViewHolder.statusText.setText("");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so after a filter the row count is the number of matches.
        return this.filteredInvitations.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is case-insensitive and only on the description: query "Team" keeps a
                // description of "team meetup" but not an invitation whose author alone contains
                // it. Invitations with a null description never match a non-empty query.
                String charString = charSequence.toString();
                ArrayList<Invitation> result;
                if (charString.isEmpty()) {
                    // An empty query returns the full list itself, not a copy, so the shown set
                    // becomes the same object as the full set again.
                    result = invitations;
                } else {
                    ArrayList<Invitation> filteredList = new ArrayList<>();
                    for (Invitation invitation : invitations) {
                        if (invitation.getDescription() != null
                                && invitation.getDescription().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(invitation);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replacing the list and then calling notifyDataSetChanged rebinds every row from
                // the new set, with no per-item animations.
                filteredInvitations = (ArrayList) filterResults.values;
                notifyDataSetChanged();
                filteredInvitations.size();
            }
        };
    }
}
