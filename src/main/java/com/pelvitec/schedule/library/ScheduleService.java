/*
 * Sends schedule actions to a remote endpoint and turns the JSON replies into Schedule objects and
 * listener callbacks. Approve, fetch, cancel, complete, delete and draft each build a one-shot
 * BitmapGreyscaler task. Its onPreExecute reports loading on, and its onPostExecute reads the
 * reply's "status", where "1" means success, calls the matching ScheduleListener method and
 * reports loading off in a finally block. submitSchedule requests a whole list, and parseSchedules
 * rebuilds the shared schedules list from it through insertSchedule, which splits server date and
 * time strings into separate Schedule fields. createSchedule takes parts that are already split
 * and hands the object straight to the listener without touching the list.
 */
package com.pelvitec.schedule.library;

import app.schedule.model.ActivityKind;
import app.schedule.core.request.BitmapGreyscaler;
import app.schedule.request.Endpoint;
import app.schedule.request.EndpointQuery;
import app.schedule.request.EndpointUrl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleService {

    /**
     * Receives every result and loading signal. It may be null, and every callback site checks it
     * first, so with no listener the requests still run but their outcomes are dropped.
     */
    ScheduleListener listener;
    /**
     * parseSchedules clears and refills this public list, and insertSchedule writes into it.
     * onSchedulesLoaded receives this same instance, so a later load changes what a listener
     * already holds.
     */
    public ArrayList<Schedule> schedules = new ArrayList<>();

    public ScheduleService(ScheduleListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the two-digit day of a yyyy-MM-dd string, so a value ending in "-07" gives "07". If
     * parsing fails, the null Date makes the second format throw, the outer catch absorbs that,
     * and the input comes back unchanged.
     */
    private String formatDay(String date) {
        String day = date;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date convertedDate = null;
            try {
                convertedDate = formatter.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat timeFormatter = new SimpleDateFormat("dd");
            day = timeFormatter.format(convertedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * Returns the two-digit hour of an HH:mm string, so "09:30" gives "09". Parsing is lenient by
     * default and reads only a leading match, so "25:10" rolls over to "01" and "09:30:00" still
     * gives "09". There is no outer catch, so unparsable text leaves the Date null, format then
     * throws, and the exception reaches the caller.
     */
    private String formatHour(String time) {
        String formattedTime = "";
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date convertedDate = null;
        try {
            convertedDate = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH");
        formattedTime = timeFormatter.format(convertedDate);
        return formattedTime;
    }

    /**
     * Parses the same way as formatHour but returns the minutes, so "09:30" gives "30" and the
     * duration "01:45" gives "45". A failure also throws to the caller.
     */
    private String formatMinute(String time) {
        String formattedTime = "";
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date convertedDate = null;
        try {
            convertedDate = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat timeFormatter = new SimpleDateFormat("mm");
        formattedTime = timeFormatter.format(convertedDate);
        return formattedTime;
    }

    /**
     * Two-digit month of a yyyy-MM-dd string. Because parsing is lenient, a thirteenth month rolls
     * into the next year and yields "01". A parse failure throws to the caller, as in formatHour.
     */
    private String formatMonth(String date) {
        String month = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date convertedDate = null;
        try {
            convertedDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat timeFormatter = new SimpleDateFormat("MM");
        month = timeFormatter.format(convertedDate);
        return month;
    }

    /**
     * Four-digit year of a yyyy-MM-dd string, found by the same parse-then-format steps. A failure
     * throws to the caller.
     */
    private String formatYear(String date) {
        String year = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date convertedDate = null;
        try {
            convertedDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy");
        year = timeFormatter.format(convertedDate);
        return year;
    }

    /**
     * Builds a Schedule from raw server strings and inserts it at position. The date is split into
     * day, month and year, and both time and duration into hour and minute. Any exception, whether
     * from a parse failure, a null pinCode or a position past the list size, is printed and the
     * entry is not added. The method is synchronized on the service, so concurrent calls insert
     * one at a time.
     */
    public synchronized void insertSchedule(String id, String name, String description, String date, String time, String duration, String status, String changedDate, String createdDate, int position, String pinCode) {
        try {
            // With no list, nothing is built and the call has no effect.
            if (schedules != null) {
                String day = formatDay(date);
                String month = formatMonth(date);
                String year = formatYear(date);
                String hour = formatHour(time);
                String minute = formatMinute(time);
                String durationHour = formatHour(duration);
                String durationMinute = formatMinute(duration);

                Schedule activityObj = new Schedule();
                activityObj.setId(id);
                activityObj.setName(name);
                activityObj.setDescription(description);
                activityObj.setDate(day);
                activityObj.setMonth(month);
                activityObj.setYear(year);
                activityObj.setHour(hour);
                activityObj.setMinute(minute);
                activityObj.setDurationHour(durationHour);
                activityObj.setDurationMinute(durationMinute);
                activityObj.setStatus(status);
                activityObj.setUpdated(changedDate);
                activityObj.setCreated(createdDate);
                activityObj.setChecked(false);
                activityObj.setActivityId(ActivityKind.activity.getValue());
                // An empty pinCode means unpinned and any other value means pinned. A null pinCode
                // throws here, and the whole entry is dropped.
                activityObj.setPinned(pinCode.length() > 0);
                activityObj.setPinCode(pinCode);
                // add(index, ...) shifts later entries right. An index above the current size
                // throws, and the catch below absorbs it.
                schedules.add(position, activityObj);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a Schedule from fields that are already split and passes it to onScheduleCreated
     * along with uid, position and pinCode. None of those three is stored on the object, so pinned
     * stays false and pinCode stays null. The schedules list is not touched here.
     */
    public synchronized void createSchedule(String uid, String id, String name, String description, String date, String month, String year, String hour, String minute, String durationHour, String durationMinute, String location, String category, String endTime, String endDate, String createdDate, String changedDate, int sortOrder, long timestamp, String note, int position, String status, String pinCode) {
        try {

            Schedule activityObj = new Schedule();
            activityObj.setId(id);
            activityObj.setName(name);
            activityObj.setDescription(description);
            activityObj.setDate(date);
            activityObj.setMonth(month);
            activityObj.setYear(year);
            activityObj.setHour(hour);
            activityObj.setMinute(minute);
            activityObj.setDurationHour(durationHour);
            activityObj.setDurationMinute(durationMinute);
            activityObj.setLocation(location);
            activityObj.setCategory(category);
            activityObj.setEndTime(endTime);
            activityObj.setEndDate(endDate);
            activityObj.setSortOrder(sortOrder);
            activityObj.setTimestamp(timestamp);
            activityObj.setCreated(createdDate);
            activityObj.setUpdated(changedDate);
            activityObj.setNote(note);
            activityObj.setStatus(status);
            activityObj.setActivityId(ActivityKind.activity.getValue());
            // Without a listener the built object is discarded.
            if (listener != null) {
                listener.onScheduleCreated(uid, activityObj, position, pinCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the server to approve the schedule. On a "1" status, the reply's "datastatus" becomes
     * the schedule's new status and is reported as the message with true. Any other status, or a
     * null reply, reports false with an empty message.
     */
    public void approveSchedule(int position, Schedule schedule) {
        BitmapGreyscaler mt = new BitmapGreyscaler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onLoadingChanged(true);
                }
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result != null) {
                        JSONObject jsonobject = new JSONObject(result);
                        // getString throws when "status" is absent, so such a reply goes to the
                        // catch. No onScheduleApproved is sent, only the loading-off signal in
                        // finally.
                        String status = jsonobject.getString("status");
                        if (status.contentEquals("1")) {
                            String approved = jsonobject.optString("datastatus");
                            if (listener != null) {
                                // The status is changed only when a listener exists, so without
                                // one the object keeps its old status.
                                schedule.setStatus(approved);
                                listener.onScheduleApproved(schedule, position, schedule.getId(), true, approved);
                            }
                        } else {
                            if (listener != null) {
                                listener.onScheduleApproved(schedule, position, schedule.getId(), false, "");
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onScheduleApproved(schedule, position, schedule.getId(), false, "");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // This runs on every outcome, including a parse error, so each loading-on from
                    // onPreExecute is matched by a loading-off.
                    if (listener != null) {
                        listener.onLoadingChanged(false);
                    }
                }
            }
        };

        // A null schedule skips execute, so no request is made.
        if (schedule != null) {
            Endpoint ep = null;
            // The query carries the schedule's id, LibraryUtils.defaultRef,
            // LibraryUtils.memberType and the schedule's note. cancel, complete, delete and draft
            // send the same four values.
            mt.execute(new EndpointUrl(LibraryUtils.defaultName, ep.approveactivity).build(), new EndpointQuery(ep.approveactivity).buildQuery(schedule.getId(), LibraryUtils.defaultRef, LibraryUtils.memberType, schedule.getNote()));
        }
    }

    /**
     * Reloads one schedule by id and overwrites its fields in place with the server's copy, then
     * passes that same object to onScheduleFetched. A failed or null reply passes null instead, so
     * null there signals failure.
     */
    public void fetchSchedule(int position, Schedule schedule) {
        BitmapGreyscaler mt = new BitmapGreyscaler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onLoadingChanged(true);
                }
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result != null) {
                        JSONObject jsonobject = new JSONObject(result);
                        // optString gives "" for a missing status, so a reply without one takes
                        // the failure branch instead of throwing as the action methods do.
                        String status = jsonobject.optString("status");
                        if (status.contentEquals("1")) {
                            String name = jsonobject.optString("name");
                            String description = jsonobject.optString("description");
                            String date = jsonobject.optString("date");
                            String time = jsonobject.optString("time");
                            String duration = jsonobject.optString("duration");
                            String status1 = jsonobject.optString("datastatus");
                            // An empty "datastatus" is stored as "Active".
                            if (status1 == null || status1.length() <= 0) {
                                status1 = "Active";
                            }
                            String created = jsonobject.optString("created");
                            String changed = jsonobject.optString("updated");
                            jsonobject.optString("author");
                            String pin = jsonobject.optString("pin");

                            // All splitting happens before any setter runs. A malformed date or
                            // time therefore throws here, leaves the schedule unchanged and sends
                            // no onScheduleFetched, and only loading-off follows.
                            String day = formatDay(date);
                            String month = formatMonth(date);
                            String year = formatYear(date);
                            String hour = formatHour(time);
                            String minute = formatMinute(time);
                            String durationHour = formatHour(duration);
                            String durationMinute = formatMinute(duration);

                            schedule.setName(name);
                            schedule.setDescription(description);
                            schedule.setDate(day);
                            schedule.setMonth(month);
                            schedule.setYear(year);
                            schedule.setHour(hour);
                            schedule.setMinute(minute);
                            schedule.setDurationHour(durationHour);
                            schedule.setDurationMinute(durationMinute);
                            schedule.setStatus(status1);
                            schedule.setCreated(created);
                            schedule.setUpdated(changed);
                            // Pinned is set from whether the reply's pin is non-empty, the same
                            // rule as in insertSchedule.
                            schedule.setPinned(pin.length() > 0);
                            schedule.setPinCode(pin);
                            if (listener != null) {
                                listener.onScheduleFetched(position, schedule);
                            }
                        } else {
                            if (listener != null) {
                                listener.onScheduleFetched(position, null);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onScheduleFetched(position, null);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (listener != null) {
                        listener.onLoadingChanged(false);
                    }
                }
            }
        };
        // A null schedule skips the request. The query here holds only the id.
        if (schedule != null) {
            Endpoint ep = null;
            mt.execute(new EndpointUrl(LibraryUtils.defaultName, ep.activity).build(), new EndpointQuery(ep.activity).buildQuery(schedule.getId()));
        }
    }

    /**
     * Requests the schedule list for uid, putting dateTo, yearFrom, yearTo and pin in the query.
     * It hands the reply to parseSchedules together with update, which is passed back through
     * onSchedulesLoaded.
     */
    public void submitSchedule(String uid, String pin, String dateFrom, boolean update, String dateTo, String yearFrom, String yearTo) {
        BitmapGreyscaler mt = new BitmapGreyscaler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onLoadingChanged(true);
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // parseSchedules ends with loading-off in its own finally, so this path needs no
                // finally, and a null reply still reaches it.
                parseSchedules(result, update);
            }
        };
        // Unlike the single-schedule methods, the endpoint is Endpoint.schedule itself and no null
        // check guards the call.
        Endpoint ep = Endpoint.schedule;
        mt.execute(new EndpointUrl(LibraryUtils.defaultName, ep).build(), new EndpointQuery(ep).buildQuery(uid, dateTo, yearFrom, yearTo, pin));
    }

    /**
     * Follows the same flow as approveSchedule against the cancel endpoint. A "1" status stores
     * "datastatus" on the schedule and reports it with true; otherwise it reports false with an
     * empty message. A missing status skips the callback.
     */
    public void cancelSchedule(int position, Schedule schedule) {
        BitmapGreyscaler mt = new BitmapGreyscaler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onLoadingChanged(true);
                }
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result != null) {
                        JSONObject jsonobject = new JSONObject(result);
                        String status = jsonobject.getString("status");
                        if (status.contentEquals("1")) {
                            String cancelled = jsonobject.optString("datastatus");
                            if (listener != null) {
                                // Set only when a listener exists, as in approveSchedule.
                                schedule.setStatus(cancelled);
                                listener.onScheduleCancelled(schedule, position, schedule.getId(), true, cancelled);
                            }
                        } else {
                            if (listener != null) {
                                listener.onScheduleCancelled(schedule, position, schedule.getId(), false, "");
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onScheduleCancelled(schedule, position, schedule.getId(), false, "");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (listener != null) {
                        listener.onLoadingChanged(false);
                    }
                }
            }
        };

        if (schedule != null) {
            Endpoint ep = null;
            mt.execute(new EndpointUrl(LibraryUtils.defaultName, ep.cancelactivity).build(), new EndpointQuery(ep.cancelactivity).buildQuery(schedule.getId(), LibraryUtils.defaultRef, LibraryUtils.memberType, schedule.getNote()));
        }
    }

    /**
     * Follows the same flow as cancelSchedule against the complete endpoint, reporting through
     * onScheduleCompleted.
     */
    public void completeSchedule(int position, Schedule schedule) {
        BitmapGreyscaler mt = new BitmapGreyscaler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onLoadingChanged(true);
                }
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result != null) {
                        JSONObject jsonobject = new JSONObject(result);
                        String status = jsonobject.getString("status");
                        if (status.contentEquals("1")) {
                            String completed = jsonobject.optString("datastatus");
                            if (listener != null) {
                                // As elsewhere, the returned status is stored only when a listener
                                // is present.
                                schedule.setStatus(completed);
                                listener.onScheduleCompleted(schedule, position, schedule.getId(), true, completed);
                            }
                        } else {
                            if (listener != null) {
                                listener.onScheduleCompleted(schedule, position, schedule.getId(), false, "");
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onScheduleCompleted(schedule, position, schedule.getId(), false, "");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (listener != null) {
                        listener.onLoadingChanged(false);
                    }
                }
            }
        };

        if (schedule != null) {
            Endpoint ep = null;
            mt.execute(new EndpointUrl(LibraryUtils.defaultName, ep.completeactivity).build(), new EndpointQuery(ep.completeactivity).buildQuery(schedule.getId(), LibraryUtils.defaultRef, LibraryUtils.memberType, schedule.getNote()));
        }
    }

    /**
     * Asks the server to delete the schedule using the same query as the other actions. Only
     * success or failure is reported, the schedule object is left as it is, and nothing here
     * removes the entry from schedules.
     */
    public void deleteSchedule(int position, Schedule schedule) {
        BitmapGreyscaler mt = new BitmapGreyscaler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onLoadingChanged(true);
                }
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result != null) {
                        JSONObject jsonobject = new JSONObject(result);
                        // A missing status throws and skips onScheduleDeleted, and only
                        // loading-off in finally follows.
                        String status = jsonobject.getString("status");
                        if (status.contentEquals("1")) {
                            if (listener != null) {
                                listener.onScheduleDeleted(schedule, position, true);
                            }
                        } else {
                            if (listener != null) {
                                listener.onScheduleDeleted(schedule, position, false);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onScheduleDeleted(schedule, position, false);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (listener != null) {
                        listener.onLoadingChanged(false);
                    }
                }
            }
        };

        if (schedule != null) {
            Endpoint ep = null;
            mt.execute(new EndpointUrl(LibraryUtils.defaultName, ep.deleteactivity).build(), new EndpointQuery(ep.deleteactivity).buildQuery(schedule.getId(), LibraryUtils.defaultRef, LibraryUtils.memberType, schedule.getNote()));
        }
    }

    /**
     * Sends the schedule to the draft endpoint with the same flow as cancelSchedule. On success it
     * stores the returned "datastatus" and reports it through onScheduleDrafted.
     */
    public void draftSchedule(int position, Schedule schedule) {
        BitmapGreyscaler mt = new BitmapGreyscaler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onLoadingChanged(true);
                }
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result != null) {
                        JSONObject jsonobject = new JSONObject(result);
                        String status = jsonobject.getString("status");
                        if (status.contentEquals("1")) {
                            String cancelled = jsonobject.optString("datastatus");
                            if (listener != null) {
                                schedule.setStatus(cancelled);
                                listener.onScheduleDrafted(schedule, position, schedule.getId(), true, cancelled);
                            }
                        } else {
                            if (listener != null) {
                                listener.onScheduleDrafted(schedule, position, schedule.getId(), false, "");
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onScheduleDrafted(schedule, position, schedule.getId(), false, "");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (listener != null) {
                        listener.onLoadingChanged(false);
                    }
                }
            }
        };

        if (schedule != null) {
            Endpoint ep = null;
            mt.execute(new EndpointUrl(LibraryUtils.defaultName, ep.draftactivity).build(), new EndpointQuery(ep.draftactivity).buildQuery(schedule.getId(), LibraryUtils.defaultRef, LibraryUtils.memberType, schedule.getNote()));
        }
    }

    /**
     * Turns a list reply into the contents of schedules and informs the listener. A null reply
     * clears the list and reports error true. A status other than "1" clears it and reports error
     * false. A "1" with a "list" array clears and refills it. A "1" without that array leaves the
     * list as it was and sends no onSchedulesLoaded. Any exception also sends none, but
     * loading-off is always sent.
     */
    public void parseSchedules(String result, boolean update) {
        try {
            if (result != null) {
                JSONObject jsonobject = new JSONObject(result);

                // The response carries the year range, kept globally for later queries
                LibraryUtils.defaultDate = jsonobject.optString("yearfrom");
                LibraryUtils.defaultTime = jsonobject.optString("yearto");

                // This check comes after the year range is stored, so even a failed reply updates
                // LibraryUtils.defaultDate and defaultTime.
                String status = jsonobject.getString("status");
                if (status.contentEquals("1")) {
                    JSONArray jsonarray = jsonobject.optJSONArray("list");
                    if (jsonarray != null) {
                        if (schedules != null) {
                            // The list is cleared only once the array is known to exist, so a
                            // reply without it keeps the previous entries.
                            schedules.clear();
                        }
                        // Appending at the current size keeps server order. An entry that
                        // insertSchedule skips is missing from the list that the listener receives.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            // getJSONObject throws for an element that is not an object. That ends
                            // the loop in the outer catch, with the list only partly refilled and
                            // no onSchedulesLoaded sent.
                            JSONObject jsonobject1 = jsonarray.getJSONObject(i);
                            String id = jsonobject1.optString("id");
                            String name = jsonobject1.optString("name");
                            String description = jsonobject1.optString("description");
                            String date = jsonobject1.optString("date");
                            String time = jsonobject1.optString("time");
                            String duration = jsonobject1.optString("duration");
                            String status1 = jsonobject1.optString("datastatus");
                            String created = jsonobject1.optString("created");
                            String changed = jsonobject1.optString("updated");
                            String pin = jsonobject1.optString("pin");

                            // changed goes before created to match insertSchedule's parameter
                            // order. For three entries the positions passed are 0, 1 and 2,
                            // provided each insert succeeds.
                            insertSchedule(id, name, description, date, time, duration, status1, changed, created, schedules != null ? schedules.size() : i, pin);
                        }
                        if (listener != null) {
                            // error is false because the reply itself parsed, even if every entry
                            // was skipped and the list is empty.
                            listener.onSchedulesLoaded(schedules, false, update);
                        }
                    }
                } else {
                    if (schedules != null) {
                        schedules.clear();
                    }
                    if (listener != null) {
                        listener.onSchedulesLoaded(schedules, false, update);
                    }
                }
            } else {
                if (schedules != null) {
                    schedules.clear();
                }
                if (listener != null) {
                    // error true is sent only for a null reply.
                    listener.onSchedulesLoaded(schedules, true, update);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (listener != null) {
                listener.onLoadingChanged(false);
            }
        }
    }

    /**
     * Callbacks from the service. Every single-schedule result carries the position given by the
     * caller, unchanged.
     */
    public interface ScheduleListener {
        void onSchedulesLoaded(ArrayList<Schedule> schedules, boolean error, boolean update);

        void onScheduleFetched(int position, Schedule schedule);

        /**
         * status is true only for a "1" reply, and message is then the server's "datastatus";
         * otherwise message is empty. The same holds for the cancelled, completed and drafted
         * callbacks.
         */
        void onScheduleApproved(Schedule schedule, int position, String id, boolean status, String message);

        void onScheduleCancelled(Schedule schedule, int position, String id, boolean status, String message);

        void onScheduleCompleted(Schedule schedule, int position, String id, boolean status, String message);

        void onScheduleDeleted(Schedule schedule, int position, boolean status);

        void onScheduleCreated(String uid, Schedule schedule, int position, String pinCode);

        void onScheduleDrafted(Schedule schedule, int position, String id, boolean status, String message);

        /**
         * Called with true when a request task starts and with false when handling of its reply
         * ends.
         */
        void onLoadingChanged(boolean is);
    }
}
