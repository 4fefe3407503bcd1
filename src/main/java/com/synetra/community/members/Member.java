/*
 * Plain serializable data holder for one community member. MemberRepository fills it from the
 * members and group-members JSON responses and adds a verify token and sent state.
 * MemberDetailFragment reads it to fill the detail view. The repository's queue builders read the
 * id and verify token from it.
 */
package com.synetra.community.members;

import java.io.Serializable;

public class Member implements Serializable {

    private String id;
    private String name;
    /**
     * A non-empty value makes the detail view show photoImage, with the icon chosen by
     * CommunityUtils.setStatusIcon from this value and sentState.
     */
    private String dataStatus;

    private String note;
    private String created;
    private String memberType;
    private String onlineStatus;

    /**
     * Selection flag that starts false; the JSON parsers never set it.
     */
    private boolean checked;

    /**
     * Package-private, like sentState. The repository sets it to the row index appended to
     * AppUtils.timestamp(). It is then sent as the verify parameter and stored as a queued
     * submission's content type.
     */
    String verifyToken;
    /**
     * Every member built by the repository parsers gets MessageStatus.sent's code here.
     */
    int sentState;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDataStatus() {
        return dataStatus;
    }

    public String getNote() {
        return note;
    }

    public String getCreated() {
        return created;
    }

    public String getMemberType() {
        return memberType;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public int getSentState() {
        return sentState;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDataStatus(String dataStatus) {
        this.dataStatus = dataStatus;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }

    public void setSentState(int sentState) {
        this.sentState = sentState;
    }
}
