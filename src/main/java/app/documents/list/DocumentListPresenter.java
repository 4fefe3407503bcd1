/*
 * Keeps an in-memory list of document items in step with a list screen, taking results from a
 * FileManager and a DocumentSyncTask and turning them into list edits plus calls on a
 * DocumentListView. A load starts with updateDocument. Page 1 of the result either goes straight
 * to onSyncComplete or first through a DocumentSyncTask together with the pending upload queue,
 * and later pages are appended. Upload, delete, approve, complete and draft callbacks then edit
 * the list by index and notify the view at that same index, so documents and the view's rows must
 * stay aligned. The restricted and limited flags from setFilters, and static filter values in
 * FileUtils, decide whether a callback edits the list or only reports to the view.
 */
package app.documents.list;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import app.data.item.DocumentItem;
import app.file.UploadQueue;
import app.status.DocumentStatus;
import app.status.EditMode;
import app.util.FileUtils;
import com.sollaRa.filesBase.filesListing.FileItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DocumentListPresenter implements FileManager.Listener, DocumentSyncTask.SyncListener {

    /**
     * Target of every UI call. It stays null until setView receives a non-null view, and every use
     * checks for null, so callbacks that arrive earlier are dropped or only change the list.
     */
    private DocumentListView view;

    //Access objects
    public FileManager api;

    //Data objects
    public ArrayList<DocumentItem> documents;

    //General variables
    private Context context;
    /**
     * Upload queue whose entries, read through getQueue(true), are handed to a DocumentSyncTask
     * together with page 1 of a load.
     */
    private UploadQueue source;
    /**
     * When either restricted or limited is set, the action callbacks leave documents untouched and
     * only report to the view.
     */
    private boolean restricted;
    private boolean limited;
    public ArrayList<String> filterIds;
    private final String sortKey = "DocumentSortID";

    /**
     * Marks the entry found at index, not one looked up through item, as pending, then redraws
     * that row.
     */
    private void markPending(DocumentItem item, int index) {
        this.documents.get(index).setSyncState(DocumentStatus.pending.getCode());
        if (view != null) {
            view.notifyChanged(index);
        }
    }

    /**
     * Inserts at position 0 so a newly added upload shows first, then reports the insert at 0 so
     * the view's rows shift by one in step with the list.
     */
    private void addToTop(DocumentItem item) {
        try {
            this.documents.add(0, item);
            if (view != null) {
                view.notifyInserted(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns a yyyy-MM-dd string into the eight-digit yyyyMMdd form so onUploaded can compare dates
     * as integers; in that form numeric order matches calendar order.
     */
    private String formatDate(String dateString) {
        String formattedDate;

        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        format = new SimpleDateFormat("yyyyMMdd");
        formattedDate = format.format(date);

        return formattedDate;
    }

    public void refreshView() {
        try {
            if (view != null) {
                view.resetList();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes by index, not by item, and reports the same index to the view so its rows stay
     * aligned with the list.
     */
    private void removeAt(DocumentItem item, int index) {
        this.documents.remove(index);
        if (view != null) {
            view.notifyRemoved(index);
        }
    }

    /**
     * Callbacks the presenter drives on the list screen; every position argument is an index into
     * documents at the time of the call.
     */
    public interface DocumentListView {
        void setRefreshing(boolean status);

        void onReset();

        void clearAllView();

        void loadThumbnailView(String serverFile, ImageView thumbView);

        void showDocuments(ArrayList<DocumentItem> documents, boolean disableCache, boolean showError, String errorMessage);

        void showFileAction(String filename, String fileId, String statusCode, DocumentItem item);

        void showMessage(String title, String message);

        void onItemUpdated(int position, DocumentItem item);

        void onDraftResult(int position, String message, boolean success, String statusCode);

        void onApproveResult(int position, String message, boolean success, String statusCode);

        void onItemDeleted(int position, String message, boolean success);

        void removeFromList(int position, String message, boolean success, String statusCode);

        void notifyChanged(int position);

        void showProgress();

        void hideProgress();

        void resetList();

        void onItemStateChangedView(boolean isBusy, DocumentItem item);

        void onStatusChangedView(int position, DocumentItem item, boolean hasPrevious);

        void setItemBusy(DocumentItem item, boolean status);

        void onItemGone(String id);

        void onRenamed(int position, String filename, String title, boolean showError);

        void onItemRemoved(int position);

        void onFileListed(String fileId, FileItem item);

        void onClear();

        void notifyInserted(int position);

        void notifyRemoved(int position);
    }

    /**
     * Because api is built with this as its listener, its results come back to this presenter's
     * callbacks; a failure here is only printed and leaves api null.
     */
    public DocumentListPresenter(Context context, UploadQueue source) {
        try {
            this.context = context;
            this.source = source;
            api = new FileManager(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onItemStateChanged(boolean isBusy, DocumentItem item) {
        try {
            if (view != null) {
                view.onItemStateChangedView(isBusy, item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadThumbnail(String serverFile, ImageView thumbView) {
        try {
            if (view != null) {
                view.loadThumbnailView(serverFile, thumbView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onItemUpdated(int pos, DocumentItem docObject) {
        try {
            if (view != null) {
                view.onItemUpdated(pos, docObject);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showMessage(String title, String message) {
        if (view != null) {
            view.showMessage(title, message);
        }
    }


    @Override
    public void setLoading(boolean isloading) {
        try {
            if (view != null) {
                if (isloading) {
                    view.showProgress();
                } else {
                    view.hideProgress();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears and refills an existing list instead of creating a new one, so the object passed to
     * showDocuments stays the same across loads. FileUtils.mediaCount is set to the new total. A
     * false success reaches the view as showError true, with the same message in both cases.
     */
    @Override
    public void onSyncComplete(ArrayList<DocumentItem> docs, boolean disableCache, boolean success, String message) {
        if (documents == null) {
            documents = new ArrayList<>();
        } else {
            documents.clear();
        }

        documents.addAll(docs);
        FileUtils.mediaCount = documents.size();

        if (success) {
            if (view != null) {
                view.showDocuments(documents, disableCache, false, message);
            }
        } else {
            if (view != null) {
                view.showDocuments(documents, disableCache, true, message);
            }
        }

        if (view != null) {
            view.hideProgress();
        }
    }

    public UploadQueue getSource() {
        return source;
    }

    /**
     * Forwards every upload field unchanged to api.addUploadedFile; nothing happens while api is
     * null.
     */
    public void uploadDocument(String filePath, String filename, String reference, int docType, String series, String nextDocType, String docStatus, String docYear, String templateId, Uri fileUri, String category, String title, String description, String pageNo, int requestType, long fileType, String group, int dataType, String dataId) {
        try {
            if (api != null) {
                api.addUploadedFile(filePath, filename, reference, docType, series, nextDocType,
                        docStatus, docYear, templateId, fileUri, category, title,
                        description, pageNo, requestType, fileType, group, dataType, dataId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restricted or limited views only mark the item busy. Otherwise an added item goes to the top
     * if it passes the folder, status and date filters, and an edited item is kept and marked
     * pending at index documentid, or removed there if it no longer passes. Except when the busy
     * call throws, showFileAction runs last in every case.
     */
    @Override
    public void onUploaded(String reference, String title, String description, DocumentItem item, int documentid) {
        if (this.restricted || this.limited) {
            try {
                if (view != null) {
                    view.setItemBusy(item, true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Returning here skips the showFileAction call at the end of the method.
                return;
            }
        } else {
            try {
                if (this.documents != null) {
                    // Dates are compared as yyyyMMdd numbers against the optional filter interval
                    if (item.getOperation() == EditMode.add.getCode()) {
                        // An add passes when its group equals FileUtils.defaultFolder or that
                        // folder filter is "none", and its lowercased status equals
                        // FileUtils.liveTag or liveTag is "live".
                        if ((item.getGroup().contentEquals(FileUtils.defaultFolder) || FileUtils.defaultFolder.contentEquals("none"))
                                && (item.getStatus().toLowerCase().contentEquals(FileUtils.liveTag) || FileUtils.liveTag.contentEquals("live"))) {
                            // FileUtils.uniqueSuffix holds the interval start and savedName the
                            // interval end, each as yyyy-MM-dd; the first eight characters of
                            // getDateText must already be yyyyMMdd digits for parseInt to accept
                            // them.
                            String intervalStart = FileUtils.uniqueSuffix;
                            String intervalEnd = FileUtils.savedName;
                            // A date text shorter than eight characters throws here; the catch
                            // below prints it, the list stays unchanged, and showFileAction still
                            // runs.
                            String itemDate = item.getDateText().substring(0, 8);

                            if (intervalStart != null && intervalStart.length() > 0) {
                                intervalStart = formatDate(intervalStart);
                            }
                            if (intervalEnd != null && intervalEnd.length() > 0) {
                                intervalEnd = formatDate(intervalEnd);
                            }

                            // A null bound, or both bounds empty, means no date filter, so the
                            // item is added. Example: formatted start 12340000 and end 12349999
                            // with item date 12345678 passes the inclusive both-bounds check; with
                            // only a start given, any date at or above it passes.
                            if (intervalStart == null || intervalEnd == null || itemDate == null || itemDate.length() == 0
                                    || (intervalStart.length() == 0 && intervalEnd.length() == 0)) {
                                addToTop(item);
                            } else if (intervalStart.length() > 0 && intervalEnd.length() > 0) {
                                if ((Integer.parseInt(itemDate) >= Integer.parseInt(intervalStart)) && (Integer.parseInt(itemDate) <= Integer.parseInt(intervalEnd))) {
                                    addToTop(item);
                                }
                            } else if (intervalStart.length() > 0) {
                                if (Integer.parseInt(itemDate) >= Integer.parseInt(intervalStart)) {
                                    addToTop(item);
                                }
                            } else {
                                if (Integer.parseInt(itemDate) <= Integer.parseInt(intervalEnd)) {
                                    addToTop(item);
                                }
                            }
                        }
                    } else if ((item.getOperation() == EditMode.edit.getCode())
                            && (this.documents.size() > 0)) {

                        // For an edit, documentid is the row index and the status filter is not
                        // applied. A row in the default folder, or in any folder while the filter
                        // is "none", stays and turns pending when its date still passes the same
                        // interval rules as an add; every other row is removed at that index.
                        if (item.getGroup().contentEquals(FileUtils.defaultFolder) || FileUtils.defaultFolder.contentEquals("none")) {
                            String intervalStart = FileUtils.uniqueSuffix;
                            String intervalEnd = FileUtils.savedName;
                            String itemDate = item.getDateText().substring(0, 8);

                            if (intervalStart != null && intervalStart.length() > 0) {
                                intervalStart = formatDate(intervalStart);
                            }
                            if (intervalEnd != null && intervalEnd.length() > 0) {
                                intervalEnd = formatDate(intervalEnd);
                            }

                            // Folds the add branch's rules into one condition: missing or empty
                            // bounds keep the row, otherwise the inclusive range, lower-only or
                            // upper-only check decides.
                            if (intervalStart == null || intervalEnd == null || itemDate == null || itemDate.length() == 0
                                    || intervalStart.length() == 0 && intervalEnd.length() == 0
                                    || (intervalStart.length() > 0 && intervalEnd.length() > 0
                                    ? (Integer.parseInt(itemDate) >= Integer.parseInt(intervalStart)) && (Integer.parseInt(itemDate) <= Integer.parseInt(intervalEnd))
                                    : intervalStart.length() > 0
                                    ? Integer.parseInt(itemDate) >= Integer.parseInt(intervalStart)
                                    : Integer.parseInt(itemDate) <= Integer.parseInt(intervalEnd))) {
                                markPending(item, documentid);
                            } else {
                                removeAt(item, documentid);
                            }
                        } else {
                            removeAt(item, documentid);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Reached for added items, edited items and restricted or limited views alike, handing
        // reference, title and description to the view.
        try {
            if (view != null) {
                view.showFileAction(reference, title, description, item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts a list load through api.loadFileList with the cache flag, path, ids, folder, parent
     * reference, status, device id and template flag; nothing happens while api is null.
     */
    public void updateDocument(boolean disableCache, String filePath, String uniqueID, String folderId, String documentType, String application, String series, String parentRef, String category, String status, String deviceId, boolean isTemplate) {
        try {
            if (api != null) {
                api.loadFileList(disableCache, filePath, uniqueID, folderId, parentRef, status, deviceId, isTemplate);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On success, restricted and limited views only get onItemDeleted; otherwise the row at
     * position is removed first, and neither removal nor notification happens when the list is
     * empty. Flagged items also raise onItemGone with their reference. Failure shows a toast.
     * While no view is set, nothing happens at all, not even the list removal.
     */
    @Override
    public void onDeleted(DocumentItem item, int position, boolean status) {
        if (view != null) {
            String deleteError = "Delete failed";
            if (status) {
                if (this.restricted) {
                    this.view.onItemDeleted(position, item.getReference(), status);
                } else {
                    if (this.limited) {
                        this.view.onItemDeleted(position, item.getReference(), status);
                    } else {
                        if (this.documents != null) {
                            if (this.documents.size() > 0) {
                                this.documents.remove(position);
                                this.view.onItemDeleted(position, item.getReference(), status);
                            }
                        }
                    }
                }

                if (item.isFlagged()) {
                    view.onItemGone(item.getReference());
                }
            } else {
                Toast.makeText(context, deleteError, Toast.LENGTH_LONG).show();
            }
            view.hideProgress();
        }
    }

    /**
     * On success an unrestricted list keeps the row at position and sets statusCode as its status
     * when FileUtils.liveTag is "live" or "active", and otherwise removes that row; restricted or
     * limited views only clear the busy mark. Failure shows a toast, and progress is hidden either
     * way.
     */
    @Override
    public void onApproved(DocumentItem item, int position, String message, boolean status, String statusCode) {
        try {
            if (view != null) {
                String approveError = "Approve failed";

                if (status) {
                    if (this.restricted) {
                        this.view.setItemBusy(item, false);
                    } else {
                        if (this.limited) {
                            this.view.setItemBusy(item, false);
                        } else {
                            if (FileUtils.liveTag.contentEquals("live") || FileUtils.liveTag.contentEquals("active")) {
                                if (this.documents != null && this.documents.size() > 0) {
                                    this.documents.get(position).setStatus(statusCode);
                                    this.view.onApproveResult(position, message, status, statusCode);
                                }
                            } else {
                                if (this.documents != null) {
                                    if (this.documents.size() > 0) {
                                        this.documents.remove(position);
                                        this.view.onApproveResult(position, message, status, statusCode);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(context, approveError, Toast.LENGTH_LONG).show();
                }
                view.hideProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void setRefreshing(boolean status) {
        try {
            if (view != null) {
                view.setRefreshing(status);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideView() {
        try {
            if (view != null) {
                view.hideProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void refreshDisplay() {
        try {
            if (view != null) {
                view.clearAllView();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRenamed(int position, String message, String title, boolean status) {
        try {
            if (view != null) {
                if (status) {
                    view.onRenamed(position, message, title, status);
                } else {
                    Toast.makeText(context, "File rename failed", Toast.LENGTH_LONG).show();
                }
                view.hideProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A successful completion removes the row at position in an unrestricted list; flagged items
     * raise onItemGone even for restricted or limited views. Failure shows a toast.
     */
    @Override
    public void onCompleted(DocumentItem item, int position, String message, boolean status, String statusCode) {
        try {
            if (view != null) {
                String completeError = "Complete failed";

                if (status) {
                    if (this.restricted) {
                        this.view.setItemBusy(item, false);
                    } else {
                        if (this.limited) {
                            this.view.setItemBusy(item, false);
                        } else {
                            if (this.documents != null) {
                                if (this.documents.size() > 0) {
                                    this.documents.remove(position);
                                    this.view.removeFromList(position, message, status, statusCode);
                                }
                            }
                        }
                    }

                    if (item.isFlagged()) {
                        this.view.onItemGone(item.getReference());
                    }
                } else {
                    Toast.makeText(context, completeError, Toast.LENGTH_LONG).show();
                }
                view.hideProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hands the loaded details to the view and ends the progress indicator; documents is not
     * touched.
     */
    @Override
    public void onDetailsLoaded(int position, DocumentItem item, boolean hasPrevious) {
        if (view != null) {
            view.onStatusChangedView(position, item, hasPrevious);
            view.hideProgress();
        }
    }

    /**
     * Sets the failed state on the first row whose reference matches. The loop only leaves pos
     * below size through break, so with no match pos equals size and the view gets no
     * notification.
     */
    public void markFailed(String reference) {
        try {
            if (documents != null) {
                int pos = 0;

                for (; pos < documents.size(); pos++) {
                    DocumentItem item = documents.get(pos);
                    if (item.getReference().equals(reference)) {
                        item.setSyncState(DocumentStatus.failed.getCode());
                        break;
                    }
                }

                if (pos < documents.size()) {
                    if (view != null) {
                        view.notifyChanged(pos);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearSelection() {
        try {
            if (view != null) {
                view.onReset();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearAll() {
        try {
            if (view != null) {
                view.onClear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Here documentid is compared with the add operation code and is not used as an index. The
     * first row matching reference gets the sent state; for an add it also takes newReference when
     * that is non-empty and its status becomes "Active".
     */
    public void markSent(int documentid, String reference, String newReference, boolean needsRemoval) {
        try {
            if (documents != null) {
                int toBeRemoved = -1;
                int pos = 0;

                for (; pos < documents.size(); pos++) {
                    DocumentItem item = documents.get(pos);
                    if (item.getReference().equals(reference)) {
                        if (documentid == EditMode.add.getCode()) {

                            if (newReference.length() > 0) {
                                if (needsRemoval) {
                                    // The search runs before renaming, so it finds a row that
                                    // already carries newReference. Example: rows A and B,
                                    // reference A, newReference B, needsRemoval true: toBeRemoved
                                    // becomes 1, A is renamed B, then row 0 is removed, leaving
                                    // the earlier B row as the only B.
                                    for (int j = 0; j < documents.size(); j++) {
                                        if (documents.get(j).getReference().equals(newReference)) {
                                            toBeRemoved = j;
                                            break;
                                        }
                                    }
                                }
                                item.setReference(newReference);
                            }

                            item.setStatus("Active");
                        }

                        item.setSyncState(DocumentStatus.sent.getCode());
                        break;
                    }
                }

                // pos below size means a match was found; for an add with a duplicate found, the
                // renamed row is dropped and the method returns without notifyChanged.
                if (pos < documents.size()) {
                    if (documentid == EditMode.add.getCode()) {
                        if (toBeRemoved >= 0) {
                            if (toBeRemoved < documents.size()) {
                                documents.remove(pos);
                                if (view != null) {
                                    view.notifyRemoved(pos);
                                }
                                return;
                            }
                        }
                    }

                    if (view != null) {
                        view.notifyChanged(pos);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showProgress() {
        try {
            if (view != null) {
                view.showProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only tells the view; documents itself is not changed here.
     */
    public void removeItem(int position) {
        try {
            if (view != null) {
                view.onItemRemoved(position);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors onApproved, except that the row is kept with its new status when FileUtils.liveTag
     * is "live" or "draft", and removed at position otherwise.
     */
    @Override
    public void onDrafted(DocumentItem item, int position, String message, boolean status, String statusCode) {
        try {
            if (view != null) {
                String completeError = "Draft failed";

                if (status) {
                    if (this.restricted) {
                        this.view.setItemBusy(item, false);
                    } else {
                        if (this.limited) {
                            this.view.setItemBusy(item, false);
                        } else {
                            if (FileUtils.liveTag.contentEquals("live") || FileUtils.liveTag.contentEquals("draft")) {
                                if (this.documents != null && this.documents.size() > 0) {
                                    this.documents.get(position).setStatus(statusCode);
                                    this.view.onDraftResult(position, message, status, statusCode);
                                }
                            } else {
                                if (this.documents != null) {
                                    if (this.documents.size() > 0) {
                                        this.documents.remove(position);
                                        this.view.onDraftResult(position, message, status, statusCode);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(context, completeError, Toast.LENGTH_LONG).show();
                }
                view.hideProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDownloadReady(String serverLink, FileItem item) {
        try {
            if (view != null) {
                view.onFileListed(serverLink, item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * message carries the page number; a non-numeric message is caught and the call does nothing.
     * Page 1 resets FileUtils.mediaCount when the cache is disabled and ends in onSyncComplete,
     * passing showMessage as its success flag. A page above 1 appends docs to documents and shows
     * only that page, always with showError true, which needs a view and a list already filled by
     * page 1. Zero or negative pages are ignored.
     */
    @Override
    public void onListLoaded(boolean disableCache, boolean showMessage, String message, ArrayList<DocumentItem> docs) {
        try {
            int pageRequest = Integer.parseInt(message);

            if (pageRequest == 1) {
                if (disableCache) {
                    FileUtils.mediaCount = 0;
                }
                if (this.source != null && this.source.getQueue(true) != null) {
                    if (this.source.getQueue(true).size() > 0) {
                        // With queued uploads, docs and the queue go to a DocumentSyncTask that
                        // has this presenter as its listener; an empty or missing queue goes
                        // straight to onSyncComplete below.
                        new DocumentSyncTask(disableCache, showMessage, docs, this.source.getQueue(true), this, message, FileUtils.noneValue).execute();
                    } else {
                        onSyncComplete(docs, disableCache, showMessage, message);
                    }
                } else {
                    onSyncComplete(docs, disableCache, showMessage, message);
                }
            } else {
                if ((pageRequest > 0) && pageRequest != 1) {
                    if (view != null) {
                        documents.addAll(docs);

                        view.showDocuments(docs, disableCache, true, message);

                        view.hideProgress();
                    }
                }
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null is ignored, so through this method a view can be replaced but never cleared.
     */
    public void setView(DocumentListView view) {

        if (view != null) {
            this.view = view;
        }
    }

    /**
     * Each later callback reads the two flags; filterIds is stored as given.
     */
    public void setFilters(ArrayList<String> filters, boolean restricted, boolean limited) {
        this.restricted = restricted;
        this.limited = limited;
        this.filterIds = filters;
    }

}
