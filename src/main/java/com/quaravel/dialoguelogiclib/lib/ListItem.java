package com.quaravel.dialoguelogiclib.lib;

import java.io.Serializable;

/**
 * A person, group or community as the pickers and member lists show it.
 */
public class ListItem implements Serializable {

    private String author;
    private String key;
    private String kind;
    private String label;
    private String name;
    private String objectId;
    private String tag;
    private int priority;
    private String owner;
    private String category;
    private String description;
    private String image;
    private String imageDateTime;
    private String status;
    private String statusText;
    private String thumbnail;
    private String url;
    private boolean enabled;
    private String memberInfo;
    private String code;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** A person's photo name is the author field that the contact store fills. */
    public String getImageName() {
        return author;
    }

    public String getOwner() {
        return owner;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageDateTime(String imageDateTime) {
        this.imageDateTime = imageDateTime;
    }

    /** A photo's local path is the label that the photo download writes to. */
    public void setImagePath(String imagePath) {
        this.label = imagePath;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMemberInfo(String memberInfo) {
        this.memberInfo = memberInfo;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
