/*
 * Hosts a conversation's details screen. A bottom navigation bar switches one container between
 * ConversationDetailsFragment and AddMemberFragment, and fragment callbacks drive the toolbar
 * menu. onCreate reads the conversation name and ids from the intent extras, binds views, wires
 * navigation and the toolbar, then shows the details fragment. The deleteVisible, completeVisible
 * and deleteAsAction flags sit behind the menu: callbacks and navigation steps set them and call
 * invalidateOptionsMenu so onCreateOptionsMenu rebuilds the items. The editing flag marks a
 * member-selection mode entered by onShown and left by onRefreshStateChanged; while it is set,
 * Back and Delete act on members instead of the conversation.
 */
package com.synetra.conversation.details;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synetra.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class ClsConversationDetailsActivity extends AppCompatActivity
        implements ConversationDetailsFragment.DetailsListener, AddMemberFragment.AddMemberListener {

    /**
     * Replaced by the "name" extra whenever the intent has extras; a missing key makes it null,
     * which setActionBarTitle shows as an empty title.
     */
    private String title = "Details";
    private Toolbar toolbar;
    private BottomNavigationView bottomNavigation;
    private FrameLayout container;
    private Dialog loadingDialog;
    private ProgressBar progressBar;
    private RelativeLayout searchBand;
    private EditText searchEditText;
    private ImageView searchBackButton;
    private ImageView searchBandIcon;
    /**
     * Read only by onCreateOptionsMenu, so a change shows only after invalidateOptionsMenu.
     */
    private boolean deleteVisible;
    private boolean completeVisible;
    /**
     * When true, Delete is pinned to the toolbar with SHOW_AS_ACTION_ALWAYS; only onShown sets it
     * true.
     */
    private boolean deleteAsAction = false;
    /**
     * Created lazily by getDetailsFragment and reused on every return to details, so its state
     * survives visits to the add-member screen.
     */
    private ConversationDetailsFragment detailsFragment;
    private AddMemberFragment addMemberFragment;
    private String conversationId;
    private String communityId;
    /**
     * True from onShown until the next onRefreshStateChanged; decides what Back and Delete do.
     */
    private boolean editing;

    private void updateTitle(boolean setEmpty){
        try {
            setActionBarTitle(getSupportActionBar(), setEmpty ? "" : title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearSearch() {
        try {
            searchEditText.setText("");
            hideKeyboard(this);
            searchBand.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onCompleteClicked() {
        if (detailsFragment != null && detailsFragment.isAdded()) {
            detailsFragment.onCompleteClicked();
        }
    }

    /**
     * While editing, Delete removes the selected members; otherwise it deletes through the
     * fragment's onDeleteClicked. Nothing happens when the details fragment is not attached, for
     * example while the add-member screen shows.
     */
    private void onDeleteClicked() {
        try {
            if (detailsFragment != null && detailsFragment.isAdded()) {
                if(editing){
                    detailsFragment.onDeleteMembersClicked();
                }else {
                    detailsFragment.onDeleteClicked();
                }
            }
        } catch (Exception e) {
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

    /**
     * Uses the container view's id as the target and records each swap on the back stack.
     */
    private void replaceFragment(View container, Fragment replaceWith) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(container.getId(), replaceWith);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void bindViews() {
        try {
            toolbar = findViewById(R.id.conversation_details_toolbar);
            bottomNavigation = findViewById(R.id.bottom_navigation);
            container = findViewById(R.id.conversation_container);
            progressBar = findViewById(R.id.progressbar);
            // The progress bar gets the app colour and starts hidden, like the search band below.
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.app_color), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);
            searchBand = findViewById(R.id.search_topband);
            searchBand.setVisibility(View.GONE);
            searchBackButton = findViewById(R.id.search_backBtn);
            searchBandIcon = findViewById(R.id.searchband_icon);
            searchEditText = findViewById(R.id.searchband_editext);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Back first closes an open search band, then leaves editing mode through
     * updateFragmentState(true, true); only when neither applies does it close the activity.
     */
    @Override
    public void onBackPressed() {
        if (searchBand != null && searchBand.getVisibility() == View.VISIBLE) {
            clearSearch();
        } else {
            if(editing) {
                updateFragmentState(true, true);
            }else{
                finish();
                super.onBackPressed();
            }
        }
    }

    /**
     * Must run after bindViews, which finds the toolbar; the up arrow and overflow icon are tinted
     * only when an action bar exists.
     */
    private void setupToolbar(Toolbar toolbar) {
        try {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            setActionBarTitle(actionBar, title);
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.community_activity_actionbar));
                toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_ATOP);
                toolbar.getOverflowIcon().setColorFilter(getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the details tab, shows the details fragment and resets the menu to normal mode:
     * Delete and Complete visible, Delete not pinned. Used at start-up and after members are
     * added.
     */
    private void showDetails() {
        try {
            bottomNavigation.getMenu().findItem(R.id.navigation_details).setChecked(true);
            replaceFragment(container, getDetailsFragment());
            deleteVisible = true;
            completeVisible = true;
            deleteAsAction = false;
            invalidateOptionsMenu();
            hideKeyboard(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Details and add-member each replace the fragment; all three tabs call updateFragmentState,
     * with true/true for details and false/false otherwise. The complete tab keeps the current
     * fragment. Returning true marks the item selected, and unknown ids return false.
     */
    private void setupNavigation() {
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_details:
                        if (container != null) {
                            replaceFragment(container, getDetailsFragment());
                            updateFragmentState(true, true);
                        }
                        return true;
                    case R.id.navigation_add_member:
                        if (container != null) {
                            replaceFragment(container, getAddMemberFragment());
                            updateFragmentState(false, false);
                        }
                        return true;
                    case R.id.navigation_conv_complete:
                        if (container != null) {
                            updateFragmentState(false, false);
                        }
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * A non-empty title is wrapped in a SpannableString coloured black over its whole length; null
     * or empty gives an empty title.
     */
    private void setActionBarTitle(ActionBar actionBar, String title) {
        if (actionBar != null) {
            try {
                if (title != null && title.length() > 0) {
                    SpannableString s = new SpannableString(title);
                    s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    actionBar.setTitle(s);
                } else {
                    actionBar.setTitle("");
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built once in onCreate; Back and outside touches cannot cancel it, so only
     * dismissLoadingDialog closes it. Its window is transparent and does not dim what is behind
     * it.
     */
    private void createLoadingDialog() {
        try {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception ex) {
            ex.printStackTrace();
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

    /**
     * Created once with the community and conversation ids. On every call the member list is
     * copied in again from the details fragment, so the add screen sees the latest members; if the
     * details fragment has none, the previous list stays.
     */
    private AddMemberFragment getAddMemberFragment() {
        if (addMemberFragment == null) {
            addMemberFragment = new AddMemberFragment();
            addMemberFragment.setCommunityId(communityId, conversationId);
        }
        if(detailsFragment != null && detailsFragment.getMembers() != null){
            addMemberFragment.setExistingMembers(detailsFragment.getMembers());
        }
        return addMemberFragment;
    }

    private ConversationDetailsFragment getDetailsFragment() {
        if (detailsFragment == null) {
            detailsFragment = new ConversationDetailsFragment();
            detailsFragment.setConversationInfo(communityId, conversationId);
        }
        return detailsFragment;
    }

    /**
     * Forwards both flags to the details fragment's setMembersLoading; does nothing before that
     * fragment exists.
     */
    private void updateFragmentState(boolean delete, boolean complete) {
        try {
            if(detailsFragment != null){
                detailsFragment.setMembersLoading(delete, complete);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requestWindowFeature must come before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setupStatusBar(this);
            hideKeyboard(this);
            setContentView(R.layout.conversation_details_activity);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                title = extras.getString("name");
                conversationId = extras.getString("conversationId");
                communityId = extras.getString("communityId");
            }
            // bindViews must run first, because navigation, toolbar setup and showDetails all use
            // the views it finds.
            bindViews();
            setupNavigation();
            setupToolbar(toolbar);
            createLoadingDialog();
            showDetails();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.conversation_details_actionbar_menu, menu);
            final MenuItem searchItem = menu.findItem(R.id.search);
            final MenuItem filterItem = menu.findItem(R.id.filter);
            final MenuItem deleteItem = menu.findItem(R.id.delete);
            final MenuItem completeItem = menu.findItem(R.id.complete);
            // Search and filter are always hidden; Delete and Complete follow their flags, and
            // Delete is pinned to the toolbar only in editing mode.
            filterItem.setVisible(false);
            searchItem.setVisible(false);
            if(deleteVisible){
                deleteItem.setVisible(true);
            }else{
                deleteItem.setVisible(false);
            }
            if(completeVisible){
                completeItem.setVisible(true);
            }else{
                completeItem.setVisible(false);
            }
            if(deleteAsAction){
                deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }else{
                deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search and filter are consumed with no action. The home arrow goes through
        // onBackPressed, so it clears search or leaves editing mode just as Back does.
        switch (item.getItemId()) {
            case R.id.delete:
                onDeleteClicked();
                return true;
            case R.id.complete:
                onCompleteClicked();
                return true;
            case R.id.search:
            case R.id.filter:
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard only when the input method accepts text and some view has focus;
     * otherwise it does nothing.
     */
    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            if (imm.isAcceptingText()) {
                View view = activity.getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setupStatusBar(Activity activity) {
        try {
            // Clearing the translucent flag and drawing system bar backgrounds lets the window
            // paint the status bar itself in the colour set below.
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(activity, R.color.app_color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Wires every attached fragment of the two known types, including ones the framework
        // recreates, so both can call back into this activity.
        if(fragment instanceof ConversationDetailsFragment){
            ((ConversationDetailsFragment) fragment).setCallback(this);
        }else if(fragment instanceof AddMemberFragment){
            ((AddMemberFragment) fragment).setListener(this);
        }
    }

    @Override
    public void onLoading(boolean show) {
        try {
            if (show) {
                showLoadingDialog();
                showProgress();
            } else {
                hideProgress();
                dismissLoadingDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The attached details fragment rebuilds its layout for the new configuration before the
        // framework handles the change.
        if(detailsFragment != null && detailsFragment.isAdded()){
            detailsFragment.reloadLayout(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Going back to details after adding members also resets the menu flags, through showDetails.
     */
    @Override
    public void onMembersAdded() {
        showDetails();
    }

    @Override
    public void onFinished() {
        finish();
    }

    /**
     * Enters editing mode: blank title, Delete pinned, Complete hidden. Applies only when the
     * details fragment is attached; otherwise nothing changes, editing included.
     */
    @Override
    public void onShown() {
        try {
            if (detailsFragment != null && detailsFragment.isAdded()) {
                updateTitle(true);
                deleteVisible = true;
                deleteAsAction = true;
                completeVisible = false;
                invalidateOptionsMenu();
                editing = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Leaves editing mode: Delete and Complete visibility come from the fragment's values, Delete
     * is no longer pinned and the title comes back.
     */
    @Override
    public void onRefreshStateChanged(boolean delete, boolean complete) {
        try {
            deleteAsAction = false;
            deleteVisible = delete;
            completeVisible = complete;
            invalidateOptionsMenu();
            updateTitle(false);
            editing = false;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
