/*
 * Plain serializable holder for one document entry, with a setter for each field and getters for
 * most of them. DocumentSyncTask creates these from remote submissions and later finds existing
 * ones by reference to update them. All fields except key are package-private, so code in
 * app.data.item can also read and write them directly.
 */
package app.data.item;

import java.io.Serializable;

public class DocumentItem implements Serializable
        {

    public String key;
    /**
     * Identity used to match a remote edit to a local item; the sync task fills it from the
     * submission name.
     */
    String reference;
    String name;
    String group;
    /**
     * Filled from the submission session string; its lowercase extension decides encodedHash.
     */
    String hash;
    String description;
    String notes;
    String summary;
    String originalName;
    /**
     * Updated and created dates are display text in the form day-Mon-year, two spaces, then
     * hour:minute, as produced by DocumentSyncTask.formatDate.
     */
    String updatedDate;
    String createdDate;
    String status;
    /**
     * Holds the yyyyMMddHHmmss capture time as text; timestamp holds the same 14 digits parsed as
     * a long.
     */
    String dateText;
    String tag;
    String encodedHash;
    String source;
    /**
     * ListKind value; items built by the sync task get 3 (files).
     */
    int category;
    /**
     * EditMode code: 1 means add, 2 means edit.
     */
    int operation;
    long timestamp;
    /**
     * DocumentStatus code; new and edited items from the sync task are set to pending (1).
     */
    int syncState;
    boolean deleted;
    boolean approved;
    boolean flagged;

    public void setKey(String key) {
        this.key = key;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setEncodedHash(String encodedHash) {
        this.encodedHash = encodedHash;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getKey() {
        return this.key;
    }

    public String getReference() {
        return this.reference;
    }

    public String getName() {
        return this.name;
    }

    public String getGroup() {
        return this.group;
    }

    public String getHash() {
        return this.hash;
    }

    public String getDescription() {
        return this.description;
    }

    public String getNotes() {
        return this.notes;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getUpdatedDate() {
        return this.updatedDate;
    }

    public String getCreatedDate() {
        return this.createdDate;
    }

    public String getStatus() {
        return this.status;
    }

    public String getDateText() {
        return this.dateText;
    }

    public String getTag() {
        return this.tag;
    }

    public int getCategory() {
        return this.category;
    }

    public int getOperation() {
        return this.operation;
    }

    public int getSyncState() {
        return this.syncState;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public String getEncodedHash() {
        return this.encodedHash;
    }

    public String getSource() {
        return this.source;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

}
