/*
 * Hosts the add/edit screen for one time account. onCreate looks up the layout views, sets up the
 * toolbar and a progress dialog, reads the launching intent and places an AccountDetailsFragment
 * in the container. onAttachFragment makes this activity the fragment's save listener, so the
 * fragment's save reaches submit. submit packs the edited fields into a result intent, returns
 * RESULT_OK and finishes. The setup order matters: views are looked up before the toolbar is set
 * up, and the intent is read after the action bar exists so that the edit title can be applied.
 */
package com.synetra.community.time.accounts.details;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synetra.community.ColorIds;
import com.synetra.community.DrawableIds;
import com.synetra.community.LayoutIds2;
import com.synetra.community.StringIds;
import com.synetra.community.ViewIds;
import com.synetra.community.groups.CategoryItem;
import com.synetra.community.time.list.TimeAccount;

import support.core.content.ContextResources;

import java.util.ArrayList;

public class ClsAddEditTimeAccountActivity extends AppCompatActivity implements AccountDetailsFragment.AccountSaveListener
{
    /**
     * Created by the first createFragment call and reused after that, so later calls only reload
     * its account data.
     */
    private AccountDetailsFragment fragment;
    private ProgressBar progressBar;
    private FrameLayout fragmentContainer;
    private Toolbar toolbar;
    private TimeAccount accountData;
    /**
     * Starts as the add title; readIntentExtras switches it to the edit title when the intent
     * carries account data.
     */
    private String title = "Add Account";
    /**
     * Row position from the launching intent, or -1 when that extra is absent; it is passed to the
     * fragment as its second argument.
     */
    private int itemPosition;
    /**
     * Status choices for the fragment's dropdown, built in readIntentExtras.
     */
    private ArrayList<CategoryItem> dropdownItems;
    private Dialog progressDialog;

    /**
     * Gives the fragment the account (null for a new one), the position and dropdownItems.
     * dropdownItems must already be built, so this has to run after readIntentExtras.
     */
    private AccountDetailsFragment createFragment(TimeAccount timeAccount, int ic)
    {
        if (fragment == null)
        {
            fragment = new AccountDetailsFragment();
        }
        fragment.setAccount(timeAccount, ic, dropdownItems);
        return fragment;
    }

    private void readIntentExtras()
    {
        try
        {
            Intent intent = getIntent();
            if (intent != null)
            {
                // A missing position extra gives -1 and a missing data extra gives null, and null
                // keeps the screen in add mode.
                itemPosition = intent.getIntExtra("com.synetra.community.time.accounts.details.ClsAddEditTimeAccountActivity.EXTRA_ITEM_POSITION", -1);
                accountData = (TimeAccount) intent.getSerializableExtra("com.synetra.community.time.accounts.details.ClsAddEditTimeAccountActivity.EXTRA_ITEM_DATA");
                dropdownItems = new ArrayList<>();

                // Each key is its label in lower case, so a label such as "Active" gets the key
                // "active".
                CategoryItem active = new CategoryItem();
                active.setLabel(getResources().getString(StringIds.active));
                active.setKey(getResources().getString(StringIds.active).toLowerCase());
                dropdownItems.add(active);

                CategoryItem closed = new CategoryItem();
                closed.setLabel(getResources().getString(StringIds.closed));
                closed.setKey(getResources().getString(StringIds.closed).toLowerCase());
                dropdownItems.add(closed);

                // The action bar already exists here because onCreate runs setupToolbar first. The
                // title is set again because setupToolbar applied the add title.
                if (accountData != null)
                {
                    title = "Edit Account";
                    setActionBarTitle(getSupportActionBar(), title);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * replace removes whatever fragment the container held before, so calling this again does not
     * stack fragments.
     */
    private void showFragment(View widget, Fragment fragment)
    {
        try
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(widget.getId(), fragment);
            transaction.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initProgressBar()
    {
        try
        {
            // The toolbar and container are also looked up here, so this must run before
            // setupToolbar and showFragment, which use those fields.
            toolbar = findViewById(ViewIds.toolbarId);
            fragmentContainer = findViewById(ViewIds.fragmentContainerId);
            progressBar = findViewById(ViewIds.progressBarId);
            progressBar.setIndeterminate(true);

            // BlendModeColorFilter needs API 29 (Q); older versions use the PorterDuff overload
            // with the same SRC_ATOP tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                progressBar.getIndeterminateDrawable().setColorFilter(new BlendModeColorFilter(ContextResources.getColor(this, ColorIds.themeColor), BlendMode.SRC_ATOP));
            }
            else
            {
                progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(ColorIds.themeColor), PorterDuff.Mode.SRC_ATOP);
            }
            // The bar stays hidden until something shows it. It is indeterminate, so it needs no
            // progress value.
            progressBar.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setupToolbar()
    {
        try
        {
            // Only Resources.NotFoundException is caught here. Any other exception goes up to the
            // catch in onCreate, which then skips reading the intent and showing the fragment.
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            setActionBarTitle(ab, title);
            if (ab != null)
            {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeAsUpIndicator(ContextResources.getDrawable(getApplicationContext(), DrawableIds.homeIndicator));
                // The up arrow and the overflow icon both get the theme tint, with the same API 29
                // split as the progress bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    toolbar.getNavigationIcon().setColorFilter(new BlendModeColorFilter(ContextResources.getColor(this, ColorIds.themeColor), BlendMode.SRC_ATOP));
                }
                else
                {
                    toolbar.getNavigationIcon().setColorFilter(getResources().getColor(ColorIds.themeColor), PorterDuff.Mode.SRC_ATOP);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    toolbar.getOverflowIcon().setColorFilter(new BlendModeColorFilter(ContextResources.getColor(this, ColorIds.themeColor), BlendMode.SRC_ATOP));
                }
                else
                {
                    toolbar.getOverflowIcon().setColorFilter(getResources().getColor(ColorIds.themeColor), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the title in a span that colors its whole length black. Nothing happens when the bar
     * is null.
     */
    private void setActionBarTitle(ActionBar bar, String title)
    {
        if (bar != null)
        {
            try
            {
                SpannableString s = new SpannableString(title != null ? title : "");
                s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                bar.setTitle(s);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a dialog that back and outside touches cannot dismiss, with a transparent background
     * and no dimming behind it. This method only configures the dialog and does not show it.
     */
    private void initProgressDialog()
    {
        try
        {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Tints the status bar with the theme color. act supplies the context for the color, while the
     * window is always this activity's own.
     */
    public void applyStatusBarColor(Activity act)
    {
        try
        {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color:
            window.setStatusBarColor(ContextResources.getColor(act, ColorIds.themeColor));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Runs for each fragment that attaches. Only an AccountDetailsFragment gets this activity as
     * its save listener, and that link is how submit gets called.
     */
    @Override
    public void onAttachFragment(Fragment fragment)
    {
        try
        {
            if (fragment instanceof AccountDetailsFragment)
            {
                ((AccountDetailsFragment) fragment).setSaveListener(this);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration c)
    {
        super.onConfigurationChanged(c);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // A window feature must be requested before setContentView, so this step comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            applyStatusBarColor(this);
            hideKeyboard(this);
            setContentView(LayoutIds2.addEditTimeAccount);

            // Order of setup: views first, then the toolbar (needs the toolbar field), then the
            // dialog, then the intent extras (need the action bar, and build the dropdown), and
            // last the fragment (needs the container, account, position and dropdown).
            initProgressBar();
            setupToolbar();
            initProgressDialog();
            readIntentExtras();

            showFragment(fragmentContainer, createFragment(accountData, itemPosition));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating anything, so the menu is shown but has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The toolbar's up arrow arrives as android.R.id.home and is handled like the back button,
        // which leaves the default canceled result.
        if (id == android.R.id.home)
        {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void hideKeyboard(Activity activity)
    {
        try
        {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when an input method is active and some view has focus;
            // otherwise nothing happens.
            if (inputMethodManager.isAcceptingText())
            {
                View v = activity.getCurrentFocus();
                if (v != null)
                {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called by the fragment on save. Every field goes into the result under this activity's extra
     * keys, and then the activity finishes so the caller receives them.
     */
    @Override
    public void submit(String id, String name, String des, String cId, String category, int timestamp, long lng_timestamp, String verify,
                       String created, String updated, int itemPosition)
    {
        try
        {
            Intent intent;
            intent = new Intent();
            intent.putExtra("com.synetra.community.time.accounts.details.ClsAddEditTimeAccountActivity.EXTRA_ITEM_ID", id);
            intent.putExtra("com.synetra.community.time.accounts.details.ClsAddEditTimeAccountActivity.EXTRA_COMMUNITY_NAME", name);
            intent.putExtra("com.synetra.community.time.accounts.details.ClsAddEditTimeAccountActivity.EXTRA_COMMUNITY_DES", des);
            intent.putExtra("com.synetra.community.time.accounts.details.ClsAddEditTimeAccountActivity.EXTRA_CAT_ID", cId);
            intent.putExtra("com.synetra.community.time.accounts.details.ClsAddEditTimeAccountActivity.EXTRA_CAT_NAME", category);
            // The int timestamp argument is stored under the EXTRA_OPERATION key, while
            // lng_timestamp has its own key; whoever reads the result must use these keys.
            intent.putExtra("com.synetra.community.time.accounts.details.ClsAddEditTimeAccountActivity.EXTRA_OPERATION", timestamp);
            intent.putExtra("com.synetra.community.time.accounts.details.ClsAddEditTimeAccountActivity.EXTRA_LNG_TIMESTAMP", lng_timestamp);
            intent.putExtra("com.synetra.community.time.accounts.details.ClsAddEditTimeAccountActivity.EXTRA_VERIFY", verify);
            intent.putExtra("com.synetra.community.time.accounts.details.ClsAddEditTimeAccountActivity.EXTRA_CREATED_DATE", created);
            intent.putExtra("com.synetra.community.time.accounts.details.ClsAddEditTimeAccountActivity.EXTRA_UPDATED_DATE", updated);
            // Uses the same key as the incoming position extra, so the caller can match the result
            // to its list row.
            intent.putExtra("com.synetra.community.time.accounts.details.ClsAddEditTimeAccountActivity.EXTRA_ITEM_POSITION", itemPosition);
            setResult(RESULT_OK, intent);
            finish();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
