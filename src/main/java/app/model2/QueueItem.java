/*
 * Holds one queued POST request for RequestQueue. Params become the request body, itemId adds a
 * URL path segment, and the flags and counter track the item through sends and retries. Key and
 * group let enqueueItem spot duplicates, and childItems names queued items to drop when this one
 * is added.
 */
package app.model2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class QueueItem implements Serializable {

    public String getGroup() {
        return this.group;
    }

    public String getKey() {
        return this.key;
    }

    public boolean isActive() {
        return this.active;
    }

    public String getItemId() {
        return this.itemId;
    }

    /**
     * When non-empty, this is added as a path segment before the token, and removeByIds matches
     * queued items against it.
     */
    private String itemId;
    private String key;
    private String group;
    private String label;

    private HashMap<String, String> extraParams;
    private HashMap<String, String> params;
    /**
     * Set true when a send starts and cleared when its response is handled.
     */
    private boolean sent;
    /**
     * Raised before each send; once it exceeds the queue's maxRetries, the item is finished with
     * an empty response.
     */
    private int retryCount;
    private List<String> childItems;
    /**
     * Starts false, and RequestQueue passes a response to the listener only while this is true.
     * Removing an in-flight item clears it, so that item's late response is dropped.
     */
    private boolean active;

    public int getRetryCount() {
        return this.retryCount;
    }

    public HashMap<String, String> getExtraParams() {
        return extraParams;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public List<String> getChildItems() {
        return childItems;
    }

    public boolean isSent() {
        return this.sent;
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setChildItems(List<String> childItems) {
        this.childItems = childItems;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void incrementRetryCount() {
        this.retryCount += 1;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
