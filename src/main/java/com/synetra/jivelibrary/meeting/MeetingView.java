/*
 * Builds and drives one meeting screen. It inflates a root layout and fills its container first
 * with a waiting-room view, and later with an audio/video chat panel. It owns a MeetingSession,
 * which is created only when the user is not in the waiting room. The constructor copies a large
 * set of call, roster, theme and feature settings into fields, and these feed the session
 * configuration, the waiting-room data and each rebuilt chat panel. Callbacks from the waiting
 * room, the session and the chat panel arrive through the three implemented listener interfaces
 * and are mostly passed on to a MeetingHost, often tagged with the current display name. Closing
 * goes through a confirm dialog and endMeeting, then either the session stops or a close request
 * runs at once or is held until updateMeetingState is called with a false state.
 */
package com.synetra.jivelibrary.meeting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.chat.LayoutIds;
import app.chat.MeetingSession;
import app.chat.StatusCodes;
import app.chat.ViewIds;
import app.meeting.detail.MeetingDetailView;
import app.chat.host.HostRequestManager;
import app.model.CountedName;
import app.transfer.MeetingItem;
import app.transfer.PeerInfo;
import app.transfer.TransferFlags;
import app.transfer.TransferRequest;
import app.chat.view.ChatView;

import com.quaravel.jivemsglib.lib.AttachmentInfo;
import com.quaravel.jivemsglib.lib.FileItem;
import com.quaravel.jivemsglib.lib.FileMessage;

import java.util.ArrayList;

/**
 * Acts as the listener for its own waiting-room view, meeting session and chat panel, so every
 * child it creates is given this instance as its callback target.
 */
public class MeetingView implements MeetingDetailView.JoinListener, MeetingSession.SessionListener, ChatView.ChatViewCallback {

    /**
     * Host layout inside rootView. createWaitingRoomView, rebuildAvPanel and onDismissed clear it
     * and add a single full-size child, so either the waiting room or the chat panel is shown, not
     * both.
     */
    RelativeLayout meetingContainer;
    /**
     * Replaced on every createWaitingRoomView call and kept afterwards, so onDismissed can add the
     * same instance back.
     */
    MeetingDetailView waitingRoomView;
    /**
     * Null until rebuildAvPanel first runs. Most public media and panel methods check it and do
     * nothing, or return a default, before then.
     */
    ChatView avPanel;
    /**
     * Stays null when inWaitingRoom is true at setup, because createMeetingController builds the
     * session only outside the waiting room.
     */
    MeetingSession meetingController;
    View rootView;
    /**
     * The confirm dialog currently built by showCloseConfirm, or null. dismissCloseDialog and the
     * dialog's dismiss listener both reset it to null.
     */
    private AlertDialog closeDialog;

    // ---- call info ----
    String userName = ""; String userId = ""; String userEmail = ""; String userImage = "";
    String roomCode = ""; String serverHost = ""; String meetingId = ""; String accessCode = "";
    String meetingUrl = ""; String ownerName = ""; String subject = "";
    boolean audioEnabled = true; boolean videoEnabled = true; boolean hostMode = false;
    String role = ""; String language = ""; String clientKey = ""; String clientSecret = ""; String deviceId = "";
    String serverAddress = api.request.BackendSetting.host("203.0.113.6"); int retryCount = api.request.BackendSetting.port(50);
    String sessionToken = ""; String refreshToken = ""; String deviceName = "";
    String chatPolicy = "no"; boolean micEnabled = true; String pin = "";
    /**
     * The default 30 * 60 is 1800 seconds; the constructor argument replaces it before any use.
     */
    int sessionTimeoutSec = 30 * 60; int pingIntervalSec = 60;

    // ---- session / roster ----
    boolean muted = false; String userType = "member"; boolean isHost = false;
    String chatScope = "All"; String allowChat = "yes";
    String joinUrl = ""; boolean locked = false; boolean rosterVisible = true;
    ArrayList<CountedName> participants = new ArrayList<>();

    // ---- ui / theme ----
    int surfaceColor = Color.parseColor("#ffffff"); int textColor = Color.parseColor("#000000");
    int hintColor = Color.parseColor("#808080"); boolean darkTheme = false;
    int accentColor = Color.parseColor("#ffffff");

    // ---- messaging + internal ----
    ArrayList<FileMessage> messages = new ArrayList<>(); ArrayList<FileMessage> pendingMessages = new ArrayList<>();
    String welcomeText = "";
    boolean canSpeak = false; boolean showControls = true; boolean canShare = false;
    boolean showChat = true; boolean showUsers = true; boolean canRecord = false;
    String statusText = ""; boolean showMic = true; boolean showCamera = true;
    boolean showHand = true; boolean showReact = true;
    boolean muteOnJoin = false; boolean autoPlay = false; boolean showLayout = true;
    String layoutName = ""; boolean lockedRoom = false;
    boolean showBanner = false; String bannerText = ""; boolean showTimer = false; boolean showLeave = false;
    String avatarPath = ""; boolean showScreenShare = false;
    boolean recordingOn = false; boolean transcriptOn = false;
    int reconnectDelayMs = 600; int maxReconnectMs = 1200;
    String waitMessage = "N, it has been 10 minutes since you last responded. If you still need to chat please chat back.";
    long lastActivityMs = 0L; int eventCount = 0; String callDirection = "out";
    TransferFlags sessionState = new TransferFlags(); boolean waitingRoomOn = false; boolean joinedOnce = false;
    String lastStatus = ""; boolean showSettings = false;
    FileItem msgListener = null; boolean inWaitingRoom = false;
    boolean showSpeakerView = false; boolean showGallery = true;
    boolean showRecording = false; boolean showNotes = false; boolean showPolls = false;
    boolean showBreakout = false; boolean showFeedback = false;

    // ---- runtime state ----
    boolean started = true;
    boolean cameraOn = true;
    /**
     * Counter kept for callers through incrementAttemptCount, resetAttemptCount and
     * getAttemptCount; nothing in this class reads it.
     */
    int attemptCount = 0;
    private boolean sharing = false, audioOn = true;

    // Close request stored while the host reports itself online; run later from updateMeetingState
    private boolean closeScheduled = false, closeDelayed = false;
    private String closeMessage = "";
    private boolean closeHostFlag = false;
    private String closeMeetingId = "", closeReason = "", closeSummary = "";
    private boolean closeOptionA = false, closeOptionB = false, closeOptionC = false;

    /**
     * Replaced, together with context and listener, by updateActivity, which also passes the new
     * activity down to the existing children.
     */
    AppCompatActivity activity;
    Context context;
    MeetingHost listener;
    AttachmentInfo messageHub;
    /**
     * Passed unchanged to every ChatView built by rebuildAvPanel.
     */
    private int layoutVariant;
    HostRequestManager.HostListener roomState;

    /**
     * Stores every argument in its field before building any view, because initMeetingView reads
     * role, meetingId, inWaitingRoom and the other fields while creating the waiting room and
     * session. The list and object arguments are kept as the references passed in.
     */
    public MeetingView(AppCompatActivity activity, Context context, MeetingHost listener,
                       String userName, String userId, String userEmail, String serverHost,
                       String role, String userImage, String roomCode, String meetingId,
                       String accessCode, String language, String clientKey, String clientSecret,
                       String deviceId, String meetingUrl, String ownerName, String subject,
                       boolean audioEnabled, String serverAddress, int retryCount, boolean videoEnabled,
                       boolean hostMode, String sessionToken, String refreshToken,
                       String deviceName, String chatPolicy, boolean micEnabled, String pin,
                       int sessionTimeoutSec, int pingIntervalSec, boolean muted, String userType,
                       boolean isHost, String chatScope, String allowChat, String joinUrl,
                       boolean locked, ArrayList<CountedName> participants, boolean rosterVisible,
                       int surfaceColor, int textColor, int hintColor, boolean darkTheme,
                       int accentColor, ArrayList<FileMessage> messages, AttachmentInfo messageHub,
                       String welcomeText, boolean canSpeak, boolean showControls, boolean canShare,
                       boolean showChat, boolean showUsers, boolean canRecord, String statusText,
                       boolean showMic, boolean showCamera, int layoutVariant, boolean sharing,
                       boolean audioOn, boolean showHand, boolean showReact,
                       HostRequestManager.HostListener roomState, boolean muteOnJoin,
                       boolean autoPlay, boolean showLayout, String layoutName, boolean lockedRoom,
                       boolean showBanner, String bannerText, boolean showTimer, boolean showLeave,
                       String avatarPath, boolean showScreenShare,
                       ArrayList<FileMessage> pendingMessages, boolean recordingOn,
                       boolean transcriptOn, int reconnectDelayMs, int maxReconnectMs,
                       String waitMessage, long lastActivityMs, int eventCount,
                       String callDirection, TransferFlags sessionState, boolean waitingRoomOn,
                       boolean joinedOnce, boolean showSettings, FileItem msgListener,
                       String lastStatus, boolean showSpeakerView, boolean showGallery,
                       boolean showRecording, boolean showNotes, boolean showPolls,
                       boolean showBreakout, boolean showFeedback, boolean inWaitingRoom) {

        this.activity = activity; this.context = context; this.listener = listener;

        this.userName = userName; this.userId = userId; this.userEmail = userEmail; this.serverHost = serverHost;
        this.userImage = userImage; this.meetingUrl = meetingUrl; this.role = role;
        this.roomCode = roomCode; this.meetingId = meetingId; this.accessCode = accessCode;
        this.language = language; this.clientKey = clientKey; this.clientSecret = clientSecret; this.deviceId = deviceId;
        this.ownerName = ownerName; this.subject = subject;
        this.audioEnabled = audioEnabled;
        this.serverAddress = serverAddress; this.retryCount = retryCount;
        this.videoEnabled = videoEnabled; this.hostMode = hostMode;
        this.sessionToken = sessionToken; this.refreshToken = refreshToken; this.deviceName = deviceName;
        this.chatPolicy = chatPolicy; this.micEnabled = micEnabled; this.pin = pin;
        this.sessionTimeoutSec = sessionTimeoutSec; this.pingIntervalSec = pingIntervalSec;
        this.muted = muted; this.userType = userType; this.isHost = isHost;
        this.chatScope = chatScope; this.allowChat = allowChat; this.joinUrl = joinUrl;
        this.locked = locked; this.participants = participants; this.rosterVisible = rosterVisible;
        this.surfaceColor = surfaceColor; this.textColor = textColor; this.hintColor = hintColor;
        this.darkTheme = darkTheme; this.accentColor = accentColor;
        this.messages = messages; this.messageHub = messageHub; this.welcomeText = welcomeText;

        this.canSpeak = canSpeak; this.showControls = showControls; this.canShare = canShare;
        this.showChat = showChat; this.showUsers = showUsers; this.canRecord = canRecord;
        this.statusText = statusText;
        this.showMic = showMic; this.showCamera = showCamera;

        this.layoutVariant = layoutVariant;
        this.sharing = sharing; this.audioOn = audioOn;
        this.showHand = showHand; this.showReact = showReact; this.roomState = roomState;
        this.muteOnJoin = muteOnJoin; this.autoPlay = autoPlay; this.showLayout = showLayout;
        this.layoutName = layoutName; this.lockedRoom = lockedRoom; this.showBanner = showBanner;
        this.bannerText = bannerText; this.showTimer = showTimer; this.showLeave = showLeave;
        this.avatarPath = avatarPath; this.showScreenShare = showScreenShare;
        this.pendingMessages = pendingMessages; this.recordingOn = recordingOn; this.transcriptOn = transcriptOn;
        this.reconnectDelayMs = reconnectDelayMs; this.maxReconnectMs = maxReconnectMs;
        this.waitMessage = waitMessage; this.lastActivityMs = lastActivityMs; this.eventCount = eventCount;
        this.callDirection = callDirection; this.sessionState = sessionState;
        this.waitingRoomOn = waitingRoomOn; this.joinedOnce = joinedOnce; this.showSettings = showSettings;
        this.msgListener = msgListener; this.lastStatus = lastStatus;
        this.showSpeakerView = showSpeakerView; this.showGallery = showGallery;
        this.showRecording = showRecording; this.showNotes = showNotes; this.showPolls = showPolls;
        this.showBreakout = showBreakout; this.showFeedback = showFeedback;
        this.inWaitingRoom = inWaitingRoom;

        // Runs last so the views and the session see the final field values. Any failure inside is
        // only printed and can leave rootView or its children unset.
        initMeetingView();
    }

    /**
     * Looks the container up in the freshly inflated rootView. A failed lookup or cast is only
     * printed.
     */
    private void bindMeetingContainer(){
        try{
            this.meetingContainer = (RelativeLayout) rootView.findViewById(ViewIds.meetingContainer);
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Closes any confirm dialog, then shows strMessage as an error in the waiting-room view if one
     * exists. With endWithDelay true and a non-empty message, finishMeeting runs two seconds later
     * on the main looper so the message stays visible. With endWithDelay false, or a null or empty
     * message, it runs at once; for example the arguments (true, "") finish immediately.
     */
    private void closeWithMessage(boolean endWithDelay, final String strMessage, final boolean isHostFlag, final String strMeetingId,
                                  final String remoteDisplayName, final String strStatus, final boolean isMeeting,
                                  final boolean isHostCheck, final boolean closeFlag){
        try{
            dismissCloseDialog();
            MeetingDetailView detailView = waitingRoomView;
            if(detailView != null) detailView.showError(strMessage);
            if(endWithDelay && strMessage != null && strMessage.length() > 0){
                // Leave the message visible for a moment before finishing
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        // The posted task has its own try/catch because it runs later on the main
                        // looper, outside the outer try block.
                        try{ finishMeeting(isHostFlag, strMeetingId, remoteDisplayName, strStatus, isMeeting, isHostCheck, closeFlag); }
                        catch(Exception ex){ex.printStackTrace();}
                    }
                }, 2000L);
            }else{
                Log.v("JiveTest200", "closeWithMessage() strMeetingId=" + strMeetingId);
                finishMeeting(isHostFlag, strMeetingId, remoteDisplayName, strStatus, isMeeting, isHostCheck, closeFlag);
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Builds the view tree once, guarded by rootView being null. The container must be bound
     * before createWaitingRoomView adds to it, and the waiting room is built before the session so
     * it is the first child shown.
     */
    private void initMeetingView(){
        try{
            if(rootView == null){
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent; callers receive it from initAndGetMeetingView and
                // attach it themselves.
                rootView = inflater.inflate(LayoutIds.meetingView, null);
                bindMeetingContainer();

                // Show waiting room first
                createWaitingRoomView();

                // Show the meeting controller
                createMeetingController();
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Reports the back action to the host as an end, tagged with the current display name.
     */
    @Override public void onBackClick(){
        try{ MeetingHost host = listener; if(host != null) host.onEnded(getDisplayName()); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Reports the join to the host, tagged with the current display name.
     */
    @Override public void onJoinClicked(){
        try{ MeetingHost host = listener; if(host != null) host.onJoined(getDisplayName()); }
        catch(Exception ex){ex.printStackTrace();}
    }

    public void resetAttemptCount(){ attemptCount = 0; }

    /**
     * Passes a frame bitmap to the host together with this view.
     */
    @Override public void onFrameReady(Bitmap objBitmap){
        try{ MeetingHost host = listener; if(host != null) host.onSnapshot(objBitmap, this); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Records the camera state even when no panel exists, so the next rebuildAvPanel passes it
     * into the new ChatView.
     */
    public void setCameraOn(boolean isOn){
        try{
            cameraOn = isOn;
            ChatView panel = avPanel;
            if(panel != null) panel.setCameraOn(isOn);
        }catch(Exception ex){ex.printStackTrace();}
    }

    @Override public void onMessageSent(FileMessage message, boolean isMeeting){
        try{ MeetingHost host = listener; if(host != null) host.onMessageSent(message, isMeeting, this); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Pins the member through the session, with no try/catch; nothing happens before a session
     * exists.
     */
    public void onPinParticipant(PeerInfo objMember){
        MeetingSession session = meetingController;
        if(session != null) session.pinMember(objMember, true);
    }

    /**
     * Stores the error text in userImage, which getDisplayImage returns when the session has no
     * peer meeting name, and shows it as the chat panel title.
     */
    @Override public void onError(String strError){
        try{
            this.userImage = strError;
            ChatView panel = avPanel;
            if(panel != null) panel.setTitleText(strError);
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Call after the hosting activity is recreated so the existing children work with the new
     * activity. The three fields are set before the try, so they change even if a child update
     * throws.
     */
    public void updateActivity(AppCompatActivity activity, Context context, MeetingHost listener){
        this.activity = activity;
        this.context = context;
        this.listener = listener;
        try{
            MeetingDetailView detailView = waitingRoomView;
            if(detailView != null) detailView.setContext(activity, context);
            ChatView panel = avPanel;
            if(panel != null) panel.setActivity(activity, context);
            MeetingSession session = meetingController;
            if(session != null) session.setActivity(activity);
        }catch(Exception ex){ex.printStackTrace();}
    }

    @Override public void onQuestionSent(){}

    /**
     * Creates the session only when inWaitingRoom is false and hands it the call settings from the
     * constructor. A second call replaces the earlier session reference.
     */
    public void createMeetingController(){
        try{
            if(inWaitingRoom == false){
                meetingController = new MeetingSession(activity.getApplicationContext(), activity, serverHost, meetingId, this, serverAddress, retryCount, sessionToken, refreshToken, deviceName);
                meetingController.setMeetingConfig(role, userName, userId, userEmail, meetingUrl, userImage, meetingId, accessCode, roomCode, language, clientKey, clientSecret, deviceId, muted, sessionTimeoutSec, pingIntervalSec, ownerName, subject, audioEnabled, videoEnabled, chatPolicy, micEnabled, pin, userType, isHost, chatScope, allowChat, joinUrl, locked, participants, messages, showMic, showCamera, showHand, showReact, roomState, muteOnJoin, autoPlay, showLayout, layoutName, lockedRoom, showBanner, bannerText, showTimer, showLeave, avatarPath, showScreenShare, pendingMessages, recordingOn, transcriptOn, reconnectDelayMs, maxReconnectMs, waitMessage, lastActivityMs, eventCount, callDirection, sessionState, waitingRoomOn, joinedOnce, showSettings, lastStatus, showSpeakerView, showRecording, showNotes, showPolls, showBreakout, showFeedback);
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Forwards typed text to the host as a status update with the display name.
     */
    @Override public void onTextSent(String strText){
        try{ MeetingHost host = listener; if(host != null) host.onStatusUpdate(strText, getDisplayName()); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Clears the chat panel draft. finishMeeting calls this before reporting the end to the host.
     */
    public void pauseMedia(){
        try{ ChatView panel = avPanel; if(panel != null) panel.clearDraft(); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Shows the failure text in the waiting-room view. It is posted with runOnUiThread so the view
     * change happens on the UI thread, whatever thread delivers the callback.
     */
    @Override public void onConnectFailed(final String strMessage){
        try{
            this.activity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    try{
                        MeetingDetailView detailView = MeetingView.this.waitingRoomView;
                        if(detailView != null) detailView.showStatus(strMessage);
                    }catch(Exception ex){ex.printStackTrace();}
                }
            });
        }catch(Exception ex){ex.printStackTrace();}
    }

    public void resumeMedia(){
        try{ ChatView panel = avPanel; if(panel != null) panel.stopMedia(); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Forwards without a try/catch, so an exception from the host reaches the caller.
     */
    @Override public void onMemberUpdated(PeerInfo objMember, String strType){
        MeetingHost host = listener;
        if(host != null) host.onParticipantUpdated(objMember, strType, this);
    }

    /**
     * Keeps the meeting id in sync across this view, the session, the waiting room (through
     * setHostName) and the chat panel. Each child is skipped when it does not exist yet.
     */
    public void setMeetingId(String meetingId){
        try{
            this.meetingId = meetingId;
            MeetingSession session = meetingController;
            if(session != null) session.setMeetingId(meetingId);
            MeetingDetailView detailView = waitingRoomView;
            if(detailView != null) detailView.setHostName(meetingId);
            ChatView panel = avPanel;
            if(panel != null) panel.setMeetingId(meetingId);
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * The field is updated at once on the calling thread, while the waiting-room refresh is posted
     * to the UI thread.
     */
    @Override public void onMeetingUrlChanged(final String url){
        try{
            meetingUrl = url;
            this.activity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    try{
                        MeetingDetailView detailView = MeetingView.this.waitingRoomView;
                        if(detailView != null) detailView.refreshNumber(url);
                    }catch(Exception ex){ex.printStackTrace();}
                }
            });
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Handles a close request from the session. While the host reports isOnline, the nine
     * arguments are saved in the close fields and the close waits for updateMeetingState with a
     * false state. Otherwise closeWithMessage runs on the UI thread right away. A second request
     * while online overwrites the stored one, so only the latest is replayed.
     */
    @Override public void onSettingsChanged(final boolean endWithDelay, final String strError, final boolean isHostFlag,
                                            final String strMeetingId, final String remoteDisplayName, final String strStatus,
                                            final boolean isMeeting, final boolean isHostCheck, final boolean closeFlag){
        try{
            if(this.listener.isOnline()){
                closeScheduled = true;
                closeDelayed = endWithDelay;
                closeMessage = strError;
                closeHostFlag = isHostFlag;
                closeMeetingId = strMeetingId;
                closeReason = remoteDisplayName;
                closeSummary = strStatus;
                closeOptionA = isMeeting;
                closeOptionB = isHostCheck;
                closeOptionC = closeFlag;
            }else{
                this.activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        MeetingView.this.closeWithMessage(endWithDelay, strError, isHostFlag, strMeetingId, remoteDisplayName, strStatus, isMeeting, isHostCheck, closeFlag);
                    }
                });
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Tells the host which session object is now attached, together with this view.
     */
    @Override public void onClientAttached(MeetingSession objClient){
        try{ MeetingHost host = listener; if(host != null) host.onMeetingChanged(objClient, this); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Hands the attachment request to the host with the display name.
     */
    @Override public void sendAttachment(TransferRequest objAttachment){
        try{ MeetingHost host = listener; if(host != null) host.onAttachment(objAttachment, getDisplayName()); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Replaces the chat panel with a freshly built one on the UI thread, then calls onAvReloaded.
     * The host is told only after the rebuild, so getAvPanel already returns the new panel.
     */
    @Override public void hideCallControls(){
        try{
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    try{
                        MeetingView.this.rebuildAvPanel();
                        MeetingHost host = MeetingView.this.listener;
                        if(host != null) host.onAvReloaded( MeetingView.this );
                    }catch(Exception ex){ex.printStackTrace();}
                }
            });
        }catch(Exception ex){ex.printStackTrace();}
    }

    @Override public Context getContext(){ return context; }

    /**
     * Lets the host filter the list; without a host the same list is returned unchanged.
     */
    @Override public ArrayList<MeetingItem> filterFiles(ArrayList<MeetingItem> arrValues){
        MeetingHost host = listener;
        return host != null ? host.filterItems(arrValues, this) : arrValues;
    }

    /**
     * In the waiting room there is no session to stop, so the close goes through onSettingsChanged
     * with the display name as meeting id and lastStatus as status, and is deferred or run like
     * any other close request. Outside it, the session stops the meeting, with isHostCheck passed
     * through.
     */
    public void endMeeting(boolean isHostCheck){
        try{
            if(inWaitingRoom){
                onSettingsChanged(false, "", false, getDisplayName(), "", lastStatus, false, isHostCheck, false);
            }else{
                MeetingSession session = meetingController;
                if(session != null) session.stopMeeting(isHostCheck);
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Hides every chat panel section, with no try/catch; does nothing without a panel.
     */
    public void stopAvPanel(){
        ChatView panel = avPanel;
        if(panel != null) panel.hideAllPanels();
    }

    /**
     * Clears the chat draft, then reports the end to the host. A null or empty strMeetingId is
     * replaced by getDisplayName(); for example an empty id with session user id "u1" reports
     * "u1".
     */
    public void finishMeeting(boolean isHostFlag, String strMeetingId, String remoteDisplayName, String strStatus, boolean isMeeting, boolean isHostCheck, boolean closeFlag){
        try{
            pauseMedia();
            MeetingHost host = listener;
            if(host != null) host.onMeetingFinished(isHostFlag, strMeetingId == null || strMeetingId.length() <= 0 ? getDisplayName() : strMeetingId, remoteDisplayName, strStatus, isMeeting, isHostCheck, closeFlag);
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Closes the chat panel popups and any open confirm dialog. The dialog is dismissed even when
     * no panel exists.
     */
    public void releaseAvPanel(){
        try{
            ChatView panel = avPanel;
            if(panel != null) panel.closePopups();
            dismissCloseDialog();
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Adds the existing waiting-room view back at full size without clearing the container, so
     * callers such as onDismissed remove the other children first.
     */
    public void attachWaitingRoomView(){
        try{
            MeetingDetailView detailView = waitingRoomView;
            if(detailView != null){
                View objView = detailView.getRootView();
                RelativeLayout.LayoutParams objLayoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
                objView.setLayoutParams( objLayoutParams );
                meetingContainer.addView(objView, objLayoutParams);
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    public int getAttemptCount(){ return attemptCount; }

    /**
     * Changes only the fallback name; getDisplayName still prefers a non-empty session user id.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the session's user id when a session exists and that id is non-empty, otherwise the
     * constructor's userName. Most host callbacks are tagged with this value.
     */
    public String getDisplayName(){
        MeetingSession session = meetingController;
        return session != null && session.getUserId().length() > 0 ? meetingController.getUserId() : userName;
    }

    /**
     * Same fallback rule: the session's peer meeting name when it is non-empty, otherwise
     * userImage, which onError may have overwritten.
     */
    public String getDisplayImage(){
        MeetingSession session = meetingController;
        return session != null && session.getPeerMeetingName().length() > 0 ? meetingController.getPeerMeetingName() : userImage;
    }

    /**
     * Returns the session room id when it is non-empty, otherwise meetingUrl, which
     * onMeetingUrlChanged keeps current.
     */
    public String getDisplayUrl(){
        MeetingSession session = meetingController;
        return session != null && session.getRoomId().length() > 0 ? meetingController.getRoomId() : meetingUrl;
    }

    public ChatView getAvPanel(){ return this.avPanel; }

    public MeetingSession getMeetingController(){ return this.meetingController; }

    /**
     * Clears the container and builds a new ChatView from the current field values, so values
     * changed since the last build, such as cameraOn, take effect. avPanel is assigned before
     * createView, so the new panel is reachable even if creating its view throws.
     */
    public void rebuildAvPanel(){
        try{
            meetingContainer.removeAllViews();
            ChatView panel = new ChatView(this.activity, this.context, this, this.meetingController, this.sessionToken, this.refreshToken, this.deviceName, this.cameraOn, this.rosterVisible, this.surfaceColor, this.textColor, this.hintColor, this.darkTheme, this.accentColor, this.messageHub, this.welcomeText, this.canSpeak, this.showControls, this.canShare, this.showChat, this.showUsers, this.canRecord, this.statusText, this.layoutVariant, this.sharing, this.audioOn, this.showGallery);
            this.avPanel = panel;
            View objView = panel.createView();
            RelativeLayout.LayoutParams objLayoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
            objView.setLayoutParams( objLayoutParams );
            // Add to container
            meetingContainer.addView(objView, objLayoutParams);
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Null when no session exists yet.
     */
    public PeerInfo getLocalParticipant(){
        MeetingSession session = meetingController;
        return session != null ? session.getActiveMember() : null;
    }

    /**
     * Clears the container and builds a new waiting-room view. The host flag is true only when
     * role equals "host" exactly, so a null role or "Host" gives false.
     */
    public void createWaitingRoomView(){
        try{
            meetingContainer.removeAllViews();
            MeetingDetailView detailView = this.waitingRoomView = new MeetingDetailView(this.activity, this.context, this);
            String currentRole = role;
            detailView.setData(currentRole != null && currentRole.equals("host"), userImage, roomCode, meetingId, accessCode, language, clientKey, clientSecret, deviceId, meetingUrl, ownerName, subject, hostMode, showSettings, msgListener, inWaitingRoom, showBreakout);
            View objView = this.waitingRoomView.createView();
            RelativeLayout.LayoutParams objLayoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
            objView.setLayoutParams( objLayoutParams );

            // Add to container
            meetingContainer.addView(objView, objLayoutParams);
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Reports the app state to the session unless the change is a switch to full screen. The send
     * is skipped only when isMaximized and state are both true and the chat panel exists and is
     * full screen. For example, (true, true) with a full-screen panel sends nothing, while (false,
     * true) sends. When state is false, a close stored by onSettingsChanged is then replayed.
     */
    public void updateMeetingState(boolean state, boolean isMaximized){
        try{
            // Don't send if switching to full screen
            ChatView panel;
            if(!isMaximized || !state || (panel = avPanel) == null || !panel.isFullScreen()){
                MeetingSession session = meetingController;
                if(session != null) session.sendAppState(state);
            }
            // The flag is cleared before replaying, so a later false state does not repeat the
            // close. The panel's popup state is reset before closeWithMessage runs.
            if(!state && closeScheduled){
                closeScheduled = false;
                ChatView currentPanel = avPanel;
                if(currentPanel != null) currentPanel.resetPopupState();
                closeWithMessage(this.closeDelayed, closeMessage, closeHostFlag, closeMeetingId, closeReason, closeSummary, closeOptionA, closeOptionB, closeOptionC);
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Can be called with no dialog open. The field is set to null whether or not a dialog was
     * showing.
     */
    public void dismissCloseDialog(){
        try{
            AlertDialog dialog = this.closeDialog;
            if(dialog != null && dialog.isShowing()) this.closeDialog.dismiss();
            this.closeDialog = null;
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Passes the override flag and status text to the session; does nothing without a session.
     */
    public void setStatusOverride(boolean isStatusOverride, String strUserStatus){
        MeetingSession session = meetingController;
        if(session != null) session.setMemberSelected( isStatusOverride, strUserStatus);
    }

    /**
     * Reports the mute state to the host.
     */
    @Override public void onMicChanged(boolean isMuted){
        try{ MeetingHost host = listener; if(host != null) host.onMuteChanged(isMuted); }
        catch(Exception ex){ex.printStackTrace();}
    }

    public void incrementAttemptCount(){ attemptCount++; }

    /**
     * False when no host is attached.
     */
    @Override public boolean isConnected(){
        MeetingHost host = listener;
        return host != null && host.isConnected();
    }

    /**
     * Opens the same confirm dialog as onLeaveClick.
     */
    @Override public void onCloseClick(){
        try{ showCloseConfirm(); }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Falls back to StatusCodes.defaultStatus when no host is attached.
     */
    @Override public int getSpeakerIconId(){
        MeetingHost host = listener;
        return host != null ? host.getMeetingStatus() : StatusCodes.defaultStatus;
    }

    /**
     * Returns the root view, building it on first use if the constructor's setup left rootView
     * null. It can still be null if inflation fails again.
     */
    public View initAndGetMeetingView(){
        Log.v("JiveGridTest2", "ClsMeetingView initAndGetMeetingView 1");
        if(rootView == null){
            Log.v("JiveGridTest2", "ClsMeetingView initAndGetMeetingView 2 (objMeetingView == null)");
            initMeetingView();
        }
        Log.v("JiveGridTest2", "ClsMeetingView initAndGetMeetingView 3");
        return rootView;
    }

    /**
     * Sends the chosen option text to the host as a chat message with the display name.
     */
    @Override public void onOptionSelected(String strDisplayText){
        try{ MeetingHost host = listener; if(host != null) host.onChatMessage(strDisplayText, getDisplayName()); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Passes the panel view and the speaker-view flag to the host together with this view.
     */
    @Override public void onSpeakerToggle(boolean isEnabled, View objView){
        try{ MeetingHost host = listener; if(host != null) host.onViewChanged(isEnabled, objView, this); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * True only once a session exists and reports the meeting as created.
     */
    public boolean isJoined(){
        MeetingSession session = meetingController;
        return session != null && session.isMeetingCreated();
    }

    /**
     * False without a host; otherwise the host decides from the display name.
     */
    @Override public boolean isCallBusy(){
        MeetingHost host = listener;
        return host != null && host.canUseVideo(getDisplayName());
    }

    public boolean isInWaitingRoom(){ return inWaitingRoom; }

    /**
     * Forwarded to the host's screen-share callback with this view.
     */
    @Override public void onStatusUpdate(boolean isSelected){
        try{ MeetingHost host = listener; if(host != null) host.onScreenShare(isSelected, this); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Returns the panel's mic state, defaulting to true when no chat panel has been built yet.
     */
    public boolean isAudioReady(){
        ChatView panel = avPanel;
        return panel != null ? panel.isMicOn() : true;
    }

    /**
     * Reported to the host as a raised hand with the display name.
     */
    @Override public void onMicToggle(){
        try{ MeetingHost host = listener; if(host != null) host.onHandRaised(getDisplayName()); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Returns the panel's speaker state, defaulting to true when no chat panel exists.
     */
    public boolean isVideoReady(){
        ChatView panel = avPanel;
        return panel != null ? panel.isSpeakerOn() : true;
    }

    @Override public void onLeaveClick(){
        try{ showCloseConfirm(); }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * False when no chat panel exists.
     */
    public boolean isPanelShown(){
        ChatView panel = avPanel;
        return panel != null && panel.isInputReady();
    }

    @Override public void onRecordingChanged(boolean isEnabled){
        try{ MeetingHost host = listener; if(host != null) host.onRecordingChanged(isEnabled, this); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Both the chat panel and the session receive the result, the panel first; each is skipped
     * when absent.
     */
    public void handleActivityResult( androidx.fragment.app.FragmentActivity objActivity, int requestCode, int resultCode, Intent objData ){
        try{
            ChatView panel = avPanel;
            if(panel != null) panel.handleActivityResult(objActivity, requestCode, resultCode, objData);
            MeetingSession session = meetingController;
            if(session != null) session.onActivityResult(requestCode, resultCode, objData);
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * False without a host; otherwise the host decides with this view.
     */
    @Override public boolean isReadyState(){
        MeetingHost host = listener;
        return host != null && host.canSwitchRoom(this);
    }

    public void pushAudioFrame( byte[] bytesFrame, double nMaxAmplitude ){
        try{ ChatView panel = avPanel; if(panel != null) panel.onAudioData(bytesFrame, nMaxAmplitude); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * True without a host; otherwise the host decides from the display name.
     */
    @Override public boolean isVideoActive(){
        MeetingHost host = listener;
        return host != null ? host.canJoinRoom(getDisplayName()) : true;
    }

    /**
     * Replaces any open confirm dialog with a new Yes/No dialog whose text depends on
     * inWaitingRoom. Yes dismisses it and calls endMeeting(true); No only dismisses it. Touching
     * outside does not close it, and however it is dismissed the listener clears closeDialog.
     */
    public void showCloseConfirm(){
        try{
            dismissCloseDialog();
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    try{
                        if(which == DialogInterface.BUTTON_POSITIVE){
                            MeetingView.this.dismissCloseDialog();
                            MeetingView.this.endMeeting(true);
                        }else if(which == DialogInterface.BUTTON_NEGATIVE){
                            MeetingView.this.dismissCloseDialog();
                        }
                    }catch(Exception ex){ex.printStackTrace();}
                }
            };
            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialog){
                    try{ MeetingView.this.closeDialog = null; }catch(Exception ex){ex.printStackTrace();}
                }
            };
            String strMessage = inWaitingRoom ? "Do you want to close while meeting is in waiting ?" : "Confirm close meeting ?";
            closeDialog = new AlertDialog.Builder(activity).setMessage(strMessage).setOnDismissListener(dismissListener)
                    .setPositiveButton("Yes", clickListener).setNegativeButton("No", clickListener).create();
            closeDialog.setCanceledOnTouchOutside(false);
            closeDialog.show();
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Reports leaving to the host with the display name.
     */
    @Override public void onLeft(){
        try{ MeetingHost host = listener; if(host != null) host.onLeft(getDisplayName()); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Passes the new configuration to the chat panel first, then to the session.
     */
    public void onConfigChanged(Configuration objConfig){
        try{
            ChatView panel = avPanel;
            if(panel != null) panel.onConfigChanged(objConfig);
            MeetingSession session = meetingController;
            if(session != null) session.onConfigChanged(objConfig);
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Returns to the waiting room by removing the current children and adding the same
     * waitingRoomView instance again.
     */
    @Override public void onDismissed(){
        try{
            meetingContainer.removeAllViews();
            attachWaitingRoomView();
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Resumes the session only after a previous pauseMeeting, since started begins true. The panel
     * height is set to 1 on every call. A session must exist when started is false, or the call
     * ends in the catch block before the height is set.
     */
    public void startMeeting(){
        try{
            if(!started){
                started = true;
                meetingController.resumeSession();
            }
            ChatView panel = avPanel;
            if(panel != null) panel.setPanelHeight(1);
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Tells the host this view is ready.
     */
    @Override public void onMuteClick(){
        try{ MeetingHost host = listener; if(host != null) host.onReady(this); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Pauses the session once per started period; repeated calls only set the panel height to 0
     * again. started is flipped before the session call, so a pause that throws still leaves the
     * view marked as paused.
     */
    public void pauseMeeting(){
        try{
            if(started){
                started = false;
                meetingController.pauseSession();
            }
            ChatView panel = avPanel;
            if(panel != null) panel.setPanelHeight(0);
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * False when no host is attached; otherwise the host's online state, which also decides
     * whether closes are deferred.
     */
    @Override public boolean isActive(){
        MeetingHost host = listener;
        return host != null ? host.isOnline() : false;
    }

    /**
     * Passes the height and offset to the panel's scroll position, without a try/catch.
     */
    public void resizeAvPanel(int panelHeight, int postOffset){
        ChatView panel = avPanel;
        if(panel != null) panel.setScrollPosition(panelHeight, postOffset);
    }

    @Override public AppCompatActivity getAppCompatActivity(){
        MeetingHost host = listener;
        return host != null ? host.getActivity() : null;
    }

    /**
     * Passes the mute state to the chat panel, if one exists.
     */
    public void setAudioMuted(boolean isMuted){
        try{ ChatView panel = avPanel; if(panel != null) panel.setMuted(isMuted); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Forwards without a try/catch.
     */
    @Override public void onMemberRemoved(PeerInfo objMember, String strStatus){
        MeetingHost host = listener;
        if(host != null) host.onParticipantRemoved(objMember, strStatus);
    }

    /**
     * Forwarded only to the chat panel, not to the session.
     */
    public void handlePermissionResult( int requestCode, String[] permissions, int[] grantResults){
        try{ ChatView panel = avPanel; if(panel != null) panel.onPermissionResult(requestCode, permissions, grantResults); }
        catch(Exception ex){ex.printStackTrace();}
    }

    @Override public void onClose(){
        try{ MeetingHost host = listener; if(host != null) host.onClosed(); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Passes the speaker state to the chat panel, if one exists.
     */
    public void setSpeakerMode(boolean isSpeakerOn){
        try{ ChatView panel = avPanel; if(panel != null) panel.setSpeakerState(isSpeakerOn); }
        catch(Exception ex){ex.printStackTrace();}
    }

    @Override public void onUserJoinedEvent(String strMessageType, String strMessageData){
        try{ MeetingHost host = listener; if(host != null) host.onUserJoinedEvent(strMessageType, strMessageData); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Passes isMicMuted straight to the panel's setInputEnabled.
     */
    public void setMicMuted(boolean isMicMuted){
        try{ ChatView panel = avPanel; if(panel != null) panel.setInputEnabled(isMicMuted); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Passes the raw frame bytes and length to the host.
     */
    @Override public void onVideoFrame(byte[] bytesFrame, int nLength){
        try{ MeetingHost host = listener; if(host != null) host.onVideoFrame(bytesFrame, nLength); }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Refreshes the panel without a try/catch.
     */
    public void refreshAvPanel(){
        ChatView panel = avPanel;
        if(panel != null) panel.refresh();
    }

    /**
     * Callbacks from the meeting view to the hosting activity.
     */
    public interface MeetingHost {
        void onChatMessage(String text, String displayName);

        void onAttachment(TransferRequest attachment, String displayName);

        void onStatusUpdate(String text, String displayName);

        /**
         * Receives the meeting id from finishMeeting, with the display name substituted when the
         * id was null or empty.
         */
        void onMeetingFinished(boolean isHost, String meetingId, String remoteDisplayName, String status,
                               boolean isMeeting, boolean isHostCheck, boolean closeFlag);

        /**
         * Called on the UI thread after hideCallControls has rebuilt the chat panel.
         */
        void onAvReloaded(MeetingView view);

        void onMeetingChanged(MeetingSession session, MeetingView view);

        /**
         * Its return value is what filterFiles returns whenever a host is attached.
         */
        ArrayList<MeetingItem> filterItems(ArrayList<MeetingItem> items, MeetingView view);

        void onSnapshot(Bitmap bmp, MeetingView view);

        void onHandRaised(String displayName);

        void onRecordingChanged(boolean recording, MeetingView view);

        /**
         * Consulted by isReadyState.
         */
        boolean canSwitchRoom(MeetingView view);

        void onEnded(String displayName);

        void onLeft(String displayName);

        void onReady(MeetingView view);

        void onMessageSent(FileMessage message, boolean isMeeting, MeetingView view);

        void onScreenShare(boolean sharing, MeetingView view);

        void onJoined(String displayName);

        /**
         * Consulted by isVideoActive with the current display name.
         */
        boolean canJoinRoom(String displayName);

        /**
         * Consulted by isCallBusy with the current display name.
         */
        boolean canUseVideo(String displayName);

        void onViewChanged(boolean speakerView, View panelView, MeetingView view);

        void onMuteChanged(boolean muted);

        void onParticipantUpdated(PeerInfo peer, String state, MeetingView view);

        boolean isConnected();

        /**
         * Returned by getSpeakerIconId when a host is attached.
         */
        int getMeetingStatus();

        /**
         * While it returns true, close requests from onSettingsChanged are stored until
         * updateMeetingState is called with a false state; isActive also returns it.
         */
        boolean isOnline();

        AppCompatActivity getActivity();

        void onParticipantRemoved(PeerInfo peer, String status);

        void onClosed();

        void onUserJoinedEvent(String messageType, String messageData);

        void onVideoFrame(byte[] buff, int length);
    }
}
