/*
 * Shows scheduled meetings as cards in a RecyclerView and turns each card's join, copy and delete
 * taps into MeetingItemListener calls. It keeps the list it was given rather than a copy, so the
 * owner of that list changes it and then calls a notify method. getItemCount and the click
 * handlers read that list at the moment they run. onCreateViewHolder inflates the card layout and
 * builds a MeetingViewHolder, which finds its views and wires the buttons once; onBindViewHolder
 * only refreshes text and password visibility for the row's position.
 */
package schedule.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.LayoutIds;
import app.chat.ViewIds;
import app.dialogue.message.MeetingData;

import java.util.ArrayList;

public class MeetingAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {

    public interface MeetingItemListener {
        void onItemClick( MeetingData meeting );

        void onDeleteClick( MeetingData meeting );

        void onCopyClick( MeetingData meeting );
    }

    private Context context;
    /**
     * Shared with the caller: MeetingListController passes the same list it later clears and
     * refills in updateMeetings.
     */
    private ArrayList<MeetingData> meetings;
    private MeetingItemListener listener;

    public MeetingAdapter( Context paramContext, ArrayList<MeetingData> list,
            MeetingItemListener meetingAdapter ) {
        this.context = paramContext;
        this.meetings = list;
        this.listener = meetingAdapter;
    }

    public ArrayList<MeetingData> getMeetings() {
        return meetings;
    }

    /**
     * Holds the card's views, looked up once per inflated card, so binding a recycled card needs
     * no further lookups.
     */
    public class MeetingViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout meetingCard;
        public RelativeLayout detailsLayout;
        public LinearLayout actionsLayout;
        public TextView nameText;
        public TextView idText;
        public TextView passwordText;
        public TextView dateText;
        public TextView timeText;
        public LinearLayout joinRow;
        public LinearLayout copyRow;
        public LinearLayout deleteRow;
        public TextView joinButton;
        public TextView copyButton;
        public TextView deleteButton;

        private MeetingViewHolder( View view ) {
            super( view );
            // A failed lookup or cast stops at that point, leaving later fields null and possibly
            // the buttons without handlers. The error is printed, and binding such a holder then
            // ends in onBindViewHolder's catch.
            try {
                meetingCard = (RelativeLayout) view.findViewById( ViewIds.MEETING_CARD );
                detailsLayout = (RelativeLayout) view.findViewById( ViewIds.MEETING_DETAILS );
                actionsLayout = (LinearLayout) view.findViewById( ViewIds.MEETING_ACTIONS );
                nameText = (TextView) view.findViewById( ViewIds.MEETING_NAME_TEXT );
                idText = (TextView) view.findViewById( ViewIds.MEETING_ID_TEXT );
                passwordText = (TextView) view.findViewById( ViewIds.MEETING_PASSWORD_TEXT );
                dateText = (TextView) view.findViewById( ViewIds.MEETING_DATE_TEXT );
                timeText = (TextView) view.findViewById( ViewIds.MEETING_TIME_TEXT );
                joinRow = (LinearLayout) view.findViewById( ViewIds.JOIN_ROW );
                copyRow = (LinearLayout) view.findViewById( ViewIds.COPY_ROW );
                deleteRow = (LinearLayout) view.findViewById( ViewIds.DELETE_ROW );
                joinButton = (TextView) view.findViewById( ViewIds.JOIN_BUTTON );
                copyButton = (TextView) view.findViewById( ViewIds.COPY_BUTTON );
                deleteButton = (TextView) view.findViewById( ViewIds.DELETE_BUTTON );
                // Each handler resolves the row at tap time through getAdapterPosition rather than
                // a captured index, so it follows moves and recycling. During a pending layout
                // that call returns RecyclerView.NO_POSITION (-1), meetings.get throws, and the
                // catch drops the tap.
                joinButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        try {
                            if ( listener != null ) {
                                int pos = getAdapterPosition();
                                listener.onItemClick( meetings.get( pos ) );
                            }
                        } catch ( Exception exc ) {
                            exc.printStackTrace();
                        }
                    }
                } );
                // Copy and delete follow the same pattern and differ only in the listener method
                // they call.
                copyButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        try {
                            if ( listener != null ) {
                                int pos = getAdapterPosition();
                                listener.onCopyClick( meetings.get( pos ) );
                            }
                        } catch ( Exception exc ) {
                            exc.printStackTrace();
                        }
                    }
                } );
                deleteButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        try {
                            if ( listener != null ) {
                                int pos = getAdapterPosition();
                                listener.onDeleteClick( meetings.get( pos ) );
                            }
                        } catch ( Exception exc ) {
                            exc.printStackTrace();
                        }
                    }
                } );
            } catch ( Exception exc ) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Read straight from the shared list, so the list must match what the RecyclerView was last
     * notified about.
     */
    @Override
    public int getItemCount() {
        return meetings.size();
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        try {
            // A null entry skips binding entirely, so a recycled card keeps the previous row's
            // text.
            MeetingData meetingData = meetings.get( position );
            if ( meetingData != null ) {
                // The cast holds because onCreateViewHolder only ever creates MeetingViewHolder.
                MeetingViewHolder viewHolder = (MeetingViewHolder) holder;
                viewHolder.nameText.setText( meetingData.getMeetingName() );
                viewHolder.idText.setText( meetingData.getNumber() );
                viewHolder.dateText.setText( meetingData.getDate() );
                viewHolder.timeText.setText( meetingData.getTime() );
                String password = meetingData.getPassword();
                // The text is set before visibility is chosen. A null or empty password hides the
                // line: "" gives GONE, while "abc" gives VISIBLE.
                viewHolder.passwordText.setText( password );
                if ( password != null && password.length() > 0 ) {
                    viewHolder.passwordText.setVisibility( View.VISIBLE );
                } else {
                    viewHolder.passwordText.setVisibility( View.GONE );
                }
            }
        } catch ( Exception exc ) {
            exc.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup viewgroup, int viewType ) {
        // attachToRoot is false: the parent supplies layout parameters, and the RecyclerView
        // attaches the card itself later.
        return new MeetingViewHolder(
                LayoutInflater.from( viewgroup.getContext() ).inflate( LayoutIds.SCHEDULED_MEETING_ITEM, viewgroup,
                        false ) );
    }

}
