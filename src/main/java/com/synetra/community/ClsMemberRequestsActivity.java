/*
 * Hosts the screen that lists pending member requests for one community and routes every action
 * between a CommunityRequestsFragment and a MemberRequestPresenter. onCreate binds the views,
 * reads the community id from the launching intent, starts the presenter's first load and puts the
 * fragment into the container. Fragment callbacks such as approve, reject and load-more go to the
 * presenter with the stored community id. Presenter and upload-queue results come back through
 * showRequests, onRequestUpdated and onItemResult, which hand them to the fragment. Menu state
 * lives in flags that onCreateOptionsMenu reads after each invalidateOptionsMenu call.
 */
package com.synetra.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synetra.R;
import com.synetra.community.communities.ItemAction;
import com.synetra.community.listing.CommunityRequestsFragment;
import com.synetra.community.listing.Item;
import com.synetra.community.listing.MemberRequestPresenter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quaravel.roseslibrary.library.AppUtils;
import app.model3.Submission;
import app.pushnotification.PushManager;
import app.file.UploadQueue;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as the fragment's callback target, the presenter's view and the upload queue's listener, so
 * all three report back to this one instance.
 */
public class ClsMemberRequestsActivity extends AppCompatActivity implements CommunityRequestsFragment.FragmentCallbacks, MemberRequestPresenter.MemberRequestView, UploadQueue.QueueListener {

    private CommunityRequestsFragment requestsFragment;
    private BottomNavigationView bottomNavigation;
    private FrameLayout container;
    private Dialog progressDialog;
    /**
     * Created in initPresenter, which swallows any exception, so callers check for null before
     * using it.
     */
    private MemberRequestPresenter presenter;

    private String title = "Requests";
    private RelativeLayout searchTopBand;
    private ImageView searchBackButton;
    private EditText searchEditText;
    /**
     * Records whether the search band was visible when selection mode began, so
     * toggleSearchBand(false) can show it again.
     */
    private boolean searchBandShown;
    /**
     * These three flags only take effect when onCreateOptionsMenu runs again, so every place that
     * sets them calls invalidateOptionsMenu afterwards.
     */
    private boolean filterEnabled;
    private boolean searchEnabled;
    private boolean viewFormatEnabled;
    /**
     * Non-null means selection mode is active and onBackPressed cancels the selection first; it
     * holds comma-terminated action names such as "edit,delete,".
     */
    private StringBuilder selectedActions;
    private ProgressBar progressBar;
    /**
     * Passed unchanged to the fragment's showList on every result.
     */
    private String listFilter = "delete";
    /**
     * Replaced in readIntentExtras; getStringExtra returns null when the extra is absent, so the
     * default does not survive a missing extra.
     */
    private String communityId = "none";
    private String permissionSettings = "";
    private ImageView searchIcon;

    /**
     * Must run before initPresenter and before the fragment attaches, because both read
     * communityId; onCreate calls it in that order.
     */
    private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                communityId = intent.getStringExtra("com.synetra.community.memberRequests.ClsMemberRequestsActivity.EXTRA_COMMUNITY_ID");
                permissionSettings = intent.getStringExtra("com.synetra.community.memberRequests.ClsMemberRequestsActivity.EXTRA_COMMUNITY_PERMISSION_SETTINGS");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the fragment once and returns the same instance on every later call, so each
     * replace reuses one fragment.
     */
    private CommunityRequestsFragment getRequestsFragment() {
        if (requestsFragment == null)
            requestsFragment = new CommunityRequestsFragment();
        return requestsFragment;
    }

    /**
     * Clears the selection only while the fragment is attached; calling it on a detached fragment
     * is skipped.
     */
    private void cancelSelection() {
        try {
            if (getRequestsFragment() != null && getRequestsFragment().isAdded())
                getRequestsFragment().clearSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing true enters selection mode: a visible search band is hidden, that fact is recorded,
     * and the title is blanked. Passing false restores the band only if it was recorded, resets
     * the record and restores the title. Example: band visible, toggle(true) hides it and sets the
     * flag; toggle(false) shows it and clears the flag.
     */
    private void toggleSearchBand(boolean visible) {
        try {

            if (visible) {
                if (!searchBandShown) {
                    // Only sampled while the flag is false, so a second toggle(true) call does not
                    // overwrite the recorded state with the now hidden band.
                    searchBandShown = searchTopBand.getVisibility() == View.VISIBLE;
                    if (searchBandShown)
                        searchTopBand.setVisibility(View.GONE);
                }
                setActionBarTitle(getSupportActionBar(), "");
            } else {
                if (searchBandShown) {
                    searchTopBand.setVisibility(View.VISIBLE);
                    searchBandShown = false;
                }

                setActionBarTitle(getSupportActionBar(), title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting empty text fires the watcher added in showSearch, so the fragment's search filter is
     * reset to "" as well.
     */
    private void clearSearch() {
        try {
            searchEditText.setText("");
            hideKeyboard(this);
            searchTopBand.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFilter() {
        try {
            if (requestsFragment != null && requestsFragment.isAdded())
                requestsFragment.showFilterSheet(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the search band and hooks up its back button and live filtering.
     */
    private void showSearch() {
        try {

                if (searchTopBand != null) {

                    // The empty click listener makes the band consume taps so they do not reach
                    // the views underneath.
                    searchTopBand.setVisibility(View.VISIBLE);
                    // Consumes clicks on the search band
                    searchTopBand.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    if (searchBackButton != null)
                        searchBackButton.setImageTintList(ColorStateList.valueOf(
                                ContextCompat.getColor(this, R.color.app_color)));
                    searchBackButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {

                                clearSearch();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                    searchEditText.addTextChangedListener(new TextWatcher() {

                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        // Filters on every keystroke with trimmed text, so "  ann " is passed to
                        // the fragment as "ann".
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {

                            if (requestsFragment != null && requestsFragment.isAdded()) {
                                requestsFragment.filterBySearch(s.toString().trim());
                            }
                        }
                    });
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Column mode 0 switches the adapter to list and relabels the item to offer grid; any other
     * mode switches to grid and offers list, so the item always names the format not shown.
     */
    private void toggleViewFormat(MenuItem item) {
        if (getRequestsFragment() != null && getRequestsFragment().isAdded() && getRequestsFragment().getAdapter() != null) {
            if (getRequestsFragment().getAdapter().getColumnMode() == 0) {
                if (item != null) {
                    item.setIcon(R.drawable.menu_gridview);
                    item.setTitle(R.string.gridview);
                }
                getRequestsFragment().getAdapter().showList();
            } else {
                if (item != null) {
                    item.setIcon(R.drawable.menu_listview);
                    item.setTitle(R.string.listview);
                }
                getRequestsFragment().getAdapter().showGrid();
            }
        }
    }

    /**
     * Hides only the inline progress bar; the dialog is dismissed separately in
     * dismissProgressDialog.
     */
    private void hideProgress() {
        try {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first load uses an empty paging date, the "Live" list and no refresh, scoped to the
     * community id read from the intent.
     */
    private void initPresenter() {
        try {

            presenter = new MemberRequestPresenter();
            presenter.setView(this);
            presenter.loadRequests("", "Live", false, communityId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the parent view's id as the container id; each replace is added to the back stack.
     */
    private void replaceFragment(View parent, Fragment fragment) {
        try {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(parent.getId(), fragment);
            transaction.addToBackStack(null);
            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the progress bar and the search band start hidden; the bar is tinted with app_color so
     * it matches the toolbar icons.
     */
    private void bindViews() {
        try {

            bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
            container = (FrameLayout) findViewById(R.id.member_req_container);

            progressBar = (ProgressBar) findViewById(R.id.progressbar);
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this, R.color.app_color), android.graphics.PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);

            searchTopBand = (RelativeLayout) findViewById(R.id.search_topband);
            searchTopBand.setVisibility(View.GONE);
            searchBackButton = (ImageView) findViewById(R.id.search_backBtn);
            searchIcon = (ImageView) findViewById(R.id.searchband_icon);
            searchEditText = (EditText) findViewById(R.id.searchband_editext);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the toolbar as the action bar, then tints its navigation and overflow icons with
     * app_color; a missing resource is caught and logged.
     */
    private void setupToolbar() {
        try {

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            setActionBarTitle(actionBar, title);
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.community_activity_actionbar));
                toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.app_color),
                        android.graphics.PorterDuff.Mode.SRC_ATOP);
                toolbar.getOverflowIcon().setColorFilter(getResources().getColor(R.color.app_color),
                        android.graphics.PorterDuff.Mode.SRC_ATOP);
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the requests item checked, shows the fragment, enables search and filter, hides the
     * view-format item and dismisses the keyboard.
     */
    private void showRequestsTab() {
        try {

            bottomNavigation.getMenu().findItem(R.id.navigation_requests).setChecked(true);
            replaceFragment(container, getRequestsFragment());

            filterEnabled = searchEnabled = true;
            viewFormatEnabled = false;
            invalidateOptionsMenu();
            hideKeyboard(ClsMemberRequestsActivity.this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only navigation_requests is handled; returning false for any other id leaves that item
     * unselected.
     */
    private void setupBottomNavigation() {
        try {

            bottomNavigation.setOnNavigationItemSelectedListener(
                    new BottomNavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem item) {
                            switch (item.getItemId()) {

                                case R.id.navigation_requests:

                                    if (container != null) {
                                        replaceFragment(container, getRequestsFragment());
                                        filterEnabled = searchEnabled = true;
                                        viewFormatEnabled = false;
                                        invalidateOptionsMenu();
                                    }
                                    return true;

                            }
                            return false;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the title in a black foreground span covering the whole text before setting it on the
     * action bar.
     */
    private void setActionBarTitle(ActionBar actionBar, String title) {
        try {
            if (actionBar != null) {
                SpannableString titleSpannable = new SpannableString(title != null ? title : "");
                titleSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(titleSpannable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside taps and has a transparent, undimmed
     * window, so it only closes through dismissProgressDialog.
     */
    private void createProgressDialog() {
        try {

            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress() {
        try {

            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public MemberRequestPresenter getPresenter() {
        return presenter;
    }

    /**
     * Dispatches on the action name stored in the submission's message. delete, draft, approve and
     * complete read "list" and "datastatus" and report success to the fragment; add reads the new
     * "id" as well; edit passes an empty id. optString yields "" for a missing key, and an unknown
     * action does nothing.
     */
    public synchronized void handleResponse(Submission item, final String response, boolean sent) {
        try {

            final String widget = item.getMessage();
            JSONObject jsonObject = new JSONObject(response);
            if (widget.contentEquals("delete")) {
                final String state = jsonObject.optString("list");
                String verifyId = jsonObject.optString("datastatus");
                if (getRequestsFragment() != null)
                    getRequestsFragment().handleActionSuccess(widget, item.getName(), state, verifyId, sent);

            } else if (widget.contentEquals("draft")) {
                final String state = jsonObject.optString("list");
                String verifyId = jsonObject.optString("datastatus");
                if (getRequestsFragment() != null)
                    getRequestsFragment().handleActionSuccess(widget, item.getName(), state, verifyId, sent);

            } else if (widget.contentEquals("approve")) {
                final String state = jsonObject.optString("list");
                String verifyId = jsonObject.optString("datastatus");
                if (getRequestsFragment() != null)
                    getRequestsFragment().handleActionSuccess(widget, item.getName(), state, verifyId, sent);

            } else if (widget.contentEquals("complete")) {
                final String state = jsonObject.optString("list");
                String verifyId = jsonObject.optString("datastatus");
                if (getRequestsFragment() != null)
                    getRequestsFragment().handleActionSuccess(widget, item.getName(), state, verifyId, sent);

            } else if (widget.contentEquals("add")) {
                final String id = jsonObject.optString("id");
                String verifyId = jsonObject.optString("datastatus");
                if (getRequestsFragment() != null)
                    getRequestsFragment().applyUpdate(ItemAction.add.getCode(), item.getName(), id, verifyId, sent);

            } else if (widget.contentEquals("edit")) {
                String verifyId = jsonObject.optString("datastatus");
                if (getRequestsFragment() != null)
                    getRequestsFragment().applyUpdate(ItemAction.edit.getCode(), item.getName(), "", verifyId, sent);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles upload-queue results, using the submission's url as the endpoint key; only
     * "memberinvitation" is acted on.
     */
    @Override
    public void onItemResult(final String response, final Submission item, boolean sent) {
        try {

            Log.v("MultiAction", response);
            Log.v("MultiAction", "Verify Id " + item.getContentType());

            final String json = item.getUrl();
            final String event_id = item.getName();
            item.getMessage();
            JSONObject jsonObject = new JSONObject(response);
            // optInt returns 0 when "status" is missing or not numeric, so only an explicit 1
            // counts as success; anything else reports failure by the submission's name.
            int status = jsonObject.optInt("status");
            if (status == 1) {
                switch (json) {
                    case "memberinvitation":
                        handleResponse(item, response, sent);
                        break;
                    default:
                        break;

                }
            } else {
                switch (json) {
                    case "memberinvitation":
                        if (getRequestsFragment() != null)
                            getRequestsFragment().handleActionFailed(event_id);
                        break;
                    default:
                        break;

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides the soft keyboard only when the input manager is accepting text and a view holds
     * focus, since the window token comes from that view.
     */
    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
            if (inputManager.isAcceptingText()) {
                View v = activity.getCurrentFocus();
                if (v != null)
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A successful update removes the item from the fragment's list; a failure shows a toast and
     * leaves the list unchanged.
     */
    @Override
    public void onRequestUpdated(boolean success, Item item) {
        if (success) {
            if (getRequestsFragment() != null)
                getRequestsFragment().removeRequest(success, item);
        } else
            Toast.makeText(getApplicationContext(), "Unable to process your request", Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the translucent flag and lets the window draw the system bar background so the
     * app_color status bar color takes effect.
     */
    public void setTransparentStatusBar(Activity context) {
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.app_color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the "approve" action for this item, scoped to the current community.
     */
    @Override
    public void onRequestApproved(Item item) {
        if (getPresenter() != null) {
            getPresenter().processRequest(communityId, item, "approve");
        }
    }

    /**
     * Sends the "decline" action for this item, scoped to the current community.
     */
    @Override
    public void onRequestRejected(Item item) {
        if (getPresenter() != null) {
            getPresenter().processRequest(communityId, item, "decline");
        }
    }

    public void showProgressDialog() {
        try {
            if (progressDialog != null)
                progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An active queue shows both the blocking dialog and the inline bar; an idle one hides both.
     */
    @Override
    public void onQueueChanged(boolean active) {
        try {
            if (active) {
                showProgressDialog();
                showProgress();
            } else {
                hideProgress();
                dismissProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves selection mode by clearing selectedActions, rebuilds the menu and restores the search
     * band and title.
     */
    @Override
    public void onRetryRequested() {
        selectedActions = null;
        invalidateOptionsMenu();
        toggleSearchBand(false);
    }

    /**
     * Wires callbacks and the community id as the fragment's query at attach time, before the
     * fragment can call back into this activity.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        try {
            if (fragment instanceof CommunityRequestsFragment) {
                ((CommunityRequestsFragment) fragment).setCallbacks(this);
                ((CommunityRequestsFragment) fragment).setQuery(communityId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards paging and refresh requests from the fragment, adding the community id.
     */
    @Override
    public void loadList(String nextDate, String listSwitch, boolean refresh) {
        if (getPresenter() != null)
            getPresenter().loadRequests(nextDate, listSwitch, refresh, communityId);
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void showRequests(ArrayList<Item> items, boolean refresh) {
        try {
            if (getRequestsFragment() != null)
                getRequestsFragment().showList(items, refresh, listFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters selection mode and records which actions the selection allows. Example: edit and
     * delete true with all others false gives "edit,delete,", trailing comma kept.
     */
    @Override
    public void onOptionsChanged(final boolean view, final boolean edit, final boolean draft, final boolean approve, final boolean complete, final boolean delete) {
        try {

            toggleSearchBand(true);
            selectedActions = new StringBuilder();
            if (view)
                selectedActions.append("view,");
            if (edit)
                selectedActions.append("edit,");
            if (draft)
                selectedActions.append("draft,");
            if (approve)
                selectedActions.append("approve,");
            if (complete)
                selectedActions.append("complete,");
            if (delete)
                selectedActions.append("delete,");

            invalidateOptionsMenu();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showError() {
        Toast.makeText(getApplicationContext(), "Need Internet connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Forwards the event fields to PushManager together with the current session token.
     */
    @Override
    public void showEvent(String event, String eventId, String eventName, String eventTitle, String eventArgs, String paddIt) {
        PushManager.getInstance().sendPush(event, eventId, eventName, eventTitle, eventArgs, paddIt, AppUtils.sessionToken);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back unwinds in order: cancel an active selection, then close a visible search band, then
     * finish while the fragment is attached, otherwise show the requests tab again.
     */
    @Override
    public void onBackPressed() {
        if (selectedActions != null)
            cancelSelection();
        else if (searchTopBand != null && searchTopBand.getVisibility() == View.VISIBLE)
            clearSearch();
        else if (getRequestsFragment() != null && getRequestsFragment().isAdded())
            finish();
        else
            showRequestsTab();
    }

    /**
     * The fragment is notified before the superclass handles the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (requestsFragment != null && requestsFragment.isAdded())
            requestsFragment.onConfigChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * requestWindowFeature must come before setContentView, and bindViews must precede the setup
     * methods that use the bound views. The bottom navigation is hidden, so the requests tab is
     * shown directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setTransparentStatusBar(this);
            hideKeyboard(this);
            setContentView(R.layout.member_requests_activity);
            bindViews();
            readIntentExtras();
            setupBottomNavigation();
            setupToolbar();
            createProgressDialog();
            initPresenter();
            bottomNavigation.setVisibility(View.GONE);
            showRequestsTab();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilt after each invalidateOptionsMenu from the current flags; disabling search also
     * clears and hides the search band.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {

            getMenuInflater().inflate(R.menu.member_requests_actionbar_menu, menu);
            MenuItem searchItem = menu.findItem(R.id.search);
            MenuItem filterItem = menu.findItem(R.id.filter);
            MenuItem viewFormatItem = menu.findItem(R.id.viewformat);

            if (filterEnabled)
                filterItem.setVisible(true);
            else
                filterItem.setVisible(false);

            if (searchEnabled)
                searchItem.setVisible(true);
            else {
                searchItem.setVisible(false);
                clearSearch();
            }

            if (viewFormatEnabled)
                viewFormatItem.setVisible(false);
            else
                viewFormatItem.setVisible(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * The home arrow goes through onBackPressed, so it follows the same unwinding order as the
     * back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search) {
            showSearch();
            return true;
        }
        if (id == R.id.filter) {
            openFilter();
            return true;
        }
        if (id == R.id.viewformat) {
            toggleViewFormat(item);
            return true;
        }
        if (id == R.id.delete) {

            return true;
        }
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
