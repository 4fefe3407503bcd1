/*
 * Holds one account as a plain serializable bean for the list screen. The id and name identify and
 * label it, the status text and status code choose its icon and allowed actions, created and
 * updated hold display date strings, and selected marks it during multi-selection. Getters and
 * setters store and return values without checks. Every field starts as null, 0 or false. A few
 * fields have only a setter.
 */
package com.synetra.community.time.list;

import java.io.Serializable;

public class TimeAccount implements Serializable {
    /**
     * Compared with contentEquals when the controller looks for a selected item's position; a null
     * id throws there.
     */
    private String id = null;
    /**
     * Sorted and searched ignoring case. The name comparator and the adapter's search both throw
     * on a null name.
     */
    private String name = null;
    private String description = null;
    private String location = null;
    private String owner = null;
    /**
     * The controller compares it in lower case against queue, inactive, complete, active and
     * draft. setMessage also overwrites it.
     */
    private String status = null;
    private String type = null;
    int position = 0;
    long size = 0;
    /**
     * Compared with MessageStatus.pending's code when actions are chosen, and passed together with
     * status to pick the row icon.
     */
    int statusCode = 0;
    String url = null;

    private String updated = null;
    /**
     * Parsed by the date comparator in "dd-MMM-yy HH:mm" form, for example "05-Mar-21 14:30". The
     * row shows it with a colon appended.
     */
    private String created = null;
    /**
     * Set by the controller's selection handling, and the adapter highlights the row while it is
     * true. Both lists hold the same objects, so the flag shows in either.
     */
    private boolean selected = false;
    /**
     * date is the account's date from the server, or a pending account's timestamp as text.
     * verify is the key the server sees again on a retried submission, and action the ItemAction
     * code of a pending add or edit.
     */
    private String date = null;
    private String verify = null;
    private int action = 0;
    private long timestamp = 0;
    private String extra = null;
    private String footer = null;
    private String secondaryText = null;
    private String body = null;
    private String comment = null;
    private String groupName = null;
    private String image = null;

    /**
     * Leaves every field at its default value.
     */
    public TimeAccount() {

    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public String getCreated() {
        return created;
    }

    public String getStatus()
    {
        return status;
    }

    public String getOwner()
    {
        return owner;
    }

    public String getType()
    {
        return type;
    }

    public String getUpdated()
    {
        return updated;
    }

    public String getUrl() { return url; }

    public long getSize() {
        return size;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public void setCreated(String created)
    {
        this.created = created;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUpdated(String updated)
    {
        this.updated = updated;
    }

    public void setUrl(String url) { this.url = url; }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    /**
     * Stores the number as decimal text, so 42 becomes "42", and getDate returns that string.
     */
    public void setDate(long date)
    {
        this.date = String.valueOf(date);
    }

    public String getVerify()
    {
        return verify;
    }

    public void setVerify(String verify)
    {
        this.verify = verify;
    }

    public int getAction()
    {
        return action;
    }

    /**
     * Sets the same field that getAction returns.
     */
    public void setOperation(int action)
    {
        this.action = action;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    /** The status that the server answered to a change of the account, which it now shows. */
    public void setMessage(String message)
    {
        this.status = message;
    }

    public String getExtra()
    {
        return extra;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }

    public String getFooter()
    {
        return footer;
    }

    public void setFooter(String footer)
    {
        this.footer = footer;
    }

    public String getSecondaryText()
    {
        return secondaryText;
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public void setImage(String image)
    {
        this.image = image;
    }
}
