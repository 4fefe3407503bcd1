/*
 * Runs a three-way role-change handshake (host, co-host, member) between this device and peers of
 * a MeetingSession, using action messages sent through client.sendRaw. On the asking side, a Yes
 * in a confirmation dialog starts an accept thread. That thread records the peer in a pending
 * list, sends a request action and starts a watcher that gives up after about ten one-second polls
 * if the peer is still listed. On the answering side, the handle*Request/Reply methods store the
 * sender in a pending field and send a response, and a wait thread resends it once and clears it
 * after about twenty seconds. Incoming accepted, cleared and ack messages set peer roles, clear
 * pending state and report to the HostListener. All of this state lives in plain fields read and
 * written from several worker threads.
 */
package app.chat.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.chat.MeetingSession;

import app.transfer.PeerInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Every public method and thread body catches Exception and prints it, so callers never see a
 * failure; a failed step simply leaves the remaining steps of that method undone.
 */
public class HostRequestManager {

    /**
     * Callbacks can arrive on worker threads (AskHostAckThread, PendingHostThread) as well as on
     * the caller's thread, so an implementation that touches views must post to the UI thread
     * itself.
     */
    public interface HostListener {
        void onAskHostAcked(PeerInfo peer, String hostId);
        void onHostAnswered(boolean accepted, String peerId);
        void onCoHostAnswered(boolean accepted, String peerId);
        /**
         * At every call site the first argument is client.getLocalRole() and the second is
         * client.getUserId().
         */
        void onRosterUpdated(String hostId, String peerId);
    }

    /**
     * Action names passed to client.buildActionJson. The request actions and ackAskHost are sent
     * from here and also have getters. The three response actions are only sent. The remaining
     * ack, ask and replying names are only exposed through getters, so callers can match incoming
     * messages.
     */
    private final String reqHostAction = "reqmakehost";
    private final String ackReqHostAction = "ackreqmakehost";
    private final String responseHostAction = "responsemakehost";
    private final String ackResponseHostAction = "ackresponsehost";
    private final String reqCoHostAction = "reqmakecohost";
    private final String ackReqCoHostAction = "ackreqmakecohost";
    private final String responseCoHostAction = "responsemakecohost";
    private final String ackResponseCoHostAction = "ackresponsecohost";
    private final String reqMemberAction = "reqmakemember";
    private final String ackReqMemberAction = "ackreqmakemember";
    private final String responseMemberAction = "responsemakemember";
    private final String ackResponseMemberAction = "ackresponsemember";
    private final String askHostAction = "askmakehost";
    private final String ackAskHostAction = "ackaskmakehost";
    private final String replyingHostAction = "replingmakehost";
    /**
     * Context for the confirmation dialogs; setActivity replaces it for dialogs built afterwards.
     */
    Activity activity;
    /**
     * Used for member lookup, message building and sending; only isBusy, resolveRequest's failure
     * branch and the pending watchers check it for null.
     */
    MeetingSession client;
    HostListener listener;
    /**
     * At most one dialog is tracked; every show method first dismisses the previous one, and
     * dismissDialog or the dismiss listener resets both fields to null.
     */
    AlertDialog dialog;
    PeerInfo dialogTarget;
    /**
     * Peers with a request in flight, matched by device id. Accept threads add a peer, and
     * accepted handlers or timeout watchers remove it. A watcher stops as soon as its peer
     * disappears from the list.
     */
    ArrayList<PeerInfo> hostList = new ArrayList<>();
    ArrayList<PeerInfo> coHostList = new ArrayList<>();
    ArrayList<PeerInfo> memberList = new ArrayList<>();
    /**
     * Holds "<connectionid>,<data>" while a host response is outstanding. WaitHostResponseThread
     * keeps running only while it is non-empty, and applyHostResponse or that thread's timeout
     * resets it to "".
     */
    String pendingHostData = "";
    /**
     * Device id of the peer whose co-host or member request is being answered; non-empty means a
     * response is still outstanding.
     */
    String pendingCoHostId = "";
    String pendingMemberId = "";
    /**
     * Set to "ack" by markAckReceived and reset by handleAckAnswer and applyHostResponse. While it
     * is non-empty, applyHostResponse reports onHostAnswered instead of onCoHostAnswered.
     */
    String ackState = "";
    String lastNote = "";
    /**
     * Set by AcceptHostThread. resolveRequest reports onHostAnswered only for a peer whose device
     * id matches this, then clears it.
     */
    PeerInfo currentHost = null;
    PeerInfo currentCoHost = null;
    /**
     * Passed as the second field of the host request, whereas co-host and member requests pass the
     * peer's device id there.
     */
    String userId = "";

    /**
     * No listener is set here; every callback site checks for null, so events before setListener
     * are dropped silently.
     */
    public HostRequestManager(Activity activity, MeetingSession client, String userId) {
        this.activity = activity;
        this.client = client;
        this.userId = userId;
    }

    /**
     * optString returns "" for a missing key, so a message with neither field still produces
     * pendingHostData ",". That value is non-empty and keeps the wait thread running. The work
     * runs on a new HostReplyThread, so this returns at once.
     */
    public void handleHostReply(JSONObject object) {
        try {
            String ip = object.optString("connectionid");
            String sdp = object.optString("data");
            HostReplyThread nego = new HostReplyThread(ip, sdp);
            nego.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sender's "connectionid" becomes pendingMemberId on a new thread; an absent key gives "",
     * which the wait thread treats as nothing pending.
     */
    public void handleMemberRequest(JSONObject object) {
        try {
            String ip = object.optString("connectionid");
            MemberRequestThread nego = new MemberRequestThread(ip);
            nego.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan comparing device ids with equals. A null list or a null device id on any scanned
     * entry throws, is caught, and yields false.
     */
    public boolean containsConnection(String ip, ArrayList<PeerInfo> list) {
        boolean resp = false;
        try {
            for (int i = 0; i < list.size(); i++) {
                PeerInfo p = list.get(i);
                if (p.getDeviceId().equals(ip)) {
                    resp = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Returns the session's getStopped() value, or false without a session. The watcher threads
     * stop waiting as soon as this is true and then skip their timeout cleanup.
     */
    public boolean isBusy() {
        boolean response = false;
        if (client != null) {
            response = client.getStopped();
        }
        return response;
    }

    /**
     * Creates and shows an Android dialog, so this must run on the thread that owns the activity's
     * UI. Touches outside the dialog are ignored, but the back key can still cancel it, which runs
     * the dismiss listener without accepting.
     */
    public void showCoHostDialog(PeerInfo peer) {
        try {
            dismissDialog();
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Dismissing first clears dialog and dialogTarget before the
                                // accept work starts on its own thread.
                                dismissDialog();
                                acceptCoHost(peer);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dismissDialog();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Runs on any dismissal, whether by button, back key or dismissDialog, so the tracked
            // fields do not keep pointing at a closed dialog.
            DialogInterface.OnDismissListener dialogDismiss = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    try {
                        dialog = null;
                        dialogTarget = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            dialog = builder.setMessage("Do you want to make " + peer.getIp() + " cohost?").setOnDismissListener(dialogDismiss).setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Assigned only after show returns, so getDialogTarget reports null while the dialog
            // is being built.
            dialogTarget = peer;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showCoHostDialog; Yes leads to acceptHost, which also records the peer as
     * currentHost.
     */
    public void showHostDialog(PeerInfo peer) {
        try {
            dismissDialog();
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dismissDialog();
                                acceptHost(peer);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dismissDialog();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            DialogInterface.OnDismissListener dialogDismiss = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    try {
                        dialog = null;
                        dialogTarget = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            dialog = builder.setMessage("Do you want to make " + peer.getIp() + " host?").setOnDismissListener(dialogDismiss).setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialogTarget = peer;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showCoHostDialog; Yes leads to acceptMember and the memberList handshake.
     */
    public void showMemberDialog(PeerInfo peer) {
        try {
            dismissDialog();
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dismissDialog();
                                acceptMember(peer);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dismissDialog();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            DialogInterface.OnDismissListener dialogDismiss = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    try {
                        dialog = null;
                        dialogTarget = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            dialog = builder.setMessage("Do you want to make " + peer.getIp() + " member?").setOnDismissListener(dialogDismiss).setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialogTarget = peer;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the work on a new thread and returns at once. Calling it twice for one peer keeps a
     * single coHostList entry, but sends two requests and starts two watchers.
     */
    public void acceptCoHost(PeerInfo peer) {
        try {
            new AcceptCoHostThread(peer).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void acceptHost(PeerInfo peer) {
        try {
            new AcceptHostThread(peer).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void acceptMember(PeerInfo peer) {
        try {
            new AcceptMemberThread(peer).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first entry whose device id matches; an absent peer leaves the list
     * unchanged. For example, with [p1, p2, p1] and peer p1, the result is [p2, p1].
     */
    public void removeConnection(PeerInfo peer, ArrayList<PeerInfo> list) {
        try {
            int index = -1;
            for (int i = 0; i < list.size(); i++) {
                PeerInfo p = list.get(i);
                if (p.getDeviceId().equals(peer.getDeviceId())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                list.remove(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ack names the session user, this device and the asking peer. buildServerDataJson then
     * wraps it with a one-element recipient list holding that peer's device id.
     */
    public void sendAskHostAck(PeerInfo peer) {
        try {
            String text = client.buildActionJson(ackAskHostAction, client.getUserId(), client.getLocalMember().getDeviceId(), peer.getDeviceId());
            ArrayList<String> list = new ArrayList<>();
            list.add(peer.getDeviceId());
            text = client.buildServerDataJson(text, list, "");
            client.sendRaw(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Addressed only to the chosen peer; the peer's own device id goes in the second field.
     */
    public void sendCoHostRequest(PeerInfo peer) {
        try {
            String text = client.buildActionJson(reqCoHostAction, peer.getDeviceId(), client.getLocalMember().getDeviceId(), "");
            ArrayList<String> list = new ArrayList<>();
            list.add(peer.getDeviceId());
            text = client.buildServerDataJson(text, list, "");
            client.sendRaw(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the co-host and member requests, the second field is this manager's userId rather
     * than the peer's device id.
     */
    public void sendHostRequest(PeerInfo peer) {
        try {
            String text = client.buildActionJson(reqHostAction, userId, client.getLocalMember().getDeviceId(), "");
            ArrayList<String> list = new ArrayList<>();
            list.add(peer.getDeviceId());
            text = client.buildServerDataJson(text, list, "");
            client.sendRaw(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMemberRequest(PeerInfo peer) {
        try {
            String text = client.buildActionJson(reqMemberAction, peer.getDeviceId(), client.getLocalMember().getDeviceId(), "");
            ArrayList<String> list = new ArrayList<>();
            list.add(peer.getDeviceId());
            text = client.buildServerDataJson(text, list, "");
            client.sendRaw(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads pendingCoHostId at call time and sends the action without buildServerDataJson
     * wrapping. It must run after the field is set; a call made after clearing sends an empty id.
     */
    public void sendCoHostResponse() {
        try {
            String text = client.buildActionJson(responseCoHostAction, pendingCoHostId, client.getLocalMember().getDeviceId(), "");
            client.sendRaw(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole "<id>,<data>" string is sent as the second field; applyHostResponse later splits
     * the same field locally.
     */
    public void sendHostResponse() {
        try {
            String text = client.buildActionJson(responseHostAction, pendingHostData, client.getLocalMember().getDeviceId(), "");
            client.sendRaw(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMemberResponse() {
        try {
            String text = client.buildActionJson(responseMemberAction, pendingMemberId, client.getLocalMember().getDeviceId(), "");
            client.sendRaw(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Threads read this field at callback time, so a replacement takes effect for events still in
     * flight.
     */
    public void setListener(HostListener listener) {
        this.listener = listener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call starts a separate watcher; it gives up only if the peer is still in coHostList
     * after ten polls.
     */
    public void watchCoHostTimeout(PeerInfo peer) {
        try {
            new PendingCoHostThread(peer).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void watchHostTimeout(PeerInfo peer) {
        try {
            new PendingHostThread(peer).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void watchMemberTimeout(PeerInfo peer) {
        try {
            new PendingMemberThread(peer).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a separate wait thread that tracks the shared pendingCoHostId field, not a
     * copy of it.
     */
    public void startCoHostResponseWatch() {
        try {
            new WaitCoHostResponseThread().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startHostResponseWatch() {
        try {
            new WaitHostResponseThread().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startMemberResponseWatch() {
        try {
            new WaitMemberResponseThread().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * De-duplicates by device id, not object identity. If the list holds p1, adding another
     * PeerInfo whose device id is p1 leaves it unchanged. A null peer throws inside the try and
     * nothing is added.
     */
    public void addIfAbsent(PeerInfo peer, ArrayList<PeerInfo> list) {
        try {
            boolean abs = containsConnection(peer.getDeviceId(), list);
            if (abs == false) {
                list.add(peer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both fields even when the dialog is not showing. dismiss() on a showing dialog also
     * triggers the dismiss listener, which clears them again.
     */
    public void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
            dialogTarget = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The peer of the open dialog, or null when none is open.
     */
    public PeerInfo getDialogTarget() {
        return dialogTarget;
    }

    public String getAckAskHostAction() {
        return ackAskHostAction;
    }

    public String getAckReqCoHostAction() {
        return ackReqCoHostAction;
    }

    public String getAckReqHostAction() {
        return ackReqHostAction;
    }

    public String getAckReqMemberAction() {
        return ackReqMemberAction;
    }

    public String getAckResponseCoHostAction() {
        return ackResponseCoHostAction;
    }

    public String getAckResponseHostAction() {
        return ackResponseHostAction;
    }

    public String getAckResponseMemberAction() {
        return ackResponseMemberAction;
    }

    public String getAskHostAction() {
        return askHostAction;
    }

    public String getReplyingHostAction() {
        return replyingHostAction;
    }

    public String getReqCoHostAction() {
        return reqCoHostAction;
    }

    public String getReqHostAction() {
        return reqHostAction;
    }

    public String getReqMemberAction() {
        return reqMemberAction;
    }

    /**
     * Removing the peer from hostList first makes a PendingHostThread for it exit at its next poll
     * without a second timeout. Success marks the peer host and notifies the session; failure asks
     * the session to set all members active. The success branch needs a non-null client; otherwise
     * the exception skips the remaining steps.
     */
    public void resolveRequest(boolean result, PeerInfo peer) {
        try {
            removeConnection(peer, hostList);
            if (result) {
                peer.setRole("host");
                client.onHostApplied();
                if (listener != null) {
                    listener.onRosterUpdated(client.getLocalRole(), client.getUserId());
                }
                client.notifyMembersChanged();
            } else if (client != null) {
                client.setAllMembersActive();
            }
            // Only the peer recorded by AcceptHostThread is reported. For example, with
            // currentHost p1, a timeout for p1 calls onHostAnswered(false, user id) and clears
            // currentHost. Both callbacks pass the session user id, not the peer's.
            if (currentHost != null && currentHost.getDeviceId().equals(peer.getDeviceId())) {
                currentHost = null;
                if (listener != null) {
                    listener.onHostAnswered(result, client.getUserId());
                }
            }
            if (currentCoHost != null && currentCoHost.getDeviceId().equals(peer.getDeviceId())) {
                currentCoHost = null;
                if (listener != null) {
                    listener.onCoHostAnswered(result, client.getUserId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores the message content; any call only arms ackState for the next applyHostResponse or
     * handleAckAnswer.
     */
    public void markAckReceived(JSONObject object) {
        try {
            ackState = "ack";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The accepting peer's id is in "data". Dropping it from coHostList ends its
     * PendingCoHostThread early, so no timeout reset happens. If no PeerInfo is found, setRole
     * throws and the role stays unchanged.
     */
    public void handleCoHostAccepted(JSONObject object) {
        try {
            String ip = object.optString("data");
            PeerInfo peer = client.findMember(ip);
            removeConnection(peer, coHostList);
            peer.setRole("cohost");
            client.notifyMembersChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to resolveRequest with success, so role change, list removal and currentHost
     * reporting share one path with the timeout case.
     */
    public void handleHostAccepted(JSONObject object) {
        try {
            String ip = object.optString("data");
            PeerInfo peer = client.findMember(ip);
            resolveRequest(true, peer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors handleCoHostAccepted for memberList and the "member" role.
     */
    public void handleMemberAccepted(JSONObject object) {
        try {
            String ip = object.optString("data");
            PeerInfo peer = client.findMember(ip);
            removeConnection(peer, memberList);
            peer.setRole("member");
            client.notifyMembersChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Emptying pendingCoHostId also ends WaitCoHostResponseThread at its next check, before any
     * resend or timeout.
     */
    public void handleCoHostCleared(JSONObject object) {
        try {
            pendingCoHostId = "";
            client.clearCoHostState();
            if (listener != null) {
                listener.onRosterUpdated(client.getLocalRole(), client.getUserId());
            }
            client.notifyMembersChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores the message and works from pendingHostData. Resetting it before the lookup ends the
     * wait thread even if the lookup fails.
     */
    public void applyHostResponse(JSONObject object) {
        try {
            // pending data is "<connection id>,<role>"
            String[] pieces = pendingHostData.split(",");
            // Missing pieces become "". For example, "p1,cohost" gives ip p1 and role cohost,
            // "p1,a,b" gives role a, and an empty pendingHostData gives ip "".
            String ip = pieces.length > 0 ? pieces[0] : "";
            String msg = pieces.length > 1 ? pieces[1] : "";
            pendingHostData = "";
            PeerInfo peer = client.findMember(ip);
            peer.setRole(msg);
            client.onCoHostApplied();
            if (listener != null) {
                listener.onRosterUpdated(client.getLocalRole(), client.getUserId());
            }
            // An earlier markAckReceived turns this into a host answer and consumes the ack;
            // otherwise it is reported as a co-host answer.
            if (ackState != null && ackState.length() > 0) {
                ackState = "";
                if (listener != null) {
                    listener.onHostAnswered(true, client.getUserId());
                }
            } else if (listener != null) {
                listener.onCoHostAnswered(true, client.getUserId());
            }
            client.notifyMembersChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Emptying pendingMemberId ends WaitMemberResponseThread at its next check.
     */
    public void handleMemberCleared(JSONObject object) {
        try {
            pendingMemberId = "";
            client.clearMemberState();
            if (listener != null) {
                listener.onRosterUpdated(client.getLocalRole(), client.getUserId());
            }
            client.notifyMembersChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the asking peer by "connectionid" and acknowledges it off the calling thread.
     */
    public void handleAskHostRequest(JSONObject object) {
        try {
            String ip = object.optString("connectionid");
            PeerInfo peer = client.findMember(ip);
            new AskHostAckThread(peer).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the exact string "yes" counts as accepted; any other value, including a missing "data"
     * that optString returns as "", reports false. Resetting ackState means a later
     * applyHostResponse reports a co-host answer.
     */
    public void handleAckAnswer(JSONObject object) {
        try {
            ackState = "";
            String answer = object.optString("data");
            if (answer.equals("yes")) {
                if (listener != null) {
                    listener.onHostAnswered(true, client.getUserId());
                }
            } else {
                if (listener != null) {
                    listener.onHostAnswered(false, client.getUserId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The response work runs on a new thread, so the caller's message handling is not blocked.
     */
    public void handleCoHostRequest(JSONObject object) {
        try {
            String ip = object.optString("connectionid");
            CoHostRequestThread nego = new CoHostRequestThread(ip);
            nego.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ack is sent before the listener hears of the request. The callback therefore runs on
     * this worker thread, and only after the send has been attempted.
     */
    class AskHostAckThread extends Thread {
        PeerInfo peer;

        public AskHostAckThread(PeerInfo peer) {
            this.peer = peer;
        }

        @Override
        public void run() {
            try {
                sendAskHostAck(peer);
                if (listener != null) {
                    listener.onAskHostAcked(peer, client.getUserId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class CoHostRequestThread extends Thread {
        String peerId;

        public CoHostRequestThread(String peerId) {
            this.peerId = peerId;
        }

        @Override
        public void run() {
            try {
                // Set before sending because sendCoHostResponse reads this field, and the watcher
                // started next loops only while it is non-empty.
                pendingCoHostId = peerId;
                sendCoHostResponse();
                startCoHostResponseWatch();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The order matters. The peer must already be in hostList and in currentHost before the
     * watcher starts, because the watcher exits at once when the peer is not listed.
     * resolveRequest also needs currentHost to report the outcome.
     */
    class AcceptHostThread extends Thread {
        PeerInfo peer;

        public AcceptHostThread(PeerInfo peer) {
            this.peer = peer;
        }

        @Override
        public void run() {
            try {
                client.resetMemberStates();
                addIfAbsent(peer, hostList);
                currentHost = peer;
                sendHostRequest(peer);
                watchHostTimeout(peer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same order as AcceptHostThread but on coHostList. On timeout its watcher removes the peer
     * and sets members active directly, without going through resolveRequest.
     */
    class AcceptCoHostThread extends Thread {
        PeerInfo peer;

        public AcceptCoHostThread(PeerInfo peer) {
            this.peer = peer;
        }

        @Override
        public void run() {
            try {
                client.resetMemberStates();
                addIfAbsent(peer, coHostList);
                sendCoHostRequest(peer);
                watchCoHostTimeout(peer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same order as AcceptCoHostThread, using memberList and the member request action.
     */
    class AcceptMemberThread extends Thread {
        PeerInfo peer;

        public AcceptMemberThread(PeerInfo peer) {
            this.peer = peer;
        }

        @Override
        public void run() {
            try {
                client.resetMemberStates();
                addIfAbsent(peer, memberList);
                sendMemberRequest(peer);
                watchMemberTimeout(peer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class HostReplyThread extends Thread {
        String peerId;
        String sdp;

        public HostReplyThread(String peerId, String sdp) {
            this.peerId = peerId;
            this.sdp = sdp;
        }

        @Override
        public void run() {
            try {
                // Comma-joined so applyHostResponse can split it back. A peerId containing a comma
                // would shift the pieces.
                pendingHostData = peerId + "," + sdp;
                sendHostResponse();
                startHostResponseWatch();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class MemberRequestThread extends Thread {
        String peerId;

        public MemberRequestThread(String peerId) {
            this.peerId = peerId;
        }

        @Override
        public void run() {
            try {
                // Set before sending for the same reason as in CoHostRequestThread: the response
                // reads it and the watcher depends on it.
                pendingMemberId = peerId;
                sendMemberResponse();
                startMemberResponseWatch();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Polls once a second. It exits early when the peer leaves coHostList (accepted) or isBusy
     * turns true. Otherwise it stops after ten sleeps, about ten seconds.
     */
    class PendingCoHostThread extends Thread {
        PeerInfo peer;

        public PendingCoHostThread(PeerInfo peer) {
            this.peer = peer;
        }

        @Override
        public void run() {
            try {
                // wait up to 10 seconds for the request to be answered
                int count = 0;
                while (true) {
                    boolean con = containsConnection(peer.getDeviceId(), coHostList);
                    boolean ready = isBusy();
                    if (con == false || ready == true || count >= 10) {
                        break;
                    }
                    Thread.sleep(1000);
                    count++;
                }
                // Checked again because the list or busy flag may change after the last poll. For
                // example, an acceptance at 4 s ends the loop with count 4 and skips cleanup; no
                // answer by 10 s leaves count 10 with the peer still listed, so the peer is
                // removed.
                boolean con = containsConnection(peer.getDeviceId(), coHostList);
                boolean ready = isBusy();
                if (con == true && ready == false && count >= 10) {
                    removeConnection(peer, coHostList);
                    if (client != null) {
                        client.setAllMembersActive();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same polling as PendingCoHostThread, but a timeout goes through resolveRequest(false). That
     * removes the peer, sets members active and reports onHostAnswered(false) if this peer is
     * currentHost.
     */
    class PendingHostThread extends Thread {
        PeerInfo peer;

        public PendingHostThread(PeerInfo peer) {
            this.peer = peer;
        }

        @Override
        public void run() {
            try {
                int count = 0;
                while (true) {
                    boolean con = containsConnection(peer.getDeviceId(), hostList);
                    boolean ready = isBusy();
                    if (con == false || ready == true || count >= 10) {
                        break;
                    }
                    Thread.sleep(1000);
                    count++;
                }
                boolean con = containsConnection(peer.getDeviceId(), hostList);
                boolean ready = isBusy();
                if (con == true && ready == false && count >= 10) {
                    resolveRequest(false, peer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same timing and cleanup as PendingCoHostThread, applied to memberList.
     */
    class PendingMemberThread extends Thread {
        PeerInfo peer;

        public PendingMemberThread(PeerInfo peer) {
            this.peer = peer;
        }

        @Override
        public void run() {
            try {
                int count = 0;
                while (true) {
                    boolean con = containsConnection(peer.getDeviceId(), memberList);
                    boolean ready = isBusy();
                    if (con == false || ready == true || count >= 10) {
                        break;
                    }
                    Thread.sleep(1000);
                    count++;
                }
                boolean con = containsConnection(peer.getDeviceId(), memberList);
                boolean ready = isBusy();
                if (con == true && ready == false && count >= 10) {
                    removeConnection(peer, memberList);
                    if (client != null) {
                        client.setAllMembersActive();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs while a co-host response is pending, the session is not stopped and fewer than twenty
     * polls have passed. With no answer, the response is resent at about 10 s and the pending id
     * is dropped at about 20 s.
     */
    class WaitCoHostResponseThread extends Thread {
        public WaitCoHostResponseThread() {
        }

        @Override
        public void run() {
            try {
                int count = 0;
                while (pendingCoHostId != null && pendingCoHostId.length() > 0 && isBusy() == false && count < 20) {
                    Thread.sleep(1000);
                    count++;
                    // resend the response once halfway through the wait
                    if (count == 10 && pendingCoHostId != null && pendingCoHostId.length() > 0) {
                        sendCoHostResponse();
                    }
                }
                // Clears only after all twenty rounds, so a stop caused by isBusy leaves the
                // pending id in place.
                if (pendingCoHostId != null && pendingCoHostId.length() > 0 && isBusy() == false && count >= 20) {
                    pendingCoHostId = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same schedule as WaitCoHostResponseThread, applied to pendingHostData; the resend repeats
     * the whole "<id>,<data>" value.
     */
    class WaitHostResponseThread extends Thread {
        public WaitHostResponseThread() {
        }

        @Override
        public void run() {
            try {
                int count = 0;
                while (pendingHostData != null && pendingHostData.length() > 0 && isBusy() == false && count < 20) {
                    Thread.sleep(1000);
                    count++;
                    if (count == 10 && pendingHostData != null && pendingHostData.length() > 0) {
                        sendHostResponse();
                    }
                }
                if (pendingHostData != null && pendingHostData.length() > 0 && isBusy() == false && count >= 20) {
                    pendingHostData = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same schedule as WaitCoHostResponseThread, applied to pendingMemberId.
     */
    class WaitMemberResponseThread extends Thread {
        public WaitMemberResponseThread() {
        }

        @Override
        public void run() {
            try {
                int count = 0;
                while (pendingMemberId != null && pendingMemberId.length() > 0 && isBusy() == false && count < 20) {
                    Thread.sleep(1000);
                    count++;
                    if (count == 10 && pendingMemberId != null && pendingMemberId.length() > 0) {
                        sendMemberResponse();
                    }
                }
                // As with the co-host wait, only a full twenty-round wait with the session not
                // stopped drops the pending member id.
                if (pendingMemberId != null && pendingMemberId.length() > 0 && isBusy() == false && count >= 20) {
                    pendingMemberId = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
