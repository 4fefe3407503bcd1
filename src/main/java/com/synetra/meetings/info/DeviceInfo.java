/*
 * Serializable holder for a device's name, label and kind, with optional avatar, subtitle and
 * status. Name and kind are fixed once constructed, while label, avatar, subtitle and status can
 * be replaced through setters.
 */
package com.synetra.meetings.info;

import app.transfer.TransferFlags;

import java.io.Serializable;

public class DeviceInfo implements Serializable{
    /**
     * The empty-string defaults are overwritten by the constructor, so a null argument is stored
     * as null.
     */
    String name = "", label = "", kind = "";
    /**
     * Stays null until setAvatar is called.
     */
    TransferFlags avatar;
    String subtitle ="";
    String status = "";



    public DeviceInfo(String name, String label, String kind) {
        this.name = name;
        this.label = label;
        this.kind = kind;
    }
    public TransferFlags getAvatar() {
        return avatar;
    }
    public String getSubtitle() {
        return subtitle;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }
    public String getLabel() {
        return label;
    }
    public String getKind() {
        return kind;
    }
    public void setAvatar(TransferFlags avatar) {
        this.avatar = avatar;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setLabel(String label) {
        this.label = label;
    }
}
