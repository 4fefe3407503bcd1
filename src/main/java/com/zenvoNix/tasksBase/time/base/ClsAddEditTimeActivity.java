/*
 * Hosts a screen for adding a time entry. onCreate builds the views, toolbar and loading dialog,
 * takes the shared presenter and its upload queue from OutboxManager, then reads the intent extras
 * to build a TimeEntryForm inside the container. The form reports back through EntryListener:
 * onSave hands the fields to the presenter, and when onMessageUpdated arrives, a Submission with
 * form-style params is queued and the screen closes. A dataChanged flag, set by the insert, change
 * and update callbacks, decides whether closing returns RESULT_OK with a reload extra. The
 * presenter must be set before readIntentExtras runs, because loadTimeView registers this activity
 * on it.
 */
package com.zenvoNix.tasksBase.time.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.model3.Submission;
import app.file.UploadQueue;
import app.zenvonix.core.R;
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

public class ClsAddEditTimeActivity extends AppCompatActivity
        implements TimeEntryForm.EntryListener, OutboxPresenter.OutboxView {

    /**
     * Result extra key; when present it always carries true, since onBackPressed only attaches it
     * when dataChanged is set.
     */
    public static final String EXTRA_ACTIVITY_RELOAD_DATA = "com.zenvoNix.tasksBase.time.base.EXTRA_ACTIVITY_RELOAD_DATA";
    public static final String EXTRA_FROMTIME = "com.zenvoNix.tasksBase.time.base.EXTRA_FROMTIME";
    public static final String EXTRA_TOTIME = "com.zenvoNix.tasksBase.time.base.EXTRA_TOTIME";
    /**
     * Read in readIntentExtras; if the caller omits this extra, getStringExtra returns null and
     * replaces the "" default of refItemId.
     */
    private static final String EXTRA_REF_ITEM_ID = "com.zenvoNix.tasksBase.time.base.EXTRA_REF_ITEM_ID";
    /**
     * Read into communityId, which becomes the "ref" param of queued add submissions; a missing
     * extra replaces the "none" default with null.
     */
    private static final String EXTRA_ITEM__COMMUNITY_ID = "com.zenvoNix.tasksBase.time.base.EXTRA_ITEM__COMMUNITY_ID";
    public static final String EXTRA_SEL_DATE = "com.zenvoNix.tasksBase.time.base.EXTRA_SEL_DATE";
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private Dialog dialog;
    private OutboxPresenter presenter;
    private View emptyView;
    /**
     * Toolbar title that setupToolbar renders in black.
     */
    private String title = "Add Time";
    private LinearLayout container;
    /**
     * Set by onItemInserted, onItemChanged and onItemUpdated, never cleared, and read only by
     * onBackPressed to decide whether to return a reload result.
     */
    private boolean dataChanged;
    private String refItemId = "";
    private String communityId = "none";
    /**
     * Built in loadTimeView, so it is null until the intent extras are read; onTagsLoaded and
     * openReference check for that before use.
     */
    private TimeEntryForm timeListView;
    /**
     * Upload queue taken from presenter.getAccount(); onMessageUpdated skips enqueueing while this
     * is null.
     */
    private UploadQueue itemRepository;


    @Override
    public void onItemInserted(int position) {
        dataChanged = true;
    }

    /**
     * Any exception from dismissing the dialog is printed and ignored, so hiding progress never
     * aborts the caller.
     */
    public void dismissDialog() {
        try {
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemChanged(int position) {
        dataChanged = true;
    }

    @Override
    public void onDeleted(final int position, String note, boolean reload) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onItemRemoved(int position) {

    }

    @Override
    public void onApproved(final int position, String note, boolean reload, String session) {

    }

    @Override
    public void onItemUpdated(int position) {
        dataChanged = true;
    }

    /**
     * The window is always this activity's; the parameter is used only to resolve the colour.
     * Clearing the translucent flag and drawing system bar backgrounds is what lets
     * setStatusBarColor take effect.
     */
    public void setTransparentStatusBar(Activity activity) {
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog() {
        try {
            if (dialog != null) dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessagesLoaded(ArrayList<ScheduleEntry> itemHashMap, boolean scrollEnabled, boolean trim) {

    }

    /**
     * With changes, the screen finishes with RESULT_OK and the reload extra. Without changes,
     * default back handling applies and the caller receives no result data from here.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard(this);
        if(dataChanged) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_ACTIVITY_RELOAD_DATA, dataChanged);
            setResult(RESULT_OK, intent);
            finish();
        }
        else
            super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters: views before the toolbar (setupToolbar uses the toolbar field), presenter and
     * queue before readIntentExtras (loadTimeView needs both), and submitAction last, so the form
     * exists if onTagsLoaded follows. An exception at any step skips the remaining steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requestWindowFeature has to come before setContentView, or Android throws.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setTransparentStatusBar(this);
            hideKeyboard(ClsAddEditTimeActivity.this);
            setContentView(R.layout.time_entry);
            initViews();
            setupToolbar();
            setupDialog();
            OutboxManager manager = OutboxManager.getInstance();
            presenter = manager.getPresenter();
            itemRepository = presenter.getAccount();
            readIntentExtras();
            presenter.submitAction(Utils.sortOrder, "active", "none");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the shared menu and makes its reference action visible on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.item_layout, menu);
            MenuItem item = menu.findItem(R.id.referenceAction);
            item.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onSendRetry(String message, int rowPosition, ScheduleEntry messageObject) {

    }

    /**
     * The reference action passes refItemId to the form. The home arrow goes through onBackPressed
     * so that the same result rules apply.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.referenceAction) {
            openReference(refItemId);
            return true;

        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDraftCreated(int position, ScheduleEntry messageObject) {
    }

    /**
     * Builds upload params only for a time-category entry with the add action; any other category
     * or action, or a null entry, yields an empty map. The date is reformatted by changeFormat
     * before it is stored.
     */
    private HashMap<String, String> getparams(ScheduleEntry messageObject) {
        HashMap<String, String> params = new HashMap<>();
        if (messageObject != null) {
            if (messageObject.getCategory() == TimeEntryType.times.getValue()) {
                if (messageObject.getAction() == EditMode.add.getValue()) {
                    params.put("ref", communityId);
                    params.put("name", messageObject.getName());
                    params.put("description", messageObject.getDescription());
                    params.put("from", messageObject.getFrom());
                    params.put("to", messageObject.getTo());
                    params.put("date", changeFormat(messageObject.getDate()));
                    params.put("account", messageObject.getAccount());
                    params.put("duration", messageObject.getDuration());
                    params.put("verify", messageObject.getOrigin());
                }
            }
        }
        return params;
    }

    /**
     * All extras are read before the form is built so that the form starts with the requested
     * times and date; a missing extra arrives as null.
     */
    private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String startTime = intent.getStringExtra(EXTRA_FROMTIME);
                String endTime = intent.getStringExtra(EXTRA_TOTIME);
                refItemId = intent.getStringExtra(EXTRA_REF_ITEM_ID);
                communityId = intent.getStringExtra(EXTRA_ITEM__COMMUNITY_ID);
                String selectedDate = intent.getStringExtra(EXTRA_SEL_DATE);
                loadTimeView(startTime, endTime, selectedDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a Submission for the "time" endpoint: success false, zero attempts, the entry key as
     * its name, the origin as content type, rowId as response, and "add", "edit" or "" as
     * description. For edits the params map is empty. The screen closes even when no queue exists.
     */
    @Override
    public void onMessageUpdated(String message, String rowId, ScheduleEntry messageObject) {
        try {
            if (itemRepository != null) {
                Submission queue = new Submission();
                queue.setUrl("time");
                queue.setSuccess(false);
                queue.setSession("");
                queue.setName(messageObject.getKey());
                queue.setContentType(messageObject.getOrigin());
                queue.setResponse(rowId);
                queue.setDescription(actionName(messageObject.getAction()));
                queue.setLabel("queue");
                queue.setAttempts(0);
                HashMap<String, String> params = getparams(messageObject);
                queue.setParams(params);
                itemRepository.enqueue(queue);
            }
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resetView() {

    }

    @Override
    public void applyTheme(TextView textView) {

    }

    @Override
    public void hideProgress() {
        setLoading(false);
    }

    @Override
    public void hideEmptyState() {

    }

    @Override
    public void showProgress() {
        setLoading(true);
    }

    @Override
    public void scrollToItem(int position) {

    }

    @Override
    public void onSendStateChanged(boolean loading, ScheduleEntry messageObject) {

    }

    /**
     * The progress bar is tinted with the primary colour and hidden at start; setLoading toggles
     * it later.
     */
    private void initViews() {
        try {
            toolbar = findViewById(R.id.toolbar);
            container = findViewById(R.id.container);
            emptyView = findViewById(R.id.emptyView);
            container.setVisibility(View.VISIBLE);
            progressBar = findViewById(R.id.progressBar);
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setThemeColorToView(View view) {

    }

    @Override
    public void onCompleted(final int position, String note, boolean reload, String session) {

    }

    @Override
    public void onDrafted(int position, String msg, boolean draft, String session) {

    }

    /**
     * Only Resources.NotFoundException is caught here, so any other failure propagates to
     * onCreate's handler. The custom up indicator is read back as the toolbar's navigation icon so
     * it can be tinted.
     */
    private void setupToolbar() {
        try {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                // This guards the SpannableString text against null, but the span end is still
                // taken from title itself.
                String mTitle = title == null ? "" : title;
                SpannableString s = new SpannableString(mTitle);
                s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ab.setTitle(s);
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_forward_black_24dp));
                Drawable upArrow = toolbar.getNavigationIcon();
                upArrow.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                Drawable overflow = toolbar.getOverflowIcon();
                overflow.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so it stays until
     * setLoading(false) dismisses it. A transparent background and no dim keep the screen visible
     * beneath it.
     */
    private void setupDialog() {
        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing opens the dialog and then the bar; hiding reverses that order.
     */
    public void setLoading(boolean loading) {
        try {
            if (loading) {
                showDialog();
                showProgressBar();
            } else {
                hideProgressBar();
                dismissDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showRefreshing() {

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

    /**
     * Maps the action to a message type: the add value gives "newtime", the edit value gives
     * "edittime", and any other value falls back to "newtime". For example, an action equal to
     * EditMode.edit is sent as "edittime" with category TimeEntryType.times and status "Active".
     * Nothing is sent while presenter is null.
     */
    @Override
    public void onSave(String receiver, String subject, String content, String account, String name,
                       String from, String to, String date, String project,
                       String task, String step, String duration, int action, long tag, String rowId, int rowPosition) {
        try {
            if (presenter != null) {
                String type = action == EditMode.add.getValue() ? "newtime" : action == EditMode.edit.getValue() ? "edittime" : "newtime";
                presenter.submitMessage(receiver, type, TimeEntryType.times.getValue(), subject, content, account,
                        name, from, to, date, project, task, step, duration, action, tag, rowPosition, rowId, "Active");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this activity as the presenter's view and builds a new form, with this activity as
     * both context and listener. Clearing the container first means a repeated call replaces the
     * form instead of stacking it. Only IndexOutOfBoundsException is caught here; other exceptions
     * reach readIntentExtras' handler.
     */
    public void loadTimeView(String startTime, String endTime, String date) {
        try {
            presenter.setView(this);
            timeListView = new TimeEntryForm(this, this,
                    this);
            View fragment = timeListView.createView(this, startTime, endTime, date);
            container.removeAllViews();
            container.addView(fragment);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    /**
     * Project lists that arrive before the form exists are dropped.
     */
    @Override
    public void onTagsLoaded(ArrayList<Item> items, List<String> mProjectsFull) {
        if (timeListView != null) {
            timeListView.setProjects(items, mProjectsFull);
        }
    }

    /**
     * Maps the add and edit action values to the Submission description; any other value gives an
     * empty string.
     */
    private String actionName(int sendAction) {

        if (sendAction == EditMode.add.getValue()) {
            return "add";
        } else if (sendAction == EditMode.edit.getValue()) {
            return "edit";
        }
        return "";
    }
    /**
     * Returns whatever the form's submit reports, or false when no form exists or submit throws.
     */
    public boolean openReference(String refItemId) {
        try {
            if (timeListView != null) {
                return timeListView.submit(refItemId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Converts a "dd-MMM-yy HH:mm" stamp to "yyyy-MM-dd", dropping the time: "05-Mar-24 14:30"
     * becomes "2024-03-05". If parsing fails, the input string is returned unchanged. The month
     * abbreviation is parsed in the device's default locale.
     */
    private String changeFormat(String date) {
        String outputPattern = "yyyy-MM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yy HH:mm");
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date formattedDate = null;
        try {
            formattedDate = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String newDate = formattedDate == null ? date : outputFormat.format(formattedDate);
        return newDate;
    }
    /**
     * Hides the soft keyboard only when the input method is accepting text and a view has focus,
     * because the window token comes from that view. The flag 2 is
     * InputMethodManager.HIDE_NOT_ALWAYS.
     */
    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                //Find the currently focused view, so we can grab the correct window token from it.
                View view = activity.getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
