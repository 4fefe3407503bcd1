/*
 * Serializable holder for one case member: an id that other code matches against lists of label
 * ids, display fields (name, role, group, photo URL), a selection flag and an integer status code.
 * It has plain getters and setters with no checks, so any unset string field stays null.
 */
package com.ixteDex.casesBase.cases.base.details.list;

import java.io.Serializable;

public class CaseMember implements Serializable {

    private String id;
    private String name;
    private String photoUrl;
    private String role;
    private String group;
    private boolean selected;
    /**
     * Package-visible status code; the fragment writes ItemState codes here, such as pending after
     * a delete request and sent once the server confirms it.
     */
    int status;
    String extra;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getGroup() {
        return group;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getStatus() {
        return status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setRole(String role) {
        this.role = role;
    }


    public void setGroup(String group) {
        this.group = group;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
