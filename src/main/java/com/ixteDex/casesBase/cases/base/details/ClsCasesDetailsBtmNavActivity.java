package com.ixteDex.casesBase.cases.base.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixteDex.casesBase.cases.base.details.group.GroupPickerFragment;
import com.ixteDex.casesBase.cases.base.details.list.CaseMember;
import com.ixteDex.casesBase.cases.base.details.list.CaseMemberFragment;
import com.ixteDex.casesBase.cases.base.details.list.CaseMemberPresenter;

import java.util.ArrayList;
import java.util.HashMap;

import app.cases.config.ScreenUtils;
import app.cases.core.R;
import app.cases.list.CaseModule;
import app.cases.list.CasePresenter;
import app.cases.model.EventRecord;
import app.cases.types.ActionType;
import app.file.UploadQueue;
import app.model3.Submission;

/**
 * One case (EXTRA_ITEM_DATA, at EXTRA_POSITION of the list) in three tabs: its details, its
 * members and its groups. Actions on the case and edits are queued for upload and reported back
 * to the list (request code 25); members and groups are added and removed on the server at once.
 */
public class ClsCasesDetailsBtmNavActivity extends AppCompatActivity implements CasePresenter.View2,
        CaseDetailFragment.CaseDetailHost, CaseMemberFragment.FragmentCallback, GroupPickerFragment.Callback,
        CaseMemberPresenter.PresenterCallback {

    private static final String EXTRA = "com.dorredex.tasksBase.tasks.base.";
    private CasePresenter presenter;
    private UploadQueue queue;
    private EventRecord record;
    private int position;
    private boolean changed;
    private ProgressBar progressBar;
    private View anchor;
    private CaseDetailFragment detailFragment;
    private CaseMemberFragment memberFragment;
    private GroupPickerFragment groupFragment;
    private final CaseMemberPresenter memberPresenter = new CaseMemberPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.case_details_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        anchor = toolbar;
        progressBar = findViewById(R.id.progressBar);
        record = (EventRecord) getIntent().getSerializableExtra(EXTRA + "EXTRA_ITEM_DATA");
        position = getIntent().getIntExtra(EXTRA + "EXTRA_POSITION", 0);
        setTitle(record.getName());
        presenter = CaseModule.getInstance().getPresenter();
        presenter.setView(this);
        queue = presenter.getDataStore();
        memberPresenter.setView(this);

        detailFragment = new CaseDetailFragment();
        detailFragment.setCaseData(presenter, position, record);
        detailFragment.setHostListener(this);
        memberFragment = new CaseMemberFragment();
        memberFragment.setData(record, record.getRemoteId());
        memberFragment.setListener(this);
        groupFragment = new GroupPickerFragment();
        groupFragment.setCaseData(record, "");
        groupFragment.setCallback(this);

        BottomNavigationView navigation = findViewById(R.id.bottomNavigation);
        navigation.inflateMenu(R.menu.case_details_tabs);
        navigation.setOnNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            show(id == R.id.membersTab ? memberFragment : id == R.id.groupsTab ? groupFragment : detailFragment);
            return true;
        });
        show(detailFragment);
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, fragment).commitNow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.case_details_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuSave) {
            detailFragment.applyFilter(record.getRemoteId());
            return true;
        } else if (id == R.id.addItem) {
            if (detailFragment.getDetailView() != null) {
                detailFragment.getDetailView().openActionMenu(anchor);
            }
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (detailFragment.isVisible() && detailFragment.handleBackPress()) {
            return;
        }
        if (changed) {
            Intent result = new Intent();
            result.putExtra(EXTRA + "EXTRA_RELOAD_DATA", true);
            setResult(Activity.RESULT_OK, result);
        }
        finish();
    }

    private void enqueue(String url, String operation, String action, HashMap<String, String> params) {
        if (queue == null) {
            return;
        }
        Submission submission = new Submission();
        submission.setUrl(url);
        submission.setSuccess(false);
        submission.setSession("");
        submission.setName(record.getRemoteId());
        submission.setContentType(record.getKey());
        submission.setResponse(operation);
        submission.setDescription(action);
        submission.setLabel("queue");
        submission.setAttempts(0);
        submission.setParams(params);
        queue.enqueue(submission);
    }

    /** An action chosen in the details menu is queued to its endpoint and the list is told which row it changes. */
    @Override
    public void onCaseResult(String action, int index, EventRecord item) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ref", item.getRemoteId());
        enqueue(action + "case", action + "case", action, params);
        String flag = action.contentEquals("delete") ? "EXTRA_DELETED" : action.contentEquals("complete") ? "EXTRA_ARCHIVED"
                : action.contentEquals("approve") ? "EXTRA_APPROVED" : action.contentEquals("draft") ? "EXTRA_DRAFTED" : "EXTRA_CANCELLED";
        Intent result = new Intent();
        result.putExtra(EXTRA + "EXTRA_POSITION", position);
        result.putExtra(EXTRA + "EXTRA_ID", item.getRemoteId());
        result.putExtra(EXTRA + flag, true);
        result.putExtra(EXTRA + "EXTRA_STATUS", item.getStatus());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /** An edit saved in the details tab is queued; the list reloads when the screen closes. */
    @Override
    public void onItemSaved(String savedText, String draftKey, EventRecord item) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ref", item.getRemoteId());
        params.put("name", item.getName());
        params.put("description", item.getDescription());
        params.put("scheduled", item.getDate());
        params.put("verify", item.getKey());
        enqueue("case", draftKey, item.getAction() == ActionType.add.getCode() ? "add" : "edit", params);
        changed = true;
    }

    @Override
    public void onMembersSelected(String caseId, String ids) {
        memberPresenter.addMembers("person", caseId, ids, ScreenUtils.lastEvent);
    }

    @Override
    public void onGroupSelected(String caseId, String ids) {
        memberPresenter.addMembers("group", caseId, ids, ScreenUtils.lastEvent);
    }

    @Override
    public void onMembersDeleted(String type, ArrayList<CaseMember> items) {
        memberPresenter.deleteMembers("person", record.getRemoteId(), ScreenUtils.lastEvent, items);
    }

    @Override
    public void onGroupsApplied(String keyword, ArrayList<CaseMember> selected) {
        memberPresenter.deleteMembers("group", record.getRemoteId(), ScreenUtils.lastEvent, selected);
    }

    @Override
    public void onAddResult(boolean added, String type, String[] persons, String[] groups) {
        if (added && type.contentEquals("person")) {
            memberFragment.addSelectedMembers(persons);
        } else if (added) {
            groupFragment.addGroups(groups);
        }
    }

    @Override
    public void onDeleteResult(boolean deleted, String type, String[] persons, String[] groups, String[] sentIds) {
        if (type.contentEquals("person")) {
            memberFragment.removeMembers(deleted, persons, sentIds);
        } else {
            groupFragment.removeGroups(deleted, groups, sentIds);
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgress() {
        onLoadingChanged(true);
    }

    @Override
    public void hideProgress() {
        onLoadingChanged(false);
    }

    @Override
    public void onError() {
    }

    @Override
    public void onFilterChanged(boolean filterView, boolean filterDelete, boolean filterAdd, boolean filterCancel) {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onEmptyChanged(boolean isEmpty) {
    }

    @Override
    public void onItemSelected(CaseMember item, int index) {
    }

    @Override
    public void onGroupsUpdated(String type, ArrayList<CaseMember> items) {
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
