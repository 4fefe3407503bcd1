/*
 * Screen for adding or editing one schedule activity. onCreate styles the window, inflates the
 * layout, wires the toolbar and a loading dialog, takes the shared SchedulePresenter and its
 * upload queue, and reads the intent extras to build an EntryForm inside the content container.
 * The submit menu item hands the reference id to EntryForm.submit; onSave forwards the form's
 * fields to the presenter's saveSchedule. onItemUpdated turns a Schedule into a queued Submission
 * and then leaves the screen. onListChanged sets a flag that makes back navigation return
 * RESULT_OK with a reload extra, and many of the view and listener callbacks have empty bodies.
 */
package com.pelvitec.schedule.scheduleList.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.file.UploadQueue;
import app.model3.Submission;
import app.resourceids.IdResources;
import app.resourceids.ImageResourceIds;
import app.resourceids.LayoutIds;
import app.resourceids.LayoutResourceIds;
import app.resourceids.StringResourceIds;
import app.schedule.list.PresenterHolder;
import app.schedule.list.SchedulePresenter;
import app.schedule.model.ActivityKind;
import app.schedule.model.EditAction;

import com.pelvitec.schedule.library.LibraryUtils;
import com.pelvitec.schedule.library.Schedule;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts both as the EntryForm listener and as the presenter's view, so form events and presenter
 * events both arrive at this one activity.
 */
public class ClsSchAddEditActivity extends AppCompatActivity implements EntryForm.FormListener, SchedulePresenter.ScheduleView {

    /**
     * Used as the toolbar title; setupToolbar spans its full length, so it has to stay non-null.
     */
    private String strTitle = "Add Activity";
    private Toolbar objToolbar;
    private ProgressBar progressBar;
    private Dialog objProgressDialog;
    /**
     * Holds the EntryForm, not the SchedulePresenter; it stays null until loadList builds it,
     * which is why submitSearch checks it.
     */
    private EntryForm presenter;
    /**
     * The SchedulePresenter shared through PresenterHolder; it is set in onCreate before
     * readIntentExtras, because loadList calls setView on it.
     */
    private SchedulePresenter controller;
    private LinearLayout linearLayout;
    private View contentView;

    /**
     * Reference id passed to EntryForm.submit; readIntentExtras replaces it with the extra, which
     * is null when the extra is absent.
     */
    private String _ref_item = "";
    /**
     * Sent as the "group" parameter only for add submissions; it is overwritten by the intent
     * extra and can become null the same way.
     */
    private String _item_community_id = "none";
    private UploadQueue dataStore;
    /**
     * Only onListChanged sets this to true, and only onBackPressed reads it.
     */
    private boolean _isDataChanged = false;//da co thay doi thong tin

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Must run before setContentView, because Android rejects window feature requests once
            // content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            applyStatusBarStyle(this);
            hideKeyboard(this);

            setContentView(LayoutIds.activityAddEdit);
            // Views are looked up first, because setupToolbar needs objToolbar and the loading
            // helpers need progressBar.
            setupViews();
            setupToolbar();
            setupLoadingDialog();
            controller = PresenterHolder.getInstance().getPresenter();
            // The presenter's queue is where onItemUpdated enqueues submissions.
            dataStore = controller.getSource();
            // Runs last because loadList depends on controller and linearLayout already being set.
            readIntentExtras();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void showItems(ArrayList<Schedule> items, boolean allowPaging) {

    }

    @Override
    public void insertItem(int position, Schedule item) {

    }

    @Override
    public void onSave(String id, String schedule_id, String name, String description, String activity_id,
                       String access_id, String group_id, String activity_check, String owner_id, String week,
                       String report_status, String report_days, String report_weeks, String reminder, String appoint_id, String absent, String absent_reason, int notification_id, long timeStampInMillis, String remark, int status_id) {
        try {
            if (controller != null) {
                // The edit command is chosen only when notification_id equals the edit code and
                // differs from the add code; for example, the add code or any unrelated value
                // gives "newactivity".
                String strCommand = notification_id != EditAction.add.getCode() && notification_id == EditAction.edit.getCode() ? "editactivity" : "newactivity";
                // The status text "Active" and the record id are appended after the form's own
                // values; exceptions from the presenter are logged and swallowed.
                controller.saveSchedule(strCommand, schedule_id, name, description, activity_id, access_id, group_id,
                        activity_check, owner_id, week, report_status, report_days, report_weeks, reminder, appoint_id,
                        absent, absent_reason, notification_id, timeStampInMillis, remark, status_id, "Active", id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDelete() {

    }

    @Override
    public void updateItem(int position, Schedule item) {

    }

    @Override
    public void removeItem(String id) {

    }

    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void hideEmptyState() {

    }

    @Override
    public void showLoading() {
        setLoading(true);
    }

    @Override
    public void hideLoading() {
        setLoading(false);
    }

    /**
     * Showing opens the dialog before revealing the progress bar, and hiding reverses that order;
     * both helpers are null-guarded, so calling this before setup is harmless.
     */
    public void setLoading(boolean isLoading) {
        try {
            if (isLoading) {
                showDialog();
                showProgress();
            } else {
                hideProgress();
                dismissDialog();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void loadAvatar(String item, ImageView imageView) {

    }

    @Override
    public void loadImage(String item, ImageView imageView) {

    }

    @Override
    public void applyLabelStyle(TextView item) {

    }

    @Override
    public void styleRadioButton(RadioButton item) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void setEditable(boolean isEditable) {

    }

    @Override
    public void applyTextTheme(TextView item) {

    }

    @Override
    public void onBackPressed() {
        // A changed list finishes with RESULT_OK and a true reload extra; otherwise the default
        // back handling finishes without setting a result here.
        if (_isDataChanged) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("com.pelvitec.schedule.scheduleList.EXTRA_ACTIVITY_RELOAD_DATA", _isDataChanged);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // findItem returns null if the inflated menu lacks the submit id, and the resulting
            // NullPointerException is caught; true is returned in every case so the menu is shown.
            getMenuInflater().inflate(LayoutResourceIds.firstLayoutId, menu);
            MenuItem _search = menu.findItem(IdResources.actionSubmit);
            _search.setVisible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Submit sends _ref_item to the form; the home arrow goes through onBackPressed so that
        // the reload result is still delivered.
        if (id == IdResources.actionSubmit) {
            submitSearch(_ref_item);
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupViews() {
        try {
            objToolbar = findViewById(IdResources.toolbar);
            linearLayout = findViewById(IdResources.layoutContent);
            contentView = findViewById(IdResources.contentView);
            // The form container starts visible, while the tinted indeterminate progress bar
            // starts hidden until showProgress runs.
            linearLayout.setVisibility(View.VISIBLE);
            progressBar = findViewById(IdResources.progressBar);
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this, StringResourceIds.thirdId), android.graphics.PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar() {
        try {
            setSupportActionBar(objToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // A black span covers the whole title so the text colour does not depend on the
                // toolbar theme.
                SpannableString s = new SpannableString(strTitle == null ? "" : strTitle);
                s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, strTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(s);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), ImageResourceIds.firstImageId));

                // The navigation and overflow icons get the same tint as the progress bar and
                // status bar; only NotFoundException is caught here, so other failures reach
                // onCreate's catch.
                objToolbar.getNavigationIcon().setColorFilter(getResources().getColor(
                        StringResourceIds.thirdId), PorterDuff.Mode.SRC_ATOP);
                objToolbar.getOverflowIcon().setColorFilter(getResources().getColor(
                        StringResourceIds.thirdId), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    private void setupLoadingDialog() {
        try {
            // Set up once and reused by every showDialog and dismissDialog call.
            objProgressDialog = new Dialog(this);
            objProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Back and outside touches cannot close it, so only dismissDialog, through
            // hideLoading, removes it; the transparent background and cleared dim flag leave the
            // screen behind it unchanged.
            objProgressDialog.setCancelable(false);
            objProgressDialog.setCanceledOnTouchOutside(false);
            objProgressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            objProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readIntentExtras() {
        try {
            final Intent intent = getIntent();
            if (intent != null) {
                // The position defaults to 0 and the strings are null when their extras are
                // missing; all of them go straight to loadList.
                final int intID = intent.getIntExtra("com.pelvitec.schedule.scheduleList.EXTRA_POSITION", 0);
                final String strRef = intent.getStringExtra("com.pelvitec.schedule.scheduleList.EXTRA_NAME");
                final String strPart = intent.getStringExtra("com.pelvitec.schedule.scheduleList.EXTRA_DES");

                final boolean boolUpdated = intent.getBooleanExtra("com.pelvitec.schedule.scheduleList.EXTRA_NAME_AVAILABILITY", false);
                final boolean boolAllowUpdate = intent.getBooleanExtra("com.pelvitec.schedule.scheduleList.EXTRA_DES_AVAILABILITY", false);

                //record id
                _ref_item = intent.getStringExtra("com.pelvitec.schedule.scheduleList.EXTRA_REF_ITEM_ID");
                // The "none" default is lost here: a missing extra sets the field to null.
                _item_community_id = intent.getStringExtra("com.pelvitec.schedule.scheduleList.EXTRA_ITEM__COMMUNITY_ID");
                loadList(intID, strRef, strPart, boolUpdated, boolAllowUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers this activity with the shared presenter before the form exists, then builds the
     * form with this activity for all three constructor arguments.
     */
    public void loadList(int intID, String strRef, String strPart, boolean boolUpdated, boolean boolAllowUpdate) {
        try {
            controller.setView(this);
            presenter = new EntryForm(this, this, this);
            View layout = presenter.inflateView(this, strRef, strPart, boolUpdated, boolAllowUpdate);
            // The container is cleared first so that it holds only the newly inflated form; only
            // IndexOutOfBoundsException is caught here, and other exceptions go up to
            // readIntentExtras.
            linearLayout.removeAllViews();
            linearLayout.addView(layout);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setItemReadOnly(Schedule item, boolean isEditable) {

    }

    /**
     * Returns false when the form has not been built or when submit throws; otherwise it returns
     * whatever EntryForm.submit reports.
     */
    public boolean submitSearch(String strSearch) {
        boolean boolProcessed = false;
        try {
            if (presenter != null) {
                boolProcessed = presenter.submit(strSearch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return boolProcessed;
    }

    private void showProgress() {
        try {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    private void hideProgress() {
        try {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onListChanged() {
        // Only records the change; the result is sent later, when the user leaves through
        // onBackPressed.
        _isDataChanged = true;
    }

    @Override
    public void onDraftSaved(int position, String savedPath, boolean isFinished, String content) {

    }

    @Override
    public void onCompleted(int position, String savedPath, boolean isFinished, String content) {

    }

    @Override
    public void onItemCancelled(int position, String savedPath, boolean isFinished, String content) {

    }

    @Override
    public void onItemApproved(int position, String savedPath, boolean isFinished, String content) {

    }

    @Override
    public void onItemDeleted(int position, String savedPath, boolean isFinished) {

    }

    @Override
    public void replaceItemId(String oldId, String newId) {

    }

    @Override
    public void onItemUpdated(String filePath, Schedule item, String bytes) {
        try {
            if(dataStore != null){
                // The item's sort order is read as an EditAction code: the add code gives "add",
                // the edit code gives "edit", and any other value gives an empty method name.
                int sortOrder = item.getSortOrder();
                String strMethod = getActionName(sortOrder);
                // Each submission starts as not uploaded, with an empty response, status "queue"
                // and zero retries; the item's note is stored as the verify value.
                Submission objTransaction = new Submission();
                objTransaction.setCategory("activity");
                objTransaction.setUploaded(false);
                objTransaction.setResponse("");
                objTransaction.setItemId(item.getId());
                objTransaction.setVerify(item.getNote());
                objTransaction.setFilePath(filePath);
                objTransaction.setMethod(strMethod);
                objTransaction.setStatus("queue");
                objTransaction.setRetryCount(0);
                objTransaction.setParams(buildActivityParams(item, bytes));
                // The queue belongs to the presenter, so the entry is kept after this activity
                // finishes.
                dataStore.enqueue(objTransaction);
            }
            // The screen closes even when dataStore is null and nothing was queued; if the list
            // was marked changed, the reload result is returned.
            onBackPressed();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private String getActionName(int action) {
        // Maps the sort order to the method label stored on each queued submission.
        return action == EditAction.add.getCode() ? "add" : action == EditAction.edit.getCode() ? "edit" : "";
    }

    private HashMap<String, String> buildActivityParams(Schedule item, String bytes) {
        HashMap<String, String> params = new HashMap<>();
        // Parameters are filled only for items of the activity kind whose sort order is add or
        // edit; every other case returns an empty map.
        if(item != null && item.getActivityId() == ActivityKind.activity.getValue()){//activity
            //add
            if(item.getSortOrder() == EditAction.add.getCode()){
                // An empty or null payload is replaced with "none" so the "item" parameter always
                // has a value for adds.
                if(bytes == null || bytes.length() == 0)
                    bytes = "none";
                // An add uses the library's default ref and member type plus the community id as
                // the group, while an edit uses the item's own id as ref and the library default
                // group.
                params.put("ref", LibraryUtils.defaultRef);
                params.put("type", LibraryUtils.memberType);
                params.put("item", bytes);
                params.put("group", _item_community_id);
                params.put("date", item.getYear()+"-"+item.getMonth()+"-"+item.getDate());
                // Values are joined without zero padding, so hour 9 and minute 5 become "9:5"; the
                // date and duration fields are built the same way.
                params.put("time", item.getHour()+":"+item.getMinute());
                params.put("name", item.getName());
                params.put("description", item.getDescription());
                params.put("duration", ""+item.getDurationHour()+":"+item.getDurationMinute());
                params.put("verify", item.getNote());
                return params;
            }else if(item.getSortOrder() == EditAction.edit.getCode()){
                //modify
                params.put("ref", item.getId());
                params.put("group", LibraryUtils.defaultGroup);
                params.put("date", item.getYear()+"-"+item.getMonth()+"-"+item.getDate());
                params.put("time", item.getHour()+":"+item.getMinute());
                params.put("name", item.getName());
                params.put("description", item.getDescription());
                params.put("duration", ""+item.getDurationHour()+":"+item.getDurationMinute());
                params.put("verify", item.getNote());
                return params;
            }
        }
        return params;
    }

    public void showDialog() {
        try {
            // Null-guarded so that a dialog which failed to build in setupLoadingDialog is simply
            // skipped.
            if (objProgressDialog != null)
                objProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        try {
            if (objProgressDialog != null)
                objProgressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The window comes from this activity; the parameter is used only to resolve the colour.
     */
    public void applyStatusBarStyle(Activity activity) {
        try {
            Window window = getWindow();

            //xoa flag toan man hinh
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //them flag to mau status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            //set mau
            window.setStatusBarColor(ContextCompat.getColor(activity, StringResourceIds.thirdId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard only when the input method is accepting text and a view has focus;
     * HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly.
     */
    public void hideKeyboard(Activity mContext) {
        try {
            View view;
            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isAcceptingText()) {
                view = mContext.getCurrentFocus();
                if (view != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showItemState(boolean isEditable, Schedule item) {

    }

    @Override
    public void openAdjacentItem(int position, Schedule item, boolean isRight) {

    }

    @Override
    public void setThemeColorToView(View item) {

    }

}
