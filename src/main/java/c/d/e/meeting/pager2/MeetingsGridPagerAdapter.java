/*
 * ViewPager2 adapter with one MeetingFragment per meeting, held in its own list copy. addMeeting
 * appends to that list and reports the insertion so only the new last page is created.
 */
package c.d.e.meeting.pager2;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.meeting.view.MeetingFragment;
import com.synetra.jivelibrary.meeting.MeetingView;

import java.util.ArrayList;

public class MeetingsGridPagerAdapter extends FragmentStateAdapter {
    ArrayList<MeetingView> meetings = new ArrayList<MeetingView>();
    public MeetingsGridPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, ArrayList<MeetingView> meetings) {
        super(fragmentManager, lifecycle);
        if (meetings != null) {
            // Copying keeps later changes to the caller's list from altering the item count
            // without a notify call.
            this.meetings.addAll(meetings);
        }
    }

    public void addMeeting(MeetingView meeting) {
        try {
            meetings.add(meeting);
            // The new meeting is at index size - 1: adding a third meeting notifies position 2.
            notifyItemInserted(meetings.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return meetings != null ? meetings.size() : 0;
    }


    @Override
    public Fragment createFragment(int position) {
        MeetingFragment objFrag = null;
        try {
            Log.v("JiveGridTest2", "ClsMeetingsGridPagerAdapter createFragment position=" + position);
            objFrag = new MeetingFragment();
            // The bounds check gives a null meeting for a position outside the list instead of
            // throwing.
            objFrag.setMeeting(position < meetings.size() ? meetings.get(position) : null);
            Log.v("JiveGridTest2", "ClsMeetingsGridPagerAdapter createFragment end position=" + position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objFrag;
    }
}
