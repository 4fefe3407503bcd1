package app.task.list;

import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.model3.Submission;
import app.types.ChangeType;
import app.types.ItemKind;
import app.schedule.model.MessageStatus;
import tasks.model.TaskRecord;

/**
 * Merges the queued task submissions (url "task") into a loaded task list in place: a queued add
 * goes to the top as a pending row, a queued edit updates the row with its key. The callback
 * receives the same list object.
 */
public class TaskSyncTask extends AsyncTask<String, Void, String> {
    private final boolean reset;
    private final boolean local;
    private final ArrayList<TaskRecord> items;
    private final ArrayList<Submission> queue;
    private final SyncCallback callback;
    private final String upload;
    private final String groupFilter;

    public interface SyncCallback {
        void onSyncFinished(ArrayList<TaskRecord> items, boolean reset, boolean local, String upload);
    }

    public TaskSyncTask(boolean reset, boolean local, ArrayList<TaskRecord> items, ArrayList<Submission> queue,
                        SyncCallback callback, String upload, String groupFilter) {
        this.reset = reset;
        this.local = local;
        this.items = items;
        this.queue = queue;
        this.callback = callback;
        this.upload = upload;
        this.groupFilter = groupFilter;
    }

    private TaskRecord buildTask(Submission submission, HashMap<String, String> params) {
        TaskRecord task = new TaskRecord();
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        task.setKey(submission.getName());
        task.setServerId(submission.getContentType());
        task.setType("edit".contentEquals(String.valueOf(submission.getDescription())) ? ChangeType.edit.getValue() : ChangeType.add.getValue());
        task.setStatus(ItemKind.tasks.getValue());
        task.setOrder(MessageStatus.pending.getCode());
        task.setName(params.get("name") != null ? params.get("name") : params.get("text"));
        task.setTitle(params.get("text"));
        task.setScheduled(params.get("scheduled"));
        task.setState("Active");
        task.setText(now);
        task.setCreatedAt(Long.parseLong(now));
        return task;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            for (Submission submission : queue) {
                HashMap<String, String> params = submission.getParams();
                if (!"task".contentEquals(String.valueOf(submission.getUrl())) || params == null) {
                    continue;
                }
                TaskRecord task = buildTask(submission, params);
                if (task.getType() == ChangeType.add.getValue()) {
                    String group = params.get("group");
                    if (groupFilter == null || groupFilter.contentEquals("none") || groupFilter.contentEquals(String.valueOf(group))) {
                        items.add(0, task);
                    }
                } else {
                    for (TaskRecord item : items) {
                        if (item.getKey().equals(task.getKey())) {
                            item.setName(task.getName());
                            item.setTitle(task.getTitle());
                            item.setOrder(task.getOrder());
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        if (callback != null) {
            callback.onSyncFinished(items, reset, local, upload);
        }
    }
}
