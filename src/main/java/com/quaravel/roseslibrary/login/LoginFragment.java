/*
 * Shows a sign-in form and hands the checked email and password to a LoginListener supplied by the
 * host, which runs the actual login. onCreateView inflates the layout, records the screen size
 * category in AppUtils.retryCount, fills the email field from the "username" argument, and wires
 * the login, close and forgot-password controls. login() validates the input, locks the form and
 * shows the progress dots before calling startLogin, and resetLoginState() reverses that locking
 * and clears the password. recoverPassword posts the email to the newpassword endpoint and reports
 * failures with toasts.
 */
package com.quaravel.roseslibrary.login;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.quaravel.roseslibrary.library.ProgressBarDot;
import com.quaravel.roseslibrary.library.ScreenSizeChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

    /**
     * The host implements this. setLoading(true) is sent when a login starts and setLoading(false)
     * from resetLoginState. startLogin receives the stripped email, the raw password, and
     * rememberMe in its showLoading slot.
     */
    public interface LoginListener {
        void setLoading(boolean isLoading);
        void startLogin(int pendingCount, String username, String password, boolean isLoginButton, boolean showProgress, boolean showLoading, boolean finishOnExit, boolean connectOnExit, int retryCount);
    }


    /**
     * Holds the "username" argument once onCreateView has read it, and stays an empty string until
     * then.
     */
    private String username = "";
    TextView loginButton;
    private EditText passwordField;
    private View rootView;
    private TextInputLayout passwordLayout;
    private ProgressBarDot progressBar;
    private LoginListener listener;
    /**
     * Set through setListener and forwarded unchanged as startLogin's showLoading argument.
     */
    private boolean rememberMe;
    AppUtils helper;
    private TextView emailText;


    public LoginFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private void login() {
        try {

            TextView email = rootView.findViewById(AppIds.emailInput);
            EditText password = rootView.findViewById(AppIds.passwordInput);

            String emailText2 = email.getText().toString().replaceAll("^\\s+", "");
            emailText2 = emailText2.replaceAll("\\s+$", "");

            String passwordText = password.getText().toString();
            if (helper.isEmailValid(emailText.getText().toString().trim())) {
                if (password.getText().toString().trim().length() > 5) {
                    if (listener != null) {
                        listener.setLoading(true);
                    }
                    // The controls are locked only when a listener exists. Without one, the form
                    // stays usable and no login starts, but the keyboard is still hidden.
                    if (listener != null) {
                        loginButton.setAlpha(0.3f);
                        loginButton.setEnabled(false);
                        passwordField.setEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);
                        // A button-started login always passes true, true, false, false and a
                        // trailing 0. AppUtils.pendingCount is read from shared static state at
                        // the moment of the call.
                        listener.startLogin(AppUtils.pendingCount, emailText2, passwordText, true, true, rememberMe, false, false, 0);
                    }
                    hideKeyboard(password);

                } else {
                    Toast.makeText(getContext(), this.getResources().getString(AppStrings.passwordTooShort), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), this.getResources().getString(AppStrings.invalidEmail), Toast.LENGTH_SHORT).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check lets the host call this before onCreateView has assigned the field.
     */
    public void clearPassword() {
        if (passwordField != null) {
            passwordField.setText("");
        }
    }

    /**
     * Sends the trimmed email to the newpassword endpoint through an ApiTask, whose onPostExecute
     * receives the response body or null. The integer "status" is turned into a string and
     * compared with "1". Any other value gives the processing-error toast, and a null body gives
     * the connection toast. A body without an integer status lands in the JSONException catch, and
     * the user sees no message.
     */
    private void recoverPassword() {
        try {
            String emailText2 = emailText.getText().toString().trim();
            if (helper.isEmailValid(emailText2)) {
                new ApiTask() {
                    @Override
                    protected void onPostExecute(String result) {
                        try {
                            if (result != null) {

                                JSONObject o = new JSONObject(result);

                                String status = Integer.toString(o.getInt("status"));
                                if (status.equals("1")) {
                                    getParentFragmentManager();
                                } else {
                                    //request error
                                    AppUtils.showToast(LoginFragment.this.getContext(), helper.getStringOrDefault("processingerroralert",getResources().getString(AppStrings.processingError)), Toast.LENGTH_SHORT);
                                }
                            } else {
                                Toast.makeText(getActivity(), "No Internet Conncection", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }.execute(new ApiUrlBuilder(AppUtils.baseUrl, "", Endpoint.newpassword).build(), new ApiRequest(Endpoint.newpassword).buildQuery(emailText2));
            } else {
                AppUtils.showToast(getContext(), helper.getStringOrDefault("loginformemailalert", getResources().getString(AppStrings.invalidEmail)), Toast.LENGTH_SHORT);
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * All wiring sits inside one catch-all. If a view id is missing, setup stops partway and the
     * partly wired rootView is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            this.setHasOptionsMenu(true);
            rootView = inflater.inflate(AppLayouts.fragmentLogin, container, false);
            helper = new AppUtils();
            // Runs before any view lookup because it needs only the fragment's context. It writes
            // the static AppUtils.retryCount, which RegisterFragment's keyboard listener also
            // reads.
            updateConnectionType();

            // Buttons
            loginButton = rootView.findViewById(AppIds.loginButton);
            passwordLayout = (TextInputLayout) rootView.findViewById(AppIds.passwordInputLayout);


            // Loading View
            progressBar = rootView.findViewById(AppIds.progressBar);
            progressBar.setVisibility(View.INVISIBLE);

            emailText = rootView.findViewById(AppIds.emailInput);
            // The email comes from the "username" argument each time; the reused fragment's saved
            // field text would put back an earlier email.
            emailText.setSaveEnabled(false);

            // Login button click
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    login();
                }
            });

            passwordField = rootView.findViewById(AppIds.passwordInput);
            // The password is cleared each time the view is created, so a new view starts with an
            // empty password field.
            passwordField.setText("");
            // A non-null "username" argument prefills the email field. A missing bundle or key
            // leaves the field as inflated.
            Bundle args = getArguments();
            if (args != null) {
                String username = args.getString("username");
                if (username != null) {
                    this.username = username;
                    emailText.setText(username);
                }
            }
            // Runs after helper and loginButton are assigned, because updateTitle does nothing
            // while either is null.
            updateTitle();
            passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // Enter key or the keyboard's done action submits the form
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                            || actionId == EditorInfo.IME_ACTION_DONE) {
                        login();
                    }
                    // Returning false leaves the editor's default handling of the action in place
                    // after login() has run.
                    return false;
                }
            });

            TextView close = (TextView) rootView.findViewById(AppIds.closeButton);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearPassword();
                    // The password is wiped first, so this instance holds no typed password once
                    // it leaves the parent's back stack.
                    getParentFragmentManager().popBackStack();
                }
            });

            TextView forgotPasswordButton = rootView.findViewById(AppIds.forgotPasswordButton);
            // The control is hidden but keeps its click handler, so making it visible is enough to
            // expose password recovery.
            forgotPasswordButton.setVisibility(View.INVISIBLE);
            forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recoverPassword();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Undoes the locking from login(): restores the button's opacity, re-enables the button and
     * password field, hides the progress dots, tells the listener loading has ended and clears the
     * password. The null checks let the host call it before the view exists.
     */
    public void resetLoginState(){
        try{
            if(loginButton != null){
                loginButton.setAlpha(1.0f);
                loginButton.setEnabled(true);
                passwordField.setEnabled(true);
            }
            if(progressBar != null){
                progressBar.setVisibility(View.INVISIBLE);
            }

            if(listener != null){listener.setLoading(false);}

            passwordField.setText("");

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void hideKeyboard(EditText editText) {
        if (editText != null) {
            try {

                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                // Nothing is sent unless an editor is taking input. HIDE_NOT_ALWAYS leaves a
                // keyboard that was shown with the forced flag.
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Stores the screen size category: 0 small, 1 normal, 2 large, 3 extra large
    void updateConnectionType() {
        // The checks run from smallest to largest and stop at the first match. If none matches, or
        // one throws, retryCount keeps its previous value.
        ScreenSizeChecker screenChecker = new ScreenSizeChecker();
        try {

            if (screenChecker.isSmallScreen(requireContext())) {
                AppUtils.retryCount = 0;
            } else if (screenChecker.isNormalScreen(requireContext())) {
                AppUtils.retryCount = 1;
            } else if (screenChecker.isLargeScreen(requireContext())) {
                AppUtils.retryCount = 2;
            } else if (screenChecker.isXLargeScreen(requireContext())) {
                AppUtils.retryCount = 3;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * login() reads both values at submit time, so calling this after the view exists still takes
     * effect.
     */
    public void setListener(LoginListener listener, boolean rememberMe) {
        this.listener = listener;
        this.rememberMe = rememberMe;
    }

    /**
     * Sets the login button's text from the "loginformtitle" value, with the loginTitle resource
     * as the fallback. It does nothing until onCreateView has assigned helper and loginButton.
     */
    public void updateTitle() {
        try {

            if (this.helper != null) {
                if (this.loginButton != null) {
                    this.loginButton.setText(helper.getStringOrDefault("loginformtitle",this.getResources().getString(AppStrings.loginTitle)));
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
