/*
 * Drives the pre-login flow around one shared SessionManager held by a process-wide instance. init
 * stores the address list, auto-login flag and callback and creates the manager. The manager
 * reports back through the SessionView methods here, which mostly write tokens and ids into
 * AppUtils statics or forward to the LoginCallback. registerConnectivity listens for network
 * changes and starts a timer that posts checkLogin to the handler's thread every five seconds;
 * unregisterConnectivity undoes both. checkLogin calls the session endpoint. A null reply clears
 * AppUtils.pendingCount and, unless the network is Bluetooth, moves AppUtils.baseUrl to the next
 * entry of the languages array. A reply received while pendingCount is zero refreshes the
 * connection state.
 */
package com.quaravel.roseslibrary.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import api.request.ApiRequest;
import api.request.ApiTask;
import api.request.ApiUrlBuilder;
import api.request.Endpoint;
import app.home.VersionPickerFragment;
import app.login.LoginState;
import app.locale.LocaleManager;
import app.session2.SessionManager;
import app.session2.UserSession;
import com.quaravel.roseslibrary.library.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LoginController implements SessionManager.SessionView, VersionPickerFragment.OnVersionSelectedListener {
    /**
     * reset swaps in a new object, but callers that still hold the earlier one keep using it,
     * along with its own timer and session manager.
     */
    private static LoginController instance = new LoginController();

    public SessionManager dialogue;
    private LoginFragment loginModel;
    private RegisterFragment loginFragmentModel;
    private SignupFragment settingsModel;
    LoginCallback callback;
    private Context context;
    private boolean autoLogin;
    private String[] languages;
    /**
     * Bound to the looper of the thread that constructs the controller. The poll task posts onto
     * it so that checkLogin runs there and not on the Timer thread.
     */
    private Handler handler = new Handler();
    private Timer pollTimer;
    /**
     * Five seconds, in milliseconds.
     */
    private int pollIntervalMs = 5 * 1000;
    /**
     * Starts at 0 and is advanced before use, so the first rotation picks entry 1. With three
     * entries the order is 1, 2, 0, 1 and so on.
     */
    private int languageIndex = 0;

    public static void reset() {
        instance = new LoginController();
    }

    public void init(String[] langs, boolean autologin, LoginCallback callback) {
        this.languages = langs;
        this.autoLogin = autologin;
        this.callback = callback;
        // initDialogue builds a manager only when none exists, so a repeated init updates the
        // callback and flags but keeps the first manager. It passes whatever context is held at
        // that moment, which is why setContext must run first.
        initDialogue();
    }

    public void registerConnectivity(Activity activity) {
        try {
            // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver also fires right after
            // registering with the current network state.
            activity.registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // The timer's first run has no delay, so checkLogin also starts straight away.
            startPolling();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterConnectivity(Activity activity) {
        try {
            // If the receiver was never registered, this throws, and the catch then skips
            // stopPolling as well.
            activity.unregisterReceiver(connectivityReceiver);
            stopPolling();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            ConnectivityManager cm =
                    (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A null active network means no network at all.
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();

            if (isConnected) {
                boolean isMobile = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
                boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

                // Only Wi-Fi and mobile go on to the server check. For example, Ethernet or
                // Bluetooth is reported to the callback as not connected.
                if (isWiFi || isMobile) {
                    // Connected to some network - check internet
                    checkLogin(c);
                } else {
                    // Connected through another network type
                    AppUtils.pendingCount = 0;
                    if (callback != null)
                        callback.setConnected(false);
                }
            } else {
                // Not connected
                AppUtils.pendingCount = 0;
                if (callback != null)
                    callback.setConnected(false);
            }
        }
    };

    public void showLanguageDialog(FragmentActivity activity) {
        try {
            // The picker opens only when more than one language is listed; with one or none,
            // nothing is shown.
            if (LocaleManager.languages.size() > 1) {
                VersionPickerFragment newFragment = new VersionPickerFragment();
                newFragment.show(activity.getSupportFragmentManager(), "Language Fragment");
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets pendingCount to 1 on mobile and 2 on Wi-Fi. Any other connected type leaves it
     * unchanged, yet the callback still hears true. With no connection, neither pendingCount nor
     * the callback is touched.
     */
    private void updateConnectionState(Context c) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = (activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting());

            if (isConnected) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    AppUtils.pendingCount = 1;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    AppUtils.pendingCount = 2;
                }
                if (callback != null)
                    callback.setConnected(isConnected);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static LoginController getInstance() {
        return instance;
    }

    public void updateUserSettings(Context context,
                                   int timeout, String ticket, String catalog, boolean ssl,
                                   boolean rotate, boolean flip,
                                   boolean rfc, boolean manager,
                                   int mode) {
        try {
            // Before initDialogue has built the manager, the call is ignored.
            if (dialogue == null)
                return;

            AppUtils au = new AppUtils();

            UserSession ulSession = dialogue.sessionStore.load(context, "AppDataFile");

            LoginState mSettings = null;
            if (ulSession != null)
                mSettings = au.loadSettings(context, ulSession.getNumber());

            // The mode comes from the stored settings when both the session and the settings load,
            // and is 0 otherwise; ssl forces 2. For example, a stored 1 with ssl false gives 1,
            // and with ssl true gives 2.
            int logMode = (mSettings != null) ? mSettings.getMode() : 0;
            logMode = (ssl) ? 2 : logMode;
            dialogue.login(timeout, ticket, catalog, logMode,
                    rotate, flip, rfc, manager, mode);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void startPolling() {
        try {
            pollTimer = new Timer();
            // The first run happens at once, then one every pollIntervalMs on the Timer's own
            // thread.
            pollTimer.scheduleAtFixedRate(new ConnectionPollTask(), 0, pollIntervalMs);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void rotateLanguage() {
        try {
            if (languages != null && languages.length > 0) {
                languageIndex++;
                // Wraps past the last entry back to the first.
                if (languageIndex >= languages.length) {
                    languageIndex = 0;
                }
                AppUtils.baseUrl = languages[languageIndex];
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void checkNetworkType(Context c) {
        ConnectivityManager cm =
                (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        // When nothing is connected, the address stays as it is.
        if (isConnected) {
            boolean isBluetooth = activeNetwork.getType()
                    == ConnectivityManager.TYPE_BLUETOOTH;
            if (!isBluetooth) {
                // Any connection but Bluetooth: switch to the next server address
                rotateLanguage();
            }
        }
    }

    public void saveSession(Context context, UserSession us) {
        if (dialogue != null) {
            dialogue.sessionStore.save(context, "AppDataFile", us);
        }
    }

    public void syncUserData(Context context, String name, String phone, String email) {
        try {
            // The work runs on a new thread, so the session and settings are saved after this
            // method has returned.
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (dialogue != null) {
                        // Read existing current session
                        AppUtils au = new AppUtils();

                        UserSession ulSession = null;
                        try {
                            ulSession = dialogue.sessionStore.load(context, "AppDataFile");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Without a stored session nothing is written, including the mode change
                        // below.
                        if (ulSession == null)
                            return;
                        LoginState mSettings = null;
                        if (ulSession != null)
                            mSettings = au.loadSettings(context, ulSession.getNumber());

                        ulSession.setName(name);
                        // The phone argument is stored through setPassword.
                        ulSession.setPassword(phone);
                        ulSession.setEmail(email);
                        dialogue.sessionStore.save(context, "AppDataFile", ulSession);

                        // Save settings to file
                        if (mSettings != null) {
                            mSettings.setMode(2);
                            // The settings are written under AppUtils.userId, the value that
                            // setNumber stores from the session manager.
                            au.saveSettingsToFile(context, AppUtils.userId, mSettings);
                        }

                        // Keep the settings already in memory in step
                        LoginState current = AppUtils.settings;
                        if (current != null)
                            current.setMode(2);
                    }
                }
            });
            th.start();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyHideProgress() {
        if (callback != null)
            callback.hideProgress();
    }

    @Override
    public void onVersionSelected(String versionName) {
        if (callback != null)
            callback.showMessage(versionName);
    }

    @Override
    public void setTimeout(int timeout) {
        // The timeout can only grow. For example, with the current value at 30, passing 20 keeps
        // 30 and passing 45 sets 45.
        if (timeout > AppUtils.requestTimeout)
            AppUtils.requestTimeout = timeout;
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showProgress(boolean connected, boolean robotConnected) {
        try {
            notifyHideProgress();

            // Publishes this manager through app.login2.LoginController's static field before the
            // callback runs.
            app.login2.LoginController.sessionManager = dialogue;
            if (callback != null)
                callback.onSettingsApplied(connected, robotConnected);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {

    }

    /**
     * The setters below copy each value the session manager reports into the matching AppUtils
     * static.
     */
    @Override
    public void setNumber(String number) {
        AppUtils.userId = number;
    }

    @Override
    public void setSession(String session) {
        AppUtils.deviceToken = session;
    }

    @Override
    public void showNumber(String number, int valid) {
        if (callback != null)
            callback.onLoginResult(number, valid);
    }

    @Override
    public void setId(String id) {
        AppUtils.sessionToken = id;
    }

    @Override
    public void showError() {

    }

    @Override
    public void showRetry() {
        try {
            notifyHideProgress();
            // Uses the context given to setContext.
            AppUtils.showToast(context, "Wrong user password", 0);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setState(int state) {

    }

    public void checkLogin(final Context context) {
        final Endpoint e = Endpoint.session;
        ApiTask nw = new ApiTask() {
            @Override
            protected void onPostExecute(String result) {
                try {
                    // A null result means the session request produced no reply.
                    if (result == null) {
                        // update pending count
                        AppUtils.pendingCount = 0;

                        // try the next server address
                        checkNetworkType(context);
                    } else {
                        // Zero marks a state not yet recorded since the last loss. For example,
                        // after a failure sets 0, the next success records 1 or 2, and later
                        // successes skip the lookup.
                        if (AppUtils.pendingCount == 0) {
                            updateConnectionState(context);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // Built from baseUrl and deviceToken as they are at call time, so a rotation takes effect
        // on the next poll.
        ApiUrlBuilder apb = new ApiUrlBuilder(AppUtils.baseUrl, AppUtils.deviceToken, e);
        String url = apb.build();
        String payload = new ApiRequest(e).buildQuery("");
        // The reply arrives in onPostExecute above.
        nw.execute(url, payload);
    }

    public void stopPolling() {
        try {
            if (pollTimer != null) {
                // A cancelled Timer cannot be reused, which is why startPolling always creates a
                // new one. purge drops the cancelled tasks from its queue.
                pollTimer.cancel();
                pollTimer.purge();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public LoginFragment getLoginModel() {
        // Created on first use; the same instance is returned afterwards for the life of this
        // controller.
        if (loginModel == null)
            loginModel = new LoginFragment();
        return loginModel;
    }

    public RegisterFragment getLoginFragmentModel() {
        if (loginFragmentModel == null)
            loginFragmentModel = new RegisterFragment();
        return loginFragmentModel;
    }

    public SignupFragment getSettingsModel() {
        if (settingsModel == null)
            settingsModel = new SignupFragment();
        return settingsModel;
    }

    public void setContext(Context c) {
        context = c;
    }

    /**
     * Receives the login outcomes that the SessionView overrides forward when a callback is set.
     */
    public interface LoginCallback {
        void onSettingsApplied(boolean status, boolean offline);
        void showMessage(String message);
        void hideProgress();
        void onLoginResult(String message, int status);
        void setConnected(boolean status);
    }

    public void initDialogue() {
        try {
            if (dialogue == null) {
                dialogue = new SessionManager(context, AppUtils.requestTimeout,
                        "AppDataFile", AppUtils.appVersion, AppUtils.baseUrl, "dialogueandroid", "",
                        false, false, false, 0);
                // Registers this controller as the view, so the manager's results return through
                // the overrides above.
                dialogue.setView(this);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private class ConnectionPollTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer thread; posting moves checkLogin onto the handler's
            // looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    checkLogin(context);
                }
            });
        }
    }

    public void openLearn(Activity activity) {
        try {
            // The learn and about pages open as separate activities started from the given one.
            Intent myIntent = new Intent(activity, ClsPreLoginLearnActivity.class);
            activity.startActivity(myIntent);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void openAbout(Activity activity) {
        try {
            Intent myIntent = new Intent(activity, ClsPreLoginAboutActivity.class);
            activity.startActivity(myIntent);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
