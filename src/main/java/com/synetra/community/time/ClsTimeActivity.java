package com.synetra.community.time;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.file.UploadQueue;
import app.model3.Submission;

import com.synetra.community.LayoutIds2;
import com.synetra.community.MiscIds;
import com.synetra.community.StringIds;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.ItemAction;
import com.synetra.community.events.ListenerHolder;
import com.synetra.community.time.accounts.details.AccountDetailsFragment2;
import com.synetra.community.time.accounts.details.ClsAddEditTimeAccountActivity;
import com.synetra.community.time.list.ItemListFragment;
import com.synetra.community.time.list.TimeAccount;
import com.synetra.community.time.reports.ReportItem;
import com.synetra.community.time.reports.ReportsFragment;
import com.synetra.community.time.reports.fetch.ReportQueryFragment;
import com.synetra.community.time.sync.TimeAccountSync;
import com.synetra.community.time.sync.TimeAccountSyncHolder;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The time screen of a community, opened from its More tab with the user name, the community id
 * and its settings as extras: the community's time accounts (list, details, add, edit and status
 * changes, sent through the upload queue) and its time reports (a filter and the report rows).
 */
public class ClsTimeActivity extends AppCompatActivity implements ItemListFragment.Listener,
        AccountDetailsFragment2.DetailsCallback, TimeAccountSync.SyncListener, ReportsFragment.ReportsHost,
        UploadQueue.QueueListener {

    private static final String EXTRA = "com.synetra.community.time.ClsTimeActivity.";
    private static final String ACCOUNT = "com.synetra.community.time.accounts.details.ClsAddEditTimeAccountActivity.";
    private static final String FILTER = "com.synetra.community.time.reports.ClsTimeReportFilterActivity.";
    private static final int ACCOUNT_REQUEST = 474;
    private static final int FILTER_REQUEST = 475;

    private String userName, communityId, settings;
    private String search = "";
    private ItemListFragment listFragment;
    private AccountDetailsFragment2 detailsFragment;
    private ReportsFragment reportsFragment;
    private ReportQueryFragment reportQuery;
    private TimeAccountSync sync;
    private UploadQueue queue;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(LayoutIds2.timeActivity);
            setTitle("Time");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            progressBar = findViewById(ViewIds.progressBarId);
            progressBar.setVisibility(View.GONE);

            Intent intent = getIntent();
            userName = intent.getStringExtra(EXTRA + "EXTRA_TIME_ACTIVITY_USERNAME");
            communityId = intent.getStringExtra(EXTRA + "EXTRA_TIME_ACTIVITY_COM_ID");
            settings = intent.getStringExtra(EXTRA + "EXTRA_TIME_ACTIVITY_COM_SETTINGS");

            TimeAccountSyncHolder.getInstance().init();
            sync = TimeAccountSyncHolder.getInstance().api;
            sync.setListener(this);
            reportQuery = new ReportQueryFragment();
            reportQuery.setListener(new ReportQueryFragment.ReportListener() {
                @Override
                public void onReportsLoaded(ArrayList<ReportItem> items, int filterType) {
                    reportsFragment.showReports(filterType, items);
                }

                @Override
                public void onLoadingChanged(boolean loading) {
                    onQueueChanged(loading);
                }

                @Override
                public void onLoadFailed() {
                    ClsTimeActivity.this.onLoadFailed();
                }
            });

            listFragment = new ItemListFragment();
            listFragment.setSourceInfo(getString(StringIds.status), settings);
            listFragment.setListener(this);
            reportsFragment = new ReportsFragment();
            reportsFragment.setCompanyIds(communityId, userName);
            reportsFragment.setHost(this);
            show(listFragment, false);
            sync.fetchTimeAccounts(this, search, "Live", "none", "Name", false, true, communityId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The upload queue reports to the screen in front, so this screen takes it over on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ListenerHolder holder = ListenerHolder.getInstance();
        holder.dispatch(this);
        queue = holder.listener;
    }

    private void show(Fragment fragment, boolean stacked) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.fragmentContainerId, fragment);
        if (stacked) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
        invalidateOptionsMenu();
    }

    private Fragment shown() {
        return getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainerId);
    }

    private void showList() {
        getSupportFragmentManager().popBackStackImmediate();
        if (shown() != listFragment) {
            show(listFragment, false);
        }
        invalidateOptionsMenu();
    }

    private void openAccountForm(TimeAccount item, int position) {
        Intent intent = new Intent(this, ClsAddEditTimeAccountActivity.class);
        intent.putExtra(ACCOUNT + "EXTRA_ITEM_DATA", item);
        intent.putExtra(ACCOUNT + "EXTRA_ITEM_POSITION", position);
        startActivityForResult(intent, ACCOUNT_REQUEST);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MiscIds.timeMenu, menu);
        Fragment fragment = shown();
        menu.findItem(ViewIds.timeAccounts).setVisible(fragment != listFragment);
        menu.findItem(ViewIds.timeReports).setVisible(fragment != reportsFragment);
        menu.findItem(ViewIds.timeFilter).setVisible(fragment != detailsFragment);
        menu.findItem(ViewIds.timeActions).setVisible(fragment != null && fragment == detailsFragment);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == ViewIds.timeAccounts) {
            showList();
        } else if (id == ViewIds.timeReports) {
            show(reportsFragment, false);
        } else if (id == ViewIds.timeFilter) {
            if (shown() == reportsFragment) {
                reportsFragment.openFilter(this);
            } else {
                listFragment.showFilterSheet(this);
            }
        } else if (id == ViewIds.timeActions) {
            detailsFragment.showPopup(findViewById(ViewIds.fragmentContainerId));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == ACCOUNT_REQUEST) {
            if (shown() == detailsFragment) {
                showList();
            }
            sync.queueSaveAccount(userName, data.getStringExtra(ACCOUNT + "EXTRA_ITEM_ID"),
                    data.getStringExtra(ACCOUNT + "EXTRA_COMMUNITY_NAME"), data.getStringExtra(ACCOUNT + "EXTRA_COMMUNITY_DES"),
                    data.getStringExtra(ACCOUNT + "EXTRA_CAT_ID"), data.getStringExtra(ACCOUNT + "EXTRA_CAT_NAME"),
                    data.getIntExtra(ACCOUNT + "EXTRA_OPERATION", ItemAction.add.getCode()),
                    data.getLongExtra(ACCOUNT + "EXTRA_LNG_TIMESTAMP", 0), data.getStringExtra(ACCOUNT + "EXTRA_VERIFY"),
                    data.getStringExtra(ACCOUNT + "EXTRA_CREATED_DATE"), data.getStringExtra(ACCOUNT + "EXTRA_UPDATED_DATE"),
                    data.getIntExtra(ACCOUNT + "EXTRA_ITEM_POSITION", -1));
        } else if (requestCode == FILTER_REQUEST) {
            String from = data.getStringExtra(FILTER + "EXTRA_REPORT_FILTER_ACTIVITY_FROM");
            String to = data.getStringExtra(FILTER + "EXTRA_REPORT_FILTER_ACTIVITY_TO");
            // The loaders pass their values on by position: the community first, then the
            // fields of the report's query.
            if ("detail".equals(data.getStringExtra(FILTER + "EXTRA_REPORT_FILTER_ACTIVITY_APINAME"))) {
                reportQuery.loadTimeReport(this, true, communityId, from, to,
                        data.getStringExtra(FILTER + "EXTRA_REPORT_FILTER_ACTIVITY_PERSON"),
                        data.getStringExtra(FILTER + "EXTRA_REPORT_FILTER_ACTIVITY_ACCOUNT"));
            } else {
                reportQuery.loadTimeSummary(this, true, communityId,
                        data.getStringExtra(FILTER + "EXTRA_REPORT_FILTER_ACTIVITY_TYPE"), from, to);
            }
        }
    }

    @Override
    public void onItemOpened(TimeAccount item, int index) {
        onItemMenu(item, index);
    }

    @Override
    public void onItemMenu(TimeAccount item, int index) {
        detailsFragment = new AccountDetailsFragment2();
        detailsFragment.setItem(item, index, settings);
        detailsFragment.setListener(this);
        show(detailsFragment, true);
    }

    @Override
    public void onListRefreshRequested(String key, ArrayList<TimeAccount> items) {
        listFragment.onListChanged(key, items);
    }

    @Override
    public void onItemEdited(String index, TimeAccount item) {
        sync.queueSingleRequest(queue, index, item, communityId);
    }

    @Override
    public void onListUpdated(String index, ArrayList<TimeAccount> items) {
        sync.queueBatchAction(queue, index, items, communityId);
    }

    @Override
    public void onAddClicked() {
        openAccountForm(null, -1);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onFilterApplied(String search, String sortOn, String typeFilter, String statusFilter, boolean add, boolean update) {
        this.search = search;
        sync.fetchTimeAccounts(this, search, statusFilter, typeFilter, sortOn, false, true, communityId);
    }

    @Override
    public void onLoadingChanged(boolean update) {
    }

    @Override
    public void onStateChanged(boolean firstVisible, boolean lastVisible, boolean selected, boolean search, boolean scrolling, boolean change) {
    }

    @Override
    public void onEdit(TimeAccount item, int position) {
        openAccountForm(item, position);
    }

    /**
     * The list marks the account pending and hands it back through onListUpdated, which queues it.
     */
    @Override
    public void onAction(String action, TimeAccount item) {
        showList();
        ArrayList<TimeAccount> items = new ArrayList<>();
        items.add(item);
        listFragment.onListChanged(action, items);
    }

    @Override
    public void onListLoaded(ArrayList<TimeAccount> items, String tag, boolean showSnackbar) {
        listFragment.showItems(items, tag, false, search, "none");
    }

    @Override
    public void onLoadFailed() {
        Toast.makeText(getApplicationContext(), "Need Internet Access", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemQueued(String url, TimeAccount item, int position) {
        listFragment.handleItemEvent(url, item, position);
    }

    @Override
    public void onQueueChanged(boolean running) {
        progressBar.setVisibility(running ? View.VISIBLE : View.GONE);
    }

    /**
     * An add or edit is confirmed with the id the server gave; a status change or delete with
     * the status it now has. A refused submission marks its account failed.
     */
    @Override
    public void onItemResult(String response, Submission item, boolean verify) {
        try {
            JSONObject result = new JSONObject(response);
            String url = item.getUrl();
            if (result.optInt("status") != 1) {
                listFragment.markItemFailed(item.getName());
            } else if (url.contentEquals("timeaccount")) {
                int action = "edit".equals(item.getDescription()) ? ItemAction.edit.getCode() : ItemAction.add.getCode();
                listFragment.applyItemSent(action, item.getName(), result.optString("id"), result.optString("datastatus"), true);
            } else if (url.endsWith("timeaccount")) {
                listFragment.applyItemAction(item.getDescription(), item.getName(), url, result.optString("datastatus"), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
