/*
 * Shows the groups already attached to a case and lets the user add more from a bottom sheet.
 * setCaseData must run before the view is created, because onViewCreated builds the list from
 * ScreenUtils.queuedItems, keeping only groups whose ids appear in the case's getPhotos id list.
 * With no case set, that list comes out empty. The add button opens a CommunitySearchView holding
 * the remaining groups. A mode-1 submission closes the sheet and reports the chosen ids,
 * comma-joined, through Callback.onGroupSelected. The host later feeds results back through
 * addGroups, removeGroups and applyGroups, which edit the case's id list and the ListController in
 * place, and list events are forwarded to Callback.
 */
package com.ixteDex.casesBase.cases.base.details.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.res2.DrawableIds;
import app.res2.LayoutIds;
import app.res2.StringIds;
import app.res2.ViewIds;
import app.design.widgets.resources.BottomSheetIds;
import app.cases.config.ScreenUtils;
import app.cases.model.EventRecord;
import app.cases.model.ItemState;
import app.community.search.CommunitySearchView;
import com.ixteDex.casesBase.cases.base.details.list.CaseMember;
import com.ixteDex.casesBase.cases.base.details.list.ListController;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class GroupPickerFragment  extends Fragment implements ListController.ListCallback {
    //holds groups of a case + handle the groupDialog of creating a new one
    private LinearLayout groupContainer;
    /**
     * Supplies the remote id and the list of group id strings (getPhotos) that decides membership.
     * The reference is stored as given, so addGroups and removeGroups change the caller's record
     * too.
     */
    private EventRecord caseData;
    /**
     * Passed to each new ListController as its keyword. It starts empty, so setKeyword gets null
     * only if setCaseData is given null.
     */
    private String query = "";
    /**
     * Replaced by a fresh controller on every non-refresh displayGroups. A refresh call reuses it.
     */
    private ListController adapter;
    private RelativeLayout emptyView;
    private TextView emptyText;
    private View rootView;
    private ImageView emptyIcon;
    private FloatingActionButton addButton;
    /**
     * Kept so the sheet's dismiss listener can clear whatever is selected in the search view.
     */
    private CommunitySearchView groupDialog;
    private Callback callback;
    /**
     * Reused while it is showing: showSheet only swaps its content and adds no new listeners.
     */
    private BottomSheetDialog sheet;

    public GroupPickerFragment() {
        super();
    }

    /**
     * Dismisses only a sheet that is currently showing, so calling it twice or with no sheet does
     * nothing.
     */
    private void dismissSheet() {
        try {
            if (sheet != null && sheet.isShowing()) {
                sheet.dismiss();
            }
        }catch (Exception  ex){
            ex.printStackTrace();
        }
    }

    /**
     * Joins ids with commas and no trailing comma, because the last id is appended alone. For
     * example, ids g1, g2, g3 give "g1,g2,g3", one id gives "g1", and a null or empty list gives
     * "".
     */
    private String joinNames(ArrayList<CaseMember> selectedGroups) {
        try {
            if(selectedGroups != null && selectedGroups.size() > 0) {
                StringBuilder builder = new StringBuilder();
                String comma = ",";
                for (int a = 0; a < selectedGroups.size(); a++) {
                    if (a == selectedGroups.size() - 1) {
                        // last record
                        builder.append(selectedGroups.get(a).getId());
                    } else {
                        builder.append(selectedGroups.get(a).getId());
                        builder.append(comma);
                    }
                }
                return builder.toString();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Does nothing when the list is null or no callback is set. An empty list still reports "" as
     * the ids. caseData must be set, since its remote id is read here.
     */
    private void notifySelected(ArrayList<CaseMember> selectedGroups) {
        if(selectedGroups != null && getCallback() != null){
            String groups = joinNames(selectedGroups);
            getCallback().onGroupSelected(caseData.getRemoteId(),groups);
        }
    }

    /**
     * Only a cleared search and a submitted selection do anything. The filter and person/group
     * toggle events are ignored.
     */
    private CommunitySearchView.SearchCallback groupsCallback = new CommunitySearchView.SearchCallback() {
        @Override
        public void onSearchCleared() {
            dismissSheet();
        }

        @Override
        public void onSearchWithFilters(ArrayList<String> filters, boolean filterAudios, boolean filterImages, boolean filterVideos) {
        }

        @Override
        public void onPersonsSelected(boolean allChecked, boolean bridgeChecked, boolean colleaguesChecked, ArrayList<String> advancedFilters, boolean noPersonlFilters, boolean audiosChecked, boolean videosChecked) {
        }

        @Override
        public void onGroupsSelected(boolean imagesChecked, boolean audiosChecked, boolean videosChecked, ArrayList<String> advancedFilters, boolean aChecked, boolean pChecked, boolean clientChecked) {
        }


        @Override
        public void onSelectionSubmitted(int mode, ArrayList<CaseMember> selectedGroups, ArrayList<String> cycles, boolean isFilterApplied, boolean audiosChecked, boolean imagesChecked, boolean videosChecked) {
            // Only mode 1 is acted on. The sheet is closed before the host is notified, so a
            // failing host callback still leaves it closed.
            if(mode == 1) {
                try {
                    dismissSheet();
                    notifySelected(selectedGroups);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Offers only groups not yet in the case. When the pool is empty, or nothing is left once
     * members are removed, a toast is shown instead of a sheet. Only IndexOutOfBoundsException is
     * caught here.
     */
    private void showGroupSheet(ArrayList<CaseMember> items){
        try {
            ArrayList<CaseMember> groups = null;
            if (items != null && items.size() > 0) {
                 // If the case has no ids, excludeSelected hands back the pool unchanged, so every
                 // group is offered.
                 groups = excludeSelected(items);
                if (groups != null && groups.size() > 0) {
                    groupDialog = new CommunitySearchView(getActivity(), groups, groupsCallback, 0, false, false, false, null, false, false, false, false);
                    View view = groupDialog.createView(1,"",0, 1,"group");
                    showSheet(getContext(),view);
                }else{
                    Toast.makeText(getContext(), "All Groups are available", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getContext(), "All Groups are available", Toast.LENGTH_SHORT).show();
            }
        }catch (IndexOutOfBoundsException ex){
            ex.printStackTrace();
        }

    }

    /**
     * For each incoming item, the first visible row with the same id is set to pending and the
     * inner scan stops there. One refresh(false) follows all the changes. An empty visible list
     * changes nothing and skips the refresh. A null items list throws, and the catch below absorbs
     * it.
     */
    private void markPending(String keyword, ArrayList<CaseMember> items) {
        try {
            ArrayList<CaseMember> list = getAdapter().getItems();
            if (list != null && list.size() > 0) {
                for (int a = 0; a < items.size(); a++){
                    for (int i = 0; i < list.size(); i++) {
                        if (items.get(a).getId().contentEquals(list.get(i).getId())) {
                            list.get(i).setStatus(ItemState.pending.getCode());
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

    /*
        Adapter Callback
    */

    @Override
    public void updateActions(boolean showForward, boolean showDelete, boolean hasImages, boolean hasAudios) {
        //update toolbar actions
        if(getCallback() != null){
            getCallback().onFilterChanged(showForward,showDelete,hasImages,hasAudios);
        }
    }


    /*
       Fragment Lifecycle initiation
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        // addButton is bound in onCreateView. Tapping it offers the whole queuedItems pool, and
        // showGroupSheet then drops the current members.
        super.onViewCreated(view, savedState);
        try{
            if(addButton != null) {
                addButton.setImageResource(DrawableIds.addIcon);
                addButton.show();
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAddClicked(ScreenUtils.queuedItems);
                    }
                });
            }
            // The list shows current members only. refresh false builds a new controller and view.
            ArrayList<CaseMember> excludedItems = filterSelected(ScreenUtils.queuedItems);
            displayGroups(excludedItems,false,query);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemClicked(View view, int position, CaseMember item) {
        if(getCallback() != null){
            getCallback().onItemSelected(item,position);
        }
    }


    /*
    Public Logic Methods
     */

    public void displayGroups(ArrayList<CaseMember>items, boolean refresh,String query){
        try{
            if(!refresh) {
                adapter = new ListController(getContext(),this,items);
                adapter.setKeyword(query);
                View view = adapter.createView();
                // -1 and -2 are the platform's MATCH_PARENT and WRAP_CONTENT values.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                groupContainer.setVisibility(View.VISIBLE);
                groupContainer.removeAllViews();
                groupContainer.addView(view, params);
            }else{
                if(adapter != null){
                    adapter.replaceItems(items);
                }
            }
            if (items == null || items.size() == 0) {
                setEmptyState(true, requireContext().getString(StringIds.emptyMessage));
            } else {
                setEmptyState(false, "");
            }
        }catch (IndexOutOfBoundsException ex){
            ex.printStackTrace();
        }
    }


    public ListController getAdapter() {
        return adapter;
    }

    public Callback getCallback(){
        return callback;
    }

    /**
     * Returns a new list of the groups whose id is in the case's id list, in the order of that id
     * list. For example, ids g2, g1 over groups g1, g2, g3 give g2, g1. A duplicate id adds the
     * same group twice. Each match has its selected flag cleared on the shared object itself.
     */
    public ArrayList<CaseMember> filterSelected(ArrayList <CaseMember> groups) {
        ArrayList<CaseMember> forwardGroups = new ArrayList<>();
        try {
            if (caseData != null && caseData.getPhotos() != null && caseData.getPhotos().size() > 0 && groups != null && groups.size() > 0) {
                for (int a = 0; a < caseData.getPhotos().size(); a++) {
                    for (int b = 0; b < groups.size(); b++) {
                        if (caseData.getPhotos().get(a).contentEquals(groups.get(b).getId())) {
                            groups.get(b).setSelected(false);
                            forwardGroups.add(groups.get(b));
                        }
                    }
                }
            }
        }catch (IndexOutOfBoundsException ex){
            ex.printStackTrace();
        }
        return forwardGroups;
    }

    /**
     * Returns the groups whose ids are not in the case, keeping their order. For example, ids g2
     * over g1, g2, g3 give g1, g3. When the case has no ids, or groups is null or empty, groups
     * itself is returned rather than a new list.
     */
    public ArrayList<CaseMember> excludeSelected(ArrayList <CaseMember> groups) {
        try {
            if (caseData != null && caseData.getPhotos() != null && caseData.getPhotos().size() > 0 && groups != null && groups.size() > 0) {
                ArrayList<CaseMember> filtered = new ArrayList<>();
                for (int a = 0; a < groups.size(); a++) {
                    boolean isMember = false;
                    for (int b = 0; b < caseData.getPhotos().size(); b++) {
                        if (caseData.getPhotos().get(b).contentEquals(groups.get(a).getId())) {
                            isMember = true;
                        }
                    }
                    if(!isMember){
                        filtered.add(groups.get(a));
                    }
                }
                return filtered;
            }
        }catch (IndexOutOfBoundsException ex){
            ex.printStackTrace();
        }
        return groups;
    }

    /**
     * Marks the items pending only if a controller with items exists. The host is notified
     * afterwards in every case, even if marking threw.
     */
    public void applyGroups(String eventId, ArrayList<CaseMember> items) {
        try{
            if(getAdapter() != null && getAdapter().getAllItems() != null) {
                markPending(eventId,items);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        if(getCallback() != null){
            getCallback().onGroupsApplied(eventId, items);
        }
    }

    /**
     * Clears the controller's selection, if a controller exists.
     */
    public void refreshAdapter() {
        try{
            if(getAdapter() != null) {
                getAdapter().clearSelection();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * On success, each id is removed from the list and every copy is removed from the case's id
     * list. The loop runs backward so that removing an entry does not skip the next index. On
     * failure, each id in replies is set back to sent. A null caseData throws, and the catch
     * absorbs it.
     */
    public void removeGroups(boolean success, String[] ids,String[] replies) {
        try{
            if(success && ids != null){
                for (String id : ids) {
                    removeGroup("delete", id);
                    if (caseData.getPhotos() != null) {
                        for (int a = caseData.getPhotos().size() - 1; a >= 0; a--) {
                            if (id.contentEquals(caseData.getPhotos().get(a))) {
                                caseData.getPhotos().remove(a);
                            }
                        }
                    }
                }
            }else if(!success && replies != null){
                for (String reply: replies) {
                    markSent("delete",reply);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Ids are appended without a duplicate check, and a missing id list is created first. The
     * shown list is then rebuilt from queuedItems with refresh true, so the existing controller
     * and view are kept.
     */
    public void addGroups(String[] ids) {
        if(ids != null) {
            try {
                for (String id:ids) {
                    if (caseData.getPhotos() == null) {
                        caseData.setPhotos(new ArrayList<String>());
                    }
                    caseData.getPhotos().add(id);
                }
                //re-populate the groups
                ArrayList<CaseMember> excludedItems = filterSelected(ScreenUtils.queuedItems);
                displayGroups(excludedItems, true,query);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }


    /**
     * The callback gets true when the empty view is shown and false when it is hidden.
     */
    public void setEmptyState(boolean empty, String message) {
        // The views bound in onCreateView must exist, because only Resources.NotFoundException is
        // caught. The icon is set only when showing the empty view.
        try {
            if (empty) {
                emptyIcon.setImageResource(DrawableIds.emptyIcon);
                emptyText.setText(message);
                emptyView.setVisibility(View.VISIBLE);
                if(getCallback() != null){
                    getCallback().onEmptyChanged(true);
                }
            } else {
                emptyText.setText(message);
                emptyView.setVisibility(View.GONE);
                if(getCallback() != null){
                    getCallback().onEmptyChanged(false);
                }
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds the first row in getAllItems with this id. The "delete" key sets that row to sent and
     * redraws only that position. Any other key just ends the scan.
     */
    public synchronized void markSent(String actionKey, String newId){
        try{
            if(getAdapter() != null && getAdapter().getAllItems() != null) {
                for (int i = 0; i < getAdapter().getAllItems().size();i++){
                    if(getAdapter().getAllItems().get(i).getId().equals(newId)){
                        if(actionKey.contentEquals("delete")){
                            getAdapter().getItems().get(i).setStatus(ItemState.sent.getCode());
                            getAdapter().notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Removes the first row in getAllItems whose id matches and refreshes the list, but only for
     * the "delete" key. Any other key just stops at the match.
     */
    public synchronized void removeGroup(String actionKey, String newId) {
        try{
            if(getAdapter() != null && getAdapter().getAllItems() != null) {
                for (int i = 0; i < getAdapter().getAllItems().size();i++){
                    if(getAdapter().getAllItems().get(i).getId().equals(newId)){
                        if(actionKey.contentEquals("delete")){
                            getAdapter().getAllItems().remove(i);
                            getAdapter().refresh(false);
                        }
                        break;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onSelectionEnded() {
        if(getCallback() != null){
            getCallback().onClosed();
        }
    }

    /**
     * Does nothing until displayGroups has created a controller.
     */
    public void filterAdapter(String query) {
        try{
            if(adapter != null) {
                adapter.filterItems(query);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onEmptyChanged(boolean hasItems) {
        try{
            boolean empty = false;
            String text = "";
            if(hasItems){
                text = requireContext().getString(StringIds.emptyMessage);
                empty = true;
            }
            setEmptyState(empty,text);
        }catch (Resources.NotFoundException ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void onScrollingChanged(boolean scrolling) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onTopVisibilityChanged(boolean visible) {
    }

    /**
     * Must come before onViewCreated, or the first list is empty because filterSelected needs
     * caseData.
     */
    public void setCaseData(EventRecord eventRecord, String query){
        this.caseData = eventRecord;
        this.query = query;
    }

    /*
    Callbacks
    */

    public void onAddClicked(ArrayList<CaseMember>items){
        //show new-group insider of groups to pick groups from
        showGroupSheet(items);
    }

    /**
     * May be null: every forward checks for a callback first.
     */
    public void setCallback(Callback callback){
        this.callback = callback;
    }

    /*
    Bottom sheet
     */

    public void showSheet(Context ctx, View view) {
        // A sheet that is already showing only gets new content. Otherwise a new dialog is built
        // that ignores touches outside it.
        try {
            if (sheet != null && sheet.isShowing()) {
                sheet.setContentView(view);
            } else {
                sheet = new BottomSheetDialog(ctx);
                sheet.setContentView(view);
                sheet.setCanceledOnTouchOutside(false);
                // Runs whichever way the sheet closes, and clears the search view's selection.
                sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(groupDialog != null){
                            groupDialog.clearSelection();
                        }
                    }
                });

                // After showing, the sheet is forced fully expanded through its
                // BottomSheetBehavior.
                sheet.show();
                FrameLayout bottomSheet = sheet.findViewById(BottomSheetIds.designBottomSheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                final BottomSheetBehavior behavior1 = BottomSheetBehavior.from(bottomSheet);
                behavior1.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onSlide(@NonNull View bottomSheet2, float slideOffset) {

                    }

                    @Override
                    public void onStateChanged(@NonNull View bottomSheet2, int newState) {
                        // React to state change
                        try {
                            // A drag snaps the sheet back to expanded, so it cannot rest partly
                            // open. Reaching collapsed or hidden dismisses it, which with outside
                            // touches disabled leaves clearing, submitting or these states as the
                            // ways to close.
                            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                                behavior1.setState(BottomSheetBehavior.STATE_EXPANDED);
                            } else if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                                sheet.dismiss();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState){
        // The root view is cached, so inflation and view binding happen only once. Later calls
        // return the same view.
        if(rootView == null){
             rootView = inflater.inflate(LayoutIds.fragmentGroupPicker, container, false);

            groupContainer = (LinearLayout) rootView.findViewById(ViewIds.groupContainer);
            emptyView = (RelativeLayout) rootView.findViewById(ViewIds.emptyView);
            // The empty view stays hidden until setEmptyState decides otherwise.
            emptyView.setVisibility(View.GONE);
            emptyText = (TextView) rootView.findViewById(ViewIds.emptyText);
            emptyIcon = (ImageView) rootView.findViewById(ViewIds.emptyIcon);
            addButton = (FloatingActionButton) rootView.findViewById(ViewIds.addButton);

        }
        return rootView;
    }

    @Override
    public void onItemsDeleted(String keyword, ArrayList<CaseMember> items){
        if(getCallback() != null) {
            getCallback().onGroupsUpdated(keyword, items);
        }
    }

    /**
     * Implemented by the host. onGroupSelected receives the case's remote id and the comma-joined
     * group ids built by joinNames.
     */
    public interface Callback {
        void onGroupsApplied(String keyword, ArrayList<CaseMember>selected);
        void onClosed();
        void onEmptyChanged(boolean empty);
        void onItemSelected(CaseMember item, int position);
        void onFilterChanged(boolean hasSelected, boolean canRemove, boolean hasMineSelected,boolean hasVoices);
        void onGroupSelected(String cycle, String id);
        void onGroupsUpdated(String keyword, ArrayList<CaseMember>selected);
    }

}
