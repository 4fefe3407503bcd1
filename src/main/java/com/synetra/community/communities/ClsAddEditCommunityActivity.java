/*
 * Hosts a community form fragment as a single screen. onCreate styles the window, inflates the
 * layout, sets up the toolbar and a hidden progress bar, reads the item, its list position and a
 * category list from the launching intent, and then places the fragment in the container. The
 * fragment reports back through two callbacks: a community click opens its category picker with
 * the categories read here, and a save packs the fields into a result intent and finishes with
 * RESULT_OK. Most steps catch and print their own exceptions, so a failing step leaves the later
 * ones to run with whatever state already exists.
 */
package com.synetra.community.communities;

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

public class ClsAddEditCommunityActivity extends AppCompatActivity
        implements CommunityFormFragment.CommunityFormListener {

    /**
     * Created lazily by getFormFragment and reused after that; onCommunityClicked does nothing
     * while this is still null.
     */
    private CommunityFormFragment formFragment;
    private Dialog dialog;
    private Toolbar toolbar;
    /**
     * Default toolbar text, which setupToolbar colours black.
     */
    private String title = "Edit Community";
    private CommunityItem communityItem;
    /**
     * Category list from the launching intent, passed unchanged to the fragment's category picker;
     * it is null if the extra was absent.
     */
    private ArrayList<CommunityOption> categories;
    private FrameLayout fragmentContainer;
    /**
     * Position of the edited item in the caller's list, or -1 when the intent did not carry one.
     */
    private int itemPosition;
    private ProgressBar progressBar;

    /**
     * Returns the one cached fragment, creating it on the first call. The community and position
     * are handed over only when item is non-null, so with a null item a new fragment gets nothing
     * through setCommunity.
     */
    private CommunityFormFragment getFormFragment(CommunityItem item, int position){
        if(formFragment == null){
            formFragment = new CommunityFormFragment();
        }
        if(item != null){
            formFragment.setCommunity(item,position);
        }
        return formFragment;
    }


    private void readIntentExtras(){
        try{

            Intent intent = getIntent();
            if(intent!= null){

                // The same key is written back in onCommunitySaved, so the caller can match the
                // result to its list entry.
                itemPosition = intent.getIntExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_ITEM_POSITION",-1);

                // A missing extra gives null. An extra of another type throws ClassCastException,
                // which the catch below only logs, and in that case categories is never read.
                communityItem = (CommunityItem) intent.getSerializableExtra("com.synetra.community.ClsAddEditCommunityActivity.EXTRA_ITEM_DATA");
                categories = (ArrayList<CommunityOption>) intent.getSerializableExtra("com.synetra.community.ClsAddEditCommunityActivity.EXTRA_CATEGORIES_ARRAY");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void replaceFragment(View view,Fragment fragment){
        try{
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The view's id serves as the container id. A null view throws here and is only
            // logged, which leaves the screen without the form.
            transaction.replace(view.getId(),fragment);
            transaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void initViews(){
        try{
            toolbar = (Toolbar) findViewById(ViewIds.toolbarId);
            fragmentContainer = (FrameLayout) findViewById(ViewIds.fragmentContainerId);
            progressBar = (ProgressBar) findViewById(ViewIds.progressBarId);
            progressBar.setIndeterminate(true);
            // Tints the spinner with the same colour as the status bar. Q and later use
            // BlendModeColorFilter; older versions use the PorterDuff overload with the
            // single-argument getColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                progressBar.getIndeterminateDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, ColorIds.tintColor), BlendMode.SRC_ATOP));
            }else
            {
                progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(ColorIds.tintColor), PorterDuff.Mode.SRC_ATOP);
            }
            // The progress bar starts hidden.
            progressBar.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void setupToolbar(){
        try{
            setSupportActionBar(toolbar);
            ActionBar el =  getSupportActionBar();
            if(el != null){

                String title = "";
                if(this.title != null){
                    title = this.title;
                }
                // SPAN_INCLUSIVE_INCLUSIVE over the whole length keeps the entire title black
                // whatever the theme colour is.
                SpannableString mSpannableString = new SpannableString(title);
                mSpannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, this.title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                el.setTitle(mSpannableString);

                el.setDisplayHomeAsUpEnabled(true);
                // The tint below reads getNavigationIcon, so it has to come after this drawable is
                // set.
                el.setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(),
                        DrawableIds.navigationIcon));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    toolbar.getNavigationIcon().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, ColorIds.tintColor), BlendMode.SRC_ATOP));
                }else
                {
                    toolbar.getNavigationIcon().setColorFilter(getResources().getColor(ColorIds.tintColor), PorterDuff.Mode.SRC_ATOP);
                }
                // The overflow icon gets the same tint, using the same API-level split as the
                // navigation icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    toolbar.getOverflowIcon().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, ColorIds.tintColor), BlendMode.SRC_ATOP));
                }else
                {
                    toolbar.getOverflowIcon().setColorFilter(getResources().getColor(ColorIds.tintColor), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog with no title, no cancel on back or outside touch, a transparent background
     * and no dimming. This class only prepares it; it never gives it content or shows it.
     */
    private void initProgressDialog() {
        try {

            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fragment callback that opens the category picker for the given id. The categories passed
     * along may be null if the intent lacked them.
     */
    @Override
    public void onCommunityClicked(String id) {
        if(formFragment != null){
            formFragment.showCategoryPicker(this,id,categories);
        }
    }

    /**
     * Runs for each attached fragment. Only the form fragment gets this activity as its listener,
     * and that is how onCommunityClicked and onCommunitySaved get called.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        try{
            if(fragment instanceof CommunityFormFragment){
                ((CommunityFormFragment) fragment).setListener(this);
            }
        }catch (Exception e){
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

    /**
     * Order matters here. requestWindowFeature must run before setContentView, initViews must find
     * the toolbar before setupToolbar uses it, and the extras must be read before getFormFragment
     * receives the item and position.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            applyStatusBarColor(this);
            hideKeyboard(this);
            setContentView(LayoutIds2.activityAddEditCommunity);
            initViews();
            setupToolbar();
            initProgressDialog();
            readIntentExtras();
            replaceFragment(
                    fragmentContainer,getFormFragment(communityItem,itemPosition));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no action items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Makes the toolbar's up arrow act the same as the back button.
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            if(imm.isAcceptingText()){
                View view = activity.getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts each field under its own extra key, returns them as RESULT_OK and closes the screen.
     * The position key is the same one read in readIntentExtras.
     */
    @Override
    public void onCommunitySaved(String id,String name,String description,String catId,String catName,int flag,long ms,
                                 String verify,String creAt,String updAt,int itemPosition) {
        try{
            Intent intent = new Intent();
            intent.putExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_ITEM_ID", id);
            intent.putExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_COMMUNITY_NAME", name);
            intent.putExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_COMMUNITY_DES", description);
            intent.putExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_CAT_ID", catId);
            intent.putExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_CAT_NAME", catName);
            intent.putExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_OPERATION", flag);
            intent.putExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_LNG_TIMESTAMP", ms);
            intent.putExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_VERIFY", verify);
            intent.putExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_CREATED_DATE", creAt);
            intent.putExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_UPDATED_DATE", updAt);
            intent.putExtra("com.synetra.community.ClsAddEditCommunityActivity.base.EXTRA_ITEM_POSITION", itemPosition);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS let
     * setStatusBarColor take effect. The window is always this activity's own; the parameter only
     * supplies the context for the colour lookup.
     */
    public void applyStatusBarColor(Activity _activity){
        try{
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(_activity, ColorIds.tintColor));
        }catch (Exception _e){
            _e.printStackTrace();
        }
    }

}
