/*
 * Builds and drives an inflated form for one timed schedule entry: a name, details, a date, a
 * start and end time and an optional project. createView must run first, because it binds every
 * view field, wires the click handlers that open a date dialog or a bottom-sheet time picker in
 * 15-minute steps, and fills the fields from the entry given at construction or from the passed
 * times. The start hour and minute are kept in shared fields so the end-time picker and
 * adjustToTime can hold the end at or after the start hour. submit reads the fields, turns the
 * shown date into ISO form, and saveEntry passes everything, with a decimal-hour duration and ids,
 * to the EntryListener as an add or an edit depending on whether an entry was given.
 */
package com.zenvoNix.tasksBase.time.base;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.widget.NestedScrollView;

import app.res4.ItemLayoutRes;
import app.res4.StringRes;
import app.res4.StyleRes;
import app.res4.ViewIdRes;
import app.schedule.model3.ScheduleEntry;
import app.enums.EditMode;
import app.util3.Item;
import app.util3.StringListAdapter;
import app.util3.Utils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TimeEntryForm {

    private Activity activity;
    private Context context;
    /**
     * Position passed to the edit constructor and handed back unchanged to onSave so the caller
     * can locate the edited item; it stays zero with the add constructor.
     */
    private int entryIndex;

    /**
     * Null for a new entry; when set, createView fills the form from it, submit saves in edit
     * mode, and the time click handlers fall back to its times when a field is not in "HH:mm"
     * form.
     */
    private ScheduleEntry entry;

    private TextView dateView;
    private TextView fromTimeView;
    private TextView toTimeView;

    private EditText nameEdit;
    private EditText detailsEdit;

    private Spinner projectSpinner;

    private RelativeLayout fromTimeLayout;
    private RelativeLayout toTimeLayout;
    private RelativeLayout dateLayout;

    private ImageView fromTimeIcon;
    private ImageView toTimeIcon;
    private ImageView dateIcon;

    private NestedScrollView scrollView;
    private List<String> projectNames;
    private RelativeLayout rootLayout;

    /**
     * Start time as numbers, written by fillForm, createView and each start pick through
     * adjustToTime; the end picker reads them as its lower bound for hour and minute.
     */
    private int fromHour, fromMinute;

    /**
     * Kept index-aligned with projectNames; after setProjects both hold a blank item at index 0,
     * so a spinner position indexes both lists.
     */
    private ArrayList<Item> projects;

    private String initialTitle = "";

    private TextInputLayout nameLayout;
    private TextInputLayout detailsLayout;

    private EntryListener listener;

    //Prevent Double Click
    private long lastClickTime = System.currentTimeMillis();
    /**
     * Window used by isClickAllowed; because lastClickTime starts at construction, clicks in the
     * first second after the form is created are ignored too.
     */
    private final long clickIntervalMs = 1000;

    /**
     * Add-mode constructor: entry stays null, so submit saves a new entry and createView uses the
     * passed times.
     */
    public TimeEntryForm(Context context, Activity activity, EntryListener listener) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Edit-mode constructor; no view is touched here, createView later fills the form from the
     * entry.
     */
    public TimeEntryForm(Context context, Activity activity, EntryListener listener, ScheduleEntry entry, int position) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.entry = entry;
        this.entryIndex = position;
    }

    /**
     * Resets the inputs after a save or reset; the time and date views receive string resources
     * rather than empty text. Called before createView, the null views throw and the exception is
     * only printed.
     */
    private void clearForm() {
        try {
            nameEdit.setText("");
            detailsEdit.setText("");

            fromTimeView.setText(context.getResources().getString(StringRes.labelCancel));
            toTimeView.setText(context.getResources().getString(StringRes.labelEdit));
            dateView.setText(context.getResources().getString(StringRes.labelSave));

            projectSpinner.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stored entry into the views; the stored date is expected as "dd-MMM-yy HH:mm" and
     * shown as "dd MMM yyyy", and null or empty values become empty text.
     */
    private void fillForm(ScheduleEntry entry) {
        try {
            String nameTxt = entry.getName();
            String details = entry.getDescription();

            String dateTxt = entry.getDate();
            dateTxt = formatDisplayDate(dateTxt);

            String fromTime = entry.getFrom();
            String toTime = entry.getTo();

            setTextView(dateTxt, dateView);

            setEditText(nameTxt, nameEdit);
            setEditText(details, detailsEdit);

            setTextView(fromTime, fromTimeView);
            setTextView(toTime, toTimeView);

            // Only a five-character "HH:mm" start seeds fromHour and fromMinute; any other value
            // leaves them as they were, zero on a fresh form.
            if (fromTime.length() == 5) {
                fromHour = Integer.parseInt(fromTime.substring(0, 2));
                fromMinute = Integer.parseInt(fromTime.substring(3, 5));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the platform's minute NumberPicker inside the TimePicker by its system id and turns it
     * into a step list. With step 15 the range becomes 0..3 labelled "00","15","30","45", so the
     * picker value is a position rather than a minute; showTimePicker divides by the step before
     * setting and multiplies after reading. If the id lookup fails, the exception is logged and
     * the picker keeps plain minutes.
     */
    private void setMinuteStep(TimePicker timePicker, int minuteSteps) {
        try {
            // Get the NumberPicker that corresponds to minute
            int id = Resources.getSystem().getIdentifier("minute", "id", "android");
            NumberPicker picker = timePicker.findViewById(id);

            // Set the minute-step
            picker.setMinValue(0);
            picker.setMaxValue((60 / minuteSteps) - 1);
            List<String> displayedValues = new ArrayList<String>();

            // When the step divides 60 this yields exactly 60/step labels, the max + 1 entries the
            // NumberPicker range needs.
            for (int i = 0; i < 60; i += minuteSteps) {
                displayedValues.add(String.format("%02d", i));
            }
            picker.setDisplayedValues(
                    displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ContentValues", "Exception: " + e);
        }
    }

    /**
     * Raises the hour picker's lower bound so the end picker cannot scroll to hours before the
     * start hour.
     */
    private void setHourMin(TimePicker timePicker, int min) {
        try {
            int idHour = Resources.getSystem().getIdentifier("hour", "id", "android");
            NumberPicker pickerHour = timePicker.findViewById(idHour);

            pickerHour.setMinValue(min);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the minute picker so its labels begin at min. positionMin maps min to its step
     * index only for the first three multiples. Example with step 15 and min 30: positionMin 2,
     * max 3, labels "30","45", two labels for the two positions 2..3, so a read-back position
     * times the step still gives the shown minute. With min 0 all four quarters return.
     */
    private void configureMinutes(TimePicker timePicker, int min, int minuteSteps) {
        //Position of the first selectable minute
        int id;
        String[] displayedValues;
        int positionMin = 0;

        if (min == minuteSteps) {
            positionMin = 1;
        } else if (min == minuteSteps * 2) {
            positionMin = 2;
        } else if (min == minuteSteps * 3) {
            positionMin = 3;
        }
        try {
            // Get the NumberPicker that corresponds to minute
            id = Resources.getSystem().getIdentifier("minute", "id", "android");
            NumberPicker picker = timePicker.findViewById(id);

            // Reset the displayed values
            picker.setDisplayedValues(null);

            // Set the minute-step
            picker.setMinValue(positionMin);
            picker.setMaxValue((60 / minuteSteps) - 1);

            // Set the displayed values for the minutes
            List<String> displayedValuesList = new ArrayList<String>();

            // Labels start at min, so in the mapped cases their count, (60 - min) / step, equals
            // the range size max - positionMin + 1.
            for (int i = min; i < 60; i += minuteSteps) {
                displayedValuesList.add(String.format("%02d", i));
            }
            // Convert the List<String> to an String[]
            displayedValues = displayedValuesList.toArray(displayedValuesList.toArray(new String[0]));

            picker.setDisplayedValues(displayedValues);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty text becomes an empty string; a null EditText reaches setText, throws, and the
     * exception is printed.
     */
    private void setEditText(String text, EditText editText) {
        try {
            if (text != null && text.length() > 0 && editText != null) {
                text = text;
            } else {
                text = "";
            }

            editText.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same rule as setEditText, applied to a TextView.
     */
    private void setTextView(String text, TextView textView) {
        try {
            if (text != null && text.length() > 0 && textView != null) {
                text = text;
            } else {
                text = "";
            }

            textView.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens on today's date whatever the date field holds; the picked date replaces the date text
     * in "dd MMM yyyy" form.
     */
    private void showDatePicker(Context ctx) {
        final Calendar calendar = Calendar.getInstance();
        int cYear = calendar.get(Calendar.YEAR);
        int cMonth = calendar.get(Calendar.MONTH);
        int cDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(ctx, StyleRes.appTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero-based, so one is added before formatDateParts parses
                // them with the "MM" field.
                String date = formatDateParts(year, month + 1, day);
                setDateText(date);
            }
        }, cYear, cMonth, cDay);

        datePickerDialog.show();

    }

    private void setDateText(String date) {
        try {
            dateView.setText(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tag decides the target view; a start pick also runs adjustToTime so an end at or before
     * the new start hour is moved up to the start.
     */
    private void setTimeText(String from, String time) {
        try {
            if (from.contains("fromTime")) {
                fromTimeView.setText(time);
                adjustToTime(time);
            } else if (from.contains("toTime")) {
                toTimeView.setText(time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If parsing fails, date stays null, format throws, and the outer catch returns the input
     * unchanged, so text not in "dd-MMM-yy HH:mm" form is shown as stored.
     */
    private String formatDisplayDate(String format) {
        try {
            String inputPattern = "dd-MMM-yy HH:mm";
            String outputPattern = "dd MMM yyyy";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);

            Date date = null;

            try {
                date = inputFormat.parse(format);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

            return outputFormat.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return format;
    }

    /**
     * Both times are parsed onto the same default day, so the millisecond difference is the span.
     * Example: "09:00" to "10:30" gives 5,400,000 ms, which formatHours turns into "1.50".
     * Unparseable input returns an empty string.
     */
    private String computeDuration(String timeFrom, String timeTo) {
        try {
            String dateStart = timeFrom;
            String dateStop = timeTo;

            SimpleDateFormat format = new SimpleDateFormat("HH:mm");

            Date d1 = null;
            Date d2 = null;

            d1 = format.parse(dateStart);
            d2 = format.parse(dateStop);

            long duration = d2.getTime() - d1.getTime();

            return formatHours(duration);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Converts the shown "dd MMM yyyy" date to "yyyy-MM-dd" for saving. Null or empty input passes
     * through; if parsing fails, formatting the null date throws, the catch prints it, and the
     * original text is returned.
     */
    private String toIsoDate(String date) {
        try {
            if (date != null && date.length() > 0) {
                String inputPattern = "dd MMM yyyy";
                String outputPattern = "yyyy-MM-dd";
                SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);

                Date d = null;

                try {
                    d = inputFormat.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

                date = outputFormat.format(d);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Joins the numbers with spaces, parses them as "dd MM yyyy" and formats the result with an
     * abbreviated month name from the default locale; a one-digit day or month still parses
     * because numeric fields accept fewer digits.
     */
    private String formatDateParts(int year, int month, int day) {
        String date = day + " " + month + " " + year;

        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MM yyyy");

        Date formatDate = null;

        try {
            formatDate = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new SimpleDateFormat("dd MMM yyyy").format(formatDate);
    }

    /**
     * Stores the new start, then compares only the end's hour with the start hour. Example: start
     * "14:00" with end "13:30" or "14:45" sets the end to "14:00", while end "15:00" is kept. An
     * end not in "HH:mm" form counts as hour 0 and is replaced by the start.
     */
    private void adjustToTime(String from) {
        try {
            if (from.length() == 5) {
                fromHour = Integer.parseInt(from.substring(0, 2));
                fromMinute = Integer.parseInt(from.substring(3, 5));
            }

            int hour = 0;

            String to = toTimeView.getText().toString();

            if (to.length() == 5) {
                hour = Integer.parseInt(to.substring(0, 2));
                int minute = Integer.parseInt(to.substring(3, 5));
            }

            if (hour <= fromHour) {
                toTimeView.setText(from);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The three click handlers share lastClickTime, so across all of them only one click per
     * clickIntervalMs gets through; an ignored click does not restart the window.
     */
    private boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < clickIntervalMs) {
            return false; // Ignore click
        }
        lastClickTime = currentTime;
        return true; // Allow click
    }

    /**
     * from is "fromTime" or "toTime" and decides where the OK result goes and whether the end-time
     * limits apply; hour and minute are real clock values, and minuteStep 0 leaves the minute
     * picker in plain minute mode. A new dialog and view are built on every call.
     */
    public void showTimePicker(String from, String headerTxt, boolean hasTime, int hour, int minute, int minuteStep) {
        try {
            final BottomSheetDialog dialog = new BottomSheetDialog(context);
            final View view = activity.getLayoutInflater().inflate(ItemLayoutRes.timePickerSheet, null);

            // Set the view
            dialog.setContentView(view);

            //Views
            final TextView header = view.findViewById(ViewIdRes.timeHeader);

            final TextView btnOk = view.findViewById(ViewIdRes.okButton);
            final TextView btnCancel = view.findViewById(ViewIdRes.cancelButton);

            final View headerLayout = view.findViewById(ViewIdRes.headerLayout);

            final TimePicker timePicker = view.findViewById(ViewIdRes.timePicker);

            timePicker.setIs24HourView(true);

            //Header
            if (headerTxt != null) {
                header.setText(headerTxt);
            }

            //Minutes
            if (minuteStep != 0) {
                setMinuteStep(timePicker, minuteStep);

                //Convert the minute to a picker position
                minute = minute / minuteStep;
            }

            // Only the end picker is bounded: once the hour is past the start hour all steps are
            // offered, and at the start hour only minutes from fromMinute on.
            if (from.contentEquals("toTime")) {
                timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                        if (hourOfDay > fromHour) {
                            configureMinutes(view, 0, minuteStep);
                        } else {
                            configureMinutes(view, fromMinute, minuteStep);
                        }
                    }
                });

                //To avoid minimum inferior
                setHourMin(timePicker, fromHour);
            }

            // Without hasTime the picker keeps its own default time.
            if (hasTime) {
                // setHour and setMinute exist from API 23; older devices use the deprecated
                // setters with the same values.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    timePicker.setHour(hour);
                    timePicker.setMinute(minute);
                } else {
                    timePicker.setCurrentHour(hour);
                    timePicker.setCurrentMinute(minute);
                }
            }

            //Theme
            if (listener != null) {
                // Theming is left to the host: the header gets the theme colour and both buttons
                // the theme style, skipped when there is no listener.
                listener.setThemeColorToView(headerLayout);
                listener.applyTheme(btnOk);
                listener.applyTheme(btnCancel);
            }

            //Show
            dialog.show();

            // The sheet's frame is looked up in the shown dialog; the transparent background lets
            // the inflated layout's own background show.
            final FrameLayout bottomSheet = dialog.findViewById(ViewIdRes.bottomSheetFrame);

            //Background
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                // The sheet opens fully.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            //Prevent Drag
            final BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            // Any drag snaps the sheet back to expanded, so swiping does not close it; OK and
            // Cancel dismiss it.
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            });

            //Buttons Actions
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Get the current time
                    int hour;
                    int minute;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        hour = timePicker.getHour();
                        minute = timePicker.getMinute();
                    } else {
                        hour = timePicker.getCurrentHour();
                        minute = timePicker.getCurrentMinute();
                    }

                    if (minuteStep != 0) {
                        // The picker value is a step position, so it is scaled back: position 3
                        // with step 15 gives 45.
                        minute = minute * minuteStep;
                    }

                    // The padded "HH:mm" text is the five-character form that the length checks
                    // elsewhere in the class rely on.
                    String time = Utils.padTwoDigits(hour) + ":" + Utils.padTwoDigits(minute);

                    setTimeText(from, time);

                    dialog.dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type equal to EditMode.edit's value selects edit mode, which reads the stored entry and so
     * needs the edit constructor. Returns true once the values are handed on, and false when a
     * NumberFormatException reaches the outer catch in the edit branch.
     */
    public boolean saveEntry(String user, String description, String details, String projectId, String projectName,
                             String date, String fromTime, String toTime, int type) {
        boolean isReady = false;

        try {
            // A blank name is replaced with the fixed text "No Details" before saving.
            if (description == null || description.trim().length() == 0) {
                description = "No Details";
            }

            String id = "";
            long timestamp = 0;
            String origin = "";
            String createdAt = "";
            String updatedAt = "";

            // Edit mode keeps the stored key, creation time, timestamp and origin; only updatedAt
            // is new.
            if (type == EditMode.edit.getValue()) {
                origin = entry.getOrigin();
                timestamp = entry.getTimestamp();

                // An entry without an origin gets one from the current timestamp, and its
                // timestamp is parsed from that same value so the two agree.
                if (origin == null || origin.length() <= 0) {
                    origin = Utils.currentTimestamp();
                    timestamp = Long.parseLong(origin);
                }

                createdAt = entry.getCreatedAt();
                updatedAt = currentDateTime();

                id = entry.getKey();
            } else {
                // Add mode derives id, timestamp and origin from one Utils.currentTimestamp value;
                // if it is not numeric, timestamp stays 0 while the id is still used.
                try {
                    id = Utils.currentTimestamp();
                    timestamp = Long.parseLong(id);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // On a new entry createdAt and updatedAt are the same currentDateTime text.
                createdAt = currentDateTime();
                origin = id;
                updatedAt = createdAt;
            }

            //Compute duration
            String duration = computeDuration(fromTime, toTime);

            if (listener != null) {
                // entryIndex is the position from the edit constructor, zero for a new entry.
                listener.onSave(user, id, description, details, date, fromTime, toTime, duration,
                        projectId, projectName, createdAt, updatedAt, type,
                        timestamp, origin, entryIndex);
            }

            //Clear Form
            if (listener != null) {
                // The form is cleared only when a listener took the values, so without one the
                // input stays in place.
                clearForm();
            }

            isReady = true;

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return isReady;
    }

    /**
     * Keeps hours modulo 24 and maps quarter minutes to decimals: 15 to .25, 30 to .50, 45 to .75,
     * anything else to .0. Example: 2 h 45 min gives "2.75", 1 h 10 min gives "1.0", and a 25-hour
     * span gives "1.0".
     */
    public String formatHours(long diff) {
        try {
            String formatedHour = "";

            int hours = (int) TimeUnit.MILLISECONDS.toHours(diff) % 24;

            String dec = "0";

            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(diff) % 60;

            if (minutes == 15) {
                dec = "25";
            } else if (minutes == 30) {
                dec = "50";
            } else if (minutes == 45) {
                dec = "75";
            }

            formatedHour = hours + "." + dec;

            return formatedHour;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "0.0";
    }

    /**
     * Must run before any other method that touches the views. from and to are the "HH:mm" start
     * and end used for a new form and ignored when an entry exists; a non-empty title replaces the
     * date text in both cases. Returns null if inflation fails.
     */
    public View createView(Context context, String from, String to, String title) {
        View view = null;

        try {
            this.initialTitle = title;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(ItemLayoutRes.entryForm, null);

            //Views
            projectSpinner = view.findViewById(ViewIdRes.projectSpinner);
            // The project spinner stays hidden until setProjects receives a non-empty list.
            projectSpinner.setVisibility(View.GONE);

            nameEdit = view.findViewById(ViewIdRes.nameEdit);
            detailsEdit = view.findViewById(ViewIdRes.detailsEdit);

            nameLayout = view.findViewById(ViewIdRes.nameInputLayout);
            detailsLayout = view.findViewById(ViewIdRes.detailsInputLayout);

            fromTimeView = view.findViewById(ViewIdRes.fromTimeText);
            toTimeView = view.findViewById(ViewIdRes.toTimeText);
            dateView = view.findViewById(ViewIdRes.dateText);

            scrollView = view.findViewById(ViewIdRes.scrollView);

            fromTimeLayout = view.findViewById(ViewIdRes.fromTimeLayout);
            toTimeLayout = view.findViewById(ViewIdRes.toTimeLayout);
            dateLayout = view.findViewById(ViewIdRes.dateLayout);

            fromTimeIcon = view.findViewById(ViewIdRes.fromTimeIcon);
            toTimeIcon = view.findViewById(ViewIdRes.toTimeIcon);
            dateIcon = view.findViewById(ViewIdRes.dateIcon);

            rootLayout = view.findViewById(ViewIdRes.rootLayout);

            //Actions
            dateLayout.setOnClickListener(dateClickListener);
            // Each row, its text and its icon get the same listener, so tapping any of them opens
            // the same picker.
            dateView.setOnClickListener(dateClickListener);
            dateIcon.setOnClickListener(dateClickListener);

            fromTimeLayout.setOnClickListener(fromTimeClickListener);
            toTimeLayout.setOnClickListener(toTimeClickListener);
            fromTimeIcon.setOnClickListener(fromTimeClickListener);
            toTimeIcon.setOnClickListener(toTimeClickListener);

            fromTimeView.setOnClickListener(fromTimeClickListener);
            toTimeView.setOnClickListener(toTimeClickListener);
            projectSpinner.setOnItemSelectedListener(spinnerListener);

            //Disable Keyboard Prompt
            dateView.setCursorVisible(false);
            // Date and time fields are filled only through pickers, so focusing them shows neither
            // a cursor nor the soft keyboard.
            dateView.setShowSoftInputOnFocus(false);

            fromTimeView.setCursorVisible(false);
            fromTimeView.setShowSoftInputOnFocus(false);

            toTimeView.setCursorVisible(false);
            toTimeView.setShowSoftInputOnFocus(false);

            //Set title and time
            if (entry != null) {
                fillForm(entry);
            } else {
                setTextView(from, fromTimeView);
                setTextView(to, toTimeView);

                // A passed start in "HH:mm" form seeds the end picker's lower bound, as fillForm
                // does for a stored entry.
                if (from.length() == 5) {
                    fromHour = Integer.parseInt(from.substring(0, 2));
                    fromMinute = Integer.parseInt(from.substring(3, 5));
                }
            }

            if (title != null && title.length() > 0) {
                setTextView(title, dateView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Opens the date dialog after hiding the keyboard, subject to the shared click guard.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isClickAllowed()) {
                hideKeyboard();
                showDatePicker(context);
            }
        }
    };

    private View.OnClickListener fromTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                if (isClickAllowed()) {

                    hideKeyboard();

                    int hour = 0;
                    int minute = 0;
                    boolean isSet = false;

                    // An "HH:mm" field is parsed and opens the picker at that time. An empty form
                    // with no entry, or an entry without an "HH:mm" start, opens the picker
                    // without setting a time.
                    if (fromTimeView != null && fromTimeView.getText().toString().length() == 5) {
                        hour = Integer.parseInt(fromTimeView.getText().toString().substring(0, 2));

                        String m = fromTimeView.getText().toString().substring(3, 5);
                        minute = Integer.parseInt(m);

                        isSet = true;
                    } else {
                        if (entry == null || entry.getFrom() == null || entry.getFrom().length() != 5) {
                            hour = 0;
                            minute = 0;
                            isSet = false;
                        } else {
                            hour = Integer.parseInt(entry.getFrom().substring(0, 2));

                            String m = entry.getFrom().substring(3, 5);
                            minute = Integer.parseInt(m);

                            isSet = true;
                        }
                    }

                    // The start picker has no lower bound, unlike the end picker, and uses
                    // 15-minute steps.
                    showTimePicker("fromTime", context.getResources().getString(StringRes.labelCancel), isSet, hour, minute, 15);
                }

            } catch (NumberFormatException | Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener toTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                if (isClickAllowed()) {

                    hideKeyboard();

                    int hour = 0;
                    int minute = 0;

                    // The end picker is always opened with a time. An unset field with no entry,
                    // or an entry without an "HH:mm" end, opens at 00:00.
                    if (toTimeView != null && toTimeView.getText().toString().length() == 5) {
                        hour = Integer.parseInt(toTimeView.getText().toString().substring(0, 2));

                        String m = toTimeView.getText().toString().substring(3, 5);
                        minute = Integer.parseInt(m);
                    } else {
                        if (entry == null || entry.getTo() == null || entry.getTo().length() != 5) {
                            hour = 0;
                            minute = 0;
                        } else {
                            hour = Integer.parseInt(entry.getTo().substring(0, 2));

                            String m = entry.getTo().substring(3, 5);
                            minute = Integer.parseInt(m);
                        }
                    }

                    // The 15-minute step keeps end times on quarters, which are the minute values
                    // formatHours turns into decimals.
                    showTimePicker("toTime", context.getResources().getString(StringRes.labelEdit), true, hour, minute, 15);
                }

            } catch (NumberFormatException | Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds "d-Mon-yyyy  H:mm" by hand: the month name comes from the zero-based Calendar.MONTH
     * with 0 keeping "Jan", two spaces precede the time, and only the minute is zero-padded, so
     * hour 7 and minute 5 give "7:05".
     */
    public String currentDateTime() {
        Calendar cal = Calendar.getInstance(); //Current date and time

        int h = cal.get(Calendar.HOUR_OF_DAY);
        int m = cal.get(Calendar.MINUTE);
        int d = cal.get(Calendar.DAY_OF_MONTH);
        int mo = cal.get(Calendar.MONTH);
        int y = cal.get(Calendar.YEAR);
        String month = "Jan";
        String min = String.valueOf(m);

        switch (mo) {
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

        // Only one-digit minutes reach the switch, and each is mapped to its two-digit form.
        if (String.valueOf(m).length() < 2) {
            switch (min) {
                case "9":
                    min = "09";
                    break;
                case "8":
                    min = "08";
                    break;
                case "7":
                    min = "07";
                    break;
                case "6":
                    min = "06";
                    break;
                case "5":
                    min = "05";
                    break;
                case "4":
                    min = "04";
                    break;
                case "3":
                    min = "03";
                    break;
                case "2":
                    min = "02";
                    break;
                case "1":
                    min = "01";
                    break;
                case "0":
                    min = "00";
                    break;
            }
        }

        String date = String.valueOf(d + "-" + month + "-" + y + "  " + h + ":" + min);
        return date;
    }

    /**
     * Call after createView, since it uses the spinner. A non-empty list gets a blank item with
     * notes "none" inserted at index 0 of both passed lists, so the caller's lists change; the
     * spinner is then shown and set to the project whose notes match the entry's account, or to
     * the blank item. A null or empty list hides the spinner.
     */
    public void setProjects(ArrayList<Item> projects, List<String> projectNames) {
        try {
            if (projects != null && projects.size() > 0) {
                this.projects = projects;
                this.projectNames = projectNames;

                //Empty project entry
                Item blankProject = new Item();
                blankProject.setNotes("none");
                blankProject.setTitle(context.getResources().getString(StringRes.labelDelete));

                projects.add(0, blankProject);
                projectNames.add(0, blankProject.getTitle());

                projectSpinner.setVisibility(View.VISIBLE);

                StringListAdapter adapter = new StringListAdapter(activity, context, ItemLayoutRes.spinnerItem, projectNames);

                projectSpinner.setAdapter(adapter);

                if (entry != null && entry.getAccount() != null) {
                    boolean isSelected = false;

                    for (int i = 0; i < projects.size(); i++) {
                        // Notes hold the project id, which submit later reads as projectId.
                        if (entry.getAccount().contentEquals(projects.get(i).getNotes())) {
                            projectSpinner.setSelection(i);
                            isSelected = true;
                            break;
                        }
                    }

                    if (isSelected) {
                        return;
                    }
                }

                projectSpinner.setSelection(0);

            } else {
                projectSpinner.setVisibility(View.GONE);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The selection is read only when submit runs, so neither callback acts.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Resets only while the form is shown and a listener exists; the listener is told first, then
     * the fields are cleared.
     */
    public void closeAndReset() {
        try {
            hideKeyboard();

            if (scrollView != null && scrollView.isShown()) {
                if (listener != null) {
                    listener.onReset();
                    clearForm();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every field after createView, resolves the project, converts the date and saves as an
     * edit when an entry was given, otherwise as an add. Returns saveEntry's result, or false when
     * a NumberFormatException is caught here.
     */
    public boolean submit(String userName) {
        boolean isSaved = false;

        hideKeyboard();

        try {
            String projectName = "";
            String projectId = "none";

            int position = projectSpinner.getSelectedItemPosition();

            // Position 0 is the blank item, so it keeps projectId "none" and an empty name, as
            // does a form whose projects were never set.
            if (position > 0 && projects != null && projects.size() > 1) {
                projectId = projects.get(position).getNotes();
                projectName = projects.get(position).getTitle();
            }

            // The shown "dd MMM yyyy" date is stored as "yyyy-MM-dd"; text that does not parse is
            // passed on unchanged.
            String date = toIsoDate(dateView.getText().toString().trim());

            if (date == null) {
                date = "";
            }

            if (entry != null) {
                isSaved = saveEntry(userName, nameEdit.getText().toString(), detailsEdit.getText().toString(), projectId, projectName,
                        date, fromTimeView.getText().toString().trim(), toTimeView.getText().toString().trim(), EditMode.edit.getValue());
            } else {
                isSaved = saveEntry(userName, nameEdit.getText().toString(), detailsEdit.getText().toString(), projectId, projectName,
                        date, fromTimeView.getText().toString().trim(), toTimeView.getText().toString().trim(), EditMode.add.getValue());
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            isSaved = false;
        }

        return isSaved;
    }

    /**
     * Asks the input method to hide the keyboard for each edit field's window; before createView
     * the null fields throw and the exception is only printed.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) nameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
            }

            imm = (InputMethodManager) detailsEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(detailsEdit.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks the host implements: onSave receives everything saveEntry gathered, onReset comes
     * from closeAndReset, and the two theming methods are called for each time picker dialog.
     */
    public interface EntryListener {
        void onSave(String user, String id, String description, String details, String date, String fromTime,
                    String toTime, String duration, String projectId, String projectName, String createdAt,
                    String updatedAt, int type, long timestamp, String origin, int entryIndex);

        void onReset();

        void setThemeColorToView(View view);

        void applyTheme(TextView txt);
    }

}
