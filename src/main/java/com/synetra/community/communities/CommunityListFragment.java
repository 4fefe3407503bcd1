/*
 * Shows community items in a grid controller, keeps the sort, category and status filters the user
 * chose, and forwards list events to a host listener. displayList builds or refreshes the
 * controller. handleItemEvent, syncItems, handleActionResult, markItemFailed and handleItemSaved
 * later patch the controller's two lists, matching items by name, and end with a single-row
 * notification or a full refreshList. The filter sheet stages choices from the sort, status and
 * options sheets in its own text views. Only its positive button copies them into the fields and
 * asks the listener for a new search. Failures inside the patching and sheet methods are caught
 * and printed, not rethrown, so a failed step leaves the list as it was at that point.
 */
package com.synetra.community.communities;

import android.app.Activity;
import android.content.DialogInterface;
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

import com.synetra.community.LayoutIds2;
import com.synetra.community.StringIds;
import com.synetra.community.ViewIds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Receives row and selection callbacks from the grid controller and option clicks from
 * CommunityListView. Many are forwarded unchanged to the CommunityListener set through
 * setListener, and those do nothing while no listener is set.
 */
public class CommunityListFragment extends Fragment implements CommunityGridController.CommunityGridListener, CommunityListView.CommunityClickListener
{
    /**
     * Container that displayList empties and refills with the grid controller's view. It is found
     * in onCreateView, so displayList must not run before the view exists.
     */
    private LinearLayout listContainer;
    /**
     * Stays null until displayList runs with isRefresh false, which is why the patching methods
     * check getAdapter() first.
     */
    private CommunityGridController adapter;
    /**
     * Holds only the sheet built by showOptionsSheet, so onCommunityClick can close it after a
     * pick. The sort and status sheets use their own local dialogs and are not tracked here.
     */
    private BottomSheetDialog optionsSheet;
    /**
     * The filter sheet most recently shown. setSortLabel, setStatusLabel and onCommunityClick
     * write into it only while isShowing() is true, so a pick made after it closes is dropped.
     */
    private BottomSheetDialog filterSheet;
    /**
     * Committed filter values, changed only by the filter sheet's positive button and by the
     * first-time defaults in onCreateView. A categoryId of "none" and a statusFilter of "Live" act
     * as match-anything values in handleItemEvent.
     */
    private String categoryName;
    private String categoryId;
    private String sortKey;
    private String statusFilter;
    /**
     * Inflated once and reused. Returning it again from onCreateView keeps the fields and views
     * found in it intact across view recreation.
     */
    private View rootView;
    private TextView emptyText;
    private RelativeLayout emptyLayout;
    /**
     * Minimum gap in milliseconds between two accepted clicks in isClickAllowed.
     */
    private final long clickDelay = 1000;
    /**
     * Time of the last accepted click. It starts at construction time, so a click within the first
     * 1000 ms after the fragment is created is also refused.
     */
    private long clickAt = System.currentTimeMillis();
    private CommunityListener listener;
    /**
     * Value views of the current filter sheet. They are reassigned on each showFilterSheet call
     * and keep pointing at the last sheet after it closes.
     */
    private TextView sortView;
    private TextView categoryView;
    private TextView statusView;
    /**
     * Copies the edited fields of objVO into the displayed item at the same index and marks it
     * pending. handleItemSaved later sets it to sent, and markItemFailed sets it to failed, each
     * matching the item by name. Only getAdapterItems is changed here, and then that one row is
     * notified.
     */
    private void updateItemAt(CommunityItem objVO, int itemIndex)
    {
        try
        {
            ArrayList<CommunityItem> originalItems = getAdapter().getAdapterItems();
            // An index at or past the end is skipped silently. A negative index fails in get and
            // is caught below.
            if(originalItems != null &&  originalItems.size() > itemIndex)
            {
                originalItems.get(itemIndex).setTitle(objVO.getTitle());
                originalItems.get(itemIndex).setUrl(objVO.getUrl());
                originalItems.get(itemIndex).setCategory(objVO.getCategory());
                originalItems.get(itemIndex).setKind(objVO.getKind());
                originalItems.get(itemIndex).setSummary(objVO.getSummary());
                originalItems.get(itemIndex).setTimestamp(objVO.getTimestamp());
                // The count field carries a MessageStatus code here.
                originalItems.get(itemIndex).setCount(MessageStatus.pending.getCode());

                getAdapter().onItemChanged(itemIndex);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * For each incoming item, finds the first displayed item with the same name and marks it
     * pending, then redraws once. Example: incoming names [a, c] against displayed [a, b, c] mark
     * positions 0 and 2. Incoming items with no match are ignored, and nothing happens when the
     * displayed list is empty.
     */
    private void markItemsPending(String replaceKey, ArrayList<CommunityItem> items)
    {
        try
        {
            ArrayList<CommunityItem> originalItems = getAdapter().getAdapterItems();
            if (originalItems != null && originalItems.size() > 0)
            {
                for (int i = 0; i < items.size(); i++)
                {
                    CommunityItem item = items.get(i);

                    for (int j = 0; j < originalItems.size(); j++)
                    {
                        CommunityItem existingItem = originalItems.get(j);

                        // contentEquals needs both names non-null. A null name throws, and the
                        // catch ends the loop with earlier marks kept but no refresh.
                        if (item.getName().contentEquals(existingItem.getName()))
                        {
                            existingItem.setCount(MessageStatus.pending.getCode());
                            break;
                        }
                    }
                }

                // One full refresh after the loop instead of one notification per match.
                getAdapter().refreshList(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Inserts at the head of the full item list and notifies position 0, so the new row appears on
     * top.
     */
    private void prependItem(CommunityItem obj)
    {
        try
        {
            getAdapter().getItemList().add(0, obj);
            getAdapter().onItemInserted(0);
        }
        catch (Exception objError)
        {
            objError.printStackTrace();
        }
    }
    /**
     * Called from the sort sheet's dismiss listener. If the filter sheet has closed by then, the
     * label is dropped.
     */
    private void setSortLabel(String label)
    {
        try
        {
            if (filterSheet != null && filterSheet.isShowing() && sortView != null)
            {
                sortView.setText(label);
            }
        }
        catch (Exception objError)
        {
            objError.printStackTrace();
        }
    }
    /**
     * Called from the status sheet's dismiss listener, with the same drop rule as setSortLabel.
     */
    private void setStatusLabel(String label)
    {
        try
        {
            if (filterSheet != null && filterSheet.isShowing() && statusView != null)
            {
                statusView.setText(label);
            }
        }
        catch (Exception objError)
        {
            objError.printStackTrace();
        }
    }

    /**
     * Reads the name of the full-list item at index, finds the displayed item with that name, sets
     * its type to descriptionTxt and notifies only that row. When the name is empty or no
     * displayed item matches, it refreshes the whole list instead. On the handleActionResult path
     * the full-list item already carries the new type, so the fallback refresh still shows it.
     */
    private void applyItemUpdate(int index, String descriptionTxt)
    {
        boolean visible = false;

        try
        {
            CommunityItem tempGroup = getAdapter().getItemList().get(index);
            String groupID = tempGroup.getName();

            // A null or empty name cannot be matched by name, so the whole list is refreshed.
            if (groupID != null && groupID.length() > 0 && getAdapter().getAdapterItems() != null)
            {
                for (int outerCount = 0; outerCount < getAdapter().getAdapterItems().size(); outerCount++)
                {
                    CommunityItem eachGroup = getAdapter().getAdapterItems().get(outerCount);

                    if (groupID.contentEquals(eachGroup.getName()))
                    {
                        getAdapter().getAdapterItems().get(outerCount).setType(descriptionTxt);
                        getAdapter().onItemChanged(outerCount);

                        visible = true;
                        Log.v("MultiAction", "Item Changed " + groupID);
                        break;
                    }
                }

                if(visible == false)
                {
                    getAdapter().refreshList(false);

                    Log.v("MultiAction", " Item Changed refreshed " + groupID);
                }
            }
            else
            {
                getAdapter().refreshList(false);

                Log.v("MultiAction", "Item Changed refreshed " + groupID);
            }
        }
        catch (Exception objEE)
        {
            objEE.printStackTrace();
        }
    }
    /**
     * Removes the item at index from the full list, then removes the displayed item with the same
     * name and notifies that position. Example: full list [x, y, z] with index 1 drops y. If y is
     * displayed at position 0, only position 0 is notified as removed; if y is not displayed, the
     * list is refreshed.
     */
    private void applyItemRemoval(int index, String descriptionTxt)
    {
        boolean visible;

        try
        {
            CommunityItem tempGroup = getAdapter().getItemList().get(index);
            String groupID = tempGroup.getName();

            // The name is read first because afterwards index no longer points at this item.
            getAdapter().getItemList().remove(index);

            if (groupID != null && groupID.length() > 0 && getAdapter().getAdapterItems() != null)
            {
                visible = false;

                for (int outerCount = 0; outerCount < getAdapter().getAdapterItems().size(); outerCount++)
                {
                    CommunityItem eachGroup = getAdapter().getAdapterItems().get(outerCount);

                    if (groupID.contentEquals(eachGroup.getName()))
                    {
                        getAdapter().getAdapterItems().remove(outerCount);
                        getAdapter().onItemRemoved(outerCount);

                        visible = true;
                        Log.v("MultiAction", "Item removed " + groupID);
                        break;
                    }
                }

                if (!visible)
                {
                    getAdapter().refreshList(false);

                    Log.v("MultiAction", "Item removed refreshed " + groupID);
                }
            }
            else
            {
                getAdapter().refreshList(false);

                Log.v("MultiAction", "Item removed refreshed " + groupID);
            }
        }
        catch (Exception objEE)
        {
            objEE.printStackTrace();
        }
    }

    /**
     * Sorts items in place, so the caller's list is reordered too. Only the five exact keys below
     * are recognised, and any other key leaves the order unchanged. A null key makes the switch
     * throw, and that is caught.
     */
    private void sortList(String sortKey, ArrayList<CommunityItem> items)
    {
        Comparator<CommunityItem> comparator = null;

        try
        {
            switch (sortKey)
            {
                case "Name":
                    comparator = new ByNameComparator();
                    break;

                case "Category":
                    comparator = new ByCategoryComparator();
                    break;

                // Created sorts with ByIdComparator, Founder with ByTitleComparator and Status
                // with ByKeyComparator.
                case "Created":
                    comparator = new ByIdComparator();
                    break;

                case "Founder":
                    comparator = new ByTitleComparator();
                    break;

                case "Status":
                    comparator = new ByKeyComparator();
                    break;

                default:
                    break;
            }
            if (comparator != null)
            {
                Collections.sort(items, comparator);
            }
        }
        catch (Exception objError)
        {
            objError.printStackTrace();
        }
    }

    /**
     * Debounce for sheet-opening clicks. It returns true and records the time only when at least
     * clickDelay ms have passed since the last accepted click. Example: after a click accepted at
     * 5000, a click at 5600 is refused (600 < 1000) and leaves clickAt alone, so a click at 6000
     * is accepted.
     */
    private boolean isClickAllowed()
    {
        long nowMillis = System.currentTimeMillis();

        if (nowMillis - clickAt < clickDelay)
        {
            return false;
        }

        clickAt = nowMillis;
        return true;
    }

    /**
     * Removes the displayed item at itemIndex, notifies that position, then removes the same
     * object from the full list. The item is chosen by itemIndex alone.
     */
    private void removeItemAt(CommunityItem objVO, int itemIndex)
    {
        try
        {
            ArrayList<CommunityItem> originalItems = getAdapter().getAdapterItems();
            if(originalItems != null &&  originalItems.size() > itemIndex)
            {
                CommunityItem deletedObject = originalItems.get(itemIndex);

                originalItems.remove(itemIndex);
                getAdapter().onItemRemoved(itemIndex);

                if(getAdapter() != null && getAdapter().getItemList() != null)
                {
                    // remove(Object) drops only the first element equal to deletedObject.
                    getAdapter().getItemList().remove(deletedObject);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new filter sheet on each call and fills its three value views from the committed
     * fields. It wires those views to the sort sheet, the listener's category picker and the
     * status sheet. Choices made there only change the views. The positive button copies them back
     * to the fields, with defaults, and starts a search; the negative button discards them.
     */
    public void showFilterSheet(Activity activity)
    {
        try
        {
            // Replacing the field makes setSortLabel, setStatusLabel and onCommunityClick target
            // this newest sheet.
            filterSheet = new BottomSheetDialog(activity);

            View flexSheet = activity.getLayoutInflater().inflate(LayoutIds2.sheet_filter, null);
            filterSheet.setContentView(flexSheet);
            filterSheet.show();

            // The frame is looked up after show(), once the dialog's content is in place. A
            // missing frame just skips the transparent background and the state change.
            FrameLayout sheetFrame = filterSheet.findViewById(ViewIds.bottom_sheet_frame);
            if (sheetFrame != null)
            {
                sheetFrame.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheetFrame);
                behavior.setState(3);
            }

            TextView txtActionTitle = flexSheet.findViewById(ViewIds.action_title);

            LinearLayout sortWrapper = flexSheet.findViewById(ViewIds.sort_wrapper);
            LinearLayout CategoryWrapper = flexSheet.findViewById(ViewIds.category_wrapper);
            LinearLayout StatusWrapper = flexSheet.findViewById(ViewIds.status_wrapper);

            View sortKeyView = flexSheet.findViewById(ViewIds.sheet_label);
            View categoryKeyView = flexSheet.findViewById(ViewIds.category_label);
            View statusKeyView = flexSheet.findViewById(ViewIds.status_label);

            sortView = flexSheet.findViewById(ViewIds.sort_value);
            sortView.setText(sortKey);

            categoryView = flexSheet.findViewById(ViewIds.category_value);
            categoryView.setText(categoryName);
            // The tag carries the category id beside the visible name. The positive button reads
            // it back as the committed categoryId.
            categoryView.setTag(categoryId);

            statusView = flexSheet.findViewById(ViewIds.status_value);

            statusView.setText(statusFilter);

            TextView btnNegative = flexSheet.findViewById(ViewIds.btn_negative);
            TextView btnPositive = flexSheet.findViewById(ViewIds.btn_positive);

            View selectTitle = flexSheet.findViewById(ViewIds.select_title);
            View actionDescription = flexSheet.findViewById(ViewIds.action_description);

            sortView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Debounced so a fast double tap cannot stack two sort sheets.
                    if (isClickAllowed())
                    {
                        showSortSheet(activity, sortView.getText().toString());

                    }
                }
            });
            categoryView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (isClickAllowed())
                    {
                        // The listener gets the committed categoryId, not the staged tag. A pick
                        // made in the options sheet reaches categoryView through onCommunityClick.
                        if (getListener() != null)
                        {
                            getListener().onCommunityClicked(categoryId);

                        }
                    }
                }
            });

            statusView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (isClickAllowed())
                    {
                        // Lower-cased because showStatusSheet matches lower-case labels such as
                        // "live".
                        showStatusSheet(activity, statusView.getText().toString().toLowerCase());

                    }
                }
            });

            btnPositive.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // Empty values fall back to the onCreateView defaults: sort "Name", category
                    // id "none" and status "Live".
                    sortKey = sortView.getText().toString();
                    if(sortKey.length() <= 0)
                    {
                        sortKey = "Name";
                    }

                    // Name and id are read separately from text and tag, so they stay paired only
                    // because onCommunityClick sets both together.
                    categoryId = (String) categoryView.getTag();
                    if(categoryId == null || categoryId.length() <= 0 )
                    {
                        categoryId = "none";
                    }

                    categoryName = categoryView.getText().toString();
                    statusFilter = statusView.getText().toString();

                    if(statusFilter.length() <= 0)
                    {
                        statusFilter = "Live";
                    }

                    if (getListener() != null)
                    {
                        // Sends an empty query with both flags true. applyFilter sends the typed
                        // query and false for the last flag.
                        getListener().onSearchRequested("", sortKey, categoryId, statusFilter, true, true);
                    }
                    filterSheet.dismiss();
                }
            });

            // Leaves the fields untouched, so staged choices are lost and the next sheet opens
            // with the committed values.
            btnNegative.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    filterSheet.dismiss();
                }
            });
        }
        catch (Exception objError)
        {
            objError.printStackTrace();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
    /**
     * Shows a radio list of sort options, pre-checked from label, and closes as soon as the
     * selection changes. Closing by any route runs the dismiss listener. That listener turns the
     * checked button into its resource label and passes it to setSortLabel.
     */
    public void showSortSheet(Activity activity, String label)
    {
        try
        {
            // This local dialog hides the optionsSheet field, so onCommunityClick never dismisses
            // it.
            BottomSheetDialog optionsSheet = new BottomSheetDialog(activity);

            View flexSheet = activity.getLayoutInflater().inflate(LayoutIds2.sheet_sort, null);

            optionsSheet.setContentView(flexSheet);
            optionsSheet.show();

            FrameLayout sheetFrame = optionsSheet.findViewById(ViewIds.bottom_sheet_frame);
            if (sheetFrame != null)
            {
                sheetFrame.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheetFrame);
                behavior.setState(3);
            }

            RadioGroup groupView = flexSheet.findViewById(ViewIds.sort_group);

            RadioButton sortByName = flexSheet.findViewById(ViewIds.sort_by_name);
            RadioButton sortByCategory = flexSheet.findViewById(ViewIds.sort_by_category);
            RadioButton sortByCreated = flexSheet.findViewById(ViewIds.sort_by_created);
            RadioButton sortByFounder = flexSheet.findViewById(ViewIds.sort_by_founder);
            RadioButton sortByStatus = flexSheet.findViewById(ViewIds.sort_by_status);

            ImageView cancelImage = flexSheet.findViewById(ViewIds.cancel_image);

            View actionDescription = flexSheet.findViewById(ViewIds.sheet_label);

            cancelImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    optionsSheet.dismiss();
                }
            });

            optionsSheet.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    int selectedId = groupView.getCheckedRadioButtonId();
                    // Starts from the name label, so dismissing with no button checked (id -1)
                    // reports the name sort. Example: a label matching no resource string leaves
                    // every button unchecked. Tapping cancel then sets the filter sheet's sort
                    // text to the sort_name string.
                    String selectedLabel = activity.getResources().getString(StringIds.sort_name);

                    if (selectedId == ViewIds.sort_by_name)
                    {
                        selectedLabel = activity.getResources().getString(StringIds.sort_name);
                    }
                    else if (selectedId == ViewIds.sort_by_category)
                    {
                        selectedLabel = activity.getResources().getString(StringIds.sort_category);
                    }
                    else if (selectedId == ViewIds.sort_by_created)
                    {
                        selectedLabel = activity.getResources().getString(StringIds.sort_created);
                    }
                    else if (selectedId == ViewIds.sort_by_founder)
                    {
                        selectedLabel = activity.getResources().getString(StringIds.sort_founder);
                    }
                    else if (selectedId == ViewIds.sort_by_status)
                    {
                        selectedLabel = activity.getResources().getString(StringIds.sort_status);
                    }

                    setSortLabel(selectedLabel);
                }
            });

            // Pre-checking happens before the change listener below is attached, so these
            // setChecked calls do not close the sheet at once.
            if (label.contentEquals(activity.getResources().getString(StringIds.sort_name)))
            {
                sortByName.setChecked(true);
            }
            else if (label.contentEquals(activity.getResources().getString(StringIds.sort_category)))
            {
                sortByCategory.setChecked(true);
            }
            else if (label.contentEquals(activity.getResources().getString(StringIds.sort_created)))
            {
                sortByCreated.setChecked(true);
            }
            else if (label.contentEquals(activity.getResources().getString(StringIds.sort_founder)))
            {
                sortByFounder.setChecked(true);
            }
            else if (label.contentEquals(activity.getResources().getString(StringIds.sort_status)))
            {
                sortByStatus.setChecked(true);
            }

            // Any new check closes the sheet, and the dismiss listener above reports the choice.
            groupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
                {
                    optionsSheet.dismiss();
                }
            });
        }
        catch (Exception objError)
        {
            objError.printStackTrace();
        }
    }
    @Override
    public void onItemEdited(CommunityItem objVO, int position)
    {
        if(getListener() != null)
        {
            getListener().onItemEdited(objVO, position);
        }
    }
    /**
     * Follows the same flow as showSortSheet for the status filter. label must already be lower
     * case, and the reported label is the capitalised word: with "draft" passed in and that button
     * left checked, "Draft" is written back.
     */
    public void showStatusSheet(Activity activity, String label)
    {
        try
        {
            BottomSheetDialog optionsSheet = new BottomSheetDialog(activity);

            View flexSheet = activity.getLayoutInflater().inflate(LayoutIds2.sheet_status, null);

            optionsSheet.setContentView(flexSheet);
            optionsSheet.show();

            FrameLayout sheetFrame = optionsSheet.findViewById(ViewIds.bottom_sheet_frame);
            if (sheetFrame != null)
            {
                sheetFrame.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheetFrame);
                behavior.setState(3);
            }

            RadioGroup groupView = flexSheet.findViewById(ViewIds.status_group);

            RadioButton statusLive = flexSheet.findViewById(ViewIds.status_live);
            RadioButton statusDraft = flexSheet.findViewById(ViewIds.status_draft);
            RadioButton statusActive = flexSheet.findViewById(ViewIds.status_active);
            RadioButton statusCompleted = flexSheet.findViewById(ViewIds.status_completed);
            RadioButton statusDeleted = flexSheet.findViewById(ViewIds.status_deleted);

            ImageView cancelImage = flexSheet.findViewById(ViewIds.cancel_image);

            View actionDescription = flexSheet.findViewById(ViewIds.sheet_label);

            cancelImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    optionsSheet.dismiss();
                }
            });

            optionsSheet.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    int selectedId = groupView.getCheckedRadioButtonId();
                    // Used when nothing is checked. "Live" is also the match-anything status in
                    // handleItemEvent.
                    String selectedLabel = "Live";

                    if (selectedId == ViewIds.status_live)
                    {
                        selectedLabel = "Live";
                    }
                    else if (selectedId == ViewIds.status_draft)
                    {
                        selectedLabel = "Draft";
                    }
                    else if (selectedId == ViewIds.status_active)
                    {
                        selectedLabel = "Active";
                    }
                    else if (selectedId == ViewIds.status_completed)
                    {
                        selectedLabel = "Completed";
                    }
                    else if (selectedId == ViewIds.status_deleted)
                    {
                        selectedLabel = "Deleted";
                    }

                    setStatusLabel(selectedLabel);
                }
            });

            // No match leaves every button unchecked, so closing the sheet reports "Live".
            if (label.contentEquals("live"))
            {
                statusLive.setChecked(true);
            }
            else if (label.contentEquals("draft"))
            {
                statusDraft.setChecked(true);
            }
            else if (label.contentEquals("active"))
            {
                statusActive.setChecked(true);
            }
            else if (label.contentEquals("completed"))
            {
                statusCompleted.setChecked(true);
            }
            else if (label.contentEquals("deleted"))
            {
                statusDeleted.setChecked(true);
            }

            // Attached after pre-checking for the same reason as in showSortSheet.
            groupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
                {
                    optionsSheet.dismiss();
                }
            });
        }
        catch (Exception objError)
        {
            objError.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
    /**
     * Handles a pick from the options list. It closes the options sheet and stages the option's
     * label and key in the filter sheet's category view, where the positive button commits them.
     * If the filter sheet is not open, the pick only closes the options sheet.
     */
    @Override
    public void onCommunityClick(View communityButton, int position, CommunityOption communityOption)
    {
        if (optionsSheet != null && optionsSheet.isShowing())
        {
            optionsSheet.dismiss();
        }

        try
        {
            if (filterSheet != null && filterSheet.isShowing() && categoryView != null)
            {
                categoryView.setText(communityOption.getLabel());

                categoryView.setTag(communityOption.getKey());
            }
        }
        catch (Exception objError)
        {
            objError.printStackTrace();
        }
    }
    /**
     * Both viewing and clicking a row reach the listener as onItemPressed.
     */
    @Override
    public void onItemViewed(CommunityItem objVO, int position)
    {
        if(getListener() != null)
        {
            getListener().onItemPressed(objVO, position);
        }
    }
    /**
     * Sets the selected flags on options and adds a CommunityListView built from them to
     * container, with this fragment as its click listener. Every option whose key equals
     * selectedKey is selected and the rest are cleared; with no match, the first option is
     * selected as well. With a null or empty key, only the first option is set and the others keep
     * their previous flags. An empty list throws on get(0), which is caught, so nothing is added.
     */
    public void populateOptions(LinearLayout container, ArrayList<CommunityOption> options, String selectedKey)
    {
        try
        {
            if (selectedKey != null && selectedKey.length() > 0)
            {
                boolean itemFound = false;

                for (int i = 0; i < options.size(); i++)
                {
                    if (selectedKey.contentEquals(options.get(i).getKey()))
                    {
                        options.get(i).setSelected(true);
                        itemFound = true;
                    }
                    else
                    {
                        options.get(i).setSelected(false);
                    }
                }

                if (!itemFound)
                {
                    options.get(0).setSelected(true);
                }
            }
            else
            {
                options.get(0).setSelected(true);
            }

            // requireActivity throws when the fragment is not attached. That exception is not the
            // caught type here, so it reaches the caller.
            CommunityListView listView = new CommunityListView(requireActivity(), this, options);

            container.addView(listView.createView());
        }
        catch (IndexOutOfBoundsException objError)
        {
            objError.printStackTrace();
        }
    }

    @Override
    public void onItemClicked(View itemView, int position, CommunityItem item)
    {
        if(getListener() != null)
        {
            getListener().onItemPressed(item, position);
        }
    }
    /**
     * Sorts items by sortOrder, then either builds a new grid controller, replacing whatever the
     * container held, or hands the items to the existing controller. A refresh before any
     * controller exists shows no list, but the empty state is still set from items.
     */
    public void displayList(ArrayList<CommunityItem> items, String sortOrder, boolean isRefresh, String searchKey)
    {
        try
        {
            if(items != null && items.size() > 0)
            {
                sortList(sortOrder, items);
            }
            // isRefresh false replaces the controller instance that every later patch method works
            // on.
            if(isRefresh == false)
            {
                adapter = new CommunityGridController(requireActivity(), this, items);
                adapter.setFilter(searchKey);

                View view = adapter.createView();
                // Full width and content height for the grid view.
                LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                listContainer.setVisibility(View.VISIBLE);
                listContainer.removeAllViews();
                listContainer.addView(view, gridParams);
            }
            else if (adapter != null)
            {
                // The existing controller takes the newly sorted list.
                adapter.setItems(items);
            }

            // A null or empty list shows the resource empty message. Otherwise the empty layout is
            // hidden with an empty text.
            if (items == null || items.size() == 0)
            {
                setEmptyState(true, getResources().getString(StringIds.empty_message));
            }
            else
            {
                setEmptyState(false, "");
            }
        }
        catch (IndexOutOfBoundsException objError)
        {
            objError.printStackTrace();
        }
    }
    /**
     * A cleared selection asks the host to reload through onRefresh.
     */
    @Override
    public void onSelectionCleared()
    {
        if(getListener() != null)
        {
            getListener().onRefresh();
        }
    }


    /**
     * Turns the controller's empty flag into a setEmptyState call with the resource message, and
     * setEmptyState then informs the listener.
     */
    @Override
    public void onEmptyStateChanged(boolean isEmpty)
    {
        try
        {
            boolean isEmptyState;
            String emptyMessage;

            if (isEmpty)
            {
                isEmptyState = true;
                emptyMessage = getResources().getString(StringIds.empty_message);
            }
            else
            {
                isEmptyState = false;
                emptyMessage = "";
            }

            setEmptyState(isEmptyState, emptyMessage);
        }
        catch (android.content.res.Resources.NotFoundException objError)
        {
            objError.printStackTrace();
        }
    }

    @Override
    public void onScrollingChanged(boolean value)
    {

    }
    /**
     * Shows the category options in a sheet kept in the optionsSheet field, so onCommunityClick
     * can close it once an option is tapped. selectedKey marks the current option through
     * populateOptions.
     */
    public void showOptionsSheet(Activity currentActivity, String selectedKey, ArrayList<CommunityOption> originalOptions)
    {
        try
        {
            optionsSheet = new BottomSheetDialog(currentActivity);

            View flexSheet = currentActivity.getLayoutInflater().inflate(LayoutIds2.sheet_options, null);
            optionsSheet.setContentView(flexSheet);
            optionsSheet.show();

            FrameLayout sheetFrame = optionsSheet.findViewById(ViewIds.bottom_sheet_frame);
            if (sheetFrame != null)
            {
                sheetFrame.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheetFrame);
                behavior.setState(3);
            }

            LinearLayout mainLayout = flexSheet.findViewById(ViewIds.main_layout);

            ImageView cancelImage = flexSheet.findViewById(ViewIds.cancel_image);

            View actionDescription = flexSheet.findViewById(ViewIds.sheet_label);

            cancelImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    optionsSheet.dismiss();
                }
            });

            // Runs after show(), so the options list is added to a sheet that is already on
            // screen.
            populateOptions(mainLayout, originalOptions, selectedKey);
        }
        catch (Exception objError)
        {
            objError.printStackTrace();
        }
    }

    @Override
    public void onCanScrollUpChanged(boolean isTop)
    {

    }
    /**
     * Null until displayList first runs with isRefresh false.
     */
    public CommunityGridController getAdapter()
    {
        return adapter;
    }

    public CommunityListener getListener()
    {
        return listener;
    }


    /**
     * Marks items sharing names with the given ones as pending. It then forwards replaceKey and
     * items to the listener, even when marking failed or no controller exists yet.
     */
    public void syncItems(String replaceKey, ArrayList<CommunityItem> items)
    {
        try
        {
            if(getAdapter() != null && getAdapter().getItemList() != null)
            {
                markItemsPending(replaceKey, items);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if(getListener() != null)
        {
            getListener().onItemsReplaced(replaceKey, items);
        }
    }
    /**
     * Applies one item event to the list. An add is prepended only if its kind matches the
     * committed category (or the category is "none") and its type matches the status filter
     * ignoring case (or the status is "Live"). An edit on a non-empty list updates the row at
     * index when the kind still matches, otherwise it removes that row. The listener is told
     * afterwards even if applying failed.
     */
    public void handleItemEvent(String id, CommunityItem event, int index)
    {
        try
        {
            if (getAdapter() != null && getAdapter().getItemList() != null)
            {
                // getPosition carries the ItemAction code of the event.
                if (event.getPosition() == ItemAction.add.getCode())
                {
                    // Example: with category "none" and status "Draft", an add of type "draft" is
                    // prepended, while type "active" is skipped.
                    if ((event.getKind().contentEquals(categoryId) || categoryId.contentEquals("none")) &&
                            (event.getType().toLowerCase().contentEquals(statusFilter.toLowerCase()) || statusFilter.toLowerCase().contentEquals("live")))
                    {
                        prependItem(event);
                    }
                }
                else if (event.getPosition() == ItemAction.edit.getCode() && getAdapter().getItemList().size() > 0 )
                {
                    // An edit that moves the item out of the committed category removes its row
                    // instead of updating it.
                    if (event.getKind().contentEquals(categoryId)|| categoryId.contentEquals("none"))
                    {
                        updateItemAt(event, index);
                    }
                    else
                    {
                        removeItemAt(event, index);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if(getListener() != null)
        {
            getListener().onEventHandled(id, event);
        }
    }
    /**
     * Under a Live or Active status filter, the item at index keeps its row and gets
     * descriptionTxt as its type. Under any other filter it is removed.
     */
    public void applyApprovedItem(int index, String descriptionTxt)
    {
        try
        {
            if(getAdapter() != null)
            {
                if(statusFilter.toLowerCase().contentEquals("live") || statusFilter.toLowerCase().contentEquals("active"))
                {
                    applyItemUpdate(index, descriptionTxt);
                }
                else
                {
                    applyItemRemoval(index, descriptionTxt);
                }
            }
        }
        catch (Exception objEE)
        {
            objEE.printStackTrace();
        }
    }
    /**
     * Forwards the controller's action flags unchanged as onFiltersChanged.
     */
    @Override
    public void onActionsUpdated(boolean selAll, boolean member, boolean admin, boolean type, boolean needApproval, boolean delete)
    {
        if(getListener() != null)
        {
            getListener().onFiltersChanged(selAll, member, admin, type, needApproval, delete);
        }
    }
    /**
     * Clears the controller's selection, if a controller exists.
     */
    public void refreshAdapter()
    {
        try
        {
            if (getAdapter() != null)
            {
                getAdapter().clearSelection();
            }
        }
        catch (Exception objError)
        {
            objError.printStackTrace();
        }
    }
    /**
     * Inflates only on the first call and returns the same view after that. The filter defaults
     * are also set only then, so values committed later survive view recreation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(LayoutIds2.fragment_communities, container, false);
            listContainer = rootView.findViewById(ViewIds.main_layout);
            emptyLayout = rootView.findViewById(ViewIds.empty_layout);
            emptyLayout.setVisibility(View.GONE);
            emptyText = rootView.findViewById(ViewIds.empty_text);

            categoryName = "None";
            categoryId = "none";
            sortKey = "Name";
            statusFilter = "Live";

            // With no filter sheet, the label setters and onCommunityClick do nothing until
            // showFilterSheet runs.
            filterSheet = null;
        }
        return rootView;
    }
    /**
     * Works like applyApprovedItem, but keeps the row under a Live or Draft status filter.
     */
    public void applyDraftItem(int index, String descriptionTxt)
    {
        try
        {
            if (getAdapter() != null)
            {
                if (statusFilter.toLowerCase().contentEquals("live") || statusFilter.toLowerCase().contentEquals("draft"))
                {
                    applyItemUpdate(index, descriptionTxt);
                }
                else
                {
                    applyItemRemoval(index, descriptionTxt);
                }
            }
        }
        catch (Exception objEE)
        {
            objEE.printStackTrace();
        }
    }

    /**
     * Forwards the controller's removal report as onListUpdated.
     */
    @Override
    public void onItemsRemoved(String itemCount, ArrayList<CommunityItem> items)
    {
        if(getListener() != null)
        {
            getListener().onListUpdated(itemCount, items);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {

    }
    /**
     * Shows or hides the empty layout with emptyMessage and reports to the listener. The listener
     * receives false when the empty layout is shown and true when it is hidden.
     */
    public void setEmptyState(boolean isEmpty, String emptyMessage)
    {
        try
        {
            if (isEmpty)
            {
                emptyText.setText(emptyMessage);
                emptyLayout.setVisibility(View.VISIBLE);

                if(getListener() != null)
                {
                    getListener().onEmptyStateChanged(false);
                }
            }
            else
            {
                emptyText.setText(emptyMessage);
                emptyLayout.setVisibility(View.GONE);

                if(getListener() != null)
                {
                    getListener().onEmptyStateChanged(true);
                }
            }
        }
        catch (Resources.NotFoundException objError)
        {
            objError.printStackTrace();
        }
    }
    /**
     * Applies the outcome of an action on the community named groupID. The matching full-list item
     * gets category as its type and the sent status. Delete, leave and complete then remove it,
     * refresh and send a member event; draft and approve keep or drop it by the status filter. Any
     * other action changes the item without a redraw, and nothing happens when no item matches.
     * synchronized serialises calls on this instance.
     */
    public synchronized void handleActionResult(String action, String groupID, String completedItemName, String category, boolean isLocalAction)
    {
        try
        {
            if(getAdapter() != null && getAdapter().getItemList() != null)
            {
                int processedIndex;

                // The loop variable outlives the loop. A value below the size means a match was
                // found and the loop broke there.
                for(processedIndex = 0; processedIndex < getAdapter().getItemList().size(); processedIndex++)
                {
                    CommunityItem eachItem = getAdapter().getItemList().get(processedIndex);

                    if(eachItem.getName().equals(groupID))
                    {
                        eachItem.setType(category);
                        eachItem.setCount(MessageStatus.sent.getCode());
                        break;
                    }
                }

                if(processedIndex < getAdapter().getItemList().size())
                {
                    if(action.contentEquals("delete") || action.contentEquals("leave") || action.contentEquals("complete") )
                    {
                        CommunityItem deletedItem = getAdapter().getItemList().get(processedIndex);

                        getAdapter().getItemList().remove(processedIndex);
                        getAdapter().refreshList(false);

                        // Title per action: delete gives "Community Deleted", leave gives "Leave
                        // Community" and complete gives "Archived Community". The removed item's
                        // name is the description.
                        sendEvent("", "", action.contentEquals("delete") ? "Community Deleted" : action.contentEquals("leave") ? "Leave Community" : action.contentEquals("complete") ? "Archived Community" : "", deletedItem.getName(), "Everyone", "memberevent");
                    }
                    else
                    {
                        if(action.contentEquals("draft"))
                        {
                            applyDraftItem(processedIndex, category);
                        }
                        else if(action.contentEquals("approve"))
                        {
                            applyApprovedItem(processedIndex, category);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Log.v("MultiAction", "error " + e);
        }
    }
    /**
     * Marks the first item whose name equals groupID as failed and notifies that index of the full
     * list. With no match, nothing is notified.
     */
    public void markItemFailed(String groupID)
    {
        try
        {
            if(getAdapter() != null && getAdapter().getItemList() != null)
            {
                int processedIndex;

                for(processedIndex = 0; processedIndex < getAdapter().getItemList().size(); processedIndex++)
                {
                    CommunityItem eachItem = getAdapter().getItemList().get(processedIndex);

                    if(eachItem.getName().equals(groupID))
                    {
                        eachItem.setCount(MessageStatus.failed.getCode());
                        break;
                    }
                }

                if(processedIndex < getAdapter().getItemList().size())
                {
                    getAdapter().onItemChanged(processedIndex);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Settles the save result for the item whose name equals eventID. For an add with a non-empty
     * itemName, the item is renamed to itemName, and if isNewItem is set an earlier item already
     * named itemName is looked up. Its type becomes itemID and a "New Community" event is sent.
     * Every matched item is marked sent, and the list is refreshed whenever a match was found.
     */
    public void handleItemSaved(int action, String eventID, String itemName, String itemID, boolean isNewItem)
    {
        try
        {
            if(getAdapter() != null && getAdapter().getItemList() != null)
            {
                int index = -1, originalIndex = -1;

                for(index = 0; index < getAdapter().getItemList().size(); index++)
                {
                    CommunityItem eachItem = getAdapter().getItemList().get(index);

                    if(eachItem.getName().equals(eventID))
                    {
                        if(action == ItemAction.add.getCode()) //added item
                        {
                            if(itemName.length() > 0)
                            {
                                if (isNewItem)
                                {
                                    // The search runs before the rename, while the matched item is
                                    // still named eventID. Without a match, originalIndex ends
                                    // equal to the size, and no removal follows.
                                    for (originalIndex = 0; originalIndex < getAdapter().getItemList().size(); originalIndex++)
                                    {
                                        CommunityItem tempItem = getAdapter().getItemList().get(originalIndex);

                                        if (tempItem.getName().equals(itemName))
                                        {
                                            break;
                                        }
                                    }
                                }

                                eachItem.setName(itemName);
                            }
                            else
                            {
                                // An empty itemName means no rename and no removal of any
                                // duplicate.
                                originalIndex = -1;
                            }

                            eachItem.setType(itemID);

                            // Sent for every matched add, including one with an empty itemName.
                            sendEvent("", "", "New Community", itemName, "Everyone", "memberevent");
                        }

                        // Edits and adds alike move from pending to sent here.
                        eachItem.setCount(MessageStatus.sent.getCode());
                        break;
                    }
                }

                if(index < getAdapter().getItemList().size())
                {
                    if(action == ItemAction.add.getCode())
                    {
                        // Example: list [A, tmp, B], eventID tmp, itemName B and isNewItem true
                        // give originalIndex 2. tmp is renamed B and removed at index 1, leaving
                        // [A, B].
                        if(originalIndex >= 0 && originalIndex < getAdapter().getItemList().size())//original item exists
                        {
                            getAdapter().getItemList().remove(index);

                            getAdapter().refreshList(false);
                        }
                        else
                        {
                            getAdapter().refreshList(false);
                        }
                    }
                    else
                    {
                        getAdapter().refreshList(false);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Passes a configuration change on to the controller, if one exists.
     */
    public void onConfigChanged(Configuration newConfig)
    {
        try
        {
            if(adapter != null)
            {
                adapter.onConfigurationChanged(newConfig);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Requests a search with searchValue and the committed filters. Unlike the filter sheet's
     * positive button, it passes false as the last flag.
     */
    public void applyFilter(String searchValue)
    {
        try
        {
            if (getListener() != null)
            {
                getListener().onSearchRequested(searchValue, sortKey, categoryId, statusFilter, true, false);
            }
        }
        catch (Exception objError)
        {
            objError.printStackTrace();
        }
    }
    /**
     * Forwarded only when a listener is set. handleActionResult and handleItemSaved call it with
     * "Everyone" and "memberevent".
     */
    public void sendEvent(String id, String imageUrl, String title,  String description, String type, String group)
    {
        if(getListener() != null)
        {
            getListener().onEventSent(id, imageUrl, title, description, type, group);
        }
    }

    /**
     * Until this is called, every forward in this class is skipped.
     */
    public void setListener(CommunityListener listener)
    {
        this.listener = listener;
    }
    /**
     * Every callback returns void; the fragment only reports to the host and takes nothing back.
     */
    public interface CommunityListener
    {
        /**
         * Both callers here pass true for isFilter. requestFocus is true from the filter sheet and
         * false from applyFilter.
         */
        void onSearchRequested(String query, String sortKey, String categoryId, String status, boolean isFilter, boolean requestFocus);
        void onRefresh();
        void onCommunityClicked(String id);
        void onEventSent(String id, String imageUrl, String title, String description, String type, String group);
        void onItemsReplaced(String replaceKey, ArrayList<CommunityItem> items);
        void onItemEdited(CommunityItem item, int position);
        void onEventHandled(String id, CommunityItem event);
        void onListUpdated(String itemCount, ArrayList<CommunityItem> items);
        void onItemPressed(CommunityItem item, int position);
        void onFiltersChanged(boolean selAll, boolean member, boolean admin, boolean type, boolean needApproval, boolean delete);
        /**
         * Receives the flag that setEmptyState sends: false while the empty layout is shown, true
         * while it is hidden.
         */
        void onEmptyStateChanged(boolean isEmpty);
    }
}
