/*
 * Connects a host screen to a TaskListController. init stores the callback, builds the action
 * list, creates the controller and opens a task; the public methods then forward search, sorting,
 * status and server responses to it. Results from the details and add screens are decoded from
 * Intent extras. Each one becomes a removal, a change of state, a reload of the stored task, or a
 * redraw of the list. The taskId field is saved when a task is opened and used again by every
 * later reload. Listener events reach the TaskCallback only through onRetry, onShow and
 * onItemDetailsChanged.
 */
package com.synetra.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.ArrayList;

import app.file.UploadQueue;
import app.model3.Submission;
import app.task.list.TaskListController;
import com.dorredex.tasksBase.tasks.base.ClsAddEditTaskActivity;
import tasks.model.TaskRecord;

public class TaskActionHandler implements TaskListController.TaskListener {
    private TaskCallback callback;
    /**
     * Null until createController succeeds. Every method that uses it first checks it for null.
     */
    private TaskListController controller;
    private Context context;
    private Activity activity;
    private ArrayList<String> actions;
    /**
     * Set by openTask and read by reloadTasks, so a reload always resends the task that was first
     * opened. It is null before init.
     */
    private String taskId;

    public TaskActionHandler(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    //--------------------------------//Filter Logic//-----------------------------------------------

    private void initActions() {
        // A fresh list is made on each call. Its entries differ from those in the schedule
        // handler: approve and draft take the place of cancel and copy.
        actions = new ArrayList<>();
        actions.add("edit");
        actions.add("delete");
        actions.add("approve");
        actions.add("draft");
        actions.add("complete");
    }

    private void openTask(String taskId, String groupId, boolean isNew) {
        try {
            // Stored before the null check, so the id is kept even when the controller is missing.
            this.taskId = taskId;
            if (controller != null) {
                // The filter is set to "live" before initTasks and sendTaskUpdate run, so the
                // first request already uses it.
                controller.setCurrentFilter("live","","");
                controller.initTasks(actions, false, false, -1, null, true, false, true, "none", taskId, groupId, "member", true);
                controller.sendTaskUpdate(taskId, isNew);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSearch(String search) {
        try {
            // The search text goes to setGroupFilter. Exceptions are printed, not thrown.
            if (controller != null) controller.setGroupFilter(search);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void selectItem(int position) {
        if (controller != null) {
            // There is no try block, so an exception from updateMaxItems reaches the caller.
            controller.updateMaxItems(position);
        }
    }

    public void setSortOrder(int mode) {
        // The mode value goes to updateMaxCount, with no exception handling.
        if (controller != null)
            controller.updateMaxCount(mode);
    }

    public void setStatus(String mode) {
        try {
            // The status string goes to syncTask. Exceptions are printed.
            if (controller != null)
                controller.syncTask(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemAdded(int id, TaskRecord taskRecord, boolean itemUpdated, boolean deleted, boolean statusChanged) {
    }

    @Override
    public void onItemEdited(int id, TaskRecord taskRecord, boolean itemUpdated, boolean deleted, boolean statusChanged) {

    }

    @Override
    public void onStateChanged(boolean complete, TaskRecord record) {
    }

    @Override
    public void onItemDetailsChanged(String id, String title, String text, String message, String alert, String url, String reminder) {
        if (callback != null) {
            // Values are forwarded by position, so text arrives as time, message as accountId,
            // alert as taskId, url as dateTime and reminder as status.
            callback.onTaskUpdated(id, title, text, message, alert, url, reminder);
        }
    }


    //-----------------------------------//Controller Logic//---------------------------------------

    public void init(FrameLayout fragmentView, String accountId, String position, TaskCallback inactiveColor, int activeColor, String host, String userId, UploadQueue privilege, boolean toggleRead) {
        // The parameter named inactiveColor is the callback. It is stored before the controller is
        // created.
        this.callback = inactiveColor;
        initActions();
        // position fills the emailAddress slot and accountId fills the group slot. host and userId
        // become the task id and group id given to openTask.
        createController(activity, context, this, position, accountId, fragmentView, activeColor, host, userId, privilege, toggleRead);
    }

    public TaskListController getController() {
        return controller;
    }

    //called from init
    private void createController(Activity activity, Context context, TaskListController.TaskListener feedback, String emailAddress, String group, FrameLayout fragmentView, int activeColor, String host, String userId, UploadQueue privilege, boolean toggleRead) {
        try {
            // host, userId and toggleRead are not passed to the constructor; openTask applies them
            // afterwards.
            controller = new TaskListController(activity, context, feedback, emailAddress, group, fragmentView, activeColor, privilege);
            openTask(host, userId, toggleRead);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //----------------------------------------//Activity Logic//--------------------------------

    public void handleActivityResult(androidx.appcompat.app.AppCompatActivity activity, int requestCode, int resultCode, Intent data) {
        try {
            // resumeTasks runs for every result before the request code is checked.
            if (controller != null) controller.resumeTasks();

            // result from the task details screen
            if (requestCode == 23) {
                // Request code 23 is the task details screen. A result other than OK or CANCELED
                // does nothing.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // If the extra is missing, position falls back to 0.
                        int position = data.getIntExtra("com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", 0);
                        String activityId = data.getStringExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ID");
                        boolean isDeleted = data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_DELETED", false);
                        boolean isArchived = data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ARCHIVED", false);
                        boolean isApproved = data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_APPROVED", false);
                        boolean isDrafted = data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_DRAFTED", false);
                        String activityStatus = data.getStringExtra("com.dorredex.tasksBase.tasks.base.EXTRA_STATUS");
                        boolean reload = data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_RELOAD_DATA", false);

                        //if task is deleted
                        if (isDeleted) {
                            // The flags are checked in a fixed order, and only the first true one
                            // acts. For example, archived and approved both true runs only
                            // completeTask.
                            deleteTask(position, activityId);
                        } else if (isArchived) {
                            completeTask(position, activityId, activityStatus);
                        } else if (isApproved) {
                            approveTask(position, activityId, activityStatus);
                        } else if (isDrafted) {
                            draftTask(position, activityId, activityStatus);
                        } else if (reload) {
                            // an edit: the list is loaded again with it
                            reloadTasks();
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled details screen only redraws the list.
                    refreshTaskList();
                }
            } else if (requestCode == 513 && resultCode == Activity.RESULT_OK && data != null) {
                // result from the add screen: an edit loads the list again; a task added is already
                // in the list that the screen shares, which is drawn again
                if (data.getBooleanExtra(ClsAddEditTaskActivity.EXTRA_ACTIVITY_RELOAD_DATA, false)) {
                    reloadTasks();
                } else {
                    refreshTaskList();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resends the stored taskId with isNew false. There is no exception handling here.
     */
    private void reloadTasks() {
        if (controller != null) {
            controller.sendTaskUpdate(taskId, false);
        }
    }

    private void refreshTaskList() {
        try {
            if (controller != null) {
                controller.refreshTaskList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The public overload deletes by id through the controller, without touching a list row or
     * showing a toast.
     */
    public void deleteTask(String activityId) {
        if (controller != null) {
            controller.deleteTask(activityId);
        }
    }

    /**
     * When the id is null or empty, or the controller is null, a toast appears. Otherwise the row
     * at position is removed.
     */
    private void deleteTask(int position, String activityId) {
        try {
            if (activityId != null && activityId.length() > 0) {
                if (controller != null) {
                    controller.removeTaskItem(position, activityId);
                    return;
                }
            }
            Toast.makeText(context, "Task can't be deleted", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same removal as deleteTask, so a completed task leaves the list. Only the toast text
     * differs.
     */
    private void completeTask(int position, String activityId, String activityStatus) {
        try {
            if (activityId != null && activityId.length() > 0) {
                if (controller != null) {
                    controller.removeTaskItem(position, activityId);
                    return;
                }
            }
            Toast.makeText(context, "Task can't be completed", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike delete and complete, this keeps the row and marks it as draft, passing activityStatus
     * along.
     */
    private void draftTask(int position, String activityId, String activityStatus) {
        try {
            if (activityId != null && activityId.length() > 0) {
                if (controller != null) {
                    controller.markItemDraft(position, activityId, activityStatus);
                    return;
                }
            }
            Toast.makeText(context, "Task can't be drafted", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the row and marks it live with the returned status.
     */
    private void approveTask(int position, String activityId, String activityStatus) {
        try {
            if (activityId != null && activityId.length() > 0) {
                if (controller != null) {
                    controller.markItemLive(position, activityId, activityStatus);
                    return;
                }
            }
            Toast.makeText(context, "Task can't be approved", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The second argument to handleServerResponse is always an empty string here.
     */
    public void bindItems(Submission value, boolean recordAction, String forwardUrl) {
        if (controller != null)
            controller.handleServerResponse(value, "", recordAction, forwardUrl);
    }

    /**
     * Calls notifyTaskSaved. Exceptions are printed.
     */
    public void refresh() {
        try {
            if (controller != null) {
                controller.notifyTaskSaved();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearData() {
        try {
            if (controller != null) {

                // Reaches into the controller's presenter and taskPanel directly, checking each
                // link for null. The items are cleared first, so notifyDataSetChanged redraws an
                // empty list.
                if (controller.presenter != null && controller.presenter.items != null) {
                    controller.presenter.items.clear();
                }

                if (controller.taskPanel != null && controller.taskPanel.listView != null) {
                    controller.taskPanel.listView.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRetry() {
        try {
            if (callback != null) {
                // onRetry reports true to the callback, and onShow reports false.
                callback.onQueueChanged(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShow() {
        try {
            if (callback != null) {
                callback.onQueueChanged(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDone() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onItemRemoved(int id) {

    }

    public void setFilter(String userKey) {
        // The key goes to setUserKey. There is no try block.
        if (controller != null) controller.setUserKey(userKey);
    }

    //-----------------------------------------INTERFACE-----------------------------------------------

    //interface listener
    public interface TaskCallback {
        /**
         * Called with true from onRetry and with false from onShow.
         */
        void onQueueChanged(boolean start);

        /**
         * Arguments arrive in the order of onItemDetailsChanged's parameters, not in the order
         * their names here suggest.
         */
        void onTaskUpdated(String id, String title, String time, String accountId, String taskId, String dateTime, String status);
    }
}
