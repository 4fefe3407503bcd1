/*
 * Holds the data for one community row. The grid controller reads its type, role, count,
 * permissions, name and selection flag. Every field is set through a setter with no checks, so any
 * String field may be null. The selected flag is UI state stored on the object itself, which is
 * why the controller toggles it on the same instances the adapter displays.
 */
package com.synetra.community.communities;

import java.io.Serializable;

/**
 * Keeps Object's equals and hashCode, so list lookups such as ArrayList.remove match by identity,
 * not by field values.
 */
public class CommunityItem implements Serializable {

    /**
     * These fields are package-private, so classes in this package can read or write them directly
     * as well as through the accessors.
     */
    String summary;
    long timestamp;
    int position;
    /**
     * The grid controller compares this with MessageStatus codes; a value of 1 (pending) marks the
     * item as awaiting approval.
     */
    int count;
    String note;

    private String name;
    private String remark, avatar, role, status;
    private String title, description, ownerName, type, thumbnail, subtitle, permissions, label, url, kind;
    private String category;
    private String date;
    /**
     * Defaults to false. Because it is not transient, it is serialized with the rest of the
     * object, so a deserialized copy keeps its selection state.
     */
    private boolean selected;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * The grid controller checks this by substring for managecommunity to decide whether actions
     * can be offered.
     */
    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getKind() {

        return kind;
    }

    public String getCategory() {
        return category;
    }


    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;

    }

    public String getRole() {
        return role;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public String getStatus() {
        return status;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getType() {
        return type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPermissions() {
        return permissions;
    }

    public String getSummary() {
        return summary;
    }

    public String getNote() {
        return note;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setKind(String kind) {

        this.kind = kind;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
