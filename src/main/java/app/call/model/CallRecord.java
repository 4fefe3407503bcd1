/*
 * A serializable record of caller, callee and reason plus DeviceInfo entries; only the entries
 * have a getter.
 */
package app.call.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A model class holding a list of device entries */
public class CallRecord implements Serializable {

    String callerId;
    String calleeId;
    String reason;
    /**
     * The constructor replaces this empty list with its argument, so entries is null when items is
     * null.
     */
    ArrayList<DeviceInfo> entries = new ArrayList<>();

    public CallRecord(String callerId, String calleeId, String reason, ArrayList<DeviceInfo> items){
        this.callerId = callerId;
        this.calleeId = calleeId;
        this.reason = reason;
        this.entries = items;
    }

    public ArrayList<DeviceInfo> getEntries() {
        return entries;
    }
}
