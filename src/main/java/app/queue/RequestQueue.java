/*
 * Sends queued POST requests one at a time and reports each response to a listener. enqueueItem or
 * addItem puts an item on the list and calls sendNext, which starts the head item when nothing is
 * busy, maxParallel is non-zero and a token is set. sendItem builds the URL from baseUrl, itemId
 * and token and runs a PostTask, whose onPostExecute hands the body to handleResult. handleResult
 * either delivers and removes the item or keeps it for a retry, then clears busy and calls
 * sendNext, so each response drives the next send.
 */
package app.queue;

import android.os.AsyncTask;
import android.util.Log;

import app.model2.QueueItem;
import app.model2.QueueResult;
import app.net.PostTask;

import java.util.ArrayList;
import java.util.List;

public class RequestQueue {
    /**
     * Only compared with zero: zero pauses sending, and any other value still allows just one
     * request at a time.
     */
    private int maxParallel;
    private int timeout;
    private String baseUrl;
    private String token;
    private int maxRetries;
    /**
     * True while a request is in flight; sendNext returns early until handleResult clears it.
     */
    private boolean busy = false;
    /**
     * Pending items in send order; the head is the item being sent or retried.
     */
    private ArrayList<QueueItem> items;
    private ResultListener listener;

    public interface ResultListener {
        public void onResult(QueueResult result);
    }

    public void attachListener(ResultListener listener)
    {
        setListener(listener);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    private void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    private void setMaxParallel(int maxParallel) {
        this.maxParallel = maxParallel;
    }

    private void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    private void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private void setToken(String token) {
        this.token = token;
    }

    /**
     * The constructor sends nothing; sending starts with the first enqueue or update call.
     */
    public RequestQueue(String baseUrl, String token, int timeout, int maxParallel, int maxRetries, ResultListener listener) {

        try {
            setBaseUrl(baseUrl);
            setToken(token);
            setTimeout(timeout);
            setMaxParallel(maxParallel);
            setMaxRetries(maxRetries);
            this.items = new ArrayList<QueueItem>();
            this.attachListener(listener);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    public void handleResult(ArrayList<QueueItem> results, QueueItem item, String response) {
        try {
            // A failed send leaves the item at the head with sent cleared, so the sendNext below
            // resends it and uses another retry.
            if (response == null) {
                item.setSent(false);
            }
            else
            {
                // When the item is inactive or no listener is attached, the result is dropped, but
                // the item still leaves the queue.
                if (getListener() != null && item.isActive()) {
                    QueueResult qs = new QueueResult(response, item);
                    getListener().onResult(qs);
                    Log.v("DATAASSISTANT", "SEND RESULT SENT");
                }
                else
                {
                    Log.v("DATAASSISTANT", "SEND RESULT STOPPED");
                }

                if (item != null) {
                    item.setSent(false);
                    results.remove(item);
                }
            }
            // Clearing busy before sendNext lets the next head item, or the same item again, go
            // out.
            busy = false;
            sendNext();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void removeItem(QueueItem item) {
        try {
            // A removed in-flight item is marked inactive so its response is not delivered. busy
            // stays set until that response arrives.
            if (item.isSent()) {
                item.setSent(false);
                item.setActive(false);
            }
            getItems().remove(item);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void sendNext() {
        try {
            if (maxParallel == 0)
            {
                return;
            }
            if (busy)
            {
                return;
            }
            // With no token nothing is sent; updateToken restarts the queue once a token is set.
            if ((getToken() != null) && (getToken().length() > 0)) {
                if (getItems().size() > 0) {
                    busy = true;
                    // Always the head item, so items go out in insertion order, and a failing head
                    // holds back the rest until its retries run out.
                    sendItem(getItems().get(0));
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    private void sendItem(final QueueItem item) {
        try {
            final PostTask tsk = new PostTask(item.getParams(), getTimeout()) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(final String result) {
                    try {

                        // An empty body counts as a failure, the same as the null PostTask returns
                        // on error.
                        if ((result != null) && (result.length() > 0)) {
                            handleResult(getItems(), item, result);
                        }
                        else {
                            handleResult(getItems(), item, null);
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        handleResult(getItems(), item, null);
                    }
                }
            };
            // Out of retries: finish the item with an empty response
            if (item.getRetryCount() > getMaxRetries())
            {
                // With maxRetries 2, sends happen at counts 0, 1 and 2 (raised to 1, 2 and 3). The
                // next call sees 3 > 2 and finishes the item, so the listener gets an empty string
                // after three sends.
                handleResult(getItems(), item, "");
            }
            else {

                item.incrementRetryCount();
                item.setSent(true);

                String qUrl = getBaseUrl();

                // Example: base "B", itemId "42" and token "t" give "B/42/t"; an empty itemId
                // drops its segment.
                if ((item.getItemId() != null) && (item.getItemId().length() > 0)) {
                    qUrl = qUrl + "/" + item.getItemId();
                }
                if ((getToken() != null) && (getToken().length() > 0)) {
                    qUrl = qUrl + "/" + getToken();
                }
                // The thread pool executor lets this task run alongside other AsyncTasks instead
                // of waiting behind them.
                tsk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, qUrl);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    public void addItem(QueueItem item, boolean clear)
    {
        // Adds the item without the duplicate check.
        enqueueItem(item, clear, false);
    }

    /**
     * Removes the first queued item matching each id. A queued item with a null id never matches.
     */
    private void removeByIds(List<String> ids)
    {
        try {

            Log.v("DATAASSISTANT", "CLEAR LIST :" + ids.toString());

            for (int i = 0; i < ids.size(); i++) {
                for (int r = 0; r < getItems().size(); r++) {
                    if (ids.get(i).equals(getItems().get(r).getItemId())) {
                        removeItem(getItems().get(r));
                        break;
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void removeAll()
    {
        try {
            if ((getItems() != null) && (getItems().size() > 0)) {
                // Walks backwards so each removal does not shift the items still to be visited.
                for (int i = getItems().size() - 1; i >= 0; i--) {
                    removeItem(getItems().get(i));
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private String getToken()
    {
        return this.token;
    }

    private String getBaseUrl()
    {
        return this.baseUrl;
    }

    private int getTimeout()
    {
        return this.timeout;
    }

    private int getMaxRetries()
    {
        return this.maxRetries;
    }

    private ResultListener getListener()
    {
        return this.listener;
    }

    private ArrayList<QueueItem> getItems()
    {
        return this.items;
    }


    /**
     * Setting a non-empty token resumes a queue that sendNext held back for lack of one.
     */
    public void updateToken(String token)
    {
        try {
            setToken(token);
            sendNext();
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
        }
    }

    /**
     * Changing maxParallel from zero resumes sending.
     */
    public void updateMaxParallel(int maxParallel)
    {
        try {
            setMaxParallel(maxParallel);
            sendNext();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Only sends started after this use the new timeout.
     */
    public void updateTimeout(int timeout)
    {
        try {
            setTimeout(timeout);
            sendNext();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The new base URL applies from the next send; a request already in flight keeps its URL.
     */
    public void updateBaseUrl(String baseUrl)
    {
        try {
            setBaseUrl(baseUrl);
            sendNext();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void enqueueItem(QueueItem item, boolean clear, boolean noDuplicates) {
       try{
           boolean add = true;
           // With noDuplicates, skip an item whose key and group are already queued
           if((noDuplicates) && (item != null) && (item.getKey() != null) && (item.getKey().trim().length() > 0) && (!item.getKey().contentEquals("none"))) {
               for (QueueItem itemLoop : getItems()) {

                   // Queued items whose key is null or "none" never count as duplicates.
                   if ((itemLoop.getKey() != null) && (!itemLoop.getKey().contentEquals("none"))) {
                       // A null group matches only another null group.
                       if (itemLoop.getKey().contentEquals(item.getKey()) && (itemLoop.getGroup() == null ? item.getGroup() == null : itemLoop.getGroup().equals(item.getGroup()))) {
                           add = false;
                           break;
                       }
                   }
               }
           }

           if (add)
           {
               if (clear)
               {
                 // Removes every queued item, including one in flight, so the new item becomes the
                 // only entry.
                 removeAll();
               }
               else
               {
                 // Without clear, only the queued items whose ids appear in childItems are
                 // removed.
                 if ((item != null) && (item.getChildItems() != null) && (item.getChildItems().size() > 0))
                 {
                     removeByIds(item.getChildItems());
                 }
               }

               // A null item adds nothing, but the clearing and the sendNext call still run.
               if (item != null) {
                   getItems().add(item);
               }

               // Starts sending if the queue is idle; while a request is in flight, busy makes
               // this call return at once.
               sendNext();
           }
       }
       catch(Exception ex)
       {
           ex.printStackTrace();
       }
    }
}
