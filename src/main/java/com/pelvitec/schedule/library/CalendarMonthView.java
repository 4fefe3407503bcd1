/*
 * Builds one month's page as a single-column list of day rows and passes row, swipe and scroll
 * events on to a CalendarListener. createView inflates the layout once and picks the range of days
 * to show from today's date and LibraryUtils.scheduledStatus. It then hands that range and the
 * schedule list to a DayAdapter, which calls back through the DayAdapterListener methods here.
 * refreshSchedules sorts the same list the adapter reads and redraws it, so it only repaints rows
 * once createView has made the adapter.
 */
package com.pelvitec.schedule.library;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synetra.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

public class CalendarMonthView implements DayAdapter.DayAdapterListener, SwipeGestureListener.GestureCallback {

    Context context;
    Activity activity;
    CalendarListener listener;
    public DayAdapter adapter;
    RecyclerView recyclerView;
    View monthView;
    /**
     * Zero-based month, as in Calendar.MONTH; DayAdapter adds 1 when it matches schedule months
     * against it.
     */
    int month;
    int year;
    private GestureDetector gestureDetector;
    private ArrayList<Schedule> schedules;
    private boolean touchEnabled;
    /**
     * Reports scrolling to the listener: true once the list settles to idle, and false on each
     * scroll step with vertical movement. So onIdleChanged(false) can arrive many times in one
     * gesture, and steps with only horizontal movement are ignored.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                try {

                    if (listener != null) {

                        listener.onIdleChanged(true);
                    }
                } catch(Exception ex){

                    ex.printStackTrace();
                }
            }
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Determine if the list is being scrolled
            if (dy > 0 || dy < 0) {

                // User is actively scrolling
                try {

                    if (listener != null) {

                        listener.onIdleChanged(false);
                    }
                } catch(Exception ex){

                    ex.printStackTrace();
                }
            }
        }
    };


    public CalendarMonthView(Activity activity, Context context, CalendarListener listener, ArrayList<Schedule> schedules, int month, int year, boolean touchEnabled){

        this.context = context;
        this.schedules = schedules;
        this.activity = activity;
        this.listener = listener;
        this.month = month;
        this.year = year;
        this.touchEnabled = touchEnabled;
    }

    @Override
    public void onTitleBound(TextView dayLabel) {

        if(listener != null) {

            listener.onTitleBound(dayLabel);
        }
    }

    @Override
    public void onScheduleClick(View view, String tag){

        // Finds the first schedule whose id equals the row's tag. The index passed on is its place
        // in the sorted list, not an adapter position. The listener is called without a null check
        // here, so it must be set.
        for (int i = 0; i < schedules.size(); i++) {

            if (tag.equals(schedules.get(i).getId())) {

                listener.onScheduleSelected(view, i, schedules.get(i));
                break;
            }
        }
    }

    @Override
    public void onLongPressAt(View view, float xloc, float yloc) {

    }

    /**
     * A left swipe reports true and a right swipe reports false to onDragChanged.
     */
    @Override
    public void onSwipeLeft() {

        if(listener != null) {

            listener.onDragChanged(true);
        }
    }

    @Override
    public void onSwipeRight() {

        if(listener != null) {

            listener.onDragChanged(false);
        }
    }

    @Override
    public void onDayTouched(View view, int position, int day, int month, int year) {

        if(listener != null) {

            listener.onDayTouched(view, position, day, month, year);
        }
    }

    public View createView() {

        try {

            // The view and its adapter are built only on the first call; later calls return the
            // cached view but still run the touch setup below again.
            if (monthView == null) {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                monthView = inflater.inflate(R.layout.cal_month, null);
                recyclerView = monthView.findViewById(R.id.recyclerView);
                recyclerView.setNestedScrollingEnabled(false);
                Calendar calendarNow = Calendar.getInstance();
                int currentMonth = calendarNow.get(Calendar.MONTH);
                int currentYear = calendarNow.get(Calendar.YEAR);
                int currentDay = calendarNow.get(Calendar.DAY_OF_MONTH);
                // Number of days in the shown month, e.g. 31 for a 31-day month; month is
                // zero-based here, as GregorianCalendar expects.
                int daysInMonth = new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
                int startDay = 1, dayCount = daysInMonth, rowCount = daysInMonth;

                // In the current month, "scheduled" lists today onward and "outstanding" lists the days before today
                if (currentMonth == month && currentYear == year) {

                    if (LibraryUtils.scheduledStatus.equals("scheduled")) {

                        // Example: in a 31-day month with today the 10th, rows start at day 10 and
                        // there are 22 of them (31 - 10 + 1).
                        dayCount = daysInMonth - currentDay + 1;
                        rowCount = dayCount;
                        startDay = currentDay;
                    } else if (LibraryUtils.scheduledStatus.equals("outstanding")) {

                        // With today the 10th this shows days 1 to 9; on the 1st it leaves zero
                        // rows.
                        dayCount = currentDay - 1;
                        rowCount = dayCount;
                        startDay = 1;
                    } else {

                        dayCount = daysInMonth;
                        rowCount = daysInMonth;
                    }
                } else {

                    // Months other than the current one always show every day from day 1, whatever
                    // the status.
                    dayCount = daysInMonth;
                    rowCount = daysInMonth;
                }

                // The adapter keeps the same schedules list reference, which is why sorting in
                // refreshSchedules changes what it draws.
                adapter = new DayAdapter(context, schedules, dayCount, startDay, rowCount, this, month, year);
                recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                recyclerView.addOnScrollListener(scrollListener);

                // The row callbacks are empty; taps on day labels and schedule entries arrive
                // through the click listeners that DayAdapter sets on each row.
                recyclerView.addOnItemTouchListener(new ItemClickTouchListener(context, recyclerView,
                        new ItemClickTouchListener.ItemClickListener() {

                            @Override
                            public void onItemClick(View view, int position) {

                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }
                        }));
            }

            // Each call makes a new detector and replaces the touch listener, so only the latest
            // one is active.
            if (touchEnabled) {

                gestureDetector = new GestureDetector(activity, new SwipeGestureListener(context, recyclerView, this));

                recyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Returning the detector's result means an event it reports as handled is
                        // not passed on to the RecyclerView's own touch handling.
                        return gestureDetector.onTouchEvent(event);
                    }
                });
            }
        } catch (Exception ex){

            ex.printStackTrace();
        }

        return monthView;
    }

    public void refreshSchedules(){

        try {

            if(schedules != null){

                // Sorts in place with ScheduleComparator; the day range chosen in createView is
                // not recomputed, and only the row contents are bound again.
                Collections.sort(schedules, new ScheduleComparator());
            }

            if(adapter != null) {

                adapter.notifyDataSetChanged();
            }
        } catch(Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Implemented by the host to receive schedule selection, day taps, day-label styling, swipe
     * direction and scroll idle state.
     */
    public interface CalendarListener {

        void onScheduleSelected(View view, int position, Schedule schedule);
        void onDayTouched(View view, int position, int day, int month, int year);
        void onTitleBound(TextView dayLabel);
        void onDragChanged(boolean leftToRight);
        void onIdleChanged(boolean idle);
    }
}
