/*
 * Shows a MeetingView's view, sized to fill, inside a container of this fragment's inflated
 * layout. The root view is built once and cached, so later onCreateView calls return the same root
 * with the same meeting view. setMeeting must run before the first onCreateView; with a null
 * meeting the NullPointerException is caught and logged and the container stays empty.
 */
package app.meeting.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.chat.LayoutIds;
import app.chat.ViewIds;
import com.synetra.jivelibrary.meeting.MeetingView;

public class MeetingFragment extends Fragment {

    View rootView;
    MeetingView meeting;
    RelativeLayout meetingContainer;
    public void setMeeting(MeetingView meeting) {
        this.meeting = meeting;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached rootView is returned as is; the meeting view is not added again.
        if (rootView == null) {
            try {
                Log.v("JiveGridTest2", "ClsMeetingFrag onCreateView (objRootVw == null) 1");
                rootView = inflater.inflate(LayoutIds.fragment_meeting, container, false);
                meetingContainer = rootView.findViewById(ViewIds.meeting_container);
                addMeetingView();
                Log.v("JiveGridTest2", "ClsMeetingFrag onCreateView (objRootVw == null) 2");
            } catch (Exception e) {
                Log.v("JiveGridTest2", "ClsMeetingFrag onCreateView e=" + e.getMessage());
                e.printStackTrace();
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }


    @Override
    public void onDestroy() {
        Log.v("JiveTest101", "meeting frag onDestroy");
        super.onDestroy();

    }

    private void addMeetingView() {
        try {
            Log.v("JiveGridTest2", "ClsMeetingFrag addMeetingView 1");
            meetingContainer.removeAllViews();
            View viewMeeting = this.meeting.initAndGetMeetingView();
            // A view may have only one parent, so it is detached from any earlier container first,
            // or addView would throw IllegalStateException; the cast assumes that parent is a
            // RelativeLayout.
            if (viewMeeting.getParent() != null) {
                ((RelativeLayout) viewMeeting.getParent()).removeView(viewMeeting);
            }
            Log.v("JiveGridTest2", "ClsMeetingFrag addMeetingView 2");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            viewMeeting.setLayoutParams(params);
            meetingContainer.addView(viewMeeting, params);
            Log.v("JiveGridTest2", "ClsMeetingFrag addMeetingView 3");
        } catch (Exception e) {
            Log.v("JiveGridTest2", "ClsMeetingFrag addMeetingView e=" + e.getMessage());
            e.printStackTrace();
        }
    }
}
