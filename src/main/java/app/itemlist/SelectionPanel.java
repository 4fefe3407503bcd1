/*
 * Builds and drives a selectable list panel: createView inflates a layout, binds the header,
 * search, bottom-bar and action views, and wires a RecyclerView backed by ItemListAdapter. A row
 * tap goes through toggleSelection, which either hands off to selectItem (pickMode 0, at most one
 * pick) or toggles in place. In both cases it marks each ListItem enabled or disabled and keeps
 * selectedItems and selectedCount in step. Confirming, by the action control or automatically on
 * the first pick when selectMode is 1, runs resetSelection then confirmSelection, which reports to
 * the SelectionListener. viewState (0 and 1 for the two tabs, 2, and 3 after select-all) decides
 * the title, icon tints and bottom bar. createView must run before the other instance methods,
 * since every view field is null until then.
 */
package app.itemlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.resources3.ColorIds;
import app.resources3.Dimens;
import app.resources3.DrawableIds;
import app.resources3.LayoutIds;
import app.resources3.MiscIds;
import app.resources3.ViewIds;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.dialoguelogiclib.lib.ListItem;
import com.quaravel.dialoguelogiclib.lib.MenuNode;
import com.quaravel.dialoguelogiclib.lib.RecyclerItemTouchListener;
import com.quaravel.dialoguelogiclib.lib.ScreenSizeHelper;
import com.quaravel.dialoguelogiclib.lib.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Acts as the adapter's ItemListener so filter results come back through onResultsChanged; row
 * taps arrive through the RecyclerItemTouchListener set up in initRecycler instead, which leaves
 * onItemClick empty.
 */
public class SelectionPanel implements ItemListAdapter.ItemListener {
    private TextView titleText, headerText;
    private final Context context;
    /**
     * The constructor keeps the caller's list reference and initRecycler hands that same reference
     * to the adapter.
     */
    private final ArrayList<ListItem> items;
    private final SelectionListener listener;
    /**
     * Set once in the constructor and passed back unchanged in every listener callback, so the
     * receiver can build a matching panel again.
     */
    private final boolean showLeftIcon, showRightIcon, showSelectAll, multiEnabled, allowCreate, allowInvite, allowShare;
    private final ArrayList<FileEntry> groups;
    private final MenuNode options;

    private View rootView;
    /**
     * 0 and 1 match the left and right header icons (tabs), 2 shows the confirm title, and 3 is
     * set only by setSelectAll; the bottom bar can be visible only in 0 or 1.
     */
    private int viewState = 0;
    private String communityName = "";
    /**
     * When 1, the first selected item triggers confirmation at once instead of revealing the
     * action control.
     */
    private int selectMode;
    /**
     * 0 routes taps through selectItem, which keeps at most one item; any other value lets
     * toggleSelection keep many and lets a long press start a selection.
     */
    private int pickMode;
    private FloatingActionButton fab;
    /**
     * Null until the first tap or long press made while selectedCount is 0; it is then created, or
     * cleared if it already exists.
     */
    private ArrayList<ListItem> selectedItems;
    private RelativeLayout headerBar;

    private RecyclerView recyclerView;
    private ItemListAdapter adapter;
    private TextView statusText, subtitleText, actionButton;
    /**
     * Kept equal to the size of selectedItems by hand: each add or remove of an item changes it by
     * one in the same step.
     */
    private int selectedCount;
    private ImageView loadingIcon, rightIcon, leftIcon;
    private EditText searchField;
    private ImageView searchButton, backButton;
    private RelativeLayout bottomBar;
    private CheckBox selectAllBox;
    /**
     * 1 selects a vertical list with the floating action button; any other value gives a
     * horizontal list with the text action button.
     */
    private int listType;

    public interface SelectionListener {
        void onConfirmSelection(int mode, ArrayList<ListItem> selectedItems,
                                ArrayList<FileEntry> groups, boolean multi,
                                boolean allowCreate, boolean allowInvite,
                                boolean allowShare, MenuNode menuNode);

        void onSelectAll(ArrayList<FileEntry> groups, boolean allowCreate,
                         boolean allowInvite, boolean allowShare, MenuNode menuNode);

        void onClose();

        void onSwitchToGroups(boolean showLeftIcon, boolean showRightIcon, boolean showSelectAll,
                              ArrayList<FileEntry> groups, boolean allowCreate,
                              boolean allowInvite, boolean allowShare, MenuNode menuNode);

        void onSwitchToMembers(boolean showLeftIcon, boolean showRightIcon, boolean showSelectAll,
                               ArrayList<FileEntry> groups, boolean allowCreate,
                               boolean allowInvite, boolean allowShare, MenuNode menuNode);
    }

    /**
     * Only stores its arguments; no views exist until createView, so view-touching methods called
     * earlier hit null fields inside their try blocks.
     */
    public SelectionPanel(Context context, ArrayList<ListItem> items, SelectionListener listener, int viewState,
                          boolean showLeftIcon, boolean showRightIcon, boolean showSelectAll,
                          ArrayList<FileEntry> groups, boolean multi, boolean allowCreate, boolean allowInvite,
                          boolean allowShare, MenuNode menuNode) {
        this.context = context;
        this.items = items;
        this.viewState = viewState;
        this.listener = listener;
        this.showLeftIcon = showLeftIcon;
        this.showRightIcon = showRightIcon;
        this.showSelectAll = showSelectAll;
        this.groups = groups;
        this.multiEnabled = multi;
        this.allowCreate = allowCreate;
        this.allowInvite = allowInvite;
        this.allowShare = allowShare;
        this.options = menuNode;
    }

    /* ==============================
                 * ItemListAdapter.ItemListener
                 * ============================== */

    @Override
    public void onItemClick(ListItem item, int position) {

    }

    /**
     * Called by the adapter after filtering; INVISIBLE rather than GONE keeps the status line's
     * space so the layout does not jump as results appear and vanish.
     */
    @Override
    public void onResultsChanged(boolean found) {
        if (found) {
            statusText.setVisibility(View.INVISIBLE);
            statusText.setText("");
        } else {
            statusText.setText("No results found");
            statusText.setVisibility(View.VISIBLE);
        }
    }

    /* ==============================
     * Core View Creation
     * ============================== */

    @SuppressLint("InflateParams")
    public View createView(int listType, String communityName, int selectMode, int pickMode) {

        // On the first call searchField is still null, so hideKeyboard's null check makes this a
        // no-op; on later calls it hides the keyboard for the previous search field.
        hideKeyboard();
        this.listType = listType;
        this.communityName = communityName;
        this.selectMode = selectMode;
        this.pickMode = pickMode;

        // Inflate the layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sits before the try block, so a missing inflater throws to the caller instead of being
        // printed.
        Objects.requireNonNull(inflater);
        // Inflated with no parent, so the caller is expected to attach the returned view itself.
        rootView = inflater.inflate(LayoutIds.selectionPanel, null);

        // Any exception while binding is printed and the partly set up rootView is still returned.
        try {
            // Bind views
            titleText = rootView.findViewById(ViewIds.titleText);
            rightIcon = rootView.findViewById(ViewIds.rightIcon);
            leftIcon = rootView.findViewById(ViewIds.leftIcon);
            headerText = rootView.findViewById(ViewIds.headerText);
            subtitleText = rootView.findViewById(ViewIds.subtitleText);
            selectAllBox = rootView.findViewById(ViewIds.selectAllBox);
            statusText = rootView.findViewById(ViewIds.statusText);
            searchField = rootView.findViewById(ViewIds.searchField);
            // The search field stays hidden until the search button's clearClickListener shows it.
            searchField.setVisibility(View.INVISIBLE);
            searchButton = rootView.findViewById(ViewIds.searchButton);
            headerBar = rootView.findViewById(ViewIds.headerBar);
            loadingIcon = rootView.findViewById(ViewIds.loadingIcon);
            loadingIcon.setVisibility(View.INVISIBLE);
            fab = rootView.findViewById(ViewIds.fab);
            fab.setVisibility(View.INVISIBLE);
            actionButton = rootView.findViewById(ViewIds.actionButton);
            // Starts GONE; setActionVisible later switches it between VISIBLE and INVISIBLE.
            actionButton.setVisibility(View.GONE);
            bottomBar = rootView.findViewById(ViewIds.bottomBar);
            backButton = rootView.findViewById(ViewIds.backButton);


            // Set title based on mode
            titleText.setVisibility(View.VISIBLE);

            // States 0 and 1 pick the same title, chosen by pickMode; state 2 uses the confirm
            // title; any other state keeps the layout's own text.
            if (viewState == 0) {
                titleText.setText(pickMode == 1 ? MiscIds.listTitleAlternate : MiscIds.listTitle);
            } else if (viewState == 1) {
                titleText.setText(pickMode == 1 ? MiscIds.listTitleAlternate : MiscIds.listTitle);
            } else if (viewState == 2) {
                titleText.setText(MiscIds.confirmTitle);
            }
            // Passes true, but setBottomBarVisible still hides the bar unless viewState is 0 or 1.
            setBottomBarVisible(true);
            // Toggle header elements
            if (showLeftIcon) {
                leftIcon.setVisibility(View.VISIBLE);
                leftIcon.setOnClickListener(allTabListener);
                headerText.setVisibility(View.GONE);
            } else {
                leftIcon.setVisibility(View.GONE);
                headerText.setVisibility(View.GONE);
            }

            if (showRightIcon) {
                rightIcon.setVisibility(View.VISIBLE);
                rightIcon.setOnClickListener(groupTabListener);
                headerText.setVisibility(View.GONE);
            } else {
                rightIcon.setVisibility(View.GONE);
                headerText.setVisibility(View.GONE);
            }

            // The checked listener is attached only when the box is shown, so a hidden box never
            // triggers setSelectAll.
            if (showSelectAll) {
                selectAllBox.setVisibility(View.VISIBLE);
                selectAllBox.setOnCheckedChangeListener(checkedChangeListener);
            } else {
                selectAllBox.setVisibility(View.GONE);
                subtitleText.setVisibility(View.GONE);
            }
            subtitleText.setVisibility(View.GONE);

            // FAB or action button
            if (listType == 1) {
                fab.setOnClickListener(actionClickListener);
            } else {
                actionButton.setOnClickListener(actionClickListener);
            }
            // The search button opens the search field through clearClickListener; the back button
            // either closes search or closes the panel, as decided in closeSearch.
            searchButton.setOnClickListener(clearClickListener);
            backButton.setOnClickListener(backClickListener);

            // Set up the list
            initRecycler(rootView, listType);

            // Added after initRecycler so the adapter normally exists by the first keystroke; the
            // watcher also checks for null.
            searchField.addTextChangedListener(searchWatcher);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Builds the adapter over the shared items list, picks orientation by listType, adds spacing,
     * turns off change animations, and attaches the scroll and touch listeners. Exceptions are
     * printed, which can leave recyclerView without an adapter.
     */
    private void initRecycler(View view, int listType) {
        try {
            recyclerView = view.findViewById(ViewIds.recyclerView);
            adapter = new ItemListAdapter(context, items, this, listType);

            // Set LayoutManager
            if (listType == 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            }

            // Add SpacingItemDecoration
            int spacing = getItemSpacing();
            // SpacingItemDecoration gets the screen-dependent spacing as its first and third
            // arguments and zero for the others.
            recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, 0, spacing, 0));

            // Configure item animator to prevent flicker
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            // With change animations off, the notifyItemChanged calls made on each selection
            // toggle redraw the row in place instead of cross-fading.
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }

            recyclerView.addOnScrollListener(scrollListener);

            // Set adapter
            recyclerView.setAdapter(adapter);

            // Add item touch listener
            recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(context, recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    try {
                        // Both branches toggle the tapped row; the only difference is that a tap
                        // made with nothing selected first empties or creates selectedItems, so no
                        // leftover entries are carried into a new selection.
                        if (selectedCount == 0) {
                            // Initialize selectedItems if it's null or ensure it's empty
                            if (selectedItems != null) {
                                selectedItems.clear();
                            } else {
                                selectedItems = new ArrayList<ListItem>();
                            }

                            toggleSelection(position);
                        } else {
                            toggleSelection(position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onItemLongClick(View v, int position) {
                    try {
                        // A long press starts a selection only when pickMode is 1 and nothing is
                        // selected yet; once something is selected, long presses do nothing and
                        // taps keep toggling.
                        if (pickMode == 1 && selectedCount == 0) {
                            // Clear selectedItems or initialize if it's null
                            if (selectedItems != null) {
                                selectedItems.clear();
                            } else {
                                selectedItems = new ArrayList<ListItem>();
                            }

                            toggleSelection(position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));
            // Tints the header icons to match the starting viewState; states 2 and 3 leave the
            // tints unchanged.
            updateTextColors(viewState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the default spacing. Small and normal screens keep it, large and extra-large
     * screens use the larger dimensions, and if no size matches or the helper throws, the default
     * is returned.
     */
    private int getItemSpacing() {
        // Fetch the default spacing size
        int spacing = (int) context.getResources().getDimensionPixelSize(Dimens.itemSpacing);
        try {
            // Initialize the helper class
            ScreenSizeHelper screenSizeHelper = new ScreenSizeHelper();

            // Determine spacing based on screen size
            if (screenSizeHelper.isSmallScreen(context) || screenSizeHelper.isNormalScreen(context)) {
                // Default spacing for small and normal screens
                spacing = (int) context.getResources().getDimensionPixelSize(Dimens.itemSpacing);
            } else if (screenSizeHelper.isLargeScreen(context)) {
                spacing = (int) context.getResources().getDimensionPixelSize(Dimens.itemSpacingLarge);
            } else if (screenSizeHelper.isXLargeScreen(context)) {
                spacing = (int) context.getResources().getDimensionPixelSize(Dimens.itemSpacingXLarge);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spacing;
    }

    /* ==============================
     * UI Mode + Selection Logic
     * ============================== */

    private void changeMode(int newViewState) {
        // Switching tabs starts by clearing every selected item, so no row stays enabled across
        // the switch, and it hides the action control before changing viewState.
        try {
            clearSelection();
            statusText.setVisibility(View.INVISIBLE);
            setActionVisible(listType, false);
            viewState = newViewState;
            updateTextColors(viewState);
            // Only 0 and 1 notify the listener. setSelectAll(false) also comes here with 0, so
            // unchecking select-all asks for the members view even if the right tab was active
            // before.
            if (viewState == 0 && listener != null) {
                listener.onSwitchToMembers(
                        showLeftIcon,
                        showRightIcon,
                        showSelectAll,
                        groups,
                        allowCreate,
                        allowInvite,
                        allowShare,
                        options
                );

            } else if (viewState == 1 && listener != null) {
                listener.onSwitchToGroups(
                        showLeftIcon,
                        showRightIcon,
                        showSelectAll,
                        groups,
                        allowCreate,
                        allowInvite,
                        allowShare,
                        options
                );

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 highlights the left icon and type 1 the right one; the select-all text turns inactive
     * in both. Only resource lookup failures are caught here, so other exceptions reach the
     * caller.
     */
    private void updateTextColors(int type) {
        try {
            if (type == 0) {
                tintIcon(context, leftIcon, ColorIds.activeTint);
                tintIcon(context, rightIcon, ColorIds.inactiveTint);
                selectAllBox.setTextColor(context.getResources().getColor(ColorIds.inactiveTint));
            } else if (type == 1) {
                tintIcon(context, rightIcon, ColorIds.activeTint);
                tintIcon(context, leftIcon, ColorIds.inactiveTint);
                selectAllBox.setTextColor(context.getResources().getColor(ColorIds.inactiveTint));

            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks backwards so that remove(i) never shifts an index not yet visited. Each removed item
     * is disabled and selectedCount drops by one, so 3 selected items take the count from 3 to 0.
     * A full refresh follows because the rows' positions are not known here.
     */
    public void clearSelection() {
        try {
            if (selectedItems != null && selectedItems.size() > 0) {
                for (int i = selectedItems.size() - 1; i >= 0; i--) {
                    selectedItems.get(i).setEnabled(false);
                    selectedItems.remove(i);
                    selectedCount--;

                }
            }

            refreshAdapter();
            setActionVisible(listType, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position indexes the adapter's filtered list, not items, so it stays correct while a
     * search filter is applied.
     */
    private void selectItem(int position) {

        try {
            // Stops any spinner left from an earlier confirmation before the selection changes.
            setLoading(false);
            // A position beyond the filtered list, for example after the filter shrank the list,
            // is ignored.
            if (adapter.getFilteredItems() != null && position < adapter.getFilteredItems().size()) {
                if (adapter.getFilteredItems().get(position).isEnabled()) {

                    adapter.getFilteredItems().get(position).setEnabled(false);
                    // Removes by object, so the item's place in selectedItems does not matter.
                    selectedItems.remove(adapter.getFilteredItems().get(position));
                    selectedCount = selectedCount - 1;
                    refreshItem(position);

                    if (selectedCount == 0) {

                        setActionVisible(listType, false);
                    }
                } else {
                    adapter.getFilteredItems().get(position).setEnabled(true);
                    selectedItems.add(adapter.getFilteredItems().get(position));
                    selectedCount = selectedCount + 1;
                    refreshItem(position);

                    // On the first pick, selectMode 1 confirms at once through resetSelection; any
                    // other mode reveals the action control for the user to confirm.
                    if (selectedCount == 1) {
                        if (selectMode != 1) {

                            setActionVisible(listType, true);
                        }
                        if (selectMode == 1) {
                            resetSelection();
                        }
                    } else if (selectedCount > 1) {
                        // Single selection: drop the oldest selected item
                        try {
                            // Example: A is selected and B is tapped, so the list is [A, B] and
                            // the count is 2. A is disabled and removed and the count returns to
                            // 1; a full refresh is needed because A's row position is not known.
                            // The action control stays as it was.
                            if (selectedItems != null && selectedItems.size() > 0) {
                                selectedItems.get(0).setEnabled(false);
                                selectedItems.remove(0);
                                selectedCount--;
                                refreshAdapter();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checking clears any individual picks, sets viewState to 3, dims both tab icons and shows the
     * action control. confirmSelection then sees the box checked and calls onSelectAll instead of
     * onConfirmSelection.
     */
    private void setSelectAll(boolean checked) {
        if (checked) {
            clearSelection();
            viewState = 3;
            selectAllBox.setTextColor(context.getResources().getColor(ColorIds.activeTint));
            tintIcon(context, rightIcon, ColorIds.inactiveTint);
            tintIcon(context, leftIcon, ColorIds.inactiveTint);
            setActionVisible(listType, true);
            searchButton.setVisibility(View.INVISIBLE);
            titleText.setVisibility(View.INVISIBLE);
            // The list and header are hidden and the status line is reused to describe the
            // send-to-all action, naming the community only when communityName is non-empty.
            if (recyclerView != null) {
                recyclerView.setVisibility(View.INVISIBLE);
                headerBar.setVisibility(View.INVISIBLE);
                if (communityName != null && communityName.length() > 0) {
                    statusText.setText("Send message to all members and groups in " + communityName + " community");
                } else {
                    statusText.setText("Send message to all members and groups in community");
                }
                statusText.setVisibility(View.VISIBLE);
            }
            hideKeyboard();
        } else {
            changeMode(0);
        }
    }

    /* ==============================
     * Helpers
     * ============================== */

    public static void tintIcon(Context context, ImageView icon, int colorId) {
        // A null icon is skipped. The color id is resolved through ContextCompat for the given
        // context and set as a single-color tint list, so every view state gets the same tint.
        if (icon != null) {
            try {
                icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, colorId)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does anything only when the input method is accepting text and the search field exists.
     * HIDE_NOT_ALWAYS leaves a keyboard that was explicitly forced open in place.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm.isAcceptingText() && searchField != null) {
                // Hide keyboard for the given EditText field
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when the changed rows' positions are not known, such as after clearSelection or
     * dropping the oldest pick.
     */
    public void refreshAdapter() {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position must be the same filtered-list index used to read getFilteredItems, so the
     * correct row is redrawn.
     */
    private void refreshItem(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * The viewState 2 branch and the other branch perform identical steps, so the result depends
     * only on listType and visible. The FAB animates through show and hide, while the text button
     * switches between VISIBLE and INVISIBLE. A missing control simply returns.
     */
    private void setActionVisible(int listType, boolean visible) {
        try {
            if (viewState == 2) {
                if (visible) {
                    if (listType == 1) {
                        if (fab == null) {
                            return;
                        }
                        fab.show();
                    } else {
                        if (actionButton == null) {
                            return;
                        }
                        actionButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (listType == 1) {
                        if (fab == null) {
                            return;
                        }
                        fab.hide();
                    } else {
                        if (actionButton == null) {
                            return;
                        }
                        actionButton.setVisibility(View.INVISIBLE);
                    }

                }
            } else {
                if (visible) {
                    if (listType == 1) {
                        if (fab == null) {
                            return;
                        }
                        fab.show();
                    } else {
                        if (actionButton == null) {
                            return;
                        }
                        actionButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (listType == 1) {
                        if (fab == null) {
                            return;
                        }
                        fab.hide();
                    } else {
                        if (actionButton == null) {
                            return;
                        }
                        actionButton.setVisibility(View.INVISIBLE);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In viewState 2 it hides the action control, title and search button and starts the spinner
     * before confirming. In other states it goes straight to confirmSelection. The spinner stops
     * at the next setLoading(false), from a later selection change or removeFirstSelected.
     */
    public void resetSelection() {
        try {
            if (viewState == 2) {
                setActionVisible(listType, false);
                if (listType == 1) {
                    fab.setVisibility(View.INVISIBLE);
                } else {
                    actionButton.setVisibility(View.INVISIBLE);
                }
                titleText.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                setLoading(true);
            }
            confirmSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the keyboard first so a tap made while searching does not leave it covering the list.
     */
    private void toggleSelection(int position) {
        try {
            hideKeyboard();

            if (pickMode == 0) {
                selectItem(position);
            } else {
                // This multi-pick path has no limit, unlike selectItem: each new pick is added.
                // The action control appears at the first pick and hides again when the count
                // returns to 0.
                setLoading(false);
                if (adapter.getFilteredItems() != null && position < adapter.getFilteredItems().size()) {
                    if (adapter.getFilteredItems().get(position).isEnabled()) {

                        adapter.getFilteredItems().get(position).setEnabled(false);
                        selectedItems.remove(adapter.getFilteredItems().get(position));
                        selectedCount = selectedCount - 1;
                        refreshItem(position);

                        if (selectedCount == 0) {
                            setActionVisible(listType, false);
                        }
                    } else {

                        adapter.getFilteredItems().get(position).setEnabled(true);
                        selectedItems.add(adapter.getFilteredItems().get(position));
                        selectedCount = selectedCount + 1;
                        refreshItem(position);

                        // Only the transition from 0 to 1 acts, so in selectMode 1 confirmation
                        // happens once on the first pick and later picks do not confirm again.
                        if (selectedCount == 1) {
                            if (selectMode != 1) {
                                setActionVisible(listType, true);
                            }
                            if (selectMode == 1) {
                                resetSelection();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A checked select-all box takes precedence over individual picks. With the box unchecked and
     * nothing selected, no callback is made.
     */
    private void confirmSelection() {

        try {
            if (selectAllBox.isChecked()) {
                if (listener != null) {
                    listener.onSelectAll(groups, allowCreate, allowInvite, allowShare, options);
                }

            } else if (selectedCount != 0) {
                if (listener != null) {
                    // Passes pickMode as the mode and the panel's own selectedItems object, so
                    // later changes by clearSelection or removeFirstSelected alter the same list
                    // the listener received.
                    listener.onConfirmSelection(
                            pickMode,
                            selectedItems,
                            groups,
                            multiEnabled,
                            allowCreate,
                            allowInvite,
                            allowShare,
                            options);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scans the filtered list from the top and deselects the first enabled item, which is the
     * first by display position, not necessarily the oldest pick. It also stops the spinner and
     * restores the title and search button that resetSelection hid, unless the search field is
     * open.
     */
    public void removeFirstSelected() {
        try {
            setLoading(false);
            // Stays -1 when no visible item is enabled; then no row is refreshed and only the
            // loading and visibility changes apply.
            int positionToRemove = -1;

            for (int i = 0; i < adapter.getFilteredItems().size(); i++) {
                if (adapter.getFilteredItems().get(i).isEnabled()) {
                    adapter.getFilteredItems().get(i).setEnabled(false);
                    selectedItems.remove(adapter.getFilteredItems().get(i));
                    selectedCount = selectedCount - 1;
                    positionToRemove = i;
                    break;
                }
            }

            if (adapter != null && positionToRemove != -1) {
                adapter.notifyItemChanged(positionToRemove);
            }
            if (searchField.getVisibility() != View.VISIBLE) {
                titleText.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Not used
        }

        // Filters on every change with trimmed text, so "  ab " filters as "ab"; the adapter
        // reports the outcome through onResultsChanged.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (adapter != null) {
                adapter.getFilter().filter(s.toString().trim());
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Not used
        }
    };

    /**
     * One control serves both purposes: closeSearch decides whether this press closes search or
     * the whole panel.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeSearch();
        }
    };

    /**
     * Opens search: hides the tapped search button itself, shows the field, hides the title and
     * bottom bar, and swaps the back icon. closeSearch reverses each of these steps.
     */
    View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setVisibility(View.INVISIBLE);
            searchField.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.INVISIBLE);
            setBottomBarVisible(false);
            backButton.setImageResource(DrawableIds.searchBackIcon);
        }
    };


    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetSelection();
        }
    };

    /**
     * Ignores taps on the tab already active, so the selection is not cleared for nothing; from
     * state 3 a tap still switches to 0.
     */
    View.OnClickListener allTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (viewState != 0) changeMode(0);
        }
    };

    View.OnClickListener groupTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (viewState != 1) changeMode(1);
        }
    };

    /**
     * Also fires when the checked state is changed from code, not only by the user.
     */
    CheckBox.OnCheckedChangeListener checkedChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setSelectAll(isChecked);
        }
    };

    /**
     * Hides the FAB as soon as the list moves and brings it back once scrolling stops, under the
     * conditions below.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // When scrolling stops, show the FAB only if there are selected items, the list
                // uses the FAB and no confirmation is loading.
                if (selectedCount != 0 && fab != null && listType == 1
                        && (loadingIcon == null || loadingIcon.getVisibility() != View.VISIBLE)) {
                    fab.show();
                }
            }
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // When scrolling (vertically) is detected, immediately hide the FAB.
            if (dy != 0 && fab != null) {
                fab.hide();
            }
        }
    };

    /**
     * Back acts in two steps: the first press closes an open search and the second calls onClose.
     * Setting the text to empty fires the search watcher with an empty filter, so the full list
     * returns.
     */
    public void closeSearch() {
        try {
            if (searchField.getVisibility() == View.VISIBLE) {
                // Hide the search field and show the title and search button again
                searchField.setVisibility(View.INVISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                setBottomBarVisible(true);
                backButton.setImageResource(DrawableIds.backIcon);
                searchField.setText("");
                hideKeyboard();
            } else {
                if (listener != null) {
                    listener.onClose();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each start builds a new rotation, one full turn about the icon's centre every 500 ms,
     * repeating until clearAnimation is called with false.
     */
    public void setLoading(boolean isLoading) {
        try {
            if (isLoading) {
                // Make the loading icon visible and start rotation animation
                loadingIcon.setVisibility(View.VISIBLE);
                RotateAnimation rotateAnimation = new RotateAnimation(
                        0, 360,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f
                );
                rotateAnimation.setDuration(500);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                loadingIcon.startAnimation(rotateAnimation);
            } else {
                // Stop the animation and hide the loading icon
                loadingIcon.clearAnimation();
                loadingIcon.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only states 0 and 1 can show the bar; in states 2 and 3 it is always GONE whatever the
     * argument, and GONE frees its layout space.
     */
    public void setBottomBarVisible(boolean isVisible) {
        try {
            if (viewState == 0 || viewState == 1) {
                if (isVisible) {
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    bottomBar.setVisibility(View.GONE);
                }
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
