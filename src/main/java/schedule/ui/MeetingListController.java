/*
 * Builds the scheduled-meetings screen and sits between MeetingAdapter and a host
 * MeetingActionListener. The constructor copies the given meetings into its own list. createView
 * inflates the layout, finds views, wires the add button and hands that same list to a new
 * adapter, so updateMeetings can later clear and refill it in place and ask for a refresh. Card
 * taps come back here as MeetingItemListener calls: join and delete pass through a shared
 * one-second click guard, delete first asks for confirmation, and copy puts a text summary on the
 * clipboard. Scroll movement is reported to the host as idle and can-scroll-up flags.
 */
package schedule.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.chat.LayoutIds;
import app.chat.ViewIds;
import app.chat.adapter.LongPressTouchListener;
import app.dialogue.message.MeetingData;

import java.util.ArrayList;

public class MeetingListController implements MeetingAdapter.MeetingItemListener {

    /**
     * Callbacks to the host screen; each call from this class checks the listener for null first.
     */
    public interface MeetingActionListener {
        void onJoinMeeting( MeetingData meeting );

        void onDeleteMeeting( MeetingData meeting );

        void onScrollIdleChanged( boolean idle );
        void onCanScrollUpChanged( boolean canScroll );
        void onAddClicked();
    }

    private MeetingActionListener listener;
    private MeetingAdapter adapter;
    /**
     * Only passes events to the default implementation. The host-facing scroll reporting is the
     * separate listener added in createView.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged( RecyclerView recyclerView, int newState ) {
            super.onScrollStateChanged( recyclerView, newState );
        }

        @Override
        public void onScrolled( RecyclerView recyclerView, int dx, int dy ) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
    private GridLayoutManager layoutManager;
    private ArrayList<MeetingData> meetings;
    private Activity activity;
    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private RelativeLayout addLayout;
    ImageView addButton;
    TextView titleText;
    /**
     * Starts at construction time, so a join or delete tap within the first second after
     * construction is ignored too.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long clickIntervalMs = 1000;
    private boolean showAddButton = false;

    public MeetingListController( Activity activity, Context context,
            MeetingActionListener listener, ArrayList<MeetingData> list, boolean showAddButton ) {
        try {
            this.activity = activity;
            this.context = context;
            this.listener = listener;
            // A private copy, so later changes to the caller's list are not seen here; a null list
            // gives an empty screen.
            meetings = new ArrayList<>();
            if ( list != null ) {
                meetings.addAll( list );
            }
            this.showAddButton = showAddButton;
        } catch ( Exception exc ) {
            exc.printStackTrace();
        }
    }

    private void copyToClipboard( String str ) {
        try {
            ((ClipboardManager) context.getSystemService( Context.CLIPBOARD_SERVICE )).setPrimaryClip(
                    ClipData.newPlainText( "Scheduled Meeting Info", str ) );
        } catch ( Exception exc ) {
            exc.printStackTrace();
        }
    }

    // Ignores clicks that come within a second of the last accepted one
    private boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        // Refused taps leave lastClickTime alone, so the window counts from the last accepted tap.
        // With the mark at 1000 ms, a tap at 1800 is refused, and one at 2100 is accepted and
        // becomes the new mark. Join and delete share this timer, so a delete at 2100 blocks a
        // join at 2500.
        if ( currentTime - lastClickTime < clickIntervalMs ) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

    /**
     * Needs rootView, so it only works after createView has inflated the layout.
     */
    private void findViews() {
        try {
            addLayout = rootView.findViewById( ViewIds.ADD_MEETING_LAYOUT );
            addButton = rootView.findViewById( ViewIds.ADD_MEETING_BUTTON );
            titleText = rootView.findViewById( ViewIds.MEETINGS_TITLE_TEXT );
            recyclerView = rootView.findViewById( ViewIds.MEETINGS_LIST );
            // All four lookups run before this step, so a missing add layout fails only the
            // visibility change.
            if ( showAddButton ) {
                addLayout.setVisibility( View.VISIBLE );
            } else {
                addLayout.setVisibility( View.GONE );
            }
        } catch ( Exception exc ) {
            exc.printStackTrace();
        }
    }

    private void setupAddButton(){
        try {
            // Add taps bypass the click guard and go straight to the host.
            addButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    try {
                        if(listener != null){
                            listener.onAddClicked();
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

    @Override
    public void onItemClick( MeetingData meeting ) {
        try {
            if ( !isClickAllowed() ) {
                return;
            }
            if ( listener != null ) {
                listener.onJoinMeeting( meeting );
            }
        } catch ( Exception exc ) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onDeleteClick( MeetingData meeting ) {
        try {
            if ( !isClickAllowed() ) {
                return;
            }
            // Nothing is removed here; removal waits for the dialog's Yes.
            confirmDelete( meeting );
        } catch ( Exception exc ) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onCopyClick( MeetingData meeting ) {
        try {
            // Copy taps are not debounced. For name "Team", number "123" and an empty password,
            // the text reads "Meeting name: Team", "Meeting id: 123", "No Password required", and
            // then the schedule and duration lines, with a blank line between blocks. A null value
            // appears as the word null through string concatenation.
            String str = "Meeting name: " + meeting.getMeetingName() + "\n\nMeeting id: " +
                    meeting.getNumber();
            if ( meeting.getPassword() != null && meeting.getPassword().length() > 0 ) {
                str = str + "\n\nPassword: " + meeting.getPassword();
            } else {
                str = str + "\n\nNo Password required";
            }
            String details = str + "\n\nSchedule: " + meeting.getDate() + " " +
                    meeting.getTime() + "\n\nDuration: " + meeting.getDuration();
            copyToClipboard( details );
            Toast.makeText( context, "Copied Scheduled Meeting details!!!",
                    Toast.LENGTH_SHORT ).show();
        } catch ( Exception exc ) {
            exc.printStackTrace();
        }
    }

    /**
     * Both buttons share one handler, and only BUTTON_POSITIVE deletes; "No" just closes the
     * dialog.
     */
    public void confirmDelete( final MeetingData meeting ) {
        try {
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialogInterface, int i ) {
                    if ( i == DialogInterface.BUTTON_POSITIVE ) {
                        try {
                            deleteMeeting( meeting );
                        } catch ( Exception exc ) {
                            exc.printStackTrace();
                        }
                    }
                }
            };
            String msg = "Confirm Delete Scheduled Meeting '" + meeting.getMeetingName() + "' ?";
            AlertDialog dialog = new AlertDialog.Builder( activity ).setMessage(
                            msg ).setPositiveButton( "Yes", clickListener )
                    .setNegativeButton( "No", clickListener ).create();
            // Taps outside the dialog do not dismiss it, so the choice has to come from a button
            // or the back key.
            dialog.setCanceledOnTouchOutside( false );
            dialog.show();
        } catch ( Exception exc ) {
            exc.printStackTrace();
        }
    }

    /**
     * Only forwards to the host. The displayed list keeps the meeting until the host passes a new
     * list to updateMeetings.
     */
    public void deleteMeeting( MeetingData meeting ) {
        try {
            if ( listener != null ) {
                listener.onDeleteMeeting( meeting );
            }
        } catch ( Exception exc ) {
            exc.printStackTrace();
        }
    }

    /**
     * Must run before any adapter or scroll callback, since it creates the adapter, the layout
     * manager and the recycler bindings. It returns rootView even when a later step throws, and
     * null when inflation itself fails.
     */
    public View createView() {
        try {
            rootView = ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE )).inflate(
                    LayoutIds.SCHEDULED_MEETINGS_VIEW, null );
            findViews();
            setupAddButton();
            adapter = new MeetingAdapter( context, meetings, this );
            // A span count of one makes the grid a single vertical column, and with reverse layout
            // off the first meeting sits at the top.
            layoutManager = new GridLayoutManager( context, 1 );
            layoutManager.setReverseLayout( false );
            recyclerView.setLayoutManager( layoutManager );
            // Turning off change animations stops the cross-fade that RecyclerView plays when an
            // item is reported as changed.
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            if ( itemAnimator instanceof SimpleItemAnimator ) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations( false );
            }
            recyclerView.setAdapter( adapter );
            recyclerView.addOnScrollListener( scrollListener );
            recyclerView.addOnItemTouchListener(
                    new LongPressTouchListener( context, recyclerView, new LongPressTouchListener.ItemEventListener() {
                        @Override
                        public void onItemClick( View view, int pos ) {}

                        @Override
                        public void onItemLongClick( View view, int pos ) {}
                    } ) );

            // This listener drives the host's scroll flags. It is added after the pass-through
            // scrollListener, and both stay attached.
            recyclerView.addOnScrollListener( new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged( RecyclerView recyclerView, int newState ) {
                    // Only the idle state sends true. Dragging and settling send nothing here;
                    // false comes from onScrolled.
                    if ( newState == RecyclerView.SCROLL_STATE_IDLE &&
                            listener != null ) {
                        listener.onScrollIdleChanged( true );
                    }
                    super.onScrollStateChanged( recyclerView, newState );
                }

                @Override
                public void onScrolled( RecyclerView recyclerView, int dx, int dy ) {
                    // Any vertical movement reports not idle, so during a fling the host receives
                    // false repeatedly until the idle state arrives.
                    if ( dy != 0 && listener != null ) {
                        listener.onScrollIdleChanged( false );
                    }

                    if ( layoutManager != null && listener != null ) {
                        // Position 0 means the first meeting is at least partly visible, which
                        // reports false; with item 3 first visible it reports true. An empty list
                        // yields NO_POSITION (-1), which also gives false.
                        if ( layoutManager.findFirstVisibleItemPosition() > 0 ) {
                            listener.onCanScrollUpChanged( true);
                        } else {
                            listener.onCanScrollUpChanged( false);
                        }
                    }
                }
            } );
        } catch ( Exception exc ) {
            exc.printStackTrace();
        }
        return rootView;
    }

    /**
     * Call this after createView. Before that adapter is null, so the second log throws and the
     * catch skips both the list update and the refresh.
     */
    public void updateMeetings( ArrayList<MeetingData> list ) {
        try {
            // A fresh copy keeps the posted contents fixed even if the caller edits its list
            // afterwards, and a null list clears the screen.
            final ArrayList<MeetingData> newList = new ArrayList<>();
            if ( list != null ) {
                newList.addAll( list );
            }
            Log.v( "ChatTestSch1", "updateArrayList size=" + newList.size() );
            Log.v( "ChatTestSch1", "updateArrayList size2=" + adapter.getMeetings().size() );
            // The new items are copied on the calling thread. The shared list is replaced and the
            // adapter refreshed on the UI thread; when activity is null the list is replaced here.
            if ( activity != null ) {
                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Clearing and refilling the same list object keeps the adapter's
                            // reference valid. Assigning a new list here would leave the adapter
                            // reading the old one.
                            meetings.clear();
                            meetings.addAll( newList );
                            if ( adapter != null ) {
                                // A full refresh is used because any item may have been changed,
                                // added or removed.
                                adapter.notifyDataSetChanged();
                            }
                        } catch ( Exception exc ) {
                            exc.printStackTrace();
                        }
                    }
                } );
            } else {
                // No adapter refresh is requested on this path.
                meetings.clear();
                meetings.addAll( newList );
            }
        } catch ( Exception exc ) {
            exc.printStackTrace();
        }
    }
}
