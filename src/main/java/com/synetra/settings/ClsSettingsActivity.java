/*
 * Hosts the settings screen. It puts a SettingsFragment in a container, shows a login dialog when
 * the user picks a different login mode, swaps in ChangePinFragment when a PIN is requested or
 * entered, and saves the UserSession returned by a successful login. onCreate sets up the window
 * first, then binds views, the toolbar, the loading dialog, the helper and the session manager,
 * and only then shows the fragment. onAttachFragment reconnects each known fragment's callback to
 * this activity, so fragments restored by the system still report back. Loading state shows both a
 * transparent blocking dialog and the progress bar.
 */
package com.synetra.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.login2.LoginController;
import app.login2.PinDialog;
import app.about.ChangePinFragment;
import app.login.Dimensions;
import app.login.LoginDialogFragment;
import app.login.LoginState;
import app.login.SettingsFragment;
import app.session2.SessionManager;
import app.session2.UserSession;

import com.synetra.R;
import com.quaravel.roseslibrary.library.AppUtils;

public class ClsSettingsActivity extends AppCompatActivity implements SettingsFragment.SettingsCallback,
        LoginDialogFragment.LoginListener, ChangePinFragment.ChangePinListener, PinDialog.PinListener {

    private Toolbar tbSettingsToolbar;
    private FrameLayout container;
    /**
     * Used by setupToolbar in onCreate until a fragment calls setTitle.
     */
    private String title = "Settings";
    /**
     * Filled from the intent in onCreate. getStringExtra returns null when the extra is absent, so
     * the empty default does not survive that case.
     */
    private String userId = "";

    /**
     * Set from LoginController.sessionManager in onCreate. showLoginDialog reads its store and
     * onLoginSuccess writes to it, both under the name "AppDataFile".
     */
    public SessionManager settings;

    /**
     * Blocking dialog built by createProgressDialog and shown and dismissed by showLoading.
     */
    private Dialog pd;
    private SettingsFragment settingsFragment;
    private ProgressBar progressBar;

    @Override
    public void setTitle(String title) {
        // Stores the title so it is kept, then reapplies it with the black span from
        // setActionBarTitle.
        this.title = title;
        setActionBarTitle(getSupportActionBar(), this.title);
    }

    @Override
    public void setLoading(boolean loading) {
        showLoading(loading);
    }

    public SessionManager getSettings() {
        return settings;
    }

    public void setSettings(SessionManager settings) {
        this.settings = settings;
    }

    /**
     * Created in onCreate and used only as the fallback settings loader in onRadioButtonClicked.
     */
    private AppUtils helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try
        {
            // Must come before setContentView, because Android rejects window features requested
            // after content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE); //add this for hiding app title

            setStatusBarColor(this);
            hideKeyboard(this);
            setContentView(R.layout.settings_activity);

            //Assign received params, if available;
            Intent intent = getIntent();
            if (intent != null){
                // Read before showSettingsFragment, which passes it to the fragment.
                userId = intent.getStringExtra("com.synetra.settings.EXTRA_MEMBERID");
            }

            // bindViews must run first: setupToolbar needs tbSettingsToolbar and
            // showSettingsFragment needs container.
            bindViews();
            initListeners();
            setupToolbar(tbSettingsToolbar);

            createProgressDialog();

            helper = new AppUtils();

            // Assigned before the fragment is shown, so the login dialog and login callbacks can
            // find the store.
            setSettings(LoginController.sessionManager);
            showSettingsFragment(userId);
        }
        catch(Exception exc){
            // A throw here skips the remaining steps; for example, a failure in setupToolbar
            // leaves the settings fragment unshown.
            exc.printStackTrace();
        }
    }

    public void showLoading(boolean loading) {
        try {
            // Showing opens the dialog and then reveals the bar; hiding undoes them in reverse
            // order.
            if (loading) {
                showDialog();
                showProgress();
            } else {
                hideProgress();
                dismissDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideKeyboard(Activity activity) {

        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

            // Acts only when the input method is taking text and some view has focus; otherwise it
            // does nothing.
            if (imm.isAcceptingText()){
                View view = activity.getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
    }

    public void setStatusBarColor(Activity activity){
        //Change the statusBar color.
        try{
            // Works on this activity's own window; the activity argument is used only to look up
            // the colour.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.app_color));
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
    }

    private void initListeners()
    {
    }

    private void bindViews()
    {
        try {
            tbSettingsToolbar = findViewById(R.id.settings_toolbar);
            progressBar = findViewById(R.id.progressbar);
            // The spinner is tinted with app_color and starts GONE until showProgress reveals it.
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(ClsSettingsActivity.this, R.color.app_color), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);

            container = findViewById(R.id.container);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createProgressDialog(){
        try {
            pd = new Dialog(this);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With these settings the back key and outside taps cannot close the dialog; only
            // dismissDialog does.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            // A transparent background with no dimming keeps the screen visible while input is
            // blocked.
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pd.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setActionBarTitle(ActionBar actionBar, String title) {

        try {
            if (actionBar != null) {
                // Null or empty gives an empty title. Otherwise a black span covers the whole
                // string, for example characters 0 to 8 for "Settings".
                if ((title == null) || (title.length() <= 0)) {
                    CharSequence charSequence = "";
                    actionBar.setTitle(charSequence);
                } else {
                    SpannableString spannableString = new SpannableString(title);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
                    spannableString.setSpan(foregroundColorSpan, 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    actionBar.setTitle(spannableString);
                }
            }
        }
        catch (Resources.NotFoundException exception){
            exception.printStackTrace();
        }
    }

    private void setupToolbar(Toolbar toolbar)
    {
        try {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            setActionBarTitle(actionBar, title);
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // Replaces the up arrow with a custom drawable, then tints the navigation and
                // overflow icons with app_color.
                Drawable d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.community_activity_actionbar);
                actionBar.setHomeAsUpIndicator(d);
                Drawable drawable = toolbar.getNavigationIcon();
                // Throws if the toolbar has no navigation icon; that exception is not a
                // NotFoundException, so it goes up to onCreate's catch.
                drawable.setColorFilter(getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_ATOP);

                Drawable drawable2 = toolbar.getOverflowIcon();
                drawable2.setColorFilter(getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
        catch (Resources.NotFoundException exception){
            exception.printStackTrace();
        }
    }

    public void showDialog(){
        try{
            if (pd != null) {
                pd.show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog(){
        try{
            if (pd != null) {
                pd.dismiss();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSettingsFragment(String userId) {

        try {
            // A new fragment replaces whatever the container holds, and this field keeps it so
            // onBackPressed can check its detail layout.
            settingsFragment = new SettingsFragment();
            settingsFragment.setPageIndex(container.getId());
            settingsFragment.setUserId(userId);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(container.getId(), settingsFragment, "SettingsFragTag");
            ft.commit();
        }
        catch(Exception exc) {
            exc.printStackTrace();
        }
    }

    public void showLoginDialog(int loginType) {
        try {
            Bundle args = new Bundle();
            // The chosen mode goes to the dialog under the key "loginType".
            args.putInt("loginType", loginType);
            FragmentManager fragmentManager = getSupportFragmentManager();
            LoginDialogFragment editNameDialogFragment = new LoginDialogFragment();
            editNameDialogFragment.setListener(this);
            // The dialog gets the stored login data from the same "AppDataFile" that
            // onLoginSuccess writes.
            editNameDialogFragment.setLoginResult(settings.store.read(getApplicationContext(), "AppDataFile"));
            editNameDialogFragment.setArguments(args);
            editNameDialogFragment.show(fragmentManager, "Get username");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateTitle(String title, boolean isAssociation, boolean isClub) {
        setTitle(title);
    }

    @Override
    public void onRadioButtonClicked(View view)
    {
        //gets the view id that is clicked and calls the respective action.

        try
        {
            // Radio buttons map to modes: day_login 0, login_every_time 1, always_active 2,
            // pin_access 3. The dialog opens only for a checked button whose mode differs from the
            // current one; for example, with mode 1, tapping pin_access opens it with 3, and
            // tapping login_every_time does nothing.
            boolean checked = ((RadioButton) view).isChecked();
            int newLoginType = 0;

            // Prefers the shared AppUtils.settings and loads from helper for this userId only when
            // that is null.
            LoginState settings = AppUtils.settings;
            if (settings == null) {
                settings = helper.loadSettings(this, userId);
            }
            int currentLoginType = settings.getMode();
            switch (view.getId()) {
                case R.id.day_login:
                    if (checked) {
                        newLoginType = 0;
                        if (currentLoginType != newLoginType) {
                            showLoginDialog(newLoginType);
                        }
                    }
                    break;
                case R.id.login_every_time:
                    if (checked) {
                        newLoginType = 1;
                        if (currentLoginType != newLoginType) {
                            showLoginDialog(newLoginType);
                        }
                    }
                    break;
                case R.id.always_active:
                    if (checked) {
                        newLoginType = 2;
                        if (currentLoginType != newLoginType) {
                            showLoginDialog(newLoginType);
                        }
                    }
                    break;
                case R.id.pin_access:
                    if (checked) {
                        newLoginType = 3;
                        if (currentLoginType != newLoginType) {
                            showLoginDialog(newLoginType);
                        }
                    }
                    break;
            }
        }
        catch(Exception exc){
            // Errors appear as a long toast of the exception message followed by the method name.
            Toast.makeText(this, exc.getMessage() + "onRadioButtonClicked", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, but returning true still lets the options menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuId = item.getItemId();

        // The toolbar's up arrow takes the same path as back, so it closes an open detail layout
        // first.
        if (menuId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPinRequested() {
        try {
            ChangePinFragment changePin = new ChangePinFragment();
            changePin.setMode(container.getId());
            // Swaps the settings fragment out of the container, so the settingsFragment field no
            // longer shows as visible to onBackPressed.
            getSupportFragmentManager().beginTransaction().replace(container.getId(), changePin, "ChangePinFragTag").commit();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {

        try {
            // Known fragment types get this activity as their listener; other fragments are left
            // alone.
            if (fragment instanceof SettingsFragment) {
                ((SettingsFragment) fragment).setCallback(this);
            } else if (fragment instanceof ChangePinFragment) {
                ((ChangePinFragment) fragment).setListener(this);
            } else if (fragment instanceof LoginDialogFragment) {
                ((LoginDialogFragment) fragment).setListener(this);
            } else if (fragment instanceof PinDialog) {
                ((PinDialog) fragment).setCallback(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        try {
            // Back first hides a visible detail layout in the settings fragment; isVisible must also be
            // true. If this check throws, the default back runs.
            if((settingsFragment != null) && (settingsFragment.isVisible()) && (settingsFragment.detailLayout != null) && (settingsFragment.detailLayout.getVisibility() == View.VISIBLE)){
                settingsFragment.hideDetailLayout();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no detail layout was hidden, including when the check above threw.
        super.onBackPressed();
    }

    @Override
    public void onPinEntered() {
        try {
            ChangePinFragment changePin = new ChangePinFragment();
            changePin.setMode(container.getId());
            // Same replacement as onPinRequested, so either PIN callback opens the change-PIN
            // screen.
            getSupportFragmentManager().beginTransaction().replace(container.getId(), changePin, "ChangePinFragTag").commit();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setHeaderChanged(Dimensions surfaceDimensions) {
    }

    @Override
    public void onLoginSuccess(UserSession data) {
        // Saves only when both the session manager and the data exist; otherwise the login result
        // is dropped.
        if (getSettings() != null && data != null){
            getSettings().store.save(getApplicationContext(), "AppDataFile", data);
        }
    }

    @Override
    public void onComplete() {
    }

}
