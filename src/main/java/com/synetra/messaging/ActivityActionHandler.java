/*
 * Connects a host screen to a ScheduleView list. init stores the callback, builds the action list
 * and creates the view; the public methods then pass filters, selection, reloads and queued
 * submissions on to it. Events from ScheduleView come back through the ScheduleListener overrides,
 * and four of them reach the ActivityCallback. handleActivityResult reads Intent extras from
 * returning screens and turns them into a row removal, a reload or a redraw. Each method that uses
 * the view first checks that controller is not null, so calls made before init, or after the view
 * failed to build, do nothing.
 */
package com.synetra.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import app.file.UploadQueue;
import app.model3.Submission;
import app.schedule.core.list.ScheduleView;
import app.schedule.core.list.ScheduleView.ScheduleListener;
import com.pelvitec.schedule.library.Schedule;

public class ActivityActionHandler implements ScheduleView.ScheduleListener {
    private Context context;
    private Activity activity;
    /**
     * Null until createController succeeds. If the ScheduleView constructor throws, the field
     * stays null and every forwarding method quietly does nothing.
     */
    private ScheduleView controller;
    /**
     * Action names handed to openSchedule. It is filled only by initActions, so it is null until
     * init has run.
     */
    private ArrayList<String> actions;

    /**
     * Set by init. Listener events that forward to it are dropped while it is null.
     */
    private ActivityCallback callback;

    public ActivityActionHandler(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    //--------------------------------//Filter Logic//-----------------------------------------------

    private void initActions() {
        // A fresh list is made on each call, so running init again replaces the five entries
        // instead of appending to them.
        actions = new ArrayList<>();
        actions.add("edit");
        actions.add("delete");
        actions.add("complete");
        actions.add("cancel");
        actions.add("copy");
    }


    /**
     * Called only from createController, with host as activityId, userId as itemId and toggleRead
     * as isNew. It reads the actions field, so initActions must have run first.
     */
    private void showActivity(String activityId, String itemId, boolean isNew) {
        try {
            if (controller != null) {
                // openSchedule runs before showScheduleView, so the view is set up with the action
                // list before it is shown.
                controller.openSchedule(actions, false, false, -1, null, true, activityId, itemId, "member", true);
                controller.showScheduleView(isNew);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The account id goes to setGroup on the view. It is updateStatus, not this method, that calls
     * the view's applyFilter.
     */
    public void applyFilter(String accountId) {
        try {
            if (controller != null) controller.setGroup(accountId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no try block here, so an exception from updateMaxId reaches the caller.
     */
    public void selectItem(int position) {
        if (controller != null) {
            controller.updateMaxId(position);
        }
    }

    public void updateStatus(String value, boolean withAlert) {
        try {
            if (controller != null) {
                controller.applyFilter(value, withAlert);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActionFinished() {
    }

    /**
     * The callback receives true from onReload, and false from onBusyStarted and onDismiss.
     */
    @Override
    public void onReload() {
        try {
            if (callback != null) {
                callback.onQueueChanged(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBusyStarted() {
        try {
            if (callback != null) {
                callback.onQueueChanged(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss() {
        // A dismissal reports to the callback exactly as a busy start does, with
        // onQueueChanged(false).
        onBusyStarted();
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onAlert(String title, String message) {
    }

    @Override
    public void onCloseConfirmed() {
    }

    @Override
    public void onEventOpened(boolean isNew, Schedule schedule) {
    }

    @Override
    public void onEventDataChanged(String month, String status, String page, boolean showPicker, String ref, String memberType, String group) {
        // The seven values are passed on unchanged and in the same order.
        if (callback != null) {
            callback.onDetailsUpdated(month, status, page, showPicker, ref, memberType, group);
        }
    }

    @Override
    public void onLabelChanged(TextView view) {
    }

    @Override
    public void onLabelClicked(TextView view) {

    }

    @Override
    public void onFlagChanged(boolean enabled) {

    }

    @Override
    public void onRadioSelected(RadioButton radioButton) {

    }

    @Override
    public void setThemeColorToView(View view) {

    }

    @Override
    public void onEventClicked(int position, Schedule schedule) {
    }

    @Override
    public void onNewEventCommit(int id, Schedule schedule, boolean itemUpdated, boolean deleted, boolean statusChanged) {
    }

    @Override
    public void onEditEventCommit(int id, Schedule schedule, boolean itemUpdated, boolean deleted, boolean statusChanged) {

    }

    @Override
    public void onImageLoaded(String color, ImageView imageView) {
        if (callback != null) {
            // The color string and the target view go straight to the callback, which does the
            // loading.
            callback.loadImage(color, imageView);
        }
    }

    @Override
    public void onImageLoadRequested(String s, ImageView imageView) {

    }

    @Override
    public void onLoadingChanged(boolean completed) {

    }

    //-----------------------------------//Controller Logic//---------------------------------------

    public void init(FrameLayout fragmentView, String accountId, String position, ActivityCallback inactiveColor, int activeColor, String host, String userId, String postOffice, String activityType, UploadQueue privilege, boolean color, boolean toggleRead) {
        // The parameter named inactiveColor is the callback. It is stored before the view is
        // built, so any listener event that arrives during construction already finds it set.
        this.callback = inactiveColor;
        initActions();
        // Arguments are passed by position: position fills the emailAddress slot and accountId
        // fills the group slot of createController.
        createController(activity, context, this, position, accountId, fragmentView, activeColor, host, userId, postOffice, activityType, privilege, color, toggleRead);
    }

    public ScheduleView getController() {
        return controller;
    }

    //called from init
    private void createController(Activity activity, Context context, ScheduleListener feedback, String emailAddress, String group, FrameLayout fragmentView, int activeColor, String host, String userId, String postOffice, String activityType, UploadQueue privilege, boolean color, boolean toggleRead) {
        try {
            // host and userId are not given to the constructor; they reach the view only through
            // showActivity. This handler is passed as the listener, and the ninth argument is
            // null.
            controller = new ScheduleView(activity, context, feedback, emailAddress, group, fragmentView, activeColor, postOffice, null, activityType, privilege, color);
            // Runs only if the constructor returned, so showActivity never sees a view that failed
            // to build.
            showActivity(host, userId, toggleRead);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //----------------------------------------//Activity Logic//--------------------------------

    public void handleActivityResult(androidx.appcompat.app.AppCompatActivity activity, int requestCode, int resultCode, Intent data) {
        try {
            // connect runs for every result, whatever its request code, before the codes are
            // checked.
            if (controller != null) controller.connect();

            // result from the schedule details screen
            if (requestCode == 325) {
                // A result other than OK or CANCELED is ignored.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // If the extra is missing, position falls back to 0, so a removal would
                        // act on the first row.
                        int position = data.getIntExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_POSITION", 0);
                        String activityId = data.getStringExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_ACTIVITY_ID");
                        boolean isDeleted = data.getBooleanExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_DELETED", false);
                        boolean isArchived = data.getBooleanExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_ARCHIVED", false);
                        boolean isApproved = data.getBooleanExtra("com.pridatia.notesBase.notes.base.EXTRA_APPROVED", false);
                        boolean isDrafted = data.getBooleanExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_DRAFTED", false);
                        String activityStatus = data.getStringExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_ACTIVITY_STATUS");
                        boolean reload = data.getBooleanExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_RELOAD_DATA", false);

                        //if activity is deleted
                        if (isDeleted) {
                            // The flags are checked in a fixed order: deleted, archived, approved,
                            // drafted, then reload, and only the first true one acts. For example,
                            // deleted and archived both true runs only deleteActivity.
                            deleteActivity(position, activityId);
                        } else if (isArchived) {
                            completeActivity(position, activityId, activityStatus);
                        } else if (isApproved) {
                            approveActivity(position, activityId, activityStatus);
                        } else if (isDrafted) {
                            draftActivity(position, activityId, activityStatus);
                        } else if (reload) {
                            // a change on the details: the month is fetched again with it
                            refresh();
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled details screen causes a redraw of the events, not a fetch from
                    // the server.
                    onCancel();
                }
            } else if (requestCode == 513 && resultCode == Activity.RESULT_OK && data != null
                    && data.getBooleanExtra("com.pelvitec.schedule.scheduleList.EXTRA_ACTIVITY_RELOAD_DATA", false)) {
                // result from the add screen: the month is fetched again with the entry added
                refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from handleActivityResult for a cancelled details screen.
     */
    private void onCancel() {
        try {
            if (controller != null) {
                controller.refreshEvents();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the id is null or empty, or the view is null, a toast appears and nothing is removed.
     * Otherwise the row at position is removed and the method returns before reaching the toast.
     */
    private void deleteActivity(int position, String activityId) {
        try {
            if (activityId != null && activityId.length() > 0) {
                if (controller != null) {
                    controller.onRemoteEventRemoved(position, activityId);
                    return;
                }
            }
            Toast.makeText(context, "Activity can't be deleted", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the same onRemoteEventRemoved path as deleteActivity, so a completed entry leaves the
     * list. Only the toast text is different.
     */
    private void completeActivity(int position, String activityId, String activityStatus) {
        try {
            if (activityId != null && activityId.length() > 0) {
                if (controller != null) {
                    controller.onRemoteEventRemoved(position, activityId);
                    return;
                }
            }
            Toast.makeText(context, "Activity can't be completed", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like completeActivity, a drafted entry is removed from the list through
     * onRemoteEventRemoved.
     */
    private void draftActivity(int position, String activityId, String activityStatus) {
        try {
            if (activityId != null && activityId.length() > 0) {
                if (controller != null) {
                    controller.onRemoteEventRemoved(position, activityId);
                    return;
                }
            }
            Toast.makeText(context, "Activity can't be drafted", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An approved entry is also removed through onRemoteEventRemoved, so approve, draft, complete
     * and delete all have the same effect on the list.
     */
    private void approveActivity(int position, String activityId, String activityStatus) {
        try {
            if (activityId != null && activityId.length() > 0) {
                if (controller != null) {
                    controller.onRemoteEventRemoved(position, activityId);
                    return;
                }
            }
            Toast.makeText(context, "Activity can't be approved", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //-----------------------------------------INTERFACE-----------------------------------------------

    //interface listener
    public interface ActivityCallback {
        /**
         * The boolean is true when the view reloads, and false when it starts being busy or is
         * dismissed.
         */
        void onQueueChanged(boolean complete);

        void onDetailsUpdated(String month, String status, String page, boolean showPicker, String ref, String memberType, String group);

        void loadImage(String value, ImageView view);
    }

    public void forwardMessage(Submission submission, String pushType, boolean isVisible) {
        // getController returns the same field that the other methods read directly, so the null
        // check behaves the same way.
        if (getController() != null) getController().queueAction(submission, pushType, isVisible);
    }

    public void refresh() {
        try {
            if (controller != null) {
                // Also called by handleActivityResult for a reload flag from the details screen
                // and for the add screen's result.
                controller.reloadSchedule();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearData() {
        try {
            if (controller != null) {

                // This reaches into the view's service and screen fields directly, and checks each
                // link for null. Clearing items before refreshSchedules means the redraw shows an
                // empty list.
                if (controller.service != null && controller.service.items != null) {
                    controller.service.items.clear();
                }

                if (controller.screen != null && controller.screen.currentItem != null) {
                    controller.screen.currentItem.refreshSchedules();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the id to setAccountId, unlike applyFilter, which sends it to setGroup.
     */
    public void setFilter(String accountId) {
        if (controller != null)
            controller.setAccountId(accountId);
    }

    public void setPosition(int position) {
        // The int is passed to setWeekStart. There is no try block, so any exception reaches the
        // caller.
        if (controller != null) controller.setWeekStart(position);
    }
}
