/*
 * Shows a list of member requests inside a container view, with an empty-state panel and a
 * bottom-sheet status filter, and keeps the shown rows in step with the results of actions on
 * them. onCreateView must run first: it inflates the layout once, binds the views and sets the
 * starting status filter that removeRequest, onApproveResult, onDraftResult and showFilterSheet
 * read. showList builds a CommunityListController over the entries. The update methods then edit
 * its getAllItems() and getSelectableItems() lists, matching rows by their date field. Controller
 * events and filter choices are passed on to the FragmentCallbacks host, which reloads the data.
 */
package com.synetra.community.listing;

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
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

public class CommunityRequestsFragment extends Fragment implements CommunityListController.ListCallback {
    /**
     * Holds the controller's view; showList clears and refills it on each fresh load.
     */
    private LinearLayout container;
    private CommunityListController adapter;
    private ImageView emptyIcon;
    private RelativeLayout emptyLayout;
    private TextView emptyMessage;
    /**
     * statusFilter holds the current status tab. It starts as "Live" and is always compared in
     * lower case, so "Live" and "live" act alike.
     */
    private String query,statusFilter;
    /**
     * Host supplied through setCallbacks. Every use checks it for null, so without one the
     * fragment still runs but never asks for a reload.
     */
    private FragmentCallbacks callbacks;

    /**
     * Host-side hooks: loadList is asked for a reload with the chosen status, setLoading follows
     * the empty state, and the rest receive controller events forwarded by this fragment.
     */
    public interface FragmentCallbacks{
        void loadList(String query, String tabindex, boolean useCache);
        void setLoading(boolean load);
        void onOptionsChanged(boolean showsettings, boolean showedit, boolean showdelete, boolean showdraft, boolean showblacklist, boolean shareBtn);

        void onRetryRequested();

        void onRequestApproved(Item item);

        void onRequestRejected(Item item);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    /**
     * A fresh load (loadingMore false) replaces the whole controller and its view and applies
     * query as the filter. Loading more only hands entries to the existing controller, and does
     * nothing if there is none yet. Either way the empty panel follows entries: null or empty
     * shows it with the empty-list string.
     */
    public void showList(ArrayList<Item> entries,boolean loadingMore,String query){
        try {
            if (!loadingMore) {
                CommunityListController listController = new CommunityListController(requireActivity(), this, entries);
                this.adapter = listController;
                listController.setFilter(query);
                View view1 = listController.createView();
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                container.setVisibility(View.VISIBLE);
                // Removing old views first keeps a single list view in the container across
                // reloads.
                container.removeAllViews();
                container.addView(view1, params);
            }
            else
            {
                if(this.adapter!=null){
                    this.adapter.replaceItems(entries);
                }
            }

            if (entries != null && entries.size() != 0) {
                showEmptyState(false, "");
            } else {
                showEmptyState(true,  this.getResources().getString(StringIds.emptyListMessage));
            }
        }
        catch (IndexOutOfBoundsException ex){
            ex.printStackTrace();
        }
    }
    public CommunityListController getAdapter() {
        return adapter;
    }

    public FragmentCallbacks getCallbacks() {
        return callbacks;
    }

    /**
     * Called when an item's status has changed. If the new status still fits the current tab, the
     * item stays and the list is redrawn; otherwise it is removed. The live tab also keeps active
     * and draft items. For example, filter "Live" with status "Draft" refreshes, while filter
     * "cancelled" with status "active" removes. Nothing happens when the controller has no items.
     */
    public void removeRequest(boolean requestDelete,Item item){
        try {
            if (getAdapter() != null && getAdapter().getAllItems() != null && getAdapter().getAllItems().size() > 0) {
                if(item.getStatus().toLowerCase().contentEquals(statusFilter.toLowerCase()) || (statusFilter.toLowerCase().contentEquals("live") && ( item.getStatus().toLowerCase().contentEquals("active")||item.getStatus().toLowerCase().contentEquals("draft")))){
                    refreshList(item);
                }
                else
                    removeEntry(item);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Stores the chosen tab, falling back to "live" when it is empty, then asks the host for a
     * reload with an empty query and useCache true.
     */
    private void applyFilter(String tabindex) {
        try {
            statusFilter=tabindex;
            if(statusFilter.length()<=0)
                statusFilter="live";
            if(getCallbacks()!=null)
                getCallbacks().loadList("", statusFilter, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the date of the row at index at in getAllItems() and uses it as the key to find the
     * same row in getSelectableItems(), which may hold it at another position. The first match
     * gets the new status and a single-row notify. With no date, no selectable list or no match,
     * the whole list is refreshed instead.
     */
    private void updateItem(int at,String status){
        try {
            String date = getAdapter().getAllItems().get(at).getDate();
            boolean handled=false;

            if (date != null && date.length() > 0 && getAdapter().getSelectableItems()!=null) {
                    for(int i=0;i<getAdapter().getSelectableItems().size();i++){
                        if(date.contentEquals(getAdapter().getSelectableItems().get(i).getDate())){
                            getAdapter().getSelectableItems().get(i).setStatus(status);
                            getAdapter().notifyItemChangedAt(i);
                            handled=true;
                            Log.v("MultiAction","Item Changed "+date);
                            break;
                        }
                    }
                    if(!handled) {
                        getAdapter().refreshList(false);
                        Log.v("MultiAction"," Item Changed refreshed "+date);
                    }
            }
            else
            {
                getAdapter().refreshList(false);
                Log.v("MultiAction","Item Changed refreshed "+date);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Same lookup as updateItem, but it removes the row. The date is read before the row leaves
     * getAllItems(), so the key survives. The matching selectable row is then removed and notified
     * by its own index, with a full refresh as the fallback.
     */
    private void removeItem(int at,String status){
        try {
            String date = getAdapter().getAllItems().get(at).getDate();
            boolean handled=false;
            getAdapter().getAllItems().remove(at);

            if (date != null && date.length() > 0 && getAdapter().getSelectableItems()!=null) {
                    for(int i=0;i<getAdapter().getSelectableItems().size();i++){
                        if(date.contentEquals(getAdapter().getSelectableItems().get(i).getDate())){
                            getAdapter().getSelectableItems().remove(i);
                            getAdapter().notifyItemsRemoved(i);
                            handled=true;
                            Log.v("MultiAction","Item removed "+date);
                            break;
                        }
                    }
                    if(!handled) {
                        getAdapter().refreshList(false);
                        Log.v("MultiAction","Item removed refreshed "+date);
                    }
            }
            else
            {
                getAdapter().refreshList(false);
                Log.v("MultiAction","Item removed refreshed "+date);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Removes by object equality: first from the selectable list, then refreshes, then removes
     * from getAllItems(). If the selectable list is null, nothing is removed from either list.
     */
    private void removeEntry(Item item){
        try {
            ArrayList<Item> items=getAdapter().getSelectableItems();
            if(items!=null){
                items.remove(item);
                getAdapter().refreshList(false);
                if(getAdapter()!=null && getAdapter().getAllItems()!=null){
                    getAdapter().getAllItems().remove(item);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Redraws the rows without changing the lists; skipped if the controller has no selectable
     * list.
     */
    private void refreshList(Item item){
        try {
            if(getAdapter().getSelectableItems()!=null)
                getAdapter().refreshList(false);

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * After an approve, rows under the live or active tab stay in place and take the new status;
     * under any other tab the row leaves the list. at is an index into getAllItems().
     */
    public void onApproveResult(int at,String status){
        try {
            if(getAdapter()!=null){
                if(statusFilter.toLowerCase().contentEquals("live") || statusFilter.toLowerCase().contentEquals("active")){
                    updateItem(at,status);
                }
                else
                    removeItem(at,status);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void clearSelection(){
        try {
            if(getAdapter()!=null)
                getAdapter().clearSelection();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Draft counterpart of onApproveResult: the live and draft tabs update the row in place, and
     * other tabs remove it.
     */
    public void onDraftResult(int at,String status){
        try {
            if(getAdapter()!=null){
                if(statusFilter.toLowerCase().contentEquals("live") || statusFilter.toLowerCase().contentEquals("draft")){
                    updateItem(at,status);
                }
                else
                    removeItem(at,status);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * setLoading is called with false when the panel shows and with true when it hides. The panel
     * views come from onCreateView, and only a missing resource is caught, so calling this earlier
     * throws.
     */
    public void showEmptyState(boolean show,String message){
        try {
            if(show){
                emptyIcon.setImageResource(DrawableIds.emptyListIcon);
                emptyMessage.setText(message);
                emptyLayout.setVisibility(View.VISIBLE);
                if(getCallbacks()!=null)
                    getCallbacks().setLoading(false);
            }
            else
            {
                emptyMessage.setText(message);
                emptyLayout.setVisibility(View.GONE);
                if(getCallbacks()!=null)
                    getCallbacks().setLoading(true);
            }
        }
        catch (Resources.NotFoundException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Applies a successful server action to the row whose date equals date2: the row takes data as
     * its status and the sent code as its id. When no row matches, i ends equal to the list size
     * and nothing else happens. Otherwise obj picks the follow-up: delete and complete drop the
     * row from getAllItems() and refresh, while draft and approve go through onDraftResult or
     * onApproveResult with the row's index.
     */
    public synchronized void handleActionSuccess(String obj, String date2, String object, String data, final boolean res){
        int i;
        try {
            Log.v("MultiAction","handleObjOnActionSuccess");
            if(getAdapter()!=null && getAdapter().getAllItems()!=null) {
                for(i=0;i<getAdapter().getAllItems().size();i++)
                {
                    Item item=getAdapter().getAllItems().get(i);
                    if(item.getDate().equals(date2)){
                        item.setStatus(data);
                        item.setId(MessageStatus.sent.getCode());

                        break;
                    }
                }
                // Reuses the index from the search loop, so this must stay right after it with no
                // list change in between.
                if(i<getAdapter().getAllItems().size()){
                    if(obj.contentEquals("delete")){
                        Log.v("MultiAction","Item removed "+getAdapter().getAllItems().get(i).getDate());
                        getAdapter().getAllItems().remove(i);
                        getAdapter().refreshList(false);
                    }
                    else
                    if(obj.contentEquals("draft")){
                        onDraftResult(i,data);
                    }
                    else
                    if(obj.contentEquals("approve")){
                         onApproveResult(i,data);
                        }
                    else
                    if(obj.contentEquals("complete")){
                        Log.v("MultiAction","Item removed "+getAdapter().getAllItems().get(i).getDate());
                        getAdapter().getAllItems().remove(i);
                        getAdapter().refreshList(false);
                    }
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            Log.v("MultiAction","error "+ex);
        }
    }

    /**
     * Forwards the controller's selection event to the host as an approval.
     */
    @Override
    public void onItemSelected(Item item) {
        if(getCallbacks()!=null)
            getCallbacks().onRequestApproved(item);
    }

    /**
     * Marks the row whose date matches as failed through its id field and redraws just that row;
     * with no match the list is left as it is.
     */
    public void handleActionFailed(String date){
        int i;
        try {
            if(getAdapter()!=null && getAdapter().getAllItems()!=null) {
                for(i=0;i<getAdapter().getAllItems().size();i++)
                {
                    Item item=getAdapter().getAllItems().get(i);
                    if(item.getDate().equals(date)){
                        item.setId(MessageStatus.failed.getCode());
                        break;
                    }
                }
                if(i<getAdapter().getAllItems().size()){

                        getAdapter().notifyItemChangedAt(i);

                }

            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemDeselected(Item item) {
        if(getCallbacks()!=null)
            getCallbacks().onRequestRejected(item);
    }

    /**
     * Finds the row whose date equals date1 and marks it sent. For type add with a non-empty
     * date2, the row is re-keyed to date2 and takes data as its status. When completed is true,
     * the list is first searched for a row already keyed date2; if one exists, the re-keyed row is
     * removed so only one row remains. Example: with rows A(d1) and B(d2), applyUpdate(add, d1,
     * d2, s, true) finds B at j = 1, sets A to d2 and s, then removes A at i = 0. Other types only
     * set the id and refresh.
     */
    public void applyUpdate(int type,String date1,String date2,String data,boolean completed){
        int i,j=-1;
        try {
            if(getAdapter()!=null && getAdapter().getAllItems()!=null) {
                for(i=0;i<getAdapter().getAllItems().size();i++)
                {
                    Item item=getAdapter().getAllItems().get(i);
                    if(item.getDate().equals(date1)){
                        if(type== ItemAction.add.getCode()){
                            if(date2.length()>0){
                                if(completed){
                                    // This search runs before setDate below, so it cannot match
                                    // the row being renamed unless date1 equals date2.
                                    for(j=0;j<getAdapter().getAllItems().size();j++)
                                    {
                                        Item item1=getAdapter().getAllItems().get(j);
                                        if(item1.getDate().equals(date2)){
                                            break;
                                        }
                                    }
                                }
                                item.setDate(date2);
                            }
                            item.setStatus(data);
                        }
                        item.setId(MessageStatus.sent.getCode());
                        break;
                    }
                }
                if(i<getAdapter().getAllItems().size()){
                    // j stays -1 when no search ran and reaches the list size when no row matched,
                    // so both cases fail this range check and keep the row.
                    if(type==ItemAction.add.getCode() && j>=0 && j<getAdapter().getAllItems().size()) {
                        getAdapter().getAllItems().remove(i);
                        getAdapter().refreshList(false);
                    }
                    else
                        getAdapter().refreshList(false);
                }

            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Passes configuration changes to the controller; nothing happens before showList has created
     * it.
     */
    public void onConfigChanged(Configuration newConfig) {
        try {
            if(adapter!=null)
                adapter.onConfigurationChanged(newConfig);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Filters the shown rows without a reload; does nothing until showList has created a
     * controller.
     */
    public void filterBySearch(String query) {
        try {
            if(adapter!=null)
                adapter.filterItems(query);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * A cleared selection is reported to the host as onRetryRequested.
     */
    @Override
    public void onSelectionCleared() {
        if(getCallbacks()!=null)
            getCallbacks().onRetryRequested();
    }



    public void setCallbacks(FragmentCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * The controller reports its empty state, and the panel and the loading flag follow it through
     * showEmptyState.
     */
    @Override
    public void onEmptyChanged(boolean empty) {
        try {
            showEmptyState(empty, empty ? this.getResources().getString(StringIds.emptyListMessage) : "");
        }
        catch (Resources.NotFoundException ex){
            ex.printStackTrace();
        }

    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public void onAtTop(boolean atTop) {

    }

    @Override
    public void onScrollIdle(boolean idle) {

    }



    /**
     * Requires statusFilter, which onCreateView sets; if called earlier, toLowerCase throws
     * outside any catch.
     */
    public void showFilterSheet(final Activity activity) {
        buildFilterSheet(activity, statusFilter.toLowerCase());
    }

    /**
     * Inflates and binds only on the first call and returns the cached rootView on later calls, so
     * the views and the starting "Live" filter are set once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(LayoutIds2.requestsFragment, viewGroup, false);
            this.container = (LinearLayout) this.rootView.findViewById(ViewIds.listContainer);
            emptyLayout = (RelativeLayout) this.rootView.findViewById(ViewIds.emptyLayout);
            emptyLayout.setVisibility(View.GONE);
            emptyMessage = (TextView) this.rootView.findViewById(ViewIds.emptyMessage);
            emptyIcon = (ImageView) this.rootView.findViewById(ViewIds.emptyIcon);
            statusFilter="Live";
        }
        return this.rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private View rootView;
    /**
     * Shows the status filter as an expanded bottom sheet with the current status pre-checked;
     * picking another option dismisses the sheet and reloads through applyFilter. status must be
     * lower case to match a button; an unknown value leaves no button checked.
     */
    public void buildFilterSheet(final Activity activity, String status) {
        try {
            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            final View myview = inflater.inflate(LayoutIds2.statusFilterSheet, null);

            dialog.setContentView(myview);
            dialog.show();
            // Looked up after show(); the frame is made transparent and set to expanded so the
            // whole layout shows without dragging.
            FrameLayout bottomSheet = dialog.findViewById(ViewIds.bottomSheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            final RadioGroup radioGroup = (RadioGroup) myview.findViewById(ViewIds.statusGroup);
            final RadioButton liveBtn = (RadioButton) myview.findViewById(ViewIds.liveOption);
            final RadioButton activeBtn = (RadioButton) myview.findViewById(ViewIds.activeOption);
            final RadioButton draftedBtn = (RadioButton) myview.findViewById(ViewIds.draftOption);
            final RadioButton cancelledBtn = (RadioButton) myview.findViewById(ViewIds.cancelledOption);

            final ImageView close = (ImageView) myview.findViewById(ViewIds.closeButton);
            myview.findViewById(ViewIds.applyButton);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

                // Pre-checking happens before the change listener is attached, so it does not
                // trigger a reload.
                if(status.contentEquals("live"))
                    liveBtn.setChecked(true);
                else
                if(status.contentEquals("active"))
                    activeBtn.setChecked(true);
                else
                if(status.contentEquals("draft"))
                    draftedBtn.setChecked(true);
                else
                if(status.contentEquals("cancelled"))
                    cancelledBtn.setChecked(true);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                            // Falls back to "live" if the checked id matches no known option.
                            String tabindex = "live";
                         int checkedId1=radioGroup.getCheckedRadioButtonId();
                        if(checkedId1==ViewIds.liveOption)
                            tabindex="live";
                        else if(checkedId1==ViewIds.activeOption)
                            tabindex="active";
                        else if(checkedId1==ViewIds.draftOption)
                            tabindex="draft";
                        else if(checkedId1==ViewIds.cancelledOption)
                            tabindex="cancelled";
                        dialog.dismiss();
                        applyFilter(tabindex);

                }
            });

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Forwards the controller's option flags to the host unchanged.
     */
    @Override
    public void onSubmitStateChanged(boolean showsettings, boolean showedit, boolean showdelete, boolean showdraft, boolean showblacklist,boolean shareBtn) {
        if(getCallbacks()!=null)
            getCallbacks().onOptionsChanged(showsettings,showedit,showdelete,showdraft,showblacklist,shareBtn);
    }

}
