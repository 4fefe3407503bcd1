/*
 * Keeps a list of DocumentItem records fetched from a remote file service, sends per-document
 * actions, and decides how a document is opened or saved on the device. Each network operation
 * builds an anonymous ApiTask, sends an endpoint URL plus a query string, and reads a JSON reply
 * whose "status" field is "1" on success. loadFileList passes its reply to parseList, which
 * rebuilds the shared items list and reports it through onListLoaded. The other requests report
 * through the matching Listener callback, with the caller's index echoed back. The file-handling
 * methods open or save a local copy when one exists, and otherwise start a FileDownloadTask;
 * showSaveResult and handleDownloadResult then act on the finished file and end in
 * onDownloadReady. Callbacks fire only while a listener is set, and exceptions are printed and
 * swallowed, so a parse failure can end with no callback at all.
 */
package app.documents.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.item.DocumentItem;
import app.request.ApiTask;
import app.request.FileEndpoint;
import app.request.FileQuery;
import app.request.RequestKind;
import app.status.DocumentStatus;
import app.status.ListKind;
import app.util.FileUtils;
import com.sollaRa.filesBase.fileViewing.FileDownloadTask;
import com.sollaRa.filesBase.filesListing.FileItem;
import com.sollaRa.filesBase.filesListing.FileType;

public class FileManager {

    /**
     * Receives the result of each operation. The int index arguments are the position the caller
     * passed in, echoed back unchanged so the receiver can update that row itself.
     */
    public interface Listener {
        void setLoading(boolean isLoading);
        void onListLoaded(boolean failed, boolean reset, String listTag, ArrayList<DocumentItem> items);
        void onDetailsLoaded(int index, DocumentItem item, boolean isSuccess);
        void onUploaded(String filepath, String filetype, String fileName, DocumentItem docItem, int docIndex);
        void onRenamed(int index, String reference, String fileName, boolean success);
        void onDeleted(DocumentItem item, int index, boolean isSuccess);
        void onApproved(DocumentItem item, int index, String reference, boolean success, String status);
        void onCompleted(DocumentItem item, int index, String reference, boolean success, String status);
        void onDrafted(DocumentItem item, int index, String reference, boolean success, String status);
        void onDownloadReady(String filetype, FileItem item);
    }

    /**
     * Shared list rebuilt by parseList. The same instance is handed to onListLoaded, so a receiver
     * holding it sees it cleared and refilled by the next parseList.
     */
    public  ArrayList<DocumentItem> items;
    /**
     * May be null; every callback below is guarded, and with no listener results are silently
     * dropped.
     */
    private Listener listener;

    public FileManager(Listener listener) {
        this.listener = listener;
        items = new ArrayList<>();
    }

    /**
     * Builds one listed item and inserts it at index. Field mapping that other methods depend on:
     * filetype goes to encoded hash, filesize to key, filename to summary, and groupName to notes;
     * openFile later reads key and encoded hash back as size and type. An index beyond the current
     * size throws IndexOutOfBoundsException, which is caught, and the item is dropped.
     */
    private synchronized void addItem(int section,
                                      String reference, String name, String description,
                                      String filename, String filetype, String filesize,
                                      String group, String groupName, String updateddate, String createddate,
                                      int index, String status, String dateText) {

        try{
            if(items != null) {
                DocumentItem item = new DocumentItem();
                item.setReference(reference);
                item.setName(name);
                item.setDescription(description);
                item.setEncodedHash(filetype);
                item.setKey(filesize);
                item.setSummary(filename);
                item.setUpdatedDate(updateddate);
                item.setCreatedDate(createddate);
                item.setNotes(groupName);
                item.setGroup(group);
                // Items from the server list start as not deleted and not approved, with sync
                // state "sent" because they already exist remotely.
                item.setDeleted(false);
                item.setApproved(false);
                item.setCategory(section);
                item.setSyncState(DocumentStatus.sent.getCode());
                item.setStatus(status);
                item.setDateText(dateText);
                this.items.add(index, item);

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Requests the file list filtered by status, group, type, keywords and sort order. reset and
     * listTag are not used by the request; they are carried through to onListLoaded so the
     * receiver knows which list the result is for and whether to replace it.
     */
    public void loadFileList(final boolean reset, String group, final String listTag,
                             String datastatus, String filetype, String keywords, String sortby,
                             final boolean userLoading) {

        // The anonymous task keeps an implicit reference to this FileManager until it finishes.
        @SuppressLint("StaticFieldLeak")
        ApiTask task = new ApiTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The indicator is shown only for user-started loads; parseList hides it under the
                // same flag in its finally block, so each show is paired with a hide.
                if (FileManager.this.listener != null && userLoading)
                    FileManager.this.listener.setLoading(true);
            }

            protected void onPostExecute(String response) {
                // All parsing, list rebuilding and the loading-off step happen in parseList.
                FileManager.this.parseList(response, reset, userLoading, listTag);
            }
        };
        FileEndpoint endpoint = new FileEndpoint(FileUtils.lastName, RequestKind.files);
        // The query arguments are passed in the order buildQuery expects (datastatus, group,
        // sortby, filetype, keywords), not the order of this method's parameters.
        String params = new FileQuery(RequestKind.files).buildQuery(datastatus, group, sortby, filetype, keywords);
        task.execute(endpoint.buildUrl(), params);
    }

    /**
     * Builds an item for a file picked for upload but does not add it to items; the receiver of
     * onUploaded gets the item and index and decides where it goes. hash holds the local file
     * path, which saveFile later opens directly, and source holds the Uri as text.
     */
    public void addUploadedFile(
            String filepath, String filetype, String fileName,
            int section,
            String reference, String name, String description, String notes, String group,
            Uri uri, String hash, String filename,
            String createdDate, String updatedDate, int action, long timestamp,
            String tag, int index,
            String status) {

        try{
            DocumentItem item = new DocumentItem();
            item.setReference(reference);
            item.setName(name);
            item.setDescription(description);
            item.setNotes(notes);
            item.setGroup(group);
            item.setHash(hash);
            item.setSource(uri+"");
            item.setCategory(section);
            item.setSummary(filename);
            item.setOperation(action);
            item.setTimestamp(timestamp);
            item.setCreatedDate(createdDate);
            item.setUpdatedDate(updatedDate);
            // Sync state "pending" marks the item as not yet on the server, unlike the "sent"
            // state that addItem sets.
            item.setSyncState(DocumentStatus.pending.getCode());
            item.setTag(tag);
            item.setStatus(status);
            // The date text is just the timestamp's digits, for example timestamp 42 gives "42",
            // not a formatted date.
            item.setDateText(timestamp+"");

            // The type name is derived from the filename's extension only when a filename is
            // given; otherwise encoded hash stays unset, and that is the type saveFile passes to
            // handleDownloadResult.
            if(filename != null && filename.length() > 0) {
                String extension = FileUtils.getExtension(filename);
                String typename = FileUtils.getFileTypeName(extension);
                item.setEncodedHash(typename);
            }

            if(listener != null)
                listener.onUploaded(filepath, filetype, fileName, item, index);

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Fetches one document's details by its reference and overwrites the fields of the given item
     * in place before reporting. With a null item no request is sent and no callback ever fires.
     */
    public void loadFileDetails(final int index, final DocumentItem item) {

        @SuppressLint("StaticFieldLeak") ApiTask task = new ApiTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String response) {
                try {
                    if (response != null) {
                        final JSONObject json = new JSONObject(response);
                        String status = json.optString("status");
                        if (status.contentEquals("1")) {
                            String name = json.optString("name");
                            String description = json.optString("description");
                            String keywords = json.optString("keywords");
                            String group =json.optString("group");
                            String groupname = json.optString("groupname");
                            String filename = json.optString("filename");
                            String filetype = json.optString("filetype");
                            String filesize = json.optString("filesize");
                            String created = json.optString("created");
                            String updated = json.optString("updated");
                            String status1 = json.optString("datastatus");

                            // optString returns "" for a missing key, so an absent or empty
                            // datastatus becomes "Active", the same default parseList uses.
                            if(status1 == null || status1.length() <= 0){
                                status1 = "Active";
                            }

                            String pin = json.optString("pin");
                            item.setName(name);
                            item.setDescription(description);
                            item.setGroup(group);
                            item.setNotes(groupname);
                            item.setEncodedHash(filetype);
                            item.setKey(filesize);
                            item.setSummary(filename);
                            item.setCreatedDate(created);
                            item.setUpdatedDate(updated);
                            item.setStatus(status1);
                            // A non-empty pin flags the item and is also stored as its original
                            // name; a missing pin reads as "", leaving the item unflagged.
                            item.setFlagged(pin.length() > 0);
                            item.setOriginalName(pin);

                            if (FileManager.this.listener != null)
                                FileManager.this.listener.onDetailsLoaded(index, item, true);

                        }
                        else {
                            if (FileManager.this.listener != null)
                                FileManager.this.listener.onDetailsLoaded(index, item, false);
                        }
                    }
                    else{
                        if (FileManager.this.listener != null)
                            FileManager.this.listener.onDetailsLoaded(index, item, false);
                    }
                }
                catch (Exception e) {
                    // Malformed JSON lands here and only prints, so onDetailsLoaded is not called
                    // for that response.
                    e.printStackTrace();
                }
            }
        };
        if(item != null){
            FileEndpoint endpoint = new FileEndpoint(FileUtils.lastName, RequestKind.file);
            String params = new FileQuery(RequestKind.file).buildQuery(item.getReference());
            task.execute(endpoint.buildUrl(), params);
        }
    }

    //service call methods
    public void parseList(String response, boolean reset, boolean isShowLoading, String listTag) {

        // Replaces items with the response's "list" array. On status "1" the list is cleared and
        // refilled in server order, then reported with failed=false. On any other status, or a
        // null response, the list is cleared and reported with failed=true, so the receiver sees
        // an empty list. A missing "status" key makes getString throw, and a missing "list" makes
        // array null so length() throws; both are caught, no onListLoaded is sent, and in the
        // second case items is already cleared.
        try {
            if(response != null) {
                JSONObject json = new JSONObject(response);
                String status = json.getString("status");
                if (status.contentEquals("1")) {
                    if (items != null)
                        items.clear();

                    JSONArray array = json.optJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String reference = object.optString("id");
                        String name = object.optString("name");
                        String description = object.optString("description");
                        String group = object.optString("group");
                        String groupName = object.optString("groupname");
                        String filetype = object.optString("filetype");
                        String filesize = object.optString("filesize");
                        String created = object.optString("created");
                        String updated = object.optString("updated");
                        String filename = object.optString("filename");
                        String dateText = object.optString("date");
                        // A JSON null value comes back from optString as the text "null", so it is
                        // treated like an absent date and stored as "".
                        if(dateText == null || dateText.length() <= 0 || dateText.contentEquals("null")){
                            dateText = "";
                        }

                        String status1 = object.optString("datastatus");

                        if(status1 == null || status1.length() <= 0){
                            status1 = "Active";
                        }

                        // Because items was just cleared, inserting at the loop counter i always
                        // appends; for example the third entry goes in at index 2 when the size is
                        // 2. The category is always the files list kind.
                        addItem(ListKind.files.getValue(), reference, name, description , filename, filetype, filesize, group, groupName, updated, created, i, status1, dateText);
                    }

                    if (this.listener != null)
                        this.listener.onListLoaded(false, reset, listTag, this.items);
                } else {
                    if (items != null)
                        items.clear();

                    if (this.listener != null)
                        this.listener.onListLoaded(true, reset, listTag, this.items);
                }
            } else {
                if (items != null)
                    items.clear();

                if (this.listener != null)
                    this.listener.onListLoaded(true, reset, listTag, this.items);
            }

        } catch (JSONException jex) {
            jex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs even when parsing throws, so a user-started load never leaves the loading
            // indicator stuck on.
            if (this.listener != null && isShowLoading)
                this.listener.setLoading(false);
        }
    }

    /**
     * Asks the server to rename the item, sending its reference, the new name and its tag. The
     * item itself is not changed; onRenamed passes back the requested name, and the receiver
     * applies it on success.
     */
    public void renameFile(final int index, final DocumentItem item, final String name) {
        @SuppressLint("StaticFieldLeak") ApiTask task = new ApiTask(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String response) {
                try{
                    if(response != null) {
                        JSONObject json = new JSONObject(response);
                        String status = json.getString("status");
                        if (status.contentEquals("1")) {
                            if(listener != null)
                                listener.onRenamed(index, item.getReference(), name, true);
                        }
                        else {
                            if(listener != null)
                                listener.onRenamed(index, item.getReference(), name, false);
                        }
                    }
                    else {
                        if(listener != null)
                            listener.onRenamed(index, item.getReference(), name, false);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        if(item != null){
            FileEndpoint endpoint = new FileEndpoint(FileUtils.lastName, RequestKind.renamefile);
            String params = new FileQuery(RequestKind.renamefile).buildQuery(item.getReference(), name, item.getTag());
            task.execute(endpoint.buildUrl(), params);
        }
    }

    /**
     * Asks the server to delete the item. The query is four values: noneTag, the reference,
     * memberTag, then the item's tag. Only a success flag is reported; the item stays in items,
     * and removing it is left to onDeleted's receiver.
     */
    public void deleteFile(final int index, final DocumentItem item) {
        @SuppressLint("StaticFieldLeak") ApiTask task = new ApiTask(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String response) {
                try{
                    if(response != null) {
                        JSONObject json = new JSONObject(response);
                        String status = json.getString("status");
                        if (status.contentEquals("1")) {
                            if(listener != null)
                                listener.onDeleted(item, index, true);
                        }
                        else {
                            if(listener != null)
                                listener.onDeleted(item, index, false);
                        }
                    }
                    else {
                        if(listener != null)
                            listener.onDeleted(item, index, false);
                    }

                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        if(item != null){
            FileEndpoint endpoint = new FileEndpoint(FileUtils.lastName, RequestKind.deletefile);
            String params = new FileQuery(RequestKind.deletefile).buildQuery(FileUtils.noneTag, item.getReference(), FileUtils.memberTag, item.getTag());
            task.execute(endpoint.buildUrl(), params);
        }
    }

    /**
     * Asks the server to approve the item, using the same four-value query as deleteFile. On
     * success the server's returned datastatus becomes the item's status and is also passed to
     * onApproved; on failure the status argument is "".
     */
    public void approveFile(final int index, final DocumentItem item) {
        @SuppressLint("StaticFieldLeak") ApiTask task = new ApiTask(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String response) {
                try{
                    if(response != null) {
                        JSONObject json = new JSONObject(response);
                        String status = json.getString("status");
                        if (status.contentEquals("1")) {
                            String datastatus = json.optString("datastatus");
                            if(listener != null) {
                                // The status is written inside the listener check, so with no
                                // listener the item keeps its old status even after a successful
                                // approval.
                                item.setStatus(datastatus);
                                listener.onApproved(item, index, item.getReference(), true, datastatus);
                            }
                        }
                        else {
                            if(listener != null)
                                listener.onApproved(item, index, item.getReference(), false, "");
                        }
                    }
                    else {
                        if(listener != null)
                            listener.onApproved(item, index, item.getReference(), false, "");
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        if(item != null){
            FileEndpoint endpoint = new FileEndpoint(FileUtils.lastName, RequestKind.approvefile);
            String params = new FileQuery(RequestKind.approvefile).buildQuery(FileUtils.noneTag, item.getReference(), FileUtils.memberTag, item.getTag());
            task.execute(endpoint.buildUrl(), params);
        }
    }

    /**
     * Same flow as approveFile with the complete request kind: on success the returned datastatus
     * is stored on the item only when a listener is set, then reported through onCompleted.
     */
    public void completeFile(final int index, final DocumentItem item) {
        @SuppressLint("StaticFieldLeak") ApiTask task = new ApiTask(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String response) {
                try{
                    if(response != null) {
                        JSONObject json = new JSONObject(response);
                        String status = json.getString("status");
                        if (status.contentEquals("1")) {
                            String datastatus = json.optString("datastatus");
                            if(listener != null) {
                                item.setStatus(datastatus);
                                listener.onCompleted(item, index, item.getReference(), true, datastatus);
                            }
                        }
                        else {
                            if(listener != null)
                                listener.onCompleted(item, index, item.getReference(), false, "");
                        }
                    }
                    else {
                        if(listener != null)
                            listener.onCompleted(item, index, item.getReference(), false, "");
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        if(item != null){
            FileEndpoint endpoint = new FileEndpoint(FileUtils.lastName, RequestKind.completefile);
            String params = new FileQuery(RequestKind.completefile).buildQuery(FileUtils.noneTag, item.getReference(), FileUtils.memberTag, item.getTag());
            task.execute(endpoint.buildUrl(), params);
        }
    }

    /**
     * Same flow as approveFile with the draft request kind, reporting through onDrafted; a failed
     * or empty response reports false with an empty status.
     */
    public void saveDraft(final int index, final DocumentItem item) {
        @SuppressLint("StaticFieldLeak") ApiTask task = new ApiTask(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String response) {
                try{
                    if(response != null) {
                        JSONObject json = new JSONObject(response);
                        String status = json.getString("status");
                        if (status.contentEquals("1")) {
                            String datastatus = json.optString("datastatus");
                            if(listener != null) {
                                item.setStatus(datastatus);
                                listener.onDrafted(item, index, item.getReference(), true, datastatus);
                            }
                        }
                        else {
                            if(listener != null)
                                listener.onDrafted(item, index, item.getReference(), false, "");
                        }
                    }
                    else {
                        if(listener != null)
                            listener.onDrafted(item, index, item.getReference(), false, "");
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        if(item != null){
            FileEndpoint endpoint = new FileEndpoint(FileUtils.lastName, RequestKind.draftfile);
            String params = new FileQuery(RequestKind.draftfile).buildQuery(FileUtils.noneTag, item.getReference(), FileUtils.memberTag, item.getTag());
            task.execute(endpoint.buildUrl(), params);
        }
    }

    //file management methods
    public void saveFile(Context context, Activity activity, int action, DocumentItem item, FileDownloadTask.DownloadListener listener) {
        // action 2 copies the document to public storage, and any other value opens it for
        // viewing. A local file path in hash is tried first, then a readable content URI in
        // source. If hash is non-empty but the file is gone, the URI branch is skipped because of
        // the else-if, and control falls straight through to the download path.
        try {
            if (item != null) {

                if (item.getHash() != null && item.getHash().length() > 0) {
                    String path = item.getHash();
                    File file = new File(path);
                    if (file.exists()) {
                        if (action == 2) {
                            // On Android 10 (Q) and later the copy goes through MediaStore;
                            // earlier versions copy into the public Downloads directory by path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                FileUtils.copyToMediaStore(context, new File(path), false);
                            } else {
                                String dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                                FileUtils.copyToDownloads(path, dest);
                            }
                            Toast.makeText(context, "File saved", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // Viewing a local file wraps its path in a FileItem of type filepath;
                            // the stored type name then decides in handleDownloadResult whether
                            // the listener is told.
                            FileItem docitem = new FileItem();
                            docitem.setType(FileType.filepath);
                            docitem.setPath(item.getHash());
                            String type = item.getEncodedHash();
                            handleDownloadResult(context, type, docitem);
                            return;
                        }
                    }
                } else if (item.getSource() != null && (item.getSource()+"").length() > 0) {
                    boolean isAvailable = FileUtils.isUriReadable(context, item.getSource()+"");
                    if (isAvailable) {
                        if (action == 2) {
                            // A URI cannot be copied by path, so its content is first copied to a
                            // temp file and then handed to MediaStore. This branch has no SDK
                            // version check.
                            File tempFile = FileUtils.copyUriToTempFile(context, Uri.parse(item.getSource()));
                            FileUtils.copyToMediaStore(context, tempFile, true);
                            Toast.makeText(context, "File saved", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            FileItem docitem = new FileItem();
                            docitem.setType(FileType.fileUri);
                            docitem.setUri(item.getSource() + "");
                            String type = item.getEncodedHash();
                            handleDownloadResult(context, type, docitem);
                            return;
                        }
                    }
                }
            }

            // Reached when item is null or no local copy could be used; openOrWarn then either
            // downloads or shows a toast.
            openOrWarn(activity, action, item, listener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the document into the app's temp media directory using the item's reference,
     * summary (file name), key (size) and encoded hash (type). Completion is reported to the
     * DownloadListener passed in, not to this class's Listener. It checks the same sizeLimitCode
     * gate as openOrWarn, so a direct call with a zero code does nothing.
     */
    public void openFile(int action, final Activity activity, DocumentItem item, FileDownloadTask.DownloadListener listener) {
        try {
            File destFile = FileUtils.getTempMediaDir(activity);
            String osPath = destFile.getAbsolutePath();
            if (FileUtils.sizeLimitCode != 0) {
                new FileDownloadTask(activity, FileUtils.lastName, item.getReference(),
                        item.getSummary(), osPath, item.getKey(), item.getEncodedHash(), FileUtils.lastPath,
                        listener, action).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gate before a download. A zero FileUtils.sizeLimitCode shows the "Need Internet Connection"
     * toast. An item whose sync state is "sending", or a null item, shows the upload-in-progress
     * toast. Any other item goes to openFile.
     */
    private void openOrWarn(Activity activity, int action, DocumentItem item,
                            FileDownloadTask.DownloadListener listener) {
        try {
            if(FileUtils.sizeLimitCode != 0) {
                if(item != null && item.getSyncState() != DocumentStatus.sending.getCode()) {
                    try {
                        openFile(action, activity, item, listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(activity, "Uploading is in progress", Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(activity, "Need Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on a finished download at path. action 1 opens it through handleDownloadResult; action
     * 2 copies it to public storage the same way saveFile does for local files. Any other action
     * with success does nothing, and a failure shows an error toast whatever the action.
     */
    public void showSaveResult(Context context, boolean isSuccess, String type, String path, int action) {
        try {
            if (isSuccess) {
                if (action == 1) {
                    FileItem docitem = new FileItem();
                    docitem.setType(FileType.filepath);
                    docitem.setPath(path);
                    handleDownloadResult(context, type, docitem);
                    return;
                }
                else if (action == 2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        FileUtils.copyToMediaStore(context, new File(path), false);
                    } else {
                        String dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                        FileUtils.copyToDownloads(path, dest);
                    }
                    Toast.makeText(context, "File saved", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(context, "Error in saving document", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Types "Other" and the literal text "null" get only a toast; every other type is forwarded to
     * the listener. A null type makes the string switch throw NullPointerException, which is
     * caught, so nothing is shown.
     */
    public void handleDownloadResult(Context context, String type, FileItem item) {
        try {
            switch (type) {
                case "Other":
                case "null":
                    Toast.makeText(context, "File Downloaded", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    notifyDownload(type, item);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step of both the local-open and the download paths; the FileItem carries either a file
     * path or a URI according to its type.
     */
    public void notifyDownload(String type, FileItem item) {
        if (listener != null) {
            listener.onDownloadReady(type, item);
        }
    }
}
