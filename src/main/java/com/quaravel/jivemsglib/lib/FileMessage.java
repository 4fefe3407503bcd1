/*
 * Serializable record for a file message; its FileItem is serialized along with it. The
 * fourteen-argument constructor fills the core text fields and count, and plain setters fill the
 * rest. Twelve core strings start as empty strings and count starts at 1, while the later fields
 * start as null, 0 or false until set. Two pairs of methods share storage: setMessage and
 * setMessageText both write message, and setGroupId writes the same group field that getGroup
 * reads.
 */
package com.quaravel.jivemsglib.lib;

import java.io.Serializable;

public class FileMessage implements Serializable {

    /**
     * Defaults are empty strings rather than null, so a message built with the no-argument
     * constructor returns "" from these getters. The full constructor can still store null if it
     * is given one.
     */
    String name = "";
    String sender = "";
    String receiver = "";
    String subject = "";
    String sizeLabel = "";
    String thumbnail = "";
    String checksum = "";
    String icon = "";
    String folder = "";
    String dataUri = "";
    String parentId = "";
    String group = "";

    /**
     * Within this class, count changes only through the full constructor or increment.
     */
    int count = 1;

    /**
     * Serialized with the message, which works because FileItem is Serializable.
     */
    private FileItem file;

    private String message = "";
    /**
     * Returns the same String reference as getMessage; since strings are immutable, the caller
     * cannot alter the stored text through either getter.
     */
    public String getMessageCopy(){
        return message;
    }
    public String getMessage() {
        return message;
    }
    /**
     * Null is accepted and is then returned by both getMessage and getMessageCopy.
     */
    public void setMessage(String message) {
        this.message = message;
    }
    /**
     * Writes the same field as setMessage.
     */
    public void setMessageText(String message) {
        this.message = message;
    }

    private String state = "no";
    /**
     * Replaces the initial "no"; any string, including null, is accepted.
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * Leaves every field at its declared default; callers fill it through setters.
     */
    public FileMessage() {
    }

    /**
     * Assigns the arguments as given, with no null check, so passing null replaces the
     * empty-string defaults.
     */
    public FileMessage(String name, String message, String sender, String receiver, String subject, String sizeLabel,
            String thumbnail, String checksum, String icon, String folder, String dataUri, String parentId,
            String group, int count) {
        this.name = name;
        this.message = message;
        this.sender = sender;
        this.receiver = receiver;
        this.subject = subject;
        this.sizeLabel = sizeLabel;
        this.thumbnail = thumbnail;
        this.checksum = checksum;
        this.icon = icon;
        this.folder = folder;
        this.dataUri = dataUri;
        this.parentId = parentId;
        this.group = group;
        this.count = count;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setFile(FileItem file) {
        this.file = file;
    }

    /**
     * These fields have no initializer and start as null, 0 or false; getters return those values
     * until the matching setter runs.
     */
    private String senderName;
    private String date;
    private int typeCode;
    private String mimeType;
    private String extension;
    private String fileName;
    private int flags;
    private String sizeText;
    private String thumbPath;
    private String filePath;
    private String preview;
    private String cacheKey;
    /**
     * Package-private, so classes in this package can assign it directly as well as through
     * setPosition.
     */
    int position = 0;
    /**
     * Starts at 0, and setProgress stores any int as given, with no clamping to a range.
     */
    private int progress = 0;
    private int pending;
    private boolean deleted;
    private String tag;
    private String note;
    private String remark;
    private String title;
    private String owner;
    private String url;
    private String displayName;
    private String caption;
    private String mimeSubtype;
    private String link;
    private String subtitle;
    private String label;
    private String status;

    private boolean selected;
    private boolean encrypted;
    private boolean pinned;
    private boolean starred;

    /**
     * Stays null until setStatus is called.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public void setMimeSubtype(String mimeSubtype) {
        this.mimeSubtype = mimeSubtype;
    }
    public void setCaption(String caption) {
        this.caption = caption;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public void setOwner(String owner) {
        this.owner = owner;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
    /**
     * Any int is accepted; nothing here checks it against progress or count.
     */
    public void setPending(int pending) {
        this.pending = pending;
    }
    public void setProgress(int progress) {
        this.progress = progress;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public void setExtension(String extension) {
        this.extension = extension;
    }
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }
    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public void setPreview(String preview) {
        this.preview = preview;
    }
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * Within this class, only the full constructor assigns name.
     */
    public String getName() {
        return name;
    }

    public String getSizeLabel() {
        return sizeLabel;
    }

    public String getGroup() {
        return group;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getSender() {
        return sender;
    }

    public String getSubject() {
        return subject;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getIcon() {
        return icon;
    }

    public String getFolder() {
        return folder;
    }

    /**
     * Returns the stored FileItem itself, so changes made to it affect this message; it is null
     * until setFile is called.
     */
    public FileItem getFile() {
        return file;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getParentId() {
        return parentId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getDate() {
        return date;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getFlags() {
        return flags;
    }

    public String getFileName() {
        return fileName;
    }

    public int getCount() {
        return count;
    }

    public int getPosition() {
        return position;
    }

    public int getProgress() {
        return progress;
    }

    public int getPending() {
        return pending;
    }

    public String getNote() {
        return note;
    }

    public String getTag() {
        return tag;
    }

    public String getRemark() {
        return remark;
    }

    public String getTitle() {
        return title;
    }

    public String getPreview() {
        return preview;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCaption() {
        return caption;
    }

    public String getLink() {
        return link;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Adds one to count: a fresh message goes from 1 to 2, and past Integer.MAX_VALUE the int
     * wraps to a negative number.
     */
    public void increment() { count++; }

    /**
     * All these boolean flags default to false.
     */
    public boolean isDeleted() { return deleted; }
    public boolean isStarred() { return starred; }
    public boolean isPinned() { return pinned; }
    public boolean isEncrypted() { return encrypted; }
    public boolean isSelected() { return selected; }

    /**
     * What the chat controller records on an outgoing message besides the list's fields.
     */
    private String recipient, receiverInfo, contentCategory, extraInfo, extraData, templateKey, templateData,
            mediaType, mediaInfo;
    /**
     * False until setDownloadPending(true) is called.
     */
    private boolean downloadPending;

    public void setRecipient(String recipient) { this.recipient = recipient; }
    public void setReceiverInfo(String receiverInfo) { this.receiverInfo = receiverInfo; }
    /**
     * Stores into group, so getGroup returns this value, replacing whatever the constructor put
     * there.
     */
    public void setGroupId(String groupId) { this.group = groupId; }
    public void setContentCategory(String contentCategory) { this.contentCategory = contentCategory; }
    public void setExtraInfo(String extraInfo) { this.extraInfo = extraInfo; }
    public void setExtraData(String extraData) { this.extraData = extraData; }
    public void setTemplateKey(String templateKey) { this.templateKey = templateKey; }
    public void setTemplateData(String templateData) { this.templateData = templateData; }
    public void setMediaType(String mediaType) { this.mediaType = mediaType; }
    public void setMediaInfo(String mediaInfo) { this.mediaInfo = mediaInfo; }
    public boolean isDownloadPending() { return downloadPending; }
    public void setDownloadPending(boolean downloadPending) { this.downloadPending = downloadPending; }
}
