/*
 * Sits between a TaskRepository and an attached ListView2 screen, keeping the in-memory items list
 * in step with what the screen shows. Load results arrive through onTaskListLoaded. When the
 * UploadQueue holds pending entries, a TaskSyncTask merges them first and then calls
 * onSyncFinished; otherwise that method runs at once and replaces items. Create, approve, draft,
 * complete and delete callbacks then edit items by index and tell the view which row changed, so
 * the list and the screen must share the same indexing. The flags set by setFilter decide whether
 * changes are applied or reported as blocked, and the view only gets updates after attachView.
 */
package app.task.list;

import android.content.Context;
import android.widget.Toast;

import app.constants.AppUtils;
import app.file.UploadQueue;
import app.types.ChangeType;
import app.types.ItemKind;
import app.schedule.model.MessageStatus;
import tasks.model.TaskRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the listener for both the repository it builds and any TaskSyncTask it starts, so every
 * result comes back through the callbacks below.
 */
public class ItemListPresenter implements TaskRepository.Listener, TaskSyncTask.SyncCallback{
    private Context context;
    private UploadQueue dataSource;
    public TaskRepository remote;
    private ListView2 view;
    /**
     * Set from the isMember argument of setFilter; together with readOnly it makes the create,
     * approve, draft and complete callbacks report onItemBlocked instead of editing items.
     */
    private boolean offline;
    /**
     * Set from the blockaction argument of setFilter; see offline.
     */
    private boolean readOnly;
    /**
     * Rows currently shown, in view order; null until the first onSyncFinished, and every index
     * passed to the view refers to this list.
     */
    public ArrayList<TaskRecord> items;
    public ArrayList<String>  filterIds;
    /**
     * Starts empty rather than null and is replaced by the type argument of setFilter.
     */
    private String filterType = "";

    /**
     * Callbacks the screen implements; an index argument is a position in items as it stands right
     * after the presenter's change.
     */
    public interface ListView2 {
        void onItemInserted(int index);

        void onItemUpdated(int index);

        void onItemRemoved(int index);

        void onStatusChanged(boolean success, TaskRecord record);

        void onApproved(int index, String id, boolean success, String message);

        void onDeleted(int index, String key, boolean success);

        void onCompleted(int index, String id, boolean success, String message);

        void onDrafted(int index, String id, boolean success, String message);

        void onRefresh();

        void showItems(ArrayList<TaskRecord> items, boolean reset, boolean more, String upload);

        void hideProgress();

        void showErrorMessage();

        void showLoading();

        void onItemBlocked(TaskRecord record, boolean created);

        void onItemSelected(int index);

        void showEmpty();

        void onSyncItem(String key, String id, String type, String name, TaskRecord record);

        void onItemReplaced(int code, TaskRecord record);
    }

    public ItemListPresenter(Context context, UploadQueue dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        // The repository reports back to this presenter, so its callbacks can arrive before
        // attachView has supplied a view.
        remote = new TaskRepository(this);
    }

    @Override
    public void onTaskListLoaded(boolean reset, boolean local, String upload, ArrayList<TaskRecord> items) {
        // upload is a numeric string: 1 means a full load that may need queued uploads merged, any
        // other positive value means a further page to append, and zero or negative does nothing.
        // A non-numeric value throws NumberFormatException to the caller, since this method has no
        // catch.
        if(Integer.parseInt(upload)==1) {
            // A reset load clears the shared count; onSyncFinished sets it again from the merged
            // list.
            if (reset)
                AppUtils.lastErrorCode = 0;

            // Only a non-empty queue needs merging, and the sync task later calls onSyncFinished
            // with the merged list; a missing or empty queue goes straight there.
            if (dataSource != null && dataSource.getQueue(false) != null && dataSource.getQueue(false).size() > 0) {
                new TaskSyncTask(reset, local, items, dataSource.getQueue(false), ItemListPresenter.this, upload, AppUtils.defaultFilter).execute();
            } else {
                this.onSyncFinished(items, reset, local, upload);
            }
        }
        else if(Integer.parseInt(upload)>0 && Integer.parseInt(upload)!= 1){
            if(view!=null) {
                if(this.filterType!=null && this.filterType.contentEquals("note")){
                }
                // Appending a page expects items to exist from an earlier full load; the view
                // receives only the new page, with more set to true.
                this.items.addAll(items);
                view.showItems(items, reset, true, upload);
                view.hideProgress();
            }
        }
    }

    @Override
    public void setLoading(boolean show) {
        try {
            if(view!=null) {
                if (show) view.showLoading();
                else view.hideProgress();
            }
        }
            catch(Exception ex){
                ex.printStackTrace();
        }
    }

    @Override
    public void onSyncFinished(ArrayList<TaskRecord> items, boolean reset, boolean local, String upload) {
        // Clearing in place rather than replacing keeps the same list object, which is the one
        // handed to the view below.
        if (this.items == null)
            this.items = new ArrayList<>();
        else
            this.items.clear();
        this.items.addAll(items);
        // Stores the row count in the shared AppUtils field; for example, 12 merged rows set it to
        // 12.
        AppUtils.lastErrorCode = this.items.size();
        // A local result is shown with more false and a remote one with more true; the two
        // branches differ in nothing else.
        if(local) {
            if(view!=null)
               view.showItems(this.items, reset, false, upload);
        } else {
            if(view!=null)
                view.showItems(this.items, reset, true, upload);
        }

        if(view!=null)
            view.hideProgress();
    }

    @Override
    public void onTaskCreated(String key, String fb_id, String type, String name, TaskRecord item, int index, boolean refupload) {
        try {
            // When blocked, the record is only reported through onItemBlocked with created true
            // and items stays unchanged; the sync notice further down still runs.
            if (offline || readOnly) {
                if(view!=null)
                 view.onItemBlocked(item, true);
            }
            else
            {
                try {
                    if (items != null) {
                        // An add is inserted only if it falls within the date window. An edit is
                        // refreshed if inside it and removed if outside. Any other change type
                        // leaves items alone.
                        if (item.getType() == ChangeType.add.getValue()) {
                            // Date filtering applies when the record's lower-cased state equals
                            // liveMode or liveMode is live; any other add is dropped without
                            // touching the list.
                            if (item.getState().toLowerCase().contentEquals(AppUtils.liveMode) || AppUtils.liveMode.contentEquals("live")) {
                                String smin = AppUtils.sessionId; //mindate
                                String smax = AppUtils.userId; //maxdate
                                // The first eight characters of the text are read as a compact
                                // date so they can be compared as an integer with the bounds;
                                // shorter text throws, is caught below, and skips the item.
                                String spost = item.getText().substring(0, 8); //postdate

                                // Bounds are held with hyphens and become eight plain digits, year
                                // then month then day, so integer comparison orders them the same
                                // way as the dates.
                                if(smin!=null && smin.length() > 0) smin = toCompactDate(smin);
                                if(smax!=null && smax.length() > 0) smax = toCompactDate(smax);

                                // A null bound or an empty post date means no filtering, and so
                                // does the case where both bounds are empty.
                                if (smin == null || smax == null || spost.length() <= 0) {
                                    this.insertItem(item, index);
                                } else if (smin.length() == 0 && smax.length() == 0) {
                                    this.insertItem(item, index);
                                } else if (smin.length() > 0 && smax.length() > 0) {
                                    // With both bounds set, the post date must lie in the
                                    // inclusive range; outside it the add is skipped with no view
                                    // call.
                                    if (Integer.parseInt(spost) < Integer.parseInt(smin) || Integer.parseInt(spost) > Integer.parseInt(smax)) {

                                    } else
                                        this.insertItem(item, index);
                                } else if (smin.length() > 0) {
                                    // With only a lower bound set, dates before it are skipped.
                                    if (Integer.parseInt(spost) < Integer.parseInt(smin)) {

                                    } else
                                        this.insertItem(item, index);
                                } else {
                                    // With only an upper bound set, dates after it are skipped.
                                    if (Integer.parseInt(spost) > Integer.parseInt(smax)) {

                                    } else
                                        this.insertItem(item, index);
                                }
                            }
                        } else if (item.getType() == ChangeType.edit.getValue()) {
                            // An edit needs an existing row at index, so an empty list ignores it.
                            if (items.size() > 0) {
                                String smin = AppUtils.sessionId; //mindate
                                String smax = AppUtils.userId; //maxdate
                                String spost = item.getText().substring(0, 8); //postdate

                                if(smin!=null && smin.length() > 0) smin = toCompactDate(smin);
                                if(smax!=null && smax.length() > 0) smax = toCompactDate(smax);


                                if (smin == null || smax == null || spost.length() <= 0) {
                                    this.refreshItem(item, index);
                                } else if (smin.length() == 0 && smax.length() == 0) {
                                    this.refreshItem(item, index);
                                } else if (smin.length() > 0 && smax.length() > 0) {
                                    // An edit whose date now falls outside the window removes the
                                    // row at index instead of refreshing it, using the same bounds
                                    // as for adds.
                                    if (Integer.parseInt(spost) < Integer.parseInt(smin) || Integer.parseInt(spost) > Integer.parseInt(smax)) {
                                        this.removeItem(item, index);
                                    } else
                                        this.refreshItem(item, index);
                                } else if (smin.length() > 0) {
                                    if (Integer.parseInt(spost) < Integer.parseInt(smin)) {
                                        this.removeItem(item, index);
                                    } else
                                        this.refreshItem(item, index);
                                } else {
                                    if (Integer.parseInt(spost) > Integer.parseInt(smax)) {
                                        this.removeItem(item, index);
                                    } else
                                        this.refreshItem(item, index);

                                }
                            }
                        }
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }

            }
            // refupload suppresses onSyncItem; otherwise the view is told even when the change was
            // blocked or filtered out.
            if(view!=null && !refupload) {
                view.onSyncItem(key, fb_id, type, name, item);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onTaskCompleted(TaskRecord item, int index, String fb_id, boolean success, String message) {
        try {
            if(view!=null) {
                if (success) {
                    if (readOnly || offline) {
                        view.onItemBlocked(item, false);
                    } else {
                        if (items != null && items.size() > 0) {
                            // A completed item leaves the list before onCompleted runs, so the
                            // view sees items already without that row.
                            items.remove(index);
                            view.onCompleted(index, fb_id, success, message);
                        }
                    }
                } else {
                    // Failure is shown as a toast rather than through the view; hideProgress still
                    // runs on both paths.
                    Toast.makeText(context, "Complete failed", Toast.LENGTH_LONG).show();
                }
                view.hideProgress();
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onTaskLoaded(int code, TaskRecord fileRecord) {
        if(view!=null) {
            view.onItemReplaced(code, fileRecord);
            view.hideProgress();
        }
    }


    @Override
    public void onTaskApproved(TaskRecord item, int index, String fb_id, boolean success, String message) {
        try {
            if(view!=null) {
                if (success) {
                    if (readOnly || offline) {
                        view.onItemBlocked(item, false);
                    } else {
                        // In live or active mode an approved item stays and its state becomes the
                        // returned message; in any other mode it is removed from the list.
                        if (AppUtils.liveMode.contentEquals("live") || AppUtils.liveMode.contentEquals("active")) {
                            if (items != null && items.size() > 0) {
                                items.get(index).setState(message);
                                view.onApproved(index, fb_id, success, message);
                            }
                        } else {
                            if (items != null && items.size() > 0) {
                                items.remove(index);
                                view.onApproved(index, fb_id, success, message);
                            }
                        }
                    }
                } else {
                    Toast.makeText(context, "Approve failed", Toast.LENGTH_LONG).show();
                }
                view.hideProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTaskDrafted(TaskRecord item, int index, String fb_id, boolean success, String message) {
        try {
            if(view!=null) {
                if (success) {
                    if (readOnly || offline) {
                        view.onItemBlocked(item, false);
                    } else {
                        // Uses the same rule as approval, with draft instead of active as the mode
                        // that keeps the row.
                        if (AppUtils.liveMode.contentEquals("live") || AppUtils.liveMode.contentEquals("draft")) {
                            if (items != null && items.size() > 0) {
                                items.get(index).setState(message);
                                view.onDrafted(index, fb_id, success, message);
                            }
                        } else {
                            if (items != null && items.size() > 0) {
                                items.remove(index);
                                view.onDrafted(index, fb_id, success, message);
                            }
                        }
                    }
                } else {
                    Toast.makeText(context, "Draft failed", Toast.LENGTH_LONG).show();
                }
                view.hideProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTaskDeleted(TaskRecord item, int index, boolean success) {
        if(view!=null) {
            if (success) {
                // Unlike the other callbacks, a blocked delete still reports onDeleted to the view
                // but leaves items untouched.
                if (readOnly || offline) {
                    view.onDeleted(index, item.getKey(), success);
                } else {
                    if (items != null && items.size() > 0) {
                        this.items.remove(index);
                        view.onDeleted(index, item.getKey(), success);
                    }
                }

            } else {
                Toast.makeText(context, "Delete failed", Toast.LENGTH_LONG).show();
            }
            view.hideProgress();
        }
    }

    private void removeItem(TaskRecord entity, int index) {
        this.items.remove(index);
        if(view!=null)
            view.onItemRemoved(index);
    }

    private void insertItem(TaskRecord entity, int index) {
        try {
            this.items.add(index, entity);
            if(view!=null)
             view.onItemInserted(index);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void refreshItem(TaskRecord entity, int index) {
        // Marks the row at index as pending using the MessageStatus code instead of copying the
        // new record in; entity is not read.
        this.items.get(index).setOrder(MessageStatus.pending.getCode());
        if(view!=null)
           view.onItemUpdated(index);
    }

    // converts a yyyy-MM-dd date to yyyyMMdd
    private String toCompactDate(String value) {
        // Formatters are created on each call, since a SimpleDateFormat instance keeps mutable
        // parsing state.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = format.parse(value);
        } catch (ParseException ex) {
            ex.printStackTrace();
            date = null;
        }
        return new SimpleDateFormat("yyyyMMdd").format(date);
    }

    /**
     * Builds an add change for a new task with an empty key and id, passes absence twice, and sets
     * the state to Active and the last flag to true; the result returns through onTaskCreated.
     */
    public void addTask(String day, String message, String duration, String style, String absence,  long time, String userlist, int type) {
        try {
            if(remote!=null)
                remote.createTask("", "", ItemKind.tasks.getValue(), day, message, duration, "", "", "", style,
                    absence, absence, ChangeType.add.getValue(),
                    time, type, userlist, "Active", true);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Passes every field straight to createTask; the repository's result returns through
     * onTaskCreated.
     */
    public void addTaskDetailed(String key, String fb_id, int type, String name, String title, String text, String state, String group, String item_count, String status, String updated, String days,
                                int index, long time, int usertype, String order, String event_time, boolean pending) {
        try {
            if(remote!=null)
               remote.createTask(key, fb_id, type, name, title, text, state, group, item_count, status,
                    updated, days, index, time, usertype, order, event_time, pending);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Only some arguments reach fetchTaskList, because status, user_id and item_count are not
     * passed on; the results return through onTaskListLoaded.
     */
    public void updateTask(boolean reset, String month, String year, String filter, String days, String status, String user_id, String date, String item_count, String group, String prev, boolean upload) {
        try {
            if(remote!=null)
                remote.fetchTaskList(reset, month, year, filter, days, date, group, prev, upload);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public UploadQueue getDataSource() {
        return this.dataSource;
    }

    public void refreshList() {
        try {
            if(view!=null)
               view.onRefresh();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void clearView() {
        try {
            if(view!=null)
        view.showEmpty();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void showError() {
        try {
            if(view!=null)
               view.showErrorMessage();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the first row with this key as failed. x ends equal to the size when nothing matches,
     * and the check below uses that to skip the view update.
     */
    public void markFailed(String key) {
        try {
            if (items != null) {
                int x = 0;
                for (x = 0; x < items.size(); x++) {
                    TaskRecord entity = items.get(x);
                    if ((entity.getKey().equals(key))) {
                        entity.setOrder(MessageStatus.failed.getCode());
                        break;
                    }
                }
                if(x < items.size() && view!=null)
                view.onItemUpdated(x);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Marks the row holding msgkey as sent; for an add it also takes on the server id as its key
     * and the title as name and title.
     */
    public void onSent(int type, String msgkey, String fb_id, String title, boolean refupload) {
        try {
            if (items != null) {
                int index = 0;
                int old_index = -1;
                for (index = 0; index < items.size(); index++) {
                    TaskRecord entity = items.get(index);
                    if ((entity.getKey().equals(msgkey))) {
                        if(type==ChangeType.add.getValue()) {
                            if(fb_id.length()>0) {
                                // With refupload set, old_index searches for a row already keyed
                                // fb_id. It ends at the size if none is found, and stays -1 when
                                // no search runs.
                                if (refupload) {
                                    for (old_index = 0; old_index < items.size(); old_index++) {
                                        TaskRecord entity2 = items.get(old_index);
                                        if ((entity2.getKey().equals(fb_id))) {
                                            break;
                                        }
                                    }
                                }
                                // The row takes the server id as its key only after that search.
                                entity.setKey(fb_id);
                            }
                            entity.setName(title);
                            entity.setTitle(title);
                            entity.setState("Active");
                        }
                        entity.setOrder(MessageStatus.sent.getCode());
                        break;
                    }
                }
                if(index < items.size()) {
                    // If another row already held fb_id, this row counts as a duplicate and is
                    // removed instead of updated. For example, a sent row at 3 with fb_id already
                    // on row 0 gives old_index 0, so row 3 is removed and the view is told of
                    // position 3.
                    if(type==ChangeType.add.getValue() && old_index>=0 && old_index<items.size()) {
                        items.remove(index);
                        if(view!=null)
                            view.onItemRemoved(index);
                    }
                    else if(view!=null) view.onItemUpdated(index);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showProgress() {
        try {
            if(view!=null)
        view.showLoading();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void selectItem(int index) {
        try {
            if(view!=null)
        view.onItemSelected(index);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Only stores the flags and filter without reloading anything, so they affect later callbacks
     * only; blockaction sets readOnly and isMember sets offline.
     */
    public void setFilter(ArrayList<String> filterIds, boolean blockaction, boolean isMember, String type){
        this.readOnly = blockaction;
        this.offline = isMember;
        this.filterIds = filterIds;
        this.filterType = type;
    }

    /**
     * A null argument keeps the current view, so this method cannot detach one.
     */
    public void attachView(ListView2 itemsManager) {
        if(itemsManager!=null)
             this.view = itemsManager;
    }

    public void notifyStatusChanged(boolean success, TaskRecord entity) {
        try {
            if(view!=null)
            view.onStatusChanged(success, entity);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
