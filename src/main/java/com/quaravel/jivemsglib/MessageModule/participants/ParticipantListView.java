/*
 * Builds and drives a RecyclerView list of participants, plus a popup grid menu of per-participant
 * actions derived from each participant's tag strings. createView inflates the layout and creates
 * the adapter and layout manager, so it has to run before anything that uses layoutManager or
 * anchorView. Row clicks arrive through the adapter callbacks; menu choices arrive through
 * onItemSelected. Both are forwarded to the Listener, acting on selectedItem, the participant
 * whose menu was opened last. The *For methods move a participant between the "privatecall",
 * "endprivatecall" and "endingprivatecall" tags and then redraw the affected rows. Every method
 * body catches and prints its own exceptions.
 */
package com.quaravel.jivemsglib.MessageModule.participants;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.gridmenu.GridMenu;
import app.gridmenu.GridMenuItem;
import app.gridmenu.MenuStyle;
import app.resource.ColorIds;
import app.resource.DimenRes;
import app.resource.DrawableIds;
import app.resource.LayoutIds;
import app.resource.ResourceIds;
import com.quaravel.jivemsglib.lib.FileUtils;

import java.util.ArrayList;

/**
 * Receives row clicks from ParticipantAdapter and menu selections and overflow requests from
 * GridMenu.
 */
public class ParticipantListView implements ParticipantAdapter.ItemClickListener, GridMenu.MenuCallback {

    private Context context;
    private Activity activity;
    /**
     * The list object given to the constructor, also handed to the adapter in createView.
     * updateItems refills it rather than reassigning it, so the adapter keeps seeing the same
     * list.
     */
    private ArrayList<Participant> items;
    private RecyclerView recyclerView;
    private ParticipantAdapter adapter;
    private GridLayoutManager layoutManager;
    private View rootView;
    private View anchorView;
    /**
     * Each new menu first dismisses the previous window, so at most one popupWindow from this
     * class is showing at a time.
     */
    private GridMenu popup;
    public ListPopupWindow popupWindow;
    /**
     * Screen X of the last menu button used; anchorY is stored relative to anchorView's top. Both
     * are reused by onOverflowShown.
     */
    private float anchorX;
    private float anchorY;
    private Listener listener;
    boolean isHost;
    boolean isGroup;
    boolean allowCalls = true;
    boolean allowManage = false;

    /**
     * Each callback receives the participant the user acted on. For menu actions this is
     * selectedItem.
     */
    public interface Listener {
        void onPrivateCall(Participant participant);
        void onStartCall(Participant participant);
        void onEndCall(Participant participant);
        void onEndPrivateCall(Participant participant);
        void onItemMenu(View view, int position, Participant participant);
        void onRemove(Participant participant);
        void onMakeHost(Participant participant);
        void onMakeMember(Participant participant);
        void onMakeCohost(Participant participant);
    }

    /**
     * Only stores references; no views or adapter exist until createView is called.
     */
    public ParticipantListView(Context context, Activity activity, Listener listener, ArrayList<Participant> items,
                               boolean isHost, boolean isGroup, boolean allowCalls, boolean allowManage) {
        this.context = context;
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.isHost = isHost;
        this.isGroup = isGroup;
        this.allowCalls = allowCalls;
        this.allowManage = allowManage;
    }

    /**
     * Returns false both when no window has been created yet and when the check throws.
     */
    private boolean isPopupShowing() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Builds the popup menu entries from the participant's action tags
    private ArrayList<GridMenuItem> buildActions(ArrayList<String> tags) {
        // The order of the checks below fixes the menu order regardless of tag order. For example,
        // tags ["removemember", "privatecall"] give Private Call first and Remove second. Unknown
        // tags add nothing.
        ArrayList<GridMenuItem> menuItems = new ArrayList<>();
        try {
            ArrayList<String> actions = new ArrayList<>();
            ArrayList<Integer> actionsi = new ArrayList<>();
            if (tags.contains("privatecall")) {
                actions.add("Private Call");
                actionsi.add(DrawableIds.privateCall);
            }
            if (tags.contains("endprivatecall")) {
                actions.add("End Private Call");
                actionsi.add(DrawableIds.endPrivateCall);
            }
            if (tags.contains("endingprivatecall")) {
                actions.add("End Call Progress");
                actionsi.add(DrawableIds.endCallProgress);
            }
            if (tags.contains("makehost")) {
                actions.add("Make Host");
                actionsi.add(DrawableIds.makeHost);
            }
            if (tags.contains("makecohost")) {
                actions.add("Make Cohost");
                actionsi.add(DrawableIds.makeCohost);
            }
            if (tags.contains("makemember")) {
                actions.add("Make Member");
                actionsi.add(DrawableIds.makeMember);
            }
            if (tags.contains("removemember")) {
                actions.add("Remove");
                actionsi.add(DrawableIds.remove);
            }

            // menuItems was just created empty, so this branch always runs. The titles set here
            // are matched by exact string in onItemSelected, so the two places must change
            // together.
            if (menuItems.size() <= 0) {
                for (int i = 0; i < actionsi.size(); i++) {
                    GridMenuItem newItem = new GridMenuItem();
                    newItem.setTitle(actions.get(i));
                    newItem.setPosition(i);
                    newItem.setIconRes(actionsi.get(i));
                    newItem.setSelectable(false);
                    menuItems.add(i, newItem);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return menuItems;
    }

    /**
     * Reads dimensions from the current context on every call, so a context swapped in by
     * updateContext is picked up by the next menu. If a lookup throws, the style keeps only the
     * values set before the failure.
     */
    private MenuStyle createPopupStyle() {
        MenuStyle style = new MenuStyle();
        try {
            style.setBackgroundColor(ColorIds.backgroundColor);
            style.setTextColor(ColorIds.textColor);
            style.setTextStyle(0);
            style.setTextSize((int) context.getResources().getDimension(DimenRes.textSize));
            style.setImageSize((int) context.getResources().getDimension(DimenRes.imageSize));
            style.setColumnWidth((int) context.getResources().getDimension(DimenRes.columnWidth));
            style.setHorizontalSpacing((int) context.getResources().getDimension(DimenRes.horizontalSpacing));
            style.setVerticalSpacing((int) context.getResources().getDimension(DimenRes.verticalSpacing));
            style.setPadding((int) context.getResources().getDimension(DimenRes.padding));
            style.setColumnCount(FileUtils.getScreenType(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return style;
    }

    public void updateItems(ArrayList<Participant> newItems) {
        try {
            // Captured before dismissPopup, which would otherwise make the menu always look
            // closed.
            boolean isPopupShowing = isPopupShowing();
            dismissPopup();
            // The list object is refilled rather than replaced, so this field keeps the same
            // reference. newItems is copied first, so passing this same list keeps its entries.
            ArrayList<Participant> copy = new ArrayList<>(newItems);
            items.clear();
            items.addAll(copy);
            if (adapter != null) {
                adapter.updateHideAllRow();
                adapter.notifyDataSetChanged();
            }
            if (isPopupShowing) {
                // Re-open the menu for the same participant once the list has been redrawn
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (selectedItem != null) {
                                int pos = -1;
                                for (int i = 0; i < items.size(); i++) {
                                    Participant item = items.get(i);
                                    // Matched by userId because the refilled list may hold new
                                    // Participant objects. selectedItem is repointed at the
                                    // current object, so later menu actions pass the live
                                    // instance.
                                    if (item.getUserId().equals(selectedItem.getUserId())) {
                                        pos = i;
                                        selectedItem = items.get(i);
                                        break;
                                    }
                                }
                                if (pos != -1) {
                                    // findViewByPosition returns null when the row at pos is not
                                    // laid out. In that case the menu stays closed, but
                                    // selectedItem is kept.
                                    View childView = layoutManager.findViewByPosition(pos);
                                    if (childView != null) {
                                        ImageView anchor = childView.findViewById(ResourceIds.menuButton);
                                        showActionMenu(anchor, selectedItem);
                                    }
                                } else {
                                    // The participant is no longer in the list, so there is
                                    // nothing to reopen the menu for.
                                    selectedItem = null;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by GridMenu with the view to show. It reuses the position and offset from the last
     * showActionMenu, so it does nothing useful before a menu has been opened (popup is null until
     * then).
     */
    @Override
    public void onOverflowShown(View anchor) {
        try {
            dismissPopup();
            if (popup != null) {
                // Same offset sum as in showActionMenu: anchor offset plus stroke width plus
                // vertical margin, each truncated to int separately.
                int offset = (int) context.getResources().getDimension(DimenRes.anchorOffset)
                        + ((int) context.getResources().getDimension(DimenRes.strokeWidth))
                        + ((int) context.getResources().getDimension(DimenRes.verticalMargin));
                popupWindow = popup.createPopupWindow(context, activity, anchorView, anchor, popup, anchorX, anchorY, offset);
                popupWindow.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes items.get(position) rather than the item argument, so position must index the current
     * list; an out-of-range position throws and is caught.
     */
    @Override
    public void onItemClick(View view, Participant item, int position) {
        try {
            if (listener != null) {
                listener.onItemMenu(view, position, items.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set only after a popup is actually shown. It stays set after the popup closes, and the menu
     * action methods act on it.
     */
    Participant selectedItem;

    @Override
    public void onItemSecondaryClick(View view, Participant item, int position) {
        try {
            showActionMenu(view, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches clear pending and redraw the row; isPrivateCall alone decides whether the
     * listener hears onEndCall or onStartCall.
     */
    @Override
    public void onItemTertiaryClick(View view, Participant item, int position) {
        try {
            if (item.isPrivateCall()) {
                item.setPending(false);
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
                if (listener != null) {
                    listener.onEndCall(item);
                }
            } else {
                item.setPending(false);
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
                if (listener != null) {
                    listener.onStartCall(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps "endprivatecall" for "endingprivatecall" on the first participant whose id matches.
     * For example, ["endprivatecall", "removemember"] becomes ["endingprivatecall",
     * "removemember"]. The scan starts at index 1, so the first list entry is never matched.
     * Calling it twice leaves a single ending tag.
     */
    public void startEndingCallFor(String userId) {
        try {
            int pos = -1;
            for (int i = 1; i < items.size(); i++) {
                Participant item = items.get(i);
                String userId2 = item.getUserId();
                if (userId2 != null && userId2.equals(userId)) {
                    pos = i;
                    ArrayList<String> tags = item.getTags();
                    int index = tags.indexOf("endprivatecall");
                    if (index != -1) {
                        tags.remove(index);
                    }
                    if (!tags.contains("endingprivatecall")) {
                        tags.add(0, "endingprivatecall");
                    }
                    break;
                }
            }
            if (pos != -1) {
                if (adapter != null) {
                    adapter.notifyItemChanged(pos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reverse of startEndingCallFor: "endingprivatecall" is replaced by "endprivatecall" at
     * the front of the tags. The scan also starts at index 1.
     */
    public void finishEndingCallFor(String userId) {
        try {
            int pos = -1;
            for (int i = 1; i < items.size(); i++) {
                Participant item = items.get(i);
                String userId2 = item.getUserId();
                if (userId2 != null && userId2.equals(userId)) {
                    pos = i;
                    ArrayList<String> tags = item.getTags();
                    int index = tags.indexOf("endingprivatecall");
                    if (index != -1) {
                        tags.remove(index);
                    }
                    if (!tags.contains("endprivatecall")) {
                        tags.add(0, "endprivatecall");
                    }
                    break;
                }
            }
            if (pos != -1) {
                if (adapter != null) {
                    adapter.notifyItemChanged(pos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the first participant with a matching id. An unknown id changes nothing and
     * triggers no redraw.
     */
    public void setPendingFor(boolean pending, String userId) {
        try {
            int pos = -1;
            for (int i = 0; i < items.size(); i++) {
                Participant item = items.get(i);
                String userId2 = item.getUserId();
                if (userId2 != null && userId2.equals(userId)) {
                    pos = i;
                    item.setPending(pending);
                    break;
                }
            }
            if (pos != -1) {
                if (adapter != null) {
                    adapter.notifyItemChanged(pos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as setPendingFor, but it sets the private-call flag that onItemTertiaryClick
     * uses to choose between start and end.
     */
    public void setPrivateCallFor(boolean call, String userId) {
        try {
            int pos = -1;
            for (int i = 0; i < items.size(); i++) {
                Participant item = items.get(i);
                String userId2 = item.getUserId();
                if (userId2 != null && userId2.equals(userId)) {
                    pos = i;
                    item.setPrivateCall(call);
                    break;
                }
            }
            if (pos != -1) {
                if (adapter != null) {
                    adapter.notifyItemChanged(pos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissPopup() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one "privatecall" tag from every participant, index 0 included, and adds
     * "endprivatecall" to each participant whose id matches. There is no break, so duplicates of
     * the id all get it. A full redraw follows because many rows can change.
     */
    public void endPrivateCallFor(String userId) {
        try {
            for (int i = 0; i < items.size(); i++) {
                Participant item = items.get(i);
                ArrayList<String> tags = item.getTags();
                int index = tags.indexOf("privatecall");
                if (index != -1) {
                    tags.remove(index);
                }
                String userId2 = item.getUserId();
                if (userId2 != null && userId2.equals(userId)) {
                    if (!tags.contains("endprivatecall")) {
                        tags.add(0, "endprivatecall");
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores "privatecall" at the front of every participant except index 0, after stripping
     * both end-call tags. This undoes what startPrivateCall and the end-call methods left behind.
     */
    public void startPrivateCallForAll() {
        try {
            for (int i = 1; i < items.size(); i++) {
                ArrayList<String> tags = items.get(i).getTags();
                int index = tags.indexOf("endprivatecall");
                if (index != -1) {
                    tags.remove(index);
                }
                index = tags.indexOf("endingprivatecall");
                if (index != -1) {
                    tags.remove(index);
                }
                if (!tags.contains("privatecall")) {
                    tags.add(0, "privatecall");
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parent is null, so the root view gets no layout params from a container. Each call
     * builds a new adapter and layout manager. If inflation throws, the previous rootView (null on
     * the first call) is returned.
     */
    public View createView() {
        try {
            rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.participantList, null);

            recyclerView = rootView.findViewById(ResourceIds.participantRecycler);
            adapter = new ParticipantAdapter(context, items, this, isHost, allowCalls, allowManage);
            layoutManager = new GridLayoutManager(context, 1);
            recyclerView.setLayoutManager(layoutManager);
            anchorView = rootView.findViewById(ResourceIds.popupAnchor);

            // With change animations off, notifyItemChanged redraws a row in place instead of
            // cross-fading old and new contents.
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }

            recyclerView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Every participant whose id equals userId is selected and all others are cleared, so an
     * unknown id clears every selection.
     */
    public void selectItem(String userId) {
        try {
            for (Participant participant : items) {
                if (participant.getUserId().equals(userId)) {
                    participant.setSelected(true);
                } else {
                    participant.setSelected(false);
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a menu button at screen y=900 inside a container at y=200 gives anchorY 700. If the
     * tags yield no actions, no popup is shown and selectedItem is left unchanged.
     */
    public void showActionMenu(View anchor, Participant item) {
        try {
            int[] tmpLocation = new int[2];
            anchor.getLocationOnScreen(tmpLocation);
            anchorX = tmpLocation[0];
            anchorY = tmpLocation[1];

            // Make the vertical position relative to the anchor container
            int[] tmpLocation2 = new int[2];
            anchorView.getLocationOnScreen(tmpLocation2);
            anchorY -= tmpLocation2[1];

            ArrayList<GridMenuItem> menuItems = buildActions(item.getTags());
            if (menuItems.size() > 0) {
                dismissPopup();
                popup = new GridMenu(activity, context, menuItems, createPopupStyle(), null);
                popup.setMenuCallback(this);
                View rootView = popup.updatePageSizeAndCreateView();
                int offset = (int) context.getResources().getDimension(DimenRes.anchorOffset)
                        + ((int) context.getResources().getDimension(DimenRes.strokeWidth))
                        + ((int) context.getResources().getDimension(DimenRes.verticalMargin));
                popupWindow = popup.createPopupWindow(context, activity, anchorView, rootView, popup, anchorX, anchorY, offset);
                popupWindow.show();
                selectedItem = item;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(GridMenuItem item) {
        try {
            dismissPopup();
            switch (item.getTitle()) {
                case "Private Call":
                    startPrivateCall();
                    break;
                case "End Private Call":
                    endPrivateCall();
                    break;
                case "End Call Progress":
                    break;
                case "Make Host":
                    makeHost();
                    break;
                case "Make Cohost":
                    makeCohost();
                    break;
                case "Make Member":
                    makeMember();
                    break;
                case "Remove":
                    removeMember();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strips "privatecall" from every participant before notifying, so no second private call can
     * be started from the menu until startPrivateCallForAll puts the tags back.
     */
    public void startPrivateCall() {
        try {
            if (selectedItem != null) {
                for (int i = 0; i < items.size(); i++) {
                    Participant item = items.get(i);
                    ArrayList<String> tags = item.getTags();
                    int index = tags.indexOf("privatecall");
                    if (index != -1) {
                        tags.remove(index);
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (listener != null) {
                    listener.onPrivateCall(selectedItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method and the four menu actions after it forward selectedItem to one Listener
     * callback. They do nothing before any menu has been opened.
     */
    public void endPrivateCall() {
        try {
            if (selectedItem != null) {
                if (listener != null) {
                    listener.onEndPrivateCall(selectedItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeMember() {
        try {
            if (selectedItem != null) {
                if (listener != null) {
                    listener.onRemove(selectedItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void makeHost() {
        try {
            if (selectedItem != null) {
                if (listener != null) {
                    listener.onMakeHost(selectedItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void makeMember() {
        try {
            if (selectedItem != null) {
                if (listener != null) {
                    listener.onMakeMember(selectedItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void makeCohost() {
        try {
            if (selectedItem != null) {
                if (listener != null) {
                    listener.onMakeCohost(selectedItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remembers the row of the open menu's participant, closes the menu, then reopens it 500 ms
     * later. The reopened menu is anchored on the row view found before the delay, and is shown
     * only if a menu was open and that row is laid out.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            int pos = -1;
            if (isPopupShowing() && selectedItem != null) {
                for (int i = 0; i < items.size(); i++) {
                    Participant item = items.get(i);
                    if (item.getUserId().equals(selectedItem.getUserId())) {
                        pos = i;
                        break;
                    }
                }
            }

            dismissPopup();

            if (pos != -1) {
                View childView = layoutManager.findViewByPosition(pos);
                if (childView != null) {
                    // Re-open the menu after the layout has settled in the new configuration
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (selectedItem != null) {
                                    ImageView anchor = childView.findViewById(ResourceIds.menuButton);
                                    showActionMenu(anchor, selectedItem);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Affects menus built later and the adapter; a popup that is already showing keeps the old
     * context.
     */
    public void updateContext(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        if (adapter != null) {
            adapter.setContext(context);
        }
    }
}
