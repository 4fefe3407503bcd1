/*
 * Runs a meeting screen around a session object held on the MeetingBridge singleton. onCreate
 * copies launch extras into fields, then either asks for missing permissions one at a time or
 * calls initMeeting. initMeeting finds the container views, attaches the session's root view to
 * videoContainer, forwards the meeting settings for a new meeting, and registers a connectivity
 * monitor. Most later callbacks (configuration, keyboard, activity results, connectivity) hand off
 * to the session when one exists. The lifecycle methods start the foreground service on pause and
 * stop it on resume; onDestroy leaves the service running while the session still holds meetings.
 */
package com.synetra.jivelibrary.meeting;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.chat.LayoutIds;
import app.chat.PanelColorIds;
import app.chat.ViewIds;
import app.model.CountedName;
import c.d.e.network.NetworkMonitor;
import app.meeting.view.MeetingContainerView;
import app.transfer.TransferFlags;
import app.keyboard.KeyboardListener;
import app.keyboard.KeyboardPopup;
import app.bubble.model.BubbleConfig;

import com.synetra.jivelibrary.foregroundservice.ClsJiveForegrndService;
import com.quaravel.jivemsglib.MessageModule.fileViewing.playback.AudioPlayer;
import com.quaravel.jivemsglib.lib.AttachmentInfo;
import com.quaravel.jivemsglib.lib.FileItem;

import java.util.ArrayList;

/**
 * Implements three callback interfaces and passes itself to the session through startSession and
 * updateContext. The bridge and the keyboard popup call back into this activity through those
 * interfaces.
 */
public class ClsMeetingActivity extends AppCompatActivity implements MeetingContainerView.MeetingHost, KeyboardListener, NetworkMonitor.ConnectivityListener {


    /**
     * Static, so one value is shared by every instance. It stays empty on API 33 and above, where
     * hasPermissions of an empty array returns true and no prompt is shown. Below 33, onCreate
     * points it at requiredPermissions.
     */
    public static String[] activePermissions = new String[0];
    /**
     * The four runtime permissions requested on devices below API 33, asked for in this order by
     * askForPermissions.
     */
    public static final String[] requiredPermissions = {READ_EXTERNAL_STORAGE, CAMERA, RECORD_AUDIO, READ_PHONE_STATE};
    public static final String[] permissionLabels = {"Storage", "Camera", "Microphone" };

    RelativeLayout  videoContainer, topLayout;

    /**
     * Layout mode handed to startSession when a new session is created; onCreate overwrites it
     * from "strViewType" with the same default.
     */
    String viewType  	= "grid";

    /**
     * Set from the "blNewMeeting" extra. Only when true does onCreate read the remaining extras
     * and attachMeetingView call forwardMeetingInfo; otherwise the existing session's view is just
     * reattached.
     */
    boolean isNewMeeting		= false;
    String meetingId    		= "";
    String connId  				= "";
    String meetingKey    		= "";

    String memberId    			= "";
    String memberType    		= "member";
    String meetingName    		= "";
    String meetingNumber    	= "";
    String meetingPassword    	= "";
    String memberName    		= "";
    String meetingDescription   = "";
    String meetingDate    		= "";
    String meetingTime    		= "";
    String meetingDuration    	= "";
    String timeOffset    		= "";
    String deviceId    			= "";
    String features 			= "";

    boolean callCompleteApi     = true;
    boolean needMemberDropDown = true;
    boolean displayOnlyName = false;
    /**
     * The same BackendSetting expressions are the fallbacks in onCreate, so a missing server extra
     * leaves these defaults unchanged.
     */
    String serverIp = api.request.BackendSetting.host("203.0.113.10");
    int serverPort = api.request.BackendSetting.port(50);

    String appDirPath = "";
    String baseUrl = "";
    String sessionId = "";
    String startDataManager = "no";
    boolean isControlledMeeting = true;
    String tag = "";

    /**
     * Defaults match the fallbacks used in onCreate; both values are passed through to
     * forwardMeetingInfo unchanged.
     */
    int hostConnectionTimeout    	= 1800;
    int nonHostConnectionTimeout    = 60;

    TransferFlags socketEnable;

    boolean callInvitationApi    = false;
    String afterMakeHostType    = "member";

    boolean downloadOldMessages = false;
    String typeOfMsgParsing = "All";
    String allowToRemoveInactiveMember = "yes";
    String addMemberAction = "";

    boolean includeAllMsgsInAll = false;
    ArrayList<CountedName> appActions = new ArrayList<>();

    boolean hideSubtitle = true;
    boolean showTimeInAMPM = false;
    String msgTypeToShowMetaData = "";

    boolean showMemberActions   = true;
    boolean showMemberType      = true;
    BubbleConfig msgBgProperty;
    boolean showMemberInList = true;
    boolean canCohostSendMsgToAll = true;

    boolean notifyHostOtherJoiningStatus = false;
    boolean notifyMemberOtherJoiningStatus = false;
    boolean notifyJoiningStatusByTag = true;
    String memberTypeForJoiningStatus = "";

    boolean notifyHostOtherLeavingStatus = false;
    boolean notifyMemberOtherLeavingStatus = false;
    String memberTypeForLeavingStatus = "";

    boolean updateMeetingNameByTagOrType = false;
    boolean updateMeetingNameByTag = false;
    String tagOrTypeToUpdateMeeting = "";
    boolean canHostWaitForNextJoin = false;

    boolean notifyMemberOnIdleChat = false;
    boolean notifyCohostOnIdleChat = false;
    int idleNotifyTime = 600; //10 minute
    int idleCloseTime = 1200; //20 minute
    String idleNotifyMsg = "N, it has been 10 minutes since you last responded. If you still need to chat please chat back.";
    /**
     * Its listener is set to this activity in onResume and cleared in onPause, so keyboard height
     * changes reach onKeyboardChanged only while the activity is in the foreground.
     */
    private KeyboardPopup idleChatWatcher;

    /**
     * Stays null until initMeeting creates it, and it must exist before attachMeetingView passes
     * it to forwardMeetingInfo.
     */
    AttachmentInfo messageHelper;
    boolean showTabsForMembers = false;

    boolean hideAllOnMemberLeaving = false;
    boolean showMemberImageAndDecline = false;
    FileItem memberImage = null;

    boolean isScheduledMeeting = false;

    boolean isWaitingPage = false;

    /**
     * Bridge reference taken once when the activity is built. Its session field can be null, so
     * most callers below check it first.
     */
    MeetingBridge sessionManager = MeetingBridge.getInstance();

    /**
     * Created lazily in initDataManager, so it stays null if initMeeting never ran, for example
     * when a permission was denied. stopDataManager checks for that.
     */
    private NetworkMonitor dataManager;

    /**
     * True from onPause until the next onResume; isInMeeting reports this value to the session.
     */
    boolean isPaused = false;

    /**
     * Sends an explicit intent with a start action string to ClsJiveForegrndService through
     * startService; the service decides what the action means. Any exception is printed and
     * swallowed so the calling lifecycle method continues.
     */
    public static void startForegroundService(Context context) {
        try {
            Intent startIntent = new Intent(context, ClsJiveForegrndService.class);
            startIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
            context.startService(startIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same startService call as startForegroundService, with the stop action string; the
     * service acts on the action rather than being stopped directly.
     */
    public static void stopForegroundService(Context context) {
        try {
            Intent stopIntent = new Intent(context, ClsJiveForegrndService.class);
            stopIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
            context.startService(stopIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isInMeeting() {
        return isPaused;
    }

    /**
     * Creates the monitor once but registers it on every call. It registers on the application
     * context, and stopDataManager unregisters with that same context.
     */
    private void initDataManager() {
        try {
            if (dataManager == null) {
                dataManager = new NetworkMonitor(this);
            }

            dataManager.register(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopDataManager() {
        try {
            if (dataManager != null) {
                dataManager.unregister(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView in onCreate; otherwise both lookups return null and
     * attachMeetingView fails on videoContainer.
     */
    private void bindViews() {
        try {

            topLayout = findViewById(ViewIds.topLayout);
            videoContainer = findViewById(ViewIds.videoContainer);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareViews() {

    }

    /**
     * Called from onPause so audio playback and audio focus are released whenever the screen
     * leaves the foreground.
     */
    private void releaseFileViewer(){
        try{
            AudioPlayer objAudioPlayer	= AudioPlayer.getInstance();
            objAudioPlayer.abandonFocus();
            objAudioPlayer.stop();

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests only the first missing permission, with request code 1. onRequestPermissionsResult
     * then calls this again until nothing is missing. For example, with storage and camera granted
     * but microphone missing, only RECORD_AUDIO is requested, and a later pass asks for
     * READ_PHONE_STATE if needed.
     */
    private void askForPermissions(String[] permissions) {
        for (String permission : permissions) {
            // Below Android M permissions are granted at install time, so the check is skipped and
            // nothing is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
                break; // Ask for one permission at a time
            }
        }
    }

    /**
     * Called by the NetworkMonitor registered in initDataManager. A true value goes to
     * startMeetingSession and a false value goes to stopMeetingSession.
     */
    @Override
    public void onConnectivityChanged(boolean available) {
        try {
            if (available) {
                startMeetingSession();
            } else {
                stopMeetingSession();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the bridge holds no session, for example before attachMeetingView first
     * creates one.
     */
    public void startMeetingSession() {
        try {
            if (sessionManager.session != null)
                sessionManager.session.refreshAllMeetings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Like startMeetingSession, this is skipped when there is no session; exceptions from the
     * session are printed, not rethrown.
     */
    public void stopMeetingSession() {
        try {
            if (sessionManager.session != null)
                sessionManager.session.resumeAllMeetings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always finishes the activity. The bridge's session is cleared only when no meetings remain,
     * so a later attachMeetingView starts a fresh session instead of reusing an empty one.
     */
    @Override
    public void onHasMeetingsChanged(boolean hasMeetings) {
        try {
            if (!hasMeetings) {
                MeetingBridge.getInstance().session = null;
            }

            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the height and modifier from the keyboard popup straight to the session so it can
     * adjust its layouts.
     */
    @Override
    public void onKeyboardChanged(int keyboardHeight, int keyboardModifier) {
        try {
            if (sessionManager.session != null)
                sessionManager.session.updateAllLayouts(keyboardHeight, keyboardModifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request, result code and data are forwarded to the session along with this activity; any
     * exception from it is printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {


            sessionManager.session.onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The super call is wrapped so that an exception during back handling is printed rather than
     * crashing the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The super call runs first, then the new configuration goes to the session when it exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (sessionManager.session != null)
                sessionManager.session.onConfigChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters. The activity registers with the bridge first, requestWindowFeature runs
     * before setContentView (Android throws if it comes after), and the content view must be set
     * before bindViews looks up its children.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            MeetingBridge.getInstance().logVerbose("JiveWaitingTest1","onCreate before setObjMeetingActivity(this)");
            MeetingBridge.getInstance().setMeetingActivity(this);

            // On API 33 and above activePermissions stays empty, so the check at the end of
            // onCreate passes and initMeeting runs at once.
            if( Build.VERSION.SDK_INT < 33) {
                activePermissions = requiredPermissions;
            }

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setTransparentStatusBar(this);

            hideKeyboard(this);

            setContentView(LayoutIds.meetingActivity);

            Bundle bundle = getIntent().getExtras();

            // With no extras, every field keeps its declared default. With extras but blNewMeeting
            // false, only viewType is read.
            if (bundle != null) {
                viewType  	= bundle.getString("strViewType", "grid");
                isNewMeeting	= bundle.getBoolean("blNewMeeting", false);
                if(isNewMeeting) {
                    meetingId    		= bundle.getString("strMeetingIdFromApp", "");
                    connId   			= bundle.getString("strConnIdFromApp", "");
                    meetingKey    		= bundle.getString("strMeetingKeyFromApp", "");
                    memberId    		= bundle.getString("strMemberId", "");
                    memberType    		= bundle.getString("strMemberType", "member");
                    meetingName    		= bundle.getString("strMeetingName", "");
                    meetingNumber    	= bundle.getString("strMeetingNumber", "");
                    meetingPassword    	= bundle.getString("strMeetingPassword", "");
                    memberName    		= bundle.getString("strMemberName", "");
                    meetingDescription  = bundle.getString("strMeetingDescription", "");
                    meetingDate    		= bundle.getString("strMeetingDate", "");
                    meetingTime    		= bundle.getString("strMeetingTime", "");
                    meetingDuration    	= bundle.getString("strMeetingDuration", "");
                    timeOffset    		= bundle.getString("strTimeOffset", "");
                    deviceId    		= bundle.getString("strDeviceId", "");
                    features    		= bundle.getString("strFeatures", "");


                    callCompleteApi    	= bundle.getBoolean("blCallCompleteApiInLibrary", true);

                    serverIp = bundle.getString("strServerIp", api.request.BackendSetting.host("203.0.113.10"));
                    serverPort = bundle.getInt("intServerPort", api.request.BackendSetting.port(50));
                    needMemberDropDown = bundle.getBoolean("blNeedMemberDropDown", true);
                    displayOnlyName = bundle.getBoolean("blDisplayOnlyName", false);

                    appDirPath = bundle.getString("strAppDirPath", "");
                    baseUrl = bundle.getString("strBaseUrl", "");
                    sessionId = bundle.getString("strSessionId", "");
                    startDataManager = bundle.getString("strStartDataManager", "no");
                    isControlledMeeting = bundle.getBoolean("blIsControlledMeeting", true);
                    tag = bundle.getString("strTag", "");

                    hostConnectionTimeout = bundle.getInt("intHostConnectionTimeout", 1800);
                    nonHostConnectionTimeout = bundle.getInt("intNonHostConnectionTimeout", 60);
                    callInvitationApi = bundle.getBoolean("blCallInvitationApi", false);
                    afterMakeHostType = bundle.getString("strAfterMakeHostType", "member");

                    downloadOldMessages = bundle.getBoolean("blDownloadOldMessages", false);
                    typeOfMsgParsing = bundle.getString("strTypeOfMsgParsing", "All");
                    allowToRemoveInactiveMember = bundle.getString("strAllowToRemoveInactiveMember", "yes");
                    addMemberAction = bundle.getString("strAddMemberAction", "");

                    includeAllMsgsInAll = bundle.getBoolean("blIncludeAllMsgsInAll", false);
                    // getSerializable returns null when the key is absent, which replaces the
                    // empty default list with null.
                    appActions     		= (ArrayList) bundle.getSerializable("arrAppActions");

                    hideSubtitle = bundle.getBoolean("blHideSubtitle", false);
                    showTimeInAMPM         = bundle.getBoolean("blnShowTimeInAMPM", false);

                    msgTypeToShowMetaData  = bundle.getString("strMsgTypeToShowMetaData", "both");
                    showMemberActions      = bundle.getBoolean("blShowMemberActions", true);
                    showMemberType         = bundle.getBoolean("blShowMemberType", true);
                    // A null value here makes initMeeting fall back to the bridge's
                    // createRoundedStyle for the message style.
                    msgBgProperty     	   = (BubbleConfig) bundle.getSerializable("objMsgBgProperty");
                    showMemberInList     	   = bundle.getBoolean("blShowMemberInList", true);
                    canCohostSendMsgToAll     	   = bundle.getBoolean("blCanCohostSendMsgToAll", true);

                    notifyHostOtherJoiningStatus = bundle.getBoolean("blNotifyHostOtherJoiningStatus", false);
                    notifyMemberOtherJoiningStatus = bundle.getBoolean("blNotifyMemberOtherJoiningStatus", false);
                    notifyJoiningStatusByTag = bundle.getBoolean("blNotifyJoiningStatusByTag", true);
                    memberTypeForJoiningStatus = bundle.getString("strMemberTypeForJoiningStatus", "");

                    notifyHostOtherLeavingStatus = bundle.getBoolean("blNotifyHostOtherLeavingStatus", false);
                    notifyMemberOtherLeavingStatus = bundle.getBoolean("blNotifyMemberOtherLeavingStatus", false);
                    memberTypeForLeavingStatus = bundle.getString("strMemberTypeForLeavingStatus", "");

                    updateMeetingNameByTagOrType = bundle.getBoolean("blUpdateMeetingNameByTagOrType", false);
                    updateMeetingNameByTag = bundle.getBoolean("blUpdateMeetingNameByTag", false);
                    tagOrTypeToUpdateMeeting = bundle.getString("strTagOrTypeToUpdateMeeting", "");
                    canHostWaitForNextJoin = bundle.getBoolean("blCanHostWaitForNextJoin", false);

                    notifyMemberOnIdleChat = bundle.getBoolean("blNotifyMemberOnIdleChat", false);
                    notifyCohostOnIdleChat = bundle.getBoolean("blNotifyCohostOnIdleChat", false);
                    // The fallbacks work out to 600 and 1200, the same as the field defaults.
                    idleNotifyTime = bundle.getInt("intIdleNotifyTime", 10 * 60 ); //10 minutes
                    idleCloseTime = bundle.getInt("intIdleCloseTime",  20 * 60); //20 minutes
                    // The fallback is the field's current text, so an absent extra keeps the
                    // built-in message.
                    idleNotifyMsg = bundle.getString("strIdleNotifyMsg", idleNotifyMsg);

                    socketEnable                = (TransferFlags) bundle.getSerializable("objSocketEnable");
                    showTabsForMembers = bundle.getBoolean("blShowTabsForMembers", false);
                    hideAllOnMemberLeaving = bundle.getBoolean("blHideAllOnMemberLeaving", false);
                    showMemberImageAndDecline = bundle.getBoolean("blShowMemberImageAndDecline", false);
                    // Reading into an Object and testing for null before the cast keeps
                    // memberImage null when the extra is missing.
                    Object tmpMemberImage = bundle.getSerializable("objMemberImage");
                    memberImage = tmpMemberImage != null ? (FileItem) tmpMemberImage : null;
                    isScheduledMeeting = bundle.getBoolean("isScheduledMeeting", false);
                    isWaitingPage = bundle.getBoolean("blIsWaitingPage", false);

                }
            }


            // SDK above 22 means Android M and later. For example, on API 30 with the camera
            // denied, the first missing permission is requested and initMeeting waits for the
            // permission callback. On API 34 the empty list passes and initMeeting runs now.
            if( Build.VERSION.SDK_INT > 22 && !hasPermissions(activePermissions))
                askForPermissions(activePermissions);
            else
            {
                initMeeting();
            }

            // The popup is created here but shown by a Runnable posted 1000 ms later rather than
            // directly inside onCreate.
            idleChatWatcher = new KeyboardPopup(this,true);

            // The no-argument Handler uses the current thread's looper, which is the main thread
            // in onCreate, so showPopup runs on the UI thread.
            Handler handler = new Handler( );
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    idleChatWatcher.showPopup();
                }
            }, 1000 );

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    /**
     * First detaches this activity from the bridge, then dismisses the popup and unregisters the
     * monitor. It then removes the session view from the container so attachMeetingView in a later
     * activity can attach it again.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            MeetingBridge.getInstance().logVerbose("JiveWaitingTest1","onDestroy before setObjMeetingActivity(null)");
            MeetingBridge.getInstance().setMeetingActivity(null);

            idleChatWatcher.dismissPopup();

            stopDataManager();

            videoContainer.removeAllViews();

            // Because of the short-circuit, getMeetings is called only when a session exists. With
            // meetings still open, the service started in onPause keeps running.
            if(MeetingBridge.getInstance().session==null || MeetingBridge.getInstance().session.getMeetings().size()==0)
            {
                stopForegroundService(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sits outside the try so the framework's teardown always runs, even if cleanup threw.
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home/up button follows the same path as the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Order within the try: clear the keyboard listener, stop audio, refresh the session views,
     * mark paused, apply the paused view flags, then start the foreground service. super.onPause
     * runs after the try whatever happens.
     */
    @Override
    protected void onPause() {
        try {

            idleChatWatcher.setListener(null);
            releaseFileViewer();
            if (sessionManager.session != null) {
                sessionManager.session.refreshAllViews();
            }

            isPaused = true;
            if (sessionManager.session != null) {
                sessionManager.session.applyViewFlags(true, true);
            }

            startForegroundService(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();

    }

    /**
     * Code 1 comes from askForPermissions. Code 452 is not requested in this class, but on a grant
     * it asks the session to check audio readiness and then continues any pending permission
     * requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try
        {
            switch (requestCode) {
                case 1: {

                    // Only the first result is checked because askForPermissions asks for a single
                    // permission per request. Once every permission is granted, the deferred
                    // initMeeting runs.
                    if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        if(!hasPermissions(activePermissions))
                        {
                            askForPermissions(activePermissions);
                        } else {
                            initMeeting();
                        }
                    } else {
                        // A denial ends the meetings through the service's static helper, using
                        // the application context because the activity may be closing.
                        Context ctx = this.getApplicationContext();
                        ClsJiveForegrndService.stopMeetings(ctx, false);
                    }

                    break;
                }

                case 452:
                {
                    if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        if(MeetingBridge.getInstance().session != null) MeetingBridge.getInstance().session.checkAudioReady();

                        if(!hasPermissions(activePermissions))
                            askForPermissions(activePermissions);
                    } else {
                        Context ctx = this.getApplicationContext();
                        ClsJiveForegrndService.stopMeetings(ctx, false);
                    }

                    break;
                }
            }
            // Every result, whether or not its code matched a case above, is then forwarded to the
            // session.
            if(MeetingBridge.getInstance().session != null) MeetingBridge.getInstance().session.onPermissionsResult(requestCode, permissions, grantResults);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        // Set before super.onResume and outside the try, mirroring the clear in onPause.
        idleChatWatcher.setListener(this);
        super.onResume();
        try
        {

            // Reverses onPause: clears the paused flag, applies the non-paused view flags, and
            // stops the foreground service while the screen is visible.
            isPaused = false;
            if (sessionManager.session != null) {
                sessionManager.session.applyViewFlags(false, true);
            }

            stopForegroundService(this);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * FLAG_TRANSLUCENT_STATUS must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for
     * setStatusBarColor to take effect. The window comes from this activity, while the colour is
     * resolved through the activity argument.
     */
    public void setTransparentStatusBar(Activity activity)
    {
        try
        {
            Window localWindow = this.getWindow();
            localWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            localWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            localWindow.setStatusBarColor(ContextCompat.getColor(activity, PanelColorIds.panelColorIdSecond));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the container, creates a session on the bridge if none exists, and points the
     * session at this activity. It then moves the session's root view into videoContainer at full
     * size.
     */
    public void attachMeetingView(){

        try {
            videoContainer.removeAllViews();

            if(sessionManager.session == null) {
                sessionManager.startSession(this, this, this, this.viewType, true, false,
                        10);
            }
            sessionManager.session.updateContext(this, this, this);
            View meeting = sessionManager.session.getRootView();
            // A view can have only one parent and addView throws if it already has one. Any
            // earlier parent is assumed to be a RelativeLayout and the view is removed from it
            // first.
            if (meeting.getParent() != null) {
                ((RelativeLayout) meeting.getParent()).removeView(meeting);
            }

            if(isNewMeeting) {

                // Only the field values come from the launch extras; the literal colours, flags,
                // zeros and empty strings are fixed here for every new meeting.
                sessionManager.forwardMeetingInfo(meetingId,connId, meetingKey,memberId,memberType,meetingName,meetingPassword,
                        memberName,meetingDescription,meetingDate,meetingTime,meetingDuration,timeOffset,meetingNumber,deviceId,features, callCompleteApi,
                        serverIp, serverPort,needMemberDropDown, displayOnlyName, appDirPath, baseUrl,
                        sessionId,startDataManager,isControlledMeeting, tag,
                        hostConnectionTimeout, nonHostConnectionTimeout, callInvitationApi, afterMakeHostType, downloadOldMessages, typeOfMsgParsing,
                        allowToRemoveInactiveMember, addMemberAction,includeAllMsgsInAll,appActions,hideSubtitle, Color.parseColor("#ffffff"),Color.parseColor("#000000"),
                        Color.parseColor("#808080"), false, Color.parseColor("#ff0000"), new ArrayList<>(),messageHelper,"",false,true,
                        false,true,true, showTimeInAMPM, msgTypeToShowMetaData, showMemberActions, showMemberType, 0, true, true, showMemberInList, canCohostSendMsgToAll, null
                        , notifyHostOtherJoiningStatus, notifyMemberOtherJoiningStatus, notifyJoiningStatusByTag, memberTypeForJoiningStatus, notifyHostOtherLeavingStatus,
                        notifyMemberOtherLeavingStatus, memberTypeForLeavingStatus, updateMeetingNameByTagOrType, updateMeetingNameByTag, tagOrTypeToUpdateMeeting, canHostWaitForNextJoin,
                        new ArrayList<>(), notifyMemberOnIdleChat, notifyCohostOnIdleChat,  idleNotifyTime,
                        idleCloseTime, idleNotifyMsg,0l,0,"",socketEnable,showTabsForMembers,
                        hideAllOnMemberLeaving,showMemberImageAndDecline,memberImage, "none", false, true, false,
                        false, false, isScheduledMeeting, false, isWaitingPage);

            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            meeting.setLayoutParams(layoutParams);

            videoContainer.addView(meeting, layoutParams);


            // Runs after the view is added so the session updates its selected icon on the
            // attached view.
            sessionManager.session.updateSelectedIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: messageHelper must exist before attachMeetingView forwards it, the views must
     * be bound before the attach, and the connectivity monitor is registered last, once a session
     * exists to receive its callbacks.
     */
    public void initMeeting(){
        try {
            messageHelper = new AttachmentInfo();
            messageHelper.setType(msgBgProperty != null ? msgBgProperty : MeetingBridge.getInstance().createRoundedStyle(this));

            bindViews();
            prepareViews();
            attachMeetingView();
            initDataManager();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns false on the first permission that is not granted. An empty argument list, or any
     * device below Android M, returns true.
     */
    public boolean hasPermissions(String... permissions){
        for (String permission : permissions){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    /**
     * Hides the soft keyboard only when the input method is accepting text and a view currently
     * has focus; otherwise it does nothing.
     */
    public  void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            if (imm.isAcceptingText()) {
                View view = activity.getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), imm.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

}
