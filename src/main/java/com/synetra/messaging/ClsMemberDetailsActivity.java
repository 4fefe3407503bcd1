/*
 * Shows one member's profile picture under a toolbar titled with the member's name. onCreate reads
 * the session, base URL, member id and name from intent extras, builds the views, toolbar and
 * progress dialog, and then loads the picture. Glide fetches the picture from a URL built from
 * those extras, with memory and disk caching turned off. While it loads, setLoading shows a
 * progress dialog and an inline progress bar until Glide reports success or failure. Without a
 * member id, the default avatar is shown instead.
 */
package com.synetra.messaging;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quaravel.dialoguelogiclib.messageModule.fileViewing.ClsMsgTouchImageview;

public class ClsMemberDetailsActivity extends androidx.appcompat.app.AppCompatActivity
{
    private Toolbar toolbar;
    private Dialog progressDialog;
    private ProgressBar progressBar;
    private String memberName = "";
    private String session;
    private String baseUrl;
    private String memberId;
    private ClsMsgTouchImageview profileImage;
    /**
     * Holds the image; initViews sizes it to half the screen width and half the screen height, and
     * configuration changes size it again.
     */
    RelativeLayout imageParent;


    private void initViews() {
        try{
            toolbar = (Toolbar) findViewById(com.synetra.R.id.toolbar);
            progressBar = (ProgressBar) findViewById(com.synetra.R.id.progressbar);
            progressBar.setIndeterminate(true);
            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            // Android 10 and later take a BlendModeColorFilter; older versions use the PorterDuff
            // form of setColorFilter.
            if (sdkVersion >= android.os.Build.VERSION_CODES.Q)
                progressBar.getIndeterminateDrawable().setColorFilter(new BlendModeColorFilter(androidx.core.content.ContextCompat.getColor(this, com.synetra.R.color.app_color), BlendMode.SRC_ATOP));
            else
                progressBar.getIndeterminateDrawable().setColorFilter(androidx.core.content.ContextCompat.getColor(this, com.synetra.R.color.app_color), PorterDuff.Mode.SRC_IN);
            // The bar starts hidden and only appears through setLoading(true).
            progressBar.setVisibility(View.GONE);
            imageParent = (RelativeLayout)findViewById(com.synetra.R.id.imageParent);
            profileImage = (ClsMsgTouchImageview)findViewById(com.synetra.R.id.profileImgview);

            // profile image area takes half the screen in each direction
            if(imageParent!= null){
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // For example, a 1080 by 2340 pixel display gives a 540 by 1170 box, centred
                // horizontally.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displaymetrics.widthPixels / 2, displaymetrics.heightPixels / 2);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageParent.setLayoutParams(params);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Makes the toolbar the action bar, sets the title from memberName and tints the up arrow and
     * overflow icon in the app colour. Only a missing resource is caught here; any other exception
     * propagates to the catch in onCreate, which then skips the remaining setup steps.
     */
    private void setupToolbar(Toolbar toolbar) {
        try{
            setSupportActionBar(toolbar);
            androidx.appcompat.app.ActionBar ab= getSupportActionBar();
            setActionBarTitle(ab, memberName);
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), com.synetra.R.drawable.community_activity_actionbar));
                int sdkVersion = android.os.Build.VERSION.SDK_INT;
                if (sdkVersion >= android.os.Build.VERSION_CODES.Q)
                    toolbar.getNavigationIcon().setColorFilter(new BlendModeColorFilter(androidx.core.content.ContextCompat.getColor(this, com.synetra.R.color.app_color), BlendMode.SRC_ATOP));
                else
                    toolbar.getNavigationIcon().setColorFilter(getResources().getColor(com.synetra.R.color.app_color), PorterDuff.Mode.SRC_ATOP);

                if (sdkVersion >= android.os.Build.VERSION_CODES.Q)
                    toolbar.getOverflowIcon().setColorFilter(new BlendModeColorFilter(androidx.core.content.ContextCompat.getColor(this, com.synetra.R.color.app_color),
                            BlendMode.SRC_ATOP));
                else
                    toolbar.getOverflowIcon().setColorFilter(getResources().getColor(com.synetra.R.color.app_color), PorterDuff.Mode.SRC_ATOP);
            }
        }catch(Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setupPlaceholder() {
    }
    /**
     * A non-empty name is shown in black through a span over the whole string. A null or empty
     * name clears the title, and a null action bar leaves the title untouched.
     */
    private void setActionBarTitle(androidx.appcompat.app.ActionBar actionBar, String groupName) {
        if (actionBar == null) {
            return;
        }
        try {
            if (groupName != null && groupName.length() > 0) {
                SpannableString s = new SpannableString(groupName);
                s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, groupName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(s);
            } else {
                actionBar.setTitle("");
            }
        } catch(Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog has no title, cannot be cancelled by back or by outside touches, and uses a
     * transparent background with no dimming, so the user cannot dismiss it while a load runs.
     */
    private void setupProgressDialog() {
        try {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress() {
        try {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        } catch(Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * The URL joins the base URL, "/accountimage/", the session, "/?ref=" and the member id; base
     * B, session S and id M give B/accountimage/S/?ref=M. A null base URL or session makes concat
     * throw, which is caught here, so no image request starts.
     */
    private void loadProfileImage() {
        try {
            if (getMemberId()!= null && getMemberId().length()>0) {
                String profileUrl = getBaseUrl().concat("/accountimage/")
                        .concat(getSession()).concat("/?").concat("ref=").concat(getMemberId());
                loadImageWithGlide(profileUrl, profileImage, com.synetra.R.drawable.default_avatar);
            }
            else {
                profileImage.setImageResource(com.synetra.R.drawable.default_avatar);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        try{
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        } catch(Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Memory and disk caching are both off, so every opening fetches the picture from the network
     * again, with the placeholder shown until it arrives. A null or empty URL does nothing and
     * never turns loading on.
     */
    private void loadImageWithGlide(String imageUrl, ImageView img, int defaultImage) {
        try {
            if (imageUrl != null && imageUrl.length()>0) {
                setLoading(true);
                Glide.with(this).load(imageUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(defaultImage)
                        .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Loading is switched off on failure as well as on success, so a failed
                        // request does not leave the dialog up. Returning false lets Glide handle
                        // the target as usual.
                        setLoading(false);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        setLoading(false);
                        return false;
                    }
                }).into(img);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS let
     * setStatusBarColor take effect. The colour comes from the given activity's resources but is
     * applied to this activity's window.
     */
    public void setStatusBarColor(Activity activity)
    {
        try
        {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(androidx.core.content.ContextCompat.getColor(activity, com.synetra.R.color.app_color));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public void showProgressDialog()
    {
        try
        {
            if (progressDialog != null)
                progressDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Shows or hides the dialog and the inline bar together; both helpers skip a null view, so
     * calls made before setup do nothing.
     */
    public void setLoading(boolean isLoading)
    {
        try
        {
            if (isLoading)
            {
                showProgressDialog();
                showProgress();
            }
            else
            {
                hideProgress();
                dismissProgressDialog();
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
    /**
     * Runs only when the activity handles the configuration change itself; the half-size box is
     * recomputed because width and height swap on rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try{
            if(imageParent!= null){
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displaymetrics.widthPixels / 2, displaymetrics.heightPixels / 2);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageParent.setLayoutParams(params);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            // requestWindowFeature has to come before setContentView, because Android rejects
            // feature requests once content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setStatusBarColor(this);
            hideKeyboard(this);
            setContentView(com.synetra.R.layout.member_details_activity);
            Intent intent = getIntent();
            if (intent != null) {
                // The extras are read before initViews and setupToolbar so memberName is ready for
                // the title; a missing extra stays null.
                session = intent.getStringExtra("com.synetra.messaging.EXTRA_SESSION");
                baseUrl = intent.getStringExtra("com.synetra.messaging.EXTRA_BASEURL");
                memberId = intent.getStringExtra("com.synetra.messaging.EXTRA_MEMBER_ID");

                memberName = intent.getStringExtra("com.synetra.messaging.EXTRA_MEMBER_NAME");
            }
            initViews();
            setupPlaceholder();
            setupToolbar(toolbar);
            // The dialog is built before loadProfileImage because the load calls setLoading(true),
            // which shows the dialog only if it exists.
            setupProgressDialog();
            loadProfileImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu is enabled but empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up arrow enabled in setupToolbar, and it goes back like the
        // system back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public String getBaseUrl() {
        return baseUrl;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getSession() {
        return session;
    }
    /**
     * Hides the soft keyboard only when an input method is accepting text and the activity has a
     * focused view whose window token can be passed.
     */
    public void hideKeyboard(Activity activity)
    {
        try
        {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText())
            {
                View currentFocus = activity.getCurrentFocus();
                if (currentFocus != null)
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public void dismissProgressDialog()
    {
        try
        {
            if (progressDialog != null)
                progressDialog.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
