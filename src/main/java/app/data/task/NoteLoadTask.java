/*
 * Turns queued submissions into notes off the main thread, merges them into a list the caller
 * supplies, and hands that same list back on the main thread. doInBackground walks sourceItems,
 * keeps those whose url is "note" and whose group passes groupFilter, and builds a Note from each
 * item's params with buildNote. An add item is inserted at the head of notes, while an edit item
 * overwrites selected fields of the note with the same id. The list is changed in place from the
 * background thread, so other code reading it during the run can see a half-merged state.
 */
package app.data.task;

import android.os.AsyncTask;

import app.data.model.Note;
import app.model3.Submission;
import app.model4.EditMode;
import app.model4.NoteKind;
import app.model4.Status;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class NoteLoadTask extends AsyncTask<String, Void, String> {

    /**
     * Passed through to the listener untouched; the task never reads it, nor notifyOnly or
     * sourceTag.
     */
    private boolean clearBeforeLoad;
    private boolean notifyOnly;
    private ArrayList<Note> notes;
    private ArrayList<Submission> sourceItems;
    private OnNotesLoadedListener callback;
    private String sourceTag;
    private String groupFilter="none";

    public NoteLoadTask(boolean clearBeforeLoad, boolean notifyOnly, ArrayList<Note> notes, ArrayList<Submission> sourceItems,
                        OnNotesLoadedListener callback, String sourceTag, String groupFilter){
        this.clearBeforeLoad = clearBeforeLoad;
        this.notifyOnly = notifyOnly;
        this.callback = callback;
        this.sourceItems = sourceItems;
        this.notes = notes;
        this.sourceTag = sourceTag;
        this.groupFilter = groupFilter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Formats the current local time as 14 digits, year first, so the string sorts and parses as a
     * long in time order; a formatting exception is printed and the default kept.
     */
    private String currentTimestamp(){
        String timestamp="";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date now = new Date();
            timestamp = sdf.format(now);
        } catch (Exception e ) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * Builds a display string from the current local time as day-Mon-year, two spaces, then
     * 24-hour hour:minute. Only the minute is zero-padded, so 9 hours 7 minutes shows as "9:07",
     * and day and hour have no leading zero.
     */
    public String formatDisplayDate(){
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int date = cal.get(Calendar.DATE);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        // Calendar.MONTH is zero-based, so the switch maps each Calendar constant instead of
        // adding one; "Jan" is only a fallback for a value no case matches.
        String sMonth = "Jan";
        switch(month){
            case Calendar.JANUARY:
                sMonth = "Jan";
                break;
            case Calendar.FEBRUARY:
                sMonth = "Feb";
                break;
            case Calendar.MARCH:
                sMonth = "Mar";
                break;
            case Calendar.APRIL:
                sMonth = "Apr";
                break;
            case Calendar.MAY:
                sMonth = "May";
                break;
            case Calendar.JUNE:
                sMonth = "Jun";
                break;
            case Calendar.JULY:
                sMonth = "Jul";
                break;
            case Calendar.AUGUST:
                sMonth = "Aug";
                break;
            case Calendar.SEPTEMBER:
                sMonth = "Sep";
                break;
            case Calendar.OCTOBER:
                sMonth = "Oct";
                break;
            case Calendar.NOVEMBER:
                sMonth = "Nov";
                break;
            case Calendar.DECEMBER:
                sMonth = "Dec";
                break;
        }

        String sMin = String.valueOf(min);
        // A minute below 10 has one digit and the switch prefixes a zero, so 5 becomes "05";
        // minutes 10 to 59 pass through unchanged.
        if(String.valueOf(min).length() < 2){
            switch (String.valueOf(min)){
                case "0":
                    sMin = "00";
                    break;
                case "1":
                    sMin = "01";
                    break;
                case "2":
                    sMin = "02";
                    break;
                case "3":
                    sMin = "03";
                    break;
                case "4":
                    sMin = "04";
                    break;
                case "5":
                    sMin = "05";
                    break;
                case "6":
                    sMin = "06";
                    break;
                case "7":
                    sMin = "07";
                    break;
                case "8":
                    sMin = "08";
                    break;
                case "9":
                    sMin = "09";
                    break;
            }
        }

        return date + "-" + sMonth + "-" + year + "  " + hour + ":" + sMin;
    }

    /**
     * Maps the exact, case-sensitive strings "add" and "edit" to their EditMode codes; null or any
     * other text keeps the default 1.
     */
    private int toActionType(String actionType){
        int action = 1;
        try {
            if (actionType != null) {
                if (actionType.contentEquals("add")) {
                    action = EditMode.add.getCode();
                } else if (actionType.contentEquals("edit")) {
                    action = EditMode.edit.getCode();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return action;
    }

    /**
     * Takes noteId from the submission's name and title, text and group from the params keys name,
     * text and group, which may be absent and leave nulls. The timestamp is read once, so sortKey
     * and timestamp hold the same digits, while created and modified dates come from two separate
     * clock reads.
     */
    private Note buildNote(HashMap<String, String> data, Submission submission){
        Note note = new Note();

        try {
            note.setNoteId(submission.getName());

            //submission contentType is the sync id
            note.setSyncId(submission.getContentType());

            //submission description tells whether this is an 'add' or 'edit' action
            note.setActionType(toActionType(submission.getDescription()));

            note.setNoteType(NoteKind.notes.getCode());
            note.setSyncState(app.model4.Status.pending.getCode());
            note.setTitle(data.get("name"));
            note.setText(data.get("text"));
            note.setGroupName(data.get("group"));
            String instant = currentTimestamp();
            // If parseLong throws, the catch below returns the note with only the fields set above
            // this line; timestamp, dates and status stay unset.
            note.setSortKey(Long.parseLong(instant));
            note.setTimestamp(instant);
            note.setCreatedDate(formatDisplayDate());
            note.setModifiedDate(formatDisplayDate());

            note.setStatus("Active");
        } catch(NumberFormatException e){
            e.printStackTrace();
        }

        return note;
    }

    @Override
    protected String doInBackground(String... strings) {
        try{
            if(sourceItems != null) {
                if(sourceItems.size() > 0) {
                    for (int i = 0; i < sourceItems.size(); i++) {
                        // Only items whose url is exactly "note" are treated as notes; all others
                        // are skipped.
                        if (sourceItems.get(i).getUrl().contentEquals("note")) {
                            HashMap<String, String> dt = sourceItems.get(i).getParams();
                            if(dt != null) {
                                String groupName = dt.get("group");
                                // A filter of "none" accepts every item, even one with no group;
                                // any other filter needs a non-empty group equal to it. Example:
                                // filter "Work" accepts group "Work" but rejects "work" and a
                                // missing group.
                                if(groupFilter.contentEquals("none") || (groupName != null && groupName.length() > 0 && groupName.contentEquals(groupFilter))) {
                                    Note note = buildNote(dt, sourceItems.get(i));
                                    // Adds are handled in sourceItems order and each goes to the
                                    // head, so items A then B end up as B, A, then the older
                                    // notes.
                                    if (note.getActionType() == EditMode.add.getCode()) { //add
                                        if (notes != null) {
                                            //add to position 0, before existing notes
                                            notes.add(0, note);
                                        }
                                    } else if (note.getActionType() == EditMode.edit.getCode()) { //edit
                                        //find the matching note by id
                                        for (int i2 = 0; i2 < notes.size(); i2++) {
                                            // The first note with the same id is updated and the
                                            // loop stops; if none matches, the edit is dropped.
                                            if (note.getNoteId().equals(notes.get(i2).getNoteId())) {
                                                //now copy updated note data into notes element
                                                notes.get(i2).setTitle(note.getTitle());
                                                notes.get(i2).setText(note.getText());
                                                // An edit submission may carry no group: the note then keeps its own.
                                                if (note.getGroupName() != null) {
                                                    notes.get(i2).setGroupName(note.getGroupName());
                                                }
                                                if (note.getGroupId() != null) {
                                                    notes.get(i2).setGroupId(note.getGroupId());
                                                }
                                                // The existing note's created date, sort key,
                                                // status, favorite and locked flags stay as they
                                                // were; only modified date, sync state and timestamp
                                                // are refreshed.
                                                notes.get(i2).setModifiedDate(note.getModifiedDate());
                                                notes.get(i2).setSyncState(note.getSyncState());
                                                notes.get(i2).setTimestamp(note.getTimestamp());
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
        } catch(Exception e){
            // One failing item ends the pass: later items are not processed, changes already made
            // to notes stay, and onPostExecute still reports the list.
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the main thread after doInBackground; with no callback the merged list is
        // reported nowhere.
        if(callback != null){
            callback.onNotesLoaded(notes, clearBeforeLoad, notifyOnly, sourceTag);
        }
    }

    /**
     * Receives the same list object given to the constructor, now merged, with the three values
     * supplied at construction.
     */
    public interface OnNotesLoadedListener {
        void onNotesLoaded(ArrayList<Note> notes, boolean clearBeforeLoad, boolean notifyOnly, String sourceTag);
    }
}
