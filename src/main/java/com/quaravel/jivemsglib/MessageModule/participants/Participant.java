/*
 * A serializable, mutable record for one entry in a participant list. It holds an id, display
 * text, call and visibility flags, a priority and a list of tag strings. The defaults are empty
 * strings, false flags except privateCall and visible (both true), an empty tag list and priority
 * 0. ParticipantListView reads the tags to decide which menu actions a row offers, and edits that
 * list in place.
 */
package com.quaravel.jivemsglib.MessageModule.participants;

import java.io.Serializable;
import java.util.ArrayList;

public class Participant implements Serializable {

    private String userId = "";
    private String displayName = "";
    private String subtitle = "";
    private boolean selected = false;
    private boolean pending = false;
    /**
     * Starts true, so ParticipantListView.onItemTertiaryClick treats a participant that was never
     * updated as already in a private call and reports onEndCall.
     */
    private boolean privateCall = true;
    private boolean visible = true;
    private boolean muted = false;
    private boolean hidden = false;
    private ArrayList<String> tags = new ArrayList<>();
    private int priority = 0;

    /**
     * Returns the live list rather than a copy; ParticipantListView adds and removes action tags
     * through this reference.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public String getUserId() {
        return userId;
    }

    public int getPriority() { return priority; }

    public String getDisplayName() {
        return displayName;
    }

    public String getSubtitle() { return subtitle; }

    public boolean isPending() { return pending; }

    public boolean isPrivateCall() { return privateCall; }

    public boolean isVisible() { return visible; }

    public boolean isMuted() { return muted; }

    public boolean isHidden() { return hidden; }

    public boolean isSelected() { return selected; }

    /**
     * Stores the given reference as is, so the caller and this object share one list afterwards.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setPending(boolean pending) { this.pending = pending; }

    public void setPrivateCall(boolean privateCall) { this.privateCall = privateCall; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public void setMuted(boolean muted) { this.muted = muted; }

    public void setHidden(boolean hidden) { this.hidden = hidden; }

    /**
     * ParticipantListView matches rows by calling equals on this value, several times without a
     * null check, so it is expected to stay non-null.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPriority(int priority) { this.priority = priority; }

    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public void setSelected(boolean selected) { this.selected = selected; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }


}
