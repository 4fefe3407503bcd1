/*
 * Connects a meeting container view to the host app through one shared object. startSession builds
 * a MeetingContainerView with this bridge as its callback receiver, and each container callback is
 * then passed to the MeetingListener in listener, mostly inside try/catch blocks that print and
 * drop any exception. Screen-share frames are cached along with their view and session, so a
 * ScreenShareView that registers later is shown the latest frame straight away. forwardMeetingInfo
 * only reaches the container if startSession has run and release has not cleared the session
 * since.
 */
package com.synetra.jivelibrary.meeting;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.chat.MeetingSession;
import app.chat.host.HostRequestManager;
import app.meeting.view.MeetingContainerView;
import app.model.CountedName;
import app.transfer.MeetingItem;
import app.transfer.PeerInfo;
import app.transfer.TransferFlags;
import app.transfer.TransferRequest;
import app.dialogue.DialogueClient;

import app.bubble.model.BubbleConfig;
import app.bubble.model.BubbleCorner;
import app.bubble.model.BubbleOutline;
import app.bubble.model.BubbleShape;
import app.bubble.model.BubbleTail;
import app.bubble.model.CornerStyle;
import app.bubble.model.TailArrangement;

import com.quaravel.jivemsglib.lib.AttachmentInfo;
import com.quaravel.jivemsglib.lib.FileItem;
import com.quaravel.jivemsglib.lib.FileMessage;
import com.quaravel.jivemsglib.lib.FileUtils;

import java.util.ArrayList;

public class MeetingBridge implements MeetingContainerView.MeetingCallbacks {

    /**
     * Created eagerly, and getInstance always returns this same object, so every field below is
     * shared by all callers in the process.
     */
    private static MeetingBridge instance = new MeetingBridge();
    ScreenShareView screenShareView;
    MeetingListener listener;
    /**
     * Passed as the sharing flag into every container that startSession creates.
     */
    boolean sharingEnabled = false;
    public MeetingContainerView session;
    DialogueClient meetingSettings;
    ClsMeetingActivity meetingActivity;
    /**
     * lastScreen, lastScreenView and lastScreenSession hold the latest frame for replay in
     * setScreenShareView; closeScreenView clears only lastScreen, and that is the field that
     * decides whether a replay happens.
     */
    Bitmap lastScreen;
    MeetingView lastScreenView;
    MeetingContainerView lastScreenSession;

    /**
     * Frames arrive on whatever thread calls showScreenShare, which is why the full-screen
     * activity hops to the UI thread itself.
     */
    public interface ScreenShareView {
        void showBitmap(Bitmap bitmap, MeetingView view, MeetingContainerView session);
        boolean isPaused();
        void closeView();
    }

    public static MeetingBridge getInstance() {
        return instance;
    }

    /**
     * Builds the bubble style through FileUtils.buildConfig, converting its 2, 50, 50 and 12 dp
     * sizes to pixels for the given context's display, with no tail and Round_Corner_Rect for both
     * shape slots.
     */
    public BubbleConfig createRoundedStyle(Context context) {
        BubbleConfig style = FileUtils.buildConfig(
                FileUtils.dpToPx(context, 2f), 0, true,
                BubbleShape.Round_Corner_Rect,
                BubbleShape.Round_Corner_Rect,
                FileUtils.dpToPx(context, 50f),
                FileUtils.dpToPx(context, 50f),
                BubbleTail.None, 0f, 0f,
                TailArrangement.Left_Right, 0,
                BubbleCorner.RightBottom,
                FileUtils.dpToPx(context, 12f),
                BubbleOutline.Out, CornerStyle.Sharp);

        return style;
    }

    public DialogueClient getMeetingSettings() {
        return meetingSettings;
    }

    /**
     * Replaces any earlier session; the new container gets this bridge as its callbacks, so its
     * events come back through the overrides below.
     */
    public void startSession(AppCompatActivity activity, Context context, MeetingContainerView.MeetingHost host, String source, boolean audioEnabled, boolean loudVolume, int meetingSize) {
        this.session = new MeetingContainerView(activity, context, host, this, source, audioEnabled, loudVolume, sharingEnabled, meetingSize);
    }

    /**
     * Returns the registered view's paused flag, and false when no view is registered.
     */
    public boolean isScreenViewOpen() {
        if (this.screenShareView != null) {
            return this.screenShareView.isPaused();
        }
        return false;
    }

    /**
     * The frame is cached before the null check, so a frame that arrives with no view open is
     * still replayed when a view registers later.
     */
    public void showScreenShare(final Bitmap image, MeetingView oneView, MeetingContainerView session) {
        try {
            lastScreen = image;
            lastScreenView = oneView;
            lastScreenSession = session;
            if (this.screenShareView != null) {
                this.screenShareView.showBitmap(image, oneView, session);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cache is cleared first, so a view that registers later gets no stale frame even if
     * closeView throws.
     */
    public void closeScreenView() {
        lastScreen = null;
        try {
            if (this.screenShareView != null) {
                this.screenShareView.closeView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logVerbose(String tag, String message) {
        try {
            Log.v(tag, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After this the callbacks reach no listener, getActivity returns null and forwardMeetingInfo
     * does nothing; the registered screen view and cached frame are kept.
     */
    public void release() {
        this.session = null;
        this.listener = null;
    }

    @Override
    public void onSpeakingChanged(FileMessage peer, boolean speaking, String logEntry) {
        try {
            if (this.listener != null) {
                this.listener.onParticipantUpdate(peer, speaking, logEntry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike most relays here, this one has no try/catch, so a listener exception reaches the
     * container.
     */
    @Override
    public void onPrivateCallResponse(PeerInfo peer, String state) {
        if (this.listener != null) {
            this.listener.onRequestAction(peer, state);
        }
    }
    /**
     * Hands back the same list object unchanged, whatever view is passed.
     */
    @Override
    public ArrayList<MeetingItem> filterMeetingItems(ArrayList<MeetingItem> files, MeetingView oneView) {
        return files;
    }

    @Override
    public void onShareChanged(TransferRequest request, String otherUserId) {
        try {
            if (this.listener != null) {
                this.listener.onDataReceived(request, otherUserId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChatMessage(String statusText, String extraInfo) {
        try {
            if (this.listener != null) {
                this.listener.onStatusText(statusText, extraInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Errors are not forwarded to the listener
    @Override
    public void onStatusMessage(String errorText, String extraInfo) {
    }

    @Override
    public void onUserJoined(String joinedUser, String extraInfo) {
        try {
            if (this.listener != null) {
                this.listener.onNotice(joinedUser, extraInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also unwrapped, so listener exceptions propagate to the caller.
     */
    @Override
    public void onOpenMeetingRequest(PeerInfo peer, String action, String extra) {
        if (this.listener != null) {
            this.listener.onRemoteAction(peer, action, extra);
        }
    }

    /**
     * Null whenever no listener is set, so the container must handle a missing activity.
     */
    @Override
    public AppCompatActivity getActivity() {
        if (this.listener != null) {
            return this.listener.getActivity();
        }
        return null;
    }

    @Override
    public void onMeetingAction(MeetingSession session, MeetingView oneView) {
        try {
            if (this.listener != null) {
                this.listener.onCallEvent(session, oneView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Relayed as onMeetingConfigChanged with all seven arguments in the same order.
     */
    @Override
    public void onMeetingEnded(boolean canceled, String endMessage, String raisedHand, String zoomed, boolean fromWeb, boolean sharing, boolean talking) {
        try {
            if (this.listener != null) {
                this.listener.onMeetingConfigChanged(canceled, endMessage, raisedHand, zoomed, fromWeb, sharing, talking);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMeetingSelected(MeetingView oneView) {
        try {
            if (this.listener != null) {
                this.listener.onScreenShareStateChanged(oneView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScreenShareView(ScreenShareView screenShareView) {
        this.screenShareView = screenShareView;
        // A view that opens while a screen is shared starts with its latest frame.
        if (screenShareView != null && lastScreen != null) {
            // The bitmap is copied to a local so that a later closeScreenView does not change what
            // gets shown; view and session are read only when the task runs. Posting to the main
            // looper delays the call until the caller returns, so the activity, which registers
            // before setContentView, has its image view bound by the time the frame arrives.
            final Bitmap screen = lastScreen;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(
                    () -> screenShareView.showBitmap(screen, lastScreenView, lastScreenSession));
        }
    }

    /**
     * Host-side receiver: each method is the target of one container callback, with a different
     * name; onStatusMessage has no counterpart.
     */
    public interface MeetingListener {
        void onStatusText(String statusText, String extraInfo);

        void onParticipantUpdate(FileMessage peer, boolean speaking, String logEntry);

        void onDataReceived(TransferRequest request, String otherUserId);

        void onNotice(String joinedUser, String extraInfo);

        void onMeetingConfigChanged(boolean canceled, String endMessage, String raisedHand, String zoomed, boolean fromWeb, boolean sharing, boolean talking);

        void onScreenShareStateChanged(MeetingView oneView);

        void onCallEvent(MeetingSession session, MeetingView oneView);

        void onRemoteAction(PeerInfo peer, String action, String extra);

        AppCompatActivity getActivity();

        void onRequestAction(PeerInfo peer, String action);
    }

    public void setMeetingActivity(ClsMeetingActivity meetingActivity) {
        // Logs the activity's toString, or "null", at verbose level before storing it.
        logVerbose("JiveWaitingTest1", "setObjMeetingActivity objMeetingActivity=" + (meetingActivity != null
                ? meetingActivity.toString() : "null"));

        this.meetingActivity = meetingActivity;
    }

    public void forwardMeetingInfo(String peerId, String displayName, String appName, String status, String appIcon, String encryptedPayload, String signature,
                                   String groupId, String groupName, String groupIcon, String requestUuid, String publicKey,
                                   String hostTeamId, String address, String hostIcon, String hostedFileId, boolean allowGroupCall,
                                   String callType, int hostPlatform, boolean showStatus, boolean showUserStatus,
                                   String avatarEncoding, String userKey, String acctkey, String appInfo, boolean isHostMeeting,
                                   String roomResult, int distanceValue, int txMode, boolean isGuestHost, String chatStatusCode,
                                   boolean noCache, String hostTeamColour, String hostTeamName, String roomId, boolean isModerator,
                                   ArrayList<CountedName> countedNames, boolean isAuthenticated, int hostContentPage, int authHandled, int durationSeconds,
                                   boolean isReadOnly, int actionPolicy, ArrayList<FileMessage> files, AttachmentInfo attachmentInfo,
                                   String reason, boolean pauseHostAudioMusic, boolean showJoinPrompt, boolean hostVideoState,
                                   boolean hostMicState, boolean hostVolumeState, boolean hostVisibilityState, String hostPosition, boolean hostOnStage,
                                   boolean hostLayoutTiled, int hostLayoutPlacement, boolean hostMuted, boolean hostFullScreen,
                                   boolean hostRaisedHand, boolean hostTypingStatus, HostRequestManager.HostListener hostListener, boolean notifyOnLeave, boolean notifyOnJoin,
                                   boolean pauseHostAudio, String hostStatus, boolean walletVerified, boolean paymentAllowed, String videoUrl,
                                   boolean reactionsAllowed, boolean callSoundOn, String theme, boolean suspended, ArrayList<FileMessage> hostedFiles,
                                   boolean filesAllowed, boolean showVideoPlayer, int hostColorTone, int hostPickPage, String hostPickMessage,
                                   long hostPickTimestamp, int hostBackgroundResId, String meetingUrl, TransferFlags transferFlags, boolean allowJoiningAnother,
                                   boolean offGroupFile, boolean showAddTeamMembers, FileItem avatarFileItem, String avatarFileId,
                                   boolean showLeaveOption, boolean showWaitingPage, boolean isPlainUser, boolean hideLeaveAndMore,
                                   boolean isHostConnecting, boolean showMoveToGroup, boolean showTip, boolean allowHostRequest) {
        // With no session every argument is silently dropped; otherwise the arguments are passed
        // to initMeeting in the same order as they are declared.
        if (session != null) {
            this.session.initMeeting(peerId, displayName, appName, status, appIcon, encryptedPayload, signature, groupId,
                    groupName, groupIcon, requestUuid, publicKey, hostTeamId, address, hostIcon, hostedFileId, allowGroupCall, callType,
                    hostPlatform, showStatus, showUserStatus, avatarEncoding, userKey, acctkey, appInfo, isHostMeeting, roomResult, distanceValue,
                    txMode, isGuestHost, chatStatusCode, noCache, hostTeamColour, hostTeamName, roomId, isModerator, countedNames, isAuthenticated, hostContentPage,
                    authHandled, durationSeconds, isReadOnly, actionPolicy, files, attachmentInfo, reason, pauseHostAudioMusic, showJoinPrompt,
                    hostVideoState, hostMicState, hostVolumeState, hostVisibilityState, hostPosition, hostOnStage, hostLayoutTiled, hostLayoutPlacement,
                    hostMuted, hostFullScreen, hostRaisedHand, hostTypingStatus, hostListener, notifyOnLeave, notifyOnJoin, pauseHostAudio, hostStatus, walletVerified,
                    paymentAllowed, videoUrl, reactionsAllowed, callSoundOn, theme, suspended, hostedFiles, filesAllowed, showVideoPlayer, hostColorTone,
                    hostPickPage, hostPickMessage, hostPickTimestamp, hostBackgroundResId, meetingUrl, transferFlags, allowJoiningAnother,
                    offGroupFile, showAddTeamMembers, avatarFileItem, avatarFileId, showLeaveOption, showWaitingPage, isPlainUser, hideLeaveAndMore,
                    isHostConnecting, showMoveToGroup, showTip, allowHostRequest);
        }
    }

}
