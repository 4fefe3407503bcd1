/*
 * Shows a PIN change form with a current password field and new and confirm PIN fields, and posts
 * the values to the editpin endpoint through an ApiTask. Fields are checked when they lose focus,
 * on editor actions and in validateAndSubmit. validatePin holds the full rule set and is shared by
 * validateAndSubmit and the confirm field's Done action. onCreateView binds the views and
 * listeners and applies the hints, so the other methods assume it has run. The host, set through
 * setListener, receives the title, loading and completion callbacks.
 */
package app.about;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.theme.AppIds;
import app.theme.AppLayouts;
import app.theme.AppStrings;
import api.request.ApiRequest;
import api.request.ApiTask;
import api.request.ApiUrlBuilder;
import api.request.Endpoint;

import com.google.android.material.textfield.TextInputLayout;

import com.quaravel.roseslibrary.library.AppUtils;

import org.json.JSONObject;

/**
 * Form to change user PIN
 */

public class ChangePinFragment extends Fragment {
    /**
     * Bound in onCreateView and null until then; currentPinField is found by the
     * currentPasswordInput id.
     */
    EditText currentPinField;
    EditText newPinField;
    EditText confirmPinField;
    TextInputLayout currentLayout;
    TextInputLayout newLayout;
    TextInputLayout confirmLayout;


    Activity activity;

    /**
     * Created in onCreateView; applyHints does nothing while this is null.
     */
    AppUtils strings;


    /**
     * Every call site checks the listener for null before using it.
     */
    public interface ChangePinListener {
        /**
         * Notify the activity that the pin has been changed
         */
        public void onComplete();

        /**
         * Show & Hide the loading dialog view
         * <p>The progress parameter Will always be represented as a boolean value with <b>true</b> show the loading view and <b>false</b> hide the loading view</p>
         */
        public void setLoading(boolean progress);

        /**
         * Update the fragment title on the activity
         *
         * @param title     Title to be displayed on the activity
         */
        public void updateTitle(String title, boolean backIcon, boolean menuImage);
    }

    /**
     * Must be set before onCreateView for updateTitle to reach the host.
     */
    private ChangePinListener listener;
    private int mode;

    /**
     * On focus loss it dispatches by view id. The current field, found by the currentPasswordInput
     * id, runs validateCurrentPassword and the new PIN field runs validateNewPin. Only these two
     * fields carry this listener, and exceptions are printed.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean gainFocus) {
            try {
                EditText editTextView = ((EditText) view);
                if (!gainFocus) {
                    String text = editTextView.getText().toString().trim();
                    switch (editTextView.getId()) {
                        case AppIds.currentPasswordInput:
                            validateCurrentPassword();
                            break;

                        case AppIds.newPinInput:
                            validateNewPin();
                            break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };



    /**
     * Make a request to change the current pin
     */
    private void submitPinChange() {

        // onPreExecute shows the loading view and onPostExecute hides it in finally. The query
        // sends the current, new and confirm values trimmed, in that order.
        new ApiTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (listener != null)
                    listener.setLoading(true);
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    // A null reply only hides the loading view. An empty or non-JSON reply makes
                    // the parse throw, which the inner catch prints.
                    if (s != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String status = Integer.toString(jsonObject.getInt("status"));
                            // Status 1 completes the flow. Any other number shows the
                            // processingerroralert text, with the processingErrorMessage resource
                            // as fallback.
                            if (status.equals("1")) {
                                finishWithSuccess();
                            } else {
                                Toast toast = Toast.makeText(getActivity(), strings.getStringOrDefault("processingerroralert", getResources().getString(AppStrings.processingErrorMessage)), 0);
                                toast.show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } finally {
                    if (listener != null) {
                        listener.setLoading(false);
                    }
                }
            }
        }.execute(
                new ApiUrlBuilder(AppUtils.baseUrl, AppUtils.deviceToken, Endpoint.editpin).build(),
                new ApiRequest(Endpoint.editpin).buildQuery(currentPinField.getText().toString().trim(), newPinField.getText().toString().trim(), confirmPinField.getText().toString().trim()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Validate that the current password field is valid
     */
    public void validateCurrentPassword() {
        // A trimmed value under 6 characters sets the loginformpasswordalert error, with the
        // passwordAlertMessage resource as fallback; 6 or more clears it.
        try {
            if (currentPinField.getText().toString().trim().length() < 6) {
                currentLayout.setError(strings.getStringOrDefault("loginformpasswordalert", getResources().getString(AppStrings.passwordAlertMessage)));
            } else {
                currentLayout.setError(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only notifies the listener, if one is set; no keyboard handling is done here.
     */
    public void finishWithSuccess() {

        try {

            if (listener != null)
                listener.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(ChangePinListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Validate that the new pin field is valid
     */
    public void validateNewPin() {
        // The new PIN needs at least 4 trimmed characters: "123" sets the pinformnewpinalert error
        // and "1234" clears it.
        try {
            String text = newPinField.getText().toString().trim();
            if (text.length() < 4) {
                newLayout.setError(strings.getStringOrDefault("pinformnewpinalert", getResources().getString(AppStrings.newPinAlertMessage)));
            } else {
                newLayout.setError(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validate entered values and if valid, submit to the server
     */
    public boolean validateAndSubmit() {
        // Returns true only when validatePin passed and the request was started; on failure an
        // error is already showing.
        boolean ok = false;
        try {
            if (validatePin()) {
                ok = true;
                // Submit form
                submitPinChange();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ok;
    }

    /**
     * Checks the fields in order, clearing each passed check's error and stopping at the first
     * failure, whose layout gets the error text. Unlike the other validators it does not trim. For
     * example, current "pass12" and new "1234" pass, but a confirm of "1234 " fails on its
     * trailing space.
     */
    private boolean validatePin() {
        boolean ok = false;
        TextInputLayout errorLayout = null;
        String error = "";
        // A length above 5 is the same threshold as at least 6 characters.
        if (currentPinField.getText().toString().length() > 5) {
            currentLayout.setError(null);
            if (newPinField.getText().toString().length() >= 4) {
                newLayout.setError(null);
                if (confirmPinField.getText().toString().equals(newPinField.getText().toString())) {
                    confirmLayout.setError(null);
                    ok = true;
                } else {
                    errorLayout = confirmLayout;
                    error = strings.getStringOrDefault("pinformnewpinconfirmalert", "");
                }
            } else {
                errorLayout = newLayout;
                error = strings.getStringOrDefault("pinformnewpinalert", "");
            }
        } else {
            errorLayout = currentLayout;
            error = strings.getStringOrDefault("pinformcurrentpasswordalert", "");
        }
        // errorLayout stays null only when every check passed, so at most one error is set per
        // call.
        if (errorLayout != null) {
            errorLayout.setError(error);
        }
        return ok;
    }

    /**
     * Hints come from strings lookups with English fallbacks. Each layout is null-checked, and
     * nothing happens while strings is null.
     */
    public void applyHints() {
        try {
            if (strings != null) {
                if (currentLayout != null) {

                        currentLayout.setHint(strings.getStringOrDefault("currentpasswordtitle", "Current Password"));

                }

                if (newLayout != null) {
                    newLayout.setHint(strings.getStringOrDefault("newpintitle", "New Pin(4 or more numbers)"));
                }

                if (confirmLayout != null) {
                    confirmLayout.setHint(strings.getStringOrDefault("confirmnewpintitle", "Confirm New Pin"));
                }


            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated first because every lookup below searches this view.
        View v = inflater.inflate(AppLayouts.fragmentChangePin, container, false);

        // Created before applyHints, which skips all hints while strings is null.
        strings = new AppUtils();

        activity = getActivity();


        // The title reaches the host only if setListener was called before this point.
        if (listener != null) {
            listener.updateTitle("Change Pin", true, false);
        }

        newPinField = ((EditText) v.findViewById(AppIds.newPinInput));
        confirmPinField = ((EditText) v.findViewById(AppIds.confirmPinInput));
        currentPinField = ((EditText) v.findViewById(AppIds.currentPasswordInput));

        currentLayout = (TextInputLayout) v.findViewById(AppIds.currentPasswordLayout);
        newLayout = (TextInputLayout) v.findViewById(AppIds.newPinLayout);
        confirmLayout = (TextInputLayout) v.findViewById(AppIds.confirmPinLayout);

        // Only the current and new fields get focus checks; the confirm field is checked through
        // validatePin.
        currentPinField.setOnFocusChangeListener(focusListener);
        newPinField.setOnFocusChangeListener(focusListener);

        
         // Called after all three layouts are bound, since applyHints null-checks each one.
         applyHints();


        // Enter or Next on the current field checks it. Returning false keeps the default focus
        // movement.
        currentPinField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    validateCurrentPassword();
                }
                return false;
            }
        });
        // Enter or Done on the confirm field runs the full validatePin chain and submits only when
        // it returns true.
        confirmPinField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validatePin()) {
                        submitPinChange();
                    }
                }

                return false;
            }
        });

        // Enter or Next on the new PIN field checks only its length.
        newPinField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    validateNewPin();
                }
                return false;
            }
        });

        return v;
    }
}
