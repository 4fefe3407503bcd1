/*
 * Serializable holder for one item's title, description, date, start and end times, notes and a
 * token. All are kept as plain strings, with no parsing or checks.
 */
package app.util3;

import java.io.Serializable;

public class Item implements Serializable {
    String title;
    String description;
    String date;
    String startTime;
    String endTime;
    String notes;
    /**
     * The token can only be set here. The other fields are package-private, so classes in
     * app.util3 can read them directly.
     */
    private String token;

    public String getNotes() {
        return notes;
    }

    public String getTitle() {
        return title;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
