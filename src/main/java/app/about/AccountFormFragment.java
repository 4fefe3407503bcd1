/*
 * Edits a user's account profile in a fragment: it fills a form from the fragment arguments, loads
 * country and language choices from the server, and posts the edited values back. onCreateView
 * reads the arguments and starts loadCountries, whose callback then starts loadLanguages; each
 * fills its list and a hidden spinner. The spinner listeners registered in onViewCreated copy the
 * chosen code into countryCode or languageCode and show the label in a read-only text field.
 * Gaining focus on the date, country or language field hides the keyboard and opens the date
 * picker or the matching spinner. submit validates the form, then submitAccount sends it and
 * reports loading, the saved name and completion through AccountFormListener.
 */
package app.about;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import api.request.ApiRequest;
import api.request.ApiTask;
import api.request.ApiUrlBuilder;
import api.request.Endpoint;

import app.theme.AppIds;
import app.theme.AppLayouts;
import app.theme.ThemeIds;

import com.google.android.material.textfield.TextInputLayout;
import com.quaravel.roseslibrary.library.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFormFragment extends Fragment {

    /**
     * Receives the loading, title, saved-name and completion callbacks; it may be null, and every
     * call site checks it first.
     */
    private AccountFormListener listener;

    /**
     * Callbacks to the host: setLoading brackets the save request, onNameSaved carries the name
     * the server returns (or the submitted one if that is blank), and onComplete ends the form.
     */
    public interface AccountFormListener {
        void updateTitle(String title, boolean primaryFlag, boolean secondaryFlag);
        void setLoading(boolean loading);
        void onNameSaved(String title);
        void onComplete();
    }

    EditText nameField, descriptionField, emailField, mobileField, dobField, languageField, countryField;
    Spinner countrySpinner, languageSpinner;
    /**
     * Copied from the fragment arguments in onCreateView. countryCode and languageCode start as
     * the argument defaults and are then overwritten by spinner selections; country and language
     * hold display names used to preselect the loaded lists.
     */
    String name, firstName, lastName, addName, number, email, mobile, since, country, defaultCountryCode, language, countryCode,
            defaultLanguageCode, languageCode, description, birthDate;
    public final int REQUEST_CODE_ONE = 3, PICK_IMAGE_REQUEST = 417, REQUEST_CODE_TWO = 419;
    private int birthMonthIndex;
    TextInputLayout dobLayout, nameLayout, numberLayout, mobileLayout, emailLayout, sinceLayout, descriptionLayout;
    private int selectedIndex;
    AppUtils translator;

    TextView titleView;
    /**
     * Same abbreviations the dd-MMM-yyyy format produces in Locale.US; onCreateView searches this
     * array to turn the middle part of a stored date into a 0-based month, e.g. "Mar" gives 2.
     */
    String[] monthNames
            = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Filled by loadCountries in sorted order, so spinner position i maps to countries.get(i),
     * which the selection listener depends on.
     */
    ArrayList<NamedValue> countries = new ArrayList<>();
    ArrayList<LabeledItem> languages = new ArrayList<>();


    Calendar calendar = Calendar.getInstance();

    /**
     * Requests the country map on a thread-pool executor and fills countries and the country
     * spinner in onPostExecute. The list is cleared first so a repeated call does not append
     * duplicates. The result arrives after onCreateView has returned and the fragment may be
     * detached by then, so adapter work is guarded by getActivity and getContext.
     */
    private void loadCountries() {
        try {
            countries.clear();
            Endpoint endpoint;
            new ApiTask() {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    try {
                        // A null or empty response and a status other than 1 both fall back to one
                        // entry built from the argument's country name and default code, so the
                        // spinner always has something selectable.
                        if (result != null && result.length() > 0) {
                            JSONObject lJsonObject = new JSONObject(result);
                            // Expected shape: status 1 plus a countries object mapping each code
                            // key to a display name; a missing key throws JSONException, which is
                            // only logged.
                            if (lJsonObject.getInt("status")==1) {
                                JSONObject jsonCountries = lJsonObject.getJSONObject("countries");
                                Iterator<String> iter = jsonCountries.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    String name = jsonCountries.getString(key);
                                    countries.add(new NamedValue(name, key));
                                 }
                                // Sorted before the display list is built so each adapter position
                                // and countries index stay identical. The entry whose name equals
                                // the argument country is preselected; with no match position 0 is
                                // used, and with several matches the last one wins.
                                Collections.sort(countries, new NameComparator());
                                List<String> stringCountries = new ArrayList<>();
                                int selectedIndex = 0;
                                for (int i = 0; i < countries.size(); i++) {
                                    String name = countries.get(i).getName();
                                    stringCountries.add(name);
                                    if(name.equals(country)){
                                        selectedIndex = i;
                                    }
                                }

                                if (getActivity() != null && getContext() != null) {
                                    StringListAdapter adapter = new StringListAdapter(getActivity(), getContext(), AppLayouts.spinnerItem, stringCountries);
                                    countrySpinner.setAdapter(adapter);
                                    // Setting the selection makes the spinner call the listener
                                    // from onViewCreated, which overwrites countryCode with the
                                    // selected entry's key.
                                    countrySpinner.setSelection(selectedIndex);
                                }
                            } else {
                                countries.add(new NamedValue(country, defaultCountryCode));
                                List<String> stringCountries = new ArrayList<>();
                                stringCountries.add(countries.get(0).getName());
                                if (getActivity() != null && getContext() != null) {
                                    StringListAdapter adapter = new StringListAdapter(getActivity(), getContext(), AppLayouts.spinnerItem, stringCountries);
                                    countrySpinner.setAdapter(adapter);
                                    countrySpinner.setSelection(0);
                                }
                            }
                        } else {
                            countries.add(new NamedValue(country, defaultCountryCode));
                            List<String> stringCountries = new ArrayList<>();
                            stringCountries.add(countries.get(0).getName());
                            if (getActivity() != null && getContext() != null) {
                                StringListAdapter adapter = new StringListAdapter(getActivity(), getContext(), AppLayouts.spinnerItem, stringCountries);
                                countrySpinner.setAdapter(adapter);
                                countrySpinner.setSelection(0);
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Outside the try, so languages load whether the country response succeeded,
                    // fell back or failed to parse; starting it here keeps the two requests in
                    // sequence.
                    if (getActivity() != null && getContext() != null) {
                        loadLanguages();
                    }
                }


            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new ApiUrlBuilder(AppUtils.baseUrl, AppUtils.deviceToken, endpoint=Endpoint.countries).build(),
                    new ApiRequest(endpoint).buildQuery());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the edited profile to the edit-account endpoint. birthDate is read from the field when
     * the query is built, not passed in, so it holds the last date picked or parsed. On status "1"
     * the listener gets the server's name, or the submitted name when the server returns a blank
     * one, and then onComplete; otherwise a translated error toast is shown.
     */
    private void submitAccount(final String name, final String countryCode, final String languageCode, final String description,
                               String email, String mobile) {
        try {
            final Endpoint endpoint;
            new ApiTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // onPreExecute runs on the main thread before the request, so the host shows
                    // loading before any network work starts.
                    if (listener != null) {
                        listener.setLoading(true);
                    }
                    showLoading();
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        if (result != null && result.length() > 0) {
                            JSONObject lJsonObject = new JSONObject(result);
                            // status is read as a string; optString turns a numeric 1 into "1", so
                            // both forms count as success.
                            String status = lJsonObject.optString("status");
                            String newName = lJsonObject.optString("name");
                            if (status.equals("1")) {
                                hideLoading();
                                if (listener != null) {
                                    if(newName.trim().length() == 0) {
                                        newName = name;
                                    }
                                    listener.onNameSaved(newName);
                                }
                                notifyFinished();
                            } else {
                                Toast.makeText(getContext(), translator.getStringOrDefault("processingerroralert", ""), Toast.LENGTH_SHORT).show();
                                hideLoading();
                            }
                        } else {
                            Toast.makeText(getContext(), translator.getStringOrDefault("processingerroralert", ""), Toast.LENGTH_SHORT).show();
                            hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideLoading();
                    } finally {
                        // The finally block clears loading after every response, including parse
                        // failures and the error branches.
                        if(listener != null){
                            listener.setLoading(false);
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new ApiUrlBuilder(AppUtils.baseUrl, AppUtils.deviceToken, endpoint=Endpoint.editaccount).build(),
                    new ApiRequest(endpoint).buildQuery(name, birthDate, countryCode, languageCode, description, email, mobile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same flow as loadCountries against the account-languages endpoint, with the map under
     * "list"; fills languages and the language spinner. It is started from the country callback,
     * so it runs only after the country response has been handled.
     */
    private void loadLanguages() {
        try {
            languages.clear();
            Endpoint endpoint;
            new ApiTask() {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    try {
                        if (result != null && result.length() > 0) {
                            JSONObject lJsonObject = new JSONObject(result);
                            if (lJsonObject.getInt("status")==1) {
                                JSONObject jsonLanguages = lJsonObject.getJSONObject("list");
                                Iterator<String> iter = jsonLanguages.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    String name = jsonLanguages.getString(key);
                                    languages.add(new LabeledItem(name, key));
                                }
                                Collections.sort(languages, new TitleComparator());
                                List<String> stringLanguages = new ArrayList<>();
                                int selectedIndex = 0;
                                for (int i = 0; i < languages.size(); i++) {
                                    String title = languages.get(i).getTitle();
                                    stringLanguages.add(title);
                                    // Preselects by the title that equals the argument language;
                                    // with no match position 0 is used.
                                    if(title.equals(language)){
                                        selectedIndex = i;
                                    }
                                }

                                if (getActivity() != null && getContext() != null) {
                                    StringListAdapter adapter = new StringListAdapter(getActivity(), getContext(), AppLayouts.spinnerItem, stringLanguages);
                                    languageSpinner.setAdapter(adapter);
                                    languageSpinner.setSelection(selectedIndex);
                                }
                            } else {
                                // Fallback: one entry from the argument language name and default
                                // code, so the spinner and languageCode still have a value.
                                languages.add(new LabeledItem(language, defaultLanguageCode));
                                List<String> stringLanguages = new ArrayList<>();
                                stringLanguages.add(languages.get(0).getTitle());
                                if (getActivity() != null && getContext() != null) {
                                    StringListAdapter adapter = new StringListAdapter(getActivity(), getContext(), AppLayouts.spinnerItem, stringLanguages);
                                    languageSpinner.setAdapter(adapter);
                                    languageSpinner.setSelection(0);
                                }
                            }
                        } else {
                            languages.add(new LabeledItem(language, defaultLanguageCode));
                            List<String> stringLanguages = new ArrayList<>();
                            stringLanguages.add(languages.get(0).getTitle());
                            if (getActivity() != null && getContext() != null) {
                                StringListAdapter adapter = new StringListAdapter(getActivity(), getContext(), AppLayouts.spinnerItem, stringLanguages);
                                languageSpinner.setAdapter(adapter);
                                languageSpinner.setSelection(0);
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new ApiUrlBuilder(AppUtils.baseUrl, AppUtils.deviceToken, endpoint=Endpoint.accountlanguages).build(),
                    new ApiRequest(endpoint).buildQuery());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both loading helpers catch exceptions thrown by the host's callback, so a failing callback
     * does not break the request flow.
     */
    private void hideLoading() {
        try{
            if(listener != null){
                listener.setLoading(false);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void showLoading() {
        try{
            if(listener != null){
                listener.setLoading(true);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the picker at the current date, since selectedDate is a fresh Calendar, and on
     * confirmation writes the chosen date into dobField and birthDate.
     */
    private void showDatePicker() {

        final Calendar selectedDate = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                selectedDate.set(Calendar.YEAR, year);
                selectedDate.set(Calendar.MONTH, monthOfYear);
                selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateField(dobField, selectedDate);
            }
        };


        new DatePickerDialog(getActivity(), ThemeIds.themeId, date,
                selectedDate.get(Calendar.YEAR),
                selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DAY_OF_MONTH)).show();

    }


    /**
     * Writes two formats of the same date: the field shows dd-MMM-yyyy while birthDate keeps
     * yyyy-MM-dd for the request; e.g. 5 March 1990 shows 05-Mar-1990 and stores 1990-03-05.
     * Locale.US keeps the month abbreviations in line with monthNames.
     */
    private void updateDateField(EditText editText, Calendar calendar) {
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            editText.setText(dateFormat.format(calendar.getTime()));
            birthDate = sdf.format(calendar.getTime());
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Spinner listeners are registered here because onCreateView has already bound the spinners.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Relies on countries being in adapter order; it copies the selected key into
                // countryCode, which submit validates, and shows the name in the read-only country
                // field.
                AccountFormFragment.this.countryCode = AccountFormFragment.this.countries.get(position).getValue();
                if(AccountFormFragment.this.countryField != null){
                    AccountFormFragment.this.countryField.setText(AccountFormFragment.this.countries.get(position).getName());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // languageCode comes from getSubtitle of the item at the same position as the
                // spinner, using the same index alignment as the country list.
                AccountFormFragment.this.languageCode = AccountFormFragment.this.languages.get(position).getSubtitle();
                if(AccountFormFragment.this.languageField != null){
                    AccountFormFragment.this.languageField.setText(AccountFormFragment.this.languages.get(position).getTitle());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Tells the host the form is done; called after a successful save and when the title view is
     * clicked.
     */
    public void notifyFinished(){
        try {
            if(listener != null){
                listener.onComplete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setListener(AccountFormListener listener) {
        this.listener = listener;
    }


    public void onImagePicked(String str) {

    }

    /**
     * Validates in order: a non-empty trimmed name, then a country code and a language code that
     * are non-empty and not "none". The first failure stops with a name error or a translated
     * toast, and submitAccount is called only when all three pass. Email, mobile and description
     * are trimmed but sent without checks.
     */
    public void submit() {
        try {
            String name = nameField.getText().toString().trim();;
            String description = descriptionField.getText().toString().trim();
            String email = emailField.getText().toString().trim();
            String mobile = mobileField.getText().toString().trim();

            if (name.length() > 0) {
                // Clears an earlier name error once the name passes.
                nameLayout.setError(null);
                if (countryCode.length() > 0 && !countryCode.equals("none")) {
                    if (languageCode.length() > 0 && !languageCode.equals("none")) {
                        submitAccount(name, countryCode, languageCode, description, email, mobile);
                    } else {
                        Toast.makeText(getContext(), translator.getStringOrDefault("accountformlanguagealert", ""), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), translator.getStringOrDefault("accountformcountryalert", ""), Toast.LENGTH_LONG).show();
                }
            } else {
                nameLayout.setError(translator.getStringOrDefault("namealert", "Enter Name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Hides the soft keyboard for each of the three picker fields and clears their focus, so the
     * next touch gives the field focus again and reopens its picker through focusListener.
     */
    public void hideKeyboard() {
        try {
            final InputMethodManager dobImm = (InputMethodManager) dobField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (dobImm != null) {
                dobImm.hideSoftInputFromWindow(dobField.getWindowToken(), 0);
            }
            dobField.clearFocus();

            final InputMethodManager countryImm = (InputMethodManager) countryField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (countryImm != null) {
                countryImm.hideSoftInputFromWindow(countryField.getWindowToken(), 0);
            }

            countryField.clearFocus();
            final InputMethodManager languageImm = (InputMethodManager) languageField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (languageImm != null) {
                languageImm.hideSoftInputFromWindow(languageField.getWindowToken(), 0);
            }
            languageField.clearFocus();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == PICK_IMAGE_REQUEST) {
                Uri filePath = data.getData();
                if (filePath != null) {
                    onImagePicked(new AppUtils().getRealPathFromUri(getActivity(), filePath));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Attached to the date, country and language fields, which show no cursor or keyboard and act
     * as buttons. Gaining focus hides the keyboard and opens the date picker or clicks the
     * matching hidden spinner; losing focus has no effect.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            try {
                EditText editText = (EditText) v;

                if (!hasFocus) {
                    editText.getText().toString().trim();
                    if (editText.getId() == AppIds.watchedField) {
                        // nothing happens when this field loses focus
                    }

                } else {
                    int id = editText.getId();
                    if (id == AppIds.dobField) {
                        hideKeyboard();
                        showDatePicker();
                    } else if (id == AppIds.countryField) {
                        hideKeyboard();
                        countrySpinner.performClick();
                    } else if (id == AppIds.languageField) {
                        hideKeyboard();
                        languageSpinner.performClick();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

    /**
     * Binds the views, turns the three picker fields into triggers that take no typing, copies the
     * arguments into fields, starts loading the choices and fills the form. Without arguments
     * nothing is loaded and the codes stay null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(AppLayouts.accountForm, container, false);
        countrySpinner = (Spinner) rootView.findViewById(AppIds.countrySpinner);
        languageSpinner = (Spinner) rootView.findViewById(AppIds.languageSpinner);
        dobField = (EditText) rootView.findViewById(AppIds.dobField);
        countryField = (EditText) rootView.findViewById(AppIds.countryField);
        languageField = (EditText) rootView.findViewById(AppIds.languageField);
        dobLayout = (TextInputLayout) rootView.findViewById(AppIds.dobLayout);
        nameLayout = (TextInputLayout) rootView.findViewById(AppIds.nameLayout);
        mobileLayout = (TextInputLayout) rootView.findViewById(AppIds.mobileLayout);
        emailLayout = (TextInputLayout) rootView.findViewById(AppIds.emailLayout);
        descriptionLayout = (TextInputLayout) rootView.findViewById(AppIds.descriptionLayout);
        sinceLayout = (TextInputLayout) rootView.findViewById(AppIds.sinceLayout);
        numberLayout = (TextInputLayout) rootView.findViewById(AppIds.numberLayout);

        // The spinners stay invisible but still open their dropdowns on performClick; the text
        // fields show the choice.
        countrySpinner.setVisibility(View.INVISIBLE);
        languageSpinner.setVisibility(View.INVISIBLE);


        countryField.setOnFocusChangeListener(focusListener);
        languageField.setOnFocusChangeListener(focusListener);
        dobField.setOnFocusChangeListener(focusListener);

        countryField.setCursorVisible(false);
        languageField.setCursorVisible(false);

        dobField.setCursorVisible(false);
        countryField.setShowSoftInputOnFocus(false);
        languageField.setShowSoftInputOnFocus(false);
        dobField.setShowSoftInputOnFocus(false);


        Bundle bundle = this.getArguments();
        if (bundle != null) {
            name = bundle.getString("name");
            firstName = bundle.getString("firstname");
            lastName = bundle.getString("lastname");
            addName = bundle.getString("addname");
            number = bundle.getString("number");
            email = bundle.getString("email");
            mobile = bundle.getString("mobile");
            country = bundle.getString("country");
            defaultCountryCode = bundle.getString("countrycode");
            // Codes start at the argument defaults so submit has values before the spinners load,
            // and the fallback entries reuse them.
            countryCode = defaultCountryCode;
            language = bundle.getString("language");
            defaultLanguageCode = bundle.getString("languagecode");
            languageCode = defaultLanguageCode;
            description = bundle.getString("description");
            since = bundle.getString("since");
            // Called only after country, language and their default codes are read, because the
            // async callbacks use them to preselect entries and build the fallback.
            loadCountries();
            String born = bundle.getString("born");
            if (born != null && born.length() > 0) {
                try {
                    // the displayed date (dd-MMM-yyyy) is converted to the format sent to the server
                    DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    // E.g. born "05-Mar-1990" becomes birthDate "1990-03-05"; a parse failure
                    // shows the error in a toast and leaves birthDate unchanged.
                    birthDate = sdf.format(dateFormat.parse(born));
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage() + "strGetDateFromSpinner", Toast.LENGTH_LONG).show();
                }
            }

            // A null or empty born shows the translated Date of Birth hint instead of a value.
            if (born == null) {
                if (dobLayout != null && translator != null) {
                    dobLayout.setHint(translator.getStringOrDefault("dateofbirthtitle", "Date of Birth"));
                }
            } else {
                try {
                    if (born.length() > 0) {
                        dobField.setText(born);
                        // Splitting "05-Mar-1990" on "-" gives day 05, month Mar and year 1990;
                        // Mar matches monthNames at index 2, and the three parts are set on
                        // calendar. An unknown month keeps the previous birthMonthIndex, and a
                        // split with too few parts throws and is only logged.
                        String[] bornSplit = born.split(Pattern.quote("-"));
                        int bornYear = Integer.parseInt(bornSplit[2]);
                        calendar.set(calendar.YEAR, bornYear);
                        for (int i = 0; i < monthNames.length; i++) {
                            if (monthNames[i].equals(bornSplit[1])) {
                                birthMonthIndex = i;
                                break;
                            }
                        }
                        calendar.set(calendar.MONTH, birthMonthIndex);
                        calendar.set(calendar.DAY_OF_MONTH, Integer.parseInt(bornSplit[0]));
                    } else {
                        if (dobLayout != null && translator != null) {
                            dobLayout.setHint(translator.getStringOrDefault("dateofbirthtitle", "Date of Birth"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


        // Reaches the host only if setListener was called before the view was created.
        if (listener != null) {
            listener.updateTitle(name, true, false);
        }

        titleView = (TextView) rootView.findViewById(AppIds.titleView);
        titleView.setText(firstName);
        titleView.setVisibility(View.GONE);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyFinished();
            }
        });

        nameField = (EditText) rootView.findViewById(AppIds.nameField);
        emailField = (EditText) rootView.findViewById(AppIds.emailField);
        mobileField = (EditText) rootView.findViewById(AppIds.mobileField);

        emailField.setVisibility(View.VISIBLE);
        mobileField.setVisibility(View.VISIBLE);
        descriptionField = (EditText) rootView.findViewById(AppIds.descriptionField);


        // The strings "null" and "none" count as missing, like null or empty, and leave the field
        // blank; the same rule applies to email, mobile and description below.
        if (name != null && name.length() > 0 && !name.contentEquals("null") && !name.contentEquals("none")) {
            nameField.setText(name);
        }else{
            nameField.setText("");
        }


        if (email != null && email.length() > 0 && !email.contentEquals("null") && !email.contentEquals("none")) {
            emailField.setText(email);
        }else{
            emailField.setText("");
        }

        if (mobile != null && mobile.length() > 0 && !mobile.contentEquals("null") && !mobile.contentEquals("none")) {
            mobileField.setText(mobile);
        }else{
            mobileField.setText("");
        }

        if (description != null && description.length() > 0 && !description.contentEquals("null") && !description.contentEquals("none")) {
            descriptionField.setText(description);
        }else{
            descriptionField.setText("");
        }

        // Created here, after the argument parsing above, so it is set before submit or a save
        // request can use it.
        translator = new AppUtils();

        dobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Validates the name when Enter is pressed or the keyboard's Next action fires;
                // "none" in any letter case counts as empty. Returning false lets the default
                // action, such as moving focus, still run.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    final String strCheckMobile = nameField.getText().toString().trim();
                    if (strCheckMobile.length() >= 1 && !strCheckMobile.toLowerCase().equals("none")) {
                        nameLayout.setError(null);
                    } else {
                        nameLayout.setError("Enter correct name");
                    }

                }
                return false;
            }
        });



        // Any editor action on the description field, such as its keyboard action button, submits
        // the form.
        descriptionField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit();
                return false;
            }
        });




        return rootView;
    }
}
