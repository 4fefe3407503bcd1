/*
 * Drives a one-day timesheet screen: it shows the chosen day's time entries, steps between days,
 * opens the add and edit screens, and offers per-entry status actions from a long-press grid menu.
 * After construction, initViews must run before anything that touches the views, and
 * setAddButtonEnabled must come before it for the add button to get a click handler. Each date
 * change goes through setDate, which writes the day into shared Utils fields and asks the
 * presenter to reload. The list, running total and menu all read the presenter's messages list,
 * and every status action passes a connectivity check, a confirmation dialog and then
 * presenter.entrySync.
 */
package com.zenvoNix.tasksBase.time.base;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;

import app.gridmenu.GridMenu;
import app.gridmenu.GridMenuItem;
import app.gridmenu.MenuStyle;
import app.res4.ColorRes;
import app.lib.core.DimenRes;
import app.res4.ItemLayoutRes;
import app.res4.StatusIcons;
import app.res4.StyleRes;
import app.res4.ViewIdRes;
import app.enums.EditMode;
import app.enums.ItemStatus;
import app.enums.TimeEntryType;
import app.schedule.model3.ScheduleEntry;
import app.outbox.presenter.OutboxPresenter;
import app.util3.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Receives callbacks from three collaborators: the times list (clicks, long presses, scroll state,
 * data changes), the entry form (onSave) and the item editor (reset and theme hooks).
 */
public class TimeSheetView implements TimesListView.ListListener, TimeEntryForm.EntryListener,ItemEditorView.ItemEditorListener {

    /**
     * Built lazily by getListView and reused afterwards, so the list stays bound to the
     * presenter's messages list handed over on first use.
     */
    public TimesListView timeAdapter;
    /**
     * Replaced by a new editor on every openItemEditor call; the matching view is kept in
     * itemEditorView.
     */
    public ItemEditorView itemEditor;
    public LinearLayout containerLayout;
    public View itemEditorView;
    public LinearLayout timesLayout;
    /**
     * Kept so the grid menu's selection callback can dismiss the popup that opened it.
     */
    private ListPopupWindow popupMenu;
    private View rootView;
    private ImageView prevButton, nextButton;
    private TextView dateText;
    private TextView totalText;
    private View.OnClickListener datePickListener, prevDayListener, nextDayListener;
    private Activity activity;
    private OutboxPresenter presenter;
    private FloatingActionButton fab;
    /**
     * Set only through setAddButtonEnabled; initViews, showTimesList and onScrollIdleChanged all
     * check it before showing the button.
     */
    private boolean fabEnabled;
    private TextView titleView;
    private Context context;
    public RelativeLayout placeholderLayout;
    /**
     * Starts at construction time, so a click within the first second after the object is built is
     * ignored by isClickAllowed.
     */
    private long lastClickTime = System.currentTimeMillis();
    /**
     * Minimum gap, in milliseconds, between two accepted row clicks.
     */
    private final long clickIntervalMs = 1000;
    public LinearLayout listLayout;

    /**
     * Only stores its collaborators; no view exists until initViews inflates the layout.
     */
    public TimeSheetView(Activity activity, Context context, OutboxPresenter presenter) {
        this.context = context;
        this.activity = activity;
        this.presenter = presenter;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Turns a "yyyyMMddHHmmss" timestamp into "HH:mm". If parsing fails, parsedDate stays null,
     * format throws, the outer catch swallows it, and the input string is returned unchanged.
     */
    private String toHourMinute(String timestamp) {
        String result = timestamp;
        try {
            String d = timestamp;
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            java.util.Date parsedDate = null;
            try {
                parsedDate = inputFormat.parse(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat outputFormatter = new SimpleDateFormat("HH:mm");
            result = outputFormatter.format(parsedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the "to" time of the last entry in list order, or "00:00" for a null or empty list;
     * it does not look for the latest time across all entries.
     */
    private String getLastTime(ArrayList<ScheduleEntry> entries) {
        String lastTime = "00:00";
        if (entries != null && entries.size() > 0) {
            lastTime = entries.get(entries.size() - 1).getTo();
        }
        return lastTime;
    }

    /**
     * Expects a 1-based month, as setDate has already added one, and returns text such as "05 Mar
     * ..." in "dd MMM yyyy". A parse failure leaves date null, so the format call throws to the
     * caller.
     */
    private String formatDate(int year, int month, int day) {
        String result = "";
        String inputDate = day + " " + month + " " + year;
        SimpleDateFormat inputDateFormatter = new SimpleDateFormat("dd MM yyyy");
        java.util.Date date = null;
        try {
            date = inputDateFormatter.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outputDateFormatter = new SimpleDateFormat("dd MMM yyyy");
        result = outputDateFormatter.format(date);
        return result;
    }

    /**
     * Reads back the day from the "dd MMM yyyy" text that formatDate puts in dateText; parseMonth
     * and parseYear do the same for the 1-based month and the year.
     */
    private String parseDay(String date) {
        SimpleDateFormat inputDateFormatter = new SimpleDateFormat("dd MMM yyyy");
        java.util.Date d = null;
        try {
            d = inputDateFormatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outputDateFormatter = new SimpleDateFormat("dd");
        String day = outputDateFormatter.format(d);
        return day;
    }

    private String parseMonth(String date) {
        SimpleDateFormat inputDateFormatter = new SimpleDateFormat("dd MMM yyyy");
        java.util.Date d = null;
        try {
            d = inputDateFormatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outputDateFormatter = new SimpleDateFormat("MM");
        String month = outputDateFormatter.format(d);
        return month;
    }

    private String parseYear(String date) {
        SimpleDateFormat inputDateFormatter = new SimpleDateFormat("dd MMM yyyy");
        java.util.Date d = null;
        try {
            d = inputDateFormatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outputDateFormatter = new SimpleDateFormat("yyyy");
        String year = outputDateFormatter.format(d);
        return year;
    }

    /**
     * Picks the start time offered for a new entry: the current time rounded down to a quarter
     * hour, unless the last listed entry ends at or after it.
     */
    private String getSuggestedStartTime(ArrayList<ScheduleEntry> entries) {
        String lastTime = "00:00";
        if (entries != null && entries.size() > 0) {
            lastTime = entries.get(entries.size() - 1).getTo();
        }

        // If the current time does not come back as five characters, hours and minutes stay 0 and
        // the suggestion becomes "00:00".
        String currentTime = toHourMinute(Utils.currentTimestamp());

        int minutes = 0;
        int hours = 0;

        if (currentTime.length() == 5) {
            hours = Integer.parseInt(currentTime.substring(0, 2));
            minutes = Integer.parseInt(currentTime.substring(3, 5));
        }

        // Rounds down to the quarter: 07 gives 00, 29 gives 15, 44 gives 30 and 59 gives 45.
        if (minutes >= 0 && minutes < 15) {
            minutes = 0;
        } else if (minutes >= 15 && minutes < 30) {
            minutes = 15;
        } else if (minutes >= 30 && minutes < 45) {
            minutes = 30;
        } else if (minutes >= 45) {
            minutes = 45;
        }
        String suggestedTime = Utils.padTwoDigits(hours) + ":" + Utils.padTwoDigits(minutes);
        // Both times become HHmm integers for comparison: at 14:37 the suggestion is "14:30"
        // (1430); a last end of "13:00" (1300) is earlier, so "14:30" is returned, while a last
        // end of "15:00" (1500) is returned as it stands.
        int suggested = Integer.parseInt(suggestedTime.replaceAll(":", ""));
        int last = Integer.parseInt(lastTime.replaceAll(":", ""));
        if (last < suggested) { //current quarter hour is later than the last entry's end
            return suggestedTime;
        } else {
            return lastTime;
        }
    }

    /**
     * Parses the shown "dd MMM yyyy" date, turns its month back to Calendar's 0-based index and
     * moves one day on before handing it to setDate.
     */
    private void goToNextDay(String date) {
        try {
            int year = Integer.parseInt(parseYear(date));
            int month = Integer.parseInt(parseMonth(date)) - 1;
            int day = Integer.parseInt(parseDay(date));
            Calendar now = Calendar.getInstance();
            now.set(year, month, day);
            int currentDay = day;
            // Calendar is lenient by default, so day 31 of month index 0 set to 32 rolls to day 1
            // of month index 1, and the last day of December rolls into January of the next year.
            now.set(Calendar.DATE, currentDay + 1);
            int nextDay = now.get(Calendar.DAY_OF_MONTH);
            int nextMonth = now.get(Calendar.MONTH);
            int nextYear = now.get(Calendar.YEAR);
            setDate(nextYear, nextMonth, nextDay);
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }
    }

    /** Fetches the shown day's times again, as stepping to a day does. */
    public void reloadTimes() {
        try {
            // Re-parses the shown date and sends it back through setDate with the 0-based month
            // setDate expects, which re-runs the presenter request for the same day.
            String date = dateText.getText().toString().trim();
            setDate(Integer.parseInt(parseYear(date)), Integer.parseInt(parseMonth(date)) - 1, Integer.parseInt(parseDay(date)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of goToNextDay; setting the day to 0 rolls back to the last day of the previous
     * month.
     */
    private void goToPreviousDay(String date) {
        try {
            int year = Integer.parseInt(parseYear(date));
            int month = Integer.parseInt(parseMonth(date)) - 1;
            int day = Integer.parseInt(parseDay(date));
            Calendar now = Calendar.getInstance();
            now.set(year, month, day);
            int currentDay = day;
            now.set(Calendar.DATE, currentDay - 1);
            int prevDay = now.get(Calendar.DAY_OF_MONTH);
            int prevMonth = now.get(Calendar.MONTH);
            int prevYear = now.get(Calendar.YEAR);
            setDate(prevYear, prevMonth, prevDay);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a confirmed status action. Connectivity is checked again here, so a loss while the
     * dialog was open still stops the request.
     */
    private void performAction(String action, int index, ScheduleEntry item) {
        try {
            if (Utils.screenClass == 0) {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
                return;
            }
            if (presenter != null && presenter.entrySync != null) {
                // The loading indicator is shown before the request; each of the four recognized
                // action strings is passed unchanged to reportEntry with the row index and entry.
                presenter.showLoading();
                switch (action) {
                    case "approve":
                        presenter.entrySync.reportEntry(action, index, item);
                        break;
                    case "complete":
                        presenter.entrySync.reportEntry(action, index, item);
                        break;
                    case "delete":
                        presenter.entrySync.reportEntry(action, index, item);
                        break;
                    case "draft":
                        presenter.entrySync.reportEntry(action, index, item);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a click only if at least clickIntervalMs passed since the last accepted one.
     * Rejected clicks do not move lastClickTime: clicks at 0, 400 and 1200 ms give accept, reject,
     * accept.
     */
    private boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < clickIntervalMs) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

    /**
     * Builds the long-press menu from the action ids in presenter.selectedIds, filtered by the
     * entry's status: Active offers complete, delete and draft; Draft offers approve and delete;
     * Complete and Cancelled offer only delete.
     */
    private ArrayList<GridMenuItem> buildPopupItems(ScheduleEntry item) {
        ArrayList<GridMenuItem> items = new ArrayList<>();
        try {
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<Integer> icons = new ArrayList<>();
            String status = null;
            // Titles follow the order of selectedIds, and a repeated id adds a repeated item. A
            // status outside the four handled ones, or a null item, gives an empty menu.
            for (int s = 0; s < presenter.selectedIds.size(); s++) {
                status = presenter.selectedIds.get(s);
                if (item != null && item.getStatus().contentEquals("Active")) {
                    switch (status) {
                        case "complete":
                            // These titles are matched as plain strings in onItemSelected, so the
                            // two places must be renamed together.
                            titles.add("Complete");
                            icons.add(StatusIcons.completeIcon);
                            break;
                        case "delete":
                            titles.add("Delete");
                            icons.add(StatusIcons.deleteIcon);
                            break;
                        case "draft":
                            titles.add("Draft");
                            icons.add(StatusIcons.draftIcon);
                            break;
                    }
                }
                if (item != null && item.getStatus().contentEquals("Draft")) {
                    switch (status) {
                        case "approve":
                            titles.add("Approve");
                            icons.add(StatusIcons.approveIcon);
                            break;
                        case "delete":
                            titles.add("Delete");
                            icons.add(StatusIcons.deleteIcon);
                            break;
                    }
                }
                if (item != null && item.getStatus().contentEquals("Complete")) {
                    switch (status) {
                        case "delete":
                            titles.add("Delete");
                            icons.add(StatusIcons.deleteIcon);
                            break;
                    }
                }
                if (item != null && item.getStatus().contentEquals("Cancelled")) {
                    switch (status) {
                        case "delete":
                            titles.add("Delete");
                            icons.add(StatusIcons.deleteIcon);
                            break;
                    }
                }
            }
            // Titles and icons are always added in pairs, so index i matches in both lists and
            // becomes the item's position.
            if (items.size() <= 0) {
                for (int i = 0; i < icons.size(); i++) {
                    GridMenuItem item2 = new GridMenuItem();
                    item2.setTitle(titles.get(i));
                    item2.setPosition(i);
                    item2.setIconRes(icons.get(i));
                    item2.setSelectable(false);
                    items.add(i, item2);
                }
            }
        } catch (Exception e) {
            // An exception here, for example from a null status, returns whatever items were built
            // so far, which may be none.
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Launches the add/edit screen for a new entry with request code 517, which the host
     * activity's result handling must match. The "from" extra carries the last entry's end and the
     * "to" extra the suggested start.
     */
    private void startAddEditActivity(String lastTime, String suggestedTime, String refItemId, String communityId, String selectedDate) {
        try {
            Intent intent = new Intent(activity, ClsAddEditTimeActivity.class);
            intent.putExtra("com.zenvoNix.tasksBase.time.base.EXTRA_FROMTIME", lastTime);
            intent.putExtra("com.zenvoNix.tasksBase.time.base.EXTRA_TOTIME", suggestedTime);
            intent.putExtra("com.zenvoNix.tasksBase.time.base.EXTRA_REF_ITEM_ID", refItemId);
            intent.putExtra("com.zenvoNix.tasksBase.time.base.EXTRA_ITEM__COMMUNITY_ID", communityId);
            intent.putExtra("com.zenvoNix.tasksBase.time.base.EXTRA_SEL_DATE", selectedDate);
            activity.startActivityForResult(intent, 517);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a row click. Only entries in the sent state are opened, and only when their category
     * is times; other categories do nothing.
     */
    private void handleItemSelected(int position, ScheduleEntry item) {
        try {
            if (item.getState() == ItemStatus.sent.getValue()) {
                if (item.getCategory() == TimeEntryType.times.getValue()) {
                    String itemStatus = item.getStatus();
                    // These four statuses load the full entry through entrySync behind a loading
                    // indicator; without a presenter or entrySync the click ends quietly.
                    if (itemStatus.contentEquals("Active")
                            || itemStatus.contentEquals("Draft")
                            || itemStatus.contentEquals("Complete")
                            || itemStatus.contentEquals("Cancelled")) {
                        if (presenter != null && presenter.entrySync != null) {
                            presenter.showLoading();
                            presenter.entrySync.loadEntry(position, item);
                            return;
                        } else {
                            return;
                        }
                    }
                    if (itemStatus.contentEquals("Inactive")) {
                        Toast.makeText(context, "Inactive Note", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Any status other than the four loadable ones and Inactive lands here.
                    Toast.makeText(context, "Processing error", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Entries not yet in the sent state cannot be opened.
                Toast.makeText(context, "Processing", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows today's date. Setting DATE to its own value changes nothing, so the Calendar keeps the
     * current day.
     */
    private void resetToToday() {
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DATE, cal.get(Calendar.DATE));
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            setDate(year, month, day);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Styles the grid menu from color and dimension resources; dimensions are cast to int, so
     * fractional pixels are dropped. A missing resource stops the setup and returns the config
     * with the values set so far.
     */
    private MenuStyle createPopupConfig() {
        MenuStyle config = new MenuStyle();
        try {
            config.setBackgroundColor(ColorRes.colorAccent);
            config.setTextColor(ColorRes.colorSurface);
            config.setTextStyle(0);
            config.setTextSize((int) context.getResources().getDimension(DimenRes.textSize));
            config.setImageSize((int) context.getResources().getDimension(DimenRes.imageSize));
            config.setColumnWidth((int) context.getResources().getDimension(DimenRes.columnWidth));
            config.setHorizontalSpacing((int) context.getResources().getDimension(DimenRes.horizontalSpacing));
            config.setVerticalSpacing((int) context.getResources().getDimension(DimenRes.verticalSpacing));
            config.setPadding((int) context.getResources().getDimension(DimenRes.padding));
            // The column count comes from the screen type reported by Utils for this context.
            config.setColumnCount(new Utils().getScreenType(context));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Shows a Yes/No dialog that cannot be dismissed by tapping outside. Only Yes runs
     * performAction; No just closes the dialog.
     */
    private void confirmAction(String action, String message, int index, ScheduleEntry item) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            performAction(action, index, item);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the date picker on the given day, using a 0-based month as DatePickerDialog expects.
     * The chosen date comes back with a 0-based month and goes straight to setDate.
     */
    private void showDatePicker(Context context, int year, int month, int day) {
        try {
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentDay = calendar.get(Calendar.DATE);
            calendar.set(Calendar.DATE, currentDay);
            long currentTimeInMillis = calendar.getTimeInMillis();
            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    setDate(year, month, day);
                }
            };
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, StyleRes.appTheme, listener, year, month, day);

            datePickerDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single entry point for changing the shown day. The month is incremented first because
     * callers pass Calendar's 0-based month while formatDate needs 1-based.
     */
    private void setDate(int year, int month, int day) {
        month++;
        try {
            String formattedDate = formatDate(year, month, day);
            dateText.setText(formattedDate);
            // The same formatted day is written to both Utils.selectedTime and Utils.selectedUser,
            // and submitRequest then reads them back together with the other shared filter fields.
            Utils.selectedTime = formattedDate;
            Utils.selectedUser = formattedDate;
            presenter.submitRequest(false, Utils.sortOrder, Utils.statusFilter, Utils.selectedTime, Utils.selectedUser, Utils.groupFilter, Utils.environment, Utils.selectedDate, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever timesLayout holds with the list view and reports the current entry count,
     * 0 when the presenter has no list yet.
     */
    private void showTimeList() {
        try {
            View timelineView = getListView();
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            timesLayout.setVisibility(View.VISIBLE);
            timesLayout.removeAllViews();
            timesLayout.addView(timelineView, listParams);
            int size = 0;
            if (presenter.messages != null) {
                size = presenter.messages.size();
            }
            // The entry count is also stored in the shared Utils.deviceClass field.
            Utils.deviceClass = size;
            updateItemCount(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of these four wrappers checks connectivity before asking for confirmation and differs
     * only in the action string and message; performAction checks connectivity again after Yes.
     */
    private void approveItem(int index, ScheduleEntry item) {
        try {
            if (Utils.screenClass == 0) {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
                return;
            }
            confirmAction("approve", "Confirm Approve?", index, item);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void completeItem(int index, ScheduleEntry item) {
        try {
            if (Utils.screenClass == 0) {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
                return;
            }
            confirmAction("complete", "Confirm Complete?", index, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteItem(int index, ScheduleEntry item) {
        try {
            if (Utils.screenClass == 0) {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
                return;
            }
            confirmAction("delete", "Confirm Delete?", index, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void draftItem(int index, ScheduleEntry item) {
        try {
            if (Utils.screenClass == 0) {
                Toast.makeText(context, "Need Internet Access", Toast.LENGTH_LONG).show();
                return;
            }
            confirmAction("draft", "Confirm Draft?", index, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applyTheme(TextView titleView) {

    }

    /**
     * Reuses the existing adapter when there is one, but still asks it for a fresh view on every
     * call.
     */
    public View getListView() {
        if (timeAdapter != null) {
            return timeAdapter.createView();
        } else {
            // Creates an empty list first, so the adapter never receives a null list.
            if (presenter.messages == null) {
                presenter.messages = new ArrayList<>();
            }
            timeAdapter = new TimesListView(context, this, presenter.messages);
            return timeAdapter.createView();
        }
    }


    /**
     * Opens the editor only for sent entries of the times category and always returns the root
     * view, even when nothing opened.
     */
    public View onEditItem(int position, ScheduleEntry item) {
        try {
            if (item.getState() == ItemStatus.sent.getValue()) {
                if (item.getCategory() == TimeEntryType.times.getValue()) {
                    openItemEditor(position, item);
                }
            } else {
                Toast.makeText(context, "Processing", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }


    /**
     * Installs the list first and then switches to today, which sends the request for today's
     * entries.
     */
    public View reloadView() {
        try {
            showTimeList();
            resetToToday();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Returns from the secondary list area to the day's list: the add button reappears only if
     * enabled, listLayout is hidden and emptied, and the presenter is told its data changed.
     */
    public void showTimesList() {
        try {
            if (fabEnabled) {
                fab.show();
            }
            timesLayout.setVisibility(View.VISIBLE);
            if (listLayout != null) {
                listLayout.setVisibility(View.GONE);
                listLayout.removeAllViews();
            }
            try {
                if (presenter != null) {
                    presenter.notifyDataChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Counterpart of showContent: shows the placeholder and empties and hides the container that
     * holds the item editor.
     */
    public void showPlaceholder() {
        try {
            if (placeholderLayout != null) {
                placeholderLayout.setVisibility(View.VISIBLE);
            }
            if (containerLayout != null) {
                containerLayout.removeAllViews();
                containerLayout.setVisibility(View.GONE);
            }
            try {
                if (presenter != null) {
                    presenter.notifyDataChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can only switch the add button on, and only when Utils.sortOrder is not "none"; passing
     * false never clears fabEnabled. Call before initViews, because the click handler is attached
     * there.
     */
    public void setAddButtonEnabled(boolean enabled) {
        if (enabled && !Utils.sortOrder.contentEquals("none")) {
            fabEnabled = enabled;
        }
    }

    /**
     * Inflates the layout without a parent, binds every view field and wires the add button and
     * the three date controls; all later view methods depend on this having run.
     */
    public void initViews() {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(ItemLayoutRes.timesheetLayout, null);
            fab = rootView.findViewById(ViewIdRes.fab);
            titleView = rootView.findViewById(ViewIdRes.titleText);
            listLayout = rootView.findViewById(ViewIdRes.listLayout);
            listLayout.setVisibility(View.GONE);
            timesLayout = rootView.findViewById(ViewIdRes.timesLayout);
            containerLayout = rootView.findViewById(ViewIdRes.containerLayout);
            placeholderLayout = rootView.findViewById(ViewIdRes.placeholderLayout);
            dateText = rootView.findViewById(ViewIdRes.dateText);
            prevButton = rootView.findViewById(ViewIdRes.prevButton);
            nextButton = rootView.findViewById(ViewIdRes.nextButton);
            totalText = rootView.findViewById(ViewIdRes.totalText);

            if (fabEnabled) {
                fab.show();
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        openNewEditor();
                    }
                });
            } else {
                fab.hide();
            }

            // Reads the shown "dd MMM yyyy" date and opens the picker on it, converting the month
            // back to 0-based.
            datePickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.screenClass == 0) {
                        Toast.makeText(getContext(), "Need Internet Connection", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String today = dateText.getText().toString().trim();
                    showDatePicker(getContext(), Integer.parseInt(parseYear(today)), Integer.parseInt(parseMonth(today)) - 1, Integer.parseInt(parseDay(today)));
                }
            };

            // An empty date text is ignored before the connectivity check, so no toast appears in
            // that case; the next-day handler below works the same way.
            prevDayListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String today = dateText.getText().toString().trim();
                    if (today.length() > 0) {
                        if (Utils.screenClass == 0) {
                            Toast.makeText(getContext(), "Need Internet Connection", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        goToPreviousDay(today);
                    }
                }
            };

            nextDayListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String today = dateText.getText().toString().trim();
                    if (today.length() > 0) {
                        if (Utils.screenClass == 0) {
                            Toast.makeText(getContext(), "Need Internet Connection", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        goToNextDay(today);
                    }
                }
            };

            dateText.setOnClickListener(datePickListener);
            prevButton.setOnClickListener(prevDayListener);
            nextButton.setOnClickListener(nextDayListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReset() {
        showTimesList();
    }

    @Override
    public void onItemLongClick(View view, int position, ScheduleEntry item) {
        // The row's menu anchor child is the reference view the popup is placed against.
        showPopupMenu(view, view.findViewById(ViewIdRes.menuAnchor), position, item);
    }

    /**
     * Positions and shows the grid menu for one entry. The x value stays an absolute screen
     * coordinate, while y is made relative to the reference view.
     */
    public void showPopupMenu(View arrowButton, View ref, int position, ScheduleEntry item) {
        try {
            int[] location = new int[2];
            arrowButton.getLocationOnScreen(location);
            float posx = location[0];
            float posy = location[1];
            int[] offset = new int[2];
            ref.getLocationOnScreen(offset);
            // only the vertical position is taken relative to the reference view
            posy -= offset[1];

            ArrayList<GridMenuItem> items = buildPopupItems(item);
            MenuStyle config = createPopupConfig();

            GridMenu menu = new GridMenu(activity, context, items, config, null);
            GridMenu.MenuCallback menuCallback = new GridMenu.MenuCallback() {
                @Override
                public void onOverflowShown(View view) {
                }

                @Override
                public void onItemSelected(GridMenuItem menuItem) {
                    try {
                        // The popup is dismissed before the action runs, so the confirmation
                        // dialog opens without the menu over it.
                        if (popupMenu != null && popupMenu.isShowing()) {
                            popupMenu.dismiss();
                        }

                        switch (menuItem.getTitle()) {
                            case "Approve"://Draft
                                approveItem(position, item);
                                break;
                            case "Complete"://Active
                                completeItem(position, item);
                                break;
                            case "Delete"://Active, Draft, Complete, Cancelled
                                deleteItem(position, item);
                                break;
                            case "Draft"://Active
                                draftItem(position, item);
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            menu.setMenuCallback(menuCallback);
            View popupView = menu.updatePageSizeAndCreateView();
            // The three popup offsets are summed into one padding value for the popup window.
            int paddingOffset = (int) context.getResources().getDimension(DimenRes.popupOffsetTop)
                    + (int) context.getResources().getDimension(DimenRes.popupOffsetStart)
                    + (int) context.getResources().getDimension(DimenRes.popupOffsetEnd);
            popupMenu = menu.createPopupWindow(context, activity, ref, popupView, menu, posx, posy, paddingOffset);
            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int index, ScheduleEntry item) {
        try {
            if (!isClickAllowed()) {
                return;
            }
            handleItemSelected(index, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollIdleChanged(boolean visible) {
        try {
            if (visible) {
                if (fabEnabled) {
                    fab.show();
                }
            } else {
                if (fab.isShown()) {
                    fab.hide();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageNeeded(int position) {

    }


    /**
     * Passes the entry count on to the presenter; with no presenter nothing happens.
     */
    public void updateItemCount(int size) {
        try {
            if (presenter != null) {
                presenter.showItem(size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the add screen for the shown day, prefilled from the current entries, with "none" as
     * the reference item id and Utils.sortOrder as the community id.
     */
    public void openNewEditor() {
        try {
            ArrayList<ScheduleEntry> items = presenter.messages;
            startAddEditActivity(getLastTime(items), getSuggestedStartTime(items), "none", Utils.sortOrder, dateText.getText().toString().trim());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDataChanged() {
        float timeSpent = 0f;
        try {
            if (presenter != null && presenter.messages != null) {
                for (int i = 0; i < presenter.messages.size(); i++) {
                    timeSpent += Float.parseFloat(presenter.messages.get(i).getDuration());
                }
            }
            setTotalText(String.valueOf(timeSpent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the placeholder, shows the editor container and asks the presenter to clear its view
     * state.
     */
    public void showContent() {
        try {
            if (placeholderLayout != null) {
                placeholderLayout.setVisibility(View.GONE);
            }
            if (containerLayout != null) {
                containerLayout.setVisibility(View.VISIBLE);
            }
            try {
                if (presenter != null) {
                    presenter.clearViewState();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the decimal total to Utils.formatDecimalTime; an empty result is shown as "00:00".
     */
    public void setTotalText(String total) {
        try {
            if (totalText != null) {
                String newTime = Utils.formatDecimalTime(total);
                if (newTime.length() > 0) {
                    totalText.setText(newTime);
                } else {
                    totalText.setText("00:00");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSave(String id, String from, String to, String refItemId, String communityId, String selectedDate, String projectId, String projectName, String category, String description, String duration, String invoiceable, int mode, long offsetTimestamp, String offsetDate, int state) {
        showTimesList();
        try {
            if (presenter != null) {
                String itemType = "newtask";
                // Add mode gives "newtask" and edit mode "edittask"; any other mode keeps the
                // "newtask" default.
                if (mode == EditMode.add.getValue()) {
                    itemType = "newtask";
                } else if (mode == EditMode.edit.getValue()) {
                    itemType = "edittask";
                }
                int messageType = TimeEntryType.times.getValue();
                presenter.submitMessage(id, itemType, messageType, from, to, refItemId, communityId, selectedDate, projectId, projectName, category, description, duration, invoiceable, mode, offsetTimestamp, state, offsetDate, "Active");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setThemeColorToView(View rootLayout) {

    }

    /**
     * Builds a new editor for the entry each time, then shows the container and swaps its contents
     * for the editor view. Only IndexOutOfBoundsException is caught here; anything else reaches
     * the caller.
     */
    public void openItemEditor(int position, ScheduleEntry item) {
        try {
            itemEditor = new ItemEditorView(activity, context, item, position, this, presenter);
            itemEditorView = itemEditor.createView(context);
            showContent();
            containerLayout.removeAllViews();
            containerLayout.addView(itemEditorView);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
