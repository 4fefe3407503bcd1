package app.call;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import app.call.model.CallGroup;
import app.call.model.CallRecord;
import app.call.model.Contact;
import app.call.model.DeviceInfo;
import app.call.model.MemberStatus;
import app.dialogue.DialogueClient;
import app.dialogue.message.MeetingData;
import app.dialogue.message.MeetingRequest;
import app.meeting.net.Endpoint;
import app.meeting.net.EndpointUrl;
import app.meeting.net.PostRequestTask;
import app.meeting.net.QueryBuilder;
import app.meeting.queue.MeetingQueue;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingManager implements DialogueClient.DialogueListener, MeetingQueue.Listener {

    String userId = "";
    String authToken = "";
    String localId = "";
    String localName = "";
    String localNumber = "";
    String communityId = "";
    String deviceId = "";
    String appId = "";
    String appName = "";
    String appType = "";
    String serverUrl = "";
    String jid = "";
    int timeoutMs = 30000;

    private final String ACTION_MEETING_REQUEST = "meetingrequest";
    private final String ACTION_ACK_MEETING_REQUEST = "ackmeetingrequest";
    private final String ACTION_DECLINE_MEETING_REQUEST = "declinemeetingrequest";
    private final String ACTION_REQUEST_MEMBER = "requestmember";
    private final String ACTION_SEND_MEMBER_DATA = "SendMemberData";
    private final String ACTION_NO_MEMBER = "nomember";
    private final String ACTION_MEMBER_STATUS = "communitymemberstatus";

    private final String MSG_CALL_IN_PROGRESS = "Call request in progress...";
    private final String MSG_MEETING_IN_PROGRESS = "Meeting is in progress with this person.";

    private final String ACTION_ACK_SCHEDULE_MEETING = "ackschedulemeeting";
    private final String ACTION_STATUS_SCHEDULE_MEETING = "statusschedulemeeting";
    private final String ACTION_ACK_REMOVE_SCHEDULE = "ackremoveschedulemeeting";

    private final String ACTION_ACK_REQUEST_JOIN_SCHEDULE = "ackrequestjoinschedulemeeting";
    private final String ACTION_STATUS_REQUEST_JOIN_SCHEDULE = "statusrequestjoinschedulemeeting";
    private final String ACTION_RESPONSE_JOIN_SCHEDULE = "responsejoinschedulemeeting";
    private final String ACTION_ACK_RESPONSE_JOIN_SCHEDULE = "ackresponsejoinschedulemeeting";

    Activity activity;
    MeetingListener listener;
    Context context;
    final Object scheduleLock = new Object();
    final Object joinLock = new Object();

    public DialogueClient service;
    ArrayList<MeetingRequest> pendingRequests = new ArrayList<>();
    ArrayList<Contact> pendingCalls = new ArrayList<>();

    boolean callInProgress = false;
    String requestedMemberId = "";
    String requestedMemberName = "";
    String requestedCommunity = "";
    MeetingQueue store;

    public interface MeetingListener {
        void onProgress(boolean show, String message);
        void onLoading(boolean loading);
        void onCallStatus(String status, String memberId, String memberName, String community);
        void onDevicesList(CallRecord callRecord, String callerName, String callerNumber);
        void onMemberSnapshot(CallGroup call);
        void onCallStarted(boolean isInitiator, JSONObject response, String meetNumber, int waitSeconds, int retryInterval, String localId, String communityId, String calleeId, String calleeName);
        void onMeetingDeclined(String meetId);
        void onPendingCallsChanged(ArrayList<Contact> pending);
        void onPendingCallRemoved(String requestId);
        void onScheduleUpdate(String meetingId);
        void onScheduleStatus(MeetingData data);
        void onDisconnected();
        void onMeetingRequestChanged(MeetingRequest request);
        void onMeetingStatus(String status, MeetingRequest request);
        void onJoinRequest(MeetingRequest request);
        void onMessageAction(JSONObject object);
        void onUnhandledMessage(JSONObject object);
    }

    public MeetingManager() {
    }

    private void startCallTimeout() {
        try {
            CallTimeoutThread timeoutTask = new CallTimeoutThread();
            timeoutTask.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleMemberSnapshot(JSONObject json) {
        try {
            String id = json.optString("id");
            long number = json.optLong("timestamp");
            JSONArray jsonArray = json.optJSONArray("members");
            ArrayList<MemberStatus> data = new ArrayList<>();
            int count = 0;
            while (count < jsonArray.length()) {
                JSONObject jsonObject = jsonArray.optJSONObject(count);
                String dataid = jsonObject.optString("id");
                String status = jsonObject.optString("status");
                MemberStatus memberStatus = new MemberStatus(dataid, status);
                data.add(memberStatus);
                count++;
            }
            CallGroup callGroup = new CallGroup(id, number, data);
            if (listener != null) {
                listener.onMemberSnapshot(callGroup);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleNoMember(JSONObject json) {
        try {
            String rawMemberId = json.optString("memberid");
            if (requestedMemberId != null && requestedMemberId.length() > 0) {
                if (rawMemberId.equals(requestedMemberId)) {
                    String name = requestedMemberName;
                    if (listener != null) {
                        listener.onCallStatus("notonline", requestedMemberId, name, requestedCommunity);
                    }
                    resetCallState(true, name + " is not online.");
                    callInProgress = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleMemberData(JSONObject json, int timeoutMs) {
        if (json != null) {
            try {
                int i = 0;
                String deviceid = "";
                String devicename = "";
                String type = "";
                String id = json.optString("id");
                String jiveid = json.optString("jiveid");
                String type1 = json.optString("type");
                JSONArray entries = json.optJSONArray("devices");
                ArrayList<DeviceInfo> deviceInfo = new ArrayList<>();
                if (entries != null) {
                    while (i < entries.length()) {
                        JSONObject object = entries.optJSONObject(i);
                        String appid = "";
                        String appname = "";
                        String ip = "";
                        int port1 = 0;
                        String status = "";
                        String selectcolor = "";
                        boolean isDeveloperDevice = false;
                        if (object != null) {
                            deviceid = object.optString("deviceid");
                            devicename = object.optString("devicename");
                            type = object.optString("type");
                            appid = object.optString("appid");
                            appname = object.optString("appname");
                            ip = object.optString("ipaddress");
                            port1 = object.optInt("port", 0);
                            status = object.optString("status");
                            selectcolor = object.optString("selectcolor");
                            isDeveloperDevice = parseBooleanSafe(selectcolor);
                            DeviceInfo deviceInfo1 = new DeviceInfo(deviceid, devicename, type, appid, appname, ip, port1, status, isDeveloperDevice);
                            deviceInfo.add(deviceInfo1);
                        }
                        i++;
                    }
                }
                if (deviceInfo.size() == 1) {
                    DeviceInfo device = deviceInfo.get(0);
                    String mName = requestedMemberName;
                    String mId = requestedMemberId;
                    String mCommunity = requestedCommunity;
                    resetCallState(false, "");
                    connectToDevice(mId, mName, mCommunity, device);
                } else {
                    CallRecord callRecord = new CallRecord(id, jiveid, type1, deviceInfo);
                    if (listener != null) {
                        listener.onDevicesList(callRecord, requestedMemberName, requestedMemberId);
                    }
                }
                callInProgress = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int findPendingCallIndex(String userId) {
        int pendingCallIndex = 0, index = -1;
        try {
            while (pendingCallIndex < pendingCalls.size()) {
                MeetingRequest meetingRequest = pendingCalls.get(pendingCallIndex).getEvent();
                if (meetingRequest != null && meetingRequest.getId() != null && meetingRequest.getId().equals(userId)) {
                    index = pendingCallIndex;
                    break;
                }
                pendingCallIndex++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    private int findRequestIndex(String userId) {
        int requestIndex = 0, index = -1;
        try {
            while (requestIndex < pendingRequests.size()) {
                String pending = pendingRequests.get(requestIndex).getId();
                if (pending != null && pending.equals(userId)) {
                    index = requestIndex;
                    break;
                }
                requestIndex++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    private void removePendingAfterDelay(Contact pendingCall) {
        try {
            if (pendingCall != null && pendingCall.getEvent() != null) {
                removePendingCall(pendingCall.getEvent().getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast(String message) {
        try {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startMeetingCall(String body, String meetModel, String calleeName, String calleeId, String callerName) {
        try {
            JSONObject json = new JSONObject(body);
            int status = json.getInt("status");
            if (status == 1) {
                if (listener != null) {
                    listener.onCallStarted(false, json, meetModel, 60, 30, localId, calleeName, calleeId, callerName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleMeetingResponse(String body, String calleeId, String calleeName, String calleeCommunity, DeviceInfo device) {
        try {
            JSONObject json = new JSONObject(body);
            int status = json.optInt("status");
            if (status == 1) {
                String meetId = json.optString("id");
                json.optString("meetingname");
                json.optString("key");
                String meetNumber = json.optString("number");
                json.optString("connect");
                json.optString("port");
                json.optString("host");
                HashMap<String, String> params = new HashMap<>();
                params.put("community", calleeCommunity);
                params.put("callername", localName);
                params.put("callernumber", localNumber);
                params.put("meetingnumber", meetNumber);
                params.put("calleename", calleeName);
                MeetingRequest request = new MeetingRequest(ACTION_MEETING_REQUEST, calleeId, "", "", calleeCommunity, params, "",
                        "yes", device.getDeviceId(), communityId, "", "", appName, appType, "", "", localId, meetId);
                addRequest(request);
                if (listener != null) {
                    listener.onCallStarted(true, json, meetNumber, 60, 30, localId, calleeCommunity, calleeId, calleeName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCallResponse(MeetingRequest meetingRequest, String status, boolean isDeclining) {
        try {
            MeetingRequest pending = null;
            String message = "";
            if (isDeclining) {
                removePendingCall(meetingRequest.getId());
            } else {
                pending = removeRequest(meetingRequest.getId());
            }
            if (listener != null) {
                listener.onMeetingDeclined(meetingRequest.getId());
            }
            HashMap<String, String> params = meetingRequest.getParams();
            switch (status) {
                case "declined":
                    String name = "";
                    String meetingStatus = "";
                    String callerName = "";
                    if (params != null) {
                        name = params.get("calleename");
                        if (name == null) name = "";
                        meetingStatus = params.get("meetingstatus");
                        if (meetingStatus == null) meetingStatus = "";
                        callerName = params.get("callername");
                        if (callerName == null) callerName = "";
                    }
                    if (!isDeclining) {
                        if (pending != null) {
                            switch (meetingStatus) {
                                case "decline":
                                    message = name + " has declined your call.";
                                    break;
                                case "busy":
                                    message = name + " is busy.";
                                    break;
                                case "missed":
                                    message = name + " has missed your call.";
                                    if (listener != null) {
                                        String mId = params.get("callee");
                                        String mName = params.get("community");
                                        if (mId == null) {
                                            mId = meetingRequest.getMemberId();
                                        }
                                        if (mName == null) {
                                            mName = "";
                                        }
                                        listener.onCallStatus("missed", mId, name, mName);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        message = callerName + " has stopped making call request.";
                    }
                    if (message.length() > 0) {
                        showMessage(message);
                    }
                    break;
                case "notresponding":
                    name = "";
                    if (params != null) {
                        name = params.get("calleename");
                    }
                    message = name + " is not responding.";
                    showMessage(message);
                    if (meetingRequest.getParams() != null) {
                        meetingRequest.getParams().put("calleename", name);
                    }
                    sendCloseDecline(meetingRequest);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleRemovePending(Contact pendingCall) {
        try {
            Handler handler = new Handler();
            Runnable task = () -> removePendingAfterDelay(pendingCall);
            handler.postDelayed(task, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removePendingCall(String requestId) {
        try {
            int index = findPendingCallIndex(requestId);
            if (index != -1) {
                pendingCalls.remove(index);
                if (listener != null) {
                    listener.onPendingCallRemoved(requestId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendAckMeetingRequest(MeetingRequest request) {
        try {
            HashMap<String, String> params = request.getParams();
            if (params != null) {
                params.put("calleename", localName);
            }
            MeetingRequest ackRequest = new MeetingRequest(ACTION_ACK_MEETING_REQUEST, request.getMemberId(), "", "", request.getCommunity(),
                    params, request.getMessage(), request.getStatus(), request.getDeviceId(),
                    communityId, "", "", appName, appType, "", "", localId, request.getId());
            service.sendRequest(ackRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void queuePendingCall(Contact contact) {
        try {
            if (pendingCalls.size() == 0) {
                pendingCalls.add(contact);
                if (listener != null) {
                    listener.onPendingCallsChanged(pendingCalls);
                }
            } else {
                String reason = "busy";
                declineCall(contact, false, reason);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendDeclineRequest(MeetingRequest meetingRequest, String reason) {
        try {
            HashMap<String, String> params = meetingRequest.getParams();
            if (params == null) params = new HashMap<>();
            params.put("calleename", localName);
            params.put("callee", localId);
            params.put("meetingstatus", reason);
            MeetingRequest declineRequest = new MeetingRequest(ACTION_DECLINE_MEETING_REQUEST, meetingRequest.getMemberId(), "", "",
                    meetingRequest.getCommunity(), params, meetingRequest.getMessage(), meetingRequest.getStatus(),
                    meetingRequest.getDeviceId(), communityId, "", "", appName, appType,
                    "", "", localId, meetingRequest.getId());
            service.sendRequest(declineRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addRequest(MeetingRequest request) {
        try {
            if (!containsRequest(request.getId())) {
                pendingRequests.add(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRequestAsync(MeetingRequest request) {
        try {
            SendRequestThread task = new SendRequestThread(request);
            task.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRequest(MeetingRequest request) {
        try {
            service.sendRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void connectMeeting(String calleeId, String calleeName, String calleeCommunity, DeviceInfo device, int timeoutMs) {
        try {
            Endpoint actionName = Endpoint.newmeeting;
            String url = new EndpointUrl(actionName, "newmeeting", authToken, userId).buildUrl();
            PostRequestTask task = new PostRequestTask(timeoutMs) {
                @Override
                protected void onPostExecute(String body) {
                    super.onPostExecute(body);
                    try {
                        if (listener != null) {
                            listener.onProgress(false, "");
                        }
                        if (body != null && body.length() > 0) {
                            handleMeetingResponse(body, calleeId, calleeName, calleeCommunity, device);
                        } else {
                            Toast.makeText(context, "No Internet. Need Internet to continue", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onPreExecute() {
                    try {
                        if (listener != null) {
                            listener.onProgress(true, "Connecting...");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            QueryBuilder queryBuilder = new QueryBuilder(actionName);
            String query = queryBuilder.buildQuery(calleeCommunity, calleeId, localName);
            task.execute(url, query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRequestMember(String memberId) {
        try {
            String empty = "";
            HashMap<String, String> params = new HashMap<>();
            MeetingRequest meetingRequest = new MeetingRequest(ACTION_REQUEST_MEMBER, memberId, empty, empty, empty,
                    params, empty, empty, communityId, communityId, deviceId, empty,
                    appName, appType, empty, empty, localId, empty);
            service.sendRequest(meetingRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void connectMeetingMember(Contact pendingCall) {
        try {
            Endpoint endpoint = Endpoint.newmeetingmember;
            String url = new EndpointUrl(endpoint, "newmeetingmember", authToken, userId).buildUrl();
            HashMap<String, String> params = pendingCall.getEvent().getParams();
            String meetModel = "";
            String calleeCommunity = "";
            if (params != null) {
                calleeCommunity = params.get("community");
                meetModel = params.get("meetingnumber");
            }
            String meetingNumber = meetModel;
            String community = calleeCommunity;
            int timeMs = timeoutMs;
            PostRequestTask requestTask = new PostRequestTask(timeMs) {
                @Override
                protected void onPostExecute(String body) {
                    super.onPostExecute(body);
                    try {
                        if (body != null && body.length() > 0) {
                            startMeetingCall(body, meetingNumber, community, pendingCall.getEvent().getMemberId(), pendingCall.getEvent().getParams().get("callername"));
                        } else {
                            Toast.makeText(context, "Error in connecting: No Internet. Need Internet to continue", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        setLoading(false);
                        scheduleRemovePending(pendingCall);
                    }
                }

                @Override
                protected void onPreExecute() {
                    try {
                        setLoading(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            QueryBuilder queryBuilder = new QueryBuilder(endpoint);
            String query = queryBuilder.buildQuery(calleeCommunity, meetModel);
            requestTask.execute(url, query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean containsRequest(String requestId) {
        int index = findRequestIndex(requestId);
        return index != -1;
    }

    private void connectToDevice(String memberId, String name, String community, DeviceInfo device) {
        connectMeeting(memberId, name, community, device, timeoutMs);
    }

    private boolean parseBooleanSafe(String selectColor) {
        boolean isDeveloperDevice = false;
        try {
            isDeveloperDevice = Boolean.parseBoolean(selectColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeveloperDevice;
    }

    private void resetCallState(boolean showMessage, String message) {
        String emptyy = "";
        try {
            requestedMemberId = emptyy;
            requestedMemberName = emptyy;
            requestedCommunity = emptyy;
            if (listener != null) {
                listener.onProgress(false, emptyy);
            }
            if (showMessage) {
                showMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MeetingRequest getRequest(String id) {
        MeetingRequest request = null;
        try {
            int index = findRequestIndex(id);
            if (index != -1) {
                request = pendingRequests.get(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    public void setAuthToken(String value) {
        authToken = value;
    }

    public String getCommunityId() {
        return communityId;
    }

    public String getLocalId() {
        return localId;
    }

    public void setOnline(boolean online) {
        try {
            if (online) {
                service.enableNetwork();
            } else {
                service.disableNetwork();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLoading(boolean loading) {
        try {
            if (listener != null) {
                listener.onLoading(loading);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleMeetingId(JSONObject json) {
        try {
            json.optString("meetingid");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleAckRemoveSchedule(JSONObject json) {
        try {
            String data = json.optString("data");
            Thread removeThread = new Thread() {
                @Override
                public void run() {
                    try {
                        if (store != null) {
                            MeetingRequest meetingRequest = store.findRemoveById(data);
                            if (meetingRequest != null) {
                                store.removeRemove(meetingRequest);
                            }
                            if (listener != null) {
                                listener.onScheduleUpdate(data);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            removeThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleAckJoinSchedule(JSONObject json) {
        try {
            String data = json.optString("data");
            Thread joinThread = new Thread() {
                @Override
                public void run() {
                    try {
                        synchronized (joinLock) {
                            if (store != null) {
                                MeetingRequest dataa = store.findRequestById(data);
                                if (dataa != null) {
                                    store.removeRequest(dataa);
                                    store.addUniqueRequest(dataa);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            joinThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleAckSchedule(JSONObject json) {
        try {
            String data = json.optString("data");
            Thread schedule = new Thread() {
                @Override
                public void run() {
                    try {
                        synchronized (scheduleLock) {
                            if (store != null) {
                                MeetingData data1 = store.findJoinById(data);
                                if (data1 != null) {
                                    store.removeJoin(data1);
                                    store.addUniqueJoin(data1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            schedule.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDialogueMessage(MeetingRequest request) {
        try {
            if (listener != null) {
                listener.onMeetingRequestChanged(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlainData(JSONObject json) {
        try {
            JSONObject sendMemberData = json.optJSONObject(ACTION_SEND_MEMBER_DATA);
            JSONObject communityMember = json.optJSONObject(ACTION_MEMBER_STATUS);
            if (sendMemberData != null) {
                handleMemberData(sendMemberData, timeoutMs);
            } else if (communityMember != null) {
                handleMemberSnapshot(communityMember);
            } else {
                if (listener != null) {
                    listener.onUnhandledMessage(json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotifyData(JSONObject json) {
        try {
            String action = json.optString("action");
            if (action.equals(ACTION_ACK_MEETING_REQUEST)) {
                handleMeetingId(json);
            } else if (action.equals(ACTION_MEETING_REQUEST)) {
                handleMeetingRequest(json);
            } else if (action.equals(ACTION_DECLINE_MEETING_REQUEST)) {
                handleDeclined(json);
            } else if (action.equals(ACTION_NO_MEMBER)) {
                handleNoMember(json);
            } else if (action.equals(ACTION_ACK_SCHEDULE_MEETING)) {
                handleAckSchedule(json);
            } else if (action.equals(ACTION_STATUS_SCHEDULE_MEETING)) {
                handleStatusSchedule(json);
            } else if (action.equals(ACTION_ACK_REMOVE_SCHEDULE)) {
                handleAckRemoveSchedule(json);
            } else if (action.equals(ACTION_ACK_REQUEST_JOIN_SCHEDULE)) {
                handleAckJoinSchedule(json);
            } else if (action.equals(ACTION_STATUS_REQUEST_JOIN_SCHEDULE)) {
                handleStatusJoin(json);
            } else if (action.equals(ACTION_RESPONSE_JOIN_SCHEDULE)) {
                handleJoinResponse(json);
            } else {
                if (listener != null) {
                    listener.onMessageAction(json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTooManyMissedAcks() {
        try {
            if (listener != null) {
                listener.onDisconnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleDeclined(JSONObject json) {
        try {
            MeetingRequest request = null;
            if (service != null) {
                request = service.parseRequest(json);
            }
            boolean isDecliningg = false;
            if (request != null) {
                if (request.getParams() != null) {
                    String meetingStatus = request.getParams().get("meetingstatus");
                    if (meetingStatus != null) {
                        if (meetingStatus.equals("close")) {
                            isDecliningg = true;
                        }
                    }
                }
            }
            handleCallResponse(request, "declined", isDecliningg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleMeetingRequest(JSONObject json) {
        try {
            MeetingRequest request = null;
            if (service != null) {
                request = service.parseRequest(json);
            }
            if (request != null) {
                AcceptRequestThread acceptRequestThread = new AcceptRequestThread(request);
                acceptRequestThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleJoinResponse(JSONObject json) {
        try {
            String data = json.optString("data");
            String memberId = json.optString("memberid");
            String deviceId = json.optString("deviceid");
            String message = json.optString("message");
            String blank = "";
            HashMap<String, String> params = new HashMap<>();
            MeetingRequest sendRequest = new MeetingRequest(ACTION_ACK_RESPONSE_JOIN_SCHEDULE, memberId, blank, blank, data,
                    params, message, blank, deviceId, blank, blank, blank, blank, blank,
                    blank, blank, blank, blank);
            onRequest(sendRequest);
            Thread meetThread = new Thread() {
                @Override
                public void run() {
                    MeetingRequest meetingRequest1 = null;
                    try {
                        meetingRequest1 = service.parseRequest(json);
                        if (listener != null) {
                            listener.onJoinRequest(meetingRequest1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            meetThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleStatusJoin(JSONObject json) {
        try {
            String data = json.optString("data");
            String message = json.optString("message");
            Thread statThread = new Thread() {
                @Override
                public void run() {
                    try {
                        synchronized (joinLock) {
                            if (store != null) {
                                MeetingRequest meetingRequest2 = store.findUniqueRequestById(data);
                                // The ack's thread may not have run yet; the request is then still queued.
                                if (meetingRequest2 == null) meetingRequest2 = store.findRequestById(data);
                                if (meetingRequest2 != null) {
                                    store.removeUniqueRequest(meetingRequest2);
                                    store.removeRequest(meetingRequest2);
                                    if (listener != null) {
                                        listener.onMeetingStatus(message, meetingRequest2);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            statThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleStatusSchedule(JSONObject json) {
        try {
            String data = json.optString("data");
            String message = json.optString("message");
            Thread scheduleThread = new Thread() {
                @Override
                public void run() {
                    try {
                        synchronized (scheduleLock) {
                            if (store != null) {
                                MeetingData meetingData2 = store.findUniqueJoinById(data);
                                // The ack's thread may not have run yet; the meeting is then still queued.
                                if (meetingData2 == null) meetingData2 = store.findJoinById(data);
                                if (meetingData2 != null) {
                                    store.removeUniqueJoin(meetingData2);
                                    store.removeJoin(meetingData2);
                                    if (message.equals("success")) {
                                        if (listener != null) {
                                            listener.onScheduleStatus(meetingData2);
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
            scheduleThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        try {
            service.startRemoveMeTask();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void initialize(Context context, Activity ac, MeetingListener mListener, String local, String localName, String localNumber, String user, String auth,
                           String community, String device, String app, String token, String aType, String serverUrl, String jid, int timeout) {
        try {
            this.context = context;
            this.activity = ac;
            this.listener = mListener;
            this.localId = local;
            this.localName = localName;
            this.localNumber = localNumber;
            this.userId = user;
            this.authToken = auth;
            this.communityId = community;
            this.deviceId = device;
            this.appId = app;
            this.appName = token;
            this.appType = aType;
            this.serverUrl = serverUrl;
            this.jid = jid;
            this.timeoutMs = timeout;
            pendingRequests = new ArrayList<>();
            pendingCalls = new ArrayList<>();
            store = new MeetingQueue(this);
            service = new DialogueClient(this);
            startService(local, communityId, deviceId, appId, appName, appType, jid, ac.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isConnected() {
        return service != null && service.isStopped();
    }

    @Override
    public void onJoin(MeetingData meetingData) {
        try {
            if (service != null) {
                service.sendSchedule(meetingData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequest(MeetingRequest meetingRequest) {
        try {
            if (service != null) {
                service.sendRequest(meetingRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void acceptCall(Contact listContact) {
        try {
            if (listContact != null && listContact.getEvent() != null) {
                connectMeetingMember(listContact);
                String callerName = "";
                HashMap<String, String> params = listContact.getEvent().getParams();
                if (params != null) {
                    callerName = params.get("callername");
                }
                showMessage("Accepted call of " + callerName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void retryPendingRequest(String requestId) {
        try {
            MeetingRequest request = getRequest(requestId);
            if (request != null) {
                sendRequestAsync(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MeetingRequest removeRequest(String userId) {
        MeetingRequest request = null;
        try {
            int index = findRequestIndex(userId);
            if (index != -1) {
                request = pendingRequests.remove(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    public void startCallRequest(String calleeId, String calleeName, String calleeCommunity) {
        try {
            if (!callInProgress) {
                callInProgress = true;
                requestedMemberId = calleeId;
                requestedMemberName = calleeName;
                requestedCommunity = calleeCommunity;
                if (listener != null) {
                    listener.onProgress(true, MSG_CALL_IN_PROGRESS);
                }
                MemberRequestThread requestThread = new MemberRequestThread(calleeId);
                requestThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendPing(String memberId, String communities, String community, String timestamp, String verify) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("communities", communities);
            params.put("selectedcommunity", community);
            params.put("timestamp", timestamp);
            if (verify != null && verify.length() > 0) {
                params.put("verify", verify);
            }
            String empty = "";
            String mUser = "dialoguemember";
            MeetingRequest pingRequest = new MeetingRequest("ping", localId, empty, mUser, empty,
                    params, empty, empty, communityId, empty, deviceId, appId, appName,
                    appType, empty, memberId, empty, empty);
            if (service != null) {
                service.sendRequest(pingRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void sendCloseDecline(MeetingRequest request) {
        if (request != null) {
            try {
                request.setAction(ACTION_DECLINE_MEETING_REQUEST);
                if (request.getParams() != null) {
                    request.getParams().put("meetingstatus", "close");
                }
                service.sendRequest(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void sendMessage(String memberId, String groupName) {
        try {
            if (store != null) {
                store.addRemoveMeeting(memberId, groupName, localNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelCall(String userId) {
        if (service != null) {
            service.send(userId);
        }
    }

    public void sendUpdate(String localId, String status, String groupId, String data) {
        if (store != null) {
            store.addJoinRequest(localId, status, groupId, data);
        }
    }

    public void sendMeetingUpdate(String host, String connect, String key, String name, String number, String developer, String user, String community,
                                  String first, String last, String userdata, String userpass, String local, String session) {
        if (store != null) {
            store.addJoinMeeting(host, connect, key, name, number, developer, user, community, first, last, userdata, userpass, local, session);
        }
    }

    public void showMessage(String message) {
        try {
            activity.runOnUiThread(() -> showToast(message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearPendingCalls() {
        if (pendingCalls != null) {
            pendingCalls.clear();
        }
    }

    public void retryConnect(String calleeId, DeviceInfo device) {
        try {
            if (calleeId != null) {
                if (calleeId.equals(requestedMemberId)) {
                    connectToDevice(requestedMemberId, requestedMemberName, requestedCommunity, device);
                    requestedMemberId = "";
                    requestedMemberName = "";
                    requestedCommunity = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startService(String userId, String communityId, String deviceId, String appId, String appName, String appType, String jid, Context context) {
        try {
            service.connect(userId, communityId, appName, context, deviceId, appId, appType, jid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void declineCall(Contact listContact, boolean showMessage, String reason) {
        try {
            DeclineCallThread declineCallThread = new DeclineCallThread(listContact, showMessage, reason);
            declineCallThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTimeoutFor(String id, int timeout) {
        if (service != null) {
            service.setServer(id, timeout);
        }
    }

    public void setLocalName(String name) {
        localName = name;
    }

    class SendRequestThread extends Thread {

        MeetingRequest request;

        public SendRequestThread(MeetingRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            try {
                sendRequest(this.request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class MemberRequestThread extends Thread {
        String memberId = "";

        public MemberRequestThread(String memberId) {
            this.memberId = memberId;
        }

        @Override
        public void run() {
            try {
                sendRequestMember(this.memberId);
                startCallTimeout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class AcceptRequestThread extends Thread {
        MeetingRequest meetingRequest;

        public AcceptRequestThread(MeetingRequest request) {
            this.meetingRequest = request;
        }

        @Override
        public void run() {
            try {
                sendAckMeetingRequest(meetingRequest);
                Contact contact = new Contact(null, meetingRequest);
                queuePendingCall(contact);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class CallTimeoutThread extends Thread {
        public CallTimeoutThread() {
        }

        // Polls once a second, up to 20 times, while the call request is pending.
        @Override
        public void run() {
            try {
                int tmp = 0;
                int wait = 20;
                while (callInProgress) {
                    if (isConnected() || tmp >= wait) {
                        break;
                    }
                    sleep(1000L);
                    tmp = tmp + 1;
                }
                if (isConnected() || (callInProgress && tmp >= wait)) {
                    resetCallState(true, "Call request failed.");
                    callInProgress = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class DeclineCallThread extends Thread {
        Contact pendingCall;
        boolean isClicked = true;
        String message = "";

        public DeclineCallThread(Contact pendingCall, boolean isClicked, String message) {
            this.pendingCall = pendingCall;
            this.isClicked = isClicked;
            this.message = message;
        }

        @Override
        public void run() {
            try {
                sendDeclineRequest(this.pendingCall.getEvent(), this.message);
                removePendingCall(this.pendingCall.getEvent().getId());
                if (isClicked) {
                    String callerName = "";
                    HashMap<String, String> params = this.pendingCall.getEvent().getParams();
                    if (params != null) {
                        callerName = params.get("callername");
                    }
                    showMessage("Declined call of " + callerName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
