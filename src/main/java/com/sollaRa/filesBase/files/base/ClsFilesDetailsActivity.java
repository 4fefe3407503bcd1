package com.sollaRa.filesBase.files.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.data.item.DocumentItem;
import app.documents.list.DocumentListPresenter;
import app.documents.list.PresenterHolder;
import app.file.UploadQueue;
import app.model3.Submission;
import app.res3.LayoutRes;
import app.res3.ViewIds;
import app.util.FileUtils;
import com.sollaRa.filesBase.filesListing.FileItem;
import com.synetra.messaging.FileViewController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Detail screen for one DocumentItem passed in the launching Intent. It hosts a FileItemView and
 * serves as the shared presenter's view, so the row's menu actions run from here. Each server
 * outcome goes back to the caller through setResult, under the keys FileViewController reads, and
 * finishes.
 */
public class ClsFilesDetailsActivity extends AppCompatActivity implements DocumentListPresenter.DocumentListView {

    private DocumentListPresenter presenter;
    private FileItemView itemView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityAddEditDoc);
        setSupportActionBar((Toolbar) findViewById(ViewIds.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = findViewById(ViewIds.progressBar);
        progressBar.setVisibility(View.GONE);
        presenter = PresenterHolder.getInstance().getPresenter();
        presenter.setView(this);
        DocumentItem item = (DocumentItem) getIntent().getSerializableExtra("com.sollaRa.filesBase.files.base.EXTRA_ITEM_DATA");
        int position = getIntent().getIntExtra("com.sollaRa.filesBase.files.base.EXTRA_POSITION", 0);
        itemView = new FileItemView(this, this, item, position, null, null, presenter);
        LinearLayout contentFrame = findViewById(ViewIds.contentFrame);
        contentFrame.addView(itemView.createView(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns one outcome: the row's position and reference, the flag under the given key and
     * the new status when there is one.
     */
    private void finishWith(int position, String reference, String flag, String status) {
        Intent intent = new Intent();
        intent.putExtra("com.sollaRa.filesBase.files.base.EXTRA_POSITION", position);
        intent.putExtra("com.sollaRa.filesBase.files.base.EXTRA_FILE_ID", reference);
        intent.putExtra(flag, true);
        intent.putExtra("com.sollaRa.filesBase.files.base.EXTRA_FILE_STATUS", status);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemDeleted(int position, String message, boolean success) {
        finishWith(position, message, "com.sollaRa.filesBase.files.base.EXTRA_DELETED", null);
    }

    @Override
    public void removeFromList(int position, String message, boolean success, String statusCode) {
        finishWith(position, message, "com.sollaRa.filesBase.files.base.EXTRA_ARCHIVED", statusCode);
    }

    @Override
    public void onApproveResult(int position, String message, boolean success, String statusCode) {
        finishWith(position, message, "com.sollaRa.filesBase.files.base.EXTRA_APPROVED", statusCode);
    }

    @Override
    public void onDraftResult(int position, String message, boolean success, String statusCode) {
        finishWith(position, message, "com.sollaRa.filesBase.files.base.EXTRA_DRAFTED", statusCode);
    }

    @Override
    public void onRenamed(int position, String filename, String title, boolean showError) {
        itemView.entry.setSummary(title);
        itemView.bindEntry(itemView.entry);
    }

    /**
     * A downloaded or local file opens in the viewer its type calls for.
     */
    @Override
    public void onFileListed(String fileId, FileItem item) {
        new FileViewController(this, this).onListLoaded(fileId, item);
    }

    /**
     * Queues an edited document's details, and its new file when one was picked, for upload.
     */
    @Override
    public void showFileAction(String filename, String fileId, String statusCode, DocumentItem item) {
        UploadQueue queue = presenter.getSource();
        if (queue == null) {
            return;
        }
        Submission submission = new Submission();
        submission.setUrl("document");
        // A newly picked file is a stored path (the hash) or a uri (the source, "null" when none).
        String hash = item.getHash();
        String source = item.getSource();
        boolean hasPath = hash != null && hash.length() > 0;
        boolean hasUri = source != null && source.length() > 0 && !source.contentEquals("null");
        submission.setSuccess(hasPath || hasUri);
        submission.setSession(hasPath ? hash : "");
        submission.setToken(hasPath || !hasUri ? null : source);
        submission.setMessage(hasUri ? FileUtils.getDisplayName(this, Uri.parse(source)) : null);
        submission.setName(item.getReference());
        submission.setContentType(item.getTag());
        submission.setResponse(statusCode);
        submission.setDescription("edit");
        submission.setLabel("queue");
        submission.setAttempts(0);
        HashMap<String, String> params = new HashMap<>();
        params.put("ref", item.getReference());
        params.put("name", item.getName());
        params.put("description", item.getDescription());
        params.put("keywords", "");
        params.put("group", item.getGroup());
        params.put("verify", item.getTag());
        submission.setParams(params);
        queue.enqueue(submission);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setRefreshing(boolean status) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void clearAllView() {
    }

    @Override
    public void loadThumbnailView(String serverFile, ImageView thumbView) {
    }

    @Override
    public void showDocuments(ArrayList<DocumentItem> documents, boolean disableCache, boolean showError, String errorMessage) {
    }

    @Override
    public void showMessage(String title, String message) {
    }

    @Override
    public void onItemUpdated(int position, DocumentItem item) {
    }

    @Override
    public void notifyChanged(int position) {
    }

    @Override
    public void resetList() {
    }

    @Override
    public void onItemStateChangedView(boolean isBusy, DocumentItem item) {
    }

    @Override
    public void onStatusChangedView(int position, DocumentItem item, boolean hasPrevious) {
    }

    @Override
    public void setItemBusy(DocumentItem item, boolean status) {
    }

    @Override
    public void onItemGone(String id) {
    }

    @Override
    public void onItemRemoved(int position) {
    }

    @Override
    public void onClear() {
    }

    @Override
    public void notifyInserted(int position) {
    }

    @Override
    public void notifyRemoved(int position) {
    }
}
