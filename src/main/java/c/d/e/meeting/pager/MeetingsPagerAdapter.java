/*
 * Supplies one new MeetingFragment per page of a ViewPager whose page count is fixed at
 * construction and independent of the meetings list size.
 */
package c.d.e.meeting.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.meeting.view.MeetingFragment;
import com.synetra.jivelibrary.meeting.MeetingView;

import java.util.ArrayList;

public class MeetingsPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<MeetingView> meetings;
    int pageCount;
    public MeetingsPagerAdapter(FragmentManager fm, int pageCount, ArrayList<MeetingView> meetings) {
        super(fm);
        this.pageCount = pageCount;
        this.meetings = meetings;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        MeetingFragment objFrag = null;
        try {
            objFrag = new MeetingFragment();
            // Positions past the list end get a null meeting: with pageCount 4 and two meetings,
            // pages 2 and 3 get fragments without a meeting.
            objFrag.setMeeting(position < meetings.size() ? meetings.get(position) : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objFrag;
    }
}
