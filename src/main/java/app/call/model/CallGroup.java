/*
 * Holds a named group snapshot with a timestamp and member statuses; only the constructor sets
 * them here, and getEntries returns the stored list itself.
 */
package app.call.model;

import java.util.ArrayList;

public class CallGroup {

    ArrayList<MemberStatus> entries;
    long timestamp;
    String name;

    public CallGroup(String name, long timestamp, ArrayList<MemberStatus> entries){
        this.name = name;
        this.timestamp = timestamp;
        this.entries = entries;
    }

    public ArrayList<MemberStatus> getEntries() {
        return entries;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }
}
