/*
 * Shows one schedule entry in full. onCreate builds the toolbar and the loading UI, then takes the
 * shared presenter and its upload queue, then reads the entry from the launch intent and hosts a
 * ScheduleDetailsView inside contentLayout. The activity registers itself as the presenter's view.
 * Outcome callbacks (delete, approve, draft, complete, cancel) pack the position, id and result
 * into a result intent and finish, while a save queues a Submission. The addMode and editMode
 * flags choose which toolbar item onCreateOptionsMenu shows, and a back press first closes the
 * detail view's popup or list.
 */
package com.pelvitec.schedule.scheduleDetails.view;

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
import android.os.Handler;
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
import androidx.fragment.app.Fragment;

import app.resourceids.IdResources;
import app.resourceids.ImageResourceIds;
import app.resourceids.LayoutIds;
import app.resourceids.LayoutResourceIds;
import app.resourceids.StringResourceIds;
import app.schedule.list.PresenterHolder;
import app.schedule.list.SchedulePresenter;
import app.schedule.model.ActivityKind;
import app.schedule.model.EditAction;
import app.file.UploadQueue;
import app.model3.Submission;

import com.pelvitec.schedule.library.LibraryUtils;
import com.pelvitec.schedule.library.Schedule;

import java.util.ArrayList;
import java.util.HashMap;

public class ClsSchDetailsActivity extends AppCompatActivity implements ScheduleDetailsView.OnDetailsCloseListener, SchedulePresenter.ScheduleView {

    private Toolbar toolbar;
    private LinearLayout contentLayout;
    private ScheduleDetailsView detailView;
    private Dialog loadingDialog;
    private ProgressBar progressBar;
    private String title = "";
    /**
     * Read from the launch intent and passed to ScheduleDetailsView; it must be set before
     * loadDetails runs.
     */
    private boolean swipeEnabled;
    private boolean addMode;
    private boolean editMode;
    /**
     * Set by onListChanged; on back it turns a plain exit into a RESULT_OK result that asks the
     * caller to reload.
     */
    private boolean reloadRequested;
    private SchedulePresenter presenter;
    /**
     * The presenter's upload queue; onItemUpdated queues nothing while it is null.
     */
    private UploadQueue analytics;
    /**
     * Root of the hosted detail view, checked for visibility before the popup and list actions
     * run.
     */
    private View detailRootView;
    /**
     * Starts at construction time, so add-menu taps in the first second after the activity is
     * created are also ignored.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long clickIntervalMs = 1000;
    private View toolbarAnchor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: contentLayout and the presenter must exist before readIntentExtras
        // calls loadDetails. An exception at any step is printed and skips the remaining steps.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setStatusBarTransparent(this);
            hideKeyboard(this);
            setContentView(LayoutIds.scheduleDetails);
            initViews();
            setupToolbar();
            initLoadingDialog();
            presenter = PresenterHolder.getInstance().getPresenter();
            analytics = presenter.getSource();
            readIntentExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Ignores repeated taps within one second.
    private boolean isClickAllowed() {
        // Example: with the last accepted tap at t, a tap at t+400 ms is rejected and leaves
        // lastClickTime unchanged, while a tap at t+1500 ms is accepted and becomes the new
        // reference.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < clickIntervalMs) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

    private void initViews() {
        try {
            toolbar = findViewById(IdResources.toolbar);
            contentLayout = findViewById(IdResources.contentLayout);
            toolbarAnchor = findViewById(IdResources.menuAnchor);
            contentLayout.setVisibility(View.VISIBLE);

            progressBar = findViewById(IdResources.progressBar);
            // The spinner is tinted with the app color and hidden until showLoading.
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(this, StringResourceIds.thirdId),
                            PorterDuff.Mode.SRC_IN);

            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar() {
        try {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                // title is still the empty field value here, so the bar shows an empty black title
                // until something else sets it.
                String calendarTitle = title != null ? title : "";
                SpannableString spannable = new SpannableString(calendarTitle);
                spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                actionBar.setTitle(spannable);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(),
                        ImageResourceIds.firstImageId));

                // The up indicator and the overflow icon get the same color filter as the status
                // bar and spinner. Only a missing resource is caught here; other exceptions reach
                // the catch in onCreate.
                Drawable navigationIcon = toolbar.getNavigationIcon();
                navigationIcon.setColorFilter(getResources().getColor(StringResourceIds.thirdId),
                        PorterDuff.Mode.SRC_ATOP);

                Drawable overflowIcon = toolbar.getOverflowIcon();
                overflowIcon.setColorFilter(getResources().getColor(StringResourceIds.thirdId),
                        PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initLoadingDialog() {
        try {
            // No content view is set, so the dialog shows only a transparent, undimmed window.
            // Because it can't be cancelled by back or an outside touch, only hideLoadingDialog
            // closes it.
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception e) {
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

    private void showProgressBar() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRefreshing(boolean viewMode) {

    }

    @Override
    public void insertItem(int position, Schedule scheduleData) {

    }

    /**
     * Gives the action a queued upload names. Any code other than add or edit yields an empty
     * string.
     */
    private String actionName(int code) {
        String actionName = "";
        if (code == EditAction.add.getCode()) {
            actionName = "add";
        } else if (code == EditAction.edit.getCode()) {
            actionName = "edit";
        }
        return actionName;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Opens the detail view's popup under the toolbar anchor, at most once per second. It
        // returns true even for an ignored tap, so the event never reaches the superclass.
        if (itemId == IdResources.menuAdd) {
            if (isClickAllowed()) {
                detailView.showMenu(toolbarAnchor);
            }
            return true;
        } else if (itemId == IdResources.menuEdit) {
            // The boolean result of the submit is not used.
            performSearch();
            return true;
        } else if (itemId == android.R.id.home) {
            // Routed through onBackPressed so the toolbar's up arrow also dismisses popups and
            // reports reload requests.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showAddMenu() {
        try {

            // addMode and editMode are always set as opposites, so after either call at most one
            // of the two menu items is visible. invalidateOptionsMenu makes onCreateOptionsMenu
            // run again to apply them.
            addMode = true;
            editMode = false;
            invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Acts only when the input method is taking text and a view has focus, because the
            // hide call needs that view's window token.
            if (imm.isAcceptingText()) {
                View currentFocus = activity.getCurrentFocus();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showEditMenu() {

        try {

            addMode = false;
            editMode = true;
            invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Runs on first creation and again after each invalidateOptionsMenu. Before any mode
            // is set both items are hidden; loadDetails switches to add mode.
            getMenuInflater().inflate(LayoutResourceIds.secondLayoutId, menu);
            MenuItem add = menu.findItem(IdResources.menuAdd);
            MenuItem edit = menu.findItem(IdResources.menuEdit);

            if (addMode) {
                add.setVisible(true);
            } else {
                add.setVisible(false);
            }

            if (editMode) {
                edit.setVisible(true);
            } else {
                edit.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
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

    /**
     * Showing raises the dialog before the spinner, and hiding reverses that order; both may be
     * called repeatedly.
     */
    public void setLoading(boolean show) {
        try {
            if (show) {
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
    public void updateItem(int position, Schedule scheduleData) {

    }

    @Override
    public void hideEmptyState() {
        // An empty-state change from the presenter switches the toolbar: hiding the empty state
        // shows the add item, and showEmptyState shows the edit item.
        showAddMenu();
    }

    public void openFragment(Fragment fragment) {


    }

    @Override
    public void hideLoading() {
        setLoading(false);
    }

    @Override
    public void onListChanged() {
        reloadRequested = true;
    }

    @Override
    public void onClose() {

    }

    @Override
    public void showLoading() {
        setLoading(true);
    }

    @Override
    public void styleRadioButton(RadioButton radioButton) {

    }

    @Override
    public void applyTextTheme(TextView textView) {

    }

    @Override
    public void applyLabelStyle(TextView textView) {

    }

    @Override
    public void setEditable(boolean show) {

    }


    @Override
    public void onItemDeleted(int position, String activityId, boolean isSuccess) {
        // Each outcome callback sends the entry's list position and id back, so the launching
        // screen can find and update that row, and then closes this screen.
        try {
            Intent intent = new Intent();
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_POSITION", position);
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_ACTIVITY_ID", activityId);
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_DELETED", isSuccess);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemApproved(int position, String activityId, boolean status, String message) {
        try {
            Intent intent = new Intent();
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_POSITION", position);
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_ACTIVITY_ID", activityId);
            // The approval flag is written under this exact key string, and the caller must read
            // it under the same string.
            intent.putExtra("com.pridatia.notesBase.notes.base.EXTRA_APPROVED", status);
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_ACTIVITY_STATUS", message);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showItems(ArrayList<Schedule> list, boolean isClockLayout) {

    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void replaceItemId(String oldTag, String newTag) {


    }

    @Override
    public void openAdjacentItem(int position, Schedule scheduleData, boolean isPartial) {

    }

    @Override
    public void onBackPressed() {
        // A back press closes one layer at a time: an open popup or list first, then a pending
        // reload result, and only then the default back, which finishes with RESULT_CANCELED.
        if (dismissPopups()) {
            return;
        }
        if (reloadRequested) {
            Intent intent;
            intent = new Intent();
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_RELOAD_DATA", reloadRequested);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        super.onBackPressed();
    }

    private boolean dismissPopups() {
        try {
            if (detailView != null) {

                // The popup is checked before the list, so with both open, the first back closes
                // only the popup.
                if ((detailView.popupWindow != null) && (detailView.popupWindow.isShowing())) {
                    detailView.popupWindow.dismiss();
                    return true;
                }
            }

            // The list container's visibility decides; the list view is then closed and the back
            // press consumed.
            if ((detailView != null) && (detailView.listContainer.isShown())) {
                if (detailView.scheduleListView != null) {
                    detailView.scheduleListView.close();
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }
    @Override
    public void setThemeColorToView(View view) {


    }


    @Override
    public void onDraftSaved(int position, String activityId, boolean isDraftSuccessful, String
            message) {
        try {
            Intent intent = new Intent();
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_POSITION", position);
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_ACTIVITY_ID", activityId);
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_DRAFTED", isDraftSuccessful);
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_ACTIVITY_STATUS", message);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only when the system hands configuration changes to this activity instead of
        // recreating it.
        restorePopupAfterRotation();
    }

    public void restorePopupAfterRotation() {
        try {
            if (detailRootView != null && detailRootView.isShown()) {
                if (contentLayout != null && contentLayout.isShown()) {
                    if (detailView != null) {
                        if (detailView.popupWindow != null && detailView.popupWindow.isShowing()) {
                            // The open popup is closed and reopened on the same anchor after 300
                            // ms, which lets the new layout settle so the popup is placed for the
                            // rotated screen. A popup that was not open stays closed.
                            detailView.popupWindow.dismiss();
                            if (detailView.anchorView != null) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        detailView.showMenu(detailView.anchorView);
                                    }
                                }, 300);
                            }

                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits an empty query to the detail list, but only while the root, the content and the list
     * container are all shown. Any other state, or an exception, returns false.
     */
    public boolean performSearch() {
        try {
            if (detailRootView != null && detailRootView.isShown()) {
                if (contentLayout != null && contentLayout.isShown()) {
                    if (detailView != null && detailView.listContainer.isShown()) {
                        if (detailView.scheduleListView != null) {
                            return detailView.scheduleListView.submit("");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void loadAvatar(String url, ImageView view) {
        // The url is not used; the image view only gets the app tint color.
        LibraryUtils.tintImage(getApplicationContext(), view, StringResourceIds.thirdId);
    }

    @Override
    public void onCompleted(int position, String activityId, boolean isSuccess, String message) {
        try {
            Intent intent = new Intent();
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_POSITION", position);
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_ACTIVITY_ID", activityId);
            // Writes the same keys as onItemCancelled, so the caller sees either outcome as the
            // archived flag plus a status message.
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_ARCHIVED", isSuccess);
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_ACTIVITY_STATUS", message);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showEmptyState() {
        showEditMenu();
    }

    @Override
    public void removeItem(String menuOption) {

    }

    @Override
    public void onItemCancelled(int position, String activityId, boolean isSuccess, String message) {
        try {
            Intent intent = new Intent();
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_POSITION", position);
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_ACTIVITY_ID", activityId);
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_ARCHIVED", isSuccess);
            intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_ACTIVITY_STATUS", message);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadImage(String url, ImageView view) {

    }

    public void loadDetails(int position, Schedule schedule) {
        try {

            // The presenter is pointed at this activity before the detail view is built, so its
            // callbacks arrive here.
            presenter.setView(this);

            detailView = new ScheduleDetailsView(this,
                    this,
                    position,
                    schedule,
                    this,
                    presenter,
                    swipeEnabled);

            detailRootView = detailView.createView(this);

            // Removing the old children means that calling this again replaces the shown entry
            // instead of stacking a second one.
            contentLayout.removeAllViews();
            contentLayout.addView(detailRootView);
            // Only an index error is caught here; other exceptions go up to the catch in
            // readIntentExtras.
            showAddMenu();


        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setItemReadOnly(Schedule scheduleData, boolean isEnabled) {

    }


    @Override
    public void showItemState(boolean disable, Schedule scheduleData) {

    }

    @Override
    public void onItemUpdated(String errorMessage, Schedule scheduleData, String
            reference) {
        // Queues the saved entry for upload only when the upload queue exists. A null schedule
        // throws, is caught, and nothing is queued.
        try {
            if (analytics != null) {
                // The submission carries the entry's id as its name and its note as its content
                // type. The error message is stored as the response, the add or edit wording as
                // the description, and the field map as params, starting at zero attempts.
                Submission submission = new Submission();
                submission.setUrl("activity");
                submission.setSuccess(false);
                submission.setSession("");
                submission.setName(scheduleData.getId());
                submission.setContentType(scheduleData.getNote());
                submission.setResponse(errorMessage);
                submission.setDescription(actionName(scheduleData.getSortOrder()));
                submission.setLabel("queue");
                submission.setAttempts(0);
                submission.setParams(buildEventParams(scheduleData, reference));
                analytics.enqueue(submission);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private HashMap<String, String> buildEventParams(Schedule
                                                             scheduleData, String reference) {
        // Returns an empty map for a null entry, for an entry whose kind is not activity, or for a
        // sort order that is neither add nor edit.
        HashMap<String, String> params = new HashMap<String, String>();
        if (scheduleData != null && (scheduleData.getActivityId() == ActivityKind.activity.getValue())) {
            if (scheduleData.getSortOrder() == EditAction.add.getCode()) {
                // A null or empty reference becomes the literal "none".
                String memberGroup = (reference == null || reference.length() == 0) ? "none" : reference;

                params.put("ref", LibraryUtils.defaultRef);
                params.put("type", LibraryUtils.memberType);
                params.put("item", memberGroup);
                params.put("group", LibraryUtils.defaultGroup);
                // The parts are joined with no zero padding: hour 9, minute 5 gives "9:5", and
                // duration 1 h 30 min gives "1:30". The date parts are joined the same way with
                // dashes.
                params.put("date", scheduleData.getYear() + "-" + scheduleData.getMonth() + "-" + scheduleData.getDate());
                params.put("time", scheduleData.getHour() + ":" + scheduleData.getMinute());
                params.put("name", scheduleData.getName());
                params.put("description", scheduleData.getDescription());
                params.put("duration", scheduleData.getDurationHour() + ":" + scheduleData.getDurationMinute());
                params.put("verify", scheduleData.getNote());
            } else if (scheduleData.getSortOrder() == EditAction.edit.getCode()) {
                // An edit names the existing entry by its id, while an add uses the default ref
                // together with the member type and the reference as its item.
                params.put("ref", scheduleData.getId());
                params.put("group", LibraryUtils.defaultGroup);
                params.put("date", scheduleData.getYear() + "-" + scheduleData.getMonth() + "-" + scheduleData.getDate());
                params.put("time", scheduleData.getHour() + ":" + scheduleData.getMinute());
                params.put("name", scheduleData.getName());
                params.put("description", scheduleData.getDescription());
                params.put("duration", scheduleData.getDurationHour() + ":" + scheduleData.getDurationMinute());
                params.put("verify", scheduleData.getNote());
            }
        }
        return params;
    }

    private void readIntentExtras() {
        Intent intent;
        try {
            intent = getIntent();
            if (intent != null) {
                // A missing position defaults to 0 and a missing swipe flag to false. Without the
                // serialized entry nothing is loaded, and the content area stays empty.
                int position = intent.getIntExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_POSITION",
                        0);
                swipeEnabled = intent.getBooleanExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_SWIPE_AVALIABILITY",
                        false);
                Schedule scheduleData = (Schedule) intent.getSerializableExtra(
                        "com.pelvitec.schedule.scheduleDetails.EXTRA_ITEM_DATA");


                if (scheduleData != null) {
                    loadDetails(position, scheduleData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setStatusBarTransparent(Activity activity) {
        try {
            // Always changes this activity's window; the argument only supplies the context for
            // looking up the color. Clearing the translucent flag and adding the
            // system-bar-backgrounds flag lets setStatusBarColor take effect.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int statusBarColor = ContextCompat.getColor(activity, StringResourceIds.thirdId);
            window.setStatusBarColor(statusBarColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
