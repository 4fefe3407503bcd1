/*
 * Builds the screen where a user enters a meeting topic, password, name and description, can
 * schedule the meeting with date, time and duration pickers, and submits it. onCreate reads intent
 * extras that decide which sections are visible, then binds views, fills defaults and spinners,
 * and wires listeners, in that order. On submit the form is checked and turned into a MeetingInfo
 * that carries socket flags and, when enabled, a bubble style config. That MeetingInfo is handed
 * to a MeetingLauncher. The launcher reports back through the LauncherListener methods, which
 * toggle the progress UI and re-enable the submit button. A host-meeting launch returns through
 * resultLauncher, which closes the activity.
 */
package com.synetra.meetings;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.bubble.model.BubbleConfig;
import app.bubble.model.BubbleCorner;
import app.bubble.model.BubbleOutline;
import app.bubble.model.BubbleShape;
import app.bubble.model.BubbleTail;
import app.bubble.model.CornerStyle;
import app.bubble.model.TailArrangement;
import app.network.DataUtils;
import app.call.CallManager;
import app.transfer.TransferFlags;
import com.synetra.R;
import com.synetra.meetings.info.DeviceInfo;
import com.synetra.meetings.info.MeetingInfo;
import com.synetra.meetings.join.MeetingLauncher;
import com.quaravel.jivemsglib.lib.FileUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Serves as both the form screen and the MeetingLauncher's listener. It passes itself to the
 * launcher in onCreate and receives progress, error and launch callbacks from it.
 */
public class ClsStartMeetingActivity extends AppCompatActivity implements MeetingLauncher.LauncherListener {
    /**
     * Text inputs read on submit. nameEdit is hidden when showMemberNameUi is false, and
     * memberName is then sent instead of its text.
     */
    EditText topicNameEdit, pswdEdit, nameEdit, descriptionEdit;
    TextView errorMessageTv;
    /**
     * While unchecked, schDateTimeLayout stays hidden and submit sends empty date, time and
     * duration strings.
     */
    CheckBox scheduleCheckBox;
    LinearLayout scheduleLayout, schDateTimeLayout;
    RelativeLayout dateSelectionLayout, timeSelectionLayout, durationSelectionLayout;
    ImageView dateIcon, timeIcon, durationIcon;
    /**
     * dateText holds dd-MM-yyyy, while timeText and durationText hold HH:mm. The pickers both read
     * and write these formats, so changing the format on one side alone breaks the other.
     */
    TextView dateText, timeText, durationText;
    LinearLayout socketOptionsLayout;
    /**
     * Each box becomes one flag of the TransferFlags sent with the meeting. bindViews starts all
     * four checked.
     */
    CheckBox dataSocketCheckBox, resendDataSocketCheckBox, screenSocketCheckBox, audioSocketCheckBox;
    /**
     * Container for the bubble style controls below. Their values reach the meeting only when
     * showMsgBgdOptions is true.
     */
    LinearLayout msgBgndLayout;
    /**
     * Each enum-backed spinner lists constants in values() order, and submit maps the selected
     * position straight back through values(). List order and enum order must therefore stay
     * equal.
     */
    Spinner shapeTopSpinner, shapeBottomSpinner;
    EditText shapeHeightTopEdit, shapeHeightBottomEdit;
    Spinner tailTypeSpinner, widthSpinner;
    Spinner outFillColorSpinner, inFillColorSpinner;
    Spinner outBorderColorSpinner, inBorderColorSpinner;
    Spinner cornerRadiusSpinner, borderWidthSpinner, borderStyleSpinner;
    ToggleButton fillToggle;
    EditText tailWidthEdit, tailHeightEdit;
    Spinner inOutTypeSpinner, tailOrientationSpinner, tailPositionSpinner;
    EditText tailOffsetEdit;
    Spinner tailDirectionSpinner, tailTipShapeSpinner;
    ImageView submitButton, cancelButton;
    /**
     * Non-null only while a date picker is open, because its dismiss listener clears it.
     * onConfigurationChanged relies on this to detect an open picker.
     */
    DatePickerDialog datePickerDialog;

    /**
     * Rebuilt on each accepted submit, then passed to the presenter.
     */
    MeetingInfo pendingMeeting;
    /**
     * Created in onCreate with this activity as its listener. If it is null, submit builds the
     * meeting but sends nothing.
     */
    MeetingLauncher presenter;
    /**
     * Created without content in createProgressDialog. It is shown and dismissed together with
     * progressBar through showProgress(boolean).
     */
    private Dialog progressDialog;
    private ProgressBar progressBar;
    /**
     * Read from the strDeviceId extra and forwarded to launchHostMeeting.
     */
    String deviceId = "";
    String viewType = "grid";
    /**
     * Starts at construction time rather than zero, so canClick rejects any click in the first
     * second after the activity is created.
     */
    private long lastClickTime = System.currentTimeMillis();
    /**
     * Debounce window in milliseconds, shared by submit and the date, time and duration triggers.
     * One accepted click blocks all of them for this long.
     */
    private final long clickInterval = 1000;
    /**
     * These flags are overridden by intent extras in onCreate. They must be set before bindViews,
     * which uses them to show or hide sections.
     */
    boolean showMemberNameUi = true;
    /**
     * Sent as the member name when the name field is hidden; otherwise the typed name is used.
     */
    String memberName = "";
    boolean showSocketOptions = true;
    boolean showMsgBgdOptions = false;


    /**
     * Registered at field initialisation because AndroidX requires result launchers to be
     * registered before the activity reaches STARTED. It is passed to launchHostMeeting, and
     * whatever the result code, the callback finishes this activity once the launched screen
     * returns.
     */
    public ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    try {
                        if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                            result.getData();
                        }
                        finishActivity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

    // Ignores clicks that follow the previous accepted click within clickInterval
    private boolean canClick() {
        long currentTime = System.currentTimeMillis();
        // Example: with clickInterval 1000, a click 400 ms after the last accepted one returns
        // false and leaves lastClickTime unchanged. The window is therefore measured from the last
        // accepted click, not the last attempt.
        if (currentTime - lastClickTime < clickInterval) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

    /**
     * Hides the soft keyboard attached to this field's window. Flag 0 hides it whether it was
     * opened explicitly or implicitly.
     */
    private void hideKeyboardFor(EditText editText) {
        try {
            InputMethodManager k = (InputMethodManager) editText.getContext()
                    .getSystemService(INPUT_METHOD_SERVICE);

            if (k != null) {
                k.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView and after the visibility flags are read from extras. Besides
     * looking up views, it sets the starting state: schedule unchecked with its date-time row
     * hidden, all socket boxes checked, progress bar hidden and tinted white, and each optional
     * section shown or hidden by its flag. A failed lookup stops the rest of the method, leaving
     * later fields null.
     */
    private void bindViews() {
        // Bind Views with Ids
        try {
            submitButton = findViewById(R.id.submitIv);
            cancelButton = findViewById(R.id.cancelIv);

            topicNameEdit = findViewById(R.id.topicNameEdtTxt);
            pswdEdit = findViewById(R.id.pswdEdtTxt);
            nameEdit = findViewById(R.id.nameEdtTxt);
            descriptionEdit = findViewById(R.id.descrptnEdtTxt);
            errorMessageTv = findViewById(R.id.errorMsgTV);
            nameEdit.setVisibility(showMemberNameUi ? View.VISIBLE : View.GONE);

            scheduleLayout = findViewById(R.id.scheduleLL);
            scheduleCheckBox = findViewById(R.id.scheduleCheckBox);
            schDateTimeLayout = findViewById(R.id.schDateTimeSelnLL);
            dateSelectionLayout = findViewById(R.id.rel_date_selection);
            dateIcon = findViewById(R.id.img_sch_date);
            dateText = findViewById(R.id.dateEdtTxt);
            timeSelectionLayout = findViewById(R.id.rel_time_selection);
            timeIcon = findViewById(R.id.img_sch_time);
            timeText = findViewById(R.id.timeEdtTxt);
            durationSelectionLayout = findViewById(R.id.rel_dur_selection);
            durationIcon = findViewById(R.id.img_sch_duration);
            durationText = findViewById(R.id.durationEdtTxt);

            scheduleCheckBox.setChecked(false);
            schDateTimeLayout.setVisibility(View.GONE);

            socketOptionsLayout = findViewById(R.id.socketOptionsLL);
            dataSocketCheckBox = findViewById(R.id.dataSktCheckBox);
            resendDataSocketCheckBox = findViewById(R.id.resendDataSktCheckBox);
            screenSocketCheckBox = findViewById(R.id.screenSktCheckBox);
            audioSocketCheckBox = findViewById(R.id.audioSktCheckBox);
            socketOptionsLayout.setVisibility(showSocketOptions ? View.VISIBLE : View.GONE);
            dataSocketCheckBox.setChecked(true);
            resendDataSocketCheckBox.setChecked(true);
            screenSocketCheckBox.setChecked(true);
            audioSocketCheckBox.setChecked(true);

            progressBar = findViewById(R.id.progressbar);
            progressBar.setIndeterminate(true);
            // SRC_IN paints the indeterminate drawable white while keeping its alpha shape.
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);

            msgBgndLayout = findViewById(R.id.msgBgndLL);
            msgBgndLayout.setVisibility(showMsgBgdOptions? View.VISIBLE : View.GONE);

            shapeTopSpinner = findViewById(R.id.shapetop_spnr);
            shapeBottomSpinner = findViewById(R.id.shapebottom_spnr);
            shapeHeightTopEdit = findViewById(R.id.shapeheighttop_EdtTxt);
            shapeHeightBottomEdit = findViewById(R.id.shapeheightbottom_EdtTxt);

            tailTypeSpinner = findViewById(R.id.tailtype_spnr);
            widthSpinner = findViewById(R.id.width_spnr);

            outFillColorSpinner = findViewById(R.id.out_fill_color_spnr);
            inFillColorSpinner = findViewById(R.id.in_fill_color_spnr);
            outBorderColorSpinner = findViewById(R.id.out_border_color_spnr);
            inBorderColorSpinner = findViewById(R.id.in_border_color_spnr);
            cornerRadiusSpinner = findViewById(R.id.corner_radius_spnr);
            borderWidthSpinner = findViewById(R.id.border_width_spnr);
            borderStyleSpinner = findViewById(R.id.border_style_spnr);
            fillToggle = findViewById(R.id.fill_yes_no_btn);

            tailWidthEdit = findViewById(R.id.tail_width_EdtTxt);
            tailHeightEdit = findViewById(R.id.tail_height_EdtTxt);
            inOutTypeSpinner = findViewById(R.id.inout_type_spnr);
            tailOrientationSpinner = findViewById(R.id.tailorientation_spnr);
            tailPositionSpinner = findViewById(R.id.tailposition_spnr);
            tailOffsetEdit = findViewById(R.id.tailoffset_EdtTxt);
            tailDirectionSpinner = findViewById(R.id.taildirection_spnr);
            tailTipShapeSpinner = findViewById(R.id.tailtipshape_spnr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a bottom-sheet 24-hour time picker. condition chooses which text the Done button
     * writes: "time" goes to timeText, "duration" to durationText, and any other value writes
     * nothing. When defValue is true the picker starts at h:m. diff is a minute step, with 0
     * meaning every minute.
     */
    public void showTimePicker(final String condition, String title,
                                boolean defValue, int h, int m, int diff) {

        try {
            final BottomSheetDialog dialog = new BottomSheetDialog(this);

            final View bottomSheetView = getLayoutInflater().inflate(R.layout.timepickerlayout, null);
            dialog.setContentView(bottomSheetView);

            TextView strTxtView = bottomSheetView.findViewById(R.id.strTitle);
            TextView doneTxtView = bottomSheetView.findViewById(R.id.doneTxtView);
            TextView cancelTxtView = bottomSheetView.findViewById(R.id.cancelTxtView);
            bottomSheetView.findViewById(R.id.seperatorView);

            final TimePicker timePicker = bottomSheetView.findViewById(R.id.timePicker);
            timePicker.setIs24HourView(true);

            if (title != null) {
                strTxtView.setText(title);
            }
            // With a step set, the minute column holds indexes rather than minutes, so m is
            // converted. Example with diff 15: m 30 becomes index 2, shown as 30, and m 40 also
            // truncates to index 2.
            if (diff != 0) {
                setMinuteStep(timePicker, diff);
                m = m / diff;
            }
            // API 23 and later use setHour/setMinute; earlier versions only have
            // setCurrentHour/setCurrentMinute.
            if (defValue) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    timePicker.setHour(h);
                    timePicker.setMinute(m);
                } else {
                    timePicker.setCurrentHour(h);
                    timePicker.setCurrentMinute(m);
                }
            }
            dialog.show();

            // Expanding at once shows the whole picker instead of a partly visible sheet. The
            // container background is cleared so the inflated layout's own background shows.
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            final BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // Snapping back to EXPANDED whenever a drag starts keeps the sheet from being
                    // dragged down.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            });
            doneTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Clearing focus commits a value typed into the picker's text input before
                        // the hour and minute are read.
                        timePicker.clearFocus();
                        int hour, minute;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hour = timePicker.getHour();
                            minute = timePicker.getMinute();
                        } else {
                            hour = timePicker.getCurrentHour();
                            minute = timePicker.getCurrentMinute();
                        }
                        // Converts the index back to minutes; for example, index 3 with diff 15
                        // gives 45.
                        if (diff != 0) {
                            minute = minute * diff;
                        }

                        // Both targets receive HH:mm; for example, hour 9 and minute 5 give 09:05.
                        // This is the five-character form the click handlers parse back.
                        if (condition != null && (condition.contentEquals("time"))) {
                            setTimeText(padTwoDigits(hour) + ":"
                                    + padTwoDigits(minute));
                        } else if (condition != null && (condition.contentEquals("duration"))) {
                            setDurationText(padTwoDigits(hour) + ":"
                                    + padTwoDigits(minute));
                        }
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cancelTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Limits the picker's minute column to multiples of step
    private void setMinuteStep(TimePicker timePicker, int step) {
        try {
            // The minute column is located through the platform id named minute. If that lookup
            // fails, the catch leaves the picker showing all 60 minutes.
            NumberPicker minutePicker = timePicker.findViewById(
                    Resources.getSystem().getIdentifier("minute", "id", "android"));
            minutePicker.setMinValue(0);
            // The index range is 0 to 60/step minus 1. For step 15 that is 0 to 3, labelled 00,
            // 15, 30 and 45.
            minutePicker.setMaxValue((60 / step) - 1);

            List<String> displayedValues = new ArrayList<String>();
            for (int i = 0; i < 60; i += step) {
                displayedValues.add(String.format("%02d", i));
            }
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the schedule checkbox, the three picker triggers, submit and cancel. Each picker opens
     * from its row, its icon and its text, so those three views share one listener.
     */
    private void setListeners() {
        try {
            scheduleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (buttonView.getId() == scheduleCheckBox.getId()) {

                            schDateTimeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

            dateSelectionLayout.setOnClickListener(onDateClick);
            timeSelectionLayout.setOnClickListener(onTimeClick);
            durationSelectionLayout.setOnClickListener(onDurationClick);
            dateIcon.setOnClickListener(onDateClick);
            timeIcon.setOnClickListener(onTimeClick);
            durationIcon.setOnClickListener(onDurationClick);
            dateText.setOnClickListener(onDateClick);
            timeText.setOnClickListener(onTimeClick);
            durationText.setOnClickListener(onDurationClick);

            // The date, time and duration texts act as buttons: they show no cursor and no soft
            // keyboard on focus, so their values come only from the pickers.
            dateText.setCursorVisible(false);
            dateText.setShowSoftInputOnFocus(false);

            timeText.setCursorVisible(false);
            timeText.setShowSoftInputOnFocus(false);

            durationText.setCursorVisible(false);
            durationText.setShowSoftInputOnFocus(false);

            // A tap on an unfocused focusable text can give it focus instead of firing a click.
            // This listener opens the date picker in that case.
            dateText.setOnFocusChangeListener(onDateFocusChange);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Debounced so a quick double tap cannot build and start two meetings.
                        if (canClick()) {
                            submitMeeting();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        finishActivity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the date picker when dateText gains focus, without going through canClick. A minDate
     * one second before now keeps today selectable while blocking earlier days, and -1 leaves the
     * upper bound open.
     */
    View.OnFocusChangeListener onDateFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            try {
                EditText editText = (EditText) view;

                if (hasFocus && editText.getId() == R.id.dateEdtTxt) {
                    hideAllKeyboards();
                    showDatePicker(ClsStartMeetingActivity.this,
                            System.currentTimeMillis() - 1000,
                            -1,
                            dateText.getText().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Builds a title-less, non-cancellable dialog with a transparent, undimmed window. Back and
     * outside touches do not close it, so only dismissProgressDialog does.
     */
    private void createProgressDialog() {
        try {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check covers a progress bar lookup that failed in bindViews.
     */
    private void showProgress() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The date, time and duration setters each catch errors, so a null view only prints a stack
     * trace.
     */
    private void setDateText(String dateStr) {
        try {
            dateText.setText(dateStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDurationText(String dateStr) {
        try {
            durationText.setText(dateStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTimeText(String dateStr) {
        try {
            timeText.setText(dateStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for empty, non-numeric or out-of-int-range text; for example, an empty tail offset
     * field becomes 0. Callers cannot tell a typed 0 from a defaulted one.
     */
    private int parseIntSafe(String s) {
        int value = 0;
        try {
            value = Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Pads day and month by parsing the unpadded "d M yyyy" text and formatting it as dd-MM-yyyy,
     * so day 5 and month 3 come back as 05-03 followed by the year. month is 1-based here, so
     * callers add 1 to the picker's month first.
     */
    private String formatDate(int year, int month, int day) {
        String dates = day + " " + month + " " + year;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MM yyyy");
        Date date = null;
        try {
            date = simpleDateFormat.parse(dates);
        } catch (Exception e) {
            e.printStackTrace();
        }
        simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return simpleDateFormat.format(date);
    }

    /**
     * Opens the date dialog preset from time when it holds dd-MM-yyyy text, otherwise from today.
     * minDate and maxDate apply only when positive, so -1 leaves that bound open. The chosen date
     * is written to dateText through formatDate.
     */
    private void showDatePicker(Context ctx, long minDate, long maxDate, String time) {
        try {
            // Get Current Date
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            if (time != null && time.length() > 0) {
                // Splitting on dashes gives day, month and year. The month is made zero-based for
                // DatePickerDialog, so 03 becomes 2. Text without three parts throws, and the
                // catch skips showing the dialog.
                String[] parts = time.split("-");
                mDay = parseIntSafe(parts[0]);
                mMonth = parseIntSafe(parts[1]) - 1;
                mYear = parseIntSafe(parts[2]);
            }
            datePickerDialog = new DatePickerDialog(ctx, R.style.MyDatePickerDialogTheme,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, so 1 is added before formatDate.
                            setDateText(formatDate(year, (monthOfYear + 1), dayOfMonth));
                        }
                    }, mYear, mMonth, mDay);
            if (minDate > 0) {
                datePickerDialog.getDatePicker().setMinDate(minDate);
            }
            if (maxDate > 0) {
                datePickerDialog.getDatePicker().setMaxDate(maxDate);
            }

            // Clearing the field on dismiss lets onConfigurationChanged tell an open picker from a
            // closed one.
            datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    datePickerDialog = null;
                }
            });
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the same picker as the focus listener, but debounced. Keyboards of the four typed
     * fields are hidden first so they do not cover the dialog.
     */
    private View.OnClickListener onDateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (canClick()) {
                    hideAllKeyboards();
                    showDatePicker(ClsStartMeetingActivity.this,
                            System.currentTimeMillis() - 1000,
                            -1,
                            dateText.getText().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener onTimeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (canClick()) {
                    int h = 0, m = 0;
                    boolean defValue = false;

                    hideAllKeyboards();

                    // Only a five-character HH:mm text is parsed back, with hours from characters
                    // 0-1 and minutes from 3-4, so 14:45 gives 14 and 45. Any other length leaves
                    // defValue false, and the picker keeps its own current time. Non-digit text
                    // throws, and the catch skips the picker.
                    if (timeText != null && timeText.getText().toString().length() == 5) {
                        h = Integer.parseInt(timeText.getText().toString().substring(0, 2));
                        m = Integer.parseInt(timeText.getText().toString().substring(3, 5));
                        defValue = true;
                    }
                    // diff 0 keeps every minute selectable.
                    showTimePicker("time", getResources().getString(R.string.jive_selectTime), defValue, h, m, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener onDurationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (canClick()) {
                    int h = 0, m = 0;

                    hideAllKeyboards();
                    // Unlike the time handler, this always passes defValue true, so text that is
                    // not five characters opens the picker at 00:00.
                    if (durationText != null && durationText.getText().toString().length() == 5) {
                        h = Integer.parseInt(durationText.getText().toString().substring(0, 2));
                        m = Integer.parseInt(durationText.getText().toString().substring(3, 5));
                    }
                    // A step of 15 limits duration minutes to 00, 15, 30 and 45. The default 00:30
                    // opens on index 2.
                    showTimePicker("duration", getResources().getString(R.string.jive_selectDuration), true, h, m, 15);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called from onCreate before setContentView. It hides the keyboard only when an input method
     * is accepting text and some view has focus. HIDE_NOT_ALWAYS leaves a keyboard that the user
     * opened explicitly.
     */
    public void hideKeyboardOnStart(Activity activity) {
        try {
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                View v = activity.getCurrentFocus();
                if (v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always uses this activity's window; the activity argument is only used to resolve the color.
     * The translucent flag is cleared and the system-bar-background flag added because
     * setStatusBarColor only takes effect with that combination.
     */
    public void setTransparentStatusBar(final Activity activity) {
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.jiveResLib_app_color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fill starts on, so built bubble configs use color unless the user turns the toggle off.
     */
    public void setFillChecked(ToggleButton tb) {
        try {
            tb.setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Covers only the four typed fields, because the date, time and duration texts never show a
     * keyboard.
     */
    public void hideAllKeyboards() {
        try {
            hideKeyboardFor(topicNameEdit);
            hideKeyboardFor(pswdEdit);
            hideKeyboardFor(nameEdit);
            hideKeyboardFor(descriptionEdit);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the spinner with the colorNames string array, in array order, with the first entry
     * selected.
     */
    public void populateBorderColorSpinner(Spinner spinner, Context context) {
        try {
            String[] colorNames = context.getResources().getStringArray(R.array.colorNames);
            context.getResources().getIntArray(R.array.colors);
            List<String> list = new ArrayList<String>();

            Collections.addAll(list, colorNames);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(dataAdapter);
            spinner.setSelection(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three styles. Submit sends the selected position as strokeStyle: 0 Solid, 1 Dashed, 2
     * Dotted.
     */
    public void populateDashStyleSpinner(Spinner spinner, Context context) {
        try {
            List<String> list = new ArrayList<String>();

            list.add("Solid");
            list.add("Dashed");
            list.add("Dotted");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(dataAdapter);
            spinner.setSelection(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values 0 through 20, so each position equals its value.
     */
    public void populateWidthSpinner(Spinner spinner, Context context) {
        try {
            List<String> list = new ArrayList<String>();

            for (int i = 0; i <= 20; i++) {
                String width = String.valueOf(i);
                list.add(width);
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(dataAdapter);
            spinner.setSelection(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values 0 through 100, 101 entries, so each position equals its value; the default is 0.
     */
    public void populatePercentSpinner(Spinner spinner, Context context) {
        try {
            List<String> list = new ArrayList<String>();

            for (int i = 0; i <= 100; i++) {
                String percent = String.valueOf(i);
                list.add(percent);
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(dataAdapter);
            spinner.setSelection(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only these two constants are offered, labelled by their toString, in the order added here.
     */
    public void populateInOutSpinner(Spinner spinner, Context context) {
        try {
            List<String> list = new ArrayList<String>();

            list.add(TailArrangement.Left_Right.toString());
            list.add(TailArrangement.Diagonally_Opposite.toString());
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(dataAdapter);
            spinner.setSelection(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Labels follow BubbleShape.values() order, which submit relies on to turn the position back
     * into a constant. Used for both the top and the bottom shape spinners.
     */
    public void populateShapeSpinner(Spinner spinner, Context context) {
        try {
            BubbleShape[] types = BubbleShape.values();
            List<String> list = new ArrayList<String>();

            for (int i = 0; i < types.length; i++) {
                list.add(types[i].toString());
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(dataAdapter);
            spinner.setSelection(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submit passes the position as orientation: 0 for Vertical, 1 for Horizontal.
     */
    public void populateOrientationSpinner(Spinner spinner, Context context) {
        try {
            List<String> list = new ArrayList<String>();

            list.add("Vertical");
            list.add("Horizontal");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(dataAdapter);
            spinner.setSelection(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists BubbleCorner constants in values() order for the position-to-constant mapping in
     * submit.
     */
    public void populatePositionSpinner(Spinner spinner, Context context) {
        try {
            BubbleCorner[] rotators = BubbleCorner.values();
            List<String> list = new ArrayList<String>();

            for (int i = 0; i < rotators.length; i++) {
                list.add(rotators[i].toString());
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(dataAdapter);
            // Position 1 selects the second BubbleCorner constant as the default.
            spinner.setSelection(1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same list and default as populateBorderColorSpinner.
     */
    public void populateFillColorSpinner(Spinner spinner, Context context) {
        try {
            String[] colorNames = context.getResources().getStringArray(R.array.colorNames);
            context.getResources().getIntArray(R.array.colors);
            List<String> list = new ArrayList<String>();

            Collections.addAll(list, colorNames);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(dataAdapter);
            spinner.setSelection(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists BubbleOutline constants in values() order for the position-to-constant mapping in
     * submit.
     */
    public void populateDirectionSpinner(Spinner spinner, Context context) {
        try {
            BubbleOutline[] flippers = BubbleOutline.values();
            List<String> list = new ArrayList<String>();

            for (int i = 0; i < flippers.length; i++) {
                list.add(flippers[i].toString());
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(dataAdapter);
            // Position 1 selects the second BubbleOutline constant as the default.
            spinner.setSelection(1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists BubbleTail constants in values() order, first selected.
     */
    public void populateTailTypeSpinner(Spinner spinner, Context context) {
        try {
            BubbleTail[] rotators = BubbleTail.values();
            List<String> list = new ArrayList<String>();

            for (int i = 0; i < rotators.length; i++) {
                list.add(rotators[i].toString());
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(dataAdapter);
            spinner.setSelection(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists CornerStyle constants in values() order, first selected.
     */
    public void populateTipShapeSpinner(Spinner spinner, Context context) {
        try {
            CornerStyle[] flippers = CornerStyle.values();
            List<String> list = new ArrayList<String>();

            for (int i = 0; i < flippers.length; i++) {
                list.add(flippers[i].toString());
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(dataAdapter);
            spinner.setSelection(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists 10 through 100, 91 entries, so a position equals its value minus 10 and
     * setSelection(90) picks 100. initDefaults uses it for widthSpinner.
     */
    public void populateOpacitySpinner(Spinner spinner, Context context) {
        try {
            List<String> list = new ArrayList<String>();

            for (int i = 10; i <= 100; i++) {
                String pct = String.valueOf(i);
                list.add(pct);
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(dataAdapter);
            spinner.setSelection(90);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs bound views. Dates and times default to now and duration to 00:30, and each style
     * control gets its list and default selection. A failure anywhere stops the remaining steps.
     */
    public void initDefaults() {
        try {
            // The name text is memberName only when the field is hidden; a visible field starts
            // empty, with the cursor at the end.
            String strName = (showMemberNameUi ? "" : memberName);
            nameEdit.setText(strName);
            nameEdit.setSelection(strName.length());
            Date currentTime = new Date();
            // These formats match what showDatePicker and the time handler parse back.
            String date = DataUtils.formatDate(currentTime, "dd-MM-yyyy");
            String time = DataUtils.formatDate(currentTime, "HH:mm");
            dateText.setText(date);
            timeText.setText(time);
            // 00:30 is five characters, so the duration picker opens at hour 00 and minute index
            // 2.
            durationText.setText("00:30");

            populateShapeSpinner(shapeTopSpinner, this);
            populateShapeSpinner(shapeBottomSpinner, this);
            populateTailTypeSpinner(tailTypeSpinner, this);
            populateOpacitySpinner(widthSpinner, this);

            populateFillColorSpinner(outFillColorSpinner, this);
            populateFillColorSpinner(inFillColorSpinner, this);

            populateBorderColorSpinner(outBorderColorSpinner, this);
            populateBorderColorSpinner(inBorderColorSpinner, this);

            populatePercentSpinner(cornerRadiusSpinner, this);
            populateWidthSpinner(borderWidthSpinner, this);
            populateDashStyleSpinner(borderStyleSpinner, this);
            setFillChecked(fillToggle);

            populateInOutSpinner(inOutTypeSpinner, this);
            populateOrientationSpinner(tailOrientationSpinner, this);
            populatePositionSpinner(tailPositionSpinner, this);
            populateDirectionSpinner(tailDirectionSpinner, this);
            populateTipShapeSpinner(tailTipShapeSpinner, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero-pads 0 through 9 and uses String.valueOf for every other value, negatives included. For
     * example, 7 gives 07 and 45 gives 45.
     */
    private String padTwoDigits(int n) {
        return switch (n) {
            case 0 -> "00";
            case 1 -> "01";
            case 2 -> "02";
            case 3 -> "03";
            case 4 -> "04";
            case 5 -> "05";
            case 6 -> "06";
            case 7 -> "07";
            case 8 -> "08";
            case 9 -> "09";
            default -> String.valueOf(n);
        };
    }

    /**
     * Validates the form, builds a MeetingInfo and hands it to the presenter. The topic is
     * required, and so is the name when its field is shown. An immediate meeting also needs
     * MeetingManager's connection to be absent or ready; scheduled meetings skip that check. The
     * submit button stays disabled until a listener callback re-enables it.
     */
    public void submitMeeting() {
        try {
            String strTopic = topicNameEdit.getText().toString().trim();
            String strPswd = pswdEdit.getText().toString().trim();
            String strName = (showMemberNameUi ? nameEdit.getText().toString().trim() : memberName);
            String strDescription = descriptionEdit.getText().toString().trim();
            boolean isSchedule = scheduleCheckBox.isChecked();
            // Unscheduled meetings send empty date, time and duration strings, whatever the
            // pickers show.
            String scheDate = isSchedule ? dateText.getText().toString() : "";
            String scheTime = isSchedule ? timeText.getText().toString() : "";
            String scheDuration = isSchedule ? durationText.getText().toString() : "";

            if (strTopic.length() > 0 && (!showMemberNameUi || strName.length() > 0)) {
                errorMessageTv.setText("");

                // A null connection counts as ready, so the meeting is attempted. Only an existing
                // connection that reports not ready blocks the submit, with notReadyMessage.
                if (isSchedule || MeetingManager.getInstance().connection == null || MeetingManager.getInstance().connection.isReady()) {
                    boolean blDatePreferredSocket = dataSocketCheckBox.isChecked();
                    boolean blDateResendPreferredSocket = resendDataSocketCheckBox.isChecked();
                    boolean blScreenPreferredSocket = screenSocketCheckBox.isChecked();
                    boolean blAudioPreferredSocket = audioSocketCheckBox.isChecked();

                    // Each enum value is picked by spinner position through values(), so spinner
                    // lists must keep enum order.
                    BubbleShape shapeTypeTop = BubbleShape.values()[shapeTopSpinner.getSelectedItemPosition()];
                    BubbleShape shapeTypeBotom = BubbleShape.values()[shapeBottomSpinner.getSelectedItemPosition()];
                    // Blank or non-numeric heights become 0 through parseIntSafe and are then
                    // widened to float.
                    float shapeHeightTop = parseIntSafe(shapeHeightTopEdit.getText().toString().trim());
                    float shapeHeightBottom = parseIntSafe(shapeHeightBottomEdit.getText().toString().trim());
                    BubbleTail tailType = BubbleTail.values()[tailTypeSpinner.getSelectedItemPosition()];
                    // Stroke width is fixed at 2 dp converted to pixels for this device.
                    float strokeWidth = FileUtils.dpToPx(this, 2.0F);
                    int strokeStyle = borderStyleSpinner.getSelectedItemPosition();
                    boolean useColor = fillToggle.isChecked();
                    float tailWidth = parseIntSafe(tailWidthEdit.getText().toString().trim());
                    float tailHeight = parseIntSafe(tailHeightEdit.getText().toString().trim());
                    // The in/out spinner lists only Left_Right then Diagonally_Opposite. Its
                    // position maps to the right constant only while those are the first two
                    // values of TailArrangement, in that order.
                    TailArrangement inOutType = TailArrangement.values()[inOutTypeSpinner.getSelectedItemPosition()];
                    int orientation = tailOrientationSpinner.getSelectedItemPosition();
                    BubbleCorner position = BubbleCorner.values()[tailPositionSpinner.getSelectedItemPosition()];
                    float offset = parseIntSafe(tailOffsetEdit.getText().toString().trim());
                    BubbleOutline direction = BubbleOutline.values()[tailDirectionSpinner.getSelectedItemPosition()];
                    CornerStyle tipShape = CornerStyle.values()[tailTipShapeSpinner.getSelectedItemPosition()];

                    // The picker text dd-MM-yyyy is converted to yyyy-MM-dd for the MeetingInfo.
                    // If parsing fails, the original text is sent unchanged.
                    if (isSchedule) {
                        SimpleDateFormat originalDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        SimpleDateFormat targetDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                        Date date = null;
                        try {
                            date = originalDateFormat.parse(scheDate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (date != null) {
                            scheDate = targetDateFormat.format(date);
                        }
                    }

                    pendingMeeting = new MeetingInfo(strTopic, strPswd, strName, strDescription, isSchedule, scheDate, scheTime, scheDuration, MeetingManager.getInstance().getUserId());
                    // Bubble style values are read on every submit but attached only when the
                    // style section is enabled.
                    if (showMsgBgdOptions) {
                        BubbleConfig xmlSession = FileUtils.buildConfig(strokeWidth, strokeStyle, useColor, shapeTypeTop, shapeTypeBotom,
                                shapeHeightTop, shapeHeightBottom, tailType, tailWidth, tailHeight, inOutType, orientation,
                                position, offset, direction, tipShape);
                        pendingMeeting.setSession(xmlSession);
                    }
                    // The four socket checkboxes travel together as one TransferFlags through
                    // setAvatar.
                    pendingMeeting.setAvatar(new TransferFlags(blDatePreferredSocket, blDateResendPreferredSocket, blScreenPreferredSocket, blAudioPreferredSocket));

                    // Disabling the button before the call blocks a second submit while the
                    // launcher works. onMeetingFailed, showError, openGuestMeeting and
                    // startHostMeeting turn it back on. With a null presenter the button stays
                    // enabled and nothing is sent.
                    if (presenter != null) {
                        submitButton.setEnabled(false);
                        presenter.startMeeting(pendingMeeting);
                    }
                } else {
                    Toast.makeText(this, MeetingManager.getInstance().notReadyMessage, Toast.LENGTH_SHORT).show();
                }
            } else {
                // The topic is checked first, so an empty topic is reported even when the name is
                // also missing.
                errorMessageTv.setText(strTopic.length() == 0 ? "Enter Meeting topic." : showMemberNameUi ? "Enter your name." : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launcher callback. It shows the dialog and then the bar, and hides them in reverse order.
     */
    @Override
    public void showProgress(boolean shouldShow) {
        try {
            if (shouldShow) {
                showProgressDialog();
                showProgress();
            } else {
                hideProgress();
                dismissProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only re-enables submit so the user can retry; no message is shown here.
     */
    @Override
    public void onMeetingFailed() {
        try {
            submitButton.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logDebug(String message) {
    }

    /**
     * The message is not displayed; the button is re-enabled for a retry.
     */
    @Override
    public void showError(String message) {
        try {
            submitButton.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only re-enables submit; this screen does not open the guest meeting itself.
     */
    @Override
    public void openGuestMeeting(DeviceInfo info, String topic, String name, String deviceName, String meetingId) {
        try {
            submitButton.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches on info.isActive(). When it is false, MeetingManager opens the host meeting through
     * resultLauncher, whose callback later closes this activity. When it is true, the meeting id
     * becomes the link, the call is registered with MeetingManager and scheduled through
     * CallManager with the info's times and time zone, and the activity finishes at once.
     */
    @Override
    public void startHostMeeting(final MeetingInfo info, String meetingId, String fromId, String toId, String avatar, String name, String subject) {
        try {
            if (!info.isActive()) {
                MeetingManager.getInstance().launchHostMeeting(ClsStartMeetingActivity.this, resultLauncher, info, meetingId, fromId, toId, avatar, deviceId, false, null, name, subject);
            } else {
                info.setLink(meetingId);
                MeetingManager.getInstance().addPrivateCall(info);
                CallManager.getInstance().scheduleMeeting(meetingId, info.getMeetingId(), info.getTitle(), info.getOrganizer(), info.getStartTime(), info.getEndTime(),
                        fromId, toId, avatar, CallManager.getInstance().getCallerName(), info.getTimeZone(), name, subject,
                        MeetingManager.getInstance().getClientInfo(getApplicationContext()));
                finish();
            }
            // Runs on both paths, after finish too, so the button works again if the activity
            // stays open.
            submitButton.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared exit for cancel, back, the up button and the launcher result.
     */
    public void finishActivity() {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. requestWindowFeature must precede setContentView, extras must be read
     * before bindViews uses the flags, and views must be bound before initDefaults and
     * setListeners touch them. A failure at any step is caught and leaves the later steps undone.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setTransparentStatusBar(this);
            hideKeyboardOnStart(this);
            setContentView(R.layout.activity_start_jive_meeting);
            // The activity is passed both as the context and as the LauncherListener.
            presenter = new MeetingLauncher(this, ClsStartMeetingActivity.this);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Each key falls back to the same default as its field, so a missing extra changes
                // nothing.
                deviceId = extras.getString("strDeviceId", "");
                viewType = extras.getString("strViewType", "grid");
                showMemberNameUi = extras.getBoolean("blShowMemberNameUI", true);
                memberName = extras.getString("strMemberName", "");
                showSocketOptions = extras.getBoolean("blShowSocketOptions", true);
                showMsgBgdOptions = extras.getBoolean("blShowMsgBgdOptions", false);
            }
            bindViews();
            initDefaults();
            setListeners();
            createProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // Back goes straight to finishActivity without calling super.
            finishActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up button behaves like back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only forwards to super; the meeting result arrives through resultLauncher.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called only for configuration changes that the manifest marks as handled by the activity. An
     * open date picker is closed, then reopened 300 ms later on the main looper with the same
     * selection.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {

            if (datePickerDialog != null && datePickerDialog.isShowing()) {
                // The date is read before dismiss because the dismiss listener nulls
                // datePickerDialog. getMonth is zero-based, so 1 is added, and formatDate yields
                // dd-MM-yyyy, which showDatePicker parses back.
                final String todate = formatDate(datePickerDialog.getDatePicker().getYear(), (datePickerDialog.getDatePicker().getMonth() + 1),
                        datePickerDialog.getDatePicker().getDayOfMonth());
                datePickerDialog.dismiss();
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showDatePicker(ClsStartMeetingActivity.this,
                                    System.currentTimeMillis() - 1000,
                                    -1,
                                    todate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
