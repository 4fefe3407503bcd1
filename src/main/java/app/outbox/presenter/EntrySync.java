/*
 * Loads projects, single time entries and lists of time entries from a remote API, and builds new
 * pending entries for the caller. Each load method creates an ApiTask whose onPreExecute reports
 * that loading has started. Its onPostExecute parses the JSON reply, where a status of "1" means
 * success, fills ScheduleEntry or Item objects and passes them to the listener. loadEntries
 * refills the public entries list and then hands that same list to the listener, so a caller
 * holding the reference sees it change on the next load. Date strings are converted by toIsoDate
 * for query parameters and by toDisplayDate for newly saved entries.
 */
package app.outbox.presenter;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.enums.ItemStatus;
import app.enums.TimeEntryType;
import app.request3.ApiPath;
import app.request3.ApiTask;
import app.request3.QueryBuilder;
import app.request3.TaskAction;
import app.schedule.model3.ScheduleEntry;
import app.util3.Item;
import app.util3.Utils;

public class EntrySync {
    /**
     * Every callback is guarded by a null check on this field, so a null listener makes each
     * method run its request and parsing with no visible result.
     */
    private EntrySyncListener listener;
    /**
     * The same instance is passed to onEntriesLoaded, so callers get the live list rather than a
     * copy; loadEntries clears it again when the next response arrives, whether that response
     * succeeds or fails.
     */
    public ArrayList<ScheduleEntry> entries;

    public EntrySync(EntrySyncListener listener) {
        this.listener = listener;
        this.entries = new ArrayList<>();
    }

    /**
     * Called from the ApiTask onPreExecute and onPostExecute hooks and from the two direct
     * methods; a null list, item or entry argument signals a failed request.
     */
    public interface EntrySyncListener {
        void onProjectsLoaded(ArrayList<Item> response, List<String> keys);
        void onEntryFetched(int position, ScheduleEntry entry);
        void onEntriesLoaded(boolean isEmpty, boolean addTolist, ArrayList<ScheduleEntry> entries);
        void onLoadingChanged(boolean isLoading);
        void onEntryUpdated(String stamp, int post, ScheduleEntry documentTimeClone);
        void onEntryAdded(String clientId, String stamp, ScheduleEntry documentTimeClone, int pos);
    }

    /**
     * Appends to entries under this object's lock and does nothing when entries is null; any
     * exception thrown by a setter is printed and swallowed, so that entry is simply left out of
     * the list.
     */
    private synchronized void addEntry(int category, String id, String name, String description, String from, String to, String duration,
                                       String account, String accountname, String status, String updated, String created, String date, String clientId) {
        try {
            if (entries != null) {

                ScheduleEntry item = new ScheduleEntry();
                item.setKey(id);
                item.setName(name);
                item.setDescription(description);

                item.setFrom(from);
                item.setTo(to);

                item.setDuration(duration);
                item.setAccount(account);
                item.setAccountName(accountname);

                item.setModifiedAt(updated);
                item.setCreatedAt(created);

                item.setStatus(status);

                // Entries built from a server reply are marked sent and disabled, unlike
                // saveNewEntry, which marks its entry pending.
                item.setEnabled(false);
                item.setState(ItemStatus.sent.getValue());
                item.setCategory(category);
                item.setDate(date);
                item.setOrigin(clientId);

                entries.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a day, abbreviated month name and year separated by spaces, using the default locale,
     * and reformats the result as year-month-day for the query; if parsing fails, the input string
     * is returned unchanged.
     */
    private String toIsoDate(String time) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy");
        Date thisDate = null;
        try {
            thisDate = sdf1.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (thisDate == null) {
            return time;
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(thisDate);
    }

    /**
     * Reformats a year-month-day string as day-abbreviated month-year with dashes, then appends a
     * space and the time text.
     */
    private String toDisplayDate(String date, String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date newDate = null;
        try {
            newDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new SimpleDateFormat("dd-MMM-yyyy").format(newDate) + " " + time;
    }

    /**
     * Forwards directly to onEntryUpdated with no network call; an exception thrown by the
     * listener is printed and not rethrown.
     */
    public void reportEntry(String stamp, int post, ScheduleEntry documentTimeClone) {
        try {

            if (listener != null) {
                listener.onEntryUpdated(stamp, post, documentTimeClone);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a pending ScheduleEntry from form values and passes it to onEntryAdded together with
     * editPos. It neither adds the entry to the entries list nor sends a request. The position
     * value is stored as the entry's action and clientKey as its origin, while clientId is passed
     * only to the listener.
     */
    public void saveNewEntry(String clientId, final String stamp, int category, String id, String name, String description, String date,
                             String from, String to, String duration, String account, String accountname, String created, String updated,
                             int position, long timeStamp, int editPos, String clientKey, String status) {
        try {

            ScheduleEntry item = new ScheduleEntry();
            item.setCategory(category);
            item.setKey(id);
            item.setName(name);
            item.setDescription(description);

            item.setFrom(from);
            item.setTo(to);

            item.setDuration(duration);
            item.setAccount(account);
            item.setAccountName(accountname);

            item.setAction(position);
            item.setTimestamp(timeStamp);
            item.setCreatedAt(created);
            item.setModifiedAt(updated);

            item.setState(ItemStatus.pending.getValue());
            item.setOrigin(clientKey);
            item.setStatus(status);
            // The stored date combines the display date with the from value; for example, a
            // year-month-day date and a from of "09:30" become the day-month-year form followed by
            // " 09:30".
            item.setDate(toDisplayDate(date, from));

            if (listener != null) {
                listener.onEntryAdded(clientId, stamp, item, editPos);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests the time accounts list, filtered by data status and keyword and ordered by sort,
     * then converts each row into an Item.
     */
    public void loadProjects(String datastatus, String keyword, String sort) {

        @SuppressLint("StaticFieldLeak") ApiTask task = new ApiTask() {
            @Override
            protected void onPostExecute(String response) {

                try {
                    if (response != null) {

                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // getString throws when "status" is missing; the catch then skips
                        // onProjectsLoaded, but the finally block still reports that loading has
                        // finished.
                        if (status.contentEquals("1")) {

                            JSONArray array = jsonObject.optJSONArray("list");
                            ArrayList<Item> items = new ArrayList<>();
                            List<String> names = new ArrayList<>();

                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject user = array.getJSONObject(i);

                                    String id = user.optString("id");
                                    String name = user.optString("name");
                                    String description = user.optString("description");
                                    String groupName = user.optString("group");
                                    String createdAt = user.optString("created");
                                    String updatedAt = user.optString("updated");
                                    String dataStatus = user.optString("datastatus");
                                    // optString gives "" for a missing key and the text "null" for
                                    // a JSON null, so both cases fall back to "Active".
                                    if (dataStatus == null ||dataStatus.length() <= 0 || dataStatus.contentEquals("null")) {
                                        dataStatus = "Active";
                                    }

                                    // The project fields are stored in general-purpose Item
                                    // setters: id goes into notes, group into token, created into
                                    // start time, updated into date and data status into end time.
                                    // Any reader of these items must use the same mapping.
                                    Item item = new Item();
                                    item.setNotes(id);
                                    item.setTitle(name);
                                    item.setDescription(description);
                                    item.setToken(groupName);
                                    item.setStartTime(createdAt);
                                    item.setDate(updatedAt);
                                    item.setEndTime(dataStatus);

                                    items.add(item);
                                    // names runs in parallel with items, so index i in both lists
                                    // refers to the same project.
                                    names.add(name);
                                }
                            }

                            if (EntrySync.this.listener!= null) EntrySync.this.listener.onProjectsLoaded(items, names);

                        } else {
                            if (EntrySync.this.listener!= null) EntrySync.this.listener.onProjectsLoaded(null, null);
                        }
                    } else {
                        if (EntrySync.this.listener!= null) EntrySync.this.listener.onProjectsLoaded(null, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    // Runs after success, failure or an exception, so every onLoadingChanged(true)
                    // from onPreExecute is paired with a false.
                    if (EntrySync.this.listener!= null) EntrySync.this.listener.onLoadingChanged(false);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    if (EntrySync.this.listener!= null) EntrySync.this.listener.onLoadingChanged(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The path is built from the session token and the action, and the query from the three
        // filter values.
        TaskAction action = TaskAction.timeaccounts;
        task.execute(new ApiPath(Utils.sessionToken, action).buildPath(),
                new QueryBuilder(action).buildQuery(datastatus, keyword, sort));
    }


    /**
     * Refreshes the given item in place from the server and reports it with its list position;
     * position exists only to be passed back to the listener.
     */
    public void loadEntry(final int position, ScheduleEntry item) {

        @SuppressLint("StaticFieldLeak") ApiTask task = new ApiTask() {
            @Override
            protected void onPostExecute(String response) {

                try {
                    if (response != null) {

                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.contentEquals("1")) {

                            String name = jsonObject.optString("name");
                            String description = jsonObject.optString("description");
                            String created = jsonObject.optString("created");
                            String updated = jsonObject.optString("updated");
                            // The locals named date and time hold the "from" and "to" fields and
                            // are stored through setFrom and setTo.
                            String date = jsonObject.optString("from");
                            String time = jsonObject.optString("to");
                            String duration = jsonObject.optString("duration");
                            String account = jsonObject.optString("account");
                            String accountname = jsonObject.optString("accountname");
                            String dataStatus = jsonObject.optString("datastatus");
                            // Unlike the other loaders, this check does not replace the text
                            // "null", so a JSON null datastatus is stored as "null".
                            if (dataStatus == null ||dataStatus.length() <= 0) {
                                dataStatus = "Active";
                            }

                            // The caller's own object is changed here, before the listener is
                            // called, so any other holder of this item already sees the new
                            // values.
                            item.setName(name);
                            item.setDescription(description);
                            item.setFrom(date);
                            item.setTo(time);
                            item.setDuration(duration);
                            item.setAccount(account);
                            item.setAccountName(accountname);
                            item.setCreatedAt(created);
                            item.setModifiedAt(updated);
                            item.setStatus(dataStatus);

                            item.setState(ItemStatus.sent.getValue());

                            if (EntrySync.this.listener!= null) EntrySync.this.listener.onEntryFetched(position, item);

                        } else {
                            // A null entry tells the listener that the fetch failed for this
                            // position.
                            if (EntrySync.this.listener!= null) EntrySync.this.listener.onEntryFetched(position, null);
                        }
                    } else {
                        if (EntrySync.this.listener!= null) EntrySync.this.listener.onEntryFetched(position, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    if (EntrySync.this.listener!= null) EntrySync.this.listener.onLoadingChanged(false);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    if (EntrySync.this.listener!= null) EntrySync.this.listener.onLoadingChanged(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // When item is null the task is never executed, so neither hook runs and the listener gets
        // no callbacks at all.
        if (item != null) {
            TaskAction action = TaskAction.time;
            task.execute(new ApiPath(Utils.sessionToken, action).buildPath(),
                    new QueryBuilder(action).buildQuery(item.getKey()));
        }
    }

    /**
     * Replaces the contents of entries with the server's filtered list. addTolist is only passed
     * back to the listener, and showLoading decides whether the loading callbacks fire.
     */
    public void loadEntries(final boolean addTolist, String groupName, String title, String from, String to, String datastatus, String keyword, String sort, boolean showLoading) {
        @SuppressLint("StaticFieldLeak") ApiTask task = new ApiTask() {
            @Override
            protected void onPostExecute(String response) {

                try {
                    if (response != null) {

                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.contentEquals("1")) {

                            if (entries != null) {
                                // The list is cleared before parsing starts; if a row throws
                                // partway through, the list keeps the rows already added and
                                // onEntriesLoaded is not called.
                                entries.clear();
                            }

                            JSONArray array = jsonObject.optJSONArray("list");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject user = array.getJSONObject(i);

                                    String id = user.optString("id");
                                    String name = user.optString("name");
                                    String description = user.optString("description");
                                    String date = user.optString("from");
                                    String time = user.optString("to");
                                    String duration = user.optString("duration");
                                    String account = user.optString("account");
                                    String accountname = user.optString("accountname");
                                    String created = user.optString("created");
                                    String updated = user.optString("updated");
                                    String d = user.optString("date");
                                    // A missing or JSON-null date becomes an empty string, not the
                                    // text "null".
                                    if (d == null || d.length() <= 0 || d.contentEquals("null")) {
                                        d = "";
                                    }
                                    String dataStatus = user.optString("datastatus");
                                    if (dataStatus == null ||dataStatus.length() <= 0 || dataStatus.contentEquals("null")) {
                                        dataStatus = "Active";
                                    }

                                    // local client id: current timestamp followed by the list index
                                    String s = new StringBuilder(Utils.currentTimestamp()).append(i).toString();
                                    // Each row is stored under the times category with the
                                    // generated client id as its origin.
                                    addEntry(TimeEntryType.times.getValue(), id, name, description, date, time, duration, account, accountname,
                                            dataStatus, updated, created, d, s);
                                }
                            }

                            // isEmpty is false whenever the status is "1", even if the list came
                            // back with no rows; the flag reflects only the response status.
                            if (EntrySync.this.listener!= null)
                                EntrySync.this.listener.onEntriesLoaded(false, addTolist, entries);

                        } else {
                            // A failed status or a null response also empties the list, so in
                            // those cases the listener receives an empty list with isEmpty set to
                            // true.
                            if (entries != null) {
                                entries.clear();
                            }
                            if (EntrySync.this.listener!= null)
                                EntrySync.this.listener.onEntriesLoaded(true, addTolist, entries);
                        }
                    } else {
                        if (entries != null) {
                            entries.clear();
                        }
                        if (EntrySync.this.listener!= null)
                            EntrySync.this.listener.onEntriesLoaded(true, addTolist, entries);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // showLoading gates both the start and end callbacks, which keeps them paired.
                    if (EntrySync.this.listener!= null && showLoading) EntrySync.this.listener.onLoadingChanged(false);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (EntrySync.this.listener!= null && showLoading) EntrySync.this.listener.onLoadingChanged(true);
            }
        };

        TaskAction action = TaskAction.times;
        // Both dates are converted to year-month-day first; the query takes sort before
        // datastatus, which is the reverse of this method's parameter order.
        task.execute(new ApiPath(Utils.sessionToken, action).buildPath(),
                new QueryBuilder(action).buildQuery(groupName, title, toIsoDate(from), toIsoDate(to), sort, datastatus));
    }
}
