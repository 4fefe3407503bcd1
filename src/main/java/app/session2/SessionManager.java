/*
 * Restores a saved user session, decides whether an online check is needed, and signs the user in
 * again with the stored number and password, reporting progress to a SessionView and results to a
 * SessionCallback. start records the action, compares the running app version with the stored one,
 * and loads the saved UserSession off the main thread. The load result leads to startVersionCheck,
 * either directly or after a server session request. onLoaded, the LocaleListener method, then
 * picks a handler by action, and some handlers call login. setView must come before start, because
 * the load result is dropped when no view is set.
 */
package app.session2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import app.api2.RequestParams;
import app.api2.RequestTask;
import app.api2.RequestType;
import app.api2.RequestUrl;
import app.locale.LocaleManager;

public class SessionManager implements LocaleManager.LocaleListener {

    /**
     * Only copies configuration into fields and starts no work. store and sessionStore begin as
     * the same FileStore instance, so both read the same saved data.
     */
    public SessionManager(Context context, int timeout, String key, String appVersion, String appKey, String secretKey, String deviceToken, boolean blForceCheck, boolean blOfflineSignIn, boolean blSignIn, int retryCount) {
        this.context = context;

        store = sessionStore = new FileStore();

        this.timeout = timeout;
        this.key = key;

        this.appKey = appKey;
        this.appversion = appVersion;
        this.blForceCheck = blForceCheck;

        this.secretKey = secretKey;
        this.deviceToken = deviceToken;

        this.blOfflineSignIn = blOfflineSignIn;
        this.blSignIn = blSignIn;
        this.retryCount = retryCount;
    }

    /**
     * Receives progress, state and session details. Most paths skip UI updates when it is null.
     */
    private SessionView view;
    /**
     * Only retryLogin reports to it: onSession, onNumber and onId after a successful login, and
     * onFailure when preparing that request throws.
     */
    private SessionCallback callback;

    public interface SessionView {
        void showProgress(boolean blProgress, boolean blError);

        void setTimeout(int timeout);

        void cancel();

        void setNumber(String number);

        void setSession(String session);

        void showNumber(String number, int blTop);

        void setId(String id);

        void setState(int state);

        void showError();

        void showRetry();

        void hideProgress();
    }

    public interface SessionCallback {
        void onSession(String session);

        void onNumber(String number);

        void onId(String id);

        void onFailure();
    }

    public void setCallback(SessionCallback callback) {
        this.callback = callback;
    }

    public void setView(SessionView view) {
        this.view = view;
    }

    //Internet
    private int state;

    /**
     * Timeout handed to RequestTask for login requests. checkVersion can raise it from the server
     * reply but never lowers it.
     */
    private int timeout;
    /**
     * Name under which the UserSession is saved to and loaded from sessionStore.
     */
    private String key;
    private boolean blOfflineSignIn, blSignIn;
    /**
     * Full retry budget. When login opens the timeout dialog, it restarts with this value rather
     * than with the spent count.
     */
    private int retryCount;
    private String secretKey, deviceToken;

    private Context context;

    //File Manager
    public FileStore sessionStore;
    public FileStore store;

    /**
     * Type tags for SessionLoadTask. SessionType and MemberType each push one stored detail to the
     * view, and None runs the sign-in flow, which is the tag start uses.
     */
    private final String sessionTypeKey = "SessionType";
    private final String memberTypeKey = "MemberType";
    private final String noneKey = "None";

    //Load
    private static boolean firstSignIn;
    /**
     * connected is set by updateLoginFlag, by the server status in checkVersion, and after a
     * first-sign-in login. onLoaded forces it false when no usable session string is stored, then
     * passes both flags to dispatchAction.
     */
    private boolean hasSession, connected;

    private String appKey;
    private String appversion = "";

    private String versionfile = null;
    private boolean blForceCheck;

    // when set, a stored session with a matching version skips the online check
    private boolean blQuickStart = true;

    /**
     * Handler selector given to start. 0, 1, 2 and 4 map to handlers in dispatchAction, and any
     * other value does nothing. 4 also enables the timeout dialog in login.
     */
    private int action;
    /**
     * True only when a stored versionfile exists and equals appversion. It gates updateLoginFlag
     * and is passed to LocaleManager.load.
     */
    private boolean blVersion;


    /**
     * The version comparison runs before the load so that onLoaded can rewrite the stored version
     * when it differed. Example: appversion "b" with stored "a" gives blVersion false.
     * updateLoginFlag then leaves connected false, so the network path runs instead of the quick
     * path.
     */
    public void start(int index) {
        this.action = index;

        String versionfile = readSetting(context, "versionfile");
        this.versionfile = versionfile;

        blVersion = sameValue(this.appversion, versionfile);

        // Loads on a background thread. The result arrives in SessionLoadTask.onPostExecute on the
        // main thread.
        new SessionLoadTask(context, key, noneKey).execute();
    }

    /**
     * Stores the current app version when it differed, records firstlyShow, reads the stored
     * session back, and hands connected and hasSession to dispatchAction. Example: a stored
     * session string of "none" gives hasSession false and connected false. Action 2 then takes
     * processSession's re-login branch if a stored user exists.
     */
    @Override
    public void onLoaded(boolean firstlyShow) {
        try {

            // Writing appversion here means the next start finds a match and blVersion becomes
            // true.
            if (!blVersion) {
                if (sessionStore != null) {
                    sessionStore.writeFile(context, "versionfile", appversion);
                }
            }

            firstSignIn = firstlyShow;

            UserSession user = loadSession();

            String session = null;
            String number = null;
            String id = null;

            UserSession getuser = loadSession();

            if (getuser != null) {
                session = user.getSession();
                number = user.getNumber();
                id = user.getId();

            }

            // "null", "none" and the empty string count as no session, the same test checkVersion
            // uses before choosing the request URL.
            if (session == null || session.equals("null") || session.equals("none") || session.length() <= 0) {
                hasSession = false;
                connected = false;
            } else {
                hasSession = true;

                if (view != null) {
                    view.setSession(session);
                    view.setNumber(number);
                    view.setId(id);
                }
            }

            dispatchAction(action, connected, hasSession);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the view and runs no action handler.
     */
    @Override
    public void onError() {
        if (view != null) {
            view.cancel();
        }
    }

    /**
     * Returns null when sessionStore is null or loading throws. The exception is only logged.
     */
    private UserSession loadSession() {
        UserSession user = null;

        try {

            if (sessionStore != null) {
                user = sessionStore.loadObject(context, key);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Reads the saved UserSession under the given key on a background thread, then acts on it by
     * type on the main thread. As an inner class it can use the manager's view, store and flags
     * directly.
     */
    public class SessionLoadTask extends AsyncTask<Object, Object, UserSession> {
        Context context;
        String key;
        String type;

        public SessionLoadTask(Context context, String key, String type) {
            this.context = context;
            this.key = key;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UserSession doInBackground(Object... params) {

            UserSession session;

            session = null;

            try {

                if (sessionStore != null) {

                    session = sessionStore.loadObject(context, key);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return session;
        }

        @Override
        protected void onPostExecute(UserSession session) {
            super.onPostExecute(session);

            // Without a view or store the result is dropped, so the None flow stops here.
            if (view != null && sessionStore != null) {

                if (type.equals(sessionTypeKey)) {
                    view.setSession(sessionStore.getDetail(session));

                } else if (type.equals(memberTypeKey)) {
                    view.setNumber(sessionStore.getSummary(session));

                } else if (type.equals(noneKey)) {


                    // Sets connected before a path is chosen: a non-null session together with a
                    // matching app version allows the quick path.
                    updateLoginFlag(session);

                    // Reports state 1 without probing the network, then goes straight to the
                    // version check.
                    if (connected && blQuickStart) {
                        setState(1);

                        startVersionCheck(context, 1);
                    } else {
                        checkConnectionAndLogin(session);
                    }
                }
            }
        }
    }

    /**
     * Maps the active network to 1 for mobile, 2 for Wi-Fi and 0 otherwise, including no network,
     * other transports and any exception.
     */
    private int getNetworkType() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            // isConnectedOrConnecting also counts a network that is still connecting, so 1 or 2
            // can be returned before traffic flows.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

            boolean isMobile = false;
            boolean isWifi = false;

            if (isConnected) {
                isMobile = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
                isWifi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            }

            if (isMobile) {
                return 1;
            } else if (isWifi) {
                return 2;
            } else {
                return 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns null when the store is missing or no file named key exists. sameValue then treats
     * the version as different.
     */
    private String readSetting(Context context, String key) {

        String value = null;

        if (sessionStore != null && sessionStore.fileExists(context, key)) {
            value = sessionStore.readFile(context, key);
        }

        return value;
    }

    /**
     * Sends a session request carrying the stored session string, or an empty one, and continues
     * to startVersionCheck in every outcome. With a reply it passes the measured network type;
     * with no reply, or one that fails to parse, it passes 0.
     */
    public void checkVersion(UserSession user) {

        RequestTask task = new RequestTask(10000) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String response) {
                try {

                    if (response != null) {

                        int value = getNetworkType();
                        setState(value);

                        JSONObject jsonObject = new JSONObject(response);

                        int check = jsonObject.optInt("check", 5000);

                        // The server may raise the timeout but never lower it. Example: timeout
                        // 15000 with a reply timeout of 30000 sets 30000 and updates the view. A
                        // reply of 5000 leaves 15000, and a reply without the field yields the
                        // current value, changing nothing.
                        int value1 = jsonObject.optInt("timeout", timeout);

                        if (timeout < value1) {

                            timeout = value1;

                            if (view != null) {
                                view.setTimeout(timeout);
                            }
                        }

                        // getString throws when status is missing, and a body that is not JSON
                        // also throws. The catch below turns either case into connected false and
                        // a version check with 0.
                        if (jsonObject.getString("status").equals("1")) {

                            connected = true;

                            startVersionCheck(context, value);
                        } else {
                            connected = false;

                            startVersionCheck(context, value);
                        }
                    } else {
                        // With no reply at all, connected falls back to the local rule: a stored
                        // session together with a matching version.
                        setState(0);

                        updateLoginFlag(user);

                        startVersionCheck(context, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    connected = false;

                    startVersionCheck(context, 0);
                }
            }
        };

        String session = null;

        if (user != null) {
            session = user.getSession();

            hasSession = false;
        } else {
            hasSession = true;
        }

        // Both branches send the same request type. Only the session argument differs, and it is
        // empty when no usable session is stored.
        if (session == null || session.equals("null") || session.equals("none") || session.length() <= 0) {
            RequestType requestType = RequestType.session;

            RequestUrl url = new RequestUrl(requestType, appKey, "");
            RequestParams params = new RequestParams(requestType);

            task.execute(url.build(), params.build());
        } else {
            RequestType requestType = RequestType.session;

            RequestUrl url = new RequestUrl(requestType, appKey, session);
            RequestParams params = new RequestParams(requestType);

            task.execute(url.build(), params.build());
        }
    }


    /**
     * Creates a fresh LocaleManager on every call and registers this manager as its
     * LocaleListener. value carries the network type, 0 when offline.
     */
    private void startVersionCheck(Context context, int value) {
        new LocaleManager(context, appKey, timeout, appversion, "versionfile", this).load(value, blVersion, blForceCheck);
    }

    /**
     * version receives connected and session receives hasSession from onLoaded. Only action 4 uses
     * hasSession. Any other unlisted action matches no branch, and nothing visible happens.
     */
    private void dispatchAction(int index, boolean version, boolean session) {
        try {

            if (index == 0) {
                handleSessionOutcome(version);

            } else if (index == 1) {
                handleError(version);


            } else if (index == 2) {
                processSession(version);

            } else if (index == 4) {


                handleSessionState(version, session);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When not connected, signs in again with the stored number and decrypted password, passing
     * the configured offline and sign-in flags and the full retry budget. With no stored user it
     * shows an error. When connected it only ends the progress display.
     */
    private void processSession(boolean session) {
        try {

            if (!session) {

                UserSession user = loadSession();

                if (user != null) {
                    PasswordCipher enc = new PasswordCipher();

                    String number = user.getNumber();
                    // The stored password is the Base64 ciphertext that login or retryLogin wrote
                    // with secretKey. A different key usually makes decrypt throw, which is logged
                    // and ends the flow without any view update.
                    String password = enc.decrypt(secretKey, user.getPassword());

                    login(state, number, password, action, false, false, blOfflineSignIn, blSignIn, retryCount);
                } else {
                    if (view != null) {
                        view.showError();
                    }
                }

            } else {
                if (view != null) {
                    view.showProgress(false, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the error whatever the argument.
     */
    private void handleError(boolean session) {
        try {

            if (view != null) {
                view.showError();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles action 4, where strDate receives connected and action receives hasSession. Not
     * connected but with a session: re-login if a stored user loads. Not connected and no session:
     * hide progress. Connected: show progress with the first flag true.
     */
    private void handleSessionState(boolean strDate, boolean action) {
        try {
            if (!strDate) {

                if (action) {

                    UserSession user = loadSession();

                    if (user != null) {
                        PasswordCipher enc = new PasswordCipher();

                        String number = user.getNumber();
                        String password = enc.decrypt(secretKey, user.getPassword());

                        // blOffline is false here, unlike in processSession. A failed login
                        // therefore skips the offline branch, and once the sign-in retries are
                        // used up it reaches showTimeoutDialog, since action is 4.
                        login(state, number, password, this.action, false, false, false, blSignIn, retryCount);
                    }

                } else {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            } else {
                if (view != null) {
                    view.showProgress(true, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles action 0. When connected, it pushes the stored session's detail to the view and ends
     * progress; otherwise it shows an error. A failing store load is only logged, and the view
     * keeps its current progress state.
     */
    private void handleSessionOutcome(boolean session) {
        try {

            if (session) {
                if (view != null) {

                    UserSession user = sessionStore.loadObject(context, key);

                    view.setSession(sessionStore.getDetail(user));
                    view.showProgress(false, false);
                }
            } else {
                if (view != null) {
                    view.showError();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when b is null, otherwise plain string equality. a must therefore be non-null
     * whenever a stored value exists.
     */
    private boolean sameValue(String a, String b) {
        if (b != null) {
            return a.equals(b);
        }
        return false;
    }

    /**
     * Signs in again with the number and password saved under key, repeating while action is true
     * and attempts remain. Each failed reply calls this method with count - 1 and stops once that
     * value reaches -1. Example: count 2 sends at most three requests (2, 1, 0), and showError
     * runs after the third fails. Unlike login, it reports success to the callback and does not
     * touch progress.
     */
    public void retryLogin(int state, boolean action, int count) {

        int count1 = count - 1;

        try {

            this.state = state;

            if (sessionStore == null) {
                this.sessionStore = new FileStore();
            }
            String timezone = sessionStore.getTimezoneOffset(this.context);

            // With nothing stored, check is null and the next line throws, so the catch calls
            // onFailure.
            UserSession check = sessionStore.loadObject(context, key);

            PasswordCipher enc = new PasswordCipher();

            String number = check.getNumber();
            String password = enc.decrypt(secretKey, check.getPassword());

            RequestType requestType = RequestType.login;

            RequestTask task = new RequestTask(timeout) {
                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);

                    try {
                        if (response != null) {
                            JSONObject jsonObject = new JSONObject(response);

                            // Only status 1 counts as success. The reply fields are copied into a
                            // new UserSession that replaces the stored one.
                            if (jsonObject.optInt("status") == 1) {
                                UserSession session = new UserSession();

                                session.setSession(jsonObject.optString("session"));
                                session.setName(jsonObject.optString("name"));
                                session.setNumber(jsonObject.optString("number"));
                                session.setId(jsonObject.optString("id"));

                                session.setVersion(jsonObject.optString("version"));

                                session.setImage(jsonObject.optString("image"));
                                session.setThumbnail(jsonObject.optString("thumbnail"));
                                session.setImageDateTime(jsonObject.optString("imagedatetime"));

                                session.setNotify(jsonObject.optString("notify"));
                                session.setConnect(jsonObject.optString("connect"));

                                session.setNotifyPort(jsonObject.optInt("notifyport"));
                                session.setConnectPort(jsonObject.optInt("connectport"));

                                session.setUpdate(jsonObject.optString("update"));

                                // The plain password is encrypted again with secretKey before
                                // saving so later calls can decrypt it. The date is stored as
                                // eight digits, year then month then day.
                                PasswordCipher enc = new PasswordCipher();
                                session.setPassword(enc.encrypt(secretKey, password));

                                String dateFormat = "yyyyMMdd";
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
                                String date = simpleDateFormat.format(new Date());
                                session.setDate(date);

                                sessionStore.saveObject(context, key, session);

                                if (view != null) {
                                    view.setSession(jsonObject.optString("session"));
                                    view.setNumber(jsonObject.optString("number"));
                                    view.setId(jsonObject.optString("id"));
                                }

                                if (callback != null) {
                                    callback.onSession(jsonObject.optString("session"));
                                    callback.onNumber(jsonObject.optString("number"));
                                    callback.onId(jsonObject.optString("id"));
                                }

                                // On a first sign-in, the network type is measured again and
                                // another version check starts.
                                if (firstSignIn) {
                                    int value = getNetworkType();
                                    setState(value);

                                    startVersionCheck(context, value);

                                    connected = true;

                                    if (view != null) {
                                        // Uses the manager's action field, because the boolean
                                        // parameter of the same name hides it here.
                                        view.showNumber(jsonObject.optString("number"), SessionManager.this.action);
                                    }
                                } else {


                                    if (view != null) {
                                        view.showNumber(jsonObject.optString("number"), SessionManager.this.action);
                                    }


                                }
                            } else {
                                // A reply with any other status is handled like no reply: retry
                                // while allowed, otherwise show the error.
                                if (action && count1 != -1) {
                                    retryLogin(state, action, count1);
                                } else {
                                    if (view != null) {
                                        view.showError();
                                    }
                                }
                            }

                        } else {
                            if (action && count1 != -1) {
                                retryLogin(state, action, count1);
                            } else {
                                if (view != null) {
                                    view.showError();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            RequestUrl url = new RequestUrl(requestType, appKey);
            RequestParams params = new RequestParams(requestType);

            // Runs on the shared thread pool, so the request is not queued behind other AsyncTasks
            // on the serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url.build(), params.build(secretKey, number, password, timezone, LocaleManager.currentLanguage, deviceToken));
        } catch (Exception e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * Sends a login request and, on status 1, saves a fresh UserSession and updates the view. On
     * failure the flags decide the next step in this order: blLogin shows retry, blOffline ends
     * progress, blSignIn retries with count - 1 until that reaches -1. After that, action 4 offers
     * the timeout dialog, and any other action shows an error. Example: count 1 with blSignIn true
     * sends two requests before the dialog or the error.
     */
    public void login(int state, String number, String password, int action, boolean blLogin, boolean blFirst, boolean blOffline, boolean blSignIn, int count) {
        try {

            String timezone = sessionStore.getTimezoneOffset(context);
            sessionStore.stripDots(context, appversion);

            int count1 = count - 1;

            RequestType requestType = RequestType.login;

            RequestTask task = new RequestTask(timeout) {
                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);

                    try {
                        // Stays true unless the reply has status 1, so a null reply, another
                        // status and a missing status all take the failure branch. A body that is
                        // not JSON throws instead and is only logged.
                        boolean blError = true;

                        if (response != null) {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.optInt("status") == 1) {
                                blError = false;

                                UserSession session = new UserSession();

                                session.setSession(jsonObject.optString("session"));
                                session.setName(jsonObject.optString("name"));
                                session.setNumber(jsonObject.optString("number"));
                                session.setId(jsonObject.optString("id"));

                                session.setVersion(jsonObject.optString("version"));

                                session.setImage(jsonObject.optString("image"));
                                session.setThumbnail(jsonObject.optString("thumbnail"));
                                session.setImageDateTime(jsonObject.optString("imagedatetime"));

                                session.setNotify(jsonObject.optString("notify"));
                                session.setConnect(jsonObject.optString("connect"));

                                session.setNotifyPort(jsonObject.optInt("notifyport"));
                                session.setConnectPort(jsonObject.optInt("connectport"));

                                session.setUpdate(jsonObject.optString("update"));

                                PasswordCipher enc = new PasswordCipher();
                                session.setPassword(enc.encrypt(secretKey, password));

                                String dateFormat = "yyyyMMdd";
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
                                String date = simpleDateFormat.format(new Date());
                                session.setDate(date);

                                sessionStore.saveObject(context, key, session);

                                if (view != null) {
                                    view.setSession(jsonObject.optString("session"));
                                    view.setNumber(jsonObject.optString("number"));
                                    view.setId(jsonObject.optString("id"));
                                }

                                if (firstSignIn) {
                                    int value = getNetworkType();
                                    setState(value);

                                    startVersionCheck(context, value);

                                    connected = true;

                                    if (view != null) {
                                        view.showNumber(jsonObject.optString("number"), action);
                                        view.showProgress(false, true);
                                    }
                                } else {


                                    if (view != null) {
                                        view.showNumber(jsonObject.optString("number"), action);
                                        view.showProgress(false, true);
                                    }

                                }

                                // Only a caller passing blFirst clears the first-sign-in
                                // preference. The calls from processSession and handleSessionState
                                // pass false.
                                if (blFirst) {
                                    markFirstSignInDone();
                                }
                            }
                        }

                        if (blError) {
                            if (blLogin) {
                                if (view != null) {
                                    view.showRetry();
                                }
                            } else {

                                if (blOffline) {
                                    view.showProgress(false, true);
                                } else if (blSignIn && count1 != -1) {
                                    login(state, number, password, action, blLogin, blFirst, blOffline, blSignIn, count1);
                                } else {

                                    // Checks the manager's action field. The action parameter only
                                    // feeds showNumber and the repeated call.
                                    if (SessionManager.this.action == 4) {
                                        showTimeoutDialog(state, number, password, action, blLogin, blFirst, blOffline, blSignIn, SessionManager.this.retryCount);
                                    } else {
                                        if (view != null) {
                                            view.showError();
                                        }
                                    }
                                }

                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            RequestUrl url = new RequestUrl(requestType, appKey);
            RequestParams params = new RequestParams(requestType);

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url.build(), params.build(secretKey, number, password, timezone, LocaleManager.currentLanguage, deviceToken));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the state field and the view in step. The handlers later pass this state to login.
     */
    private void setState(int value) {
        try {

            state = value;

            if (view != null) {
                view.setState(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes blFirstSignIn false to the app's private preferences. apply saves to disk in the
     * background, but reads in this process see the new value at once.
     */
    private void markFirstSignInDone() {
        try {

            SharedPreferences prefs = context.getSharedPreferences("Dialogue_AppData_SharedPref", Context.MODE_PRIVATE);

            if (prefs != null) {

                SharedPreferences.Editor editor = prefs.edit();

                editor.putBoolean("blFirstSignIn", false);

                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike onLoaded, this test treats any non-null session string, even "none" or empty, as
     * present. onLoaded later clears connected for those strings.
     */
    private void updateLoginFlag(UserSession user) {
        try {
            String session = null;

            if (user != null) {
                session = user.getSession();
            }

            connected = session != null && blVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the server request only over a connected network that is not Bluetooth. With no
     * network or Bluetooth only, it reports state 0 and decides connected locally before the
     * version check.
     */
    private void checkConnectionAndLogin(UserSession user) {

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        boolean isBluetooth = false;

        if (isConnected) {
            int netType = activeNetwork.getType();
            isBluetooth = netType == ConnectivityManager.TYPE_BLUETOOTH;
        }

        if (isConnected && !isBluetooth) {
            checkVersion(user);
        } else {
            setState(0);

            updateLoginFlag(user);

            startVersionCheck(context, 0);
        }
    }

    /**
     * Offers Retry, which calls login again with the same arguments and the given count, or Exit,
     * which cancels the view. Building the dialog needs a context that can show windows. Any
     * exception is logged and no dialog appears.
     */
    private void showTimeoutDialog(final int state, final String number, final String password, final int action, final boolean blLogin, final boolean blFirst, final boolean blOffline, final boolean blSignIn, final int count) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle("")
                    .setMessage("Taking longer time than expected")
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            login(state, number, password, action, blLogin, blFirst, blOffline, blSignIn, count);
                        }
                    })
                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (view != null) {
                                view.cancel();
                            }
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
