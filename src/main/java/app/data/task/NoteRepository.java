/*
 * Sends note requests to a server through ApiTask background tasks, turns their JSON replies into
 * Note objects and reports the outcomes to one NoteListener. Each request method builds a path and
 * a query from AppUtils values and a RequestType, then runs the task. In onPostExecute a "status"
 * of "1" counts as success, and any other value or a null reply is reported as failure. fetchNotes
 * hands its reply to parseNotes, which rebuilds the shared notes list through addNote before
 * calling onNotesLoaded. queueNote makes no request and only builds a pending Note for the
 * listener.
 */
package app.data.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.model.Note;
import app.model4.NoteKind;
import app.model4.Status;
import app.request2.ApiTask;
import app.request2.PathBuilder;
import app.request2.QueryBuilder;
import app.request2.RequestType;
import app.util2.AppUtils;

public class NoteRepository {

    /**
     * May be null. Every callback below checks it first, so without a listener the requests still
     * run but their results go nowhere.
     */
    private NoteListener listener;
    /**
     * Rebuilt by parseNotes on each reply. The same list object is passed to onNotesLoaded every
     * time, so a later fetch empties and refills a list the listener already holds.
     */
    public ArrayList<Note> notes;

    /**
     * note request listener
     */
    public interface NoteListener{

        /**
         * errorOccured is true for a null reply or for a status other than "1", and the list is
         * then empty. clean echoes fetchNotes' clear flag, and status carries its order argument.
         */
        void onNotesLoaded(boolean errorOccured, boolean clean, String status, ArrayList<Note> list);
        /**
         * note is null when the reply is null or its status is not "1". Otherwise it is the same
         * object passed to loadNote, updated in place.
         */
        void onNoteLoaded(int pos, Note note);
        void onNoteDeleted(Note note, int pos, boolean deleted);
        /**
         * forSync receives queueNote's lineId, and no server call comes before this callback.
         */
        void onNoteQueued(String tag, String userId, Note note, int forSync);
        /**
         * For completion, drafting and approval, the userId argument is given the note's id.
         * status is the reply's datastatus on success or empty on failure.
         */
        void onNoteCompleted(Note note, int pos, String userId, boolean success, String status);
        void onNoteDrafted(Note note, int pos, String userId, boolean success, String status);
        void onNoteApproved(Note note, int pos, String userId, boolean success, String status);
        /**
         * Called with true before some requests and with false once their reply is handled; see
         * loadNote, deleteNote and fetchNotes.
         */
        void setLoading(boolean loading);

    }

    /**
     * The list starts empty, and this class itself only clears and refills it.
     */
    public NoteRepository(NoteListener listener) {
        this.listener = listener;
        notes = new ArrayList<>();
    }

    /**
     * Synchronized so that concurrent callers add to notes one at a time. parseNotes is its only
     * caller here. Any exception is logged and that item is skipped.
     */
    private synchronized void addNote(int type, String id, String subject, String body, String user, String assigned, String status, String modified, String date, String sortKey){
        try{
            if(notes != null) {
                Note note = new Note();
                note.setNoteId(id);
                note.setTitle(subject);
                note.setText(body);
                note.setGroupName(user);
                note.setGroupId(assigned);
                note.setStatus(status);
                // parseNotes passes the reply's updated value as modified and its created value as
                // date. The note's created date therefore holds updated and its modified date
                // holds created, which is the same mapping loadNote uses.
                note.setCreatedDate(modified);
                note.setModifiedDate(date);
                note.setLocked(false);
                // Marks the note as already on the server, unlike queueNote, which uses the
                // pending state.
                note.setSyncState(Status.sent.getCode());
                note.setNoteType(type);
                // The reply's "date", or empty when it is missing or is the text "null".
                note.setTimestamp(sortKey);
                //add to notes
                notes.add(note);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a local Note for an action that has not been sent and hands it to onNoteQueued.
     * Nothing is stored in notes and no request is made. localId becomes the sync id, which the
     * status requests later send.
     */
    public void queueNote(String tag, String userId, int noteKind, String id, String title, String text, String group, String groupId,
                          String modified, String created, int action, long sortKey, int lineId, String localId, String dataStatus){
        try{
            Note note = new Note();
            note.setNoteType(noteKind);
            note.setNoteId(id);
            note.setTitle(title);
            note.setText(text);
            note.setGroupName(group);
            note.setGroupId(groupId);
            note.setActionType(action);
            note.setSortKey(sortKey);
            note.setModifiedDate(modified);
            note.setCreatedDate(created);
            note.setSyncState(Status.pending.getCode());
            note.setSyncId(localId);
            note.setStatus(dataStatus);
            // The sort key is also kept as text, so a sortKey of 42 becomes the timestamp "42",
            // matching the string sort key that addNote stores.
            note.setTimestamp(String.valueOf(sortKey));
            if(listener != null){
                listener.onNoteQueued(tag, userId, note, lineId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to approve the note and reports through onNoteApproved. A null note sends
     * nothing and no callback follows. The query carries AppUtils.noteStatus, the note id,
     * AppUtils.userRole and the sync id, as it does in completeNote, deleteNote and draftNote.
     */
    public void approveNote(int pos, Note note){
        AsyncTask<String, Void, String> task = new ApiTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if(result != null){
                        JSONObject json = new JSONObject(result);
                        // getString throws when the reply has no status. The catch only logs it,
                        // so no callback fires in that case. draftNote uses optString instead and
                        // reports a failure.
                        String status = json.getString("status");
                        if(status.contentEquals("1")){
                            String statusId = json.optString("datastatus");
                            if(listener != null){
                                // The reply's datastatus, or an empty string if it is absent,
                                // replaces the note's status before the listener reads it.
                                note.setStatus(statusId);
                                listener.onNoteApproved(note, pos, note.getNoteId(), true, statusId);
                            }
                        }else{
                            if(listener != null){
                                listener.onNoteApproved(note, pos, note.getNoteId(), false, "");
                            }
                        }
                    }else{
                        if(listener != null){
                            listener.onNoteApproved(note, pos, note.getNoteId(), false, "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if(note != null){
            task.execute(new PathBuilder(AppUtils.noteId, RequestType.approvenote).buildPath(),
            new QueryBuilder(RequestType.approvenote).buildQuery(AppUtils.noteStatus, note.getNoteId(), AppUtils.userRole, note.getSyncId()));
        }
    }

    /**
     * Fetches one note's full contents by id and copies them onto the given Note, so the caller's
     * object changes in place. The loader is shown first and hidden in finally, but only when a
     * note is given, because a null note starts no task.
     */
    public void loadNote(int pos, Note note){
        //show loader if needed
        AsyncTask<String, Void, String> task = new ApiTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    if(listener != null){
                        listener.setLoading(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if(result != null){
                        JSONObject json = new JSONObject(result);
                        String status = json.getString("status");
                        if(status.contentEquals("1")){
                            String name = json.optString("name");
                            String text = json.optString("text");
                            String created = json.optString("created");
                            String updated = json.optString("updated");
                            String owner = json.optString("author");
                            String priority = json.optString("pin");
                            String dataStatus = json.optString("datastatus");
                            // optString returns an empty string for a missing key, so an absent
                            // datastatus falls back to "Active". Unlike in parseNotes, a JSON null
                            // here stays as the text "null".
                            if(dataStatus == null || dataStatus.length() <= 0){
                                dataStatus = "Active";
                            }
                            String group = json.optString("group");
                            String groupId = json.optString("groupname");
                            //set note data
                            note.setTitle(name);
                            note.setText(text);
                            // created goes to the modified date and updated goes to the created
                            // date, which is the same mapping parseNotes produces through addNote.
                            note.setModifiedDate(created);
                            note.setCreatedDate(updated);
                            note.setStatus(dataStatus);
                            // A note counts as a favorite when pin is non-empty. A pin of "2"
                            // gives favorite true and subtitle "2", while a missing pin gives
                            // false and an empty subtitle.
                            boolean favorite = (priority.length() > 0);
                            //set favorite
                            note.setFavorite(favorite);
                            note.setSubtitle(priority);
                            note.setGroupName(group);
                            note.setGroupId(groupId);
                            // Marked as sent because these values came from the server.
                            note.setSyncState(app.model4.Status.sent.getCode());
                            if(listener != null){
                                listener.onNoteLoaded(pos, note);
                            }
                        }else{
                            if(listener != null){
                                listener.onNoteLoaded(pos, null);
                            }
                        }
                    }else{
                        if(listener != null){
                            listener.onNoteLoaded(pos, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when parsing threw, so the loader opened in onPreExecute is closed
                    // once the reply is handled.
                    if(listener != null){
                        listener.setLoading(false);
                    }
                }
            }
        };
        if(note != null){
            task.execute(new PathBuilder(AppUtils.noteId, RequestType.note).buildPath(),
                    new QueryBuilder(RequestType.note).buildQuery(note.getNoteId()));
        }
    }

    /**
     * Requests the note list and passes the reply to parseNotes. loader controls both showing the
     * loader here and hiding it there, because it becomes parseNotes' notify flag. order becomes
     * parseNotes' status and reaches onNotesLoaded. The query is built from typeId, sort, role,
     * objectId, sid and user, in that order.
     */
    public void fetchNotes(boolean clear, String status, String sort, String order, String typeId, String objectId, String sid, String user, String role, boolean loader){
        AsyncTask<String, Void, String> task = new ApiTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(listener != null){
                    if(loader){
                        listener.setLoading(true);
                    }
                }
            }

            @Override
            protected void onPostExecute(String result) {
                parseNotes(result, clear, loader, order);
            }
        };
        task.execute(new PathBuilder(AppUtils.noteId, RequestType.notes).buildPath(),
                new QueryBuilder(RequestType.notes).buildQuery(typeId, sort, role, objectId, sid, user));
    }

    /**
     * Asks the server to mark the note complete and reports through onNoteCompleted. Replies are
     * handled as in approveNote, so a reply with no status is only logged and gets no callback.
     */
    public void completeNote(int pos, Note note){
        AsyncTask<String, Void, String> task = new ApiTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if(result != null){
                        JSONObject json = new JSONObject(result);
                        String status = json.getString("status");
                        if(status.contentEquals("1")){
                            String statusId = json.optString("datastatus");
                            if(listener != null){
                                note.setStatus(statusId);
                                listener.onNoteCompleted(note, pos, note.getNoteId(), true, statusId);
                            }
                        }else{
                            if(listener != null){
                                listener.onNoteCompleted(note, pos, note.getNoteId(), false, "");
                            }
                        }
                    }else{
                        if(listener != null){
                            listener.onNoteCompleted(note, pos, note.getNoteId(), false, "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if(note != null){
            task.execute(new PathBuilder(AppUtils.noteId, RequestType.completenote).buildPath(),
            new QueryBuilder(RequestType.completenote).buildQuery(AppUtils.noteStatus, note.getNoteId(), AppUtils.userRole, note.getSyncId()));
        }
    }

    /**
     * Asks the server to delete the note and reports through onNoteDeleted with only a success
     * flag, leaving the note's fields unchanged. The loader is raised before the superclass
     * pre-step and cleared in finally.
     */
    public void deleteNote(int pos, Note note){
        //show loader if needed
        AsyncTask<String, Void, String> task = new ApiTask() {

            @Override
            protected void onPreExecute() {
                if(listener != null){
                    listener.setLoading(true);
                }
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if(result != null){
                        JSONObject json = new JSONObject(result);
                        String status = json.getString("status");
                        if(status.contentEquals("1")){
                            if(listener != null){
                                listener.onNoteDeleted(note, pos, true);
                            }
                        }else{
                            if(listener != null){
                                listener.onNoteDeleted(note, pos, false);
                            }
                        }
                    }else{
                        if(listener != null){
                            listener.onNoteDeleted(note, pos, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(listener != null){
                        listener.setLoading(false);
                    }
                }
            }
        };
        if(note != null){
            task.execute(new PathBuilder(AppUtils.noteId, RequestType.deletenote).buildPath(),
                    new QueryBuilder(RequestType.deletenote).buildQuery(AppUtils.noteStatus, note.getNoteId(), AppUtils.userRole, note.getSyncId()));
        }
    }

    /**
     * Asks the server to move the note to draft and reports through onNoteDrafted, updating the
     * note's status on success as approveNote does.
     */
    public void draftNote(int pos, Note note){
        AsyncTask<String, Void, String> task = new ApiTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if(result != null){
                        JSONObject json = new JSONObject(result);
                        // optString yields an empty string when status is missing, so such a reply
                        // reports failure instead of throwing.
                        String status = json.optString("status");
                        if(status.contentEquals("1")){
                            String statusId = json.optString("datastatus");
                            if(listener != null){
                                note.setStatus(statusId);
                                listener.onNoteDrafted(note, pos, note.getNoteId(), true, statusId);
                            }
                        }else{
                            if(listener != null){
                                listener.onNoteDrafted(note, pos, note.getNoteId(), false, "");
                            }
                        }
                    }else{
                        if(listener != null){
                            listener.onNoteDrafted(note, pos, note.getNoteId(), false, "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if(note != null){
            task.execute(new PathBuilder(AppUtils.noteId, RequestType.draftnote).buildPath(),
            new QueryBuilder(RequestType.draftnote).buildQuery(AppUtils.noteStatus, note.getNoteId(), AppUtils.userRole, note.getSyncId()));
        }
    }

    /**
     * Parses a note-list reply into notes and reports it through onNotesLoaded. The list is
     * emptied in every handled branch whatever clear says, and clear is only passed on to the
     * listener. On success, each item of "list" is added through addNote as a note of kind notes.
     * A null reply or a status other than "1" reports an error together with the empty list.
     */
    public void parseNotes(String result, boolean clear, boolean notify, String status){
        try {
            if(result != null){
                JSONObject json = new JSONObject(result);
                // A missing status throws here, before the list is cleared. A malformed item
                // throws partway through the loop and leaves the items already added. In either
                // case onNotesLoaded is skipped and only the finally block runs.
                String errStatus = json.getString("status");
                if(errStatus.contentEquals("1")){
                    //reset notes list, if exisits
                    if(notes != null){
                        notes.clear();
                    }
                    //parse notes
                    JSONArray arrList = json.optJSONArray("list");
                    if(arrList != null){
                        for (int item = 0; item < arrList.length(); item++) {
                            JSONObject object = arrList.getJSONObject(item);
                            String id = object.optString("id");
                            String subject = object.optString("name");
                            String text = object.optString("text");
                            String group = object.optString("group");
                            String assigned = object.optString("groupname");
                            String modified = object.optString("created");
                            String date = object.optString("updated");
                            String sort = object.optString("date");
                            // optString returns a JSON null as the text "null", so it is treated
                            // like a missing date and stored as an empty sort key.
                            if(sort == null || sort.length() <= 0 || sort.contentEquals("null")){
                                sort = "";
                            }
                            String dataStatus = object.optString("datastatus");
                            if(dataStatus == null || dataStatus.length() <= 0 || dataStatus.contentEquals("null")){
                                dataStatus = "Active";
                            }
                            //add to note list
                            addNote(NoteKind.notes.getCode(), id, subject, text, group, assigned, dataStatus, date, modified, sort);
                        }
                    }
                    if(listener != null){
                        listener.onNotesLoaded(false, clear, status, notes);
                    }
                }else{
                    //reset notes list, if exisits
                    if(notes != null){
                        notes.clear();
                    }
                    if(listener != null){
                        listener.onNotesLoaded(true, clear, status, notes);
                    }
                }
            }else{
                //reset notes list, if exisits
                if(notes != null){
                    notes.clear();
                }
                if(listener != null){
                    listener.onNotesLoaded(true, clear, status, notes);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Hides the loader only when the caller asked for one, so a fetchNotes call with
            // loader false never touches it. It also runs after a parse error.
            if(listener != null && notify){
                listener.setLoading(false);
            }
        }
    }

}
