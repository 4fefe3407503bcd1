package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import app.chat.host.HostRequestManager;
import app.chat.view.ChatView;
import app.filesocket.SocketFileTransfer;
import app.filesocket.TaskQueue;
import app.model.CountedName;
import app.screenshare.ScreenShareManager;
import app.transfer.FileEntry;
import app.transfer.FileInfo;
import app.transfer.PeerInfo;
import app.transfer.TransferFlags;
import app.transfer.TransferRequest;
import c.d.e.queue.QueueManager;

import com.quaravel.jivemsglib.lib.FileItem;
import com.quaravel.jivemsglib.lib.FileMessage;
import com.quaravel.jivemsglib.lib.FileUtils;
import com.synetra.jivelibrary.meeting.MeetingBridge;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One member's connection to one meeting on the meeting server. It joins with the meeting's id and
 * key, keeps the member list, and carries the meeting's messages: chat text (resent per member
 * until acknowledged), member status (mute), private call requests, the file blocks of
 * SocketFileTransfer and the screen blocks of ScreenShareManager.
 *
 * The connection is one TCP socket. Each frame is a type byte ('T' text, 'B' binary), a 4-byte
 * length and the payload. Text frames are JSON objects with an "action". Binary frames start with
 * a 4-digit member count and as many 15-byte connection ids: the addressees on the way out (none
 * means everyone), the sender on the way in; then a marker byte (F file, 7 and 5 screen) and the
 * data.
 */
public class MeetingSession implements TaskQueue.QueueListener, ScreenShareManager.Listener {

    /** States that the view hears through onMemberUpdated. */
    public static final String PRIVATE_CALL = "privatecall";
    public static final String PRIVATE_CALL_RESPONSE = "privatecallresponse";

    /** Gets the meeting's details (fetchMeetingInfo). */
    public interface StatusListener {
        void onResult(String meetingInfo, String accessKey, String password, String otp);
    }

    /** The meeting view: what happens in the session. */
    public interface SessionListener {
        void onFrameReady(Bitmap bitmap);

        void onMessageSent(FileMessage message, boolean isMeeting);

        void onError(String error);

        void onConnectFailed(String message);

        void onMemberUpdated(PeerInfo member, String state);

        void onMeetingUrlChanged(String url);

        void onSettingsChanged(boolean endWithDelay, String message, boolean isHostFlag, String meetingId,
                               String remoteDisplayName, String status, boolean isMeeting, boolean isHostCheck,
                               boolean closeFlag);

        void onClientAttached(MeetingSession session);

        void sendAttachment(TransferRequest attachment);

        void hideCallControls();

        Context getContext();

        boolean isConnected();

        int getSpeakerIconId();

        boolean isCallBusy();

        boolean isReadyState();

        boolean isVideoActive();

        void onLeft();

        boolean isActive();

        AppCompatActivity getAppCompatActivity();

        void onMemberRemoved(PeerInfo member, String status);

        void onUserJoinedEvent(String type, String data);

        void onVideoFrame(byte[] frame, int length);

        void onClose();
    }

    Context context;
    Activity activity;
    SessionListener listener;
    StatusListener statusListener;
    ChatView panel;
    String memberId, memberName, serverIp, appDirPath, baseUrl, sessionId;
    int serverPort;

    String memberType = "member", meetingId = "", connId = "", meetingKey = "", meetingNumber = "",
            meetingName = "", meetingPassword = "", meetingDescription = "", meetingDate = "", meetingTime = "",
            meetingDuration = "", deviceId = "", features = "";
    TransferFlags socketEnable;

    final ArrayList<PeerInfo> members = new ArrayList<>();
    final ArrayList<FileMessage> messages = new ArrayList<>();
    PeerInfo localMember = new PeerInfo();
    PeerInfo activeMember;
    Socket socket;
    DataOutputStream out;
    final ExecutorService sender = Executors.newSingleThreadExecutor();
    volatile boolean stopped = false, created = false, paused = false, routeActive = false;
    /** A meeting that a call opened (callInvitationApi), and a scheduled one (isScheduledMeeting). */
    boolean privateCall = false, autoRefresh = false;
    String activeTitle = "";

    QueueManager textQueue = new QueueManager();
    TaskQueue fileQueue = new TaskQueue(this);
    SocketFileTransfer fileTransfer;
    ScreenShareManager screenShare;
    HostRequestManager hostRequests;
    int fileCount = 0;

    public MeetingSession(Context context, Activity activity, String memberId, String memberName, SessionListener listener,
                          String serverIp, int serverPort, String appDirPath, String baseUrl, String sessionId) {
        this.context = context;
        this.activity = activity;
        this.memberId = memberId;
        this.memberName = memberName;
        this.listener = listener;
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.appDirPath = appDirPath;
        this.baseUrl = baseUrl;
        this.sessionId = sessionId;
        textQueue.setCallback(this);
        // Files that members send go under the app's directory unless the app named another one.
        if (FileUtils.baseDir.isEmpty() && appDirPath != null) {
            FileUtils.baseDir = appDirPath;
        }
    }

    /**
     * The meeting's settings, named as the meeting screen passes them, then the session connects.
     * The session keeps the ones it works with.
     */
    public void setMeetingConfig(String memberType, String meetingId, String connId, String meetingKey,
                                 String meetingNumber, String meetingName, String memberName2,
                                 String meetingDescription, String meetingPassword, String meetingDate,
                                 String meetingTime, String meetingDuration, String timeOffset,
                                 boolean callInvitationApi, int hostConnectionTimeout, int nonHostConnectionTimeout,
                                 String deviceId, String features, boolean callCompleteApi,
                                 boolean needMemberDropDown, String startDataManager, boolean isControlledMeeting,
                                 String tag, String afterMakeHostType, boolean downloadOldMessages,
                                 String typeOfMsgParsing, String allowToRemoveInactiveMember, String addMemberAction,
                                 boolean includeAllMsgsInAll, ArrayList<CountedName> appActions,
                                 ArrayList<FileMessage> messages, boolean showMemberActions, boolean showMemberType,
                                 boolean showMemberInList, boolean canCohostSendMsgToAll,
                                 HostRequestManager.HostListener hostListener, boolean notifyHostOtherJoiningStatus,
                                 boolean notifyMemberOtherJoiningStatus, boolean notifyJoiningStatusByTag,
                                 String memberTypeForJoiningStatus, boolean notifyHostOtherLeavingStatus,
                                 boolean notifyMemberOtherLeavingStatus, String memberTypeForLeavingStatus,
                                 boolean updateMeetingNameByTagOrType, boolean updateMeetingNameByTag,
                                 String tagOrTypeToUpdateMeeting, boolean canHostWaitForNextJoin,
                                 ArrayList<FileMessage> pendingMessages, boolean notifyMemberOnIdleChat,
                                 boolean notifyCohostOnIdleChat, int idleNotifyTime, int idleCloseTime,
                                 String idleNotifyMsg, long lastActivityMs, int eventCount, String callDirection,
                                 TransferFlags socketEnable, boolean showTabsForMembers, boolean hideAllOnMemberLeaving,
                                 boolean showMemberImageAndDecline, String lastStatus, boolean showSpeakerView,
                                 boolean showRecording, boolean showNotes, boolean showPolls, boolean isScheduledMeeting,
                                 boolean showFeedback) {
        try {
            this.memberType = memberType;
            this.meetingId = meetingId;
            this.connId = connId;
            this.meetingKey = meetingKey;
            this.meetingNumber = meetingNumber;
            this.meetingName = meetingName;
            this.meetingDescription = meetingDescription;
            this.meetingPassword = meetingPassword;
            this.meetingDate = meetingDate;
            this.meetingTime = meetingTime;
            this.meetingDuration = meetingDuration;
            this.deviceId = deviceId;
            this.features = features;
            this.socketEnable = socketEnable;
            this.privateCall = callInvitationApi;
            this.autoRefresh = isScheduledMeeting;
            if (messages != null) {
                this.messages.addAll(messages);
            }
            hostRequests = new HostRequestManager(activity, this, meetingId);
            hostRequests.setListener(hostListener);
            fileTransfer = new SocketFileTransfer(context, this);
            screenShare = new ScreenShareManager(context, activity, this);
            connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- connection ----

    void connect() {
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = new Socket(serverIp, serverPort);
                    socket = s;
                    out = new DataOutputStream(s.getOutputStream());
                    JSONObject join = new JSONObject();
                    join.put("action", "join");
                    join.put("meeting", meetingId);
                    join.put("key", meetingKey);
                    join.put("number", meetingNumber);
                    join.put("member", connId);
                    join.put("name", memberName);
                    join.put("role", memberType);
                    join.put("device", deviceId);
                    sendRaw(join.toString());
                    readLoop(new DataInputStream(s.getInputStream()));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!stopped && listener != null) {
                        listener.onConnectFailed("Couldn't reach the meeting server.");
                    }
                }
            }
        }).start();
    }

    void readLoop(DataInputStream in) throws Exception {
        while (!stopped) {
            int type = in.read();
            if (type < 0) {
                break;
            }
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            if (type == 'T') {
                onText(new JSONObject(new String(payload, StandardCharsets.UTF_8)));
            } else {
                onBinary(payload);
            }
        }
        if (!stopped && created) {
            stopped = true;
            listener.onSettingsChanged(true, "The meeting server closed the connection.", false, meetingId, "", "closed",
                    true, false, false);
        }
    }

    /** Frames go out in order on the session's own thread, never on the caller's (the UI's). */
    void writeFrame(final char type, final byte[] payload) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (out == null) {
                        return;
                    }
                    out.write(type);
                    out.writeInt(payload.length);
                    out.write(payload);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void sendRaw(String text) {
        writeFrame('T', text.getBytes(StandardCharsets.UTF_8));
    }

    /** Binary data to the given members (null or empty: everyone else), behind its marker. */
    void sendBinary(ArrayList<String> to, char marker, byte[] data) {
        int count = to == null ? 0 : to.size();
        byte[] frame = new byte[4 + count * 15 + 1 + data.length];
        System.arraycopy(String.format(Locale.ROOT, "%04d", count).getBytes(StandardCharsets.UTF_8), 0, frame, 0, 4);
        for (int i = 0; i < count; i++) {
            byte[] id = to.get(i).getBytes(StandardCharsets.UTF_8);
            System.arraycopy(id, 0, frame, 4 + i * 15, Math.min(15, id.length));
        }
        frame[4 + count * 15] = (byte) marker;
        System.arraycopy(data, 0, frame, 5 + count * 15, data.length);
        writeFrame('B', frame);
    }

    void onBinary(byte[] frame) {
        int count = Integer.parseInt(new String(frame, 0, 4, StandardCharsets.UTF_8));
        int at = 4 + count * 15;
        char marker = (char) frame[at];
        if (marker == 'F') {
            byte[] file = new byte[frame.length - 1];
            System.arraycopy(frame, 0, file, 0, at);
            System.arraycopy(frame, at + 1, file, at, frame.length - at - 1);
            fileTransfer.onReceiveFileBytes(file);
        } else {
            screenShare.onDataReceived(frame);
        }
    }

    void onText(JSONObject json) throws Exception {
        String action = json.optString("action");
        PeerInfo peer = findMember(json.optString("connectionid"));
        switch (action) {
            case "joined":
                onJoined(json);
                break;
            case "joinrefused":
                stopped = true;
                listener.onSettingsChanged(true, json.optString("message"), false, meetingId, "", "refused", true, false, false);
                break;
            case "memberjoined":
                PeerInfo joined = peerFrom(json);
                synchronized (members) {
                    members.add(joined);
                }
                listener.onMemberUpdated(joined, "joined");
                refreshPanel();
                break;
            case "memberleft":
                if (peer != null) {
                    synchronized (members) {
                        members.remove(peer);
                    }
                    fileTransfer.removeMember(peer);
                    listener.onMemberRemoved(peer, "left");
                    refreshPanel();
                }
                break;
            case "memberstatus":
                if (peer != null) {
                    peer.setMuted("mute".equals(json.optString("data")));
                    listener.onMemberUpdated(peer, json.optString("data"));
                    refreshPanel();
                }
                break;
            case "meetingended":
                stopped = true;
                closeSocket();
                listener.onSettingsChanged(true, json.optString("message"), false, meetingId, "", "ended", true, false, false);
                break;
            case "text":
                if (peer != null) {
                    onTextMessage(peer, json);
                }
                break;
            case "acktext":
                if (peer != null) {
                    for (FileEntry entry : new ArrayList<>(peer.sentFiles)) {
                        if (entry.libInfo.getName().equals(json.optString("data"))) {
                            entry.setSent(true);
                        }
                    }
                }
                break;
            case PRIVATE_CALL:
                if (peer != null) {
                    listener.onMemberUpdated(peer, PRIVATE_CALL);
                }
                break;
            case PRIVATE_CALL_RESPONSE:
                if (peer != null) {
                    String answer = json.optString("data");
                    if (panel != null) {
                        panel.showStatus(peer.getIp() + ("accept".equals(answer) ? " accepted your private call." : " declined your private call."));
                    }
                    listener.onMemberUpdated(peer, PRIVATE_CALL_RESPONSE + answer);
                }
                break;
            case "filedetails":
                fileTransfer.onReceiveFileDetails(json);
                break;
            case "ackfile":
                fileTransfer.onReceiveAckFile(json);
                break;
            case "downloadingblocks":
                fileTransfer.onReceiveDownloadingBlocks(json);
                break;
            case "errorinfilerec":
                fileTransfer.onReceiveErrorInFileRec(json);
                break;
            case "errorinsending":
                fileTransfer.onReceiveErrorInSending(json);
                break;
            case "filesendcomplete":
                fileTransfer.onReceiveFileSendComplete(json);
                break;
            case "gotfilesendcomplete":
                fileTransfer.onReceiveGotFileSendComplete(json);
                break;
            case "recievedall":
                fileTransfer.onReceiveGotReceivedAll(json);
                break;
            case "gotrecievedall":
                fileTransfer.onReceiveReceivedAll(json);
                break;
            case "requestedlastmissing":
                fileTransfer.onReceiveGotRequestedLastMissing(json);
                break;
            case "gotrequestedlastmissing":
                fileTransfer.onReceiveMissingList(json);
                break;
            default:
                listener.onUserJoinedEvent(action, json.optString("data"));
        }
    }

    void onJoined(JSONObject json) {
        localMember = new PeerInfo(json.optString("connectionid"), connId, memberName, memberType, "", 0, 0, 0, 0, 0, 0,
                0, "", "wifi", "", "route", "", "", "", "", "", "", "");
        activeMember = localMember;
        meetingName = json.optString("name", meetingName);
        meetingNumber = json.optString("number", meetingNumber);
        JSONArray list = json.optJSONArray("members");
        synchronized (members) {
            members.clear();
            for (int i = 0; list != null && i < list.length(); i++) {
                members.add(peerFrom(list.optJSONObject(i)));
            }
        }
        created = true;
        routeActive = true;
        activeTitle = meetingName;
        listener.onMeetingUrlChanged(meetingNumber);
        listener.onClientAttached(this);
        listener.hideCallControls();
    }

    PeerInfo peerFrom(JSONObject json) {
        PeerInfo peer = new PeerInfo(json.optString("connectionid"), json.optString("member"), json.optString("name"),
                json.optString("role"), "", 0, 0, 0, 0, 0, 0, 0, "", "wifi", "", "route", "", "", "", json.optString("status"),
                "", "", "");
        peer.setMuted("mute".equals(json.optString("status")));
        return peer;
    }

    void refreshPanel() {
        final ChatView view = panel;
        if (view != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.refresh();
                }
            });
        }
    }

    void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- chat text ----

    /** Sends a chat message to every member; each one keeps getting it until it acknowledges. */
    public void sendChatMessage(String text) {
        try {
            FileMessage message = new FileMessage(UUID.randomUUID().toString(), text, memberName, "", meetingName, "", "",
                    "", "", "", "", "", meetingId, 1);
            addMessageToList(message, false, true);
            for (PeerInfo peer : getMembers()) {
                sendTextMessage(message, peer);
                textQueue.enqueue(new FileEntry(message, new FileInfo(), true), peer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendTextMessage(FileMessage message, PeerInfo peer) {
        sendMessageJson("text", peer, message.getMessage(), message.getName());
    }

    void onTextMessage(PeerInfo peer, JSONObject json) {
        sendMessageJson("acktext", peer, json.optString("id"), "");
        String id = json.optString("id");
        synchronized (messages) {
            for (FileMessage message : messages) {
                if (message.getName().equals(id)) {
                    return;
                }
            }
        }
        FileMessage message = new FileMessage(id, json.optString("data"), peer.getIp(), memberName, meetingName, "", "",
                "", "", "", "", "", meetingId, 1);
        addMessageToList(message, true, true);
    }

    /** Adds a message to the meeting's list and shows it. */
    public void addMessageToList(FileMessage message, boolean incoming, boolean notify) {
        synchronized (messages) {
            messages.add(message);
        }
        refreshPanel();
        if (notify && listener != null) {
            listener.onMessageSent(message, incoming);
        }
    }

    public ArrayList<FileMessage> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    // ---- members ----

    public ArrayList<PeerInfo> getMembers() {
        synchronized (members) {
            return new ArrayList<>(members);
        }
    }

    public PeerInfo findMember(String connectionId) {
        synchronized (members) {
            for (PeerInfo peer : members) {
                if (peer.getDeviceId().equals(connectionId)) {
                    return peer;
                }
            }
        }
        return null;
    }

    public PeerInfo findRemoteMember(String connectionId) {
        return findMember(connectionId.trim());
    }

    public PeerInfo getLocalMember() {
        return localMember;
    }

    public PeerInfo getActiveMember() {
        return activeMember;
    }

    public void pinMember(PeerInfo member, boolean pinned) {
        activeMember = pinned ? member : localMember;
        refreshPanel();
    }

    /** Sets this member's own status (such as "mute" or "unmute") for everyone in the meeting. */
    public void setMemberSelected(boolean isStatusOverride, String status) {
        if (!isStatusOverride) {
            return;
        }
        localMember.setMuted("mute".equals(status));
        try {
            JSONObject json = new JSONObject();
            json.put("action", "status");
            json.put("data", status);
            sendRaw(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyMembersChanged() {
        refreshPanel();
    }

    public void setAllMembersActive() {
        for (PeerInfo peer : getMembers()) {
            peer.setEnabled(true);
        }
        refreshPanel();
    }

    public void resetMemberStates() {
        for (PeerInfo peer : getMembers()) {
            peer.setEnabled(false);
        }
    }

    public void onHostApplied() {
        memberType = "host";
    }

    public void onCoHostApplied() {
        memberType = "cohost";
    }

    public void clearCoHostState() {
        if ("cohost".equals(memberType)) {
            memberType = "member";
        }
    }

    public void clearMemberState() {
        memberType = "member";
    }

    // ---- private calls ----

    public void requestPrivateCall(PeerInfo peer) {
        sendMessageJson(PRIVATE_CALL, peer, memberName, "");
    }

    public void answerPrivateCall(boolean accepted, String connectionId) {
        try {
            PeerInfo peer = findMember(connectionId);
            if (peer != null) {
                sendMessageJson(PRIVATE_CALL_RESPONSE, peer, accepted ? "accept" : "decline", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- messages to one member ----

    /** Builds a message of this member: its action, data, sender and extra. */
    public String buildActionJson(String action, String data, String connectionId, String extra) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", action);
            json.put("data", data);
            json.put("connectionid", connectionId);
            json.put("id", extra);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Wraps a message for the server to hand to the listed members only. */
    public String buildServerDataJson(String text, ArrayList<String> to, String extra) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "serverdata");
            json.put("to", new JSONArray(to));
            json.put("data", text);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    void sendMessageJson(String action, PeerInfo peer, String data, String extra) {
        ArrayList<String> to = new ArrayList<>();
        to.add(peer.getDeviceId());
        sendRaw(buildServerDataJson(buildActionJson(action, data, localMember.getDeviceId(), extra), to, ""));
    }

    public void sendMemberMessage(String action, PeerInfo peer, String data) {
        sendMessageJson(action, peer, data, "");
    }

    public void sendMessageToMember(String action, PeerInfo peer, String data) {
        sendMessageJson(action, peer, data, "");
    }

    public void sendErrorInSending(String action, PeerInfo peer, String data) {
        sendMessageJson(action, peer, data, "");
    }

    public void sendErrorInFileRec(String action, PeerInfo peer, String data) {
        sendMessageJson(action, peer, data, "");
    }

    public void sendReceipt(String action, PeerInfo peer, String data) {
        sendMessageJson(action, peer, data, "");
    }

    public void sendReceiptAll(String action, PeerInfo peer, String data) {
        sendMessageJson(action, peer, data, "");
    }

    public void sendFileAck(String action, PeerInfo peer, String data) {
        sendMessageJson(action, peer, data, "");
    }

    public void sendFileSendComplete(String action, PeerInfo peer, String data) {
        sendMessageJson(action, peer, data, "");
    }

    public void sendDownloadingBlocks(String action, PeerInfo peer, String data) {
        sendMessageJson(action, peer, data, "");
    }

    public void sendAckMessage(String action, PeerInfo peer, String data) {
        sendMessageJson(action, peer, data, "");
    }

    // ---- files ----

    /** Sends a picked file (its path, or its content URI) to every other member over the meeting's socket. */
    public void sendFile(FileItem item) {
        try {
            fileTransfer.queueFile(item, ++fileCount, getMembers(), meetingName, meetingId, "route", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getEncryptKey() {
        return meetingKey;
    }

    /** File blocks: to one member, or through the server to the listed ones. */
    public void sendFileBytes(byte[] block, PeerInfo peer, ArrayList<String> to, boolean routed) {
        if (!routed) {
            to = new ArrayList<>();
            to.add(peer.getDeviceId());
        }
        sendBinary(to, 'F', block);
    }

    public void sendPayloadToMember(byte[] block, PeerInfo peer) {
        sendFileBytes(block, peer, null, false);
    }

    /** A file's details go to the member, who answers with ackfile. */
    @Override
    public void onReady(FileInfo info, PeerInfo peer) {
        try {
            JSONObject json = new JSONObject(buildActionJson("filedetails", info.getHash(), localMember.getDeviceId(), ""));
            json.put("name", info.getExtension());
            json.put("size", info.getSender());
            json.put("category", info.getTitle());
            json.put("blocks", info.getTotalBlocks());
            json.put("blocksize", info.getBlockSize());
            json.put("sendername", info.getChecksum());
            ArrayList<String> to = new ArrayList<>();
            to.add(peer.getDeviceId());
            sendRaw(buildServerDataJson(json.toString(), to, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The FileInfo of a file announced by another member (filedetails). */
    public FileInfo buildFileRecord(boolean incoming, JSONObject json, FileItem item, int version, String a, String b, String c) {
        return new FileInfo(meetingId, json.optString("data"), json.optString("name"), item, json.optString("size"),
                json.optString("category"), json.optInt("blocks"), json.optInt("blocksize"), "", "",
                incoming ? "in" : "out", json.optString("connectionid"), json.optString("sendername"), "", meetingName,
                meetingId, "route", json.optString("data"), version);
    }

    public FileMessage buildFileMessage(boolean incoming, FileInfo info, FileItem item, boolean notify) {
        FileMessage message = new FileMessage(info.getHash(), info.getHash(), incoming ? info.getChecksum() : memberName, "",
                meetingName, info.getSender(), "", "", "", "", "", "", meetingId, 1);
        message.setFileName(info.getExtension());
        message.setFile(item);
        return message;
    }

    /** A file that another member has started to send: shown in the list while it arrives. */
    public FileMessage addIncomingMessage(FileInfo info) {
        PeerInfo sender = findRemoteMember(info.getSessionKey());
        FileMessage message = buildFileMessage(true, info, sender != null && sender.getTransfer() != null ? sender.getTransfer().getCallback() : null, true);
        addMessageToList(message, true, true);
        return message;
    }

    public ChatView getListener() {
        return panel;
    }

    /** The panel that shows this session's members and messages. */
    public void attachPanel(ChatView panel) {
        this.panel = panel;
    }

    // ---- screen share ----

    public void startScreenShare() {
        screenShare.clearQueue();
    }

    public void stopScreenShare() {
        screenShare.stopSharing();
    }

    public boolean isSharingScreen() {
        return screenShare.isSharing();
    }

    @Override
    public void onShareDeclined() {
        refreshPanel();
    }

    @Override
    public void onSharingStopped() {
        refreshPanel();
    }

    @Override
    public void onScreenBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            listener.onFrameReady(bitmap);
        }
    }

    @Override
    public void onDebugMessage(String message) {
    }

    @Override
    public void onReceiveStarted() {
        listener.onUserJoinedEvent("screenshare", "started");
    }

    @Override
    public String getUserId() {
        return meetingId;
    }

    @Override
    public void onBlockToSend(byte[] bytes) {
        byte[] data = new byte[bytes.length - 1];
        System.arraycopy(bytes, 1, data, 0, data.length);
        sendBinary(null, (char) bytes[0], data);
    }

    @Override
    public boolean isReceiveEnabled() {
        return !paused;
    }

    @Override
    public void onReceiveStopped() {
        final ChatView view = panel;
        if (view != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.showSharedScreen(null);
                }
            });
        }
        MeetingBridge.getInstance().closeScreenView();
    }

    // ---- meeting ----

    /** Leaves the meeting; the host's end (isHostCheck) ends it for everyone. */
    public void stopMeeting(boolean isHostCheck) {
        boolean host = "host".equals(memberType);
        try {
            sendRaw(new JSONObject().put("action", host && isHostCheck ? "endmeeting" : "leave").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                stopped = true;
                routeActive = false;
                closeSocket();
                fileTransfer.close();
            }
        });
        listener.onSettingsChanged(false, "", host, meetingId, "", "left", true, isHostCheck, false);
    }

    /** Asks the meeting server for the meeting's details; they come back to the status listener. */
    public void fetchMeetingInfo() {
        try {
            JSONObject json = new JSONObject();
            json.put("name", meetingName);
            json.put("description", meetingDescription);
            json.put("number", meetingNumber);
            json.put("date", meetingDate);
            json.put("time", meetingTime);
            json.put("duration", meetingDuration);
            JSONArray list = new JSONArray();
            for (PeerInfo peer : getMembers()) {
                list.put(new JSONObject().put("name", peer.getIp()).put("type", peer.getRole()));
            }
            json.put("list", list);
            if (statusListener != null) {
                statusListener.onResult(json.toString(), meetingKey, meetingPassword, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMessageListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void sendAppState(boolean paused) {
        this.paused = paused;
    }

    public void pauseSession() {
        paused = true;
    }

    public void resumeSession() {
        paused = false;
    }

    public void setActivity(AppCompatActivity activity) {
        try {
            this.activity = activity;
            screenShare.attach(activity, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMeetingId(String memberName) {
        this.memberName = memberName;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            screenShare.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onConfigChanged(Configuration config) {
        try {
            screenShare.onConfigurationChanged(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMeetingCreated() {
        return created;
    }

    public boolean getStopped() {
        return stopped;
    }

    public String getLocalRole() {
        return memberType;
    }

    public String getLocalId() {
        return connId;
    }

    public String getRoomId() {
        return meetingNumber;
    }

    public String getPeerMeetingName() {
        return meetingName;
    }

    public String getActiveTitle() {
        return activeTitle;
    }

    public String getFeatures() {
        return features;
    }

    public boolean getRouteActive() {
        return routeActive;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public boolean isSessionActive() {
        return created && !stopped;
    }

    public boolean isPrivateCall() {
        return privateCall;
    }
}
