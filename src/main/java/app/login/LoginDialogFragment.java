/*
 * Runs a login form in a dialog. The caller hands in a UserSession through setLoginResult, a
 * LoginListener through setListener and a loginType argument; the dialog then collects email,
 * password and, for type 3, a PIN. The login button, Done or Enter on the password field and any
 * action on the PIN field call attemptLogin. attemptLogin checks the fields, encrypts the values
 * into the session, notifies the listener, stores the type under login_type in shared preferences
 * and dismisses. When the fragment stops, restoreLoginType reads the stored type back and checks
 * the matching radio button in the host activity.
 */
package app.login;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.session2.UserSession;
import app.theme.AppIds;
import app.theme.AppLayouts;
import app.theme.AppStrings;

import com.quaravel.roseslibrary.library.AppUtils;

import ui.error.ErrorHandler;

public class LoginDialogFragment extends DialogFragment {


    /**
     * Must be set before a login is attempted. While it is null the save methods write nothing and
     * onLoginSuccess is not called, yet the type is still stored and the dialog still dismissed.
     */
    private UserSession loginResult;

    AppUtils validator=new AppUtils();

    EditText emailField;
    EditText passwordField;
    EditText pinField;
    Button loginButton;
    Button pinButton;
    Dialog dialog;
    /**
     * Read from the loginType argument, 0 when absent. The value 3 selects the PIN form and the
     * PIN checks.
     */
    int loginType;
    ErrorHandler errorLogger = new ErrorHandler();

    /**
     * Both values are encrypted with the same passphrase and written over the session's email and
     * password before the listener is told. If encryption throws, the exception is dropped and the
     * listener is not called.
     */
    private void saveLogin(String email,String password){
        try{
            String key = "PASSPHRASE_PLACEHOLDER";
            if(loginResult!=null){
                Encryptor encryptor=new Encryptor();
                loginResult.setEmail(encryptor.encrypt(key, email));
                loginResult.setPassword(encryptor.encrypt(key, password));
                if(listener!=null)
                    listener.onLoginSuccess(loginResult);
            }
        }catch (Exception e){

        }
    }
    private void saveLoginWithPin(String email,String password,String pin){
        try{
            String key = "PASSPHRASE_PLACEHOLDER";
            if(loginResult!=null){
                Encryptor encryptor=new Encryptor();
                loginResult.setEmail(encryptor.encrypt(key, email));
                loginResult.setPassword(encryptor.encrypt(key, password));
                // The PIN is kept in the session's title field, encrypted like the other two.
                loginResult.setTitle(encryptor.encrypt(key, pin));
                if(listener!=null)
                    listener.onLoginSuccess(loginResult);
            }
        }catch (Exception e){

        }
    }
    /**
     * Checks fields in order and stops at the first failure, setting an error only on that field.
     * Email must pass isEmailValid, the trimmed password needs at least 6 characters and, for type
     * 3, the trimmed PIN at least 4. For example, a 5-character password fails even with a good
     * email. Any exception returns false.
     */
    private boolean validateInput(int profileType){
        boolean valid=false;
        try{
            if(profileType!=3) {
                if (!validator.isEmailValid(emailField.getText().toString().trim())) {
                    // The alert text comes from getStringOrDefault, given a key and the bundled
                    // resource string as its default.
                    String alert = validator.getStringOrDefault("loginformemailalert", getResources().getString(AppStrings.emailAlert));
                    emailField.setError(alert);
                } else if (passwordField.getText().toString().trim().length() <= 5) {
                    String alert = validator.getStringOrDefault("loginformpasswordalert", getResources().getString(AppStrings.passwordAlert));
                    passwordField.setError(alert);
                } else
                    valid = true;
            }else {
                // PIN login additionally requires a PIN longer than three characters
                if (!validator.isEmailValid(emailField.getText().toString().trim())) {
                    String alert = validator.getStringOrDefault("loginformemailalert", getResources().getString(AppStrings.emailAlert));
                    emailField.setError(alert);
                } else if (passwordField.getText().toString().trim().length() <= 5) {
                    String alert = validator.getStringOrDefault("loginformpasswordalert", getResources().getString(AppStrings.passwordAlert));
                    passwordField.setError(alert);
                } else if (pinField.getText().toString().trim().length() <= 3) {
                    String alert = validator.getStringOrDefault("settingspinaccessincorrectpinalert", getResources().getString(AppStrings.pinAlert));
                    pinField.setError(alert);
                }  else
                    valid = true;

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return valid;
    }

    private boolean isInputValid(){
        boolean valid=true;
        return valid;

    }

    /**
     * email and password arrive already trimmed, while validateInput and the PIN read the fields
     * again. Nothing is saved or stored unless validation passes; then the steps run in order:
     * save and notify, store the type, dismiss.
     */
    private void attemptLogin(Context context,String email,String password,int profileType){
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences(getString(AppStrings.preferencesName), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (validateInput(profileType)&&isInputValid()) {
                if(profileType==3){
                    String pin=pinField.getText().toString().trim();
                    saveLoginWithPin(email, password,pin);
                }else {
                    saveLogin(email, password);
                }



                editor.putInt("login_type", profileType);
                // commit writes synchronously, so login_type is stored before the dialog is
                // dismissed and before restoreLoginType can read it on stop.
                editor.commit();

                requireDialog().dismiss();
            }





        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onStop() {
        // Syncs the host's login type radio group with the stored type each time the fragment
        // stops, whether or not a login succeeded.
        restoreLoginType(getActivity());
        super.onStop();

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args != null) {
            // Get arguments
            loginType=args.getInt("loginType",0);
        }
        // A plain Dialog on the host activity; the title feature is requested before
        // setContentView, which requestFeature needs.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppLayouts.loginDialog);
        loginButton=dialog.findViewById(AppIds.loginButton);
        emailField=dialog.findViewById(AppIds.emailInput);
        emailField.setHint(validator.getStringOrDefault("loginformemaillabel", getResources().getString(AppStrings.emailLabel)));
        passwordField=dialog.findViewById(AppIds.passwordInput);
        passwordField.setHint(validator.getStringOrDefault("loginformpasswordlabel", getResources().getString(AppStrings.passwordLabel)));

        // PIN widgets are only looked up for type 3, so pinField stays null otherwise.
        // validateInput only reads it when that same loginType is 3.
        if(loginType==3) {
            pinButton =  dialog.findViewById(AppIds.pinButton);
            LinearLayout pinLayout= dialog.findViewById(AppIds.pinLayout);
            pinField = dialog.findViewById(AppIds.pinInput);
            pinButton.setVisibility(View.VISIBLE);
            pinLayout.setVisibility(View.VISIBLE);

            pinButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    try{
                        // The dialog closes before the listener is asked for a PIN screen.
                        dialog.dismiss();
                        if(listener!=null)listener.onPinRequested();
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            });
            pinField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Any editor action on the PIN field attempts a login. Returning false leaves
                    // the action to the default handling.
                    attemptLogin(getActivity(), emailField.getText().toString().trim(), passwordField.getText().toString().trim(),loginType);
                    return false;
                }
            });
            passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (((event!=null)&&(event.getKeyCode()== KeyEvent.KEYCODE_ENTER)) || (actionId== EditorInfo.IME_ACTION_DONE)) {
                        if (passwordField.getText().toString().trim().length() > 5) {
                            String alert = validator.getStringOrDefault("loginformpasswordalert", getResources().getString(AppStrings.passwordAlert));
                            passwordField.setError(alert);
                        }

                    }
                    return false;
                }
            });




        }

        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions usually arrive with a null event, hence the null check before the
                // Enter key test. An invalid email only gets an error mark, and returning false
                // lets focus still move on.
                if (((event!=null)&&(event.getKeyCode()== KeyEvent.KEYCODE_ENTER)) || (actionId== EditorInfo.IME_ACTION_NEXT)) {
                    if (!validator.isEmailValid(emailField.getText().toString().trim())) {
                        String alert = validator.getStringOrDefault("loginformemailalert", getResources().getString(AppStrings.emailAlert));
                        emailField.setError(alert);
                    }

                }
                return false;
            }
        });

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter or Done on the password field submits just like the login button.
                if (((event!=null)&&(event.getKeyCode()== KeyEvent.KEYCODE_ENTER)) || (actionId== EditorInfo.IME_ACTION_DONE)) {
                    attemptLogin(getActivity(), emailField.getText().toString().trim(), passwordField.getText().toString().trim(),loginType);

                }
                return false;
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin(getActivity(),emailField.getText().toString().trim(),passwordField.getText().toString().trim(),loginType);
            }
        });



        return dialog;
    }
    /**
     * Maps stored types 0 to 3 onto the four access radios, with 0 when nothing is stored; any
     * other value returns without changing the group. If the radio group is not found, the failing
     * check call is caught and passed to the error handler.
     */
    public void restoreLoginType(Context context){
        SharedPreferences sharedPreferences=  context.getSharedPreferences(getString(AppStrings.preferencesName), Context.MODE_PRIVATE);
        int loginIndexType=sharedPreferences.getInt("login_type", 0);
        RadioGroup radioGroup=getActivity().findViewById(AppIds.loginTypeGroup);
        try{
            int type=sharedPreferences.getInt("login_type", 0);
            int radio;
            switch (type) {
                case 0:
                    radio=AppIds.defaultAccessRadio;
                    break;
                case 1:
                    radio=AppIds.publicAccessRadio;
                    break;
                case 2:
                    radio=AppIds.customerCareRadio;
                    break;
                case 3:
                    radio=AppIds.pinAccessRadio;
                    break;
                default:
                    return;

            }
            radioGroup.check(radio);
        }catch(Exception e){
            e.printStackTrace();
            errorLogger.handleError(getContext(),e);
        }

    }

    private LoginListener listener;
    public void setLoginResult(UserSession loginResultarg){
        loginResult=loginResultarg;
    }
    public void setListener(LoginListener listenerarg){
        listener=listenerarg;
    }
    /**
     * Callbacks to the caller: onPinRequested after the PIN button closes the dialog, and
     * onLoginSuccess with the updated session after a saved login.
     */
    public interface LoginListener{
        void onPinRequested();
        void onLoginSuccess(UserSession profile);
    }
}
