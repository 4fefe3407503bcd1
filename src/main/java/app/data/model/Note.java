/*
 * Holds one note's data as plain mutable fields, read and written through getters and setters that
 * do no checks or conversion, so each field keeps its default of null, zero or false until set.
 * Being Serializable, a whole note can be passed or stored by Java serialization, and since every
 * field is a String or a primitive nothing extra is needed for that.
 */
package app.data.model;

import java.io.Serializable;

public class Note implements Serializable {
    String noteId;
    String syncId;
    String title;
    /**
     * NoteLoadTask fills this with a yyyyMMddHHmmss string and sets sortKey from the same digits,
     * so the two agree for the notes it builds.
     */
    String timestamp;
    String modifiedDate;
    String subtitle;
    String text;
    String status;
    String groupId;
    String groupName;
    String createdDate;
    boolean locked;
    boolean favorite;
    int noteType;
    /**
     * Holds an EditMode code; NoteLoadTask inserts a note carrying the add code and merges one
     * carrying the edit code into an existing entry.
     */
    int actionType;
    /**
     * Holds a Status code; notes built by NoteLoadTask start with the pending code.
     */
    int syncState;
    /**
     * A 14-digit yyyyMMddHHmmss value fits easily in a long and compares numerically in time
     * order.
     */
    long sortKey;

    public void setStatus(String status) {
        this.status = status;
    }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public void setCreatedDate(String createdDate) { this.createdDate = createdDate; }
    public void setSyncId(String syncId) { this.syncId = syncId; }
    public void setSortKey(long sortKey) { this.sortKey = sortKey; }
    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public int getNoteType() {
        return this.noteType;
    }
    public int getActionType() { return actionType; }
    public String getTimestamp() {
        return this.timestamp;
    }
    public String getModifiedDate() {
        return this.modifiedDate;
    }
    public String getText() {
        return this.text;
    }
    public String getGroupName() {
        return this.groupName;
    }
    public String getGroupId() {
        return this.groupId;
    }
    public String getNoteId() {
        return this.noteId;
    }
    public String getTitle() {
        return this.title;
    }
    public String getStatus() {
        return this.status;
    }
    public String getCreatedDate() {
        return this.createdDate;
    }
    public String getSyncId() {
        return this.syncId;
    }
    public int getSyncState() {
        return this.syncState;
    }
    public boolean isFavorite() {
        return this.favorite;
    }
    public boolean isLocked() {
        return this.locked;
    }

    public void setNoteType(int noteType) {
        this.noteType = noteType;
    }
    public void setActionType(int actionType){
        this.actionType = actionType; //add or edit
    }
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    public void setTimestamp(String timestamp){
        this.timestamp = timestamp;
    }
    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
    public void setText(String text) {
        this.text = text;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }
    public void setTitle(String title) {
        this.title = title;
    }

}
