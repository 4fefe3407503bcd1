package app.cases.list;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import app.cases.config.ScreenUtils;
import app.cases.model.EventRecord;
import app.cases.types.ActionType;
import app.cases.types.ItemStatus;
import app.cases.types.RecordKind;
import app.model3.Submission;

/**
 * Merges the queued case submissions (url "case") into a loaded case list in place: a queued add
 * of the shown reference goes to the top as a pending row, a queued edit updates the row with its
 * remote id. The listener receives the same list object.
 */
public class EventSyncTask extends AsyncTask<String, Void, String> {
    private final boolean clear;
    private final boolean reset;
    private final ArrayList<EventRecord> cases;
    private final ArrayList<Submission> queue;
    private final OnSyncListener listener;
    private final String reference;

    public interface OnSyncListener {
        void onSyncResult(ArrayList<EventRecord> cases, boolean clear, boolean reset);
    }

    public EventSyncTask(boolean clear, boolean reset, ArrayList<EventRecord> cases, ArrayList<Submission> queue,
                         OnSyncListener listener, String reference) {
        this.clear = clear;
        this.reset = reset;
        this.cases = cases;
        this.queue = queue;
        this.listener = listener;
        this.reference = reference;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            for (Submission submission : queue) {
                HashMap<String, String> params = submission.getParams();
                if (!"case".contentEquals(String.valueOf(submission.getUrl())) || params == null) {
                    continue;
                }
                if ("add".contentEquals(String.valueOf(submission.getDescription()))) {
                    if (reference == null || reference.contentEquals(String.valueOf(params.get("ref")))) {
                        EventRecord record = new EventRecord();
                        record.setRemoteId(submission.getName());
                        record.setKey(submission.getContentType());
                        record.setKind(RecordKind.cases.getCode());
                        record.setAction(ActionType.add.getCode());
                        record.setSyncStatus(ItemStatus.pending.getCode());
                        record.setName(params.get("name"));
                        record.setDescription(params.get("description"));
                        record.setDate(params.get("scheduled"));
                        record.setStatus("Active");
                        record.setTimestamp(Long.parseLong(ScreenUtils.currentTimestamp()));
                        cases.add(0, record);
                    }
                } else if ("edit".contentEquals(String.valueOf(submission.getDescription()))) {
                    for (EventRecord record : cases) {
                        if (record.getRemoteId().equals(submission.getName())) {
                            record.setName(params.get("name"));
                            record.setDescription(params.get("description"));
                            record.setSyncStatus(ItemStatus.pending.getCode());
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
        if (listener != null) {
            listener.onSyncResult(cases, clear, reset);
        }
    }
}
