/*
 * Runs the first step of sign-up. The user either submits an email, which is checked against the
 * verifyaccount endpoint, or asks for an account to be created automatically through the
 * newaccount endpoint. Results go to a RegisterListener supplied by the host: onEmailVerified or
 * onEmailRejected after verification, and saveAccount with a filled UserSession after an account
 * is created. setListener has to be called before the view is created, because onCreateView reads
 * finishOnExit for the button label and calls onRegisterPageReady. Tapping the email field also
 * starts a layout listener that saves the keyboard height to shared preferences until
 * onDestroyView removes it.
 */
package com.quaravel.roseslibrary.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import app.login.Encryptor;
import app.session2.UserSession;

import com.quaravel.roseslibrary.library.AppUtils;
import com.quaravel.roseslibrary.library.ProgressBarDot;
import com.quaravel.roseslibrary.library.ScreenSizeChecker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment {

    private View rootView;
    AppUtils helper;
    private EditText emailField;
    private ImageView submitButton;
    private LinearLayout hintLayout;
    private TextView createAccountButton;
    private ProgressBarDot progressBar;
    private RegisterListener listener;
    /**
     * When true, the create-account button is labelled as an exit button and finishes the activity
     * instead of calling the newaccount endpoint.
     */
    private boolean finishOnExit;
    /**
     * This is the view whose tree currently holds keyboardListener. It is kept so the listener can
     * be removed from the same observer it was added to.
     */
    private View keyboardView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;


    /**
     * setLoading brackets the verification request: true in onPreExecute and false in
     * onPostExecute.
     */
    public interface RegisterListener {
        void setLoading(boolean isLoading);

        void onRegisterPageReady();
        void onEmailVerified(String email);
        void onEmailRejected(String email);
        void saveAccount(Context context, UserSession userSession);
    }

    public RegisterFragment() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Detaches the keyboard listener before the view is torn down. Otherwise the callback
        // would keep the old view reachable and keep writing preferences on later layout passes.
        if (keyboardListener != null && keyboardView != null) {
            keyboardView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        keyboardListener = null;
        keyboardView = null;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(AppLayouts.fragmentRegister, container, false);
        helper = new AppUtils();
        // Must run before the keyboard listener can fire, because the landscape height estimate
        // reads the AppUtils.retryCount set here.
        updateConnectionType(getContext());
        submitButton = rootView.findViewById(AppIds.submitButton);

        progressBar = rootView.findViewById(AppIds.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmailSubmit();
            }
        });
        emailField = rootView.findViewById(AppIds.emailInput);

        hintLayout = rootView.findViewById(AppIds.hintLayout);
        hintLayout.setVisibility(View.INVISIBLE);

        createAccountButton = rootView.findViewById(AppIds.createAccountButton);
        // finishOnExit is read only here and in createAccount, so the label matches the button's
        // behaviour only if setListener ran before onCreateView.
        if (finishOnExit) {
            createAccountButton.setText(getContext().getResources().getString(AppStrings.exitLabel));
        } else {
            createAccountButton.setText(getContext().getResources().getString(AppStrings.createAccountLabel));
        }
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                createAccount();
            }
        });

        // Each click replaces the global layout listener on the root view.
        emailField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // getView().getRootView() is the window's top view, so the measured height
                    // covers the whole window rather than this fragment's area.
                    listenKeyboardHeight(getView().getRootView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the Enter key or IME_ACTION_NEXT, not DONE. The email is checked here,
                // and again in onEmailSubmit and verifyEmail.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (helper.isEmailValid(emailField.getText().toString().trim())) {
                        onEmailSubmit();
                    } else {
                        Toast.makeText(getContext(), getResources().getString(AppStrings.invalidEmail), Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
        if (listener != null) {
            listener.onRegisterPageReady();
        }
        return rootView;
    }

    private void onEmailSubmit() {
        String emailText = emailField.getText().toString().replaceAll("^\\s+", "");
        emailText = emailText.replaceAll("\\s+$", "");
        if (helper.isEmailValid(emailField.getText().toString().trim())) {
            verifyEmail(emailText);
        } else {
            Toast.makeText(getContext(), getResources().getString(AppStrings.invalidEmail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps at most one layout listener by removing any earlier one from the view it was
     * registered on before adding the new one. On each layout pass, the keyboard height is the
     * root height minus the bottom of the visible frame; a 2000-pixel root with the frame ending
     * at 1200 gives 800, which is saved as the portrait height. The landscape value is only an
     * estimate from the width: 50 percent, or 60 percent when retryCount is 2 or more, so a width
     * of 1080 gives 540 or 648.
     */
    void listenKeyboardHeight(final View view) {
        try {

            if (keyboardListener != null && keyboardView != null) {
                keyboardView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
            }
            keyboardView = view;
            keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    view.getWindowVisibleDisplayFrame(rect);

                    int screenHeight = view.getRootView().getHeight();
                    int screenWidth = view.getRootView().getWidth();

                    int keyboardHeight = screenHeight - rect.bottom;

                    int landscapeKeyboardHeight = (int) ((screenWidth) * 0.5);
                    if (AppUtils.retryCount >= 2) {
                        landscapeKeyboardHeight = (int) ((screenWidth) * 0.6);
                    }


                    if (keyboardHeight > 100) { // if more than 100 pixels, its probably a keyboard...
                        try {
                            // getActivity() returns null once the fragment is detached. The
                            // NullPointerException catch absorbs that case, so no value is
                            // written.
                            SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getString( AppStrings.preferencesName), 0);

                            SharedPreferences.Editor editor = pref.edit();

                            // Each putInt is committed on its own, so every qualifying layout pass
                            // makes two synchronous preference writes.
                            editor.putInt("KeyboardHeightPortrait", keyboardHeight).commit();
                            editor.putInt("KeyboardHeightLandscape", landscapeKeyboardHeight).commit();

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                }
            };
            view.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the offset in effect at this moment, so daylight saving is included. For UTC+05:30,
     * getOffset returns 19800000 ms, which becomes "330"; zones west of UTC give negative numbers.
     * The result is an empty string only if the lookup throws.
     */
    public String getTimezoneOffsetMinutes() {
        String offset = "";
        try {
            TimeZone tz = TimeZone.getDefault();
            Date now = new Date();
            offset = String.valueOf(tz.getOffset(now.getTime()) / 1000 / 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offset;
    }

    // Stores the screen size category: 0 small, 1 normal, 2 large, 3 extra large
    void updateConnectionType(Context context) {
        // The first matching check wins. If nothing matches or a check throws, retryCount keeps
        // its previous value.
        ScreenSizeChecker screenChecker = new ScreenSizeChecker();
        try {
            if (screenChecker.isSmallScreen(context)) {
                AppUtils.retryCount = 0;
            } else if (screenChecker.isNormalScreen(context)) {
                AppUtils.retryCount = 1;
            } else if (screenChecker.isLargeScreen(context)) {
                AppUtils.retryCount = 2;
            } else if (screenChecker.isXLargeScreen(context)) {
                AppUtils.retryCount = 3;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must come before onCreateView: the listener gets onRegisterPageReady there, and finishOnExit
     * fixes the button label there.
     */
    public void setListener(RegisterListener listener, boolean finishOnExit) {
        this.listener = listener;
        this.finishOnExit = finishOnExit;
    }

    /**
     * With finishOnExit set, the activity is simply finished. Otherwise the button is dimmed and
     * disabled while the request runs, and re-enabled first in onPostExecute. Success needs a
     * "status" of "1" and a "session" that is neither empty nor the text "null", which optString
     * gives for a JSON null. Every other outcome, including a null body or JSON that cannot be
     * parsed, shows the processing-error toast.
     */
    void createAccount() {

        if (finishOnExit) {
            requireActivity().finish();
        } else {
            try {
                // The query carries the device's current UTC offset in minutes from
                // getTimezoneOffsetMinutes. That value is computed when execute is called, not
                // when the response arrives.
                new ApiTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        createAccountButton.setAlpha(0.3f);
                        createAccountButton.setEnabled(false);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        try {
                            createAccountButton.setAlpha(1.0f);
                            createAccountButton.setEnabled(true);
                            if (result != null) {
                                JSONObject o = new JSONObject(result);

                                String statusResult = o.optString("status");

                                if (statusResult.equals("1")) {
                                    String messages = o.optString("messages");
                                    String session = o.optString("session");
                                    String id_or_phone = o.optString("number");
                                    String name = o.optString("name");
                                    String password = o.optString("password");

                                    if (session.equals("") || session.equals("null") || session.length() <= 0) {
                                        AppUtils.showToast(getContext(), helper.getStringOrDefault("processingerroralert",getResources().getString(AppStrings.processingError)), Toast.LENGTH_SHORT);

                                    } else {
                                        Encryptor encryptor = new Encryptor();

                                        UserSession profile = new UserSession();
                                        profile.setSession(session);
                                        profile.setName(name);
                                        profile.setNumber(id_or_phone);
                                        // The returned password is stored only after going through
                                        // Encryptor.encrypt, together with the same constant that
                                        // is sent as the first query parameter.
                                        profile.setPassword(encryptor.encrypt("dialogueandroid", password));

                                        // These static fields are set before the listener check
                                        // below, so they change even if saveAccount is skipped.
                                        AppUtils.deviceToken = session;
                                        AppUtils.userId = id_or_phone;

                                        // Stamps the current day as eight digits (year, month,
                                        // day) in the device's default time zone.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                        String date = sdf.format(new Date());

                                        profile.setDate(date);
                                        // saveAccount is skipped when the fragment has no context
                                        // or no listener is set.
                                        if (getContext() != null && listener != null) {
                                            listener.saveAccount(getContext(), profile);
                                        }

                                        if(helper!= null){
                                            helper.updateSettings(getContext(), id_or_phone, 4);
                                        }

                                    }
                                } else {
                                    AppUtils.showToast(getContext(), helper.getStringOrDefault("processingerroralert",getResources().getString(AppStrings.processingError)), Toast.LENGTH_SHORT);
                                }
                            } else {
                                AppUtils.showToast(getContext(), helper.getStringOrDefault("processingerroralert",getResources().getString(AppStrings.processingError)), Toast.LENGTH_SHORT);
                            }


                        } catch (JSONException e) {
                            AppUtils.showToast(getContext(), helper.getStringOrDefault("processingerroralert",getResources().getString(AppStrings.processingError)), Toast.LENGTH_SHORT);
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.execute(new ApiUrlBuilder(AppUtils.baseUrl, "", Endpoint.newaccount).build(), new ApiRequest(Endpoint.newaccount)
                        .buildQuery("dialogueandroid", "auto", "", "", "", "", getTimezoneOffsetMinutes(), "en", ""));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Validates again, so the check also covers callers that bypass onEmailSubmit. onPreExecute
     * then locks the submit button and email field and shows the progress dots. onPostExecute
     * always unlocks first. For a non-null body, it reports the email to onEmailVerified when the
     * string "status" is "1" and to onEmailRejected otherwise, clearing the field in both cases. A
     * null body only unlocks the form and shows no toast.
     */
    void verifyEmail(String email) {
        try {
            if (helper.isEmailValid(email)) {
                new ApiTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        if (listener != null) {
                            listener.setLoading(true);
                        }
                        submitButton.setAlpha(0.3f);
                        submitButton.setEnabled(false);
                        emailField.setEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        try {
                            submitButton.setAlpha(1.0f);
                            submitButton.setEnabled(true);
                            emailField.setEnabled(true);
                            if (progressBar != null) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                            if (listener != null) {
                                listener.setLoading(false);
                            }

                            if (result != null) {
                                JSONObject o = new JSONObject(result);

                                String status = o.getString("status");
                                if (status.equals("1")) {
                                    if (listener != null) {
                                        listener.onEmailVerified(email);
                                    }
                                    emailField.setText("");

                                } else {
                                    if (listener != null) {
                                        listener.onEmailRejected(email);
                                    }
                                    emailField.setText("");
                                }

                            }


                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }.execute(new ApiUrlBuilder(AppUtils.baseUrl, "", Endpoint.verifyaccount).build(), new ApiRequest(Endpoint.verifyaccount).buildQuery(email));
            } else {
                Toast.makeText(getContext(), helper.getStringOrDefault("loginformemailalert",""), Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
