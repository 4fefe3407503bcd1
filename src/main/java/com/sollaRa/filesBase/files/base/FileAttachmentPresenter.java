/*
 * Connects the files screen to a DocumentListPresenter. initViews inflates the layout and looks up
 * its containers, and inflateView puts a lazily built FilesGridView into contentContainer. Taps,
 * long presses, saves and download results arrive through the implemented listener interfaces and
 * are passed on to the controller or its api. The presenter moves between list, detail and empty
 * states by switching the visibility of placeholderLayout, detailContainer, headerPanel and the
 * add button, and it clears the controller or its selection on the way. initViews must run before
 * inflateView, setFabEnabled and the show and reset methods, because they all use views it looks
 * up.
 */
package com.sollaRa.filesBase.files.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.data.item.DocumentItem;
import app.documents.list.DocumentListPresenter;
import app.res3.LayoutRes;
import app.res3.ViewIds;
import app.status.DocumentStatus;
import app.status.EditMode;
import app.status.ListKind;
import app.util.FileUtils;

import com.sollaRa.filesBase.fileViewing.FileDownloadTask;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

//controls attachment list display and processing
public class FileAttachmentPresenter implements FilesGridView.FilesGridListener, FileAttachmentView.AttachmentListener, FileItemView.ItemHost, FileDownloadTask.DownloadListener {

    /**
     * Starts at construction time, so isClickAllowed also refuses taps in the first second after
     * the presenter is built.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long clickIntervalMs = 1000;

    private Context context;
    private Activity activity;
    private View  rootView ;
    public LinearLayout detailContainer,headerPanel,contentContainer;
    public View  itemContentView;
    private FloatingActionButton addButton;
    private TextView emptyText;
    public FilesGridView listAdapter;
    public FileItemView currentItemView;
    private  RelativeLayout footerLayout,parentLayout;
    public RelativeLayout placeholderLayout;
    private DocumentListPresenter controller;

    private boolean fabEnabled;

    /**
     * activity launches the add/edit screen and is passed to saveFile. context serves toasts,
     * inflation and api calls, and layout is handed to each FileItemView. FileUtils.clearTempMedia
     * runs on every construction, before any view exists.
     */
    public FileAttachmentPresenter(Activity activity, Context context, DocumentListPresenter controller,RelativeLayout layout) {
        this.context = context;
        this.activity = activity;
        this.controller = controller;
        this.parentLayout = layout;
        FileUtils.clearTempMedia(context);
    }

    /**
     * Debounces taps: a tap is accepted only if at least clickIntervalMs (1000 ms) has passed
     * since the last accepted one, and only accepted taps move the timestamp. Example: after a tap
     * accepted at t=0, taps at t=400 and t=900 are refused, and one at t=1000 is accepted and
     * restarts the window.
     */
    private boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < clickIntervalMs) {
            return false;
        }
        lastClickTime = now;
        return true;
    }


    @Override
    public void onLoadingChanged(boolean loading) {
        try {
            if (controller != null) {
                if (loading) {
                    controller.showProgress();
                } else {
                    controller.hideView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }
    @Override
    public void showMessage(String header, String message) {
        DocumentListPresenter controller = this.controller;
        if (controller != null) {
            controller.showMessage(header, message);
        }
    }
    @Override
    public void loadThumbnailView(String thumbUrl, ImageView imageView) {
        try {
            if (controller != null) controller.loadThumbnail(thumbUrl, imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCountChanged(int count) {
        updateCount(count);
    }
    @Override
    public void onPageLoad(int page) {
        // The page number travels as a string in the third argument of controller.updateDocument.
        // The other arguments are literals and FileUtils fields, so only the page varies between
        // calls.
        String last = String.valueOf(page);
        try {
            controller.updateDocument(false, FileUtils.memberTag,last,
                    "none","none",FileUtils.uniqueSuffix,
                    FileUtils.savedName,FileUtils.liveTag,FileUtils.updatedTag,FileUtils.tempPrefix,
                    FileUtils.noneValue,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onItemLongClick(View v, int position, DocumentItem item) {
        try {
            // The item's encoded hash picks the mode passed to api.saveFile: 2 for Other, Unknown
            // and None, and 1 for anything else. This presenter is passed as the listener, so the
            // outcome comes back through onDownloadResult.
            String ext = item.getEncodedHash();
            if(ext.contentEquals("Other")||ext.contentEquals("Unknown")||ext.contentEquals("None")){
                if(controller != null && controller.api != null)  controller.api.saveFile(context,activity,2,item,this);
            }else{
                if(controller != null && controller.api != null) controller.api.saveFile(context,activity,1,item,this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onItemClick(View v, int position, DocumentItem item) {
        try {
            // Taps inside the debounce window are dropped before any item check.
            if (!isClickAllowed()) return;
            handleItemTap(position, item);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //process selected list item
    private void handleItemTap(int position, DocumentItem item) {
        try {

            if (item.getSyncState()  == DocumentStatus.sent.getCode()) {
                if(item.getCategory() == ListKind.files.getValue()){
                    if (item.getStatus().contentEquals("Active") || item.getStatus().contentEquals("Draft")
                            || item.getStatus().contentEquals("Complete")|| item.getStatus().contentEquals("Cancelled")) {
                        if(controller != null && controller.api != null) {
                            controller.showProgress();
                            controller.api.loadFileDetails(position,item);
                        }
                    }
                    else if (item.getStatus().contentEquals("Inactive")) {
                        Toast.makeText(context, "Inactive Document", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Processing error", Toast.LENGTH_SHORT).show();
                    }
                }

            }else{
                Toast.makeText(context, "Processing", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {
        // Hides the controller's view before the error toast, so progress does not stay on screen
        // after a cancel.
        try {
            if(controller!= null) {
                controller.hideView();
            }
            Toast.makeText(context, "Error in Processing", Toast.LENGTH_SHORT).show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onListShown() {
        if (controller != null) controller.refreshDisplay();
    }
    @Override
    public void onAttachmentSaved(String guid, String assocGuid, String fileName, String description, String notes, String category,
                                  String parentHash, Uri uri, String path, String extension, String sizeStr, String timeStr,
                                  int modeCode, long accountId, String hash, int operationType) {
        // The list layout is restored before the upload starts. The mode code maps to an action
        // string: add gives newfile, edit gives editfile, and any other code also falls back to
        // newfile. Every upload is sent as the files kind with status Active.
        resetView();
        try {
            if(controller != null){
                String opAction = modeCode == EditMode.add.getCode() ? "newfile" :
                        modeCode == EditMode.edit.getCode() ? "editfile" : "newfile";
                controller.uploadDocument(guid,assocGuid,opAction,ListKind.files.getValue(),fileName,description,notes,category,parentHash,uri,path,extension,sizeStr,timeStr,modeCode,accountId,hash,operationType,"Active");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCloseRequested() {
        resetView();
    }

    @Override
    public void onFieldFocused() {
        DocumentListPresenter controller = this.controller;
        if (controller != null) {
            controller.refreshView();
        }
    }
    @Override
    public void onProgress(int percent) {

    }
    @Override
    public void onDownloadResult(boolean success, String fileName, String filePath, int type) {
        // Dismisses the controller's progress first, then lets the api report the save outcome.
        // When the api is null, only the report is skipped.
        if(controller != null) {
            controller.hideView();
            if(controller.api != null){
                controller.api.showSaveResult(context,success,fileName,filePath,type);
            }
        }
    }

    /**
     * Must follow initViews, since addButton comes from it. The flag is stored before the button
     * is touched, so it keeps the new value even if the button call throws. Enabling shows the
     * button and wires it to onAddNewFile; disabling only hides it.
     */
    public void setFabEnabled(boolean fabEnabled) {
        try {
            this.fabEnabled = fabEnabled;
            if (fabEnabled) {
                addButton.show();
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAddNewFile();
                    }
                });
            } else {
                addButton.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames the open detail entry only while detailContainer is visible and the entry's
     * reference equals oldName; otherwise nothing changes. Only IndexOutOfBoundsException is
     * caught here, so other exceptions reach the caller.
     */
    public void updateLinkedName(String oldName,String newName){
        try{
            if(currentItemView != null) {
                if (detailContainer.getVisibility() == View.VISIBLE) {
                    if(currentItemView.entry != null &&  currentItemView.entry.getReference() != null) {
                        if (currentItemView.entry.getReference().contentEquals(oldName)) {
                            currentItemView.entry.setSummary(newName);
                            Toast.makeText(context, "File Renamed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(boolean b) {
        try {
            //hide fab while scrolling
            if (b) {
                // show() is reapplied only when fabEnabled, so a disabled button keeps the state
                // initViews gave it.
                if (fabEnabled) addButton.show();
            } else {
                if (addButton.isShown()) addButton.hide();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a new FileItemView for the item on every call. It switches to the detail state
     * through showListContent, then replaces whatever detailContainer held with the new view.
     */
    public void showItemView(int position, DocumentItem item){
        try {
            currentItemView = new FileItemView(activity,context, item, position,parentLayout,this,controller);
            itemContentView = currentItemView.createView(context);
            showListContent();
            detailContainer.removeAllViews();
            detailContainer.addView(itemContentView);

        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    /**
     * The grid is created on the first call with controller.documents. Later calls reuse that
     * instance and only pass the view string to createView.
     */
    public View getListView(String view){
        if(listAdapter != null){
            return listAdapter.createView(view);
        }else {
            listAdapter = new FilesGridView(context,this,controller.documents);
            return listAdapter.createView(view);
        }
    }

    /**
     * Applies the same sent and files-category gate as handleItemTap, without the status check. It
     * returns rootView whether or not a detail view was built.
     */
    public View getItemView(int position, DocumentItem item){
        try {
            if (item.getSyncState()   == DocumentStatus.sent.getCode()) {
                if(item.getCategory() == ListKind.files.getValue()) {
                    showItemView(position, item);
                }
            }else{
                Toast.makeText(context, "Processing", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  rootView;
    }




    /**
     * Fills the content area with the list and wires the add button only if fabEnabled is already
     * set. It returns rootView, which is null until initViews has run.
     */
    public View inflateView(Context context, String filesView){
        try {
            showListView(filesView);
            if(fabEnabled){
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAddNewFile();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    private  void showListView(String parentView){
        try{
            View listView = getListView(parentView);
            // The list takes the full width of contentContainer and only its own height.
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            contentContainer.setVisibility(View.VISIBLE);
            contentContainer.removeAllViews();
            contentContainer.addView(listView,contentParams);

            // The shared FileUtils.mediaCount is set to the document count, or 0 when
            // controller.documents is null, and the same number goes on through updateCount.
            FileUtils.mediaCount = controller.documents != null ? controller.documents.size() : 0;
            updateCount(FileUtils.mediaCount);

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Empty state: shows the placeholder, empties and hides the detail container, and clears the
     * controller. A failure in clearAll is caught and logged by its own inner catch.
     */
    public void showEmptyState() {
        try {
            if(placeholderLayout != null) {
                placeholderLayout.setVisibility(View.VISIBLE);
            }
            if(detailContainer != null) {
                detailContainer.removeAllViews();
                detailContainer.setVisibility(View.GONE);
            }
            try {
                DocumentListPresenter controller = this.controller;
                if (controller != null) {
                    controller.clearAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }catch (Exception e){
            e.printStackTrace();
        }


    }


    /**
     * Returns to the list state after a save or close. Content is made visible, the header is
     * hidden and emptied, the add button is shown again if enabled, and the controller is cleared.
     * detailContainer is left unchanged.
     */
    public void resetView(){
        try {
            if (fabEnabled) {
                addButton.show();
            }
            contentContainer.setVisibility(View.VISIBLE);

            if (headerPanel != null) {
                headerPanel.setVisibility(View.GONE);
                headerPanel.removeAllViews();
            }


            try {
                DocumentListPresenter controller = this.controller;
                if (controller != null) {
                    controller.clearAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Inflates the files layout without a parent and looks up every container the other methods
     * use. The add button's first visibility follows fabEnabled as it stands at this moment, so
     * enableFab must be called earlier to affect it.
     */
    public void initViews(){
        try{
            rootView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(LayoutRes.filesLayout,null);

            addButton = rootView.findViewById(ViewIds.addButton);
            emptyText = rootView.findViewById(ViewIds.emptyText);
            headerPanel =  rootView.findViewById(ViewIds.headerPanel);
            headerPanel.setVisibility(View.GONE);
            contentContainer = rootView.findViewById(ViewIds.contentContainer);
            detailContainer = rootView.findViewById(ViewIds.detailContainer);
            placeholderLayout = rootView.findViewById(ViewIds.placeholderLayout);
            footerLayout = rootView.findViewById(ViewIds.footerLayout);

            if(fabEnabled)  addButton.show();
            else addButton.hide();

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Can only turn the flag on. false is ignored, and true is also ignored while
     * FileUtils.noneValue equals none. The button itself is not touched; initViews, inflateView
     * and resetView read the flag later.
     */
    public void enableFab(boolean enable) {
        if(enable){
            if(!FileUtils.noneValue.contentEquals("none")){
                this.fabEnabled = enable;
            }
        }
    }


    /**
     * Passes the count to controller.removeItem; it is called from onCountChanged and from
     * showListView.
     */
    public void updateCount(int count) {
        try {
            DocumentListPresenter controller = this.controller;

            if (controller != null) {
                controller.removeItem(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAddNewFile(){
        try {

            // Sends the literal none as the reference and FileUtils.noneValue as the community
            // value.
            startAddEditActivity("none",FileUtils.noneValue);

        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    private void startAddEditActivity(String referenceId,String communityId) {
        try {
            Intent intent = new Intent(activity, ClsAddEditDocActivity.class);
            intent.putExtra("com.sollaRa.filesBase.files.base.EXTRA_REF_ITEM_ID", referenceId);
            intent.putExtra("com.sollaRa.filesBase.files.base.EXTRA_ITEM__COMMUNITY_ID", communityId);
            // Started for result with request code 343, so the activity's result handling must
            // match that code to receive the add/edit screen's outcome.
            activity.startActivityForResult(intent, 343);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Detail state: hides the placeholder, shows detailContainer and asks the controller to clear
     * its selection. showItemView calls this before inserting the detail view.
     */
    public void showListContent(){
        try {
            if(placeholderLayout != null) {
                placeholderLayout.setVisibility(View.GONE);
            }
            if(detailContainer != null) {
                detailContainer.setVisibility(View.VISIBLE);
            }
            try {
                DocumentListPresenter controller = this.controller;
                if (controller != null) {
                    controller.clearSelection();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
