/*
 * Hosts an AboutFragment in a container view, styles the status bar and toolbar with the app
 * colour, and shows the fragment's loading state with both an inline progress bar and a borderless
 * dialog. onCreate runs setup in a fixed order: window feature and status bar first, then layout
 * and view lookup, then toolbar, then dialog creation, and finally the fragment transaction. When
 * the fragment attaches, this activity registers itself as its LoadingListener, so the fragment's
 * setLoading calls reach applyLoadingState. Each helper catches and prints its own exceptions, so
 * a failing step does not stop the later setup steps.
 */
package com.synetra.about;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.about.AboutFragment;

import com.synetra.R;

public class ClsAboutActivity extends AppCompatActivity implements AboutFragment.LoadingListener
{
    /**
     * Its id is both the replace target and the id handed to the fragment in showAboutFragment.
     */
    FrameLayout container;
    private Toolbar toolbar;
    /**
     * Shown in black by setupTitle; a null or empty value gives a blank title instead.
     */
    private String title = "Dialogue";
    private ProgressBar progressBar;
    /**
     * Stays null until createLoadingDialog runs, which is why showLoading and hideLoading check
     * for null.
     */
    private Dialog loadingDialog;

    /**
     * The dialog has no title, cannot be cancelled by back or an outside touch, has a transparent
     * background and does not dim the screen, so only hideLoading closes it.
     */
    private void createLoadingDialog() {
        try {
            this.loadingDialog = new Dialog(this);
            this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.setCanceledOnTouchOutside(false);
            this.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void showProgressBar() {
        try {
            // Guards against initViews having failed before the progress bar field was assigned.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void hideProgressBar() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        try {
            toolbar = findViewById(R.id.about_toolbar);
            progressBar = findViewById(R.id.progressbar);
            // The indeterminate spinner is tinted with the app colour and starts hidden until a
            // loading state arrives.
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.app_color), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);

            container = findViewById(R.id.container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the toolbar that initViews found, so it must run after initViews; setSupportActionBar
     * has to come first so getSupportActionBar returns this toolbar's bar.
     */
    private void setupToolbar(Toolbar toolbar) {
        try {
            setSupportActionBar(toolbar);
            ActionBar supportActionBar = getSupportActionBar();
            setupTitle(supportActionBar, title);
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), R.drawable.community_activity_actionbar));
                // The icon is tinted after setHomeAsUpIndicator so the new up drawable is the one
                // that gets coloured.
                toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_ATOP);
                toolbar.getOverflowIcon().setColorFilter(getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Resources.NotFoundException notFoundException) {
            notFoundException.printStackTrace();
        }
    }

    private void setupPlaceholder() {

    }

    /**
     * A non-empty title is wrapped in one black span over its whole length; for "Dialogue" that
     * span covers indices 0 to 8.
     */
    private void setupTitle(ActionBar actionBar, String defaultTitle)
    {
        if ( actionBar != null)
        {
            try
            {
                if ( defaultTitle != null && defaultTitle.length() > 0)
                {
                    SpannableString s = new SpannableString(defaultTitle);
                    s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, defaultTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    actionBar.setTitle(s);
                }
                else
                {
                    actionBar.setTitle("");
                }
            }
            catch (Resources.NotFoundException notFoundException) {
                notFoundException.printStackTrace();
            }
        }
    }

    /**
     * Clearing the translucent flag and adding the system-bar-backgrounds flag lets
     * setStatusBarColor take effect. The window is this activity's, and only the colour lookup
     * uses the passed activity.
     */
    public void applyStatusBarStyle(Activity activity) {
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.app_color));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void showLoading() {
        try {
            if (this.loadingDialog != null) {
                this.loadingDialog.show();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * true shows the dialog and then the bar and returns early; false hides the bar and then the
     * dialog.
     */
    public void applyLoadingState(boolean loading) {
        try {
            if (loading) {
                showLoading();
                showProgressBar();
                return;
            }
            hideProgressBar();
            hideLoading();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs for every attached fragment, but only AboutFragment instances get this activity as
        // their loading listener.
        try {
            if (fragment instanceof AboutFragment) {
                ((AboutFragment) fragment).setLoadingListener(this);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Feature 1 is Window.FEATURE_NO_TITLE; window features must be requested before
            // setContentView.
            requestWindowFeature(1);
            applyStatusBarStyle(this);
            hideKeyboard(this);
            setContentView(R.layout.about_activity);
            getIntent().getExtras();
            initViews();
            setupPlaceholder();
            setupToolbar(toolbar);
            // The dialog is created before the fragment is shown, so loading callbacks from the
            // fragment find a non-null dialog.
            createLoadingDialog();
            showAboutFragment();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow is reported as android.R.id.home and is handled like the back
        // button.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void setLoading(boolean loading) {
        applyLoadingState(loading);
    }



    /**
     * The keyboard is hidden only when the input method is accepting text and a view has focus;
     * flag 2 is HIDE_NOT_ALWAYS.
     */
    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager.isAcceptingText()) {
                View currentFocus = activity.getCurrentFocus();
                if (currentFocus != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 2);
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void hideLoading() {
        try {
            if (this.loadingDialog != null) {
                this.loadingDialog.dismiss();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * replace removes any fragment already in the container, leaving one AboutFragment tagged
     * "AboutFragTag". If container is null, getId throws, the exception is caught, and no fragment
     * is shown.
     */
    public void showAboutFragment() {
        try {
            AboutFragment AboutFragment = new AboutFragment();
            AboutFragment.setContainerId(container.getId());
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.replace(container.getId(), AboutFragment, "AboutFragTag");
            beginTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
