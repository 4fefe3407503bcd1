/*
 * Hosts the pre-login learn screen, which a LearnScreen presenter builds from the fixed learnUrl.
 * The activity gives view setup and most lifecycle events to that presenter and listens for its
 * back click, which finishes through the framework's back handling. Each forwarded call catches
 * its own exception, so a presenter that failed to build in onCreate only causes printed stack
 * traces later.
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

public class ClsPreLoginLearnActivity extends androidx.fragment.app.FragmentActivity implements LearnScreen.LearnClickListener {

    LearnScreen presenter;
    /**
     * Handed to the presenter's constructor in onCreate; nothing else here reads it.
     */
    private String learnUrl = "http://www.learning-portal.example/learn/";

    /**
     * Dropping the translucent flag and enabling system-bar backgrounds lets setStatusBarColor
     * take effect with DefaultColors.statusBarColor.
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


        // Comes before setupView because Android accepts window features only before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        applyTransparentStatusBar();

        // Close the soft keyboard if it is still open
        InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            View view = this.getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        try {
            // The presenter gets this activity and the learn address, then its listener and the
            // saved state, in that order.
            presenter = new LearnScreen(this, learnUrl);
            presenter.setListener(this);
            presenter.setupView(savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The presenter is torn down before the framework destroys the activity.
     */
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
     * Forwards to the presenter's onStart only on a restart, so a first launch never calls it from
     * here.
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
     * The presenter's state goes into the bundle ahead of the framework's own saving.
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
     * Reached when the presenter reports a back click, and runs the same framework back handling
     * as the onBackPressed override.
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
