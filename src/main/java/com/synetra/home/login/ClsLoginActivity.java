package com.synetra.home.login;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.quaravel.roseslibrary.library.AppUtils;
import com.quaravel.roseslibrary.login.ActivateAccountFragment;
import com.quaravel.roseslibrary.login.LoginController;
import com.quaravel.roseslibrary.login.LoginFragment;
import com.quaravel.roseslibrary.login.RegisterFragment;
import com.quaravel.roseslibrary.login.SignupFragment;
import com.synetra.R;
import com.synetra.home.ui.ClsHomeScreenActivity;

import app.session2.UserSession;

/**
 * Hosts the sign-in screens and hands them to LoginController, which keeps the session. The email
 * comes first (RegisterFragment): a known address goes on to sign in (LoginFragment), a new one to
 * sign up (SignupFragment) and then to its activation code (ActivateAccountFragment). A signed-in
 * user goes on to the home screen.
 */
public class ClsLoginActivity extends AppCompatActivity implements LoginController.LoginCallback,
        LoginFragment.LoginListener, RegisterFragment.RegisterListener, SignupFragment.SignupListener {

    private LoginController controller;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        LoginController.reset();
        controller = LoginController.getInstance();
        controller.setContext(this);
        controller.init(new String[]{AppUtils.baseUrl}, false, this);
        RegisterFragment register = controller.getLoginFragmentModel();
        register.setListener(this, false);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, register).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.registerConnectivity(this);
    }

    @Override
    protected void onPause() {
        controller.unregisterConnectivity(this);
        super.onPause();
    }

    private void show(Fragment fragment, String username) {
        Bundle arguments = new Bundle();
        arguments.putString("username", username);
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                .addToBackStack(null).commit();
    }

    private void openHome(boolean connected, boolean signedIn) {
        new AppUtils().startActivityWithExtras(this, ClsHomeScreenActivity.class, connected, signedIn);
    }

    @Override
    public void onEmailVerified(String email) {
        LoginFragment login = controller.getLoginModel();
        login.setListener(this, true);
        show(login, email);
    }

    @Override
    public void onEmailRejected(String email) {
        this.email = email;
        SignupFragment signup = controller.getSettingsModel();
        signup.setListener(this, false);
        show(signup, email);
    }

    /** Back from sign-up without a session: the new account waits for the code the backend sent. */
    @Override
    public void onReturnToLogin(boolean confirmPasswordMode) {
        show(new ActivateAccountFragment(), email);
    }

    @Override
    public void startLogin(int pendingCount, String username, String password, boolean isLoginButton, boolean showProgress,
                           boolean showLoading, boolean finishOnExit, boolean connectOnExit, int retryCount) {
        controller.updateUserSettings(this, pendingCount, username, password, isLoginButton, showProgress, showLoading,
                finishOnExit, connectOnExit, retryCount);
    }

    @Override
    public void onLoginResult(String number, int mode) {
        new AppUtils().updateSettings(this, number, mode);
    }

    @Override
    public void onSettingsApplied(boolean connected, boolean signedIn) {
        openHome(connected, signedIn);
    }

    @Override
    public void saveAccount(Context context, UserSession userSession) {
        controller.saveSession(context, userSession);
        openHome(false, true);
    }

    @Override
    public void onSessionCreated(Context context, UserSession session) {
        saveAccount(context, session);
    }

    @Override
    public void hideProgress() {
        controller.getLoginModel().resetLoginState();
    }

    @Override
    public void showMessage(String message) {
        AppUtils.showToast(this, message, 0);
    }

    @Override
    public void setLoading(boolean isLoading) {
    }

    @Override
    public void onRegisterPageReady() {
    }

    @Override
    public void setConnected(boolean connected) {
    }

    /** An account set up on the sign-up form (status 1) signs in with the credentials typed there. */
    @Override
    public void onSignupSucceeded(String emailId, String name, String password) {
        startLogin(AppUtils.pendingCount, emailId, password, true, true, false, false, false, 0);
    }
}
