/*
 * Shows one schedule entry as a details card, swaps in an edit form on request, and offers a popup
 * grid of actions that depend on the entry's status. createView inflates the layout, caches its
 * child views and calls bindEntry to fill them. showMenu filters the presenter's selectedIds by
 * the entry's status and shows the result in a popup anchored near the tapped view. A chosen item
 * either opens the form or raises a Yes/No dialog whose Yes passes an action string to the
 * presenter's entrySync. When the form calls back through onSave or onReset, the entry is updated
 * and rebound or the details panel comes back, and saves are also submitted to the outbox
 * presenter.
 */
package com.zenvoNix.tasksBase.time.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.widget.NestedScrollView;

import app.gridmenu.GridMenu;
import app.gridmenu.GridMenuItem;
import app.gridmenu.MenuStyle;
import app.res4.ColorRes;
import app.timesheet.base.DimenRes;
import app.res4.ItemLayoutRes;
import app.res4.StatusIcons;
import app.res4.ViewIdRes;
import app.enums.EditMode;
import app.enums.ItemStatus;
import app.enums.TimeEntryType;
import app.schedule.model3.ScheduleEntry;
import app.outbox.presenter.OutboxPresenter;
import app.util3.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the GridMenu callback for popup picks and as the TimeEntryForm listener, so menu choices
 * and form results for one entry all come back to this object.
 */
public class ItemEditorView implements GridMenu.MenuCallback, TimeEntryForm.EntryListener {
    private ItemEditorListener listener;
    private OutboxPresenter outboxPresenter;
    private Context context;
    private Activity activity;
    private TextView descriptionView, descriptionLabel, dateView, dateLabel, fromView, toView, fromLabel, toLabel, durationView, durationLabel;
    private TextView debugView;
    private TextView statusView, accountNameLabel;
    private TextView createdAtView, modifiedAtView;
    private TextView accountNameView, modifiedLabel;
    /**
     * Replaced by bindEntry and changed in place by onSave, so the menu, the form and the
     * presenter calls all see the latest values.
     */
    private ScheduleEntry scheduleEntry;
    private GridMenu gridMenu;
    /**
     * Holds the popup that is currently shown; both showMenu and onOverflowShown assign a new one
     * here, and onItemSelected dismisses it before acting.
     */
    public ListPopupWindow popupWindow;
    private ImageView statusIcon;
    /**
     * Set by showMenu: X is the tapped view's screen X, and Y is measured from the top of
     * anchorView. onOverflowShown reuses the last pair.
     */
    private float anchorX, anchorY;
    public TimeEntryForm entryForm;
    public View clickedView;
    private View anchorView;
    /**
     * Exactly one of these is shown at a time: showEntryForm shows the form and hides the details,
     * and resetView reverses that.
     */
    public LinearLayout formContainer, detailsContainer;
    private NestedScrollView scrollView;
    /**
     * The entry's position as given by the caller; it is handed unchanged to the form, to
     * reportEntry and to submitMessage.
     */
    private int entryIndex;

    /**
     * Stores references only. The view fields stay null until createView runs, and calls made
     * earlier end in the methods' catch blocks, which print a stack trace.
     */
    public ItemEditorView(Activity activity, Context context, ScheduleEntry scheduleEntry, int position, ItemEditorListener editorListener, OutboxPresenter oPresenter) {
        this.context = context;
        this.activity = activity;
        this.scheduleEntry = scheduleEntry;
        this.entryIndex = position;
        this.outboxPresenter = oPresenter;
        this.listener = editorListener;
    }

    /**
     * Utils.screenClass 0 is treated as no connection. The check happens before the dialog, so an
     * offline user is never asked to confirm.
     */
    private void approveEntry() {
        try {
            if (Utils.screenClass != 0) {
                confirmAction("approve", "Confirm Approve?");
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The Archive item produces the action string "complete", the same id that buildMenuItems maps
     * to the Archive title.
     */
    private void archiveEntry() {
        try {
            if (Utils.screenClass != 0) {
                confirmAction("complete", "Confirm Archive?");
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Has the same shape as approveEntry: the connectivity check comes first, and the confirmation
     * dialog comes only when screenClass is nonzero.
     */
    private void deleteEntry() {
        try {
            if (Utils.screenClass != 0) {
                confirmAction("delete", "Confirm Delete?");
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void draftEntry() {
        try {
            if (Utils.screenClass != 0) {
                confirmAction("draft", "Confirm Draft?");
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the edit form only for Active or Draft entries, and only after createView has found
     * formContainer. Because && binds tighter than ||, the guard reads: null entry, or neither
     * status, or no container, and any of these returns silently.
     */
    private void showEntryForm() {
        try {
            if (scheduleEntry == null || !"Active".equals(scheduleEntry.getStatus()) && !"Draft".equals(scheduleEntry.getStatus()) || formContainer == null) {
                return;
            }
            detailsContainer.setVisibility(View.GONE);
            debugView.setVisibility(View.GONE);
            formContainer.setVisibility(View.VISIBLE);
            // Clearing the container first stops repeated Edit taps from stacking several forms.
            formContainer.removeAllViews();

            // A fresh form is built on each call with this as its listener, so its save and reset
            // land in onSave and onReset here.
            entryForm = new TimeEntryForm(context, activity, this, scheduleEntry, entryIndex);
            String layout = "";
            String headingTemplate = "";
            String fieldTemplate = "";
            View formView = entryForm.createView(context, layout, headingTemplate, fieldTemplate);
            formContainer.addView(formView);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            return;
        }

        try {
            // The refresh runs only after the form is in place, and a failure here does not undo
            // the form.
            if (outboxPresenter != null) {
                outboxPresenter.refreshView();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the date in year-month-day form and rewrites it as two-digit day, short month name,
     * four-digit year, then a space and the time given. Both formats use the device's default
     * locale, so the month name follows the device language.
     */
    private String formatDateTime(String date, String time) {

        SimpleDateFormat sfdInput = new SimpleDateFormat("yyyy-MM-dd");
        Date dateObj = null;
        try {
            dateObj = sfdInput.parse(date);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        SimpleDateFormat sfdOutput = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDateTime = sfdOutput.format(dateObj) + " " + time;
        return formattedDateTime;
    }

    /**
     * Reached only from the Yes button in confirmAction. Nothing is sent when the presenter or its
     * entrySync is null, and the user gets no message in that case.
     */
    private void sendAction(String action) {
        try {
            if (Utils.screenClass != 0) {
                if (outboxPresenter != null && outboxPresenter.entrySync != null) {
                    outboxPresenter.entrySync.reportEntry(action, entryIndex, scheduleEntry);
                }
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Walks selectedIds in order, so the menu follows the presenter's order, and keeps only the
     * ids allowed for the entry's exact, case-sensitive status. For example, ids edit, approve,
     * delete give Edit, Approve, Delete for a Draft entry but only Edit, Delete for an Active one.
     * The titles chosen here must match the cases in onItemSelected.
     */
    private ArrayList<GridMenuItem> buildMenuItems() {
        ArrayList<GridMenuItem> menuItems = new ArrayList<>();
        try {
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<Integer> icons = new ArrayList<>();
            // A null presenter or a null status throws inside this loop. The catch then returns an
            // empty list, because items are only created after the loop.
            for (int i = 0; i < outboxPresenter.selectedIds.size(); i++) {
                String id = outboxPresenter.selectedIds.get(i);
                if (scheduleEntry != null && scheduleEntry.getStatus().contentEquals("Active")) {
                    switch (id) {
                        case "edit":
                            titles.add("Edit");
                            icons.add(StatusIcons.editIcon);
                            break;
                        case "delete":
                            titles.add("Delete");
                            icons.add(StatusIcons.deleteIcon);
                            break;
                        case "draft":
                            titles.add("Draft");
                            icons.add(StatusIcons.draftIcon);
                            break;
                        case "complete":
                            titles.add("Archive");
                            icons.add(StatusIcons.archiveIcon);
                            break;
                    }
                }
                if (scheduleEntry != null && scheduleEntry.getStatus().contentEquals("Draft")) {
                    switch (id) {
                        case "edit":
                            titles.add("Edit");
                            icons.add(StatusIcons.editIcon);
                            break;
                        case "delete":
                            titles.add("Delete");
                            icons.add(StatusIcons.deleteIcon);
                            break;
                        case "approve":
                            titles.add("Approve");
                            icons.add(StatusIcons.approveIcon);
                            break;
                    }
                }
                if (scheduleEntry != null && scheduleEntry.getStatus().contentEquals("Complete")) {
                    switch (id) {
                        case "delete":
                            titles.add("Delete");
                            icons.add(StatusIcons.deleteIcon);
                            break;
                    }
                }
                if (scheduleEntry != null && scheduleEntry.getStatus().contentEquals("Cancelled")) {
                    switch (id) {
                        case "delete":
                            titles.add("Delete");
                            icons.add(StatusIcons.deleteIcon);
                            break;
                    }
                }
            }

            if (menuItems.size() <= 0) {
                // titles and icons are filled side by side, so index i pairs a title with its icon
                // and also becomes the item's position.
                for (int i = 0; i < icons.size(); i++) {
                    GridMenuItem menuItem = new GridMenuItem();
                    menuItem.setTitle(titles.get(i));
                    menuItem.setPosition(i);
                    menuItem.setIconRes(icons.get(i));
                    menuItem.setSelectable(false);
                    menuItems.add(i, menuItem);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return menuItems;
    }

    /**
     * Reached from the "Pin" title in onItemSelected. It asks the presenter to mark the current
     * entry for sending again.
     */
    private void resendEntry() {
        try {
            if (Utils.screenClass != 0) {
                if (outboxPresenter != null) {
                    outboxPresenter.updateSendState(true, scheduleEntry);
                }
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every size is read from dimension resources as a pixel float and cast to int, which drops
     * the fraction. The column count comes from Utils.getScreenType. A missing resource leaves the
     * style with whatever was set before the failure.
     */
    private MenuStyle buildMenuStyle() {
        MenuStyle menuStyle = new MenuStyle();
        try {
            menuStyle.setBackgroundColor(ColorRes.colorAccent);
            menuStyle.setTextColor(ColorRes.colorSurface);
            menuStyle.setTextStyle(Typeface.NORMAL);
            menuStyle.setTextSize((int) context.getResources().getDimension(DimenRes.textSize));
            menuStyle.setImageSize((int) context.getResources().getDimension(DimenRes.imageSize));
            menuStyle.setColumnWidth((int) context.getResources().getDimension(DimenRes.columnWidth));
            menuStyle.setHorizontalSpacing((int) context.getResources().getDimension(DimenRes.horizontalSpacing));
            menuStyle.setVerticalSpacing((int) context.getResources().getDimension(DimenRes.verticalSpacing));
            menuStyle.setPadding((int) context.getResources().getDimension(DimenRes.padding));

            Utils utils = new Utils();
            int menuCols = utils.getScreenType(context);
            menuStyle.setColumnCount(menuCols);
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
        return menuStyle;
    }

    /**
     * The send state is checked before the status. Pending and sending both show the pending icon,
     * failed shows the failed icon, and only a sent entry gets an icon chosen by its status. Any
     * other state clears the image and removes the view from layout.
     */
    private void updateStatusIcon(ScheduleEntry scheduleEntry, ImageView imageView) {
        try {
            if (scheduleEntry.getState() == ItemStatus.pending.getValue()) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(StatusIcons.pendingIcon);
            } else if (scheduleEntry.getState() == ItemStatus.sending.getValue()) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(StatusIcons.pendingIcon);
            } else if (scheduleEntry.getState() == ItemStatus.failed.getValue()) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(StatusIcons.failedIcon);
            } else if (scheduleEntry.getState() == ItemStatus.sent.getValue()) {
                // A sent entry whose status matches none of these cases leaves the ImageView as it
                // already was. A null status throws here and is caught below.
                switch (scheduleEntry.getStatus()) {
                    case "Draft":
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(StatusIcons.draftStatusIcon);
                        break;
                    case "Active":
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(StatusIcons.activeIcon);
                        break;
                    case "Complete":
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(StatusIcons.completeIcon);
                        break;
                    case "Cancelled":
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(StatusIcons.cancelledIcon);
                        break;
                    case "Inactive":
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(StatusIcons.inactiveIcon);
                    default:
                }
            } else {
                imageView.setImageResource(0);
                imageView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The dialog is built on the activity and made non-cancelable, so only an explicit Yes or No
     * closes it, and only Yes calls sendAction with the captured action string.
     */
    private void confirmAction(String action, String alertMessage) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(alertMessage)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            sendAction(action);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void applyTheme(TextView textView) {

    }

    /**
     * Called by the form when it is reset, and brings the details panel back.
     */
    @Override
    public void onReset() {
        resetView();
    }

    /**
     * Replaces the open popup with one showing moreActionsView, reusing the grid menu and anchor
     * coordinates from the last showMenu. It does nothing when showMenu has never run.
     */
    @Override
    public void onOverflowShown(View moreActionsView) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (gridMenu != null) {
                // The three bar heights are cast to int one at a time and then added; for example,
                // 56.0 + 24.0 + 48.0 pixels gives a spacing of 128.
                int spacing = (int) context.getResources().getDimension(DimenRes.toolbarHeight) +
                        (int) context.getResources().getDimension(DimenRes.statusBarHeight) +
                        (int) context.getResources().getDimension(DimenRes.navigationBarHeight);
                popupWindow = gridMenu.createPopupWindow(context, activity, anchorView, moreActionsView, gridMenu, anchorX, anchorY, spacing);
                popupWindow.show();
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Declares no methods; the constructor only stores the instance.
     */
    public interface ItemEditorListener {
    }

    /**
     * Inflates with a null parent and caches every child view before bindEntry runs, because
     * bindEntry writes into those fields. It returns null if inflation throws. The parameter
     * shadows the context field, which the other methods use.
     */
    public View createView(Context context) {
        View view = null;
        try {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(ItemLayoutRes.itemEditorLayout, null);
            debugView = (TextView) view.findViewById(ViewIdRes.debugView);
            descriptionView = (TextView) view.findViewById(ViewIdRes.descriptionView);
            descriptionLabel = (TextView) view.findViewById(ViewIdRes.descriptionLabel);
            dateView = (TextView) view.findViewById(ViewIdRes.dateView);
            dateLabel = (TextView) view.findViewById(ViewIdRes.dateLabel);
            fromView = (TextView) view.findViewById(ViewIdRes.fromView);
            fromLabel = (TextView) view.findViewById(ViewIdRes.fromLabel);
            toView = (TextView) view.findViewById(ViewIdRes.toView);
            toLabel = (TextView) view.findViewById(ViewIdRes.toLabel);
            durationView = (TextView) view.findViewById(ViewIdRes.durationView);
            durationLabel = (TextView) view.findViewById(ViewIdRes.durationLabel);
            accountNameView = (TextView) view.findViewById(ViewIdRes.accountNameView);
            accountNameLabel = (TextView) view.findViewById(ViewIdRes.accountNameLabel);
            modifiedAtView = (TextView) view.findViewById(ViewIdRes.modifiedAtView);
            createdAtView = (TextView) view.findViewById(ViewIdRes.createdAtView);
            statusIcon = (ImageView) view.findViewById(ViewIdRes.statusIcon);
            statusView = (TextView) view.findViewById(ViewIdRes.statusView);
            scrollView = (NestedScrollView) view.findViewById(ViewIdRes.scrollView);
            formContainer = (LinearLayout) view.findViewById(ViewIdRes.formContainer);
            detailsContainer = (LinearLayout) view.findViewById(ViewIdRes.detailsContainer);
            anchorView = view.findViewById(ViewIdRes.anchorView);
            modifiedLabel = (TextView) view.findViewById(ViewIdRes.modifiedLabel);
            bindEntry(scheduleEntry);
            // Tapping the debug line opens the edit form, under the same status checks as the Edit
            // menu item.
            debugView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEntryForm();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * Undoes showEntryForm: shows the debug line and the details, then hides and empties the form
     * container. The presenter call has its own try block so that its failure is kept apart from
     * the view changes.
     */
    public void resetView() {
        try {
            debugView.setVisibility(View.VISIBLE);
            detailsContainer.setVisibility(View.VISIBLE);
            if (formContainer != null) {
                formContainer.setVisibility(View.GONE);
                formContainer.removeAllViews();
            }
            try {
                if (outboxPresenter != null) {
                    outboxPresenter.clearViewState();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the popup before acting, then dispatches on the item's title text. A title with no
     * case here does nothing.
     */
    @Override
    public void onItemSelected(GridMenuItem menuItem) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            String title = menuItem.getTitle();
            switch (title) {
                case "Edit":
                    showEntryForm();
                    break;
                case "Delete":
                    deleteEntry();
                    break;
                case "Approve":
                    approveEntry();
                    break;
                case "Archive":
                    archiveEntry();
                    break;
                case "Draft":
                    draftEntry();
                    break;
                case "Pin":
                    resendEntry();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setThemeColorToView(View view) {

    }

    /**
     * Keeps the tapped view, records anchor coordinates for the popup, and builds a new grid menu
     * and style on every call, so a status change since the last opening is reflected.
     */
    public void showMenu(View v) {
        try {
            clickedView = v;
            //  Screen position of the clicked view
            int[] clickedViewLocation = new int[2];
            v.getLocationOnScreen(clickedViewLocation);
            anchorX = clickedViewLocation[0];
            anchorY = clickedViewLocation[1];

            //  Make Y relative to the anchor view
            int[] anchorLocation = new int[2];
            anchorView.getLocationOnScreen(anchorLocation);
            // For example, a tapped view at screen Y 900 and an anchor at screen Y 200 give
            // anchorY 700.
            anchorY -= anchorLocation[1];

            gridMenu = new GridMenu(activity, context, buildMenuItems(), buildMenuStyle(), null);
            // Registering this object routes item picks to onItemSelected and overflow requests to
            // onOverflowShown.
            gridMenu.setMenuCallback(this);
            View gridMenuView = gridMenu.updatePageSizeAndCreateView();

            int spacing = (int) context.getResources().getDimension(DimenRes.toolbarHeight) +
                    (int) context.getResources().getDimension(DimenRes.statusBarHeight) +
                    (int) context.getResources().getDimension(DimenRes.navigationBarHeight);

            popupWindow = gridMenu.createPopupWindow(context, activity, anchorView, gridMenuView, gridMenu, anchorX, anchorY, spacing);
            popupWindow.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the entry, then shows each label and value pair only when its value is non-empty and
     * hides both otherwise. Fields that are blank for this entry therefore leave no stale text on
     * screen. A null entry is stored and no view is touched.
     */
    public void bindEntry(ScheduleEntry scheduleEntry) {
        try {
            this.scheduleEntry = scheduleEntry;
            if (scheduleEntry != null) {
                // The name is shown only when debugging is enabled in Utils; otherwise the debug
                // line is cleared and hidden.
                if (scheduleEntry.getName() != null && scheduleEntry.getName().length() > 0 && Utils.debugEnabled) {
                    debugView.setVisibility(View.VISIBLE);
                    debugView.setText(scheduleEntry.getName());
                } else {
                    debugView.setText("");
                    debugView.setVisibility(View.GONE);
                }

                String description = scheduleEntry.getDescription();
                if (description != null && description.length() > 0) {
                    descriptionLabel.setVisibility(View.VISIBLE);
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setText(description);
                } else {
                    descriptionLabel.setVisibility(View.GONE);
                    descriptionView.setVisibility(View.GONE);
                }

                String date = scheduleEntry.getDate();
                if (date != null && date.length() > 0) {
                    dateLabel.setVisibility(View.VISIBLE);
                    dateView.setVisibility(View.VISIBLE);
                    dateView.setText(date);
                } else {
                    dateLabel.setVisibility(View.GONE);
                    dateView.setVisibility(View.GONE);
                }

                String from = scheduleEntry.getFrom();
                if (from != null && from.length() > 0) {
                    fromLabel.setVisibility(View.VISIBLE);
                    fromView.setVisibility(View.VISIBLE);
                    fromView.setText(from);
                } else {
                    fromLabel.setVisibility(View.GONE);
                    fromView.setVisibility(View.GONE);
                }

                String to = scheduleEntry.getTo();
                if (to != null && to.length() > 0) {
                    toLabel.setVisibility(View.VISIBLE);
                    toView.setVisibility(View.VISIBLE);
                    toView.setText(to);
                } else {
                    toLabel.setVisibility(View.GONE);
                    toView.setVisibility(View.GONE);
                }

                // The raw duration is formatted by Utils.formatDecimalTime first, and the
                // emptiness check applies to that formatted text.
                String duration = Utils.formatDecimalTime(scheduleEntry.getDuration());
                if (duration != null && duration.length() > 0) {
                    durationLabel.setVisibility(View.VISIBLE);
                    durationView.setVisibility(View.VISIBLE);
                    durationView.setText(duration);
                } else {
                    durationLabel.setVisibility(View.GONE);
                    durationView.setVisibility(View.GONE);
                }

                String accountName = scheduleEntry.getAccountName();
                if (accountName != null && accountName.length() > 0) {
                    accountNameLabel.setVisibility(View.VISIBLE);
                    accountNameView.setVisibility(View.VISIBLE);
                    accountNameView.setText(accountName);
                } else {
                    accountNameLabel.setVisibility(View.GONE);
                    accountNameView.setVisibility(View.GONE);
                }

                // An empty status is shown as "Active". The status view itself stays hidden, and
                // the status reaches the screen through the icon set at the end.
                String status = scheduleEntry.getStatus();
                if (status != null && !status.equals("")) {
                    statusView.setText(status);
                } else {
                    statusView.setText("Active");
                }
                statusView.setVisibility(View.GONE);

                // The creation time is always written, and its view's visibility is never changed
                // here.
                createdAtView.setText(scheduleEntry.getCreatedAt());

                String modifiedAt = scheduleEntry.getModifiedAt();
                // Besides null and empty, the literal strings "none" and "null" also count as no
                // modification time.
                if (modifiedAt != null && modifiedAt.length() > 0 && !modifiedAt.contentEquals("none") && !modifiedAt.contentEquals("null")) {
                    modifiedLabel.setVisibility(View.VISIBLE);
                    modifiedAtView.setVisibility(View.VISIBLE);
                    modifiedAtView.setText(modifiedAt);
                } else {
                    modifiedLabel.setVisibility(View.GONE);
                    modifiedAtView.setVisibility(View.GONE);
                }

                updateStatusIcon(scheduleEntry, statusIcon);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Closes the form, copies the edited values into the entry, rebinds it and then submits the
     * change through the outbox presenter. ticketId and projectId go only to the presenter, and
     * the status sent is the entry's current one, which the save does not change.
     */
    @Override
    public void onSave(String ticketId, String projectId, String name, String description, String date, String from, String to, String duration, String accountId, String accountName, String createdAt, String modifiedAt, int addEdit, long checksum, String origin, int state) {
        try {
            resetView();
            scheduleEntry.setName(name);
            scheduleEntry.setDescription(description);
            scheduleEntry.setFrom(from);
            scheduleEntry.setTo(to);
            scheduleEntry.setDuration(duration);
            scheduleEntry.setAccount(accountId);
            scheduleEntry.setAccountName(accountName);
            scheduleEntry.setTimestamp(checksum);
            scheduleEntry.setOrigin(origin);
            scheduleEntry.setCreatedAt(createdAt);
            scheduleEntry.setModifiedAt(modifiedAt);
            // The entry keeps the reformatted date joined with the start time for display, while
            // submitMessage below gets the raw date string.
            scheduleEntry.setDate(formatDateTime(date, from));
            bindEntry(scheduleEntry);
            if (outboxPresenter != null) {
                // The event is "edittime" only when addEdit equals the edit mode's value and
                // differs from the add mode's value; any other value, add included, gives
                // "newtime".
                String eventType = addEdit != EditMode.add.getValue() && addEdit == EditMode.edit.getValue() ? "edittime" : "newtime";
                outboxPresenter.submitMessage(ticketId, eventType, TimeEntryType.times.getValue(),
                        projectId, name, description, date, from, to, duration, accountId, accountName,
                        createdAt, modifiedAt, addEdit, checksum, entryIndex, origin, scheduleEntry.getStatus());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
