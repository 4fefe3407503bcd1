/*
 * Mutable holder for one invitation row: a key that InvitationFragment matches items by, display
 * text, an image URL, a highlight flag and an integer status code kept in placeholder.
 * InvitationFragment rewrites key, imageUrl and placeholder as action results arrive, and
 * InvitationAdapter reads them when binding.
 */
package com.synetra.community.invitations2;

public class InvitationItem {
    String detail;
    /**
     * Holds a MessageStatus code set by InvitationFragment; it is 0 until set.
     */
    int placeholder;
    private String note;
    private String key;
    private String title;
    private String imageUrl;
    private boolean highlighted;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
    }


}
