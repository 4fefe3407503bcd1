/*
 * Plain data holder for one listing row; ItemAdapter reads its getters to bind a row, and
 * highlighted marks the row as selected.
 */
package com.synetra.community.listing;

public class Item {

    private String date;

    private String subtitle;

    /**
     * While true, ItemAdapter paints the row with the highlight color instead of the theme's
     * selectable background.
     */
    private boolean highlighted;

    private String status;

    String reference;

    private String title;

    int id;

    public String getSubtitle() {
        return subtitle;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setId(int id) {
        this.id = id;
    }
}
