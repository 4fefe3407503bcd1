/*
 * Shows a password change form with current, new and confirm fields and a sign-out-all check box.
 * It checks the entries when a field loses focus, on editor actions and in validateAndSubmit, then
 * sends them through an ApiTask to the editpassword endpoint. onCreateView binds the views, wires
 * the listeners and applies the hints, so every other method assumes it has already run. The host
 * receives title updates, loading on and off, and either onSignOut or onComplete once the server
 * replies with status 1; it is set through setListener, which must be called before the view is
 * created for the title update to arrive.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.theme.AppIds;
import app.theme.AppLayouts;
import api.request.ApiRequest;
import api.request.ApiTask;
import api.request.ApiUrlBuilder;
import api.request.Endpoint;

import com.google.android.material.textfield.TextInputLayout;

import com.quaravel.roseslibrary.library.AppUtils;

import org.json.JSONObject;

/**
 * Form to change account password
 */

public class ChangePasswordFragment extends Fragment {
    /**
     * These views are assigned in onCreateView and are null before then; the validation methods
     * catch the exceptions this causes and only print them.
     */
    EditText currentPasswordField;
    EditText newPasswordField;
    EditText confirmPasswordField;
    CheckBox signOutAllCheckBox;
    TextInputLayout currentLayout;
    TextInputLayout newLayout;
    TextInputLayout confirmLayout;
    /**
     * Sent to the server as "yes" or "no". It is recomputed from the check box on each submit and
     * read again when the reply arrives, to choose between signing out and plain completion.
     */
    String signOutAllFlag = "no";


    Activity activity;

    /**
     * Helper created in onCreateView; applyHints skips all its work while this is still null.
     */
    AppUtils strings;


    /**
     * Callbacks to the hosting screen. Every call site checks the listener for null first, so
     * without one the form only loses title, loading and completion feedback.
     */
    public interface ChangePasswordListener {
        /**
         * Notify the activity that the password has been changed
         */
        public void onComplete();
        /**
         * Called instead of onComplete when the change succeeds with the sign-out-all box checked.
         */
        public void onSignOut();

        /**
         * Show & Hide the loading dialog view
         * <p>The progress parameter Will always be represented as a boolean value with <b>true</b> show the loading view and <b>false</b> hide the loading view</p>
         */
        public void setLoading(boolean progress);

        /**
         * Update the fragment title on the activity
         * @param title Title to be displayed on the activity
         */
        public void updateTitle(String title, boolean backIcon, boolean menuImage);
    }

    private ChangePasswordListener listener;
    private int mode;

    /**
     * Validates a field when it loses focus and ignores focus gain. It is attached only to the
     * current and confirm inputs, and the switch picks the check by view id. The cast and any
     * validation exception are caught and printed.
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
                        case AppIds.confirmPasswordInput:
                            validateConfirmPassword();
                            break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };



    /**
     * Execute a request to change the account password
     */
    private void submitPasswordChange() {
        // Read at submit time, so the request and the later reply handling both use the same flag
        // value.
        signOutAllFlag = signOutAllCheckBox.isChecked() ? "yes" : "no";

        // onPreExecute turns the loading view on and onPostExecute turns it off in its finally
        // block. The query sends the current, confirm and new password texts in that order,
        // untrimmed, followed by the flag, although the validators compare trimmed text.
        new ApiTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (listener!=null)
                    listener.setLoading(true);
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    // A null or empty reply skips JSON parsing and shows the processingerroralert
                    // text instead.
                    if (s != null && s.length() > 0) {
                        JSONObject jsonObject = new JSONObject(s);
                        // The numeric status is turned into a string before comparing. A reply of
                        // {"status":1} takes the success branch, any other number such as 0 shows
                        // the generic toast, and a missing or non-numeric status throws and is
                        // only printed.
                        String status = Integer.toString(jsonObject.getInt("status"));
                        if (status.equals("1")) {
                            // With the box checked and a listener set, onSignOut replaces
                            // finishWithSuccess. With the box checked but no listener,
                            // finishWithSuccess runs and only hides the keyboard.
                            if (signOutAllFlag.contentEquals("yes") && listener!=null)
                                listener.onSignOut();
                            else
                                finishWithSuccess();
                         } else {
                            // A duration of 0 is the value of Toast.LENGTH_SHORT.
                            Toast toast = Toast.makeText(getActivity(), "Oops Something went wrong, Try Again", 0);
                            toast.show();
                        }
                    } else {
                        Toast toast = Toast.makeText(getActivity(), strings.getStringOrDefault("processingerroralert", ""), 0);
                        toast.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Runs after success, failure or a parse exception alike, so the loading view
                    // is hidden on every path.
                    if (listener != null) {
                        listener.setLoading(false);
                    }
                }
            }
        }.execute(
                new ApiUrlBuilder(AppUtils.baseUrl, AppUtils.deviceToken, Endpoint.editpassword).build(),
                new ApiRequest(Endpoint.editpassword).buildQuery(currentPasswordField.getText().toString(), confirmPasswordField.getText().toString(), newPasswordField.getText().toString(), signOutAllFlag));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Validate that the current password field is valid
     */
    public void validateCurrentPassword() {
        // Checks length only: a trimmed value under 6 characters, such as "abc12", sets an error
        // on currentLayout, while 6 or more clears it.
        try {
            if (currentPasswordField.getText().toString().trim().length() < 6) {
                currentLayout.setError("Enter correct password");
            } else {
                currentLayout.setError(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hide the keyboard and notify the listener that the change is complete
     */
    public void finishWithSuccess() {

        try {
            // Closes the keyboard using the current password field's window token before telling
            // the host the change is done.
            strings.hideSoftKeyboard(getContext(), currentPasswordField.getWindowToken());

            if (listener != null)
                listener.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(ChangePasswordListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Check that the Confirm New Password Entry field is valid
     */
    public void validateConfirmPassword() {
        // Checks the confirm field's trimmed text but reports the result on newLayout. Under 6
        // characters gives the length error; otherwise strings.isValidInput decides whether the
        // character-set error shows. It does not compare the text with the new password, which
        // validateAndSubmit and the new field's editor action do.
        try {
            String text = confirmPasswordField.getText().toString().trim();
            if (text.length() < 6) {
                newLayout.setError("Password should contain at least 6 characters");
            } else if(!strings.isValidInput(text)){
                newLayout.setError("Password Should contain a-zA-Z0-9*()@#!$%^_& characters");
            } else {
                newLayout.setError(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validate the entered passwords and, if they are valid, submit the change to the server
     */
    public boolean validateAndSubmit() {
        // Checks in order: current length, confirm length, confirm characters, then confirm equal
        // to new. The first failure sets one error and stops. For example, current "secret1" with
        // new and confirm both "abc123" returns true when isValidInput accepts "abc123". True
        // means submitPasswordChange was started.
        boolean ok = false;
        try {
            String password = currentPasswordField.getText().toString().trim();
            if (password.length() < 6) {
                currentLayout.setError("Password should contain minimum 6 characters");
            }else {
                String confirm = confirmPasswordField.getText().toString().trim();
                if (confirm.length() < 6) {
                    newLayout.setError("Password should have minimum 6 characters");
                } else if (!strings.isValidInput(confirm)) {
                    newLayout.setError("Password Should contain a-zA-Z0-9*()@#!$%^_& characters");
                } else if (confirm.equals(newPasswordField.getText().toString().trim())) {
                    ok = true;
                    // Submit form
                    submitPasswordChange();
                } else {
                    confirmLayout.setError("Passwords do not match");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ok;
    }

    /**
     * Sets fixed hint texts on the three layouts and the check box label from the
     * signoutalldeviceslabel key. Each view is null-checked, and the whole block is skipped while
     * strings is null, that is, before onCreateView.
     */
    public void applyHints() {
        try {
            if (strings != null) {
                if (currentLayout != null) {

                        currentLayout.setHint("Current Password");

                }

                if (newLayout != null) {

                        newLayout.setHint("New Password");

                }

                if (confirmLayout != null) {

                        confirmLayout.setHint("Confirm New Password");

                }

                if (signOutAllCheckBox != null) {
                    signOutAllCheckBox.setText(strings.getStringOrDefault("signoutalldeviceslabel", ""));
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated first because every lookup below searches this view.
        View v = inflater.inflate(AppLayouts.fragmentChangePassword, container, false);

        // Created before applyHints runs, since applyHints does nothing while strings is null.
        strings = new AppUtils();

        activity = getActivity();


        // The title reaches the host only if setListener was called before the view was created.
        if (listener != null) {
            listener.updateTitle("Change Password", true, false);
        }


        currentPasswordField = ((EditText) v.findViewById(AppIds.currentPasswordInput));
        newPasswordField = ((EditText) v.findViewById(AppIds.newPasswordInput));
        signOutAllCheckBox = ((CheckBox) v.findViewById(AppIds.signOutAllCheck));
        // Tints the check box straight after it is found, before any other use.
        AppUtils.tintCheckBox(getContext(),signOutAllCheckBox);
        confirmPasswordField = ((EditText) v.findViewById(AppIds.confirmPasswordInput));
        // Only the current and confirm inputs get the focus listener; the new password input has
        // none.
        currentPasswordField.setOnFocusChangeListener(focusListener);
        confirmPasswordField.setOnFocusChangeListener(focusListener);

        currentLayout = (TextInputLayout) v.findViewById(AppIds.currentPasswordLayout);
        newLayout = (TextInputLayout) v.findViewById(AppIds.newPasswordLayout);
        confirmLayout = (TextInputLayout) v.findViewById(AppIds.confirmPasswordLayout);


        
         // Called after every layout and the check box are assigned, because applyHints
         // null-checks each one and would otherwise leave it without a hint.
         applyHints();

        // Enter or the Next action checks the current password. Returning false leaves the event
        // unconsumed, so focus still moves on as usual.
        currentPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    validateCurrentPassword();
                }
                return false;
            }
        });
        // The same pattern for the confirm field, running validateConfirmPassword on Enter or
        // Next.
        confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    validateConfirmPassword();
                }
                return false;
            }
        });

        newPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter or Done on the new password field runs the full check chain in the same
                // order as validateAndSubmit. It also clears each error once its check passes, and
                // submits only when every check passes.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    String text = currentPasswordField.getText().toString().trim();
                    if (text.length() < 6) {
                        currentLayout.setError("Password should contain minimum 6 characters");
                    } else {
                        currentLayout.setError(null);

                        String confirm = confirmPasswordField.getText().toString().trim();
                        if (confirm.length() < 6) {
                            newLayout.setError("Password should have minimum 6 characters");
                        } else {
                            newLayout.setError(null);

                            if (strings.isValidInput(confirm)) {
                                newLayout.setError(null);

                                // The trimmed confirm text must equal the trimmed new text. Only
                                // then are the confirm error cleared and the request sent.
                                if (confirm.equals(newPasswordField.getText().toString().trim())) {
                                    confirmLayout.setError(null);
                                    submitPasswordChange();
                                } else {
                                    confirmLayout.setError("Passwords do not match");
                                }
                            } else {
                                newLayout.setError("Password Should contain a-zA-Z0-9*()@#!$%^_& characters");
                            }
                        }
                    }
                }
                // Returning false leaves the default handling of the editor action to the system.
                return false;
            }
        });

        return v;
    }
}
