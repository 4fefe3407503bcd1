/*
 * Hosts the account screens in a single container, swapping in fragments for the profile, the
 * profile form, password change, PIN change, account closure and avatar editing, and serves as the
 * listener each attached fragment reports to. Fragment requests arrive through the listener
 * callbacks, which replace the container's content under a fixed tag. Toolbar actions, back
 * presses and activity results then look up those tags and forward to whichever fragment is
 * visible. An avatar change runs from a picked or captured image through ImageUploadTask, which
 * resizes it and enqueues an upload; the queue's onResult then starts ImageResultTask, which
 * caches the image, stores it in the session file and updates the avatar fragment. A loading
 * dialog and a progress bar are switched together, and while either is showing the back handling
 * ignores presses.
 */
package com.synetra.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import androidx.core.content.ContextCompat;

import app.call.CallManager;
import app.profile.images.ImageUtils;
import app.http.model.ApiResponse;
import app.net.util.UploadQueue;
import app.session2.SessionManager;
import app.session2.UserSession;
import app.about.AccountFormFragment;
import app.about.AvatarFragment;
import app.about.ChangePasswordFragment;
import app.about.ChangePinFragment;
import app.about.CloseAccountFragment;
import app.about.ProfileFragment;
import app.login2.LoginController;
import app.web.WebViewFragment;

import com.lanranex.main.CameraLauncher;
import com.synetra.R;
import com.synetra.meetings.MeetingManager;
import com.quaravel.roseslibrary.ImageEdit.BitmapUtils;
import com.quaravel.roseslibrary.library.AppUtils;

import java.io.File;
import java.util.HashMap;

public class ClsAccountActivity extends androidx.appcompat.app.AppCompatActivity implements ProfileFragment.ProfileListener , ChangePinFragment.ChangePinListener , ChangePasswordFragment.ChangePasswordListener , CloseAccountFragment.CloseAccountListener , AvatarFragment.ProfileListener , AccountFormFragment.AccountFormListener , UploadQueue.UploadListener {

    /**
     * Title shown when the toolbar is first set up and replaced by updateTitle; it starts empty,
     * so the toolbar title is blank until a fragment sets one.
     */
    private String currentTitle = "";
    private Toolbar toolbar;
    /**
     * Built once in setupLoadingDialog and cannot be cancelled by the user; while it is showing,
     * handleBack returns without acting.
     */
    private Dialog loadingDialog;
    private ProgressBar progressBar;
    /**
     * showActions controls the visibility of menu_actions and showDone controls menu_done;
     * updateTitle sets both and calls invalidateOptionsMenu, which makes onCreateOptionsMenu read
     * them again.
     */
    private boolean showActions, showDone;
    private FrameLayout fragmentContainer;
    /**
     * Passed as the anchor for the profile fragment's pop-up menu; if the layout has no such view
     * it stays null and the actions item does nothing.
     */
    private View menuAnchor;
    /**
     * Assigned in onCreate from the login controller's session manager; when it is null, name and
     * image changes are not written to the session file.
     */
    public SessionManager appData;
    /**
     * Set when the activity is constructed, so a tap on the actions item within the first second
     * is also ignored. For example, with construction at t=0 a tap at 600 ms is dropped and a tap
     * at 1200 ms is accepted.
     */
    private long lastClickTime = System.currentTimeMillis();
    /**
     * Minimum gap in milliseconds between two accepted taps on the actions item.
     */
    private final long clickInterval = 1000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The no-title feature has to be requested before setContentView adds content, or the
            // window rejects it.
            requestWindowFeature( Window.FEATURE_NO_TITLE);
            applyStatusBarColor(this);
            hideKeyboard(this);
            // The order matters: initViews fills toolbar and fragmentContainer, which setupToolbar
            // and showAccountFragment read next, so moving either call above it would hit null
            // fields.
            setContentView(R.layout.account_activity);
            initViews();
            setupToolbar(toolbar);
            setupLoadingDialog();
            // The session manager must be set before any fragment can report a name or image
            // change, since updateAccountName and saveAccountImage read it.
            setAppData(LoginController.sessionManager);
            showAccountFragment();
            // Everything runs in one try block, so an exception in an earlier step skips this. The
            // uploader then stays null and ImageUploadTask builds a queue of its own when needed.
            uploader = createUploader(getApplicationContext(), AppUtils.userId, AppUtils.userDirPath, AppUtils.deviceToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.account_actionbar_menu, menu);

            // Both items come from the inflated menu resource; their visibility follows the flags
            // that the last updateTitle call set.
            MenuItem actionsItem = menu.findItem(R.id.menu_actions);
            MenuItem doneItem = menu.findItem(R.id.menu_done);

            if (showActions) {
                actionsItem.setVisible(true);
            } else {
                actionsItem.setVisible(false);
            }

            if (showDone) {
                doneItem.setVisible(true);
            } else {
                doneItem.setVisible(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns true even when inflation fails, so the menu is still shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // Only the actions item is debounced through shouldProcessClick; it reports the event as
        // handled even when the tap is dropped.
        if (itemId == R.id.menu_actions) {
            if (shouldProcessClick()) {
                onDetailsmenuClick(menuAnchor);
            }
            return true;
        }

        if (itemId == R.id.menu_done) {
            // Forwards to whichever form fragment is visible; this path is not debounced.
            submitActiveForm();
            return true;
        }

        if (itemId == android.R.id.home) {
            // The toolbar's up arrow goes through the same guarded back handling as the system
            // back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Image pick and capture results are handled here, after the superclass call has
            // dispatched the result to fragments.
            handleActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSignupRequested() {}

    @Override
    public void onChangePasswordRequested() {
        try {
            ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
            // The container id is handed to the fragment before the transaction; the tag used
            // below is how submitActiveForm and handleBack find this fragment later.
            changePasswordFragment.setMode(fragmentContainer.getId());

            // replace without addToBackStack drops the previous fragment, so the way back to the
            // profile screen is the fragment's own finishing call reaching onComplete.
            getSupportFragmentManager().beginTransaction().replace(fragmentContainer.getId(), changePasswordFragment, "ChangePasswordFragTag").commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChangePinRequested() {
        try {
            ChangePinFragment changePinFragment = new ChangePinFragment();
            changePinFragment.setMode(fragmentContainer.getId());

            // Tagged "ChangePinFragTag"; submitActiveForm and handleBack depend on this exact
            // string.
            getSupportFragmentManager().beginTransaction().replace(fragmentContainer.getId(), changePinFragment, "ChangePinFragTag").commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNameSaved(String name) {
        // Persists the new name and passes it on to the call and meeting managers.
        updateAccountName(name);
    }

    @Override
    public void updateProfile(String imageUrl, String thumbnailUrl, String imagePath, String targetSize) {
        // The four strings must be in the order ImageUploadTask reads them: image URL, thumbnail
        // URL, local file path, target size. The size must parse as an integer whenever the path
        // is non-empty.
        new ImageUploadTask().execute(imageUrl, thumbnailUrl, imagePath, targetSize);
    }

    @Override
    public void onImageInfoLoaded(String imageUrl, String thumbnailUrl, String imageDateTime) {
        // Persists the image fields on a background thread without starting an upload.
        saveAccountImage(imageUrl, thumbnailUrl, imageDateTime);
    }

    @Override
    public void onSignOut() {
        // The extra key itself carries the outcome, with the value true, so the caller checks
        // which key is present.
        finishWithResult("com.synetra.account.EXTRA_ACCOUNT_SIGNOUT");
    }

    @Override
    public void onAccountClosed() {
        finishWithResult("com.synetra.account.EXTRA_ACCOUNT_CLOSED");
    }

    @Override
    public void updateTitle(String title, boolean showActionBar, boolean showMenu) {
        try {
            this.showActions = showMenu;
            this.showDone = showActionBar;
            this.currentTitle = title;
            invalidateOptionsMenu();
            setActionBarTitle(getSupportActionBar(), title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the anchor view was found in the layout and the profile screen is present and
     * is visible.
     */
    public void onDetailsmenuClick(View v) {

        try {
            if (v != null) {

                // Looks up the profile fragment by its tag; a fragment stored under that tag that
                // is not a ProfileFragment would make the cast fail, and the catch only logs it.
                ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag("AccountFragTag");

                if (profileFragment != null) {
                    if (profileFragment.isVisible()) {
                        profileFragment.showMenu(v);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEditProfile(Bundle extras) {
        try {
            // The extras Bundle from the caller becomes the form fragment's arguments, so the form
            // starts with the profile data the profile screen passed in.
            AccountFormFragment accountFormFragment = new AccountFormFragment();
            accountFormFragment.setSelectedIndex(fragmentContainer.getId());
            accountFormFragment.setArguments(extras);

            getSupportFragmentManager().beginTransaction().replace(fragmentContainer.getId(), accountFormFragment, "EditAccountFragTag").commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
        try {
            // A fresh profile fragment replaces the finished sub-screen under "AccountFragTag", so
            // the profile screen starts over rather than resuming an earlier instance.
            ProfileFragment profileFragment = new ProfileFragment();
            profileFragment.setPosition(fragmentContainer.getId());

            getSupportFragmentManager().beginTransaction().replace(fragmentContainer.getId(), profileFragment, "AccountFragTag").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpenImage(Bundle extras) {
        try {
            // Tagged "EditProfileFragTag"; picked images, captured images and upload results are
            // delivered only while a fragment with this tag is visible.
            AvatarFragment editProfileFragment = new AvatarFragment();
            editProfileFragment.setIndex(fragmentContainer.getId());
            editProfileFragment.setArguments(extras);

            getSupportFragmentManager().beginTransaction().replace(fragmentContainer.getId(), editProfileFragment, "EditProfileFragTag").commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCloseAccountRequested() {
        try {
            CloseAccountFragment closeAccountFragment = new CloseAccountFragment();
            closeAccountFragment.setMode(fragmentContainer.getId());

            getSupportFragmentManager().beginTransaction().replace(fragmentContainer.getId(), closeAccountFragment, "CloseAccountFragTag").commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadFailed() {

        // Posted to the UI thread because a Toast and finish must run there, so the callback works
        // whatever thread it is called from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ClsAccountActivity.this, "Unable to fetch your account details, try again!", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    public void setLoading(boolean loading) {
        // Called by fragments; it switches the dialog and the progress bar the same way the upload
        // tasks do.
        setLoadingState(loading);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {

        try {
            // Account details
            if (fragment instanceof ProfileFragment) {
                ((ProfileFragment) fragment).setListener(this);
            }

            // Edit account
            else if (fragment instanceof AccountFormFragment) {
                ((AccountFormFragment) fragment).setListener(this);
            }

            // Change Password
            else if (fragment instanceof ChangePasswordFragment) {
                ((ChangePasswordFragment) fragment).setListener(this);
            }

            // Change PIN
            else if (fragment instanceof ChangePinFragment) {
                ((ChangePinFragment) fragment).setListener(this);
            }

            // Close Account
            else if (fragment instanceof CloseAccountFragment) {
                ((CloseAccountFragment) fragment).setListener(this);
            }

            // Profile Picture / Avatar Fragment
            else if (fragment instanceof AvatarFragment) {
                ((AvatarFragment) fragment).setListener(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openCameraOrGallery(int requestCode, int requestCode1) {
        // Both request codes are handed to CameraLauncher; the capture result comes back through
        // onActivityResult.
        launchCamera(requestCode, requestCode1);
    }

    @Override
    public void openImagePicker(int requestCode) {
        // The chosen request code is returned in onActivityResult, where only the gallery code is
        // acted on.
        pickImage(requestCode);
    }

    @Override
    public void loadAvatarImage(ImageView loadImageView, String imageUrl, String thumbnailUrl, String imageDateTime) {
        // The full image goes into the given view, with the default user drawable as its
        // placeholder. The thumbnail is loaded with no target view.
        ImageUtils.loadProfileImage(getApplicationContext(), AppUtils.userDirPath, imageUrl, imageDateTime, loadImageView, R.drawable.default_user );
        ImageUtils.loadProfileThumbnail(getApplicationContext(), AppUtils.userDirPath, thumbnailUrl, imageDateTime, null, 0);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, int defaultImageResId) {
        ImageUtils.loadImage(context, url, imageView, defaultImageResId);
    }

    /**
     * Runs on a worker thread to decode, scale, rotate and save the chosen image, and then
     * enqueues the upload. It does not clear the loading state when it finishes; that happens when
     * ImageResultTask ends or when an exception occurs.
     */
    private class ImageUploadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Loading is switched on here on the UI thread and stays on while the upload is queued
            // and processed.
            setLoadingState(true);
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                // Acts only when exactly four parameters are given, in the order updateProfile
                // passes them.
                if (params != null && params.length == 4) {
                    final String image = params[0];
                    final String thumb = params[1];
                    String imagePath = params[2];

                    UploadQueue uploadQueue;

                    // A non-empty path means a new local image. It is decoded, scaled to
                    // targetSize, turned upright according to its EXIF data and saved as the
                    // temporary profile file, and that saved copy is what gets uploaded.
                    if (imagePath != null && imagePath.length() > 0) {

                        // For example, "512" becomes 512 here and is passed to scaleBitmap as the
                        // target size.
                        int targetSize = Integer.parseInt(params[3]);
                        String strUserPath = AppUtils.userDirPath;
                        File imageFile = new File(imagePath);

                        Bitmap original = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), new BitmapFactory.Options());
                        Bitmap scaled = ImageUtils.scaleBitmap( original, targetSize);
                        scaled = ImageUtils.rotateByExif(scaled, imagePath);

                        final BitmapUtils bitmapUtils = new BitmapUtils();
                        imageFile = bitmapUtils.saveBitmap(scaled, ImageUtils.getTempProfileFile(strUserPath), "");

                        // Reuses the activity's queue when onCreate built one; otherwise a new
                        // queue is built for this upload and is not stored in the field.
                        if (uploader != null) {
                            uploadQueue = uploader;
                        } else {
                            uploadQueue = createUploader(getApplicationContext(), AppUtils.userId, AppUtils.userDirPath, AppUtils.deviceToken);
                        }
                        // The path now points to the saved, resized copy, not the file the user
                        // picked.
                        imagePath = imageFile.getAbsolutePath();
                    } else {
                        if (uploader != null) {
                            uploadQueue = uploader;
                        } else {
                            uploadQueue = createUploader(getApplicationContext(), AppUtils.userId, AppUtils.userDirPath, AppUtils.deviceToken);
                        }
                    }

                    // "editaccountimage" is passed as the mode and becomes the request's action in
                    // uploadImage.
                    uploadImage(uploadQueue, "editaccountimage", image, thumb, imagePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // doInBackground runs off the UI thread, so the loading state is cleared through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingState(false);
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Interprets the map that the upload queue returns. On success it refreshes the cached image
     * and thumbnail, saves them in the session and clears the temporary profile directory, then
     * reports the outcome to the avatar fragment.
     */
    private class ImageResultTask extends AsyncTask<HashMap<String, Object>, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setLoadingState(true);
        }

        @Override
        protected Boolean doInBackground(HashMap<String, Object>... list) {

            try {
                // Expects exactly one map; an empty or missing map falls through to false.
                if (list != null && list.length == 1) {

                    HashMap<String, Object> map = list[0];
                    if (map != null && map.size() > 0) {

                        int status = (int) map.get("status");
                        // A status of 1 means success; any other value returns false so the
                        // fragment shows its error.
                        if (status == 1) {
                            String imageValue = String.valueOf(map.get("image"));
                            String thumbnailValue = String.valueOf(map.get("thumbnail"));
                            String dateTimeValue = String.valueOf(map.get("imagedatetime"));

                            // Reloads the new image and thumbnail with no target view, using the
                            // server's date-time value for both.
                            ImageUtils.loadProfileImage(getApplicationContext(), AppUtils.userDirPath, imageValue, dateTimeValue, null, 0);
                            ImageUtils.loadProfileThumbnail(getApplicationContext(), AppUtils.userDirPath, thumbnailValue, dateTimeValue, null, 0);

                            // The session write starts its own thread, so this task can return
                            // before the file is saved.
                            saveAccountImage(imageValue, thumbnailValue, dateTimeValue);

                            // The temporary directory, which holds the resized copy and camera
                            // captures, is removed only after a successful result.
                            ImageUtils.deleteDirectoryAsync(ImageUtils.getTempProfileDir(AppUtils.userDirPath));

                            return Boolean.TRUE;
                        } else {
                            return Boolean.FALSE;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread. The fragment is updated only if it is still visible, while
            // the finally block always clears the loading state, even when the user has left the
            // avatar screen.
            super.onPostExecute(result);

            try {
                AvatarFragment avatarFragment = (AvatarFragment) getSupportFragmentManager().findFragmentByTag("EditProfileFragTag");

                if (avatarFragment != null) {
                    if (avatarFragment.isVisible()) {
                        if (result) {
                            avatarFragment.clearSelection();
                        } else {
                            avatarFragment.showChangeError();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                setLoadingState(false);
            }
        }
    }

    @Override
    public void onResult(HashMap<String, Object> result, ApiResponse response, boolean isSuccess) {
        try {
            // Only the result map is passed on; the task decides success from its "status" entry.
            new ImageResultTask().execute(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(boolean isProgress, String message) {
        // The message is not shown; only the flag is used to switch the loading state.
        setLoadingState(isProgress);
    }

    private boolean shouldProcessClick() {
        long currentTime = System.currentTimeMillis();
        // A dropped tap does not update lastClickTime, so the interval is counted from the last
        // accepted tap. With taps at 0, 700 and 1100 ms, only 0 and 1100 are accepted.
        if (currentTime - lastClickTime < clickInterval) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

    /**
     * Shows the profile screen under "AccountFragTag", the tag that the back handling and the
     * actions menu look for.
     */
    public void showAccountFragment() {
        try {

            ProfileFragment profileFragment = new ProfileFragment();
            profileFragment.setPosition(fragmentContainer.getId());

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(fragmentContainer.getId(), profileFragment, "AccountFragTag");
            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * UI setup methods
     */

    private void initViews() {

        try {
            // These lookups come before everything that uses the fields; a missing progress bar
            // would throw at setIndeterminate, and the catch would skip the remaining lookups.
            toolbar = findViewById(R.id.account_toolbar);
            progressBar = findViewById(R.id.progressbar);
            progressBar.setIndeterminate(true);

            // API 29 and later take a BlendModeColorFilter; older versions use the PorterDuff
            // overload of setColorFilter.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                BlendModeColorFilter filter = new BlendModeColorFilter(ContextCompat.getColor(this, R.color.app_color), BlendMode.SRC_ATOP);
                progressBar.getIndeterminateDrawable().setColorFilter(filter);
            } else {
                progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.app_color), PorterDuff.Mode.SRC_IN);
            }
            // Hidden at first, because a visible progress bar makes handleBack ignore back
            // presses.
            progressBar.setVisibility(View.GONE);

            fragmentContainer = findViewById(R.id.container);
            // May be null if the layout lacks this id; onDetailsmenuClick then does nothing.
            menuAnchor = findViewById(R.id.menu_ref);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar(Toolbar toolbar) {
        try {
            // The toolbar has to be installed as the action bar before getSupportActionBar can
            // return it.
            setSupportActionBar(toolbar);

            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            // At this point currentTitle is still empty, so the title starts blank.
            setActionBarTitle(actionBar, currentTitle);

            if (actionBar != null) {

                // Enabling the home-as-up button makes the toolbar's navigation icon show, which
                // the tinting below reads.
                actionBar.setDisplayHomeAsUpEnabled(true);
                Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.community_activity_actionbar);
                actionBar.setHomeAsUpIndicator(drawable);

                // Tints the navigation icon with the app colour, with separate paths for API 29
                // and later and for older versions.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    BlendModeColorFilter filter = new BlendModeColorFilter(ContextCompat.getColor(this, R.color.app_color), BlendMode.SRC_ATOP);
                    toolbar.getNavigationIcon().setColorFilter(filter);
                } else {
                    toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_ATOP);
                }

                // The overflow icon gets the same tint as the navigation icon.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    BlendModeColorFilter overflowFilter = new BlendModeColorFilter(ContextCompat.getColor(this, R.color.app_color), BlendMode.SRC_ATOP);
                    toolbar.getOverflowIcon().setColorFilter(overflowFilter);
                } else {
                    toolbar.getOverflowIcon().setColorFilter(getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_ATOP);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setActionBarTitle(androidx.appcompat.app.ActionBar actionBar, String newTitle) {

        if (actionBar != null) {
            try {
                // A non-empty title is shown in black across all its characters; for "Profile" the
                // span covers 0 to 7. A null or empty title sets an empty title.
                if (newTitle != null && newTitle.length() > 0) {

                    final SpannableString spannableString = new SpannableString(newTitle);
                    spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, newTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    actionBar.setTitle(spannableString);
                } else {
                    actionBar.setTitle("");
                }

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void setupLoadingDialog() {

        try {
            // The dialog has no content view; showing it only blocks input and, through
            // handleBack, back presses.
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Neither the back key nor a touch outside can dismiss it, so it is closed only
            // through hideLoadingDialog.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);

            // A transparent background with dimming turned off keeps the screen behind it
            // unchanged.
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingDialog() {
        try {
            if (loadingDialog != null) {
                // Does nothing before setupLoadingDialog has run, when the field is still null.
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyStatusBarColor(Activity activity) {
        try {
            // Uses this activity's own window; the parameter is used only to resolve the colour.
            Window window = getWindow();
            // The translucent status flag must be cleared and system bar drawing enabled for
            // setStatusBarColor to have any effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.app_color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideKeyboard(Activity activity) {

        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            // Hides the keyboard only when an input method is taking text and a view has focus to
            // provide the window token.
            if (imm.isAcceptingText()) {
                View view = activity.getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAppData(SessionManager appData) {
        // Replaces the session manager that name and image changes are written through.
        this.appData = appData;
    }

    @Override
    public void setLoadingState(boolean status) {

        try {
            // Shows the dialog before the progress bar and hides them in the reverse order;
            // handleBack checks both.
            if (status) {
                showLoadingDialog();
                showProgress();
            } else {
                hideProgress();
                hideLoadingDialog();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress() {

        try {
            // A null progress bar, for example when initViews failed, is skipped.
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

    /**
     * If several forms are found, only the first one in this order that is visible is submitted.
     */
    public void submitActiveForm() {
        try {
            // Each fragment is looked up by the tag it was added under; a tag that is not found
            // gives null and that branch is skipped.
            AccountFormFragment fragment = (AccountFormFragment) getSupportFragmentManager().findFragmentByTag("EditAccountFragTag");
            ChangePasswordFragment changePwdFragment = (ChangePasswordFragment) getSupportFragmentManager().findFragmentByTag("ChangePasswordFragTag");
            ChangePinFragment changePinFragment = (ChangePinFragment) getSupportFragmentManager().findFragmentByTag("ChangePinFragTag");
            CloseAccountFragment closeAccountFragment = (CloseAccountFragment) getSupportFragmentManager().findFragmentByTag("CloseAccountFragTag");
            AvatarFragment avatarFragment = (AvatarFragment) getSupportFragmentManager().findFragmentByTag("EditProfileFragTag");

            if (fragment != null && fragment.isVisible()) {
                fragment.submit();

            } else if (changePwdFragment != null && changePwdFragment.isVisible()) {
                changePwdFragment.validateAndSubmit();

            } else if (changePinFragment != null && changePinFragment.isVisible()) {
                changePinFragment.validateAndSubmit();

            } else if (closeAccountFragment != null && closeAccountFragment.isVisible()) {
                closeAccountFragment.confirmCloseAccount();

            } else if (avatarFragment != null && avatarFragment.isVisible()) {
                avatarFragment.uploadProfile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateAccountName(String name) {
        try {
            // The session file is loaded, changed and saved again on the calling thread. If no
            // stored object is found, setName throws, and the catch also skips the call and
            // meeting updates below.
            if (appData != null) {
                if (appData.sessionStore != null) {

                    UserSession appDataSave = appData.sessionStore.loadObject(getApplicationContext(), "AppDataFile");
                    appDataSave.setName(name);
                    appData.sessionStore.saveObject(getApplicationContext(), "AppDataFile", appDataSave);
                }
            }

            CallManager.getInstance().endCall(name);

            // A meeting controller is told about the new name only if one exists right now.
            if (MeetingManager.getInstance().getMeetingController() != null) {
                MeetingManager.getInstance().getMeetingController().onNameChanged(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveAccountImage(final String strImageValue, final String strThumbnailValue, final String strImageDateTime) {

        // The session file is rewritten on a new thread; the three values are captured as final so
        // the runnable can use them.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (appData != null) {

                        UserSession sessionData = appData.sessionStore.loadObject(getApplicationContext(), "AppDataFile");
                        // If the stored session object cannot be loaded, nothing is written.
                        if (sessionData != null) {

                            sessionData.setImage(strImageValue);
                            sessionData.setThumbnailValue(strThumbnailValue);
                            sessionData.setImageDateTime(strImageDateTime);

                            appData.sessionStore.saveObject(getApplicationContext(), "AppDataFile", sessionData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        new Thread(runnable).start();
    }

    public void handleActivityResult(androidx.appcompat.app.AppCompatActivity activity, int intRequestCode, int resultCode, Intent data) {

        try {

            // GALLERY
            if (intRequestCode == 311) {

                // For gallery results the result code is not checked; the branch acts only when
                // the returned data carries a URI.
                if (data != null) {

                    Uri uri = data.getData();
                    if (uri != null) {

                        // The content URI is converted to a file path; an empty or null path is
                        // ignored.
                        String filePath = ImageUtils.getPathFromUri(this, uri);
                        if (filePath != null && filePath.length() > 0) {
                            // The image reaches the avatar fragment only if that fragment is still
                            // visible.
                            setProfileImagePath(filePath);
                        }
                    }
                }
            }

            // CAMERA
            else if (intRequestCode == 312) {

                // Camera results need RESULT_OK, a non-empty "strFilePath" extra and a "strMode"
                // extra equal to "capture"; anything else is ignored.
                if (resultCode == RESULT_OK) {

                    if (data != null) {

                        String strImageFilePath = data.getStringExtra("strFilePath");
                        String strMode = data.getStringExtra("strMode");

                        if (strMode != null && strMode.length() > 0) {
                            if (strMode.contentEquals("capture")) {
                                if (strImageFilePath != null && strImageFilePath.length() > 0) {
                                    setProfileImagePath(strImageFilePath);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built in onCreate and reused by every ImageUploadTask; a task that finds it null builds a
     * queue of its own.
     */
    private UploadQueue uploader;

    private UploadQueue createUploader(final Context context, String strUserId, String strUserPath, String strDeviceToken) {

        // The queue is set up with this activity as its listener, so upload results come to
        // onResult and progress changes to onProgress.
        final UploadQueue uploader = new UploadQueue(context, strUserId, strUserPath);
        uploader.setListener(context, this);
        // The user id also serves as the queue name, and the device token is passed to setApiPath
        // as given.
        uploader.setQueueName(strUserId);
        uploader.setBaseUrl(AppUtils.baseUrl);
        uploader.setApiPath(strDeviceToken);

        // The queue mode is set on the class, not on this instance, before verifyOperation runs on
        // the configured queue.
        UploadQueue.setQueueMode(AppUtils.pendingCount);
        uploader.verifyOperation();

        return uploader;
    }

    public void handleBack() {
        try {

            // Back is ignored while a sync is running.
            if (AppUtils.isSyncing) {
                return;
            }

            // Returns when the dialog exists and is showing; a missing or hidden dialog lets the
            // press continue.
            if (!(loadingDialog == null || !loadingDialog.isShowing())) {
                return;
            }

            // Returns when the progress bar exists and is visible; a missing or hidden bar lets
            // the press continue.
            if (!(progressBar == null || progressBar.getVisibility() != View.VISIBLE)) {
                return;
            }

            ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag("AccountFragTag");
            AccountFormFragment editAccountFragment = (AccountFormFragment) getSupportFragmentManager().findFragmentByTag("EditAccountFragTag");
            ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment) getSupportFragmentManager().findFragmentByTag("ChangePasswordFragTag");
            ChangePinFragment changePinFragment = (ChangePinFragment) getSupportFragmentManager().findFragmentByTag("ChangePinFragTag");
            CloseAccountFragment closeAccountFragment = (CloseAccountFragment) getSupportFragmentManager().findFragmentByTag("CloseAccountFragTag");
            WebViewFragment webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("WEBVIEW_FRAGMENT");
            AvatarFragment avatarFragment = (AvatarFragment) getSupportFragmentManager().findFragmentByTag("EditProfileFragTag");

            // Only the first visible fragment in this order handles the press. On the profile
            // screen an open pop-up is dismissed first, and the activity finishes only on a later
            // press.
            if (profileFragment != null && profileFragment.isVisible()) {
                if (profileFragment.popupWindow != null && profileFragment.popupWindow.isShowing()) {
                    profileFragment.popupWindow.dismiss();
                } else
                    finish();

            } else if (editAccountFragment != null && editAccountFragment.isVisible()) {
                // Sub-screens close themselves through their own methods, which lead back to the
                // profile screen through the listener callbacks.
                editAccountFragment.notifyFinished();

            } else if (changePasswordFragment != null && changePasswordFragment.isVisible()) {
                changePasswordFragment.finishWithSuccess();

            } else if (changePinFragment != null && changePinFragment.isVisible()) {
                changePinFragment.finishWithSuccess();

            } else if (closeAccountFragment != null && closeAccountFragment.isVisible()) {
                closeAccountFragment.notifyFinished();

            } else if (webViewFragment != null && webViewFragment.isVisible()) {
                webViewFragment.closeWebView();

            } else if (avatarFragment != null && avatarFragment.isVisible()) {
                avatarFragment.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pickImage(int requestCode) {

        try {
            // Opens a picker over the shared image store; the chosen image returns to
            // onActivityResult under the given code.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, requestCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProfileImagePath(String path) {

        try {
            AvatarFragment editProfileFragment = (AvatarFragment) getSupportFragmentManager().findFragmentByTag("EditProfileFragTag");
            if (editProfileFragment != null && editProfileFragment.isVisible()) {
                // A path that arrives while the avatar screen is not visible is dropped.
                editProfileFragment.showImage(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishWithResult(String signout) {

        try {
            Intent i = new Intent();
            // The extra's name comes from the caller, so the receiver learns the outcome from
            // which key is set, each with the value true.
            i.putExtra(signout, true);
            // The result has to be set before finish so that the caller receives it.
            setResult(Activity.RESULT_OK, i);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private HashMap<String, String> buildParams(String type, String ref) {
        // The image value is stored as "type" and the thumbnail as "ref"; buildParams("a.jpg",
        // "t.jpg") gives {type=a.jpg, ref=t.jpg}.
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("ref", ref);
        return map;
    }

    private void uploadImage(UploadQueue uploadQueue, String mode, String strimage, String strthumb, String strImagePath) {
        try {

            // Nothing is queued when there is no queue or the queue has no store.
            if (uploadQueue != null && uploadQueue.getQueueStore() != null) {

                ApiResponse response = new ApiResponse();
                response.setCategory("ProfileImage");

                // A non-empty path marks the request as carrying that file; otherwise only the
                // parameters are sent.
                if (strImagePath != null && strImagePath.length() > 0) {

                    response.setHasFile(true);
                    response.setFilePath(strImagePath);

                } else {
                    response.setHasFile(false);
                }

                response.setDescription("");
                response.setCaption("");
                response.setRemarks("");

                response.setAction(mode);
                response.setOperation("add");
                // Queued with the "add" operation and priority 0; the result comes back through
                // onResult.
                response.setProcessMode("queue");
                response.setPriority(0);

                response.setParams(buildParams(strimage, strthumb));
                uploadQueue.enqueue(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This can run on the upload task's worker thread, so the loading state is cleared on
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoadingState(false);
                }
            });

        }
    }

    public void launchCamera(int requestCode, int requestCode1) {
        try {

            // Captures are written to the temporary profile directory, which ImageResultTask
            // deletes after a successful upload.
            String strMediaDirPath = ImageUtils.getTempProfileDir(AppUtils.userDirPath);
            CameraLauncher capture = new CameraLauncher(this, this, strMediaDirPath, true, requestCode, requestCode1);

            capture.launchCapture("CaptureMode", true, true, true, 1, false, false, 0, false, 1, 100, 3, false, false, true, false, false, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
