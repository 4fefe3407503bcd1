/*
 * Shows one task record in a detail screen and reports what happened to it back to the screen that
 * started it. onCreate sets up the window, toolbar and loading dialog, takes the shared presenter
 * and its upload queue from PresenterHolder, then reads the task and its position from the
 * launching intent and hands them to a TaskCardView placed in contentFrame. The presenter and the
 * card call back through ListView2 and TaskActionCallback: loading callbacks toggle the dialog and
 * progress bar, menu callbacks flip the two flags that onCreateOptionsMenu reads, and outcome
 * callbacks return a result intent and finish. onSyncItem turns an added or edited record into a
 * Submission on the upload queue.
 */
package com.dorredex.tasksBase.tasks.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.ids4.LayoutIds;
import app.ids4.LayoutIds2;
import app.ids4.ViewIds;
import app.ids4.StringIds;
import app.ids4.DrawableIds;
import app.types.ItemKind;
import app.types.ChangeType;
import app.constants.AppUtils;
import app.file.UploadQueue;
import app.model3.Submission;
import app.task.list.ItemListPresenter;
import app.task.list.ItemListPresenter.ListView2;
import app.task.list.PresenterHolder;
import tasks.model.TaskRecord;
import support.core.content.ContextResources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ClsTasksDetailsActivity extends AppCompatActivity implements TaskCardView.TaskActionCallback, ListView2 {


    /**
     * Shared presenter taken from PresenterHolder in onCreate; showTask attaches this activity to
     * it as its view before building the card.
     */
    private ItemListPresenter itemListPresenter;
    private LinearLayout contentFrame;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private Dialog loadingDialog;

    /**
     * Builds the task's view and owns the popup menu and inline editor that back, menu and refresh
     * handling inspect; null until showTask runs, so those paths check it first.
     */
    private TaskCardView taskCardView;
    /**
     * The card's view and the only child of contentFrame; submitTaskForm and refreshTaskCard act
     * only while it is on screen.
     */
    private View taskView;
    /**
     * Data source of the presenter; onSyncItem enqueues its submissions here and skips work while
     * it is null.
     */
    private UploadQueue uploadQueue;

    /**
     * Menu flags read by onCreateOptionsMenu; showCasesMenu and showAddMenu always set these two
     * to opposite values.
     */
    private boolean casesView;
    private boolean addButtonAvailable;
    /**
     * View the card's popup menu is anchored to when the addCase menu item is chosen.
     */
    private View overflowAnchor;
    /**
     * Only text the toolbar shows; it starts empty and nothing shown here changes it.
     */
    private String title = "";
    /**
     * Set by onItemUpdated; makes back return a reload result to the caller instead of a plain
     * back.
     */
    private boolean reloadRequested;
    /**
     * Starts at creation time, so a click within TIME_THRESHOLD (1000 ms) of the activity being
     * built is also rejected by canClick.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long TIME_THRESHOLD = 1000;


    /**
     * Looks up the views from the inflated layout; the progress bar is tinted with the same color
     * as the status bar and kept hidden until setLoading(true). A lookup failure is only printed,
     * leaving later fields null.
     */
    private void findViews() {
        try {
            toolbar = findViewById(ViewIds.toolbar);
            contentFrame = findViewById(ViewIds.contentFrame);
            overflowAnchor = findViewById(ViewIds.overflowAnchor);
            contentFrame.setVisibility(View.VISIBLE);
            progressBar = findViewById(ViewIds.progressBar);
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(ContextResources.getColor(this, StringIds.first), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the toolbar as the action bar, wraps the title in an opaque black color span over
     * its whole text, and tints the up and overflow icons with the same color resource as the
     * status bar.
     */
    private void setupToolbar() {
        try {
            setSupportActionBar(toolbar);
            ActionBar bar = getSupportActionBar();
            if (bar != null) {
                SpannableString spannableString = null;
                String txt = this.title;
                if (txt == null) {
                    txt = "";
                }
                spannableString = new SpannableString(txt);
                spannableString.setSpan(new ForegroundColorSpan(0xFF000000), 0, this.title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                bar.setTitle(spannableString);
                bar.setDisplayHomeAsUpEnabled(true);
                bar.setHomeAsUpIndicator(ContextResources.getDrawable(getApplicationContext(), DrawableIds.third));
                toolbar.getNavigationIcon().setColorFilter(getResources().getColor(StringIds.first), PorterDuff.Mode.SRC_ATOP);
                toolbar.getOverflowIcon().setColorFilter(getResources().getColor(StringIds.first), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Debounce: accepts a click only when at least TIME_THRESHOLD ms have passed since the last
     * accepted one. With lastClickTime 5000, a click at 5600 returns false and leaves
     * lastClickTime at 5000; a click at 6000 returns true and stores 6000, so rejected clicks
     * never extend the wait.
     */
    private boolean canClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < TIME_THRESHOLD) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * Built once in onCreate and only shown or dismissed later by setLoading through the two
     * helpers below.
     */
    private void createLoadingDialog() {
        try {

            loadingDialog = new Dialog(ClsTasksDetailsActivity.this);
            loadingDialog.requestWindowFeature(1);
            // Not cancelable by back or an outside touch, so only hideLoadingDialog can close it.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            // Transparent background and no dimming, so only the dialog's content appears over the
            // screen.
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressBar() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void hideProgressBar() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the form fields sent with a queued submission. Only records whose status equals
     * ItemKind.tasks get fields; any other record yields an empty map. An add sends the fixed
     * AppUtils values, the name, and either the parent id as "item" or the title as "text"; an
     * edit sends key, name, title as description, reformatted schedule and actions. Both end with
     * "verify" set to the record's server id; any other type returns before it.
     */
    private HashMap<String, String> buildParams(TaskRecord item, String parentServerId) {
        HashMap<String, String> params = new HashMap<>();
        if (item != null && item.getStatus() == ItemKind.tasks.getValue()) {
            if (item.getType() == ChangeType.add.getValue()) {
                params.put("ref", AppUtils.filterMode);
                params.put("type", AppUtils.memberRole);
                params.put("group", AppUtils.defaultFilter);
                // A parent id counts only when non-null, non-empty and not the literal "none";
                // with "" the title is sent as "text" instead.
                if (parentServerId != null && parentServerId.length() > 0 && !parentServerId.contentEquals("none")) {
                    params.put("item", parentServerId);
                } else {
                    params.put("text", item.getTitle());
                }
                params.put("name", item.getName());
            } else if (item.getType() == ChangeType.edit.getValue()) {
                params.put("ref", item.getKey());
                params.put("name", item.getName());
                params.put("description", item.getTitle());
                params.put("scheduled", formatDate(item.getScheduled()));
                params.put("actions", item.getActions());
            } else {
                return params;
            }
            params.put("verify", item.getServerId());
        }
        return params;
    }

    /**
     * Reformats a "dd-MMM-yy HH:mm" value as "yyyy-MM-dd HH:mm". Month names are parsed in the
     * default locale, and a value that fails to parse is returned unchanged.
     */
    private String formatDate(String original) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH:mm");
        Date date = null;
        try {
            date = sdf.parse(original);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return original;
        }
        SimpleDateFormat newSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return newSdf.format(date);
    }

    /**
     * Gives the Submission description: "add" or "edit" for the matching change type, an empty
     * string for any other value.
     */
    private String actionName(int taskType) {
        String action = "";
        if (taskType == ChangeType.add.getValue()) {
            action = "add";
        } else if (taskType == ChangeType.edit.getValue()) {
            action = "edit";
        }
        return action;
    }

    /**
     * Position defaults to 0 when the extra is absent; without an item extra nothing is shown,
     * contentFrame stays empty and both menu items stay hidden.
     */
    private void readIntentExtras() {
        try {
            Intent i = getIntent();
            if (i != null) {
                int position = 0;
                position = i.getIntExtra("com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", 0);
                TaskRecord item = (TaskRecord) i.getSerializableExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ITEM_DATA");
                if (item != null) {
                    showTask(position, item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again, so the flag change shows at once.
     */
    private void showCasesMenu() {
        try {
            casesView = true;
            addButtonAvailable = false;
            invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAddMenu() {
        try {
            casesView = false;
            addButtonAvailable = true;
            invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the topmost overlay for a back press: an open popup first, otherwise an open editor
     * through its onCancel. Returns true only when something was closed, so the back press is
     * consumed.
     */
    private boolean closeTopOverlay() {
        try {
            if (taskCardView != null && taskCardView.popupWindow != null && taskCardView.popupWindow.isShowing()) {
                taskCardView.popupWindow.dismiss();
                return true;
            }
            if (taskCardView != null && taskCardView.actionsContainer.isShown() && taskCardView.editorView != null) {
                taskCardView.editorView.onCancel();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Forwards to the editor only while the card, content frame and editor actions are all
     * visible; otherwise, or on failure, it returns false.
     */
    public boolean submitTaskForm(String parentServerId) {
        try {
            if (taskView != null && taskView.isShown() && contentFrame != null && contentFrame.isShown()) {
                if (taskCardView != null && taskCardView.actionsContainer.isShown() && taskCardView.editorView != null) {
                    return taskCardView.editorView.submit(parentServerId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * If the card's popup is open, dismisses it and reopens it on the card's root view 300 ms
     * later, after the new configuration has been laid out.
     */
    public void refreshTaskCard() {
        try {
            if (taskView != null && taskView.isShown() && contentFrame != null && contentFrame.isShown()) {
                if (taskCardView != null && taskCardView.popupWindow != null && taskCardView.popupWindow.isShowing()) {
                    taskCardView.popupWindow.dismiss();
                    if (taskCardView.rootView != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                taskCardView.showMenu(taskCardView.rootView);
                            }
                        }, 300);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes this activity's own window but reads the color through the given activity;
     * translucency is cleared so the status bar color can take effect.
     */
    public void applyStatusBar(Activity activity) {
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextResources.getColor(activity, StringIds.first));
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // applyStatusbar

    /**
     * Hides the soft keyboard only when it is accepting text and some view in the activity holds
     * focus.
     */
    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (im.isAcceptingText()) {
                View v = activity.getCurrentFocus();
                if (v != null) {
                    im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // hideKeyBoard

    /**
     * Order matters: open overlays close first, then a pending reload is returned as RESULT_OK
     * with the flag (always true here), and only then does the default back run.
     */
    @Override
    public void onBackPressed() {
        if (closeTopOverlay()) {
            return;
        }
        if (reloadRequested) {
            Intent intent = new Intent();
            intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_RELOAD_DATA", reloadRequested);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        super.onBackPressed();
    }


    /**
     * Runs for configuration changes the activity handles itself; the card's popup is then rebuilt
     * through refreshTaskCard.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshTaskCard();
    }


    /**
     * requestWindowFeature must come before setContentView, which Android requires;
     * readIntentExtras comes last because showTask needs the presenter and contentFrame.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            applyStatusBar(ClsTasksDetailsActivity.this);
            hideKeyboard(ClsTasksDetailsActivity.this);
            setContentView(LayoutIds.taskDetails);
            findViews();
            setupToolbar();
            createLoadingDialog();
            PresenterHolder holder = PresenterHolder.getInstance();
            itemListPresenter = holder.getPresenter();
            uploadQueue = itemListPresenter.getDataSource();
            readIntentExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each item's visibility mirrors its flag; true is returned even if inflation fails, so the
     * menu is still displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(LayoutIds2.taskDetails, menu);
            MenuItem addCase = menu.findItem(ViewIds.addCase);
            MenuItem addItem = menu.findItem(ViewIds.addItem);
            if (casesView) {
                addCase.setVisible(true);
            } else {
                addCase.setVisible(false);
            }
            if (addButtonAvailable) {
                addItem.setVisible(true);
            } else {
                addItem.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * addCase is debounced through canClick and opens the card's popup on overflowAnchor; addItem
     * submits the editor with an empty parent id; home acts as back so overlays and reload results
     * are handled the same way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == ViewIds.addCase) {
            if (canClick()) {
                taskCardView.showMenu(overflowAnchor);
            }
            return true;
        } else if (itemId == ViewIds.addItem) {
            submitTaskForm("");
            return true;
        } else if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty result switches the menu to the cases item.
     */
    @Override
    public void showEmpty() {
        showCasesMenu();
    }

    @Override
    public void onAttachFragment(Fragment f1) {

    }

    @Override
    public void showErrorMessage() {

    }

    @Override
    public void hideProgress() {
        setLoading(false);
    }

    @Override
    public void showLoading() {
        setLoading(true);
    }

    /**
     * A refresh switches the menu to the add item.
     */
    @Override
    public void onRefresh() {
        showAddMenu();
    }

    @Override
    public void onItemSelected(int position) {

    }

    /**
     * Attaches this activity to the presenter, builds a fresh card for the record and replaces any
     * previous content with it, then shows the cases menu. Only IndexOutOfBoundsException is
     * caught here.
     */
    public void showTask(int position, TaskRecord entity) {
        try {
            itemListPresenter.attachView(this);
            taskCardView = new TaskCardView(ClsTasksDetailsActivity.this, ClsTasksDetailsActivity.this, entity, position, this, itemListPresenter);
            taskView = taskCardView.createView(this);
            contentFrame.removeAllViews();
            contentFrame.addView(taskView);
            showCasesMenu();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog and progress bar move together; showing opens the dialog first, hiding removes the
     * bar first.
     */
    public void setLoading(boolean loading) {
        try {
            if (loading) {
                showLoadingDialog();
                showProgressBar();
            } else {
                hideProgressBar();
                hideLoadingDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemInserted(int position) {

    }

    @Override
    public void onItemReplaced(int i, TaskRecord taskEntity) {

    }


    /**
     * Returns RESULT_OK with position, id, the archived flag and the response text, then closes
     * this screen.
     */
    @Override
    public void onCompleted(int position, String ref, boolean status, String response) {
        try {
            Intent intent = new Intent();
            intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", position);
            intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ID", ref);
            intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ARCHIVED", status);
            intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_STATUS", response);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemBlocked(TaskRecord item, boolean status) {

    }

    /**
     * Same result shape as onCompleted, with the drafted flag in place of the archived one.
     */
    @Override
    public void onDrafted(int position, String ref, boolean status, String response) {
        try {
            Intent intent = new Intent();
            intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", position);
            intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ID", ref);
            intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_DRAFTED", status);
            intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_STATUS", response);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns position, id and the deleted flag; unlike the other outcomes no response text is
     * sent.
     */
    @Override
    public void onDeleted(int position, String ref, boolean status) {
        try {
            Intent intent = new Intent();
            intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", position);
            intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ID", ref);
            intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_DELETED", status);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same result shape as onCompleted, with the approved flag in place of the archived one.
     */
    @Override
    public void onApproved(int postion, String ref, boolean status, String response) {
        try {
            Intent intent = new Intent();
            intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", postion);
            intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ID", ref);
            intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_APPROVED", status);
            intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_STATUS", response);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Queues an unsent submission with zero attempts: name holds the record key, content type its
     * server id, response the given url, description the action name, and params come from
     * buildParams with serverId as the parent id. Nothing is queued while uploadQueue is null.
     */
    @Override
    public void onSyncItem(String serverId, String url, String response, String parent, TaskRecord entity) {
        try {
            if (uploadQueue != null) {
                Submission sub = new Submission();
                sub.setUrl("task");
                sub.setSuccess(false);
                sub.setSession("");
                sub.setName(entity.getKey());
                sub.setContentType(entity.getServerId());
                sub.setResponse(url);
                sub.setDescription(actionName(entity.getType()));
                sub.setLabel("queue");
                sub.setAttempts(0);
                sub.setParams(buildParams(entity, serverId));
                uploadQueue.enqueue(sub);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only marks that a reload is needed; the caller is told when the user goes back.
     */
    @Override
    public void onItemUpdated(int i) {
        reloadRequested = true;
    }

    @Override
    public void onItemRemoved(int position) {

    }


    @Override
    public void onStatusChanged(boolean b, TaskRecord item) {

    }

    @Override
    public void showItems(ArrayList<TaskRecord> data, boolean newItems, boolean lastPage, String s) {

    }
}
