/*
 * Keeps an in-memory list of scheduled meetings mirrored to one file under the given directory.
 * The constructor loads whatever the file holds. addMeeting and removeMeeting change the list
 * under a shared lock, rewrite the whole file through saveMeetings, and then notify the optional
 * change listener outside the lock. findMeeting reads under the same lock, while getMeetings hands
 * out the live list itself, so callers see later changes.
 */
package schedule.store;

import android.util.Log;

import app.dialogue.message.MeetingData;
import app.network.DataUtils;

import java.util.ArrayList;

public class ScheduleStore {

    ArrayList<MeetingData> meetings;
    ScheduleChangeListener listener;
    String directory = "";
    /**
     * Guards meetings in add, remove and find; saveMeetings runs inside it when those two call it.
     */
    final Object lock = new Object();
    String fileName = "ScheduleMeetings.txt";
    String filePath = "";

    public interface ScheduleChangeListener {
        void onScheduleChanged();
    }

    public ScheduleStore( String directory ) {
        this.directory = directory;
        // With directory "files", the path becomes "files/ScheduleMeetings.txt".
        this.filePath = this.directory + "/" + this.fileName;
        this.meetings = new ArrayList<>();
        // The list must exist before loading, since loadMeetings appends into it.
        loadMeetings();
    }

    public void addMeeting( MeetingData meeting ) {
        synchronized ( lock ) {
            try {
                Log.v( "ChatTestSch1", "addScheduleMeeting id=" + meeting.getMeetingId() );
                meetings.add( meeting );
                saveMeetings();
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        // A failed save is only printed and the listener still fires, so memory and file can
        // differ until the next successful save.
        if ( listener != null ) {
            listener.onScheduleChanged();
        }
    }

    public ArrayList<MeetingData> getMeetings() {
        return meetings;
    }

    // Matches either the meeting id or the meeting number
    public MeetingData findMeeting( String meetingId ) {
        MeetingData meetingData = null;
        synchronized ( lock ) {
            try {
                // List order decides ties: with A numbered "55" ahead of B whose id is "55",
                // findMeeting("55") returns A. If nothing matches, null is returned.
                for ( MeetingData candidate : meetings ) {
                    if ( candidate.meetingId != null && candidate.meetingId.equals(
                            meetingId ) ) {
                        meetingData = candidate;
                        break;
                    } else if ( candidate.number != null &&
                            candidate.number.equals( meetingId ) ) {
                        meetingData = candidate;
                        break;
                    }
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        return meetingData;
    }

    /**
     * Appends the stored list to meetings instead of replacing it, so calling this again after
     * construction adds the stored entries a second time. A null read result leaves the list as it
     * was, and read errors are printed and ignored.
     */
    public void loadMeetings() {
        try {
            DataUtils dataUtils = new DataUtils();
            Object obj = dataUtils.readObject( filePath );
            if ( obj != null ) {
                ArrayList<MeetingData> list = (ArrayList<MeetingData>) obj;
                meetings.addAll( list );
            }
        } catch ( Exception exc ) {
            exc.printStackTrace();
        }
    }

    /**
     * Matches on meetingId only, unlike findMeeting, and removes just the first match. The
     * listener is told only when something was actually removed.
     */
    public void removeMeeting( String meetingId ) {
        boolean changed = false;
        synchronized ( lock ) {
            try {
                Log.v( "ChatTestSch1", "removeScheduleMeeting id=" + meetingId );
                MeetingData tobeRemoved = null;
                for ( MeetingData meetingData : meetings ) {
                    if ( meetingData.meetingId != null && meetingData.meetingId.equals(
                            meetingId ) ) {
                        tobeRemoved = meetingData;
                        break;
                    }
                }
                if ( tobeRemoved != null ) {
                    changed = true;
                    Log.v( "ChatTestSch1", "removeScheduleMeeting 2 id=" + meetingId );
                    meetings.remove( tobeRemoved );
                    saveMeetings();
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        if ( listener != null && changed ) {
            listener.onScheduleChanged();
        }
    }

    public void setListener( ScheduleChangeListener listener ) {
        this.listener = listener;
    }

    /**
     * Writes the whole list each time, so each successful save replaces the stored snapshot with
     * the full current list.
     */
    public void saveMeetings() {
        try {
            DataUtils dataUtils = new DataUtils();
            dataUtils.writeObject(meetings, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
