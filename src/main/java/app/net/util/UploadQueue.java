/*
 * Keeps a queue of API operations, stores it as a serialized list in app-private storage and sends
 * it to a backend one operation at a time, in order. enqueue copies any attached files into a temp
 * folder on a worker thread, then appends the operation on the main thread, saves the list and
 * calls processNext. processNext takes the head only when queueMode is non-zero, apiPath is
 * non-empty, nothing is in flight and the list has loaded. An operation already tried is first
 * checked through the verify endpoint; otherwise it is sent as a multipart upload or a plain
 * request. Each answer either removes the head through onOperationComplete or schedules a retry 5
 * s later, and both paths clear the processing flag and call processNext again, which is what
 * moves the queue forward.
 */
package app.net.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.http.async.HttpRequestTask;
import app.http.model.ApiResponse;

import com.quaravel.dialoguelogiclib.lib.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * One instance per named queue; all instances share queueMode, the retry timer and the lock used
 * while saving.
 */
public class UploadQueue implements Serializable {
    /**
     * In-memory queue with its head at index 0; it stays null until LoadQueueTask finishes, and
     * processNext and OperationThread both treat null as not loaded yet.
     */
    ArrayList<ApiResponse> operations;
    UploadListener listener;
    /**
     * Opens the private storage file for loading and saving and resolves content URIs; setListener
     * can replace it.
     */
    Context context;
    /**
     * Also the name of the private storage file; the constructor and setQueueName both turn a
     * given name such as "chat" into "QData_chat", so this default is replaced on construction.
     */
    String queueName = "QData";
    /**
     * Built in initialize from rootPath and queueName; with the still-empty rootPath at
     * construction it is "/QData_chat.txt" for queue "chat".
     */
    String queueFile = "";
    private String parentDir;
    String tempDirName = "TempQueueFiles";
    File tempDir ;
    /**
     * Read only by initialize, which the constructor already runs, so a root set later through
     * setCacheRoot changes queueFile only if initialize is called again.
     */
    String rootPath="";
    /**
     * Parts of every request URL: baseUrl, then the endpoint, then apiPath, joined by "/"; an
     * empty apiPath also stops processNext from starting anything.
     */
    String baseUrl = "", apiPath = "";
    /**
     * Last UploadTask started by executeOperation or executeRequest, kept so cancelUpload can stop
     * it by operation title.
     */
    private UploadTask currentUpload;

    /**
     * Cancels the running file upload only when its operation title matches the given id;
     * cancel(true) may interrupt the worker thread. Plain HTTP requests are not recorded in
     * currentUpload and are not reached by this.
     */
    private void cancelUpload(String operation) {
        if (this.currentUpload != null) {
            if (this.currentUpload.operation != null) {
                if (this.currentUpload.operation.getTitle().contentEquals(operation)) {
                    this.currentUpload.cancel(true);
                    logMessage("SyncQueueTestUploading", "Cancelled " + operation);
                }
            }
        }
    }



    /**
     * runs in background thread
     */
    private String uploadFile(String fileName, String callname, HashMap<String, String> headerVars) {

        // Holds the raw response body, stays null when an exception ends the request, or is set to
        // a status 0 answer when the file is missing.
        String response = null;
        try {
            File file = findExistingFile(fileName);

            if (file!=null&&file.exists() && file.isFile()) {
                // For base "B", endpoint "upload" and apiPath "abc" the URL becomes
                // "B/upload/abc/?"; a null or empty part is left out, giving "B/?" when both are
                // missing.
                String baseUrl = this.baseUrl;
                String callnamePath = callname;
                if (callnamePath != null) {
                    if (callnamePath.length() > 0) {
                        baseUrl += "/" + callnamePath;
                    }
                }
                String apiPath = this.apiPath;
                if (apiPath != null) {
                    if (apiPath.length() > 0) {
                        baseUrl += "/" + apiPath;
                    }
                }
                baseUrl += "/?";
                URL url = new URL(baseUrl);
                MultipartUploader uploader = new MultipartUploader(url);
                // headers
                if (headerVars != null) {
                    // Each header entry goes to the uploader through addFormField, ahead of the
                    // file part.
                    for (Map.Entry<String, String> pair : headerVars.entrySet()) {
                        uploader.addFormField(pair.getKey(), pair.getValue());
                    }
                }
                // Single-file uploads always use the form field name "file".
                uploader.addFilePart("file", file);
                // The bytes returned by finish are decoded with the platform default charset.
                byte[] bytes = uploader.finish();
                response = new String(bytes);
            } else { // to remove operation if file no longer exists
                Log.v("SyncQueueTest", "File doesn't exist");
                // Once parsed, this non-empty answer leads UploadTask to onOperationComplete, so
                // the operation leaves the queue instead of being retried.
                response = "{\"status\":0,\"messages\":\"none\"}";
            }

        } catch (Exception e) {
            // A bad URL or a lost connection leaves response null; UploadTask retries later when
            // the parsed map is null or empty.
            e.printStackTrace();
            Log.v("SyncQueueTest", "startFileUpload connection " + e);
        }
        return response;
    }

    /**
     * runs in background thread
     */
    private String uploadFiles(HashMap<String, String> fileName, String callname, HashMap<String, String> headerVars) {

        // Each map key is a form field name and each value a file path; a path that no longer
        // exists is skipped on its own and the request still goes out with the remaining parts.
        String response = null;
        try {
            ArrayList<File> files = new ArrayList<>();
            ArrayList<String> tags = new ArrayList<>();
            // Both lists are filled in the same pass, so tags.get(i) and files.get(i) belong to
            // the same entry; a missing file is stored as null to keep the indexes aligned.
            for (Map.Entry<String, String> pair : fileName.entrySet()) {
                tags.add(pair.getKey());
                files.add(findExistingFile(pair.getValue()));
            }
            String baseUrl = this.baseUrl;
            String callnamePath = callname;
            if (callnamePath != null) {
                if (callnamePath.length() > 0) {
                    baseUrl += "/" + callnamePath;
                }
            }
            String apiPath = this.apiPath;
            if (apiPath != null) {
                if (apiPath.length() > 0) {
                    baseUrl += "/" + apiPath;
                }
            }
            baseUrl += "/?";
            URL url = new URL(baseUrl);
            MultipartUploader uploader = new MultipartUploader(url);
            // headers
            if (headerVars != null) {
                for (Map.Entry<String, String> pair : headerVars.entrySet()) {
                    uploader.addFormField(pair.getKey(), pair.getValue());
                }
            }
            for (int i = 0; i < tags.size(); i++) {
                File file = files.get(i);
                // If every file is gone, the request still goes out with only the header form
                // fields.
                if (file != null && file.exists() && file.isFile()) {
                    uploader.addFilePart(tags.get(i), file);
                }
            }
            byte[] bytes = uploader.finish();
            // Same result contract as uploadFile: the text body, or null after an exception.
            response = new String(bytes);

        } catch (Exception e) {
            e.printStackTrace();
            Log.v("SyncQueueTest", "startFileUpload connection " + e);
        }
        return response;
    }

    /**
     * runs in background thread
     */
    class OperationThread extends Thread {
        /**
         * Operation being queued; copyAttachments may rewrite its attachment paths before it is
         * added.
         */
        ApiResponse operation;

        public OperationThread(ApiResponse operation) {
            this.operation = operation;
        }

        @Override
        public void run() {
            try {
                // Only operations with getSuccess true go through UploadTask as file uploads in
                // executeOperation, so only they get their attachments copied, here and off the
                // main thread.
                if (operation.getSuccess()) {
                    copyAttachments(operation);
                }
                // An operation queued just after the queue was made waits (up to 10 s) for the
                // stored queue to load (LoadQueueTask), which it is added to.
                for (int i = 0; i < 500 && operations == null; i++) {
                    Thread.sleep(20);
                }
                // The add, save and processNext run on the main thread, the same thread as the
                // AsyncTask callbacks that also change operations and processing.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        operations.add(operation);
                        saveQueue(operations, context, queueName);
                        processNext();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one file operation as multipart on the thread pool. With isRequest false it is a
     * queued operation whose answer removes or retries it; with isRequest true it is a one-off
     * whose answer only reaches the listener.
     */
    class UploadTask extends AsyncTask<String, Void, HashMap<String, Object>> {
        ApiResponse operation;
        boolean isRequest = false;

        public UploadTask(ApiResponse operation, boolean isRequest) {
            this.operation = operation;
            this.isRequest = isRequest;
        }

        /**
         * The varargs are not read; when the operation has a files map, that map is sent instead
         * of the single path in getSession.
         */
        protected HashMap<String, Object> doInBackground(String... callname) {
            String result = null;
            try {
                if (operation.getFiles() != null) {
                    result = uploadFiles(operation.getFiles(), operation.getEndpoint(), operation.getHeaders());
                } else {
                    result = uploadFile(operation.getSession(), operation.getEndpoint(), operation.getHeaders());
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

            // AsyncTask calls onCancelled rather than onPostExecute for a cancelled task, so
            // without this the processing flag would stay set and the queue would never move
            // again.
            if (this.isCancelled()) {
                processing = false;
                processNext();
            }

            // parseToMap turns the response text into the map that the callbacks read "status" and
            // "messages" from.
            FileJsonUtils jsonUtils = new FileJsonUtils();
            return jsonUtils.parseToMap(result);
        }

        protected void onPostExecute(HashMap<String, Object> result) {
            super.onPostExecute(result);
            try {
                // For queued uploads, any non-empty answer completes and removes the operation
                // whatever its status, while a null or empty map counts as no answer and keeps it
                // at the head for a retry.
                if (!isRequest) {
                    if (result != null) {
                        if (result.size() > 0) {
                            // The status value must be an Integer; anything else makes this cast
                            // throw, and the catch then completes the operation with a null
                            // result.
                            int status = (int) result.get("status");
                            if (status == 1) {
                                onOperationComplete(operation, result, false);
                            } else {
                                onOperationComplete(operation, result, false);
                            }
                        } else {
                            retryLater();
                        }
                    } else {
                        retryLater();
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(result, operation, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only queued operations are removed after an error; a one-off request just gets
                // the progress callback from finally.
                if (!isRequest) {
                    onOperationComplete(operation, null, false);
                }
            } finally {
                // Runs after every outcome of onPostExecute, thrown exceptions included, so the
                // listener's busy state is turned off.
                if (listener != null) {
                    listener.onProgress(false, null);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (listener != null) {
                    // The operation's getSession path is passed along so the listener can show
                    // which file is being sent.
                    listener.onProgress(true, operation.getSession());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onResult's third argument is true only when the answer comes through verifyOperation,
     * meaning the server was asked about an earlier send rather than sent the operation again.
     */
    public interface UploadListener {
        void onResult(HashMap<String, Object> result, ApiResponse operation, boolean verify);

        void onProgress(boolean running, String fileName);
    }

    /**
     * True while one queued operation is in flight; only processNext sets it, and
     * onOperationComplete, retryLater or a cancelled UploadTask clear it.
     */
    boolean processing = false;

    /** The one thread that waits out every queue's retries. */
    private static final java.util.Timer RETRIES = new java.util.Timer("UploadQueue retries", true);

    /**
     * An operation that got no answer (the backend out of reach), an empty answer or a refused
     * session is tried again 5 s later, on the one shared timer, not at once.
     */
    private void retryLater() {
        // Cleared first so processNext can take the same head again when the timer fires; the
        // operation is not removed, and because executeOperation already raised its attempts, the
        // next try goes through verifyOperation.
        processing = false;
        // The timer thread only posts back to the main looper, so processNext and the queue state
        // are still handled on the main thread; as a daemon the timer does not keep the process
        // alive.
        RETRIES.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        processNext();
                    }
                });
            }
        }, 5000);
    }
    /**
     * Shared by every UploadQueue; while it is 0, processNext does nothing, so operations only
     * pile up and stay stored.
     */
    public static int queueMode;

    public static void setQueueMode(int mode) {
        queueMode = mode;
    }

    /**
     * Writes the same queueMode field as setQueueMode.
     */
    public static void setAppId(int mode) {
        queueMode = mode;
    }

    /** Set and read by the chat screens while they check their session. */
    public static int sessionState;

    /**
     * Loading of the stored queue starts asynchronously here, so operations is still null when the
     * constructor returns; enqueue copes through OperationThread's wait.
     */
    public UploadQueue(Context context, String queueName, String parentDir) {
        try {
            this.context = context;
            this.parentDir = parentDir;
            this.queueName = queueName != null ? queueName : "";
            // A null name gives the storage file "QData_".
            this.queueName = "QData_" + this.queueName;
            initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the file only when the path is non-empty and exists, otherwise null; the upload
     * methods check exists and isFile again before sending.
     */
    private File findExistingFile(String fileName) {
        try {
            if (fileName != null) {
                if (fileName.length() > 0) {
                    File file = new File(fileName);
                    if (file.exists()) {
                        return file;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the whole file through a channel transfer; an existing destination is overwritten
     * from the start. Errors are printed, not thrown.
     */
    public void copyFile(String fromPath, String toPath) {
        try {
            File fromFile = new File(fromPath);
            File toFile = new File(toPath);
            if (!toFile.exists()) {
                toFile.createNewFile();
            }
            FileChannel fromChannel = null;
            FileChannel toChannel = null;
            try {
                fromChannel = new FileInputStream(fromFile).getChannel();
                toChannel = new FileOutputStream(toFile).getChannel();
                // The whole source size is requested in one transferTo call starting at position
                // 0.
                fromChannel.transferTo(0, fromChannel.size(), toChannel);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fromChannel != null) {
                    fromChannel.close();
                }
                if (toChannel != null) {
                    toChannel.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getFiles maps form field names to file paths. Without them, getSession holds one file
     * path and getBody a content URI string. The paths are rewritten to point at the copies.
     */
    public void copyAttachments(ApiResponse operation) {
        try {
            Uri fileUri = null;
            String uriStr = operation.getBody();
            if (uriStr != null) {
                if (uriStr.length() > 0) {
                    fileUri = Uri.parse(uriStr);
                }
            }
            String filePath = operation.getSession();
            String opLabel = operation.getType();
            HashMap<String, String> data = operation.getFiles();
            if (data != null) {
                HashMap<String, String> filesData = new HashMap<>();
                HashMap<String, String> originaNameData = new HashMap<>();
                Set<HashMap.Entry<String, String>> set = data.entrySet();
                ArrayList<String> names = new ArrayList<>();
                // index is raised before use, so copies are numbered from 1: for type "op7" with
                // a.jpg and b.png they become op7_1.jpg and op7_2.png in tempDir, with map
                // iteration order deciding which gets which number.
                int index = 0;
                for (Map.Entry<String, String> dataPair : set) {
                    String key = dataPair.getKey();
                    String value = dataPair.getValue();
                    index++;
                    String fileName = FileUtil.getFileName(value);
                    // A file name with no dot gives lastIndexOf -1, substring throws, and the
                    // outer catch leaves the operation's paths as they were.
                    int dotIndex = fileName.lastIndexOf(".");
                    String noExt = fileName.substring(0, dotIndex);
                    String ext = fileName.substring(dotIndex);
                    String newFilePath = this.tempDir.getAbsolutePath() + "/" + opLabel + "_" + index + ext;
                    String name = noExt + ext;
                    // When two entries share a file name, the later one gets its form field key
                    // added before the extension, so photo.jpg under key "back" becomes
                    // photo_back.jpg.
                    if (names.contains(name)) {
                        name = noExt + "_" + key + ext;
                    }
                    copyFile(value, newFilePath);
                    filesData.put(key, newFilePath);
                    originaNameData.put(key, name);
                    names.add(name);
                }
                // The map is replaced only after every entry is copied, so the upload reads the
                // copies and the originals can change or go away.
                operation.setFiles(filesData);
            } else {
                String fileName = null;
                String newFilePath = null;
                // A file path in getSession takes precedence over the URI in getBody.
                if (filePath != null && filePath.length() > 0) {
                    fileName = FileUtil.getFileName(filePath);
                    int dotIndex = fileName.lastIndexOf(".");
                    String noExt = fileName.substring(0, dotIndex);
                    String ext = fileName.substring(dotIndex);
                    // A single copy is named after the operation type alone, so type "op7" with
                    // report.pdf gives tempDir/op7.pdf.
                    newFilePath = this.tempDir.getAbsolutePath() + "/" + opLabel + ext;
                    copyFile(filePath, newFilePath);
                } else {
                    if (fileUri != null) {
                        // The display name of the content URI supplies the extension, and
                        // saveUriToFile writes the content to the temp path; the URI string in
                        // getBody is left unchanged.
                        fileName = FileJsonUtils.getFileName(context, fileUri);
                        int dotIndex = fileName.lastIndexOf(".");
                        String noExt = fileName.substring(0, dotIndex);
                        String ext = fileName.substring(dotIndex);
                        newFilePath = this.tempDir.getAbsolutePath() + "/" + opLabel + ext;
                        FileJsonUtils.saveUriToFile(context, fileUri, newFilePath);
                    } else {
                        // With neither a path nor a URI there is nothing to copy, and the
                        // operation is queued as it is.
                        return;
                    }
                }
                // From here on, uploadFile reads the copy through getSession.
                operation.setSession(newFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * runs in background thread
     */
    private Object loadQueue(Context context, String fileName) {
        // Reads one serialized object from the app-private file; any failure, including a missing
        // file on first use, returns null, and LoadQueueTask then starts an empty queue.
        Object object = null;
        FileInputStream fileIS = null;
        ObjectInputStream objIS = null;
        try {
            fileIS = context.openFileInput(fileName);
            objIS = new ObjectInputStream(fileIS);
            object = objIS.readObject();
        } catch (FileNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (objIS != null) {
                    objIS.close();
                }
                if (fileIS != null) {
                    fileIS.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public void enqueue(ApiResponse operation) {
        try {
            // Each call starts its own thread, so two quick enqueue calls can reach the main
            // thread in either order.
            new OperationThread(operation).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored list on the thread pool and installs it on the main thread; a missing or
     * unreadable store becomes a new empty list that is saved at once.
     */
    public class LoadQueueTask extends AsyncTask<String, Long, Object> {

        private final Context context;
        private final String queueName;

        public LoadQueueTask(Context context, String queueName) {
            this.context = context;
            this.queueName = queueName;
        }

        protected Object doInBackground(String... urls) {
            Object object = loadQueue(context, queueName);
            return object;
        }

        protected void onPostExecute(Object result) {
            // queue has been fetched and a queue object is created, that can now be used
            try {
                // The stored object is cast back to the list saveQueue wrote; an object of another
                // type makes the cast throw before assignment, so operations stays null.
                operations = (ArrayList<ApiResponse>) result;
                if (operations == null) {
                    // create new stored queue
                    operations = new ArrayList<>();
                    saveQueue(operations, context, UploadQueue.this.queueName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(Context context, UploadListener uploadListener) {
        this.context = context;
        this.listener = uploadListener;
    }

    /**
     * Must run before enqueue, because copyAttachments writes into tempDir. The constructor
     * already calls it, and calling it again reloads the stored list and replaces operations once
     * that load finishes.
     */
    public void initialize() {
        try {
            createTempDir();
            this.queueFile = this.rootPath + "/" + this.queueName + ".txt";
            LoadQueueTask loadTask = new LoadQueueTask(context, queueName);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the storage file used by later saves; the list already in memory is not
     * reloaded under the new name.
     */
    public void setQueueName(String queueName) {
        try {
            this.queueName = queueName != null ? queueName : "";
            this.queueName = "QData_" + this.queueName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Operations are matched by getType, so the first entry with the same type as the finished one
     * is removed. The listener hears the result before the removal and save, and clearing
     * processing before processNext lets the next head start right away.
     */
    public void onOperationComplete(ApiResponse operation, HashMap<String, Object> result, boolean isFileExist) {
        try {
            // remove operation and notify listener
            int opIndex = 0;
            for (; opIndex < operations.size(); opIndex++) {
                if (operations.get(opIndex).getType().equals(operation.getType())) {
                    break;
                }
            }
            if (listener != null) {
                listener.onResult(result, operation, isFileExist);
            }
            // If no entry matches, for example after removeOperations took it out, nothing is
            // removed, but the queue is still saved and advanced.
            if (opIndex < operations.size()) {
                operations.remove(opIndex);
            }
            saveQueue(operations, context, queueName);
            logMessage("SyncQueueTest", "success " + operation.getLabel());
            // get next operation to process
            processing = false;
            processNext();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logMessage(String tag, String message) {
        try {
            Log.v(tag, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failed gate just returns without touching the queue; nothing polls, so a blocked queue
     * moves only when something calls processNext again, such as enqueue, a completion, the retry
     * timer or start.
     */
    public void processNext() {
        try {
            // GET NEXT OPERATION IN QUEUE TO ATTEMPT
            if (queueMode != 0) {
                if (!processing) {
                    if (apiPath != null) {
                        if (apiPath.length() > 0) {
                            if (operations != null&&operations.size()>0) {
                                // Set before the operation starts, so another processNext call
                                // from a later callback cannot send the same head a second time.
                                processing = true;
                                ApiResponse operation = operations.get(0);
                                if (operation.getAttempts() > 0) {
                                    Log.v("QCHECKVERIFY", "VER OP ATTEMPT NUMBER " + operation.getAttempts() + "  ID :" + operation.getTitle());

                                    verifyOperation(operation);
                                } else {
                                    Log.v("QCHECKVERIFY", "DO OP ATTEMPT NUMBER " + operation.getAttempts() + "  ID :" + operation.getTitle());

                                    executeOperation(operation);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies live in parentDir/TempQueueFiles; mkdirs also creates a missing parentDir.
     */
    public void createTempDir() {
        try {
            this.tempDir = new File(this.parentDir + "/" + tempDirName);
            if (!this.tempDir.exists()) {
                this.tempDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each id, the first operation with a matching title is cancelled if it is uploading and
     * then dropped; ids with no match are ignored, and the list is saved once at the end.
     */
    public void removeOperations(ArrayList<String> ids) {
        try {
            for (int i = 0; i < ids.size(); i++) {
                for (int j = 0; j < operations.size(); j++) {
                    if (ids.get(i).contentEquals(operations.get(j).getTitle())) {
                        cancelUpload(ids.get(i));
                        operations.remove(j);
                        break;
                    }
                }
            }
            saveQueue(operations, context, queueName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy, so callers see and can change the queue itself; it is
     * null until the stored queue has loaded.
     */
    public ArrayList<ApiResponse> getItems() {
        return operations;
    }

    public ArrayList<ApiResponse> getQueueStore() {
        return operations;
    }

    /**
     * Each save starts its own thread and serializes the object under a lock on UploadQueue.class,
     * so writes from all queues never overlap; the whole list is rewritten each time, with
     * MODE_PRIVATE replacing the old contents.
     */
    public void saveQueue(Object object, Context context, String fileName) {
        try {
            Thread saveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (UploadQueue.class) {
                        FileOutputStream fileOS = null;
                        ObjectOutputStream objOS = null;
                        try {
                            fileOS = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                            objOS = new ObjectOutputStream(fileOS);
                            objOS.writeObject(object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (objOS != null) {
                                    objOS.close();
                                }
                                if (fileOS != null) {
                                    fileOS.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            saveThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The base is used as given, with "/" added before each further part, so a trailing "/" on it
     * produces a doubled slash.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setApiPath(String apiPath) {
        this.apiPath = apiPath;
    }

    /**
     * Stores the token in the apiPath field, so it becomes the last path segment of every URL and
     * also lets processNext start.
     */
    public void setSessionToken(String sessionToken) {
        this.apiPath = sessionToken;
    }

    public void setCacheRoot(String cacheRoot) {
        this.rootPath = cacheRoot;
    }

    /** Sends the head of the queue, checking first with the server an operation that was sent before. */
    public void start() {
        processNext();
    }

    /**
     * Same as start: processNext decides whether the head is verified or sent.
     */
    public void verifyOperation() {
        processNext();
    }

    /**
     * attempts is raised and saved before sending, so if the app stops before an answer arrives,
     * the stored head is verified on the next run instead of being sent blindly again.
     */
    public void executeOperation(ApiResponse operation) {
        try {
            if (operation.getSuccess()) {
                operation.incrementAttempts();
                saveQueue(operations, context, queueName);
                this.currentUpload = new UploadTask(operation, false);
                currentUpload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // For plain requests, status 1 completes the operation, a "nosession" message
                // keeps it queued for a retry, and any other status counts as final and removes
                // it.
                AsyncTask<String, Void, HashMap<String, Object>> uploadTask = new HttpRequestTask(operation.getHeaders()) {
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    protected void onPostExecute(HashMap<String, Object> result) {
                        try {
                            if (result != null) {
                                if (result.size() > 0) {
                                    int status = (int) result.get("status");
                                    if (status == 1) {
                                        onOperationComplete(operation, result, false);
                                    } else {
                                        if (result.get("messages") != null) {
                                            String message = result.get("messages").toString();
                                            if (message.contentEquals("nosession")) {
                                                retryLater();
                                            } else {
                                                onOperationComplete(operation, result, false);
                                            }
                                        } else {
                                            onOperationComplete(operation, result, false);
                                        }
                                    }
                                } else {
                                    // An empty result leaves the operation queued; retryLater clears
                                    // the processing flag and tries it again 5 s later.
                                    retryLater();
                                }
                            } else {
                                retryLater();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A malformed answer, such as a non-Integer status, ends the operation
                            // with a null result instead of retrying it.
                            onOperationComplete(operation, null, false);
                        }
                    }
                };
                operation.incrementAttempts();
                saveQueue(operations, context, queueName);
                // The URL is baseUrl/endpoint/apiPath without the "/?" the file uploads add, so
                // base "B", endpoint "send" and apiPath "abc" give "B/send/abc".
                String baseUrl = this.baseUrl;
                String callnamePath = operation.getEndpoint();
                if (callnamePath != null) {
                    if (callnamePath.length() > 0) {
                        baseUrl += "/" + callnamePath;
                    }
                }
                String apiPath = this.apiPath;
                if (apiPath != null) {
                    if (apiPath.length() > 0) {
                        baseUrl += "/" + apiPath;
                    }
                }
                uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A one-off call outside the queue: it is not stored, attempts are not counted and processing
     * is not touched, and the answer of either kind goes only to listener.onResult with verify
     * false.
     */
    public void executeRequest(ApiResponse operation) {
        try {
            if (operation.getSuccess()) {
                // Going through UploadTask with isRequest true also makes it currentUpload, so
                // removeOperations can cancel it by its title.
                this.currentUpload = new UploadTask(operation, true);
                currentUpload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                AsyncTask<String, Void, HashMap<String, Object>> uploadTask = new HttpRequestTask(operation.getHeaders()) {

                    protected void onPreExecute() {
                        super.onPreExecute();
                        try {
                            if (listener != null) {
                                listener.onProgress(true, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    protected void onPostExecute(HashMap<String, Object> result) {
                        try {
                            if (listener != null) {
                                listener.onResult(result, operation, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (listener != null) {
                                listener.onProgress(false, null);
                            }
                        }
                    }
                };
                String baseUrl = this.baseUrl;
                String callnamePath = operation.getEndpoint();
                if (callnamePath != null) {
                    if (callnamePath.length() > 0) {
                        baseUrl += "/" + callnamePath;
                    }
                }
                String apiPath = this.apiPath;
                if (apiPath != null) {
                    if (apiPath.length() > 0) {
                        baseUrl += "/" + apiPath;
                    }
                }

                uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Asks the verify endpoint whether an earlier send of this operation reached the server; the
     * headers carry its message as "type", its label as "action", its type as "verify" and, unless
     * the label is "add", its title as "ref".
     */
    public void verifyOperation(ApiResponse operation) {
        try {
            HashMap<String, String> requestHeaders = new HashMap<>();
            String operationLabel = operation.getLabel();
            requestHeaders.put("type", operation.getMessage());
            requestHeaders.put("action", operationLabel);
            requestHeaders.put("verify", operation.getType());
            requestHeaders.put("ref", operationLabel.equals("add") ? "none" : operation.getTitle());
            AsyncTask<String, Void, HashMap<String, Object>> uploadTask = new HttpRequestTask(requestHeaders) {
                protected void onPostExecute(HashMap<String, Object> result) {
                    try {
                        if (result != null) {
                            if (result.size() > 0) {
                                int status = (int) result.get("status");
                                Log.v("QCHECKVERIFY", "verifyOperation RESULT " + status + "  ID :" + operation.getTitle());

                                // A confirmed operation is removed with verify true; otherwise it
                                // is sent again through executeOperation, which raises attempts
                                // once more.
                                if (status == 1) {
                                    onOperationComplete(operation, result, true);
                                } else {
                                    executeOperation(operation);
                                }
                            } else {
                                Log.v("QCHECKVERIFY", "verifyOperation RESULT NULL  ID :" + operation.getTitle());

                                // No answer keeps the operation at the head, and the retry
                                // verifies it again.
                                retryLater();
                            }
                        } else {
                            Log.v("QCHECKVERIFY", "verifyOperation RESULT NULL  ID :" + operation.getTitle());

                            retryLater();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A malformed answer ends the operation as if verified, with a null
                        // result.
                        onOperationComplete(operation, null, true);
                        Log.v("QCHECKVERIFY", "verifyOperation EXCEPTION " + e.getMessage() + "  ID :" + operation.getTitle());
                    }
                }
            };
            // The URL is baseUrl/verify/apiPath, such as "B/verify/abc", whatever the operation's
            // own endpoint.
            String baseUrl = this.baseUrl;
            String callnamePath = "verify";
            if (callnamePath != null) {
                if (callnamePath.length() > 0) {
                    baseUrl += "/" + callnamePath;
                }
            }
            if (apiPath != null) {
                if (apiPath.length() > 0) {
                    baseUrl += "/" + this.apiPath;
                }
            }
            uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
