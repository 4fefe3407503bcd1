package app.call.model;

/**
 * One sticker sent in a call: its own id, the sticker, the account and device that send it, the
 * caller, the receivers (comma-joined ids) and their kind, and a UTC minute stamp.
 */
public class StickerMessage {
    private final String id;
    private final String stickerId;
    private final String accountId;
    private final String accountName;
    private final String userId;
    private final String callerId;
    private final String callerName;
    private final String receiverId;
    private final String receiverType;
    private final String timestamp;

    public StickerMessage(String id, String stickerId, String accountId, String accountName, String userId,
                          String callerId, String callerName, String receiverId, String receiverType, String timestamp) {
        this.id = id;
        this.stickerId = stickerId;
        this.accountId = accountId;
        this.accountName = accountName;
        this.userId = userId;
        this.callerId = callerId;
        this.callerName = callerName;
        this.receiverId = receiverId;
        this.receiverType = receiverType;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public String getStickerId() {
        return stickerId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getUserId() {
        return userId;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getCallerName() {
        return callerName;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
