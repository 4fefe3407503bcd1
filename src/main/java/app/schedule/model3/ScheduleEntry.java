/*
 * Holds one schedule entry as plain mutable fields with getters and setters, and is serializable
 * so it can be passed as a whole. ImportEntriesTask builds these from submissions and updates
 * stored ones in place when an edit arrives.
 */
package app.schedule.model3;

import java.io.Serializable;

public class ScheduleEntry implements Serializable
{
    String name;
    String description;
    String createdAt;
    String modifiedAt;
    String duration;
    String account;
    String status;
    /**
     * The importer matches an incoming edit to a stored entry by equal keys.
     */
    String key;
    String from;
    String to;
    String origin;
    String date;
    /**
     * action, category and state hold integer values from EditMode, TimeEntryType and ItemStatus,
     * as set by the importer.
     */
    int action;
    int category;
    /**
     * timestamp and enabled are only set by the code shown here; enabled has no getter.
     */
    long timestamp;
    String accountName;
    boolean enabled;
    int state;
    /**
     * No setter validates or copies its argument; a null is stored as it is.
     */
    public void setFrom(String from)
    {
        this.from = from;
    }
    public void setKey(String key)
    {
        this.key = key;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public void setStatus(String status)
    {
        this.status = status;
    }
    public void setTo(String to)
    {
        this.to = to;
    }
    /**
     * Stores the string as given, for example the text built by formatNow.
     */
    public void setModifiedAt(String modifedAt)
    {
        this.modifiedAt = modifedAt;
    }
    public void setOrigin(String origin)
    {
        this.origin = origin;
    }
    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }
    public void setState(int state)
    {
        this.state = state;
    }
    public int getCategory()
    {
        return this.category;
    }
    public int getAction()
    {
        return this.action;
    }
    public String getDate()
    {
        return this.date;
    }
    public String getAccount()
    {
        return this.account;
    }

    public String getAccountName()
    {
        return this.accountName;
    }

    public String getCreatedAt()
    {
        return this.createdAt;
    }

    public String getDescription()
    {
        return this.description;
    }

    public String getDuration()
    {
        return this.duration;
    }

    public String getFrom()
    {
        return this.from;
    }

    public String getKey()
    {
        return this.key;
    }

    public String getName()
    {
        return this.name;
    }

    public String getStatus()
    {
        return this.status;
    }

    public String getTo()
    {
        return this.to;
    }

    public String getModifiedAt()
    {
        return this.modifiedAt;
    }

    public String getOrigin()
    {
        return this.origin;
    }

    public long getTimestamp()
    {
        return this.timestamp;
    }
    public int getState()
    {
        return this.state;
    }

    public void setCategory(int category){this.category=category;}

    public void setAction(int action)
    {
        this.action = action;
    }
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setDate(String date)
    {
        this.date = date;
    }
    public void setAccount(String account)
    {
        this.account = account;
    }
    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }
    public void setCreatedAt(String createdAt)
    {
        this.createdAt = createdAt;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setDuration(String duration)
    {
        this.duration = duration;
    }

}
