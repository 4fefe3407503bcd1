package com.synetra.home.login;

import static launch.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import backend.AccountRoutes;
import backend.Backend;

import com.synetra.R;
import com.synetra.home.ui.ClsHomeScreenActivity;
import com.synetra.settings.ClsSettingsActivity;
import com.synetra.startup.ClsStartupActivity;

import launch.AppStart;

import androidx.fragment.app.DialogFragment;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, sign-up with activation and password reset, through the sign-in screens and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClsLoginActivityTest {

    private ActivityController<ClsLoginActivity> controller;
    private ClsLoginActivity activity;

    @Before
    public void setUp() throws IOException {
        Backend.start();
        controller = Robolectric.buildActivity(ClsLoginActivity.class).setup();
        activity = controller.get();
    }

    /** Lets the screens' last request answer while they are still up, so that it lands in this test. */
    @After
    public void tearDown() throws InterruptedException {
        java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await(10, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
    }

    /** An active account of Ann, made as the app's sign-up and activation make one. */
    private static void account(String email, String password) throws Exception {
        AppStart.account(email, "Ann", password);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The email step: a known address goes on to the password. */
    private void enterEmail(String email) throws InterruptedException {
        type(R.id.emailInput, email);
        activity.findViewById(R.id.submitButton).performClick();
    }

    /** Fills the sign-up step that a new email leads to and sends it. */
    private void signUp(String email, String name, String password) throws InterruptedException {
        enterEmail(email);
        waitFor(() -> activity.findViewById(R.id.name_field) != null);
        type(R.id.name_field, name);
        type(R.id.password_field, password);
        activity.findViewById(R.id.sign_up_button).performClick();
    }

    /** Signs in through the screens and returns the activity they start. */
    private Intent signIn(String email) throws Exception {
        account(email, "secret1");
        enterEmail(email);
        waitFor(() -> activity.findViewById(R.id.passwordInput) != null);
        type(R.id.passwordInput, "secret1");
        activity.findViewById(R.id.loginButton).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signInOpensHome() throws Exception {
        Intent home = signIn("ann@example.com");
        assertEquals(ClsHomeScreenActivity.class.getName(), home.getComponent().getClassName());
    }

    /** A saved session: the next start goes from the launcher straight to home. */
    @Test
    public void savedSessionOpensHomeOnTheNextStart() throws Exception {
        signIn("hal@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.login2.LoginController.permissions);
        ClsStartupActivity start = Robolectric.buildActivity(ClsStartupActivity.class).setup().get();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(ClsHomeScreenActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /** From Android 13 on, the legacy storage permission is never granted: the first start still leads to sign-in. */
    @Test
    public void aStartWithoutTheLegacyStoragePermissionLeadsToSignIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE);
        ClsStartupActivity start = Robolectric.buildActivity(ClsStartupActivity.class).setup().get();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(new android.content.ComponentName(start, ClsLoginActivity.class), shadowOf(start).getNextStartedActivity().getComponent());
    }

    /** PIN access, chosen on the settings screen: the credentials are asked again, with a PIN of 4 or more. */
    @Test
    public void pinAccessIsSetOnTheSettingsScreen() throws Exception {
        signIn("gus@example.com");
        Intent intent = new Intent().putExtra("com.synetra.settings.EXTRA_MEMBERID", AccountRoutes.account("gus@example.com").number);
        ClsSettingsActivity settings = Robolectric.buildActivity(ClsSettingsActivity.class, intent).setup().get();
        settings.findViewById(R.id.loginIcon).performClick();
        settings.findViewById(R.id.pin_access).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("Get username")).getDialog();
        ((EditText) dialog.findViewById(R.id.emailInput)).setText("gus@example.com");
        ((EditText) dialog.findViewById(R.id.passwordInput)).setText("secret1");
        EditText pin = dialog.findViewById(R.id.pinInput);
        pin.setText("123");
        dialog.findViewById(R.id.loginButton).performClick();
        assertNotNull(pin.getError());
        pin.setText("1234");
        dialog.findViewById(R.id.loginButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences preferences = settings.getSharedPreferences(settings.getString(R.string.login_preferences), 0);
        assertEquals(3, preferences.getInt("login_type", 0));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        account("bob@example.com", "secret1");
        enterEmail("bob@example.com");
        waitFor(() -> activity.findViewById(R.id.passwordInput) != null);
        type(R.id.passwordInput, "secret2");
        activity.findViewById(R.id.loginButton).performClick();
        waitFor(() -> "Wrong user password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void emptyOrShortFieldsAreCaught() throws Exception {
        account("cid@example.com", "secret1");
        enterEmail("cid@example.com");
        waitFor(() -> activity.findViewById(R.id.passwordInput) != null);
        activity.findViewById(R.id.loginButton).performClick();
        assertEquals(activity.getString(R.string.login_password_too_short), ShadowToast.getTextOfLatestToast());
        type(R.id.emailInput, "");
        type(R.id.passwordInput, "secret1");
        activity.findViewById(R.id.loginButton).performClick();
        assertEquals(activity.getString(R.string.login_invalid_email), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sign-up, activation and sign-in on the next start; the email, name and password reach the backend whole,
     * "&", "+" and "%" included, and sign in to home.
     */
    @Test
    public void signUpThenActivateWithTheMailedCodeThenSignIn() throws Exception {
        signUp("dee+bo@example.com", "Dee & Bo", "p+ss%2&x");
        waitFor(() -> activity.findViewById(R.id.codeInput) != null);
        type(R.id.codeInput, AccountRoutes.account("dee+bo@example.com").code);
        activity.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> AccountRoutes.account("dee+bo@example.com").active);
        assertEquals("Dee & Bo", AccountRoutes.account("dee+bo@example.com").name);
        assertEquals("p+ss%2&x", AccountRoutes.account("dee+bo@example.com").password);
        AppStart.signIn((ClsLoginActivity) AppStart.start(), "dee+bo@example.com", "p+ss%2&x");
    }

    /** A new activation code asked for, then the screen turned before the answer: the answer finds that step gone and only closes its progress. */
    @Test
    public void aNewCodeAnsweredAfterTheActivationStepIsGoneClosesItsProgress() throws Exception {
        signUp("kim@example.com", "Kim", "secret1");
        waitFor(() -> activity.findViewById(R.id.resendLink) != null);
        activity.findViewById(R.id.resendLink).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        controller.recreate();
        waitFor(() -> !progress.isShowing());
    }

    /** A password step closed, another email entered: the step shows that email and signs it in. */
    @Test
    public void thePasswordStepTakesTheEmailJustEntered() throws Exception {
        account("fay@example.com", "secret1");
        enterEmail("fay@example.com");
        waitFor(() -> activity.findViewById(R.id.passwordInput) != null);
        activity.findViewById(R.id.closeButton).performClick();
        waitFor(() -> activity.findViewById(R.id.passwordInput) == null);
        account("gil@example.com", "secret1");
        enterEmail("gil@example.com");
        waitFor(() -> activity.findViewById(R.id.passwordInput) != null);
        assertEquals("gil@example.com", ((EditText) activity.findViewById(R.id.emailInput)).getText().toString());
        type(R.id.passwordInput, "secret1");
        activity.findViewById(R.id.loginButton).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ClsHomeScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The first start without the backend: the texts shipped with the app give sign-up's alerts. */
    @Test
    public void theFirstStartWithoutTheBackendShowsTheShippedTexts() throws Exception {
        Backend.stop();
        // A first start: no texts loaded yet in this process.
        app.locale.LocaleManager.texts.clear();
        ClsLoginActivity login = (ClsLoginActivity) AppStart.start();
        Backend.start();
        ((EditText) login.findViewById(R.id.emailInput)).setText("ida@example.com");
        login.findViewById(R.id.submitButton).performClick();
        waitFor(() -> login.findViewById(R.id.sign_up_button) != null);
        login.findViewById(R.id.sign_up_button).performClick();
        assertEquals("Enter a new password, 6 or more characters", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A guest account (made by the sign-in screen's create-account button) set up on the sign-up form in its
     * confirmation mode: the answer 1 signs in with the credentials typed there and opens home.
     */
    @Test
    public void aGuestSetUpOnTheSignUpFormIsSignedIn() throws Exception {
        activity.findViewById(R.id.createAccountButton).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        shadowOf(activity).getNextStartedActivity();
        enterEmail("joe@example.com");
        waitFor(() -> activity.findViewById(R.id.sign_up_button) != null);
        com.quaravel.roseslibrary.login.LoginController.getInstance().getSettingsModel().setListener(activity, true);
        type(R.id.name_field, "Joe");
        type(R.id.password_field, "secret1");
        type(R.id.confirm_password_field, "secret1");
        activity.findViewById(R.id.sign_up_button).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ClsHomeScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Joe", AccountRoutes.account("joe@example.com").name);
    }

    @Test
    public void forgottenPasswordAsksForAResetCode() throws Exception {
        account("eve@example.com", "secret1");
        enterEmail("eve@example.com");
        waitFor(() -> activity.findViewById(R.id.forgotPasswordButton) != null);
        activity.findViewById(R.id.forgotPasswordButton).performClick();
        waitFor(() -> AccountRoutes.account("eve@example.com").code != null);
    }
}
