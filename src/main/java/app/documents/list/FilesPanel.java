/*
 * Shows a document list and forwards its events, acting as the view that a DocumentListPresenter
 * drives. Each presenter event is either passed on to the host's Callback, often under a different
 * method name, or applied to a FileAttachmentPresenter ("browser") whose views fill the given
 * FrameLayout. Configuration lives in static FileUtils fields. The constructor, start, setConfig
 * and setSearchQuery write them, and the code later reads them when it builds searches, launches,
 * upload parameters and list-keeping decisions. start has to run first, because it takes the
 * shared presenter from PresenterHolder and binds this panel to it; onResultReceived binds it
 * again after another screen returns. File actions go out as Submission objects on the
 * UploadQueue, and submitUpload and removeFile report the results back to the presenter.
 */
package app.documents.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.data.item.DocumentItem;
import app.file.UploadQueue;
import app.model3.Submission;
import app.status.EditMode;
import app.status.ListKind;
import app.util.FileUtils;

import com.sollaRa.filesBase.files.base.ClsFilesDetailsActivity;
import com.sollaRa.filesBase.files.base.FileAttachmentPresenter;
import com.sollaRa.filesBase.filesListing.FileItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One panel per container, but several of its setters write static FileUtils state, so two panels
 * in one process overwrite each other's configuration.
 */
public class FilesPanel implements DocumentListPresenter.DocumentListView {

    private Activity activity;
    private Context context;
    private Callback listener;
    /**
     * Shared presenter taken from PresenterHolder; it stays null until start or onResultReceived
     * runs, so most presenter-facing methods do nothing before then.
     */
    public DocumentListPresenter controller;
    private UploadQueue uploader;
    private FrameLayout container;
    private View contentView;
    private int selectedIndex = -1;
    private DocumentItem selectedItem = null;

    /**
     * When addMode or editMode is set, deletions and status changes go to the host's add/edit
     * callbacks or a single-item view instead of the list.
     */
    private boolean addMode;
    private boolean editMode;
    /**
     * When true, a chosen item opens ClsFilesDetailsActivity; when false, the browser's own item
     * view is used.
     */
    private boolean detailsOnSelect;
    /**
     * Holds the constructor's type argument, which is passed as the tag to inflateView whenever
     * showDocuments builds a new browser.
     */
    private String searchQuery = "";
    /**
     * Passed to enableFab on each newly built browser, so a change here reaches existing browsers
     * only through setSearchActive.
     */
    private boolean searchActive;

    /**
     * Rebuilt from scratch by showBrowser and openBrowser; the old instance is simply dropped.
     */
    public FileAttachmentPresenter browser;
    /**
     * Set by setItemBusy and cleared at the start of onStatusChangedView.
     */
    boolean pendingRefresh = false;

    private RelativeLayout toolbarLayout;


    /**
     * Several presenter events arrive here under other names: showProgress calls onReset,
     * hideProgress calls onDismiss, onReset calls onCancel, clearAllView calls onDataReady,
     * onClear calls onRefresh, resetList calls onClose, and the view's onItemUpdated calls
     * onItemSelected.
     */
    public interface Callback {
        void onImageLoaded(String masterTag, ImageView imageview);
        void onReset();
        void onBusyChanged(boolean tag);
        void onDismiss();
        void onMessage(String masterTag, String mastertag2);
        void onDataReady();
        void onItemSelected(int tag, DocumentItem row);
        void onAddItem(int tag, DocumentItem row, boolean newCopy, boolean selectActive, boolean global);
        void onEditItem(int index, DocumentItem row, boolean selectActive, boolean copyEnabled, boolean newCopy);
        void onClose();
        void onItemUpdated(boolean fetch, DocumentItem row);
        void onLaunch(String sourceFolder, String recordCode, String activeTag, String keyPrefix, String targetFolder, String sharedToken, String mainChild);
        void onItemRemovedAt(int tag);
        void onTitleChanged(String mastertag);
        void onRefresh();
        void onCancel();
        void onListLoaded(String masterTag, FileItem files);
    }

    /**
     * The name, path and selectTypeMember arguments go into FileUtils.lastName, lastPath and
     * lastUri, and storeType goes into FileUtils.sizeLimitCode. If an assignment throws, the catch
     * leaves the later fields unset.
     */
    public FilesPanel(Activity activity, Context context, Callback cb,
                      String savedName, String savedPath, FrameLayout panelContainer,
                      int storeType, String selectTypeMember, RelativeLayout toolbarLayout, String type, UploadQueue uploader){
        try{
            this.activity = activity;
            this.context = context;
            this.container = panelContainer;
            FileUtils.lastName = savedName;
            FileUtils.lastPath = savedPath;
            FileUtils.lastUri = selectTypeMember;
            this.toolbarLayout = toolbarLayout;
            setSourceId(storeType);
            listener = cb;
            this.searchQuery = type;
            this.uploader = uploader;
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Passes the presenter's refreshing flag through to the host as onBusyChanged.
     */
    @Override
    public void setRefreshing(boolean tag) {
        try {
            if (listener != null) {
                listener.onBusyChanged(tag);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The presenter's reset reaches the host as onCancel, not as Callback.onReset.
     */
    @Override
    public void onReset() {
        try {
            if (listener != null) {
                listener.onCancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFileListed(String masterTag, FileItem files) {
        try {
            if (listener != null) {
                listener.onListLoaded(masterTag, files);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Showing progress is reported as Callback.onReset, so the host treats the start of loading as
     * a reset.
     */
    @Override
    public void showProgress() {
        try {
            if (listener != null) {
                listener.onReset();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reported to the host as onDismiss; onStatusChangedView also calls this method before it
     * shows a selected item.
     */
    @Override
    public void hideProgress() {
        try {
            if (listener != null) {
                listener.onDismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike its neighbours this has no try block, so an exception thrown by the listener reaches
     * the presenter.
     */
    @Override
    public void showMessage(String message, String slaveTag) {
        if (listener != null) {
            listener.onMessage(message, slaveTag);
        }
    }

    @Override
    public void clearAllView() {
        try {
            if (listener != null) {
                listener.onDataReady();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * fullLoader true means another page of the current list. filePage must be decimal integer
     * text such as "2", because parseInt throws otherwise and nothing here catches it. Any other
     * load builds a new browser.
     */
    @Override
    public void showDocuments(ArrayList<DocumentItem> filesList, boolean lastItem, boolean fullLoader, String filePage) {
        if(fullLoader){
            if(browser!=null){
                if(browser.listAdapter!=null) {
                    browser.listAdapter.setPage(Integer.parseInt(filePage));
                    browser.listAdapter.notifyDataSetChanged();
                }
            }
        }
        else{
            // Passes the fields, which the openBrowser parameters then shadow.
            openBrowser(activity,  container, searchQuery);

        }
    }

    /**
     * Reported to the host as onRefresh.
     */
    @Override
    public void onClear(){
        try {
            if (listener != null) {
                listener.onRefresh();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * No try block here, so a listener exception propagates.
     */
    @Override
    public void resetList() {
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Removes the row at the given position and, unlike onItemDeleted, leaves the empty state
     * unchanged.
     */
    public void onItemFailed(int row, String drafted) {
        try {
            if(browser!=null){
                browser.listAdapter.removeItem(row);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * addMode is checked before editMode, so with both set only onAddItem fires, with a null row.
     * The list itself changes only when neither mode is active.
     */
    @Override
    public void onItemDeleted(int row, String deleted, boolean startEvent) {
        try{
            if(addMode){
                if (listener != null) {
                    listener.onAddItem(row, null, false, true, false);
                }
            }
            else if(editMode){
                if (listener != null) {
                    listener.onEditItem(row, null, false, true, false);
                }
            }
            else {
                if (browser != null) {
                    browser.listAdapter.removeItem(row);
                }
                refreshBrowser();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the event type to the host as its new title.
     */
    @Override
    public void onItemGone(String eventType) {
        try {
            if (listener != null) {
                listener.onTitleChanged(eventType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after onItemDeleted's list path, onApproveResult, onDraftResult, removeFromList and
     * notifyRemoved, but not after onItemFailed, onItemRejected or onItemApproved.
     */
    public void refreshBrowser() {
        if (browser != null) {
            browser.showEmptyState();
        }
    }

    /**
     * With load true, the detail panel's header click fires only when the item content view, the
     * detail container and the current item's panel are all showing. With load false, the current
     * item view is rebound to row when the first two are showing. pendingRefresh becomes true in
     * every case, even if nothing was visible.
     */
    @Override
    public void setItemBusy(DocumentItem row, boolean load) {
        try {
            if (load) {
                if (browser!= null && browser.itemContentView != null && browser.itemContentView.isShown()) {
                    if(browser.detailContainer!=null && browser.detailContainer.isShown()) {
                        if (browser.currentItemView != null && browser.currentItemView.panelContainer.isShown()) {
                            if (browser.currentItemView.detailPanel != null) {
                                browser.currentItemView.detailPanel.onHeaderClick();
                            }
                        }
                    }
                }
            } else {
                if (browser!= null && browser.itemContentView != null && browser.itemContentView.isShown()) {
                    if(browser.detailContainer!=null && browser.detailContainer.isShown()) {
                        browser.currentItemView.bindEntry(row);
                    }
                }
            }

            pendingRefresh = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the flag and row to the host unchanged.
     */
    @Override
    public void onItemStateChangedView(boolean type, DocumentItem row) {
        try {
            if (listener != null) {
                listener.onItemUpdated(type, row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The removal index goes to the host, and the browser's list is left untouched.
     */
    @Override
    public void onItemRemoved(int orderId) {
        try{
            if (listener != null) {
                listener.onItemRemovedAt(orderId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Becomes onItemSelected on the host; no try block, so listener exceptions propagate.
     */
    @Override
    public void onItemUpdated(int type, DocumentItem row) {


        if (listener != null) {
            listener.onItemSelected(type, row);
        }
    }

    /**
     * type is a list position. For example, with FileUtils.liveTag "draft", approving position 3
     * removes that row. A null liveTag makes contentEquals throw, and the catch then skips
     * refreshBrowser.
     */
    @Override
    public void onApproveResult(int type, String documentTag, boolean orderType, String workOrder) {
        try {
            if(browser!= null){
                if(browser.listAdapter != null){
                    // items stay in the list only while a live or active listing is shown
                    if(FileUtils.liveTag.contentEquals("live") || FileUtils.liveTag.contentEquals("active") ){
                        browser.listAdapter.changeItem(type);
                    }
                    else{
                        browser.listAdapter.removeItem(type);
                    }
                }
            }
            refreshBrowser();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The second branch reads memberTag, uniqueSuffix, savedName, liveTag, updatedTag, tempPrefix
     * and noneValue from FileUtils, so start and setConfig should run before it.
     */
    public void submitQuery(String query, boolean padding) {
        try {
            if(controller!=null) {
                // padding=true reloads page "1" from the list the api last loaded, and the query
                // argument is ignored. Otherwise a new search starts at page "1" using the static
                // FileUtils configuration.
                if (padding) {
                    controller.onListLoaded(false, true, "1", controller.api.items);
                }
                else{
                    controller.updateDocument(true, FileUtils.memberTag, "1", query, "none",FileUtils.uniqueSuffix, FileUtils.savedName, FileUtils.liveTag, FileUtils.updatedTag, FileUtils.tempPrefix, FileUtils.noneValue,true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as onApproveResult, but rows are kept for "live" or "draft". In an "active"
     * listing the drafted row is removed.
     */
    @Override
    public void onDraftResult(int type, String docId, boolean orderType, String workOrder) {
        try {
            if(browser!= null){
                if(browser.listAdapter != null) {
                    if (FileUtils.liveTag.contentEquals("live") || FileUtils.liveTag.contentEquals("draft")) {
                        browser.listAdapter.changeItem(type);
                    } else {
                        browser.listAdapter.removeItem(type);
                    }
                }
            }
            refreshBrowser();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the old and new names reach the browser, which updates whatever entry is linked to
     * oldName.
     */
    @Override
    public void onRenamed(int pos, String oldName, String newName, boolean status) {
        try{
            if(browser != null){
                browser.updateLinkedName(oldName, newName);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds one Submission for the row's pending add or edit and enqueues it. Without an uploader
     * the call does nothing.
     */
    @Override
    public void showFileAction(String target, String verification, String key, DocumentItem row) {
        try {
            if (uploader != null) {
                Submission submission = new Submission();
                submission.setUrl("document");

                String uriTag = row.getKey();
                Uri fileUri = Uri.parse(row.getSource());

                // an existing key takes precedence over a local file source
                if (uriTag == null || uriTag.length() <= 0) {
                    if (fileUri == null || row.getSource().length() <= 0) {
                        submission.setSuccess(false);
                        submission.setSession("");
                        submission.setToken(null);
                    } else {
                        submission.setSuccess(true);
                        submission.setToken(String.valueOf(fileUri));
                        String fileName = FileUtils.getDisplayName(context, fileUri);
                        submission.setMessage(fileName);
                        submission.setSession("");
                    }
                } else {
                    submission.setSuccess(true);
                    submission.setSession(uriTag);
                    submission.setToken(null);
                }

                // The reference set as the name comes back through submitUpload, where markSent
                // uses it to identify the item.
                submission.setName(row.getReference());
                submission.setContentType(row.getTag());
                submission.setResponse(key);
                // Stores "add", "edit" or ""; submitUpload reads it back through parseActionType,
                // where "" falls back to add.
                submission.setDescription(actionTypeName(row.getOperation()));
                submission.setLabel("queue");
                submission.setAttempts(0);

                // verification arrives in buildActionParams as its key parameter. Both maps stay
                // empty unless the row's category is files.
                HashMap<String, String> params = buildActionParams(row, target, verification);
                HashMap<String, String> body = buildItemInfo(row);
                submission.setHeaders(body);
                submission.setParams(params);

                uploader.enqueue(submission);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The host loads the image for masterTag into the given ImageView.
     */
    @Override
    public void loadThumbnailView(String masterTag, ImageView filefield) {
        try{

            if(listener!=null){
                listener.onImageLoaded(masterTag, filefield);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Instance wrapper around the static setter; it changes the limit for every panel.
     */
    public void setSourceType(int storeType) {
        setSourceId(storeType);
    }

    /**
     * Writes the shared FileUtils.sizeLimitCode, the same field the constructor sets.
     */
    public static void setSourceId(int storeType) {
        FileUtils.sizeLimitCode = storeType;
    }

    /**
     * Overwrites the FileUtils.lastName value that the constructor set.
     */
    public void setCoreId(String selectTypeMember) {
        FileUtils.lastName = selectTypeMember;
    }

    /**
     * In add or edit mode the single-item view replaces the container. Otherwise newCopy works as
     * a success flag: false shows the connection toast, and true with a null row shows the error
     * toast. A true flag with a row opens either the details activity or the browser's item view,
     * depending on detailsOnSelect.
     */
    @Override
    public void onStatusChangedView(int type, DocumentItem row, boolean newCopy) {
        pendingRefresh = false;
        if (addMode || editMode) {
            showBrowser(type, row);
        } else {


            try {
                hideProgress();

                if (newCopy) {
                    if (row != null) {
                        if (detailsOnSelect) {
                            Intent detailIntent = new Intent(
                                    activity,
                                    ClsFilesDetailsActivity.class
                            );

                            // putExtra only accepts row because DocumentItem is Serializable or
                            // Parcelable; the receiving screen reads these two extra keys.
                            detailIntent.putExtra(
                                    "com.sollaRa.filesBase.files.base.EXTRA_ITEM_DATA",
                                    row
                            );

                            detailIntent.putExtra(
                                    "com.sollaRa.filesBase.files.base.EXTRA_POSITION",
                                    type
                            );

                            // The details screen is started for a result with request code 20.
                            activity.startActivityForResult(detailIntent, 20);

                        } else {
                            if (browser != null) {
                                browser.showItemView(type, row);
                            }
                        }
                    } else {
                        Toast.makeText(context, "Error in Processing", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Need Internet connection", Toast.LENGTH_SHORT).show();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a fresh browser wired to the shared presenter and toolbar. initViews must come before
     * getItemView. If contentView is null the container keeps its old children, although the
     * browser reference has already been replaced.
     */
    private void showBrowser(int actionType, DocumentItem row) {
        try {


            if (browser != null) {
                browser = null;
            }

            browser = new FileAttachmentPresenter(activity, context, controller, toolbarLayout);
            browser.enableFab(searchActive);
            browser.initViews();

            contentView = browser.getItemView(actionType, row);

            if (container != null && contentView != null) {
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                container.addView(contentView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same build order as showBrowser, but the list view comes from inflateView with tag. The
     * activity and container parameters shadow the fields of the same name.
     */
    private void openBrowser(Activity activity, FrameLayout container, String tag) {
        try {

            if (browser != null) {
                browser = null;

            }

            browser = new FileAttachmentPresenter(activity, context, controller, toolbarLayout);
            browser.enableFab(searchActive);
            browser.initViews();

            contentView = browser.inflateView(context, tag);

            if (container != null && contentView != null) {
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                container.addView(contentView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Headers carry only name and description, and only for files-category items; null items and
     * other categories get an empty map.
     */
    private HashMap<String, String> buildItemInfo(DocumentItem item) {
        HashMap<String, String> map = new HashMap<>();
        if (item == null || item.getCategory() != ListKind.files.getValue()) {
            return map;
        }
        map.put("name", item.getName());
        map.put("description", item.getDescription());
        return map;
    }

    /**
     * For add, ref is FileUtils.noneTag, group is key, and type is FileUtils.memberTag; item is
     * included only for a non-empty target other than "none". For edit, the row's own reference,
     * name, description and group are sent with empty keywords. For example, an add with target
     * "none" yields ref, group, type and verify. Any other operation returns an empty map without
     * verify.
     */
    private HashMap<String, String> buildActionParams(DocumentItem item, String targetItem, String key) {
        HashMap<String, String> params = new HashMap<>();
        if (item == null || item.getCategory() != ListKind.files.getValue()) {
            return params;
        }

        if (item.getOperation() == EditMode.add.getCode()) {
            params.put("ref", FileUtils.noneTag);
            params.put("group", key);
            if (targetItem != null && targetItem.length() > 0 && !targetItem.contentEquals("none")) {
                params.put("item", targetItem);
            }
            params.put("type", FileUtils.memberTag);
        } else if (item.getOperation() == EditMode.edit.getCode()) {
            params.put("ref", item.getReference());
            params.put("name", item.getName());
            params.put("description", item.getDescription());
            params.put("keywords", "");
            params.put("group", item.getGroup());
        } else {
            return params;
        }

        params.put("verify", item.getTag());
        return params;
    }

    /**
     * Only "edit" maps to the edit code; "add" and any unrecognised text give the add code. The
     * argument must not be null, which submitUpload ensures before calling.
     */
    private int parseActionType(String operation) {
        int action = EditMode.add.getCode();
        if (operation.contentEquals("add")) {
            action = EditMode.add.getCode();
        } else if (operation.contentEquals("edit")) {
            action = EditMode.edit.getCode();
        }
        return action;
    }

    /**
     * Inverse of parseActionType for the two known codes; any other code gives "".
     */
    private String actionTypeName(int operation) {
        if (operation == EditMode.add.getCode()) {
            return "add";
        }
        if (operation == EditMode.edit.getCode()) {
            return "edit";
        }
        return "";
    }

    /**
     * Only ever raises the shared value. For example, with 5000 stored, 3000 leaves it unchanged
     * while 8000 replaces it.
     */
    public void updateMaxId(int maxId) {
        if(maxId > FileUtils.timeoutMs){
            FileUtils.timeoutMs = maxId;
        }
    }





    /**
     * Removes the position from the list, then lets the browser show its empty state if needed.
     */
    @Override
    public void removeFromList(int itemId, String mode, boolean add, String actionType) {
        if (browser != null) {
            if(browser.listAdapter!=null) {
                browser.listAdapter.removeItem(itemId);
            }
        }
        refreshBrowser();
    }

    /**
     * An existing controller is only rebound to this panel. Otherwise the holder is initialised
     * and its presenter is taken. The list is then redrawn, since the screen that returned held
     * the view while it changed the presenter's documents.
     */
    public void onResultReceived() {
        try {
            if (controller != null) {
                controller.setView(this);
            }
            else {
                PresenterHolder holder = PresenterHolder.getInstance();
                holder.init(context, uploader);
                holder.getPresenter().setView(FilesPanel.this);
                controller = holder.getPresenter();
            }
            // Redraws the whole list, but only when a browser already exists.
            onRefreshRequested();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The arguments map crosswise: id becomes liveTag, storeId becomes uniqueSuffix and member
     * becomes savedName. liveTag then decides which result handlers keep or drop rows.
     */
    public void setConfig(String path, String id, String storeId, String member) {
        FileUtils.defaultFolder = path;
        FileUtils.uniqueSuffix = storeId;
        FileUtils.savedName = member;
        FileUtils.liveTag = id;
    }

    /**
     * Asks the host to launch page "1" with filter "none" and the current static FileUtils values.
     */
    public void loadDefaults() {
        try {
            if(listener!=null){
                listener.onLaunch(FileUtils.memberTag, "1","none",FileUtils.liveTag,FileUtils.updatedTag,FileUtils.tempPrefix,FileUtils.noneValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the mode flags and writes noneTag, noneValue, memberTag, isPending and isCopying into
     * FileUtils. It then binds this panel to the shared presenter before applying the filters, so
     * the presenter has its view set when setFilters runs.
     */
    public void start(ArrayList<String> filePaths, boolean addMode, boolean editMode, int targetIndex, DocumentItem model, boolean newCopy, boolean copy, boolean selectActive, String noneTag, String group, String propertyTag, boolean detailedList){
        try{
            this.detailsOnSelect = detailedList;
            this.searchActive = selectActive;
            this.addMode = addMode;
            this.editMode = editMode;
            this.selectedIndex = targetIndex;
            this.selectedItem = model;
            FileUtils.noneTag = noneTag;
            FileUtils.noneValue = group;
            FileUtils.memberTag = propertyTag;
            FileUtils.isPending = newCopy;
            FileUtils.isCopying = copy;
            PresenterHolder holder = PresenterHolder.getInstance();
            holder.init(context, uploader);
            holder.getPresenter().setView(this);
            controller = holder.getPresenter();
            controller.setFilters(filePaths, addMode, editMode);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null submission is ignored. A null or empty description is treated as add, and otherwise
     * it is parsed back into an operation code, which markSent receives along with the submission
     * name.
     */
    public void submitUpload(Submission submission, String itemId, boolean reset) {
        if (submission == null) return;
        try {
            int operation = EditMode.add.getCode();
            if (submission.getDescription() != null && submission.getDescription().length() > 0) {
                operation = parseActionType(submission.getDescription());
            }
            if (controller != null) {
                controller.markSent(operation, submission.getName(), itemId, reset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the presenter's api to parse subpath as page "1" with both flags false; no upload
     * happens here.
     */
    public void uploadFile(String subpath) {
        try {
            if (controller != null) {
                controller.api.parseList(subpath, false, false, "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null target returns before the presenter is reached.
     */
    public void removeFile(String target) {
        if (target == null) return;
        try {
            if (controller != null) {
                controller.markFailed(target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same launch as loadDefaults, except that type replaces FileUtils.tempPrefix, and it runs
     * only once a presenter is set.
     */
    public void setFileStatus(String type) {
        try {
            if(controller!=null){
                if(listener!=null){
                    listener.onLaunch(FileUtils.memberTag, "1", "none", FileUtils.liveTag, FileUtils.updatedTag, type, FileUtils.noneValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Search counts as active only for text that is non-null, non-empty and not "none", so "none"
     * disables the FAB. The text also replaces the noneValue that start stored from its group
     * argument.
     */
    public void setSearchQuery(String textValue) {
        FileUtils.noneValue = textValue;
        searchActive = textValue != null && textValue.length() > 0 && !textValue.contentEquals("none");
        setSearchActive(searchActive);
    }

    /**
     * Applies the flag to the current browser only; browsers built later take searchActive through
     * enableFab.
     */
    public void setSearchActive(boolean active) {
        try {
            if (browser != null) {
                browser.setFabEnabled(active);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the whole list instead of a single position, which suits the return from another
     * screen in onResultReceived.
     */
    public void onRefreshRequested() {
        try {
            if(browser!= null){
                browser.listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws only the row at startIndex.
     */
    @Override
    public void notifyChanged(int startIndex) {
        try {
            if(browser!= null){
                browser.listAdapter.changeItem(startIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts at parentIndex without calling refreshBrowser, unlike the removal path.
     */
    @Override
    public void notifyInserted(int parentIndex) {
        try {
            if(browser!= null){
                browser.listAdapter.insertItem(parentIndex);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the row and then refreshes the empty state, even when the browser is null.
     */
    @Override
    public void notifyRemoved(int startIndex) {
        try {
            if(browser!= null){
                browser.listAdapter.removeItem(startIndex);
            }
            refreshBrowser();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the row for "live" or "draft" listings and removes it otherwise, like onDraftResult
     * but without refreshBrowser.
     */
    public void onItemRejected(int actionType, String id, String source) {
        try {
            if(browser!= null){
                if(browser.listAdapter != null){
                    if(FileUtils.liveTag.contentEquals("live") || FileUtils.liveTag.contentEquals("draft") ){
                        browser.listAdapter.changeItem(actionType);
                    }
                    else{
                        browser.listAdapter.removeItem(actionType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the row for "live" or "active" listings and removes it otherwise, like onApproveResult
     * but without refreshBrowser.
     */
    public void onItemApproved(int actionType, String id, String source) {
        try {
            if(browser!= null){
                if(browser.listAdapter != null){
                    if(FileUtils.liveTag.contentEquals("live") || FileUtils.liveTag.contentEquals("active") ){
                        browser.listAdapter.changeItem(actionType);
                    }
                    else{
                        browser.listAdapter.removeItem(actionType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
