/*
 * Shows a list of time entries inside a frame, lets the user filter it from a search bar, and
 * reacts to callbacks from an outbox presenter that onCreate takes from a shared manager. The list
 * itself lives in a TimeSheetView held in timesController. Most presenter callbacks tell its
 * timeAdapter which row was inserted, changed or removed, and some then ask it to reload. Edited
 * entries and the user actions delete, approve, draft and complete are turned into Submission
 * records and put on the account's upload queue. Results from the details screen (request 25) and
 * from request 517 come back through onActivityResult and lead to the same row updates, and many
 * steps read or write static Utils fields such as environment, sortOrder and selectedDate.
 */
package com.zenvoNix.tasksBase.time.base;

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
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.model3.Submission;
import app.file.UploadQueue;
import app.res4.ColorRes;
import app.res4.DrawableRes;
import app.res4.ItemLayoutRes;
import app.res4.LayoutRes;
import app.res4.ViewIdRes;
import app.enums.EditMode;
import app.enums.TimeEntryType;
import app.schedule.model3.ScheduleEntry;
import app.outbox.presenter.OutboxManager;
import app.outbox.presenter.OutboxPresenter;
import app.util3.Item;
import app.util3.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ClsTimesListingActivity extends AppCompatActivity implements OutboxPresenter.OutboxView {
    /**
     * Borderless, undimmed dialog built by setupDialog; setLoading shows and dismisses it together
     * with progressBar.
     */
    private Dialog progressDialog;
    private Toolbar toolbar;
    private TextView statusText;
    private FrameLayout container;
    private ProgressBar progressBar;
    /**
     * showSearch and closeSearch keep exactly one of these two visible, and onBackPressed checks
     * searchLayout to decide what back does.
     */
    private RelativeLayout listLayout, searchLayout;
    /**
     * View returned by timesController.reloadView(), kept as the only child of container.
     */
    public View contentView;
    private EditText searchInput;
    private ImageView searchCloseButton;
    /**
     * Toolbar title, drawn in black by setupToolbar.
     */
    private String title = "Time";
    /**
     * Replaced by a new instance, never reused, each time createTimesView or loadTimesView builds
     * the list, so callbacks check it for null before touching its adapter.
     */
    public TimeSheetView timesController;
    /**
     * Taken from OutboxManager in onCreate; cancelPending registers this activity as its view
     * again.
     */
    private OutboxPresenter presenter;
    /**
     * Comes from presenter.getAccount(); while it is null, queueAction and onMessageUpdated build
     * nothing and enqueue nothing.
     */
    private UploadQueue queueManager;
    // when true, tapping an entry opens the details screen instead of the inline editor
    private boolean addButtonAvailable, openDetailsInActivity = true;

    @Override
    public void onBackPressed() {
        // While the search bar is open, back only closes it; otherwise the default handling runs.
        // The toolbar home button also goes through here.
        if (searchLayout.getVisibility() == View.VISIBLE)
            closeSearch();
        else
            super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requestWindowFeature must come before setContentView, because Android throws if a
            // feature is requested after content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setStatusBarStyle(this);
            hideKeyboard(this);
            setContentView(ItemLayoutRes.activityTimesListing);
            // initViews fills the view fields that setupToolbar, setupDialog's callers and
            // setupListeners use, so it must run before them.
            initViews();
            setupToolbar();
            setupDialog();
            setupListeners();
            // presenter and queueManager must be set before loadIntentData, since createTimesView
            // hands presenter to the new TimeSheetView and registers this activity with it.
            presenter = OutboxManager.getInstance().getPresenter();
            queueManager = presenter.getAccount();
            loadIntentData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true even when inflation fails, so the menu is still shown, possibly empty.
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(LayoutRes.footerLayout, menu);
            MenuItem searchItem = menu.findItem(ViewIdRes.actionSearch);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search item swaps in the search bar. Home, the up arrow set in setupToolbar, goes
        // through onBackPressed, so it closes an open search before leaving.
        int id = item.getItemId();
        if (id == ViewIdRes.actionSearch) {
            showSearch();
            return true;

        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDraftCreated(int position, ScheduleEntry entry) {
        // Progress is hidden first. A non-null entry then opens either in ClsTimesDetailsActivity
        // or in the inline editor of timesController, chosen by openDetailsInActivity; a null
        // entry only shows a toast.
        try {
            hideProgress();
            if (entry != null) {
                if (openDetailsInActivity) {
                    Intent itemIntent = new Intent(this, ClsTimesDetailsActivity.class);
                    itemIntent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ITEM_DATA", entry);
                    itemIntent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", position);
                    // Request code 25 routes the reply to the matching branch in onActivityResult
                    // and then in handleResult.
                    startActivityForResult(itemIntent, 25);
                } else if (timesController != null)
                    timesController.openItemEditor(position, entry);
            } else
                Toast.makeText(getApplicationContext(), "Processing Error!", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessagesLoaded(ArrayList<ScheduleEntry> messages, boolean refresh, boolean reload) {
        // Each entry's duration string is parsed as a float and summed. For example, "1.5" and "2"
        // give 3.5, passed on as "3.5", and a null list gives "0.0". A non-numeric duration throws
        // NumberFormatException, caught after the loop, so loadTimesView is skipped for that load.
        float totalTime = 0;
        try {
            if (messages != null) {
                for (int i = 0; i < messages.size(); i++) {
                    totalTime += Float.parseFloat(messages.get(i).getDuration());
                }
            }

            // reload is passed as loadTimesView's search flag, which decides between updating the
            // existing list in place and rebuilding it.
            loadTimesView(this, container, refresh, reload, String.valueOf(totalTime));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemInserted(int position) {
        try {
            // Only the row at this position is redrawn; no reload follows, unlike onItemRemoved.
            if (timesController != null)
                timesController.timeAdapter.notifyItemInserted(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemChanged(int position) {
        try {
            if (timesController != null)
                timesController.timeAdapter.notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemRemoved(int position) {
        try {
            // The removal notice lets the row animate out, and the whole list is then reloaded
            // through refreshTimesList.
            if (timesController != null)
                timesController.timeAdapter.notifyItemRemoved(position);
            refreshTimesList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemUpdated(int position) {
        try {
            // Handled the same way as onItemChanged.
            if (timesController != null)
                timesController.timeAdapter.notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onApproved(int position, String id, boolean success, String status) {
        try {
            // In the "live" or "active" environment the approved row stays and is redrawn. In any
            // other environment it is removed; for example, environment "draft" removes it. The
            // list is reloaded afterwards either way.
            if (timesController != null && timesController.timeAdapter != null) {
                if (Utils.environment.contentEquals("live") || Utils.environment.contentEquals("active"))
                    timesController.timeAdapter.notifyItemChanged(position);
                else
                    timesController.timeAdapter.notifyItemRemoved(position);
            }
            refreshTimesList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeleted(int position, String id, boolean success) {
        try {
            // The row is removed whatever the success flag says, and the list is then reloaded.
            if (timesController != null)
                timesController.timeAdapter.notifyItemRemoved(position);
            refreshTimesList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompleted(int position, String id, boolean success, String status) {
        // Completed rows are removed in every environment. This callback has no try/catch, so an
        // exception from the adapter or the reload reaches the caller.
        if (timesController != null && timesController.timeAdapter != null)
            timesController.timeAdapter.notifyItemRemoved(position);
        refreshTimesList();
    }

    @Override
    public void onDrafted(int position, String id, boolean success, String status) {
        try {
            // Mirrors onApproved, but here the row stays for "live" or "draft", and for example
            // "active" removes it.
            if (timesController != null && timesController.timeAdapter != null) {
                if (Utils.environment.contentEquals("live") || Utils.environment.contentEquals("draft"))
                    timesController.timeAdapter.notifyItemChanged(position);
                else
                    timesController.timeAdapter.notifyItemRemoved(position);
            }
            refreshTimesList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageUpdated(String s, String message, ScheduleEntry draft) {

        try {
            // Queues the edited or added entry under the url "time". Its description is "add" or
            // "edit" from actionName, and its params come from buildTimeParams. Any other action
            // gives an empty description and an empty parameter map.
            if (queueManager != null) {
                Submission item = new Submission();
                item.setUrl("time");
                item.setSuccess(false);
                item.setSession("");
                item.setName(draft.getKey());
                item.setContentType(draft.getOrigin());
                item.setResponse(message);
                item.setDescription(actionName(draft.getAction()));
                item.setLabel("queue");
                item.setAttempts(0);
                item.setParams(buildTimeParams(draft));

                queueManager.enqueue(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTagsLoaded(ArrayList<Item> accounts, List<String> tags) {
        try {
            // Projects and tags reach the entry form only while the editor view, its container and
            // the form container are all on screen; otherwise this data is dropped.
            if (timesController.itemEditorView != null && timesController.itemEditorView.isShown() && timesController.containerLayout != null && timesController.containerLayout.isShown() && timesController.itemEditor != null && timesController.itemEditor.formContainer.isShown() && timesController.itemEditor.entryForm != null)
                timesController.itemEditor.entryForm.setProjects(accounts, tags);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void hideProgress() {
        // Both progress callbacks go through setLoading, which drives the dialog and the bar
        // together.
        setLoading(false);
    }

    @Override
    public void showProgress() {
        setLoading(true);
    }

    @Override
    public void resetView() {

    }

    @Override
    public void showRefreshing() {
        // No spinner is shown here. Instead the presenter gets an action built from
        // Utils.sortOrder, "active" and "none", and what follows is up to the presenter.
        if (presenter != null)
            presenter.submitAction(Utils.sortOrder, "active", "none");
    }

    @Override
    public void hideEmptyState() {

    }

    @Override
    public void onAttachFragment(Fragment fragment) {

    }

    @Override
    public void scrollToItem(int position) {

    }


    @Override
    public void onSendRetry(String s, int position, ScheduleEntry draft) {
        // Back runs first, closing the search bar or else using the default back handling.
        // queueAction still runs afterwards, because super.onBackPressed returns normally.
        onBackPressed();
        queueAction(s, position, draft);
    }

    @Override
    public void onSendStateChanged(boolean completed, ScheduleEntry draft) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registers this activity with the presenter again before any result is handled, so
        // callbacks caused by the result reach it.
        cancelPending();
        try {
            // For request 25, a reload flag clears the date filter and requests fresh data through
            // filterList(""). An item-added flag redraws the row at the returned position, which
            // defaults to 0. Anything else goes to handleResult.
            if (requestCode == 25) {
                if (resultCode == RESULT_OK && data != null) {
                    if (data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_RELOAD_DATA", false)) {
                        filterList("");
                        return;
                    }
                    if (data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ITEM_ADDED", false)) {
                        onItemChanged(data.getIntExtra("com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", 0));
                        return;
                    }
                }
                handleResult(requestCode, resultCode, data);
            } else if (requestCode == 517) {
                // For request 517, only an OK result with the reload flag redraws the list. Every
                // other case is passed to handleResult, which acts only on request 25 and so does
                // nothing here.
                if (resultCode == RESULT_OK && data != null
                        && data.getBooleanExtra("com.zenvoNix.tasksBase.time.base.EXTRA_ACTIVITY_RELOAD_DATA", false))
                    reloadData();
                else
                    handleResult(requestCode, resultCode, data);
            } else
                super.onActivityResult(requestCode, resultCode, data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void queueAction(String s, int position, ScheduleEntry draft) {
        try {
            // Maps the UI action to a server action. An action outside the four cases, such as
            // "archive", leaves this empty and nothing is queued.
            String serverAction = "";
            switch (s) {
                case "delete":
                    serverAction = "deletetime";
                    break;
                case "approve":
                    serverAction = "approvetime";
                    break;
                case "draft":
                    serverAction = "drafttime";

                    break;
                case "complete":
                    serverAction = "completetime";
                    break;
            }

            // Nothing is queued without an account queue or a known action.
            if (queueManager != null && serverAction.length() > 0) {
                Submission item = new Submission();
                item.setUrl(serverAction);
                item.setSuccess(false);
                item.setSession("");
                item.setName(draft.getKey());
                item.setContentType(draft.getOrigin());
                // The queue posts to the server action, also kept as the response. The UI action is
                // the description that the result handler reads.
                item.setResponse(serverAction);
                item.setDescription(s);
                item.setLabel("queue");
                item.setAttempts(0);
                // Only the entry key is sent, as "ref"; an entry outside the times category gives
                // an empty map.
                item.setParams(buildRefParams(draft));

                queueManager.enqueue(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void filterList(String filter) {
        try {
            // The filter is stored in Utils.selectedDate and then sent with every other current
            // Utils filter, so search text takes the place of the selected date. An empty string,
            // as sent by onActivityResult and by closeSearch, clears it.
            Utils.selectedDate = filter;
            if (presenter != null)
                presenter.submitRequest(false, Utils.sortOrder, Utils.statusFilter, Utils.selectedTime, Utils.selectedUser, Utils.groupFilter, Utils.environment, filter, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideKeyboard(Activity mActivity) {
        try {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when the input method is taking text and some view in
            // the activity has focus.
            if (imm.isAcceptingText()) {
                View currentFocus = mActivity.getCurrentFocus();
                if (currentFocus != null)
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideKeyboardFor(EditText editText) {
        if (editText == null) {
            return;
        }
        try {
            // Uses the given field's own window token, so it works even when focus has moved
            // elsewhere.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleResult(int requestCode, int resultCode, Intent data) {
        try {

            // Only request 25 is handled, and only an OK result with data acts on a row.
            // RESULT_CANCELED redraws the whole list, and any other result code does nothing.
            if (requestCode == 25) {
                if (resultCode == RESULT_OK) {
                    if (data == null)
                        return;

                    int position = data.getIntExtra("com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", 0);
                    String id = data.getStringExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ID");
                    boolean deleted = data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_DELETED", false);
                    boolean archived = data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ARCHIVED", false);
                    boolean approved = data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_APPROVED", false);
                    boolean drafted = data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_DRAFTED", false);
                    String origin = data.getStringExtra("com.dorredex.tasksBase.tasks.base.EXTRA_STATUS");
                    // The flags are checked in a fixed order: deleted, archived, approved,
                    // drafted. The first true one wins; for example, deleted and approved both
                    // true leads to a delete only.
                    if (deleted)
                        deleteTimeAction(position, id);
                    else if (archived)
                        archiveTimeAction(position, id, origin);
                    else if (approved)
                        approveTimeAction(position, id, origin);
                    else if (drafted)
                        draftTimeAction(position, id, origin);
                } else if (resultCode == RESULT_CANCELED) {
                    reloadData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteTimeAction(int position, String id) {
        try {
            // A missing or empty id shows a toast instead of changing the list.
            if (id != null && id.length() > 0) {
                removeTimeItem(position, id);
            } else
                Toast.makeText(getApplicationContext(), "Time can't be deleted", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void approveTimeAction(int position, String id, String origin) {
        try {
            // Needs a non-empty id like the delete path, then applies the environment rule in
            // approveTime.
            if (id != null && id.length() > 0) {
                approveTime(position);
            } else
                Toast.makeText(getApplicationContext(), "Task can't be approved", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void archiveTimeAction(int position, String id, String origin) {
        try {
            // Archiving removes the row exactly as deleting does; only the toast text differs.
            if (id != null && id.length() > 0) {
                removeTimeItem(position, id);
            } else
                Toast.makeText(getApplicationContext(), "Time can't be completed", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void draftTimeAction(int position, String id, String origin) {
        try {
            // Needs a non-empty id, then applies the environment rule in draftTime.
            if (id != null && id.length() > 0) {
                draftTime(position);
            } else
                Toast.makeText(getApplicationContext(), "Time can't be drafted", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        try {
            toolbar = (Toolbar) findViewById(ViewIdRes.toolbar);
            container = (FrameLayout) findViewById(ViewIdRes.frameContainer);
            statusText = (TextView) findViewById(ViewIdRes.textStatus);
            // The status text starts hidden and the container visible.
            statusText.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            progressBar = (ProgressBar) findViewById(ViewIdRes.progressBar);
            progressBar.setIndeterminate(true);
            // SRC_IN keeps the spinner's shape but paints it in the primary color; the bar stays
            // hidden until setLoading(true).
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, ColorRes.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);
            listLayout = (RelativeLayout) findViewById(ViewIdRes.layoutList);
            searchLayout = (RelativeLayout) findViewById(ViewIdRes.layoutSearch);
            searchInput = (EditText) findViewById(ViewIdRes.editSearch);
            searchCloseButton = (ImageView) findViewById(ViewIdRes.imageSearchClose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the color of the status bar to match the primary color used
     */
    public void setStatusBarStyle(Activity mActivity) {
        try {
            // The window is always this activity's own; mActivity only supplies the context for
            // the color lookup.
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally do setStatusBarColor(int):
            window.setStatusBarColor(ContextCompat.getColor(mActivity, ColorRes.colorPrimary));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void showSearch() {
        try {
            // The field keeps any earlier text here, since closeSearch is what clears it on the
            // way out.
            listLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void closeSearch() {
        try {
            searchLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            // setText("") fires searchWatcher, which calls filterList("") and so requests the
            // unfiltered list.
            searchInput.setText("");
            hideKeyboardFor(searchInput);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar() {
        // Only Resources.NotFoundException is caught here. Any other exception reaches onCreate's
        // catch and skips the setup that follows.
        try {

            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                SpannableString s = new SpannableString(title != null ? title : "");
                // The black color span covers the whole title, from index 0 to its length.
                s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(s);
                actionBar.setDisplayHomeAsUpEnabled(true);

                Drawable d = ContextCompat.getDrawable(getApplicationContext(), DrawableRes.iconBack);

                actionBar.setHomeAsUpIndicator(d);
                // The tint must come after setHomeAsUpIndicator, because that call sets the icon
                // that getNavigationIcon returns.
                toolbar.getNavigationIcon().setColorFilter(getResources().getColor(ColorRes.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                toolbar.getOverflowIcon().setColorFilter(getResources().getColor(ColorRes.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setupListeners() {
        try {
            // The close button acts like back during search, and every text change in the field
            // triggers a new filter request.
            searchCloseButton.setOnClickListener(searchCloseListener);
            searchInput.addTextChangedListener(searchWatcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupDialog() {
        try {
            // The dialog has no content view set. It is transparent, undimmed, and can't be
            // cancelled by back or by touching outside, so only setLoading(false) closes it.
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

    public void showProgressDialog() {
        try {
            if (progressDialog != null)
                progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshTimesList() {
        // Does nothing until a TimeSheetView exists.
        if (timesController != null)
            timesController.reloadTimes();
    }

    public void dismissProgressDialog() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressBar() {
        try {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void hideProgressBar() {
        try {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setLoading(boolean loading) {
        try {
            // Loading shows the dialog and then the bar; ending it hides them in the reverse
            // order.
            if (loading) {
                showProgressDialog();
                showProgressBar();
            } else {
                hideProgressBar();
                dismissProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadIntentData() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // The add-button flag defaults to false when the extra is absent, and it is kept
                // so that later rebuilds in loadTimesView reuse it.
                addButtonAvailable = intent.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ADD_BUTTON_AVAILABLE", false);
                createTimesView(this, container, addButtonAvailable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Updates the total in place when the list exists, otherwise rebuilds the times view.
    private void loadTimesView(Activity mActivity, FrameLayout detailFrame, boolean refresh, boolean search, String timeTotal) {
        try {
            // With search true and an adapter present, only the total text is updated and the
            // adapter is reset to page 1 and redrawn. For example, onMessagesLoaded with
            // reload=true on a built list takes this path. Otherwise, even with search true, the
            // view is rebuilt.
            if (search && timesController != null) {
                timesController.setTotalText(timeTotal);

                TimesListView adapter = timesController.timeAdapter;
                if (adapter != null) {
                    adapter.setPage(1);
                    timesController.timeAdapter.notifyDataSetChanged();
                    return;
                }
            }

            if (timesController != null)
                timesController = null;

            // Unlike createTimesView, this passes this activity as the second argument and doesn't
            // register it with the presenter again first.
            timesController = new TimeSheetView(mActivity, this, presenter);
            timesController.setAddButtonEnabled(addButtonAvailable);
            timesController.initViews();

            contentView = timesController.reloadView();
            // Old content is removed, so the frame holds only the new list view.
            if (detailFrame != null && contentView != null) {
                detailFrame.removeAllViews();
                detailFrame.setVisibility(View.VISIBLE);
                detailFrame.addView(contentView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reloadData() {

        try {
            // Redraws every row from the adapter's current data without asking the presenter for
            // anything.
            if (timesController != null)
                timesController.timeAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createTimesView(final Activity mActivity, FrameLayout detailFrame, boolean addButtonAvail) {
        try {
            // Registers this activity with the presenter before the view is built, so later
            // callbacks come here.
            cancelPending();
            // The same activity is passed as both of the first two arguments.
            timesController = new TimeSheetView(mActivity, mActivity, presenter);
            timesController.setAddButtonEnabled(addButtonAvail);
            timesController.initViews();

            contentView = timesController.reloadView();
            if (detailFrame != null && contentView != null) {
                detailFrame.removeAllViews();
                detailFrame.setVisibility(View.VISIBLE);
                detailFrame.addView(contentView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelPending() {
        try {
            // Only sets this activity as the presenter's view. It is called before building the
            // view and before handling any activity result.
            if (presenter != null)
                presenter.setView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String actionName(int action) {
        String actionVal = "";

        // Maps the EditMode values to "add" or "edit"; any other value gives "".
        if (action == EditMode.add.getValue())
            actionVal = "add";
        else if (action == EditMode.edit.getValue())
            actionVal = "edit";

        return actionVal;
    }

    private HashMap<String, String> buildTimeParams(ScheduleEntry timeEntry) {
        HashMap<String, String> params = new HashMap<>();
        // Entries outside the times category, or with an action other than add or edit, give an
        // empty map. For add, the ref is Utils.sortOrder; for edit, it is the entry's key.
        if (timeEntry != null && timeEntry.getCategory() == TimeEntryType.times.getValue()) {
            String key = "";
            if (timeEntry.getAction() == EditMode.add.getValue())
                key = Utils.sortOrder;
            else if (timeEntry.getAction() == EditMode.edit.getValue())
                key = timeEntry.getKey();
            else
                return params;

            params.put("ref", key);
            params.put("name", timeEntry.getName());
            params.put("description", timeEntry.getDescription());
            params.put("from", timeEntry.getFrom());
            params.put("to", timeEntry.getTo());
            // Only the day part survives, in yyyy-MM-dd form; an unparsable date is sent
            // unchanged.
            params.put("date", formatDate(timeEntry.getDate()));
            params.put("account", timeEntry.getAccount());
            params.put("duration", timeEntry.getDuration());
            // The entry's origin is sent under "verify", and it is also the content type on the
            // Submission.
            params.put("verify", timeEntry.getOrigin());
        }

        return params;
    }

    private HashMap<String, String> buildRefParams(ScheduleEntry timeEntry) {
        HashMap<String, String> params = new HashMap<>();
        // Only the key is sent, as "ref", for delete, approve, draft and complete.
        if (timeEntry != null && timeEntry.getCategory() == TimeEntryType.times.getValue())
            params.put("ref", timeEntry.getKey());

        return params;
    }

    /**
     * Parses the pattern "dd-MMM-yy HH:mm" and returns only the date part as "yyyy-MM-dd", so the
     * time of day is dropped. MMM is matched against month names of the device's default locale,
     * and a two-digit year is placed by SimpleDateFormat within 80 years before and 20 years after
     * the current time. A string that does not parse is returned as it is.
     */
    private String formatDate(String dateStr) {
        // Fresh formatter instances are made on each call, because SimpleDateFormat keeps internal
        // state and is not thread-safe.
        SimpleDateFormat inpf = new SimpleDateFormat("dd-MMM-yy HH:mm");
        SimpleDateFormat outf = new SimpleDateFormat("yyyy-MM-dd");

        Date date = null;
        try {
            date = inpf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date != null ? outf.format(date) : dateStr;
    }

    public void removeTimeItem(int position, String key) {
        try {
            // Only notifies the adapter of the removal. No reload follows, unlike onDeleted.
            if (timesController != null)
                timesController.timeAdapter.notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from handleResult through draftTimeAction after the details screen reports a draft.
     */
    public void draftTime(int position) {
        try {
            if (timesController != null && timesController.timeAdapter != null) {
                // Uses the same environment rule as onDrafted but does not reload the list
                // afterwards.
                if (Utils.environment.contentEquals("live") || Utils.environment.contentEquals("draft"))
                    timesController.timeAdapter.notifyItemChanged(position);
                else
                    timesController.timeAdapter.notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from handleResult through approveTimeAction after the details screen reports an
     * approval.
     */
    public void approveTime(int position) {
        try {
            if (timesController != null && timesController.timeAdapter != null) {
                // Uses the same environment rule as onApproved but does not reload the list
                // afterwards.
                if (Utils.environment.contentEquals("live") || Utils.environment.contentEquals("active"))
                    timesController.timeAdapter.notifyItemChanged(position);
                else
                    timesController.timeAdapter.notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same as back does while the search bar is open.
     */
    View.OnClickListener searchCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeSearch();
        }
    };
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Text is trimmed and lowercased before filtering, so "  Meeting " becomes "meeting".
            // Each edit sends its own presenter request.
            String filter = s.toString().trim().toLowerCase();
            filterList(filter);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

}
