/*
 * Shows one TimeAccount in a details layout and offers a grid popup menu of actions on it. The
 * host first passes in the item, its list position and a group URL through setItem, and a
 * DetailsCallback through setListener. onCreateView binds the views, and onViewCreated fills them
 * through showItem. showPopup builds the menu from the item's status and the group URL. A chosen
 * entry either calls onEdit at once or goes through a Yes/No dialog to performAction, which sends
 * an action string to onAction. The popup window and grid menu are kept in fields so that
 * onOverflowShown and dismissPopupThenShow can replace or reopen them.
 */
package com.synetra.community.time.accounts.details;

import android.content.DialogInterface;
import android.content.res.Resources;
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
import com.synetra.community.LayoutIds2;
import com.synetra.community.MenuIcons;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.CommunityUtils;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.time.list.TimeAccount;
import com.synetra.community.util.AppUtils;

import java.util.ArrayList;

/**
 * Acts as its own GridMenu callback, so taps in the popup come back to onItemSelected and
 * onOverflowShown.
 */
public class AccountDetailsFragment2 extends Fragment implements GridMenu.MenuCallback {
    /**
     * Where the last popup was anchored: X stays in screen pixels, Y is made relative to the root
     * container, and onOverflowShown reuses both.
     */
    private float anchorX, anchorY;
    /**
     * Set by showPopup and onOverflowShown, and checked for isShowing before any dismissal.
     */
    private ListPopupWindow popupWindow;
    /**
     * Held by reference, so updateItem changes the same object that was passed to setItem.
     */
    private TimeAccount item;
    /**
     * Decides between the item actions and the single Leave entry; see isManageGroupsUrl.
     */
    private String groupUrl;
    /**
     * Not used for display; it is only passed back through onEdit.
     */
    private int position;
    /**
     * Built anew on each showPopup that has entries, and kept so onOverflowShown can open a new
     * window for the same menu.
     */
    private GridMenu popupMenu;
    private DetailsCallback listener;
    /**
     * The inflated root container, which serves both as the popup anchor and as the origin for
     * anchorY.
     */
    private View anchorView;
    /**
     * All of these stay null until onCreateView runs, and showItem writes to them directly.
     */
    private TextView titleView, descriptionView, dateView, extraView, footerView,
            descriptionLabelView, dateLabelView, unusedView;
    private ImageView imageView;

    /**
     * Every confirm method follows the same pattern: when AppUtils.limit is zero it shows a toast
     * and stops, otherwise it opens the Yes/No dialog carrying the action string that a Yes will
     * send.
     */
    private void confirmApprove() {
        try {

            if (AppUtils.limit == 0) {
                Toast.makeText(getContext(), "Need Internet Access", Toast.LENGTH_LONG).show();
                return;
            }

            String text = "Confirm Approve?";
            showConfirmDialog("approve", text);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shown to the user as Archive, but the action string sent is complete, which matches the
     * Complete menu entry.
     */
    private void confirmArchive() {
        try {

            if (AppUtils.limit == 0) {
                Toast.makeText(getContext(), "Need Internet Access", Toast.LENGTH_LONG).show();
                return;
            }

            String text = "Confirm Archive?";
            showConfirmDialog("complete", text);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends delete on Yes; this is the only action offered for every listed status.
     */
    private void confirmDelete() {
        try {

            if (AppUtils.limit == 0) {
                Toast.makeText(getContext(), "Need Internet Access", Toast.LENGTH_LONG).show();
                return;
            }

            String text = "Confirm Delete?";
            showConfirmDialog("delete", text);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends draft on Yes; only Active items get this entry.
     */
    private void confirmDraft() {
        try {

            if (AppUtils.limit == 0) {
                Toast.makeText(getContext(), "Need Internet Access", Toast.LENGTH_LONG).show();
                return;
            }

            String text = "Confirm Draft?";
            showConfirmDialog("draft", text);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Edit needs no dialog and no limit check; it hands the item and its list position straight to
     * the listener, and does nothing when there is none.
     */
    private void editItem() {

        try {

            if (getListener() == null) {
                return;
            }

            getListener().onEdit(item, position);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Used only for the date text.
     */
    private String formatText(String data) {
        return CommunityUtils.capitalize(data);
    }

    /**
     * Last step after a Yes in the confirm dialog. The limit is checked again here, at the moment
     * of sending, and not only when the dialog opened. The action is one of approve, complete,
     * delete, draft or leave.
     */
    private void performAction(String action) {

        try {

            if (AppUtils.limit == 0) {
                Toast.makeText(getContext(), "Need Internet Access", Toast.LENGTH_LONG).show();
                return;
            }

            if (getListener() == null) {
                return;
            }

            getListener().onAction(action, item);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null and empty URLs count as not managed, so an item without a group URL only ever gets the
     * Leave entry. Example: any URL containing managegroups returns true and unlocks the item
     * actions.
     */
    private boolean isManageGroupsUrl(String url) {

        boolean result = false;

        if (url != null && url.length() > 0) {
            result = url.contains("managegroups");
        }

        return result;
    }

    /**
     * Sends leave on Yes; it is the only entry for groups whose URL is not a manage-groups URL.
     */
    private void confirmLeave() {
        try {

            if (AppUtils.limit == 0) {
                Toast.makeText(getContext(), "Need Internet Access", Toast.LENGTH_LONG).show();
                return;
            }

            String text = "Confirm leave group?";
            showConfirmDialog("leave", text);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Collects titles and icons in two parallel lists, then turns them into GridMenuItem objects
     * whose position is the list index. Entries keep the order in which
     * CommunityUtils.getCommunityActions returns the actions, filtered by status. An exception
     * before the final loop returns an empty list, so showPopup then shows nothing.
     */
    private ArrayList<GridMenuItem> buildMenuItems() {

        ArrayList<GridMenuItem> data = new ArrayList<>();

        ArrayList<String> items = new ArrayList<>();
        ArrayList<Integer> iconRes = new ArrayList<>();

        try {

            boolean isPending = false, isQueued = false, goLeave = false;

            if (this.item != null) {
                // The queue check ignores case, while the status checks below compare exact text
                // such as Active or Draft.
                isQueued = this.item.getStatus().toLowerCase().contentEquals("queue");
                // Pending is recognised by status code, not by status text.
                isPending = this.item.getStatusCode() == MessageStatus.pending.getCode();
                goLeave = !isManageGroupsUrl(groupUrl);
            }

            // Managed groups get the item actions unless queued or pending; other groups can only be left
            if (!isQueued && !isPending && !goLeave) {

                ArrayList<String> list = CommunityUtils.getCommunityActions();

                String action;
                Integer icon;
                String title;

                // Each action is tested against each status block below, so a status outside
                // Active, Draft, Complete and Cancelled yields no entries at all.
                for (int i = 0; i < list.size(); i++) {

                    action = list.get(i);

                    // For Active items, edit, delete, draft and complete each map to one entry;
                    // any other action from the list is skipped.
                    if (this.item != null && this.item.getStatus().contentEquals("Active")) {

                        int state = -1;

                        switch (action) {
                            case "edit":
                                state = 0;
                                break;
                            case "delete":
                                state = 1;
                                break;
                            case "draft":
                                state = 2;
                                break;
                            case "complete":
                                state = 3;
                                break;
                        }

                        switch (state) {
                            case 0:
                                icon = MenuIcons.edit;
                                title = "Edit";
                                // These titles must match the strings switched on in
                                // onItemSelected exactly, or the selection does nothing.
                                items.add(title);
                                iconRes.add(icon);
                                break;
                            case 1:
                                icon = MenuIcons.delete;
                                title = "Delete";
                                items.add(title);
                                iconRes.add(icon);
                                break;
                            case 2:
                                icon = MenuIcons.draft;
                                title = "Draft";
                                items.add(title);
                                iconRes.add(icon);
                                break;
                            case 3:
                                icon = MenuIcons.complete;
                                title = "Complete";
                                items.add(title);
                                iconRes.add(icon);
                                break;
                            default:
                                break;
                        }
                    }

                    // Draft items allow edit, delete and approve, in the order the action list
                    // gives them.
                    if (this.item != null && this.item.getStatus().contentEquals("Draft")) {

                        int state = -1;

                        switch (action) {
                            case "edit":
                                state = 0;
                                break;
                            case "delete":
                                state = 1;
                                break;
                            case "approve":
                                state = 2;
                                break;
                        }

                        switch (state) {
                            case 0:
                                icon = MenuIcons.edit;
                                title = "Edit";
                                items.add(title);
                                iconRes.add(icon);
                                break;
                            case 1:
                                icon = MenuIcons.delete;
                                title = "Delete";
                                items.add(title);
                                iconRes.add(icon);
                                break;
                            case 2:
                                icon = MenuIcons.approve;
                                title = "Approve";
                                items.add(title);
                                iconRes.add(icon);
                                break;
                            default:
                                break;
                        }

                    }

                    // Complete items only allow delete; the hash test is paired with equals, so
                    // the outcome rests on the string match.
                    if (this.item != null && this.item.getStatus().contentEquals("Complete")) {

                        if (action.hashCode() == -1335458389 && action.equals("delete")) {

                            icon = MenuIcons.delete;
                            title = "Delete";
                            items.add(title);
                            iconRes.add(icon);
                        }

                    }

                    // Cancelled items get the same single delete entry as Complete ones.
                    if (this.item != null && this.item.getStatus().contentEquals("Cancelled")) {

                        if (action.hashCode() == -1335458389 && action.equals("delete")) {

                            icon = MenuIcons.delete;
                            title = "Delete";
                            items.add(title);
                            iconRes.add(icon);
                        }

                    }

                }

            } else {
                // Queued or pending items also land here; with a managed URL they get no entries.
                // Example: status queue with a managegroups URL gives an empty menu, and showPopup
                // opens nothing.
                if (goLeave) {
                    Integer icon = DrawableIds.leaveGroup;
                    String title = "Leave";
                    items.add(title);
                    iconRes.add(icon);
                }
            }

            // Every entry is marked not selectable, and its position equals its index in items and
            // iconRes, which always have the same length.
            if (data.size() <= 0) {
                for (int index = 0; index < iconRes.size(); index++) {
                    GridMenuItem item = new GridMenuItem();
                    item.setTitle(items.get(index));
                    item.setPosition(index);
                    item.setIconRes(iconRes.get(index));
                    item.setSelectable(false);
                    data.add(index, item);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return data;
    }

    /**
     * Each dimension is read from resources and truncated to whole pixels by the int cast, and the
     * column count comes from CommunityUtils.getMembershipState. A missing resource skips the
     * remaining setters and returns the style as far as it got.
     */
    private MenuStyle buildMenuStyle() {

        MenuStyle menuStyle = new MenuStyle();

        try {

            menuStyle.setBackgroundColor(ColorIds.menuBackground);
            menuStyle.setTextColor(ColorIds.menuText);
            menuStyle.setTextStyle(0);
            menuStyle.setTextSize((int) getContext().getResources().getDimension(DimenIds.menuTextSize));
            menuStyle.setImageSize((int) getContext().getResources().getDimension(DimenIds.menuImageSize));
            menuStyle.setColumnWidth((int) getContext().getResources().getDimension(DimenIds.menuColumnWidth));
            menuStyle.setHorizontalSpacing((int) getContext().getResources().getDimension(DimenIds.menuHorizontalSpacing));
            menuStyle.setVerticalSpacing((int) getContext().getResources().getDimension(DimenIds.menuVerticalSpacing));
            menuStyle.setPadding((int) getContext().getResources().getDimension(DimenIds.menuPadding));
            menuStyle.setColumnCount(CommunityUtils.getMembershipState(getContext()));

        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }

        return menuStyle;
    }

    /**
     * Back presses and outside taps cannot close the dialog, so it ends only through Yes or No.
     * Yes closes it first and then calls performAction with the captured action; No only closes
     * it.
     */
    private void showConfirmDialog(String action, String message) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            performAction(action);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills the views with whatever setItem stored earlier; by now onCreateView has bound
        // them.
        showItem(item);

    }

    public DetailsCallback getListener() {
        return listener;
    }

    /**
     * Reopens the popup only if one was showing; when nothing is showing this does nothing at all.
     * showPopup then runs 300 ms after the dismissal, on the thread that created the Handler, and
     * builds a fresh menu at the given view.
     */
    public void dismissPopupThenShow(final View view) {
        try {

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                if (view != null) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPopup(view);
                        }

                    }, 300);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Records the anchor position, builds the menu and opens it. When buildMenuItems returns no
     * entries, no popup opens and the previous popupMenu stays in place.
     */
    public void showPopup(View anchor) {
        try {
            View pView;

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            this.anchorX = location[0];
            this.anchorY = location[1];

            // Example: an anchor at screen y 900 with the root at y 200 gives anchorY 700, while
            // anchorX stays in screen coordinates.
            int[] location2 = new int[2];
            // Before onCreateView has inflated the layout, anchorView is null. The catch below then swallows
            // the failure, and no popup is shown.
            anchorView.getLocationOnScreen(location2);

            // Vertical position relative to the fragment's root container
            this.anchorY = anchorY - location2[1];

            ArrayList<GridMenuItem> data = buildMenuItems();

            if (data != null && data.size() > 0) {

                popupMenu = new GridMenu(getActivity(), getContext(), data, buildMenuStyle(), null);

                popupMenu.setMenuCallback(this);

                pView = popupMenu.updatePageSizeAndCreateView();

                // Each dimension is truncated before the sum, so 56.5, 8.5 and 4.5 give 56 + 8 + 4
                // = 68.
                int verticalOffset = (int) getContext().getResources().getDimension(DimenIds.popupOffsetHeader)
                        + (int) getContext().getResources().getDimension(DimenIds.popupOffsetMargin)
                        + (int) getContext().getResources().getDimension(DimenIds.popupOffsetPadding);

                // The window is anchored to the root container, not to the tapped view; the tapped
                // view only supplies the position.
                popupWindow = popupMenu.createPopupWindow(getContext(), getActivity(), anchorView, pView, popupMenu,
                        this.anchorX, this.anchorY, verticalOffset);

                popupWindow.show();

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Can be called again at any time to redraw. Each field shows its text only when it is
     * non-null and non-empty; otherwise the text is cleared and the view set to GONE so it takes
     * no space. A null item is still stored and leaves the views as they were.
     */
    public void showItem(TimeAccount item) {
        try {

            this.item = item;

            if (this.item == null) {
                return;
            }

            if (this.item.getName() != null && this.item.getName().length() > 0) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(this.item.getName());
            } else {
                titleView.setText("");
                titleView.setVisibility(View.GONE);
            }

            // The label is shown and hidden together with its text, so no empty heading is left
            // behind.
            if (item.getDescription() != null && item.getDescription().length() > 0) {
                descriptionLabelView.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(this.item.getDescription());
            } else {
                descriptionLabelView.setVisibility(View.GONE);
                descriptionView.setText("");
                descriptionView.setVisibility(View.GONE);
            }

            // The date text is passed through CommunityUtils.capitalize before display.
            if (this.item.getDate() != null && this.item.getDate().length() > 0) {
                dateLabelView.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.VISIBLE);
                dateView.setText(formatText(this.item.getDate()));
            } else {
                dateLabelView.setVisibility(View.GONE);
                dateView.setText("");
                dateView.setVisibility(View.GONE);
            }

            // This view stays hidden either way
            if (this.item.getSecondaryText() != null && this.item.getSecondaryText().length() > 0) {
                unusedView.setVisibility(View.GONE);
            } else {
                unusedView.setVisibility(View.GONE);
            }

            if (this.item.getExtra() != null && this.item.getExtra().length() > 0) {
                extraView.setVisibility(View.VISIBLE);
                extraView.setText(this.item.getExtra());
            } else {
                extraView.setText("");
                extraView.setVisibility(View.GONE);
            }

            if (this.item.getFooter() != null && this.item.getFooter().length() > 0) {
                footerView.setVisibility(View.VISIBLE);
                footerView.setText(this.item.getFooter());
            } else {
                footerView.setText("");
                footerView.setVisibility(View.GONE);
            }

            // The icon is picked from both the status code and the status text by
            // CommunityUtils.setStatusIcon.
            if (this.item.getStatus() != null && this.item.getStatus().length() > 0) {
                imageView.setVisibility(View.VISIBLE);

                CommunityUtils.setStatusIcon(this.item.getStatusCode(), this.item.getStatus(), imageView);
            } else {

                imageView.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onOverflowShown(final View view) {

        try {

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            if (popupMenu != null) {

                int verticalOffset = (int) getContext().getResources().getDimension(DimenIds.popupOffsetHeader)
                        + (int) getContext().getResources().getDimension(DimenIds.popupOffsetMargin)
                        + (int) getContext().getResources().getDimension(DimenIds.popupOffsetPadding);

                popupWindow = popupMenu.createPopupWindow(getContext(), getActivity(), anchorView, view, popupMenu,
                        this.anchorX, this.anchorY, verticalOffset);

                popupWindow.show();

            }

        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This only stores the values. Nothing is displayed until onViewCreated or showItem runs, so it can be
     * called before the view exists.
     */
    public void setItem(TimeAccount item, int position, String groupUrl) {
        try {
            this.item = item;
            this.position = position;
            this.groupUrl = groupUrl;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Without a listener, edits and confirmed actions are dropped without notice.
     */
    public void setListener(DetailsCallback listener) {
        this.listener = listener;
    }

    /**
     * Writes the new values into the stored item and then redraws through showItem. Body, group
     * name, comment and image are stored but not shown by showItem. With no stored item, nothing
     * is changed.
     */
    public void updateItem(String name, String body, String extra,
                           String footer, long date, String groupName,
                           String comment, String image) {

        try {

            if (this.item == null) {
                return;
            }

            item.setName(name);
            item.setBody(body);
            item.setExtra(extra);
            item.setFooter(footer);
            item.setDate(date);
            item.setGroupName(groupName);
            item.setComment(comment);
            item.setImage(image);

            showItem(item);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismisses the popup before acting, then maps the title to its handler. Example: Complete
     * calls confirmArchive, which sends complete. A title outside the six cases does nothing.
     */
    @Override
    public void onItemSelected(GridMenuItem item) {

        try {

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            String title = item.getTitle();
            int state = -1;
            switch (title) {
                case "Edit":
                    state = 0;
                    break;
                case "Delete":
                    state = 1;
                    break;
                case "Approve":
                    state = 2;
                    break;
                case "Complete":
                    state = 3;
                    break;
                case "Draft":
                    state = 4;
                    break;
                case "Leave":
                    state = 5;
                    break;
                default:
                    break;
            }

            switch (state) {
                case 0:
                    editItem();
                    break;
                case 1:
                    confirmDelete();
                    break;
                case 2:
                    confirmApprove();
                    break;
                case 3:
                    confirmArchive();
                    break;
                case 4:
                    confirmDraft();
                    break;
                case 5:
                    confirmLeave();
                    break;
                default:
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only binds views; filling them is left to onViewCreated. If a cast fails, the fields after
     * it stay null and the layout is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.accountDetailsFragment, container, false);

        try {

            anchorView = view.findViewById(ViewIds.detailsRoot);

            titleView = (TextView) view.findViewById(ViewIds.titleText);

            descriptionView = (TextView) view.findViewById(ViewIds.descriptionText);

            descriptionLabelView = (TextView) view.findViewById(ViewIds.descriptionLabel);

            extraView = (TextView) view.findViewById(ViewIds.extraText);

            footerView = (TextView) view.findViewById(ViewIds.footerText);

            unusedView = (TextView) view.findViewById(ViewIds.secondaryText);

            dateLabelView = (TextView) view.findViewById(ViewIds.dateLabel);
            dateView = (TextView) view.findViewById(ViewIds.dateText);

            imageView = (ImageView) view.findViewById(ViewIds.statusIcon);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    /**
     * Implemented by the host. onEdit receives the list position given to setItem, and onAction
     * receives the action string only after the user confirms.
     */
    public interface DetailsCallback {
        void onEdit(TimeAccount item, int position);

        void onAction(String action, TimeAccount item);
    }

}
