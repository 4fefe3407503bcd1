package app.file;

import android.content.Context;

import app.http.model.ApiResponse;
import app.model3.Submission;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The list screens' queue of submissions: app.net.util.UploadQueue, whose operations are
 * Submissions, saved under the given name in the app's files and posted to the server address
 * and key given to init. Each reply goes back to the listener as JSON text.
 */
public class UploadQueue extends app.net.util.UploadQueue {

    public interface QueueListener {
        void onItemResult(String response, Submission item, boolean verify);
    }

    private final Context context;

    public UploadQueue(Context context, String name) {
        super(context, name, context.getFilesDir().getPath());
        this.context = context;
    }

    public static void setActive(int mode) {
        setQueueMode(mode);
    }

    public void init(Context context, QueueListener listener, String name, String id, String serverUrl, String serverKey) {
        setQueueName(name);
        setServerUrl(serverUrl);
        setServerKey(serverKey);
        if (listener != null) {
            setListener(listener);
        }
    }

    public void setServerUrl(String serverUrl) {
        setBaseUrl(serverUrl);
    }

    public void setServerKey(String serverKey) {
        setApiPath(serverKey);
    }

    public void setListener(QueueListener listener) {
        setListener(context, new UploadListener() {
            @Override
            public void onResult(HashMap<String, Object> result, ApiResponse operation, boolean verify) {
                listener.onItemResult(result == null ? null : new JSONObject(result).toString(), (Submission) operation, verify);
            }

            @Override
            public void onProgress(boolean running, String fileName) {
            }
        });
    }

    /** The submissions still waiting in the queue, oldest first (the list screens pass false). */
    public ArrayList<Submission> getQueue(boolean all) {
        ArrayList<Submission> queue = new ArrayList<>();
        if (getItems() != null) {
            for (ApiResponse item : getItems()) {
                if (item instanceof Submission) {
                    queue.add((Submission) item);
                }
            }
        }
        return queue;
    }
}
