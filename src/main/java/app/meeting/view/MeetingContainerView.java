package app.meeting.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import app.chat.MeetingSession;
import app.chat.StatusCodes;
import app.chat.host.HostRequestManager;
import app.model.CountedName;
import app.transfer.MeetingItem;
import app.transfer.PeerInfo;
import app.transfer.TransferFlags;
import app.transfer.TransferRequest;
import c.d.e.meeting.pager.MeetingsPagerAdapter;
import c.d.e.meeting.pager2.MeetingsGridPagerAdapter;

import com.quaravel.jivemsglib.lib.AttachmentInfo;
import com.quaravel.jivemsglib.lib.FileItem;
import com.quaravel.jivemsglib.lib.FileMessage;
import com.synetra.jivelibrary.meeting.MeetingBridge;
import com.synetra.jivelibrary.meeting.MeetingView;

import java.util.ArrayList;

/**
 * Holds the open meetings (one MeetingView each) of a meeting screen: a row of tabs with the
 * meetings' names over a pager that shows one meeting ("tabs", ViewPager) or the meetings side by
 * side ("grid", ViewPager2). It answers each MeetingView as its host and hands the events on to
 * MeetingCallbacks (the app's MeetingManager or the library's MeetingBridge) and MeetingHost (the
 * screen).
 */
public class MeetingContainerView implements MeetingView.MeetingHost {

    public interface MeetingCallbacks {
        void onSpeakingChanged(FileMessage message, boolean flag, String meetingId);

        void onPrivateCallResponse(PeerInfo peer, String meetingId);

        ArrayList<MeetingItem> filterMeetingItems(ArrayList<MeetingItem> items, MeetingView view);

        void onShareChanged(TransferRequest item, String eventType);

        void onChatMessage(String message, String meetingId);

        void onStatusMessage(String meetingId, String message);

        void onUserJoined(String meetingId, String userId);

        void onOpenMeetingRequest(PeerInfo peer, String meetingTitle, String meetingId);

        AppCompatActivity getActivity();

        void onMeetingAction(MeetingSession session, MeetingView view);

        void onMeetingEnded(boolean notify, String id, String callId, String meetingId, boolean todo, boolean isAgent,
                            boolean notificationBridge);

        void onMeetingSelected(MeetingView view);
    }

    /** The screen that shows this container. */
    public interface MeetingHost {
        void onHasMeetingsChanged(boolean hasMeetings);

        /** True while the screen is in the background; closes wait until it is back. */
        boolean isInMeeting();
    }

    AppCompatActivity activity;
    Context context;
    MeetingHost host;
    MeetingCallbacks callbacks;
    String topicName;
    boolean audioEnabled, loudVolume, sharingEnabled;
    int meetingSize;
    ArrayList<MeetingView> meetings = new ArrayList<>();
    MeetingView currentMeeting;
    LinearLayout rootView, tabs;
    View pager;

    public MeetingContainerView(AppCompatActivity activity, Context context, MeetingHost host, MeetingCallbacks callbacks,
                                String topicName, boolean audioEnabled, boolean loudVolume, boolean sharingEnabled,
                                int meetingSize) {
        this.activity = activity;
        this.context = context;
        this.host = host;
        this.callbacks = callbacks;
        this.topicName = topicName;
        this.audioEnabled = audioEnabled;
        this.loudVolume = loudVolume;
        this.sharingEnabled = sharingEnabled;
        this.meetingSize = meetingSize;
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        tabs = new LinearLayout(context);
        rootView.addView(tabs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Opens one more meeting. The arguments are the meeting's, in MeetingView's order: they go to
     * its constructor as they are.
     */
    public void initMeeting(String meetingId, String connId, String meetingKey, String memberId, String memberType,
                            String meetingName, String meetingPassword, String memberName, String meetingDescription,
                            String meetingDate, String meetingTime, String meetingDuration, String timeOffset,
                            String meetingNumber, String deviceId, String features, boolean callCompleteApi,
                            String serverIp, int serverPort, boolean needMemberDropDown, boolean displayOnlyName,
                            String appDirPath, String baseUrl, String sessionId, String startDataManager,
                            boolean isControlledMeeting, String tag, int hostConnectionTimeout,
                            int nonHostConnectionTimeout, boolean callInvitationApi, String afterMakeHostType,
                            boolean downloadOldMessages, String typeOfMsgParsing, String allowToRemoveInactiveMember,
                            String addMemberAction, boolean includeAllMsgsInAll, ArrayList<CountedName> appActions,
                            boolean hideSubtitle, int surfaceColor, int textColor, int hintColor, boolean darkTheme,
                            int accentColor, ArrayList<FileMessage> messages, AttachmentInfo messageHelper,
                            String welcomeText, boolean canSpeak, boolean showControls, boolean canShare,
                            boolean showChat, boolean showUsers, boolean showTimeInAMPM, String msgTypeToShowMetaData,
                            boolean showMemberActions, boolean showMemberType, int layoutVariant, boolean sharing,
                            boolean audioOn, boolean showMemberInList, boolean canCohostSendMsgToAll,
                            HostRequestManager.HostListener hostListener, boolean notifyHostOtherJoiningStatus,
                            boolean notifyMemberOtherJoiningStatus, boolean notifyJoiningStatusByTag,
                            String memberTypeForJoiningStatus, boolean notifyHostOtherLeavingStatus,
                            boolean notifyMemberOtherLeavingStatus, String memberTypeForLeavingStatus,
                            boolean updateMeetingNameByTagOrType, boolean updateMeetingNameByTag,
                            String tagOrTypeToUpdateMeeting, boolean canHostWaitForNextJoin,
                            ArrayList<FileMessage> pendingMessages, boolean notifyMemberOnIdleChat,
                            boolean notifyCohostOnIdleChat, int idleNotifyTime, int idleCloseTime, String idleNotifyMsg,
                            long lastActivityMs, int eventCount, String callDirection, TransferFlags socketEnable,
                            boolean showTabsForMembers, boolean hideAllOnMemberLeaving,
                            boolean showMemberImageAndDecline, FileItem memberImage, String lastStatus,
                            boolean showSpeakerView, boolean showGallery, boolean showRecording, boolean showNotes,
                            boolean showPolls, boolean isScheduledMeeting, boolean showFeedback, boolean isWaitingPage) {
        try {
            MeetingView view = new MeetingView(activity, context, this, meetingId, connId, meetingKey, memberId, memberType,
                    meetingName, meetingPassword, memberName, meetingDescription, meetingDate, meetingTime, meetingDuration,
                    timeOffset, meetingNumber, deviceId, features, callCompleteApi, serverIp, serverPort, needMemberDropDown,
                    displayOnlyName, appDirPath, baseUrl, sessionId, startDataManager, isControlledMeeting, tag,
                    hostConnectionTimeout, nonHostConnectionTimeout, callInvitationApi, afterMakeHostType,
                    downloadOldMessages, typeOfMsgParsing, allowToRemoveInactiveMember, addMemberAction,
                    includeAllMsgsInAll, appActions, hideSubtitle, surfaceColor, textColor, hintColor, darkTheme,
                    accentColor, messages, messageHelper, welcomeText, canSpeak, showControls, canShare, showChat,
                    showUsers, showTimeInAMPM, msgTypeToShowMetaData, showMemberActions, showMemberType, layoutVariant,
                    sharing, audioOn, showMemberInList, canCohostSendMsgToAll, hostListener, notifyHostOtherJoiningStatus,
                    notifyMemberOtherJoiningStatus, notifyJoiningStatusByTag, memberTypeForJoiningStatus,
                    notifyHostOtherLeavingStatus, notifyMemberOtherLeavingStatus, memberTypeForLeavingStatus,
                    updateMeetingNameByTagOrType, updateMeetingNameByTag, tagOrTypeToUpdateMeeting,
                    canHostWaitForNextJoin, pendingMessages, notifyMemberOnIdleChat, notifyCohostOnIdleChat,
                    idleNotifyTime, idleCloseTime, idleNotifyMsg, lastActivityMs, eventCount, callDirection, socketEnable,
                    showTabsForMembers, hideAllOnMemberLeaving, showMemberImageAndDecline, memberImage, lastStatus,
                    showSpeakerView, showGallery, showRecording, showNotes, showPolls, isScheduledMeeting, showFeedback,
                    isWaitingPage);
            meetings.add(view);
            currentMeeting = view;
            refreshLayout();
            if (host != null) {
                host.onHasMeetingsChanged(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Rebuilds the tabs and the pager from the open meetings. */
    void refreshLayout() {
        try {
            tabs.removeAllViews();
            for (final MeetingView view : meetings) {
                Button tab = new Button(context);
                tab.setText(view.getDisplayImage());
                tab.setSelected(view == currentMeeting);
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectMeeting(view);
                    }
                });
                tabs.addView(tab);
            }
            // The old pager's fragments leave its activity before the pager goes.
            if (pager instanceof ViewPager) {
                ((ViewPager) pager).setAdapter(null);
            } else if (pager instanceof ViewPager2) {
                ((ViewPager2) pager).setAdapter(null);
            }
            if (pager != null) {
                rootView.removeView(pager);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
            if ("grid".equals(topicName)) {
                ViewPager2 grid = new ViewPager2(context);
                grid.setId(View.generateViewId());
                grid.setAdapter(new MeetingsGridPagerAdapter(activity.getSupportFragmentManager(), activity.getLifecycle(), meetings));
                grid.setCurrentItem(Math.max(0, meetings.indexOf(currentMeeting)), false);
                grid.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        if (position < meetings.size()) {
                            currentMeeting = meetings.get(position);
                        }
                    }
                });
                pager = grid;
            } else {
                ViewPager tabPager = new ViewPager(context);
                tabPager.setId(View.generateViewId());
                tabPager.setAdapter(new MeetingsPagerAdapter(activity.getSupportFragmentManager(), meetings.size(), meetings));
                tabPager.setCurrentItem(Math.max(0, meetings.indexOf(currentMeeting)), false);
                tabPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        if (position < meetings.size()) {
                            currentMeeting = meetings.get(position);
                        }
                    }
                });
                pager = tabPager;
            }
            rootView.addView(pager, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void selectMeeting(MeetingView view) {
        try {
            currentMeeting = view;
            if (pager instanceof ViewPager) {
                ((ViewPager) pager).setCurrentItem(meetings.indexOf(view));
            } else {
                ((ViewPager2) pager).setCurrentItem(meetings.indexOf(view));
            }
            if (callbacks != null) {
                callbacks.onMeetingSelected(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MeetingView findMeeting(String displayName) {
        for (MeetingView view : meetings) {
            if (view.getDisplayName().equals(displayName)) {
                return view;
            }
        }
        return null;
    }

    public View getView() {
        return rootView;
    }

    public View getRootView() {
        return rootView;
    }

    public ArrayList<MeetingView> getMeetings() {
        return meetings;
    }

    public MeetingView getCurrentMeeting() {
        return currentMeeting;
    }

    public boolean canJoinMeeting() {
        return meetings.size() < meetingSize;
    }

    public void attach(AppCompatActivity activity, Context context, MeetingHost host) {
        updateContext(activity, context, host);
    }

    public void updateContext(AppCompatActivity activity, Context context, MeetingHost host) {
        this.activity = activity;
        this.context = context;
        this.host = host;
        for (MeetingView view : meetings) {
            view.updateActivity(activity, context, this);
        }
        refreshLayout();
    }

    /** Silences the microphones while the phone has a call of its own (true) and gives them back (false). */
    public void setFullscreen(boolean phoneCallActive) {
        for (MeetingView view : meetings) {
            view.setAudioMuted(phoneCallActive);
        }
    }

    public void hideVideoById(String meetingId) {
        MeetingView view = findMeeting(meetingId);
        if (view != null) {
            view.stopAvPanel();
        }
    }

    /** The connection came back: each meeting picks its session up again. */
    public void refreshAllMeetings() {
        for (MeetingView view : meetings) {
            view.startMeeting();
        }
    }

    /** The connection went away: each meeting pauses its session. */
    public void resumeAllMeetings() {
        for (MeetingView view : meetings) {
            view.pauseMeeting();
        }
    }

    public void updateAllLayouts(int keyboardHeight, int keyboardModifier) {
        for (MeetingView view : meetings) {
            view.resizeAvPanel(keyboardHeight, keyboardModifier);
        }
    }

    /** The signed-in user's name changed: each open meeting goes on under the new one. */
    public void onNameChanged(String name) {
        for (MeetingView view : meetings) {
            view.setUserName(name);
        }
    }

    public void refreshAllViews() {
        for (MeetingView view : meetings) {
            view.refreshAvPanel();
        }
    }

    /** The screen went to the background (paused) or came back. */
    public void applyViewFlags(boolean paused, boolean isMaximized) {
        for (MeetingView view : new ArrayList<>(meetings)) {
            view.updateMeetingState(paused, isMaximized);
        }
    }

    public void updateSelectedIcon() {
        refreshLayout();
    }

    public void onActivityResult(androidx.fragment.app.FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        if (currentMeeting != null) {
            currentMeeting.handleActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onConfigChanged(Configuration config) {
        for (MeetingView view : meetings) {
            view.onConfigChanged(config);
        }
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (MeetingView view : meetings) {
            view.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    /** The microphone permission came: the meetings' microphones may start. */
    public void checkAudioReady() {
        for (MeetingView view : meetings) {
            view.resumeMedia();
        }
    }

    public void stopAudioEngine() {
        for (MeetingView view : meetings) {
            view.pauseMedia();
        }
    }

    /** Answers a private call that a member of meeting meetingId asked for. */
    public void updateMeetingStatus(boolean accepted, String meetingId, String memberConnectionId) {
        try {
            for (MeetingView view : meetings) {
                MeetingSession session = view.getMeetingController();
                if (view.getDisplayName().equals(meetingId) && session != null && session.findMember(memberConnectionId) != null) {
                    session.answerPrivateCall(accepted, memberConnectionId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- MeetingView.MeetingHost ----

    @Override
    public void onChatMessage(String text, String displayName) {
        if (callbacks != null) {
            callbacks.onChatMessage(text, displayName);
        }
    }

    @Override
    public void onAttachment(TransferRequest attachment, String displayName) {
        if (callbacks != null) {
            callbacks.onShareChanged(attachment, displayName);
        }
    }

    @Override
    public void onStatusUpdate(String text, String displayName) {
        if (callbacks != null) {
            callbacks.onStatusMessage(displayName, text);
        }
    }

    /**
     * A meeting closed: it leaves the container first, so that the callbacks see the meetings that
     * remain. The host's end (isHostCheck) also completes the meeting on the backend.
     */
    @Override
    public void onMeetingFinished(boolean isHost, String meetingId, String remoteDisplayName, String status,
                                  boolean isMeeting, boolean isHostCheck, boolean closeFlag) {
        try {
            MeetingView view = findMeeting(meetingId);
            String memberRef = "";
            if (view != null) {
                if (view.getMeetingController() != null) {
                    memberRef = view.getMeetingController().getLocalId();
                }
                view.releaseAvPanel();
                meetings.remove(view);
                if (currentMeeting == view) {
                    currentMeeting = meetings.isEmpty() ? null : meetings.get(0);
                }
            }
            refreshLayout();
            if (callbacks != null) {
                callbacks.onMeetingEnded(isHost && isHostCheck, meetingId, memberRef, meetingId, false, false, false);
            }
            if (host != null) {
                host.onHasMeetingsChanged(!meetings.isEmpty());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAvReloaded(MeetingView view) {
        refreshLayout();
    }

    @Override
    public void onMeetingChanged(MeetingSession session, MeetingView view) {
        if (callbacks != null) {
            callbacks.onMeetingAction(session, view);
        }
    }

    @Override
    public ArrayList<MeetingItem> filterItems(ArrayList<MeetingItem> items, MeetingView view) {
        return callbacks != null ? callbacks.filterMeetingItems(items, view) : items;
    }

    /** A frame of a shared screen: shown in the meeting and in the full-screen view when open. */
    @Override
    public void onSnapshot(final Bitmap bmp, final MeetingView view) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view.getAvPanel() != null) {
                    view.getAvPanel().showSharedScreen(bmp);
                }
            }
        });
        MeetingBridge.getInstance().showScreenShare(bmp, view, this);
    }

    @Override
    public void onHandRaised(String displayName) {
        MeetingView view = findMeeting(displayName);
        if (view != null) {
            view.setStatusOverride(true, "hand");
        }
    }

    @Override
    public void onRecordingChanged(boolean recording, MeetingView view) {
    }

    @Override
    public boolean canSwitchRoom(MeetingView view) {
        return meetings.contains(view);
    }

    @Override
    public void onEnded(String displayName) {
        MeetingView view = findMeeting(displayName);
        if (view != null) {
            view.showCloseConfirm();
        }
    }

    @Override
    public void onLeft(String displayName) {
        if (callbacks != null) {
            callbacks.onStatusMessage(displayName, "left");
        }
    }

    @Override
    public void onReady(MeetingView view) {
        selectMeeting(view);
    }

    @Override
    public void onMessageSent(FileMessage message, boolean isMeeting, MeetingView view) {
        if (callbacks != null) {
            callbacks.onSpeakingChanged(message, isMeeting, view.getDisplayName());
        }
    }

    @Override
    public void onScreenShare(boolean sharing, MeetingView view) {
        if (callbacks != null) {
            callbacks.onStatusMessage(view.getDisplayName(), sharing ? "sharing" : "notsharing");
        }
    }

    @Override
    public void onJoined(String displayName) {
        if (callbacks != null) {
            callbacks.onUserJoined(displayName, displayName);
        }
    }

    @Override
    public boolean canJoinRoom(String displayName) {
        return findMeeting(displayName) != null;
    }

    @Override
    public boolean canUseVideo(String displayName) {
        return false;
    }

    @Override
    public void onViewChanged(boolean speakerView, View panelView, MeetingView view) {
    }

    @Override
    public void onMuteChanged(boolean muted) {
    }

    /** A member asked this one for a private call, or answered this one's request. */
    @Override
    public void onParticipantUpdated(PeerInfo peer, String state, MeetingView view) {
        if (callbacks == null) {
            return;
        }
        if (MeetingSession.PRIVATE_CALL.equals(state)) {
            callbacks.onOpenMeetingRequest(peer, view.getDisplayImage(), view.getDisplayName());
        } else if (state.startsWith(MeetingSession.PRIVATE_CALL_RESPONSE)) {
            callbacks.onPrivateCallResponse(peer, view.getDisplayName());
        }
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public int getMeetingStatus() {
        return StatusCodes.defaultStatus;
    }

    @Override
    public boolean isOnline() {
        return host != null && host.isInMeeting();
    }

    @Override
    public AppCompatActivity getActivity() {
        return activity;
    }

    @Override
    public void onParticipantRemoved(PeerInfo peer, String status) {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onUserJoinedEvent(String messageType, String messageData) {
        if (callbacks != null) {
            callbacks.onUserJoined(messageType, messageData);
        }
    }

    @Override
    public void onVideoFrame(byte[] buff, int length) {
    }
}
