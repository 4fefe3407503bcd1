package app.dialogue.message;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One dialogue message: the fields that DialogueClient writes under "notifydata" and reads back,
 * in its constructor's order. The data field is the request's subject (a community or an item);
 * otherData carries the named extras.
 */
public class MeetingRequest implements Serializable {

    String action, memberId, memberServiceId, type, data;
    HashMap<String, String> otherData;
    String message, wait, deviceId, senderDeviceId, deviceName, deviceType, appId, appName, appStatus, status,
            senderMemberId, meetingId;

    public MeetingRequest(String action, String memberId, String memberServiceId, String type, String data,
                          HashMap<String, String> otherData, String message, String wait, String deviceId,
                          String senderDeviceId, String deviceName, String deviceType, String appId, String appName,
                          String appStatus, String status, String senderMemberId, String meetingId) {
        this.action = action;
        this.memberId = memberId;
        this.memberServiceId = memberServiceId;
        this.type = type;
        this.data = data;
        this.otherData = otherData;
        this.message = message;
        this.wait = wait;
        this.deviceId = deviceId;
        this.senderDeviceId = senderDeviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.appId = appId;
        this.appName = appName;
        this.appStatus = appStatus;
        this.status = status;
        this.senderMemberId = senderMemberId;
        this.meetingId = meetingId;
    }

    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String getMemberId() { return memberId; }
    public String getMemberServiceId() { return memberServiceId; }
    public String getType() { return type; }
    public String getData() { return data; }
    public HashMap<String, String> getOtherData() { return otherData; }
    public String getMessage() { return message; }
    public String getWait() { return wait; }
    public String getDeviceId() { return deviceId; }
    public String getSenderDeviceId() { return senderDeviceId; }
    public String getDeviceName() { return deviceName; }
    public String getDeviceType() { return deviceType; }
    public String getAppId() { return appId; }
    public String getAppName() { return appName; }
    public String getAppStatus() { return appStatus; }
    public String getStatus() { return status; }
    public String getSenderMemberId() { return senderMemberId; }
    public String getMeetingId() { return meetingId; }

    /** The meeting the request is about, as the call and schedule queues match it. */
    public String getId() { return meetingId; }
    public String getCommunity() { return data; }
    public HashMap<String, String> getParams() { return otherData; }
    public HashMap<String, String> getExtras() { return otherData; }
    public String getCallId() { return memberId; }
}
