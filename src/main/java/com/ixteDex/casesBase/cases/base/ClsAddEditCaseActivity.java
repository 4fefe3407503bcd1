package com.ixteDex.casesBase.cases.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;

import app.cases.core.R;
import app.cases.list.CaseModule;
import app.cases.list.CasePresenter;
import app.cases.model.EventRecord;
import app.cases.types.RecordKind;
import app.file.UploadQueue;
import app.model3.Submission;

/**
 * Adds a case to the reference given as EXTRA_ITEM__COMMUNITY_ID: an EntryForm whose save puts
 * the new case at the top of the shared case list and queues it for upload. The list learns of
 * the change from EXTRA_ACTIVITY_RELOAD_DATA (request code 517).
 */
public class ClsAddEditCaseActivity extends AppCompatActivity implements EntryForm.FormListener, CasePresenter.View2 {

    private static final String EXTRA = "com.zenvoNix.tasksBase.time.base.";
    private CasePresenter presenter;
    private UploadQueue queue;
    private EntryForm form;
    private String refItemId = "none";
    private String communityId = "none";
    private String scheduled = "";
    private boolean dataChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_task);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Add Case");
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        Intent intent = getIntent();
        refItemId = intent.getStringExtra(EXTRA + "EXTRA_REF_ITEM_ID");
        communityId = intent.getStringExtra(EXTRA + "EXTRA_ITEM__COMMUNITY_ID");
        presenter = CaseModule.getInstance().getPresenter();
        presenter.setView(this);
        queue = presenter.getDataStore();
        form = new EntryForm(this, this, this);
        LinearLayout contentFrame = findViewById(R.id.contentFrame);
        contentFrame.addView(form.createView(this, intent.getStringExtra(EXTRA + "EXTRA_SEL_DATE")));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuSave) {
            form.submit(refItemId);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        form.hideKeyboard();
        if (dataChanged) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA + "EXTRA_ACTIVITY_RELOAD_DATA", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSave(String id, String entryId, String title, String detail, String date, String modifiedDate,
                       String createdDate, int actionType, long timestamp, String remoteTimestamp, int entryType) {
        scheduled = date;
        presenter.createCase(id, "newcase", RecordKind.cases.getCode(), entryId, title, detail, date, modifiedDate,
                createdDate, actionType, timestamp, 0, remoteTimestamp, "Active");
    }

    @Override
    public void onCancel() {
        onBackPressed();
    }

    /** The saved case is queued with the reference, its fields and its verify key, then the screen closes. */
    @Override
    public void onItemSaved(String savedText, String draftKey, EventRecord item) {
        if (queue != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("ref", communityId);
            params.put("item", "none");
            params.put("name", item.getName());
            params.put("description", item.getDescription());
            params.put("scheduled", scheduled);
            params.put("verify", item.getKey());
            Submission submission = new Submission();
            submission.setUrl("case");
            submission.setSuccess(false);
            submission.setSession("");
            submission.setName(item.getRemoteId());
            submission.setContentType(item.getKey());
            submission.setResponse(draftKey);
            submission.setDescription("add");
            submission.setLabel("queue");
            submission.setAttempts(0);
            submission.setParams(params);
            queue.enqueue(submission);
        }
        dataChanged = true;
        onBackPressed();
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showContent() {
    }

    @Override
    public void showCases(ArrayList<EventRecord> cases, boolean clear, boolean reset) {
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onCaseResult(String key, int index, EventRecord event) {
    }

    @Override
    public void showItemError(int index) {
    }

    @Override
    public void deleteItem(int index, String message, boolean show) {
    }

    @Override
    public void draftItem(int index, String message, boolean show, String displayName) {
    }

    @Override
    public void completeItem(int index, String message, boolean show, String displayName) {
    }

    @Override
    public void cancelItem(int index, String message, boolean show, String displayName) {
    }

    @Override
    public void approveItem(int index, String message, boolean show, String displayName) {
    }

    @Override
    public void onItemInserted(int index) {
        dataChanged = true;
    }

    @Override
    public void onItemChanged(int index) {
    }

    @Override
    public void onItemRemoved(int index) {
    }

    @Override
    public void onItemUpdated(int index) {
    }

    @Override
    public void onItemReplaced(int index, EventRecord event) {
    }
}
