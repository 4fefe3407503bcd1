/*
 * Runs an entry form for schedule items. inflateView builds the form and wires its listeners. The
 * picker dialogs write formatted strings into the date, time and duration fields, and submit (or
 * the save button) checks those strings and passes their parts to FormListener.onSave. The
 * constructor chosen sets the mode: a Schedule argument edits that item and pre-fills the fields,
 * a day/month/year set fixes the date and hides the date row, and otherwise a blank entry is
 * created. The view fields stay null until inflateView runs. Date text is carried as "dd MMM
 * yyyy", time and duration as "HH:mm", and one shared timer throttles the buttons.
 */
package com.pelvitec.schedule.scheduleList.library;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import app.resourceids.IdResources;
import app.resourceids.LayoutIds;
import app.resourceids.StringIds;
import app.resourceids.StyleResourceIds;
import app.schedule.model.EditAction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.pelvitec.schedule.library.Schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EntryForm {

    /**
     * Callbacks supplied by the host screen. onSave receives the entry already split into string
     * parts, plus the edit mode code, a numeric timestamp, the note text and the item type; the
     * theme and image callbacks only style views that this class creates.
     */
    public interface FormListener {
        void onSave(String contextHeading, String entryId, String name, String description, String day, String month, String year, String hour, String minute, String durationHour, String durationMinute, String recurrence, String alertType, String reminder, String alertMode, String created, String edited, int editMode, long timestamp, String note, int itemType);
        void onCancel();
        void onDelete();
        void onFinish();
        void setThemeColorToView(View view);
        void applyTextTheme(TextView textView);
        void loadImage(String viewTag, ImageView imageView);
        /**
         * Called from submit only when the edited item is pinned, with the item's stored id and
         * the current text of the name field.
         */
        void replaceItemId(String itemId, String entryId);
    }

    private NestedScrollView scrollView;
    private EditText nameField;
    private ImageView saveButton;
    private ImageView closeButton;
    private TextInputLayout nameInputLayout;
    private RelativeLayout dateRow;
    private RelativeLayout timeRow;
    private TextView dateField;
    private TextView timeField;
    private TextView titleText;
    private ImageView eventIcon;
    private EditText noteField;
    private Context context;
    private Activity activity;
    private FormListener listener;
    /**
     * Stays "none" unless populateFields copies the stored value; clearInputs resets it to "none".
     */
    private String alertMode = "none";
    private RelativeLayout blankPanel;
    private TextInputLayout noteInputLayout;
    private RelativeLayout durationRow;
    private RelativeLayout repeatRow;
    private ImageView dateIcon;
    private ImageView timeIcon;
    private ImageView durationIcon;
    private TextView durationField;
    /**
     * A non-null item is what submit and inflateView test to choose edit mode; only the edit
     * constructor sets it.
     */
    private Schedule scheduleItem;
    private String alertType = "none";
    /**
     * Both ids stay null in create mode until clearInputs sets them to "", and onSave receives
     * them as they are.
     */
    private String recurrenceId;
    private String reminderId;
    private String presetDay;
    /**
     * presetMonth is stored two-digit and one-based, because the constructor shifts the incoming
     * month by one before padding it.
     */
    private String presetMonth;
    private String presetYear;
    /**
     * When true, validateAndSave skips the date check and uses the preset parts instead of parsing
     * the date field.
     */
    private boolean hasPresetDate;
    /**
     * Only the edit constructor assigns this, so the create constructors pass 0 to onSave.
     */
    private int itemType;
    /**
     * Set only by the plain create constructor; the preset-date constructor leaves it false and
     * relies on hasPresetDate for the same after-save onFinish call.
     */
    boolean isCreateMode = false;

    /**
     * While launching screen in create mode providing activity and interface listener
     */
    public EntryForm(Context context, Activity activity, FormListener listener) {
        try{
            this.context = context;
            this.activity = activity;
            this.listener = listener;
            hasPresetDate = false;
            // Marking create mode makes validateAndSave call listener.onFinish after a successful
            // save.
            isCreateMode = true;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * While launching screen in update mode providing activity and interface listener and the entry to be updated
     */
    public EntryForm(Context context, Activity activity, FormListener listener, Schedule scheduleItem, int itemType) {
        try{
            this.context = context;
            this.activity = activity;
            this.listener = listener;
            this.scheduleItem = scheduleItem;
            this.itemType = itemType;
            // isCreateMode stays false here, so a successful edit does not call onFinish;
            // clearInputs still runs.
            hasPresetDate = false;

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     * While launching screen in create mode with date preset providing activity and interface listener
     */
    public EntryForm(Context context, Activity activity, FormListener listener, String day, String month, String year) {
        this.context = context;
        this.activity = activity;
        this.hasPresetDate = true;
        this.listener = listener;
        this.presetDay = day;
        // The month arrives zero-based and is shifted and padded, so "2" becomes "03" and "11"
        // becomes "12". There is no try block here, so a non-numeric month throws
        // NumberFormatException to the caller.
        this.presetMonth = padToTwoDigits(String.valueOf((Integer.parseInt(month)+1)));
        this.presetYear = year;
    }

    //Click event for date
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // allowClick uses one timer for all buttons, so a date click also blocks a time click
            // that comes less than a second later.
            if (allowClick()) {
                hideKeyboard();
                showDatePicker(context);
            }
        }
    };

    //Click event for time
    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (allowClick()) {
                    hideKeyboard();
                    int hours = 0;
                    int minutes = 0;
                    boolean setCurrent = false;
                    // Text of exactly five characters is read as "HH:mm", so "09:45" gives hours 9
                    // and minutes 45 and the picker opens on that time.
                    if (timeField != null && timeField.getText().toString().length() == 5) {
                        String hr = timeField.getText().toString().substring(0, 2);
                        hours = Integer.parseInt(hr);
                        String min = timeField.getText().toString().substring(3, 5);
                        minutes = Integer.parseInt(min);
                        setCurrent = true;
                    } else if (scheduleItem != null){
                        hours = Integer.parseInt(scheduleItem.getHour());
                        String min = scheduleItem.getMinute();
                        minutes = Integer.parseInt(min);
                        setCurrent = true;
                    }

                    // Step 0 leaves the minute spinner at full 0–59 resolution for the start time.
                    showTimePicker("time", context.getResources().getString(StringIds.pickTimeTitle), setCurrent, hours, minutes, 0);
                }
            } catch (NumberFormatException | Resources.NotFoundException ex) {
                ex.printStackTrace();
            }
        }
    };

    //Click event for duration
    private View.OnClickListener durationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (allowClick()) {
                    hideKeyboard();
                    int hours = 0;
                    int minutes = 0;

                    // Reads the same "HH:mm" layout as the time field, so "01:30" opens on hour 1
                    // and minute 30.
                    if (durationField != null && durationField.getText().toString().length() == 5) {
                        String hr = durationField.getText().toString().substring(0, 2);
                        hours = Integer.parseInt(hr);
                        String min = durationField.getText().toString().substring(3, 5);
                        minutes = Integer.parseInt(min);
                    } else if (scheduleItem != null){
                        hours = Integer.parseInt(scheduleItem.getDurationHour());
                        String min = scheduleItem.getDurationMinute();
                        minutes = Integer.parseInt(min);
                    }
                    // setCurrent is always true here, so a new entry's duration picker starts at
                    // 00:00. Step 15 limits the minutes to quarter hours.
                    showTimePicker("duration", context.getResources().getString(StringIds.pickDurationTitle), true, hours, minutes, 15);
                }
            } catch (NumberFormatException | Resources.NotFoundException ex) {
                ex.printStackTrace();
            }
        }
    };

    //Calls listener when entry has to be deleted
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // With no listener the click is accepted by the throttle but does nothing.
                if (allowClick() && listener != null) {
                    listener.onDelete();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    //Calls listener when editing has to be cancelled
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (allowClick() && listener != null) {
                    listener.onCancel();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    //Shows an error on empty fields and opens the date picker when the date field gets focus
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            try {
                // The cast means this listener works only on EditText views; the fields inflated
                // here supply that.
                EditText editText = (EditText) view;
                if (!b) {
                    String inputText = editText.getText().toString().trim();
                    // The parent of the parent is expected to be the surrounding TextInputLayout;
                    // any other nesting throws and the catch below takes it, so no error is shown.
                    TextInputLayout inputLayout = (TextInputLayout) editText.getParent().getParent();
                    if (inputText.length() == 0) {
                        inputLayout.setError("This field cannot be empty");
                    } else {
                        inputLayout.setError(null);
                    }
                } else {
                    // Gaining focus on the date field opens the date picker instead of the
                    // keyboard; other fields only get the empty check when they lose focus.
                    if (editText.getId() == IdResources.dateText) {
                        hideKeyboard();
                        showDatePicker(context);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    //Closes the form
    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // close bypasses allowClick, so it is never throttled.
            close();
        }
    };

    //Enforces validations and calls listener for saving
    View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(allowClick()) {
                // The save button passes an empty heading; callers that need a heading call submit
                // directly.
                submit("");
            }
        }
    };

    //Clears text in all input fields
    private void clearInputs() {
        try {
            // Resets the state that populateFields filled in, so a reused form starts blank;
            // hasPresetDate, scheduleItem and the preset parts are left as they are.
            nameField.setText("");
            noteField.setText("");
            dateField.setText("");
            timeField.setText("");
            durationField.setText("");
            recurrenceId = "";
            alertType = "none";
            alertMode = "none";
            reminderId = "";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // CODE TO SHOW EXISTING ENTRY CONTENTS

    // Loads existing item data into fields
    private void populateFields (Schedule entryItem){
        try {
            String title = entryItem.getName();
            String note = entryItem.getDescription();
            String day = entryItem.getDate();
            String month = entryItem.getMonth();
            String year = entryItem.getYear();
            String hour = entryItem.getHour();
            String minute = entryItem.getMinute();
            String durationHour = entryItem.getDurationHour();
            String durationMinute = entryItem.getDurationMinute();
            // The stored month must be numeric and one-based for the "dd MM yyyy" parse. Day "7"
            // and month "3" give "07 Mar" followed by the year. If this throws, the catch skips
            // every assignment below it, including the alert and reminder state.
            String date = formatDateParts(year, month, day);
            // The stored parts are joined without padding. The time click listener only reads the
            // field back when it is exactly five characters, and otherwise falls back to the
            // stored item.
            String time = hour + ":" + minute;
            String duration = durationHour + ":" + durationMinute;
            // The stored location, end time, category and end date fields hold this form's
            // recurrence id, reminder id, alert type and alert mode, and they are written back
            // through onSave.
            String recurrence = entryItem.getLocation();
            String reminder = entryItem.getEndTime();
            recurrenceId = recurrence;
            reminderId = reminder;
            alertType = entryItem.getCategory();
            alertMode = entryItem.getEndDate();
            setLabelText(date, dateField);
            setLabelText(time, timeField);
            setLabelText(duration, durationField);
            setEditText(title, nameField);
            setEditText(note, noteField);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //limits the minute picker to steps of the given size
    private void configureMinuteStep(TimePicker picker, int stepMinutes) {
        try {
            Resources system = Resources.getSystem();
            // Looks up the platform's internal minute spinner by its system id. If the spinner is
            // not found, the calls below throw, the catch logs it, and the picker keeps plain
            // minutes.
            int hourId = system.getIdentifier("minute", "id", "android");
            NumberPicker minutePicker = (NumberPicker) picker.findViewById(hourId);
            // With a step of 15 this gives 4 slots, so the spinner range is 0..3 and its labels
            // are "00", "15", "30" and "45". The spinner value is then a slot index, not a minute.
            int maxValue = 60 / stepMinutes;

            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(maxValue - 1);
            List<String> displayedValues = new ArrayList<String>();
            for (int i = 0; i < 60; i += stepMinutes) {
                displayedValues.add(String.format("%02d", i));
            }

            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("ContentValues", "Exception: " + ex);
        }
    }

    //sets the value to EditText
    private void setEditText(String value, EditText editText) {
        try {
            // Null or empty values become "", so stale text from an earlier item is always
            // overwritten.
            if (value != null && value.length() > 0 && editText != null) {
                value = value;
            } else {
                value = "";
            }
            editText.setText(value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //sets the value to TextView
    private void setLabelText(String value, TextView textView) {
        try {
            if (value != null && value.length() > 0 && textView != null) {
                value = value;
            } else {
                value = "";
            }
            textView.setText(value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //shows date picker
    private void showDatePicker(Context context) {
        try {
            // The dialog always opens on today and ignores any date already in the field.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(context, StyleResourceIds.styleId, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker months are zero-based, so the +1 gives formatDate the one-based
                    // month its "MM" pattern expects; the result is written as "dd MMM yyyy".
                    String formattedMonth = formatDate(year, monthOfYear + 1, dayOfMonth);
                    setDateText(formattedMonth);
                }
            }, year, month, day);
            DatePicker datePicker = dialog.getDatePicker();
            // The minimum is now, so days before today cannot be chosen.
            datePicker.setMinDate(calendar.getTimeInMillis());

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    //sets the date to TextView
    private void setDateText(String day) {
        try {
            dateField.setText(day);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //sets the duration to TextView
    private void setDurationText(String duration) {
        try {
            durationField.setText(duration);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //sets the time to TextView
    private void setTimeText(String time) {
        try {
            timeField.setText(time);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Extracts the day from the given date
    private String formatDay(String dt) {
        try {
            // Expects the "dd MMM yyyy" text made by formatDate. If the parse fails, date stays
            // null, format throws, the outer catch takes it, and the input string is returned
            // unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            Date date = null;
            try {
                date = sdf.parse(dt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat lsdf = new SimpleDateFormat("dd");
            dt = lsdf.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dt;
    }

    //Extracts the hour from the given time
    private String extractHour(String time) {
        // Assumes "HH:mm": characters 0–1 are the hour, so "09:45" gives "09". Shorter text throws
        // StringIndexOutOfBoundsException, which validateAndSave's general catch turns into a
        // false result.
        String hr = time.substring(0, 2);
        return hr;
    }

    //Extracts the minute from the given time
    private String extractMinute(String time) {
        // Characters 3–4 of "HH:mm", so "09:45" gives "45".
        String min = time.substring(3, 5);
        return min;
    }

    //Extracts the month from the given date
    private String extractMonth(String dt) {
        // Unlike formatDay there is no outer catch here, so a failed parse leaves date null and
        // the format call below throws to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        try {
            date = sdf.parse(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // "MM" turns the parsed month name back into a one-based two-digit number, so "07 Mar"
        // yields "03".
        SimpleDateFormat lsdf = new SimpleDateFormat("MM");
        dt = lsdf.format(date);
        return dt;
    }

    //pads the given string to two digits
    private String padToTwoDigits(String str) {
        // Only the one-character strings "0" through "9" are padded. Longer strings pass through
        // unchanged, and so does null, because String.valueOf(null) is "null", which has four
        // characters.
        if (String.valueOf(str).length() < 2) {

            switch (str) {
                case "0":
                    str = "00";
                    break;
                case "1":
                    str = "01";
                    break;
                case "2":
                    str = "02";
                    break;
                case "3":
                    str = "03";
                    break;
                case "4":
                    str = "04";
                    break;
                case "5":
                    str = "05";
                    break;
                case "6":
                    str = "06";
                    break;
                case "7":
                    str = "07";
                    break;
                case "8":
                    str = "08";
                    break;
                case "9":
                    str = "09";
                    break;
            }
        }
        return str;
    }

    private String formatDate(int year, int month, int date) {
        // Builds "d M yyyy" text and reparses it with SimpleDateFormat, which is lenient by
        // default, so out-of-range parts roll over instead of failing. Day 7 and month 3 give "07
        // Mar" plus the year. The month name follows the default locale.
        String target = date + " " + month + " " + year;
        Date parsedDate = null;
        SimpleDateFormat commingFormatter = new SimpleDateFormat("dd MM yyyy");
        try {
            parsedDate = commingFormatter.parse(target);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat desiredFormat = new SimpleDateFormat("dd MMM yyyy");
        // If parsing failed, parsedDate is null and format throws to the caller.
        String dateString = desiredFormat.format(parsedDate);
        return dateString;
    }

    private String formatDateParts(String year, String month, String date) {
        // Same conversion as formatDate but for stored string parts; the month must already be
        // numeric and one-based.
        String target = date + " " + month + " " + year;
        Date parsedDate = null;
        SimpleDateFormat commingFormatter = new SimpleDateFormat("dd MM yyyy");
        try {
            parsedDate = commingFormatter.parse(target);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat desiredFormat = new SimpleDateFormat("dd MMM yyyy");
        String dateString = desiredFormat.format(parsedDate);
        return dateString;
    }

    //Converts the int into two digits
    private String formatIntTwoDigits(int val) {
        String returnVal = String.valueOf(val);
        // Only 0–9 get a leading zero, so 5 gives "05" while 45 and negative values come back as
        // plain digits.
        switch (val) {
            case 0:
                returnVal = "0" + val;
                break;
            case 1:
                returnVal = "0" + val;
                break;
            case 2:
                returnVal = "0" + val;
                break;
            case 3:
                returnVal = "0" + val;
                break;
            case 4:
                returnVal = "0" + val;
                break;
            case 5:
                returnVal = "0" + val;
                break;
            case 6:
                returnVal = "0" + val;
                break;
            case 7:
                returnVal = "0" + val;
                break;
            case 8:
                returnVal = "0" + val;
                break;
            case 9:
                returnVal = "0" + val;
                break;
        }
        return returnVal;
    }

    /**
     * Creates the timestamp
     */
    private String currentTimestamp(){
        String timeStamp ="";
        try{
            // The 14-digit result fits in a long, which lets callers use it both as text and
            // through Long.parseLong as a number.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date now = new Date(); long nowMillis = now.getTime();
            // DateFormat.format accepts a Number and treats it as epoch milliseconds, so passing
            // the long works like passing the Date.
            timeStamp = simpleDateFormat.format(nowMillis);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return timeStamp;
    }

    //Extracts the year from the given date
    private String extractYear(String dt) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        try {
            date = sdf.parse(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat lsdf = new SimpleDateFormat("yyyy");
        dt = lsdf.format(date);
        return dt;
    }

    //ignores clicks that follow the previous one too quickly
    private long lastClickTime = System.currentTimeMillis(); // to track the last click time
    private final long clickDelayMs = 1000; // click delay in milliseconds (e.g., 1000ms = 1 second)
    private boolean allowClick()
    {
        long currentTime = System.currentTimeMillis();
        long timeDifference = currentTime - lastClickTime;
        // With a 1000 ms delay, a click 400 ms after the last accepted one is rejected; one 1000
        // ms or more later is accepted.
        if(timeDifference<clickDelayMs)
        {
            return false;
        }
        // The timer moves only on accepted clicks, so rejected taps do not extend the wait.
        lastClickTime = currentTime;
        return true;
    }

    //Removes form view from the screen and clears the input fields
    public void close() {
        try {
            hideKeyboard();
            // isShown is true only when the form and its ancestors are visible and attached, so
            // closing a hidden or detached form does nothing beyond hiding the keyboard.
            if (scrollView != null && scrollView.isShown()) {
                if (listener != null) {
                    listener.onFinish();
                    // The inputs are cleared only when a listener exists to remove the form.
                    clearInputs();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Starts validation and callback to listener for the calling screen to get the data and save
    public boolean submit(String contextHeading) {
        hideKeyboard();
        boolean isSaved = false;
        try {
            // A stored item means edit mode; otherwise the entry is sent as an add.
            if (scheduleItem != null) {
                // The name text is captured before validateAndSave, which clears the inputs on
                // success, so it still holds what was typed.
                String entryId = nameField.getText().toString();
                isSaved = validateAndSave(contextHeading, nameField.getText().toString(), noteField.getText().toString(),
                        dateField.getText().toString(), timeField.getText().toString(), durationField.getText().toString(), alertType, alertMode, EditAction.edit.getCode());
                // For pinned items, replaceItemId runs after validateAndSave returns, whatever its
                // result.
                if (scheduleItem.isPinned()) {
                    listener.replaceItemId(scheduleItem.getId(), entryId);
                }
            } else {
                isSaved =  validateAndSave(contextHeading, nameField.getText().toString(), noteField.getText().toString(),
                        dateField.getText().toString(), timeField.getText().toString(), durationField.getText().toString(), alertType, alertMode, EditAction.add.getCode());
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return isSaved;
    }

    //Hides the keyboard when the form is visible
    public void hideKeyboard() {
        try {
            // Both fields are asked to drop the keyboard, because either may hold the focus.
            // Before inflateView, nameField is null and the catch takes the failure.
            InputMethodManager imm = (InputMethodManager) nameField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
            }
            InputMethodManager inputManager = (InputMethodManager) noteField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(noteField.getWindowToken(), 0);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a bottom sheet with a 24-hour TimePicker. inputType "time" or "duration" selects which
     * field the chosen value goes into. A non-zero step turns the minute spinner into slots of
     * that many minutes.
     */
    public void showTimePicker(String inputType, String title, boolean setCurrentTime, int h, int m, int step) {
        try {
            final BottomSheetDialog dialog = new BottomSheetDialog(context);
            View bsView = activity.getLayoutInflater().inflate(LayoutIds.timePickerSheet, null);
            dialog.setContentView(bsView);
            TextView titleText = bsView.findViewById(IdResources.sheetTitle);
            TextView saveButton = bsView.findViewById(IdResources.sheetSaveButton);
            TextView closeButton = bsView.findViewById(IdResources.sheetCloseButton);
            View colorCodeView = bsView.findViewById(IdResources.colorCodeView);
            final TimePicker timePicker = (TimePicker) bsView.findViewById(IdResources.timePicker);
            // The 24-hour view lets the hour read from "HH:mm" (0–23) map straight to the spinner.
            timePicker.setIs24HourView(true);

            if (title != null)
                titleText.setText(title);

            if (step != 0) {
                configureMinuteStep(timePicker, step);
                // Converts a minute to a slot index by integer division, so 40 with step 15 gives
                // slot 2, which shows "30".
                m = m / step;
            }

            if (setCurrentTime) {
                // API 23 added setHour and setMinute; older devices use the deprecated setCurrent
                // calls, which take the same values.
                if (Build.VERSION.SDK_INT >= 23) {
                    timePicker.setHour(h);
                    timePicker.setMinute(m);

                } else {
                    timePicker.setCurrentHour(h);
                    timePicker.setCurrentMinute(m);

                }
            }

            if (listener != null) {
                listener.setThemeColorToView(colorCodeView);
                listener.applyTextTheme(saveButton);
                listener.applyTextTheme(closeButton);
            }

            // The bottom sheet container is looked up only after show, once the dialog has built
            // its views.
            dialog.show();
            //below code for expanding the drawer height to full
            FrameLayout bottomSheet = dialog.findViewById(IdResources.bottomSheet);
            if (null != bottomSheet) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(View view, int newState) {
                    // Forcing the sheet back to expanded whenever a drag starts keeps it from
                    // being pulled down or dismissed by dragging; the close and save buttons
                    // dismiss it.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches read the same values; the API check only picks between the
                    // newer and the deprecated getters.
                    int hr = 0;
                    int min = 0;
                    if (Build.VERSION.SDK_INT >= 23) {
                        hr = timePicker.getHour();
                        min = timePicker.getMinute();
                    } else {
                        hr = (timePicker.getCurrentHour());
                        min = (timePicker.getCurrentMinute());
                    }
                    // Turns the slot index back into minutes, so slot 2 with step 15 becomes 30.
                    if (step != 0) {
                        min = min * step;
                    }
                    if (inputType != null && inputType.contentEquals("time")) {
                        // Written as "HH:mm", the same layout the click listeners and
                        // extractHour/extractMinute read back.
                        setTimeText(formatIntTwoDigits(hr) + ":" + formatIntTwoDigits(min));
                    } else if (inputType != null && inputType.contentEquals("duration")) {
                        setDurationText(formatIntTwoDigits(hr) + ":" + formatIntTwoDigits(min));
                    }
                    dialog.dismiss();
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //validates and saves the data if passed the validations
    public boolean validateAndSave(String contextHeading, String title, String note, String date, String time, String duration, String alertType, String alertMode, int editMode) {
        boolean isSaved = false;
        try {
            // Checks run in the order name, date, time, duration; the first failure shows one
            // toast and returns false, leaving the fields untouched.
            if (title.trim().length() <= 0) {
                Toast.makeText(context, "Enter Name", Toast.LENGTH_SHORT).show();
                return isSaved;
            }
            // A preset date makes the date field optional, since the preset parts are used in its
            // place.
            if ((date == null || date.length() <= 0) && hasPresetDate == false) {
                Toast.makeText(context, "Set Date", Toast.LENGTH_SHORT).show();
                return isSaved;
            }
            if (time == null || time.length() <= 0) {
                Toast.makeText(context, "Set Time", Toast.LENGTH_SHORT).show();
                return isSaved;
            }
            if (duration == null || duration.length() <= 0) {
                Toast.makeText(context, "Set Duration", Toast.LENGTH_SHORT).show();
                return isSaved;
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return isSaved;
        }

        try {
            String formattedDate = "";
            String itemEntryId = "";
            String generatedText = "";
            String editedText ="";
            long logTimeValue = 0;

            // Edit mode keeps the item's id and creation text and refreshes only the edited time.
            if (editMode == EditAction.edit.getCode()) {
                generatedText = scheduleItem.getNote();
                logTimeValue = scheduleItem.getTimestamp();
                // Items without a note get a fresh timestamp, used both as note text and as the
                // numeric timestamp.
                if (generatedText == null || generatedText.length() <= 0) {
                    generatedText = currentTimestamp();
                    logTimeValue = Long.parseLong(generatedText);
                }

                formattedDate = scheduleItem.getCreated();
                editedText = getCurrentDateTime();
                itemEntryId = scheduleItem.getId();
            } else {
                try{
                    // In add mode the timestamp string becomes the entry id. If it cannot be
                    // parsed, the catch leaves the numeric timestamp at 0.
                    itemEntryId = currentTimestamp();
                    logTimeValue = Long.parseLong(itemEntryId);
                }catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
                formattedDate = getCurrentDateTime();
                // A new entry's note carries the same value as its id.
                generatedText = itemEntryId;
                editedText = formattedDate;
            }

            String day = "";
            String month = "";
            String year = "";

            // Preset parts skip parsing completely; otherwise the field's "dd MMM yyyy" text is
            // split back into parts, so "07 Mar" gives day "07" and month "03".
            if (hasPresetDate) {
                day = presetDay;
                month = presetMonth;
                year = presetYear;
            } else {
                day = formatDay(date);
                month = extractMonth(date);
                year = extractYear(date);
            }
            // Time and duration are split the same way, so "09:45" gives "09" and "45", and
            // "01:30" gives "01" and "30".
            String hr = extractHour(time);
            String min = extractMinute(time);
            String durationHr = extractHour(duration);
            String durationMin = extractMinute(duration);
            if (listener != null) {
                listener.onSave(contextHeading, itemEntryId, title, note, day, month, year, hr, min, durationHr, durationMin, recurrenceId, alertType, reminderId, alertMode, formattedDate, editedText, editMode, logTimeValue, generatedText, itemType);
            }
            if(listener != null){
                // The form is removed automatically only in create and preset-date modes; in edit
                // mode it stays until the host closes it.
                if(hasPresetDate || isCreateMode) {
                    listener.onFinish();
                }
                clearInputs();
            }
            // Reaching this line counts as saved even when no listener received the data; any
            // exception thrown above leaves the result false.
            isSaved = true;
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return isSaved;
    }

    //Builds the view from layout using inflater
    public View inflateView(Context context, String title, String description, boolean editTitle, boolean editDescription) {
        View formView = null;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the caller must attach the returned view. The fields
            // read by the other methods are bound here.
            formView = inflater.inflate(LayoutIds.entryForm, null);
            nameField = formView.findViewById(IdResources.nameInput);
            noteField = formView.findViewById(IdResources.noteInput);
            nameInputLayout = formView.findViewById(IdResources.nameInputLayout);
            noteInputLayout = formView.findViewById(IdResources.noteInputLayout);
            dateField = formView.findViewById(IdResources.dateText);
            timeField = formView.findViewById(IdResources.timeText);
            durationField = formView.findViewById(IdResources.durationText);
            saveButton = formView.findViewById(IdResources.saveButton);
            closeButton = formView.findViewById(IdResources.closeButton);
            scrollView = formView.findViewById(IdResources.formScroll);
            dateRow = formView.findViewById(IdResources.dateRow);
            timeRow = formView.findViewById(IdResources.timeRow);
            repeatRow = formView.findViewById(IdResources.repeatRow);
            dateIcon = formView.findViewById(IdResources.dateIcon);
            timeIcon = formView.findViewById(IdResources.timeIcon);
            durationIcon = formView.findViewById(IdResources.durationIcon);
            durationRow = formView.findViewById(IdResources.durationRow);
            titleText = formView.findViewById(IdResources.titleText);
            eventIcon = formView.findViewById(IdResources.eventIcon);
            blankPanel = formView.findViewById(IdResources.blankPanel);

            saveButton.setOnClickListener(submitClickListener);
            closeButton.setOnClickListener(closeListener);
            dateRow.setOnClickListener(dateClickListener);
            timeRow.setOnClickListener(timeClickListener);
            // The repeat row opens the duration picker, like the duration icon and field.
            repeatRow.setOnClickListener(durationClickListener);
            dateIcon.setOnClickListener(dateClickListener);
            timeIcon.setOnClickListener(timeClickListener);
            durationIcon.setOnClickListener(durationClickListener);
            dateField.setOnClickListener(dateClickListener);
            timeField.setOnClickListener(timeClickListener);
            durationField.setOnClickListener(durationClickListener);
            // consumes clicks so they do not reach the views behind the panel
            blankPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // These fields are filled only by pickers, so the cursor and the soft keyboard are
            // turned off.
            dateField.setCursorVisible(false);
            dateField.setShowSoftInputOnFocus(false);
            timeField.setCursorVisible(false);
            timeField.setShowSoftInputOnFocus(false);
            durationField.setCursorVisible(false);
            durationField.setShowSoftInputOnFocus(false);

            // Only the name and date fields get the empty-field check; the note field has none.
            nameField.setOnFocusChangeListener(focusListener);
            dateField.setOnFocusChangeListener(focusListener);

            // Edit mode fills the fields from the stored item and ignores the title and
            // description arguments; create mode uses them as prefills.
            if (scheduleItem != null) {
                titleText.setText(context.getResources().getString(StringIds.editEntryTitle));
                populateFields(scheduleItem);
            } else {
                titleText.setText(context.getResources().getString(StringIds.addEntryTitle));
                if (title != null && title.length() > 0) {
                    nameField.setText(title);
                }
                if (description != null && description.length() > 0) {
                    noteField.setText(description);
                }
                // Hiding the layout hides the name input, but validateAndSave still requires a
                // name, so a prefill is needed.
                if (!editTitle) {
                    nameInputLayout.setVisibility(View.GONE);
                }
                if (!editDescription) {
                    noteInputLayout.setVisibility(View.GONE);
                }
            }

            // The preset-date layout hides the date row and shows duration plus the form's own
            // save and close buttons, with images loaded through the listener.
            if (hasPresetDate) {
                titleText.setText("");
                titleText.setVisibility(View.GONE);
                eventIcon.setVisibility(View.GONE);
                dateRow.setVisibility(View.GONE);
                durationRow.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.loadImage("default", closeButton);
                    listener.loadImage("default", saveButton);
                }
            } else {
                // In this layout the form's save and close buttons are hidden, so saving goes
                // through the public submit method.
                titleText.setVisibility(View.GONE);
                eventIcon.setVisibility(View.GONE);
                dateRow.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                durationRow.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return formView;
    }

    /**
     * Builds a creation or edit stamp as "day-Mon-year  H:mm", with two spaces before the time.
     */
    public String getCurrentDateTime() {
        String formattedDate = "";
        Calendar c = Calendar.getInstance();
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int mins = c.get(Calendar.MINUTE);
        int date = c.get(Calendar.DATE);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);

        String strMonth = "";
        // Month names are fixed English abbreviations, unlike the locale-dependent "MMM" used for
        // the date field.
        switch (month) {
            case 0:
                strMonth = "Jan";
                break;
            case 1:
                strMonth = "Feb";
                break;
            case 2:
                strMonth = "Mar";
                break;
            case 3:
                strMonth = "Apr";
                break;
            case 4:
                strMonth = "May";
                break;
            case 5:
                strMonth = "Jun";
                break;
            case 6:
                strMonth = "Jul";
                break;
            case 7:
                strMonth = "Aug";
                break;
            case 8:
                strMonth = "Sep";
                break;
            case 9:
                strMonth = "Oct";
                break;
            case 10:
                strMonth = "Nov";
                break;
            case 11:
                strMonth = "Dec";
                break;
        }

        String str = String.valueOf(mins);

        // Only the minutes are padded, so 9:05 on day 3 gives "3-Mar-" plus the year, two spaces,
        // and "9:05".
        if (String.valueOf(mins).length() < 2) {
            switch (str) {
                case "0":
                    str = "00";
                    break;
                case "1":
                    str = "01";
                    break;
                case "2":
                    str = "02";
                    break;
                case "3":
                    str = "03";
                    break;
                case "4":
                    str = "04";
                    break;
                case "5":
                    str = "05";
                    break;
                case "6":
                    str = "06";
                    break;
                case "7":
                    str = "07";
                    break;
                case "8":
                    str = "08";
                    break;
                case "9":
                    str = "09";
                    break;
            }
        }

        formattedDate = String.valueOf(date + "-" + strMonth + "-" + year + "  " + hours + ":" + str);
        return formattedDate;
    }
}
