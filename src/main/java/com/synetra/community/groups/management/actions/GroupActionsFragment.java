/*
 * Shows one group's details and a popup grid menu of actions for it, and routes the chosen action
 * back to a host through GroupActionListener. The host calls setGroupData and setCallback before
 * the view exists. onCreateView finds the text and icon views, and onViewCreated binds the stored
 * group into them. showPopup builds menu items from the group's status string (read through
 * getUpdatedDate) and from source, then places a GridMenu popup relative to anchorView.
 * onItemSelected dispatches on the tapped item's title. Every action except Edit passes a
 * connectivity check on AppUtils.limit and a yes/no dialog before reaching onActionSelected; Edit
 * goes straight to onEditRequested.
 */
package com.synetra.community.groups.management.actions;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;

import app.gridmenu.GridMenu;
import app.gridmenu.GridMenuItem;
import app.gridmenu.MenuStyle;

import com.synetra.community.ColorIds;
import com.synetra.community.DimenIds;
import com.synetra.community.DrawableIds;
import com.synetra.community.LayoutIds;
import com.synetra.community.MenuIcons;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.CommunityUtils;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.groups.CategoryItem;
import com.synetra.community.groups.GroupData;
import com.synetra.community.util.AppUtils;

import java.util.ArrayList;

public class GroupActionsFragment extends Fragment implements GridMenu.MenuCallback {

    /**
     * onActionSelected receives a lowercase key ("approve", "complete", "delete", "draft" or
     * "leave"), not the menu title. onGroupUpdated fires after every bind of a non-null group.
     */
    public interface GroupActionListener {
        void onEditRequested(GroupData group, int position);

        void onActionSelected(String action, GroupData group);

        void onGroupUpdated(GroupData group);
    }

    /**
     * Kept after showPopup so onOverflowShown can open a new window for the same menu.
     */
    private GridMenu popupMenu;
    /**
     * Popup reference point; anchorY is stored relative to this view's top edge.
     */
    private View anchorView;
    private ImageView iconView;
    private TextView descriptionText;
    private TextView titleText;
    private GroupData group;
    private TextView descriptionLabel;
    private TextView groupNameText;
    private TextView dateText;
    private ArrayList<CategoryItem> groupsList;
    private GroupActionListener callback;
    private String source;
    private TextView extraText;
    private TextView managedByLabel;
    private TextView managedByText;
    private int position;
    /**
     * The window currently or most recently shown; each show replaces it, and dismiss calls act on
     * this one.
     */
    public ListPopupWindow popupWindow;
    /**
     * Screen x of the view that opened the menu.
     */
    private float anchorX;
    /**
     * Screen y of that view minus anchorView's screen y, so it is an offset inside anchorView.
     */
    private float anchorY;

    /**
     * A limit of 0 is treated as offline: the user gets the "Need Internet Access" toast and no
     * dialog.
     */
    private void confirmApprove() {
        try {
            if (AppUtils.limit != 0) {
                showConfirmDialog("approve", "Confirm Approve?");
            } else {
                Toast.makeText(requireActivity(), "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmComplete() {
        try {
            if (AppUtils.limit != 0) {
                showConfirmDialog("complete", "Confirm Complete?");
            } else {
                Toast.makeText(requireActivity(), "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmDelete() {
        try {
            if (AppUtils.limit != 0) {
                showConfirmDialog("delete", "Confirm Delete?");
            } else {
                Toast.makeText(requireActivity(), "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmDraft() {
        try {
            if (AppUtils.limit != 0) {
                showConfirmDialog("draft", "Confirm Draft?");
            } else {
                Toast.makeText(requireActivity(), "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other actions, Edit skips both the connectivity check and the confirmation
     * dialog.
     */
    private void openEdit() {
        try {
            if (getCallback() != null) {
                getCallback().onEditRequested(group, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search of groupsList for the first entry whose key equals categoryId; returns that
     * entry's label. Falls back to the id itself when the list is null, empty or has no match,
     * e.g. with [("a","Alpha")], "a" gives "Alpha" and "b" gives "b".
     */
    private String resolveDisplayName(String categoryId) {
        try {
            if (groupsList != null && groupsList.size() > 0) {
                for (int i = 0; i < groupsList.size(); i++) {
                    if (categoryId.contentEquals(groupsList.get(i).getKey())) {
                        return groupsList.get(i).getLabel();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryId;
    }

    /**
     * Runs only after Yes in the dialog. limit is checked again at that moment, so a value that
     * dropped to zero while the dialog was open still blocks the action.
     */
    private void performAction(String action) {
        try {
            if (AppUtils.limit != 0) {
                if (getCallback() != null) {
                    getCallback().onActionSelected(action, group);
                }
            } else {
                Toast.makeText(requireActivity(), "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when source contains "managegroups"; null or empty gives false.
     */
    private boolean isManageGroupsUrl(String source) {
        return source != null && source.length() > 0 && source.contains("managegroups");
    }

    private void confirmLeave() {
        try {
            if (AppUtils.limit != 0) {
                showConfirmDialog("leave", "Confirm leave group?");
            } else {
                Toast.makeText(requireActivity(), "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindGroup needs the views found in onCreateView, so the group must already have been
        // given through setGroupData; a null group leaves every view untouched.
        bindGroup(group);
    }

    private ArrayList<GridMenuItem> buildMenuItems() {
        ArrayList<GridMenuItem> items = new ArrayList<GridMenuItem>();
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<Integer> icons = new ArrayList<Integer>();
        try {
            boolean pending = false;
            boolean queue = false;
            boolean normalState = false;
            if (group != null) {
                // Lower-cased first, so any case of "queue" matches; a null status throws, and the
                // catch returns an empty list so no popup opens.
                queue = group.getUpdatedDate().toLowerCase().contentEquals("queue");
                // The group's position field is compared against the pending status code.
                pending = group.getPosition() == MessageStatus.pending.getCode();
                // Outside the manage-groups screen the menu is Leave, whatever the group's status.
                boolean leaveEnabled = !isManageGroupsUrl(source);
                normalState = leaveEnabled;
            }
            // Queued or pending groups get no actions; outside the manage screen only Leave is offered
            if (queue || pending || normalState) {
                if (normalState) {
                    titles.add("Leave");
                    icons.add(DrawableIds.leaveIcon);
                }
            } else {
                // On the manage screen, the offered actions are those from getCommunityActions
                // that the status allows, in that list's order. Active allows edit, delete, draft
                // and complete; Draft allows edit, delete and approve; Complete and Cancelled
                // allow only delete. These status checks are case-sensitive, unlike the queue
                // check. Example: actions ["delete","edit","approve"] on a Draft group give
                // Delete, Edit, Approve.
                ArrayList<String> actions = CommunityUtils.getCommunityActions();
                for (int i = 0; i < actions.size(); i++) {
                    String action = actions.get(i);
                    if (group != null && group.getUpdatedDate().contentEquals("Active")) {
                        switch (action) {
                            // These titles must equal the cases in onItemSelected, which
                            // dispatches on the title text.
                            case "edit":
                                titles.add("Edit");
                                icons.add(MenuIcons.edit);
                                break;
                            case "delete":
                                titles.add("Delete");
                                icons.add(MenuIcons.delete);
                                break;
                            case "draft":
                                titles.add("Draft");
                                icons.add(MenuIcons.draft);
                                break;
                            case "complete":
                                titles.add("Complete");
                                icons.add(MenuIcons.complete);
                                break;
                        }
                    }
                    if (group != null && group.getUpdatedDate().contentEquals("Draft")) {
                        switch (action) {
                            case "edit":
                                titles.add("Edit");
                                icons.add(MenuIcons.edit);
                                break;
                            case "delete":
                                titles.add("Delete");
                                icons.add(MenuIcons.delete);
                                break;
                            case "approve":
                                titles.add("Approve");
                                icons.add(MenuIcons.approve);
                                break;
                        }
                    }
                    if (group != null && group.getUpdatedDate().contentEquals("Complete")) {
                        switch (action) {
                            case "delete":
                                titles.add("Delete");
                                icons.add(MenuIcons.delete);
                                break;
                        }
                    }
                    if (group != null && group.getUpdatedDate().contentEquals("Cancelled")) {
                        switch (action) {
                            case "delete":
                                titles.add("Delete");
                                icons.add(MenuIcons.delete);
                                break;
                        }
                    }
                }
            }
            if (items.size() <= 0) {
                // titles and icons are filled in lockstep, so index i pairs a title with its icon;
                // each item's position is that index.
                for (int i = 0; i < icons.size(); i++) {
                    GridMenuItem osItem = new GridMenuItem();
                    osItem.setTitle(titles.get(i));
                    osItem.setPosition(i);
                    osItem.setIconRes(icons.get(i));
                    osItem.setSelectable(false);
                    items.add(i, osItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Each dimension is truncated to whole pixels. Only a missing resource is caught here; any
     * other exception, such as requireActivity on a detached fragment, reaches showPopup's catch.
     */
    private MenuStyle createPopupStyle() {
        MenuStyle style = new MenuStyle();
        try {
            style.setBackgroundColor(ColorIds.menuBackground);
            style.setTextColor(ColorIds.menuText);
            style.setTextStyle(Typeface.NORMAL);
            style.setTextSize((int) requireActivity().getResources().getDimension(DimenIds.menuTextSize));
            style.setImageSize((int) requireActivity().getResources().getDimension(DimenIds.menuImageSize));
            style.setColumnWidth((int) requireActivity().getResources().getDimension(DimenIds.menuColumnWidth));
            style.setHorizontalSpacing((int) requireActivity().getResources().getDimension(DimenIds.menuHorizontalSpacing));
            style.setVerticalSpacing((int) requireActivity().getResources().getDimension(DimenIds.menuVerticalSpacing));
            style.setPadding((int) requireActivity().getResources().getDimension(DimenIds.menuPadding));
            // The column count comes from CommunityUtils.getMembershipState for the current
            // activity.
            style.setColumnCount(CommunityUtils.getMembershipState(requireActivity()));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return style;
    }

    /**
     * Not cancelable, so back or an outside tap cannot dismiss it; Yes closes the dialog and then
     * runs performAction with the lowercase key, and No only closes it.
     */
    private void showConfirmDialog(String action, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            performAction(action);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GroupActionsFragment.GroupActionListener getCallback() {
        return callback;
    }

    /**
     * When the popup is showing and a view is given, closes it and reopens it from that view after
     * 300 ms; showPopup then rebuilds the items from the current group. Nothing happens when no
     * popup is showing. new Handler() uses the calling thread's Looper, so this must be called on
     * a thread that has one, such as the main thread.
     */
    public void dismissPopup(View view) {
        try {
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    if (view != null) {
                        final View menuView = view;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showPopup(menuView);
                            }
                        }, 300);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPopup(final View view) {
        try {
            int[] location = new int[2];
            // Example: a tapped view at screen y 900 with anchorView's top at 200 gives anchorY
            // 700.
            view.getLocationOnScreen(location);
            anchorX = location[0];
            anchorY = location[1];
            int[] loc2 = new int[2];
            anchorView.getLocationOnScreen(loc2);
            anchorY = anchorY - loc2[1];
            ArrayList<GridMenuItem> items = buildMenuItems();
            // An empty item list shows nothing and leaves any previous popupMenu and popupWindow
            // in place.
            if (items != null && items.size() > 0) {
                popupMenu = new GridMenu(getActivity(), requireActivity(), items,
                        createPopupStyle(), null);
                popupMenu.setMenuCallback(this);
                View menuView = popupMenu.updatePageSizeAndCreateView();
                // Popup height is one menu row plus the page indicator plus padding, each
                // truncated to int before adding.
                int height = (int) requireActivity().getResources().getDimension(DimenIds.menuRowHeight) + (int) requireActivity().getResources().getDimension(DimenIds.pageIndicatorHeight)
                        + (int) requireActivity().getResources().getDimension(DimenIds.menuPadding);
                popupWindow = popupMenu.createPopupWindow(requireActivity(),
                        getActivity(), anchorView,
                        menuView, popupMenu,
                        anchorX, anchorY, height);
                popupWindow.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the group even when it is null. For each field, a non-empty value shows the view (and
     * its label, where there is one) with the text; null or empty clears the text and hides them.
     * The views must already exist; before onCreateView the first setVisibility throws and the
     * catch only logs it.
     */
    public void bindGroup(GroupData selectedGroup) {
        try {
            this.group = selectedGroup;
            if (selectedGroup != null) {
                if (selectedGroup.getName() != null && selectedGroup.getName().length() > 0) {
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText(selectedGroup.getName());
                } else {
                    titleText.setText("");
                    titleText.setVisibility(View.GONE);
                }

                if (selectedGroup.getDescription() != null && selectedGroup.getDescription().length() > 0) {
                    descriptionLabel.setVisibility(View.VISIBLE);
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionText.setText(selectedGroup.getDescription());
                } else {
                    descriptionLabel.setVisibility(View.GONE);
                    descriptionText.setText("");
                    descriptionText.setVisibility(View.GONE);
                }

                if (selectedGroup.getCategoryId() != null && selectedGroup.getCategoryId().length() > 0) {
                    managedByLabel.setVisibility(View.VISIBLE);
                    managedByText.setVisibility(View.VISIBLE);
                    // Shows the category id mapped to a label through groupsList, or the raw id
                    // when no entry matches.
                    managedByText.setText(resolveDisplayName(selectedGroup.getCategoryId()));
                } else {
                    managedByLabel.setVisibility(View.GONE);
                    managedByText.setText("");
                    managedByText.setVisibility(View.GONE);
                }

                if (selectedGroup.getCategoryName() != null && selectedGroup.getCategoryName().length() > 0) {
                    groupNameText.setVisibility(View.VISIBLE);
                    groupNameText.setText(selectedGroup.getCategoryName());
                } else {
                    groupNameText.setText("");
                    groupNameText.setVisibility(View.GONE);
                }

                if (selectedGroup.getCreatedDate() != null && selectedGroup.getCreatedDate().length() > 0) {
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(selectedGroup.getCreatedDate());
                } else {
                    dateText.setText("");
                    dateText.setVisibility(View.GONE);
                }

                if (selectedGroup.getCategoryKey() != null && selectedGroup.getCategoryKey().length() > 0) {
                    extraText.setVisibility(View.VISIBLE);
                    extraText.setText(selectedGroup.getCategoryKey());
                } else {
                    extraText.setText("");
                    extraText.setVisibility(View.GONE);
                }

                // The icon is shown only when a status string exists; CommunityUtils picks it from
                // the position and status.
                if (selectedGroup.getUpdatedDate() != null && selectedGroup.getUpdatedDate().length() > 0) {
                    iconView.setVisibility(View.VISIBLE);
                    CommunityUtils.setStatusIcon(selectedGroup.getPosition(), selectedGroup.getUpdatedDate(), iconView);
                } else {
                    iconView.setVisibility(View.GONE);
                }

                if (getCallback() != null) {
                    getCallback().onGroupUpdated(selectedGroup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by GridMenu with a different view to display; closes the current window and opens a
     * new one at the same stored anchor and height, reusing popupMenu. Only a missing resource is
     * caught.
     */
    @Override
    public void onOverflowShown(View view) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (popupMenu != null) {
                int height = (int) requireActivity().getResources().getDimension(DimenIds.menuRowHeight) + (int) requireActivity().getResources().getDimension(DimenIds.pageIndicatorHeight)
                        + (int) requireActivity().getResources().getDimension(DimenIds.menuPadding);
                popupWindow = popupMenu.createPopupWindow(requireActivity(),
                        getActivity(), anchorView,
                        view, popupMenu,
                        anchorX, anchorY, height);
                popupWindow.show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setCallback(GroupActionListener callback) {
        this.callback = callback;
    }

    /**
     * Stores state only and binds nothing. Call it before the view is created, or follow it with
     * bindGroup. source decides between the manage-screen menu and the Leave-only menu.
     */
    public void setGroupData(GroupData selectedGroup, int groupPosition, ArrayList<CategoryItem> items, String source) {
        try {
            this.group = selectedGroup;
            this.position = groupPosition;
            this.groupsList = items;
            this.source = source;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutates the current group object in place, so every holder of that reference sees the
     * change, then rebinds it, which also fires onGroupUpdated. The category argument becomes the
     * group's name. Status, position and category name are left unchanged. Nothing happens when no
     * group is set.
     */
    public void updateGroup(String category, String description, String categoryId, String categoryName,
                            long lastModified, String verifyCode, String createdDate, String categoryKey) {
        try {
            if (group != null) {
                group.setName(category);
                group.setDescription(description);
                group.setCategoryId(categoryId);
                group.setTimestamp(lastModified);
                group.setVerifyCode(verifyCode);
                group.setCreatedDate(createdDate);
                group.setCategoryKey(categoryKey);
                bindGroup(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The popup is closed before dispatch; titles not listed below are ignored.
     */
    @Override
    public void onItemSelected(GridMenuItem item) {
        try {
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
            switch (item.getTitle()) {
                case "Edit":
                    openEdit();
                    break;
                case "Delete":
                    confirmDelete();
                    break;
                case "Approve":
                    confirmApprove();
                    break;
                case "Complete":
                    confirmComplete();
                    break;
                case "Draft":
                    confirmDraft();
                    break;
                case "Leave":
                    confirmLeave();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View view = inflater.inflate(LayoutIds.GROUP_ACTIONS, container, false);
        try {
            anchorView = view.findViewById(ViewIds.anchorView);
            titleText = view.findViewById(ViewIds.titleText);
            descriptionText = view.findViewById(ViewIds.descriptionText);
            descriptionLabel = view.findViewById(ViewIds.descriptionLabel);
            dateText = view.findViewById(ViewIds.dateText);
            extraText = view.findViewById(ViewIds.extra_text);
            groupNameText = view.findViewById(ViewIds.groupNameText);
            managedByLabel = view.findViewById(ViewIds.managedByLabel);
            managedByText = view.findViewById(ViewIds.managedByText);
            iconView = view.findViewById(ViewIds.GROUP_ICON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
