/*
 * Connects a schedule presenter, a lazily built schedule screen and a host listener, passing each
 * callback either to the screen or on to the host. Most presenter callbacks are plain forwards to
 * a listener method, and every body catches its exceptions and prints them instead of throwing.
 * Settings such as account, week start, ref, group and member type go into static LibraryUtils
 * fields, so all instances share them, and buildEventParams reads them back. openSchedule or
 * connect must run before showScheduleView, because the screen is built with whatever presenter
 * the service field holds at that moment. Edited items leave through onItemUpdated as Submission
 * entries on the UploadQueue, and queueAction turns such an entry's description back into an add
 * or edit code for the presenter.
 */
package app.schedule.core.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.file.UploadQueue;
import app.model3.Submission;
import app.schedule.list.PresenterHolder;
import app.schedule.list.SchedulePresenter;
import app.schedule.model.ActivityKind;
import app.schedule.model.EditAction;
import app.schedule.view.ScheduleScreen;
import com.pelvitec.schedule.library.LibraryUtils;
import com.pelvitec.schedule.library.Schedule;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Controller that connects the schedule presenter, the schedule screen and the host listener.
 */
public class ScheduleView implements SchedulePresenter.ScheduleView, ScheduleScreen.LoadCallback {

    /**
     * Callbacks to the host of the schedule screen.
     */
    public interface ScheduleListener {
        void setThemeColorToView(View colorView);
        void onError(String error);
        void onEventOpened(boolean show, Schedule e);
        void onEventClicked(int position, Schedule e);
        /**
         * Called when the view is in add mode: onCompleted and onItemCancelled pass -1 with only
         * isTextChanges true, while onItemDeleted passes the item id with only isInput true.
         */
        void onNewEventCommit(int action, Schedule e, boolean isActive, boolean isInput, boolean isTextChanges);
        /**
         * Called in edit mode by onCompleted, onItemDeleted and onItemCancelled, always with the
         * item id, a null item and only isInput true.
         */
        void onEditEventCommit(int action, Schedule e, boolean isActive, boolean isInput, boolean isTextChanges);
        void onDismiss();
        void onActionFinished();
        void onBusyStarted();
        void onCloseConfirmed();
        /**
         * Fed by replaceItemId, which passes the old id as the message and the new id as the
         * title.
         */
        void onAlert(String message, String title);
        void onReload();
        /**
         * Receives the presenter's load request unchanged; the host's answer is expected back
         * through applyFilter.
         */
        void onEventDataChanged(String month, String status, String page, boolean showPicker, String ref, String memberType, String group);
        void onLabelClicked(TextView tvSelected);
        /**
         * Fed by setRefreshing.
         */
        void onFlagChanged(boolean nightMode);
        /**
         * Fed by setEditable.
         */
        void onLoadingChanged(boolean isLoading);
        void onLabelChanged(TextView errorLabel);
        void onRadioSelected(RadioButton radioButton);
        /**
         * Fed by loadImage, while onImageLoadRequested below is fed by loadAvatar.
         */
        void onImageLoaded(String filePath, ImageView imageView);
        void onImageLoadRequested(String filePath, ImageView imageView);
    }

    /**
     * Id of the item passed to openSchedule; stays -1 until that call.
     */
    private int selectedId = -1;
    private Schedule selectedEvent = null;
    /**
     * Set to true at the end of every setItemReadOnly call, even after a caught exception, and
     * cleared by insertItem.
     */
    boolean refreshPending = false;
    private ScheduleListener listener;
    /**
     * Mode flags set only by openSchedule; they decide whether result callbacks go to the host or
     * refresh the screen, and add mode wins if both are true.
     */
    private boolean isAddMode;
    private boolean isEditMode;
    /**
     * Set by openSchedule and setGroup, but passed to the screen's configure only when the screen
     * is first created.
     */
    private boolean hasGroup;
    private boolean canEdit;
    /**
     * Holds the constructor's isReadOnly value and is passed as the third configure argument.
     */
    private boolean isCompact;
    private Activity activity;
    private Context context;
    private FrameLayout container;
    /**
     * Null until openSchedule or connect runs; applyFilter and queueAction do nothing while it is
     * null.
     */
    public SchedulePresenter service;
    /**
     * Created on first use by showScreen or showEvent and kept for later calls.
     */
    public ScheduleScreen screen;
    /**
     * The view most recently built by showScreen or showEvent and put into the container.
     */
    View contentView;

    /**
     * When null, onItemUpdated enqueues nothing.
     */
    private UploadQueue actionQueue;


    /**
     * Builds a new controller for the schedule screen.
     * @param activity activity for ScheduleView context
     * @param context context for ScheduleView context
     * @param listener controller that responds to events
     * @param accountName account name stored for the library
     * @param ref the server address the schedule requests go to
     * @param container container that holds the schedule screen
     * @param weekStart value for weekStart
     * @param actionQueue queue that receives submissions
     * @param isReadOnly flag passed to the screen configuration
     */
    public ScheduleView(Activity activity, Context context,
                        ScheduleListener listener,
                        String accountName,
                        String ref,
                        FrameLayout container,
                        int weekStart,
                        String type,
                        String currentUser,
                        String defaultGroup,
                        UploadQueue actionQueue,
                        boolean isReadOnly) {

        // Account name and ref are written to static LibraryUtils fields, so constructing a second
        // instance replaces the values the first one set.
        this.activity = activity;
        this.context = context;
        this.container = container;
        this.setAccountId(accountName);
        LibraryUtils.defaultDescription = ref;
        this.setWeekStart(weekStart);
        this.listener = listener;
        this.actionQueue = actionQueue;
        // isReadOnly is kept as isCompact and reaches the screen only when the screen is created.
        this.isCompact = isReadOnly;
    }

    /**
     * Builds the request parameters for a queued submission, and only for items whose activity id
     * equals ActivityKind.activity; any other item, or null, gives an empty map. Add uses the
     * static ref, type and group set by openSchedule plus the title; edit sends the item's own id
     * as ref and leaves out type and item. Values are joined without padding, so hour 9 and minute
     * 5 give "9:5" and a duration of 1 hour 30 gives "1:30".
     */
    private HashMap<String, String> buildEventParams(Schedule ca, String title) {
        HashMap<String, String> p = new HashMap<>();

        if (ca != null
                && ca.getActivityId() == ActivityKind.activity.getValue()) {

            if (ca.getSortOrder() == EditAction.add.getCode()) {

                //new item
                if (title == null || title.length() <= 0) {
                    // A null or empty title is sent as "none" rather than left out.
                    title = "none";
                }

                p.put("ref", LibraryUtils.defaultRef);
                p.put("type", LibraryUtils.memberType);
                p.put("item", title);
                p.put("group", LibraryUtils.defaultGroup);
                p.put("date", ca.getYear() + "-" + ca.getMonth() + "-" + ca.getDate());
                p.put("time", ca.getHour() + ":" + ca.getMinute());
                p.put("name", ca.getName());
                p.put("description", ca.getDescription());
                p.put("duration", ca.getDurationHour() + ":" + ca.getDurationMinute());
                // The item's note travels under the "verify" key.
                p.put("verify", ca.getNote());

            } else if (ca.getSortOrder() == EditAction.edit.getCode()) {
                //edit
                p.put("ref", ca.getId());
                p.put("group", LibraryUtils.defaultGroup);
                p.put("date", ca.getYear() + "-" + ca.getMonth() + "-" + ca.getDate());
                p.put("time", ca.getHour() + ":" + ca.getMinute());
                p.put("name", ca.getName());
                p.put("description", ca.getDescription());
                p.put("duration", ca.getDurationHour() + ":" + ca.getDurationMinute());
                p.put("verify", ca.getNote());
            }
        }

        return p;
    }

    /**
     * Any description other than exactly "add" or "edit" keeps the add default; contentEquals is
     * case-sensitive, so "Edit" also becomes add. The caller checks for null and empty first.
     */
    private int parseActionType(String description) {
        int action = EditAction.add.getCode();

        //add/edit
        if (description.contentEquals("add")) {
            action = EditAction.add.getCode();
        } else if (description.contentEquals("edit")) {
            action = EditAction.edit.getCode();
        }

        return action;
    }

    /**
     * Inverse of parseActionType: a sort order that is neither code gives an empty string, which
     * queueAction later reads as add.
     */
    private String toActionName(int sortOrder) {
        String action = "";
        if (sortOrder == EditAction.add.getCode()) {
            action = "add";
        } else if (sortOrder == EditAction.edit.getCode()) {
            action = "edit";
        }
        return action;
    }

    /**
     * Shows the schedule list view in the given container.
     *
     * @param activity the activity
     * @param container    schedule container
     * @param hidden flag passed to the list view
     */
    private void showScreen(Activity activity, FrameLayout container, boolean hidden) {
        // The screen is configured only when it is created, so hasGroup, canEdit and isCompact
        // changes after that reach it only through setScreenEnabled. A fresh list view is built on
        // every call, and the container is emptied first so it holds one content view; with a null
        // container the view is built but not shown.
        try {
            if (this.screen == null) {
                this.screen = new ScheduleScreen(activity, this.context, this.service, this);
                this.screen.configure(this.hasGroup, this.canEdit, this.isCompact);
            }
            this.contentView = this.screen.createListView(this.context, hidden);

            if (container != null
                    && this.contentView != null) {
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                container.addView(this.contentView);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the view of a single schedule item in the container.
     * @param itemId identifier of the selected record
     * @param ca the selected schedule item
     */
    private void showEvent(int itemId, Schedule ca) {
        // Same lazy creation as showScreen, but builds the single-item view and always uses the
        // container field rather than a parameter.
        try {
            if (this.screen == null) {
                this.screen = new ScheduleScreen(activity, this.context, this.service, this);
                this.screen.configure(this.hasGroup, this.canEdit, this.isCompact);
            }
            this.contentView = this.screen.createItemView(this.context, itemId, ca);

            FrameLayout container = this.container;
            if (container != null
                    && this.contentView != null) {
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                container.addView(this.contentView);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns an existing screen to its list view; the screen object is kept, so later calls reuse
     * it.
     */
    private void disposeScreen() {
        try {
            if (this.screen != null) {
                this.screen.showListView();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the week start value.
     *
     * @param startDate    week start value
     */
    public static void applyWeekStart(int startDate) {
        // Static, so the value applies to every instance; setWeekStart and the constructor both
        // come here.
        LibraryUtils.statusCodeOne = startDate;
    }

    /**
     * Sets the account.
     *
     * @param id account name
     */
    public void setAccountId(String id) {
        // Written to a static field, replacing the account for every instance.
        LibraryUtils.defaultName = id;
    }

    /**
     * The enabled flag is forwarded to the host as onLoadingChanged.
     */
    @Override
    public void setEditable(boolean enabled) {
        try {
            if (this.listener != null) {
                this.listener.onLoadingChanged(enabled);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears refreshPending first. In add or edit mode the container is replaced by the item view,
     * even for a null item; otherwise hideLoading tells the host onBusyStarted, then details open
     * on the existing screen or a short toast is shown for a null item.
     */
    @Override
    public void insertItem(int itemId, Schedule e) {
        refreshPending = false;
        if (this.isAddMode || this.isEditMode) {
            showEvent(itemId, e);
        }
        else {
            try {
                hideLoading();

                if (e != null) {
                    if (this.screen != null) {
                        this.screen.openDetails(itemId, e);
                    }
                }
                else {
                    Toast.makeText(this.context, "Processing Error!",
                            Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Keeps the larger of the stored value and the given id.
     *
     * @param id candidate id
     */
    public void updateMaxId(int id) {
        // Keeps the largest id seen in LibraryUtils.refreshIntervalMs: with 10 stored, 7 and 10
        // leave it at 10 and 12 raises it to 12.
        if (id > LibraryUtils.refreshIntervalMs) {
            LibraryUtils.refreshIntervalMs = id;
        }
    }

    /**
     * These four callbacks only forward the view to the matching listener method and do nothing
     * without a listener.
     */
    @Override
    public void styleRadioButton(RadioButton radioButton) {
        if (this.listener != null) {
            this.listener.onRadioSelected(radioButton);
        }
    }

    @Override
    public void setRefreshing(boolean show) {
        try {
            if (this.listener != null) {
                this.listener.onFlagChanged(show);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void applyTextTheme(TextView tvSelected) {
        if (this.listener != null) {
            this.listener.onLabelClicked(tvSelected);
        }
    }

    @Override
    public void applyLabelStyle(TextView errorLabel) {
        if (this.listener != null) {
            this.listener.onLabelChanged(errorLabel);
        }
    }

    @Override
    public void load(String month,
                     String status,
                     String page,
                     boolean showPicker,
                     String ref,
                     String memberType,
                     String group) {

        if (this.listener != null) {
            this.listener.onEventDataChanged(month,
                    status,
                    page,
                    showPicker,
                    ref,
                    memberType,
                    group);
        }
    }

    /**
     * Items arriving before the screen exists are dropped, not stored for later.
     */
    @Override
    public void showItems(ArrayList<Schedule> schedules, boolean isLocal) {

        try {
            if (this.screen != null) {
                this.screen.setItems(schedules, isLocal);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refreshes and returns to the list whatever isSuccess is; none of the parameters are read.
     */
    @Override
    public void onDraftSaved(int id, String title, boolean isSuccess, String message) {
        try {
            if (this.screen != null
                    && this.screen.currentItem != null) {
                this.screen.currentItem.refreshSchedules();
            }

            disposeScreen();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Add and edit modes report to the host and leave the screen alone; otherwise the current item
     * is refreshed and the screen goes back to its list view.
     */
    @Override
    public void onCompleted(int id, String title, boolean isSuccess, String message) {

        try {
            if (isAddMode) {
                if (this.listener != null) {
                    this.listener.onNewEventCommit(-1, null, false, false, true);
                }
            }
            else if (isEditMode) {

                if (this.listener != null) {
                    this.listener.onEditEventCommit(id, null, false, true, false);
                }
            }
            else {

                if (this.screen != null
                        && this.screen.currentItem != null) {
                    this.screen.currentItem.refreshSchedules();
                }

                disposeScreen();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards to onImageLoadRequested, unlike loadImage, which uses onImageLoaded.
     */
    @Override
    public void loadAvatar(String image, ImageView imageView) {
        if (this.listener != null) {
            this.listener.onImageLoadRequested(image, imageView);
        }
    }

    /**
     * With enabled true, the schedule list is closed only when the details root, detail container
     * and list container are all shown; with false, the item is bound into the details view when
     * the details root and container are shown. In every other case nothing changes apart from
     * refreshPending.
     */
    @Override
    public void setItemReadOnly(Schedule e, boolean enabled) {

        try {
            if (enabled) {
                if (this.screen != null
                        && this.screen.detailsRootView != null
                        && this.screen.detailsRootView.isShown()
                        && this.screen.detailContainer != null
                        && this.screen.detailContainer.isShown()
                        && this.screen.detailsView != null
                        && this.screen.detailsView.listContainer.isShown()
                        && this.screen.detailsView.scheduleListView != null) {
                    this.screen.detailsView.scheduleListView.close();
                }
            }
            else {
                if (this.screen != null
                        && this.screen.detailsRootView != null
                        && this.screen.detailsRootView.isShown()
                        && this.screen.detailContainer != null
                        && this.screen.detailContainer.isShown()) {
                    this.screen.detailsView.bindSchedule(e);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        this.refreshPending = true;
    }

    /**
     * These three forwards map showItemState to onEventOpened, updateItem to onEventClicked and
     * hideEmptyState to onDismiss.
     */
    @Override
    public void showItemState(boolean isTablet, Schedule e) {

        try {
            if (this.listener != null) {
                this.listener.onEventOpened(isTablet, e);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateItem(int id, Schedule e) {

        if (this.listener != null) {
            this.listener.onEventClicked(id, e);
        }
    }

    @Override
    public void hideEmptyState() {
        try {
            if (this.listener != null) {
                this.listener.onDismiss();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the schedule.
     */
    public void showScheduleView(boolean isStart) {
        // isStart reaches createListView as its hidden flag. The screen is created with the
        // current service, so openSchedule or connect should come first.
        try {
            showScreen(this.activity,
                    this.container, isStart);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tells the host onBusyStarted; insertItem calls it before opening details.
     */
    @Override
    public void hideLoading() {
        try {
            if (this.listener != null) {
                this.listener.onBusyStarted();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refreshes the current item but, unlike the result callbacks, stays on the current view.
     */
    @Override
    public void onListChanged() {
        try {
            if (this.screen != null) {
                if (this.screen.currentItem != null) {
                    this.screen.currentItem.refreshSchedules();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * These two forwards map onDataChanged to onActionFinished and showLoading to onReload.
     */
    @Override
    public void onDataChanged() {
        try {
            if (this.listener != null) {
                this.listener.onActionFinished();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void showLoading() {
        try {
            if (this.listener != null) {
                this.listener.onReload();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same branches as onCompleted, except that add mode passes the item id with isInput true
     * instead of -1.
     */
    @Override
    public void onItemDeleted(int id, String title, boolean isSuccess) {
        try {
            if (isAddMode) {

                if (this.listener != null) {
                    this.listener.onNewEventCommit(id, null, false, true, false);
                }
            }
            else if (isEditMode) {
                if (this.listener != null) {
                    this.listener.onEditEventCommit(id, null, false, true, false);
                }
            }
            else {
                if (this.screen != null
                        && this.screen.currentItem != null) {
                    this.screen.currentItem.refreshSchedules();
                }

                disposeScreen();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads the current month of the schedule screen.
     */
    public void reloadSchedule() {

        // Does nothing until showScreen or showEvent has created the screen.
        try {
            if (this.screen != null) {
                this.screen.reloadCurrentMonth();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes a queued submission to the presenter as an add or edit update.
     * @param action the queued submission
     * @param activeKey value passed on to the presenter
     * @param isStart flag passed on to the presenter
     */
    public void queueAction(Submission action, String activeKey, boolean isStart) {

        // A null or empty description means add; otherwise parseActionType chooses the code. The
        // submission name is the item id that onItemUpdated stored, so a queued entry goes back to
        // the presenter for the same item.
        if (action != null) {
            try {
                int type = EditAction.add.getCode();
                String description = action.getDescription();
                if (description != null
                        && description.length() > 0) {
                    type = parseActionType(description);
                }

                if (this.service != null) {
                    this.service.updateItemStatus(type, action.getName(), activeKey, isStart);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows a month's list that the host fetched for a load request, through the presenter's controller.
     * @param filterStatus the list answer
     * @param includeAll whether the month and year pickers are set again
     */
    public void applyFilter(String filterStatus, boolean includeAll) {
        // Parsing is done by the presenter's controller field, so nothing happens before a
        // presenter is attached.
        try {
            if (this.service != null) {
                this.service.controller.parseSchedules(filterStatus, includeAll);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the schedule: stores the mode and item values and connects to the presenter.
     * @param statuses statuses passed to the presenter
     * @param isAddMode add-mode flag for the schedule flow
     * @param isEditMode edit-mode flag for the schedule flow
     * @param id identifier of the schedule item
     * @param selectedEvent currently selected calendar entry
     * @param hasGroup whether a group is set
     * @param ref reference used for new records
     * @param group group used for records
     * @param memberType type used for new records
     * @param editable editability flag for schedule items
     */
    public void openSchedule(ArrayList<String> statuses,
                             boolean isAddMode,
                             boolean isEditMode,
                             int id,
                             Schedule selectedEvent,
                             boolean hasGroup,
                             String ref,
                             String group,
                             String memberType,
                             boolean editable) {

        // Must run before showScheduleView: it sets the static ref, group and member type read by
        // buildEventParams and fixes scheduledStatus to "scheduled". The view is attached before
        // setFilters runs, so it is already the presenter's view during that call. If init throws,
        // service keeps its earlier value.
        try {
            this.canEdit = editable;
            LibraryUtils.scheduledStatus = "scheduled";
            this.hasGroup = hasGroup;
            this.isAddMode = isAddMode;
            this.isEditMode = isEditMode;
            this.selectedId = id;
            this.selectedEvent = selectedEvent;

            LibraryUtils.defaultRef = ref;
            LibraryUtils.defaultGroup = group;
            LibraryUtils.memberType = memberType;

            PresenterHolder holder = PresenterHolder.getInstance();
            holder.init(this.context, this.actionQueue);
            holder.getPresenter().setView(this);

            this.service = holder.getPresenter();
            this.service.setFilters(statuses, isAddMode, isEditMode);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like onDraftSaved: refreshes the current item and returns to the list, ignoring the result
     * arguments.
     */
    @Override
    public void onItemApproved(int id, String title, boolean isSuccess, String message) {
        try {
            if (this.screen != null
                    && this.screen.currentItem != null) {
                this.screen.currentItem.refreshSchedules();
            }

            disposeScreen();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The two ids reach the host as message and title of onAlert.
     */
    @Override
    public void replaceItemId(String oldId, String newId) {

        if (this.listener != null) {
            this.listener.onAlert(oldId, newId);
        }
    }

    /**
     * Attaches this view to the presenter, creating the presenter if needed.
     */
    public void connect() {
        // Reuses the attached presenter if there is one; otherwise it gets one the same way
        // openSchedule does, without calling setFilters, so mode and filters stay as they were.
        try {
            if (this.service != null) {
                this.service.setView(this);
            }
            else {
                PresenterHolder holder = PresenterHolder.getInstance();
                holder.init(this.context, this.actionQueue);
                holder.getPresenter().setView(this);
                this.service = holder.getPresenter();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates only when the whole details chain is visible, down to the inner detail container;
     * otherwise the update is ignored.
     */
    @Override
    public void openAdjacentItem(int id, Schedule e, boolean showNotes) {

        try {
            if (this.screen != null
                    && this.screen.detailsView != null
                    && this.screen.detailsRootView != null
                    && this.screen.detailsRootView.isShown()
                    && this.screen.detailContainer != null
                    && this.screen.detailContainer.isShown()
                    && this.screen.detailsView.detailContainer != null
                    && this.screen.detailsView.detailContainer.getVisibility() == View.VISIBLE) {

                this.screen.detailsView.updateSchedule(id, e, showNotes);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadImage(String image, ImageView imageView) {
        try {
            if (this.listener != null) {
                this.listener.onImageLoaded(image, imageView);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * These forwards map showEmptyState to onCloseConfirmed, setThemeColorToView to the same-named
     * method and removeItem to onError.
     */
    @Override
    public void showEmptyState() {
        try {
            if (this.listener != null) {
                this.listener.onCloseConfirmed();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setThemeColorToView(View colorView) {
        if (this.listener != null) {
            this.listener.setThemeColorToView(colorView);
        }
    }

    @Override
    public void removeItem(String message) {
        try {
            if (this.listener != null) {
                this.listener.onError(message);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same branches and arguments as onCompleted.
     */
    @Override
    public void onItemCancelled(int id, String title, boolean isSuccess, String message) {
        try {
            if (isAddMode) {

                if (this.listener != null) {
                    this.listener.onNewEventCommit(-1, null, false, false, true);
                }
            }
            else if (isEditMode) {

                if (this.listener != null) {
                    this.listener.onEditEventCommit(id, null, false, true, false);
                }
            }
            else {
                if (this.screen != null
                        && this.screen.currentItem != null) {
                    this.screen.currentItem.refreshSchedules();
                }

                disposeScreen();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refreshes the schedules of the screen's current item.
     */
    public void refreshEvents() {
        // Checks only that the screen exists before refreshing its current item; any exception is
        // printed.
        try {
            if (this.screen != null) {
                this.screen.currentItem.refreshSchedules();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refreshes the current item's schedules and returns to the list view.
     * @param id identifier of the schedule item
     * @param title schedule item title
     */
    public void onRemoteEventRemoved(int id, String title) {
        // Same steps as onItemApproved; the id and title are not read.
        try {
            if (this.screen != null
                    && this.screen.currentItem != null) {
                this.screen.currentItem.refreshSchedules();
            }

            disposeScreen();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes the enabled state on to the screen.
     * @param enabled enabled flag
     */
    public void setScreenEnabled(boolean enabled) {
        // Reaches the screen only after it has been created; the value is not kept for a screen
        // built later.
        try {
            if (this.screen != null) {
                this.screen.setFabEnabled(enabled);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the group.
     *
     * @param group the new group
     */
    public void setGroup(String group) {
        // The static group is always replaced, but hasGroup is true only for a non-null, non-empty
        // value other than exactly "none": "none" and "" give false, "A" gives true.
        LibraryUtils.defaultGroup = group;
        this.hasGroup = (group != null)
                && (group.length() > 0)
                && !group.contentEquals("none");

        setScreenEnabled(this.hasGroup);
    }

    /**
     * Sets the week start.
     */
    public void setWeekStart(int weekStart) {
        // Stores the value through the static applyWeekStart, so it is shared by all instances.
        applyWeekStart(weekStart);
    }

    /**
     * Turns an edited item into a Submission on the action queue, marked unsent with zero
     * attempts. A null item throws inside the try, so nothing is enqueued.
     */
    @Override
    public void onItemUpdated(String image, Schedule itemData, String activeKey) {
        try {
            if (actionQueue != null) {
                Submission ca = new Submission();
                ca.setUrl("activity");
                ca.setSuccess(false);
                ca.setSession("");

                // The item id goes into the name, and queueAction passes it on to the presenter.
                ca.setName(itemData.getId());
                String extension = itemData.getNote();
                ca.setContentType(extension);
                ca.setResponse(image);
                // toActionName writes "add", "edit" or "", which queueAction reads back through
                // parseActionType.
                ca.setDescription(toActionName(itemData.getSortOrder()));

                ca.setLabel("queue");
                ca.setAttempts(0);

                //params
                HashMap<String, String> p =
                        buildEventParams(itemData, activeKey);

                ca.setParams(p);

                actionQueue.enqueue(ca);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
