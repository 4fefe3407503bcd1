/*
 * Shows one schedule in a detail panel and lets the user act on it through a title tap, a pin
 * button, swipe gestures and a popup grid menu. Calls must come in order: createView inflates
 * rootView once and builds the presenter, onStart looks up the child views and wires listeners,
 * and only then can bindSchedule or updateSchedule fill them. Menu choices pass through yes/no
 * dialogs into performAction, which turns an action string into a numbered case and hands it to
 * the controller's nested controller. Editing swaps the detail area for an EntryForm inside
 * listContainer, and onSave or onFinish swap it back through showDetails. The schedule, position
 * and popup fields are shared state read by most handlers.
 */
package com.pelvitec.schedule.scheduleDetails.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.widget.NestedScrollView;

import app.gridmenu.GridMenu;
import app.gridmenu.GridMenuItem;
import app.gridmenu.MenuStyle;
import app.schedule.BitmapFlipper;
import app.resourceids.IdResources;
import app.resourceids.LayoutIds;
import app.schedule.SpinnerItem;
import app.resourceids.StringResourceIds;
import app.schedule.list.SchedulePresenter;
import app.schedule.model.EditAction;
import app.mvp.contract.PresenterContract;
import app.mvp.contract.View2;
import app.mvp.presenter.PresenterImpl;

import com.pelvitec.schedule.library.LibraryUtils;
import com.pelvitec.schedule.library.Schedule;
import com.pelvitec.schedule.library.SlideAnimations;
import com.pelvitec.schedule.library.SwipeGestureListener;
import com.pelvitec.schedule.scheduleList.library.EntryForm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A single instance acts as the View2 for its PresenterImpl, the gesture callback for
 * SwipeGestureListener, the menu callback for GridMenu and the form listener for EntryForm, so
 * callbacks from all four sources reach the same fields.
 */
public class ScheduleDetailsView implements View2, SwipeGestureListener.GestureCallback, GridMenu.MenuCallback,
        EntryForm.FormListener {

    /**
     * Used only by the horizontal slides in updateSchedule; the vertical slides there use a
     * literal 200 instead.
     */
    private final int animationDuration = 300;
    /**
     * Assigned only in bindViews when swipeEnabled is true, and the touch listeners that read it
     * are attached only in that same case.
     */
    private GestureDetector gestureDetector;
    /**
     * The item on display; updateSchedule replaces it and onSave changes its fields in place.
     */
    public Schedule schedule;
    /**
     * Sent with schedule to every controller action, and updated together with schedule in
     * updateSchedule.
     */
    int position;
    SchedulePresenter controller;
    Context context;
    Activity activity;
    View rootView;
    LinearLayout actionContainer;

    /**
     * Reassigned by both showMenu and onOverflowShown; onOverflowShown and onItemSelected dismiss
     * it first if it is showing.
     */
    public ListPopupWindow popupWindow;
    GridMenu popupMenu;
    /**
     * Filled in by showMenu: the anchor's screen X, and its screen Y measured from menuAnchor's
     * top; onOverflowShown reuses both.
     */
    float anchorX;
    float anchorY;

    TextView titleView;
    TextView descriptionView;
    TextView dateView;
    TextView startTimeView;
    TextView endTimeView;
    TextView statusView;
    ImageView statusIcon;
    TextView noteView;
    TextView ownerView;
    NestedScrollView scrollView;
    View menuAnchor;
    public LinearLayout listContainer;
    public LinearLayout detailContainer;
    public View anchorView;
    /**
     * Holds the priority of the last item passed to bindSchedule.
     */
    int itemCount;
    /**
     * True only when the latest createView call did the inflation, so onStart binds the schedule
     * only for a freshly inflated root.
     */
    boolean inflated;
    /**
     * Built in createView on the first inflation only, with this view and the controller.
     */
    public PresenterContract presenter;
    /**
     * Replaced by a new EntryForm each time openEditView shows the form.
     */
    public EntryForm scheduleListView;
    /**
     * Created lazily on the first animated updateSchedule call and reused afterwards.
     */
    private SlideAnimations animations;

    private ImageView pinButton;
    private OnDetailsCloseListener closeCallback;
    private boolean swipeEnabled;
    RelativeLayout mainLayout;
    TextView labelView;

    public interface OnDetailsCloseListener {
        void onClose();
    }

    /**
     * Toggles the pin: it passes the opposite of the current pinned flag to showItemState, so a
     * pinned item asks for false. Nothing happens when no schedule is set.
     */
    View.OnClickListener pinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (schedule != null) {
                if (schedule.isPinned()) {
                    controller.showItemState(false, schedule);
                } else {
                    controller.showItemState(true, schedule);
                }
            }
        }
    };

    /**
     * Attached to the title text; openEditView itself only acts for Active or Draft schedules.
     */
    View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                openEditView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Forwards to notifyClose, which calls the close listener only if one was given to the
     * constructor.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            notifyClose();
        }
    };

    /**
     * Stores its arguments only; no view exists until createView and onStart run. The activity is
     * used for dialogs, the gesture detector and the grid menu, while context supplies resources,
     * toasts and the clipboard.
     */
    public ScheduleDetailsView(Activity activity, Context context, int position, Schedule schedule,
                               OnDetailsCloseListener closeCallback, SchedulePresenter controller,
                               boolean swipeEnabled) {
        this.context = context;
        this.activity = activity;
        this.position = position;
        this.schedule = schedule;
        this.controller = controller;
        this.closeCallback = closeCallback;
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * Fills a MenuStyle from colour ids and dimension resources. If a resource lookup throws
     * NotFoundException, the remaining setters are skipped and the partly filled style is still
     * returned.
     */
    private MenuStyle buildPopupConfig() {
        MenuStyle config = new MenuStyle();
        try {
            config.setBackgroundColor(StringResourceIds.secondId);
            config.setTextColor(StringResourceIds.firstId);
            config.setTextStyle(0);

            // getDimension returns pixels as a float, and the int cast truncates, so 13.7 becomes
            // 13.
            config.setTextSize((int) context.getResources().getDimension(SpinnerItem.menuTextSize));
            config.setImageSize((int) context.getResources().getDimension(SpinnerItem.menuImageSize));
            config.setColumnWidth((int) context.getResources().getDimension(SpinnerItem.menuColumnWidth));
            config.setHorizontalSpacing((int) context.getResources().getDimension(SpinnerItem.menuHorizontalSpacing));
            config.setVerticalSpacing((int) context.getResources().getDimension(SpinnerItem.menuVerticalSpacing));
            config.setPadding((int) context.getResources().getDimension(SpinnerItem.menuPadding));
            // The column count comes from LibraryUtils.getStatusCode, not from a dimension
            // resource.
            config.setColumnCount(new LibraryUtils().getStatusCode(context));

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Needs bindViews first because it uses titleView and pinButton. The description, the detail
     * container and the scroll view all feed one gestureDetector, so a swipe on any of them
     * reaches onSwipeLeft or onSwipeRight.
     */
    private void attachListeners() {
        titleView.setOnClickListener(editClickListener);
        pinButton.setOnClickListener(pinClickListener);

        if (swipeEnabled) {
            descriptionView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns whatever the detector reports; when that is false, the view's own
                    // touch handling still runs.
                    return gestureDetector.onTouchEvent(event);
                }
            });

            detailContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }

    /**
     * Works in two steps: the status string becomes a selector, and the selector picks the icon.
     * Matching is exact and case-sensitive, so "Complete" gives 2 and iconStatusComplete, while
     * "complete" or any unknown text gives -1 and hides the view.
     */
    private void setStatusIcon(Schedule item, ImageView view) {
        try {
            String status = item.getStatus();
            int selector = -1;
            switch (status) {
                case "Draft":
                    selector = 0;
                    break;
                case "Active":
                    selector = 1;
                    break;
                case "Complete":
                    selector = 2;
                    break;
                case "Cancelled":
                    selector = 3;
                    break;
                case "Inactive":
                    selector = 4;
                    break;
            }

            switch (selector) {
                case 0:
                    view.setVisibility(View.VISIBLE);
                    view.setImageResource(BitmapFlipper.iconStatusDraft);
                    break;
                case 1:
                    view.setVisibility(View.VISIBLE);
                    view.setImageResource(BitmapFlipper.iconStatusActive);
                    break;
                case 2:
                    view.setVisibility(View.VISIBLE);
                    view.setImageResource(BitmapFlipper.iconStatusComplete);
                    break;
                case 3:
                    view.setVisibility(View.VISIBLE);
                    view.setImageResource(BitmapFlipper.iconStatusCancelled);
                    break;
                case 4:
                    view.setVisibility(View.VISIBLE);
                    view.setImageResource(BitmapFlipper.iconStatusInactive);
                    break;
                default:
                    view.setVisibility(View.GONE);
                    // Resource id 0 clears the drawable, so a hidden icon keeps no old image.
                    view.setImageResource(0);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty value hides the row so it takes no space; any other value makes it visible
     * and sets the text. For example, "" gives GONE and "Review" shows "Review".
     */
    private void setTextOrHide(String value, TextView target) {
        try {
            if (value == null || value.length() <= 0 || target == null) {
                target.setVisibility(View.GONE);
            } else {
                target.setVisibility(View.VISIBLE);
                target.setText(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from createView when it inflates, so each inflated root gets one presenter.
     */
    private void createPresenter(SchedulePresenter controller) {
        presenter = new PresenterImpl(this, controller);
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the user must choose. Yes closes
     * it and passes the same action string to performAction, so that string must be one of
     * performAction's cases. No only closes it.
     */
    private void showConfirmDialog(String action, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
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

            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The five confirm methods share one gate: a LibraryUtils.statusCodeOne of zero shows the
     * "Need Internet Access" toast instead of the dialog. performAction checks the same value
     * again when Yes is pressed, so a change while the dialog is open is still caught.
     */
    private void confirmApprove() {
        try {
            if (LibraryUtils.statusCodeOne != 0) {
                showConfirmDialog("approve", "Confirm Approve?");
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leads to the cancelSchedule case in performAction once confirmed.
     */
    private void confirmCancel() {
        try {
            if (LibraryUtils.statusCodeOne != 0) {
                showConfirmDialog("cancel", "Confirm Cancel?");
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leads to the completeSchedule case in performAction once confirmed.
     */
    private void confirmComplete() {
        try {
            if (LibraryUtils.statusCodeOne != 0) {
                showConfirmDialog("complete", "Confirm Complete?");
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies five lines: name, the formatted date, "hour:minute", "durationHour:durationMinute"
     * and the description. The parts are joined without padding, so hour "9" and minute "5" give
     * "9:5", and a null part appears as the text "null".
     */
    private void copyToClipboard(Schedule item) {
        if (item != null) {
            try {
                String name = item.getName();
                String details = item.getDescription();
                String date = item.getDate();
                String month = item.getMonth();
                String year = item.getYear();
                String hour = item.getHour();
                String minute = item.getMinute();
                String durationHour = item.getDurationHour();
                String durationMinute = item.getDurationMinute();

                String dateStr = formatDate(date, month, year);
                String startTimeStr = hour + ":" + minute;
                String endTimeStr = durationHour + ":" + durationMinute;
                String message = name + "\n" + dateStr + "\n" + startTimeStr + "\n" + endTimeStr + "\n" + details;

                // getSystemService can return null here; the check below then skips the copy
                // without an error.
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                // "simple text" is the clip's label shown to the system, not its content.
                android.content.ClipData clip = android.content.ClipData.newPlainText("simple text", message);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leads to deleteSchedule in performAction once confirmed.
     */
    private void confirmDelete() {
        try {
            if (LibraryUtils.statusCodeOne != 0) {
                showConfirmDialog("delete", "Confirm Delete?");
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leads to draftSchedule in performAction once confirmed.
     */
    private void confirmDraft() {
        try {
            if (LibraryUtils.statusCodeOne != 0) {
                showConfirmDialog("draft", "Confirm Draft?");
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only Active or Draft schedules can be edited, checked by exact match. The detail and main
     * layouts are hidden, listContainer is emptied and shown, and a new EntryForm with this as its
     * listener is added, so onSave, onFinish, onCancel and onDelete come back here. showEmptyState
     * runs even when listContainer is null.
     */
    private void openEditView() {
        try {
            if (schedule != null) {
                if (schedule.getStatus().contentEquals("Active") || schedule.getStatus().contentEquals("Draft")) {
                    if (listContainer != null) {
                        detailContainer.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.GONE);
                        listContainer.setVisibility(View.VISIBLE);
                        // Clears any earlier form before the new one is added, so only one form is
                        // ever inside the container.
                        listContainer.removeAllViews();
                        scheduleListView = new EntryForm(context, activity, this, schedule, position);
                        View formView = scheduleListView.inflateView(context, null, null, true, true);
                        listContainer.addView(formView);
                    }

                    try {
                        if (controller != null) {
                            controller.showEmptyState();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the parts as "dd MM yyyy" and reformats them as "dd MMM, yy"; day "7" with month "3"
     * starts "07 Mar," in an English locale. If parsing or formatting fails, the space-joined
     * input is returned unchanged.
     */
    private String formatDate(String day, String month, String year) {
        String inputDate = day + " " + month + " " + year;
        try {
            String inputPattern = "dd MM yyyy";
            String outputPattern = "dd MMM, yy";
            // No locale is passed, so the month abbreviation follows the device's default locale.
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

            Date date = null;
            try {
                date = inputFormat.parse(inputDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            inputDate = outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputDate;
    }

    /**
     * Maps in two stages: the action string becomes a code, and the code picks the controller
     * call; "cancel" becomes 3 and calls cancelSchedule(position, schedule). The loading indicator
     * is switched on before dispatch. Both controller and its nested controller must be non-null,
     * even though pin uses only the outer one.
     */
    private void performAction(String actionCode) {
        try {
            if (LibraryUtils.statusCodeOne != 0) {
                if (controller != null && controller.controller != null) {
                    controller.onLoadingChanged(true);
                    int selectedCode = -1;
                    switch (actionCode) {
                        case "approve":
                            selectedCode = 2;
                            break;
                        case "complete":
                            selectedCode = 1;
                            break;
                        case "cancel":
                            selectedCode = 3;
                            break;
                        case "delete":
                            selectedCode = 0;
                            break;
                        case "draft":
                            selectedCode = 4;
                            break;
                        case "pin":
                            selectedCode = 5;
                            break;
                    }

                    // The codes are local to this method, so renumbering a case in the first
                    // switch must be matched here.
                    switch (selectedCode) {
                        case 0:
                            controller.controller.deleteSchedule(position, schedule);
                            break;
                        case 1:
                            controller.controller.completeSchedule(position, schedule);
                            break;
                        case 2:
                            controller.controller.approveSchedule(position, schedule);
                            break;
                        case 3:
                            controller.controller.cancelSchedule(position, schedule);
                            break;
                        case 4:
                            controller.controller.draftSchedule(position, schedule);
                            break;
                        case 5:
                            // Pinning goes to the outer controller, not the nested one.
                            controller.showItemState(true, schedule);
                            break;
                    }
                }
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes openEditView: it shows the main and detail layouts and hides and empties
     * listContainer, which drops the form's view. It then tells the controller to hide its empty
     * state.
     */
    private void showDetails() {
        try {
            mainLayout.setVisibility(View.VISIBLE);
            detailContainer.setVisibility(View.VISIBLE);

            if (listContainer != null) {
                listContainer.setVisibility(View.GONE);
                listContainer.removeAllViews();
            }

            try {
                if (controller != null) {
                    controller.hideEmptyState();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Menu entries offered depend on the schedule's current status.
    private java.util.ArrayList<GridMenuItem> buildMenuItems() {
        // Walks controller.statusFilters in order, so menu order follows that list; titles and
        // icons grow side by side, and index i in both belongs to one entry. Active offers edit,
        // notes, complete, draft, cancel, delete, pin and copy. Draft swaps complete and draft for
        // approve. Complete and Cancelled offer only delete and copy. Any other status or a null
        // schedule adds nothing. Pin appears only while unpinned, and unknown filter strings are
        // skipped. For example, filters copy, pin, edit on an unpinned Active item give Copy, Pin,
        // Edit.
        java.util.ArrayList<GridMenuItem> items = new java.util.ArrayList<>();
        try {
            java.util.ArrayList<String> titles = new java.util.ArrayList<>();
            java.util.ArrayList<Integer> icons = new java.util.ArrayList<>();

            for (int idx = 0; idx < controller.statusFilters.size(); idx++) {
                String status = controller.statusFilters.get(idx);

                if (schedule != null && schedule.getStatus().contentEquals("Active")) {
                    switch (status) {
                        case "edit":
                            titles.add("Edit");
                            icons.add(BitmapFlipper.iconEdit);
                            break;
                        case "notes":
                            titles.add("Notes");
                            icons.add(BitmapFlipper.iconNotes);
                            break;
                        case "complete":
                            titles.add("Complete");
                            icons.add(BitmapFlipper.iconComplete);
                            break;
                        case "draft":
                            titles.add("Draft");
                            icons.add(BitmapFlipper.iconDraft);
                            break;
                        case "cancel":
                            titles.add("Cancel");
                            icons.add(BitmapFlipper.iconCancel);
                            break;
                        case "delete":
                            titles.add("Delete");
                            icons.add(BitmapFlipper.iconDelete);
                            break;
                        case "pin":
                            if (!schedule.isPinned()) {
                                titles.add("Pin");
                                icons.add(BitmapFlipper.iconPin);
                            }
                            break;
                        case "copy":
                            titles.add("Copy");
                            icons.add(BitmapFlipper.iconCopy);
                            break;
                    }
                } else if (schedule != null && schedule.getStatus().contentEquals("Draft")) {
                    switch (status) {
                        case "edit":
                            titles.add("Edit");
                            icons.add(BitmapFlipper.iconEdit);
                            break;
                        case "notes":
                            titles.add("Notes");
                            icons.add(BitmapFlipper.iconNotes);
                            break;
                        case "approve":
                            titles.add("Approve");
                            icons.add(BitmapFlipper.iconApprove);
                            break;
                        case "cancel":
                            titles.add("Cancel");
                            icons.add(BitmapFlipper.iconCancel);
                            break;
                        case "delete":
                            titles.add("Delete");
                            icons.add(BitmapFlipper.iconDelete);
                            break;
                        case "pin":
                            if (!schedule.isPinned()) {
                                titles.add("Pin");
                                icons.add(BitmapFlipper.iconPin);
                            }
                            break;
                        case "copy":
                            titles.add("Copy");
                            icons.add(BitmapFlipper.iconCopy);
                            break;
                    }
                } else if (schedule != null && schedule.getStatus().contentEquals("Complete")) {
                    switch (status) {
                        case "delete":
                            titles.add("Delete");
                            icons.add(BitmapFlipper.iconDelete);
                            break;
                        case "copy":
                            titles.add("Copy");
                            icons.add(BitmapFlipper.iconCopy);
                            break;
                    }
                } else if (schedule != null && schedule.getStatus().contentEquals("Cancelled")) {
                    switch (status) {
                        case "delete":
                            titles.add("Delete");
                            icons.add(BitmapFlipper.iconDelete);
                            break;
                        case "copy":
                            titles.add("Copy");
                            icons.add(BitmapFlipper.iconCopy);
                            break;
                    }
                }
            }

            // items is new and still empty here, so each collected entry is built with its index
            // as position and marked not selectable. onItemSelected matches these title strings
            // exactly, so the two lists of titles must stay the same.
            if (items.size() <= 0) {
                for (int i = 0; i < icons.size(); i++) {
                    GridMenuItem item = new GridMenuItem();
                    item.setTitle(titles.get(i));
                    item.setPosition(i);
                    item.setIconRes(icons.get(i));
                    item.setSelectable(false);
                    items.add(i, item);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Hands the current position and schedule to controller.updateItem, behind the same
     * statusCodeOne gate as the confirm methods.
     */
    private void openNotes() {
        try {
            if (LibraryUtils.statusCodeOne != 0) {
                if (controller != null) {
                    controller.updateItem(position, schedule);
                }
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always asks to pin (true), unlike pinClickListener, which toggles; the menu offers Pin only
     * while the item is unpinned.
     */
    private void pinSchedule() {
        try {
            if (LibraryUtils.statusCodeOne != 0) {
                if (controller != null) {
                    controller.showItemState(true, schedule);
                }
            } else {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every child of the given root by id. It must run before attachListeners,
     * bindSchedule or showMenu, because those read the fields it sets. The pin button is hidden as
     * soon as it is found.
     */
    private void bindViews(View view) {
        try {
            titleView = view.findViewById(IdResources.titleText);
            descriptionView = view.findViewById(IdResources.descriptionText);
            dateView = view.findViewById(IdResources.dateText);
            startTimeView = view.findViewById(IdResources.startTimeText);
            endTimeView = view.findViewById(IdResources.endTimeText);
            statusIcon = view.findViewById(IdResources.statusIcon);
            statusView = view.findViewById(IdResources.statusText);
            noteView = view.findViewById(IdResources.noteText);
            ownerView = view.findViewById(IdResources.ownerText);
            scrollView = view.findViewById(IdResources.scrollView);
            menuAnchor = view.findViewById(IdResources.menuAnchor);

            if (swipeEnabled) {
                gestureDetector = new GestureDetector(activity, new SwipeGestureListener(context, detailContainer, this));
            }

            actionContainer = view.findViewById(IdResources.actionContainer);
            listContainer = view.findViewById(IdResources.listContainer);
            detailContainer = view.findViewById(IdResources.detailContainer);
            labelView = view.findViewById(IdResources.noteLabel);
            mainLayout = view.findViewById(IdResources.mainLayout);
            pinButton = view.findViewById(IdResources.pinButton);
            pinButton.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the item's fields into the bound views, and a null item leaves them unchanged. The
     * status text falls back to "Active" when missing, but statusView is then hidden, so the
     * status shows only as the icon. The owner comes from getCreated and the note from getUpdated.
     */
    public void bindSchedule(Schedule item) {
        if (item != null) {
            try {
                String name = item.getName();
                String details = item.getDescription();
                String date = item.getDate();
                String month = item.getMonth();
                String year = item.getYear();
                String hour = item.getHour();
                String minute = item.getMinute();
                String durationHour = item.getDurationHour();
                String durationMinute = item.getDurationMinute();

                String dateStr = formatDate(date, month, year);
                String startTimeStr = hour + ":" + minute;
                // Built straight from the duration fields with no arithmetic, so "1" and "30" show
                // as "1:30".
                String endTimeStr = durationHour + ":" + durationMinute;

                setTextOrHide(name, titleView);
                setTextOrHide(details, descriptionView);
                setTextOrHide(dateStr, dateView);
                setTextOrHide(startTimeStr, startTimeView);
                setTextOrHide(endTimeStr, endTimeView);

                String statusStr = item.getStatus();
                if (statusStr == null || statusStr.equals("")) {
                    statusView.setText("Active");
                } else {
                    statusView.setText(statusStr);
                }
                statusView.setVisibility(View.GONE);
                itemCount = item.getPriority();
                String creatorName = item.getCreated();

                ownerView.setText(creatorName);
                String note = item.getUpdated();

                // The literal strings "none" and "null" count as no note, and they hide the label
                // together with the note.
                if (note != null && note.length() > 0 && !note.contentEquals("none") && !note.contentEquals("null")) {
                    labelView.setVisibility(View.VISIBLE);
                    noteView.setVisibility(View.VISIBLE);
                    noteView.setText(note);
                } else {
                    labelView.setVisibility(View.GONE);
                    noteView.setVisibility(View.GONE);
                }

                setStatusIcon(item, statusIcon);

                // The pin button shows the unpin icon on a pinned item and the pin icon otherwise.
                if (item.isPinned()) {
                    pinButton.setImageResource(BitmapFlipper.iconUnpin);
                } else {
                    pinButton.setImageResource(BitmapFlipper.iconPin);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void applyTextTheme(TextView textView) {
        if (controller != null) {
            controller.themeTextView(textView);
        }
    }

    /**
     * A non-null item replaces schedule and position, is bound, and slides in horizontally: from
     * the right when direction is true and from the left when false. A null item rebinds the
     * current schedule and slides up or down over 200 instead. Before createView has made
     * rootView, the binding still happens and only the animation is skipped.
     */
    public void updateSchedule(int position, Schedule item, boolean direction) {
        try {
            Animation anim;
            if (item != null) {
                schedule = item;
                this.position = position;
                bindSchedule(item);
                if (rootView == null) return;
                if (animations == null) {
                    animations = new SlideAnimations();
                }
                if (direction) {
                    anim = animations.createSlideInFromRight(animationDuration);
                } else {
                    anim = animations.createSlideInFromLeft(animationDuration);
                }
                // setAnimation attaches the animation to rootView rather than starting it
                // immediately.
                rootView.setAnimation(anim);
            } else {
                bindSchedule(schedule);
                if (rootView == null) return;
                if (animations == null) {
                    animations = new SlideAnimations();
                }
                if (direction) {
                    anim = animations.createSlideUp(200);
                } else {
                    anim = animations.createSlideDown(200);
                }
                rootView.setAnimation(anim);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The form has finished, so the detail panel is restored.
     */
    @Override
    public void onFinish() {
        showDetails();
    }

    /**
     * Clears the controller's refreshing flag.
     */
    @Override
    public void onCancel() {
        try {
            if (controller != null) {
                controller.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any open popup is dismissed, then a new one is built from the existing popupMenu with the
     * given anchor view as content and the stored anchorX and anchorY. showMenu must run first;
     * otherwise popupMenu is null and nothing is shown.
     */
    @Override
    public void onOverflowShown(View anchor) {
        try {
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }

            if (popupMenu != null) {
                int listHeight = (int) context.getResources().getDimension(SpinnerItem.listHeight);
                int noteHeight = (int) context.getResources().getDimension(SpinnerItem.noteHeight);
                int statusHeight = (int) context.getResources().getDimension(SpinnerItem.statusHeight);
                // Sums three dimension resources for the popup height; 200, 48 and 32 pixels give
                // 280.
                int totalHeight = listHeight + noteHeight + statusHeight;

                popupWindow = popupMenu.createPopupWindow(context, activity, menuAnchor, anchor,
                        popupMenu, anchorX, anchorY, totalHeight);

                popupWindow.show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses rootView from createView, looks up the children, attaches listeners, and binds the
     * schedule only on a fresh inflation, so views reused from an earlier inflation are not
     * rebound here.
     */
    @Override
    public void onStart() {
        try {
            bindViews(rootView);
            attachListeners();
            if (inflated) {
                bindSchedule(schedule);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLongPressAt(View view, float x, float y) {
        // No action needed here
    }

    /**
     * Asks the controller for the item next to the current id with true; onSwipeRight asks with
     * false. Nothing happens without a controller or a schedule.
     */
    @Override
    public void onSwipeLeft() {
        try {
            if (controller != null && schedule != null) {
                controller.openAdjacentItem(schedule.getId(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSwipeRight() {
        try {
            if (controller != null && schedule != null) {
                controller.openAdjacentItem(schedule.getId(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the details first, copies the form's values into the current schedule in place,
     * rebinds the views, and then forwards everything to controller.saveSchedule.
     */
    @Override
    public void onSave(String pin, String id, String name, String details, String date, String month,
                       String year, String hour, String minute, String durationHour, String durationMinute,
                       String location, String category, String timezone, String recurring,
                       String created, String user2, int sortOrder, long timestamp, String endDate, int priority) {

        showDetails();

        schedule.setId(id);
        schedule.setName(name);
        schedule.setDescription(details);
        schedule.setDate(date);
        schedule.setMonth(month);
        schedule.setYear(year);
        schedule.setHour(hour);
        schedule.setMinute(minute);
        schedule.setDurationHour(durationHour);
        schedule.setDurationMinute(durationMinute);
        schedule.setLocation(location);
        schedule.setCategory(category);
        schedule.setEndTime(timezone);
        schedule.setEndDate(recurring);
        schedule.setSortOrder(sortOrder);
        schedule.setTimestamp(timestamp);
        schedule.setCreated(created);
        schedule.setUpdated(user2);
        schedule.setNote(endDate);

        bindSchedule(schedule);

        try {
            if (controller != null) {
                String actionName = "newactivity";
                // sortOrder also carries the edit mode: when it equals EditAction.edit's code and
                // not add's, the action is "editactivity"; any other value keeps "newactivity".
                if (sortOrder != EditAction.add.getCode() && sortOrder == EditAction.edit.getCode()) {
                    actionName = "editactivity";
                }
                // The status sent is the schedule's existing one, since the form does not supply
                // one.
                controller.saveSchedule(actionName, id, name, details, date, month, year, hour, minute,
                        durationHour, durationMinute, location, category, timezone, recurring,
                        created, user2, sortOrder, timestamp, endDate, priority, schedule.getStatus(), pin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the popup first, then dispatches on the title string. Complete, Delete, Cancel,
     * Draft and Approve go through a confirmation dialog, while Edit, Pin, Copy and Notes act at
     * once. A title with no case does nothing.
     */
    @Override
    public void onItemSelected(GridMenuItem menuItem) {
        try {
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }

            switch (menuItem.getTitle()) {
                case "Edit":
                    openEditView();
                    break;
                case "Complete":
                    confirmComplete();
                    break;
                case "Delete":
                    confirmDelete();
                    break;
                case "Pin":
                    pinSchedule();
                    break;
                case "Copy":
                    copyToClipboard(schedule);
                    break;
                case "Notes":
                    openNotes();
                    break;
                case "Cancel":
                    confirmCancel();
                    break;
                case "Draft":
                    confirmDraft();
                    break;
                case "Approve":
                    confirmApprove();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the id change through to the controller.
     */
    @Override
    public void replaceItemId(String oldId, String newId) {
        if (controller != null) {
            controller.replaceItemId(oldId, newId);
        }
    }

    /**
     * Image loading is left to the controller; nothing happens without one.
     */
    @Override
    public void loadImage(String imageUrl, ImageView target) {
        try {
            if (controller != null) {
                controller.loadImage(imageUrl, target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the form's delete callback, only the controller's editable flag is cleared.
     */
    @Override
    public void onDelete() {
        try {
            if (controller != null) {
                controller.setEditable(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates only when no rootView exists; later calls return the same root and set inflated to
     * false, so onStart will not rebind. The layout is inflated with a null parent, so its root
     * layout parameters are not applied here. The inflater comes from the context argument, not
     * the stored field.
     */
    public View createView(Context context) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (rootView == null) {
                inflated = true;
                rootView = inflater.inflate(LayoutIds.scheduleDetailsLayout, null);
                createPresenter(controller);
            } else {
                inflated = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Does nothing when no close listener was given to the constructor.
     */
    public void notifyClose() {
        try {
            if (closeCallback != null) {
                closeCallback.onClose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Theming is left to the controller; nothing happens without one.
     */
    @Override
    public void setThemeColorToView(View view) {
        if (controller != null) {
            controller.themeView(view);
        }
    }

    /**
     * Needs bindViews first, because it reads menuAnchor. Each call builds a new GridMenu from the
     * status-based items and the style, registers this as its callback, creates the menu view, and
     * shows it in a popup sized by the summed heights.
     */
    public void showMenu(View anchor) {
        try {
            anchorView = anchor;

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            anchorX = location[0];
            anchorY = location[1];

            int[] menuLocation = new int[2];
            menuAnchor.getLocationOnScreen(menuLocation);
            // anchorY becomes relative to menuAnchor: an anchor at screen Y 900 and menuAnchor at
            // 300 give 600, while anchorX stays a raw screen coordinate.
            anchorY = anchorY - (float) menuLocation[1];

            popupMenu = new GridMenu(activity, context, buildMenuItems(), buildPopupConfig(), null);
            popupMenu.setMenuCallback(this);

            View menuView = popupMenu.updatePageSizeAndCreateView();
            int listHeight = (int) context.getResources().getDimension(SpinnerItem.listHeight);
            int noteHeight = (int) context.getResources().getDimension(SpinnerItem.noteHeight);
            int statusHeight = (int) context.getResources().getDimension(SpinnerItem.statusHeight);
            int totalHeight = listHeight + noteHeight + statusHeight;

            popupWindow = popupMenu.createPopupWindow(context, activity, menuAnchor, menuView,
                    popupMenu, anchorX, anchorY, totalHeight);
            popupWindow.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
