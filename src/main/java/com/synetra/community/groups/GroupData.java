/*
 * Serializable record of one group, passed into the edit screen as an intent extra and sorted by
 * GroupNameComparator. The form reads the name, description, id, verifyCode and createdDate from
 * it. It also uses categoryId as the key matched against CategoryItem keys to find a label.
 * operation, verifyCode, timestamp and position are package-private, so classes in this package
 * can set them directly as well as through the setters.
 */
package com.synetra.community.groups;

import java.io.Serializable;

public class GroupData implements Serializable {
    private String id;
    private String name;
    private String description;
    /**
     * Read by the form as the selected category key; a null value becomes "none".
     */
    private String categoryId;
    /**
     * GroupNameComparator lowercases this value, so it must be non-null in any instance that gets
     * sorted.
     */
    private String categoryName;
    private String categoryKey;
    int operation;
    private boolean verified;
    private String ownerId;
    private String createdDate;
    private String updatedDate;
    /**
     * When null or empty in edit mode, the form generates a new code from AppUtils.timestamp().
     */
    String verifyCode;
    long timestamp;
    int position;

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOperation() {
        return operation;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getPosition() {
        return position;
    }

    // ----------------------------------------
    //        SETTERS / GETTERS
    // ----------------------------------------


    public boolean isVerified() {
        return verified;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
