/*
 * Sits between CaseRepository, whose Callback it implements, and a View2 screen. It keeps its own
 * cases list, and positions in that list are the row indices it sends to the view. A load runs
 * fetchCases, then the repository's network task, then onCasesLoaded. From there onSyncResult runs
 * either directly or through an EventSyncTask when the UploadQueue holds items, and ends in
 * view.showCases. A save runs createCase, then saveCase, then onCaseSaved. Server replies reach
 * applyAction, applyEdit and markFailed, which find a row by remote id.
 */
package app.cases.list;

import android.content.Context;

import java.util.ArrayList;

import app.cases.config.ScreenUtils;
import app.cases.model.EventRecord;
import app.cases.types.ActionType;
import app.cases.types.ItemStatus;
import app.file.UploadQueue;

public class CasePresenter implements CaseRepository.Callback, EventSyncTask.OnSyncListener {
    /**
     * Null until setView gets a non-null view. While it is null, list changes still happen but no
     * screen is told.
     */
    private View2 view;
    private Context context;
    private boolean selectable;
    private boolean filterEnabled;
    private UploadQueue dataStore;
    public CaseRepository repository;
    /**
     * Null until the first onSyncResult. Later loads clear and refill this same object, so a view
     * keeping the reference passed to showCases sees the new rows.
     */
    public ArrayList<EventRecord> cases;
    public ArrayList<String> filters;

    public CasePresenter(Context context, UploadQueue dataStore) {
        this.context = context;
        this.dataStore = dataStore;
        repository = new CaseRepository(this);
    }

    /**
     * An index past the list size, or a null cases before any load, throws. The exception is
     * caught and printed, and the view is not told.
     */
    private void insertCase(EventRecord eventRecord, int index) {
        try {
            cases.add(index, eventRecord);

            if (view != null) view.onItemInserted(index);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the row already at index rather than storing eventRecord. A bad index is caught as
     * in insertCase.
     */
    private void markPending(EventRecord eventRecord, int index) {
        try {
            cases.get(index).setSyncStatus(ItemStatus.pending.getCode());

            if (view != null) view.onItemChanged(index);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyRowUpdated(EventRecord record, int index) {
        try {
            if (view != null) view.onItemUpdated(index);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the repository around its network tasks.
     */
    @Override
    public void setLoading(boolean loading) {
        try {
            if (view != null) {
                if (loading) {
                    view.showProgress();
                } else {
                    view.hideProgress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies caseRecords into cases instead of keeping the reference, so the repository clearing
     * its own list on the next load leaves these rows intact. ScreenUtils.retryCount ends as the
     * row count, so 12 records give 12.
     */
    @Override
    public void onSyncResult(ArrayList<EventRecord> caseRecords, boolean clear, boolean reset) {
        try {
            if (cases == null) {
                cases = new ArrayList<>();
            } else {
                cases.clear();
            }

            cases.addAll(caseRecords);
            ScreenUtils.retryCount = cases.size();

            // The view's third argument is the opposite of reset: reset true passes false.
            if (reset) {
                if (view != null) view.showCases(cases, clear, false);
            } else {
                if (view != null) view.showCases(cases, clear, true);
            }
            if (view != null) view.hideProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * saveCase calls onCaseSaved before returning, so the row is already inserted or marked
     * pending when this returns.
     */
    public void createCase(String savedText, String draftKey, int type, String remoteId, String name, String description, String date, String createdDate, String modifiedDate, int action, long timestamp, int index, String key, String status) {
        try {
            if (repository != null)
                repository.saveCase(savedText, draftKey, type, remoteId, name, description, date, createdDate, modifiedDate, action, timestamp, index, key, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous: the result arrives later through onCasesLoaded.
     */
    public void fetchCases(boolean reset, String filterStatus, String searchText, String sortField, boolean showLoad) {
        try {
            if (repository != null)
                repository.loadCases(reset, filterStatus, searchText, sortField, showLoad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UploadQueue getDataStore() {
        return dataStore;
    }

    public void refreshList() {
        try {
            if (view != null) view.onRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showContent() {
        try {
            if (view != null) view.showContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showEmpty() {
        try {
            if (view != null) view.showEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgress() {
        try {
            if (view != null) view.showProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the first row whose remote id equals editRemoteId as sent, with message as its status,
     * before type is looked at. If nothing matches, index ends equal to the size and nothing more
     * happens.
     */
    public void applyAction(String type, String editRemoteId, String status, String message, boolean sync) {
        try {
            if (cases != null) {
                int index;
                for (index = 0; index < cases.size(); index++) {
                    EventRecord record = cases.get(index);
                    if (record.getRemoteId().equals(editRemoteId)) {
                        record.setStatus(message);
                        record.setSyncStatus(ItemStatus.sent.getCode());
                        break;
                    }
                }
                // delete, complete and cancel drop the row before the view hears the same index,
                // keeping both lists aligned, while draft and approve keep it. Any other type
                // changes the row but tells the view nothing.
                if (index < cases.size()) {
                    if (type.contentEquals("delete")) {
                        cases.remove(index);
                        if (view != null) view.deleteItem(index, status, true);
                    } else if (type.contentEquals("draft")) {
                        if (view != null) view.draftItem(index, status, true, message);
                    } else if (type.contentEquals("approve")) {
                        if (view != null) view.approveItem(index, status, true, message);
                    } else if (type.contentEquals("complete")) {
                        cases.remove(index);
                        if (view != null) view.completeItem(index, status, true, message);
                    } else if (type.contentEquals("cancel")) {
                        cases.remove(index);
                        if (view != null) view.cancelItem(index, status, true, message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets both the event and the row at index to pending when index fits the list. The view calls
     * still run when index is too large.
     */
    @Override
    public void onCaseResult(String key, int index, EventRecord event) {
        try {
            if (cases != null && index < cases.size()) {
                event.setSyncStatus(ItemStatus.pending.getCode());
                cases.get(index).setSyncStatus(ItemStatus.pending.getCode());
            }
            notifyRowUpdated(event, index);

            if (view != null) view.onCaseResult(key, index, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same search as applyAction, but it only flags the matched row failed. An unknown id changes
     * nothing.
     */
    public void markFailed(String editRemoteId) {
        try {
            if (cases != null) {
                int index;
                for (index = 0; index < cases.size(); index++) {
                    EventRecord editRecord = cases.get(index);
                    if (editRecord.getRemoteId().equals(editRemoteId)) {
                        editRecord.setSyncStatus(ItemStatus.failed.getCode());
                        break;
                    }
                }
                if (index < cases.size()) {
                    if (view != null) view.onItemChanged(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * clear arrives true when the repository's load failed, which resets retryCount to 0. A
     * non-empty upload queue sends the records, the queue and ScreenUtils.pendingAction to an
     * EventSyncTask, with this presenter as its listener.
     */
    @Override
    public void onCasesLoaded(boolean clear, boolean reset, ArrayList<EventRecord> caseRecords) {
        try {
            if (clear) {
                ScreenUtils.retryCount = 0;
            }
            if (dataStore != null && dataStore.getQueue(false) != null && dataStore.getQueue(false).size() > 0) {
                new EventSyncTask(clear, reset, caseRecords, dataStore.getQueue(false), this, ScreenUtils.pendingAction).execute();
            } else {
                onSyncResult(caseRecords, clear, reset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the server's answer to a saved add or edit, found by savedRemoteId. For an add with
     * a non-empty newRemoteId, the row takes the new id. When sync is true, the list is first
     * searched for a row already carrying that id.
     */
    public void applyEdit(int savedAction, String savedRemoteId, String newRemoteId, String savedStatus, boolean sync) {
        try {
            if (cases != null) {
                int newIndex = -1;
                int editIndex;
                for (editIndex = 0; editIndex < cases.size(); editIndex++) {
                    EventRecord editRecord = cases.get(editIndex);
                    if (editRecord.getRemoteId().equals(savedRemoteId)) {
                        if (savedAction == ActionType.add.getCode() && newRemoteId.length() > 0) {
                            if (sync) {
                                newIndex = -1;
                                for (int j = 0; j < cases.size(); j++) {
                                    EventRecord syncRecord = cases.get(j);
                                    if (syncRecord.getRemoteId().equals(newRemoteId)) {
                                        newIndex = j;
                                        break;
                                    }
                                }
                            }
                            editRecord.setRemoteId(newRemoteId);
                        }
                        editRecord.setStatus(savedStatus);
                        editRecord.setSyncStatus(ItemStatus.sent.getCode());
                        break;
                    }
                }
                // A new id already present makes the edited row a duplicate, so it is removed;
                // otherwise it is redrawn. Example: rows L at 0 and S1 at 1, adding from L to S1
                // with sync true. newIndex is 1, row 0 takes S1 and is removed, and the view gets
                // onItemRemoved(0). With sync false, newIndex stays -1.
                if (editIndex < cases.size()) {
                    if (savedAction == ActionType.add.getCode() && newIndex >= 0 && newIndex < cases.size()) {
                        cases.remove(editIndex);
                        if (view != null) view.onItemRemoved(editIndex);
                    } else {
                        if (view != null) view.onItemChanged(editIndex);
                    }
                }
                if (savedAction == ActionType.add.getCode()) {
                    // A list answered before the upload drops the added row, or its sync puts back
                    // the queued copy with the local id: the list loads again, after them, with the
                    // server's id.
                    fetchCases(false, ScreenUtils.pendingAction, ScreenUtils.mode, ScreenUtils.token, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * event is null when the detail request failed. The repository fills the given record in
     * place, so a record taken from cases already holds the new fields. Unlike most methods here,
     * this is not wrapped in try.
     */
    @Override
    public void onCaseDetailLoaded(int index, EventRecord event) {
        if (view != null) {
            view.onItemReplaced(index, event);
            view.hideProgress();
        }
    }

    /**
     * Indices refer to positions in cases after the presenter's own change to that list.
     */
    public interface View2 {

        void showProgress();

        void hideProgress();

        void showContent();

        void showCases(ArrayList<EventRecord> cases, boolean clear, boolean reset);

        void showEmpty();

        void onRefresh();

        void onCaseResult(String key, int index, EventRecord event);

        void showItemError(int index);

        void deleteItem(int index, String message, boolean show);

        void draftItem(int index, String message, boolean show, String displayName);

        void completeItem(int index, String message, boolean show, String displayName);

        void cancelItem(int index, String message, boolean show, String displayName);

        void approveItem(int index, String message, boolean show, String displayName);

        void onItemInserted(int index);

        void onItemChanged(int index);

        void onItemRemoved(int index);

        void onItemUpdated(int index);

        void onItemReplaced(int index, EventRecord event);

        void onItemSaved(String savedText, String draftKey, EventRecord event);

    }

    public void reportItemError(int index) {
        try {
            if (view != null) view.showItemError(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An add record is inserted at index. An edit marks the existing row at index pending if the
     * list has rows, and other actions change nothing. onItemSaved still runs when cases is null.
     */
    @Override
    public void onCaseSaved(String savedText, String draftKey, EventRecord record, int index) {
        try {
            if (cases != null) {
                if (record.getAction() == ActionType.add.getCode()) {
                    insertCase(record, index);
                } else if (record.getAction() == ActionType.edit.getCode()) {
                    if (cases.size() > 0) {
                        markPending(record, index);
                    }
                }
            }
            if (view != null) view.onItemSaved(savedText, draftKey, record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null argument is ignored, so a set view stays until another non-null view replaces it.
     */
    public void setView(View2 view) {
        if (view != null) this.view = view;
    }

    public void setFilters(ArrayList<String> filters, boolean selectable, boolean filterEnabled) {
        this.selectable = selectable;
        this.filterEnabled = filterEnabled;
        this.filters = filters;
    }
}
