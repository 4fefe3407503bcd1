/*
 * Hosts the pre-login about screen. All view setup and most lifecycle events go to an AboutScreen
 * presenter made in onCreate, and the activity registers itself as that presenter's listener, so
 * the presenter's back click closes this activity through onBackClicked. Every forwarded call sits
 * in its own try/catch, so if the presenter could not be built, later callbacks only print a stack
 * trace.
 */
package com.quaravel.roseslibrary.login;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.theme.DefaultColors;
import support.core.content.ContextColors;

public class ClsPreLoginAboutActivity extends androidx.fragment.app.FragmentActivity implements AboutScreen.AboutClickListener {

    /**
     * Set once in onCreate; stays null if its construction throws.
     */
    AboutScreen presenter;

    /**
     * Clearing the translucent flag and adding the system-bar-backgrounds flag lets the window
     * paint the status bar itself, in the colour DefaultColors.statusBarColor.
     */
    public void applyTransparentStatusBar() {
        try {

            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextColors.getColor(this, DefaultColors.statusBarColor));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {

            presenter.onConfigurationChanged(this, newConfig);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Requested before the presenter sets up the view, since Android only accepts window
        // features before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        applyTransparentStatusBar();

        // Close the soft keyboard if it is still open
        InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
        // Only hides the keyboard when it is taking text and a view has focus to give a window
        // token.
        if (imm.isAcceptingText()) {
            View view = this.getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        try {
            presenter = new AboutScreen(this);
            presenter.setListener(this);
            presenter.setupView(savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        try {
            presenter.onDestroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            presenter.onPause(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    /**
     * The presenter's onStart is sent from here, not from onStart, so it runs when the activity
     * returns from being stopped and not on the first start.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        try {
            presenter.onStart(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            presenter.onResume(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The presenter writes its state into outState before the framework saves the rest.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            presenter.onSaveState(outState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Calls the framework's back handling straight away, the same path the onBackPressed override
     * above takes.
     */
    @Override
    public void onBackClicked() {
        try {
            super.onBackPressed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
