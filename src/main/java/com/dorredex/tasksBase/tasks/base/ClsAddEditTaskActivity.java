/*
 * An Android screen that hosts a task form for adding or editing a task and reports changes back
 * to the screen that opened it. onCreate styles the window, finds the views, builds the toolbar
 * and loading dialog, then takes the presenter from PresenterHolder and its upload queue before
 * loadExtras builds the TaskFormView. That order matters: setupFormView attaches this screen to
 * the presenter, so the presenter must already be set. Saving calls formView.submit, and the
 * form's callbacks either forward the task to presenter.addTaskDetailed or enqueue a Submission.
 * onItemInserted and onItemUpdated set flags that onBackPressed returns to the caller in a result
 * intent.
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
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.tasks.core.R;
import app.constants.AppUtils;
import app.file.UploadQueue;
import app.model3.Submission;
import app.task.list.ItemListPresenter;
import app.task.list.PresenterHolder;
import app.types.ChangeType;
import app.types.ItemKind;
import tasks.model.TaskRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ClsAddEditTaskActivity extends AppCompatActivity implements TaskFormView.TaskFormListener,
 ItemListPresenter.ListView2 {

    /**
     * Keys of the result intent onBackPressed builds: whether the caller should reload, whether an
     * item was added, and where it was inserted.
     */
    public static final String EXTRA_ACTIVITY_RELOAD_DATA = "com.dorredex.tasksBase.tasks.base.EXTRA_ACTIVITY_RELOAD_DATA";
    public static final String EXTRA_ITEM_ADDED = "com.dorredex.tasksBase.tasks.base.EXTRA_ITEM_ADDED";
    public static final String EXTRA_ITEM_POSITION = "com.dorredex.tasksBase.tasks.base.EXTRA_ITEM_POSITION";
    /**
     * Keys of the extras loadExtras reads from the starting intent.
     */
    public static final String EXTRA_NAME = "com.dorredex.tasksBase.tasks.base.EXTRA_NAME";
    public static final String EXTRA_DES = "com.dorredex.tasksBase.tasks.base.EXTRA_DES";
    public static final String EXTRA_REF_ITEM_ID = "com.dorredex.tasksBase.tasks.base.EXTRA_REF_ITEM_ID";
    public static final String EXTRA_ITEM__COMMUNITY_ID = "com.dorredex.tasksBase.tasks.base.EXTRA_ITEM__COMMUNITY_ID";
    public static final String EXTRA_FORM_TYPE = "com.dorredex.tasksBase.tasks.base.EXTRA_FORM_TYPE";

    /**
     * Toolbar text; setupToolbar spans its full length in black.
     */
    private String title = "Add Task";

    /**
     * Set by onItemUpdated, while itemAdded and itemPosition are set by onItemInserted;
     * onBackPressed reads all three, and a later insertion overwrites the earlier position.
     */
    private boolean reloadData;
    private boolean itemAdded;
    private int itemPosition;


    public ClsAddEditTaskActivity() {
    }

    private TaskFormView formView;

    private View contentView;

    private LinearLayout contentFrame;

    private ProgressBar progressBar;

    private Dialog loadingDialog;

    private ItemListPresenter presenter;
    private UploadQueue uploadQueue;

    private Toolbar toolbar;

    /**
     * Replaced by loadExtras with getStringExtra, which gives null when the extra is absent, so
     * these defaults only last until the intent is read.
     */
    private String refItemId = "";

    /**
     * Sent as the "group" value in buildCancelPayload.
     */
    private String communityId = "none";

    /**
     * Passed to the TaskFormView constructor; loadExtras uses 1 when the extra is missing.
     */
    private int formType;

    /**
     * The null check covers the case where initViews failed before progressBar was assigned.
     */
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
     * Must run after setContentView, because every lookup goes to the add_edit_task layout. Any
     * exception is only printed, which can leave later fields null. The bar is tinted and then
     * hidden until showProgressBar makes it visible.
     */
    private void initViews() {
        try {

            toolbar =  findViewById(R.id.toolbar);
            contentFrame = (LinearLayout)findViewById(R.id.contentFrame);
            contentView = findViewById(R.id.contentView);
            contentFrame.setVisibility(View.VISIBLE);
            progressBar = (ProgressBar)findViewById(R.id.progressBar);
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(this,
                            R.color.boradcast_header_one), android.graphics.PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Installs the found toolbar as the action bar, then tints the up arrow and the overflow icon
     * with the same colour used for the status bar and the progress bar. The navigation icon
     * exists only after setHomeAsUpIndicator, so the tinting has to come after that call.
     */
    private void setupToolbar(){
        try {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                SpannableString spannableTitle = new SpannableString(title == null ? "" : title);
                spannableTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(spannableTitle);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), R.drawable.arrow_back_black));
                Drawable upArrow = toolbar.getNavigationIcon();
                upArrow.setColorFilter(getResources().getColor(R.color.boradcast_header_one), PorterDuff.Mode.SRC_ATOP);
                Drawable drawable = toolbar.getOverflowIcon();

                drawable.setColorFilter(getResources().getColor(R.color.boradcast_header_one), PorterDuff.Mode.SRC_ATOP);
            }
        } catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * The dialog gets no content view here. It cannot be dismissed by back or an outside touch, so
     * only setLoading(false) through hideLoadingDialog closes it. Its transparent background and
     * cleared dim flag leave the screen behind it unchanged.
     */
    private void createLoadingDialog(){
        try {
            loadingDialog = new Dialog(ClsAddEditTaskActivity.this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch(Exception e) {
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

    /**
     * Returns an empty map unless the record has the tasks kind as its status and the add value as
     * its type; onSyncItem passes that empty map along as it is. Otherwise the map holds fixed
     * keys: "start" and "end" are always "0", and a null or empty itemId becomes "none".
     */
    private HashMap<String, String> buildCancelPayload(TaskRecord record, String itemId, String reason, String method) {
        HashMap<String, String> params = new HashMap();
        if(record == null || record.getStatus() != ItemKind.tasks.getValue() || record.getType() != ChangeType.add.getValue()){
            return params;
        }

        String item = (itemId == null || itemId.length() == 0) ? "none" : itemId;

        params.put("ref", AppUtils.filterMode);
        params.put("type", AppUtils.memberRole);
        params.put("group", communityId);
        params.put("item", item);
        params.put("method", method);
        params.put("start", "0");
        params.put("end", "0");
        params.put("scheduled", formatScheduledDate(record.getScheduled()));
        params.put("verify", record.getServerId());
        params.put("text", reason);
        // the task's name, which a form given one (EXTRA_NAME, form type 1) keeps apart from its text
        params.put("name", record.getName());
        params.put("list", "array");
        return params;
    }


    /**
     * setupFormView runs inside this method, so it needs presenter and contentFrame already set,
     * as onCreate arranges. A null intent skips the form entirely.
     */
    private void loadExtras() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String extraName = intent.getStringExtra(EXTRA_NAME);
                String extraDes = intent.getStringExtra(EXTRA_DES);
                refItemId = intent.getStringExtra(EXTRA_REF_ITEM_ID);
                communityId = intent.getStringExtra(EXTRA_ITEM__COMMUNITY_ID);
                formType = intent.getIntExtra(EXTRA_FORM_TYPE, 1);
                setupFormView(extraName, extraDes);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the "dd-MMM-yy HH:mm" text that buildDateTime produces and rewrites it as "yyyy-MM-dd
     * HH:mm", so "05-Mar-24 14:30" becomes "2024-03-05 14:30". Both formats use the default
     * locale, so month abbreviations follow it. The two-digit year resolves to within 80 years
     * before or 20 years after the moment the format is created.
     */
    private String formatScheduledDate(String scheduled) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH:mm");
        Date date = null;
        try {
            date = sdf.parse(scheduled);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf_ = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        return sdf_.format(date);
    }

    /**
     * Joins the picker fields and re-emits them in the pattern formatScheduledDate reads. Day "5",
     * month "3", year "2024", hour "14", minute "30" gives "5 3 2024 14:30", then "05-Mar-24
     * 14:30". The default lenient parser rolls out-of-range fields over, so month "13" lands in
     * January of the next year. Fields that do not parse come back as they were joined.
     */
    private String buildDateTime(String day, String month, String year, String hour, String minute) {
        String text = day + " " + month + " " + year + " " + hour + ":" + minute;
        SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy HH:mm");
        Date date = null;
        try {
            date = sdf.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf_ = new SimpleDateFormat("dd-MMM-yy HH:mm");

        return date != null ? sdf_.format(date) : text;
    }

    /**
     * Maps a record's type to the label stored as the submission description; any value that is
     * neither add nor edit gives "".
     */
    private String changeTypeName(int changeType) {
        if (changeType == ChangeType.add.getValue()) {
            return "add";
        }
        if (changeType == ChangeType.edit.getValue()) {
            return "edit";
        }
        return "";
    }

    /**
     * ListView2 callbacks this screen has no use for are left empty.
     */
    @Override
    public void showEmpty() {

    }

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public void onItemRemoved(int position) {

    }

    @Override
    public void onItemReplaced(int position, TaskRecord item) {

    }

    /**
     * Records the insertion so that leaving the screen sends its position back to the caller.
     */
    @Override
    public void onItemInserted(int position) {
        itemAdded = true;
        itemPosition = position;
    }

    /**
     * Null-checked because createLoadingDialog may have failed and left the dialog unassigned.
     */
    public void hideLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void showLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemUpdated(int position) {
        reloadData = true;
    }

    @Override
    public void onItemBlocked(TaskRecord item, boolean status) {

    }

    /**
     * Shows the dialog and the bar together, and hides them in the reverse order.
     */
    public void setLoading(boolean visible) {
        try {
            if (visible) {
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
    public void showItems(ArrayList<TaskRecord> items, boolean stripVisible, boolean loadMoreVisible, String heading) {

    }

    @Override
    public void showErrorMessage() {

    }

    @Override
    public void onRefresh() {

    }



    /**
     * Presenter-facing entry points; both go through setLoading, so the dialog and the bar always
     * change together.
     */
    @Override
    public void hideProgress() {
        setLoading(false);
    }

    @Override
    public void showLoading() {
        setLoading(true);
    }

    @Override
    public void onFormDismissed() {

    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect, and the
     * translucent flag is cleared so the colour is not overlaid. The colour is read through the
     * activity argument, but the window changed is this screen's own.
     */
    public void setupStatusBar(Activity activity) {

        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.boradcast_header_one));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * requestWindowFeature must come before setContentView, and initViews must come before
     * setupToolbar, which reads the toolbar field. presenter is assigned before loadExtras because
     * setupFormView attaches to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            setupStatusBar(this);
            hideKeyboard(this);
            setContentView(R.layout.add_edit_task);
            initViews();
            setupToolbar();
            createLoadingDialog();
            ItemListPresenter presenter = PresenterHolder.getInstance().getPresenter();
            this.presenter = presenter;
            uploadQueue = presenter.getDataSource();
            loadExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning true makes the inflated save menu appear even if the lookup inside the try failed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       try {
            getMenuInflater().inflate(R.menu.save, menu);
            menu.findItem(R.id.menuSave).setVisible(true);
        } catch(Exception e) {
            e.printStackTrace();
       }
        return true;
    }

    /**
     * Save submits with the reference id from the intent. The toolbar's up arrow goes through
     * onBackPressed, so it returns the same result as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuSave) {
            submitForm(refItemId);
            return true;
        } else if (id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskSaved(String community, String item, String category, String subCategory,
                            String duration, String single, String repeat, String day, String month,
                            String year, String hour, String minute, String text, String reference,
                            int status, long range, String visibility, int anonymity) {
        try {
            if(presenter != null){
                // "edittask" is chosen only when status equals the edit value and not the add
                // value; every other status, including unknown ones, gives "newtask".
                String method = status == ChangeType.add.getValue() || status != ChangeType.edit.getValue() ? "newtask" : "edittask";
                // The five picker fields become one string, for example "05-Mar-24 14:30";
                // buildCancelPayload later reads that same pattern back.
                String date = buildDateTime(day, month, year, hour, minute);
                // The kind is always tasks, the state is "Active" and the last flag is false;
                // everything else comes from the form.
                presenter.addTaskDetailed(community, method, ItemKind.tasks.getValue(), item, category, subCategory, duration, single,
                        repeat, date, text, reference, status,
                         range, anonymity, visibility, "Active", false);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(boolean canceled, TaskRecord record) {

    }

    @Override
    public void styleButton(TextView v) {

    }

    @Override
    public void setThemeColorToView(View v) {

    }

    @Override
    public void onDrafted(int position, String success, boolean status, String itemId) {

    }

    /**
     * Attaching this screen lets presenter callbacks such as onItemInserted reach it. The frame is
     * cleared first so it never holds more than one form view. Only IndexOutOfBoundsException is
     * caught here; other exceptions reach the catch in loadExtras.
     */
    public void setupFormView(String name, String des) {
        try {
            presenter.attachView(this);
            formView = new TaskFormView(this, this, this, formType);
            View v = formView.createView(this, name, des);
            contentFrame.removeAllViews();
            contentFrame.addView(v);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a first attempt, unsent, labelled "queue", with the record key as its name and the
     * server id as its content type. The screen is left even when there is no upload queue; a null
     * record throws before that, and the catch below then keeps the screen open.
     */
    @Override
    public void onSyncItem(String itemId, String response, String reason, String method, TaskRecord record) {
        try {
            if (uploadQueue != null) {
                Submission submission = new Submission();
                submission.setUrl("task");
                submission.setSuccess(false);
                submission.setSession("");
                submission.setName(record.getKey());
                submission.setContentType(record.getServerId());
                submission.setResponse(response);
                submission.setDescription(changeTypeName(record.getType()));
                submission.setLabel("queue");
                submission.setAttempts(0);
                submission.setParams(buildCancelPayload(record, itemId, reason, method));
                uploadQueue.enqueue(submission);
            }
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the form's own result, or false when there is no form or submit throws.
     */
    public boolean submitForm(String id) {
        try {
            if (formView != null) {
                return formView.submit(id);

            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onApproved(int position, String method, boolean status, String reason) {

    }

    @Override
    public void onCompleted(int position, String method, boolean status, String reason) {

    }

    /**
     * Hides the soft keyboard only if it is taking input and some view has focus, since the window
     * token comes from that focused view.
     */
    public void hideKeyboard(Activity activity)
    {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            if (imm.isAcceptingText()) {
                View view = activity.getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeleted(int position, String method, boolean status) {

    }

    /**
     * With neither flag set, the default back behaviour runs and no result is set. Otherwise the
     * caller gets RESULT_OK with all three values; an insertion at position 3 alone, for example,
     * sends added true, position 3 and reload false.
     */
    @Override
    public void onBackPressed() {

        if (!reloadData && !itemAdded) {
            super.onBackPressed();
            return;
        }


        Intent intent = new Intent();
        intent.putExtra(EXTRA_ACTIVITY_RELOAD_DATA, reloadData);
        intent.putExtra(EXTRA_ITEM_ADDED, itemAdded);
        intent.putExtra(EXTRA_ITEM_POSITION, itemPosition);


        setResult(AppCompatActivity.RESULT_OK, intent);


        finish();

    }

}
