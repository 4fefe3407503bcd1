/*
 * Connects a case list screen to a shared presenter and to an upload queue. The host sets it up
 * with startSearch, setSessionInfo and setCaseFilter, which write session values into static
 * ScreenUtils fields. The presenter then gets this controller through setView and calls back
 * through the View2 methods. Those callbacks rebuild or adjust a CaseListView inside the host's
 * FrameLayout, or pass the event on to the CaseListener. Saved cases are enqueued on the
 * UploadQueue as Submission objects, and handleAction passes the parsed server replies back to the
 * presenter.
 */
package app.cases.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.cases.config.ScreenUtils;
import app.cases.model.EventRecord;
import app.cases.types.ActionType;
import app.cases.types.RecordKind;
import app.file.UploadQueue;
import app.model3.Submission;

import com.ixteDex.casesBase.cases.base.CaseListView;
import com.ixteDex.casesBase.cases.base.ClsCasesListingActivity;
import com.ixteDex.casesBase.cases.base.details.ClsCasesDetailsBtmNavActivity;
import com.ixteDex.casesBase.cases.base.details.list.CaseMember;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class CaseListController implements CasePresenter.View2
{
    /**
     * Presenter from the CaseModule singleton. It stays null until loadData or startSearch runs,
     * and each CaseListView built here is handed this reference.
     */
    public CasePresenter dataManager;
    /**
     * Receives a Submission for each saved case in onItemSaved, and is also passed to
     * CaseModule.init.
     */
    private UploadQueue eventBus;
    private Activity hostActivity;
    private Context context;
    private int currentMode = -1;
    private FrameLayout container = null;
    public View contentView;
    private EventRecord currentCase = null;
    boolean loading = false;
    /**
     * Copied into each new CaseListView through setFabEnabled, so a change from startSearch or
     * setCaseFilter only shows once the view is next built.
     */
    private boolean addButtonAvailable = false;
    public CaseListView caseView;
    /**
     * When true, onItemReplaced starts the details activity; when false, it shows details inline.
     */
    private boolean openDetailsActivity;
    /**
     * approvalMode and reviewMode choose the branches in onItemReplaced and deleteItem;
     * startSearch sets both back to false.
     */
    private boolean approvalMode;
    private boolean reviewMode;
    private CaseListener listener;

    /**
     * Stores references and writes the language and token into static ScreenUtils fields, so every
     * instance shares them. No presenter is fetched here, so loadData or startSearch must run
     * before any presenter callback can reach this controller.
     */
    public CaseListController(Activity activity, Context context, CaseListener caseListener, String language, String authToken, FrameLayout frameLayout, int screenMode, UploadQueue uploadQueue)
    {
        try
        {
            hostActivity = activity;
            this.context = context;
            container = frameLayout;
            ScreenUtils.lastEvent = language;
            ScreenUtils.sessionId = authToken;
            setDisplayMode(screenMode);
            listener = caseListener;
            eventBus = uploadQueue;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Returns an empty map unless the event is a case-kind add. Edits therefore queue with no
     * params. "ref" comes from ScreenUtils.pendingAction, which startSearch or setCaseFilter set,
     * and "scheduled" goes through formatDate.
     */
    private HashMap<String, String> buildDetailsMap(EventRecord event, String action)
    {
        HashMap<String, String> map = new HashMap<>();
        if(event != null && event.getKind() == RecordKind.cases.getCode() && event.getAction() == ActionType.add.getCode()) {
            map.put("ref", ScreenUtils.pendingAction);
            map.put("item", action);
            map.put("name", event.getName());
            map.put("description", event.getDescription());
            map.put("scheduled", formatDate(event.getDate()));
            map.put("verify", event.getKey());
        }
        return map;
    }

    /**
     * Gives the text stored as the Submission description. Codes other than add and edit give "",
     * and handleAction matches no branch for that.
     */
    private String actionName(int actionType) {
        if(actionType == ActionType.add.getCode()) {
            return "add";
        }
        else if(actionType == ActionType.edit.getCode()) {
            return "edit";
        }
        return "";
    }

    // Converts a "dd-MMM-yy" date into "yyyy-MM-dd".
    private String formatDate(String date) {
        if(date != null && date.length() > 0) {
            // Null or empty input, and text that does not parse, is returned as is. For example
            // "05-Mar-24" becomes "2024-03-05". No locale is given, so the month abbreviation is
            // read in the default locale.
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yy");
            Date inputDate = null;
            try {
                inputDate = df.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return date;
            }
            date = new SimpleDateFormat("yyyy-MM-dd").format(inputDate);
        }
        return date;
    }

    /**
     * Builds a fresh CaseListView that opens one case. It swaps the container's children only when
     * both the container and the returned view are non-null; otherwise the old children stay.
     */
    private void showCaseView(int eventId, EventRecord event) {
        try
        {
            if(caseView != null) {
                caseView = null;
            }
            caseView = new CaseListView(hostActivity, context, this.dataManager);
            // The add-button flag is given before initViews builds the views.
            caseView.setFabEnabled(addButtonAvailable);
            caseView.initViews();
            this.contentView = caseView.openCase(eventId, event);
            if(container != null && contentView != null) {
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                container.addView(contentView);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * With refresh set and a grid present, the current grid goes back to page 1 and reloads in
     * place, with no new view. Otherwise a new CaseListView is built and replaces the frame's
     * children.
     */
    private void showCaseList(Activity activity, FrameLayout frameLayout, boolean test, boolean refresh) {
        try
        {
            if(refresh && this.caseView != null && this.caseView.caseGrid != null) {
                this.caseView.caseGrid.setPage(1);
                this.caseView.caseGrid.refreshItems();
                return;
            }
            if(caseView != null) {
                caseView = null;
            }
            caseView = new CaseListView(activity, context, this.dataManager);
            caseView.setFabEnabled(addButtonAvailable);
            caseView.initViews();
            this.contentView = caseView.loadCases();
            if(frameLayout != null && contentView != null) {
                frameLayout.removeAllViews();
                frameLayout.setVisibility(View.VISIBLE);
                frameLayout.addView(contentView);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Static: it writes ScreenUtils.launchCount, which is shared by every controller.
     */
    public static void setDisplayMode(int mode)
    {
        ScreenUtils.launchCount = mode;
    }

    /**
     * Inserts, changes, updates and removals are forwarded to the grid by index. No view means no
     * change.
     */
    @Override
    public void onItemInserted(int index)
    {
        try
        {
            if (caseView != null)
            {
                caseView.caseGrid.addItem(index);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemChanged(int index)
    {
        try
        {
            if (caseView != null)
            {
                caseView.caseGrid.updateItem(index);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemRemoved(int index)
    {
        try
        {
            if (caseView != null)
            {
                caseView.caseGrid.removeItem(index);
            }
            // Runs after the removal so that showPlaceholder sees the list after the change.
            refreshView();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemUpdated(int index)
    {
        try
        {
            if (caseView != null)
            {
                caseView.caseGrid.updateItem(index);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears the loading flag. In approval or review mode the single case is shown in the
     * container. Otherwise progress is hidden, and then the details activity is started, or
     * details are shown inline. A null item only shows a toast.
     */
    @Override
    public void onItemReplaced(int playId, EventRecord item)
    {
        loading = false;
        if (approvalMode || reviewMode) {
            showCaseView(playId, item);
        } else {
            try {
                hideProgress();
                if (item != null)
                {
                    if (openDetailsActivity)
                    {
                        Intent intent = new Intent(hostActivity, ClsCasesDetailsBtmNavActivity.class);
                        intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ITEM_DATA", item);
                        intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_POSITION", playId);
                        // Request code 25 is the one handleActivityResult checks to fetch the
                        // cases again.
                        hostActivity.startActivityForResult(intent, 25);
                    } else {
                        if (caseView != null)
                        {
                            caseView.showCaseDetails(playId, item);
                        }
                    }
                } else {
                    Toast.makeText(context, "Processing Error!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When ScreenUtils.mode is "live" or "active", the approved row stays and is redrawn. In any
     * other mode it is removed; for example, with mode "draft" the row leaves the list.
     */
    @Override
    public void approveItem(int resourceId, String name, boolean boolValue, String message)
    {
        try
        {
            if (caseView != null && caseView.caseGrid != null)
            {
                if (ScreenUtils.mode.contentEquals("live") || ScreenUtils.mode.contentEquals("active"))
                {
                    caseView.caseGrid.updateItem(resourceId);
                } else
                {
                    caseView.caseGrid.removeItem(resourceId);
                }
            }
            refreshView();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Approval mode is checked first, so with both flags set the case goes to onEditCase. Either
     * routed case passes a null record with forceApproval true. With neither mode set, the row is
     * removed.
     */
    @Override
    public void deleteItem(int position, String verify, boolean boolValue)
    {
        try
        {
            if (approvalMode)
            {
                if (listener!= null)
                {
                    listener.onEditCase(position, null, false, true, false);
                }
            } else if (reviewMode)
            {
                if (listener != null)
                {
                    listener.onOpenCase(position, null, false, true, false);
                }
            } else
            {
                if (caseView != null)
                {
                    caseView.caseGrid.removeItem(position);
                }
                refreshView();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes the row whatever the mode. There is no catch here, so an exception from the grid
     * reaches the caller.
     */
    @Override
    public void completeItem(int position, String verify, boolean action, String status)
    {
        if (caseView != null)
        {
            if (caseView.caseGrid != null)
            {
                caseView.caseGrid.removeItem(position);
            }
        }
        refreshView();
    }

    /**
     * Keeps and redraws the row in "live" or "draft" mode and removes it in any other mode, then
     * calls showPlaceholder through refreshView.
     */
    @Override
    public void draftItem(int position, String verify, boolean action, String status)
    {
        try
        {
            if (caseView != null && caseView.caseGrid != null)
            {
                if (ScreenUtils.mode.contentEquals("live") || ScreenUtils.mode.contentEquals("draft"))
                {
                    caseView.caseGrid.updateItem(position);
                } else
                {
                    caseView.caseGrid.removeItem(position);
                }
            }
            refreshView();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Passes the presenter's request on as listener.onClose.
     */
    @Override
    public void showContent() {
        try {
            if (listener != null) {
                listener.onClose();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hands the search text to the presenter's markFailed. A null text, or no presenter yet, does
     * nothing.
     */
    public void search(String search)
    {
        try
        {
            if (search != null && dataManager != null) {
                dataManager.markFailed(search);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The presenter's progress and state calls become listener calls: hideProgress goes to
     * onLoading, showEmpty to onLoaded, showProgress to onRefresh, and showItemError to
     * onPageChanged with the code.
     */
    @Override
    public void hideProgress()
    {
        try
        {
            if (listener != null)
            {
                listener.onLoading();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void showEmpty()
    {
        try
        {
            if (listener != null)
            {
                listener.onLoaded();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void showProgress()
    {
        try
        {
            if (listener != null)
            {
                listener.onRefresh();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void showItemError(int errorCode)
    {
        try
        {
            if (listener != null)
            {
                listener.onPageChanged(errorCode);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCaseResult(String id, int playId, EventRecord item) {}

    /**
     * Turns a saved case into a queued Submission: url "case", not yet successful, zero attempts,
     * the remote id as name, and "add" or "edit" as description. handleAction later reads the name
     * and description back from this same Submission. A null event throws inside the try, so
     * nothing is queued.
     */
    @Override
    public void onItemSaved(String info, String status, EventRecord event)
    {
        try
        {
            if (eventBus != null)
            {
                Submission details = new Submission();
                details.setUrl("case");
                details.setSuccess(false);
                details.setSession("");
                details.setName(event.getRemoteId());
                details.setContentType(event.getKey());
                details.setResponse(status);
                details.setDescription(actionName(event.getAction()));
                details.setLabel("queue");
                details.setAttempts(0);
                // The info argument is stored under "item" in the params, but only for case-kind
                // adds.
                details.setParams(buildDetailsMap(event, info));
                eventBus.enqueue(details);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The first call sets up the CaseModule singleton and takes its presenter. Later calls only
     * bind this controller as the view again, without calling init again.
     */
    public void loadData()
    {
        try
        {
            if (dataManager == null)
            {
                CaseModule module = CaseModule.getInstance();
                module.init(context, eventBus);
                module.getPresenter().setView(this);
                dataManager = module.getPresenter();
            } else
            {
                dataManager.setView(this);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Back from a case's details (request code 25) or the add screen (517): this list is the
     * presenter's view again. A change on the details loads it again; a case added is already in
     * the list that the add screen shares, which is drawn again.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            loadData();
            if (requestCode == 25 && resultCode == Activity.RESULT_OK)
            {
                // The fetch reuses the session values that setSessionInfo and startSearch stored
                // in ScreenUtils.
                dataManager.fetchCases(false, ScreenUtils.pendingAction, ScreenUtils.mode, ScreenUtils.token, true);
            } else if (requestCode == 517 && resultCode == Activity.RESULT_OK && caseView != null)
            {
                caseView.caseGrid.refreshItems();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * These static values are shared. The mode decides whether approveItem and draftItem keep or
     * drop a row, and the mode and token are passed to fetchCases.
     */
    public void setSessionInfo(String mode, String region, String locale, String token)
    {
        ScreenUtils.region = region;
        ScreenUtils.locale = locale;
        ScreenUtils.mode = mode;
        ScreenUtils.token = token;
    }

    /**
     * Stores the options and writes the pending state, action, source and flags into ScreenUtils.
     * Unlike loadData, it calls init on the module and binds the presenter again on every call.
     * Filters always go out with both mode flags false, because they are reset just above.
     * openCases uses the presenter set here.
     */
    public void startSearch(ArrayList<String> filters, EventRecord event, boolean flagEnabled, boolean flagActive, boolean buttonEnabled, String state, String action, String source, boolean openActivity)
    {
        try
        {
            openDetailsActivity = openActivity;
            addButtonAvailable = buttonEnabled;
            approvalMode = false;
            reviewMode = false;
            currentCase = event;
            ScreenUtils.pendingState = state;
            ScreenUtils.pendingAction = action;
            ScreenUtils.pendingSource = source;
            ScreenUtils.flagEnabled = flagEnabled;
            ScreenUtils.flagActive = flagActive;
            CaseModule module = CaseModule.getInstance();
            module.init(context, eventBus);
            module.getPresenter().setView(this);
            dataManager = module.getPresenter();
            dataManager.setFilters(filters, approvalMode, reviewMode);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void refreshView()
    {
        if(caseView != null) {
            caseView.showPlaceholder();
        }
    }

    /**
     * Rebuilds or refreshes the list inside the container given to the constructor.
     */
    @Override
    public void showCases(ArrayList<EventRecord> items, boolean showCaseList, boolean refresh)
    {
        try
        {
            showCaseList(hostActivity, container, showCaseList, refresh);
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * With startActivity true, the listing activity is started with request code 654 and the
     * add-button flag. Otherwise a new CaseListView is built; with refresh true it is kept in
     * caseView, but the frame's children are left unchanged.
     */
    public void openCases(Activity activity, FrameLayout frameLayout, boolean startActivity, boolean refresh)
    {
        try
        {
            if(startActivity) {
                Intent intent = new Intent(activity, ClsCasesListingActivity.class);
                intent.putExtra("com.dorredex.tasksBase.tasks.base.EXTRA_ADD_BUTTON_AVAILABLE", addButtonAvailable);
                activity.startActivityForResult(intent, 654);
            } else {
                caseView = new CaseListView(activity, context, this.dataManager);
                caseView.setFabEnabled(addButtonAvailable);
                caseView.initViews();
                this.contentView = caseView.loadCases();
                if(frameLayout != null && contentView != null && !refresh) {
                    frameLayout.removeAllViews();
                    frameLayout.setVisibility(View.VISIBLE);
                    frameLayout.addView(contentView);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setCaseFilter(String filter)
    {
        try
        {
            ScreenUtils.pendingAction = filter;
            // For example, "none" or "" turns the add button off, and any other non-null text
            // turns it on. The change shows when the next view is built.
            addButtonAvailable = (filter != null && filter.length() > 0 && !filter.contentEquals("none"));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The presenter's refresh call is passed on as listener.onAddRequested.
     */
    @Override
    public void onRefresh()
    {
        try
        {
            if (listener != null)
            {
                listener.onAddRequested();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes the row whatever the mode, with no catch, then calls showPlaceholder.
     */
    @Override
    public void cancelItem(int position, String verify, boolean boolValue, String message)
    {
        if (caseView != null)
        {
            if (caseView.caseGrid != null)
            {
                caseView.caseGrid.removeItem(position);
            }
        }
        refreshView();
    }

    public void setSearchResults(ArrayList<CaseMember> results)
    {
        try
        {
            // Kept in a static field, so it is shared through ScreenUtils rather than held by this
            // instance.
            ScreenUtils.queuedItems = results;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRecentList(ArrayList<CaseMember> items)
    {
        try
        {
            ScreenUtils.pendingItems = items;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The token is parsed as a JSON reply. A non-JSON token throws, and the catch only prints it.
     * optString gives "" for a missing key. For delete, draft, approve, complete and cancel,
     * "list" and "datastatus" go to applyAction along with the queued name. For add and edit,
     * applyEdit is called. Any other description does nothing.
     */
    public void handleAction(Submission submission, String token, boolean success)
    {
        try {
            String action = submission.getDescription();
            JSONObject  responseObject = new JSONObject(token);
            if(action.contentEquals("delete")) {
                String list = responseObject.optString("list");
                String result = responseObject.optString("datastatus");
                if(dataManager != null) {
                    dataManager.applyAction(action, submission.getName(), list, result, success);
                }
            } else if(action.contentEquals("draft")) {
                String list = responseObject.optString("list");
                String result = responseObject.optString("datastatus");
                if(dataManager != null) {
                    dataManager.applyAction(action, submission.getName(), list, result, success);
                }
            } else if(action.contentEquals("approve")) {
                String list = responseObject.optString("list");
                String result = responseObject.optString("datastatus");
                if(dataManager != null) {
                    dataManager.applyAction(action, submission.getName(), list, result, success);
                }
            } else if(action.contentEquals("complete")) {
                String list = responseObject.optString("list");
                String result = responseObject.optString("datastatus");
                if(dataManager != null) {
                    dataManager.applyAction(action, submission.getName(), list, result, success);
                }
            } else if(action.contentEquals("cancel")) {
                String list = responseObject.optString("list");
                String result = responseObject.optString("datastatus");
                if(dataManager != null) {
                    dataManager.applyAction(action, submission.getName(), list, result, success);
                }
            } else {
                // Only the add reply carries an id; for edit the id stays "".
                String id = "";
                if (action.contentEquals("add")) {
                    id = responseObject.optString("id");
                    String result = responseObject.optString("datastatus");
                    if(dataManager != null) {
                        dataManager.applyEdit(ActionType.add.getCode(), submission.getName(), id, result, success);
                    }
                } else if (action.contentEquals("edit")) {
                    String result = responseObject.optString("datastatus");
                    if(dataManager != null) {
                        dataManager.applyEdit(ActionType.edit.getCode(), submission.getName(), id, result, success);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks to the host screen. The presenter's calls reach these under different names; for
     * example, hideProgress arrives as onLoading and onRefresh as onAddRequested.
     */
    public interface CaseListener {
        public void onClose();
        public void onLoading();
        public void onLoaded();
        public void onRefresh();
        public void onPageChanged(int page);
        public void onAddRequested();
        public void onOpenCase(int recordId, EventRecord caseRecord, boolean includeDrafts, boolean forceApproval, boolean providePicture);
        public void onEditCase(int recordId, EventRecord caseRecord, boolean includeDrafts, boolean forceApproval, boolean providePicture);
    }
}
