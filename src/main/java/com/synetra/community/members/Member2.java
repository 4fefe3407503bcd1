/*
 * Serializable holder for one member's profile text fields plus a selected flag, filled through
 * setters. Only some fields have getters here (name, status, note, nickname, avatar, selected,
 * id), so the others, such as role, phone and type, can be set but not read back through this
 * class.
 */
package com.synetra.community.members;

import java.io.Serializable;

public class Member2 implements Serializable {
    private String name;
    private String status;
    private String role;
    private String nickname;
    /**
     * Defaults to false until setSelected is called; nothing else in this class changes it.
     */
    private boolean selected;
    private String note;
    private String avatar;
    private String phone;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getNote() {
        return note;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Null until setId is called, so callers that compare or look up by getId must allow for a
     * missing id.
     */
    private String id;
    private String type;
    private String created;
    private String statusColor;
    private String profileImage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setStatusColor(String statusColor) {
        this.statusColor = statusColor;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }
}
