/*
 * Hosts a screen for attaching a document: it builds its toolbar and progress views, takes the
 * shared DocumentListPresenter from PresenterHolder, and places a FileAttachmentView inside the
 * content frame. Files picked in other activities come back through onActivityResult and are
 * handed to that view after size checks. When the view saves an attachment, the presenter's
 * uploadDocument is called, and the presenter calls back through the DocumentListView methods,
 * where showFileAction turns a DocumentItem into a Submission on the presenter's UploadQueue.
 * Flags set by those callbacks are returned to the caller as result extras when the screen closes.
 * onCreate must set the content view and fetch the presenter before readIntentExtras, because
 * building the listing uses both.
 */
package com.sollaRa.filesBase.files.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.res3.DrawableRes;
import app.res3.LayoutRes;
import app.res3.ResourceIdsOne;
import app.res3.ResourceIdsTwo;
import app.res3.ViewIds;
import app.data.item.DocumentItem;
import app.documents.list.DocumentListPresenter;
import app.documents.list.PresenterHolder;
import app.status.EditMode;
import app.status.ListKind;
import app.util.FileUtils;
import app.file.UploadQueue;
import app.model3.Submission;
import com.sollaRa.filesBase.filesListing.FileItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts both as the attachment view's listener and as the presenter's view. Most presenter
 * callbacks are left empty here; only the progress, insert, change, refresh and file-action
 * callbacks change state.
 */
public class ClsAddEditDocActivity extends AppCompatActivity implements FileAttachmentView.AttachmentListener, DocumentListPresenter.DocumentListView{
    /**
     * Shown as the action bar title in setupToolbar; nothing in this class changes it.
     */
    private String title = "Add File";
    /**
     * Both ids are replaced from the launching intent in readIntentExtras. getStringExtra yields
     * null when an extra is absent, so these defaults hold only when no intent is present.
     */
    private String refItemId = "" ;
    /**
     * Sent as the group parameter when buildParams prepares an add request.
     */
    private String communityId = "none" ;
    private Toolbar toolbar;
    private DocumentListPresenter uploadController;
    private FileAttachmentView fileListing;
    /**
     * Set by notifyChanged or when a list of picked files is added. Either this flag or itemAdded
     * makes onBackPressed return RESULT_OK with extras.
     */
    private boolean reloadData;
    private View emptyView;
    private ProgressBar progressBar;
    private Dialog progressDialog;
    private LinearLayout contentLayout;
    private UploadQueue queueManager;

    /**
     * Recorded by notifyInserted and passed back to the caller in onBackPressed.
     */
    private boolean itemAdded;
    private int itemPosition;
    /**
     * Starts at construction time, so a tap on the add action within the first second of the
     * activity's life is ignored as well.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long clickDelay = 1000 ;

    /**
     * Starts false, so the done action stays hidden until the presenter calls
     * setRefreshing(false).
     */
    private boolean menuItemVisible;

    // Ignores clicks that come within clickDelay of the previous accepted one.
    private boolean isClickAllowed() {
        // With clickDelay at 1000, a click 600 ms after the last accepted one is rejected and does
        // not move lastClickTime. The window is therefore measured from the last accepted click,
        // not from the last attempt.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < clickDelay) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout. The progress
     * bar is tinted and then hidden until setLoading(true) shows it.
     */
    private void initViews() {
        try {
            toolbar = findViewById(ViewIds.toolbar);
            contentLayout = findViewById(ViewIds.contentFrame);
            emptyView = findViewById(ViewIds.emptyView);
            contentLayout.setVisibility(View.VISIBLE);
            progressBar = findViewById(ViewIds.progressBar);
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, ResourceIdsOne.firstId), PorterDuff.Mode.SRC_IN );
            progressBar.setVisibility(View.GONE);
        } catch (Exception ex ) {
            ex.printStackTrace();
        }
    }

    private void setupToolbar() {
        try {
            // The toolbar must be installed as the support action bar before getSupportActionBar
            // can return it. The navigation and overflow icons are then tinted with the same
            // colour resource as the progress bar.
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                SpannableString stringTitle = new SpannableString(title != null ? title : "");
                stringTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(stringTitle);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), DrawableRes.homeIndicator));
                toolbar.getNavigationIcon().setColorFilter(getResources().getColor(ResourceIdsOne.firstId), PorterDuff.Mode.SRC_ATOP);
                toolbar.getOverflowIcon().setColorFilter(getResources().getColor(ResourceIdsOne.firstId), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a title-less dialog with a transparent, undimmed window that the user cannot dismiss
     * with back or an outside touch. It is shown and dismissed only through setLoading.
     */
    private void createProgressDialog() {
        try {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception ex ) {
            ex.printStackTrace();
        }
    }

    private void showProgressBar() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Returns an empty map when the document is null or its category is not the files list kind.
     * The add code posts a new entry under communityId with the given member id, while the edit
     * code reuses the document's own reference and group. Any other operation code returns before
     * the verify entry is added, so only add and edit requests carry the tag.
     */
    private HashMap<String, String> buildParams(DocumentItem mDocument, String memberId, String operation) {
        HashMap<String, String > params = new HashMap<>();
        if(mDocument!=null && mDocument.getCategory()==ListKind.files.getValue()) {

            if (mDocument.getOperation() == EditMode.add.getCode()) {
                String id = memberId;
                // Example: a null or "" memberId is sent as "none".
                if(id==null || id.length()==0){
                    id="none";
                }
                params.put("ref", FileUtils.noneTag);
                params.put("type", FileUtils.memberTag);
                params.put("group",communityId);
                params.put("item", id);
                params.put("name",mDocument.getName());
                params.put("description",mDocument.getDescription());
            } else if (mDocument.getOperation() == EditMode.edit.getCode()) {
                params.put("ref", mDocument.getReference());
                params.put("name", mDocument.getName());
                params.put("description",mDocument.getDescription());
                params.put("keywords","");
                params.put("group",mDocument.getGroup());
            } else {
                return params;
            }
            params.put("verify", mDocument.getTag());
        }
        return params;
    }

    /**
     * Runs at the end of onCreate, after the presenter has been fetched, because initFileListing
     * hands this activity to that presenter.
     */
    private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                refItemId = intent.getStringExtra("com.sollaRa.filesBase.files.base.EXTRA_REF_ITEM_ID");
                communityId = intent.getStringExtra("com.sollaRa.filesBase.files.base.EXTRA_ITEM__COMMUNITY_ID");
                initFileListing();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns an EditMode code into the label stored on a Submission; any unknown code gives an
     * empty label.
     */
    private String getActionName(int op) {
        if(op==EditMode.add.getCode()) {
            return "add";
        } else if(op == EditMode.edit.getCode()) {
            return "edit";
        }
        return "";
    }
    private void hideProgressBar() {
        try {
            if (progressBar!= null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The presenter's progress callbacks drive the dialog and the inline bar together through
     * setLoading.
     */
    @Override
    public void hideProgress() {
        setLoading(false);
    }

    @Override
    public void showProgress() {
        setLoading(true);
    }

    @Override
    public void notifyInserted(int position) {
        itemAdded = true;
        itemPosition = position;
    }

    public void hideProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void notifyChanged(int position) {
        reloadData = true;
    }

    @Override
    public void notifyRemoved(int position) {

    }

    @Override
    public void setItemBusy(DocumentItem item, boolean busy) {

    }

    /**
     * Works on this activity's own window; the win argument is used only to resolve the colour.
     * Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
     * setStatusBarColor take effect.
     */
    public void setStatusBarTransparent(Activity win) {
        try {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(win,ResourceIdsOne.firstId));
        } catch (Exception ex){
            ex.printStackTrace();
        }

    }

    public void showProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClear() {

    }

    @Override
    public void showFileAction(String groupRef, String emptyTag, String menuTag, DocumentItem mDocument) {
        try {
            if (queueManager != null) {
                Submission task = new Submission();
                task.setUrl("document");
                String hash = mDocument.getHash();
                Uri sourceUri = Uri.parse(mDocument.getSource());
                if (hash != null && hash.length() > 0) {
                    task.setSuccess(true);
                    task.setSession(hash);
                    task.setToken(null);
                } else if (sourceUri != null) {
                    task.setSuccess(true);
                    task.setToken(String.valueOf(sourceUri));
                    task.setMessage(FileUtils.getDisplayName(this, sourceUri));
                    task.setSession("");
                } else {
                    task.setSuccess(false);
                    task.setSession("");
                    task.setToken(null);
                }
                task.setName(mDocument.getReference());
                task.setContentType(mDocument.getTag());
                task.setResponse(menuTag);
                // The label comes from getActionName, so add and edit operations are told apart in
                // the queue, and any other code gets an empty label.
                task.setLabel(getActionName(mDocument.getOperation()));
                task.setDescription("queue");
                task.setAttempts(0);
                HashMap<String, String> params = buildParams(mDocument, groupRef, emptyTag);
                task.setParams(params);
                queueManager.enqueue(task);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onFieldFocused() {

    }

    @Override
    public void onItemGone(String authUid) {

    }

    /**
     * This screen only adds files, so no edited entry has a linked record to rename.
     */
    @Override
    public void updateLinkedName(String id, String name) {

    }

    @Override
    public void onCloseRequested() {

    }

    @Override
    public void onFileListed(String name, FileItem item) {

    }

    @Override
    public void removeFromList(int positionClicked, String emptyTag, boolean desync, String message) {

    }

    @Override
    public void onAttachmentSaved(String refType, String refItemId, String table, String type, String title, String keywords, String coverUri, Uri uri, String displayName, String fileType, String fileCrypto, String fileId, int width, long height, String filePath, int emptyTag) {
        try {
            if (uploadController != null) {
                String menuTag = "";
                if (width == EditMode.add.getCode()) {
                    menuTag = "newfile";
                } else if (width == EditMode.edit.getCode()) {
                    menuTag = "editfile";
                } else {
                    menuTag = "newfile";
                }

                uploadController.uploadDocument(refType, refItemId, menuTag, ListKind.files.getValue(), table, type, title, keywords, coverUri, uri, displayName, fileType, fileCrypto, fileId, width, height, filePath, emptyTag, "Active");

            }
        } catch (Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Showing puts up the dialog before revealing the bar, and hiding reverses that order. Each
     * helper checks for null, so a call made before the views exist does nothing.
     */
    public void setLoading(boolean loading) {
        try {
            if(loading)  {
                showProgressDialog();
                showProgressBar();
            } else {
                hideProgressBar();
                hideProgressDialog();
            }
        } catch (Exception ex ) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // invalidateOptionsMenu makes the system call onCreateOptionsMenu again, which reads
        // menuItemVisible and hides the done action while a refresh runs.
        menuItemVisible = !refreshing;
        invalidateOptionsMenu();
    }


    @Override
    public void onStatusChangedView(int position, DocumentItem obj, boolean hasSuccess) {
    }


    @Override
    public void loadThumbnailView(String thumbnailUrl, ImageView imgStatus) {

    }

    @Override
    public void onReset() {

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        try {
            switch (requestCode) {
                case 301:
                    // Request 301 accepts a path only after the photo size check.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("strFilePath");
                        if (path != null && path.length() > 0) {
                            if(FileUtils.isFileWithinLimit("photo",path,this)){
                                fileListing.setFileFromPath(path);
                            }
                        }
                    }
                    break;
                case 302:
                    // Request 302 needs the path to pass both the video and the photo size checks
                    // before it is set.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("strFilePath");
                        if (path != null && path.length() > 0) {
                            if(FileUtils.isFileWithinLimit("video",path,this)) {
                                if (FileUtils.isFileWithinLimit("photo", path, this)) {
                                    fileListing.setFileFromPath(path);
                                }
                            }
                        }
                    }
                    break;
                case 303:
                    // Request 303 checks only that data is present, not the result code, while
                    // request 254 below also requires RESULT_OK.
                    if (data != null) {
                        uri = data.getData();
                        if (uri != null) {
                            String displayName = FileUtils.getDisplayName(this, uri);
                            if (displayName.length() > 0 && FileUtils.isSizeAllowed(this, FileUtils.getFileSize(this, uri))) {
                                fileListing.setFileFromUri(uri);
                            }
                        }
                    }
                    break;
                case 254:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        uri = data.getData();
                        if (uri != null) {
                            String displayName = FileUtils.getDisplayName(this, uri);
                            if (displayName.length() > 0 && FileUtils.isSizeAllowed(this, FileUtils.getFileSize(this, uri))) {
                                fileListing.setFileFromUri(uri);
                            }
                        }
                    }
                    break;
                case 593:
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            // Request 593 returns a list of FileItem objects. Adding them sets
                            // reloadData, so the onBackPressed that follows closes the screen with
                            // RESULT_OK.
                            ArrayList<FileItem> list = (ArrayList<FileItem>) data.getSerializableExtra("com.sollaRa.filesBase.filesListing.EXTRA_SELECTED_FILES_ARRAYLIST");
                            if (list != null && list.size() > 0) {
                                if (fileListing != null) {
                                    fileListing.addFiles(list);
                                    reloadData = true;
                                    onBackPressed();
                                }
                            }
                        }
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        // A cancelled selection clears the form and leaves. Unless an earlier
                        // callback set a flag, the exit goes through the default back handling.
                        if (fileListing != null) {
                            fileListing.clearForm();
                            onBackPressed();
                        }
                    }
                    break;
            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // With no flag set, the default back handling runs and no result is set, so the caller
        // gets a cancelled result. Otherwise all three values are returned as extras with
        // RESULT_OK.
        if(reloadData || itemAdded) {
            Intent intent = new Intent();
            intent.putExtra("com.sollaRa.filesBase.files.base.EXTRA_RELOAD_DATA", reloadData);
            intent.putExtra("com.sollaRa.filesBase.files.base.EXTRA_ITEM_ADDED", itemAdded);
            intent.putExtra("com.sollaRa.filesBase.files.base.EXTRA_ITEM_POSITION", itemPosition);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
    

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   // Restore state members from saved instance
        try {
            // requestWindowFeature has to come before setContentView, which Android enforces.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setStatusBarTransparent(this);
            hideKeyboard(this);
            setContentView(LayoutRes.activityAddEditDoc);
            initViews();
            setupToolbar();
            createProgressDialog();
            // The presenter is shared through PresenterHolder. It and its UploadQueue must be in
            // place before readIntentExtras builds the listing and before showFileAction can queue
            // anything.
            uploadController = PresenterHolder.getInstance().getPresenter();
            queueManager = uploadController.getSource();
            readIntentExtras();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(ResourceIdsTwo.firstId, menu);
            MenuItem doneItem = menu.findItem(ViewIds.doneAction);
            MenuItem addItem = menu.findItem(ViewIds.addAction);
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(getResources().getColor(ResourceIdsOne.firstId), PorterDuff.Mode.SRC_ATOP);
                }
            }
            // The add action is always shown; only the done action follows menuItemVisible.
            if (menuItemVisible) {
                doneItem.setVisible(true);
            } else {
                doneItem.setVisible(false);
            }
            addItem.setVisible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The done action asks the attachment view to submit, and the screen closes only when
        // submitAttachment returns true, so a rejected form stays open.
        if (id == ViewIds.doneAction) {
            if(hasPendingChanges()) {
                onBackPressed();
            }
            return true;
        } else if(id ==ViewIds.addAction ) {
            // The add action is throttled by isClickAllowed before openFileAttachment is called.
            if(isClickAllowed()) {
                resetListing();
            }
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void showMessage(String action, String content) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause writes the cancelled-recording text into the attachment view's preview,
        // including a pause caused by launching another activity.
        if(fileListing!=null ) {
            fileListing.updatePreviewText("Audio recording is cancelled");
        }
    }

    @Override
    public void onApproveResult(int position, String emptyTag, boolean desync, String message){

    }

    @Override
    public void clearAllView() {

    }

    @Override
    public void resetList() {

    }

    @Override
    public void onDraftResult(int position, String emptyTag, boolean desync, String message) {

    }

    @Override
    public void onItemDeleted(int positionClicked, String emptyTag, boolean desync) {

    }

    @Override
    public void onItemRemoved(int position) {

    }

    @Override
    public void onItemUpdated(int position, DocumentItem item) {

    }

    @Override
    public void onItemStateChangedView(boolean state, DocumentItem dto) {

    }

    @Override
    public void onRenamed(int position, String emptyTag, String withZipped, boolean isEmpty) {

    }

    @Override
    public void onListShown() {

    }

    @Override
    public void showDocuments(ArrayList<DocumentItem> files, boolean canLoadMore, boolean filter, String tag) {

    }



    public void initFileListing() {
        try {
            // Registers this activity as the presenter's view, then builds a FileAttachmentView
            // with FileUtils.lastUri and replaces whatever the content frame held. Only
            // IndexOutOfBoundsException is caught here; other failures reach the handler in
            // readIntentExtras.
            uploadController.setView(this);
            fileListing = new FileAttachmentView(this, this, this, FileUtils.lastUri, false);
            View fileListingView = fileListing.createView(this);
            contentLayout.removeAllViews();
            contentLayout.addView(fileListingView);

        } catch (IndexOutOfBoundsException ex ) {
            ex.printStackTrace();
        }
    }

    public void resetListing() {
        try {
            if(fileListing!=null) {
                fileListing.openFileAttachment();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean hasPendingChanges() {
        // Calls submitAttachment on the attachment view and returns its result. It returns false
        // when there is no view or when the call throws.
        boolean check  = false;
        try {
            if (fileListing != null) {
                check = fileListing.submitAttachment();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return check;
    }
    
    

    public void hideKeyboard(Activity context) {
        try {
            // Hides the soft keyboard only when the input method is accepting text and some view
            // holds focus. onCreate calls it before the content view is set.
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputMethodManager.isAcceptingText()){
                View view = context.getCurrentFocus();
                if(view!=null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }
}
