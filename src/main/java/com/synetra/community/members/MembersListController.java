/*
 * Builds and drives a RecyclerView of Member rows, owning the layout manager, the MembersAdapter
 * and a multi-select mode. createView must run first: it inflates the view, creates the adapter
 * over the shared items list, and installs click, long-click and scroll handlers, and most other
 * methods reach the adapter through getVisibleItems. A long click starts selection; later taps
 * toggle rows, keep selectedItems and selectedCount in step, and recompute which actions (view,
 * erase, upgrade) apply, reported through onPermissionsChanged. Permissions strings are set
 * separately and matched by substring, and all events go out through MemberListCallbacks.
 */
package com.synetra.community.members;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.synetra.community.DimenIds;
import com.synetra.community.LayoutIds2;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.util.GridSpacingDecoration;
import com.synetra.community.util.RecyclerItemTouchListener;
import com.synetra.community.util.ScreenSize;

import java.util.ArrayList;

public class MembersListController {
    private Context context;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private MembersAdapter adapter;
    private View rootView;
    /**
     * Same list object the adapter receives in createView; replaceItems mutates it in place so the
     * adapter sees the new contents.
     */
    private ArrayList<Member> items;
    private MemberListCallbacks listener;
    /**
     * 0 means grid and anything else a single column; it defaults to 0, and a mode set before
     * createView is read there when the layout manager is built.
     */
    private int layoutMode;
    /**
     * Null until the first long click creates it, so every reader checks for null first.
     */
    private ArrayList<Member> selectedItems;
    /**
     * Kept in step with selectedItems by hand; 0 means selection mode is off, and taps then open
     * items instead of toggling them.
     */
    private int selectedCount = 0;
    /**
     * Chooses the permission rules in updatePermissions: "members" or "groupmembers"; any other
     * value makes updatePermissions send nothing.
     */
    private String listType = "members";
    private String permissions;
    private String groupPermissions;

    public MembersListController(Context context, MemberListCallbacks listener,
                                 ArrayList<Member> items, String listType){

        this.context = context;
        this.items = items;
        this.listener = listener;
        this.listType = listType;
    }

    /**
     * Position refers to the visible (filtered) list; before createView there is no adapter and
     * this does nothing.
     */
    public void refreshItem(int position){
        try {
            if(adapter == null) return;
            adapter.notifyItemChanged(position);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Rebinds all rows, optionally jumps to the top, then reports empty state from the visible
     * list; before createView getVisibleItems throws, and the catch means no empty-state callback
     * is sent.
     */
    public void refreshList(boolean scrollToStart){
        try{
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }

            if(scrollToStart){
                if(layoutManager != null){
                    layoutManager.scrollToPositionWithOffset(0,0);
                }
            }

            if(getVisibleItems().size() > 0){
                if(listener != null){
                    listener.onEmptyStateChanged(false);
                }
            }else{
                if(listener != null){
                    listener.onEmptyStateChanged(true);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void setPermissions(String permissions){
        this.permissions = permissions;
    }

    public void setGroupPermissions(String groupPermissions){
        this.groupPermissions = groupPermissions;
    }

    /**
     * Refills the shared list instead of replacing the reference, which keeps the adapter pointing
     * at it; if a non-empty filter is active, the adapter still shows its earlier filtered list
     * until filtering runs again.
     */
    public void replaceItems(ArrayList<Member> items){
        this.items.clear();
        this.items.addAll(items);

        refreshList(true);
    }

    /**
     * Builds a fresh layout manager for the mode (span count from screen size for grid, 1 for
     * list) and refreshes without scrolling; the spacing decoration added in createView is not
     * rebuilt here.
     */
    private void applySpanCount(int layoutType){
        try{
            layoutMode = layoutType;

            if(layoutType == 0){
                layoutManager = new GridLayoutManager(this.context,computeSpanCount());
            }else{
                layoutManager = new GridLayoutManager(this.context,1);
            }

            if(recyclerView != null){
                recyclerView.setLayoutManager(layoutManager);
            }

            if(adapter != null){
                adapter.setLayoutType(layoutType);
                refreshList(false);
            }


        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public void useGridLayout(){
        applySpanCount(0);
    }
    public void useListLayout(){
        applySpanCount(1);
    }

    /**
     * Throws if called before createView, because the adapter is still null.
     */
    public ArrayList<Member> getVisibleItems(){
        return adapter.getFilteredItems();
    }

    public ArrayList<Member> getItems(){
        return items;
    }

    public int getLayoutMode(){
        return layoutMode;
    }

    /**
     * A substring test, so any permission text containing "managemembers" passes; null or empty
     * fails.
     */
    private boolean isManageMembers(String groupPermissions){
        return groupPermissions != null && groupPermissions.length() > 0
                && groupPermissions.contains("managemembers");
    }

    private boolean isManageGroupMembers(String groupPermissions){
        return groupPermissions != null && groupPermissions.length() > 0
                && groupPermissions.contains("managegroupmembers");
    }

    /**
     * Passes the flag to the adapter; refresh is requested only when the mode flips, so every row
     * redraws for the change.
     */
    private void updateSelectableMode(boolean selectable,boolean refresh){
        try {
            if(adapter != null){
                adapter.setSelectable(selectable);
            }

            if(refresh){
                refreshList(false);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Small or normal screens get 3 columns in portrait and 4 in landscape, large or extra-large
     * get 4 and 5; a size matching none of these stays at 1.
     */
    private int computeSpanCount(){
        int spanCount = 1;
        try {
            ScreenSize screenSize = new ScreenSize();
            boolean isPortrait = isPortrait();

            if (screenSize.isSmallScreen(context) || screenSize.isNormalScreen(context)) {
                if(isPortrait) {
                    spanCount = 3;
                }else{
                    spanCount = 4;
                }
            } else if (screenSize.isLargeScreen(context) || screenSize.isXLargeScreen(context)) {
                if(isPortrait) {
                    spanCount = 4;
                }else{
                    spanCount = 5;
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

        return spanCount;
    }

    /**
     * Any orientation other than portrait counts as landscape; an exception leaves the default of
     * portrait.
     */
    private boolean isPortrait(){
        boolean portrait = true;
        try {
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                portrait = true;
            } else {
                portrait = false;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return portrait;
    }

    /**
     * The base spacing is read before the try, so a failure there goes to the caller; a size
     * matching no branch keeps that base value.
     */
    private int computeItemSpacing(){
        int spacing = context.getResources().getDimensionPixelSize(DimenIds.memberSpacing);
        try {
            ScreenSize screenSize = new ScreenSize();

            if (screenSize.isSmallScreen(context) || screenSize.isNormalScreen(context)) {
                spacing = context.getResources().getDimensionPixelSize(DimenIds.memberSpacing);
            } else if (screenSize.isLargeScreen(context)) {
                spacing = context.getResources().getDimensionPixelSize(DimenIds.memberSpacingLarge);
            } else if (screenSize.isXLargeScreen(context)) {
                spacing = context.getResources().getDimensionPixelSize(DimenIds.memberSpacingXLarge);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

        return spacing;
    }

    /**
     * Flips the checked state of one visible row and updates the selection list and count. The
     * first selection (count reaching 1) turns selectable mode on with a full refresh, later ones
     * skip the refresh, and dropping back to 0 turns it off with a refresh. It needs selectedItems
     * to exist, which holds because it is only reached after a long click has created the list.
     */
    private void toggleSelection(int position){
        try {

            // Guards against positions past the end, for example a tap that arrives after
            // filtering shrank the list.
            if(getVisibleItems() != null && position < getVisibleItems().size()) {
                if(((Member)getVisibleItems().get(position)).isChecked()){
                    ((Member) getVisibleItems().get(position)).setChecked(false);
                    selectedItems.remove(getVisibleItems().get(position));
                    selectedCount--;

                    if(selectedCount == 0){
                        updateSelectableMode(false,true);
                    }
                }else{
                    ((Member) getVisibleItems().get(position)).setChecked(true);
                    selectedItems.add(((Member) getVisibleItems().get(position)));
                    selectedCount++;

                    if(selectedCount == 1) {
                        updateSelectableMode(true, true);
                    }else{
                        updateSelectableMode(true, false);
                    }
                }

                if(adapter != null) {
                    // Passing the member as a payload lets only this row rebind; with change
                    // animations turned off in createView, the rebind does not cross-fade.
                    adapter.notifyItemChanged(position,getVisibleItems().get(position));
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Works out which bulk actions the current selection allows and reports them through
     * onPermissionsChanged. A null data status or member type on any selected member throws here;
     * the catch then means no callback is sent for that change.
     */
    private void updatePermissions(String permissions,String listType){
        try {
            if(selectedItems == null) return;
            if(permissions == null) return;

            boolean hasQueueItem = false;
            boolean hasFounderItem = false;
            boolean hasPendingItem = false;
            boolean hasNoManagePrivilegesItem = false;
            boolean hasInactiveItem = false;
            boolean hasAdministratorItem = false;
            boolean hasMemberItem = false;

            boolean viewAvailable = false;
            boolean eraseAvailable = false;
            boolean upgradeToMemberAvailable = false;
            boolean upgradeToAdministratorAvailable = false;

            // First pass: note which kinds of member are in the selection; each flag only ever
            // goes from false to true.
            if(listType.contentEquals("members")){
                for(int i = 0; i < selectedItems.size();i++){
                    Member member = selectedItems.get(i);
                    if(member != null){
                        if(member.getDataStatus().toLowerCase().contentEquals("queue")){
                            if(!hasQueueItem) {
                                hasQueueItem = true;
                            }
                        }

                        // "founder" and "none" both block view and upgrade, but they do not block
                        // erase further down.
                        if(member.getMemberType().toLowerCase().contentEquals("founder") ||
                                member.getMemberType().toLowerCase().contentEquals("none")){

                            if(!hasFounderItem) {
                                hasFounderItem = true;
                            }
                        }

                        if(member.getSentState() == MessageStatus.pending.getCode()){
                            if(!hasPendingItem) {
                                hasPendingItem = true;
                            }
                        }

                        // Depends only on the group permissions, not on the member, so without
                        // "managemembers" the flag is set as soon as any non-null member is seen
                        // and every action is blocked.
                        if(!isManageMembers(getGroupPermissions())){
                            if(!hasNoManagePrivilegesItem) {
                                hasNoManagePrivilegesItem = true;
                            }
                        }

                        if(member.getDataStatus().toLowerCase().contentEquals("inactive")) {
                            if (!hasInactiveItem) {
                                hasInactiveItem = true;

                            }
                        }

                        if(member.getMemberType().toLowerCase().contentEquals("member")) {
                            if (!hasMemberItem) {
                                hasMemberItem = true;
                            }
                        }

                        if(member.getMemberType().toLowerCase().contentEquals("administrator")) {
                            if (!hasAdministratorItem) {
                                hasAdministratorItem = true;
                            }
                        }
                    }
                }

                // View needs exactly one selected member. Upgrade needs all selected members to
                // share one type, for example two "member" entries with permissions containing
                // "administrator" give upgrade-to-administrator true and view false, because the
                // count is 2.
                if(!hasQueueItem && !hasFounderItem && !hasPendingItem &&
                        !hasNoManagePrivilegesItem && !hasInactiveItem){

                    //##### View #####
                    if(selectedCount == 1 && permissions.contains("view")) {
                        viewAvailable = true;
                    }else{
                        viewAvailable = false;
                    }

                    //##### Upgrade #####
                    if(hasMemberItem && !hasAdministratorItem){
                        // contains is a substring test, so any permission text including
                        // "administrator" qualifies; the "member" test below likewise matches any
                        // text containing "member".
                        if(permissions.contains("administrator")) {
                            upgradeToAdministratorAvailable = true;
                        }else{
                            upgradeToAdministratorAvailable = false;
                        }

                        upgradeToMemberAvailable = false;
                    }else if(hasAdministratorItem && !hasMemberItem){
                        if(permissions.contains("member")) {
                            upgradeToMemberAvailable = true;
                        }else{
                            upgradeToMemberAvailable = false;
                        }

                        upgradeToAdministratorAvailable = false;
                    }else{
                        upgradeToMemberAvailable = false;
                        upgradeToAdministratorAvailable = false;
                    }

                }else{
                    viewAvailable = false;
                    upgradeToMemberAvailable = false;
                    upgradeToAdministratorAvailable = false;
                }

                //##### Erase
                if(!hasQueueItem && !hasPendingItem &&
                        !hasNoManagePrivilegesItem && !hasInactiveItem &&
                        permissions.contains("delete")) {
                    eraseAvailable = true;
                }else{
                    eraseAvailable = false;
                }

                if(listener != null) listener.onPermissionsChanged(viewAvailable,eraseAvailable,
                        upgradeToMemberAvailable,upgradeToAdministratorAvailable);

            }else if(listType.contentEquals("groupmembers")){

                for(int i = 0; i < selectedItems.size();i++){
                    Member member = selectedItems.get(i);
                    if(member != null){
                        if(member.getDataStatus().toLowerCase().contentEquals("queue")){
                            if(!hasQueueItem) {
                                hasQueueItem = true;
                            }
                        }

                        if(member.getSentState() == MessageStatus.pending.getCode()){
                            if(!hasPendingItem) {
                                hasPendingItem = true;
                            }
                        }

                        // Same rule as in the members branch, but keyed on "managegroupmembers".
                        if(!isManageGroupMembers(getGroupPermissions())){
                            if(!hasNoManagePrivilegesItem) {
                                hasNoManagePrivilegesItem = true;
                            }
                        }

                        if(member.getDataStatus().toLowerCase().contentEquals("inactive")) {
                            if (!hasInactiveItem) {
                                hasInactiveItem = true;

                            }
                        }
                    }
                }

                if(!hasQueueItem && !hasPendingItem &&
                        !hasNoManagePrivilegesItem && !hasInactiveItem){

                    //##### View
                    if(selectedCount == 1 && permissions.contains("view")) {
                        viewAvailable = true;
                    }else{
                        viewAvailable = false;
                    }

                    //##### Erase
                    if(permissions.contains("delete")) {
                        eraseAvailable = true;
                    }else{
                        eraseAvailable = false;
                    }

                }else{
                    viewAvailable = false;
                    eraseAvailable = false;
                }

                if(listener != null) listener.onPermissionsChanged(viewAvailable,eraseAvailable,
                        false,false);

            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Walks backwards so that removing by index never skips an entry; each member is unchecked so
     * that the refresh below draws it with the normal background.
     */
    public void clearSelection() {
        try {
            if(selectedItems != null) {
                if (selectedItems.size() > 0) {
                    for (int i = selectedItems.size() - 1; i >= 0; i--) {
                        ((Member) selectedItems.get(i)).setChecked(false);
                        selectedItems.remove(i);
                        selectedCount--;
                    }
                }
            }

            // Selection-changed is sent before the refresh, and selectable mode is switched off
            // even if nothing was selected.
            if(listener != null) listener.onSelectionChanged();
            updateSelectableMode(false,true);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Hands a copy of the selection, with role, to the callback and then empties the selection;
     * the items list and adapter are not changed here.
     */
    public void removeSelected(String role){
        try {
            ArrayList<Member> removedItems = new ArrayList<>();

            if(selectedItems != null){
                for(int i = 0; i < selectedItems.size();i++){
                    removedItems.add(selectedItems.get(i));
                    ((Member)selectedItems.get(i)).setChecked(false);
                    selectedCount--;
                }

                // Because removedItems is a separate list, the clear after the callback does not
                // empty the list the callback received.
                if(listener != null) listener.onItemsRemoved(role,removedItems);

                selectedItems.clear();
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Acts only when exactly one member is selected: it unchecks that member and reports it with
     * its index in the visible list, or -1 if no visible member has the same id. The selection
     * list and count are left as they were.
     */
    public void editSelected() {
        try{
            if(selectedItems == null) return;
            if(selectedItems.size() != 1) return;

            selectedItems.get(0).setChecked(false);
            Member member = selectedItems.get(0);

            if(listener != null){
                int selectedIndex = -1;

                for(int i = 0; i < getVisibleItems().size(); i++){
                    // A null id on the selected member throws here and is caught, so no update
                    // callback is sent.
                    if(((Member)member).getId().contentEquals(getVisibleItems().get(i).getId())){
                        selectedIndex = i;
                        break;
                    }
                }

                if(listener != null) listener.onMemberUpdated(member,selectedIndex);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Trims before filtering, so spaces alone restore the full list; filtering is asynchronous,
     * and the empty-state result arrives later through the adapter's listener.
     */
    public void filterItems(String keyword){
        try{
            if(adapter != null){
                adapter.getFilter().filter(keyword.trim());
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Must run before the list is used: it creates the adapter, layout manager and touch handling,
     * and returns null if context is null.
     */
    public View createView(){
        try {
            if(context != null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rootView = inflater.inflate(LayoutIds2.membersView, null);

                recyclerView = (RecyclerView) rootView.findViewById(ViewIds.membersRecycler);

                adapter = new MembersAdapter(context, items, new MembersAdapter.EmptyStateListener() {
                    @Override
                    public void onEmptyStateChanged(boolean empty) {
                        if(listener != null) listener.onEmptyStateChanged(empty);
                    }
                });

                // Honours a layout mode set before the view existed, building the same grid or
                // single-column manager that applySpanCount would.
                adapter.setLayoutType(layoutMode);

                if(layoutMode == 0){
                    layoutManager = new GridLayoutManager(context,computeSpanCount());
                }else{
                    layoutManager = new GridLayoutManager(context,1);
                }

                recyclerView.setLayoutManager(layoutManager);
                // Spacing is based on the grid span count even in list mode, and it is added only
                // once here.
                recyclerView.addItemDecoration(new GridSpacingDecoration(computeSpanCount(), computeItemSpacing(), false));
                // Turning off change animations stops rows from flickering when a selection toggle
                // rebinds them with notifyItemChanged.
                if(recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                }

                recyclerView.setAdapter(adapter);
                recyclerView.addOnScrollListener(scrollListener);
                recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this.context, recyclerView, new RecyclerItemTouchListener.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            // With nothing selected a tap opens the item; otherwise it toggles,
                            // and either ends selection (count back to 0) or recomputes the
                            // allowed actions.
                            if(selectedCount == 0) {
                                listener.onItemClicked(view,position,getVisibleItems().get(position));
                            }else{
                                toggleSelection(position);

                                if (selectedCount == 0) {
                                    if(listener != null) listener.onSelectionChanged();
                                }else{
                                    updatePermissions(getPermissions(),listType);
                                }
                            }

                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        try {
                            // Long press starts selection only when permissions have been set and
                            // no selection is active, and it reuses or creates the selection list
                            // first.
                            if(getPermissions() == null) return;
                            if(selectedCount != 0) return;

                            if(selectedItems != null) {
                                selectedItems.clear();
                            }else{
                                selectedItems = new ArrayList<>();
                            }

                            toggleSelection(position);
                            updatePermissions(getPermissions(),listType);

                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }));


                // Second scroll listener: scroll state 0 is RecyclerView's idle state, so the
                // callback gets true on settling and false on any vertical movement.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (newState == 0) {
                            if(listener != null) listener.onScrollStateChanged(true);
                        }

                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if(dy != 0){
                            if(listener != null) listener.onScrollStateChanged(false);
                        }

                        if(layoutManager != null){
                            if(listener != null){
                                // True only when the first row is fully off screen; a partly
                                // scrolled first row still counts as at the top.
                                if(layoutManager.findFirstVisibleItemPosition() > 0){
                                    listener.onScrolledFromTop(true);
                                }else{
                                    listener.onScrolledFromTop(false);
                                }
                            }
                        }
                    }
                });
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

        return rootView;
    }

    public String getPermissions(){
        return permissions;
    }

    public String getGroupPermissions(){
        return this.groupPermissions;
    }

    public interface MemberListCallbacks {
        void onItemClicked(View view, int position, Member item);
        void onSelectionChanged();
        void onEmptyStateChanged(boolean empty);
        void onScrollStateChanged(boolean idle);
        void onScrolledFromTop(boolean scrolledFromTop);
        void onItemsRemoved(String role, ArrayList<Member> items);
        /**
         * The second argument carries the erase result, passed in the deleteAvailable slot.
         */
        void onPermissionsChanged(
                boolean viewAvailable,
                boolean deleteAvailable,
                boolean upgradeToMemberAvailable,
                boolean upgradeToAdministratorAvailable);
        void onMemberUpdated(Member user, int position);
    }
}
