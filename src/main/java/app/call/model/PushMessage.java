package app.call.model;

import java.util.HashMap;

/**
 * One push notification in app.pushnotification.PushQueue: its own id, the reference, item and
 * name it is about, its text and type, a data map, the receivers (comma-joined ids), the device
 * that sent it and the sender's member id.
 */
public class PushMessage {
    public String id;
    private String ref;
    private String item;
    private String name;
    private String text;
    private String type;
    public HashMap<String, String> data;
    private String members;
    private String device;
    private String senderMember;

    public PushMessage() {
    }

    public PushMessage(String id, String ref, String item, String name, String text, String type,
                       HashMap<String, String> data, String members, String device, String senderMember) {
        this.id = id;
        this.ref = ref;
        this.item = item;
        this.name = name;
        this.text = text;
        this.type = type;
        this.data = data;
        this.members = members;
        this.device = device;
        this.senderMember = senderMember;
    }

    public String getId() {
        return id;
    }

    public String getRef() {
        return ref;
    }

    public String getItem() {
        return item;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public HashMap<String, String> getData() {
        return data;
    }

    public String getMembers() {
        return members;
    }

    public String getDevice() {
        return device;
    }

    public String getSenderMember() {
        return senderMember;
    }
}
