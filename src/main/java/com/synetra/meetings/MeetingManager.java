/*
 * Keeps one process-wide coordinator for meetings. It holds in-memory lists of scheduled meetings
 * and private calls, one MeetingContainerView controller, a ScheduleStore and a MeetingLauncher.
 * Events go to whichever screen is attached, tried in a fixed order: the meeting activity
 * registered as MeetingListener, then the startup activity, then the home screen registered as
 * HomeScreenListener. A meeting opens in one of two ways: the controller is initialised in place,
 * or ClsJiveMeetingActivity is launched with a MeetingInitData extra built from a stored record, a
 * scheduled entry or raw ids. In both cases the toolbar string is toolbarItems filtered by
 * TransferFlags. initServices has to run before the store and launcher paths do anything; the
 * controller is created lazily and set back to null by handleMeetingEnd once no meetings remain.
 */
package com.synetra.meetings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import app.chat.feed.ChatManager;
import app.chat.feed.DialogManager;
import app.login2.LoginController;
import app.bubble.model.BubbleConfig;
import app.bubble.model.BubbleCorner;
import app.bubble.model.BubbleOutline;
import app.bubble.model.BubbleShape;
import app.bubble.model.BubbleTail;
import app.bubble.model.CornerStyle;
import app.bubble.model.TailArrangement;
import app.session2.UserSession;
import app.call.CallManager;
import app.dialogue.message.MeetingData;
import app.dialogue.message.MeetingRequest;
import app.profile.images.ImageUtils;
import app.chat.MeetingSession;
import app.chat.host.HostRequestManager;
import app.model.CountedName;
import app.network.DataUtils;
import schedule.store.ScheduleStore;
import app.transfer.MeetingItem;
import app.transfer.PeerInfo;
import app.transfer.TransferFlags;
import app.transfer.TransferRequest;
import app.meeting.view.MeetingContainerView;

import com.synetra.R;
import com.synetra.home.ui.ClsHomeScreenActivity;
import com.synetra.jivelibrary.meeting.MeetingView;
import com.synetra.meetings.info.DeviceInfo;
import com.synetra.meetings.info.MeetingInfo;
import com.synetra.meetings.info.MeetingInitData;
import com.synetra.meetings.join.MeetingLauncher;
import com.synetra.meetings.privatecall.ClsPvtCallActivity;
import com.synetra.meetings.privatecall.PrivateCallNotifier;
import com.synetra.meetings.privatecall.PrivateCallServiceLauncher;
import com.teldelin.richedittextlib.base.Cls_RichEditText;
import com.quaravel.jivemsglib.lib.AttachmentInfo;
import com.quaravel.jivemsglib.lib.FileItem;
import com.quaravel.jivemsglib.lib.FileMessage;
import com.quaravel.jivemsglib.lib.FileUtils;
import com.quaravel.roseslibrary.library.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The same object is handed to the container view as both its callbacks and its host, to
 * MeetingLauncher as its listener, and to the host request manager through HostListener, so every
 * event these components raise arrives through the overrides below.
 */
public class MeetingManager implements MeetingContainerView.MeetingCallbacks, MeetingContainerView.MeetingHost, HostRequestManager.HostListener, MeetingLauncher.LauncherListener {
    /**
     * Set by attachMeetingController when the attached activity is a ClsJiveMeetingActivity, or
     * through setMeetingListener. Several methods cast it to ClsJiveMeetingActivity, so any
     * listener registered here has to be that activity.
     */
    private MeetingListener meetingListener;
    /**
     * Cast to ClsHomeScreenActivity in openValidatedMeeting, openGuestMeeting and getActivity, so
     * the registered listener has to be that activity; it is the last screen tried when choosing
     * where to run UI work.
     */
    private HomeScreenListener homeListener;
    /**
     * Null until createMeetingController runs; handleMeetingEnd sets it back to null once no
     * meetings remain, and later open paths create a fresh one.
     */
    public MeetingContainerView meetingController;
    /**
     * Created by createMeetingStore, normally through initServices. While it is null, getRecords
     * returns null, setStoreListener does nothing and the delayed relaunch in onMeetingEnded is
     * skipped.
     */
    public ScheduleStore meetingStore;
    /**
     * Built in initServices with this object as its listener; handleMeetingStatus joins a started
     * meeting through it only when it is non-null.
     */
    public MeetingLauncher notifier;
    /**
     * Set through setStartupActivity. It is the second choice, after the meeting activity, for
     * launching meetings and for showing UI work.
     */
    ClsMeetingStartupActivity startupActivity;
    /**
     * Captured from the controller right after startMeeting attaches it.
     */
    private View meetingView;
    /**
     * Finished with finishCall(true) when onPrivateCallResponse arrives; nothing happens while it
     * is null.
     */
    private ClsPvtCallActivity privateCallActivity;
    /**
     * The activity last passed to startMeeting or attachMeetingController. handleMeetingEnd takes
     * its application context to stop the chat service, and onMeetingEnded shows failure toasts on
     * it.
     */
    private Activity currentActivity;
    /**
     * Raised by one in onSpeakingChanged each time an event arrives with no meeting screen
     * attached; other screens read it and clear it through getPendingCount and setPendingCount.
     */
    public int pendingCount = 0;
    /**
     * Passed into every controller that createMeetingController builds, and pushed to an existing
     * controller by setAudioEnabled.
     */
    boolean audioEnabled = false;
    /**
     * Default host from BackendSetting. setServerAddress replaces it, and only later launches and
     * in-place initialisations pick up the new value; a stored record supplies its own host
     * instead.
     */
    private String serverHost = api.request.BackendSetting.host("203.0.113.10");
    /**
     * Default port, paired with serverHost and replaced along with it by setServerAddress.
     */
    private int serverPort = api.request.BackendSetting.port(50);
    /**
     * Master comma-separated toolbar list. Each launch path splits it, drops the screen-share and
     * audio groups the meeting's flags do not allow, and joins the remainder again.
     */
    private String toolbarItems = "text,file,info,screen,audio,maudio,saudio,paudio,speaker,audiofile,detailscross,close,back,multimeet,editbtn,style,emoji,changemembertype,removemember,privatecall,emotune";
    public String maxMeetingsMessage = "Maximum allowed number of meetings are in progress.";
    public String notReadyMessage = "Not connected to the meeting service yet.";
    /** The dialogue connection of the call engine, once it is started. */
    public app.dialogue.DialogueClient connection;

    /**
     * Created eagerly when the class loads. resetInstance swaps in a new object, and callers that
     * cached the old reference keep working on the old state.
     */
    private static MeetingManager instance = new MeetingManager();
    /**
     * Scheduled meetings known to this device. Entries are matched either by getName (the meeting
     * number) or by getSubtitle (the meeting id), and addMeeting keeps getName unique.
     */
    ArrayList<DeviceInfo> scheduledMeetings = new ArrayList<DeviceInfo>();
    /**
     * Private calls, matched by getLink; addPrivateCall keeps that key unique.
     */
    ArrayList<MeetingInfo> callList = new ArrayList<MeetingInfo>();

    /**
     * Drops every in-memory list, listener and controller at once. The new object has no store and
     * no launcher until initServices runs again.
     */
    public static void resetInstance() {
        instance = new MeetingManager();
    }

    public HomeScreenListener getHomeListener() {
        return homeListener;
    }

    public static MeetingManager getInstance() {
        return instance;
    }

    /**
     * Implemented by the meeting activity. The overrides further down forward chat, user, call and
     * participant events to it, and handleMeetingEnd and onHasMeetingsChanged report closure and
     * activity changes.
     */
    public interface MeetingListener {
        void onUserEvent(String message, String userId);

        void onCallEvent(TransferRequest item, String eventType);

        void onParticipantEvent(FileMessage meetingId, boolean state, String chatMessage);

        void onChatMessage(String userId, String content);

        void onMeetingClosed();

        void onMeetingActiveChanged(boolean active);

        boolean isInMeeting();
    }

    /**
     * Implemented by the home screen. It receives participant events even when a meeting screen is
     * attached, and gets onMeetingEnded when the last meeting goes away.
     */
    public interface HomeScreenListener {
        void onParticipantEvent(FileMessage meetingId, boolean state, String chatMessage);

        void onMeetingEnded();

        boolean isInMeeting();
    }

    /**
     * Initialises the meeting in place on the existing controller and attaches it to the given
     * activity; when no controller exists yet, only currentActivity changes. The soft keyboard is
     * reopened afterwards only if it was accepting text before the call.
     */
    public void startMeeting(
            AppCompatActivity activity, Context context, boolean isNewMeeting, String meetingId, String meetingName,
            String meetingDescription, String memberType, String password, String memberId, String userName,
            String memberEmail, String memberPhone, String memberImage, String memberTag, String timeZoneOffset,
            String meetingNumber, String callerId, String toolbarOptions, boolean isRecording, String host, int port,
            boolean autoConnect, boolean isMuted, String userDirPath, String baseUrl, String remark, String allowJoin,
            boolean showTimer, String callerName, int maxDuration, int warningTime, boolean isPresenter,
            String memberRole, boolean handRaised, String presenterName, String allowChat, String reason,
            boolean isLocked, ArrayList<CountedName> messages, FileItem fileItem, String topicName, boolean hasImage,
            boolean isCaseSensitive, boolean isRoom) {
        // Sampled before initialisation so the keyboard state reflects what the user had open. It
        // casts the listener to ClsJiveMeetingActivity and is false when no meeting screen is
        // registered.
        boolean isReady = getMeetingListener() != null ? isKeyboardReady((ClsJiveMeetingActivity) getMeetingListener()) : false;
        // Outgoing-message style: the bubble configuration from createMessageStyle, the name
        // "out", and the black colour resource written into both width and height.
        AttachmentInfo config = new AttachmentInfo();
        config.setType(createMessageStyle(context));
        config.setName("out");
        config.setWidth(context.getResources().getColor(R.color.black));
        config.setHeight(context.getResources().getColor(R.color.black));
        // Assigned even when the controller is missing, so later toasts and the chat-service stop
        // use this activity.
        currentActivity = activity;
        if (meetingController != null) {
            // only an existing meeting that is not a room joins with the host role
            boolean isHostRole = !isRoom && !isNewMeeting;
            // The role string goes to initMeeting next to the boolean: "host" for an existing
            // non-room meeting and empty otherwise. For example, isRoom false and isNewMeeting
            // false give true and "host"; a new meeting gives false and "".
            String localRole = isHostRole ? "host" : "";

            // Arguments are positional and must follow initMeeting's order. The file path falls
            // back to "" when fileItem is null, this object is passed as the callback, and !isRoom
            // is passed a few slots before fileItem.
            meetingController.initMeeting(
                    meetingId, meetingName, meetingDescription, callerName, memberType, password, memberId, userName,
                    memberEmail, memberPhone, memberImage, memberTag, timeZoneOffset, meetingNumber, callerId,
                    toolbarOptions, isRecording, host, port, autoConnect, isMuted, userDirPath, baseUrl, remark,
                    allowJoin, showTimer, callerName, maxDuration, warningTime, isPresenter, memberRole, handRaised,
                    presenterName, allowChat, reason, isLocked, messages, true,
                    context.getResources().getColor(R.color.app_color),
                    context.getResources().getColor(R.color.white),
                    context.getResources().getColor(R.color.white),
                    true,
                    context.getResources().getColor(R.color.white),
                    new ArrayList<>(), config, fileItem != null ? fileItem.getPath() : "",
                    false, true, false, true, true, false, "both", true, true, 0, false, false, true, true, this, true,
                    false, false, "all", true, false, "all", isHostRole, false, localRole, false, new ArrayList<>(),
                    false, false, 0, 0, "", 0L, 0, "", new TransferFlags(false, false, true, true), false, false,
                    !isRoom, fileItem, topicName, false, true, false, false, false, hasImage, false, isCaseSensitive);
            // Runs after initMeeting and passes this object as host. If the activity is a
            // ClsJiveMeetingActivity, it becomes the meeting listener at this point.
            attachMeetingController(activity, context, this);
            // Read after attaching, so it is the view bound to the current activity.
            meetingView = meetingController.getView();
            try {
                // The runnable is posted to the meeting activity's UI thread so that
                // showKeyboardDelayed can create its Handler on the main looper.
                if (getMeetingListener() != null && isReady) {
                    ClsJiveMeetingActivity getActivity = (ClsJiveMeetingActivity) getMeetingListener();
                    getActivity.runOnUiThread(() -> showKeyboardDelayed(meetingId, getActivity));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when the controller has a current meeting whose display name differs from
     * meetingId and whose AV panel has an edit text; it then forces the soft input open against
     * that field five seconds later.
     */
    private void showKeyboardDelayed(String meetingId, ClsJiveMeetingActivity activity) {
        if (getMeetingController() != null && getMeetingController().getCurrentMeeting() != null
                && !getMeetingController().getCurrentMeeting().getDisplayName().contentEquals(meetingId)) {
            Cls_RichEditText editText = getMeetingController().getCurrentMeeting().getAvPanel().getEditText();
            if (editText != null) {
                // A Handler built without a looper binds to the calling thread. The caller runs
                // this on the UI thread, so the delayed toggle also runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                                .toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                    }
                }, 5000L);
            }
        }
    }

    /**
     * Returns null when the chat dialog is not set up. launchMeetingIntent puts that null straight
     * into its image-path extra.
     */
    private String resolveImagePath(String filePath) {
        ChatManager dialog = DialogManager.getInstance().dialog;
        if (dialog != null) {
            return dialog.getProfilePath(filePath);
        }
        return null;
    }

    public MeetingListener getMeetingListener() {
        return meetingListener;
    }

    /**
     * Affects only launches and in-place initialisations that happen afterwards; meetings that are
     * already running keep the address they started with.
     */
    public void setServerAddress(String newHost, int newPort) {
        serverHost = newHost;
        serverPort = newPort;
    }

    /**
     * Falls back to "" when there is no dialog or no topic is selected; this value goes into
     * MeetingInitData in both launch paths.
     */
    private String getCurrentTopicId() {
        DialogManager helper = DialogManager.getInstance();
        if (helper.dialog != null && helper.dialog.getSelectedTopic() != null)
            return helper.dialog.getSelectedTopic().getId();
        return "";
    }

    public MeetingContainerView getMeetingController() {
        return meetingController;
    }

    public ScheduleStore getMeetingStore() {
        return meetingStore;
    }

    public String getServerHost() {
        return serverHost;
    }

    /**
     * Loads the saved session from "AppDataFile". Returns "" when there is no profile, the name is
     * null, or loading throws.
     */
    public String getStoredUserName(Context context) {
        String userName = "";
        try {
            UserSession profile = LoginController.sessionManager.store.load(context, "AppDataFile");
            if (profile != null) {
                String name = profile.getName();
                if (name != null) {
                    userName = name;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userName;
    }

    /**
     * Runs the completion request for a meeting. Whatever name the task reports is passed to
     * handleMeetingEnd, which tears down only when no meetings remain; loading-state updates are
     * ignored.
     */
    public void startConnectionRequest(String deviceToken, String baseUrl, int requestTimeout, String meetingId, String callId, String meetingName) {
        new CompleteMeetingTask(deviceToken, baseUrl, requestTimeout, new CompleteMeetingTask.CompleteMeetingListener() {
            @Override
            public void onComplete(String url, String name) {
                handleMeetingEnd(name);
            }

            @Override
            public void onLoading(boolean status) {
            }
        }).completeMeeting(meetingId, callId, meetingName);
    }

    /**
     * Looks the call up by link through indexOfPrivateCall; returns null when it is absent.
     */
    public MeetingInfo findPrivateCall(String id) {
        MeetingInfo item = null;
        try {
            int index = indexOfPrivateCall(id);
            if (index != -1) {
                item = callList.get(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Builds MeetingInitData with the role "member" and launches the meeting activity. The data
     * comes from one of three sources: a stored record (fromRecord with data), a scheduled entry,
     * or the raw ids alone. With isHelper set, a missing number or password is filled in from the
     * scheduled list.
     */
    public void launchMemberMeeting(AppCompatActivity activity, ActivityResultLauncher<Intent> launcher, DeviceInfo entry,
            String meetingId, String meetingKey, String password, String connectionId, String deviceId,
            boolean fromRecord, MeetingData data, boolean isHelper) {
        try {
            String timeZone = getTimezoneOffset();
            String callerName = CallManager.getInstance().getCallerName();
            int port = serverPort;
            String host = serverHost;
            TransferFlags flags = new TransferFlags(false, false, true, true);
            String number = "";
            String key;
            String memberDeviceId;
            String kind;
            String startTime;
            String endTime;
            String connId;
            String description;
            String title;
            String id;
            String meetingPassword;
            // In a stored record, the duration field becomes the description, date and time become
            // start and end, the member name becomes the kind, the member id replaces callerName,
            // and host and port come from the record. A port string that does not parse gives 0.
            if (fromRecord && data != null) {
                id = data.getMeetingId();
                meetingPassword = data.getPassword();
                title = data.getMeetingName();
                description = data.getDuration();
                startTime = data.getDate();
                endTime = data.getTime();
                key = data.getKey();
                number = data.getNumber();
                connId = data.getConnectionId();
                kind = data.getMemberName();
                callerName = data.getMemberId();
                host = data.getConnectIp();
                port = parseIntSafe(data.getConnectPort());
                memberDeviceId = data.getDeviceId();
            } else {
                // The scheduled entry supplies the number (getName), the title (getLabel), the
                // kind and the flags (getAvatar). Null flags make both toolbar filters below
                // apply.
                if (entry != null) {
                    number = entry.getName();
                    title = entry.getLabel();
                    kind = entry.getKind();
                    flags = entry.getAvatar();
                    key = meetingKey;
                    memberDeviceId = deviceId;
                    description = "";
                    startTime = "";
                    endTime = "";
                    id = meetingId;
                    connId = connectionId;
                } else {
                    key = meetingKey;
                    connId = connectionId;
                    memberDeviceId = deviceId;
                    title = "";
                    description = "";
                    startTime = "";
                    endTime = "";
                    kind = "";
                    id = meetingId;
                }
                // Both non-record branches take the password from the argument.
                meetingPassword = password;
            }
            // fill in what is still missing from the locally known meetings
            if (isHelper && (number.length() == 0 || meetingPassword.length() == 0)) {
                // The lookup matches on the subtitle. The entry's getName supplies a missing
                // number and its getStatus supplies a missing password.
                DeviceInfo item = findMeetingById(id);
                if (item != null) {
                    if (number.length() == 0) {
                        number = item.getName();
                    }
                    if (meetingPassword.length() == 0) {
                        meetingPassword = item.getStatus();
                    }
                }
            }
            ArrayList<CountedName> messages = new ArrayList<>();
            // Split and filter the master list. For example, flags that are retryable but not
            // notifying drop only "screen"; flags that are neither drop "screen" and the audio,
            // speaker and private-call entries.
            String[] split = toolbarItems.split(",");
            ArrayList<String> allowAll = new ArrayList<>();
            Collections.addAll(allowAll, split);
            // Null flags count as permitting nothing, so both removals happen.
            if (flags == null || !flags.isNotifying()) {
                allowAll.remove("screen");
            }
            if (flags == null || !flags.isRetryable()) {
                allowAll.remove("audio");
                allowAll.remove("maudio");
                allowAll.remove("saudio");
                allowAll.remove("paudio");
                allowAll.remove("mic");
                allowAll.remove("speaker");
                allowAll.remove("privatecall");
            }
            StringBuilder toolItems = new StringBuilder();
            // Joins the remaining items with commas and no trailing comma. [text, file, info]
            // becomes "text,file,info", the same result as String.join(",", allowAll).
            for (int index = 0; index < allowAll.size(); index++) {
                String item = allowAll.get(index);
                if (index < allowAll.size() - 1) {
                    item = item + ",";
                }
                toolItems.append(item);
            }
            // Fixed values: role "member", empty host name, an empty message list, and 1800 and
            // 60, the same pair the in-place paths pass in the maxDuration and warningTime slots.
            MeetingInitData initData = new MeetingInitData(id, key, number, connId, memberDeviceId, host, port,
                    meetingPassword, title, description, startTime, endTime, timeZone, kind, callerName, "member", "",
                    flags, messages, toolItems.toString(), callerName, 1800, 60, getCurrentTopicId(), fromRecord,
                    isHelper);
            Intent intent = new Intent(activity, ClsJiveMeetingActivity.class);
            intent.putExtra("clsInitiateMeetingData", initData);
            // The result comes back through whatever callback the caller registered on this
            // launcher.
            launcher.launch(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles server status pushes on a fresh background thread, so the list lookups and the join
     * do not run on the caller's thread. "started" and "startedwithoutdelete" are handled
     * identically here, "deleted" drops the entry and its video, and any other status is ignored.
     */
    public void handleMeetingStatus(final MeetingRequest request) {
        try {
            new Thread() {
                public void run() {
                    try {
                        String status = request.getStatus();
                        if (status != null) {
                            if (status.equals("started") || status.equals("startedwithoutdelete")) {
                                HashMap<String, String> extras = request.getExtras();
                                String password = "";
                                // The password comes from the request extras and stays "" when the
                                // extras are missing or have no "password" key.
                                if (extras != null && request.getExtras().containsKey("password")) {
                                    password = request.getExtras().get("password");
                                }
                                String callId = request.getMeetingId();
                                // The request's meeting id is matched against the entries' getName
                                // values, not their subtitles.
                                DeviceInfo item = findMeetingByNumber(callId);
                                String title = "";
                                if (item != null) {
                                    // The title is taken from the entry's kind before the entry is
                                    // removed from the list.
                                    title = item.getKind();
                                    removeMeeting(item);
                                    // The label is set after removal, so the entry handed to
                                    // joinMeeting carries the password even though it is no longer
                                    // in scheduledMeetings.
                                    item.setLabel(password);
                                }

                                if (notifier != null) {
                                    // The entry may be null when nothing was scheduled under this
                                    // number; the join still goes ahead with an empty title.
                                    notifier.joinMeeting(callId, password, title, "member", null, item);
                                }
                            } else if (status.equals("deleted")) {
                                String callId = request.getMeetingId();
                                // Removal matches getName against the id; hideVideoById then
                                // clears the tile if a controller exists.
                                removeMeetingById(callId);
                                if (meetingController != null) {
                                    meetingController.hideVideoById(callId);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On "success", picks the first available screen (meeting activity that is not finishing,
     * startup activity with a launcher, home screen) and runs the matching open step on its UI
     * thread. Any other status, including null, shows a "not valid" toast on the first attached
     * screen.
     */
    public void openValidatedMeeting(final String status, final MeetingRequest request) {
        try {
            if (status != null && status.equals("success")) {
                Log.v("CHECKSCHDMEETING", "Get MeetingView Sing list getMeetingViewSingletonListener() != null " + (getMeetingListener() != null));
                AppCompatActivity activity;
                Runnable runnable;

                // The meeting screen is alive, so the meeting is added in place to its controller
                // instead of starting a new activity.
                if (getMeetingListener() != null && !((ClsJiveMeetingActivity) getMeetingListener()).isFinishing()) {
                    Log.v("CHECKSCHDMEETING", "getMeetingViewSingletonListener() != null && !((ClsJiveMeetingActivity) getMeetingViewSingletonListener()).isFinishing()");
                    ClsJiveMeetingActivity meetingActivity = (ClsJiveMeetingActivity) getMeetingListener();
                    activity = meetingActivity;
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String meetingId = request.getMeetingId();
                                // The scheduled entry is found by subtitle; its name becomes the
                                // meeting number and its status the password, both "" when no
                                // entry exists.
                                DeviceInfo item = findMeetingById(meetingId);
                                String password = "";
                                String name = "";
                                if (item != null) {
                                    name = item.getName();
                                    password = item.getStatus();
                                }
                                if (meetingController == null) {
                                    // Creates the controller on demand with the topic "tabs".
                                    // Without one, nothing opens.
                                    createMeetingController(meetingActivity, meetingActivity, "tabs");
                                }
                                if (meetingController != null) {
                                    // This argument list is identical to the one in the
                                    // home-screen branch below, so a change to initMeeting must be
                                    // made in both places.
                                    meetingController.initMeeting(meetingId, "", "", CallManager.getInstance().getCallerName(), "member", password, "",
                                            getStoredUserName(meetingActivity.getApplicationContext()), "", "", "", "", getTimezoneOffset(), name,
                                            CallManager.getInstance().getCallerId(), toolbarItems, false, serverHost, serverPort, true,
                                            false, AppUtils.userDirPath, DataUtils.BASE_URL, "",
                                            "yes", true, "", 1800, 60, false, "member", false, "All", "yes", "", false,
                                            new ArrayList<>(), true, Color.parseColor("#ffffff"),
                                            Color.parseColor("#000000"), Color.parseColor("#808080"), false,
                                            Color.parseColor("#ff0000"), new ArrayList<>(), null, "", false, true,
                                            false, true, true, false, "both", true, true, 0, true, true, true, true,
                                            null, true, false, false, "all", true, false, "all", false, false, "",
                                            false, new ArrayList<>(), false, false, 600, 1200, "", 0L, 0, "",
                                            new TransferFlags(false, false, true, true), false, false, false, null, "none", false,
                                            true, false, false, false, false, false, true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                } else {
                    // No meeting screen exists, so a full member launch goes through the startup
                    // activity's live-meeting launcher.
                    ClsMeetingStartupActivity startup = startupActivity;
                    if (startup != null && startup.getLiveMeetingActivityLauncher() != null) {
                        Log.v("CHECKSCHDMEETING", "meetingStartupActivity != null && meetingStartupActivity.getLiveMeetingActivityLauncher() != null");
                        // Blocks the calling thread for 500 ms before the launch is scheduled. An
                        // interrupt jumps to the outer catch, and nothing is launched.
                        Thread.sleep(500);

                        activity = startupActivity;
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ClsMeetingStartupActivity meetingStartupActivityContext = startupActivity;
                                    // isHelper is true here, so launchMemberMeeting fills in the
                                    // number and password from the scheduled list by meeting id.
                                    launchMemberMeeting(meetingStartupActivityContext, meetingStartupActivityContext.getLiveMeetingActivityLauncher(), null, request.getMeetingId(), "", "", "", getAndroidId(startupActivity.getApplicationContext()), false, null, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                    } else {
                        // With no screen attached at all, the validated meeting is dropped without
                        // any message.
                        if (getHomeListener() == null) {
                            return;
                        }
                        // Same in-place initialisation as the meeting-screen branch, but hosted by
                        // the home screen's activity.
                        ClsHomeScreenActivity homeScreenActivity = (ClsHomeScreenActivity) getHomeListener();
                        activity = homeScreenActivity;
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String meetingId = request.getMeetingId();
                                    DeviceInfo item = findMeetingById(meetingId);
                                    String password = "";
                                    String name = "";
                                    if (item != null) {
                                        name = item.getName();
                                        password = item.getStatus();
                                    }
                                    if (meetingController == null) {
                                        createMeetingController(homeScreenActivity, homeScreenActivity, "tabs");
                                    }
                                    if (meetingController != null) {
                                        meetingController.initMeeting(meetingId, "", "", CallManager.getInstance().getCallerName(), "member", password, "",
                                                getStoredUserName(homeScreenActivity.getApplicationContext()), "", "", "", "", getTimezoneOffset(), name,
                                                CallManager.getInstance().getCallerId(), toolbarItems, false, serverHost, serverPort, true,
                                                false, AppUtils.userDirPath, DataUtils.BASE_URL, "",
                                                "yes", true, "", 1800, 60, false, "member", false, "All", "yes", "",
                                                false, new ArrayList<>(), true, Color.parseColor("#ffffff"),
                                                Color.parseColor("#000000"), Color.parseColor("#808080"), false,
                                                Color.parseColor("#ff0000"), new ArrayList<>(), null, "", false, true,
                                                false, true, true, false, "both", true, true, 0, true, true, true, true,
                                                null, true, false, false, "all", true, false, "all", false, false, "",
                                                false, new ArrayList<>(), false, false, 600, 1200, "", 0L, 0, "",
                                                new TransferFlags(false, false, true, true), false, false, false, null, "none",
                                                false, true, false, false, false, false, false, true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                    }
                }
                // Every path that reaches this line has assigned both activity and runnable; the
                // branch with no screen returned earlier.
                activity.runOnUiThread(runnable);
            } else {
                // Failure path: the toast target follows the same screen priority, and nothing is
                // shown when no screen is registered.
                AppCompatActivity activity = null;
                if (getMeetingListener() != null) {
                    activity = (ClsJiveMeetingActivity) getMeetingListener();
                } else if (startupActivity != null) {
                    activity = startupActivity;
                } else if (getHomeListener() != null) {
                    activity = (ClsHomeScreenActivity) getHomeListener();
                }
                if (activity != null) {
                    final AppCompatActivity target = activity;
                    target.runOnUiThread(() -> {
                        try {
                            Toast.makeText(target.getApplicationContext(), "Meeting is not valid, Please verify details.", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the device's UTC offset as a sign followed by total minutes. The "Z" pattern formats
     * in the formatter's default zone, so "+0530" gives 5·60+30 = "+330" and "-0800" gives "-480".
     * Returns "" if anything throws.
     */
    public String getTimezoneOffset() {
        String timeZoneString = "";
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
            SimpleDateFormat format1 = new SimpleDateFormat("Z");
            String timeZoneOffset = format1.format(calendar.getTime());
            String offsetHours = timeZoneOffset.substring(1, 3);
            String offsetMinutes = timeZoneOffset.substring(3, 5);
            String offsetSign = timeZoneOffset.substring(0, 1);
            int offset = (parseIntSafe(offsetHours) * 60) + parseIntSafe(offsetMinutes);
            timeZoneString = offsetSign + String.valueOf(offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeZoneString;
    }

    /**
     * Starts the meeting activity with plain extras keyed by fully qualified names. The response
     * JSON is sent as a string, or "" when it is null.
     */
    private void launchMeetingIntent(AppCompatActivity activity, ActivityResultLauncher<Intent> launcher, boolean isNewMeeting, boolean isHost, JSONObject responseJson, String meetingNumber, int hostConnTimeout, int nonHostConnTimeout, String memberTag, String communityId, String memberImagePath, String otherMemberName) {
        try {
            Intent intent = new Intent(activity, ClsJiveMeetingActivity.class);
            intent.putExtra("com.synetra.meetings.ClsJiveMeetingActivity.NEW_MEETING", isNewMeeting);
            intent.putExtra("com.synetra.meetings.ClsJiveMeetingActivity.USER_NAME", MeetingManager.getInstance().getStoredUserName(activity.getApplicationContext()));
            intent.putExtra("com.synetra.meetings.ClsJiveMeetingActivity.BOOLEAN_HOST", isHost);
            intent.putExtra("com.synetra.meetings.ClsJiveMeetingActivity.RESPONSE_JSON", responseJson != null ? responseJson.toString() : "");
            intent.putExtra("com.synetra.meetings.ClsJiveMeetingActivity.MEETING_NUMBER", meetingNumber);
            intent.putExtra("com.synetra.meetings.ClsJiveMeetingActivity.HOST_CONN_TIMEOUT", hostConnTimeout);
            intent.putExtra("com.synetra.meetings.ClsJiveMeetingActivity.NON_HOST_CONN_TIMEOUT", nonHostConnTimeout);
            intent.putExtra("com.synetra.meetings.ClsJiveMeetingActivity.MEMBER_TAG", memberTag);
            intent.putExtra("com.synetra.meetings.ClsJiveMeetingActivity.COMMUNITY_ID", communityId);
            // A null image path is turned into "" before resolving; the resolved value itself may
            // still be null when the dialog is absent.
            intent.putExtra("com.synetra.meetings.ClsJiveMeetingActivity.MEMBER_IMAGE_PATH", resolveImagePath(memberImagePath == null ? "" : memberImagePath));
            intent.putExtra("com.synetra.meetings.ClsJiveMeetingActivity.OTHER_MEMBER_NAME", otherMemberName);
            launcher.launch(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down only when the controller is null, or when its meeting list is non-null and empty;
     * the url argument is not read. The order is: clear the controller, tell the meeting screen,
     * refresh the startup card on its UI thread, stop the chat service, tell the home screen.
     */
    public void handleMeetingEnd(String url) {
        try {
            if (meetingController == null || (meetingController.getMeetings() != null && meetingController.getMeetings().size() == 0)) {
                meetingController = null;
                if (getMeetingListener() != null) {
                    getMeetingListener().onMeetingClosed();
                }
                if (startupActivity != null) {
                    startupActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the runnable because the startup activity can
                            // be cleared between posting and running.
                            if (startupActivity != null) {
                                startupActivity.refreshLiveCard();
                            }
                        }
                    });
                }
                // Relies on currentActivity having been set by startMeeting or
                // attachMeetingController. If it is null, the exception is caught and the home
                // screen is not notified.
                ImageUtils.stopChatService(currentActivity.getApplicationContext());
                if (getHomeListener() != null) {
                    getHomeListener().onMeetingEnded();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans from the end, so the most recently added entry wins on duplicate subtitles. Returns -1
     * when there is no match, including when a null subtitle is reached before a match, because
     * the exception is caught.
     */
    public int indexOfMeetingById(String callId) {
        int index = -1;
        try {
            for (int i = scheduledMeetings.size() - 1; i >= 0; i--) {
                DeviceInfo item = scheduledMeetings.get(i);
                if (item.getSubtitle().equals(callId)) {
                    index = i;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Same reverse scan, keyed on getName, the key that addMeeting deduplicates on and that
     * removeMeetingById and findMeetingByNumber use.
     */
    public int indexOfMeetingByNumber(String nickName) {
        int index = -1;
        try {
            for (int i = scheduledMeetings.size() - 1; i >= 0; i--) {
                DeviceInfo item = scheduledMeetings.get(i);
                if (item.getName().equals(nickName)) {
                    index = i;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Reverse scan over the private calls, keyed on getLink; -1 when nothing matches.
     */
    public int indexOfPrivateCall(String id) {
        int index = -1;
        try {
            for (int i = callList.size() - 1; i >= 0; i--) {
                MeetingInfo item = callList.get(i);
                if (item.getLink().equals(id)) {
                    index = i;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * When a meeting view is selected, its bookkeeping entry is cleared. A private call fetches
     * its call event by display name and is then removed from callList. Any other meeting removes
     * the scheduled entry whose name equals the view's display URL.
     */
    @Override
    public void onMeetingSelected(MeetingView view) {
        try {
            if (view != null && view.getMeetingController() != null) {
                if (view.getMeetingController().isPrivateCall()) {
                    CallManager.getInstance().getCallEvent(view.getDisplayName());
                    removePrivateCall(view.getDisplayName());
                } else {
                    removeMeetingById(view.getDisplayUrl());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three checks are independent. A host session that is also active and private triggers
     * the reject, the "started" report and the removal, in that order.
     */
    @Override
    public void onMeetingAction(MeetingSession session, MeetingView meetingView) {
        try {
            if (session.getLocalRole().contentEquals("host")) {
                CallManager.getInstance().rejectCall(session.getUserId());
            }
            if (session.isSessionActive()) {
                CallManager.getInstance().startCall(meetingView.getDisplayName(), "started");
            }
            if (session.isPrivateCall()) {
                removePrivateCall(meetingView.getDisplayName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the flag to the meeting screen. Only when no meetings remain does it refresh the
     * startup card and tell the home screen that meetings ended.
     */
    @Override
    public void onHasMeetingsChanged(boolean hasMeetings) {
        if (getMeetingListener() != null) {
            getMeetingListener().onMeetingActiveChanged(hasMeetings);
        }
        if (!hasMeetings) {
            if (startupActivity != null) {
                startupActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (startupActivity != null) {
                            startupActivity.refreshLiveCard();
                        }
                    }
                });
            }
            if (getHomeListener() != null) {
                getHomeListener().onMeetingEnded();
            }
        }
    }

    /**
     * Host-request acknowledgements need no action from this class, so the body is empty.
     */
    @Override
    public void onAskHostAcked(PeerInfo callInfo, String status) {

    }

    @Override
    public void onCoHostAnswered(boolean answered, String status) {
    }

    @Override
    public void onHostAnswered(boolean answered, String status) {
    }

    @Override
    public void onStatusMessage(String meetingId, String message) {
    }

    @Override
    public void onRosterUpdated(String meetingId, String memberId) {
    }

    /**
     * A failure reported by the container view causes no teardown here; cleanup runs through
     * onMeetingEnded and handleMeetingEnd instead.
     */
    @Override
    public void onMeetingFailed() {
    }

    @Override
    public void startHostMeeting(MeetingInfo item, String name, String from, String to, String fromId, String description, String fileId) {
    }

    /**
     * Opens a guest meeting. With a meeting screen, or with only the home screen, it is
     * initialised in place on a controller created on demand. With a startup launcher, it is
     * handed to launchMemberMeeting with isHelper false. It returns silently when no controller
     * can be built or no screen exists.
     */
    @Override
    public void openGuestMeeting(DeviceInfo entry, String meetingId, String meetingKey, String password, String connectionId) {
        try {
            String toolItems;
            AttachmentInfo config;
            MeetingContainerView controller;
            String callerName;
            String userName;
            String timeZone;
            String number;
            String callerId;
            String host;
            String userDirPath;
            String baseUrl;
            String memberName;
            ArrayList<CountedName> messages;
            int appColor;
            int headerColor;
            int titleColor;
            int footerColor;
            ArrayList<FileMessage> attachments;
            ArrayList<FileMessage> forwardDetails;
            int port;
            TransferFlags flags;
            if (getMeetingListener() != null) {
                ClsJiveMeetingActivity getActivity = (ClsJiveMeetingActivity) getMeetingListener();
                // The entry is dereferenced here. A null entry throws into the outer catch and
                // nothing opens.
                TransferFlags entryFlags = entry.getAvatar();
                String[] split = toolbarItems.split(",");
                ArrayList<String> allowAll = new ArrayList<>();
                Collections.addAll(allowAll, split);
                if (entryFlags == null || !entryFlags.isNotifying()) {
                    allowAll.remove("screen");
                }
                if (entryFlags == null || !entryFlags.isRetryable()) {
                    allowAll.remove("audio");
                    allowAll.remove("maudio");
                    allowAll.remove("saudio");
                    allowAll.remove("paudio");
                    allowAll.remove("mic");
                    allowAll.remove("speaker");
                    allowAll.remove("privatecall");
                }
                // The string grows item by item with a comma after every item except the last,
                // which gives the same result as the join in launchMemberMeeting.
                toolItems = "";
                for (int index = 0; index < allowAll.size(); index++) {
                    String item = allowAll.get(index);
                    StringBuilder builder = new StringBuilder().append(toolItems);
                    if (index < allowAll.size() - 1) {
                        item = item + ",";
                    }
                    toolItems = builder.append(item).toString();
                }
                config = new AttachmentInfo();
                config.setType(createMessageStyle(getActivity));
                config.setName("out");
                config.setWidth(getActivity.getResources().getColor(R.color.black));
                config.setHeight(getActivity.getResources().getColor(R.color.black));
                // The controller is built only when missing. The meeting is added to an existing
                // controller alongside whatever it already shows.
                if (meetingController == null) {
                    createMeetingController(getActivity, getActivity, "tabs");
                }
                controller = meetingController;
                if (controller == null) {
                    return;
                }
                callerName = CallManager.getInstance().getCallerName();
                userName = getStoredUserName(getActivity.getApplicationContext());
                timeZone = getTimezoneOffset();
                number = entry.getName();
                callerId = CallManager.getInstance().getCallerId();
                host = serverHost;
                port = serverPort;
                userDirPath = AppUtils.userDirPath;
                baseUrl = DataUtils.BASE_URL;
                memberName = CallManager.getInstance().getCallerName();
                messages = new ArrayList<>();
                appColor = getActivity.getResources().getColor(R.color.app_color);
                headerColor = getActivity.getResources().getColor(R.color.white);
                titleColor = getActivity.getResources().getColor(R.color.white);
                footerColor = getActivity.getResources().getColor(R.color.white);
                attachments = new ArrayList<>();
                forwardDetails = new ArrayList<>();
                flags = new TransferFlags(false, false, true, true);
            } else {
                ClsMeetingStartupActivity startup = startupActivity;
                if (startup != null && startup.getLiveMeetingActivityLauncher() != null) {
                    ClsMeetingStartupActivity clsMeetingStartupActivity = startupActivity;
                    // When the startup activity is the target, the meeting is launched as a full
                    // activity and this method stops here.
                    launchMemberMeeting(clsMeetingStartupActivity, clsMeetingStartupActivity.getLiveMeetingActivityLauncher(), entry, meetingId, meetingKey, password, connectionId, getAndroidId(startupActivity.getApplicationContext()), false, null, false);
                    return;
                }
                if (getHomeListener() == null) {
                    return;
                }
                // The home-screen branch repeats the meeting-screen setup with the home activity
                // as context and host.
                ClsHomeScreenActivity getActivity = (ClsHomeScreenActivity) getHomeListener();
                TransferFlags entryFlags = entry.getAvatar();
                new ArrayList<>();
                String[] split = toolbarItems.split(",");
                ArrayList<String> allowAll = new ArrayList<>();
                Collections.addAll(allowAll, split);
                if (entryFlags == null || !entryFlags.isNotifying()) {
                    allowAll.remove("screen");
                }
                if (entryFlags == null || !entryFlags.isRetryable()) {
                    allowAll.remove("audio");
                    allowAll.remove("maudio");
                    allowAll.remove("saudio");
                    allowAll.remove("paudio");
                    allowAll.remove("mic");
                    allowAll.remove("speaker");
                    allowAll.remove("privatecall");
                }
                toolItems = "";
                for (int index = 0; index < allowAll.size(); index++) {
                    String item = allowAll.get(index);
                    StringBuilder builder = new StringBuilder().append(toolItems);
                    if (index < allowAll.size() - 1) {
                        item = item + ",";
                    }
                    toolItems = builder.append(item).toString();
                }
                config = new AttachmentInfo();
                config.setType(createMessageStyle(getActivity));
                config.setName("out");
                config.setWidth(getActivity.getResources().getColor(R.color.black));
                config.setHeight(getActivity.getResources().getColor(R.color.black));
                if (meetingController == null) {
                    createMeetingController(getActivity, getActivity, "tabs");
                }
                controller = meetingController;
                if (controller == null) {
                    return;
                }
                callerName = CallManager.getInstance().getCallerName();
                userName = getStoredUserName(getActivity.getApplicationContext());
                timeZone = getTimezoneOffset();
                number = entry.getName();
                callerId = CallManager.getInstance().getCallerId();
                host = serverHost;
                port = serverPort;
                userDirPath = AppUtils.userDirPath;
                baseUrl = DataUtils.BASE_URL;
                memberName = CallManager.getInstance().getCallerName();
                messages = new ArrayList<>();
                appColor = getActivity.getResources().getColor(R.color.app_color);
                headerColor = getActivity.getResources().getColor(R.color.white);
                titleColor = getActivity.getResources().getColor(R.color.white);
                footerColor = getActivity.getResources().getColor(R.color.white);
                attachments = new ArrayList<>();
                forwardDetails = new ArrayList<>();
                flags = new TransferFlags(false, false, true, true);
            }
            // Unlike the other in-place paths, the second and third slots carry connectionId and
            // meetingKey, and "no" fills the slots that startMeeting uses for allowJoin and
            // allowChat. 1800 and 60 take the maxDuration and warningTime slots.
            controller.initMeeting(meetingId, connectionId, meetingKey, callerName, "member", password, "", userName, "", "", "", "", timeZone, number,
                    callerId, toolItems, false, host, port, true, false, userDirPath, baseUrl, "", "no", true, memberName, 1800, 60,
                    false, "member", false, "All", "no", "", false, messages, true, appColor, headerColor, titleColor, true,
                    footerColor, attachments, config, "", false, true, false, true, true, false, "both", true, true, 0, false,
                    false, true, true, this, true, false, false, "all", true, false, "all", false, false, "", false,
                    forwardDetails, false, false, 0, 0, "", 0L, 0, "", flags, false, false, false, null, "none", false, true,
                    false, false, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An error for a meeting only hides its video tile; the list entries are left untouched.
     */
    @Override
    public void showError(String meetingId) {
        try {
            if (meetingController != null) {
                meetingController.hideVideoById(meetingId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chat messages reach the meeting screen only; with none attached they are dropped.
     */
    @Override
    public void onChatMessage(String message, String orientation) {
        if (getMeetingListener() != null) {
            getMeetingListener().onChatMessage(message, orientation);
        }
    }

    /**
     * Returns 0 instead of throwing. "8080" gives 8080, while "abc", "" and null all give 0, since
     * Integer.parseInt rejects each of them.
     */
    public int parseIntSafe(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Resolves the caller's photo token to a local path, builds the private-call notification and
     * schedules it with a delay argument of 200. The image path stays "" when there is no token.
     */
    @Override
    public void onOpenMeetingRequest(PeerInfo meetingViewSingInfo, String callerId, String meetingId) {
        String imagePath = "";
        try {
            if (meetingViewSingInfo != null && meetingViewSingInfo.getToken() != null) {
                String photo = meetingViewSingInfo.getToken();
                if (photo != null) {
                    imagePath = resolveImagePath(photo);
                }
            }

            PrivateCallNotifier notifier = new PrivateCallNotifier();
            notifier.scheduleAlarm(getActivity(), notifier.showPrivateCallNotification(getActivity(), meetingViewSingInfo, callerId, meetingId, imagePath), 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a meeting screen attached the event is forwarded. Otherwise the startup screen shows
     * its live badge and pendingCount goes up by one. The home screen receives the event in both
     * cases.
     */
    @Override
    public void onSpeakingChanged(FileMessage message, boolean flag, String meetingId) {
        if (getMeetingListener() != null) {
            getMeetingListener().onParticipantEvent(message, flag, meetingId);
        } else {
            if (startupActivity != null) {
                startupActivity.setLiveBadgeVisible(true);
            }
            pendingCount = pendingCount + 1;
        }
        if (getHomeListener() != null) {
            getHomeListener().onParticipantEvent(message, flag, meetingId);
        }
    }

    /**
     * Share events go to the meeting screen only; there is no fallback screen.
     */
    @Override
    public void onShareChanged(TransferRequest item, String eventType) {
        if (getMeetingListener() != null) {
            getMeetingListener().onCallEvent(item, eventType);
        }
    }

    @Override
    public void onUserJoined(String meetingId, String userId) {
        if (getMeetingListener() != null) {
            getMeetingListener().onUserEvent(meetingId, userId);
        }
    }

    @Override
    public void logDebug(String message) {

    }

    @Override
    public void showProgress(boolean flag) {

    }

    /**
     * Ignores an entry whose getName is already present, so repeated pushes for the same meeting
     * number keep the first entry.
     */
    public void addMeeting(DeviceInfo item) {
        try {
            if (!containsMeeting(item.getName())) {
                scheduledMeetings.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deduplicates on getLink; a second call with the same link is ignored.
     */
    public void addPrivateCall(MeetingInfo item) {
        try {
            if (!containsPrivateCall(item.getLink())) {
                callList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The signed-in user. */
    public String getUserId() {
        return AppUtils.userId;
    }

    /** This device, as the dialogue server knows it. */
    public String getClientInfo(Context context) {
        // The identifier is the Settings.Secure ANDROID_ID, the same value getAndroidId returns.
        return getAndroidId(context);
    }

    public String getToolbarItems() {
        return toolbarItems;
    }

    public boolean containsMeeting(String nickName) {
        return indexOfMeetingByNumber(nickName) != -1;
    }

    public boolean containsPrivateCall(String id) {
        return indexOfPrivateCall(id) != -1;
    }

    /**
     * True only when a controller exists and lists at least one meeting.
     */
    public boolean hasActiveMeetings() {
        return meetingController != null && meetingController.getMeetings().size() > 0;
    }

    /**
     * Removes by equals on the entry object itself, not by any of its keys.
     */
    public void removeMeeting(DeviceInfo item) {
        try {
            scheduledMeetings.remove(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the argument against getName through indexOfMeetingByNumber, not against the
     * subtitle, and removes only the last matching entry.
     */
    public void removeMeetingById(String callId) {
        try {
            int index = indexOfMeetingByNumber(callId);
            if (index != -1) {
                scheduledMeetings.remove(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removePrivateCall(String id) {
        try {
            int index = indexOfPrivateCall(id);
            if (index != -1) {
                callList.remove(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches audio to communication mode only while at least one meeting is open; otherwise the
     * mode is left as it is.
     */
    public void setCallAudioMode(Context context) {
        try {
            if (meetingController != null) {
                if (meetingController.getMeetings().size() > 0) {
                    AudioManager audioManager;
                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getServerPort() {
        return serverPort;
    }

    /**
     * Creates the store first and then the launcher, with this object as the launcher's listener.
     * Until this runs, status-driven joins and record lookups have nothing to work with.
     */
    public void initServices(Context context, String dir) {
        createMeetingStore(dir);
        notifier = new MeetingLauncher(context, this);
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void setPrivateCallActivity(ClsPvtCallActivity activity) {
        privateCallActivity = activity;
    }

    /**
     * Keyed on getSubtitle; returns null when no entry matches.
     */
    public DeviceInfo findMeetingById(String callId) {
        DeviceInfo item = null;
        try {
            int index = indexOfMeetingById(callId);
            if (index != -1) {
                item = scheduledMeetings.get(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public void setPendingCount(int count) {
        pendingCount = count;
    }

    /**
     * Asks the first registered screen in the usual priority order and returns false when none is
     * registered.
     */
    @Override
    public boolean isInMeeting() {
        if (getMeetingListener() != null) {
            return getMeetingListener().isInMeeting();
        }
        if (startupActivity != null) {
            return startupActivity.isInMeeting();
        }
        if (getHomeListener() != null) {
            return getHomeListener().isInMeeting();
        }
        return false;
    }

    public void setStartupActivity(ClsMeetingStartupActivity startupActivity) {
        this.startupActivity = startupActivity;
    }

    /**
     * Returns the UI target in the same order used throughout (meeting activity, startup activity,
     * home screen), or null when none is registered.
     */
    @Override
    public AppCompatActivity getActivity() {
        try {
            if (getMeetingListener() != null) {
                return (ClsJiveMeetingActivity) getMeetingListener();
            }
            if (startupActivity != null) {
                return startupActivity;
            }
            if (getHomeListener() != null) {
                return (ClsHomeScreenActivity) getHomeListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setHomeListener(HomeScreenListener listener) {
        this.homeListener = listener;
    }

    @Override
    public void onPrivateCallResponse(PeerInfo callInfo, String meetingId) {
        try {
            // The call service is stopped through the context of the current screen. With no
            // screen, getActivity returns null, the call throws, and the private-call activity is
            // not finished.
            PrivateCallServiceLauncher.stopCallService(getActivity().getApplicationContext());
            if (privateCallActivity != null) {
                privateCallActivity.finishCall(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMeetingListener(MeetingListener listener) {
        this.meetingListener = listener;
    }

    @Override
    public void onMeetingEnded(boolean notify, String id, String callId, String meetingId, boolean todo, boolean isAgent, boolean notificationBridge) {
        try {
            if (callId != null && callId.trim().length() > 0 && !todo) {
                MeetingRequest item = CallManager.getInstance().getCallEvent(id);
                if (item != null) {
                    // Agent calls only update their status. Other calls are reported as
                    // "failedtoconnect", with the callee name and community taken from the extras,
                    // or "" when absent.
                    if (isAgent) {
                        CallManager.getInstance().updateStatus(item);
                    } else {
                        if (item.getExtras() != null) {
                            String calleeName = item.getExtras().get("calleename");
                            String callId2 = item.getCallId();
                            String community = item.getExtras().get("community");
                            if (calleeName == null)
                                calleeName = "";
                            if (community == null)
                                community = "";
                            CallManager.getInstance().onCallStatus("failedtoconnect", callId2, calleeName, community);
                            // The toast appears only when a callee name is known and
                            // currentActivity is set.
                            if (calleeName.length() > 0) {
                                if (currentActivity != null) {
                                    final String mName = calleeName;
                                    currentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(currentActivity.getApplicationContext(), "Couldn't connect call to " + mName + ".", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }

            if (notify && (callId != null && callId.trim().length() > 0)) {
                // startConnectionRequest receives meetingId as its meeting id, id as its call id
                // and callId as its meeting name. Its completion then calls handleMeetingEnd.
                startConnectionRequest(AppUtils.deviceToken, AppUtils.baseUrl, AppUtils.requestTimeout, meetingId, id, callId);
            } else {
                handleMeetingEnd(id);
            }

            if (notificationBridge && !todo) {

                // The main-looper Handler makes the relaunch run on the UI thread 200 ms after the
                // end handling above.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (meetingStore != null) {
                                // A stored record for the id means the meeting is relaunched from
                                // it. No record means a join request goes out under the current
                                // caller's name and id.
                                MeetingData item = meetingStore.findMeeting(id);
                                if (item != null) {
                                    boolean meetingExistsInUI = false;

                                    if (MeetingManager.getInstance().getMeetingController() != null) {
                                        // Searches the controller's open meetings for one whose
                                        // display name equals the id, so that a meeting still on
                                        // screen is not launched a second time.
                                        for (MeetingView tILMeetingView : MeetingManager.getInstance().getMeetingController().getMeetings()) {
                                            if (tILMeetingView.getDisplayName().equals(id)) {
                                                meetingExistsInUI = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (!meetingExistsInUI) {
                                        removeMeetingById(item.getNumber());
                                        // The scheduled entry for the record's number is dropped
                                        // first, then the meeting launches as host through the
                                        // startup launcher with fromRecord true. A null
                                        // startupActivity throws into the catch, and nothing
                                        // launches.
                                        launchHostMeeting(startupActivity, startupActivity.getLiveMeetingActivityLauncher(), null, item.getMeetingId(), item.getKey(), item.getNumber(),
                                                item.getConnectionId(), item.getDeviceId(), true, item, item.getConnectIp(), item.getConnectPort());
                                    }
                                } else {
                                    CallManager.getInstance().requestCall(id, "join", CallManager.getInstance().getCallerName(), CallManager.getInstance().getCallerId());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the platform's per-device ANDROID_ID; launch paths use it as the member's device id.
     */
    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Keyed on getName, the same key addMeeting deduplicates on; returns null when absent.
     */
    public DeviceInfo findMeetingByNumber(String nickName) {
        DeviceInfo item = null;
        try {
            int index = indexOfMeetingByNumber(nickName);
            if (index != -1) {
                item = scheduledMeetings.get(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Replaces any existing store, and any listener set on the old store is not carried over.
     */
    public void createMeetingStore(String dir) {
        meetingStore = new ScheduleStore(dir);
    }

    /**
     * Reports whether the input method is currently accepting text in that activity; any failure
     * gives false.
     */
    public boolean isKeyboardReady(Activity activity) {
        boolean flag = false;
        try {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            flag = manager.isAcceptingText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Fixed outgoing bubble style: round-corner rectangles, no tail, tail arrangement left-right,
     * corner at right-bottom, outline outside, sharp corner style.
     */
    private BubbleConfig createMessageStyle(Context view) {
        return FileUtils.buildConfig(2.0f, 0, true, BubbleShape.Round_Corner_Rect, BubbleShape.Round_Corner_Rect, 0.0f, 0.0f, BubbleTail.None, 0.0f, 0.0f,
                TailArrangement.Left_Right, 0, BubbleCorner.RightBottom, 0.0f, BubbleOutline.Out, CornerStyle.Sharp);
    }

    /**
     * Stored first, so controllers created later start with this value; an existing controller
     * gets it through setFullscreen.
     */
    public void setAudioEnabled(boolean val) {
        try {
            audioEnabled = val;
            if (meetingController != null) {
                meetingController.setFullscreen(val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any existing controller outright, with this object as both callbacks and host and
     * with the current audioEnabled value.
     */
    public void createMeetingController(AppCompatActivity activity, Context context, String topicName) {
        meetingController = new MeetingContainerView(activity, context, this, this, topicName, true, true, audioEnabled, Integer.MAX_VALUE);
    }

    /**
     * Re-binds the existing controller to a new activity and records that activity. A meeting
     * activity also becomes the meeting listener, so events follow the screen that is now showing.
     * Does nothing when there is no controller.
     */
    public void attachMeetingController(AppCompatActivity activity, Context context, MeetingContainerView.MeetingHost listener) {
        try {
            if (meetingController != null) {
                currentActivity = activity;
                meetingController.attach(activity, context, listener);
                if (activity instanceof ClsJiveMeetingActivity) {
                    setMeetingListener((ClsJiveMeetingActivity) activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the store's records, or null before initServices.
     */
    public ArrayList<MeetingData> getRecords() {
        if (meetingStore != null) {
            return meetingStore.getMeetings();
        }
        return null;
    }

    /**
     * Starts the meeting activity as neither a new meeting nor a host, with no response JSON and
     * 30 for both connection timeouts.
     */
    public void launchNewMeeting(AppCompatActivity activity, ActivityResultLauncher<Intent> launcher) {
        launchMeetingIntent(activity, launcher, false, false, null, "", 30, 30, "", "", "", "");
    }

    /**
     * Builds MeetingInitData with the role "host" and launches the meeting activity. The sources
     * are a stored record, a private-call item, or the raw arguments. The port string is parsed
     * into the port slot, and 0 is used when it does not parse.
     */
    public void launchHostMeeting(AppCompatActivity activity, ActivityResultLauncher<Intent> launcher, MeetingInfo item,
            String meetingId, String meetingKey, String meetingNumber, String connectionId, String deviceId,
            boolean fromRecord, MeetingData data, String host, String port) {
        try {
            String timeZone = getTimezoneOffset();
            String callerName = CallManager.getInstance().getCallerName();
            int versionNumber = parseIntSafe(port);
            TransferFlags flags = new TransferFlags(false, false, true, true);
            String toolItems = "";
            String hostName;
            String endTime;
            String number;
            String kind;
            String memberDeviceId;
            String password;
            String description;
            String startTime;
            String key;
            String connId;
            String connectIp;
            String id;
            String title;
            if (fromRecord && data != null) {
                id = data.getMeetingId();
                password = data.getPassword();
                title = data.getMeetingName();
                description = data.getDuration();
                startTime = data.getDate();
                endTime = data.getTime();
                key = data.getKey();
                number = data.getNumber();
                connId = data.getConnectionId();
                kind = data.getMemberName();
                callerName = data.getMemberId();
                connectIp = data.getConnectIp();
                versionNumber = parseIntSafe(data.getConnectPort());
                memberDeviceId = data.getDeviceId();
                // A record's organizer, time zone and flags come from the private call with the
                // same link when one exists. Otherwise the host name is "", and the default flags
                // and local offset stay.
                MeetingInfo call = findPrivateCall(id);
                if (call != null) {
                    hostName = call.getOrganizer();
                    timeZone = call.getTimeZone();
                    flags = call.getAvatar();
                } else {
                    hostName = "";
                }
            } else if (item != null) {
                // The item's title supplies both the password and the title, and its organizer
                // supplies both the kind and the host name.
                password = item.getTitle();
                title = item.getTitle();
                kind = item.getOrganizer();
                hostName = item.getOrganizer();
                timeZone = item.getTimeZone();
                flags = item.getAvatar();
                number = meetingNumber;
                connId = connectionId;
                memberDeviceId = deviceId;
                connectIp = host;
                description = "";
                startTime = "";
                endTime = "";
                id = meetingId;
                key = meetingKey;
            } else {
                id = meetingId;
                key = meetingKey;
                number = meetingNumber;
                connId = connectionId;
                memberDeviceId = deviceId;
                connectIp = host;
                password = "";
                title = "";
                description = "";
                startTime = "";
                endTime = "";
                kind = "";
                hostName = "";
            }
            ArrayList<CountedName> messages = new ArrayList<>();
            String[] split = toolbarItems.split(",");
            ArrayList<String> allowAll = new ArrayList<>();
            Collections.addAll(allowAll, split);
            if (flags == null || !flags.isNotifying()) {
                allowAll.remove("screen");
            }
            if (flags == null || !flags.isRetryable()) {
                allowAll.remove("audio");
                allowAll.remove("maudio");
                allowAll.remove("saudio");
                allowAll.remove("paudio");
                allowAll.remove("mic");
                allowAll.remove("speaker");
                allowAll.remove("privatecall");
            }
            // Same filter-and-join as the other launchers. A record whose private call has null
            // flags loses the screen-share and audio entries.
            for (int i = 0; i < allowAll.size(); i++) {
                String entry = allowAll.get(i);
                StringBuilder builder = new StringBuilder().append(toolItems);
                if (i < allowAll.size() - 1) {
                    entry = entry + ",";
                }
                toolItems = builder.append(entry).toString();
            }
            // Unlike launchMemberMeeting, the role here is "host", the host name is filled in, and
            // the helper flag is always false.
            MeetingInitData initData = new MeetingInitData(id, key, number, connId, memberDeviceId, connectIp,
                    versionNumber, password, title, description, startTime, endTime, timeZone, kind, callerName,
                    "host", hostName, flags, messages, toolItems, callerName, 1800, 60, getCurrentTopicId(),
                    fromRecord, false);
            Intent mIntent = new Intent(activity, ClsJiveMeetingActivity.class);
            mIntent.putExtra("clsInitiateMeetingData", initData);
            launcher.launch(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before initServices has created the store; a listener set here is lost if
     * createMeetingStore runs again.
     */
    public void setStoreListener(ScheduleStore.ScheduleChangeListener listener) {
        try {
            if (meetingStore != null) {
                meetingStore.setListener(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the list through unchanged, so the container view shows every item it offers.
     */
    @Override
    public ArrayList<MeetingItem> filterMeetingItems(ArrayList<MeetingItem> items, MeetingView view) {
        return items;
    }
}
