/*
 * Serializable holder for one meeting's id, title, organizer, location, active flag, start and end
 * times, time zone and notes, all set in the constructor and only read afterwards. Session, avatar
 * and link are filled in later through setters; session can be set but has no getter.
 */
package com.synetra.meetings.info;

import app.bubble.model.BubbleConfig;
import app.transfer.TransferFlags;

import java.io.Serializable;

public class MeetingInfo implements Serializable{
    String meetingId ="",  title = "", organizer = "", location = "" ;
    /**
     * Null until setSession is called.
     */
    BubbleConfig session;
    TransferFlags avatar;
    boolean active = false;
    /**
     * Times and time zone are plain strings, stored as given with no parsing or validation.
     */
    String  startTime = "", endTime  ="", timeZone = "", notes ="";
    /**
     * Starts empty and is not set by the constructor; only setLink changes it.
     */
    String link ="";



    /**
     * Every argument replaces its field default, so passing null stores null rather than the empty
     * string.
     */
    public MeetingInfo(String meetingId, String title, String organizer, String location, boolean active, String startTime, String endTime, String timeZone, String notes) {
        this.meetingId = meetingId;
        this.title = title;
        this.organizer = organizer;
        this.location = location;
        this.active = active;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeZone = timeZone;
        this.notes = notes;
    }
    public TransferFlags getAvatar() {
        return avatar;
    }

    public String getStartTime() {
        return startTime;
    }
    public String getTimeZone() {
        return timeZone;
    }
    public String getLocation() {
        return location;
    }
    public String getLink() {
        return link;
    }
    public String getMeetingId() {
        return meetingId;
    }

    public String getTitle() {
        return title;
    }
    public String getOrganizer() {
        return organizer;
    }

    public String getEndTime() {
        return endTime;
    }
    public String getNotes() {
        return notes;
    }
    public boolean isActive() {
        return active;
    }

    public void setSession(BubbleConfig session) {
        this.session = session;
    }
    public void setAvatar(TransferFlags avatar) {
        this.avatar = avatar;
    }
    public void setLink(String link) {
        this.link = link;
    }
}
