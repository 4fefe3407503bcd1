/*
 * Presenter for the schedule screen, between a weakly held ScheduleView and a ScheduleModelImpl it
 * creates, passing itself as the ScheduleViewMarker. The constructor calls the view's onStart
 * before returning, so the view must be able to handle that call during construction. Selections
 * and saves go down to the model, while month lists, year lists and calendar views are built here
 * and pushed to the view.
 */
package app.schedule.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.schedule.contract.ScheduleModelContract;
import app.schedule.contract.SchedulePresenterContract;
import app.schedule.contract.ScheduleView;
import app.schedule.contract.ScheduleViewMarker;
import app.schedule.list.SchedulePresenter;
import app.schedule.model2.ScheduleModelImpl;

import com.pelvitec.schedule.library.CalendarMonthView;
import com.pelvitec.schedule.library.LibraryUtils;
import com.pelvitec.schedule.library.Schedule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SchedulePresenterImpl implements SchedulePresenterContract, ScheduleViewMarker {

    private SchedulePresenter config;
    private WeakReference<ScheduleView> viewRef;
    private ScheduleModelContract model;

    public SchedulePresenterImpl(ScheduleView view, SchedulePresenter config){
        viewRef=new WeakReference<ScheduleView>(view);
        this.config=config;
        initModel();
    }

    /**
     * viewRef is set in the constructor, so this check does not fire after construction; the
     * returned view itself is null once it has been collected.
     */
    private ScheduleView getView(){
        if(viewRef==null){
            throw new NullPointerException("View is unavailable");
        }
        return viewRef.get();
    }

    private void initModel(){
        model=new ScheduleModelImpl(this, config);
        getView().onStart();
    }

    private void forwardItemSelected(int position, Schedule model) {
        try {
            // model is assigned during construction; exceptions from the model are printed and not
            // passed on to the caller.
            if(this.model!=null){
                this.model.onItemSelected(position, model);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showItem(int position, Schedule model) {
        forwardItemSelected(position, model);
    }

    @Override
    public void initView(Activity activity, Context context) {

        // Calendar.MONTH is zero-based, so January is 0 and the value indexes the list below
        // directly; in March it is 2, which points at Mar.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);

        List<String>months=new ArrayList<>();
        months.add("Jan");
        months.add("Feb");
        months.add("Mar");
        months.add("Apr");
        months.add("May");
        months.add("Jun");
        months.add("Jul");
        months.add("Aug");
        months.add("Sep");
        months.add("Oct");
        months.add("Nov");
        months.add("Dec");

        getView().showMonths(months, currentMonth);
    }

    @Override
    public void showCalendar(Activity activity, Context context,
                             CalendarMonthView.CalendarListener listener,
                             ArrayList<Schedule> schedules,
                             int month, int year, boolean completed) {

        CalendarMonthView cv=new CalendarMonthView(activity, context, listener,
                schedules, month, year, completed);
        // createView builds the calendar's Android View; both that View and the CalendarMonthView
        // are handed to the screen.
        View calendarView=cv.createView();
        getView().showCalendarView(calendarView, cv);

    }

    @Override
    public void onSaveEvent(String reference, String type, String group) {
        try {
            // By position, the model receives verify true, text LibraryUtils.defaultRef, item
            // LibraryUtils.memberType and status LibraryUtils.defaultGroup.
            if(model!=null){
                model.onSaveEvent(reference, type, group, true, LibraryUtils.defaultRef,
                        LibraryUtils.memberType, LibraryUtils.defaultGroup);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPicker(Activity activity, Context context) {
        try {

            int currentYear = Calendar.getInstance().get(Calendar.YEAR);

            int dateYear = currentYear;

            // An empty defaultDate keeps the current year as the start; an unparsable one is
            // printed and also keeps the current year.
            if(LibraryUtils.defaultDate.length()>0){
                try{
                    dateYear = Integer.parseInt(LibraryUtils.defaultDate);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }

            // The end year follows the same rule, using defaultTime.
            int timeYear = currentYear;

            if(LibraryUtils.defaultTime.length()>0){
                try{
                    timeYear = Integer.parseInt(LibraryUtils.defaultTime);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }

            //create list of years
            List<String>years=new ArrayList<String>();

            int newIndex=0;
            int yearIndex=0;

            // Covers dateYear to timeYear inclusive. newIndex is the list position of the current
            // year; it stays 0 if that year is outside the range or the range is empty. Example:
            // 2020 to 2025 in 2023 gives six years with newIndex 3.
            for (int w = dateYear; w <= timeYear; w++) {
                years.add(String.valueOf(w));
                if (currentYear == w)
                    newIndex = yearIndex;

                yearIndex++;
            }

            // Passes the year value itself as yearIndex and its list position as selectedIndex.
            getView().showYears(years, currentYear, newIndex);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }catch (NullPointerException e) {
            // A null defaultDate or defaultTime, or a collected view, throws NullPointerException
            // and ends up here, so no years are shown.
            e.printStackTrace();
        }

    }
}
