/*
 * Applies pending form submissions to an in-memory schedule list on a background thread, then
 * hands the list back through LoadListener. doInBackground keeps entries whose url is "activity"
 * and whose group passes the filter, and turns each one into a Schedule with buildSchedule.
 * Depending on the action code taken from the entry's description, it either inserts that schedule
 * at the front or copies its fields onto the stored schedule with the same id. The list passed in
 * is changed in place off the main thread, and the same reference comes back in onPostExecute, so
 * the caller should leave it alone until onSchedulesLoaded runs.
 */
package com.pelvitec.schedule.library;

import android.os.AsyncTask;

import app.model3.Submission;
import app.schedule.model.ActivityKind;
import app.schedule.model.EditAction;
import app.schedule.model.MessageStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ScheduleLoadTask extends AsyncTask<String, Void, String> {

    private LoadListener listener;
    private ArrayList<Schedule> schedules;
    private ArrayList<Submission> rawEntries;
    private boolean reload;
    /**
     * "none" turns off group filtering; the constructor overwrites this default, so a caller must
     * pass a non-null value for the contentEquals check.
     */
    private String groupFilter = "none";


    public ScheduleLoadTask(boolean reload, ArrayList<Schedule> schedules, ArrayList<Submission> rawEntries, LoadListener listener, String groupFilter) {

        this.reload = reload;
        this.listener = listener;
        this.rawEntries = rawEntries;
        this.schedules = schedules;
        this.groupFilter = groupFilter;
    }

    /**
     * Fills a Schedule from one submission's parameters. A missing or non-numeric "verify" value
     * makes parseLong throw, and the outer catch then returns the schedule with only id, note,
     * sort order, priority and name set.
     */
    private Schedule buildSchedule(HashMap<String, String> params, Submission rawEntry){

        Schedule schedule = new Schedule();

        try {

            schedule.setId(rawEntry.getName());
            schedule.setNote(rawEntry.getContentType());
            // The action code is stored in the sort-order field and read back in doInBackground to
            // choose between insert and update.
            schedule.setSortOrder(parseActionCode(rawEntry.getDescription()));
            schedule.setPriority(MessageStatus.pending.getCode());
            schedule.setName(params.get("name"));
            schedule.setTimestamp(Long.parseLong(params.get("verify")));
            schedule.setDescription(params.get("description"));

            try {

                String scheduleDateTime = params.get("datetime");
                String scheduleDate = params.get("date");
                String scheduleTime = params.get("time");

                // A datetime of 15 or more characters takes precedence over separate date and time
                // values. At 16 characters it is read as yyyy-MM-dd HH:mm; any other length from
                // 15 up is read with a one-digit day, as yyyy-MM-d HH:mm, which shifts hour and
                // minute one place left.
                if(scheduleDateTime != null && scheduleDateTime.length() >= 15) {

                    schedule.setYear(scheduleDateTime.substring(0, 4));
                    schedule.setMonth(scheduleDateTime.substring(5, 7));

                    if(scheduleDateTime.length() == 16) {

                        schedule.setDate(scheduleDateTime.substring(8, 10));
                        schedule.setHour(scheduleDateTime.substring(11, 13));
                        schedule.setMinute(scheduleDateTime.substring(14, 16));
                    } else {

                        schedule.setDate(scheduleDateTime.substring(8, 9));
                        schedule.setHour(scheduleDateTime.substring(10, 12));
                        schedule.setMinute(scheduleDateTime.substring(13, 15));
                    }
                } else {

                    if(scheduleDate != null) {

                        // Without a usable datetime, a 10-character date is read as yyyy-MM-dd,
                        // and a date of 9 or more characters of any other length as yyyy-MM-d;
                        // shorter dates leave year, month and day unset.
                        if (scheduleDate.length() >= 9) {

                            schedule.setYear(scheduleDate.substring(0, 4));
                            schedule.setMonth(scheduleDate.substring(5, 7));

                            if(scheduleDate.length() == 10){

                                schedule.setDate(scheduleDate.substring(8, 10));
                            } else {

                                schedule.setDate(scheduleDate.substring(8, 9));
                            }
                        }
                    }
                    if(scheduleTime != null) {

                        if (scheduleTime.length() >= 4) {

                            // A 5-character time is read as HH:mm, and any other time of 4 or more
                            // characters as H:mm: e.g. "9:30" gives hour "9" and minute "30".
                            if(scheduleTime.length() == 5) {

                                schedule.setHour(scheduleTime.substring(0, 2));
                                schedule.setMinute(scheduleTime.substring(3, 5));
                            } else {

                                schedule.setHour(scheduleTime.substring(0, 1));
                                schedule.setMinute(scheduleTime.substring(2, 4));
                            }
                        }
                    }
                }

                String duration = params.get("duration");

                // Duration is read only in HH:mm form; any other length leaves the duration fields
                // unset.
                if(duration != null && duration.length() == 5) {

                    schedule.setDurationHour(duration.substring(0, 2));
                    schedule.setDurationMinute(duration.substring(3, 5));
                }
            } catch (Exception ex){

                ex.printStackTrace();
            }

            schedule.setUpdated(currentDateTime());
            schedule.setCreated(currentDateTime());
            schedule.setActivityId(ActivityKind.activity.getValue());
            schedule.setStatus("Active");
        } catch(Exception ex) {

            ex.printStackTrace();
        }

        return schedule;
    }

    private int parseActionCode(String action){

        // Any description other than "add" or "edit", null included, keeps the value 1.
        int actionCode = 1;

        try {

            if(action != null) {

                if (action.contentEquals("add")) {

                    actionCode = EditAction.add.getCode();
                } else if (action.contentEquals("edit")) {

                    actionCode = EditAction.edit.getCode();
                }
            }
        } catch (Exception ex){

            ex.printStackTrace();
        }

        return actionCode;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        try {

            // Submissions are applied in list order, so a later edit overwrites an earlier one for
            // the same id, and each add goes in front of the ones added before it.
            if(rawEntries != null && rawEntries.size() > 0){

                for (int i = 0; i < rawEntries.size(); i++) {

                    if(rawEntries.get(i).getUrl().contentEquals("activity")) {

                        HashMap<String, String> entryParams = rawEntries.get(i).getParams();

                        if(entryParams != null) {

                            String scheduleGroup = entryParams.get("group");
                            boolean addToList = false;

                            // When a filter is set, entries with no group or an empty group are
                            // dropped.
                            if(groupFilter.contentEquals("none")) {

                                addToList = true;
                            } else {

                                if(scheduleGroup != null) {

                                    if ((scheduleGroup.length() > 0) && (scheduleGroup.contentEquals(groupFilter))) {

                                        addToList = true;
                                    }
                                }
                            }

                            if(addToList) {

                                Schedule schedule = buildSchedule(entryParams, rawEntries.get(i));

                                // An add goes to index 0, so newer entries come first until the
                                // list is sorted.
                                if (schedule.getSortOrder() == EditAction.add.getCode()) {

                                    if (schedules != null) {

                                        schedules.add(0, schedule);
                                    }

                                } else if (schedule.getSortOrder() == EditAction.edit.getCode()) {

                                    // Only the listed fields are copied; the stored schedule keeps
                                    // its id, note, timestamp, activity id and status. An edit
                                    // whose id matches nothing is dropped.
                                    for (int j = 0; j < schedules.size(); j++) {

                                        if (schedule.getId().equals(schedules.get(j).getId())) {

                                            schedules.get(j).setName(schedule.getName());
                                            schedules.get(j).setDescription(schedule.getDescription());
                                            schedules.get(j).setYear(schedule.getYear());
                                            schedules.get(j).setMonth(schedule.getMonth());
                                            schedules.get(j).setDate(schedule.getDate());
                                            schedules.get(j).setHour(schedule.getHour());
                                            schedules.get(j).setMinute(schedule.getMinute());
                                            schedules.get(j).setDurationHour(schedule.getDurationHour());
                                            schedules.get(j).setDurationMinute(schedule.getDurationMinute());
                                            schedules.get(j).setCreated(schedule.getCreated());
                                            schedules.get(j).setUpdated(schedule.getUpdated());
                                            schedules.get(j).setPriority(schedule.getPriority());
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch(Exception ex) {

            // An exception on any entry stops the loop, so later submissions are not applied, yet
            // onPostExecute still reports the list.
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a display string such as "7-Mar-" followed by the year, two spaces and "9:05". The
     * day and hour are not padded, the month is a three-letter name taken from the zero-based
     * Calendar.MONTH, and only the minute gets a leading zero.
     */
    public String currentDateTime(){

        Calendar calNow = Calendar.getInstance();
        int hour = calNow.get(Calendar.HOUR_OF_DAY);
        int minute = calNow.get(Calendar.MINUTE);
        int date = calNow.get(Calendar.DATE);
        int month = calNow.get(Calendar.MONTH);
        int year = calNow.get(Calendar.YEAR);
        String _month = "", _minute = "";

        switch (month) {

            case 0:

                _month = "Jan";
                break;

            case 1:

                _month = "Feb";
                break;

            case 2:

                _month = "Mar";
                break;

            case 3:

                _month = "Apr";
                break;

            case 4:

                _month = "May";
                break;

            case 5:

                _month = "Jun";
                break;

            case 6:

                _month = "Jul";
                break;

            case 7:

                _month = "Aug";
                break;

            case 8:

                _month = "Sep";
                break;

            case 9:

                _month = "Oct";
                break;

            case 10:

                _month = "Nov";
                break;

            case 11:

                _month = "Dec";
                break;

        }

        _minute = String.valueOf(minute);

        // Minutes 0 to 9 become "00" to "09"; two-digit minutes stay as they are.
        if (String.valueOf(minute).length() < 2) {

            switch (_minute) {

                case "0":

                    _minute = "00";
                    break;

                case "1":

                    _minute = "01";
                    break;

                case "2":

                    _minute = "02";
                    break;

                case "3":

                    _minute = "03";
                    break;

                case "4":

                    _minute = "04";
                    break;

                case "5":

                    _minute = "05";
                    break;

                case "6":

                    _minute = "06";
                    break;

                case "7":

                    _minute = "07";
                    break;

                case "8":

                    _minute = "08";
                    break;

                case "9":

                    _minute = "09";
                    break;
            }
        }

        return String.valueOf(date + "-" + _month + "-" + year + "  " + hour + ":" + _minute);
    }

    @Override
    protected void onPostExecute(String result) {

        if(listener != null) {

            // Runs on the main thread after doInBackground; the result string is ignored and the
            // reload flag is passed through unchanged.
            listener.onSchedulesLoaded(schedules, reload);
        }
    }


    public interface LoadListener {

        void onSchedulesLoaded(ArrayList<Schedule> schedules, boolean reload);
    }
}
