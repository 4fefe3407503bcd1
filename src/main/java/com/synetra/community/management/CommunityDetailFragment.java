/*
 * Shows one community's fields on a detail screen and offers a popup grid menu of actions. Which
 * actions appear depends on the community's type, the user's role, its count and its permissions
 * string. The host passes the item with setCommunity before the view exists, onViewCreated draws
 * it through showCommunity, and updateCommunity edits the same object in place and redraws it.
 * showMenu builds entries with buildMenuActions, positions the popup relative to the detail anchor
 * view and keeps it in popupWindow. A chosen entry either calls the listener at once (Edit) or
 * goes through a Yes/No dialog and runAction, gated on AppUtils.limit being non-zero.
 */
package com.synetra.community.management;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.synetra.community.LayoutIds2;
import com.synetra.community.MenuIcons;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.CommunityItem;
import com.synetra.community.communities.CommunityOption;
import com.synetra.community.communities.CommunityUtils;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.util.AppUtils;

import java.util.ArrayList;

/**
 * Implements GridMenu.MenuCallback so the grid menu reports taps through onItemSelected and page
 * overflow through onOverflowShown.
 */
public class CommunityDetailFragment extends Fragment implements GridMenu.MenuCallback {

    /**
     * Callbacks to the host: an edit request with the stored list position, a notice after each
     * non-null item is drawn, and a confirmed lowercase action word such as "delete" together with
     * the item.
     */
    public interface CommunityActionListener {
        void onEditCommunity(CommunityItem community, int position);
        void onCommunityShown(CommunityItem community);
        void onCommunityAction(String action, CommunityItem community);
    }

    /**
     * The item shown and acted on; it is held by reference, so updateCommunity changes the
     * caller's object too.
     */
    private CommunityItem community;
    /**
     * Passed back unchanged in onEditCommunity.
     */
    private int communityPosition;
    private ArrayList<CommunityOption> communityList;

    private TextView nameText;
    private TextView descriptionText;
    private TextView descriptionLabel;
    private TextView detailText;
    private TextView addressLabel;
    private TextView addressText;
    private LinearLayout actionsLayout;
    private ImageView statusIcon;
    private TextView dateText;
    private ImageView categoryIcon;
    private GridMenu popupMenu;
    /**
     * Screen x of the tapped view and its y offset from anchorView, recorded by showMenu and
     * reused by onOverflowShown.
     */
    private float anchorX;
    private float anchorY;
    private View anchorView;
    /**
     * The current or last popup; every dismiss checks isShowing first.
     */
    public ListPopupWindow popupWindow;

    private CommunityActionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater
                .inflate(LayoutIds2.fragmentCommunityDetail, container, false);

        // A failed lookup here is only printed, leaving that field null; showCommunity's own try
        // then absorbs the later failure.
        try {

            anchorView = rootView.findViewById(ViewIds.detailAnchor);
            nameText = (TextView) rootView.findViewById(ViewIds.nameText);
            descriptionText = (TextView) rootView.findViewById(ViewIds.descriptionText);
            descriptionLabel = (TextView) rootView.findViewById(ViewIds.descriptionLabel);
            detailText = (TextView) rootView.findViewById(ViewIds.detailText);
            addressLabel = (TextView) rootView.findViewById(ViewIds.addressLabel);
            addressText = (TextView) rootView.findViewById(ViewIds.addressText);
            actionsLayout = (LinearLayout) rootView.findViewById(ViewIds.actionsLayout);
            statusIcon = (ImageView) rootView.findViewById(ViewIds.statusIcon);
            dateText = (TextView) rootView.findViewById(ViewIds.dateText);
            categoryIcon = (ImageView) rootView.findViewById(ViewIds.categoryIcon);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Draws whatever setCommunity stored before the view existed; with nothing stored it
        // stores null and leaves the inflated views as they are.
        showCommunity(community);
    }

    /**
     * Does nothing when no popup exists or it is already hidden.
     */
    public void dismissMenu() {

        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public CommunityActionListener getListener() {
        return listener;
    }

    /**
     * Closes an open menu and, only if one was open and view is non-null, reopens it for view 300
     * ms later through a Handler on the calling thread's looper; when no menu was open nothing is
     * shown.
     */
    public void dismissMenuThen(final View view) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();

                if (view != null) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMenu(view);
                        }
                    }, 300);

                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only while a popup exists and reports itself showing.
     */
    public boolean isMenuShowing() {

        if (popupWindow != null && popupWindow.isShowing()) {
            return true;
        }

        return false;
    }

    public void showMenu(View view) {

        try {

            // anchorX is the tapped view's absolute x, while anchorY becomes its y relative to
            // anchorView: a view at screen y 900 under an anchor at y 300 gives anchorY 600.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            this.anchorX = location[0];
            this.anchorY = location[1];

            int[] anchorLocation = new int[2];
            anchorView.getLocationOnScreen(anchorLocation);

            this.anchorY = this.anchorY - anchorLocation[1];

            ArrayList<GridMenuItem> menuActions = buildMenuActions();

            // No popup is created when the state allows no actions, so popupWindow keeps its
            // previous value.
            if (menuActions.size() > 0) {
                popupMenu = new GridMenu(
                        getActivity(),
                        requireActivity(),
                        menuActions,
                        createMenuStyle(),
                        null);
                // Registers this fragment so taps and overflow come back to onItemSelected and
                // onOverflowShown.
                popupMenu.setMenuCallback(this);

                View menuPageView = popupMenu.updatePageSizeAndCreateView();

                int rowCountPx = (int) requireActivity().getResources().getDimension(DimenIds.menuRowHeight);
                int pageIndicatorHeightPx = (int) requireActivity().getResources().getDimension(DimenIds.pageIndicatorHeight);
                int searchPx = (int) requireActivity().getResources().getDimension(DimenIds.searchHeight);

                // The popup height is one menu row plus the page indicator plus the search area,
                // each dimension truncated to whole pixels before adding.
                int menuHeight = rowCountPx + pageIndicatorHeightPx + searchPx;

                popupWindow = popupMenu.createPopupWindow(requireActivity(), getActivity(), anchorView, menuPageView, popupMenu, anchorX, anchorY, menuHeight);
                popupWindow.show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called by the grid menu with a new page view; replaces the open popup with one showing that
     * view at the position saved by the last showMenu. Only Resources.NotFoundException is caught
     * here, so other exceptions reach the caller.
     */
    @Override
    public void onOverflowShown(View view) {

        try {

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            // popupMenu is set only by showMenu, so before the first menu nothing is rebuilt.
            if (popupMenu != null) {

                int rowCountPx = (int) requireActivity().getResources().getDimension(DimenIds.menuRowHeight);
                int pageIndicatorHeightPx = (int) requireActivity().getResources().getDimension(DimenIds.pageIndicatorHeight);
                int searchPx = (int) requireActivity().getResources().getDimension(DimenIds.searchHeight);

                int menuHeight = rowCountPx + pageIndicatorHeightPx + searchPx;

                popupWindow = popupMenu.createPopupWindow(requireActivity(), getActivity(), anchorView, view, popupMenu, anchorX, anchorY, menuHeight);
                popupWindow.show();

            }

        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the item and, when non-null, fills each row, hiding a row together with its label
     * when its value is null or empty. A null item is stored but leaves the views untouched and
     * notifies nobody.
     */
    public void showCommunity(CommunityItem community) {

        try {

            this.community = community;

            if (community != null) {

                if (community.getTitle() != null && community.getTitle().length() > 0) {
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(community.getTitle());
                }else {
                    nameText.setText("");
                    nameText.setVisibility(View.GONE);
                }

                if (community.getUrl() != null && community.getUrl().length() > 0) {
                    descriptionLabel.setVisibility(View.VISIBLE);
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionText.setText(community.getUrl());
                }else {
                    descriptionLabel.setVisibility(View.GONE);
                    descriptionText.setText("");
                    descriptionText.setVisibility(View.GONE);
                }

                // The category drives both the date row's text and the icon chosen by
                // CommunityUtils.getCategoryIconRes.
                if (community.getCategory() != null && community.getCategory().length() > 0) {
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(community.getCategory());
                    categoryIcon.setVisibility(View.VISIBLE);
                    categoryIcon.setImageResource(CommunityUtils.getCategoryIconRes(community.getCategory()));
                }else {
                    dateText.setText("");
                    dateText.setVisibility(View.GONE);
                    categoryIcon.setVisibility(View.GONE);
                }

                if (community.getSubtitle() != null && community.getSubtitle().length() > 0) {
                    addressLabel.setVisibility(View.VISIBLE);
                    addressText.setVisibility(View.VISIBLE);
                    addressText.setText(community.getSubtitle());
                }else {
                    addressLabel.setVisibility(View.GONE);
                    addressText.setText("");
                    addressText.setVisibility(View.GONE);
                }

                String type = community.getType();

                if (community.getOwnerName() != null && community.getOwnerName().length() > 0) {
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setText(community.getOwnerName());
                }else {
                    detailText.setText("");
                    detailText.setVisibility(View.GONE);
                }

                // The status icon image depends on both count and type; it is hidden when the type
                // is empty.
                if (community.getType() != null && community.getType().length() > 0) {
                    statusIcon.setVisibility(View.VISIBLE);
                    CommunityUtils.setStatusIcon(community.getCount(), community.getType(), statusIcon);
                }else {
                    statusIcon.setVisibility(View.GONE);
                }

                // The listener hears only about non-null items drawn without an exception.
                if (getListener() != null) {
                    getListener().onCommunityShown(community);
                }
            }

        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setListener(CommunityActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the values; nothing is redrawn until onViewCreated or a later showCommunity
     * call.
     */
    public void setCommunity(
            CommunityItem community,
            int communityPosition,
            ArrayList<CommunityOption> communityList) {

        try {

            this.community = community;
            this.communityPosition = communityPosition;
            this.communityList = communityList;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes each argument to the item through the setters in the order listed, then redraws. For
     * example the time argument goes to setCategory, so it is what the category row and icon show
     * afterwards. Ignored when no item has been set.
     */
    public void updateCommunity(String name,
                                String url,
                                String category,
                                String time,
                                long locationId,
                                String location,
                                String summary,
                                String description) {

        try {

            if (community != null) {
                community.setTitle(name);
                community.setUrl(url);
                community.setKind(category);
                community.setCategory(time);
                community.setTimestamp(locationId);
                community.setNote(location);
                community.setOwnerName(summary);
                community.setSummary(description);

                showCommunity(community);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Edit goes straight to the listener with the stored position, with no confirmation dialog and
     * no AppUtils.limit check.
     */
    private void editCommunity() {

        try {
            if (getListener() != null) {
                getListener().onEditCommunity(community, communityPosition);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each confirm method shows a Yes/No dialog whose lowercase action word later reaches
     * runAction; when AppUtils.limit is 0 only a toast is shown.
     */
    private void confirmLeave() {
        try {
            if (AppUtils.limit != 0) {
                showConfirmDialog("leave", "Leave Community?");
            }else {
                Toast.makeText(requireActivity(), "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void confirmDraft() {

        try {

            if (AppUtils.limit != 0) {
                showConfirmDialog("draft", "Draft Community?");
            }else {
                Toast.makeText(requireActivity(), "Need Internet Access", Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void confirmDelete() {
        try {

            if (AppUtils.limit != 0) {
                showConfirmDialog("delete", "Delete Community?");
            }else {
                Toast.makeText(requireActivity(), "Need Internet Access", Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void confirmComplete() {
        try {

            if (AppUtils.limit != 0) {
                showConfirmDialog("complete", "Complete Community?");
            }else {
                Toast.makeText(requireActivity(), "Need Internet Access", Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void confirmApprove() {

        try {

            if (AppUtils.limit != 0) {
                showConfirmDialog("approve", "Confirm Approve?");
            }else {
                Toast.makeText(requireActivity(), "Need Internet Access", Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismisses the popup first, then dispatches on the exact title strings that buildMenuActions
     * adds; any other title does nothing.
     */
    @Override
    public void onItemSelected(GridMenuItem item) {

        try {


            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            switch (item.getTitle()) {
                case "Edit": {
                    editCommunity();
                    break;
                }
                case "Delete": {
                    confirmDelete();
                    break;
                }
                case "Complete": {
                    confirmComplete();
                    break;
                }
                case "Approve": {
                    confirmApprove();
                    break;
                }
                case "Draft": {
                    confirmDraft();
                    break;
                }
                case "Leave": {
                    confirmLeave();
                    break;
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks AppUtils.limit again when Yes is tapped, since it may have changed while the dialog
     * was open, then hands the action word and the current item to the listener.
     */
    private void runAction(String action) {

        try {

            if (AppUtils.limit != 0) {

                if (getListener() != null) {
                    getListener().onCommunityAction(action, community);
                }
            }else {

                Toast.makeText(requireActivity(), "Need Internet Access", Toast.LENGTH_LONG).show();
            }



        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the grid style from color ids and dimension resources truncated to int; if a
     * dimension is missing the exception is printed and the partly filled style is returned.
     */
    private MenuStyle createMenuStyle() {

        MenuStyle menuStyle = new MenuStyle();

        try {

            menuStyle.setBackgroundColor(ColorIds.menuBackground);
            menuStyle.setTextColor(ColorIds.menuText);
            menuStyle.setTextStyle(Typeface.NORMAL);
            menuStyle.setTextSize((int) requireActivity().getResources().getDimension(DimenIds.menuTextSize));
            menuStyle.setImageSize((int) requireActivity().getResources().getDimension(DimenIds.menuImageSize));
            menuStyle.setColumnWidth((int) requireActivity().getResources().getDimension(DimenIds.menuColumnWidth));
            menuStyle.setHorizontalSpacing((int) requireActivity().getResources().getDimension(DimenIds.menuHorizontalSpacing));
            menuStyle.setVerticalSpacing((int) requireActivity().getResources().getDimension(DimenIds.menuVerticalSpacing));
            menuStyle.setPadding((int) requireActivity().getResources().getDimension(DimenIds.menuPadding));

            // The column count comes from CommunityUtils.getMembershipState for the activity.
            int membershipState = CommunityUtils.getMembershipState(requireActivity());
            menuStyle.setColumnCount(membershipState);

        }catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }

        return menuStyle;
    }

    /**
     * Chooses entries from the item's type, role, count and permissions, collecting titles and
     * icons in two parallel lists that are then turned into GridMenuItems. A null type or role
     * throws inside the try, so an empty list is returned.
     */
    private ArrayList<GridMenuItem> buildMenuActions() {

        ArrayList<GridMenuItem> sourceItems = new ArrayList<GridMenuItem>();
        ArrayList<String> actions = new ArrayList<String>();
        ArrayList<Integer> icons = new ArrayList<Integer>();

        try {

            boolean isQueue = false;
            boolean isMemberOrNone = false;
            boolean isManager = false;
            boolean isPending = false;
            boolean isOwner = false;

            // With a null item every flag stays false, so the first branch below is entered, but
            // each of its type checks fails and no entries result.
            if (community != null) {

                // Type and role are compared in lowercase here, while the per-type checks below
                // compare exact case such as "Active".
                isQueue = community.getType().toLowerCase().contentEquals("queue");

                if (community.getRole().toLowerCase().contentEquals("member") || community.getRole().toLowerCase().contentEquals("none")) {
                    isMemberOrNone = true;
                }

                if (community.getRole().toLowerCase().contentEquals("administrator")) {
                    isManager = true;
                }

                if (community.getCount() == MessageStatus.pending.getCode()) {
                    isPending = true;
                }

                // isOwner is true when the permissions lack "managecommunity", so the first branch
                // requires that permission and the second covers users without it, or
                // administrators.
                if (!hasManageCommunity(community)) {
                    isOwner = true;
                }
            }

            // Entered only when the type is not queue, the role is neither member nor none, the
            // count differs from the pending code and the permission is present.
            if (!isQueue && !isMemberOrNone && !isPending && !isOwner) {
                // the user may manage the community: offer the actions fitting its state

                ArrayList<String> menuOptions = CommunityUtils.getOwnerActions();

                // Walks CommunityUtils.getOwnerActions in its own order, so menu order follows
                // that list, and maps each option only if the item's type allows it. Example: a
                // list of edit, delete and approve yields Edit, Delete, Approve on a "Draft" item
                // but only Edit and Delete on an "Active" one.
                for (int i = 0; i < menuOptions.size(); i++) {
                    String menuOption = menuOptions.get(i);

                    // Reset for each option, so an option no switch below matches stays -1 and
                    // adds nothing.
                    int option = -1;

                    if (community != null && community.getType().contentEquals("Active")) {

                        switch (menuOption) {
                            case "edit": {
                                option = 0;
                                break;
                            }
                            case "delete": {
                                option = 1;
                                break;
                            }
                            case "draft": {
                                option = 2;
                                break;
                            }
                            case "complete": {
                                option = 3;
                                break;
                            }
                        }

                        switch (option) {
                            case 0: {
                                actions.add("Edit");
                                icons.add(MenuIcons.edit);
                                break;
                            }
                            case 1: {
                                actions.add("Delete");
                                icons.add(MenuIcons.delete);
                                break;
                            }
                            case 2: {
                                actions.add("Draft");
                                icons.add(MenuIcons.draft);
                                break;
                            }
                            case 3: {
                                actions.add("Complete");
                                icons.add(MenuIcons.complete);
                                break;
                            }
                        }
                    }

                    if (community != null && community.getType().contentEquals("Draft")) {

                        switch (menuOption) {
                            case "edit": {
                                option = 0;
                                break;
                            }
                            case "delete": {
                                option = 1;
                                break;
                            }
                            case "approve": {
                                option = 2;
                                break;
                            }
                        }

                        switch (option) {
                            case 0: {
                                actions.add("Edit");
                                icons.add(MenuIcons.edit);
                                break;
                            }
                            case 1: {
                                actions.add("Delete");
                                icons.add(MenuIcons.delete);
                                break;
                            }
                            case 2: {
                                actions.add("Approve");
                                icons.add(MenuIcons.approve);
                                break;
                            }
                        }
                    }

                    // Complete and Cancelled items offer only Delete.
                    if (community != null && community.getType().contentEquals("Complete")) {

                        switch (menuOption) {
                            case "delete": {
                                option = 0;
                                break;
                            }
                        }

                        switch (option) {
                            case 0: {
                                actions.add("Delete");
                                icons.add(MenuIcons.delete);
                                break;
                            }
                        }
                    }

                    if (community != null && community.getType().contentEquals("Cancelled")) {

                        switch (menuOption) {
                            case "delete": {
                                option = 0;
                                break;
                            }
                        }

                        switch (option) {
                            case 0: {
                                actions.add("Delete");
                                icons.add(MenuIcons.delete);
                                break;
                            }
                        }
                    }
                }
            } else if ((!isQueue && !isPending && isOwner) || (isManager)) {
                // otherwise only leaving the community is offered

                ArrayList<String> menuOptions = CommunityUtils.getOwnerActions();

                // The leave option is mapped only for Active, Draft or Complete types, and its
                // icon is a drawable id rather than a MenuIcons entry.
                for (int i = 0; i < menuOptions.size(); i++) {
                    String menuOption = menuOptions.get(i);

                    int option = -1;

                    if (community != null && (community.getType().contentEquals("Active") || community.getType().contentEquals("Draft") || community.getType().contentEquals("Complete"))) {

                        switch (menuOption) {
                            case "leave": {
                                option = 0;
                                break;
                            }
                        }

                        switch (option) {
                            case 0: {
                                actions.add("Leave");
                                icons.add(DrawableIds.leaveIcon);
                                break;
                            }
                        }
                    }
                }
            }

            // Builds one GridMenuItem per collected entry; positions equal the index, running 0,
            // 1, 2 in the order added, and no item is selectable.
            for (int i = 0; i < icons.size(); i++) {

                GridMenuItem menuItem = new GridMenuItem();
                menuItem.setTitle(actions.get(i));

                menuItem.setPosition(i);
                menuItem.setIconRes(icons.get(i));
                menuItem.setSelectable(false);
                sourceItems.add(i, menuItem);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sourceItems;
    }

    /**
     * A plain substring test, so permissions text containing "managecommunity" anywhere counts;
     * null or empty text returns false. Expects a non-null item.
     */
    private boolean hasManageCommunity(CommunityItem community) {
        String permissions = community.getPermissions();
        if (permissions != null && permissions.length() > 0) {
            if (permissions.contains("managecommunity")) {
                return true;
            }
        }

        return false;
    }

    /**
     * The dialog cannot be closed by back press or an outside tap; only Yes runs the action, and
     * it closes the dialog first.
     */
    private void showConfirmDialog(final String action, String title) {

        try {

            final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            AlertDialog alert;

            builder.setMessage(title)
                    .setCancelable(false)

                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            runAction(action);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
