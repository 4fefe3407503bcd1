/*
 * Lets a user activate a new account by typing the activation code, and lets them ask for a fresh
 * code for the username passed in the fragment arguments. onCreateView binds the views and
 * listeners, and it must run before any other method here, because validation, both requests and
 * the loading helpers all read the fields it sets. Each request builds its URL from
 * AppUtils.baseUrl, AppUtils.deviceToken and an Endpoint, then runs an ApiTask. That task's
 * onPostExecute reads the JSON "status" number and treats 1 as success. Only the resend request
 * shows loading, through setLoading, which drives a dialog that is created lazily and the inline
 * progress bar.
 */
package com.quaravel.roseslibrary.login;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import ui.error.ErrorHandler;

import com.quaravel.roseslibrary.library.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateAccountFragment extends Fragment {

    /**
     * Gives alert text by key, falling back to the bundled resource string passed with it; used
     * for the processing-error toasts and the missing-code field error.
     */
    AppUtils localizer = new AppUtils();
    /**
     * Receives the JSON parsing failures from both request callbacks, together with the current
     * context.
     */
    ErrorHandler errorHandler = new ErrorHandler();

    private String termsText = "By creating an account, you agree to the Brightleaf Terms of Services and Privacy Policy";

    private ProgressBar progressBar;
    /**
     * Stays null until the first setLoading(true) builds it, and is reused for every later
     * request.
     */
    private Dialog progressDialog;

    EditText nameInput;
    EditText codeInput;
    EditText extraInput;
    EditText phoneInput;
    EditText referralInput;
    LinearLayout submitButton;
    TextView usernameView;
    TextView statusView;
    TextView titleView;
    TextView resendLink;


    /**
     * Filled from the "username" argument in onCreateView and sent as the only query value of a
     * resend; stays null when the arguments carry none.
     */
    private String username;
    /**
     * Loading is shown in onPreExecute and hidden in the finally block, so the dialog and bar come
     * down on every outcome, including a parse failure and the early return when the fragment is
     * detached.
     */
    private void resendActivationCode() {

        Endpoint endpoint = Endpoint.newaccountcode;

        String url = new ApiUrlBuilder(AppUtils.baseUrl, AppUtils.deviceToken, endpoint).build();
        String query = new ApiRequest(endpoint).buildQuery(this.username);

        ApiTask apiTask = new ApiTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setLoading(true);
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // Left while the request ran: no screen is there to show the answer.
                    if (getContext() == null) {
                        return;
                    }

                    String key;
                    if (result != null) {
                        JSONObject rootObject = new JSONObject(result);
                        // The number is turned into text before comparing: a status of 1 gives "1"
                        // and shows the sent text, 0 or any other value shows the failure text and
                        // a toast, and a missing or non-numeric status throws into the catch
                        // below.
                        key = Integer.toString(rootObject.getInt("status"));
                        if (!key.equals("1")) {
                            statusView.setText(getResources().getString(AppStrings.resendCodeFailed));
                            Toast.makeText(getActivity(), localizer.getStringOrDefault("processingerroralert", getResources().getString(AppStrings.processingError)), Toast.LENGTH_SHORT).show();
                        } else {
                            statusView.setText(getResources().getString(AppStrings.resendCodeSent));
                        }

                    } else {
                        // A null result is treated as no network reply.
                        Toast.makeText(getActivity(), "No Internet Conncection", Toast.LENGTH_SHORT).show();
                        statusView.setText(getResources().getString(AppStrings.resendCodeFailed));
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    errorHandler.handleError(getContext(), ex);
                } finally {
                    setLoading(false);
                }
            }

        };

        apiTask.execute(url, query);
    }

    /**
     * This task has no onPreExecute, so no loading is shown for it, and only a status other than 1
     * gives feedback, a processing-error toast; a status of 1 or a null result leaves the screen
     * as it is.
     */
    private void activateAccount() {

        Endpoint endpoint = Endpoint.newaccountactivate;
        String url = new ApiUrlBuilder(AppUtils.baseUrl, AppUtils.deviceToken, endpoint).build();
        // Trimmed the same way validateCodeInput checks it, so leading and trailing spaces never
        // reach the request. This screen asks for the code alone, so the name and password that
        // the request can also carry go empty and the account keeps those of its sign-up.
        String query = new ApiRequest(endpoint).buildQuery(this.codeInput.getText().toString().trim(), "", "", "", "");

        ApiTask apiTask = new ApiTask() {

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (getContext() == null) {
                        return;
                    }

                    String key;
                    if (result != null) {
                        JSONObject rootObject = new JSONObject(result);
                        key = Integer.toString(rootObject.getInt("status"));
                        if (!key.equals("1")) {
                            Toast.makeText(getActivity(), localizer.getStringOrDefault("processingerroralert", getResources().getString(AppStrings.processingError)), Toast.LENGTH_SHORT).show();
                        }

                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    errorHandler.handleError(getContext(), ex);
                }

            }

        };

        apiTask.execute(url, query);
    }

    /**
     * The null check covers calls made before onCreateView has bound the bar.
     */
    private void hideProgressBar() {
        try {
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.GONE);
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    private void dismissProgressDialog() {
        try {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void createProgressDialog() {
        try {

            // If construction throws, the outer catch swallows it and progressDialog stays null,
            // which showProgressDialog checks for.
            this.progressDialog = new Dialog(getContext());
            this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Neither back nor an outside touch closes it, so within this class only
            // setLoading(false) dismisses it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            try {
                // A transparent background, with the dim cleared below, keeps the screen behind
                // fully visible while the dialog is up.
                this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            this.progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showProgressBar() {
        try {
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    private void showProgressDialog() {
        try {

            // The dialog is created on first use, and the second check catches a creation that
            // failed inside createProgressDialog.
            if (this.progressDialog == null) {

                createProgressDialog();
                if (this.progressDialog == null) {
                    return;
                }
            }
            this.progressDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes when the code has at least one non-space character; for example "  " trims to length
     * 0, so the field shows the required-code error and the callers send nothing.
     */
    private boolean validateCodeInput() {

        int len = this.codeInput.getText().toString().trim().length();

        if (len > 0)
            return true;
        else {
            this.codeInput.setError(localizer.getStringOrDefault("activateaccountcodealert", getResources().getString(AppStrings.activationCodeRequired)));
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppLayouts.activateAccount, container, false);
        TextView messageView = (TextView) rootView.findViewById(AppIds.messageText);
        TextView termsView = (TextView) rootView.findViewById(AppIds.termsText);

        this.nameInput = (EditText) rootView.findViewById(AppIds.nameInput);
        this.phoneInput = (EditText) rootView.findViewById(AppIds.phoneInput);
        this.referralInput = (EditText) rootView.findViewById(AppIds.referralInput);
        this.progressBar = (ProgressBar) rootView.findViewById(AppIds.progressBar);
        // Hidden until a request starts; the indeterminate drawable is tinted red by multiplying
        // its colours.
        this.progressBar.setVisibility(View.GONE);
        this.progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);
        this.extraInput = (EditText) rootView.findViewById(AppIds.extraInput);
        this.titleView = (TextView) rootView.findViewById(AppIds.titleText);
        this.submitButton = (LinearLayout) rootView.findViewById(AppIds.submitButton);
        this.usernameView = (TextView) rootView.findViewById(AppIds.usernameText);
        this.resendLink = (TextView) rootView.findViewById(AppIds.resendLink);
        this.resendLink.setTextColor(Color.RED);
        // OR-ing in the underline flag keeps the text's other paint flags.
        this.resendLink.setPaintFlags(this.resendLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Only the activation code field is shown on this screen
        this.nameInput.setVisibility(View.GONE);
        this.phoneInput.setVisibility(View.GONE);
        this.referralInput.setVisibility(View.GONE);
        this.extraInput.setVisibility(View.GONE);
        this.codeInput = (EditText) rootView.findViewById(AppIds.codeInput);

        Bundle bundle = getArguments();
        // With no arguments, or no "username" key, the label is left untouched and the username
        // field stays null.
        if (bundle != null) {
            String username = bundle.getString("username");
            if (username != null) {
                this.username = username;
                this.usernameView.setText(username);
            }
        }

        this.codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on a hardware Enter key event or the keyboard's Done action. Returning
                // false leaves the event unconsumed, so the default editor handling still runs.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (validateCodeInput()) {
                        activateAccount();
                    }
                }
                return false;
            }
        });

        ((TextView) rootView.findViewById(AppIds.confirmButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same check as the keyboard path; an empty code stops here with the field error
                // shown.
                if (validateCodeInput()) {
                    activateAccount();
                }
            }
        });

        // The submit button repeats the validate-then-activate step of the Done key and the
        // confirm button.
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateCodeInput()) {
                    activateAccount();
                }
            }
        });

        // Bound after the listeners are attached but before the view is returned, so it is set
        // before any resend callback writes to it.
        this.statusView = (TextView) rootView.findViewById(AppIds.statusText);
        this.resendLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendActivationCode();
            }
        });


        return rootView;
    }

    /**
     * Shows the dialog before the bar, and on hiding removes the bar before the dialog; the dialog
     * steps catch any exception themselves.
     */
    public void setLoading(boolean isLoading) {
        try {
            if (isLoading) {
                showProgressDialog();
                showProgressBar();
            } else {
                hideProgressBar();
                dismissProgressDialog();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
