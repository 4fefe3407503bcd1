/*
 * Builds and runs an add-or-edit form for one event record: a title, a detail and a date picked
 * from a dialog. createView inflates the layout, caches its views and fills them from the record
 * when one was given, so it must run before submit, cancel or hideKeyboard. submit reads the
 * fields, converts the shown date to yyyy-MM-dd and calls save. save derives ids and timestamps,
 * passes everything to FormListener.onSave and then clears the form. Clicks on the date row go
 * through a one-second throttle before opening the picker.
 */
package com.ixteDex.casesBase.cases.base;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import app.res2.ErrorIds;
import app.res2.LayoutIds;
import app.res2.StringIds;
import app.res2.ViewIds;
import app.cases.config.ScreenUtils;
import app.cases.model.EventRecord;
import app.cases.types.ActionType;

import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EntryForm {

	private Context context;
    private Activity activity;
    private FormListener listener;
    private String initialText = "";

	/**
	 * Starts at construction time, so date clicks in the first second after the form is built are
	 * ignored.
	 */
	private long lastClickTime = System.currentTimeMillis();
	private final long clickDelayMs = 1000;

    private NestedScrollView scrollView;
    private EditText titleField;
    private EditText detailField;
	private TextView dateView;
	private RelativeLayout dateRow;
	private ImageView dateIcon;
	private RelativeLayout footerLayout;
	private TextInputLayout titleLayout;
	private TextInputLayout detailLayout;
	/**
	 * Not read here except to be passed through unchanged to onSave.
	 */
	private int entryType;

	/**
	 * A non-null record puts the form in edit mode: createView pre-fills from it and submit sends
	 * the edit action.
	 */
	private EventRecord entry;


	/**
	 * This constructor leaves the record null and the type 0, so the form always works in add
	 * mode.
	 */
	public EntryForm(Context context, Activity activity, FormListener listener) {
		this.context = context;
		this.activity = activity;
		this.listener = listener;
	}

	public EntryForm(Context context, Activity activity,
			FormListener listener, EventRecord entry, int entryType) {
		super();

		this.context = context;
		this.activity = activity;
		this.listener = listener;

		this.entry = entry;
		this.entryType = entryType;
	}

	/**
	 * Turns a stored "dd-MMM-yy HH:mm" value into "dd MMM yyyy", for example "05-Mar-24 14:30" to
	 * "05 Mar 2024". If parsing fails, formatting the null date throws, the catch prints it, and
	 * the input is returned unchanged. Month names follow the default locale.
	 */
	private String toDisplayDate(String dateString) {
		String parsedDate = dateString;
		SimpleDateFormat format = null;

		try {
			format = new SimpleDateFormat("dd-MMM-yy HH:mm");
			Date date = null;
			try {
				date = format.parse(dateString);
			} catch (ParseException pe) {
				pe.printStackTrace();
			}

			parsedDate = new SimpleDateFormat("dd MMM yyyy").format(date);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return parsedDate;
	}

	/**
	 * Turns the shown "dd MMM yyyy" text into "yyyy-MM-dd", for example "05 Mar 2024" to
	 * "2024-03-05". Null or empty input is returned as is, and text that does not parse, such as
	 * the placeholder, also comes back unchanged.
	 */
	private String toIsoDate(String date) {
		String parsedDate = date;
		SimpleDateFormat format = null;

		try {
			if (date != null && date.length() > 0) {
				format = new SimpleDateFormat("dd MMM yyyy");
				Date isoDate = null;
				try {
					isoDate = format.parse(date);
				} catch (ParseException pe) {
					pe.printStackTrace();
				}

				parsedDate = new SimpleDateFormat("yyyy-MM-dd").format(isoDate);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return parsedDate;
	}

	/**
	 * Expects a 1-based month, which is why the picker callback adds 1. For example, (2024, 3, 5)
	 * builds "5 3 2024", which parses and formats to "05 Mar 2024".
	 */
	private String formatPickedDate(int year, int monthOfYear, int dayOfMonth) {
		String date = dayOfMonth + " " + monthOfYear + " " + year;
		SimpleDateFormat format1 = new SimpleDateFormat("dd MM yyyy");
		Date reqDate = null;
		try {
			reqDate = format1.parse(date);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}

		return new SimpleDateFormat("dd MMM yyyy").format(reqDate);
	}

	// Ignores clicks that come within the delay of the last accepted one.
	private boolean allowClick() {
		boolean allowed = false;
		long currentClickTime = System.currentTimeMillis();
		// Example: if the last accepted click was at t=0 ms, a click at 600 ms is rejected without
		// moving lastClickTime, and a click at 1000 ms is accepted.
		if (currentClickTime - lastClickTime < clickDelayMs) {
			allowed = false;
		} else {
			lastClickTime = currentClickTime;
			allowed = true;
		}

		return allowed;
	}

	/**
	 * Puts the placeholder string back in the date view rather than leaving it empty.
	 */
	private void clearFields() {
		try {
			titleField.setText("");
			detailField.setText("");
			dateView
					.setText(context.getResources()
							.getString(
									(int) StringIds.datePlaceholder));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The stored date is converted to display form before it is shown. Null parts end up as empty
	 * text through the two setters.
	 */
	private void populateFields(EventRecord entry) {
		String title = "";
		String detail = "";
		String date = "";
		try {
			title = entry.getName();
			detail = entry.getDescription();
			date = entry.getDate();

			date = toDisplayDate(date);

			setTextViewValue(date, dateView);
			setEditTextValue(title, titleField);
			setEditTextValue(detail, detailField);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Null or empty values become "". A null view throws at setText, and the catch prints it.
	 */
	private void setEditTextValue(String value, EditText view) {
		try {
			if (value != null && value.length() > 0 && view != null) {
			} else {
				value = "";
			}
			view.setText(value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setTextViewValue(String value, TextView view) {
		try {
			if (value != null && value.length() > 0 && view != null) {
			} else {
				value = "";
			}
			view.setText(value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The picker opens on today's date. Calendar.MONTH is 0-based, which is what the dialog
	 * expects.
	 */
	private void showDatePicker(Context context) {
		int day = 0;
		int month = 0;
		int year = 0;
		final Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);

		// Create the new DatePicker dialog.
		DatePickerDialog dialog = new DatePickerDialog(context,
				ErrorIds.networkError,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String selectedDate = formatPickedDate(year,
								monthOfYear + 1, dayOfMonth);
						setDateLabel(selectedDate);
					}
				}, year, month, day);

		dialog.show();

	}

	private void setDateLabel(String date) {
		try {
			dateView.setText(date);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Nothing happens without a non-blank title. An edit reuses the record's key, timestamp and
	 * remote id, and makes a fresh timestamp only when the key is empty. An add uses one new
	 * timestamp string as the entry id, the remote timestamp and, parsed, the long timestamp, and
	 * both dates are the current time. A parse failure in the add branch leaves the timestamp at 0
	 * and goes on. In the edit branch it reaches the outer catch, so onSave is not called and
	 * false is returned.
	 */
	public boolean save(String id, String title, String detail, String date,
			int actionType) {
		boolean success = false;
		try {
			long timestampLong = 0;
			String remoteTimestamp = "";
			String entryId = "";
			String modifiedDate = "";
			String createdDate = "";

			if (title != null && title.trim().length() != 0) {
			} else {
				Toast.makeText(context, "Enter Title", Toast.LENGTH_SHORT)
						.show();
				return false; // Nothing is saved without a title.
			}

			if (actionType == ActionType.edit.getCode()) {
				remoteTimestamp = this.entry.getKey();
				timestampLong = this.entry.getTimestamp();

				if (remoteTimestamp == null || remoteTimestamp.length() <= 0) {
					remoteTimestamp = ScreenUtils.currentTimestamp();
					timestampLong = Long.parseLong(remoteTimestamp);
				}

				modifiedDate = this.entry.getModifiedAt();
				createdDate = currentDateTime();

				entryId = this.entry.getRemoteId();
			} else {
				try {
					entryId = ScreenUtils.currentTimestamp();
					timestampLong = Long.parseLong(entryId);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				modifiedDate = currentDateTime();

				remoteTimestamp = entryId;
				createdDate = modifiedDate;
			}

			if (listener != null) {
				listener.onSave(id, entryId, title, detail, date,
						modifiedDate, createdDate, actionType, timestampLong,
						remoteTimestamp, this.entryType);
			}

			// The fields are cleared only when a listener received the save.
			if (listener != null) {
				clearFields();
			}

			success = true;
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}

		return success;
	}

	/**
	 * The selected date is applied after populateFields, so a non-empty one replaces the record's
	 * own date. The layout is inflated with no parent.
	 */
	public View createView(Context context, String selectedDate) {
        View view = null;
		try {
			this.initialText = selectedDate;

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = (View) inflater.inflate((int) LayoutIds.entryFormLayout, null);

			titleField = (EditText) view.findViewById((int) ViewIds.titleInput);
			detailField = (EditText) view
					.findViewById((int) ViewIds.detailInput);
			titleLayout = (TextInputLayout) view.findViewById((int) ViewIds.titleLayoutId);
			detailLayout = (TextInputLayout) view
					.findViewById((int) ViewIds.detailLayoutId);
			dateView = (TextView) view.findViewById((int) ViewIds.dateViewId);
			this.scrollView = (NestedScrollView) view
					.findViewById((int) ViewIds.scrollViewId);
			this.dateRow = (RelativeLayout) view
					.findViewById((int) ViewIds.dateRowId);
			this.dateIcon = (ImageView) view
					.findViewById((int) ViewIds.dateIconId);
			this.footerLayout = (RelativeLayout) view
					.findViewById((int) ViewIds.footerLayoutId);
			
			// All three targets share one throttled listener, so a tap on the icon and a tap on
			// the row within one second count as a single click.
			dateRow.setOnClickListener(clickListener);
			dateView.setOnClickListener(clickListener);
			dateIcon.setOnClickListener(clickListener);

			// Keeps the date view from taking keyboard input, so the date comes only from the
			// picker.
			dateView.setCursorVisible(false);
			dateView.setShowSoftInputOnFocus(false);
			
			if (this.entry != null) {
				populateFields(this.entry);
			}

			if (selectedDate != null && selectedDate.length() > 0) {
				setTextViewValue(selectedDate, dateView);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return view;
	}

	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
        public
		void onItemSelected(AdapterView<?> parent, View arg1, int position,
				long arg3) {
		}

		@Override
        public
		void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
        public
		void onClick(View view) {
			if (allowClick()) {		
				hideKeyboard();
				showDatePicker(context);
			}
		}
	};

    /**
     * Builds "d-MMM-yyyy  H:mm" with English month names and two spaces. Only the minute is
     * zero-padded. For example, 5 March 2024 at 09:07 gives "5-Mar-2024  9:07".
     */
    public String currentDateTime() {
		String formattedDate = "";

		Calendar calendar = Calendar.getInstance();

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);

		String monthString = "Jan";

		switch (month) {
		case 0:
			monthString = "Jan";
			break;
		case 1:
			monthString = "Feb";
			break;
		case 2:
			monthString = "Mar";
			break;
		case 3:
			monthString = "Apr";
			break;
		case 4:
			monthString = "May";
			break;
		case 5:
			monthString = "Jun";
			break;
		case 6:
			monthString = "Jul";
			break;
		case 7:
			monthString = "Aug";
			break;
		case 8:
			monthString = "Sep";
			break;
		case 9:
			monthString = "Oct";
			break;
		case 10:
			monthString = "Nov";
			break;
		case 11:
			monthString = "Dec";
			break;

		default:
			break;
		}

		String minuteStr = String.valueOf(minute);
		// A one-character minute is mapped to its two-digit form, for example "7" to "07".
		if (String.valueOf(minute).length() < 2) {
			switch (minuteStr) {
			case "0": {
				minuteStr = "00";
				break;
			}
			case "1": {
				minuteStr = "01";
				break;
			}
			case "2": {
				minuteStr = "02";
				break;
			}
			case "3": {
				minuteStr = "03";
				break;
			}
			case "4": {
				minuteStr = "04";
				break;
			}
			case "5": {
				minuteStr = "05";
				break;
			}
			case "6": {
				minuteStr = "06";
				break;
			}
			case "7": {
				minuteStr = "07";
				break;
			}
			case "8": {
				minuteStr = "08";
				break;
			}
			case "9": {
				minuteStr = "09";
				break;
			}
			}
		}

		formattedDate = day + "-" + monthString + "-" + year + "  " + hour
				+ ":" + minuteStr;

		return String.valueOf(formattedDate);
	}

	/**
	 * The listener is told only while the scroll view is on screen. If it is not shown, or
	 * createView has not run, the call only hides the keyboard.
	 */
	public void cancel() {
		try {
			hideKeyboard();

			if (this.scrollView != null && this.scrollView.isShown()) {
				if (listener != null) {
					listener.onCancel();
					clearFields();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The date sent is the ISO form of the date view's text, and the action is edit when a record
	 * was given, otherwise add. It returns whatever save returns.
	 */
	public boolean submit(String id) {
		hideKeyboard();

		boolean success = false;
		try {
			int action;
			String time = dateView.getText().toString().trim();
			time = toIsoDate(time);
			if (time == null) {
				time = "";
			}

			String title = "";
			String detail = "";

			if (this.entry != null) {
				title = titleField.getText().toString();
				detail = detailField.getText().toString();

				action = ActionType.edit.getCode();
			} else {
				title = titleField.getText().toString();
				detail = detailField.getText().toString();

				action = ActionType.add.getCode();
			}

			success = save(id, title, detail, time, action);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		return success;
	}

	/**
	 * Hides the keyboard for the windows of both fields. Before createView the fields are null,
	 * and the resulting error is caught and printed.
	 */
	public void hideKeyboard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) titleField
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager != null) {
				inputManager.hideSoftInputFromWindow(titleField.getWindowToken(), 0);
			}

			inputManager = (InputMethodManager) detailField.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager != null) {
				inputManager
						.hideSoftInputFromWindow(detailField.getWindowToken(), 0);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * onSave receives both the caller's id and the entryId that save worked out, together with the
	 * computed dates, timestamps and type.
	 */
	public interface FormListener {
		public void onSave(String id, String entryId, String title,
				String detail, String date, String modifiedDate,
				String createdDate, int actionType, long timestamp,
				String remoteTimestamp, int entryType);

		public void onCancel();
	}

}
