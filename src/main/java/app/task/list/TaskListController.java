/*
 * Acts as the view side of an item-list presenter on an Android screen, turning presenter
 * callbacks into list-row notifications on a TaskListPanel and into calls on a TaskListener
 * supplied by the host. initTasks, or resumeTasks, obtains the shared presenter from
 * PresenterHolder and attaches this object to it. Until then `presenter` is null, and the methods
 * that use it check for null and do nothing. Server responses and sync requests become presenter
 * calls or Submission entries queued on the UploadQueue. Much of the state lives in static
 * AppUtils fields, so several controllers share and overwrite the same filter, mode and session
 * values.
 */
package app.task.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dorredex.tasksBase.tasks.base.ClsTasksDetailsActivity;
import com.dorredex.tasksBase.tasks.base.TaskListPanel;

import app.constants.AppUtils;
import app.file.UploadQueue;
import app.model3.Submission;
import app.types.ChangeType;
import app.types.ItemKind;
import tasks.model.TaskRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListController implements ItemListPresenter.ListView2 {

    /**
     * Stays null until initTasks or resumeTasks assigns the holder's presenter.
     */
    public ItemListPresenter presenter;
    /**
     * The view last produced by the panel and placed into `container`; it is replaced each time a
     * new panel is built.
     */
    public View contentView;
    /**
     * Rebuilt from scratch by attachTaskPanel and showTaskPanel; most callbacks skip their work
     * while it is null.
     */
    public TaskListPanel taskPanel;
    private TaskListener listener;
    private Activity hostActivity;
    private Context context;
    /**
     * Set from initTasks' `opening` flag; together with pendingEdit it decides whether
     * onItemReplaced shows the item inline and whether onDeleted reports a failed add or edit
     * instead of removing a row.
     */
    private boolean pendingAdd;
    private boolean pendingEdit;
    /**
     * True when a group filter is set; passed to each new panel through setFabEnabled.
     */
    private boolean hasGroup;

    /**
     * Holds -1 until initTasks stores the caller's position.
     */
    private int selectedIndex = -1;
    private TaskRecord currentItem = null;
    private FrameLayout container;

    private String itemType = "note";
    /**
     * When true, onItemReplaced opens ClsTasksDetailsActivity instead of showing the card inside
     * the panel.
     */
    private boolean openDetailsScreen;

    private UploadQueue taskStore;
    /**
     * Set true by onItemBlocked and reset to false by onItemReplaced.
     */
    boolean handled = false;

    /**
     * Writes `platform` and `subtle` into static AppUtils fields, so they affect every instance,
     * not just this one. Any exception during setup is printed and the object is left partly
     * initialised.
     */
    public TaskListController( Activity reference, Context context, TaskListener listener, String platform, String subtle, FrameLayout frame, int retry, UploadQueue store) {
       try {
           this.hostActivity = reference;
           this.context = context;
           this.container = frame;

           AppUtils.pendingText = platform;
           AppUtils.cachedText = subtle;

           // The retry count is static, so a later controller or updateMaxItems call replaces this
           // value for all instances.
           setMaxItems(retry);
           this.listener = listener;
           this.taskStore = store;

       }
        catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Has two paths. On a refresh with an existing list, only the page is changed and the data
     * reloaded. Otherwise a new panel is built and its view replaces the container's contents. The
     * `availability` argument is not read.
     */
    private void attachTaskPanel(Activity activity, FrameLayout container, boolean availability, boolean refresh, String ln){
        try{
           // A non-numeric `ln` makes parseInt throw. The catch below then ends the method, so no
           // new panel is built either.
           if (refresh)
            {
                 if (taskPanel != null && taskPanel.listView != null){
                     taskPanel.listView.setPage(Integer.parseInt(ln));
                     taskPanel.listView.notifyDataSetChanged();
                     return;
                 }
            }

           if (taskPanel != null){
               taskPanel = null;
           }
           // The new panel uses the presenter as it is now; if the presenter is null here, the
           // panel gets null.
           taskPanel =  new TaskListPanel(activity, context, presenter);
           taskPanel.setFabEnabled(hasGroup);
           taskPanel.initViews();
           contentView = taskPanel.refreshView();
           // removeAllViews runs first so that only one panel view is in the container at a time.
           if (container != null && contentView != null){
                 container.removeAllViews();
                 container.setVisibility(View.VISIBLE);
                container.addView(contentView);
            }
        }
        catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Static, so this sets the shared AppUtils retry count rather than per-instance state.
     */
    public static void setMaxItems(int retry)
    {
         AppUtils.retryCount = retry;
    }

    /**
     * Builds a label of the form day-Mon-year, two spaces, then hour:minute. Only the minute is
     * zero-padded. For example, hour 9, minute 5 and month index 2 give "...-Mar-...  9:05".
     */
    public String currentDateTime() {
        Calendar now = Calendar.getInstance();

        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int date = now.get(Calendar.DATE);
        int month = now.get(Calendar.MONTH);
        int year = now.get(Calendar.YEAR);

        String taskMinute = String.valueOf(minute);

        String taskMonth;

        // Calendar.MONTH is zero-based, so 0 maps to "Jan". Any value not matched, including 11,
        // falls to "Dec".
        switch (month){

            case 0:

                taskMonth = "Jan";

                break;

            case 1:

                taskMonth = "Feb";

                break;

            case 2:

                taskMonth = "Mar";

                break;

            case 3:

                taskMonth = "Apr";

                break;

            case 4:

                taskMonth = "May";

                break;

            case 5:

                taskMonth = "Jun";

                break;

            case 6:

                taskMonth = "Jul";

                break;

            case 7:

                taskMonth = "Aug";

                break;

            case 8:

                taskMonth = "Sep";

                break;

            case 9:

                taskMonth = "Oct";

                break;

            case 10:

                taskMonth = "Nov";

                break;

            default:

                taskMonth = "Dec";

                break;

        }

        // Pad single-digit minutes with a leading zero
        if (String.valueOf(minute).length() < 2){

            // Reached only for minutes 0 to 9, because the surrounding check requires a
            // one-character value.
            switch (taskMinute){

                case "0": taskMinute = "00"; break;

                case "1": taskMinute = "01"; break;

                case "2": taskMinute = "02"; break;

                case "3": taskMinute = "03"; break;

                case "4": taskMinute = "04"; break;

                case "5": taskMinute = "05"; break;

                case "6": taskMinute = "06"; break;

                case "7": taskMinute = "07"; break;

                case "8": taskMinute = "08"; break;

                case "9": taskMinute = "09"; break;
            }

        }

        String current = date + "-" + taskMonth + "-" + year +"  "+ hour + ":" + taskMinute;

        return String.valueOf(current);
    }

    /**
     * Only toggles the floating action button of an existing panel; with no panel it does nothing.
     */
    public void setEditable(boolean available)
    {
        try {
            if (taskPanel != null){
             taskPanel.setFabVisible(available); }
        }
        catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * The filter counts as set only when it is non-null, non-empty and not "none". For example,
     * "none" stores the filter string but hides the button and clears hasGroup.
     */
    public void setGroupFilter(String reference)
    {
         AppUtils.defaultFilter = reference;
          boolean status = false;
        if (reference != null && reference.length() > 0 && !reference.contentEquals("none")){
            status = true;
        }
         hasGroup = status;
        setEditable(status);
    }
    /**
     * Asks the panel to refresh itself, unlike refreshTaskList, which only notifies the list
     * adapter.
     */
    public void refreshList() {
        if (taskPanel != null) {
            taskPanel.refresh();
        }
    }

    /**
     * Callbacks to the host. Several are reached from view methods with different names:
     * showLoading calls onRetry, showErrorMessage calls onHide, onRefresh calls onDone, showEmpty
     * calls onCancel, hideProgress calls onShow, and onItemSelected calls onItemRemoved.
     */
    public interface TaskListener {
        void onStateChanged(boolean success, TaskRecord currentItem);
        void onItemAdded(int position, TaskRecord data, boolean loading, boolean failed, boolean completed);
        void onCancel();
        void onItemEdited(int position, TaskRecord data, boolean loading, boolean failed, boolean completed);
        void onItemRemoved(int position);
        void onDone();
        void onShow();
        void onRetry();
        void onHide();
        void onItemDetailsChanged(String publicMode, String subMode, String filter, String currentMode, String group, String item, String role);
    }

    @Override
    public void showItems(ArrayList<TaskRecord> itemList, boolean resume, boolean toggle, String position){
        attachTaskPanel(hostActivity, container, resume, toggle, position);
    }

    @Override
    public void onStatusChanged(boolean success, TaskRecord currentItem) {
          if (listener != null){
               listener.onStateChanged(success, currentItem);
          }
    }

    @Override
    public void showLoading(){
          try{if (listener != null){
                listener.onRetry();
              }}catch (Exception e){ e.printStackTrace(); }
    }

    @Override
    public void onItemInserted(int position) {
        try{ if (taskPanel != null){
            taskPanel.listView.notifyItemInserted(position);
        }}catch (Exception e){ e.printStackTrace(); }
    }

    @Override
    public void showErrorMessage(){
        try{
          if (listener != null){
                 listener.onHide();
           }}catch (Exception e){ e.printStackTrace(); }
    }

    public void updateMaxItems(int retry){
            setMaxItems(retry);
    }

    @Override
    public void onItemUpdated(int position) {
         try{if (taskPanel != null){
        taskPanel.listView.notifyItemChanged(position);
    }}catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Notifies the adapter of the removed row and then refreshes the whole panel. refreshList runs
     * even when there is no panel, where it does nothing.
     */
    @Override
    public void onItemRemoved(int position) {
         try{if (taskPanel != null){
            taskPanel.listView.notifyItemRemoved(position);
        }
     refreshList();}catch (Exception e){ e.printStackTrace(); }
    }


    @Override
    public void onRefresh(){
        try{
          if (listener != null){
                 listener.onDone();
           }}catch (Exception e){ e.printStackTrace(); }
    }

    @Override
    public void onApproved(int position, String serverId, boolean refresh, String title) {
        try {
            if (taskPanel != null && taskPanel.listView != null){
               if (AppUtils.liveMode.contentEquals("live") ||
                   AppUtils.liveMode.contentEquals("active")){

                   taskPanel.listView.notifyItemChanged(position);

                  } else {

                 taskPanel.listView.notifyItemRemoved(position);

               }
            }
            refreshList();}catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Overwrites the shared session, user and mode values that later presenter calls and row
     * decisions read.
     */
    public void setCurrentFilter(String mode, String sessionId, String reference){
        AppUtils.sessionId = sessionId;
        AppUtils.userId = reference;
        AppUtils.liveMode = mode;
    }

    /**
     * Only ever raises the stored value. For example, with 5000 stored, 3000 is ignored and 8000
     * replaces it.
     */
    public void updateMaxCount(int count){
       if (count > AppUtils.timeoutMillis){
           AppUtils.timeoutMillis = count;
        }
    }

    @Override
    public void showEmpty(){
        try {
        if (listener != null){
               listener.onCancel();
        }
          }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Overwrites the same AppUtils field the constructor filled from its `platform` argument.
     */
    public void setUserKey(String identifier){
        AppUtils.pendingText = identifier;
    }

    /**
     * A completed item is always removed from the list, whatever the mode. Unlike the neighbouring
     * callbacks, this one has no try/catch.
     */
    @Override
    public void onCompleted(int position, String serverId, boolean refresh, String title) {
        if (taskPanel != null && taskPanel.listView != null){
            taskPanel.listView.notifyItemRemoved(position);
        }
        refreshList();
    }

    @Override
    public void onDrafted(int position, String serverId, boolean refresh, String title) {
       try {
           if (taskPanel != null && taskPanel.listView != null){
               if (AppUtils.liveMode.contentEquals("live") ||
                       AppUtils.liveMode.contentEquals("draft")){

                   taskPanel.listView.notifyItemChanged(position);

               } else {

                   taskPanel.listView.notifyItemRemoved(position);
               }}
           refreshList();}catch (Exception e){ e.printStackTrace(); }
    }

    @Override
    public void onDeleted(int position, String serverId, boolean refresh){
        try{
            if (pendingAdd){
              if (listener != null){
                       listener.onItemAdded(position, null, false,true, false);
                 }
               } else if (pendingEdit){
                      if (listener != null){
                         listener.onItemEdited(position, null, false,true, false);
                   }} else {

                    if (taskPanel != null){
                          taskPanel.listView.notifyItemRemoved(position);
                   }
                       refreshList();
                    }}catch (Exception e){ e.printStackTrace(); }
    }

    @Override
    public void onItemBlocked(TaskRecord currentItem, boolean active) {

        try{
            if (active){
             if (taskPanel != null && taskPanel.cardRootView != null &&
                   taskPanel.cardRootView.isShown() && taskPanel.cardContainer != null &&
                   taskPanel.cardContainer.isShown() && taskPanel.cardView != null &&
                   taskPanel.cardView.actionsContainer.isShown() &&
                   taskPanel.cardView.editorView != null){

                   taskPanel.cardView.editorView.onCancel();
                }
            } else {
                if (taskPanel != null && taskPanel.cardRootView != null &&
                    taskPanel.cardRootView.isShown() && taskPanel.cardContainer != null &&
                    taskPanel.cardContainer.isShown()){
                    taskPanel.cardView.bindTask(currentItem);
                }
            }
            handled = true;
        }catch (Exception e){ e.printStackTrace(); }
    }

    @Override
    public void onItemSelected(int position){
        try{
          if (listener != null){
                 listener.onItemRemoved(position);
            }}catch (Exception e){ e.printStackTrace(); }
    }

    @Override
    public void hideProgress(){
        try{
          if (listener != null){
                 listener.onShow();
           }}catch (Exception e){ e.printStackTrace(); }
    }

    @Override
    public void onItemReplaced(int index, TaskRecord item){
        handled = false;
        // In add or edit mode the item is shown inline in the container
        if (pendingAdd || pendingEdit) {
            showTaskPanel(index, item);
          return;
        }
      try{
        // Calls the listener's onDone before opening the item.
        onRefresh();
        if (item != null){
           if (openDetailsScreen){
            Intent intent = new Intent(hostActivity, ClsTasksDetailsActivity.class);
             intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ITEM_DATA", item);
             intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", index);
             // Request code 23 is what the host activity will see in its onActivityResult for this
             // screen.
             hostActivity.startActivityForResult(intent, 23);
                } else {
                 if (taskPanel != null){
                     taskPanel.showTaskCard(index, item);  }
             } } else {
           Toast.makeText(context, "Processing Error!", Toast.LENGTH_SHORT).show();
        }
      }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Same build-and-attach sequence as attachTaskPanel, but the view comes from openTaskCard, so
     * the container shows a single item instead of the list.
     */
    private void showTaskPanel(int index, TaskRecord item){
        try{
        if (taskPanel != null){
            taskPanel = null;
        }

      taskPanel =  new TaskListPanel(hostActivity, context, presenter);
        taskPanel.setFabEnabled(hasGroup);
        taskPanel.initViews();
        contentView = taskPanel.openTaskCard(index, item);
         if (container != null && contentView != null){
               container.removeAllViews();
               container.setVisibility(View.VISIBLE);
               container.addView(contentView);
         }
        }catch (Exception e){ e.printStackTrace(); }
       }

    /**
     * A created item reloads the presenter's list from its remote tasks. Otherwise the item with
     * `id` is updated using the current shared role, session, user, mode, tag, search text and
     * filter.
     */
    public void sendTaskUpdate(String id, boolean createdItem){
        try {
            if (presenter != null){
            if (createdItem){
            presenter.onTaskListLoaded(false, true, "1", presenter.remote.tasks);

               }
          else { presenter.updateTask(true, AppUtils.memberRole, "1", id,
                        itemType, AppUtils.sessionId, AppUtils.userId,
                      AppUtils.liveMode, AppUtils.updatedTag, AppUtils.searchText, AppUtils.defaultFilter,
                      true); } }}catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Applies the same keep-or-remove rule as onApproved, but does not refresh the panel
     * afterwards.
     */
    public void markItemLive(int position, String serverId, String title) {
         try{ if (taskPanel != null && taskPanel.listView != null){
             if (AppUtils.liveMode.contentEquals("live") ||
                    AppUtils.liveMode.contentEquals("active")){
                taskPanel.listView.notifyItemChanged(position);
              } else {
                taskPanel.listView.notifyItemRemoved(position);
              }
          } }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Applies the same keep-or-remove rule as onDrafted, but does not refresh the panel
     * afterwards.
     */
    public void markItemDraft(int position, String serverId, String title) {
         try{ if (taskPanel != null && taskPanel.listView != null){
             if (AppUtils.liveMode.contentEquals("live") ||
                    AppUtils.liveMode.contentEquals("draft")){
                taskPanel.listView.notifyItemChanged(position);
              } else {
                taskPanel.listView.notifyItemRemoved(position);
              }
          } }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Only JSONException is caught here, so other failures such as a malformed row propagate to
     * the caller. On success, element 0 of "list" confirms the submitted item, and each later
     * element is added as a new task at its own index.
     */
    public void handleServerResponse(Submission itemData, String parameters, boolean edit, String response){
        try {

        if (itemData != null){
          String name = itemData.getServerId();
           // A submission whose server id is exactly "edit" is reported straight back as an edit
           // using the caller's parameters, and the response body is never parsed.
           if ("edit".equals(name)){
                int action = parseActionType(name);
                if (presenter != null){
                presenter.onSent(action, itemData.getName(), parameters, "", edit); } return;
          }   }

            JSONObject json = new JSONObject(response);

            int status = json.optInt("status");

            // A missing or non-numeric "status" reads as 0, so nothing is applied.
            if (status == 1)
            {
                JSONArray list = json.optJSONArray("list");

                if (list != null){
                    for (int i = 0; i < list.length(); i++) {

                        JSONObject item = list.getJSONObject(i);

                        if (item != null){

                            if (i == 0){

                                if (itemData != null){

                                    // The action defaults to add. parseActionType turns "edit"
                                    // into an edit, and every other non-empty id stays add.
                                    int action = ChangeType.add.getValue();

                                    String serverId = itemData.getServerId();

                                    if (serverId != null && serverId.length() > 0) {
                                        action = parseActionType(serverId);
                                    }

                                    if (presenter != null){

                                    String result;

                                    // Caller-supplied parameters take priority. Only when they are
                                    // null or empty is the server's "id" used. For example,
                                    // parameters "" and id "42" report "42".
                                    if (parameters == null || parameters.length() == 0){
                                        result = item.optString("id");
                                    } else {
                                        result = parameters;
                                    }

                                    presenter.onSent(action, itemData.getName(), result, item.optString("name"), edit); } }
                            }
                            else { addTaskFromServer(item.optString("id"), item.optString("name"),
                                         item.optString("description"), item.optString("scheduled"), i); } } }
                    // Runs once after the loop, and only when "list" is present.
                    refreshTaskList(); } }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Any name other than "edit" yields the add action.
     */
    private int parseActionType(String name) {
        int action = ChangeType.add.getValue();
        if (name.contentEquals("add")) {
            action = ChangeType.add.getValue();
        } else if (name.contentEquals("edit")) {
            action = ChangeType.edit.getValue();
        }
        return action;
    }

    /**
     * Notifies only the adapter. The presenter's data and `serialId` are not touched here.
     */
    public void removeTaskItem(int position, String serialId){
        try{ if (taskPanel != null){
            taskPanel.listView.notifyItemRemoved(position);
         }}catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * A null id is ignored. Otherwise the presenter is asked to mark that id as failed.
     */
    public void deleteTask(String serialId){
         if (serialId == null){
             return;
         }
         try{ if (presenter != null){
            presenter.markFailed(serialId);
        }}catch (Exception e){ e.printStackTrace(); }
     }

    /**
     * Differs from notifyTaskSaved only in the item argument: this passes the caller's value where
     * that passes the shared search text.
     */
    public void notifyTaskCreated(String value){
        try{ if (listener != null){
            listener.onItemDetailsChanged(AppUtils.memberRole, "1", itemType, AppUtils.liveMode, AppUtils.updatedTag, value, AppUtils.defaultFilter);
        }}catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * The local id and key come from a 14-digit yyyyMMddHHmmss timestamp, so two tasks added
     * within the same second get the same id. If the timestamp is empty, parseLong throws, and the
     * task is not added.
     */
    public void addTaskFromServer(String serverId, String description, String title, String name, int currentItem){
        try {
            String key = currentTimestamp();

            long id = Long.parseLong(key);

            String createdOn = currentDateTime();

            // Converts a "yyyy-MM-dd HH:mm" value to "dd-MMM-yy HH:mm". A value that does not
            // parse is passed on unchanged.
            name = formatDate(name);

            if (presenter != null){
            presenter.addTask(serverId, description, title, name, createdOn, id, key, currentItem);
            }
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    public void notifyTaskSaved(){
        try{ if (listener != null){
            listener.onItemDetailsChanged(AppUtils.memberRole,
                    "1", itemType, AppUtils.liveMode, AppUtils.updatedTag, AppUtils.searchText, AppUtils.defaultFilter);
        }}catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Returns the input unchanged when it does not match the input pattern. A null input is not
     * handled here.
     */
    private String formatDate(String name){
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = inFormat.parse(name);
        }
        catch (ParseException e) { e.printStackTrace(); return name; }
        SimpleDateFormat outFormat = new SimpleDateFormat("dd-MMM-yy HH:mm");
        String output = outFormat.format(date);
        return output;
    }

    /**
     * Returns an empty string if formatting fails, which addTaskFromServer then rejects through
     * parseLong.
     */
    private String currentTimestamp(){
        String current = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date now = new Date();
            current = sdf.format(now);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return current;
    }

    /**
     * Must run before presenter-dependent calls: it stores the mode flags and shared filter
     * values, gets the shared presenter, attaches this view, and applies the filter. `opening`
     * becomes pendingAdd and `sequential` becomes pendingEdit.
     */
    public void initTasks(ArrayList<String> formBuilder, boolean opening,
                              boolean sequential, int position, TaskRecord item,
                              boolean openNewActivity, boolean isNetworkAvailable,
                              boolean hasGroup, String itemType,
                              String filterMode, String defaultFilter, String memberRole, boolean openDetailsScreen) {
        try{

            this.openDetailsScreen = openDetailsScreen;
            this.hasGroup = hasGroup;
            this.pendingAdd = opening;
            this.pendingEdit = sequential;
            this.selectedIndex = position;
            this.currentItem = item;

            AppUtils.filterMode = filterMode;
            AppUtils.defaultFilter = defaultFilter;
            AppUtils.memberRole = memberRole;

            AppUtils.online = isNetworkAvailable;
            // The openNewActivity flag is stored in the shared debugMode field, not in
            // openDetailsScreen.
            AppUtils.debugMode = openNewActivity;
            this.itemType = itemType;
            PresenterHolder holder = PresenterHolder.getInstance();
            // init receives this controller's queue; whether an already-initialised holder keeps
            // an earlier queue depends on PresenterHolder.
            holder.init(context, this.taskStore);
            ItemListPresenter presenter = holder.getPresenter();
            presenter.attachView(this);

            this.presenter = holder.getPresenter();
            // setFilter is called only after the view has been attached and the field assigned.
            this.presenter.setFilter(formBuilder, opening, sequential, this.itemType);
        } catch (Exception e){
            e.printStackTrace();
        }
       }

    /**
     * Asks the presenter's remote source to parse the list for one item, with both flags false and
     * page "1".
     */
    public void syncTask(String itemId) {
        try{
            if (presenter != null){
                presenter.remote.parseTaskList(itemId, false, false, "1");
            }
        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Reloads every row of the existing adapter without rebuilding the panel.
     */
    public void refreshTaskList()
    {
         try{
           if (taskPanel != null){
                 taskPanel.listView.notifyDataSetChanged();
            }}catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Re-attaches this view to the presenter it already has. If there is none, it obtains the
     * shared presenter as initTasks does, but leaves the filters and flags as they are.
     */
    public void resumeTasks()
    {
              try{
                if (presenter != null){
                 presenter.attachView(this);
               } else {

                        PresenterHolder holder = PresenterHolder.getInstance();
                        holder.init(context, this.taskStore);
                        ItemListPresenter presenter = holder.getPresenter();
                        presenter.attachView(this);
                        this.presenter = holder.getPresenter();
                    }}catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Returns an empty map unless the item's status equals the tasks kind and its type is add or
     * edit. Only those two types get the "verify" entry with the server id.
     */
    private HashMap<String, String> buildTaskParams(TaskRecord item, String description){
            HashMap<String, String> params = new HashMap<>();

            if (item == null ||
                    item.getStatus() != ItemKind.tasks.getValue()) {
                return params;
            }

            if (item.getType() == ChangeType.add.getValue()) {
                // An empty or null description is sent as "none".
                String ln = (description == null || description.length() == 0) ? "none" : description;

                params.put("ref", AppUtils.filterMode);
                params.put("type", AppUtils.memberRole);
                params.put("group", AppUtils.defaultFilter);
                params.put("item", ln);
                params.put("start", "0");
                params.put("end", "0");
                params.put("text", "");
                params.put("method", "single");
                params.put("scheduled", "single");

            } else {
                if (item.getType() != ChangeType.edit.getValue()) {
                    return params;
                }
                params.put("ref", AppUtils.filterMode);
                params.put("item", item.getKey());
                params.put("type", AppUtils.memberRole);
                params.put("name", item.getName());
                params.put("text", item.getTitle());
            }
            params.put("verify", item.getServerId());

            return params;
    }

    @Override
    public void onSyncItem(String formBuilder, String description, String method, String key, TaskRecord item){

        try{

            if (taskStore != null)
            {
                Submission queue = new Submission();
          queue.setUrl("task");
                queue.setSuccess(false);
                queue.setSession("");
                queue.setName(item.getKey());
                queue.setContentType(item.getServerId());
                queue.setResponse(description);
                // Stores "add", "edit" or an empty string, matching the strings parseActionType
                // reads back.
                queue.setDescription(actionName(item.getType()));
                queue.setLabel("queue");
                // New entries start with zero attempts and are not yet marked successful.
                queue.setAttempts(0);
                queue.setParams(buildTaskParams(item, formBuilder));
                taskStore.enqueue(queue); } } catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Any action other than add or edit maps to an empty string.
     */
    private String actionName(int action) {
        String actionName = "";

        if (action == ChangeType.add.getValue()) {
            actionName = "add";
        } else if (action == ChangeType.edit.getValue()) {
            actionName = "edit";
        }
        return actionName;
    }
}
