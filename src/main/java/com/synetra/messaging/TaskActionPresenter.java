/*
 * Wraps a TimeListView and relays events between it and a screen. init stores a ToggleListener,
 * fills a fixed list of five action names, then builds the view and starts it in "live" source
 * mode inside the given container. Activity results with request code 25 are read from intent
 * extras and routed to remove, approve or draft calls on the view, and cancellations go to the
 * view's onCancelled. The view's onOpen and onSave callbacks reach the ToggleListener as false and
 * true. Every forwarding method checks manager first, so calls made before init, or after init
 * failed, do nothing.
 */
package com.synetra.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model3.Submission;
import app.file.UploadQueue;
import app.schedule.model3.ScheduleEntry;
import app.outbox.presenter.TimeListView;

import java.util.ArrayList;

/**
 * Registers itself as the TimeListener handed to the TimeListView, so the view's callbacks land in
 * the overrides below.
 */
public class TaskActionPresenter implements TimeListView.TimeListener {

    private Context context;
    private ToggleListener listener;
    private Activity activity;
    private TimeListView manager;

    /**
     * Built by initActions before startLive passes it to manager.setup, in the order edit, delete,
     * approve, draft, complete.
     */
    private ArrayList<String> actions;

    @Override
    public void onOpen() {
        // Exceptions thrown by the listener are printed and swallowed, so the view's callback
        // always returns normally.
        try {
            if(listener != null) {
                // Opening reports false, while onSave reports true for the same callback.
                listener.onQueueChanged(false);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSelect(int pos) {

    }

    @Override
    public void onEdit(int pos, ScheduleEntry time, boolean isReceived, boolean isExchange, boolean isOffline) {

    }

    @Override
    public void onView(int pos, ScheduleEntry time, boolean isReceived, boolean isExchange, boolean isOffline) {

    }

    @Override
    public void onSave() {
        // Same guard as onOpen, but signals that tasks were added.
        try {
            if(listener != null) {
                listener.onQueueChanged(true);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResult(boolean valid, ScheduleEntry time) {

    }

    @Override
    public void onFinish() {

    }

    public TimeListView getManager() {
        return manager;
    }

    public void setFilter(String filter) {
        // Before init, or if building the view failed, manager is null and the filter is dropped
        // without notice.
        if(manager != null) {
            manager.setFilter(filter);
        }
    }

    public void setProfile(Submission profile, String type, boolean showMedia) {
        if(manager != null) {
            manager.setProfile(profile, type, showMedia);
        }
    }

    // Interface to communicate changes
    public interface ToggleListener {
        /**
         * addedTasks is true when sent from onSave and false when sent from onOpen.
         */
        void onQueueChanged(boolean addedTasks);
    }

    /**
     * Creates no view, so manager stays null until init runs.
     */
    public TaskActionPresenter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    //This is called to initialize the view and a listener to provide communication.

    public void init(FrameLayout layout, String type, String senderId, ToggleListener listener, int queueLimit, String showType, String searchQuery, UploadQueue queue, boolean isEditmode) {
        // initActions must come before initManager because startLive hands the actions list to
        // setup, and that list would still be null otherwise.
        this.listener = listener;
        initActions();
        // Arguments shift position here: init's type becomes the view constructor's showType, and
        // init's showType and searchQuery become startLive's showType and memberId.
        initManager(activity, context, this, senderId, type, layout, queueLimit, showType, searchQuery, queue, isEditmode);
    }

    public void handleActivityResult(AppCompatActivity activity, int requestCode, int resultCode, Intent data) {

        try {
            // The view is told about every result, whatever its request code, before any
            // filtering.
            if (manager != null) {
                manager.onResultReceived();
            }

            // Only request code 25 is decoded; any other code gets just the onResultReceived
            // notice above.
            if (requestCode == 25) {
                if (resultCode == Activity.RESULT_OK) {

                    int position = 0;
                    String id = "";
                    boolean deleted = false;
                    boolean archived = false;
                    boolean approved = false;
                    boolean drafted = false;
                    String status = "";

                    // With no data intent nothing is routed, even on RESULT_OK.
                    if (data != null) {
                        position = data.getIntExtra("com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", 0);
                        id = data.getStringExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ID");
                        deleted = data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_DELETED", false);
                        archived = data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ARCHIVED", false);
                        approved = data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_APPROVED", false);
                        drafted = data.getBooleanExtra("com.dorredex.tasksBase.tasks.base.EXTRA_DRAFTED", false);
                        status = data.getStringExtra("com.dorredex.tasksBase.tasks.base.EXTRA_STATUS");

                        // The flags are checked in a fixed order, so only the first true one acts;
                        // for example, deleted and approved both true only deletes. If none are
                        // set, nothing happens.
                        if (deleted) {
                            deleteTime(position, id);
                        } else if (archived) {
                            completeTime(position, id, status);
                        } else if (approved) {
                            approve(position, id, status);
                        } else if (drafted){
                            draftTime(position, id, status);
                        }
                    }
                } else {
                    //RESULT_CANCELLED
                    if (resultCode == Activity.RESULT_CANCELED) {
                        onActionCancelled();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setQuery(String query) {

        try {
            if (manager != null) {
                manager.setQuery(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIndex(int pos) {
        if(manager != null) {
            manager.setIndex(pos);
        }
    }

    public void setSort(String sort) {

        if(manager != null) {
            manager.setSort(sort);
        }
    }

    public void setLimit(int limit) {

        if(manager != null) {
            manager.setLimit(limit);
        }
    }

    private void approve(int position, String id, String status) {
        try {
            // A null or empty id, or a missing view, shows a short toast instead of calling the
            // view.
            if((id != null) && (id.length() > 0) && (manager != null)) {
                manager.approveItem(position, id, status);
            } else {
                Toast.makeText(context, "Task can't be approved", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void completeTime(int position, String id, String status) {
        try {
            // Completing removes the item just as deleting does; status is not passed on, and only
            // the failure toast differs.
            if((id != null) && (id.length() > 0) && (manager != null)) {
                manager.removeItem(position, id);
            } else {
                Toast.makeText(context, "Time can't be completed", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void deleteTime(int position, String id) {
        try {
            if((id != null) && (id.length() > 0) && (manager != null)) {
                manager.removeItem(position, id);
            } else {
                Toast.makeText(context, "Time can't be deleted", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void draftTime(int position, String id, String status) {
        try {
            if((id != null) && (id.length() > 0) && (manager != null)) {
                manager.draftItem(position, id, status);
            } else {
                Toast.makeText(context, "Time can't be drafted", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startLive(String showType, String memberId, FrameLayout container, boolean isEditmode) {
        try {
            if(manager != null) {
                // The source is set before setup and attach, and every part of it except the type
                // is an empty string.
                manager.setSource("live", "", "", "");
                manager.setup(actions, null, true, false, true, showType, memberId, "none", true);
                manager.attach(activity, container, isEditmode);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initActions() {
        actions = new ArrayList<>();
        actions.add("edit");
        actions.add("delete");
        actions.add("approve");
        actions.add("draft");
        actions.add("complete");
    }

    private void initManager(Activity activity, Context context, TimeListView.TimeListener timeListener, String memberId, String showType, FrameLayout container, int queueLimit, String searchType, String searchQuery, UploadQueue queue, boolean isEditmode) {

        try {
            // If the constructor throws, manager stays null, startLive is skipped, and every later
            // forwarding call does nothing.
            manager = new TimeListView(activity, context, timeListener, memberId, showType, container, queueLimit, queue);
            startLive(searchType, searchQuery, container, isEditmode);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onActionCancelled() {
        try {
            // Reached only when request code 25 returns RESULT_CANCELED.
            if(manager != null) {
                manager.onCancelled();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
