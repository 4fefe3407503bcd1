package com.synetra.meetings.info;

import app.model.CountedName;
import app.transfer.TransferFlags;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Everything the meeting screen needs to open one meeting, handed to it as the intent extra
 * "clsInitiateMeetingData" by MeetingManager's launch methods.
 */
public class MeetingInitData implements Serializable {

    public final String meetingId, meetingKey, meetingNumber, connectionId, deviceId, host;
    public final int port;
    public final String password, title, description, startTime, endTime, timeZone, kind, callerName, role, hostName;
    public final TransferFlags flags;
    public final ArrayList<CountedName> messages;
    public final String features, memberName;
    public final int hostTimeout, memberTimeout;
    public final String topicId;
    public final boolean fromRecord, helper;

    public MeetingInitData(String meetingId, String meetingKey, String meetingNumber, String connectionId, String deviceId,
                           String host, int port, String password, String title, String description, String startTime,
                           String endTime, String timeZone, String kind, String callerName, String role, String hostName,
                           TransferFlags flags, ArrayList<CountedName> messages, String features, String memberName,
                           int hostTimeout, int memberTimeout, String topicId, boolean fromRecord, boolean helper) {
        this.meetingId = meetingId;
        this.meetingKey = meetingKey;
        this.meetingNumber = meetingNumber;
        this.connectionId = connectionId;
        this.deviceId = deviceId;
        this.host = host;
        this.port = port;
        this.password = password;
        this.title = title;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeZone = timeZone;
        this.kind = kind;
        this.callerName = callerName;
        this.role = role;
        this.hostName = hostName;
        this.flags = flags;
        this.messages = messages;
        this.features = features;
        this.memberName = memberName;
        this.hostTimeout = hostTimeout;
        this.memberTimeout = memberTimeout;
        this.topicId = topicId;
        this.fromRecord = fromRecord;
        this.helper = helper;
    }
}
