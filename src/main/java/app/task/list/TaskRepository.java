/*
 * Wraps task requests for one listener: each public action builds a URL and query for its
 * endpoint, runs a RequestTask, parses the JSON reply and reports the outcome through a Listener
 * callback. A reply counts as success only when its "status" field is the string "1"; a null reply
 * or another status leads to a failure callback, while an exception during parsing leads to no
 * callback at all. fetchTaskList hands its reply to parseTaskList, which refills the shared tasks
 * list through addLocalTask before passing that list to the listener. loadTask, deleteTask and,
 * when showDialog is set, fetchTaskList pair setLoading(true) before the request with
 * setLoading(false) after the reply is handled.
 */
package app.task.list;

import android.annotation.SuppressLint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.constants.AppUtils;
import app.endpoint.Endpoint;
import app.endpoint.QueryBuilder;
import app.endpoint.RequestTask;
import app.endpoint.UrlBuilder;
import app.types.ItemKind;
import app.schedule.model.MessageStatus;
import tasks.model.TaskRecord;

public class TaskRepository {
    /**
     * Receiver of every result; each callback site checks it for null, so a repository built with
     * a null listener still runs requests but reports nothing.
     */
    private Listener listener;
    /**
     * Shared result list: parseTaskList clears and refills this same instance and passes it to
     * onTaskListLoaded, so a listener holding the reference sees it change on the next parse.
     */
    public ArrayList<TaskRecord> tasks;

    public TaskRepository(Listener listener) {
        this.listener = listener;
        tasks = new ArrayList<>();
    }

    public interface Listener {
        void setLoading(boolean isloading);
        void onTaskListLoaded(boolean status, boolean loadMore, String msg, ArrayList<TaskRecord> tasks);
        void onTaskCreated(String sk, String userkey, String queryID, String msgID, TaskRecord task, int tpos, boolean saved);
        void onTaskCompleted(TaskRecord task, int position, String datakey, boolean status, String datastatus);
        void onTaskLoaded(int position, TaskRecord task);
        void onTaskApproved(TaskRecord task, int position, String datakey, boolean status, String datastatus);
        void onTaskDrafted(TaskRecord task, int position, String datakey, boolean status, String datastatus);
        void onTaskDeleted(TaskRecord task, int position, boolean status);
    }

    /**
     * Builds one record from list fields and appends it. The argument order matters: parseTaskList
     * passes the "updated" value as group, "created" as created and "date" as due, which land in
     * setGroup, setModifiedAt and setText. New records start inactive and carry the sent code as
     * their order.
     */
    private synchronized void addLocalTask(int type, String key, String name, String title,
                                           String date_set, String actions, String datastatus,
                                           String group, String created, String due) {
        try {
            if(tasks != null) {
                TaskRecord task = new TaskRecord();
                task.setKey(key);
                task.setName(name);
                task.setTitle(title);
                task.setScheduled(date_set);
                task.setActions(actions);
                task.setState(datastatus);
                task.setGroup(group);
                task.setModifiedAt(created);
                task.setActive(false);
                task.setOrder(MessageStatus.sent.getCode());
                task.setStatus(type);
                task.setText(due);
                tasks.add(task);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a record locally without any request and hands it to onTaskCreated along with sk,
     * userkey and position ppos. Several arguments cross over: group goes to setScheduled, due to
     * setGroup, and the numeric modifiedAt to setCreatedAt and, as text, to setText. datastatus
     * and date_set are forwarded as the listener's queryID and msgID rather than stored on the
     * record.
     */
    public void createTask(String sk, String userkey, int type, String key, String name, String title, String actions, String datastatus, String date_set,
                           String group, String created, String due, int order, long modifiedAt, int ppos, String msgID, String current_state, boolean saved){
        try {
            TaskRecord task = new TaskRecord();
            task.setStatus(type);
            task.setKey(key);
            task.setName(name);
            task.setTitle(title);
            task.setActions(actions);
            task.setScheduled(group);
            task.setType(order);
            task.setCreatedAt(modifiedAt);
            task.setModifiedAt(created);
            task.setGroup(due);
            // saved true stores the sent code and false the pending code; the flag is also
            // forwarded unchanged to the listener.
            if (saved) task.setOrder(MessageStatus.sent.getCode());
            else task.setOrder(MessageStatus.pending.getCode());
            task.setServerId(msgID);
            task.setState(current_state);
            // Stores the timestamp as its decimal text; for example, modifiedAt 42 becomes "42".
            task.setText(String.valueOf(modifiedAt));
            if(listener != null){
                listener.onTaskCreated(sk, userkey, datastatus, date_set, task, ppos, saved);
            }
        }catch (Exception ej){
            ej.printStackTrace();
        }
    }

    /**
     * Sends the approve request for task, identified by its key and server id along with
     * AppUtils.filterMode and memberRole, and reports through onTaskApproved. No loading indicator
     * is toggled here.
     */
    public void approveTask(final int position, final TaskRecord task){
        @SuppressLint("StaticFieldLeak") RequestTask getData = new RequestTask(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result != null) {
                        JSONObject response = new JSONObject(result);
                        // getString throws when "status" is absent; the catch below swallows that,
                        // and no callback fires.
                        String myStatus = response.getString("status");
                        if (myStatus.contentEquals("1")) {
                            String datastatus = response.optString("datastatus");
                            if(listener != null){
                                // The new state is written to the record only when a listener
                                // exists, so with a null listener the local record keeps its old
                                // state.
                                task.setState(datastatus);
                                listener.onTaskApproved(task, position, task.getKey(), true, datastatus);
                            }
                            return;
                        }else if(listener != null){
                            listener.onTaskApproved(task, position, task.getKey(), false, "");
                            return;
                        }
                    }else if(listener != null){
                        listener.onTaskApproved(task, position, task.getKey(), false, "");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // With a null task the request object is built but never executed, so no callback fires.
        if (task != null){
            UrlBuilder url = new UrlBuilder(AppUtils.pendingText, Endpoint.approvetask);
            QueryBuilder builder = new QueryBuilder(Endpoint.approvetask);
            getData.execute(url.buildUrl(),
                    builder.buildQuery(AppUtils.filterMode, task.getKey(), AppUtils.memberRole, task.getServerId()));
        }
    }

    /**
     * Fetches one task's details by key and writes them into the same record instance, then
     * reports that record through onTaskLoaded, or null for a failed reply.
     */
    public void loadTask(final int position, final TaskRecord task){
        @SuppressLint("StaticFieldLeak")
        RequestTask getData = new RequestTask(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    if(listener != null)listener.setLoading(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result != null) {
                        JSONObject response = new JSONObject(result);
                        if (response.getString("status").contentEquals("1")) {
                            String name = response.optString("name");
                            String description = response.optString("description");
                            String created = response.optString("created");
                            String updated = response.optString("updated");
                            String dateset = response.optString("scheduled");
                            String actions = response.optString("actions");
                            String datastatus = response.optString("datastatus");
                            // optString gives an empty string for a missing field, so an empty
                            // state falls back to "Active"; unlike parseTaskList, a literal "null"
                            // string is kept as it is.
                            if(datastatus == null || datastatus.length() <= 0){
                                datastatus = "Active";
                            }
                            task.setName(name);
                            task.setTitle(description);
                            task.setScheduled(dateset);
                            task.setActions(actions);
                            // The field mapping matches addLocalTask: "created" goes to
                            // setModifiedAt and "updated" to setGroup, so listed rows and reloaded
                            // rows keep the same layout.
                            task.setModifiedAt(created);
                            task.setGroup(updated);
                            task.setState(datastatus);
                            // Marks the record with the sent code, as freshly listed rows are.
                            task.setOrder(MessageStatus.sent.getCode());

                            if(listener != null) {
                                listener.onTaskLoaded(position, task);
                            }
                        }else if(listener != null){
                            listener.onTaskLoaded(position, null);
                        }
                    }else if(listener != null){
                        listener.onTaskLoaded(position, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally{
                    // The finally block clears loading even when parsing throws or the reply is a
                    // failure, balancing the setLoading(true) from onPreExecute.
                    if (listener != null) listener.setLoading(false);
                }
            }
        };
        if (task != null){
            UrlBuilder url = new UrlBuilder(AppUtils.pendingText, Endpoint.task);
            QueryBuilder builder = new QueryBuilder(Endpoint.task);
            getData.execute(url.buildUrl(),
                    builder.buildQuery(task.getKey()));
        }
    }

    /**
     * Requests the task list; only group, search, status, category and type reach the query, in
     * that order. filter travels through parseTaskList as the label returned in onTaskListLoaded's
     * msg, and showDialog controls both raising and clearing the loading state.
     */
    public void fetchTaskList(final boolean loadMore, String search, String filter, String group,
                                  String order, String category, String type, String status, final boolean showDialog) {
        @SuppressLint("StaticFieldLeak")
        RequestTask getData = new RequestTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(listener !=null && showDialog)listener.setLoading(true);
            }
            @Override
            protected void onPostExecute(String result) {
                // showDialog is passed as parseTaskList's appended flag, and that flag gates the
                // closing setLoading(false).
                parseTaskList(result, loadMore, showDialog, filter);
            }
        };
        UrlBuilder url = new UrlBuilder(AppUtils.pendingText, Endpoint.tasks);
        QueryBuilder builder = new QueryBuilder(Endpoint.tasks);
        getData.execute(url.buildUrl(),
                builder.buildQuery(group, search, status, category, type)
        );
    }

    /**
     * Follows the same flow as approveTask against the completetask endpoint. It reports through
     * onTaskCompleted with the reply's datastatus on success and an empty string on failure.
     */
    public void completeTask(final int position, final TaskRecord task){
        @SuppressLint("StaticFieldLeak") RequestTask getData = new RequestTask(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result != null) {
                        JSONObject response = new JSONObject(result);
                        String myStatus = response.getString("status");
                        if (myStatus.contentEquals("1")) {
                            String datastatus = response.optString("datastatus");
                            if(listener != null){
                                task.setState(datastatus);
                                listener.onTaskCompleted(task, position, task.getKey(), true, datastatus);
                            }
                            return;
                        }else if(listener != null){
                            listener.onTaskCompleted(task, position, task.getKey(), false, "");
                            return;
                        }
                    }else if(listener != null){
                        listener.onTaskCompleted(task, position, task.getKey(), false, "");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (task != null){
            UrlBuilder url = new UrlBuilder(AppUtils.pendingText, Endpoint.completetask);
            QueryBuilder builder = new QueryBuilder(Endpoint.completetask);
            getData.execute(url.buildUrl(),
                    builder.buildQuery(AppUtils.filterMode, task.getKey(), AppUtils.memberRole, task.getServerId()));
        }
    }

    /**
     * Sends the delete request and reports a boolean outcome through onTaskDeleted; nothing is
     * removed from tasks here, so dropping the row is left to the listener.
     */
    public void deleteTask(final int position, final TaskRecord task){
        @SuppressLint("StaticFieldLeak") RequestTask deleteData = new RequestTask() {
            @Override
            protected void onPreExecute() {
                // setLoading(true) runs before the superclass hook here, the reverse of loadTask;
                // either way it precedes the request.
                if(listener != null){
                    listener.setLoading(true);
                }
                super.onPreExecute();
            }
            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result != null) {
                        JSONObject obj = new JSONObject(result);
                        if (obj.getString("status").contentEquals("1")) {
                            if(listener != null){
                                listener.onTaskDeleted(task, position, true);
                            }
                        }else if(listener != null){
                            listener.onTaskDeleted(task, position, false);
                        }
                    }else if(listener != null){
                        listener.onTaskDeleted(task, position, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally{
                    // Loading is cleared in finally, so a parse error still hides the indicator,
                    // although no onTaskDeleted call happens in that case.
                    if(listener != null)listener.setLoading(false);
                }
            }
        };
        if (task != null){
            UrlBuilder url = new UrlBuilder(AppUtils.pendingText, Endpoint.deletetask);
            QueryBuilder builder = new QueryBuilder(Endpoint.deletetask);
            deleteData.execute(url.buildUrl(),
                    builder.buildQuery(AppUtils.filterMode, task.getKey(), AppUtils.memberRole, task.getServerId()));
        }
    }

    /**
     * Draft counterpart of approveTask against the drafttask endpoint, reporting through
     * onTaskDrafted.
     */
    public void saveDraft(final int position, final TaskRecord task){
        @SuppressLint("StaticFieldLeak") RequestTask getData = new RequestTask(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result != null) {
                        JSONObject response = new JSONObject(result);
                        // optString is used here rather than getString, so a reply lacking
                        // "status" yields an empty string and takes the failure branch instead of
                        // ending in the catch with no callback.
                        String myStatus = response.optString("status");
                        if (myStatus.contentEquals("1")) {
                            String datastatus = response.optString("datastatus");
                            if(listener != null){
                                task.setState(datastatus);
                                listener.onTaskDrafted(task, position, task.getKey(), true, datastatus);
                            }
                            return;
                        }else if(listener != null){
                            listener.onTaskDrafted(task, position, task.getKey(), false, "");
                            return;
                        }
                    }else if(listener != null){
                        listener.onTaskDrafted(task, position, task.getKey(), false, "");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (task != null){
            UrlBuilder url = new UrlBuilder(AppUtils.pendingText, Endpoint.drafttask);
            QueryBuilder builder = new QueryBuilder(Endpoint.drafttask);
            getData.execute(url.buildUrl(),
                    builder.buildQuery(AppUtils.filterMode, task.getKey(), AppUtils.memberRole, task.getServerId()));
        }
    }

    /**
     * Turns a list reply into records in tasks and reports them. The first argument to
     * onTaskListLoaded is false after a successful parse and true when the status isn't "1" or the
     * reply is null. In both failure paths the list is emptied first, so the listener never
     * receives stale rows. loadmore and grp are forwarded untouched.
     */
    public void parseTaskList(String result, boolean loadmore, boolean appended, String grp) {
        try {
            if (result != null) {
                JSONObject response = new JSONObject(result);
                String myStatus = response.getString("status");
                if (myStatus.contentEquals("1")) {
                    // The list is cleared before filling even when loadmore is set, so each reply
                    // replaces the previous contents rather than extending them.
                    if(tasks != null)tasks.clear();
                    JSONArray obj = response.optJSONArray("list");
                    if (obj != null) {
                        // Each array element becomes one record. An element that isn't an object
                        // makes getJSONObject throw, which aborts the loop, skips onTaskListLoaded
                        // and leaves the rows added so far in tasks.
                        for (int a = 0; a < obj.length(); a++) {
                            JSONObject xobj = obj.getJSONObject(a);

                            String key = xobj.optString("id");
                            String name = xobj.optString("name");
                            String title = xobj.optString("description");

                            String date_set = xobj.optString("scheduled");
                            String actions = xobj.optString("actions");

                            String created = xobj.optString("created");
                            String modified = xobj.optString("updated");
                            String assigned = xobj.optString("date");

                            // A missing date comes back from optString as an empty string, and a
                            // JSON null may come back as the text "null"; both are normalised to
                            // an empty date.
                            if(assigned == null || assigned.length() <= 0 || assigned.contentEquals("null")){
                                assigned = "";
                            }

                            String datastatus = xobj.optString("datastatus");
                            // The same checks give a row without a usable state the default
                            // "Active"; for example, "datastatus": "" becomes "Active".
                            if(datastatus == null || datastatus.length() <= 0 || datastatus.contentEquals("null")){
                                datastatus = "Active";
                            }

                            // ItemKind.tasks' value becomes the record's status through
                            // addLocalTask's type parameter.
                            addLocalTask(ItemKind.tasks.getValue(),key, name, title, date_set, actions, datastatus, modified, created, assigned);
                        }
                    }
                    if(listener != null){
                        listener.onTaskListLoaded(false, loadmore, grp, tasks);
                    }
                }else{
                    if(tasks != null)tasks.clear();
                    if(listener != null){
                        listener.onTaskListLoaded(true, loadmore, grp, tasks);
                    }
                }
            }else{
                if(tasks != null)tasks.clear();
                if(listener != null){
                    listener.onTaskListLoaded(true, loadmore, grp, tasks);
                }
            }
        }catch (JSONException j){
            j.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Loading is cleared only when appended is true, which matches fetchTaskList raising
            // it only when showDialog is true.
            if(listener != null && appended){
                listener.setLoading(false);
            }
        }
    }
}
