/*
 * Shows the members of one case in a list and lets the user add more through a picker in a bottom
 * sheet. setData should supply the EventRecord and case id before the view is created.
 * onViewCreated narrows the shared ScreenUtils.pendingItems pool to the ids in the record's labels
 * and builds a ListController from them; without a record the list starts empty. The labels list
 * serves as the set of members already in the case: filterSelectedMembers keeps pool members
 * listed there and excludeSelectedMembers offers the rest to the picker. Server outcomes arrive
 * through removeMembers, addSelectedMembers and onMembersDeleted, which change the labels and the
 * adapter rows in place and pass events on to the FragmentCallback.
 */
package com.ixteDex.casesBase.cases.base.details.list;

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

import androidx.fragment.app.Fragment;

import app.res2.DrawableIds;
import app.res2.LayoutIds;
import app.res2.StringIds;
import app.res2.ViewIds;
import app.cases.config.ScreenUtils;
import app.cases.model.EventRecord;
import app.cases.model.ItemState;
import app.community.search.CommunitySearchView;
import app.design.material.res.ResourceIds;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class CaseMemberFragment extends Fragment implements ListController.ListCallback {

    /**
     * Receiver the host implements; every call site checks for a null listener first, so while
     * none is set these events are silently dropped.
     */
    public interface FragmentCallback {
        void onFilterChanged(boolean filterView, boolean filterDelete, boolean filterAdd, boolean filterCancel);
        void onClosed();
        void onEmptyChanged(boolean isEmpty);
        void onItemSelected(CaseMember view, int index);
        /**
         * Receives the record's remote id and the picked member ids joined with commas.
         */
        void onMembersSelected(String caseId, String ids);
        void onGroupsUpdated(String sent, ArrayList<CaseMember> items);
        void onMembersDeleted(String type,ArrayList<CaseMember> items);
    }

    private View rootView;
    /**
     * Kept so the bottom sheet's dismiss listener can clear the picker's selection.
     */
    private CommunitySearchView pickerDialog;
    private LinearLayout container;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private ImageView emptyIcon;
    private ListController adapter;
    private FragmentCallback listener;
    private FloatingActionButton addButton;
    /**
     * At most one sheet is created while another is showing; showBottomSheet reuses a visible one.
     */
    private BottomSheetDialog dialog;
    /**
     * Its labels list holds the ids of members already in the case and is changed in place by the
     * add and remove paths.
     */
    private EventRecord caseMemberData;
    private String caseId = "";

    /**
     * Does nothing when no sheet exists or it is already hidden, so repeated calls are harmless;
     * any exception is only logged.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins ids with commas and no trailing comma: ids a, b, c give "a,b,c"; a null or empty list
     * gives "".
     */
    private String joinIds(ArrayList<CaseMember> members) {
        String member = "";

        try {
            if (members != null && members.size() > 0) {
                StringBuilder builder = new StringBuilder();

                for (int i = 0; i < members.size(); i++) {
                    if (i == members.size() - 1) {
                        builder.append(members.get(i).getId());
                    } else {
                        builder.append(members.get(i).getId()).append(",");
                    }
                }

                member = builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return member;
    }

    /**
     * Uses the record's remote id, not the caseId field, and dereferences caseMemberData without a
     * check; the caller's catch block absorbs the exception if it is null.
     */
    private void notifySelection(ArrayList<CaseMember> items) {

        if (items != null && getListener() != null) {
            getListener().onMembersSelected(caseMemberData.getRemoteId(), joinIds(items));
        }
    }

    /**
     * Offers only pool members not yet in the case: with pool [a,b,c] and labels [a] the picker
     * shows [b,c]. A null or empty pool, or one that is empty after exclusion, shows a toast
     * instead of the sheet. Only IndexOutOfBoundsException is caught here.
     */
    private void openMemberPicker(ArrayList<CaseMember> members){

        try{
            if(members != null) {

                if(members.size() > 0) {

                    members = excludeSelectedMembers(members);

                    if (members != null && members.size() > 0) {
                        // Only two callbacks act: clearing the search closes the sheet, and a
                        // submission with request code 1 closes it and reports the picked members.
                        CommunitySearchView.SearchCallback listener = new CommunitySearchView.SearchCallback() {
                            @Override
                            public void onSearchCleared() {
                                dismissDialog();
                            }

                            @Override
                            public void onSearchWithFilters(ArrayList<String> filters, boolean personFilter, boolean groupFilter, boolean error) {

                            }

                            @Override
                            public void onPersonsSelected(boolean selectedPartner, boolean selectedTeam, boolean selectedCustomer, ArrayList<String> items, boolean partnerSelected, boolean businessSelected, boolean customerSelected) {

                            }

                            @Override
                            public void onGroupsSelected(boolean selectedPartner, boolean selectedTeam, boolean selectedCustomer, ArrayList<String> items, boolean partnerSelected, boolean businessSelected, boolean customerSelected) {

                            }

                            @Override
                            public void onSelectionSubmitted(int requestCode, ArrayList<CaseMember> items, ArrayList<String> ids, boolean isPerson, boolean isPartner, boolean isCustomer, boolean isGroup) {

                                // Submissions with any other request code are ignored.
                                if (requestCode == 1) {
                                    try {
                                        // The sheet is closed before the host is told, so the
                                        // host's handling runs with the picker already gone.
                                        dismissDialog();
                                        notifySelection(items);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };

                        // The picker gets the already filtered list, and its view goes into the
                        // shared bottom sheet.
                        pickerDialog = new CommunitySearchView(getActivity(), members, listener, 0, false, false, false, null, false, false, false, false);
                        View dialogView = pickerDialog.createView(1, "", 0, 1, "person");
                        showBottomSheet(getContext(), dialogView);
                    } else {
                        Toast.makeText(getContext(), "All Members are available", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getContext(), "All Members are available", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getContext(), "All Members are available", Toast.LENGTH_SHORT).show();
            }

        }catch(IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }


    /**
     * For each item, finds the first adapter row with the same id and sets its status to the
     * pending code, then refreshes once after all items. If the adapter has no rows, nothing
     * changes; a null items list ends in the catch block.
     */
    private void markPendingMembers(String type,ArrayList<CaseMember> items){
        try {

            ArrayList<CaseMember> originalData = getAdapter().getItems();
            if(originalData != null && originalData.size() > 0){

                for(int i = 0; i < items.size(); i++){
                    for(int j = 0; j < originalData.size(); j++){
                        if(items.get(i).getId().contentEquals(originalData.get(j).getId())){
                            originalData.get(j).setStatus(ItemState.pending.getCode());
                            // Stops at the first match, so a second row with the same id keeps its
                            // old status.
                            break;
                        }
                    }
                }

                getAdapter().refresh(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void updateActions(boolean filterView, boolean filterDelete, boolean filterAdd, boolean filterCancel) {
        if(getListener() != null){
            getListener().onFilterChanged(filterView,filterDelete,filterAdd,filterCancel);
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        try{
            if(addButton != null){
                addButton.setImageResource(DrawableIds.addIcon);
                addButton.show();

                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the full pool; openMemberPicker removes the current members
                        // itself.
                        showPicker(ScreenUtils.pendingItems);
                    }
                });
            }

            // The pool's member objects are shared, so filterSelectedMembers clearing their
            // selected flag also changes them in the pool.
            ArrayList<CaseMember> members = ScreenUtils.pendingItems;

            members = filterSelectedMembers(members);
            displayMembers(members,false, caseId);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClicked(View view, int index, CaseMember item) {
        if(getListener() != null){
            getListener().onItemSelected(item,index);
        }
    }

    /**
     * When append is false, it builds a new ListController and replaces the container's contents
     * with its view. When append is true, it only swaps the items of the existing adapter, and
     * does nothing if there is none. In both cases, a null or empty list shows the emptyMembers
     * text and any other list hides the empty view.
     */
    public void displayMembers(ArrayList<CaseMember> items, boolean append, String caseId) {
        try {
            View view;

            if(!append) {
                adapter = new ListController(getContext(), this, items);
                adapter.setKeyword(caseId);
                view = adapter.createView();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                container.setVisibility(View.VISIBLE);
                // Clears old views first so that repeated calls replace the list instead of
                // stacking copies.
                container.removeAllViews();
                container.addView(view, lp);
            }else{
                if(adapter != null) {
                    adapter.replaceItems(items);
                }
            }

            if (items == null || items.size() == 0) {
                showEmptyState(true, requireContext().getString(StringIds.emptyMembers));
                return;
            }

            showEmptyState(false, "");

        }catch(IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    public ListController getAdapter(){
        return adapter;
    }

    public FragmentCallback getListener() {
        return listener;
    }

    /**
     * Returns the members whose id matches a label, in label order because labels drive the outer
     * loop, and clears each one's selected flag. Labels [b,a] with items [a,b,c] give [b,a]. A
     * missing record, labels list or item list yields an empty list, never null. A label repeated
     * twice adds the same member twice.
     */
    public ArrayList<CaseMember> filterSelectedMembers(ArrayList<CaseMember> items) {

        ArrayList<CaseMember> selected = new ArrayList<>();

        try {
            if (caseMemberData != null) {
                if (caseMemberData.getLabels() != null) {
                    if (caseMemberData.getLabels().size() > 0) {
                        if (items != null && items.size() > 0) {
                            for (int i = 0; i < caseMemberData.getLabels().size(); i++) {
                                for (int j = 0; j < items.size(); j++) {
                                    if (caseMemberData.getLabels().get(i).contentEquals(items.get(j).getId())) {
                                        items.get(j).setSelected(false);
                                        selected.add(items.get(j));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch(IndexOutOfBoundsException e){
            e.printStackTrace();
        }

        return  selected;
    }

    /**
     * Keeps item order and returns the items whose id matches no label: items [a,b,c] with labels
     * [b] give [a,c]. When the record or its labels are missing or empty, it returns the input
     * list itself, unfiltered, which may be null.
     */
    public ArrayList<CaseMember> excludeSelectedMembers(ArrayList<CaseMember> items) {
        try{
            if(caseMemberData != null) {
                if (caseMemberData.getLabels() != null) {
                    if (caseMemberData.getLabels().size() > 0) {

                        if (items != null && items.size() > 0) {

                            ArrayList<CaseMember> available = new ArrayList<>();

                            for (int j = 0; j < items.size(); j++) {
                                boolean isFound = false;
                                for (int i = 0; i < caseMemberData.getLabels().size(); i++) {
                                    if (caseMemberData.getLabels().get(i).contentEquals(items.get(j).getId())) {
                                        // The loop does not break on a match; later labels are
                                        // still checked, but the result is the same.
                                        isFound = true;
                                    }
                                }

                                if(!isFound){
                                    available.add(items.get(j));
                                }
                            }

                            return available;
                        }
                    }
                }
            }
        }catch(IndexOutOfBoundsException e){
            e.printStackTrace();
        }

        return  items;
    }

    /**
     * Marks the deleted members as pending when the adapter has rows, then always forwards the
     * event to the host, even if marking failed.
     */
    public void onMembersDeleted(String sent, ArrayList<CaseMember> members) {

        try{
            if(getAdapter() != null){
                if(getAdapter().getAllItems() != null) {
                    markPendingMembers(sent, members);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        if(getListener() != null){
            getListener().onMembersDeleted(sent,members);
        }
    }

    public void refreshAdapter(){

        try{
            if(getAdapter() != null){
                // Clears any selection in the adapter; nothing happens before displayMembers has
                // created one.
                getAdapter().clearSelection();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Applies a delete outcome from the server. If deleted is true, each id in responsePerson is
     * removed from the adapter rows and from the labels. If it is false, each id in sentIds is
     * marked as sent instead. A null caseMemberData stops the loop in the catch block after the
     * first row is removed.
     */
    public void removeMembers(final boolean deleted, final String[] responsePerson, final String[] sentIds) {
        try {
            if (deleted) {
                if (responsePerson != null) {
                    for (String id : responsePerson) {
                        removeMemberLocal("delete", id);

                        ArrayList<String> labels = caseMemberData.getLabels();
                        if (labels != null) {
                            // Walks backwards so that removing index i does not shift an unvisited
                            // entry into it. With labels [x,x], a forward pass would keep one x;
                            // this pass removes both.
                            for(int i = labels.size() -1; i >= 0; i--){
                                if (id.contentEquals(caseMemberData.getLabels().get(i))) {
                                    caseMemberData.getLabels().remove(i);
                                }
                            }
                        }
                    }

                }
            } else {
                if (sentIds != null) {
                    for (String id : sentIds) {
                        markMemberSent("delete", id);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds each id to the labels, creating the list if it is null, without checking for
     * duplicates. It then re-derives the members from the pool and swaps them into the existing
     * adapter. A null array changes nothing.
     */
    public void addSelectedMembers(String[] items) {

        try {
            if (items != null) {
                for (String content : items) {
                    if (caseMemberData.getLabels() == null) {
                        caseMemberData.setLabels(new ArrayList<>());
                    }

                    caseMemberData.getLabels().add(content);
                }

                ArrayList<CaseMember> members = ScreenUtils.pendingItems;
                members = filterSelectedMembers(members);
                displayMembers(members, true, caseId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the empty view and tells the host the state on every call, even when it has
     * not changed; only a missing-resource exception is caught.
     */
    public void showEmptyState(boolean showEmpty, String emptyText) {
        try {
            if (showEmpty) {
                emptyIcon.setImageResource(DrawableIds.emptyImage);
                this.emptyText.setText(emptyText);
                emptyLayout.setVisibility(View.VISIBLE);

                if (getListener() != null) {
                    getListener().onEmptyChanged(true);
                }
            } else {
                this.emptyText.setText(emptyText);
                emptyLayout.setVisibility(View.GONE);

                if (getListener() != null) {
                    getListener().onEmptyChanged(false);
                }
            }
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Finds the first row whose id equals id. For the "delete" action, it sets that row's status
     * to the sent code and notifies the adapter of that position; any other action just ends the
     * search. It is synchronized on the fragment, together with removeMemberLocal.
     */
    public synchronized void markMemberSent(final String action, String id) {

        try {
            if(getAdapter() != null){
                if(getAdapter().getAllItems() != null) {
                    for (int i = 0; i < getAdapter().getAllItems().size(); i++) {
                        if (getAdapter().getAllItems().get(i).getId().equals(id)) {

                            if (action.contentEquals("delete")) {
                                getAdapter().getItems().get(i).setStatus(ItemState.sent.getCode());
                                getAdapter().notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first row with a matching id for the "delete" action and refreshes. The loop
     * breaks right after the removal so its index never runs past the shortened list.
     */
    public synchronized void removeMemberLocal(String action, String id) {

        try {
            if(getAdapter() != null){
                if(getAdapter().getAllItems() != null) {
                    for (int i = 0; i < getAdapter().getAllItems().size(); i++) {
                        if (getAdapter().getAllItems().get(i).getId().equals(id)) {
                            if (action.contentEquals("delete")) {
                                getAdapter().getAllItems().remove(i);
                                getAdapter().refresh(false);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectionEnded(){
        if(getListener() != null){
            getListener().onClosed();
        }
    }

    /**
     * Passes the text to the adapter's filter; before displayMembers runs there is no adapter and
     * nothing happens.
     */
    public void filterMembers(String text){
        try{
            if(adapter != null){
                adapter.filterItems(text);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onEmptyChanged(boolean empty) {
        try{
            boolean hasEmptyItems = false;
            String text = "";

            if(empty){
                hasEmptyItems = true;
                text = requireContext().getString(StringIds.emptyMembers);
            }

            showEmptyState(hasEmptyItems,text);

        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollingChanged(boolean scrollingDown) {

    }

    /**
     * Stores both references; the record's labels list is later changed in place by the add and
     * remove paths.
     */
    public void setData(EventRecord data, String caseId) {
        caseMemberData = data;
        this.caseId = caseId;
    }

    @Override
    public void onTopVisibilityChanged(boolean disableScroll) {

    }

    @Override
    public void onItemsDeleted(String type, ArrayList<CaseMember> items){
        if(getListener() != null){
            getListener().onGroupsUpdated(type,items);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void showPicker(ArrayList<CaseMember> members) {
        openMemberPicker(members);
    }

    public void setListener(FragmentCallback listener){
        this.listener = listener;
    }

    /**
     * Creates a new sheet only when none is showing; otherwise it swaps the content of the visible
     * one. A new sheet ignores taps outside it, clears the picker's selection when dismissed, and
     * opens expanded.
     */
    public void showBottomSheet(Context context, View view) {
        try {
            if (dialog == null || dialog.isShowing() == false) {
                dialog = new BottomSheetDialog(context);
                dialog.setContentView(view);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (pickerDialog != null) {
                            pickerDialog.clearSelection();
                        }
                    }
                });

                dialog.show();

                final FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(ResourceIds.bottomSheet);

                final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

                // Starts fully expanded because the callback below treats a collapse as a request
                // to close.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);

                behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {
                    }

                    @Override
                    public void onStateChanged(View bottomSheet, int state) {
                        // Keep the sheet expanded while dragging, close the dialog once it collapses or hides
                        try {
                            if (state == BottomSheetBehavior.STATE_DRAGGING) {
                                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            } else if (state == BottomSheetBehavior.STATE_HIDDEN || state == BottomSheetBehavior.STATE_COLLAPSED) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // The visible sheet keeps its existing dismiss and state handlers; only its
                // content changes.
                dialog.setContentView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(rootView == null) {
            rootView = inflater.inflate(LayoutIds.fragmentMembers, container, false);
            this.container = rootView.findViewById(ViewIds.memberContainer);
            emptyLayout = rootView.findViewById(ViewIds.emptyLayout);
            emptyLayout.setVisibility(View.GONE);
            emptyText = rootView.findViewById(ViewIds.emptyText);
            emptyIcon = rootView.findViewById(ViewIds.emptyIcon);
            addButton = rootView.findViewById(ViewIds.addButton);
        }
        return rootView;
    }
}
