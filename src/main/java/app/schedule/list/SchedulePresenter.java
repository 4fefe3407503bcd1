/*
 * Sits between a ScheduleService and a ScheduleView. It sends create and submit requests to the
 * service, takes the service's result callbacks, keeps the in-memory items list in step and
 * forwards each change to the view. Most callbacks check first that a view has been attached
 * through setView, and results that arrive before that change nothing on screen. When the upload
 * queue holds entries, loaded lists go first to a ScheduleLoadTask, which gets this presenter as
 * its listener. The locked and readOnly flags from setFilters decide whether a successful result
 * edits items or only marks the item read-only.
 */
package app.schedule.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.file.UploadQueue;
import app.schedule.model.EditAction;
import app.schedule.model.MessageStatus;

import com.pelvitec.schedule.library.LibraryUtils;
import com.pelvitec.schedule.library.Schedule;
import com.pelvitec.schedule.library.ScheduleLoadTask;
import com.pelvitec.schedule.library.ScheduleService;

import java.util.ArrayList;

public class SchedulePresenter
        implements ScheduleService.ScheduleListener,
        ScheduleLoadTask.LoadListener {

    /**
     * Created in the constructor and left null if that creation throws, which is why the save
     * methods check it before use.
     */
    public ScheduleService controller;
    /**
     * Null until the first load. The position arguments of the result callbacks index into it. It
     * is handed to the view by reference through showItems.
     */
    public ArrayList<Schedule> items;
    public ArrayList<String> statusFilters;
    private ScheduleView view;
    private Context context;
    private UploadQueue source;
    /**
     * Set only through setFilters. When either flag is true, a successful cancel, draft, approve
     * or complete marks the item read-only instead of changing items.
     */
    private boolean locked, readOnly;

    /**
     * Positions passed to these callbacks are indexes into items. In openAdjacentItem, -1 with a
     * null item means there is no neighbour in that direction.
     */
    public interface ScheduleView {
        void insertItem(int position , Schedule item);
        void onItemUpdated(String newId, Schedule item, String oldId);
        void onItemCancelled(int position, String id, boolean success, String message);
        void onDraftSaved(int position, String id, boolean success, String message);
        void onItemApproved(int position, String id, boolean success, String message);
        void onCompleted(int position, String id, boolean success, String message);
        void onItemDeleted(int position, String id, boolean success);
        void openAdjacentItem(int position, Schedule item, boolean requiresReply);
        void replaceItemId(String oldId, String newId);
        void updateItem(int position, Schedule item);
        void removeItem(String id);
        void showLoading();
        void hideLoading();
        void setRefreshing(boolean refreshing);
        void showItems(ArrayList<Schedule> items, boolean refresh);
        void onListChanged();
        void applyTextTheme(TextView view);
        void applyLabelStyle(TextView view);
        void styleRadioButton(RadioButton button);
        void loadAvatar(String url, ImageView view);
        void loadImage(String imageUrl, ImageView imageView);
        void setThemeColorToView(View view);
        void setItemReadOnly(Schedule item, boolean delayAction);
        void showItemState(boolean visible, Schedule item);
        void onDataChanged();
        void showEmptyState();
        void hideEmptyState();
        void setEditable(boolean editable);
    }

    /**
     * The presenter passes itself to the new ScheduleService. Any exception is printed and
     * swallowed, so a failed creation leaves controller null instead of failing the caller.
     */
    public SchedulePresenter(Context context, UploadQueue source) {
        try {
            this.context = context;
            this.source = source;
            controller = new ScheduleService(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This helper and the other styling and image helpers below only forward to the view, and do
     * nothing while no view is attached.
     */
    public void themeTextView(TextView textView){
        if(view != null){
            view.applyTextTheme(textView);
        }
    }

    public void themeView(View themedView){
        if(view != null){
            view.setThemeColorToView(themedView);
        }
    }

    public void loadImage(String imageUrl, ImageView imageView){
        try {
            if (view != null) {
                view.loadImage(imageUrl, imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the view. The entry in items is left as it is.
     */
    public void updateItem(int position, Schedule item){
        try {
            if(view != null){
                view.updateItem(position, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replaceItemId(String oldId, String newId){
        if(view != null){
            view.replaceItemId(oldId, newId);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        try {
            if (view != null) {
                if (isLoading) {
                    view.showLoading();
                } else {
                    view.hideLoading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, the list change depends on the shared LibraryUtils.scheduledStatus. With "all"
     * the entry stays and takes message as its new status; otherwise it is removed at position.
     * Either way this happens before the view is told. A pinned item is also removed from the
     * view, locked or not. position must index items: an out-of-range value throws, the exception
     * is caught and printed, and hideLoading is then skipped.
     */
    @Override
    public void onScheduleCancelled(Schedule item,int position, String id, boolean success, String message) {
        try {
            if(view != null) {
                if (success) {
                    if (locked || readOnly) {
                        view.setItemReadOnly(item, false);
                    } else {
                        if (LibraryUtils.scheduledStatus.equals("all")) {
                            if (items != null && items.size() > 0) {
                                items.get(position).setStatus(message);
                            }
                        } else {
                            if (items != null && items.size() > 0) {
                                items.remove(position);
                            }
                        }
                        view.onItemCancelled(position, id, success, message);
                    }

                    if (item.isPinned()) {
                        view.removeItem(item.getId());
                    }
                } else {
                    Toast.makeText(context, "Cancel failed", Toast.LENGTH_LONG).show();
                }
                // Runs after both success and failure, but only if nothing above threw.
                view.hideLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When locked or read-only, the new item is only marked read-only, with delayAction true where
     * the other result handlers pass false. Otherwise the item's sort order chooses the list
     * change. The add code inserts it at index 0 so it shows first. The edit code leaves items
     * untouched and only refreshes a non-empty list. onItemUpdated runs in every case once a view
     * is attached.
     */
    @Override
    public void onScheduleCreated(String oldId, Schedule newItem,int position, String message) {

        if(readOnly || locked) {
            if (view != null) {
                view.setItemReadOnly(newItem, true);
            }
        }  else {
            try {
                if (items != null) {
                    if (newItem.getSortOrder() == EditAction.add.getCode()) {
                        items.add(0, newItem);
                        if (view != null) {
                            view.onListChanged();
                        }
                    } else if (newItem.getSortOrder() == EditAction.edit.getCode()) {
                        if (items.size() > 0) {
                            if (view != null) {
                                view.onListChanged();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(view != null) {
            view.onItemUpdated(oldId, newItem, message);
        }
    }

    /**
     * Refills items in place instead of assigning a new list, so a view that kept the list from an
     * earlier showItems sees the new contents. For example, 12 loaded appointments leave items
     * with 12 entries and LibraryUtils.statusCodeTwo at 12. An empty load leaves both empty and 0.
     * items is updated even when no view is attached.
     */
    @Override
    public void onSchedulesLoaded(ArrayList<Schedule> appointments, boolean clearItems) {
        if(items == null){
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        items.addAll(appointments);

        LibraryUtils.statusCodeTwo = items.size();

        if(clearItems){
            if(view != null) {
                view.showItems(items, clearItems);
            }
        } else {
            if(view != null) {
                view.showItems(items, clearItems);
            }
        }

        if(view != null) {
            view.hideLoading();
        }
    }

    /**
     * Follows the same flow as onScheduleCancelled, with two differences. When scheduledStatus is
     * not "all", the entry is still kept, with its status set to message, if
     * LibraryUtils.statusLive is "live" or "draft"; only other statuses remove it. The item
     * argument is rebound to the list entry at position before its status is set, and no
     * pinned-item removal follows.
     */
    @Override
    public void onScheduleDrafted(Schedule item,int position, String id, boolean success, String message) {
        try {
            if (view != null) {
                if (success) {
                    if (locked || readOnly) {
                        view.setItemReadOnly(item, false);
                    } else {
                        if (LibraryUtils.scheduledStatus.equals("all")) {
                            if (items != null && items.size() > 0) {
                                item = items.get(position);
                                item.setStatus(message);
                            }
                        } else {
                            // contentEquals compares characters, so any CharSequence holding the
                            // same text matches.
                            if (LibraryUtils.statusLive.contentEquals("live") || LibraryUtils.statusLive.contentEquals("draft")) {
                                if (items != null && items.size() > 0) {
                                    item = items.get(position);
                                    item.setStatus(message);
                                }
                            } else {
                                if (items != null && items.size() > 0) {
                                    items.remove(position);
                                }
                            }
                        }
                        view.onDraftSaved(position, id, success, message);
                    }
                } else {
                    Toast.makeText(context, "Draft failed", Toast.LENGTH_LONG).show();
                }
                view.hideLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A clearItems request resets LibraryUtils.statusCodeTwo to 0 before anything else. When an
     * upload queue exists and holds at least one entry, the appointments go to a ScheduleLoadTask
     * together with that queue and LibraryUtils.defaultGroup. Otherwise they go straight to the
     * two-argument overload, with hasAdjcentItems passed as its clearItems flag.
     */
    @Override
    public void onSchedulesLoaded(ArrayList<Schedule> appointments, boolean clearItems, boolean hasAdjcentItems) {

        if(clearItems){
            LibraryUtils.statusCodeTwo = 0;
        }

        if(source != null){
            if(source.getQueue(false) != null) {
                if(source.getQueue(false).size() > 0) {
                    ScheduleLoadTask loadTask = new ScheduleLoadTask(hasAdjcentItems, appointments, source.getQueue(false), SchedulePresenter.this, LibraryUtils.defaultGroup);
                    loadTask.execute();
                } else {
                    onSchedulesLoaded(appointments, hasAdjcentItems);
                }

            } else {
                onSchedulesLoaded(appointments, hasAdjcentItems);
            }
        } else {
            onSchedulesLoaded(appointments, hasAdjcentItems);
        }
    }

    /**
     * Same flow as onScheduleDrafted. When scheduledStatus is not "all", the statuses that keep
     * the entry are "live" and "active".
     */
    @Override
    public void onScheduleApproved(Schedule item,int position, String id, boolean success, String message) {
        try {
            if (view != null) {
                if (success) {
                    if (locked || readOnly) {
                        view.setItemReadOnly(item, false);
                    } else {
                        if (LibraryUtils.scheduledStatus.equals("all")) {
                            if (items != null && items.size() > 0) {
                                item = items.get(position);
                                item.setStatus(message);
                            }
                        } else {
                            if (LibraryUtils.statusLive.contentEquals("live") || LibraryUtils.statusLive.contentEquals("active")) {
                                if (items != null && items.size() > 0) {
                                    item = items.get(position);
                                    item.setStatus(message);
                                }
                            } else {
                                if (items != null && items.size() > 0) {
                                    items.remove(position);
                                }
                            }

                        }
                        view.onItemApproved(position, id, success, message);
                    }
                } else {
                    Toast.makeText(context, "Approve failed", Toast.LENGTH_LONG).show();
                }
                view.hideLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as onScheduleCancelled, reporting through onCompleted. A pinned item is removed
     * from the view after any successful completion, whether or not the list is locked.
     */
    @Override
    public void onScheduleCompleted(Schedule item, int position, String id, boolean success, String message) {
        try {
            if (view != null) {
                if (success) {
                    if(locked || readOnly){
                        view.setItemReadOnly(item, false);
                    } else {
                        if (LibraryUtils.scheduledStatus.equals("all")) {
                            if (items != null && items.size() > 0) {
                                items.get(position).setStatus(message);
                            }
                        } else {
                            if (items != null && items.size() > 0) {
                                items.remove(position);
                            }
                        }
                        view.onCompleted(position, id, success, message);
                    }

                   if(item.isPinned()){
                       view.removeItem(item.getId());
                   }
                } else {
                    Toast.makeText(context, "Complete failed", Toast.LENGTH_LONG).show();
                }
                view.hideLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts only into the view, and items is not changed here.
     */
    @Override
    public void onScheduleFetched(int position, Schedule schedule) {
        if(view != null){
            view.insertItem(position, schedule);
            view.hideLoading();
        }
    }

    /**
     * There is no try block here, so an exception from items.remove or from the view reaches the
     * caller. When locked or read-only, the view is told of the deletion but items keeps the
     * entry. Otherwise the entry is removed, and the view is told only if the list was non-empty.
     * A deletion that arrives before any load therefore produces no onItemDeleted call.
     */
    @Override
    public void onScheduleDeleted(Schedule item, int position, boolean success) {
        if(view != null) {
            if (success) {
                if(locked || readOnly) {
                    view.onItemDeleted(position, item.getId(), success);
                } else {
                    if (items != null && items.size() > 0) {
                        items.remove(position);
                        view.onItemDeleted(position, item.getId(), success);
                    }
                }

                if(item.isPinned()){
                    view.removeItem(item.getId());
                }

            } else {
                Toast.makeText(context, "Delete failed", Toast.LENGTH_LONG).show();
            }
            view.hideLoading();
        }
    }

    /**
     * Hands every field unchanged to the service's createSchedule. Nothing happens when controller
     * is null, and any exception from the service is printed instead of thrown.
     */
    public void saveSchedule(String id, String title, String detail, String type, String category, String location,
                            String imageUrl, String scheduleName, String host, String link,
                            String dateCreated, String dateStart, String startTime, String status,
                            String dateEnd, String endTime, String dateReplied,
                            int sendCount, long countStart, String items, int typeCode,
                            String notes, String imagePath){
        try {
            if (controller != null) {
                controller.createSchedule(id, title, detail, type, category, location,
                        imageUrl, scheduleName, host, link,
                        dateCreated, dateStart, startTime, status,
                        dateEnd, endTime, dateReplied,
                        sendCount, countStart, items, typeCode,
                        notes, imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to submitSchedule under the same null and exception handling as saveSchedule.
     */
    public void saveDraft(String id, String title, String group, boolean draft, String dateSent, String timeSent, String dateTime){
        try {
            if (controller != null) {
                controller.submitSchedule(id, title, group, draft, dateSent, timeSent, dateTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds lastId by linear search and opens its neighbour. Forward picks index i+1 and backward
     * picks i-1, and the direction is also passed as requiresReply. For example, with items [A, B,
     * C], lastId B and forward true opens (2, C). lastId C with forward true gives (-1, null). An
     * id that is not in the list produces no view call.
     */
    public void openAdjacentItem(String lastId, boolean forward) {
        try {
            if (lastId != null && items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (lastId.contentEquals(items.get(i).getId())) {
                        if (forward) {
                            if ((i + 1) < items.size()) {
                                if (view != null) {
                                    view.openAdjacentItem((i + 1), items.get(i + 1), true);
                                    return;
                                }
                            } else {
                                if (view != null) {
                                    view.openAdjacentItem(-1, null, true);
                                    return;
                                }
                            }
                        } else {
                            if ((i - 1) >= 0) {
                                if (view != null) {
                                    view.openAdjacentItem((i - 1), items.get(i - 1), false);
                                    return;
                                }
                            } else {
                                if (view != null) {
                                    view.openAdjacentItem(-1, null, false);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public UploadQueue getSource() {
        return source;
    }

    public void showEmptyState(){
        try {
            if (view != null) {
                view.showEmptyState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideEmptyState(){
        try {
            if (view != null) {
                view.hideEmptyState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyDataChanged(){
        try {
            if(view != null){
                view.onDataChanged();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finds the entry whose id equals id and marks it sent through setPriority. For the add code
     * it also sets the status to "Active" and, when newId is non-empty, renames the entry to
     * newId. With replace, j is the index of an entry that already had newId before the rename, or
     * items.size() if there is none.
     */
    public void updateItemStatus(int sortOrder, String id, String newId, boolean replace) {
        if(items != null) {
            int itemPosition = -1;
            int i = 0;
            try {
                for (; i < items.size(); i++) {
                    final Schedule item = items.get(i);
                    if(item.getId().equals(id)) {

                        if (sortOrder == EditAction.add.getCode()) {
                            if (newId.length() > 0) {
                                if (replace) {
                                    int j = 0;
                                    for (; j < items.size(); j++) {
                                        final Schedule itemFound = items.get(j);
                                        if (itemFound.getId().equals(newId)) {
                                            break;
                                        }
                                    }
                                    itemPosition = j;
                                }
                                item.setId(newId);
                            }
                            item.setStatus("Active");
                        }

                        item.setPriority(MessageStatus.sent.getCode());
                        break;
                    }
                }
                // i below items.size() means an entry with id was found. For example, with items
                // [X with id a, Y with id b], id a, newId b and replace true: j becomes 1, X is
                // renamed b and index 0 is removed, leaving only Y. Had no b existed, j would be
                // 2, equal to the size, and nothing would be removed.
                if(i < items.size()) {
                    // An entry with the new id already exists, so drop the one that was just renamed
                    if (sortOrder == EditAction.add.getCode()) {
                        if (itemPosition >= 0) {
                            if (itemPosition < items.size()) {
                                items.remove(i);
                            }
                        }
                    }
                    if(view != null) {
                        view.onListChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the filter list and the two flags that the result handlers read. The flags only
     * affect results handled after this call.
     */
    public void setFilters(ArrayList<String> filters, boolean locked, boolean readOnly) {
        this.locked = locked;
        this.readOnly = readOnly;

        this.statusFilters = filters;
    }

    /**
     * A null argument is ignored, so the current view cannot be cleared through this method.
     */
    public void setView(ScheduleView scheduleView) {
        if(scheduleView != null) {
            this.view = scheduleView;
        }
    }

    public void setRefreshing(boolean refreshing) {
        try {
            if(view != null){
                view.setRefreshing(refreshing);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setEditable(boolean editable) {
        try {
            if(view != null){
                view.setEditable(editable);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void loadAvatar(String imageUrl, ImageView imageView){
        if(view != null) {
            view.loadAvatar(imageUrl, imageView);
        }
    }

    /**
     * The locked parameter shadows the field. It is passed on as the view's visible flag, and the
     * locked field is neither read nor changed.
     */
    public void showItemState(boolean locked, Schedule item) {
        try {
            if(view != null){
                view.showItemState(locked, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyLabelStyle(TextView textView){
        if(view != null){
            view.applyLabelStyle(textView);
        }
    }

    public void styleRadioButton(RadioButton button){
        if(view != null){
            view.styleRadioButton(button);
        }
    }
}
