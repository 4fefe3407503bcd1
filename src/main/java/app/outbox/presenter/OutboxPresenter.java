/*
 * Keeps the outbox list for the selected day in step with EntrySync and an OutboxView. EntrySync
 * is built with this presenter as its listener. onEntriesLoaded either hands loaded entries
 * straight to onEntriesReady or, when the UploadQueue holds queued items, passes them with that
 * queue to an ImportEntriesTask. onEntriesReady refills the shared messages list, kept in
 * ItemTimeComparator order, and later callbacks find entries in it by index or key, change their
 * state and report the affected position to the view. messages is null until the first
 * onEntriesReady, so per-item callbacks before then leave the list alone.
 */
package app.outbox.presenter;

import android.content.Context;

import app.enums.EditMode;
import app.enums.ItemStatus;
import app.file.UploadQueue;
import app.schedule.model3.ScheduleEntry;
import app.util3.Item;
import app.util3.ItemTimeComparator;
import app.util3.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class OutboxPresenter implements EntrySync.EntrySyncListener,
        ImportEntriesTask.ImportCallback {
    private boolean selectAll;
    // ===== Fields =====
    private OutboxView view;
    /**
     * Null until the first onEntriesReady; re-sorted after each bulk load, insert and pending
     * mark, and the positions in it are the indexes the view is told.
     */
    public ArrayList<ScheduleEntry> messages;
    /**
     * Stored by reference from setSelection; nothing in this class changes its contents.
     */
    public ArrayList<String> selectedIds;
    private Context context;
    private UploadQueue sender;
    /**
     * Created once in the constructor with this presenter as its listener; being public, it is
     * still checked for null before each forwarded request.
     */
    public EntrySync entrySync;
    private boolean selectable;

    // ===== Constructor =====
    public OutboxPresenter(Context context, UploadQueue sender) {
        this.context = context;
        this.sender = sender;
        this.entrySync = new EntrySync(this);
    }

    // ===== Sync / Messages =====

    private void insertMessage(int index, ScheduleEntry entry) {
        // Inserting at the requested index and then re-sorting means the entry can move, so the
        // view is told its post-sort position found with indexOf. An index larger than the list
        // size makes add throw, which is caught here, so nothing is inserted or reported.
        try {
            this.messages.add(index, entry);
            /*sort messages again*/
            sortMessages(this.messages);
            if (this.view != null) {
                this.view.onItemInserted(this.messages.indexOf(entry));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns an entry date written as day-abbreviated month-year hours:minutes into yyyyMMdd so it
     * can be compared with formatShortDate's output as plain text. Null or empty input comes back
     * unchanged, and so does text that fails to parse. Both formatters use the default locale, so
     * month abbreviations must match it.
     */
    private String formatLongDate(String date) {
        if(date!=null&&date.length()>0) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            Date d = null;
            try {
                d = sdf.parse(date);
            } catch (ParseException ex) {
                ex.printStackTrace();
                return date;
            }
            sdf = new SimpleDateFormat("yyyyMMdd");
            date = sdf.format(d);
        }
        return date;
    }

    /**
     * Same reduction to yyyyMMdd for the selected day, whose form uses spaces and carries no time.
     */
    private String formatShortDate(String date) {
        if(date!=null&&date.length()>0) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            Date d = null;
            try {
                d = sdf.parse(date);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            sdf = new SimpleDateFormat("yyyyMMdd");
            date = sdf.format(d);
        }
        return date;
    }

    /**
     * Removes by position only; an out-of-range index throws inside the try, so the view is not
     * told.
     */
    private void removeMessage(int index,ScheduleEntry entry) {
        try {
            messages.remove(index);
            if (this.view != null) {
                this.view.onItemRemoved(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the given list in place and returns that same list; a comparator exception is caught
     * and printed.
     */
    private ArrayList<ScheduleEntry> sortMessages(ArrayList<ScheduleEntry> entries) {
        try {
            Collections.sort(entries,new ItemTimeComparator());
        } catch (Exception e)
        {e.printStackTrace();}
        return entries;
    }

    /**
     * Marks the element at index pending and re-sorts before telling the view about that same
     * index.
     */
    private void markPending(int index,ScheduleEntry entry){
        try{
            messages.get(index).setState(ItemStatus.pending.getValue());
            sortMessages(messages);
            if(this.view!=null)this.view.onItemChanged(index);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void notifyItemUpdated(int index,ScheduleEntry entry) {
        try{
            if(this.view!=null)this.view.onItemUpdated(index);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // ===== Sync Callback =====
    @Override
    public void onEntryAdded(String type,String mailbox, ScheduleEntry entry,int index) {
        // Only entries dated on the day in Utils.selectedTime belong in the list: both dates are
        // reduced to yyyyMMdd and compared as text. An added entry is inserted only on that day;
        // an edited entry is marked pending when its date is still that day and removed when it
        // has moved to another. Other actions leave the list alone, and onMessageUpdated is called
        // in every case, even while messages is null.
        try {
            if (this.messages != null) {
                if(entry.getAction()== EditMode.add.getValue()) {
                    // An entry timed at 14:30 on the selected day reduces to the same yyyyMMdd
                    // text as that day, so the time part never blocks a match.
                    if(this.formatShortDate(Utils.selectedTime).contentEquals(this.formatLongDate(entry.getDate())))
                        insertMessage(index, entry);
                }else if(entry.getAction()==EditMode.edit.getValue()&&this.messages.size()>0){
                    if(this.formatShortDate(Utils.selectedTime).contentEquals(this.formatLongDate(entry.getDate())))
                        markPending(index, entry);
                    else
                        removeMessage(index,entry);
                }
            }
            if (this.view != null) {
                this.view.onMessageUpdated(type,mailbox, entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        try {
            if (this.view != null) {
                if (loading) {
                    this.view.showProgress();
                } else {
                    this.view.hideProgress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once the list exists its contents are replaced rather than the object, so the list handed
     * earlier to the view is the one refilled. Entries are sorted before copying and
     * Utils.deviceClass receives the new count. The view's third argument is the opposite of
     * clear: clear true passes false, clear false passes true. Progress is hidden after delivery.
     */
    @Override
    public void onEntriesReady(ArrayList<ScheduleEntry> entries, boolean refresh, boolean clear) {
        try {
            if (this.messages == null) {
                this.messages = new ArrayList<>();
            } else
                this.messages.clear();
            sortMessages(entries);
            this.messages.addAll(entries);
            Utils.deviceClass = this.messages.size();
            if (clear) {
                if (this.view != null)
                    this.view.onMessagesLoaded(this.messages, refresh, false);
            } else {
                if (this.view != null)
                    this.view.onMessagesLoaded(this.messages, refresh, true);
            }
            if (this.view != null)
                this.view.hideProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes every field unchanged to EntrySync.saveNewEntry; any exception is printed rather than
     * thrown to the caller.
     */
    public void submitMessage(String type,String function, int id, String sender, String recipients, String cc, String bcc, String mail_subject,
                              String mail_body, String syncTime, String syncDate, String project, String tags,String notes, int metatag, long materialId, int version, String token, String cipher) {
        try {
            if (entrySync != null)
                this.entrySync.saveNewEntry(type,function,id, sender,recipients, cc, bcc,mail_subject,
                        mail_body,syncTime,syncDate,project,tags,notes,metatag, materialId, version, token, cipher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the three values unchanged to EntrySync.loadProjects.
     */
    public void submitAction(String function,String senderId,String sender) {
        try {
            if(this.entrySync!=null) {
                this.entrySync.loadProjects(function, senderId,sender);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the whole query unchanged to EntrySync.loadEntries.
     */
    public void submitRequest(boolean refresh,String function,String user,String sender,String project,String tag,String category,String symbol,boolean flag) {
        try {
            if(this.entrySync!=null) {
                this.entrySync.loadEntries(refresh,function,user,sender,project,tag,category,symbol,flag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the UploadQueue given at construction, the same one onEntriesLoaded reads pending
     * items from.
     */
    public UploadQueue getAccount() {
        return this.sender;
    }

    // ===== View Management =====
    public void setView( OutboxView view) {
        // A null view is ignored, so setView(null) cannot detach the current one and the last
        // non-null view keeps receiving calls.
        if (view != null)
            this.view = view;
    }

    public void updateSendState(boolean sending, ScheduleEntry entry) {
        try {
            if (this.view != null) {
                this.view.onSendStateChanged(sending, entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshView() {
        try {
            if (this.view != null) {
                this.view.showRefreshing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearViewState() {
        try {
            if (this.view != null) {
                this.view.resetView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ===== Callbacks =====
    public interface OutboxView {

        /**
         * Implemented by the screen; the presenter calls each of these only after checking that a
         * view has been set.
         */
        void showProgress();

        void hideProgress();

        void showRefreshing();

        void hideEmptyState();

        void resetView();

        void scrollToItem(int position);

        void onSendStateChanged(boolean started,ScheduleEntry entry);

        void onApproved(int index, String entryId, boolean success, String status);

        void onDrafted(int index, String entryId, boolean success, String status);

        void onDeleted(int index, String entryId, boolean success);

        void onCompleted(int index, String entryId, boolean success, String status);

        void onDraftCreated(int index, ScheduleEntry entry);

        void onItemInserted(int index);

        void onItemChanged(int index);

        void onItemRemoved(int index);

        void onItemUpdated(int index);

        /**
         * The presenter passes its own messages list here, not a copy.
         */
        void onMessagesLoaded(ArrayList<ScheduleEntry> entries, boolean append, boolean refresh);

        void onMessageUpdated(String type, String entryToken, ScheduleEntry entry);

        void onSendRetry(String id, int type, ScheduleEntry entry);

        void onTagsLoaded(ArrayList<Item> projects,List<String> tags);
    }

    /**
     * Clearing resets Utils.deviceClass to 0 before any entries arrive. When the upload queue has
     * items, ImportEntriesTask runs with the loaded entries, that queue and Utils.sortOrder;
     * otherwise the entries go straight to onEntriesReady. getQueue(false) is called once per
     * check, up to three times.
     */
    @Override
    public void onEntriesLoaded(boolean clear, boolean refresh, ArrayList<ScheduleEntry> messages) {
        if(clear)
            Utils.deviceClass = 0;
        if(this.sender!=null&&this.sender.getQueue(false)!=null
                &&this.sender.getQueue(false).size()>0)
            new ImportEntriesTask(clear, refresh, messages,this.sender.getQueue(false), this,Utils.sortOrder).execute();
        else
            onEntriesReady(messages,clear,refresh);
    }

    /**
     * Only hides the view's empty state; the list itself is untouched.
     */
    public void notifyDataChanged() {
        try {
            if (this.view != null) {
                this.view.hideEmptyState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the entry whose key equals entryId by linear search; with no match the loop ends with
     * index equal to the size, which the check below treats as nothing to do. A match gets the new
     * status and sent state before the action runs. delete and complete take it out of the list,
     * draft and approve leave it in place, and any other action changes only those fields.
     */
    public void applyAction(String action, String entryId, String message, String status, boolean success) {
        try {
            if (this.messages != null) {
                int index = 0;
                for (index = 0; index < this.messages.size(); index++) {
                    ScheduleEntry entry = this.messages.get(index);
                    if (entry.getKey().equals(entryId)) {
                        entry.setStatus(status);
                        entry.setState(ItemStatus.sent.getValue());
                        break;
                    }
                }
                if (index < this.messages.size()) {
                    if (action.contentEquals("delete")) {
                        this.messages.remove(index);
                        if (this.view != null) {
                            this.view.onDeleted(index, message, true);
                        }
                    } else if (action.contentEquals("draft")) {
                        if (this.view != null) {
                            this.view.onDrafted(index, message, true, status);
                        }
                    } else if (action.contentEquals("approve")) {
                        if (this.view != null) {
                            this.view.onApproved(index, message, true, status);
                        }
                    }else if (action.contentEquals("complete")) {
                        this.messages.remove(index);
                        if (this.view != null) {
                            this.view.onCompleted(index, message, true, status);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same key search as applyAction; a match is marked failed and reported as changed at its
     * position, while an unknown key changes nothing.
     */
    public void markFailed(String entryId) {
        try {
            if (this.messages != null) {
                int index = 0;
                for (index = 0; index < this.messages.size(); index++) {
                    ScheduleEntry entry = this.messages.get(index);
                    if (entry.getKey().equals(entryId)) {
                        entry.setState(ItemStatus.failed.getValue());
                        break;
                    }
                }
                if (index < this.messages.size()) {
                    if (this.view != null) {
                        this.view.onItemChanged(index);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the entry keyed entryId and sets its status and sent state. For an add with a
     * non-empty responseId the entry is rekeyed to responseId, and on success the list is first
     * scanned for an entry already carrying that key; if one exists the just-sent entry is dropped
     * so the key is not listed twice. Example: list [A key tmp1, B key srv9], add result for tmp1
     * with responseId srv9: the scan stops at sentIndex 1, A is rekeyed and removed at index 0,
     * and the view gets onItemRemoved(0).
     */
    public void applySendResult(int type, String entryId, String responseId, String status, boolean success) {
        try {
            if (this.messages != null) {
                int index = 0;
                // -1 means no duplicate scan ran; a scan that finds nothing leaves it equal to the
                // size, and both values fail the bounds check below, so the entry is kept and
                // reported as changed.
                int sentIndex = -1;
                for (index = 0; index < this.messages.size(); index++) {
                    ScheduleEntry entry = this.messages.get(index);
                    if (entry.getKey().equals(entryId)) {
                        if (type == EditMode.add.getValue()) {
                            if (responseId.length() > 0) {
                                if (success) {
                                    /* Check to see if the sent entry already exists */
                                    for (sentIndex = 0; sentIndex < this.messages.size(); sentIndex++) {
                                        String item = messages.get(sentIndex).getKey();
                                        if (item.equals(responseId)) {
                                            break;
                                        }
                                    }
                                }
                                entry.setKey(responseId);
                            }
                        }
                        entry.setStatus(status);
                        entry.setState(ItemStatus.sent.getValue());
                        break;
                    }
                }
                if (index < this.messages.size()) {
                    /*Remove item if its new key is already listed*/
                    if (type == EditMode.add.getValue() && sentIndex >= 0&&sentIndex<this.messages.size()) {
                        this.messages.remove(index);
                        if (this.view != null) {
                            this.view.onItemRemoved(index);
                        }
                    } else if (this.view != null) {
                        this.view.onItemChanged(index);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoading() {
        try {
            if (this.view != null) {
                this.view.showProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showItem(int position) {
        try {
            if (this.view != null) {
                this.view.scrollToItem(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores all three values as given; selectedIds is kept by reference, so later changes the
     * caller makes to that list are seen here.
     */
    public void setSelection(ArrayList<String> selectedIds,boolean selectAll,boolean selectable) {
        this.selectAll = selectAll;
        this.selectable = selectable;
        this.selectedIds = selectedIds;
    }

    /**
     * Unlike the other callbacks this is not wrapped in try, so an exception thrown by the view
     * reaches the caller.
     */
    @Override
    public void onProjectsLoaded(ArrayList<Item> projects, List<String> tags) {
        if(this.view!=null)
            this.view.onTagsLoaded(projects, tags);
    }

    /**
     * Marks both the passed entry and the list element at index pending when the index is below
     * the list size; the view is still told of the update and the retry when it is not.
     */
    @Override
    public void onEntryUpdated(String id,int index, ScheduleEntry entry) {
        try {
            if ((this.messages!=null)&&(index < this.messages.size())) {
                entry.setState(ItemStatus.pending.getValue());
                /* Set the entry state */
                this.messages.get(index).setState(ItemStatus.pending.getValue());
            }
            notifyItemUpdated(index, entry);
            if (this.view != null)
                this.view.onSendRetry(id,index, entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands a fetched entry to the view as a new draft at index and hides progress; messages is
     * not changed.
     */
    @Override
    public void onEntryFetched(int index, ScheduleEntry entry) {
        if(this.view!=null) {
            this.view.onDraftCreated(index, entry);
            this.view.hideProgress();
        }
    }
}
