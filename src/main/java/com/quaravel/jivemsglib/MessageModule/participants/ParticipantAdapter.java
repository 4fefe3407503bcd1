/*
 * Shows a list of Participant objects as RecyclerView rows with a name, role label, count badge,
 * avatar and two action buttons, and forwards taps to an ItemClickListener. The list is held by
 * reference and every entry keeps a row; rows meant to be hidden are collapsed to zero size
 * instead of removed, so adapter positions stay equal to list indices. updateHideAllRow derives
 * hideAllRow from autoHideAll and whether any entry has the subtitle "member", and
 * onBindViewHolder reads that flag. After the list changes, updateHideAllRow must run before the
 * rows are rebound for the "All" row to follow.
 */
package com.quaravel.jivemsglib.MessageModule.participants;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resource.DrawableIds;
import app.resource.LayoutIds;
import app.resource.ResDrawables;
import app.resource.ResourceIds;

import java.util.ArrayList;

public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.ViewHolder> {

    private ArrayList<Participant> participants;
    private Context context;
    /**
     * When false, every row whose subtitle is "member" is collapsed.
     */
    private boolean showMembers = true;
    private boolean autoHideAll = false;
    private ParticipantAdapter.ItemClickListener listener;
    private boolean showActions;
    /**
     * Set only by updateHideAllRow; true collapses the "All" row.
     */
    private boolean hideAllRow = false;

    public ParticipantAdapter(Context context, ArrayList<Participant> participants, ParticipantAdapter.ItemClickListener listener, boolean showActions, boolean showMembers, boolean autoHideAll) {
        this.context = context;
        this.participants = participants;
        this.listener = listener;
        this.showActions = showActions;
        this.showMembers = showMembers;
        this.autoHideAll = autoHideAll;

        // Computed here so the first bind already knows whether to hide the "All" row.
        updateHideAllRow();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView roleView;
        private TextView countView;
        private RelativeLayout rowLayout;
        private ImageView avatarView;
        private ImageView kickButton;
        private ImageView muteButton;

        private ViewHolder(View view) {
            super(view);

            try {
                rowLayout = view.findViewById(ResourceIds.participantRowLayout);
                nameView = view.findViewById(ResourceIds.participantName);
                roleView = view.findViewById(ResourceIds.participantRole);
                countView = view.findViewById(ResourceIds.participantCount);
                avatarView = view.findViewById(ResourceIds.participantAvatar);
                kickButton = view.findViewById(ResourceIds.participantKickButton);
                muteButton = view.findViewById(ResourceIds.participantMuteButton);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // NO_POSITION is returned while the holder is unbound or its item is being
                        // removed; the check avoids calling get with -1.
                        int position = getAdapterPosition();
                        if (listener != null && position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(view, participants.get(position), position);
                        }
                    }
                });

                // Forwards to onItemSecondaryClick only when the participant is visible, the same
                // flag that enables this button during binding.
                kickButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            int position = getAdapterPosition();
                            if (participants.get(position).isVisible()) {
                                if (listener != null) {
                                    listener.onItemSecondaryClick(view, participants.get(getAdapterPosition()), getAdapterPosition());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                // Forwards to onItemTertiaryClick only when the participant is pending, matching
                // the flag that enables this button during binding.
                muteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            int position = getAdapterPosition();
                            Participant participant = participants.get(position);

                            if (participant.isPending()) {
                                if (listener != null) {
                                    listener.onItemTertiaryClick(view, participant, position);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Enable an action button, or disable and dim it
    public void setButtonEnabled(boolean enable, ImageView btn) {
        // Disabled buttons stop taking clicks and drop to half opacity. Both branches set both
        // values because recycled holders may carry a dimmed button from an earlier row.
        try {
            if (enable == true) {
                btn.setEnabled(true);
                btn.setAlpha(1.0f);
            } else {
                btn.setEnabled(false);
                btn.setAlpha(0.5f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true shows ICON_ON and false shows ICON_OFF; binding passes isPrivateCall for the mute
     * button.
     */
    public void setToggleIcon(boolean muted, ImageView btn) {

        try {
            if (muted) {
                btn.setImageResource(ResDrawables.ICON_ON);
            } else {
                btn.setImageResource(ResDrawables.ICON_OFF);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ParticipantAdapter.ViewHolder viewHolder, int index) {
        try {
            // Every visual property is set in both branches on each bind, because holders are
            // reused and would otherwise keep the previous row's state.
            Participant item = participants.get(index);
            if (item != null) {
                String name = item.getDisplayName();
                String role = item.getSubtitle();

                boolean hideRow = false;
                // The "All" row is the entry named "All" with a blank user id, such as "" or "  ",
                // and it collapses only while hideAllRow is set. Otherwise a "member" row
                // collapses when showMembers is false.
                if (item.getUserId() != null && item.getUserId().trim().length() == 0 && name.equals("All") && hideAllRow == true) {
                    hideRow = true;
                } else if (role != null && role.equals("member") && showMembers == false) {
                    hideRow = true;
                }
                if (hideRow == true) {
                    viewHolder.rowLayout.setVisibility(View.GONE);

                    viewHolder.itemView.setVisibility(View.GONE);

                    // GONE alone still leaves the item a layout slot; zero-size params make it
                    // take no space in the list.
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                } else {
                    viewHolder.rowLayout.setVisibility(View.VISIBLE);

                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    // Full-width, content-height params restore a holder that was collapsed for an
                    // earlier row.
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                }
                viewHolder.nameView.setText(name);

                //Set Role name text
                String roleName = "";
                // A null subtitle becomes "" so the switch cannot throw; unknown subtitles give an
                // empty label.
                switch (role != null ? role : "") {
                    case "host":
                        roleName = "Host";
                        break;
                    case "cohost":
                        roleName = "Cohost";
                        break;
                    case "member":
                        roleName = "Member";
                        break;
                    default:
                        roleName = "";
                        break;
                }
                viewHolder.roleView.setText(roleName);
                // The label shows only when the item is hidden and the label is not empty. For
                // example, a hidden "cohost" shows "Cohost", but a hidden "guest" shows nothing.
                viewHolder.roleView.setVisibility((item.isHidden() && roleName.length() > 0) ? View.VISIBLE : View.GONE);

                viewHolder.countView.setText(String.valueOf(item.getPriority()));
                // Priority 3 shows "3"; 0 or a negative value hides the badge.
                viewHolder.countView.setVisibility((item.getPriority() > 0) ? View.VISIBLE : View.GONE);

                // The "All" avatar needs a user id equal to "" exactly.
                if (item.getDisplayName().equals("All") && "".equals(item.getUserId())) {
                    viewHolder.avatarView.setImageResource(DrawableIds.ICON_ALL);
                } else {
                    viewHolder.avatarView.setImageResource(DrawableIds.ICON_PARTICIPANT);
                }

                //If person is selected, title is Bold
                if (item.isSelected() == true) {
                    viewHolder.nameView.setTypeface(null, Typeface.BOLD);
                } else {
                    viewHolder.nameView.setTypeface(null, Typeface.NORMAL);
                }

                String myUserId = item.getUserId();
                // Rows without a user id, such as the "All" row, never show the mute or kick
                // button.
                boolean validUserId = (myUserId != null && myUserId.length() > 0);
                //Handle visibility of buttons
                viewHolder.muteButton.setVisibility((showActions == true && validUserId == true) ? View.VISIBLE : View.GONE);
                ArrayList<String> tags = item.getTags();
                // Kick shows only for a muted item with at least one tag and a user id; null tags
                // hide it.
                viewHolder.kickButton.setVisibility((item.isMuted() && tags != null && tags.size() > 0 && validUserId == true) ? View.VISIBLE : View.GONE);

                //Enable or disable the buttons
                setButtonEnabled(item.isPending(), viewHolder.muteButton);
                // The mute button is enabled by isPending and its icon follows isPrivateCall; the
                // kick button is enabled by isVisible. These are the same flags the click handlers
                // test.
                setToggleIcon(item.isPrivateCall(), viewHolder.muteButton);
                setButtonEnabled(item.isVisible(), viewHolder.kickButton);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ParticipantAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets RecyclerView add the row itself, while the parent still supplies
        // layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.PARTICIPANT_ROW, parent, false);

        ParticipantAdapter.ViewHolder vHolder = new ParticipantAdapter.ViewHolder(view);

        return vHolder;
    }

    //Auto hide the "All" row if there are no members
    public void updateHideAllRow() {
        try {
            // Reset first so a true from an earlier call never lingers when autoHideAll is off or
            // members exist.
            hideAllRow = false;

            if (autoHideAll == true) {
                boolean hasMembers = false;
                // The scan stops at the first "member". With autoHideAll on, subtitles
                // ["host","cohost"] or an empty list give hideAllRow true, while adding one
                // "member" gives false.
                for (int e = 0; e < participants.size(); e++) {
                    Participant item = participants.get(e);
                    String subtitle = item.getSubtitle();
                    if (subtitle != null && subtitle.equals("member")) {
                        hasMembers = true;
                        break;
                    }
                }
                if (hasMembers == false) {
                    hideAllRow = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Collapsed rows are counted too, since hiding is only visual.
        return participants.size();
    }

    /**
     * onItemClick comes from the whole row, onItemSecondaryClick from the kick button and
     * onItemTertiaryClick from the mute button.
     */
    public interface ItemClickListener {
        void onItemClick(View view, Participant item, int position);

        void onItemSecondaryClick(View view, Participant item, int position);

        void onItemTertiaryClick(View view, Participant item, int position);
    }
}
