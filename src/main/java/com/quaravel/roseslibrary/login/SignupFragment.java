/*
 * Implements an Android sign-up screen: onCreateView binds the form and wires the button, the
 * container, the Enter and Done keys and the login links, and submitSignup trims and checks the
 * input before choosing one of two network paths. In confirmPasswordMode, which setListener must
 * set before the view is created, registerWithConfirmation posts to the setaccount endpoint and
 * passes the integer status to handleSignupResult. Otherwise createAccount checks the email, posts
 * to newaccount, builds a UserSession from the reply and hands it to the SignupListener. Both
 * requests disable the form through setFormEnabled while they run and re-enable it when the reply
 * arrives. createAccount also writes session values into static AppUtils fields, and the paths
 * that give up on a session pop the parent back stack to its root.
 */
package com.quaravel.roseslibrary.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.theme.AppIds;
import app.theme.AppLayouts;
import app.theme.AppStrings;
import app.theme.DefaultColors;
import api.request.ApiRequest;
import api.request.ApiTask;
import api.request.ApiUrlBuilder;
import api.request.Endpoint;
import app.login.Encryptor;
import app.web.WebViewFragment;
import app.session2.UserSession;

import com.quaravel.roseslibrary.library.AppUtils;
import com.quaravel.roseslibrary.library.ProgressBarDot;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import support.compat.content.ContextColors;

public class SignupFragment extends Fragment {
    /**
     * Host callbacks; each use checks for null, so a fragment without a listener still runs but
     * reports nothing.
     */
    private SignupListener listener;
    AppUtils appHelper = new AppUtils();
    /**
     * Chooses the path that submitSignup takes and whether the confirm-password field is shown;
     * only setListener sets it, and onCreateView reads it once, so it must be set before the view
     * is created.
     */
    private boolean confirmPasswordMode;
    /**
     * Filled from the "username" argument and handed back to LoginFragment when the sign-in title
     * is tapped.
     */
    private String savedUsername = "";
    /**
     * Text that setupTermsLinks wraps in a SpannableString for the terms view.
     */
    private String termsMessage = "";
    private View rootView;
    TextView emailField;
    private EditText nameField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private EditText promoField;
    private ProgressBarDot progressBar;
    private EditText referralField;
    TextView loginLink;
    CheckBox optInCheckBox;
    LinearLayout signUpContainer;
    private TextView headerTitle;
    private TextView subtitle;
    private TextView termsText;
    private TextView signInTitle;
    private TextView signUpButton;

    final String termsUrl = "https://legal-pages.example/terms/";
    final String privacyUrl = "https://legal-pages.example/privacy/";

    /**
     * Callbacks to the hosting screen: loading state while a request runs, the new session, a
     * successful confirmation-mode sign-up, and the return to login when createAccount gives up.
     */
    public interface SignupListener {
        void onReturnToLogin(boolean confirmPasswordMode);
        void setLoading(boolean loading);
        void onSessionCreated(Context context, UserSession session);
        void onSignupSucceeded(String emailId, String name, String password);
    }

    public SignupFragment() {
    }

    /**
     * Reads and checks the form, then starts one request or shows one short toast.
     */
    private void submitSignup() {
        try {
            // Each pattern pair strips leading and then trailing whitespace, so "  Ann Lee "
            // becomes "Ann Lee" and inner spaces stay.
            String emailId = this.emailField.getText().toString().replaceAll("^\\s+","").replaceAll("\\s+$","");
            String name = this.nameField.getText().toString().replaceAll("^\\s+","").replaceAll("\\s+$","");
            String password = this.passwordField.getText().toString().replaceAll("^\\s+","").replaceAll("\\s+$","");
            String referralCode = this.referralField.getText().toString().replaceAll("^\\s+","").replaceAll("\\s+$","");
            // An empty referral code is sent to the server as the literal "none".
            if (referralCode.trim().length() == 0) {
                referralCode = "none";
            }
            Toast toast;
            // Checks run in this order: empty password, then empty name, then a password under six
            // characters. For example, a five-character password with a name gives the
            // new-password alert, and an empty password gives that same alert even when the name
            // is also empty.
            if (password.length() > 0) {
                if (name.length() == 0) {
                    // Duration 0 is Toast.LENGTH_SHORT; the message is looked up in appHelper by
                    // key, with an empty fallback.
                    toast = Toast.makeText(getContext(), this.appHelper.getStringOrDefault("accountformfirstnamealert", ""), 0);
                } else if (password.length() < 6) {
                    toast = Toast.makeText(getContext(), this.appHelper.getStringOrDefault("passwordformnewpasswordalert", ""), 0);
                } else {
                    String phoneNumber = "self";
                    String language = "en";
                    // Confirmation mode sends the confirm-password text untrimmed, while the
                    // password was trimmed above.
                    if (this.confirmPasswordMode) {
                        registerWithConfirmation(name, emailId, this.confirmPasswordField.getText().toString(), password);
                        return;
                    }
                    // The fixed phone value, the language and an empty session token go to
                    // createAccount, which still checks the email before sending anything.
                    createAccount(emailId, name, password, referralCode, phoneNumber, language, "");
                    return;
                }
                toast.show();
                return;
            }
            Toast.makeText(getContext(), this.appHelper.getStringOrDefault("passwordformnewpasswordalert", ""), 0).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only status 1 and status 0 do anything. Any other value, such as the -1 sent for an empty
     * response, is ignored here. On success the listener is told first, then the first-sign-in
     * flag is cleared, then the Activity from getActivity() is finished.
     */
    private void handleSignupResult(int status, String name, String emailId, String password) {
        try {
            if (status == 1) {
                // When the fragment is detached, success does nothing at all: no listener call, no
                // preference write and no finishing of the Activity.
                if (getContext() != null) {
                    if (this.listener != null) {
                        this.listener.onSignupSucceeded(emailId, name, password);
                    }
                    markFirstSignInDone();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            } else if (status == 0) {
                // This fixed message is the only toast shown here; the empty-response toast comes
                // from the caller.
                Toast.makeText(getContext(), "Unable to Signup. Please try again", 0).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the form between idle and busy; the whole body is skipped until onCreateView has
     * bound signUpButton.
     */
    private void setFormEnabled(boolean enabled) {
        try {
            if (this.signUpButton != null) {
                if (this.listener != null) {
                    // The listener gets the opposite flag, so disabling the form reports loading
                    // as true.
                    this.listener.setLoading(!enabled);
                }
                // An alpha of 0.3 greys the button while the form is busy.
                this.signUpButton.setAlpha(enabled ? 1.0f : 0.3f);
                this.signUpButton.setEnabled(enabled);
                this.nameField.setEnabled(enabled);
                this.passwordField.setEnabled(enabled);
                // Visibility 4 is View.INVISIBLE and 0 is View.VISIBLE, so the progress dots show
                // only while the form is busy and keep their space otherwise.
                this.progressBar.setVisibility(enabled ? 4 : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a WebViewFragment for the given address inside the shared fragment container, passing
     * the address under the argument key "Url".
     */
    private void openWebPage(String url) {
        try {
            AppUtils.isReady = true;
            Fragment webViewFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("Url", url);
            webViewFragment.setArguments(bundle);
            Activity currentActivity = getActivity();
            // Clearing the container's views needs the Activity; when the fragment is detached the
            // replace below still runs.
            if (currentActivity != null) {
                ((FrameLayout) currentActivity.findViewById(AppIds.fragment_container)).removeAllViews();
            }
            // The replace goes on the back stack under the tag "WEBVIEW_FRAGMENT", so Back returns
            // to this screen.
            getParentFragmentManager().beginTransaction().addToBackStack(null).replace(AppIds.fragment_container, webViewFragment, "WEBVIEW_FRAGMENT").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records in the preferences file that the first sign-in has happened, by storing false under
     * "blFirstSignIn".
     */
    private void markFirstSignInDone() {
        try {
            // Mode 0 is Context.MODE_PRIVATE. requireContext throws when the fragment is detached,
            // and the catch only logs that.
            SharedPreferences sharedPref = requireContext().getSharedPreferences("dialogue_AppData_SharedPref", 0);
            if (sharedPref != null) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("blFirstSignIn", false);
                // apply writes to disk in the background, so the call returns before the value is
                // saved, although reads from memory see it at once.
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Confirmation-mode request: posts the name, email, confirm text and password to the
     * setaccount endpoint, with the current AppUtils.deviceToken in the URL, and passes the
     * reply's integer status to handleSignupResult.
     */
    public void registerWithConfirmation(String name, String emailId, String confirmPassword, String password) {
        try {
            Endpoint endpoint = Endpoint.setaccount;
            // execute takes two arguments, in order: the built URL and the encoded query.
            new ApiTask() {
                @Override
                protected void onPreExecute() {
                    try {
                        SignupFragment.this.setFormEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    try {
                        // Null and empty replies are handled the same way, as a missing
                        // connection.
                        if (result != null && result.length() > 0) {
                            JSONObject responseObject = new JSONObject(result);
                            // getInt throws when status is missing or can't be read as a number;
                            // the catch logs this, and the finally block still re-enables the
                            // form.
                            int status = responseObject.getInt("status");
                            SignupFragment.this.handleSignupResult(status, name, emailId, password);
                            return;
                        }
                        Toast.makeText(SignupFragment.this.getContext(), "Need Internet Connection", 0).show();
                        // -1 is neither handled status, so this call adds nothing beyond the toast
                        // above.
                        SignupFragment.this.handleSignupResult(-1, name, emailId, password);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after every reply, including the early return on success, so each
                        // reply re-enables the form.
                        SignupFragment.this.setFormEnabled(true);
                    }
                }
            }.execute(new String[]{new ApiUrlBuilder(AppUtils.baseUrl, AppUtils.deviceToken, endpoint).build(), new ApiRequest(endpoint).buildQuery(name, emailId, confirmPassword, password)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the name and password fields, each only if it is bound; the email field keeps its
     * text.
     */
    public void clearCredentialFields() {
        if (this.nameField != null) {
            this.nameField.setText("");
        }
        if (this.passwordField != null) {
            this.passwordField.setText("");
        }
    }

    /**
     * Returns the device's current UTC offset in whole minutes as a string. getOffset gives
     * milliseconds for this instant, so UTC+05:30 gives 19800000 / 1000 / 60 = "330" and UTC-05:00
     * gives "-300"; passing the current time includes daylight saving.
     */
    public String getTimezoneOffsetMinutes() {
        String offsetMinutes = "";
        try {
            return String.valueOf((TimeZone.getDefault().getOffset(new Date().getTime()) / 1000) / 60);
        } catch (Exception e) {
            e.printStackTrace();
            // An empty string comes back only when the lookup throws.
            return offsetMinutes;
        }
    }

    /**
     * Must be called before onCreateView for the mode to set the confirm-password field's
     * visibility; the mode also picks the request path on each submit.
     */
    public void setListener(SignupListener listener, boolean confirmPasswordMode) {
        this.listener = listener;
        this.confirmPasswordMode = confirmPasswordMode;
    }

    /**
     * Standard sign-up: checks the email, then posts to the newaccount endpoint with an empty
     * token in the URL. The query holds the fixed client string, phone, email, name, password,
     * promo code, timezone offset in minutes, language and session token, in that order.
     */
    void createAccount(String emailId, String name, String password, String promoCode, String phoneNumber, String language, String email_sessionToken) {
        try {
            if (this.appHelper.isEmailValid(emailId)) {
                Endpoint endpoint = Endpoint.newaccount;
                new ApiTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        SignupFragment.this.setFormEnabled(false);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        try {
                            // The form is re-enabled first, so every exit below, including returns
                            // and caught exceptions, leaves it usable.
                            SignupFragment.this.setFormEnabled(true);
                            // A null reply shows the processing-error text, taken from appHelper
                            // with the resource string as fallback.
                            if (result == null) {
                                Context context = SignupFragment.this.getContext();
                                SignupFragment fragment = SignupFragment.this;
                                AppUtils.showToast(context, fragment.appHelper.getStringOrDefault("processingerroralert", fragment.getResources().getString(AppStrings.processing_error)), 0);
                                return;
                            }
                            JSONObject response = new JSONObject(result);

                            // optString turns a numeric status into text, so 1 and "1" both match;
                            // a missing status gives an empty string and takes the error branch.
                            String status = response.optString("status");
                            if (status.equals("1")) {
                                String linkedservers = response.optString("session");
                                // The session must be non-empty and not the text "null". A success
                                // reply without a session skips both the session and the error
                                // toast, and falls through to the return-to-login steps.
                                if (!linkedservers.equals("") && !linkedservers.equals("null") && linkedservers.length() > 0) {
                                    Encryptor encryptor = new Encryptor();
                                    UserSession userSession = new UserSession();
                                    userSession.setSession(response.optString("session"));
                                    userSession.setName(response.optString("name"));
                                    userSession.setNumber(response.optString("number"));
                                    userSession.setId(response.optString("id"));
                                    userSession.setVersion(response.optString("version"));
                                    userSession.setImage(response.optString("image"));
                                    userSession.setThumbnail(response.optString("thumbnail"));
                                    userSession.setImageDateTime(response.optString("imagedatetime"));
                                    userSession.setNotify(response.optString("notify"));
                                    userSession.setConnect(response.optString("connect"));
                                    // Ports are read with optInt, so a missing or non-numeric
                                    // value becomes 0.
                                    userSession.setNotifyPort(response.optInt("notifyport"));
                                    userSession.setConnectPort(response.optInt("connectport"));
                                    userSession.setUpdate(response.optString("update"));
                                    // Settings for the returned number are loaded into the static
                                    // AppUtils.settings before updateSettings is called below.
                                    AppUtils.settings = SignupFragment.this.appHelper.loadSettings(SignupFragment.this.getContext(), response.optString("number"));
                                    // The setting is 0 by default and 2 when the opt-in box is
                                    // checked; onCreateView hides the box, but its checked state
                                    // is still read here.
                                    int setting = 0;
                                    if (SignupFragment.this.optInCheckBox.isChecked()) {
                                        setting = 2;
                                    }
                                    // The stored password is the result of Encryptor.encrypt,
                                    // called with the same fixed client string the request uses.
                                    userSession.setPassword(encryptor.encrypt("dialogueandroid", password));
                                    // These statics are shared with the rest of the app: the
                                    // session value becomes deviceToken, which
                                    // registerWithConfirmation later puts in its URL, and number
                                    // and id become userId and sessionToken.
                                    AppUtils.deviceToken = linkedservers;
                                    AppUtils.userId = response.optString("number");
                                    AppUtils.sessionToken = response.optString("id");
                                    // The date is stored as an eight-digit year-month-day string
                                    // in the device's default time zone.
                                    userSession.setDate(new SimpleDateFormat("yyyyMMdd").format(new Date()));
                                    if (SignupFragment.this.getContext() != null) {
                                        if (SignupFragment.this.listener != null) {
                                            // The listener receives the fully filled session
                                            // before the settings are updated.
                                            SignupFragment.this.listener.onSessionCreated(SignupFragment.this.getContext(), userSession);
                                        }
                                    }
                                    if (SignupFragment.this.appHelper != null) {
                                        AppUtils props = SignupFragment.this.appHelper;
                                        SignupFragment fragment = SignupFragment.this;
                                        // The opt-in value is passed to updateSettings for this
                                        // number, and the return skips the back-stack reset below.
                                        props.updateSettings(fragment.getContext(), response.optString("number"), setting);
                                        return;
                                    }
                                    return;
                                }
                            } else {
                                Context context = SignupFragment.this.getContext();
                                SignupFragment fragment = SignupFragment.this;
                                AppUtils.showToast(context, fragment.appHelper.getStringOrDefault("processingerroralert", fragment.getResources().getString(AppStrings.processing_error)), 0);
                            }
                            // No usable session: clear the back stack and return to the login screen
                            FragmentManager fm = SignupFragment.this.getParentFragmentManager();
                            // The count is read once before popping, and each popBackStack call
                            // queues one pop. With three entries, three pops run and the stack
                            // ends at its root.
                            int stackCount = SignupFragment.this.getParentFragmentManager().getBackStackEntryCount();
                            for (int i = 0; i < stackCount; i++) {
                                fm.popBackStack();
                            }
                            if (SignupFragment.this.listener != null) {
                                // The login screen is told which mode this fragment was in, and
                                // the name and password are cleared for a later visit.
                                SignupFragment.this.listener.onReturnToLogin(SignupFragment.this.confirmPasswordMode);
                            }
                            SignupFragment.this.clearCredentialFields();
                        } catch (JSONException e2) {
                            Context context = SignupFragment.this.getContext();
                            SignupFragment fragment = SignupFragment.this;
                            AppUtils.showToast(context, fragment.appHelper.getStringOrDefault("processingerroralert", fragment.getResources().getString(AppStrings.processing_error)), 0);
                            e2.printStackTrace();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                }.execute(new String[]{new ApiUrlBuilder(AppUtils.baseUrl, "", endpoint).build(), new ApiRequest(endpoint).buildQuery("dialogueandroid", phoneNumber, emailId, name, password, promoCode, getTimezoneOffsetMinutes(), language, email_sessionToken)});
                return;
            }
            // An invalid email stops here with a toast, and no request is sent.
            Toast.makeText(getContext(), this.appHelper.getStringOrDefault("loginformemailalert", ""), 0).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the terms text and the sign-in title text; onCreateView calls it once, after the views
     * are bound.
     */
    public void setupTermsLinks() {
        try {
            if (this.appHelper == null) {
                return;
            }
            if (this.termsText != null) {
                try {
                    String fullText = this.termsMessage;
                    SpannableString ss = new SpannableString(fullText);
                    // The link spans are built but never attached to the text
                    ClickableSpan clickableSpan1 = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            SignupFragment.this.openWebPage("https://legal-pages.example/terms/");
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Keeps the default link styling from the superclass and changes only
                            // the color.
                            ds.setColor(ContextColors.getColor(SignupFragment.this.requireContext(), DefaultColors.link_color));
                        }
                    };
                    ClickableSpan clickableSpan2 = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            SignupFragment.this.openWebPage("https://legal-pages.example/privacy/");
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(ContextColors.getColor(SignupFragment.this.requireContext(), DefaultColors.link_color));
                        }
                    };
                    termsText.setText(ss);
                    // LinkMovementMethod is what lets a TextView pass taps to ClickableSpan
                    // objects in its text.
                    termsText.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (this.signInTitle != null) {
                // The title text comes from appHelper's "signupactivationtitle" key, and is empty
                // if the key is missing.
                this.signInTitle.setText(this.appHelper.getStringOrDefault("signupactivationtitle", ""));
            }
        } catch (Resources.NotFoundException e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        this.rootView = inflater.inflate(AppLayouts.fragment_signup, container, false);
        this.headerTitle = (TextView) this.rootView.findViewById(AppIds.header_title);
        this.subtitle = (TextView) this.rootView.findViewById(AppIds.subtitle);
        this.emailField = (TextView) this.rootView.findViewById(AppIds.email_field);
        this.nameField = (EditText) this.rootView.findViewById(AppIds.name_field);
        this.passwordField = (EditText) this.rootView.findViewById(AppIds.password_field);
        this.loginLink = (TextView) this.rootView.findViewById(AppIds.login_link);
        this.promoField = (EditText) this.rootView.findViewById(AppIds.promo_field);
        this.referralField = (EditText) this.rootView.findViewById(AppIds.referral_field);
        // The referral field takes no space. An empty referral is then sent as "none".
        this.referralField.setVisibility(View.GONE);
        this.progressBar = (ProgressBarDot) this.rootView.findViewById(AppIds.progress_bar);
        // The progress dots start hidden but keep their space; setFormEnabled shows them while the
        // form is busy.
        this.progressBar.setVisibility(View.INVISIBLE);
        this.confirmPasswordField = (EditText) this.rootView.findViewById(AppIds.confirm_password_field);
        if (this.confirmPasswordMode) {
            this.confirmPasswordField.setVisibility(View.VISIBLE);
        } else {
            this.confirmPasswordField.setVisibility(View.GONE);
        }
        this.termsText = (TextView) this.rootView.findViewById(AppIds.terms_text);
        this.optInCheckBox = (CheckBox) this.rootView.findViewById(AppIds.opt_in_check_box);
        this.optInCheckBox.setVisibility(View.GONE);
        this.signInTitle = (TextView) this.rootView.findViewById(AppIds.sign_in_title);
        // The title starts invisible but still keeps its space in the layout.
        this.signInTitle.setVisibility(View.INVISIBLE);
        this.signUpContainer = (LinearLayout) this.rootView.findViewById(AppIds.sign_up_container);
        // Going back to login clears the name and password, then pops every back-stack entry.
        this.loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignupFragment.this.clearCredentialFields();
                FragmentManager fm = SignupFragment.this.getParentFragmentManager();
                int stackCount = SignupFragment.this.getParentFragmentManager().getBackStackEntryCount();
                for (int i = 0; i < stackCount; i++) {
                    fm.popBackStack();
                }
            }
        });
        // A "username" argument fills in the email and is kept for the sign-in title link.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String email = arguments.getString("username");
            if (email != null) {
                this.savedUsername = email;
                this.emailField.setText(email);
            }
        }
        setupTermsLinks();
        this.signInTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("username", SignupFragment.this.savedUsername);
                    // Opens a new LoginFragment that carries the saved username and adds it to the
                    // back stack, while the login link instead pops the stack.
                    Fragment loginFragment = new LoginFragment();
                    loginFragment.setArguments(bundle);
                    FragmentTransaction transaction = SignupFragment.this.getParentFragmentManager().beginTransaction();
                    transaction.replace(AppIds.fragment_container, loginFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.signUpButton = (TextView) this.rootView.findViewById(AppIds.sign_up_button);
        // The button and its container both submit, so a tap anywhere in the container counts as a
        // submit.
        this.signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SignupFragment.this.submitSignup();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.signUpContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SignupFragment.this.submitSignup();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Button sandBoxButton = (Button) this.rootView.findViewById(AppIds.sandbox_button);
        // Both extra buttons get press feedback through AppUtils.applyPressFeedback.
        AppUtils.applyPressFeedback(sandBoxButton, getActivity());
        sandBoxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        Button serverButton1 = (Button) this.rootView.findViewById(AppIds.server_button);
        AppUtils.applyPressFeedback(serverButton1, getActivity());
        serverButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                try {
                    // Key code 66 is KeyEvent.KEYCODE_ENTER and action 6 is
                    // EditorInfo.IME_ACTION_DONE, so a hardware Enter or the keyboard's Done key
                    // submits the form.
                    if ((event != null && event.getKeyCode() == 66) || actionId == 6) {
                        SignupFragment.this.submitSignup();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false lets the system still apply its default handling of the action,
                // such as closing the keyboard on Done.
                return false;
            }
        });
        return this.rootView;
    }
}
