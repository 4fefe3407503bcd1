/*
 * Hosts an invitation list whose view and data live in an InvitationListController, and forwards
 * the controller's callbacks to an optional Listener set by the host. setItems either builds a new
 * controller and puts its view in the list container, or hands new items to the existing
 * controller; it then shows or hides the empty view. The handle methods apply the results of item
 * actions: each finds an item by key in the controller's full list, updates its status code in
 * placeholder, and then removes or refreshes it depending on the action and the current filter.
 * The filter starts as "Live" and later changes only through the bottom-sheet radio choices.
 */
package com.synetra.community.invitations2;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.synetra.community.DrawableIds;
import com.synetra.community.LayoutIds2;
import com.synetra.community.StringIds;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.ItemAction;
import com.synetra.community.communities.MessageStatus;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

public class InvitationFragment extends Fragment implements InvitationListController.Callback {
    private static final String TAG_MULTI_ACTION = "MultiAction";

    /**
     * Created by setItems when refresh is false, and null until then. The public methods that use
     * it check for null first.
     */
    private InvitationListController adapter;
    private LinearLayout container;
    /**
     * filter is compared in lowercase by updateApprovedItem and updateDraftItem to decide whether
     * an item stays in the list. eventId is used only when reporting to trackEvent.
     */
    private String eventId, filter;
    private View rootView;
    private Listener listener;
    private ImageView emptyIcon;
    private TextView emptyText;
    private RelativeLayout emptyView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onEmptyChanged(boolean isEmpty) {
        try {
            // The empty-list message is supplied only when the list is empty. A missing string
            // resource is printed, and the empty view is left as it was.
            setEmptyState(isEmpty, isEmpty ? getResources().getString(StringIds.emptyListMessage) : "");
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActionsChanged(boolean canDuplicate, boolean canEdit, boolean canDelete, boolean canRefresh, boolean canSetToDraft, boolean canSetToLive) {
        if (getListener() != null) getListener().onPermissionsChanged(canDuplicate, canEdit, canDelete, canRefresh, canSetToDraft, canSetToLive);

    }

    @Override
    public void onScrolledFromTop(boolean isFromTop) {

    }

    @Override
    public void onSelectionCleared() {
        // A cleared selection is reported to the host as a refresh request.
        if (getListener() != null) getListener().onRefresh();
    }

    @Override
    public void onScrollIdle(boolean isIdle) {

    }

    @Override
    public void onItemsDismissed(String title, ArrayList<InvitationItem> list) {
        // Dismissed items reach the host through onItemsFetched, together with the title the
        // controller passed.
        if (getListener() != null) getListener().onItemsFetched(title, list);
    }

    @Override
    public void onItemClicked(View v, int position, InvitationItem item) {
        // The list position is passed as the Listener's actionType argument.
        if (getListener() != null) getListener().onItemClick(item, position);
    }

    /**
     * Matching visible rows are marked pending before the host is told. The host call sits outside
     * the try, so it still happens when marking fails or there is no controller.
     */
    public void onItemsUpdated(String eventId, ArrayList<InvitationItem> list) {
        try {
            if (getAdapter() != null && getAdapter().getAllItems() != null) {
                markItemsPending(eventId, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getListener() != null) getListener().onItemsChanged(eventId, list);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public Listener getListener() {
        return listener;
    }

    public void handleActionFailure(String id) {
        try {
            if (getAdapter() == null || getAdapter().getAllItems() == null) return;
            // Finds the first item in the full list whose key equals id, marks it failed and
            // redraws only that position. If nothing matches, nothing changes. An item with a null
            // key throws inside the loop, and the catch prints it.
            int index = -1;
            for (int i = 0; i < getAdapter().getAllItems().size(); i++) {
                InvitationItem item = getAdapter().getAllItems().get(i);
                if (item.getKey().equals(id)) {
                    index = i;
                    item.setPlaceholder(MessageStatus.failed.getCode());
                    break;
                }
            }

            if (index >= 0 && index < getAdapter().getAllItems().size()) getAdapter().refreshItem(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For an add action with a non-empty newKey, the item found by id is given newKey. If
     * checkDuplicate is set, the list is first searched for an item that already holds newKey.
     * Every matched item gets the sent status, whatever the action.
     */
    public void handleItemChange(int action, String id, String newKey, String imageUrl, boolean checkDuplicate) {
        try {
            if (getAdapter() == null || getAdapter().getAllItems() == null) return;
            int index = -1, duplicateIndex = -1;
            for (int i = 0; i < getAdapter().getAllItems().size(); i++) {
                InvitationItem item = getAdapter().getAllItems().get(i);
                if (item.getKey().equals(id)) {
                    index = i;
                    if (action == ItemAction.add.getCode()) {
                        if (newKey.length() > 0) {
                            if (checkDuplicate) {
                                for (int j = 0; j < getAdapter().getAllItems().size(); j++) {
                                    if (getAdapter().getAllItems().get(j).getKey().equals(newKey)) {
                                        duplicateIndex = j;
                                        break;
                                    }
                                }
                            }
                            item.setKey(newKey);
                        }
                        item.setImageUrl(imageUrl);
                    }
                    item.setPlaceholder(MessageStatus.sent.getCode());
                    break;
                }
            }

            // Example: keys [tmp1, abc], id tmp1, newKey abc, checkDuplicate true. duplicateIndex
            // becomes 1, item 0 becomes abc and is then removed, leaving a single abc entry. When
            // no item matched id, no refresh happens at all.
            if (index >= 0 && index < getAdapter().getAllItems().size()) {
                // An entry with the new key already exists, so the updated one is dropped
                if (action == ItemAction.add.getCode() && duplicateIndex >= 0 && duplicateIndex < getAdapter().getAllItems().size()) {
                    getAdapter().getAllItems().remove(index);
                    getAdapter().refresh(false);
                } else {
                    getAdapter().refresh(false);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Synchronized on the fragment, so two calls of this method run one after another. Only the
     * first item whose key equals id is touched: its image URL is set to userId and its status to
     * sent before the type-specific step.
     */
    public synchronized void handleActionSuccess(String type, String id, String newKey, String userId, boolean checkDuplicate) {
        try {
            Log.v(TAG_MULTI_ACTION, "handleObjOnActionSuccess");
            if (getAdapter() == null || getAdapter().getAllItems() == null) return;
            int index = -1;
            for (int i = 0; i < getAdapter().getAllItems().size(); i++) {
                InvitationItem item = getAdapter().getAllItems().get(i);
                if (item.getKey().equals(id)) {
                    index = i;
                    item.setImageUrl(userId);
                    item.setPlaceholder(MessageStatus.sent.getCode());
                    break;
                }
            }

            if (index >= 0 && index < getAdapter().getAllItems().size()) {
                // Types are compared exactly and case-sensitively. An unknown type keeps only the
                // field updates above, with no redraw.
                if (type.contentEquals("delete")) {
                    // The item is held after removal so its key can still be reported to
                    // trackEvent.
                    InvitationItem item = getAdapter().getAllItems().get(index);
                    getAdapter().getAllItems().remove(index);
                    getAdapter().refresh(false);

                    // The arguments map in order onto Listener.onMemberEvent's sender, recipient,
                    // message, action, type and eventId.
                    trackEvent(com.synetra.community.util.AppUtils.currentUser, item.getKey(), "Deleted Invitation", this.eventId, "Personal", "memberevent");

                } else if (type.contentEquals("draft")) {
                    updateDraftItem(index, userId);
                } else if (type.contentEquals("approve")) {
                    updateApprovedItem(index, userId);

                } else if (type.contentEquals("complete")) {
                    // Completed items are dropped whatever the current filter is.
                    getAdapter().getAllItems().remove(index);
                    getAdapter().refresh(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG_MULTI_ACTION, "error " + e);
        }
    }

    /**
     * For each incoming item, the first visible item with the same key gets the pending status;
     * incoming keys with no visible match are skipped. One refresh follows the whole pass, and
     * nothing happens when the visible list is null or empty. Example: incoming [a, c] against
     * visible [a, b] marks only a.
     */
    private void markItemsPending(String eventId, ArrayList<InvitationItem> items) {
        try {
            ArrayList<InvitationItem> list = getAdapter().getVisibleItems();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    for (int j = 0; j < list.size(); j++) {
                        if (items.get(i).getKey().contentEquals(list.get(j).getKey())) {
                            list.get(j).setPlaceholder(MessageStatus.pending.getCode());
                            break;
                        }
                    }

                }

                getAdapter().refresh(false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Under the Live or Active filter, the approved item stays and is updated in place; under any
     * other filter it is removed. A null filter throws, the exception is printed, and nothing
     * changes.
     */
    public void updateApprovedItem(int index, String userId) {
        try {
            if (getAdapter() != null) {
                if (filter.toLowerCase().contentEquals("live") || filter.toLowerCase().contentEquals("active")) {
                    updateItem(index, userId);
                } else {
                    removeItem(index, userId);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same rule as updateApprovedItem, except that the filters that keep the item are Live and
     * Draft.
     */
    public void updateDraftItem(int index, String userId) {
        try {
            if (getAdapter() != null) {
                if (filter.toLowerCase().contentEquals("live") || filter.toLowerCase().contentEquals("draft")) {
                    updateItem(index, userId);
                } else {
                    removeItem(index, userId);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The index refers to the full list, so the row is found in the visible list by key, because
     * positions in the two lists can differ. A match updates and redraws that one row. No match, a
     * null or empty key, or a null visible list falls back to refresh(false).
     */
    private void updateItem(int index, String userId) {
        try {
            String key = getAdapter().getAllItems().get(index).getKey();
            boolean isFound = false;
            if (key != null && key.length() > 0 && getAdapter().getVisibleItems() != null) {
                for (int i = 0; i < getAdapter().getVisibleItems().size(); i++) {
                    if (key.contentEquals(getAdapter().getVisibleItems().get(i).getKey())) {
                        isFound = true;
                        getAdapter().getVisibleItems().get(i).setImageUrl(userId);
                        getAdapter().refreshItem(i);
                        Log.v(TAG_MULTI_ACTION, "Item Changed " + key);
                        break;
                    }
                }
                if (!isFound) {
                    getAdapter().refresh(false);
                    Log.v(TAG_MULTI_ACTION, " Item Changed refreshed " + key);
                }

            } else {
                getAdapter().refresh(false);
                Log.v(TAG_MULTI_ACTION, "Item Changed refreshed " + key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is read before the item is removed from the full list, because index i is no longer
     * valid afterwards. The visible copy is then found by key and removed from the visible list,
     * and removeItemAt is called with the same position. No match or an empty key falls back to
     * refresh(false).
     */
    private void removeItem(int i, String userId) {
        try {

            String key = getAdapter().getAllItems().get(i).getKey();
            getAdapter().getAllItems().remove(i);
            boolean isFound = false;
            if (key != null && key.length() > 0 && getAdapter().getVisibleItems() != null) {
                for (int j = 0; j < getAdapter().getVisibleItems().size(); j++) {
                    if (key.contentEquals(getAdapter().getVisibleItems().get(j).getKey())) {
                        isFound = true;
                        getAdapter().getVisibleItems().remove(j);
                        getAdapter().removeItemAt(j);
                        Log.v(TAG_MULTI_ACTION, "Item removed " + key);
                        break;
                    }
                }
                if (!isFound) {
                    getAdapter().refresh(false);
                    Log.v(TAG_MULTI_ACTION, "Item removed refreshed " + key);
                }

            } else {
                getAdapter().refresh(false);
                Log.v(TAG_MULTI_ACTION, "Item removed refreshed " + key);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only forwards to the Listener; nothing is sent when no Listener is set.
     */
    public void trackEvent(String from, String to, String user, String content, String type, String event) {

        if (getListener() != null) getListener().onMemberEvent(from, to, user, content, type, event);
    }

    public InvitationListController getAdapter() {
        return adapter;
    }

    public String getFilter() {
        return filter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused on later calls, so the view lookups and the default
        // filter happen only the first time. A reused view keeps the current filter.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(LayoutIds2.fragmentInvitations, container, false);
            this.container = (LinearLayout) this.rootView.findViewById(ViewIds.listContainer);
            this.emptyView = (RelativeLayout) rootView.findViewById(ViewIds.emptyView);
            this.emptyView.setVisibility(View.GONE);
            this.emptyText = (TextView) rootView.findViewById(ViewIds.emptyText);
            this.emptyIcon = (ImageView) rootView.findViewById(ViewIds.emptyIcon);
            // Its lowercase form, "live", matches the first radio option and keeps both approved
            // and draft items.
            this.filter = "Live";

        }
        return this.rootView;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The icon is set only when the empty view is shown. The Listener receives the inverse of
     * showEmpty, matching its isNotEmpty parameter: false when the empty view appears and true
     * when it hides.
     */
    public void setEmptyState(boolean showEmpty, String message) {
        try {
            if (showEmpty) {
                this.emptyIcon.setImageResource(DrawableIds.emptyIcon);
                this.emptyText.setText(message);
                this.emptyView.setVisibility(View.VISIBLE);
                if (getListener() != null) getListener().onEmptyChanged(false);
            } else {
                this.emptyText.setText(message);
                this.emptyView.setVisibility(View.GONE);
                if (getListener() != null) getListener().onEmptyChanged(true);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * With refresh true, the existing controller, if there is one, takes the new items and the
     * container is left alone. Otherwise a new controller is built with filter as its search text,
     * and its view replaces everything in the container. Either way the empty view then follows
     * the new list, and a null list counts as empty. Only IndexOutOfBoundsException is caught
     * here.
     */
    public void setItems(ArrayList<InvitationItem> items, boolean refresh, String filter) {
        try {
            if (refresh) {
                if (this.adapter != null) this.adapter.replaceItems(items);
            } else {
                // requireActivity throws when the fragment is not attached to an activity, and
                // this catch does not handle that exception.
                this.adapter = new InvitationListController(requireActivity(), this, items);
                this.adapter.setSearchText(filter);
                final View view = adapter.createView();
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                this.container.setVisibility(View.VISIBLE);
                this.container.removeAllViews();
                this.container.addView(view, layoutParams);
            }

            if (items == null || items.size() == 0) {
                setEmptyState(true, getResources().getString(StringIds.emptyListMessage));
            } else {
                setEmptyState(false, "");
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    public void applyConfiguration(Configuration newConfig) {
        try {
            if (this.adapter != null) this.adapter.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applySearch(String str) {
        try {
            // The search text goes to the controller. Without a controller, the call does nothing.
            if (this.adapter != null) this.adapter.filter2(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEventId(String key) {
        this.eventId = key;
    }

    /**
     * An empty selection falls back to "live". The host is told with an empty search string and
     * doSync true; the list itself is not reloaded here.
     */
    private void setFilter(String s) {
        try {
            this.filter = s;
            if (s.length() <= 0) this.filter = "live";
            if (getListener() != null) getListener().onFilterApplied("", filter, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Clears the controller's selection; no data is reloaded here.
     */
    public void refreshAdapter() {
        try {
            if (this.adapter != null) this.adapter.clearSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   public void showFilterSheet(Activity activity){
      // The filter is lowercased so that the default "Live" matches the "live" case checked in
      // showFilterDialog.
      showFilterDialog(activity, this.filter.toLowerCase());
   }

    public void showFilterDialog(final Activity activity, String selectedClass) {
        try {
            final com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(activity);
            final View view = activity.getLayoutInflater().inflate(LayoutIds2.filterBottomSheet, null);
            dialog.setContentView(view);
            dialog.show();
            // The bottom-sheet frame is looked up after show. When it is found, it is made
            // transparent and forced into the expanded state so the whole sheet shows at once.
            FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(ViewIds.designBottomSheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior<FrameLayout> bh = BottomSheetBehavior.from(bottomSheet);
                bh.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            final RadioGroup radioGroup = (RadioGroup) view.findViewById(ViewIds.filterRadioGroup);
            final RadioButton radioLive = (RadioButton) view.findViewById(ViewIds.radioLive);
            final RadioButton radioActive = (RadioButton) view.findViewById(ViewIds.radioActive);
            final RadioButton radioComplete = (RadioButton) view.findViewById(ViewIds.radioComplete);
            final RadioButton radioCancelled = (RadioButton) view.findViewById(ViewIds.radioCancelled);
            final RadioButton radioInactive = (RadioButton) view.findViewById(ViewIds.radioInactive);
            final ImageView close = (ImageView) view.findViewById(ViewIds.closeButton);
            view.findViewById(ViewIds.applyButton);
            // Closing the sheet leaves the filter unchanged.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // The current filter is checked before the change listener is attached, so this
            // setChecked does not trigger a filter change. An unrecognised value leaves every
            // option unchecked.
            if (selectedClass.contentEquals("live")) {
                radioLive.setChecked(true);
            } else if (selectedClass.contentEquals("active")) {
                radioActive.setChecked(true);
            } else if (selectedClass.contentEquals("complete")) {
                radioComplete.setChecked(true);
            } else if (selectedClass.contentEquals("cancelled")) {
                radioCancelled.setChecked(true);
            } else if (selectedClass.contentEquals("inactive")) {
                radioInactive.setChecked(true);
            }

            // Any change of the checked option closes the sheet and applies the choice at once. An
            // unmatched id falls back to live.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    String selectedClass = "";
                    if (selectedId == ViewIds.radioLive) {
                        selectedClass = "live";
                    } else if (selectedId == ViewIds.radioActive) {
                        selectedClass = "active";
                    } else if (selectedId == ViewIds.radioComplete) {
                        selectedClass = "complete";
                    } else if (selectedId == ViewIds.radioCancelled) {
                        selectedClass = "cancelled";
                    } else if (selectedId == ViewIds.radioInactive) {
                        selectedClass = "inactive";
                    } else {
                        selectedClass = "live";
                    }

                    dialog.dismiss();
                    setFilter(selectedClass);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Callbacks to the host. The fragment sends each one only when a Listener has been set.
     */
    public interface Listener {

        void onPermissionsChanged(boolean canDuplicate, boolean canEdit, boolean canDelete, boolean canRefresh, boolean canSetToDraft, boolean canSetToLive);

        /**
         * Receives true when items are shown and false when the empty view appears.
         */
        void onEmptyChanged(boolean isNotEmpty);

        void onItemsFetched(String title, ArrayList<InvitationItem> selectedItems);

        void onItemsChanged(String eventId, ArrayList<InvitationItem> items);

        void onMemberEvent(String sender, String recipient, String message, String action, String type, String eventId);

        void onFilterApplied(String search, String filter, boolean doSync);

        /**
         * actionType carries the list position from onItemClicked.
         */
        void onItemClick(InvitationItem item, int actionType);

        void onRefresh();
    }
}
