/*
 * Renders one list row per day of a single month: position p shows day startDay + p with its
 * weekday abbreviation and one entry for each matching schedule. Each bind rebuilds the entries by
 * scanning the whole schedule list for that year, month and day, filtered by
 * LibraryUtils.scheduledStatus. Label and entry clicks go to a DayAdapterListener, which
 * CalendarMonthView implements to turn an entry's id tag back into a schedule.
 */
package com.pelvitec.schedule.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synetra.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {

    Context context;
    ArrayList<Schedule> schedules;
    DayAdapterListener listener;
    /**
     * month is zero-based like Calendar.MONTH, startDay is the day of the month shown at position
     * 0, and dayCount is the number of rows.
     */
    int dayCount, startDay, rowCount, month, year;

    class DayViewHolder extends RecyclerView.ViewHolder {

        public TextView dayLabel;
        LinearLayout scheduleContainer;
        RelativeLayout dayCell;

        public DayViewHolder(View view) {

            super(view);
            try {

                dayLabel = view.findViewById(R.id.day);
                scheduleContainer = view.findViewById(R.id.schedule_container);
                dayCell = view.findViewById(R.id.day_cell);

                // Called once for each holder created, not on each bind, so whatever the listener
                // applies to the label stays when the holder is reused for another day.
                if(listener != null) {

                    listener.onTitleBound(dayLabel);
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
    }

    public DayAdapter(Context context, ArrayList<Schedule> schedules, int dayCount, int startDay, int rowCount, DayAdapterListener listener, int month, int year) {

        this.context = context;
        this.schedules = schedules;
        this.dayCount = dayCount;
        this.startDay = startDay;
        this.rowCount = rowCount;
        this.listener = listener;
        this.month = month;
        this.year = year;
    }

    private String getWeekdayName(int day){

        Calendar calendar = new GregorianCalendar(year, month, day);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and toAbbreviation maps these to
        // two-letter names; any other value yields an empty string.
        String weekday = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));

        return toAbbreviation(weekday);
    }

    private String toAbbreviation(String weekday){

        String day = "";

        switch (weekday) {

            case "1":

                day = "Su";
                break;

            case "2":

                day = "Mo";
                break;

            case "3":

                day = "Tu";
                break;

            case "4":

                day = "We";
                break;

            case "5":

                day = "Th";
                break;

            case "6":

                day = "Fr";
                break;

            case "7":

                day = "Sa";
                break;
        }

        return day;
    }

    private String formatScheduleText(Schedule schedule){

        String name = schedule.getName();
        // Joins the stored strings without padding: e.g. hour "09", minute "30", name "Gym" and
        // duration "01" and "00" give "09:30: Gym (01:00)".
        return schedule.getHour() + ":" + schedule.getMinute() + ": " + name + " (" +schedule.getDurationHour() + ":" + schedule.getDurationMinute() + ")";
    }

    private void onDayClick(int position, View layout) {

        // The day is worked out again from the position: e.g. startDay 10 and position 3 report
        // day 13.
        listener.onDayTouched(layout, position, startDay + position, month, year);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, final int position) {

        try {

            // Holders are recycled, so the entries from the day previously bound here must be
            // cleared before this day's entries are added.
            holder.scheduleContainer.removeAllViews();

            for (int i = 0; i < schedules.size(); i++) {

                if(schedules.get(i).getYear() != null && schedules.get(i).getMonth() != null && schedules.get(i).getDate() != null) {

                    // Stored month strings are one-based, hence month + 1, and parseInt accepts
                    // leading zeros, so "05" matches 5. A non-numeric field throws and ends the
                    // bind through the catch below, leaving the label and margin unset.
                    if ((Integer.parseInt(schedules.get(i).getYear()) == year && Integer.parseInt(schedules.get(i).getMonth()) == (month + 1)
                            && Integer.parseInt(schedules.get(i).getDate()) == (startDay + position))) {

                        boolean statusMatched = false;

                        // These three statuses show every entry of the day, since their day range
                        // is already narrowed in CalendarMonthView. Any other status must equal
                        // the entry's status in lower case, e.g. "active" matches "Active".
                        if (LibraryUtils.scheduledStatus.contentEquals("all") || LibraryUtils.scheduledStatus.contentEquals("scheduled") || LibraryUtils.scheduledStatus.contentEquals("outstanding")) {

                            statusMatched = true;
                        } else if (LibraryUtils.scheduledStatus.contentEquals(schedules.get(i).getStatus().toLowerCase())) {

                            statusMatched = true;
                        }

                        if (statusMatched) {

                            Schedule schedule = schedules.get(i);
                            View scheduleView = LayoutInflater.from(context).inflate(R.layout.cal_schedule_row, holder.scheduleContainer, false);
                            // The id tag is what the click handler sends back, and
                            // CalendarMonthView uses it to find the schedule.
                            scheduleView.setTag(schedule.getId());
                            TextView scheduleEntry = scheduleView.findViewById(R.id.scheduleEntry);
                            TextView scheduleDescription = scheduleView.findViewById(R.id.scheduleDescription);

                            String scheduleText = formatScheduleText(schedule);
                            scheduleEntry.setText(scheduleText);
                            String description = schedule.getDescription();

                            if (description != null && description.length() > 0) {

                                scheduleDescription.setVisibility(View.VISIBLE);
                                scheduleDescription.setText(description);
                            } else {

                                scheduleDescription.setVisibility(View.GONE);
                            }

                            View divider = scheduleView.findViewById(R.id.schDivider);

                            if (divider != null) {

                                // Every entry after the first gets a visible divider; the first
                                // has it INVISIBLE, which still keeps its space, unlike GONE.
                                if (holder.scheduleContainer.getChildCount() > 0) {

                                    divider.setVisibility(View.VISIBLE);
                                } else {

                                    divider.setVisibility(View.INVISIBLE);
                                }
                            }

                            holder.scheduleContainer.addView(scheduleView);

                            scheduleView.setOnClickListener(new View.OnClickListener(){

                                public void onClick(View view) {

                                    listener.onScheduleClick(view, String.valueOf(scheduleView.getTag()));
                                }
                            });
                        }
                    }
                }
            }

            String weekdayName = getWeekdayName(startDay + position);

            if(weekdayName == null) { weekdayName = ""; }

            holder.dayLabel.setText(weekdayName + " " + (startDay + position));
            holder.dayLabel.setOnClickListener(view -> onDayClick(position, view));

            RelativeLayout.LayoutParams rlparams = null;

            // The last row gets a fixed bottom margin of 30 pixels with no dp conversion, while
            // other rows use the value converted by LibraryUtils; the changed params take effect
            // only once they are set back on the view.
            if (dayCount > 0 && position == dayCount - 1) {

                rlparams = (RelativeLayout.LayoutParams) holder.dayCell.getLayoutParams();
                rlparams.bottomMargin = 30;
                holder.dayCell.setLayoutParams(rlparams);
            } else {

                rlparams = (RelativeLayout.LayoutParams) holder.dayCell.getLayoutParams();
                rlparams.bottomMargin = LibraryUtils.dpToPx(LibraryUtils.getAccessLevel(context));
                holder.dayCell.setLayoutParams(rlparams);
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cal_day_item, parent, false);
        return new DayViewHolder(itemView);
    }

    @Override
    public int getItemCount() {

        // The row count is dayCount, so zero days gives an empty list.
        return dayCount;
    }

    /**
     * Callbacks from the rows to the owning view; onDayTouched receives the day of the month, the
     * zero-based month and the year.
     */
    public interface DayAdapterListener {

        void onTitleBound(TextView dayLabel);
        void onScheduleClick(View view, String tag);
        void onDayTouched(View view, int position, int day, int month, int year);
    }
}
