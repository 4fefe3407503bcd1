/*
 * Hosts the add/edit group screen. It reads an optional group, a list position and a category list
 * from the launching intent and shows them in a GroupFormFragment. It then returns the saved
 * values to the caller as a RESULT_OK intent. onCreate runs a fixed sequence: window setup, view
 * binding, toolbar, dialog, intent extras and then a fragment transaction. The fragment reports
 * back through GroupSaveListener, which this activity registers when the fragment attaches.
 */
package com.synetra.community.groups;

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
import android.graphics.drawable.Drawable;
import android.os.Build;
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

import com.synetra.community.ColorIds;
import com.synetra.community.DrawableIds;
import com.synetra.community.LayoutIds2;
import com.synetra.community.ViewIds;

import java.util.ArrayList;

public class ClsAddEditComGroupActivity extends AppCompatActivity implements GroupFormFragment.GroupSaveListener {

    private Toolbar toolbar;
    private FrameLayout container;
    private Dialog dialog;
    private ProgressBar progressBar;

    private GroupFormFragment fragment;
    /**
     * Starts as the add-mode title. readIntentExtras replaces it when a group is passed in, and
     * setupToolbar applies whichever value is current when it runs.
     */
    private String title = "Add Group";
    /**
     * List position from the intent, or -1 when the extra is absent. It is handed to the fragment
     * and comes back unchanged in EXTRA_ITEM_POSITION.
     */
    private int position;
    /**
     * Null in add mode. When non-null it selects edit mode both here (the title) and in the
     * fragment (prefilled fields and the edit action code).
     */
    private GroupData groupData;
    /**
     * Shared with the fragment by reference, so the picker's selected flags are set directly on
     * these items.
     */
    private ArrayList<CategoryItem> categories;

    /**
     * Reuses the existing fragment instance if there is one, then refreshes its data every time. A
     * second call therefore replaces the group, position and categories instead of creating
     * another fragment.
     */
    private GroupFormFragment createFragment(GroupData itemData, int pos) {
        if (fragment == null) {
            fragment = new GroupFormFragment();
        }
        fragment.setGroupData(itemData, pos, categories);
        return fragment;
    }

    private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                position = intent.getIntExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_ITEM_POSITION", -1);
                groupData = (GroupData) intent.getSerializableExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_ITEM_DATA");
                // Unchecked cast: any other Serializable under this key throws ClassCastException.
                // The catch below swallows it, which leaves the title unchanged.
                categories = (ArrayList<CategoryItem>) intent.getSerializableExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_CATEGORIES_ARRAY");
                if (groupData != null) {
                    title = "Edit Group";
                    // Needs the support action bar that setupToolbar installs, which is why
                    // onCreate calls readIntentExtras after setupToolbar.
                    setActionBarTitle(getSupportActionBar(), title);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void replaceFragment(View container, Fragment fragment) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            // Uses the container's view id, so bindViews must have run first. A null container
            // throws here, is caught, and no fragment is shown.
            transaction.replace(container.getId(), fragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        try {
            toolbar = findViewById(ViewIds.toolbarId);
            container = findViewById(ViewIds.fragmentContainerId);
            progressBar = findViewById(ViewIds.progressBarId);
            progressBar.setIndeterminate(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // API 29 and above use BlendModeColorFilter, while older versions use the
                // PorterDuff overload. Both tint with the theme colour in SRC_ATOP mode.
                progressBar.getIndeterminateDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, ColorIds.themeColor), BlendMode.SRC_ATOP));
            } else {
                progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(ColorIds.themeColor), PorterDuff.Mode.SRC_ATOP);
            }
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setupToolbar() {
        // Only Resources.NotFoundException is caught here. Any other exception propagates to
        // onCreate's catch and skips the remaining setup steps.
        try {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            setActionBarTitle(actionBar, title);

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), DrawableIds.homeIndicator);
                actionBar.setHomeAsUpIndicator(drawable);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    toolbar.getNavigationIcon().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, ColorIds.themeColor), BlendMode.SRC_ATOP));
                } else {
                    toolbar.getNavigationIcon().setColorFilter(getResources().getColor(ColorIds.themeColor), PorterDuff.Mode.SRC_ATOP);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    toolbar.getOverflowIcon().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, ColorIds.themeColor), BlendMode.SRC_ATOP));
                } else {
                    toolbar.getOverflowIcon().setColorFilter(getResources().getColor(ColorIds.themeColor), PorterDuff.Mode.SRC_ATOP);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setActionBarTitle(ActionBar actionBar, String title) {
        if (actionBar != null) {
            try {
                SpannableString string = new SpannableString(title != null ? title : "");
                // The span covers the whole title, so it renders black whatever the toolbar
                // theme's text colour is.
                string.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(string);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupDialog() {
        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupStatusBar(Activity activity) {
        try {
            // Styles this activity's own window; the activity parameter only supplies the context
            // for the colour lookup. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
            // setStatusBarColor to take effect.
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(activity, ColorIds.themeColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGroupSaved(String groupId, String name, String description, String catId, String catName, int action, long timeStamp, String verifyCode, String createdDate, String updateDate, int position) {
        try {
            // The position key matches the one read in readIntentExtras, so the caller can match
            // the result to its list entry. verifyCode arrives from the fragment as its uniqueId
            // argument.
            Intent intent = new Intent();
            intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_ITEM_ID", groupId);
            intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_COMMUNITY_NAME", name);
            intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_COMMUNITY_DES", description);
            intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_CAT_ID", catId);
            intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_CAT_NAME", catName);
            intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_OPERATION", action);
            intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_LNG_TIMESTAMP", timeStamp);
            intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_VERIFY", verifyCode);
            intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_CREATED_DATE", createdDate);
            intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_UPDATED_DATE", updateDate);
            intent.putExtra("com.synetra.community.groups.ClsAddEditComGroupActivity.EXTRA_ITEM_POSITION", position);
            // setResult before finish delivers these extras to the launcher. Back or up navigation
            // finishes without setResult, so the caller sees RESULT_CANCELED and no data.
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        try {
            // Registers this activity as the save listener as soon as the fragment attaches.
            // Without this, the fragment's saveGroup skips the callback and returns false.
            if (fragment instanceof GroupFormFragment) {
                ((GroupFormFragment) fragment).setSaveListener((GroupFormFragment.GroupSaveListener) this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Must come before setContentView, because requesting a window feature after content
            // is added throws. The catch would then skip all remaining setup.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setupStatusBar(this);
            hideKeyboard(this);
            setContentView(LayoutIds2.addEditGroupActivity);

            // Order matters here. bindViews supplies toolbar and container, setupToolbar installs
            // the action bar that readIntentExtras retitles, and readIntentExtras fills groupData,
            // position and categories before the fragment is built.
            bindViews();
            setupToolbar();
            setupDialog();
            readIntentExtras();
            replaceFragment(container, createFragment(groupData, position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so this activity adds nothing to the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is treated as back, so it closes the screen without a result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    // ------------------------------------------------------
    //       ACTIVITY METHODS / OTHER METHODS
    // ------------------------------------------------------


    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            // isAcceptingText serves as the open-keyboard test. When no view has focus there is no
            // window token, and nothing is hidden.
            if (imm.isAcceptingText()) { // verify if the soft keyboard is open
                View currentFocusedView = activity.getCurrentFocus();
                if (currentFocusedView != null) {
                    imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
