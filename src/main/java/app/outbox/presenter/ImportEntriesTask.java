/*
 * Turns queued time submissions into schedule entries off the main thread and merges them into a
 * list the caller supplies. The constructor captures the list, the submissions, a group filter and
 * two flags. doInBackground walks the submissions and builds an entry for each accepted one with
 * buildEntry, which uses actionCode and formatNow. Each new entry is then either inserted at the
 * front of the list or has its fields copied onto the stored entry with the same key.
 * onPostExecute hands the same, now changed, list back through ImportCallback, together with the
 * two flags.
 */
package app.outbox.presenter;

import android.os.AsyncTask;

import app.enums.EditMode;
import app.enums.ItemStatus;
import app.enums.TimeEntryType;
import app.model3.Submission;
import app.schedule.model3.ScheduleEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The String result is always empty, so the changed entries list is the only outcome.
 */
public class ImportEntriesTask extends AsyncTask<String,Void, String>
{

    /**
     * Neither flag is read during the merge; both are passed to the callback exactly as given.
     */
    private boolean includeNew;
    private boolean includeEdited;
    /**
     * Changed in place on the background thread, and this same instance reaches the callback, so
     * the caller should leave it alone until onEntriesReady runs.
     */
    private ArrayList<ScheduleEntry> entries;
    private ArrayList<Submission> incoming;
    private ImportCallback callback;
    /**
     * The literal "none" turns group filtering off; the constructor always replaces this initial
     * value.
     */
    private String groupFilter = "none";

    public interface ImportCallback
    {
        /**
         * Called on the main thread once the merge ends, with the merged list and the two flags
         * from the constructor.
         */
        void onEntriesReady(ArrayList<ScheduleEntry> entries, boolean newAdded, boolean editedAdded);
    }


    public ImportEntriesTask(boolean newAdded, boolean editedAdded, ArrayList<ScheduleEntry> entries, ArrayList<Submission> incoming, ImportCallback callback, String groupFilter)
    {
        this.includeNew = newAdded;
        this.includeEdited = editedAdded;
        this.callback = callback;
        this.incoming = incoming;
        this.entries = entries;
        this.groupFilter = groupFilter;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    /**
     * Copies the payload values into a new entry by their keys, so a key missing from params
     * leaves that field null. The entry key comes from the submission name, the origin from its
     * content type and the edit mode from its description. Every built entry is marked pending,
     * given the times category and set to Active.
     */
    private ScheduleEntry buildEntry(HashMap<String,String> params, Submission submission)
    {
        ScheduleEntry entry = new ScheduleEntry();
        try
        {
            entry.setKey(submission.getName());
            entry.setOrigin(submission.getContentType());
            entry.setAction(actionCode(submission.getDescription()));
            entry.setCategory(TimeEntryType.times.getValue());
            entry.setState(ItemStatus.pending.getValue());
            entry.setName(params.get("name"));
            entry.setDescription(params.get("description"));
            entry.setFrom(params.get("from"));
            entry.setTo(params.get("to"));
            entry.setDuration(params.get("duration"));
            entry.setAccount(params.get("account"));
            entry.setAccountName(params.get("accountname"));
            entry.setDate(params.get("date"));
            entry.setModifiedAt(formatNow());
            entry.setCreatedAt(formatNow());

            entry.setStatus("Active");
        }
        catch (NumberFormatException i)
        {
            i.printStackTrace();
        }
        return entry;
    }

    /**
     * Maps "add" and "edit" to their EditMode values; null or any other text keeps the starting
     * value 1. Matching is exact and case-sensitive, so "Add" also yields 1.
     */
    private int actionCode(String action)
    {
        int code = 1;
        try
        {
            if (action != null)
            {
                if (action.contentEquals("add"))
                {
                    code = EditMode.add.getValue();
                }
                else if (action.contentEquals("edit"))
                {
                    code = EditMode.edit.getValue();
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Current time as "day-Mon-year  hour:minute", minutes zero-padded.
     */
    public String  formatNow()
    {

        // Calendar.getInstance reads the device's default time zone and locale, so the stamp is
        // local time.
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        int day = cal.get(Calendar.DATE);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        String momo = "";

        String minString = String.valueOf(minute);

        // Calendar.MONTH is zero-based, so 0 gives Jan and 11 gives Dec.
        switch (month)
        {
            case 0:
                momo = "Jan";
                break;
            case 1:
                momo = "Feb";
                break;
            case 2:
                momo = "Mar";
                break;
            case 3:
                momo = "Apr";
                break;
            case 4:
                momo = "May";
                break;
            case 5:
                momo = "Jun";
                break;
            case 6:
                momo = "Jul";
                break;
            case 7:
                momo = "Aug";
                break;
            case 8:
                momo = "Sep";
                break;
            case 9:
                momo = "Oct";
                break;
            case 10:
                momo = "Nov";
                break;
            case 11:
                momo = "Dec";
                break;
        }

        // Only single-digit minutes are padded; hour and day are not, so 9 hours and 7 minutes
        // give "9:07".
        if (minString.length() < 2)
        {
            switch (minute)
            {
                case 0:
                    minString = "00";
                    break;
                case 1:
                    minString = "01";
                    break;

                case 2:
                    minString = "02";
                    break;
                case 3:
                    minString = "03";
                    break;

                case 4:
                    minString = "04";
                    break;
                case 5:
                    minString = "05";
                    break;
                case 6:
                    minString = "06";
                    break;
                case 7:
                    minString = "07";
                    break;
                case 8:
                    minString = "08";
                    break;

                case 9:
                    minString = "09";
                    break;
            }
        }


        // Two spaces separate the year from the time.
        return day + "-" + momo + "-" + year + "  " + hour + ":" + minString;
    }
    /**
     * Merges incoming "time" submissions (add or edit) into the entry list,
     * honouring the group filter.
     */
    @Override
    protected String doInBackground(String... params)
    {
        try
        {
            if (incoming != null && incoming.size() > 0)
            {
                // Submissions are handled in list order, and that order decides where added
                // entries end up.
                for (int i = 0; i < incoming.size(); i++)
                {
                    // A submission passes only when its url is "time" and its description is
                    // exactly "add" or "edit"; all others are skipped silently.
                    if (incoming.get(i).getUrl().contentEquals("time") && (incoming.get(i).getDescription() != null && (incoming.get(i).getDescription().contentEquals("add") || incoming.get(i).getDescription().contentEquals("edit"))))
                    {
                        HashMap<String, String> p = incoming.get(i).getParams();
                        if (p != null)
                        {
                            String retrievedGroup = p.get("ref");
                            // The group is the reference an added entry goes to. When filtering, a submission
                            // with no reference is left out, and otherwise it must equal the filter exactly.
                            if (groupFilter.contentEquals("none") || (retrievedGroup != null && retrievedGroup.length() > 0 && retrievedGroup.contentEquals(groupFilter)))
                            {
                                ScheduleEntry entry = buildEntry(p, incoming.get(i));
                                if (entry.getAction() == EditMode.add.getValue())
                                {
                                    // Inserting at index 0 puts later adds ahead of earlier ones:
                                    // adding A and then B leaves the list starting B, A.
                                    if(entries != null)entries.add(0,entry);
                                }
                                else if (entry.getAction() == EditMode.edit.getValue())
                                {
                                    // Only the first stored entry with an equal key is updated,
                                    // and an edit that matches no key is dropped. The stored key,
                                    // origin, action, category and status stay as they were, while
                                    // createdAt is reset to the import time along with modifiedAt.
                                    for (int e = 0; e < entries.size(); e++)
                                    {
                                        if (entry.getKey().equals(entries.get(e).getKey()))
                                        {
                                            entries.get(e).setName(entry.getName());
                                            entries.get(e).setDescription(entry.getDescription());
                                            entries.get(e).setFrom(entry.getFrom());
                                            entries.get(e).setTo(entry.getTo());
                                            entries.get(e).setDuration(entry.getDuration());
                                            entries.get(e).setAccount(entry.getAccount());
                                            entries.get(e).setAccountName(entry.getAccountName());
                                            entries.get(e).setCreatedAt(entry.getCreatedAt());
                                            entries.get(e).setModifiedAt(entry.getModifiedAt());
                                            entries.get(e).setState(entry.getState());
                                            entries.get(e).setDate(entry.getDate());
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An exception stops the rest of the merge but keeps the changes already made, and
            // onPostExecute still runs with the partly merged list.
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String param0)
    {
        // Without a callback, the merged list is not delivered anywhere.
        if(callback != null) callback.onEntriesReady(entries,includeNew,includeEdited);
    }

}
