/*
 * Builds and drives the home screen of the given activity. On construction it sets the layout,
 * looks up the toolbar, drawer, search and badge views, and registers itself as the session
 * manager's callback. It then either asks for missing runtime permissions or runs setup, which
 * loads the stored user session, wires listeners, styles views, cleans storage and may start image
 * download services. Clicks, drawer events and debounced search text go to a HomeListener supplied
 * by the host, and SessionManager callbacks are relayed to that same listener. Static state in
 * AppUtils (settings, deviceToken, userId, pendingCount, sessionActive) is read and written here
 * and shared with other classes.
 */
package app.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.session2.SessionManager;
import app.session2.UserSession;
import app.core.ui.AppDrawables;
import app.theme.AppIds;
import app.theme.AppLayouts;
import app.theme.AppStrings;
import app.theme.DefaultColors;
import app.about.AboutFragment;
import app.about.AccountFormFragment;
import app.about.AvatarFragment;
import app.about.ChangePasswordFragment;
import app.about.ChangePinFragment;
import app.about.CloseAccountFragment;
import app.about.ProfileFragment;
import api.request.ApiTask;
import api.request.Endpoint;
import api.request.ApiRequest;
import api.request.ApiUrlBuilder;
import app.login.Dimensions;
import app.login.SettingsFragment;
import app.web.WebViewFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.quaravel.roseslibrary.library.AppUtils;
import com.quaravel.roseslibrary.library.CircularTextView;
import com.quaravel.roseslibrary.login.LoginController;
import com.quaravel.roseslibrary.services.DownloadLoginImageService;
import com.quaravel.roseslibrary.services.DownloadSplashImageService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Home view that hosts the drawer, toolbar, and central action buttons.
 */
public class HomeView implements DialogInterface.OnDismissListener, SessionManager.SessionCallback {

    private RelativeLayout accountContainer;
    private ImageView backButton;
    private ImageView searchButton;
    private FrameLayout contentFrame;
    private ProgressBar progressBar;
    private RelativeLayout drawerContent;
    LinearLayout headerLayout;
    LinearLayout footerLayout;
    private DrawerLayout drawer;
    private TextView titleLabel;
    private EditText searchInput;
    private TextView rightLabel;
    private TextView hintLabel;
    private Toolbar toolbar;
    private RelativeLayout optionsLayout;
    /**
     * Integer state changed only through setActionState, so every change reaches the listener.
     * findViews sets it to 2 during construction, and the edit icon's listener moves it from 0 to
     * 2.
     */
    private int actionState;
    private CircularTextView primaryBadge;
    private CircularTextView secondaryBadge;
    /**
     * Main-thread handler for search debouncing. It is assigned at the end of init, so until then
     * afterTextChanged stores a runnable but neither cancels nor posts anything.
     */
    private Handler handler;
    /**
     * The last scheduled search dispatch, kept so the next keystroke can cancel it before it
     * fires.
     */
    private Runnable pendingSearch;
    /**
     * Created in loadAccount. cleanStorage and startDownloadServices call it, so they depend on
     * loadAccount having run first, which is the order setup uses.
     */
    public AppUtils helper;
    /**
     * Built in createDialog during cleanStorage. Until then showDialog and dismissDialog find null
     * and do nothing.
     */
    public Dialog dialog;
    RelativeLayout avatarLayout;
    RelativeLayout menuLayout;
    RelativeLayout searchLayout;
    /**
     * Set through setToggleState. It decides whether a tap on the navigation icon opens the drawer
     * or reports a back navigation.
     */
    private boolean isPinOpen;
    private CircularTextView hiddenBadge;
    private AppBarLayout appBar;
    private ImageView navIcon;
    private ImageView avatarIcon;
    private ImageView menuIcon;
    private ImageView backIcon;
    private ImageView shareIcon;
    private CircleImageView avatarImage;
    private ImageView editIcon;
    private ImageView settingsIcon;
    private ImageView infoIcon;
    private ImageView moreIcon;
    private ImageView closeIcon;
    /**
     * Copied from the static session manager in init. logout later sets that static to null, but
     * this field keeps its reference.
     */
    public SessionManager presenter;
    private String pinDialogTag = "pinDilaog";
    /**
     * Cleared by onDismiss.
     */
    boolean dialogShowing = false;
    /**
     * Filled from the stored session's number in loadAccount and mirrored into AppUtils.userId. It
     * stays empty when no session is stored.
     */
    public String accountId = "";
    private String userName = "";

    /**
     * Forwards the account tap only when no visible fragment is tagged AccountFragTag. Tapping
     * while the profile fragment is already on screen therefore does nothing.
     */
    OnClickListener accountClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                ProfileFragment account = (ProfileFragment) activity.getSupportFragmentManager().findFragmentByTag("AccountFragTag");
                if (account == null || !account.isVisible()) {
                    if (listener != null) listener.onAccountClick(view);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    OnClickListener infoClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onInfoClick(view);
        }
    };
    /**
     * Attached to the menu icon. It swaps the menu bar for the search bar and locks the drawer
     * closed so it cannot be swiped open while searching. It then hands the search EditText to the
     * listener.
     */
    OnClickListener searchOpenListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                getMenuLayout().setVisibility(View.GONE);
                getSearchLayout().setVisibility(View.VISIBLE);
                getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                if (listener != null) listener.onSearchOpen(searchInput);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Attached to the back icon. It calls showSearch, which undoes what searchOpenListener did:
     * the menu bar returns, the query is cleared and the drawer is unlocked.
     */
    OnClickListener menuClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            showSearch();
        }
    };
    /**
     * Only afterTextChanged does work. Each edit reschedules a delayed dispatch, so the listener
     * sees the query once typing pauses.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        // Normalises the query before reporting it. For example "  Foo Bar " becomes "foo bar".
        // toLowerCase without a locale argument uses the device's default locale.
        private void dispatchSearch(Editable editable) {
            if (listener != null) {
                listener.onSearchTextChange(editable.toString().trim().toLowerCase());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Debounce: only the last change within 500 ms is dispatched
            if (handler != null && pendingSearch != null) {
                handler.removeCallbacks(pendingSearch);
            }
            // The lambda captures the live Editable rather than a copy of its text. The string
            // read when it fires is whatever the field holds at that moment. For example, typing
            // a, b, c 100 ms apart cancels two runnables and dispatches "abc" once, 500 ms after
            // the last key.
            pendingSearch = () -> dispatchSearch(editable);
            if (handler != null) {
                handler.postDelayed(pendingSearch, 500);
            }
        }
    };
    OnClickListener settingsClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onSettingsClick(view);
        }
    };
    OnClickListener infoIconListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onInfoIconClick(view);
        }
    };
    OnClickListener closeListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onCloseClick(view);
        }
    };
    OnClickListener moreClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onMoreClick(view);
        }
    };
    OnClickListener shareClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onShareClick(view);
        }
    };
    OnClickListener avatarClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) listener.pingsMsgsClick(view);
        }
    };
    OnClickListener moreActionsListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) listener.moreActionsClick(view);
        }
    };
    OnClickListener editClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onEditClick(view);
        }
    };
    /**
     * Attached to the edit icon. It only moves the state from 0 to 2; in any other state the tap
     * changes nothing and the listener is not called.
     */
    OnClickListener searchTapListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getActionState() == 0) {
                setActionState(2);
            }
        }
    };
    /**
     * Attached to the navigation icon. When setToggleState(true) is in effect it hides the
     * keyboard and reports onNavBack. Otherwise it opens the drawer from the start edge.
     */
    OnClickListener navClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isPinOpen) {
                AppUtils.hideKeyboard(activity);
                if (listener != null) listener.onNavBack();
            } else {
                getDrawer().openDrawer(Gravity.START);
            }
        }
    };
    OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onBackClick(view);
        }
    };
    OnClickListener searchButtonListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            AppUtils.hideKeyboard(activity);
            if (listener != null) listener.onSearchClick();
        }
    };
    /**
     * Attached to the title label. A tap closes the web view fragment if one is visible.
     */
    OnClickListener searchCloseListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            closeWebView();
        }
    };
    /**
     * Attached to the hint label, which findViews hides. The listener only receives this click
     * once the host makes the label visible.
     */
    OnClickListener progressListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onProgressClick();
        }
    };
    /**
     * Only open and close events are forwarded. On close the keyboard is hidden first, so a search
     * field inside the drawer does not leave it up.
     */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerClosed(View view) {
            AppUtils.hideKeyboard(activity);
            if (listener != null) listener.onDrawerClosed();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            if (listener != null) listener.onDrawerOpened();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };

    /**
     * Callbacks the host implements. They cover toolbar clicks, drawer and search events, session
     * results relayed from SessionManager, and logout side effects.
     */
    public interface HomeListener {
        void onSettingsClick(View view);

        void onNavBack();

        void onBackClick(View view);

        void onLoginFlagChanged(boolean enabled);

        void onNumberUpdate(String latestValue);

        void onEditClick(View view);

        void onInfoClick(View view);

        void onSearchOpen(EditText searchInput);

        void onSignedOut();

        void onFailure();

        void onUserLoaded(UserSession userSession, View avatarLayout);

        void onPermissionsMissing();

        void onSession(String sessionToken);

        void onId(String sessionId);

        void onPreferencesChanged(boolean loginFlag, String latestValue, boolean soundEnabled, boolean vibrateEnabled, int groupChoice, String linkType, boolean previewsEnabled, boolean autoSaveEnabled, boolean debugAudioEnabled, boolean purgeOnLaunch);

        void onLoginStateChanged(boolean isOnline);

        void onMoreClick(View view);

        void onCloseClick(View view);

        void moreActionsClick(View view);

        void onProgressClick();

        void pingsMsgsClick(View view);

        void onActionStateChanged(int actionState);

        void onAccountClick(View view);

        void onInfoIconClick(View view);

        void onShareClick(View view);

        void onSearchTextChange(String raw);

        void onSearchClick();

        void onDrawerOpened();

        void onNavigateBack();

        void onStorageCleaned(UserSession userSession);

        void onDrawerClosed();
    }

    public AppCompatActivity activity;
    HomeListener listener;

    /**
     * init runs inside this try, so a failure partway through is logged and the object is still
     * returned. Fields set after the failing step stay null.
     */
    public HomeView(final AppCompatActivity activity, HomeListener homeListener) {
        try {
            this.activity = activity;
            this.listener = homeListener;
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a bare dialog without a title. Neither the back key nor a touch outside can cancel
     * it. Its background is transparent and the screen behind it is not dimmed.
     */
    private void createDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        try {
            // Has its own try so a failure to set the background is logged and the dim flag below
            // is still cleared.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Called from setup after loadAccount, so AppUtils.settings already reflects the loaded
     * account when the tint and background are chosen.
     */
    private void configureViews() {
        try {
            // Removing the state list animator keeps the fixed elevation of 10 from being
            // overridden by the app bar's own animated elevation.
            appBar.setStateListAnimator(null);
            appBar.setElevation(10);
            progressBar.setIndeterminate(true);
            if (AppUtils.settings != null) {
                int primaryColor = DefaultColors.primaryColor;
                //noinspection deprecation
                progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(activity, primaryColor), PorterDuff.Mode.SRC_IN);
            }
            progressBar.setVisibility(View.GONE);
            applyBackground();
            // Sets the drawer panel to the full pixel width of the display, for example 1080 on a
            // 1080x2400 screen, so it covers the whole window. onConfigChanged repeats this after
            // rotation.
            DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerContent.getLayoutParams();
            layoutParams.width = getScreenWidth();
            drawerContent.setLayoutParams(layoutParams);
            // Leaves the drawer open and unswipeable until unlockDrawer, showSearch or
            // searchOpenListener changes the lock mode.
            getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the app-named folder on external storage and recreates the user directories through
     * helper. It then removes messages.txt from the users directory if present. Finally it reloads
     * the stored session, reports it to the listener, builds the dialog and starts downloads when
     * a session is active.
     */
    private void cleanStorage() {
        try {
            File storagePath = Environment.getExternalStorageDirectory();
            String outFile = storagePath.getPath() + "/" + AppUtils.appName;
            File test = new File(outFile);
            if (test.exists() && test.isDirectory()) {
                AppUtils.deleteDirectoryAsync(test.getAbsolutePath());
            }
            // helper must already exist here. Otherwise the NullPointerException skips the rest of
            // this method, including createDialog.
            helper.initUserDirectories(activity.getApplicationContext());
            test = new File(AppUtils.usersDirPath);
            if (test.exists() && test.isDirectory()) {
                File debugFile = new File(test, "messages.txt");
                if (debugFile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    debugFile.delete();
                }
            }

            UserSession userSession = presenter.sessionStore.loadObject(activity.getApplicationContext(), "AppDataFile");
            if (listener != null) listener.onStorageCleaned(userSession);
            // The dialog first exists at this point, so loading requests made before setup
            // completes show no dialog.
            createDialog();
            if (AppUtils.sessionActive) {
                startDownloads();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates helper, then loads the session stored under AppDataFile.
     */
    private void loadAccount() {
        try {
            helper = new AppUtils();
            UserSession userSession = presenter.sessionStore.loadObject(activity.getApplicationContext(), "AppDataFile");

            // A null token or the literal "none" counts as missing and is replaced by the stored
            // session's token. When no session is stored, the inner catch absorbs the
            // NullPointerException and the token stays as it was.
            if (AppUtils.deviceToken == null || AppUtils.deviceToken.contentEquals("none")) {
                if (presenter != null) {
                    try {
                        AppUtils.deviceToken = userSession.getSession();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // With a stored session, the account number and name are recorded and the per-account
            // settings are loaded.
            if (userSession != null) {
                accountId = userSession.getNumber();
                setUserName(userSession.getName());
                AppUtils.userId = accountId;
                AppUtils.settings = helper.loadSettings(activity.getApplicationContext(), accountId);
                // Settings without a profile get one built from white and the default primary
                // color. Later readers of the profile then never see null while settings are
                // loaded.
                if (AppUtils.settings != null && AppUtils.settings.getProfile() == null) {
                    Dimensions colors = AppUtils.createThemeColors(activity, Color.WHITE, DefaultColors.primaryColor);
                    AppUtils.settings.setProfile(colors);
                }
                if (listener != null) listener.onUserLoaded(userSession, getAvatarLayout());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void closeWebView() {
        try {
            WebViewFragment webView = (WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("WEBVIEW_FRAGMENT");
            if (webView != null && webView.isVisible()) {
                webView.closeWebView();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The order of calls matters. The no-title feature must be requested before setContentView,
     * which Android rejects once content is added. The views must be found before setup uses them.
     */
    private void init() {
        try {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setStatusBarStyle();
            AppUtils.hideKeyboard(activity);
            activity.setContentView(AppLayouts.homeLayout);

            findViews();

            // If the static session manager is null, setCallback throws and the catch below skips
            // the rest of init, including creation of the handler.
            presenter = app.login2.LoginController.sessionManager;
            presenter.setCallback(this);
            // On API 23 and later, missing permissions are requested instead of running setup, so
            // setup is not run from here in that case.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                String[] permissions = app.login2.LoginController.permissions;
                if (!hasPermissions(permissions)) {
                    requestPermissions(permissions);
                } else {
                    setup();
                }
            } else {
                setup();
            }
            // Created after setup, so search debouncing only starts working from this point.
            handler = new Handler();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores null under AppDataFile, wiping the saved session. logout runs this on a background
     * thread.
     */
    private void saveAppData() {
        if (presenter != null && presenter.sessionStore != null) {
            presenter.sessionStore.saveObject(activity.getApplicationContext(), "AppDataFile", null);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the logout request through ApiTask. The URL is built from the base URL, the current
     * device token and the logout endpoint, and the query comes from the same endpoint. logout
     * calls this before it clears deviceToken, so the token is still present in the URL.
     */
    private void logoutAccount() {
        try {
            ApiTask task = new ApiTask();
            task.execute(new String[]{new ApiUrlBuilder(AppUtils.baseUrl, AppUtils.deviceToken, Endpoint.logout).build(), new ApiRequest(Endpoint.logout).buildQuery()});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startDownloads() {
        startDownloadServices();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Starts both image download services only when AppUtils.pendingCount equals 2. Each service
     * receives the screen size category from helper as the extra "Size".
     */
    private void startDownloadServices() {
        int sizeCategory = helper.getScreenSizeCategory(activity);
        if (AppUtils.pendingCount == 2) {
            Intent splashIntent = new Intent(activity, DownloadSplashImageService.class);
            splashIntent.putExtra("Size", sizeCategory);
            activity.startService(splashIntent);

            Intent loginIntent = new Intent(activity, DownloadLoginImageService.class);
            loginIntent.putExtra("Size", sizeCategory);
            //Start the service
            activity.startService(loginIntent);
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Reads the display metrics on every call, so the width follows the current orientation.
     */
    private int getScreenWidth() {
        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Resolves every view by id from the activity's content. A missing view throws on its first
     * use here, for example hintLabel, and the catch then leaves all later fields null.
     */
    private void findViews() {
        try {
            toolbar = (Toolbar) activity.findViewById(AppIds.toolbar);
            avatarLayout = (RelativeLayout) activity.findViewById(AppIds.avatarLayout);
            menuLayout = (RelativeLayout) activity.findViewById(AppIds.menuLayout);
            searchLayout = (RelativeLayout) activity.findViewById(AppIds.searchLayout);
            searchInput = (EditText) activity.findViewById(AppIds.searchInput);
            appBar = (AppBarLayout) activity.findViewById(AppIds.appBar);
            navIcon = (ImageView) activity.findViewById(AppIds.navIcon);
            menuIcon = (ImageView) activity.findViewById(AppIds.menuIcon);
            backIcon = (ImageView) activity.findViewById(AppIds.backIcon);

            progressBar = (ProgressBar) activity.findViewById(AppIds.progressBar);
            contentFrame = (FrameLayout) activity.findViewById(AppIds.contentFrame);
            drawerContent = (RelativeLayout) activity.findViewById(AppIds.drawerContent);
            drawer = (DrawerLayout) activity.findViewById(AppIds.drawer);
            headerLayout = (LinearLayout) activity.findViewById(AppIds.headerLayout);
            titleLabel = (TextView) activity.findViewById(AppIds.titleLabel);
            backButton = (ImageView) activity.findViewById(AppIds.backButton);
            searchButton = (ImageView) activity.findViewById(AppIds.searchButton);
            hintLabel = (TextView) activity.findViewById(AppIds.hintLabel);
            hintLabel.setVisibility(View.GONE);
            footerLayout = (LinearLayout) activity.findViewById(AppIds.footerLayout);
            optionsLayout = (RelativeLayout) activity.findViewById(AppIds.optionsLayout);
            avatarImage = (CircleImageView) activity.findViewById(AppIds.avatarImage);
            shareIcon = (ImageView) activity.findViewById(AppIds.shareIcon);
            editIcon = (ImageView) activity.findViewById(AppIds.editIcon);
            moreIcon = (ImageView) activity.findViewById(AppIds.moreIcon);
            settingsIcon = (ImageView) activity.findViewById(AppIds.settingsIcon);
            infoIcon = (ImageView) activity.findViewById(AppIds.infoIcon);
            accountContainer = (RelativeLayout) activity.findViewById(AppIds.accountContainer);
            rightLabel = (TextView) activity.findViewById(AppIds.rightLabel);
            avatarIcon = (ImageView) activity.findViewById(AppIds.avatarIcon);
            closeIcon = (ImageView) activity.findViewById(AppIds.closeIcon);
            primaryBadge = (CircularTextView) activity.findViewById(AppIds.primaryBadge);
            // The primary badge gets a 1-pixel stroke and starts hidden. The secondary badge below
            // gets a 2-pixel stroke plus stroke and fill colors, and the hidden badge gets the
            // same colors but stays hidden.
            primaryBadge.setStrokeWidth(1);
            primaryBadge.setVisibility(View.GONE);
            secondaryBadge = (CircularTextView) activity.findViewById(AppIds.secondaryBadge);
            secondaryBadge.setStrokeWidth(2);
            secondaryBadge.setIntStrokeColor(activity.getResources().getColor(DefaultColors.strokeColor));
            secondaryBadge.setIntSolidColor(activity.getResources().getColor(DefaultColors.solidColor));

            hiddenBadge = activity.findViewById(AppIds.hiddenBadge);
            hiddenBadge.setVisibility(View.GONE);
            hiddenBadge.setIntStrokeColor(activity.getResources().getColor(DefaultColors.strokeColor));
            hiddenBadge.setIntSolidColor(activity.getResources().getColor(DefaultColors.solidColor));
            // The listener is already assigned by the constructor, so it receives
            // onActionStateChanged(2) before setup runs.
            setActionState(2);
            // View tooltips exist only from API 26, so older devices skip them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                settingsIcon.setTooltipText(activity.getResources().getString(AppStrings.settings));
                infoIcon.setTooltipText(activity.getResources().getString(AppStrings.info));
                moreIcon.setTooltipText(activity.getResources().getString(AppStrings.more));
                shareIcon.setTooltipText(activity.getResources().getString(AppStrings.share));
                editIcon.setTooltipText(activity.getResources().getString(AppStrings.edit));
                getAvatarIcon().setTooltipText(activity.getResources().getString(AppStrings.avatar));
                closeIcon.setTooltipText(activity.getResources().getString(AppStrings.close));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies saved background resources to the content frame.
     */
    private void applyBackground() {
        try {
            if (AppUtils.settings != null) {
                int resource = AppUtils.settings.getTimeout();
                int id = AppUtils.settings.getAttempts();
                if (id != 0 && resource != 0) {
                    if (id == 1) {
                        contentFrame.setBackgroundResource(resource);
                    } else if (id == 2) {
                        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resource);
                        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
                        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        contentFrame.setBackground(drawable);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wires click and text listeners on all primary actions.
     */
    private void setListeners() {
        drawer.addDrawerListener(drawerListener);
        getNavIcon().setOnClickListener(navClickListener);
        getBackButton().setOnClickListener(backClickListener);
        getSearchButton().setOnClickListener(searchButtonListener);
        getHintLabel().setOnClickListener(progressListener);
        getTitleLabel().setOnClickListener(searchCloseListener);
        getEditIcon().setOnClickListener(searchTapListener);
        getMoreIcon().setOnClickListener(moreClickListener);
        getAvatarIcon().setOnClickListener(avatarClickListener);
        closeIcon.setOnClickListener(moreActionsListener);
        getSettingsIcon().setOnClickListener(settingsClickListener);
        getInfoIcon().setOnClickListener(infoIconListener);
        getShareIcon().setOnClickListener(shareClickListener);
        getMenuIcon().setOnClickListener(searchOpenListener);
        accountContainer.setOnClickListener(accountClickListener);
        getBackIcon().setOnClickListener(menuClickListener);
        getSearchInput().addTextChangedListener(searchTextWatcher);
        // These empty listeners make the two layouts clickable, so they consume taps instead of
        // letting them reach views underneath.
        optionsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        footerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public CircularTextView getSecondaryBadge() {
        return secondaryBadge;
    }

    /**
     * Updates the current action state and notifies the listener.
     */
    public void setActionState(int actionState) {
        this.actionState = actionState;
        if (listener != null) listener.onActionStateChanged(actionState);
    }

    public ImageView getMoreIcon() {
        return moreIcon;
    }

    public void setUserName(String name) {
        this.userName = name;
    }

    public CircularTextView getHiddenBadge() {
        return hiddenBadge;
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    public ImageView getAvatarIcon() {
        return avatarIcon;
    }

    /**
     * Configures the status bar with the app's primary color.
     */
    public void setStatusBarStyle() {
        try {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, DefaultColors.primaryColor));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the saved pins list from settings, or null when no settings are loaded, for example
     * after logout.
     */
    public ArrayList<String> getRecentAccounts() {
        if (AppUtils.settings != null) {
            return AppUtils.settings.getSavedPins();
        }
        return null;
    }

    /**
     * Sets the navigation toggle state and updates the navigation icon.
     */
    public void setToggleState(boolean toggleState) {
        this.isPinOpen = toggleState;
        int imageId = toggleState ? AppDrawables.navCloseIcon : AppDrawables.navMenuIcon;
        getNavIcon().setImageResource(imageId);
    }

    public RelativeLayout getSearchLayout() {
        return searchLayout;
    }

    /**
     * Posts to the UI thread, so it can be called from background threads. Only
     * Resources.NotFoundException is caught here.
     */
    public void showLoading() {
        try {
            if (activity != null) {
                activity.runOnUiThread(() -> showProgress());
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public ImageView getBackIcon() {
        return backIcon;
    }

    /**
     * Like showLoading, this posts to the UI thread. It does nothing until cleanStorage has
     * created the dialog.
     */
    public void showDialogAsync() {
        try {
            if (activity != null) {
                activity.runOnUiThread(() -> showDialog());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public EditText getSearchInput() {
        return searchInput;
    }

    public ImageView getMenuIcon() {
        return menuIcon;
    }

    /**
     * Lets the user swipe the drawer open again. It has no effect before findViews has set the
     * drawer.
     */
    public void unlockDrawer() {
        try {
            if (drawer != null) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getActionState() {
        return actionState;
    }

    /**
     * Saves avatar metadata into the stored user session on a background thread.
     */
    public void saveAccountDetails(final String image, final String thumbnail, final String imageDateTime) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (presenter != null && activity != null) {
                        UserSession userSession = presenter.sessionStore.loadObject(activity.getApplicationContext(), "AppDataFile");
                        if (userSession != null) {
                            userSession.setImage(image);
                            userSession.setThumbnail(thumbnail);
                            userSession.setImageDateTime(imageDateTime);
                            presenter.sessionStore.saveObject(activity, "AppDataFile", userSession);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }

    public ImageView getShareIcon() {
        return shareIcon;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccountId() {
        return accountId;
    }

    public ImageView getInfoIcon() {
        return infoIcon;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onFailure() {
        if (listener != null) listener.onFailure();
    }

    public TextView getTitleLabel() {
        return titleLabel;
    }

    public TextView getRightLabel() {
        return rightLabel;
    }

    public ImageView getSearchButton() {
        return searchButton;
    }

    /**
     * Asks for only the first permission that is not yet granted, using request code 1, and then
     * stops. The others are requested only if this is called again after the result arrives.
     */
    public void requestPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
                    break;
                }
            }
        }
    }

    /**
     * Relays all preference values to the listener unchanged. Errors raised by the listener are
     * logged.
     */
    public void notifyPreferencesChanged(boolean loginFlag, String latestValue, boolean soundEnabled, boolean vibrateEnabled, int groupChoice, String linkType, boolean previewsEnabled, boolean autoSaveEnabled, boolean debugAudioEnabled, boolean purgeOnLaunch) {
        try {
            if (listener != null) listener.onPreferencesChanged(loginFlag, latestValue, soundEnabled, vibrateEnabled, groupChoice, linkType, previewsEnabled, autoSaveEnabled, debugAudioEnabled, purgeOnLaunch);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks the account-related fragments in a fixed order and acts on the first visible one
     * only. It submits the edit form, validates the password or PIN change, confirms account
     * closure or uploads the avatar.
     */
    public void dismissFragments() {
        try {
            final AccountFormFragment editAccount = (AccountFormFragment) activity.getSupportFragmentManager().findFragmentByTag("EditAccountFragTag");
            final ChangePasswordFragment changePassword = (ChangePasswordFragment) activity.getSupportFragmentManager().findFragmentByTag("ChangePasswordFragTag");
            final ChangePinFragment changePin = (ChangePinFragment) activity.getSupportFragmentManager().findFragmentByTag("ChangePinFragTag");
            final CloseAccountFragment closeAccount = (CloseAccountFragment) activity.getSupportFragmentManager().findFragmentByTag("CloseAccountFragTag");
            final AvatarFragment avatarFragment = (AvatarFragment) activity.getSupportFragmentManager().findFragmentByTag("EditProfileFragTag");

            if (editAccount != null && editAccount.isVisible()) {
                editAccount.submit();
            } else if (changePassword != null && changePassword.isVisible()) {
                changePassword.validateAndSubmit();
            } else if (changePin != null && changePin.isVisible()) {
                changePin.validateAndSubmit();
            } else if (closeAccount != null && closeAccount.isVisible()) {
                closeAccount.confirmCloseAccount();
            } else if (avatarFragment != null && avatarFragment.isVisible()) {
                avatarFragment.uploadProfile();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports sign-out, then passes isNotificationOn to the listener. That flag is computed before
     * settings are cleared below, so it reflects the account being logged out.
     */
    public void logout(boolean loginAgain) {
        try {
            LoginController.reset();

            if (listener != null) {
                listener.onSignedOut();
                listener.onLoginFlagChanged(isNotificationOn());
            }

            // The server-side logout request is sent only when loginAgain is true and pendingCount
            // is above 0. A closed account, handled through logout(false), never sends it.
            if (AppUtils.pendingCount > 0 && loginAgain) {
                logoutAccount();
            }
            try {

                // The stored session is wiped on a background thread while the static state is
                // cleared immediately below, so the two can finish in either order.
                Runnable runnable = () -> saveAppData();
                new Thread(runnable).start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Clearing these statics means later calls such as getRecentAccounts, hasSession and
            // startDownloads see a logged-out state.
            app.login2.LoginController.sessionManager = null;
            AppUtils.settings = null;
            AppUtils.deviceToken = null;
            if (listener != null) listener.onLoginStateChanged(false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNumber(String number) {
        if (listener != null) listener.onNumberUpdate(number);
    }

    /**
     * true shows the dialog and the progress bar, and false hides both. Each step is posted to the
     * UI thread, so this can be called from any thread.
     */
    public void setLoading(boolean hasFocus) {
        try {
            if (hasFocus) {
                showDialogAsync();
                showLoading();
            } else {
                hideLoadingAsync();
                dismissDialogAsync();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true without checking. An
     * empty array also returns true.
     */
    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void hideLoadingAsync() {
        try {
            if (activity != null) {
                activity.runOnUiThread(() -> hideProgress());
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSession(String sessionToken) {
        if (listener != null) listener.onSession(sessionToken);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dialogShowing = false;
    }

    /**
     * Returns the toolbar from search mode to the menu bar and unlocks the drawer. Clearing the
     * text fires the watcher, so an empty query "" reaches onSearchTextChange 500 ms later.
     */
    public void showSearch() {
        try {
            getSearchLayout().setVisibility(View.GONE);
            getMenuLayout().setVisibility(View.VISIBLE);
            getSearchInput().setText("");
            AppUtils.hideKeyboardForEditText(activity, getSearchInput());
            getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onId(String sessionId) {
        if (listener != null) listener.onId(sessionId);
    }

    public void dismissDialogAsync() {
        try {
            if (activity != null) {
                activity.runOnUiThread(() -> dismissDialog());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when settings are not loaded (null list) or when the saved pins list contains
     * the string "On". For example ["1234", "On"] gives true, ["1234"] gives false, and an
     * exception gives false.
     */
    public boolean isNotificationOn() {
        try {
            ArrayList<String> previousPins = getRecentAccounts();
            if (previousPins == null) {
                return true;
            }
            boolean isEnabled = previousPins.contains("On");
            if (isEnabled) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;

    }

    /**
     * Order matters. loadAccount creates helper and loads settings, which configureViews uses for
     * tinting and the background and cleanStorage uses for directories and downloads.
     */
    public void setup() {
        try {
            loadAccount();
            setListeners();
            configureViews();
            cleanStorage();

        } catch (
                Exception ex) {
            ex.printStackTrace();
        }
    }

    public AppBarLayout getAppBar() {
        return appBar;
    }

    /**
     * Returns the saved emails list from settings, or null when none are loaded.
     */
    public ArrayList<String> getStoredAccounts() {
        if (AppUtils.settings != null)
            return AppUtils.settings.getSavedEmails();
        return null;
    }

    public ImageView getEditIcon() {
        return editIcon;
    }

    public ImageView getSettingsIcon() {
        return settingsIcon;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    /**
     * Keeps the drawer closed against swipes until it is unlocked again.
     */
    public void lockDrawer() {
        try {
            if (drawer != null) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public TextView getHintLabel() {
        return hintLabel;
    }

    /**
     * Passes the current pendingCount along with both arguments to the session manager's
     * retryLogin. It does nothing when no presenter is set.
     */
    public void updateSettings(boolean pinOnly, int attempts) {
        if (presenter != null) {
            presenter.retryLogin(AppUtils.pendingCount, pinOnly, attempts);
        }
    }

    /**
     * Takes the activity again, since the host may have been recreated. It only handles request
     * code 2323 with RESULT_OK and non-null data. If both extras are true, the closed-account
     * branch wins and no server logout is sent.
     */
    public void onActivityResult(AppCompatActivity activity, int requestCode, int resultCode, Intent data) {
        try {
            this.activity = activity;
            if (requestCode == 2323 && resultCode == Activity.RESULT_OK && data != null) {
                boolean accountClosed = data.getBooleanExtra("com.synetra.account.EXTRA_ACCOUNT_CLOSED", false);
                boolean accountLog = data.getBooleanExtra("com.synetra.account.EXTRA_ACCOUNT_SIGNOUT", false);
                if (accountClosed) {
                    logout(false);
                } else if (accountLog) {
                    logout(true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports the remember flag of the loaded settings, and false when none are loaded.
     */
    public boolean hasSession() {
        if (AppUtils.settings != null) {
            return AppUtils.settings.isRemember();
        }
        return false;
    }

    /**
     * A back press is swallowed while syncing, while the dialog shows or while the progress bar is
     * visible. Otherwise the first visible fragment in a fixed order handles it, and a profile
     * popup or a settings detail view closes before navigating back. With no matching fragment the
     * method returns without doing anything.
     */
    public void onBackPressed() {
        try {
            if (AppUtils.isSyncing) {
                return;
            }
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            AboutFragment about = (AboutFragment) activity.getSupportFragmentManager().findFragmentByTag("AboutFragTag");
            ProfileFragment account = (ProfileFragment) activity.getSupportFragmentManager().findFragmentByTag("AccountFragTag");
            SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("SettingsFragTag");
            AccountFormFragment editAccount = (AccountFormFragment) activity.getSupportFragmentManager().findFragmentByTag("EditAccountFragTag");
            ChangePasswordFragment changePassword = (ChangePasswordFragment) activity.getSupportFragmentManager().findFragmentByTag("ChangePasswordFragTag");
            ChangePinFragment changePin = (ChangePinFragment) activity.getSupportFragmentManager().findFragmentByTag("ChangePinFragTag");
            CloseAccountFragment closeAccount = (CloseAccountFragment) activity.getSupportFragmentManager().findFragmentByTag("CloseAccountFragTag");
            WebViewFragment webView = (WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("WEBVIEW_FRAGMENT");
            AvatarFragment avatarFragment = (AvatarFragment) activity.getSupportFragmentManager().findFragmentByTag("EditProfileFragTag");
            if (account != null && account.isVisible()) {
                if (account.popupWindow != null && account.popupWindow.isShowing()) {
                    account.popupWindow.dismiss();
                    return;
                } else {
                    listener.onNavigateBack();
                    return;
                }
            } else if (about != null && about.isVisible()) {
                listener.onNavigateBack();
                return;
            } else if (settings != null && settings.isVisible()) {
                if (settings.detailLayout != null && settings.detailLayout.getVisibility() == View.VISIBLE) {
                    settings.showMainMenu();
                    return;
                } else {
                    listener.onNavigateBack();
                    return;
                }
            } else if (editAccount != null && editAccount.isVisible()) {
                editAccount.notifyFinished();
                return;
            } else if (changePassword != null && changePassword.isVisible()) {
                changePassword.finishWithSuccess();
                return;
            } else if (changePin != null && changePin.isVisible()) {
                changePin.finishWithSuccess();
                return;
            } else if (closeAccount != null && closeAccount.isVisible()) {
                closeAccount.notifyFinished();
                return;
            } else if (webView != null && webView.isVisible()) {
                webView.closeWebView();
                return;
            } else if (avatarFragment != null && avatarFragment.isVisible()) {
                avatarFragment.close();
                return;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public FrameLayout getContentFrame() {
        return contentFrame;
    }

    /**
     * Takes the new activity reference and resizes the drawer panel to the new screen width, as
     * configureViews does at startup.
     */
    public void onConfigChanged(AppCompatActivity activity, Configuration newConfig) {
        try {
            this.activity = activity;
            DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerContent.getLayoutParams();
            layoutParams.width = getScreenWidth();
            drawerContent.setLayoutParams(layoutParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public RelativeLayout getAvatarLayout() {
        return avatarLayout;
    }

    /**
     * On API 23 and later, any missing permission is reported and the method stops. Otherwise,
     * when a presenter exists and the device token is null or "none", the listener receives the
     * same onPermissionsMissing callback.
     */
    public void refreshPermissions() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !hasPermissions(app.login2.LoginController.permissions)) {
                if (listener != null) listener.onPermissionsMissing();
                return;

            }

            if (presenter != null) {
                UserSession userSession = presenter.sessionStore.loadObject(activity.getApplicationContext(), "AppDataFile");
                if (AppUtils.deviceToken == null || AppUtils.deviceToken.contentEquals("none")) {
                    try {
                        if (listener != null) listener.onPermissionsMissing();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ImageView getNavIcon() {
        return navIcon;
    }

    public RelativeLayout getMenuLayout() {
        return menuLayout;
    }

    public LinearLayout getHeaderLayout() {
        return headerLayout;
    }

}
