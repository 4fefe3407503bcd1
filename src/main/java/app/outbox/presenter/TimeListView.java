/*
 * Connects an outbox presenter to a time-sheet screen: it implements OutboxPresenter.OutboxView,
 * builds a TimeSheetView into a FrameLayout supplied by the caller, and forwards presenter events
 * either to that view's adapter or to a TimeListener owned by the host. Most settings are written
 * into static fields of Utils rather than kept on the instance, so every instance and every reader
 * of Utils sees the latest values. setup should run before the list is shown, because it gets the
 * presenter from the OutboxManager singleton, registers this object as its view and passes in the
 * selection. Server responses given to setProfile are parsed and passed back to the presenter.
 * Most methods catch Exception and only print the stack trace, so a failure is logged and the
 * method returns early.
 */
package app.outbox.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvoNix.tasksBase.time.base.ClsTimesDetailsActivity;
import com.zenvoNix.tasksBase.time.base.ClsTimesListingActivity;
import com.zenvoNix.tasksBase.time.base.TimeSheetView;

import app.enums.EditMode;
import app.file.UploadQueue;
import app.model3.Submission;
import app.schedule.model3.ScheduleEntry;
import app.util3.Item;
import app.util3.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TimeListView implements OutboxPresenter.OutboxView
{

    /**
     * The host activity, used both to build each TimeSheetView and to start the listing and
     * details activities.
     */
    private Activity activity;
    private Context context;
    /**
     * A new TimeSheetView replaces this on every call to showList, attach or loadItemView, so any
     * references to an older one go stale.
     */
    public TimeSheetView timeView;
    /**
     * Root view returned by the latest TimeSheetView, which is the only child of container after a
     * successful rebuild.
     */
    public View contentView;
    private FrameLayout container;
    private TimeListener listener;
    private boolean addMode;
    private boolean editMode;
    private boolean detailsMode;
    /**
     * Set by setSort and by setup, whichever ran last, and applied to every TimeSheetView created
     * afterwards.
     */
    private boolean showAddButton;
    private UploadQueue queueManager;
    private int selectedPosition = -1;
    /**
     * Assigned in setup from the caller's argument.
     */
    private ScheduleEntry selectedItem = null;
    /**
     * Cleared at the start of onDraftCreated, including when that method returns early to open the
     * item view.
     */
    boolean awaitingResult = false;
    public OutboxPresenter presenter;

    /**
     * Callbacks to the host screen. Several OutboxView events arrive here under different names:
     * hideProgress calls onOpen, hideEmptyState calls onClose, showProgress calls onSave,
     * scrollToItem calls onSelect, showRefreshing calls onFinish and resetView calls onCancel.
     */
    public interface TimeListener {

        void onSelect(int position);

        void onEdit(int position, ScheduleEntry time, boolean offlineMode, boolean debugEnabled,
                    boolean detailsMode);

        void onCancel();

        void onResult(boolean success, ScheduleEntry time);

        void onOpen();

        void onSave();

        void onClose();

        void onFinish();

        void onView(int position, ScheduleEntry checkList, boolean offlineMode, boolean debugEnabled,
                   boolean detailsMode);
    }

    /**
     * The token, base URL and category go into static Utils fields, so building a second instance
     * overwrites the values used by the first.
     */
    public TimeListView(Activity activity, Context context, TimeListener listener, String userToken,
                       String baseUrl, FrameLayout container, int category, UploadQueue queueManager) {
        try {
            this.activity = activity;
            this.context = context;
            this.container = container;
            Utils.sessionToken = userToken;
            Utils.baseUrl = baseUrl;
            setCategory(category);
            this.listener = listener;
            this.queueManager = queueManager;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same Utils.sessionToken that the constructor fills from userToken, so the later
     * call wins.
     */
    public void setUserId(String userId) {
        Utils.sessionToken = userId;
    }

    public void setIndex(int categoryId) {
        setCategory(categoryId);
    }

    /**
     * Static, so it changes Utils.screenClass for every instance. setIndex and the constructor
     * both route through it.
     */
    public static void setCategory(int categoryId) {
        Utils.screenClass = categoryId;
    }

    /**
     * The arguments are stored as they stand: time goes to Utils.environment, which onApproved,
     * onDrafted, approveItem and draftItem compare against "live", "active" or "draft". date goes
     * to selectedTime, and status goes to selectedDate, which setQuery later overwrites.
     */
    public void setSource(String time, String date, String user, String status) {
        Utils.selectedTime = date;
        Utils.selectedUser = user;
        Utils.environment = time;
        Utils.selectedDate = status;
    }

    public void setSort(String status) {
        try {
            Utils.sortOrder = status;
            // The add button is enabled for any non-empty value other than "none". For example,
            // "date" gives true, while null, "" and "none" give false.
            showAddButton = (status != null && status.length() > 0 && !status.contentEquals("none")) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLimit(int timeout) {
        // Can only raise the shared timeout. If Utils.TIMEOUT_MS is 30000, a call with 10000
        // leaves it unchanged and a call with 45000 sets it.
        if(timeout > Utils.TIMEOUT_MS) {
            Utils.TIMEOUT_MS = timeout;
        }
    }

    @Override
    public void onMessagesLoaded(ArrayList<ScheduleEntry> list, boolean moveToTop, boolean clearSelection) {
        try {
            float totalHours = 0;
            if (list != null) {
                for(int i=0; i<list.size(); i++) {
                    float hours = Float.parseFloat(list.get(i).getDuration());
                    totalHours += hours;
                }
            }
            showList(activity, container, moveToTop, clearSelection, String.valueOf(totalHours));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void refreshView() {
        if (timeView != null) {
            timeView.showPlaceholder();
        }
    }

    /**
     * addMode and editMode are reset to false here and passed to setSelection in that state. The
     * filter values go to Utils statics, which setQuery reuses for every later request.
     */
    public void setup(ArrayList<String> selectedList, ScheduleEntry selectedItem,
                         boolean debugEnabled, boolean offlineMode, boolean showAddButton, String status,
                         String clientId, String companyId, boolean detailsMode) {
        try {
            this.detailsMode = detailsMode;
            this.showAddButton = showAddButton;
            addMode = false;
            editMode = false;
            this.selectedItem = selectedItem;
            Utils.statusFilter = status;
            Utils.sortOrder = clientId;
            Utils.groupFilter = companyId;
            Utils.debugEnabled = debugEnabled;
            Utils.offlineMode = offlineMode;
            OutboxManager manager = OutboxManager.getInstance();
            // The singleton is initialised before its presenter is used, and this view is
            // registered before setSelection. Any callbacks that selection triggers therefore
            // reach this object.
            manager.init(context, queueManager);
            manager.getPresenter().setView(this);
            presenter = manager.getPresenter();
            presenter.setSelection(selectedList, addMode, editMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResultReceived() {
        try {
            // An existing presenter is only pointed back at this view. Otherwise the same setup as
            // setup runs, without setting a selection.
            if (presenter != null) {
                presenter.setView(this);
            } else {
                OutboxManager manager = OutboxManager.getInstance();
                manager.init(context, queueManager);
                manager.getPresenter().setView(this);
                presenter = manager.getPresenter();
            }
        } catch (Exception e) {
            e.printStackTrace();
       }
    }

    /**
     * Shows the editor for one entry in place of the list. The TimeSheetView is rebuilt and
     * onEditItem supplies the content that replaces whatever container held.
     */
    private void loadItemView(int position, ScheduleEntry checkList) {
        try {
            if (timeView != null) {
                timeView = null;
            }
            timeView = new TimeSheetView(activity, context, presenter);
            timeView.setAddButtonEnabled(showAddButton);
            timeView.initViews();
            contentView = timeView.onEditItem(position, checkList);
            if(container != null && contentView != null) {
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                container.addView(contentView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tracker is the total-hours text from onMessagesLoaded. When selectOnly is true and a view
     * with an adapter already exists, only the total and paging change and the view is kept. In
     * every other case the whole view is rebuilt.
     */
    private void showList(Activity activity, FrameLayout container, boolean updateOnly,
                         boolean selectOnly, String tracker)
    {
        try {
            if (selectOnly && timeView != null) {
                timeView.setTotalText(tracker);
                if (timeView.timeAdapter != null) {
                    // Paging restarts at page 1 before the adapter redraws, so the refreshed data
                    // is shown from its first page.
                    timeView.timeAdapter.setPage(1);
                    timeView.timeAdapter.notifyDataSetChanged();
                    return;
                }
            }
            if (timeView != null) {
                timeView = null;
            }
            timeView = new TimeSheetView(activity, context, presenter);
            timeView.setAddButtonEnabled(showAddButton);
            timeView.initViews();
            contentView = timeView.reloadView();
            // If the view returns no content or no container was given, the new TimeSheetView is
            // still kept but container keeps its old children.
            if(container != null && contentView != null) {
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                container.addView(contentView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With forceActivity set, the list opens in ClsTimesListingActivity and the add-button flag
     * travels as an intent extra. No view is built here in that case. Otherwise the list is built
     * into the given container with whatever presenter setup or onResultReceived stored, which is
     * null before either has run.
     */
    public void attach(Activity activity, FrameLayout container, boolean forceActivity) {
        try {
            if (forceActivity) {
                Intent intent = new Intent(activity, ClsTimesListingActivity.class);
                intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ADD_BUTTON_AVAILABLE", showAddButton);
                activity.startActivity(intent);
                return;
            }
            timeView = new TimeSheetView(activity, context, presenter);
            timeView.setAddButtonEnabled(showAddButton);
            timeView.initViews();
            contentView = timeView.reloadView();
            if(container != null && contentView != null) {
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                container.addView(contentView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemInserted(int position) {
        try {
            if (timeView != null) {
                // The adapter is not null-checked here. If it is missing, the exception is caught
                // and only logged.
                timeView.timeAdapter.notifyItemInserted(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemChanged(int position) {
        try {
            if (timeView != null) {
                timeView.timeAdapter.notifyItemChanged(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemRemoved(int position) {
        try {
            if (timeView != null) {
                timeView.timeAdapter.notifyItemRemoved(position);
            }
            // After the removal, showPlaceholder lets the TimeSheetView display its placeholder.
            refreshView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemUpdated(int position) {
        try {
            if (timeView != null) {
                timeView.timeAdapter.notifyItemChanged(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSendStateChanged(boolean inSending, ScheduleEntry checkList) {
        if (listener != null) {
            listener.onResult(inSending, checkList);
        }
    }

    @Override
    public void onApproved(int position, String id, boolean offlineMode, String debugMessage) {
        try {
            if (timeView != null && timeView.timeAdapter != null) {
                if (Utils.environment.contentEquals("live") || Utils.environment.contentEquals("active")) {
                    timeView.timeAdapter.notifyItemChanged(position);
                } else {
                    timeView.timeAdapter.notifyItemRemoved(position);
                }
            }
            refreshView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeleted(int position, String id, boolean offlineMode) {
        // While adding or editing, a deletion is sent to the host via onView or onEdit with a null
        // entry. Otherwise the row is removed from the list.
        try {
            if (addMode) {
                if (listener != null) {
                    listener.onView(position, null, false, true, false);
                }
            } else if (editMode) {
                if (listener != null) {
                    listener.onEdit(position, null, false, true, false);
                }
            } else {
                if (timeView != null) {
                    timeView.timeAdapter.notifyItemRemoved(position);
                }
                refreshView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompleted(int position, String id, boolean offlineMode, String debugMessage) {
        // Unlike its siblings, this method has no try block. A completed row is always removed,
        // whatever the environment.
        if (timeView != null && timeView.timeAdapter != null) {
            timeView.timeAdapter.notifyItemRemoved(position);
        }
        refreshView();
    }

    @Override
    public void onDrafted(int position, String id, boolean offlineMode, String debugMessage) {
        try {
            if (timeView != null && timeView.timeAdapter != null) {
                // Same rule as onApproved, except that "draft" takes the place of "active" as the
                // value that keeps the row on screen.
                if (Utils.environment.contentEquals("live") || Utils.environment.contentEquals("draft")) {

                    timeView.timeAdapter.notifyItemChanged(position);
                } else {
                    timeView.timeAdapter.notifyItemRemoved(position);
                }
            }
            refreshView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSendRetry(String submissionId, int position, ScheduleEntry checkList) {

    }

    /**
     * A null keyword returns at once. Any other value is passed to the presenter's markFailed.
     */
    public void setFilter(String keyword) {
        if (keyword == null)
            return;
        try {
            if (presenter != null) {
                presenter.markFailed(keyword);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * result must be a JSON object. If it fails to parse, nothing is applied, even for an action
     * this method does not handle. The action is read from the submission's description, and an
     * unrecognised action is ignored.
     */
    public void setProfile(Submission item, String result, boolean editor) {
        try {
            String action = item.getDescription();
            JSONObject response = new JSONObject(result);
            if (action.contentEquals("delete")) {
                // optString gives an empty string when a key is absent, so a response without
                // "list" or "datastatus" still reaches applyAction, just with empty values.
                String current = response.optString("list");
                String others = response.optString("datastatus");
                if (presenter != null) {
                    presenter.applyAction(action, item.getName(), current, others, editor);
                }
            } else if (action.contentEquals("draft")) {
                String current = response.optString("list");
                String others = response.optString("datastatus");
                if (presenter != null) {
                    presenter.applyAction(action, item.getName(), current, others, editor);
                }
            } else if (action.contentEquals("approve")) {
                String current = response.optString("list");
                String others = response.optString("datastatus");
                if (presenter != null) {
                    presenter.applyAction(action, item.getName(), current, others, editor);
                }
            } else if (action.contentEquals("complete")) {
                String current = response.optString("list");
                String others = response.optString("datastatus");
                if (presenter != null) {
                    presenter.applyAction(action, item.getName(), current, others, editor);
                }
            } else if (action.contentEquals("add")) {
                // For "add", the server's "id" is passed on as the new value. For "edit", an empty
                // string is passed in that place.
                String value  = response.optString("id");
                String status = response.optString("datastatus");
                if (presenter != null) {
                    presenter.applySendResult(EditMode.add.getValue(), item.getName(), value, status, editor);
                }
            } else if (action.contentEquals("edit")) {
                String current = response.optString("datastatus");
                if (presenter != null) {
                    presenter.applySendResult(EditMode.edit.getValue(), item.getName(), "", current, editor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideProgress() {
        try {
            if (listener != null) {
                listener.onOpen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideEmptyState() {
        try {
            if (listener != null) {
                listener.onClose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showProgress() {
        try {
            if (listener != null) {
                listener.onSave();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }    }

    @Override
    public void scrollToItem(int position) {
        try {
            if (listener != null) {
                listener.onSelect(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showRefreshing() {
        try {
            if (listener != null) {
                listener.onFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The query is saved in Utils.selectedDate first and then sent together with the current
     * static filters. The first and last flags passed to submitRequest are false.
     */
    public void setQuery(String query) {
        try {
            Utils.selectedDate = query;
            if (presenter != null) {
                presenter.submitRequest(false, Utils.sortOrder, Utils.statusFilter,
                        Utils.selectedTime, Utils.selectedUser,
                        Utils.groupFilter, Utils.environment, query, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same environment rule as onApproved but does not call refreshView afterwards.
     * The decision rests on Utils.environment alone.
     */
    public void approveItem(int position, String message, String environment) {
        try {
            if (timeView != null && timeView.timeAdapter != null) {
                if (Utils.environment.contentEquals("live") || Utils.environment.contentEquals("active")) {
                    timeView.timeAdapter.notifyItemChanged(position);
                } else {
                    timeView.timeAdapter.notifyItemRemoved(position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same environment rule as onDrafted, again without refreshView.
     */
    public void draftItem(int position, String message, String environment) {
        try {
            if (timeView != null && timeView.timeAdapter != null) {
                if (Utils.environment.contentEquals("live") || Utils.environment.contentEquals("draft")) {
                    timeView.timeAdapter.notifyItemChanged(position);
                } else {
                    timeView.timeAdapter.notifyItemRemoved(position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the whole list after a cancel. If the adapter is null, the exception is caught and
     * only logged.
     */
    public void onCancelled() {
        try {
            if (timeView != null) {
                timeView.timeAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageUpdated(String messageId, String content, ScheduleEntry checkList) {
    }

    public void removeItem(int position, String id) {
        try {
            if (timeView != null)
                timeView.timeAdapter.notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resetView() {
        try {
            if (listener != null) {
                listener.onCancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDraftCreated(int position, ScheduleEntry item) {
        awaitingResult = false;
        if (addMode || editMode) {
            loadItemView(position, item);
            return;
        }
        try {
            hideProgress();
            if (item != null) {
                if (detailsMode) {
                    Intent intent = new Intent(activity, ClsTimesDetailsActivity.class);
                    // The entry travels as an intent extra, so ScheduleEntry must be Serializable
                    // or Parcelable. The host's onActivityResult must check request code 25 to
                    // pick up the result.
                    intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ITEM_DATA", item);
                    intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", position);
                    activity.startActivityForResult(intent, 25);
                } else {
                    if (timeView != null) {
                        timeView.openItemEditor(position, item);
                    }
                }
            } else {
                // A null entry only produces a short toast. No screen is opened.
                Toast.makeText(context, "Processing Error!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTagsLoaded(ArrayList<Item> list, List<String> nameList) {
        // Hands the loaded projects to the editor form only while it is on screen.
        try {
            // timeView itself is not null-checked. If no view exists, the exception is caught and
            // the project list is dropped.
            if (timeView.itemEditorView != null
                    && timeView.itemEditorView.isShown()
                    && timeView.containerLayout != null
                    && timeView.containerLayout.isShown()) {
                if (timeView.itemEditor != null && timeView.itemEditor.formContainer.isShown()
                        && timeView.itemEditor.entryForm != null) {
                    timeView.itemEditor.entryForm.setProjects(list, nameList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
