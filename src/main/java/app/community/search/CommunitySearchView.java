/*
 * Builds a member and group picker panel: createView inflates the layout, binds its views and
 * wires listeners, and a RecyclerView backed by ItemListAdapter shows the items passed to the
 * constructor. Taps on list rows go through onItemClicked, which keeps a multi-item selection, or
 * toggleSelection, which keeps at most one item; both update the shared selectedItems list and
 * selectedCount. Once a selection exists, the FAB or action text submits it through resetSearch
 * and submitSelection to the SearchCallback. A "send to all" checkbox switches to state 3 and
 * submits filters instead of items. The constructor only stores settings, so createView must run
 * before any method that touches a view.
 */
package app.community.search;

import android.content.Context;
import android.content.res.ColorStateList;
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.res2.CaseDimens;
import app.res2.DrawableIds;
import app.res2.LayoutIds;
import app.res2.ScreenIds;
import app.res2.StringIds;
import app.res2.ViewIds;
import app.cases.config.ScreenSizeChecker;
import app.cases.config.ScreenUtils;
import app.cases.model.FixedSpacingDecoration;
import app.cases.model.RecordTouchListener;

import com.ixteDex.casesBase.cases.base.details.list.CaseMember;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Acts as the adapter's ItemActionListener, so ItemListAdapter can report filter results back
 * through onResultsVisibilityChanged.
 */
public class CommunitySearchView implements ItemListAdapter.ItemActionListener {
    /**
     * Used for resources, system services and colour lookups; it must stay valid as long as the
     * view is in use.
     */
    private Context context;
    private View rootView;

    private ItemListAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout contentLayout;
    private TextView subtitleText;
    private TextView titleText;
    private EditText searchField;
    private CheckBox checkBox;
    private ImageView rightIcon;
    private TextView emptyMessage;
    private  ImageView leftIcon;
    private   ImageView clearIcon;
    private FloatingActionButton fab;
    private TextView actionText;
    private RelativeLayout overlayLayout;
    private ImageView toggleIcon; // Toggle between search and close
    private TextView hintText;
    private int state = 0; // 0 = persons, 1 = groups, 2 = tags, 3 = send to all
    private boolean hidePersonIcon;
    private boolean hideGroupIcon;
    private boolean showCheckBox;
    /**
     * Tags and the include/show flags below are never read here; they are only passed through to
     * SearchCallback methods.
     */
    private ArrayList<String> filterTags;
    private boolean includeAll;
    private boolean showAll;
    private boolean showGroups;
    private boolean showPersons;
    /**
     * 1 selects a vertical list with the FAB as submit control; any other value selects a
     * horizontal list with actionText as the control.
     */
    private int searchType;
    /**
     * When 1, picking the first item submits at once through resetSearch instead of showing the
     * submit control.
     */
    private int actionMode;
    private int selectMode; // SINGLE(0) or MULTIPLE(1)
    /**
     * Inserted into the "send to all" message; an empty or null name selects the generic wording.
     */
    private String communityName = "";
    private ImageView loadingIcon;

    /**
     * May be null; every call site checks it before invoking.
     */
    private SearchCallback callback;
    /**
     * Passed straight to ItemListAdapter, which filters it; selection positions refer to the
     * adapter's filtered list, not to this list.
     */
    private ArrayList<CaseMember> items;
    /**
     * Null until the first tap, when the touch listener creates it; it holds the same CaseMember
     * objects whose selected flag is set.
     */
    private ArrayList<CaseMember> selectedItems;
    /**
     * Kept in step with selectedItems by hand: each add or remove on the list pairs with an
     * increment or decrement here.
     */
    private int selectedCount;




/**
 * Stores configuration only; no views exist yet, and selectedItems stays null until the first tap
 * on a list item.
 */
public CommunitySearchView(Context context, ArrayList<CaseMember> items, SearchCallback callback,
                           int initialState, boolean hidePersonIcon, boolean hideGroupIcon,
                           boolean showCheckBox, ArrayList<String> filterTags,
                           boolean includeAll, boolean showAll, boolean showGroups,
                           boolean showPersons) {
    this.context = context;
    this.items = items;
    this.state = initialState;
    this.callback = callback;
    this.hidePersonIcon = hidePersonIcon;
    this.hideGroupIcon = hideGroupIcon;
    this.showCheckBox = showCheckBox;
    this.filterTags = filterTags;
    this.includeAll = includeAll;
    this.showAll = showAll;
    this.showGroups = showGroups;
    this.showPersons = showPersons;
}
    /**
     * Only states 0 and 1 honour the visible flag; in state 2, state 3 and any other value the
     * overlay is always hidden.
     */
    private void setOverlayVisibility(int state, boolean visible) {
        try {
            if (state == 0 || state == 1) { // Show overlay for groups and persons
                if (visible) {
                    overlayLayout.setVisibility(View.VISIBLE);
                } else {
                    overlayLayout.setVisibility(View.GONE);
                }
            } else if (state == 2) { // Hide overlay for search
                overlayLayout.setVisibility(View.GONE);
            }
            else { // Hide overlay in all other states
                overlayLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multi-select path, used when selectMode is not 0. Tapping a selected row removes it and
     * tapping an unselected one adds it. Crossing from zero to one item refreshes the list and
     * either shows the submit control or, with actionMode 1, submits at once. Dropping back to
     * zero hides the control again. The try block catches any exception, prints it and drops the
     * tap.
     */
    private void onItemClicked(int position) {
        try {

            // Hide keyboard on item selection
            hideKeyboard();

            if (selectMode != 0) {
                setLoading(false);

                    // Guards against positions from a touch that no longer exist after the filter
                    // shrank the list, for example position 5 when only 3 rows match.
                    if (adapter.getFilteredItems() != null  && position < adapter.getFilteredItems().size()) {
                        // Toggle selection
                        if (adapter.getFilteredItems().get(position).isSelected()) {
                            adapter.getFilteredItems().get(position).setSelected(false);
                            // Removes by object identity, so the same CaseMember instance must
                            // have been added earlier by this method.
                            selectedItems.remove(adapter.getFilteredItems().get(position));
                            selectedCount--;
                            if (selectedCount == 0) {
                                updateSelectionState(false, true);
                                updateActionButton(searchType, false);
                            }

                        } else {

                            adapter.getFilteredItems().get(position).setSelected(true);
                            selectedItems.add(adapter.getFilteredItems().get(position));
                            selectedCount++;
                            // Only the transition from zero to one refreshes the whole list; later
                            // additions skip the full rebind because updateSelectionState gets
                            // false.
                            if (selectedCount == 1) { // First Item Selected

                                updateSelectionState(true, true);
                                // Action mode 1 submits the selection right away
                                if (actionMode != 1) {
                                    updateActionButton(searchType, true);
                                }
                                if (actionMode == 1) {
                                    resetSearch();
                                }

                            } else {  // After Selection
                                updateSelectionState(true, false);
                            }
                        }
                        // Tells the adapter which row changed so it can redraw that position with
                        // its new selected flag.
                        if (adapter != null) {
                            adapter.setItemSelected(position, adapter.getFilteredItems().get(position));
                        }
                    }

            }
            else {
                // selectMode 0 uses the single-item variant, which keeps no more than one item
                // selected.
                toggleSelection(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Swaps the highlight between the two icons: in state 0 the left icon gets homeScreen and the
     * right gets listScreen, and state 1 reverses this. The checkbox label is set to listScreen in
     * both. States 2 and 3 leave colours unchanged.
     */
    private void updateTextColors(int state) {
        try {
            if (state == 0) { // Persons state
                tintImage(context, leftIcon, ScreenIds.homeScreen);
                tintImage(context, rightIcon, ScreenIds.listScreen);
                checkBox.setTextColor(context.getResources().getColor(ScreenIds.listScreen));
            } else if (state == 1) { // Groups state
                tintImage(context, rightIcon, ScreenIds.homeScreen);
                tintImage(context, leftIcon, ScreenIds.listScreen);
                checkBox.setTextColor(context.getResources().getColor(ScreenIds.listScreen));
            }
        } catch (android.content.res.Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checking clears any item selection, sets state 3, dims both icons, shows the submit control,
     * hides the list and shows the "send to all" message. Unchecking goes back to persons mode
     * through setMode(0), which also clears the message and hides the submit control.
     */
    private void onSendToAllToggled(boolean checked) {
        if (checked) {
            // Clear any personal/group selection when Send to All is enabled
            clearSelection();
            // state 3 is not handled by updateTextColors or the tab listeners, so both tabs can
            // switch away from it.
            state = 3;

            // Set text colors for label
            checkBox.setTextColor(context.getResources().getColor(ScreenIds.homeScreen));

            // Set colors for icons to ScreenIds.listScreen
            tintImage(context, rightIcon, ScreenIds.listScreen);
            tintImage(context, leftIcon, ScreenIds.listScreen);

            // Shows the submit control even with nothing selected, because submitSelection checks
            // the checkbox before the selection count.
            updateActionButton(searchType, true);

            // Hide search-related icons and views
            ScreenUtils.hideWithCircularReveal(clearIcon);
            ScreenUtils.hideWithCircularReveal(hintText);

            // Show the emptyMessage with the required text
            if (recyclerView != null) {
                // The list is made INVISIBLE rather than GONE, so the layout keeps its space and
                // the message appears in the same area.
                recyclerView.setVisibility(View.INVISIBLE);
                contentLayout.setVisibility(View.INVISIBLE);

            if (communityName != null && communityName.length() > 0) {
                emptyMessage.setText("Send message to all members and groups in " + communityName + " community");
            } else {
                emptyMessage.setText("Send message to all members and groups in community");
            }
            ScreenUtils.showWithCircularReveal(emptyMessage);
            }

            hideKeyboard();
        }
        else {
            // Reset to default mode
            setMode(0);
        }
    }

    /**
     * Attached in createView only when showCheckBox is true.
     */
    CompoundButton.OnCheckedChangeListener sendToAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onSendToAllToggled(isChecked);
        }
    };


    /**
     * Builds the list: vertical for searchType 1, horizontal otherwise, with screen-size spacing
     * and no change animations. A touch listener routes taps into the selection logic. The view
     * must already hold ViewIds.recyclerView, and the other views must be bound before this runs
     * because updateTextColors at the end reads checkBox and the icons.
     */
    private void setupRecyclerView(View view, int searchType, String category) {
        try {
            recyclerView = (RecyclerView) view.findViewById(ViewIds.recyclerView);

            adapter = new ItemListAdapter(context, items, this,
                                          searchType, category);
            if (searchType == 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            }
            else {
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            }

            // Calculate and apply dynamic spacing as FixedSpacingDecoration
            int spacing = computeSpacing();
            // The computed spacing is passed in the first and third arguments of
            // FixedSpacingDecoration, and 0 in the other two.
            recyclerView.addItemDecoration(new FixedSpacingDecoration(spacing, 0, spacing, 0));

            // Disable item animator for RecyclerView
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            // Turning off change animations stops RecyclerView from cross-fading a row each time
            // its selection flag is redrawn.
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }

            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.setAdapter(adapter);

            recyclerView.addOnItemTouchListener(new RecordTouchListener(context, recyclerView, new RecordTouchListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // With nothing selected, each tap starts from an empty list, and a list is
                        // created the first time, so onItemClicked never adds to a null list.
                        if (selectedCount == 0) {
                            if (selectedItems != null) {
                                selectedItems.clear();
                            } else {
                                selectedItems = new ArrayList<>();
                            }
                        }
                        onItemClicked(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    try {
                        // Long press is ignored in single-select mode and whenever a selection
                        // already exists, so it can only start a selection, never toggle one.
                        if (selectMode == 1) { // Long click only starts a selection in multiple selection mode
                            if (selectedCount == 0) {
                                if (selectedItems != null) {
                                    selectedItems.clear();
                                } else {
                                    selectedItems = new ArrayList<>();
                                }
                                onItemClicked(position);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));

            updateTextColors(state);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the selection and hides the message and submit control before changing state, so
     * nothing picked in the old mode carries over. It then recolours the icons and asks the
     * callback to load persons (0) or groups (1). Other modes only change state and colours.
     */
    private void setMode(int mode) {
        try {
            clearSelection();
            emptyMessage.setVisibility(View.INVISIBLE);
            updateActionButton(searchType, false);
            state = mode;
            updateTextColors(mode);

            if (mode == 0) {
                if (callback != null ){
                    callback.onPersonsSelected(hidePersonIcon, hideGroupIcon, showCheckBox,
                            filterTags, showAll, showGroups, showPersons);
                }
            }
            else if (mode == 1) {
                if (callback != null ){
                    callback.onGroupsSelected(hidePersonIcon, hideGroupIcon, showCheckBox,
                            filterTags, showAll, showGroups, showPersons);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * The colour argument is a resource id, resolved through ContextCompat and applied as a
     * single-colour tint; a null image is ignored.
     */
    public static void tintImage(Context context, ImageView image, int color) {
        try {
            if ((image != null)) {
                image.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, color)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResultsVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            ScreenUtils.hideWithCircularReveal(emptyMessage);
            emptyMessage.setText("");
        }
        else {
            emptyMessage.setText("No results found");
            ScreenUtils.showWithCircularReveal(emptyMessage);
        }
    }

    /**
     * The flags decide how much is refreshed: updateAdapter true rebinds every row through
     * notifyAdapterChanged so selection visuals match the data, and false does nothing.
     */
    private void updateSelectionState(boolean selectionMode, boolean updateAdapter) {
        // Update the RecyclerView to show selection state
        if (updateAdapter) {
            try {
                notifyAdapterChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts from spacingNormal, and the screen checks run in the order small, normal, large,
     * xlarge. Large and xlarge screens switch to spacingLarge and spacingXLarge. If no check
     * matches or the checker throws, the normal value is kept.
     */
    private int computeSpacing() {
        int spacing = context.getResources().getDimensionPixelSize(CaseDimens.spacingNormal);
        try {
            ScreenSizeChecker checker = new ScreenSizeChecker();
            if (checker.isSmallScreen(context)) {
                spacing = context.getResources().getDimensionPixelSize(CaseDimens.spacingNormal);
            } else if (checker.isNormalScreen(context)) {
                spacing = context.getResources().getDimensionPixelSize(CaseDimens.spacingNormal);
            } else if (checker.isLargeScreen(context)) {
                spacing = context.getResources().getDimensionPixelSize(CaseDimens.spacingLarge);
            } else if (checker.isXLargeScreen(context)) {
                spacing = context.getResources().getDimensionPixelSize(CaseDimens.spacingXLarge);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spacing;
    }

    /**
     * isReset true shows the submit control and false hides it. searchType 1 picks the FAB and any
     * other value picks actionText, and a null control is skipped. The result is the same for
     * every state value.
     */
    private void updateActionButton(int searchType, boolean isReset) {
        try {
            if (state == 2) {
                if (isReset) {
                    if (searchType == 1) {
                        if (fab != null) {
                            fab.show();
                        }
                    } else if (actionText != null) {
                        ScreenUtils.showWithCircularReveal(actionText);
                    }
                } else {
                    if (searchType == 1) {
                        if (fab != null) {
                            fab.hide();
                        }
                    } else if (actionText != null) {
                        ScreenUtils.hideWithCircularReveal(actionText);
                    }
                }
            } else {
                if (isReset) {
                    if (searchType == 1) {
                        if (fab != null) {
                            fab.show();
                        }
                    } else if (actionText != null) {
                        ScreenUtils.showWithCircularReveal(actionText);
                    }
                } else {
                    if (searchType == 1) {
                        if (fab != null) {
                            fab.hide();
                        }
                    } else if (actionText != null) {
                        ScreenUtils.hideWithCircularReveal(actionText);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true shows the spinner and rotates it full circle around its centre every 500 ms, repeating
     * without end. false stops the rotation and hides it; clearAnimation is needed because an
     * INVISIBLE view would otherwise keep its running animation.
     */
    private void setLoading(boolean reset) {
        try {
            if (reset) {
                ScreenUtils.showWithCircularReveal(loadingIcon);
                RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(500);
                rotate.setRepeatCount(Animation.INFINITE);
                loadingIcon.startAnimation(rotate);
            } else {
                loadingIcon.clearAnimation();
                loadingIcon.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * In state 2 the submit control, clear icon and hint are hidden and the spinner starts before
     * submitting. In other states the selection is submitted with the controls left as they are.
     */
    private void resetSearch() {
        try {
            if (state == 2) {
                updateActionButton(searchType, false);
                if (searchType == 1) {
                    ScreenUtils.hideWithCircularReveal(fab);
                } else {
                    ScreenUtils.hideWithCircularReveal(actionText);
                }
                ScreenUtils.hideWithCircularReveal(clearIcon);
                ScreenUtils.hideWithCircularReveal(hintText);
                setLoading(true);
            }
            submitSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-select path, used when selectMode is 0. Adding a second item deselects and removes
     * the oldest one, so at most one stays selected. For example, with A selected, tapping B makes
     * the list [A, B] and the count 2; then A is removed, giving [B] and a count of 1. Tapping the
     * selected item clears it and hides the submit control.
     */
    private void toggleSelection(int position) {
        try {
            setLoading(false);

            if (adapter.getFilteredItems() != null  && position < adapter.getFilteredItems().size()) {
                    // Toggle selection
            if (adapter.getFilteredItems().get(position).isSelected()) {
                adapter.getFilteredItems().get(position).setSelected(false);
                selectedItems.remove(adapter.getFilteredItems().get(position));
                selectedCount--;
                if (selectedCount == 0) {
                    updateSelectionState(false, true);
                    updateActionButton(searchType, false);
                }

            } else {

                adapter.getFilteredItems().get(position).setSelected(true);
                selectedItems.add(adapter.getFilteredItems().get(position));
                selectedCount++;
                if (selectedCount == 1) { // First Item Selected

                    updateSelectionState(true, true);
                    if (actionMode != 1) {
                        updateActionButton(searchType, true);
                    }
                    if (actionMode == 1) {
                        resetSearch();
                    }

                } else if (selectedCount > 1){  // Only one item stays selected: drop the earlier one
                    try {
                        if ((selectedItems != null) &&  (selectedItems.size() > 0)) {
                            selectedItems.get(0).setSelected(false);
                            selectedItems.remove(0);
                            selectedCount--;
                        }

                        // A full rebind is needed here because the deselected item may be at any
                        // position, not only the tapped one.
                        updateSelectionState(false, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    updateSelectionState(true, false);
                }
            }

               if (adapter != null) {
                adapter.setItemSelected(position, adapter.getFilteredItems().get(position));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The checkbox wins: when checked, the filters are submitted and any selected items are
     * ignored. Otherwise items are submitted only if at least one is selected, and with zero
     * selected nothing is sent.
     */
    private void submitSelection() {
        try {
            if (checkBox.isChecked()) { // Send to all
                if (callback != null) {
                    callback.onSearchWithFilters(filterTags, showAll, showGroups, showPersons);
                }
            } else if (selectedCount != 0) { // Selected items
                if (callback != null) {
                    callback.onSelectionSubmitted(selectMode, selectedItems,
                            filterTags, includeAll, showAll, showGroups, showPersons);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only acts when the keyboard is taking input and the search field is bound, since hiding
     * needs the field's window token.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                if (searchField != null) {
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Filters on each keystroke with surrounding whitespace trimmed, so "  ann " and "ann" give
     * the same results. Results arrive through onResultsVisibilityChanged.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (adapter != null) {
                adapter.getFilter().filter(s.toString().trim());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Attached to toggleIcon: closes the open search field, or asks the callback to clear when the
     * field is already closed.
     */
    View.OnClickListener toggleListener  = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onClearClicked();
        }
    };

    /**
     * Attached to clearIcon: replaces the tapped icon with the search field, hides the hint and
     * overlay, and switches toggleIcon to its close image so the next toggle tap closes the
     * search.
     */
    View.OnClickListener clearListener  = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Open the search field
            ScreenUtils.hideWithCircularReveal(view);
            ScreenUtils.showWithCircularReveal(searchField);
            ScreenUtils.hideWithCircularReveal(hintText);
            setOverlayVisibility(state, false);
            toggleIcon.setImageResource(DrawableIds.iconClose); // Show close icon
        }
    };


    /**
     * Rebinds every row; it is safe to call before createView because a null adapter is skipped.
     */
    public void notifyAdapterChanged() {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the FAB out of the way while the list moves: any vertical movement hides it, and it
     * comes back when scrolling stops, but only if something is selected.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (selectedCount != 0) {
                    if (fab != null) {
                        fab.show();
                    }
                }
            }
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Only dy is checked, so a horizontal list (searchType other than 1) never hides the
            // FAB while scrolling.
            if ((dy != 0)) {
                if (fab != null) {
                    fab.hide(); // Hide FAB
                }
            }
        }
    };

    /**
     * Shared by the FAB and actionText; createView attaches it to whichever one searchType
     * selects.
     */
    View.OnClickListener resetListener  = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            resetSearch();
        }
    };

    /**
     * The guard stops a second tap on the active tab from clearing the selection and reloading
     * data.
     */
    View.OnClickListener personTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (state != 0) { // Only switch if not already in persons mode
                setMode(0);
            }
        }
    };

    View.OnClickListener groupTabListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (state != 1) { // Only switch if not already in groups mode
                setMode(1);
            }
        }
    };



    @Override
    public void onItemSelected(CaseMember community, int position) {

    }

    /**
     * Walks backwards so removing index i does not shift the items still to visit; selectedCount
     * drops once per removed item and ends at zero if it matched the list size. The list is then
     * rebound and the submit control hidden, even when nothing was selected.
     */
    public void clearSelection() {
        try {
            if ((selectedItems != null) &&  (selectedItems.size() > 0)) {
                for (int i = selectedItems.size() - 1; i >= 0; i--) {
                    selectedItems.get(i).setSelected(false);
                    selectedItems.remove(i);
                    selectedCount--;
                }
            }

            updateSelectionState(false, true);
            updateActionButton(searchType, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the search field is open, this closes it, restores the clear icon, hint and overlay, and
     * switches back to the search image. Emptying the text makes the watcher filter with an empty
     * string. If the field is already closed, the callback is told the search was cleared.
     */
    public void onClearClicked() {
        try {
            // Toggle between search mode and callback
            if (searchField.getVisibility() == View.VISIBLE) {
                // Currently in search mode, close the search field
                ScreenUtils.hideWithCircularReveal(searchField);
                ScreenUtils.showWithCircularReveal(clearIcon);
                ScreenUtils.showWithCircularReveal(hintText);
                setOverlayVisibility(state, true);
                toggleIcon.setImageResource(DrawableIds.iconSearch); // Show search icon

                searchField.setText("");
                // Hide keyboard on search mode exit
                hideKeyboard();
            } else {
                // Perform callback
                if (callback != null) {
                    callback.onSearchCleared();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called once before any other view work: it stores the mode arguments read by the
     * selection and submit logic, and inflates the layout with no parent. It hides the search
     * field, spinner and submit controls, picks a hint from state and selectMode, and wires the
     * listeners and list. Any exception is printed and the partly bound view is still returned.
     */
    public View createView(int searchType, String name, int actionMode, int selectMode, String category) {

    this.searchType = searchType;
    communityName = name;
    this.actionMode = actionMode;
    this.selectMode = selectMode;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Fails fast if the inflater service is missing, before any view lookup.
    Objects.requireNonNull(inflater);
    rootView = inflater.inflate(LayoutIds.communitySearchView, null);

    try {
        hintText = (TextView) rootView.findViewById(ViewIds.hintText);
        rightIcon = rootView.findViewById(ViewIds.rightIcon);
        leftIcon = rootView.findViewById(ViewIds.leftIcon);
        titleText = rootView.findViewById(ViewIds.titleText);
        subtitleText = rootView.findViewById(ViewIds.subtitleText);
        checkBox  = rootView.findViewById(ViewIds.checkBox);
        emptyMessage = (TextView) rootView.findViewById(ViewIds.emptyMessage);
        searchField = rootView.findViewById(ViewIds.searchField);
        searchField.setVisibility(View.INVISIBLE);

        clearIcon = rootView.findViewById(ViewIds.clearIcon);
        contentLayout = rootView.findViewById(ViewIds.contentLayout);
        loadingIcon = rootView.findViewById(ViewIds.loadingIcon);
        loadingIcon.setVisibility(View.INVISIBLE);
        fab = rootView.findViewById(ViewIds.fab);
        fab.setVisibility(View.INVISIBLE);
        actionText = (TextView) rootView.findViewById(ViewIds.actionText);
        actionText.setVisibility(View.GONE);
        overlayLayout = rootView.findViewById(ViewIds.overlayLayout);
        toggleIcon = (ImageView) rootView.findViewById(ViewIds.toggleIcon);
        hintText.setVisibility(View.VISIBLE);
        // In state 0 with multi-select, the hint follows category, so category must be non-null
        // there; a value other than "person" or "group" leaves the hint unchanged. State 3 and
        // other values set no hint.
        if (state == 0) { // If set to person, set hint as person
            if (selectMode == 1) {
                if (category.contentEquals("person")) {
                    hintText.setText(StringIds.hintPersons);
                }
                else if (category.contentEquals("group")){
                    hintText.setText(StringIds.hintGroups);
                }
            }
            else {
                hintText.setText(StringIds.hintAll);
            }

        }
        else if (state == 1) { // If set to group, set hint as all if selection mode is single else set it as persons
            if (selectMode == 1) {
                    hintText.setText(StringIds.hintPersons);
            }
            else {
                hintText.setText(StringIds.hintAll);
            }
        }
        else if (state == 2) { // Set hint as tags
            hintText.setText(StringIds.hintTags);
        }

        // Set initial display based on state
        setOverlayVisibility(state, true);

        // Both branches hide leftIcon and titleText, and the next block does the same for
        // rightIcon, so neither icon is shown whatever the flags say.
        if (hidePersonIcon) {
            leftIcon.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        } else {
            leftIcon.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        }

        if (hideGroupIcon) {
            rightIcon.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        } else {
            rightIcon.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        }

        if (showCheckBox) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(sendToAllListener);
        }
        else {
            checkBox.setVisibility(View.GONE);
            subtitleText.setVisibility(View.GONE);
        }

        // Runs after the checkbox block, so subtitleText ends hidden in both cases.
        subtitleText.setVisibility(View.GONE);

        if (searchType == 1) {
            fab.setOnClickListener(resetListener);
        }
        else {
            actionText.setOnClickListener(resetListener);
        }


        clearIcon.setOnClickListener(clearListener);
        toggleIcon.setOnClickListener(toggleListener); // Set initial click for toggle

        // Runs after every other view is bound because setupRecyclerView ends with
        // updateTextColors, which reads checkBox and both icons.
        setupRecyclerView(rootView, searchType, category);

        // Added last, so the field's earlier setup does not trigger filtering before the adapter
        // exists.
        searchField.addTextChangedListener(searchTextWatcher);

    } catch (Exception e) {
        e.printStackTrace();
    }
    return rootView;
}

    /**
     * Reports user actions to the host: a switch to persons or groups with the current display
     * flags, a "send to all" submit with filters, a submit of chosen items with the select mode,
     * or a clear request when the search field is already closed.
     */
    public interface SearchCallback {
    void onPersonsSelected(boolean hidePersonIcon, boolean hideGroupIcon, boolean showCheckBox,
                           ArrayList<String> filterTags, boolean showAll, boolean showGroups,
                           boolean showPersons);
    void onGroupsSelected(boolean hidePersonIcon, boolean hideGroupIcon, boolean showCheckBox,
                          ArrayList<String> filterTags, boolean showAll, boolean showGroups,
                          boolean showPersons);
    void onSearchWithFilters(ArrayList<String> filterTags, boolean showAll, boolean showGroups,
                             boolean showPersons);
    void onSelectionSubmitted(int selectMode, ArrayList<CaseMember> selectedItems,
                              ArrayList<String> filterTags, boolean includeAll, boolean showAll,
                              boolean showGroups, boolean showPersons);
    void onSearchCleared();
}
}
