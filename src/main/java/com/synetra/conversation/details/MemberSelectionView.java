/*
 * Runs a grid RecyclerView of Account members in which a long press starts a multi-selection and
 * later taps add or remove members from it. The selection can be turned into a comma-separated
 * name string, and such a string can be used to remove members from the grid. createView must run
 * first, since it inflates the layout, creates the ConversationMembersAdapter over the members
 * list, sizes the grid and wires the touch handling that everything else relies on. Selection
 * state is held in three places, the selectedMembers list, each Account's active flag and
 * selectedCount, and every path updates all three together. Outcomes go to the SelectionCallback,
 * and the two background tasks wrap their work between onLoadingChanged(true) and
 * onLoadingChanged(false).
 */
package com.synetra.conversation.details;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.account.Account;

import com.synetra.R;
import com.synetra.community.util.GridSpacingDecoration;
import com.quaravel.dialoguelogiclib.lib.ScreenSizeHelper;
import com.quaravel.dialoguelogiclib.lib.RecyclerItemTouchListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wraps the selectable member grid.
 *
 * The view manages recycler layout, long-press selection, batch collection,
 * and refresh operations, reporting results through {@link SelectionCallback}.
 */
public class MemberSelectionView implements ConversationMembersAdapter.MemberListener {
    private View rootView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    public ConversationMembersAdapter adapter;
    private SelectionCallback callback;

    private Context context;
    private Activity activity;

    /**
     * Counts selected members alongside selectedMembers; the click handlers treat zero as "no
     * selection in progress", so it must be changed whenever that list is.
     */
    private int selectedCount = 0;
    /**
     * Stays null until the first long press creates it, and toggleSelection only adds to it once
     * it exists.
     */
    private ArrayList<Account> selectedMembers;
    /**
     * The same list is handed to the adapter in createView; RemoveMembersTask removes entries from
     * it and then notifies the adapter by index.
     */
    private ArrayList<Account> members;

    /**
     * Set through setPendingAction and read by dispatchAction on each selection change to tell the
     * callback whether delete mode applies.
     */
    private String pendingAction; // e.g. delete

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

    public MemberSelectionView(Activity parentActiviy, Context parentContext, SelectionCallback selectionCallback, ArrayList<Account> listMembers) {
        this.context = parentContext;
        this.activity = parentActiviy;
        this.members = listMembers;
        this.callback = selectionCallback;
    }

    /**
     * Starts at one column, which is kept when the screen fits no size bucket or the lookup
     * throws. Normal and small screens get 3 columns in portrait or 4 in landscape, and large and
     * extra-large screens get 4 or 5.
     */
    private int columnCount() {
        int columnCount = 1;
        try {
            //response according to screen size
            ScreenSizeHelper screenHelper = new ScreenSizeHelper();
            boolean isPortrait = isPortrait();
            if (screenHelper.isNormalScreen(context) || screenHelper.isSmallScreen(context)) {
                columnCount = isPortrait ? 3 : 4;
            } else if (screenHelper.isLargeScreen(context) || screenHelper.isXLargeScreen(context)) {
                columnCount = isPortrait ? 4 : 5;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return columnCount;
    }

    /**
     * Falls back to portrait if reading the configuration fails.
     */
    private boolean isPortrait() {
        boolean result = true;
        try {
            result = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The normal spacing is read before the try as the default, so a failure there is not caught;
     * large and extra-large screens then override it with their own dimensions.
     */
    private int itemSpacing() {
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.gridlayout_itemspacing_normal);
        try {
            //response according to screen size
            ScreenSizeHelper screenHelper = new ScreenSizeHelper();
            if (screenHelper.isNormalScreen(context) || screenHelper.isSmallScreen(context)) {
                spacing = context.getResources().getDimensionPixelSize(R.dimen.gridlayout_itemspacing_normal);
            } else if (screenHelper.isLargeScreen(context)) {
                spacing = context.getResources().getDimensionPixelSize(R.dimen.gridlayout_itemspacing_large);
            } else if (screenHelper.isXLargeScreen(context)) {
                spacing = context.getResources().getDimensionPixelSize(R.dimen.gridlayout_itemspacing_xlarge);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spacing;
    }

    /**
     * notify callback whether the action is a delete
     */
    private void dispatchAction(String action) {
        try {
            // Nothing is reported until a selection has started (selectedMembers created) and an
            // action has been set.
            if (selectedMembers != null && action != null) {
                // This is a substring test, so an action such as "delete_members" also turns
                // delete mode on.
                boolean deleteMode = action.contains("delete");
                if (callback != null) callback.onDeleteModeChanged(deleteMode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface SelectionCallback {
        void onItemClicked(View view, int position, Account account);

        void onSelectedCountChanged(int count);

        void onLoadingChanged(boolean show);

        void onSelectionCollected(String items);

        void onSelectionUpdated(boolean showEditIcon, boolean animate);

        void onDeleteModeChanged(boolean mode);
    }

    private class CollectSelectedTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            if (callback != null) callback.onLoadingChanged(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Builds a comma-joined list of names, for example "ann,bob,cy" for three selections,
            // with no trailing comma. It also clears each active flag and lowers selectedCount
            // once per entry before emptying the list, so the selection ends up fully reset. It
            // returns null when nothing is selected.
            try {
                if (selectedMembers != null && selectedCount > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < selectedMembers.size(); i++) {
                        String en = i == selectedMembers.size() - 1 ? selectedMembers.get(i).getName() : selectedMembers.get(i).getName() + ",";
                        builder.append(en);
                        selectedMembers.get(i).setActive(false);
                        selectedCount -= 1;
                    }
                    selectedMembers.clear();
                    return builder.toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (callback != null) {
                    callback.onLoadingChanged(false);
                    // The string may be null when nothing was selected, and the callback receives
                    // it as is.
                    callback.onSelectionCollected(s);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class RemoveMembersTask extends AsyncTask<String, Void, List<String>> {
        @Override
        protected void onPreExecute() {
            if (callback != null) callback.onLoadingChanged(true);
            super.onPreExecute();
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            try {
                // Exactly one non-null argument is expected; it is split on commas, so "ann,bob"
                // yields two names, and any other input yields null and removes nothing.
                if (strings != null && strings.length == 1 && strings[0] != null) {
                    return Arrays.asList(strings[0].split(","));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<String> list) {
            super.onPostExecute(list);
            try {
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        // For each name, only the first member with that exact name is removed, so
                        // a name listed twice removes two matching members. The break stops the
                        // scan right after the removal, so shifted indices are never reused.
                        for (int x = 0; x < members.size(); x++) {
                            if (members.get(x).getName().contentEquals(list.get(i))) {
                                members.remove(x);
                                // The adapter is told about each removal at the index it had at
                                // that moment, which keeps its view in step with the shrinking
                                // list.
                                removeAdapterItem(x);
                                break;
                            }
                        }
                    }
                }

                if (callback != null) {
                    // This reports the number of members left in the grid, not the number of
                    // selected members.
                    callback.onSelectedCountChanged(members.size());
                    callback.onLoadingChanged(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * toggle selection of the item at position
     */
    private void toggleSelection(int position) {
        try {
            if (members != null && position < members.size()) {
                // An active member is deselected. If that empties the selection, selection mode is
                // switched off and the grid is fully refreshed.
                if (members.get(position).isActive()) {
                    members.get(position).setActive(false);
                    selectedMembers.remove(members.get(position));
                    selectedCount -= 1;
                    if (selectedCount == 0) {
                        updateSelectionState(false, true);
                    }
                } else if (selectedMembers != null && selectedMembers.size() >= 0) { //select item
                    // A member is selected only while more than two members would be left
                    // unselected. For example, with 5 members and 2 selected, 5 - 2 = 3 > 2, so a
                    // third can be picked. With 3 already selected, 5 - 3 = 2 is not greater than
                    // 2, so the tap does nothing and at least two members always stay unselected.
                    if (members != null && (members.size() - selectedMembers.size()) > 2) {
                        members.get(position).setActive(true);
                        selectedMembers.add(members.get(position));
                        selectedCount += 1;
                        // Only the first selection refreshes the whole grid so every cell can
                        // enter selection mode; later selections just keep the mode on, and the
                        // single-item notify below redraws the cell.
                        if (selectedCount == 1) {
                            updateSelectionState(true, true);
                        } else {
                            updateSelectionState(true, false);
                        }
                    }
                }

                // Passing the member as the payload asks for a partial rebind of just this cell;
                // this runs whether or not the toggle changed anything.
                if (adapter != null) adapter.notifyItemChanged(position, members.get(position));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateSelectionState(boolean selection, boolean refresh) {
        try {
            if (adapter != null) adapter.setSelectionMode(selection);
            if (refresh) refreshAdapter(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //create main rootview
    public View createView() {
        try {
            this.rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recycler_list, null);
            recyclerView = rootView.findViewById(R.id.recycler_view);
            adapter = new ConversationMembersAdapter(context, members, this);
            // The column count is worked out again for the spacing decoration; reloadLayout later
            // replaces only the layout manager, and this decoration stays as added here.
            layoutManager = new GridLayoutManager(context, columnCount());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new GridSpacingDecoration(columnCount(), itemSpacing(), false));
            //Disable Changes animaton
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            // With change animations off, the per-item notifies from toggleSelection redraw a cell
            // in place instead of cross-fading it.
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }

            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(context, recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // With no selection in progress, a tap is an ordinary click forwarded to
                        // the callback with its Account.
                        if (selectedCount == 0) {   //if no item is selected
                            callback.onItemClicked(view, position, members.get(position));
                        } else {
                            //select or deselect
                            toggleSelection(position);
                            //check for all clear
                            if (selectedCount == 0) {
                                //notify parent
                                if (callback != null) callback.onSelectionUpdated(true, true);
                            } else {
                                //notify parent
                                dispatchAction(getPendingAction());
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    try {
                        // A long press only starts a new selection; while one is active it is
                        // ignored, and taps handle further changes.
                        if (selectedCount == 0 && members != null && members.size() > 0) {
                            if (selectedMembers != null) {
                                // The list is created or emptied before the first toggle, because
                                // toggleSelection adds to it only when it exists.
                                selectedMembers.clear();
                            } else {
                                selectedMembers = new ArrayList<>();
                            }
                            //add and select item
                            toggleSelection(position);
                            //notify parent
                            dispatchAction(getPendingAction());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return this.rootView;
    }

    public String getPendingAction() {
        return pendingAction;
    }

    public void clearSelection(boolean commandMode, boolean redrawMenu) {
        try {
            if (selectedMembers != null && selectedMembers.size() > 0) {
                // The loop runs backwards so that removing by index never shifts an entry that has
                // not been visited yet.
                for (int i = selectedMembers.size() - 1; i >= 0; i--) {
                    selectedMembers.get(i).setActive(false);
                    selectedMembers.remove(i);
                    selectedCount -= 1;
                }
            }

            // The callback is told before selection mode is switched off and the grid refreshed.
            if (callback != null) callback.onSelectionUpdated(commandMode, redrawMenu);

            updateSelectionState(false, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call starts a new task; the result arrives through onSelectionCollected on the main
     * thread.
     */
    public void collectSelected() {
        new CollectSelectedTask().execute();
    }

    /**
     * The argument uses the same comma-separated form that collectSelected produces.
     */
    public void removeMembers(String items) {
        new RemoveMembersTask().execute(items);
    }

    public void removeAdapterItem(int position) {
        try {
            if (adapter != null) adapter.notifyItemRemoved(position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void reloadLayout(Configuration configuration) {
        try {
            // A new layout manager is built with the column count for the current orientation, and
            // the adapter is then refreshed; this needs createView to have run so recyclerView
            // exists.
            layoutManager = new GridLayoutManager(this.context, columnCount());
            recyclerView.setLayoutManager(layoutManager);
            refreshAdapter(false);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public void refreshAdapter(boolean resetScroll) {
        try {
            if (adapter != null) adapter.notifyDataSetChanged();
            // With resetScroll, the grid also jumps back to the first item at zero offset.
            if (resetScroll && layoutManager != null) layoutManager.scrollToPositionWithOffset(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPendingAction(String action) {
        pendingAction = action;
    }
}
