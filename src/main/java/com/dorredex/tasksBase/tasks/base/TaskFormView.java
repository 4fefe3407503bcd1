/*
 * Builds and runs a form for entering or editing a task. createView inflates the layout, keeps
 * references to its fields, wires the date and time pickers and the empty-field check, and
 * prefills the form by mode. The date picker writes "dd MMM yyyy" into dateView, and the
 * bottom-sheet time picker writes "HH:mm" into timeView. submit reads the fields and passes them
 * to saveTask, which validates them, derives keys and timestamps, splits date and time into parts
 * and hands everything to TaskFormListener.onTaskSaved. The view fields are set only in
 * createView, so the other methods depend on it having run first.
 */
package com.dorredex.tasksBase.tasks.base;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import app.ids4.LayoutIds;
import app.tasks.lib.StringIds;
import app.ids4.ThemeIds;
import app.ids4.ViewIds;

import app.types.ChangeType;

import tasks.model.TaskRecord;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TaskFormView {
    private Context context;
    private Activity activity;
    private TaskFormListener listener;
    /**
     * Task being edited. It is null when built with the first constructor, and submit uses that to
     * choose an add rather than an edit change type.
     */
    private TaskRecord editedTask;
    private EditText nameInput;
    private EditText detailInput;
    /**
     * Its text is saved as the task's notes and is refilled from the record's actions by
     * fillFields.
     */
    private EditText extraInput;
    /**
     * Read as "movement"; in mode 2 its trimmed text becomes the saved name.
     */
    private EditText contentInput;

    private TextInputLayout nameLayout;
    private TextInputLayout detailLayout;
    private TextInputLayout dateLayout;
    private TextInputLayout timeLayout;

    private TextView dateView;
    private TextView timeView;

    private NestedScrollView scrollView;

    private RelativeLayout dateRow;
    private RelativeLayout timeRow;

    private ImageView dateIcon;
    private ImageView timeIcon;

    private RelativeLayout extraRow;
    private RadioGroup repeatGroup;
    private RadioButton singleRadio;
    private RadioButton multipleRadio;

    /**
     * Starts at construction time, so canClick rejects clicks in the first second after the form
     * is created.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long debounceMillis = 1000;

    /**
     * Passed unchanged to onTaskSaved; it stays 0 when the first constructor is used.
     */
    private int sortOrder;

    /**
     * Selects the prefill and hidden fields in createView (1, 2 or 3) and, in saveTask, whether
     * the name comes from contentInput (2) or nameInput.
     */
    private int mode;

    /**
     * Constructor for a new task: editedTask stays null and sortOrder 0.
     */
    public TaskFormView(Context context, Activity activity, TaskFormListener taskFormListener, int mode) {
        this.context = context;
        this.activity = activity;
        this.listener = taskFormListener;
        this.mode = mode;
    }

    /**
     * Constructor for editing an existing task; its values are reused by fillFields and saveTask.
     */
    public TaskFormView(Context context, Activity activity, TaskFormListener taskFormListener, TaskRecord task, int sortOrder, int mode) {
        this.context = context;
        this.activity = activity;
        this.listener = taskFormListener;
        this.editedTask = task;
        this.sortOrder = sortOrder;
        this.mode = mode;
    }

    /**
     * Accepts at most one click per debounceMillis window. For example, after a click accepted at
     * 10000 ms, a click at 10600 is rejected (600 < 1000) and does not move the window, and a
     * click at 11000 is accepted and becomes the new reference.
     */
    private boolean canClick() {
        long currentTimeMillis = System.currentTimeMillis();

        if (currentTimeMillis - lastClickTime < debounceMillis) {
            return false;
        }

        lastClickTime = currentTimeMillis;
        return true;
    }

    /**
     * Shared by the date row, icon and text, so all three count against one debounce window.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (canClick()) {
                hideKeyboard();
                showDatePicker(context);
            }
        }
    };

    /**
     * Works out the time the picker opens at, preferring the field's current text over the stored
     * schedule.
     */
    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (canClick()) {
                    hideKeyboard();

                    int hour = 0;
                    int minute = 0;
                    String input = "time";
                    String title = context.getResources().getString(StringIds.timeTitle);
                    boolean isModify = false;

                    // A 5-character text is taken as "HH:mm", as written by setTime or fillFields:
                    // "14:07" gives hour 14 from characters 0–1 and minute 7 from characters 3–4.
                    if(timeView != null && timeView.getText().toString().length() == 5) {
                        isModify = true;
                        hour = Integer.parseInt(timeView.getText().toString().substring(0,2));
                        String minuteStr = timeView.getText().toString().substring(3,5);
                        minute = Integer.parseInt(minuteStr);

                    } else {
                        // With the field empty, an edited task's stored "dd-MMM-yy HH:mm" schedule
                        // supplies the start time.
                        if(editedTask != null) {
                            String timeStr = editedTask.getScheduled();
                            String minuteStr = extractTimeOf(timeStr);
                            // A value that does not parse opens the picker unset at 00:00.
                            if(minuteStr.length() == 5) {
                                isModify = true;
                                hour = Integer.parseInt(extractHourOf(timeStr));
                                minute = Integer.parseInt(minuteStr.substring(3,5));
                            }
                        }
                    }

                    // Interval 0 leaves the minute wheel at its normal 0–59 range.
                    showTimePicker(input,title,isModify,hour,minute, 0);
                }
            }
            catch(NumberFormatException | Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Attached to nameInput and dateView; the cast means each view it is given must be an
     * EditText. Any exception is printed and the focus change otherwise ignored.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            try {
                EditText editText = ((EditText) v);
                if(!hasFocus){
                    String text = editText.getText().toString().trim();

                    // The TextInputLayout is assumed to sit two levels up (EditText, its inner
                    // frame, then the layout); another nesting fails the cast and skips the check.
                    ViewParent parentsParent = editText.getParent().getParent();
                    TextInputLayout layout = (TextInputLayout) parentsParent;

                    int length = text.length();
                    // Only whitespace counts as empty because the text was trimmed.
                    if (length == 0) {
                        layout.setError("This field cannot be empty");
                    }
                    else {
                        layout.setError(null);
                    }
                }
                else {
                    // Only the date field opens a picker when it gains focus; the name field just
                    // gets validated on leaving.
                    if(editText.getId() == ViewIds.dateView) {
                        hideKeyboard();
                        showDatePicker(context);
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Resets the five entry fields; contentInput and the repeat radio buttons keep their state.
     */
    private void clearFields() {
        try {
            nameInput.setText("");
            detailInput.setText("");
            dateView.setText("");
            timeView.setText("");
            extraInput.setText("");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the record into the form: title goes to the detail field, actions to the extra field,
     * and the "dd-MMM-yy HH:mm" schedule is split into a display date and a time.
     */
    private void fillFields(TaskRecord task) {
        try {
            String name = task.getName();
            String detail = task.getTitle();
            String extra = task.getActions();

            String scheduled = task.getScheduled();
            String dateStr = toDisplayDate(scheduled);
            String timeStr = extractTimeOf(scheduled);

            setTextOrEmpty(name, nameInput);
            setTextOrEmpty(detail, detailInput);

            setViewTextOrEmpty(dateStr, dateView);
            setViewTextOrEmpty(timeStr, timeView);

            setTextOrEmpty(extra, extraInput);

            setTextOrEmpty(detail, detailInput);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the minute wheel into steps, so wheel index i stands for minute i*interval. With an
     * interval that divides 60, such as 15, the max index is 60/15-1 = 3 and the labels are 00,
     * 15, 30 and 45, one per index.
     */
    private void setMinuteInterval(TimePicker timePicker, int minuteInterval) {
        try {
            // the minute wheel of the system time picker, looked up by its framework id
            NumberPicker minute = timePicker.findViewById(Resources.getSystem()
                    .getIdentifier("minute", "id", "android"));
            minute.setMinValue(0); //from 0 minutes
            minute.setMaxValue((60/minuteInterval)-1);

            List<String> displayedValues = new ArrayList<>();
            for(int i=0;i<60;i+=minuteInterval) {
                displayedValues.add(String.format("%02d", i));
            }

            minute.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ContentValues", "Exception: " + e);
        }
    }

    /**
     * Writes value into view, with null or empty text written as "".
     */
    private void setTextOrEmpty(String value, EditText view) {
        try {
            value = (value != null) && value.length() > 0 ? value : "";
            view = view != null ? view : null;
            view.setText(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setViewTextOrEmpty(String text, TextView viewText) {
        try {
            text = (text != null) && text.length() > 0 ? text : "";
            viewText = viewText != null ? viewText : null;
            viewText.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens at today's date rather than at the date already in the field; the choice reaches
     * dateView through setDate.
     */
    private void showDatePicker(final Context context) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                context,
                ThemeIds.datePickerTheme,
                (view, year1, month1, dayOfMonth) -> {
                    // the picker's month is zero-based
                    String dateStr = formatPickedDate(year1,month1 + 1,dayOfMonth);
                    setDate(dateStr);
                }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Any exception, such as dateView not yet being bound, is printed instead of thrown.
     */
    private void setDate(String dateStr) {
        try {
            dateView.setText(dateStr);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTime(String timeStr) {
        try {
            timeView.setText(timeStr);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "05 Mar 2024" gives "05". If the text cannot be reformatted, the exception is caught and the
     * input is returned as it came.
     */
    private String formatDay(String dateString) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy");
            Date date = null;
            try {
                date = inputFormat.parse(dateString);
            } catch (ParseException e) {
                 e.printStackTrace();
            }
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd");
            dateString = outputFormat.format(date);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return dateString;
    }

    /**
     * Takes characters 0–1 of an "HH:mm" string: "14:07" gives "14".
     */
    private String extractHour(String timeStr) {
        return timeStr.substring(0,2);
    }

    /**
     * Takes characters 3–4 of an "HH:mm" string: "14:07" gives "07".
     */
    private String extractMinute(String timeStr) {
        return timeStr.substring(3,5);
    }

    /**
     * "05 Mar 2024" gives "03". SimpleDateFormat here uses the default locale, so month
     * abbreviations are read in that locale.
     */
    private String formatMonth(String dateString) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        try {
            date = inputFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("MM");
        return outputFormat.format(date);
    }

    /**
     * "05-Mar-24 14:07" gives "05 Mar 2024". The two-digit year is placed by SimpleDateFormat
     * within 80 years before and 20 after the present.
     */
    private String toDisplayDate(String dateString) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yy HH:mm");
        Date date = null;
        try {
            date = inputFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");

        return outputFormat.format(date);
    }

    /**
     * Expects a 1-based month. Day 5, month 3 of 2024 builds "5 3 2024", which lenient parsing
     * accepts despite the single digits, and gives "05 Mar 2024".
     */
    private String formatPickedDate(int year,int month, int day) {
        String dateString = day + " " + month + " " + year;

        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MM yyyy");
        Date date = null;
        try {
            date = inputFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
        return outputFormat.format(date);
    }

    /**
     * Reads a 14-digit timestamp from currentTimestamp, so "20240305140700" gives "05 Mar 2024".
     */
    private String formatCompactDate(String dateString) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        try {
            date = inputFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
        return outputFormat.format(date);
    }

    /**
     * "05-Mar-24 14:07" gives "14", the 24-hour hour as two digits.
     */
    private String extractHourOf(String dateString) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yy HH:mm");
        Date date = null;
        try {
            date = inputFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat("HH");
        return outputFormat.format(date);
    }

    /**
     * "05-Mar-24 14:07" gives "14:07"; a value that does not parse gives "".
     */
    private String extractTimeOf(String dateString) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yy HH:mm");
        Date date = null;
        try {
            date = inputFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date == null) {
            return "";
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");
        return outputFormat.format(date);
    }

    /**
     * Zero-pads 0–9 and leaves other values as String.valueOf: 7 gives "07", 45 gives "45".
     */
    private String padTwoDigits(int num) {
        String str = String.valueOf(num);
        switch (num) {
            case 0:
                str = "00";
                break;
            case 1:
                str = "01";
                break;
            case 2:
                str = "02";
                break;
            case 3:
                str = "03";
                break;
            case 4:
                str = "04";
                break;
            case 5:
                str = "05";
                break;
            case 6:
                str = "06";
                break;
            case 7:
                str = "07";
                break;
            case 8:
                str = "08";
                break;
            case 9:
                str = "09";
                break;
        }

        return str;
    }

    /**
     * Returns the current time as 14 digits (yyyyMMddHHmmss), which Long.parseLong in saveTask
     * reads as createdAt. Two calls in the same second return the same value.
     */
    private String currentTimestamp() {
        String timestamp = "";
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            timestamp = inputFormat.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timestamp;
    }

    /**
     * "05 Mar 2024" gives "2024".
     */
    private String extractYear(String dateString) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        try {
            date = inputFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy");

        return outputFormat.format(date);
    }

    /**
     * Notifies the listener and clears the fields only while the scroll view is shown and a
     * listener is set; the keyboard is hidden either way.
     */
    public void onCancel() {
        try {
            hideKeyboard();

            if (scrollView != null && scrollView.isShown()) {
                if (listener != null) {
                    listener.onFormDismissed();
                    clearFields();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches read the same fields the same way; only the change type differs, edit when a
     * task was passed in and add otherwise. The result is saveTask's.
     */
    public boolean submit(String boardCode) {
        boolean isSaved = false;

        hideKeyboard();
        try {
            String name;
            String title;
            String notes;
            String movement;
            String scheduleType;
            String uiSchedule;
            String uiTime;
            int changeType;

            if (editedTask != null) {
                String nameText = nameInput.getText().toString();

                name = nameInput.getText().toString().trim();
                title = detailInput.getText().toString().trim();
                notes = extraInput.getText().toString().trim();
                movement = contentInput.getText().toString().trim();
                // Any state other than "single" checked counts as "multiple"; createView checks
                // single by default.
                scheduleType = singleRadio.isChecked() ? "single" : "multiple";
                uiSchedule = dateView.getText().toString();
                uiTime = timeView.getText().toString();
                changeType = ChangeType.edit.getValue();
            } else {
                name = nameInput.getText().toString().trim();
                title = detailInput.getText().toString().trim();
                notes = extraInput.getText().toString().trim();
                movement = contentInput.getText().toString().trim();
                scheduleType = singleRadio.isChecked() ? "single" : "multiple";
                uiSchedule = dateView.getText().toString();
                uiTime = timeView.getText().toString();
                changeType = ChangeType.add.getValue();
            }

            // saveTask shows its own toasts, so a false result here needs no extra message.
            isSaved = saveTask(boardCode, name, title, notes, movement, scheduleType, uiSchedule, uiTime, changeType);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return isSaved;
    }

    /**
     * Hides the soft keyboard for both the name and detail windows. A view not attached to a
     * window has a null token.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) nameInput.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow((null == nameInput.getWindowToken()) ? null : nameInput.getWindowToken(), 0);
            }

            imm = (InputMethodManager) detailInput.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow((null == detailInput.getWindowToken()) ? null : detailInput.getWindowToken(), 0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a bottom sheet with a 24-hour picker. Only inputType "time" writes the result, to
     * timeView; other types just close the sheet. Without isModify the picker keeps its own
     * starting time. A nonzero minuteInterval turns the minute into a wheel index: minute 37 with
     * interval 15 becomes index 2, shown as 30.
     */
    public void showTimePicker(String inputType, String timeTitleParam, boolean isModify, int hour, int minute, int minuteInterval) {
        try {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
            View view = activity.getLayoutInflater().inflate((LayoutIds.timePickerSheet), null);
            bottomSheetDialog.setContentView(view);
            final String type = inputType;

            TextView titleTextView = view.findViewById(ViewIds.titleView);
            TextView okTextView = view.findViewById(ViewIds.okButton);
            TextView cancelTextView = view.findViewById(ViewIds.cancelButton);
            View colorView = view.findViewById(ViewIds.colorView);

            final TimePicker timePicker = view.findViewById(ViewIds.timePicker);
            // 24-hour mode makes getHour match the "HH" that setTime writes.
            timePicker.setIs24HourView(true);

            if(timeTitleParam != null) {
                titleTextView.setText(timeTitleParam);
            }

            if(minuteInterval != 0){
                setMinuteInterval(timePicker, minuteInterval);
                minute = minute / minuteInterval;
            }

            if(isModify) {
                // setHour and setMinute exist from API 23 (M); older releases use the deprecated
                // setCurrentHour and setCurrentMinute.
                int android_version = android.os.Build.VERSION.SDK_INT;
                if (android_version >= android.os.Build.VERSION_CODES.M) {
                    timePicker.setHour(hour);
                    timePicker.setMinute(minute);
                } else {
                    timePicker.setCurrentHour(hour);
                    timePicker.setCurrentMinute(minute);
                }
            }

            // Theme colour and button styling come from the listener, and are skipped when none is
            // set.
            if(listener != null) {
                listener.setThemeColorToView(colorView);
                listener.styleButton(okTextView);
                listener.styleButton(cancelTextView);
            }

            bottomSheetDialog.show();

            FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(ViewIds.sheetContainer);

            // Opens the sheet fully expanded on a transparent background.
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

            // keeps the sheet expanded instead of letting it be dragged down
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) { }
            });

            // Reads the picker and turns a wheel index back into minutes (index 2 × 15 = 30). It
            // then writes zero-padded "HH:mm", so hour 9 and minute 5 become "09:05".
            okTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int hour, min;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        hour = timePicker.getHour();
                        min = timePicker.getMinute();
                    } else {
                        hour = timePicker.getCurrentHour();
                        min = timePicker.getCurrentMinute();
                    }

                    if(minuteInterval != 0){
                        min = min * minuteInterval;
                    }

                    if(type != null && type.contentEquals("time")) {
                        setTime(padTwoDigits(hour) + ":" + padTwoDigits(min));
                    }
                    bottomSheetDialog.dismiss();
                }
            });
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetDialog.dismiss();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks in order the name, the date and the time. The first one that is empty shows a toast
     * and the method returns false without calling the listener. An exception is printed and also
     * leaves the result false.
     */
    public boolean saveTask(String boardCode, String name, String title, String notes, String movement, String scheduleType, String uiSchedule, String uiTime, int changeType) {
        boolean isSaved = false;

        try {
            String concatenatedName = "";

            // In mode 2 the movement text is the name. Text over 100 characters keeps its first
            // 99, so 150 characters become 99, and exactly 100 stays whole.
            if(mode == 2) {
                if (movement.trim().length() > 0) {
                    concatenatedName = (movement.trim().length() > 100) ? movement.trim().substring(0, 99) : movement.trim();
                } else {
                    Toast.makeText(context, "Enter Texts", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            else {
                // Modes other than 2 use the name field, which in mode 1 is hidden but prefilled
                // from createView's title.
                concatenatedName = name;
            }

            if(concatenatedName.trim().length() > 0)
            {
                if (uiSchedule != null && uiSchedule.length() > 0)
                {
                    if (uiTime != null && uiTime.length() > 0)
                    {
                        String taskCode = "";
                        long createdAt = 0;
                        String serverId = "";
                        String updatedAt;
                        String schedule;

                        // An edit keeps the task's key, server id and createdAt, and if the server
                        // id is missing a fresh timestamp supplies both the id and createdAt.
                        // updatedAt keeps the stored modified time, while schedule is set to now.
                        if (changeType == ChangeType.edit.getValue()) {
                            serverId = editedTask.getServerId();
                            createdAt = editedTask.getCreatedAt();
                            if(serverId == null || serverId.length() <= 0) {
                                serverId = currentTimestamp();
                                createdAt = Long.parseLong(serverId);
                            }
                            updatedAt = editedTask.getModifiedAt();
                            schedule = currentDateTime();
                            taskCode = editedTask.getKey();
                        }
                        else {
                            // A new task uses one timestamp as key, server id and createdAt, and
                            // stamps both updatedAt and schedule with the current time.
                            try {
                                taskCode = currentTimestamp();
                                createdAt = Long.parseLong(taskCode);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            updatedAt = currentDateTime();
                            serverId = taskCode;
                            schedule = updatedAt;
                        }

                        // Splits the display date and time into parts: "05 Mar 2024" and "14:07"
                        // give "05", "03", "2024", "14" and "07".
                        String dayStr = formatDay(uiSchedule);
                        String monthStr = formatMonth(uiSchedule);
                        String yearStr = extractYear(uiSchedule);

                        String hourStr = extractHour(uiTime);
                        String minuteStr = extractMinute(uiTime);

                        if(listener != null) {
                            listener.onTaskSaved(
                                    boardCode,
                                    taskCode,
                                    concatenatedName,
                                    title,
                                    notes,
                                    movement,
                                    scheduleType,
                                    dayStr,
                                    monthStr,
                                    yearStr,
                                    hourStr,
                                    minuteStr,
                                    updatedAt,
                                    schedule,
                                    changeType,
                                    createdAt,
                                    serverId,
                                    sortOrder
                            );
                        }
                        // Fields are cleared only after the listener has received the values.
                        if(listener != null) {
                            clearFields();
                        }
                        isSaved = true;
                    }
                    else {
                        Toast.makeText(context, "Set Time", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(context, "Set Date", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(context, "Enter Name", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return isSaved;
    }

    /**
     * Inflates the form and binds every view field. title and text prefill the name and detail
     * only in modes 1 and 2. If inflation itself fails the result is null; a later failure still
     * returns the layout built so far.
     */
    public View createView(Context context, String title, String text) {
        View layout = null;
        try {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = layoutInflater.inflate(LayoutIds.taskForm, null);

            nameInput = layout.findViewById(ViewIds.nameField);
            detailInput = layout.findViewById(ViewIds.detailField);
            extraInput = layout.findViewById(ViewIds.extraField);

            nameLayout = layout.findViewById(ViewIds.nameLayout);
            detailLayout = layout.findViewById(ViewIds.detailLayout);
            dateLayout = layout.findViewById(ViewIds.dateLayout);
            timeLayout = layout.findViewById(ViewIds.timeLayout);

            contentInput = layout.findViewById(ViewIds.contentField);

            // Bound through locals and then stored, so the listeners below and later methods see
            // the same views.
            TextView dateView = layout.findViewById(ViewIds.dateView);
            TextView timeView = layout.findViewById(ViewIds.timeView);

            this.dateView = dateView;
            this.timeView = timeView;

            scrollView = layout.findViewById(ViewIds.scrollView);

            dateRow = layout.findViewById(ViewIds.dateRow);
            timeRow = layout.findViewById(ViewIds.timeRow);

            dateIcon = layout.findViewById(ViewIds.dateIcon);
            timeIcon = layout.findViewById(ViewIds.timeIcon);

            extraRow = layout.findViewById(ViewIds.extraRow);
            repeatGroup = layout.findViewById(ViewIds.repeatGroup);
            singleRadio = layout.findViewById(ViewIds.singleRadio);
            multipleRadio = layout.findViewById(ViewIds.multipleRadio);

            // Defaults the repeat choice to single, so submit reports "single" unless the user
            // changes it.
            singleRadio.setChecked(true);

            // Row, icon and text share one listener each, so taps on any of them use the same
            // debounce.
            dateRow.setOnClickListener(dateClickListener);
            timeRow.setOnClickListener(timeClickListener);

            dateIcon.setOnClickListener(dateClickListener);
            timeIcon.setOnClickListener(timeClickListener);
            dateView.setOnClickListener(dateClickListener);
            timeView.setOnClickListener(timeClickListener);

            // The date and time fields show no cursor or keyboard; they change only through the
            // pickers.
            dateView.setCursorVisible(false);
            dateView.setShowSoftInputOnFocus(false);

            timeView.setCursorVisible(false);
            timeView.setShowSoftInputOnFocus(false);

            nameInput.setOnFocusChangeListener(focusListener);
            dateView.setOnFocusChangeListener(focusListener);

            // Mode 3 needs a task to fill from. Without one, mode 3 gets no prefill and keeps
            // every field visible.
            if (editedTask != null && mode == 3) {
                timeLayout.setVisibility(View.GONE);
                repeatGroup.setVisibility(View.GONE);

                fillFields(editedTask);
            } else if (mode == 1) {
                if(title != null) {
                    nameInput.setText(title);
                }

                if(text != null) {
                    detailInput.setText(text);
                }

                nameLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.GONE);
                dateLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);

                // Today's date and 00:00 fill the hidden date and time, so saveTask's date and
                // time checks pass.
                setViewTextOrEmpty(formatCompactDate(currentTimestamp()), dateView);
                setViewTextOrEmpty("00:00", timeView);

            } else if (mode == 2) {
                if(title != null) {
                    nameInput.setText(title);
                }

                if(text != null) {
                    detailInput.setText(text);
                }

                nameLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.GONE);
                dateLayout.setVisibility(View.GONE);

                // Mode 2 keeps the time row visible, so the preset 00:00 can be changed.
                setViewTextOrEmpty(formatCompactDate(currentTimestamp()), dateView);
                setViewTextOrEmpty("00:00", timeView);
            }

            // The date row is made visible whatever the mode.
            dateRow.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return layout;
    }

    /**
     * Builds "d-MMM-yyyy  H:mm" with two spaces, an unpadded day and hour, and a padded minute:
     * 9:07 on 5 March 2024 gives "5-Mar-2024  9:07". Month names are fixed English whatever the
     * locale. saveTask stores it as schedule and, for new tasks, updatedAt.
     */
    public String currentDateTime() {
        Calendar calendar = Calendar.getInstance();
        int hour24hrs = calendar.get(Calendar.HOUR_OF_DAY);

        int minutes = calendar.get(Calendar.MINUTE);
        int date = calendar.get(Calendar.DATE);
        String month = "";

        switch (calendar.get(Calendar.MONTH)) {
            case 0:
                month = "Jan";
                break;
            case 1:
                month = "Feb";
                break;
            case 2:
                month = "Mar";
                break;
            case 3:
                month = "Apr";
                break;
            case 4:
                month = "May";
                break;
            case 5:
                month = "Jun";
                break;
            case 6:
                month = "Jul";
                break;
            case 7:
                month = "Aug";
                break;
            case 8:
                month = "Sep";
                break;
            case 9:
                month = "Oct";
                break;
            case 10:
                month = "Nov";
                break;
            case 11:
                month = "Dec";
                break;
        }
        int year = calendar.get(Calendar.YEAR);

        String minutesVal = String.valueOf(minutes);

        // Only one-digit minutes are padded; two-digit values pass through unchanged.
        switch (String.valueOf(minutes).length()) {
            case 1:
                switch (minutesVal) {
                    case "0":
                        minutesVal = "00";
                        break;
                    case "1":
                        minutesVal = "01";
                        break;
                    case "2":
                        minutesVal = "02";
                        break;
                    case "3":
                        minutesVal = "03";
                        break;
                    case "4":
                        minutesVal = "04";
                        break;
                    case "5":
                        minutesVal = "05";
                        break;
                    case "6":
                        minutesVal = "06";
                        break;
                    case "7":
                        minutesVal = "07";
                        break;
                    case "8":
                        minutesVal = "08";
                        break;
                    case "9":
                        minutesVal = "09";
                        break;
                }
        }

        String myTime = (date + "-" + month + "-" + year + "  " + hour24hrs + ":" + minutesVal);

        return String.valueOf(myTime);
    }

    /**
     * Callbacks from the form: onTaskSaved gets the fields, split date and time strings,
     * timestamps and identifiers; onFormDismissed reports a cancel; the other two style the
     * time-picker sheet.
     */
    public interface TaskFormListener {
        void onTaskSaved(String boardCode, String taskCode, String name, String title, String notes, String movement, String scheduleType, String day, String month, String year, String hour, String minute, String updatedAt,String schedule, int changeType, long createdAt, String serverId, int sortOrder);
        void onFormDismissed();
        void setThemeColorToView(View layout);
        void styleButton(TextView btn);
    }
}
