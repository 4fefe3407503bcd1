/*
 * Pairs a response body with the QueueItem that produced it, for RequestQueue's ResultListener; an
 * empty response means the item ran out of retries.
 */
package app.model2;

import java.io.Serializable;

public class QueueResult implements Serializable {
    private QueueItem item;
    private String response;

    public QueueResult(String response, QueueItem item) {
        setItem(item);
        setResponse(response);
    }

    public QueueItem getItem() {
        return this.item;
    }

    public String getResponse() {
        return this.response;
    }

    public void setItem(QueueItem item) {
        this.item = item;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
