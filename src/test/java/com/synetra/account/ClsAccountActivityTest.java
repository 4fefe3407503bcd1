package com.synetra.account;

import static app.task.list.TaskJobsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static launch.AppStart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.ViewIds;
import app.about.AvatarFragment;
import app.theme.AppIds;
import backend.AccountRoutes;
import backend.Backend;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanranex.main.ClsCam2Activity;
import com.quaravel.roseslibrary.library.AppUtils;
import com.synetra.R;
import com.synetra.home.ui.ClsHomeScreenActivity;

import launch.AppStart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClsAccountActivityTest {

    private static final String EMAIL = "ann@example.com";
    private ClsHomeScreenActivity home;
    private ClsAccountActivity activity;
    private String number;

    /** Ann signs in from the start. */
    @Before
    public void signIn() throws Exception {
        Backend.start();
        home = AppStart.home(EMAIL, "Ann", "secret1");
        number = AccountRoutes.account(EMAIL).number;
    }

    /** Home's Profile entry: the account screen, once it shows the account's details. */
    private void openAccount() throws Exception {
        openFrom(home);
        waitFor(() -> text(AppIds.profile_number).equals("(" + number + ")"));
    }

    private void openFrom(ClsHomeScreenActivity from) throws Exception {
        AppStart.menu(from, "Profile");
        activity = AppStart.next(from, ClsAccountActivity.class);
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theProfileIsEditedAndReadBack() throws Exception {
        openAccount();
        assertEquals(EMAIL, text(AppIds.profile_email));
        openMenuItem("Edit");
        waitFor(() -> spinnerCount(AppIds.languageSpinner) > 1);
        setText(AppIds.nameField, "Ann Lee");
        setText(AppIds.emailField, "ann.lee@example.com");
        setText(AppIds.mobileField, "01 23 45 67 89");
        setText(AppIds.descriptionField, "Designer");
        select(AppIds.countrySpinner, "France");
        select(AppIds.languageSpinner, "French");
        activity.findViewById(AppIds.dobField).performClick();
        DatePickerDialog picker = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            picker = dialog instanceof DatePickerDialog ? (DatePickerDialog) dialog : picker;
        }
        picker.updateDate(1990, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.menu_done);

        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AccountFragTag") != null
                && text(AppIds.profile_email).equals("ann.lee@example.com"));
        assertEquals("01 23 45 67 89", text(AppIds.profile_mobile));
        assertEquals("France", text(AppIds.profile_country));
        assertEquals("French", text(AppIds.profile_language));
        assertEquals("Designer", text(AppIds.profile_description));
        assertEquals("Born 05-Mar-1990", text(AppIds.profile_born));
        assertEquals("Ann Lee", AccountRoutes.account("ann.lee@example.com").name);
    }

    /** On a French phone, editing the name keeps the birth date the account already has. */
    @Test
    public void theBirthDateStaysWhenTheNameIsEditedOnAFrenchPhone() throws Exception {
        AccountRoutes.account(EMAIL).born = "1990-03-05";
        java.util.Locale device = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.FRANCE);
        try {
            openAccount();
            openMenuItem("Edit");
            waitFor(() -> spinnerCount(AppIds.languageSpinner) > 1);
            setText(AppIds.nameField, "Ann Lee");
            shadowOf(activity).clickMenuItem(R.id.menu_done);
            waitFor(() -> "Ann Lee".equals(AccountRoutes.account(EMAIL).name));
            assertEquals("1990-03-05", AccountRoutes.account(EMAIL).born);
        } finally {
            java.util.Locale.setDefault(device);
        }
    }

    @Test
    public void aBadEmailIsRefusedAndTheFormStays() throws Exception {
        openAccount();
        openMenuItem("Edit");
        waitFor(() -> spinnerCount(AppIds.languageSpinner) > 1);
        setText(AppIds.emailField, "ann.example.com");
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("EditAccountFragTag"));
        assertEquals(EMAIL, AccountRoutes.account(number).email);
    }

    @Test
    public void thePasswordChangesOnlyWithTheOldPassword() throws Exception {
        openAccount();
        openMenuItem("Password");
        setText(AppIds.currentPasswordInput, "wrong12");
        setText(AppIds.newPasswordInput, "secret2");
        setText(AppIds.confirmPasswordInput, "secret2");
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(0, AppStart.post("/login", "ref=" + EMAIL + "&password=secret2").getInt("status"));

        setText(AppIds.currentPasswordInput, "secret1");
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AccountFragTag") != null);
        assertEquals(1, AppStart.post("/login", "ref=" + EMAIL + "&password=secret2").getInt("status"));
    }

    @Test
    public void thePinChanges() throws Exception {
        openAccount();
        openMenuItem("Pin");
        setText(AppIds.currentPasswordInput, "secret1");
        setText(AppIds.newPinInput, "2468");
        setText(AppIds.confirmPinInput, "2468");
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AccountFragTag") != null);
        assertEquals("2468", AccountRoutes.account(EMAIL).pin);
    }

    @Test
    public void aClosedAccountCanNoLongerSignIn() throws Exception {
        openAccount();
        openMenuItem("Close");
        confirm();
        setText(AppIds.closeAccountPasswordInput, "secret1");
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        waitFor(activity::isFinishing);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("com.synetra.account.EXTRA_ACCOUNT_CLOSED", false));
        assertEquals(0, AppStart.post("/login", "ref=" + EMAIL + "&password=secret1").getInt("status"));
    }

    @Test
    public void aChosenAvatarBecomesTheAccountsPicture() throws Exception {
        openAccount();
        Thread.sleep(1000);
        activity.findViewById(AppIds.profile_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AvatarFragment avatars = (AvatarFragment) activity.getSupportFragmentManager().findFragmentByTag("EditProfileFragTag");
        waitFor(() -> avatars.getAvatars() != null && avatars.getAvatars().size() == 3);
        activity.findViewById(ViewIds.cameraButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            grid = dialog instanceof BottomSheetDialog ? findRecycler(dialog.getWindow().getDecorView()) : grid;
        }
        touch(grid.getChildAt(1), false);
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        waitFor(() -> AccountRoutes.account(EMAIL).image.endsWith("/images/avatar2.png"));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AccountFragTag") != null);
    }

    @Test
    public void aPictureFromTheCameraIsSentAsTheAccountsOwn() throws Exception {
        openAccount();
        Thread.sleep(1000);
        activity.findViewById(AppIds.profile_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(ViewIds.galleryButton).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ClsCam2Activity.class.getName(), camera.intent.getComponent().getClassName());
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("strMode", "capture").putExtra("strFilePath", photo.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AccountFragTag") != null);
        HttpURLConnection picture = (HttpURLConnection) new URL(AccountRoutes.account(EMAIL).image).openConnection();
        assertEquals(200, picture.getResponseCode());
        assertTrue(picture.getInputStream().readAllBytes().length > 0);
    }

    @Test
    public void anAccountThatCannotBeLoadedIsTriedFourTimesThenTheScreenCloses() throws Exception {
        // The stand-in ends the app's session, as an expired one.
        AppStart.post("/logout/" + AppUtils.deviceToken, "");
        openFrom(home);
        waitFor(activity::isFinishing);
        assertEquals("Unable to fetch your account details, try again!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePasswordFormRefusesBadInputBeforeSendingIt() throws Exception {
        openAccount();
        openMenuItem("Password");
        setText(AppIds.currentPasswordInput, "short");
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        assertNotNull(layoutError(AppIds.currentPasswordLayout));
        setText(AppIds.currentPasswordInput, "secret1");
        setText(AppIds.confirmPasswordInput, "new pass");
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        assertNotNull(layoutError(AppIds.newPasswordLayout));
        setText(AppIds.confirmPasswordInput, "secret2");
        setText(AppIds.newPasswordInput, "secret3");
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        assertNotNull(layoutError(AppIds.confirmPasswordLayout));
        Thread.sleep(200);
        assertEquals("secret1", AccountRoutes.account(EMAIL).password);
    }

    @Test
    public void closingNeedsTheRightPassword() throws Exception {
        openAccount();
        openMenuItem("Close");
        confirm();
        setText(AppIds.closeAccountPasswordInput, "secret9");
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        waitFor(() -> "Enter valid current password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNotNull(AccountRoutes.account(EMAIL));
    }

    /** Signed in again on a device that reports no connection, closing the account is refused and it stays. */
    @Test
    public void closingNeedsTheConnection() throws Exception {
        AppStart.offline();
        home = AppStart.signIn(AppStart.signOut(home), EMAIL, "secret1");
        openAccount();
        openMenuItem("Close");
        assertEquals("Need Internet Access", ShadowToast.getTextOfLatestToast());
        assertNotNull(AccountRoutes.account(EMAIL));
    }

    /** Answers "Yes" in the open confirmation dialog. */
    private void confirm() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CharSequence layoutError(int id) {
        return ((com.google.android.material.textfield.TextInputLayout) activity.findViewById(id)).getError();
    }

    private String text(int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    private void setText(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private int spinnerCount(int id) {
        Spinner spinner = activity.findViewById(id);
        return spinner == null || spinner.getAdapter() == null ? 0 : spinner.getAdapter().getCount();
    }

    private void select(int id, String item) {
        Spinner spinner = activity.findViewById(id);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the account's grid menu, as the toolbar's menu item does, and taps the entry with this title. */
    private void openMenuItem(String title) throws Exception {
        Thread.sleep(1000);
        shadowOf(activity).clickMenuItem(R.id.menu_actions);
        shadowOf(Looper.getMainLooper()).idle();
        Object windows = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = ReflectionHelpers.getField(windows, "mViews");
        View entry = null;
        // The menu's window is the newest; the screens behind it may show the same words.
        for (int i = roots.size() - 1; i >= 0 && entry == null; i--) {
            entry = AppStart.find(roots.get(i), title);
        }
        assertNotNull(title, entry);
        ((View) entry.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
