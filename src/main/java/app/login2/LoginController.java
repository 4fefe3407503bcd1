/*
 * Drives a splash-and-login screen for an Activity. init makes the window fullscreen and, on API
 * 23 and up, asks for any missing runtime permission one at a time; onRequestPermissionsResult
 * keeps asking until all are granted, or sends the user home on a denial. Once permissions are in
 * place, initView sets the layout, picks the splash style from whether a login was already
 * recorded today, and starts a shared SessionManager with this controller as its view. The
 * SessionView callbacks copy session values into AppUtils statics and pass progress, cancel and
 * completion on to the LoginListener, while hideProgress starts a network login whose JSON reply
 * is stored as a UserSession. init must run before initView, because initView reads the flags and
 * port that init stores.
 */
package app.login2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import api.request.ApiRequest;
import api.request.ApiTask;
import api.request.ApiUrlBuilder;
import api.request.Endpoint;
import app.login.Encryptor;
import app.login.LoginState;
import app.session2.SessionManager;
import app.session2.UserSession;
import app.theme.AppIds;
import app.theme.AppLayouts;
import app.theme.AppStrings;
import app.theme.DefaultColors;

import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.roseslibrary.library.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This is a "complex controller" that can be used to manage login
 * It uses a listener interface to communicate with the main activity
 */
public class LoginController implements SessionManager.SessionView {



    /**
     * Requested as runtime permissions by init and onRequestPermissionsResult. permissionNames
     * holds a label for each entry at the same index, so the two arrays must keep the same order
     * and length.
     */
    public static final String[] permissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.READ_PHONE_STATE
    };

    public static final String[] permissionNames = {
            "Storage",
            "Camera",
            "Microphone",
            "Phone State"
    };

    public static final String[] emptyArray = new String[0];

    public static final String[] noStrings = new String[0];

    /**
     * Replaced by onRequestPermissionsResult with the activity it is given, so later calls use
     * that instance.
     */
    Activity activity;
    /**
     * Mode handed to sessionManager.start. It comes from the stored LoginState, or falls back to
     * defaultCode.
     */
    int resultCode;
    /**
     * Null until initView or loadBackground creates it, which is why the code checks it for null
     * before calling updateSettings.
     */
    AppUtils appLibrary=null;
    LoginListener listener;
    /**
     * Set by init. initView uses it only when no LoginState is stored for the saved user.
     */
    private int defaultCode;

    /**
     * notifyEnabled, connectEnabled and port are copied from init and passed unchanged into the
     * SessionManager constructor.
     */
    private boolean notifyEnabled = false;

    private boolean connectEnabled = false;

    int port;


    ProgressBar progressBar;


    /**
     * Static, so each initView call replaces the instance that every controller sees. performLogin
     * saves through this shared instance's sessionStore.
     */
    public static SessionManager sessionManager;



    /**
     * Callbacks to the hosting activity. onResult fires on progress changes and after a successful
     * login, onComplete comes from showError, and onCancel comes from cancel.
     */
    public interface LoginListener {
        void onResult(AppUtils serviceClass, boolean serviceBound, boolean isHttps);

        void onComplete(AppUtils serviceClass);

        void onCancel();
    }

    public LoginController(Activity activity)
    {
        this.activity=activity;
    }
    /**
     * Builds the screen and starts the session. Any exception stops setup at that point and is
     * only printed, so a failure after setContentView leaves the screen partly built.
     */
    private void initView()
    {


        try {
            appLibrary = new AppUtils();
            appLibrary.createSplashAndLoginDirs(activity.getApplicationContext());
            activity.setContentView(AppLayouts.frameLayout);
            progressBar= activity.findViewById(AppIds.progressBar);
            ImageView imageView=activity.findViewById(AppIds.imageView);
            // API 29 and newer take a BlendModeColorFilter; older levels use the colour-and-mode
            // overload with SRC_IN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                BlendModeColorFilter colorFilter = new BlendModeColorFilter(
                        Color.parseColor("#ff007f"),
                        BlendMode.SRC_ATOP
                );
                progressBar.getIndeterminateDrawable().setColorFilter(colorFilter);
            }
            else {
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ff007f"), PorterDuff.Mode.SRC_IN);
            }


            // The first launch of the day gets the background colour and the first-run splash. It
            // also writes today's date, so later checks on the same day take the else branch.
            if(isLoginRequired()==true) {
                RelativeLayout relativeLayout= activity.findViewById(AppIds.layout);
                relativeLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity,DefaultColors.background));
                appLibrary.loadSplashImage(activity.getApplicationContext(), imageView, true);
                AppUtils.isFirstRun=true;
                saveLoginDate();



            }
            else
            {
                appLibrary.loadSplashImage(activity.getApplicationContext(), imageView, false);
                AppUtils.isFirstRun=false;

            }

            // Rebuilt on every initView call with the values init stored. It must exist before the
            // next line can load the stored session from its sessionStore.
            sessionManager=new SessionManager(activity, AppUtils.requestTimeout,"AppDataFile", AppUtils.appVersion, AppUtils.baseUrl, "dialogueandroid","", false,
                    notifyEnabled, connectEnabled, port);

            UserSession dataObject=sessionManager.sessionStore.load(activity,"AppDataFile");
            LoginState loginStateObject=null;
            // With no saved UserSession, loginStateObject stays null and the mode falls back to
            // defaultCode.
            if (dataObject!=null)
            {
                loginStateObject=appLibrary.loadSettings(activity,dataObject.getNumber());

            }

            resultCode=(loginStateObject!=null)?loginStateObject.getMode():defaultCode;

            // The view is set before start, so any SessionView callback issued from start already
            // has this controller as its target.
            sessionManager.setView(this);
            sessionManager.start(resultCode);

        }catch (Exception e) {e.printStackTrace();}
        return;

    }

    /**
     * Asks only for the first missing permission, with request code 1, and then stops.
     * onRequestPermissionsResult re-checks and asks for the next one, so the user sees one prompt
     * at a time. Below API 23 nothing is requested.
     */
    private void requestMissingPermissions(String[] permissions){
        for (String permission : permissions){
            if (Build.VERSION.SDK_INT >= Build .VERSION_CODES. M) {
                if(isPermissionNeeded(permission) && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
                    break;
                }
            }
        }
    }









    /**
     * Sends the new-account request asynchronously and handles the reply in onPostExecute. Status
     * "1" with a non-empty session is stored; a null reply, any other status, an empty session or
     * bad JSON shows the processing-error toast instead.
     */
    private void performLogin()
    {
        try {

            Endpoint endpoint=Endpoint. newaccount;


            @SuppressLint("StaticFieldLeak") ApiTask doLoginTask=new ApiTask()
            {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(String result) {

                    try {

                        if(result!=null)
                        {
                            JSONObject jsonResult=new JSONObject(result);
                            String response= jsonResult.optString("status");
                            if(response.equals("1"))
                            {
                                String session=jsonResult.optString("session");
                                // Rejects an empty session and the literal text "null", which
                                // optString can return for a JSON null value.
                                if(session!=null && !session.equals("") && !session.equals("null") && session.length()>0)
                                {
                                    Encryptor encryptor=new Encryptor();

                                    UserSession dataObject=new UserSession();
                                    dataObject.setSession(jsonResult.optString("session"));
                                    dataObject.setName(jsonResult.optString("name"));
                                    dataObject.setNumber(jsonResult.optString("number"));
                                    dataObject.setId(jsonResult.optString("id"));
                                    dataObject.setVersion(jsonResult.optString("version"));
                                    dataObject.setImage(jsonResult.optString("image"));
                                    dataObject.setThumbnail(jsonResult.optString("thumbnail"));
                                    dataObject.setImageDateTime(jsonResult.optString("imagedatetime"));

                                    dataObject.setNotify(jsonResult.optString("notify"));
                                    dataObject.setConnect(jsonResult.optString("connect"));

                                    dataObject.setNotifyPort(jsonResult.optInt("notifyport"));
                                    dataObject.setConnectPort(jsonResult.optInt("connectport"));

                                    dataObject.setUpdate(jsonResult.optString("update"));

                                    // Only the Encryptor output goes into the UserSession, never
                                    // the plain password from the reply.
                                    dataObject.setPassword(encryptor.encrypt("dialogueandroid", jsonResult.optString("password")));

                                    // Same mapping the SessionView setters use: session goes to
                                    // deviceToken, number to userId, and id to sessionToken.
                                    AppUtils.deviceToken=session;
                                    AppUtils.userId =jsonResult.optString("number");
                                    AppUtils.sessionToken=jsonResult.optString("id");

                                    // Same yyyyMMdd form as saveLoginDate and isLoginRequired, in
                                    // the device's default time zone.
                                    String currentDate = new SimpleDateFormat ("yyyyMMdd").format (new Date());
                                    dataObject.setDate (currentDate);

                                    // The listener hears of success only after the session has
                                    // been saved; with no activity, neither happens.
                                    if (activity != null)
                                    {

                                        sessionManager.sessionStore.save(activity, "AppDataFile", dataObject);
                                        if (listener != null) {
                                            listener.onResult(appLibrary, true, false);
                                        }
                                    }
                                    if(appLibrary!=null)
                                    {
                                        appLibrary.updateSettings(activity,jsonResult.optString("number"),4);
                                    }
                                }
                                else
                                {
                                    AppUtils.showToast(activity, appLibrary.getStringOrDefault("processingerroralert", activity.getResources().getString(AppStrings.processingerroralert)),0);
                                }
                            }
                            else
                            {
                                AppUtils.showToast(activity, appLibrary.getStringOrDefault("processingerroralert", activity.getResources().getString(AppStrings.processingerroralert)),0);
                            }
                        }
                        else
                        {
                            AppUtils.showToast(activity, appLibrary.getStringOrDefault("processingerroralert",activity.getResources().getString(AppStrings.processingerroralert)),0);
                        }

                    } catch (JSONException e) {
                        AppUtils.showToast(activity, appLibrary.getStringOrDefault("processingerroralert",activity.getResources().getString(AppStrings.processingerroralert)),0);
                        e.printStackTrace();
                    } catch (Exception e) {e.printStackTrace();}
                }
            };

            ApiUrlBuilder urlBuilder=new ApiUrlBuilder(AppUtils.baseUrl,"", endpoint);
            String url=urlBuilder.build();     ApiRequest request=new ApiRequest(endpoint);
            // The time-zone argument is the minute offset from getTimezoneOffsetMinutes, for
            // example "330" for a zone five and a half hours ahead of UTC.
            String parameters= request.buildQuery("dialogueandroid","auto","","","","",getTimezoneOffsetMinutes(),"en","");
            // The URL and the query string are passed to the task in that order.
            doLoginTask.execute(url,parameters);

        }catch (Exception e) {e.printStackTrace();}

    }















    /**
     * Records today's date in the app's private preferences; commit writes synchronously. Only a
     * NullPointerException is caught here.
     */
    private  void saveLoginDate()
    {
        try
        {
            String currentDate = new SimpleDateFormat ("yyyyMMdd").format (new Date());
            SharedPreferences preferences = activity.getSharedPreferences(activity.getString(AppStrings.preferences), Context.MODE_PRIVATE);
            SharedPreferences.Editor dataEditor=preferences.edit();
            dataEditor.putString("login_date", currentDate).commit();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * The two flags are passed unchanged as the second and third arguments of onResult.
     */
    @Override
    public void showProgress(boolean show, boolean background) {
        try {
            if (listener != null) {
                listener.onResult(appLibrary, show, background);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setTimeout(int timeout) {
        // Can only raise the shared timeout: a smaller value is ignored, so the timeout never goes
        // down through this method.
        if(timeout > AppUtils.requestTimeout) {
            AppUtils.requestTimeout =timeout;
        }
    }

    @Override
    public void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void setNumber(String number) {
        AppUtils.userId = number;
    }

    @Override
    public void setSession(String session) {
        AppUtils.deviceToken = session;
    }


    /**
     * Passes the number and count straight to updateSettings when appLibrary exists; otherwise the
     * call does nothing.
     */
    @Override
    public void showNumber(String number, int count) {
        if(appLibrary!=null)
        {
            appLibrary.updateSettings(activity, number, count);
        }
    }

    @Override
    public void setId(String id) {
        AppUtils.sessionToken = id;
    }

    @Override
    public void setState(int state) {
        // The connection state (0 offline, 1 mobile, 2 WiFi), also as the messaging library reads it.
        AppUtils.pendingCount = state;
        FileUtil.requestCount = state;
    }

    /**
     * Reported to the listener as onComplete.
     */
    @Override
    public void showError() {
        if (listener != null) {

            listener.onComplete(appLibrary);

        }
    }

    @Override
    public void showRetry() {
        AppUtils.showToast(activity, "Wrong user password", 0);
    }

    /**
     * Each hideProgress call starts a new login request through performLogin.
     */
    @Override
    public void hideProgress() {
        try {

            performLogin();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }













    /**
     * Returns true when the stored login_date differs from today's yyyyMMdd string. On first use
     * the default empty string never matches, so it returns true. Any exception makes it return
     * false.
     */
    public boolean isLoginRequired() {

        boolean required = false;
        try {
            SharedPreferences sharedPreferences= activity.getSharedPreferences(activity.getString(AppStrings.preferences), Context.MODE_PRIVATE);
            String date = new SimpleDateFormat ("yyyyMMdd").format (new Date());
            String loginDate = sharedPreferences.getString("login_date", "");
            required = !loginDate.equals(date);
        }
        catch (Exception e) {
            required = false;
            e.printStackTrace();
        }

        return required;
    }

    /**
     * Integer division truncates toward zero, so an offset of -18000000 ms becomes -18000 s and
     * then "-300". The offset includes daylight saving for the current moment, and an exception
     * leaves the result as the empty string.
     */
    public String getTimezoneOffsetMinutes() {
        String offset = "";

        try {
            int milliDiff = TimeZone.getDefault().getOffset(new Date().getTime());
            offset = String.valueOf(milliDiff / 1000 / 60);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return offset;
    }

    /**
     * Below API 23 the inner check is skipped for every entry, so the method returns true. It also
     * returns true for an empty argument list.
     */
    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions){
            if (Build.VERSION.SDK_INT >= Build .VERSION_CODES. M) {
                if (isPermissionNeeded(permission) && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The legacy storage permission can no longer be granted from API 33 (TIRAMISU), so it is not
     * asked for there.
     */
    private boolean isPermissionNeeded(String permission) {
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission));
    }

    /**
     * Stores the configuration first, because initView reads these fields whether it is reached
     * here or later from onRequestPermissionsResult. The window flags are applied before initView
     * calls setContentView.
     */
    public void init(int code, boolean notifyEnabled, boolean connectEnabled, int port) {

        this.defaultCode = code;
        this.notifyEnabled = notifyEnabled;
        this.connectEnabled = connectEnabled;
        this.port = port;

        try {

            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);


            // SDK_INT above 22 is the same as API 23 (M) and up, where runtime permissions apply.
            if ((Build.VERSION.SDK_INT > 22) && (!(hasPermissions(permissions)))) {


                // Request missing permissions
                requestMissingPermissions(permissions);
            } else {


                initView();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Handles only request code 1, the code requestMissingPermissions uses. Each request carries a
     * single permission, so only grantResults[0] is examined.
     */
    public void onRequestPermissionsResult(Activity currentActivity,int requestCode, String[] permissions, int[] grantResults) {

        try {

            activity = currentActivity;
            if (requestCode == 1) {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    //Keep retrying until permissions are granted
                    if (hasPermissions(LoginController.permissions)) {

                        // All permissions are granted, so setup continues with initView.
                        initView();
                    }
                    else
                    {
                        // This one was granted but others are still missing, so the next one is
                        // requested and this method runs again with its result.
                        this.requestMissingPermissions(LoginController.permissions);
                    }
                } else{

                    //If denied finish the application
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    // A denial or an empty result array opens the home screen and finishes this
                    // activity.
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(startMain);
                    activity.finish();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the splash image for the given activity without rebuilding the session. When
     * isFirstRun is already set, the first-run image is shown without checking the date. Otherwise
     * it repeats the date check from initView, including writing the login date.
     */
    public void loadBackground(Activity activity) {
        try {
            ImageView imageView = activity.findViewById(AppIds.imageView);
            if(appLibrary==null)
            {
                appLibrary=new AppUtils();
            }
            if (AppUtils.isFirstRun) {

                appLibrary.loadSplashImage(activity.getApplicationContext(), imageView, true);

            }
            else
            {
                if(isLoginRequired()==true)
                {

                    RelativeLayout relativeLayout= activity.findViewById(AppIds.layout);
                    relativeLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity,DefaultColors.background));
                    appLibrary.loadSplashImage(activity.getApplicationContext(), imageView, true);
                    AppUtils.isFirstRun=true;

                    saveLoginDate();
                }
                else
                {
                    appLibrary.loadSplashImage(activity.getApplicationContext(), imageView, false);
                    AppUtils.isFirstRun=false;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


}
